/*
 * Extends the Swing undo manager to track whether the content matches a saved state, and to notify
 * listeners when the clean/dirty state or undo/redo availability changes. Clean points are stored
 * as CleanMarkerEdit entries in the inherited edit list. Every method that changes the edit list
 * ends with checkUndoRedoStatus, so undoability listeners hear only real transitions. All
 * clean-state changes go through cleanStatusChanged. setDirtyMarker keeps the state dirty until
 * the next setCleanMarker.
 */
package com.mathworks.mwswing.undo;

import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.mwswing.api.ExtendedUndoManager;
import com.mathworks.mwswing.api.UndoabilityChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class MUndoManager extends UndoManager implements ExtendedUndoManager {

    /**
     * Copy-on-write lists let the fire methods loop over a snapshot, so a listener can register or
     * unregister during notification without disturbing the loop.
     */
    private List<UndoabilityChangeListener> fUndoabilityChangeListeners;
    private List<DirtyStateChangeListener> fDirtyStateChangeListeners;
    /**
     * Volatile because isClean and isDirty read it without holding the monitor.
     */
    private volatile boolean fIsClean;
    /**
     * Last undo/redo availability reported to listeners; checkUndoRedoStatus compares against
     * these values so it fires only on change.
     */
    private boolean fCanUndo;
    private boolean fCanRedo;
    /**
     * Edits that cleanStatusChanged compares against; they are set only through the
     * package-visible setters below.
     */
    private UndoableEdit fCurrentSaveEdit;
    private UndoableEdit fCurrentBeforeModEdit;
    /**
     * While true, cleanStatusChanged ignores every update, so the state stays dirty;
     * setDirtyMarker sets it and setCleanMarker clears it.
     */
    private boolean fDirtyFlag;

    public MUndoManager() {
        fUndoabilityChangeListeners = new CopyOnWriteArrayList<UndoabilityChangeListener>();
        fDirtyStateChangeListeners = new CopyOnWriteArrayList<DirtyStateChangeListener>();
        fIsClean = true;
        fCanUndo = false;
        fCanRedo = false;
        fCurrentSaveEdit = null;
        fCurrentBeforeModEdit = null;
        fDirtyFlag = false;
        // Seeds the edit list with a marker for the initial clean state; because it is a
        // CleanMarkerEdit, undoableEditHappened does not report dirty.
        undoableEditHappened(new UndoableEditEvent(this, new CleanMarkerEdit(this)));
    }

    public synchronized void addUndoManagerListener(UndoManagerListener listener) {
        addUndoabilityChangeListener(listener);
        addDirtyStateChangeListener(listener);
    }

	public synchronized void removeUndoManagerListener(UndoManagerListener listener) {
        removeUndoabilityChangeListener(listener);
        removeDirtyStateChangeListener(listener);
    }

    /** {@inheritDoc} */
    public void addUndoabilityChangeListener(UndoabilityChangeListener listener) {
        // Null is rejected here, while removing a null or unregistered listener has no effect.
        if (listener == null) {
			throw new IllegalArgumentException("UndoabilityChangeListener cannot be null.");
        }
        fUndoabilityChangeListeners.add(listener);
    }

    /** {@inheritDoc} */
    public void removeUndoabilityChangeListener(UndoabilityChangeListener listener) {
        fUndoabilityChangeListeners.remove(listener);
    }

    /** {@inheritDoc} */
    public void addDirtyStateChangeListener(DirtyStateChangeListener listener) {
        if (listener == null) {
			throw new IllegalArgumentException("DirtyStateChangeListener cannot be null.");
        }
        fDirtyStateChangeListeners.add(listener);
    }

    /** {@inheritDoc} */
    public void removeDirtyStateChangeListener(DirtyStateChangeListener listener) {
        fDirtyStateChangeListeners.remove(listener);
    }

	/** {@inheritDoc} */
    public synchronized void setCleanMarker() {
        // Turn off dirty flag hack
        fDirtyFlag = false;
        
		UndoableEdit cleanMarker = new CleanMarkerEdit(this);

		/*
		 * The next part is a hack to deal with the fact that CleanMarkerEdit is
		 * in truth not an UndoableEdit at all. To make things worse, the
		 * extreme edge cases associated with setting a fresh CleanMarkerEdit
		 * cause it to not be added to the UndoManager's list of edits.
		 */

		UndoableEdit redoneEdit = editToBeRedone();
		UndoableEdit undoneEdit = editToBeUndone();
        // Reuses existing slots when there is an edit to redo and either an edit to undo or a
        // marker directly before the redo edit; otherwise the marker is appended as a new edit.
        if (redoneEdit != null && (undoneEdit != null
                || edits.indexOf(redoneEdit) > 0
                && edits.get(edits.indexOf(redoneEdit) - 1) instanceof CleanMarkerEdit)) {
            int redonePosition = edits.indexOf(redoneEdit);
            
            // The clean marker replaces the edit to be undone
            if (undoneEdit != null) {
                cleanMarker.replaceEdit(undoneEdit);
                // Each remove is followed by an insert at the same index, so redonePosition stays
                // valid for the swap below. Example: with edits [A, B] and B undone, the marker
                // takes index 0 in place of A, and B at index 1 becomes a BeforeModificationEdit
                // wrapping B.
                int undonePosition = edits.indexOf(undoneEdit);
                edits.remove(undonePosition);
                edits.insertElementAt(cleanMarker, undonePosition);
            } else {
                // The CleanMarker edit appears in the redo queue already
                edits.remove(redonePosition - 1);
                edits.insertElementAt(cleanMarker, redonePosition - 1);
            }
            // Reinsert redone operation as a no-op
            edits.remove(redonePosition);
            edits.insertElementAt(new BeforeModificationEdit(this, redoneEdit), redonePosition);
        } else {
            undoableEditHappened(new UndoableEditEvent(this, cleanMarker));
        }
        // Marks clean only if the dirty flag is off and the marker is the current save or
        // before-modification edit.
        cleanStatusChanged(true, cleanMarker);
		checkUndoRedoStatus();
    }

    /** {@inheritDoc} */
    public synchronized void setDirtyMarker() {
        // Must run before the flag is set, since cleanStatusChanged does nothing once fDirtyFlag
        // is true.
        cleanStatusChanged(false, null);
        // Turn on dirty flag hack
        fDirtyFlag = true;
    }

    /** {@inheritDoc} */
    public boolean isClean() {
        return fIsClean;
    }

    /** {@inheritDoc} */
    public boolean isDirty() {
        return !fIsClean;
    }

	/** {@inheritDoc} */
    public synchronized void undoableEditHappened(UndoableEditEvent e) {
        // Computed before the edit is added; a marker edit never counts as a modification, so
        // adding one never reports dirty.
        boolean wasClean = !(e.getEdit() instanceof CleanMarkerEdit) && isClean();
		super.undoableEditHappened(e);

		if (wasClean) {
       	    cleanStatusChanged(false, null);
        }
		checkUndoRedoStatus();
	}

    /** {@inheritDoc} */
    public synchronized void undo() {
        super.undo();
		checkUndoRedoStatus();
    }

    /** {@inheritDoc} */
	public synchronized void redo() {
        super.redo();
		checkUndoRedoStatus();
    }

    /** {@inheritDoc} */
    public synchronized void discardAllEdits() {
        super.discardAllEdits();
        // After history is cleared, a fresh marker becomes the only edit; the explicit call below
        // marks clean if that marker is a tracked edit.
        UndoableEditEvent event = new UndoableEditEvent(this, new CleanMarkerEdit(this));
        undoableEditHappened(event);
        cleanStatusChanged(true, event.getEdit());
		checkUndoRedoStatus();
    }

    /**
     * Applies b only when the dirty flag is off and editToMark is null or one of the two tracked
     * edits; a null edit makes the change unconditional, as the dirtying calls use.
     */
    void cleanStatusChanged(boolean b, UndoableEdit editToMark) {
        if (!fDirtyFlag && (editToMark == null
            || editToMark == getCurrentSaveEdit()
            || editToMark == getCurrentBeforeModEdit())) {
            fIsClean = b;
            fireCleanStateChanged(fIsClean);
        }
    }

	private void checkUndoRedoStatus() {
        // Redo is compared and reported before undo.
        if (fCanRedo != canRedo()) {
            fCanRedo = canRedo();
            fireRedoabilityChanged(fCanRedo);
        }
        if (fCanUndo != canUndo()) {
            fCanUndo = canUndo();
            fireUndoabilityChanged(fCanUndo);
        }
    }

    private void fireUndoabilityChanged(boolean b) {
        for(UndoabilityChangeListener l : fUndoabilityChangeListeners) {
            l.undoabilityChanged(b);
        }
    }

     private void fireRedoabilityChanged(boolean b) {
         for(UndoabilityChangeListener l : fUndoabilityChangeListeners) {
             l.redoabilityChanged(b);
         }
     }
 
     private void fireCleanStateChanged(boolean b) {
         for(DirtyStateChangeListener l : fDirtyStateChangeListeners) {
             // Listeners receive the dirty value, which is the inverse of the clean flag.
             l.dirtyStateChanged(!b);
         }
     }

    UndoableEdit getCurrentSaveEdit() {
        return fCurrentSaveEdit;
    }

    void setCurrentSaveEdit(UndoableEdit editToMark) {
        fCurrentSaveEdit = editToMark;
    }

    UndoableEdit getCurrentBeforeModEdit() {
        return fCurrentBeforeModEdit;
    }

    void setCurrentBeforeModEdit(UndoableEdit beforeModEdit) {
        fCurrentBeforeModEdit = beforeModEdit;
    }
}
