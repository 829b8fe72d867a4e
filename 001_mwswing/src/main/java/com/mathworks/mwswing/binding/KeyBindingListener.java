package com.mathworks.mwswing.binding;

/**
 * Told by the KeyBindingRegistry when a binding it registered for changes.
 *
 * @see KeyBindingRegistry
 */
public interface KeyBindingListener {
    /**
     * Called when a binding is replaced.
     *
     * @param newKeyBinding the binding now in force, whose strokes are to be applied
     * @param previousKeyBinding the binding it replaces
     */
    public void keyBindingChanged(KeyBinding newKeyBinding, KeyBinding previousKeyBinding);
}
