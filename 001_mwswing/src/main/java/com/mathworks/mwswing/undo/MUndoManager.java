package com.mathworks.mwswing.undo;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.mwswing.api.ExtendedUndoManager;
import com.mathworks.mwswing.api.UndoabilityChangeListener;

import java.util.List;
import java.util.Vector;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * <code>MUndoManager</code> is a {@link javax.swing.undo.UndoManager} that
 * keeps track of a clean/dirty state by means of clean markers in the edit
 * queue, and notifies listeners when the undoability, redoability or dirty
 * state changes. Most methods are synchronized on this
 * <code>MUndoManager</code>.
 */
public class MUndoManager extends UndoManager implements ExtendedUndoManager {
    
    /**
     * Notification when the UndoManager disables/enables undo/redo.
     */
    private List<UndoabilityChangeListener> fUndoabilityChangeListeners = new Vector<UndoabilityChangeListener>();

    /**
     * Keep track of the dirty state of this undo manager.
     */
    private List<DirtyStateChangeListener> fDirtyStateChangeListeners = new Vector<DirtyStateChangeListener>();
    

    /**
     * Whether this undo manager is currently in the clean state.
     */
    private volatile boolean fIsClean = true;
    /**
     * These hold the last undo/redo availability reported to listeners. checkUndoRedoStatus fires
     * only when canUndo() or canRedo() differs from them.
     */
    private boolean fCanUndo = false;
    private boolean fCanRedo = false;
    private UndoableEdit fCurrentSaveEdit = null;
    private UndoableEdit fCurrentBeforeModEdit = null;
    /**
     * While this is true, cleanStatusChanged ignores every call, so the state stays dirty until
     * setCleanMarker clears it.
     */
    private boolean fDirtyFlag = false; // Allows setting the dirty marker even if there is no clean marker

    /**
     * The only constructor to <code>MUndoManager</code>. Consumers will call
     * this when creating the UndoManager they will use for their
     * <code>UndoableEditHappenedListener</code>
     */
    public MUndoManager() {
        // The initial marker goes through undoableEditHappened. Because it is a CleanMarkerEdit,
        // adding it does not trigger a dirty notification.
        super();

        // add a clean edit to start with (i.e. the starting position has clean state)
        this.undoableEditHappened(new UndoableEditEvent(this, new CleanMarkerEdit(this)));
    }

    /**
     * The listener goes into both lists, so it gets undo/redo callbacks and dirty-state callbacks.
     * Remove it with removeUndoManagerListener, or with both remove methods.
     */
    public synchronized void addUndoManagerListener(UndoManagerListener listener) {
        addUndoabilityChangeListener(listener);
        addDirtyStateChangeListener(listener);
    }

    public synchronized void removeUndoManagerListener(UndoManagerListener listener) {
        removeUndoabilityChangeListener(listener);
        removeDirtyStateChangeListener(listener);
    }

    /**
     * Adds the given listener to the listener list.
     *
     * @param listener the listener to be notified when undoability changes
     * @throws IllegalArgumentException iff listener == null
     */
    public void addUndoabilityChangeListener(UndoabilityChangeListener listener) {
        // This is not synchronized on the manager; the Vector guards its own add and remove. A
        // listener added twice is notified twice.
        if (listener == null) throw new IllegalArgumentException("UndoabilityChangeListener cannot be null.");
        fUndoabilityChangeListeners.add(listener);
    }

    /**
     * Removes the given listener from the listener list.
     *
     * @param listener the listener that no longer needs to get undoability
     *                 change callbacks
     */
    public void removeUndoabilityChangeListener(UndoabilityChangeListener listener) {
        // Removing null or an unregistered listener leaves the list unchanged.
        fUndoabilityChangeListeners.remove(listener);
    }

    /**
     * Adds the given listener to the listener list of those that get notified when the dirty state of this class
     * changes.
     *
     * @param listener the <code>DirtyStateChangeListener</code> to be notified
     * @throws IllegalArgumentException iff listener == null
     */
    public void addDirtyStateChangeListener(DirtyStateChangeListener listener) {
        if (listener == null) throw new IllegalArgumentException("DirtyStateChangeListener cannot be null.");
        fDirtyStateChangeListeners.add(listener);
    }

    /**
     * Removes the <code>DirtyStateChangeListener</code>, listener, from the list of listeners that are notified when
     * the dirty state of this class changes.
     *
     * @param listener the <code>DirtyStateChangeListener</code> to be removed
     */
    public void removeDirtyStateChangeListener(DirtyStateChangeListener listener) {
        fDirtyStateChangeListeners.remove(listener);
    }

    /**
     * Places a clean marker in the undo queue. If the current position lies inside the queue, the existing markers
     * around it are replaced; otherwise a new clean marker is added at the end of the queue.
     */
    public synchronized void setCleanMarker() {
        // Cleared first, because while it is set, cleanStatusChanged below would ignore the clean
        // notification.
        fDirtyFlag = false;
        final UndoableEdit edit = new CleanMarkerEdit(this);
        UndoableEdit redoEdit = editToBeRedone();
        UndoableEdit undoEdit = editToBeUndone();
        // Replace in place when there is an edit to redo and either an edit to undo or a clean
        // marker directly before the redo edit. The index > 0 test keeps get() from reading index
        // -1 when the redo edit is first in the queue.
        if (redoEdit != null &&
            (undoEdit != null || (edits.indexOf(redoEdit) > 0 && edits.get(edits.indexOf(redoEdit) - 1) instanceof CleanMarkerEdit))) {
            // Replace the cleanmarker and beforemodification marker
            int redoEditIndex = edits.indexOf(redoEdit); 
            if (undoEdit != null) {
                edit.replaceEdit(undoEdit); // Clean marker value is the last undo stack edit
                // Removing and reinserting at the same index keeps the queue size, so
                // redoEditIndex stays valid for the steps below.
                int currentIndex = edits.indexOf(undoEdit); 
                edits.remove(currentIndex);
                edits.insertElementAt(edit, currentIndex);
            } else {
                // With no edit to undo, the marker just before the redo edit is the one replaced.
                edits.remove(redoEditIndex - 1);
                edits.insertElementAt(edit, redoEditIndex - 1);
            }
            // The redo edit itself is wrapped in a BeforeModificationEdit at the same position.
            edits.remove(redoEditIndex);
            edits.insertElementAt(new BeforeModificationEdit(this, redoEdit), redoEditIndex);
        } else {
            // Put a clean marker at the end of the stack.
            undoableEditHappened(new UndoableEditEvent(this, edit));
        }
        // This only takes effect if this marker is the current save edit or before-modification
        // edit set through the package setters.
        cleanStatusChanged(true, edit);
        checkUndoRedoStatus();
    }

    /**
     * Marks this undo manager as dirty, even if there is no clean marker.
     */
    public synchronized void setDirtyMarker() {
        // This must run before fDirtyFlag is set. Once the flag is true, cleanStatusChanged drops
        // every call, including this one.
        cleanStatusChanged(false, null);
        fDirtyFlag = true;
    }

    /**
     * Returns whether this undo manager is in the clean state.
     *
     * @return a <code>boolean</code> representing the clean state
     */
    public boolean isClean() {
        // Read without locking; fIsClean is volatile so other threads see the latest value.
        return fIsClean;
    }

    /**
     * The opposite of isClean().
     *
     * @return a <code>boolean</code> value
     */
    public boolean isDirty() {
        return !fIsClean;
    }

    /**
     * Passes <code>undoableEditHappened</code> to the superclass and
     * handles any internal marker set/unset.
     *
     * @param e the <code>UndoableEditEvent</code> to handle
     */
    public synchronized void undoableEditHappened(UndoableEditEvent e) {
        // Sampled before the superclass adds the edit. Marker edits are excluded, so adding a
        // CleanMarkerEdit never by itself makes the state dirty.
        final boolean wasClean = !(e.getEdit() instanceof CleanMarkerEdit) && isClean();

        // The superclass drops any edits that could still be redone before appending this one.
        super.undoableEditHappened(e);

        // I need to fire AFTER the edit is in the queue (for the savestate to be updated properly)
        if (wasClean) {
            cleanStatusChanged(false, null);
        }
        checkUndoRedoStatus();
    }


    /**
     * This method undoes the edit and updates the undo/redo status.
     */
    public synchronized void undo() {
        // If nothing can be undone, the superclass throws CannotUndoException and listeners are
        // not updated.
        super.undo();
        checkUndoRedoStatus();
    }

    /**
     * This method redoes the edit and updates the undo/redo status.
     *
     * @see javax.swing.undo.UndoManager#redo()
     */
    public synchronized void redo() {
        super.redo();
        checkUndoRedoStatus();
    }

    /**
     * This method is used to completely wipe the undo queue.
     */
    public synchronized void discardAllEdits() {
        // fDirtyFlag is not reset here. After setDirtyMarker, the clean call below has no effect
        // until setCleanMarker runs.
        super.discardAllEdits();
        final UndoableEditEvent event = new UndoableEditEvent(this, new CleanMarkerEdit(this));
        undoableEditHappened(event);  // Sets states and notifies listeners
        cleanStatusChanged(true, event.getEdit());
        checkUndoRedoStatus();
    }

    /***************************************************************************
            * Utility Methods
            **************************************************************************/

    /**
     * Updates the clean/dirty state of the undo manager. The state is only changed when the dirty flag is not set
     * and the given edit is null, the current save edit or the current before-modification edit.
     *
     * @param isClean <code>boolean</code> representing the clean state of the MUndoManager
     * @param e       the edit from the last undoableEditEvent
     */
    void cleanStatusChanged(boolean isClean, UndoableEdit e) {
        // Edits are compared by identity, and a null edit always passes this test. Callers hold
        // the manager's lock. Listeners are notified on every accepted call, even if the value did
        // not change.
        if (!fDirtyFlag && (e == null || e == getCurrentSaveEdit() || e == getCurrentBeforeModEdit())) {
            fIsClean = isClean;
            fireCleanStateChanged(fIsClean);
        }
    }

    /**
     * When both change, redoability is reported before undoability.
     */
    private void checkUndoRedoStatus() {
        if (fCanRedo != canRedo()) {
            fCanRedo = canRedo();
            fireRedoabilityChanged(fCanRedo);
        }
        if (fCanUndo != canUndo()) {
            fCanUndo = canUndo();
            fireUndoabilityChanged(fCanUndo);
        }
    }

    private void fireUndoabilityChanged(final boolean canUndo) {
        // The snapshot is taken on the calling thread, so listeners added or removed afterwards do
        // not affect this notification. The value delivered is the one at fire time, even if the
        // queue has changed before the runnable runs.
        final UndoabilityChangeListener[] listenerListCopy = fUndoabilityChangeListeners.toArray(
            new UndoabilityChangeListener[fUndoabilityChangeListeners.size()]);
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (UndoabilityChangeListener listener : listenerListCopy) {
                    listener.undoabilityChanged(canUndo);
                }
            }
        });
    }

    private void fireRedoabilityChanged(final boolean canRedo) {
        final UndoabilityChangeListener[] listenerListCopy = fUndoabilityChangeListeners.toArray(
            new UndoabilityChangeListener[fUndoabilityChangeListeners.size()]);
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (UndoabilityChangeListener listener : listenerListCopy) {
                    listener.redoabilityChanged(canRedo);
                }
            }
        });
    }

    private void fireCleanStateChanged(final boolean isClean) {
        final DirtyStateChangeListener[] listenerListCopy = fDirtyStateChangeListeners.toArray(
            new DirtyStateChangeListener[fDirtyStateChangeListeners.size()]);
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (DirtyStateChangeListener listener : listenerListCopy) {
                    // Listeners receive the dirty state, the inverse of isClean.
                    listener.dirtyStateChanged(!isClean);
                }
            }
        });
    }

    /**
     * @return Returns the currentSaveEdit.
     */
    UndoableEdit getCurrentSaveEdit() {
        return fCurrentSaveEdit;
    }

    /**
     * @param currentSaveEdit The currentSaveEdit to set.
     */
    void setCurrentSaveEdit(UndoableEdit currentSaveEdit) {
        fCurrentSaveEdit = currentSaveEdit;
    }

    /**
     * @return Returns the currentBeforeModEdit.
     */
    UndoableEdit getCurrentBeforeModEdit() {
        return fCurrentBeforeModEdit;
    }

    /**
     * @param currentBeforeModEdit The currentBeforeModEdit to set.
     */
    void setCurrentBeforeModEdit(UndoableEdit currentBeforeModEdit) {
        fCurrentBeforeModEdit = currentBeforeModEdit;
    }
}
