package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * This test class checks the properties of actions.
 */
public class TestActionUtils {
    
    private TestActionUtils() {
    }
    
    /**
     * Checks the action under every set for the platform. A null stroke becomes a null list, which
     * requires the action to have neither an accelerator nor a multi-stroke binding.
     */
    public static void checkActionProperties(KeyBindingManager manager, ExtendedAction action, String name, String tip,
            char mnemonic, KeyStroke stroke, String componentName, Icon icon) {
        Collection<KeyBindingSet> sets = manager.getAllSetsForPlatform();
        KeyStrokeList list = null;
        if (stroke != null) {
            list = new KeyStrokeList(stroke);
        }
        checkActionProperties(sets, manager, action, name, tip, mnemonic, list, componentName, icon);
    }
    
    /**
     * Tests the action's properties of an action under each of the supplied sets.
     *
     * @param sets the sets to check the action in.
     * @param manager an instance of the KeyBindingManager. Cannot be null.
     * @param action the action being tested. Cannot be null.
     * @param name the expected name, if null, this property will not be checked.
     * @param tip the expected Tooltip, if null, this property will not be checked.
     * @param mnemonic the expected mnemonic, not checked on the Macintosh.
     * @param list the expected KeyStrokeList, if a multi stroke keybinding and an
     * accelerator are bound to this action, then the keybindings should TOTALLY match the
     * keyStroke list. If the keyStrokeList is null, then the acclerators and keyBindings
     * must be null as well.
     * @param componentName the ComponentName to test for
     * @param icon the expected icon. If this is null, then the action's icon must also
     * be null (or an IllegalStateException will be thrown
     */
    public static void checkActionProperties(final Collection<KeyBindingSet> sets,
            final KeyBindingManager manager,
            final ExtendedAction action,
            final String name,
            final String tip,
            final char mnemonic,
            final KeyStrokeList list,
            final String componentName,
            final Icon icon) {
        // The current set is saved and restored in finally, so a failed check or a thrown
        // exception still leaves the manager in its original set.
        KeyBindingSet origSet = manager.getCurrentKeyBindingSet();
        try {
            boolean fPassed = true;
            for (final KeyBindingSet set : sets) {
                // Each set is made current first, because the private overload checks the action
                // without switching sets.
                manager.setCurrentKeyBindingSet(set.getID());
                boolean mnemonicsOk = true;
                if (!PlatformInfo.isMacintosh()) { //On UNIX and Windows, we check Mnemonics
                    // The char is compared by its code, e.g. 'C' (67) matches VK_C (67), while a
                    // lower-case 'c' (99) would not.
                    mnemonicsOk = Integer.valueOf(mnemonic).equals(action.getValue("MnemonicKey"));
                    printErrorMessage(mnemonicsOk, "Mnemonic", set, (int) mnemonic, action.getValue("MnemonicKey")); // NOT LOCALIZED
                }
                boolean result = checkActionProperties(set, action, name, tip, list, componentName, icon);
                // Failures accumulate, so the mismatches for every set are printed before a single
                // exception is thrown.
                fPassed = fPassed && mnemonicsOk && result;
            }
            if (!fPassed) {
                throw new IllegalStateException("Error was found in checkActionProperties for action '" + name + "'."); // NOT LOCALIZED
            }
        } finally {
            manager.setCurrentKeyBindingSet(origSet.getID());
        }
    }
    
    /**
     * Tests the action for a particular set (does not set the set first). Returns if the
     * action had all of its correct properties.
     */
    private static boolean checkActionProperties(KeyBindingSet set, ExtendedAction action,
            String name, String tip, KeyStrokeList list,
            String componentName, Icon icon) {
        // First check the name and tooltip
        boolean result = true;
        // Outside English, name and tooltip are not compared and count as passing.
        if (LanguageUtils.isEnglish()) {
            if (name != null) {
                boolean temp = name.equals(action.getName());
                printErrorMessage(temp, "Name", set, name, action.getName()); // NOT LOCALIZED
                // Plain assignment is enough here because result is still true.
                result = temp;
            }
            if (tip != null) {
                boolean temp = tip.equals(action.getTip());
                printErrorMessage(temp, "Tooltip", set, tip, action.getTip()); // NOT LOCALIZED
                result = result && temp;
            }
        }
        
        // Check the accelerators and the keyBinding
        boolean temp;
        if (list == null) {
            // There should be no bindings
            temp = verifyNoSingleStrokeBinding(action, set) && verifyNoMultiStrokeBinding(action, set);
        } else {
            if (!list.isMultiStroke()) {
                // If it is not multiStroke, check the accelerator is correct
                // AND check that no multistroke keybinding has been bound.
                temp = list.toKeyStrokeArray()[0].equals(action.getAccelerator());
                printErrorMessage(temp, "Keystroke", set, list.toKeyStrokeArray()[0], action.getAccelerator()); // NOT LOCALIZED
                temp = temp && verifyNoMultiStrokeBinding(action, set);
            } else {
                // It is multi-stroke so verify that no single stroke binding had been
                // bound, then verify that the action's keystrokes is equal to the one
                // supplied
                temp = verifyNoSingleStrokeBinding(action, set);
                if (temp) {
                    // Skipped when an accelerator is bound, since temp is already false.
                    temp = new KeyStrokeList(action.getAcceleratorSequence()).equals(list);
                    printErrorMessage(temp, "Multi-stroke keybinding", set, list, // NOT LOCALIZED
                            new KeyStrokeList(action.getAcceleratorSequence()));
                }
            }
        }
        result = result && temp;
        
        // Check the ComponentName
        temp = componentName.equals(action.getComponentName());
        printErrorMessage(temp, "Component", set, componentName, action.getComponentName()); // NOT LOCALIZED
        result = result && temp;
        
        // Tests the icons. If the icon supplied is null, then the action must not have an
        // icon set, otherwise the action must have an icon whose text matches the icon supplied
        temp = icon == null && action.getButtonOnlyIcon() == null || (icon != null && action.getButtonOnlyIcon() != null && icon.toString().equals(action.getButtonOnlyIcon().toString()));
        printErrorMessage(temp, "Icon", set, icon, action.getButtonOnlyIcon()); // NOT LOCALIZED
        result = result && temp;
        
        return result;
    }
    
    private static boolean verifyNoMultiStrokeBinding(ExtendedAction action, KeyBindingSet set) {
        boolean temp;
        temp = action.getAcceleratorSequence() == null;
        // Prints null as the expected value; passes only when the action has no sequence.
        printErrorMessage(temp, "Multi-stroke keybinding", set, // NOT LOCALIZED
                null, action.getAcceleratorSequence());
        return temp;
    }
    
    private static boolean verifyNoSingleStrokeBinding(ExtendedAction action, KeyBindingSet set) {
        boolean temp;
        temp = action.getAccelerator() == null;
        printErrorMessage(temp, "Keystroke", set, null, action.getAccelerator());
        return temp;
    }
    
    /**
     * Checks the action's properties in the manager's current KeyBindingSet against
     * the supplied values.
     *
     * @param manager an instance of the KeyBindingManager. Cannot be null.
     * @param action the action being tested. Cannot be null.
     * @param name the expected name, if null, this property will not be checked.
     * @param tip the expected Tooltip, if null, this property will not be checked.
     * @param list the expected KeyStrokeList, if a multi stroke keybinding and an
     * accelerator are bound to this action, then the keybindings should TOTALLY match the
     * keyStroke list. If the keyStrokeList is null, then the acclerators and keyBindings
     * must be null as well.
     * @param componentName the ComponentName to test for
     * @param icon the expected icon. If this is null, then the action's icon must also
     * be null (or an IllegalStateException will be thrown
     */
    public static void checkActionPropertiesInCurrentSet(final KeyBindingManager manager,
            final ExtendedAction action,
            final String name,
            final String tip,
            final KeyStrokeList list,
            final String componentName,
            final Icon icon) {
        // Uses the current set as it is; nothing is switched or restored.
        if (!checkActionProperties(manager.getCurrentKeyBindingSet(), action, name, tip, list, componentName, icon)) {
            throw new IllegalStateException("Error was found in checkActionProperties for action '" + name + "'."); // NOT LOCALIZED
        }
    }
    
    /**
     * Checks if the action is bound correctly in each of the registered KeyBindingSets
     *
     * @param manager an instance of the KeyBindingManager. Cannot be null.
     * @param actionMap an InputMap being tested. Cannot be null.
     * @param actionName the name of the action on the stroke. Cannot be null
     * @param stroke the single-stroke keyBinding being tested. Cannot be null.
     */
    public static void checkInputMap(final KeyBindingManager manager,
            final InputMap actionMap,
            final String actionName,
            final KeyStroke stroke) {
        Collection<KeyBindingSet> sets = manager.getAllSetsForPlatform();
        checkInputMap(sets, manager, actionMap, actionName, stroke);
    }
    
    /**
     * Checks if the action is bound correctly in each of the supplied sets.
     *
     * @param sets the sets to check the binding in.
     * @param manager an instance of the KeyBindingManager. Cannot be null.
     * @param actionMap an InputMap being tested. When testing a multi-stroke binding
     * it must be an ExtendedInputMap. Cannot be null.
     * @param actionName the name of the action on the stroke. Cannot be null
     * @param strokes The KeyStroke Array that the actionName should be bound to. Cannot be null.
     */
    public static void checkInputMap(final Collection<KeyBindingSet> sets,
            final KeyBindingManager manager,
            final InputMap actionMap,
            final String actionName,
            final KeyStroke... strokes) {
        // Enforced only when assertions are enabled.
        assert actionMap != null : "Supplied input map cannot be null";
        KeyBindingSet oldSet = manager.getCurrentKeyBindingSet();
        try {
            boolean passed = true;
            for (final KeyBindingSet newSet : sets) {
                manager.setCurrentKeyBindingSet(newSet.getID());
                Object object;
                // More than one stroke means a multi-stroke binding, which is looked up by the
                // whole array. An empty array reaches strokes[0] and throws
                // ArrayIndexOutOfBoundsException.
                if (strokes.length > 1) { //If testing a multi-stroke action, then check the extended actionMap
                    assert actionMap instanceof ExtendedInputMap : "Multi-stroke keybindings must be in an ExtendedMap";
                    object = ((ExtendedInputMap) actionMap).get(strokes);
                } else {
                    object = actionMap.get(strokes[0]);
                }
                // A missing binding gives null, which never equals actionName.
                boolean match = actionName.equals(object);
                printErrorMessage(match, "InputMap", newSet, actionName, object); // NOT LOCALIZED
                passed = passed && match;
            }
            if (!passed) {
                throw new IllegalStateException("Error was found in testInputMaps for action '" + actionName + "'."); // NOT LOCALIZED
            }
        } finally {
            // Restores the original set even when the check throws.
            manager.setCurrentKeyBindingSet(oldSet.getID());
        }
    }
    
    /**
     * The action does nothing when performed; it exists only to be registered with the manager
     * under name.
     */
    public static MJAbstractAction createDummyAction(KeyBindingManager manager, String description, String name) {
        MJAbstractAction action = new MJAbstractAction() {
            public void actionPerformed(final ActionEvent e) {
            }
        };
        manager.addKeyBindingAndActionInfo(name, description, action);
        return action;
    }
    
    /**
     * Prints only on failure, to standard output; callers decide whether to throw.
     */
    private static void printErrorMessage(boolean result, String errorMessagePrefix, KeyBindingSet set, Object expected, Object actual) {
        if (!result) {
            System.out.println(errorMessagePrefix + " is wrong for set '" + set.getID() + "'. " + // NOT LOCALIZED
                    "Expected '" + expected + "' but got '" + actual + "'."); // NOT LOCALIZED
        }
    }
}
