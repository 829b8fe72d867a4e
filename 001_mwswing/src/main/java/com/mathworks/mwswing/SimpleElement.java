package com.mathworks.mwswing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element of the small document tree that SimpleDOMParser builds: a tag name, attributes, the
 * text that directly follows the start tag, and child elements. The text counts as a child node
 * only where the DOM-style queries need it: an element with text but no child elements has that
 * text as its first child, a text node named "#text" whose node value is the text.
 */
public class SimpleElement {
    private static final String TEXT_NODE_NAME = "#text";

    private final String fTagName;
    private final Map<String, String> fAttributes = new LinkedHashMap<String, String>();
    private final List<SimpleElement> fChildren = new ArrayList<SimpleElement>();
    private String fText = "";
    private SimpleElement fParent;

    public SimpleElement(String tagName) {
        fTagName = tagName;
    }

    public String getTagName() {
        return fTagName;
    }

    public String getNodeName() {
        return fTagName;
    }

    /**
     * Returns the attribute value, or null when the element has no such attribute.
     */
    public String getAttribute(String name) {
        return fAttributes.get(name);
    }

    public boolean hasAttribute(String name) {
        return fAttributes.containsKey(name);
    }

    public void setAttribute(String name, String value) {
        fAttributes.put(name, value);
    }

    public String getText() {
        return fText;
    }

    public void setText(String text) {
        fText = text == null ? "" : text;
    }

    /**
     * The text, as the value of a text node.
     */
    public String getNodeValue() {
        return fText;
    }

    public void addChildElement(SimpleElement child) {
        child.fParent = this;
        fChildren.add(child);
    }

    public SimpleElement getParentNode() {
        return fParent;
    }

    public SimpleNodeList getChildElements() {
        return new SimpleNodeList(fChildren);
    }

    /**
     * The child elements; text is not included.
     */
    public SimpleNodeList getChildNodes() {
        return getChildElements();
    }

    public boolean hasChildNodes() {
        return getFirstChild() != null;
    }

    /**
     * Returns the first child element; for an element without children, its text as a text node,
     * or null when the text is blank.
     */
    public SimpleElement getFirstChild() {
        if (!fChildren.isEmpty()) {
            return fChildren.get(0);
        }
        if (fText.trim().length() == 0) {
            return null;
        }
        SimpleElement textNode = new SimpleElement(TEXT_NODE_NAME);
        textNode.fText = fText;
        textNode.fParent = this;
        return textNode;
    }

    /**
     * The direct children with the given tag name, in document order.
     */
    public SimpleNodeList getChildrenByTagName(String tagName) {
        List<SimpleElement> result = new ArrayList<SimpleElement>();
        for (SimpleElement child : fChildren) {
            if (child.fTagName.equals(tagName)) {
                result.add(child);
            }
        }
        return new SimpleNodeList(result);
    }

    /**
     * All descendants with the given tag name, at any depth, in document order.
     */
    public SimpleNodeList getElementsByTagName(String tagName) {
        List<SimpleElement> result = new ArrayList<SimpleElement>();
        collectElements(tagName, result);
        return new SimpleNodeList(result);
    }

    private void collectElements(String tagName, List<SimpleElement> result) {
        for (SimpleElement child : fChildren) {
            if (child.fTagName.equals(tagName)) {
                result.add(child);
            }
            child.collectElements(tagName, result);
        }
    }
}
