package com.mathworks.mwswing.binding;

import com.mathworks.util.Log;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Static helpers for showing key strokes as text and for mapping VK_ field names to codes.
 */
public final class KeyStrokeUtils {
    /**
     * Class-only utility -- no instances should be made.
     */
    private KeyStrokeUtils() {}

    /**
     * Translates the specified key stroke into a localized string
     *
     * @param   stroke the key stroke to be translated
     * @return  a String that represents the localized key stroke
     * @throws  IllegalArgumentException if {@code stroke} is {@code null}
     */
    public static String translateKeyStroke(final KeyStroke stroke) {
        if (stroke == null) {
            throw new IllegalArgumentException("'stroke' cannot be null");
        }
        return translateKeyStrokes(new KeyStrokeList(stroke));
    }

    /**
     * Translates a list of key strokes into a localized, readable string
     *
     * @param   strokes a list of key strokes to be translated
     * @return  a String that represents the localized key stroke
     * @throws  IllegalArgumentException if {@code strokes} is {@code null}
     */
    public static String translateKeyStrokes(final KeyStrokeList strokes) {
        if (strokes == null) {
            throw new IllegalArgumentException("'strokes' cannot be null");
        }
        final StringBuffer result = new StringBuffer();

        for (final KeyStroke stroke : strokes.getKeyStrokes()) {
            // Read for each stroke; a missing or empty delimiter falls back to "+".
            String sep = UIManager.getString("MenuItem.acceleratorDelimiter");
            if (sep == null || sep.length() == 0) {
                sep = "+";
            }
            final String mnemonicStr = KeyEvent.getModifiersExText(stroke.getModifiers());
            result.append(mnemonicStr);
            // A stroke with no modifiers gets no separator, so VK_K alone renders as "K".
            result.append(mnemonicStr.length() > 0 ? sep : "");

            if (stroke.getKeyCode() != KeyEvent.VK_UNDEFINED) {
                result.append(getKeyText(stroke.getKeyCode()));
            } else {
                result.append(stroke.getKeyChar());
            }
            // Strokes are joined by spaces, e.g. "Ctrl+X K"; the final space is trimmed.
            result.append(" ");
        }

        return result.toString().trim();
    }

    /**
     * Provides localized versions of special characters which have the
     * same name in the US and UK
     *
     * @param keycode The keycode for a KeyEvent
     * @return The localized String for that keycode
     */
    public static String getKeyText(final int keycode) {
        // Hack -- JDK returns same string for 'comma' and 'less-than' on US and
        // UK keyboards. So use String based on what the key code is, not the
        // character.
        // Also need to handle fact that the JDK uses the same string for
        // 'open-square-bracket' and 'open-curly-bracket', among others.
        // Hard-coded from US locale
        if (",./;=[\\]".indexOf(keycode) >= 0) {
            // These VK codes equal their ASCII characters: VK_COMMA is 44, which is ','.
            return String.valueOf((char)keycode);
        }

        return KeyEvent.getKeyText(keycode);
    }

    static final String SEQUENCE_TAG = "Sequence";
    static final String STROKE_TAG = "Stroke";
    static final String CODE_ATTRIBUTE = "code";
    static final String ALT_ATTRIBUTE = "alt";
    static final String ALT_GRAPH_ATTRIBUTE = "altgraph";
    static final String CTRL_ATTRIBUTE = "ctrl";
    static final String SYSCTRL_ATTRIBUTE = "sysctrl";
    static final String META_ATTRIBUTE = "meta";
    static final String SHIFT_ATTRIBUTE = "shift";
    static final String ON_VALUE = "on";

    final static Map<Object, String> sVK_ValueToNameMap = new HashMap<Object, String>();
    final static Map<String, Object> sVK_NameToValueMap = new HashMap<String, Object>();
    static {
        try {
            // Collects every public static Integer VK_ field of KeyEvent in both directions. When
            // two names share a value, the name put last wins in the value-to-name map.
            final Class keyEventClass = Class.forName("java.awt.event.KeyEvent");
            final Field[] fields = keyEventClass.getFields();
            for (final Field field : fields) {
                final String javaName = field.getName();
                if (javaName.startsWith("VK_")) {
                    final Object value = field.get(null);
                    if (value instanceof Integer) {
                        sVK_ValueToNameMap.put(value, javaName);
                        sVK_NameToValueMap.put(javaName, value);
                    }
                }
            }
        } catch (ClassNotFoundException cnfe) {
            Log.logException(cnfe);
        } catch (IllegalAccessException iae) {
            Log.logException(iae);
        }
     }

    /**
     * The platform's menu shortcut modifier, e.g. Command on macOS and Ctrl on Windows; this is
     * what a "sysctrl" attribute maps to.
     */
    public static final int MENU_SHORTCUT_KEY_MASK =
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
}
