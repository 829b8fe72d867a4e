/*
 * Adapts an ExtendedAction so a key binding manager can push binding changes into it.
 * addActionInfo must run first: it rejects a null action ID or context ID, stores both IDs in the
 * action's values and applies any non-null name, tip and icon. getActionID and getContextID read
 * those stored values back. keyBindingChanged resets the action's shortcut and then installs only
 * the first binding of the new list.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedAction;

import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class KeyBindingActionListener implements KeyBindingManagerListener {

    /**
     * Wrapped action; every method reads or writes its state.
     */
    private ExtendedAction fAction;

    public KeyBindingActionListener(ExtendedAction action) {
        fAction = action;
    }

    public void addActionInfo(String contextID, String actionID, String actionName,
                              String tooltip, Icon icon) {
        if (actionID == null)
            throw new IllegalArgumentException("actionId property cannot be null.");
        else if (contextID == null)
            throw new IllegalArgumentException("contextID property cannot be null.");

        fAction.putValue(Action.ACTION_COMMAND_KEY, actionID);
        fAction.putValue("ActionContext", contextID);
        fAction.setComponentName(actionID);
        if (actionName != null) {
            fAction.setName(actionName);
        }
        if (tooltip != null) {
            fAction.setTip(tooltip);
        }
        if (icon != null) {
            fAction.setButtonOnlyIcon(icon);
        }
    }

    public void keyBindingChanged(final String actionDataID, final String contextID,
                                  final List<KeyStrokeList> previousBindings,
                                  final List<KeyStrokeList> newBindings) {
        // The zero-length array only gives toArray its element type, and toArray allocates a
        // right-sized array.
        final KeyStroke[] EMPTY_KEY_STROKES = new KeyStroke[0];

        // We want to clear out the current listed accelerator and accelerator sequence
        // so that we can fill it back in with what the newBinding list happens to be.
        // (It's possible that the new binding list is empty)
        fAction.setAccelerator(null);
        // Clearing both first means a null or empty new list leaves the action with no shortcut.
        fAction.setAcceleratorSequence(null);

        if ((newBindings != null) && (!newBindings.isEmpty())) {
            // Only the first binding is used; with [Ctrl+S] then [Ctrl+X, Ctrl+S], only Ctrl+S is
            // set.
            final KeyStrokeList keyStrokeList = newBindings.iterator().next();

            // A multi-stroke list becomes a sequence, a single stroke becomes the accelerator, and
            // an empty list sets nothing.
            if (keyStrokeList.isMultiStroke()) {
                assert (keyStrokeList.getKeyStrokes().size() >= 2);

                fAction.setAcceleratorSequence(keyStrokeList.getKeyStrokes().toArray(EMPTY_KEY_STROKES));
            }
            else if (!keyStrokeList.getKeyStrokes().isEmpty()) {
                assert (keyStrokeList.getKeyStrokes().size() == 1);

                fAction.setAccelerator(keyStrokeList.getKeyStrokes().iterator().next());
            }
        }
    }

    public String getActionID() {
        return (String) fAction.getValue(Action.ACTION_COMMAND_KEY);
    }

    public String getContextID() {
        return (String) fAction.getValue("ActionContext");
    }
}
