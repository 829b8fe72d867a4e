package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.KeyStroke;

/**
 * Implemented by a container that wants to handle certain control keys itself before the focused
 * component sees them. MKeyEventDispatcher asks each such ancestor of the focus owner in turn.
 */
public interface ControlKeyOverride {
    /**
     * Returns true when this container wants the key stroke typed in the focused component. The key
     * is then run through this container's ancestor input map.
     */
    boolean wantKey(KeyStroke keyStroke, Component focusedComponent);
}
