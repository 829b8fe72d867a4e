/*
 * Helpers for tests that check how a KeyBindingManager configures actions and input maps under
 * each key binding set for the platform. Both checking methods save the manager's current set,
 * switch through every set returned by getAllSetsForPlatform, compare values, and restore the
 * saved set in a finally block. A mismatch is printed by printErrorMessage and folded into a
 * boolean result, so the loop goes on and every failing property and set is reported in one run.
 * createDummyAction supplies a no-op action that is registered with the manager, so the manager
 * can be the one setting its properties.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class TestActionUtils {

    /**
     * The private constructor keeps the class from being instantiated; all members are static.
     */
    private TestActionUtils() {
    }

    //checks the action attributes in every key binding set; name and tooltip
    // are only checked if the locale is English
    public static boolean checkActionProperties(KeyBindingManager manager,
                                                MJAbstractAction action,
                                                String expectedName,
                                                String expectedTooltip,
                                                char expectedMnemonic,
                                                KeyStroke expectedAccelerator,
                                                String expectedComponentName,
                                                Icon expectedIcon) {
        // Combined with && after each check, so a single failure makes the result false while
        // later checks still run and print.
        boolean passed = true;
        Collection defaultSets = manager.getAllSetsForPlatform();
        // Saved so the finally block can put the manager back on the set it started with.
        KeyBindingSet origCurrentSet = manager.getCurrentKeyBindingSet();
        try {
            for (Iterator it = defaultSets.iterator(); it.hasNext();) {
                KeyBindingSet set = (KeyBindingSet) it.next();
                // Properties are read only after this switch, so each comparison below is made
                // against the current set.
                manager.setCurrentKeyBindingSet(set.getID());
                if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                    // expectedName and expectedTooltip are dereferenced here, so they must be
                    // non-null when the default language is English.
                    boolean currentPassed = expectedName.equals(action.getName());
                    printErrorMessage(currentPassed, "Name", set, expectedName, action.getName());
                    passed = passed && currentPassed;
                    currentPassed = expectedTooltip.equals(action.getTip());
                    printErrorMessage(currentPassed, "Tooltip", set, expectedTooltip, action.getTip());
                    passed = passed && currentPassed;
                }
                // Null-aware match: both null passes; null expected with a non-null actual fails,
                // and the reverse fails because equals(null) is false.
                boolean currentPassed = (expectedAccelerator == null && action.getAccelerator() == null) ||
                (expectedAccelerator != null && expectedAccelerator.equals(action.getAccelerator()));
                printErrorMessage(currentPassed, "Keystroke", set, expectedAccelerator, action.getAccelerator());
                passed = passed && currentPassed;
                //the mnemonic is not checked on the Mac
                if (!PlatformInfo.isMacintosh()) {
                    // The char is boxed as an Integer, for example 'C' becomes 67, so it only
                    // equals a MNEMONIC_KEY value stored as an Integer; a missing value (null)
                    // fails.
                    currentPassed = Integer.valueOf(expectedMnemonic).equals(action.getValue(Action.MNEMONIC_KEY));
                    // The cast makes the message print the numeric key code rather than the
                    // character.
                    printErrorMessage(currentPassed, "Mnemonic", set, (int) expectedMnemonic, action.getValue(Action.MNEMONIC_KEY));
                    passed = passed && currentPassed;
                }
                currentPassed = expectedComponentName.equals(action.getComponentName());
                printErrorMessage(currentPassed, "Component", set, expectedComponentName, action.getComponentName());
                passed = passed && currentPassed;
                // Icons match by their toString text, not by identity; both null passes, and
                // exactly one null fails.
                currentPassed = (expectedIcon == null && action.getButtonOnlyIcon() == null) ||
                (expectedIcon != null && action.getButtonOnlyIcon() != null && expectedIcon.toString().equals(action.getButtonOnlyIcon().toString()));
                printErrorMessage(currentPassed, "Icon", set, expectedIcon, action.getButtonOnlyIcon());
                passed = passed && currentPassed;
            }
        } finally {
            // Runs even when a check throws, so a failing test cannot leave the manager on another
            // set.
            manager.setCurrentKeyBindingSet(origCurrentSet.getID());
        }
        return passed;
    }

    /**
     * For each set, looks up keyStroke in inputMap and requires the bound value to equal
     * actionValue; an unbound stroke gives null and fails.
     */
    public static boolean checkInputMap(KeyBindingManager manager,
                                        InputMap inputMap,
                                        String actionValue,
                                        KeyStroke keyStroke) {
        boolean passed = true;
        boolean currentPassed;
        Collection defaultSets = manager.getAllSetsForPlatform();
        KeyBindingSet origCurrentSet = manager.getCurrentKeyBindingSet();
        try {
            for (Iterator it = defaultSets.iterator(); it.hasNext();) {
                KeyBindingSet set = (KeyBindingSet) it.next();
                manager.setCurrentKeyBindingSet(set.getID());
                Object inputMapValue = inputMap.get(keyStroke);
                currentPassed = actionValue.equals(inputMapValue);
                printErrorMessage(currentPassed, "InputMap", set, actionValue, inputMapValue);
                passed = passed && currentPassed;
            }
        } finally {
            manager.setCurrentKeyBindingSet(origCurrentSet.getID());
        }
        return passed;
    }

    /**
     * The action does nothing when performed; it exists only to be registered under the given
     * context ID and action ID.
     */
    public static MJAbstractAction createDummyAction(KeyBindingManager manager, String id, String contextID) {
        MJAbstractAction action = new MJAbstractAction() {
            public void actionPerformed(ActionEvent event) { }
        };
        manager.addKeyBindingAndActionInfo(contextID, id, action);
        return action;
    }

    /**
     * Prints nothing when passed is true; otherwise one line naming the property, the set ID, the
     * expected value and the actual value.
     */
    private static void printErrorMessage(boolean passed,
                                   String propertyName,
                                   KeyBindingSet set,
                                   Object expectedValue,
                                   Object actualValue) {
        if (passed == false) {
            System.out.println(propertyName + " is wrong for set '" +
                               set.getID() + "'. Expected '" + expectedValue +
                               "' but got '" + actualValue + "'.");
        }
    }
}
