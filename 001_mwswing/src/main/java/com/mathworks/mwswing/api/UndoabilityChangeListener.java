package com.mathworks.mwswing.api;

import java.util.EventListener;

/**
 * Told when an {@link ExtendedUndoManager} starts or stops being able to undo or redo.
 */
public interface UndoabilityChangeListener extends EventListener {
    void undoabilityChanged(boolean canUndo);

    void redoabilityChanged(boolean canRedo);
}
