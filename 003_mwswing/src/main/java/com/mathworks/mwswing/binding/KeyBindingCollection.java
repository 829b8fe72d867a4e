/*
 * Holds an ordered list of key bindings and converts it to and from XML. write builds a DOM tree
 * with a Bindings root and one Binding element per entry, holding an Action, an optional Context,
 * and Stroke or Sequence children, then serializes it with an indenting Transformer. read parses
 * that same shape with SimpleDOMParser and appends one KeyBinding per Binding element. Stroke
 * elements store the key code's name in a "code" attribute and set one attribute to "on" for each
 * modifier, mapped through the KeyStrokeUtils tables. Both methods catch every exception and only
 * print it.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.awt.event.InputEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
Ordered collection of <code>KeyBinding</code>s. The <code>write()</code>
method saves the collection in an XML format, which the <code>read()</code>
method can load. "Ordered" is used to retain the order of bindings in the
loaded and saved keymaps.

@see KeyBinding
*/

public class KeyBindingCollection {

    //--------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------

    // List of KeyBindings
    protected List fBindings;

    // Tags for writing and reading
    private static final String BINDINGS_TAG = "Bindings";
    /**
     * write and read share these tag names, so renaming one stops existing files from loading; the
     * "Stroke" and "Sequence" names are written inline in both methods instead.
     */
    private static final String BINDING_TAG = "Binding";
    private static final String ACTION_TAG = "Action";
    private static final String CONTEXT_TAG = "Context";

    //--------------------------------------------------------------------
    // Public API
    //--------------------------------------------------------------------

    public KeyBindingCollection() { fBindings = new ArrayList(); }
    public KeyBindingCollection(int initialSize) { fBindings = new ArrayList(initialSize); }
    /**
     * The ArrayList copies the references from the array view, so later changes to the array b do
     * not change this collection.
     */
    public KeyBindingCollection(KeyBinding[] b) { fBindings = new ArrayList(Arrays.asList(b)); }
    /**
     * read catches its own exceptions, so a malformed stream still yields an object, holding
     * whatever bindings were parsed before the failure.
     */
    public KeyBindingCollection(InputStream in) { fBindings = new ArrayList(); read(in); }

    public void add(KeyBinding k) { fBindings.add(k); }
    public KeyBinding get(int i) { return (KeyBinding)fBindings.get(i); }
    public int size() { return fBindings.size(); }

    /**
     * toArray fills the exactly sized array in list order; an empty collection gives a zero-length
     * array.
     */
    public KeyBinding[] getAll() {
        KeyBinding[] kb = new KeyBinding[fBindings.size()];
        fBindings.toArray(kb);
        return kb;
    }

    //--------------------------------------------------------------------
    // XML writing and reading
    //--------------------------------------------------------------------

    /**
       Write saves the <code>KeyBinding</code> objects in a XML format. A
       DOM document is built and written into the stream with a
       Transformer.
    */
    public void write(OutputStream out) {

        try {
            Document doc =
                DocumentBuilderFactory.newInstance().
                newDocumentBuilder().newDocument();

            Element cmElement;
            Element bindingsElement = doc.createElement(BINDINGS_TAG);
            doc.appendChild(bindingsElement);

            int bSize = fBindings.size();
            KeyBinding keyb;
            Element bindingElement;
            Element childNode;

            for (int bindlp = 0; bindlp < bSize; bindlp++) {
                keyb = (KeyBinding)fBindings.get(bindlp);

                bindingElement = doc.createElement(BINDING_TAG);
                childNode = doc.createElement(ACTION_TAG);
                // A null action key throws here inside the try, which abandons the whole write
                // before anything reaches the stream.
                Text textNode = doc.createTextNode(keyb.fActionKey.toString());
                childNode.appendChild(textNode);
                bindingElement.appendChild(childNode);

                // Context is optional
                if (keyb.fContext != null) {
                    childNode = doc.createElement(CONTEXT_TAG);
                    textNode = doc.createTextNode(keyb.fContext);
                    childNode.appendChild(textNode);
                    bindingElement.appendChild(childNode);
                }

                // Strokelist can be a mix of KeyStroke and List -- a List of KeyStrokes
                int sSize = keyb.fStrokeList.size();
                Object obj;
                List mkeyb;
                int mSize;
                for (int slp = 0; slp < sSize; slp++) {
                    obj = keyb.fStrokeList.get(slp);
                    if (obj instanceof KeyStroke) {
                        cmElement = createStrokeElement(doc, (KeyStroke)obj);
                        bindingElement.appendChild(cmElement);
                    }
                    // List of KeyStrokes
                    if (obj instanceof List) {
                        cmElement = doc.createElement("Sequence");

                        mkeyb = (List)obj;
                        mSize = mkeyb.size();
                        for (int mlp = 0; mlp < mSize; mlp++) {
                            // Every element of a sequence list is cast to KeyStroke, so a
                            // non-KeyStroke element throws and ends the write.
                            cmElement.appendChild(createStrokeElement(doc, (KeyStroke)mkeyb.get(mlp)));
                        }
                        bindingElement.appendChild(cmElement);
                    }
                }

                bindingsElement.appendChild(bindingElement);
            }

            // Nothing is written until the whole document is built, so an earlier failure leaves
            // the stream untouched.
            Transformer trans = TransformerFactory.newInstance().newTransformer();
            trans.setOutputProperty(OutputKeys.METHOD, "xml");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.transform(new DOMSource(doc), new StreamResult(out));

        } catch (Exception e) {
           // Failures are only printed, so callers cannot tell whether the stream received output.
           e.printStackTrace();
        }
    }

    /**
       Reads in from an XML stream. Each keybinding is taken from the
       stream, the tags inside a Binding being Action, Context, Stroke
       and Sequence. The information is picked up using a SimpleDOMParser
       and the bindings are added to this collection.
    */
    public void read(InputStream in) {
        try {
            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            SimpleDOMParser sdp = new SimpleDOMParser();  // Custom parser.
            SimpleElement doc = sdp.parse(br);
            SimpleNodeList nl = doc.getElementsByTagName(BINDING_TAG);

            int nLength = nl.getLength();
            SimpleNodeList kl;
            SimpleElement el;

            for (int i = 0; i < nLength; i++) {
                // Each Binding element produces a fresh KeyBinding with its own stroke list, so
                // bindings never share stroke lists.
                KeyBinding kb = new KeyBinding();
                el = nl.item(i);
                kl = el.getChildNodes();
                kb.fStrokeList = new ArrayList();

                int kLength = kl.getLength();

                for (int bindlp = 0; bindlp < kLength; bindlp++) {
                    SimpleElement childNode = kl.item(bindlp);
                    String nname = childNode.getNodeName();

                    if (nname.equals(ACTION_TAG)) {
                        // An empty Action or Context element leaves that field unset instead of
                        // failing.
                        if (childNode.hasChildNodes()) {
                            kb.fActionKey = childNode.getFirstChild().getNodeValue();
                        }
                    } else if (nname.equals(CONTEXT_TAG)) {
                        if (childNode.hasChildNodes()) {
                            kb.fContext = childNode.getFirstChild().getNodeValue();
                        }
                    } else if (nname.equals("Stroke")) {
                        // A Stroke child is stored as a bare KeyStroke, the same form write turns
                        // back into a Stroke element; child names not handled here are ignored.
                        kb.fStrokeList.add(getStrokeFromElement(childNode));
                    } else if (nname.equals("Sequence")) {
                        // first read order and put them in an array. Then add using the asList method.
                        SimpleNodeList slist = childNode.getElementsByTagName("Stroke");
                        // maintain order
                        KeyStroke[] kstar = new KeyStroke[slist.getLength()];
                        int slistLength = slist.getLength();
                        for (int sl = 0; sl < slistLength; sl++) {
                            kstar[sl] = getStrokeFromElement(slist.item(sl));
                        }
                        kb.fStrokeList.add(Arrays.asList(kstar));
                    }
                }
                // add appends, so reading into a non-empty collection extends it rather than
                // replacing it.
                add(kb);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    // Create Element from KeyStroke

    private Element createStrokeElement(Document aDoc, KeyStroke aKeyStroke) {
        Element el = aDoc.createElement("Stroke");
        String keyCode = null;
        Integer keyObj = new Integer(aKeyStroke.getKeyCode());
        // Maps the numeric key code to the name that getStrokeFromElement later looks up with
        // sVK_NameToValueMap.
        keyCode = KeyStrokeUtils.sVK_ValueToNameMap.get(keyObj);
        el.setAttribute("code", keyCode);
        int keyModifiers = aKeyStroke.getModifiers();
        // Setup modifiers -- all should be on & off
        if ((keyModifiers & InputEvent.ALT_MASK) != 0) {
            el.setAttribute("alt", "on");
        }
        if ((keyModifiers & InputEvent.ALT_GRAPH_MASK) != 0) {
            el.setAttribute("altgraph", "on");
        }
        if ((keyModifiers & InputEvent.CTRL_MASK) != 0) {
            el.setAttribute("ctrl", "on");
        }
        // If the menu shortcut mask shares a bit with another mask, both attributes are written,
        // and getStrokeFromElement ORs both back, which restores the same bits.
        if ((keyModifiers & KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK) != 0) {
            el.setAttribute("sysctrl", "on");
        }
        if ((keyModifiers & InputEvent.META_MASK) != 0) {
            el.setAttribute("meta", "on");
        }
        if ((keyModifiers & InputEvent.SHIFT_MASK) != 0) {
            el.setAttribute("shift", "on");
        }
        return el;
    }

    // Retrieve KeyStroke from Element

    private KeyStroke getStrokeFromElement(SimpleElement aElement) {
        String keyCodeString = aElement.getAttribute("code");
        // get KeyCode directly
        Integer keyCode = (Integer)KeyStrokeUtils.sVK_NameToValueMap.get(keyCodeString);
        // modifiers
        int modifiers = 0;
        String valueOfAttribute = aElement.getAttribute("alt");
        // Matching is case-insensitive, so "ON" also counts; a missing attribute or any other
        // value leaves the bit clear.
        if (valueOfAttribute != null && valueOfAttribute.equalsIgnoreCase("on")) {
            modifiers |= InputEvent.ALT_MASK;
        }
        valueOfAttribute = aElement.getAttribute("altgraph");
        if (valueOfAttribute != null && valueOfAttribute.equalsIgnoreCase("on")) {
            modifiers |= InputEvent.ALT_GRAPH_MASK;
        }
        valueOfAttribute = aElement.getAttribute("sysctrl");
        if (valueOfAttribute != null && valueOfAttribute.equalsIgnoreCase("on")) {
            modifiers |= KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK;
        }
        valueOfAttribute = aElement.getAttribute("ctrl");
        if (valueOfAttribute != null && valueOfAttribute.equalsIgnoreCase("on")) {
            modifiers |= InputEvent.CTRL_MASK;
        }

        valueOfAttribute = aElement.getAttribute("meta");
        if (valueOfAttribute != null && valueOfAttribute.equalsIgnoreCase("on")) {
            modifiers |= InputEvent.META_MASK;
        }
        valueOfAttribute = aElement.getAttribute("shift");
        if (valueOfAttribute != null && valueOfAttribute.equalsIgnoreCase("on")) {
            modifiers |= InputEvent.SHIFT_MASK;
        }
        // The two-argument getKeyStroke always describes a key press, so release strokes saved by
        // write come back as presses.
        return KeyStroke.getKeyStroke(keyCode.intValue(), modifiers);
    }
}
