package com.mathworks.mwswing.binding;

/**
 * The unique ID of a default key binding set (DefaultKeyBindingSet).
 */
public interface DefaultKeyBindingSetID extends UniqueID {
}
