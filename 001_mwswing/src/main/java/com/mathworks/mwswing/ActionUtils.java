package com.mathworks.mwswing;

import javax.swing.Action;

/**
 * Helpers for setting up Actions.
 */
public final class ActionUtils {

    private ActionUtils() {
    }

    /**
     * Sets the name of an action from a label that may mark its mnemonic with '&amp;', as in
     * "&amp;Copy". The name is stored without the marker, the mnemonic under
     * Action.MNEMONIC_KEY and its position in the name under MJAbstractAction.MNEMONIC_INDEX.
     *
     * @param action the action to name
     * @param name the label, possibly holding a mnemonic marker
     */
    public static void setName(Action action, String name) {
        setName(action, name, false);
    }

    /**
     * Sets the name as {@link #setName(Action, String)} does and, if asked, also gives the action
     * the name as its action command key when it has none yet. A command key already set is
     * kept, since it holds the action's ID.
     *
     * @param action the action to name
     * @param name the label, possibly holding a mnemonic marker
     * @param changeActionCommandKey whether to set a missing action command key to the name
     */
    public static void setName(Action action, String name, boolean changeActionCommandKey) {
        String plainName = MJUtilities.exciseAmpersand(name);
        action.putValue(Action.NAME, plainName);

        char mnemonic = MJUtilities.findMnemonic(name);
        if (mnemonic == '\0') {
            action.putValue(Action.MNEMONIC_KEY, null);
            action.putValue(MJAbstractAction.MNEMONIC_INDEX, null);
        } else {
            action.putValue(Action.MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(mnemonic)));
            // The marker is removed, so the mnemonic moves left by one
            action.putValue(MJAbstractAction.MNEMONIC_INDEX, Integer.valueOf(MJUtilities.indexOfMnemonic(name) - 1));
        }

        if (changeActionCommandKey && action.getValue(Action.ACTION_COMMAND_KEY) == null) {
            action.putValue(Action.ACTION_COMMAND_KEY, plainName);
        }
    }
}
