package com.mathworks.mwswing.binding;

import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;

/**
 * <b>KeyStrokeUtils</b> is a utility class for working with
 * <code>KeyStroke</code>s.
 */
public final class KeyStrokeUtils {
    
    // XML Constants
    static final String SEQUENCE_TAG       = "Sequence";
    static final String STROKE_TAG         = "Stroke";
    static final String CODE_ATTRIBUTE     = "code";
    static final String ALT_ATTRIBUTE      = "alt";
    static final String ALT_GRAPH_ATTRIBUTE = "altgraph";
    static final String CTRL_ATTRIBUTE     = "ctrl";
    static final String SYSCTRL_ATTRIBUTE  = "sysctrl";
    static final String META_ATTRIBUTE     = "meta";
    static final String SHIFT_ATTRIBUTE    = "shift";
    static final String ON_VALUE           = "on";

    // Maps to and from key string names and their int value equivalents
    static final Map<Object, String> sVK_ValueToNameMap = new HashMap<Object, String>();
    static final Map<String, Object> sVK_NameToValueMap = new HashMap<String, Object>();

    static {
        // Scans the public fields of KeyEvent; static fields are read with a null receiver. If two
        // VK_ names share one code, the value-to-name map keeps whichever field getFields returns
        // last, and that order is not fixed.
        try {
            Field[] fields= KeyEvent.class.getFields();
            Object obj = null;
            for (Field field : fields) {
                String name = field.getName();
                if (name.startsWith("VK_")) { // NOT LOCALIZED
                    obj = field.get(null);
                    // Only integer key codes are mapped
                    if (obj instanceof Integer) {
                        sVK_ValueToNameMap.put(obj, name);
                        sVK_NameToValueMap.put(name, obj);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure is only logged, so both maps keep whatever entries were added
            // before it.
            Log.logException(e);
        }
    }
    
    /**
     * This is the menu shortcut constant for this platform.  This will be the
     * platform specific modifier constant such as InputEvent.CTRL_MASK or
     * InputEvent.META_MASK.
     */
    public static final int MENU_SHORTCUT_KEY_MASK = GraphicsEnvironment.isHeadless() ? InputEvent.CTRL_MASK : Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    /**
     * Will translate the KeyStroke into a format that a user can see. For
     * example, if you create the following
     * <code>KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK)</code>,
     * then this method will return a string such as "Ctrl+Q".
     *
     * @param stroke a non-null KeyStroke
     * 
     * @return a human readable version of the <code>KeyStroke</code>
     * @see #translateKeyStrokesToAscii
     */
    public static String translateKeyStroke(KeyStroke stroke) {
        if (stroke == null) {
            throw new IllegalArgumentException("'stroke' cannot be null"); // NOT LOCALIZED
        }
        // A single stroke gives no ", " separator, e.g. just "Ctrl+Q".
        return translateKeyStrokes(new KeyStrokeList(stroke));
    }

    /**
     * Will translate the KeyStroke into a format that a user can see. For
     * example, if you create the following
     * <p><pre>
     *    KeyStroke stroke1 = KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK)
     *    KeyStroke stroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.ALT_DOWN_MASK)
     * </pre></p>
     * then the method will return a string such as "Ctrl+Q, Alt+Q".
     * 
     * @param strokes a non-null KeyStrokeList
     * 
     * @return a human readable version of the <code>KeyStroke</code>
     * @see #translateKeyStrokesToAscii
     */
    public static String translateKeyStrokes(KeyStrokeList strokes) {
        if (strokes == null) {
            throw new IllegalArgumentException("'strokes' cannot be null"); // NOT LOCALIZED
        }
        StringBuilder string = new StringBuilder();
        KeyStroke[] keyStrokeArray = strokes.toKeyStrokeArray();
        for (int i = 0; i != keyStrokeArray.length; ++i) {
            KeyStroke stroke = keyStrokeArray[i];
            // Falls back to "+" when the look and feel supplies no delimiter or an empty one.
            String delimiter = UIManager.getString("MenuItem.acceleratorDelimiter"); // NOT LOCALIZED
            if (delimiter == null || delimiter.length() == 0) {
                delimiter = "+"; // NOT LOCALIZED
            }
            String temp = KeyEvent.getModifiersExText(stroke.getModifiers());
            string.append(temp);
            // The delimiter follows modifier text only, so an unmodified key reads "Q" rather than
            // "+Q".
            string.append(temp.length() > 0 ? delimiter : ""); // NOT LOCALIZED

            if (stroke.getKeyCode() != KeyEvent.VK_UNDEFINED) {
                string.append(getKeyText(stroke.getKeyCode()));
            } else {
                // VK_UNDEFINED marks a typed-key stroke, which carries a character instead of a
                // key code.
                string.append(stroke.getKeyChar());
            }

            // Only add a delimeter if we are not at the end
            if (i != keyStrokeArray.length - 1) {
                string.append(", "); // NOT LOCALIZED
            }
        }
        return string.toString();
    }

    /**
     * Will translate the KeyStroke into an ascii string
     * representation for use in xml files. The string provided
     * is often easier to read than the one from
     * translateKeyStroke.
     * For example, if you create the following:<br>
     * <pre>
     * KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK);
     * </pre>
     * then this method will return a string such as CTRL+Q. <br>
     *
     * @see #translateKeyStroke
     */
    public static String translateKeyStrokesToAscii(final KeyStrokeList strokes) {
        // strokes must not be null.
        List strokeList = new ArrayList(strokes.getKeyStrokes().size());
        for (KeyStroke stroke : strokes.getKeyStrokes()) {
            String strokeString = stroke.toString();
            if (stroke.getModifiers() != 0) {
                // With modifiers the text reads like "ctrl pressed Q"
                strokeString = strokeString.replaceAll(" pressed ", "+"); // NOT LOCALIZED
            } else {
                // Only the word "pressed" is removed; "typed" or "released" text passes through
                // unchanged.
                strokeString = strokeString.replaceAll("pressed ", ""); // NOT LOCALIZED
            }
            strokeList.add(strokeString);
        }
        String string = StringUtils.join(strokeList, ", ");
        if (PlatformInfo.isMacintosh()) {
            // Runs on the joined text, so "meta" becomes "cmd" in every stroke.
            string = string.replaceAll("meta", "cmd");
        }
        // e.g. "ctrl pressed PAGE_UP" becomes "ctrl+PAGE_UP", then "ctrl+PAGE UP", then "CTRL+PAGE
        // UP".
        string = string.replaceAll("_", " "); // NOT LOCALIZED
        string = string.toUpperCase();
        return string;
    }

    /**
     * Returns the name of the keystroke
     *
     * @param key key event code to fetch string for.
     */
    public static String getKeyText(final int key) {
        String result = null;
        
        // Punctuation keys are shown as the character itself
        if (",./;=[\\]".indexOf(key) >= 0) { // NOT LOCALIZED
            // These VK_ codes equal their ASCII characters. For example, VK_COMMA is 44, so the
            // cast gives "," instead of the key-text name. Any other code, including a negative
            // one, makes indexOf return -1.
            result = String.valueOf((char)key);
        } else {
            result = KeyEvent.getKeyText(key);
        }
        
        return result;
    }

    /**
     * Builds a pressed stroke from the flags ORed together. sysctrl adds MENU_SHORTCUT_KEY_MASK,
     * which can equal CTRL_MASK or META_MASK, so sysctrl plus ctrl may give the same stroke as
     * ctrl alone.
     */
    public static KeyStroke createKeyStroke(final int keyCode, boolean alt, boolean altGraph, boolean sysctrl, boolean ctrl, boolean meta, boolean shift) {
        int modifiers = 0;
        if (alt) {
            modifiers |= InputEvent.ALT_MASK;
        }
        if (altGraph) {
            modifiers |= InputEvent.ALT_GRAPH_MASK;
        }
        if (sysctrl) {
            modifiers |= MENU_SHORTCUT_KEY_MASK;
        }
        if (ctrl) {
            modifiers |= InputEvent.CTRL_MASK;
        }
        if (meta) {
            modifiers |= InputEvent.META_MASK;
        }
        if (shift) {
            modifiers |= InputEvent.SHIFT_MASK;
        }
        return KeyStroke.getKeyStroke(keyCode, modifiers);
    }

    /**
     * Static members only; the class cannot be instantiated.
     */
    private KeyStrokeUtils() {}
}
