package com.mathworks.mwswing.undo;

import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.mwswing.api.UndoabilityChangeListener;

/**
 * Hears both the undoability and the dirty state changes of an {@link MUndoManager}.
 */
public interface UndoManagerListener extends UndoabilityChangeListener, DirtyStateChangeListener {
}
