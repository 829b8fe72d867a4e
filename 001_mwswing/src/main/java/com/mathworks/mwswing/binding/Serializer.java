/*
 * Parses an XML key-binding stream into its root element and gives subclasses helpers to read it:
 * child text lookup, resource-bundle strings keyed as section.id.property, and conversion of
 * Stroke and Sequence elements into KeyStrokeList objects. The constructor must parse the document
 * before loading the bundle, because the bundle name is read from the root element's resbundle
 * attribute. Failures are raised as ReadWriteException, whose IOState tells callers what kind of
 * step failed.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.util.Log;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class Serializer {
    protected static final String ACTION_TAG = "Action";
    protected static final String CONTEXT_TAG = "Context";
    protected static final String KEYSET_TAG = "KeySet";
    protected static final String RES_BUNDLE_ATTRIBUTE = "resbundle";
    protected static final String FOLLOWS_ATTRIBUTE = "follows";
    protected static final String ID_ATTRIBUTE = "id";
    protected static final String UNSPECIFIED_VALUE = "Unspecified";
    protected static final String LABEL_RES = "Label";

    protected final Element fDocumentElement;
    protected final KeyBindingManagerRegistry fRegistry;
    // Loaded from the document element's resbundle attribute, or null if it has none
    private final ResourceBundle fResourceBundle;

    /**
     * Parses the stream and returns its root element, closing the stream in the finally block
     * whether parsing succeeds or throws; a failure to close is only logged, so it never replaces
     * an exception already in flight. Parser setup and SAX errors map to READ_SAX_PARSE, I/O
     * errors to FILE_READ_ERROR, and a root whose name is not exactly rootNode to READ_UNKNOWN.
     */
    public static Element getTopElement(InputStream inputStream, String rootNode) throws ReadWriteException {
        Document document;
        Element docElement;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Turns off external general and parameter entities and external DTD loading; the
                // three calls share one try, so if one feature is rejected the later ones are not
                // attempted and the parser keeps its defaults for them.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException pce) {
                // The parser does not support these features; keep its defaults
            }
            DocumentBuilder builder;
            try {
                builder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException pce) {
                throw new ReadWriteException(pce.getMessage(), IOState.READ_SAX_PARSE);
            }
            try {
                document = builder.parse(inputStream);
            } catch (SAXException se) {
                throw new ReadWriteException(se.getMessage(), IOState.READ_SAX_PARSE);
            } catch (IOException ioe) {
                throw new ReadWriteException(ioe.getMessage(), IOState.FILE_READ_ERROR);
            }
            try {
                docElement = document.getDocumentElement();
            } catch (Exception e) {
                throw new ReadWriteException(e.getMessage(), IOState.READ_UNKNOWN);
            }
            if (!rootNode.equals(docElement.getNodeName())) {
                throw new ReadWriteException("InputStream '" + inputStream + "' must contain a single node of type '" + rootNode + "'.", IOState.READ_UNKNOWN);
            }
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.logException(e);
            }
        }
        return docElement;
    }

    /**
     * Returns the first child named nodeName as a two-slot array: slot 0 holds its first child's
     * node value, and slot 1 holds attributeName's value, or stays null when attributeName is null
     * or the attribute is absent. Returns null when no child matches.
     */
    protected static String[] getNodeValue(Node node, String nodeName, String attributeName) {
        String[] returnValue = null;
        final NodeList children = node.getChildNodes();
        // The bound runs one past the last index; item() gives null there, and the null check
        // skips it.
        for (int i = 0; i <= children.getLength(); i++) {
            final Node child = children.item(i);
            if (child != null && child.getNodeName().equals(nodeName)) {
                returnValue = new String[2];
                returnValue[0] = child.getFirstChild().getNodeValue();

                if (attributeName != null && child.getAttributes().getNamedItem(attributeName) != null) {
                    returnValue[1] = child.getAttributes().getNamedItem(attributeName).getNodeValue();
                }

                break;
            }
        }
        return returnValue;
    }

    /**
     * The registry is stored first, then the root is parsed, and only after that is the bundle
     * loaded, because getResourceBundle reads fDocumentElement and would fail if called earlier.
     */
    protected Serializer(InputStream xmlStream, String docElementName, KeyBindingManagerRegistry registry) throws ReadWriteException {
        assert (xmlStream != null) : "The xmlStream provided to serializer constructor is null";
        fRegistry = registry;
        fDocumentElement = getTopElement(xmlStream, docElementName);
        fResourceBundle = getResourceBundle();
    }

    protected String getFromRes(String section, String id, String property) throws ReadWriteException {
        return getFromRes(section, id, property, true);
    }

    /**
     * Requires a bundle; with assertions off and no resbundle attribute, the lookup runs on a null
     * field.
     */
    protected String getFromRes(String section, String id, String property, boolean required) throws ReadWriteException {
        assert (fResourceBundle != null) : "This class has no resource bundle.";

        // Worked example: section "A", id "B" and property "C" give the key "A.B.C". A
        // missing key returns null unless required is true.
        final String key = section + "." + id + "." + property;
        String str = null;
        try {
            str = fResourceBundle.getString(key);
        } catch (MissingResourceException e) {
        }
        if (required && str == null) {
            throw new ReadWriteException("There is no entry in the resource file for " + key, IOState.READ_RESOURCE_ERROR);
        }

        return str;
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so both null and empty
     * mean that no bundle is used. For example, "a/b/c.properties" becomes "a.b.c.properties", and
     * the text before the last ".properties" gives the base name "a.b.c" for
     * ResourceBundle.getBundle.
     */
    private ResourceBundle getResourceBundle() {
        final String resourceBundleName = fDocumentElement.getAttribute(RES_BUNDLE_ATTRIBUTE);
        if (resourceBundleName == null || resourceBundleName.length() == 0) {
            return null;
        } else {
            final String bundlePath = resourceBundleName.replace('/', '.');
            final int extensionIndex = bundlePath.lastIndexOf(".properties");
            assert extensionIndex != -1 : "Resource file '" + bundlePath + "' did not end in properties";
            return ResourceBundle.getBundle(bundlePath.substring(0, extensionIndex));
        }
    }

    public enum IOState {
        SUCCESS,        // Everything went as expected
        READ_UNKNOWN,   // An exception occurred that isn't handled elsewhere
        FILE_READ_ERROR,// The requested file could not be read
        READ_SAX_PARSE, // The XML could not be parsed
        READ_RESOURCE_ERROR // There was an error reading from the resource bundle
    }

    /**
     * Carries an IOState alongside the message so callers can tell parse, file, resource and
     * unknown failures apart; the constructor is package-private, so only classes in this package
     * create it.
     */
    public static class ReadWriteException extends Exception {
        private IOState iState;

        ReadWriteException(String msg, IOState state) {
            super(msg);
            iState = state;
        }

        public IOState getState() {
            return iState;
        }
    }

    /**
     * Converts each direct Stroke child into a one-stroke list and each Sequence child into one
     * list of its Stroke children, in document order; other children are skipped. For example, one
     * Stroke followed by a Sequence holding two Strokes gives two entries of lengths 1 and 2. A
     * Sequence with no Stroke children adds nothing.
     */
    protected static List<KeyStrokeList> createKeyBindings(Node parent, boolean acceptEmpty) {
        List<KeyStrokeList> keyBindings = new LinkedList<KeyStrokeList>();
        NodeList children = parent.getChildNodes();

        for(int i = 0; i < children.getLength(); i++) {
            final Node curChild = children.item(i);
            if(curChild != null) {
                if(curChild.getNodeName().equals(KeyStrokeUtils.STROKE_TAG)) {
                    keyBindings.add( new KeyStrokeList(getStrokeFromElement(curChild)));
                } else if(curChild.getNodeName().equals(KeyStrokeUtils.SEQUENCE_TAG)) {
                    NodeList sequenceChildren = curChild.getChildNodes();
                    List<KeyStroke> sequence = new LinkedList<KeyStroke>();

                    for(int j = 0; j < sequenceChildren.getLength(); j++) {
                        final Node curStroke = sequenceChildren.item(j);
                        if(curStroke != null && curStroke.getNodeName().equals(KeyStrokeUtils.STROKE_TAG)) {
                            sequence.add(getStrokeFromElement(curStroke));
                        }
                    } // for (j)
                    if (!sequence.isEmpty()) {
                        keyBindings.add(new KeyStrokeList(sequence.toArray(new KeyStroke[0])));
                    }
                }
            }
        } // for (i)

        // When nothing was found, callers get null instead of an empty list unless acceptEmpty is
        // true, so they must check for null.
        if(keyBindings.size() == 0 && !acceptEmpty) {
            keyBindings = null;
        }
        return keyBindings;
    }

    /**
     * Uses acceptEmpty false, so a parent with no Stroke or Sequence children yields null.
     */
    protected static List<KeyStrokeList> createKeyBindings(Node parent) {
        return createKeyBindings(parent, false);
    }

    /**
     * The code attribute holds a KeyEvent field name such as "VK_A", which KeyStrokeUtils resolves
     * to its int value through the map it builds by reflection at class load. Each modifier
     * attribute adds its mask only when its value equals "on", ignoring case; absent or other
     * values add nothing.
     */
    private static KeyStroke getStrokeFromElement(Node strokeElement) {
        final NamedNodeMap strokeAttributes = strokeElement.getAttributes();
        final String javaName = strokeAttributes.getNamedItem(KeyStrokeUtils.CODE_ATTRIBUTE).getNodeValue();
        final Integer codeObject = (Integer)KeyStrokeUtils.sVK_NameToValueMap.get(javaName);
        int modifier = 0;
        Node curAttribute = strokeAttributes.getNamedItem(KeyStrokeUtils.ALT_ATTRIBUTE);
        if(curAttribute != null && curAttribute.getNodeValue().equalsIgnoreCase(KeyStrokeUtils.ON_VALUE)) {
            modifier |= KeyEvent.ALT_MASK;
        }

        curAttribute = strokeAttributes.getNamedItem(KeyStrokeUtils.ALT_GRAPH_ATTRIBUTE);
        if(curAttribute != null && curAttribute.getNodeValue().equalsIgnoreCase(KeyStrokeUtils.ON_VALUE)) {
            modifier |= KeyEvent.ALT_GRAPH_MASK;
        }

        curAttribute = strokeAttributes.getNamedItem(KeyStrokeUtils.SYSCTRL_ATTRIBUTE);
        if(curAttribute != null && curAttribute.getNodeValue().equalsIgnoreCase(KeyStrokeUtils.ON_VALUE)) {
            // sysctrl adds the toolkit's menu shortcut mask, which differs by platform (Ctrl on
            // Windows, Command on macOS), so one stored binding follows each platform's
            // convention; if ctrl is also on and the two masks are equal, the OR leaves a single
            // bit.
            modifier |= KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK;
        }

        curAttribute = strokeAttributes.getNamedItem(KeyStrokeUtils.CTRL_ATTRIBUTE);
        if(curAttribute != null && curAttribute.getNodeValue().equalsIgnoreCase(KeyStrokeUtils.ON_VALUE)) {
            modifier |= KeyEvent.CTRL_MASK;
        }

        curAttribute = strokeAttributes.getNamedItem(KeyStrokeUtils.META_ATTRIBUTE);
        if(curAttribute != null && curAttribute.getNodeValue().equalsIgnoreCase(KeyStrokeUtils.ON_VALUE)) {
            modifier |= KeyEvent.META_MASK;
        }

        curAttribute = strokeAttributes.getNamedItem(KeyStrokeUtils.SHIFT_ATTRIBUTE);
        if(curAttribute != null && curAttribute.getNodeValue().equalsIgnoreCase(KeyStrokeUtils.ON_VALUE)) {
            modifier |= KeyEvent.SHIFT_MASK;
        }
        // Uses the older InputEvent masks, which KeyStroke.getKeyStroke(int, int) accepts.
        return KeyStroke.getKeyStroke(codeObject.intValue(), modifier);
    }

    /**
     * Delegates to the registry given at construction, so the lookup sees whatever default sets
     * that registry holds at call time.
     */
    protected DefaultKeyBindingSet getDefaultSet(String key) {
        return fRegistry.getDefaultKeyBindingSet(key);
    }
}
