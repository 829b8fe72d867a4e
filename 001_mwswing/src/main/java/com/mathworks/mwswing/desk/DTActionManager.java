/*
 * Keeps the desktop's list of Actions and mirrors each one's accelerator key as a root binding on
 * every frame the Desktop reports. addAction and removeAction update the list, the change listener
 * and the bindings on current frames. addActionsToFrame and removeActionsFromFrame apply the whole
 * list to a single frame. When a tracked action's accelerator changes, the binding is moved on
 * every frame, always on the event dispatch thread.
 */
package com.mathworks.mwswing.desk;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Class for managing Actions assigned to a Desktop.  When an Action is
 * added to this Object, its binding will be added to each frame (and removed
 * when the action is removed).  DTActionManager listens for changes to actions
 * to update any bindings that may be associated with the action.
 * <br>This is an internal class and should be treated as such.
 *
 */

class DTActionManager implements PropertyChangeListener {

    /**
     * Source of the frame list that bindings are pushed to on every add, remove and accelerator
     * change.
     */
    private Desktop fDesktop;
    /**
     * Registration order; each action appears at most once and is listened to for exactly as long
     * as it is in this list.
     */
    private List<Action> fActions;

    DTActionManager(Desktop desktop) {
        fActions = new ArrayList<Action>();
        fDesktop = desktop;
    }

    void addAction(Action action) {
        // Duplicate adds are ignored, so the listener is never attached twice to one action.
        if (fActions.contains(action)) {
            return;
        }

        fActions.add(action);
        action.addPropertyChangeListener(this);

        KeyStroke binding = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
        // An action with no accelerator stays tracked and listened to, so if one is set later
        // doPropertyChange binds it on all frames.
        if (binding == null) {
            return;
        }

        List frames = fDesktop.getFrames();
        int count = frames.size();
        for (int i = 0; i < count; i++) {
            DTFrame frame = (DTFrame)frames.get(i);
            frame.addRootBinding(binding, action);
        }
    }

    void removeAction(Action action) {
        if (!fActions.contains(action)) {
            return;
        }

        fActions.remove(action);
        action.removePropertyChangeListener(this);

        // The current accelerator matches what the frames hold, because doPropertyChange moves the
        // binding on every change.
        KeyStroke binding = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
        if (binding == null) {
            return;
        }

        List frames = fDesktop.getFrames();
        int count = frames.size();
        for (int i = 0; i < count; i++) {
            DTFrame frame = (DTFrame)frames.get(i);
            frame.removeRootBinding(binding, action);
        }
    }

    /**
     * Binds every tracked action that has an accelerator onto this one frame, skipping actions
     * without one.
     */
    void addActionsToFrame(DTFrame frame) {
        int count = fActions.size();
        for (int i = 0; i < count; i++) {
            Action action = fActions.get(i);
            KeyStroke binding = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
            if (binding != null) {
                frame.addRootBinding(binding, action);
            }
        }
    }

    void removeActionsFromFrame(DTFrame frame) {
        int count = fActions.size();
        for (int i = 0; i < count; i++) {
            Action action = fActions.get(i);
            KeyStroke binding = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
            if (binding != null) {
                frame.removeRootBinding(binding, action);
            }
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Off the event thread, the event is handed to invokeLater and handled later with the old
        // and new values it carried, not values re-read from the action.
        if (SwingUtilities.isEventDispatchThread()) {
            doPropertyChange(event);
        } else {
            SwingUtilities.invokeLater(new DeferredPropertyChange(event));
        }
    }

    private class DeferredPropertyChange implements Runnable {

        PropertyChangeEvent fEvent;

        DeferredPropertyChange(PropertyChangeEvent event) {
            fEvent = event;
        }

        public void run() {
            doPropertyChange(fEvent);
        }
    }

    private void doPropertyChange(PropertyChangeEvent event) {
        // Only accelerator changes matter; changes to other action properties leave the bindings
        // alone.
        if (!event.getPropertyName().equals(Action.ACCELERATOR_KEY)) {
            return;
        }

        Action action = (Action)event.getSource();
        KeyStroke oldBinding = (KeyStroke)event.getOldValue();
        KeyStroke newBinding = (KeyStroke)event.getNewValue();

        List frames = fDesktop.getFrames();
        int count = frames.size();
        for (int i = 0; i < count; i++) {
            DTFrame frame = (DTFrame)frames.get(i);
            // On each frame the old key is unbound before the new one is bound, so changing an
            // accelerator from Ctrl+S to Ctrl+Shift+S leaves only the new key. A null old value
            // means the action had no accelerator before, and a null new value means it no longer
            // has one.
            if (oldBinding != null) {
                frame.removeRootBinding(oldBinding, action);
            }
            if (newBinding != null) {
                frame.addRootBinding(newBinding, action);
            }
        }
    }
}
