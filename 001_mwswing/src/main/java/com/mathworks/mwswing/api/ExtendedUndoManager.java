package com.mathworks.mwswing.api;

import javax.swing.event.UndoableEditListener;

/**
 * An undo manager that also tracks a clean/dirty state and notifies listeners about changes in undoability and in
 * the dirty state.
 */
public interface ExtendedUndoManager extends UndoableEditListener {
    boolean isDirty();

    void setCleanMarker();

    void setDirtyMarker();

    /**
     * Undoability listeners and dirty-state listeners are registered separately, each kind with
     * its own add and remove pair.
     */
    void addUndoabilityChangeListener(UndoabilityChangeListener listener);

    void removeUndoabilityChangeListener(UndoabilityChangeListener listener);

    void addDirtyStateChangeListener(DirtyStateChangeListener listener);

    void removeDirtyStateChangeListener(DirtyStateChangeListener listener);

    void discardAllEdits();
}
