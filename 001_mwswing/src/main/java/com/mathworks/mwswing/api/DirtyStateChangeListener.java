package com.mathworks.mwswing.api;

import java.util.EventListener;

/**
 * Told when an {@link ExtendedUndoManager} becomes dirty or clean again.
 */
public interface DirtyStateChangeListener extends EventListener {
    void dirtyStateChanged(boolean isDirty);
}
