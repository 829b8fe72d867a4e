package com.mathworks.mwswing.binding;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * An immutable collection of KeyStrokes, used to separate a representational collection of
 * KeyStrokes that can act as a singular noun -- as in an action map. Individual KeyStrokes
 * unto themselves have importance as well as their ordering.  KeyStrokeList does
 * not add or remove key strokes, nor does it provide an iterator -- the sole purpose is
 * to be able to store the count of key strokes as being a singular noun. All methods are
 * therefore thread-safe.
 */
public final class KeyStrokeList {
    private final List<KeyStroke> fStrokeList;

    /**
     * Construct an Empty KeyStrokeList, typically used to represent when
     * there is no binding
     */
    public KeyStrokeList() {
        fStrokeList = Collections.emptyList();
    }

    /**
     * Immutable construction of a KeyStrokeList from zero or more keystrokes
     */
    public KeyStrokeList(KeyStroke... aVarargs) {
        // Arrays.asList wraps the varargs array without copying, so a caller must not change an
        // array it passes in afterwards. A null array throws NullPointerException.
        fStrokeList = Collections.unmodifiableList(Arrays.asList(aVarargs));
    }

    public List<KeyStroke> getKeyStrokes() {
        return fStrokeList;
    }

    public boolean isEmpty() {
        return fStrokeList.isEmpty();
    }

    public KeyStroke[] toKeyStrokeArray() {
        // Returns a new array each time, so callers may change it freely.
        return fStrokeList.toArray(new KeyStroke[0]);
    }

    public boolean isMultiStroke() {
        return getKeyStrokes().size() > 1;
    }

    /**
     * Equality depends on stroke order, so the same strokes in another order are unequal. hashCode
     * uses the same list, which keeps it consistent with equals.
     */
    public boolean equals(Object aObject) {
        if (!(aObject instanceof KeyStrokeList)) { return false; }
        return ((KeyStrokeList)aObject).getKeyStrokes().equals(getKeyStrokes());
    }

    public int hashCode() {
        return getKeyStrokes().hashCode();
    }

    public String toString() {
        String ret = "KeyStrokeList-- isMulti = " + isMultiStroke() + " with KeyStroke(s) =";
        for (KeyStroke ks : getKeyStrokes()) { ret += (" " + ks); }
        return ret;
    }
}
