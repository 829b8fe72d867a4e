package com.mathworks.mwswing.binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * One binding of the older key binding registry: an action key, an optional context and the
 * strokes bound to them. Each entry of the stroke list is either a KeyStroke or, for a
 * sequence, a List of KeyStrokes.
 *
 * @see KeyBindingRegistry
 * @see KeyBindingCollection
 */
public class KeyBinding {
    public Object fActionKey;
    public String fContext;
    public List fStrokeList = new ArrayList();

    /**
     * @return true if the given single stroke is bound here
     */
    public boolean contains(KeyStroke stroke) {
        return fStrokeList.contains(stroke);
    }

    /**
     * @return true if the given stroke sequence is bound here
     */
    public boolean contains(KeyStroke[] sequence) {
        return fStrokeList.contains(Arrays.asList(sequence));
    }
}
