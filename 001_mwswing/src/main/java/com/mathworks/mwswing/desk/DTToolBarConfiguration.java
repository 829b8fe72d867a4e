/*
 * Holds an ordered list of visible toolbar item keys, with SEPARATOR_KEY marking separators, and a
 * separate list of hidden keys, and converts both to and from XML. The list constructors copy what
 * they are given, and the getters hand back read-only views. equals and hashCode look only at the
 * visible keys, so configurations that differ only in hidden keys are equal; equalsIncludingHidden
 * compares both lists. toXML writes a Visible element of Key and Separator children and a Hidden
 * element of Key children, and the SimpleElement constructor reads that same shape back.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DTToolBarConfiguration {
    
    /**
     * A sentinel kept in the visible list; toXML writes it as a Separator element, and reading
     * turns that element back into this key.
     */
    public static final String SEPARATOR_KEY = "Tool Bar Separator Key";
    
    private List<String> fVisibleKeys;
    private List<String> fHiddenKeys;
    
    public DTToolBarConfiguration(List<String> visibleItemKeys) {
        fVisibleKeys = new ArrayList<String>(visibleItemKeys);
        // Hidden keys default to an immutable empty list.
        fHiddenKeys = Collections.emptyList();
    }
    public DTToolBarConfiguration(List<String> visibleItemKeys, List<String> hiddenItemKeys) {
        
        fVisibleKeys = new ArrayList<String>(visibleItemKeys);
        fHiddenKeys = new ArrayList<String>(hiddenItemKeys);
    }
    
    /**
     * Get the keys that define the items to display on the Tool Bar.
     */
    public List<String> getVisibleItemKeys() {
        // The view is unmodifiable, but it reflects the internal list rather than copying it.
        return Collections.unmodifiableList(fVisibleKeys);
    }
    
    /**
     * Get the keys that define toolbar items that exist on the ToolSet, but are not displayed by the user.
     */
    public List<String> getHiddenItemKeys() {
        return Collections.unmodifiableList(fHiddenKeys);
    }
    
    /**
     * Compares visible tool bar item keys.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DTToolBarConfiguration)) {
            return false;
        }
        DTToolBarConfiguration config = (DTToolBarConfiguration) obj;
        // Hidden keys are left out so equality agrees with hashCode.
        return fVisibleKeys.equals(config.fVisibleKeys);
    }
    
    /**
     * Returns hash code of visible tool bar item keys.
     */
    public int hashCode() {
        return fVisibleKeys.hashCode();
    }
    
    /**
     * Compares visible and hidden keys.
     */
    public boolean equalsIncludingHidden(DTToolBarConfiguration config) {
        // The argument must not be null, since its fields are read directly.
        return fVisibleKeys.equals(config.fVisibleKeys) && fHiddenKeys.equals(config.fHiddenKeys);
    }
    
	//-----------------------------------------------------------------------------------------------------
	// Persistent State
	//-----------------------------------------------------------------------------------------------------
    private static final String TOOL_BAR_TAG = "ToolBar";
    /**
     * These tag names define the persisted XML shape, so changing them stops earlier saved layouts
     * from being read.
     */
    private static final String VISIBLE_TAG = "Visible";
    private static final String HIDDEN_TAG = "Hidden";
    private static final String KEY_TAG = "Key";
    private static final String SEPARATOR_TAG = "Separator";
    
    public Element toXML(Document doc, Element targetElement) {
        Element element = targetElement;
        // Given a target element, children are appended to it and that element is returned;
        // otherwise a new ToolBar element is made.
        if (element == null)
            element = doc.createElement(TOOL_BAR_TAG);
        
        // An empty list writes no element, and on reading the missing section becomes an empty
        // list.
        if (fVisibleKeys.size() > 0) {
            Element visibleElement = doc.createElement(VISIBLE_TAG);
            for (String key : fVisibleKeys) {
                // For example, visible keys [A, SEPARATOR_KEY, B] produce Visible containing Key
                // A, an empty Separator, then Key B.
                if (SEPARATOR_KEY.equals(key)) {
                    visibleElement.appendChild(doc.createElement(SEPARATOR_TAG));
                }
                else {
                    Element keyElement = doc.createElement(KEY_TAG);
                    keyElement.appendChild(doc.createTextNode(key));
                    visibleElement.appendChild(keyElement);
                }
            }
            element.appendChild(visibleElement);
        }

        if (fHiddenKeys.size() > 0) {
            Element hiddenElement = doc.createElement(HIDDEN_TAG);
            // The hidden list gets no separator handling, so a sentinel there is written as
            // ordinary Key text.
            for (String key : fHiddenKeys) {
                Element keyElement = doc.createElement(KEY_TAG);
                keyElement.appendChild(doc.createTextNode(key));
                hiddenElement.appendChild(keyElement);                
            }
            element.appendChild(hiddenElement);
        }
        
        return element;
    }
    
    /**
     * Children with other names are ignored; a second Visible or Hidden element replaces the list
     * built from the first.
     */
    public DTToolBarConfiguration(SimpleElement element) {
        SimpleNodeList children = element.getChildElements();
        for (int i=0; i<children.getLength(); i++) {
            SimpleElement child = children.item(i);
            String nodeName = child.getNodeName();
            if (VISIBLE_TAG.equals(nodeName)) {
                fVisibleKeys = new ArrayList<String>();
                SimpleNodeList children2 = child.getChildElements();
                for (int j=0; j<children2.getLength(); j++) {
                    SimpleElement child2 = children2.item(j);
                    String nodeName2 = child2.getNodeName();
                    // Children of Visible other than Key and Separator are skipped.
                    if (KEY_TAG.equals(nodeName2))
                        fVisibleKeys.add(child2.getText());
                    else if (SEPARATOR_TAG.equals(nodeName2))
                        fVisibleKeys.add(SEPARATOR_KEY);
                }
            }
            else if (HIDDEN_TAG.equals(nodeName)) {
                fHiddenKeys = new ArrayList<String>();
                SimpleNodeList children2 = child.getChildElements();
                for (int j=0; j<children2.getLength(); j++) {
                    SimpleElement child2 = children2.item(j);
                    String nodeName2 = child2.getNodeName();
                    // Only Key children of Hidden are read.
                    if (KEY_TAG.equals(nodeName2))
                        fHiddenKeys.add(child2.getText());
                }
            }
        }

        // Missing sections become immutable empty lists, so later reads and equals never see null.
        if (fVisibleKeys == null)
            fVisibleKeys = Collections.emptyList();
        if (fHiddenKeys == null)
            fHiddenKeys = Collections.emptyList();
    }
}
