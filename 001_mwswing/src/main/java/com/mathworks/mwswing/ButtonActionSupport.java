package com.mathworks.mwswing;

import java.awt.event.ItemEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

/**
 * Action handling shared by the MJ buttons and menu items. An action's component name names the
 * component, its mnemonic index is shown, and the selected state of an MJAbstractAction and of a
 * two-state button or item follow each other. Buttons, but not menu items, show the action's
 * button-only icon when the action has no small icon.
 */
final class ButtonActionSupport {

    private ButtonActionSupport() {
    }

    /**
     * Called after the standard properties have been taken from the action.
     */
    static void configure(AbstractButton button, Action action, String baseName) {
        if (action == null) {
            return;
        }
        String componentName = (String) action.getValue(MJAbstractAction.COMPONENT_NAME);
        if (componentName != null) {
            // A ComponentName of "Cut" gives the name "CutButton" or "CutMenuItem".
            button.setName(componentName + baseName);
        }
        Integer mnemonicIndex = (Integer) action.getValue(MJAbstractAction.MNEMONIC_INDEX);
        String text = button.getText();
        if (mnemonicIndex != null && text != null && mnemonicIndex.intValue() < text.length()) {
            button.setDisplayedMnemonicIndex(mnemonicIndex.intValue());
        }
        updateSelected(button, action);
        if (button.getIcon() == null) {
            updateButtonOnlyIcon(button, action);
        }
    }

    /**
     * Follows the changes of the action's selected state and button-only icon.
     */
    static void actionPropertyChanged(AbstractButton button, Action action, String propertyName) {
        if (MJAbstractAction.sSelectedProperty.equals(propertyName)) {
            updateSelected(button, action);
        } else if ("buttonIcon".equals(propertyName) && action.getValue(Action.SMALL_ICON) == null) {
            updateButtonOnlyIcon(button, action);
        }
    }

    /**
     * Passes a change of the button's selected state on to its MJAbstractAction.
     */
    static void itemStateChanged(AbstractButton button, ItemEvent event) {
        if (button.getAction() instanceof MJAbstractAction) {
            ((MJAbstractAction) button.getAction()).itemStateChanged(event);
        }
    }

    private static void updateSelected(AbstractButton button, Action action) {
        if (action instanceof MJAbstractAction
                && button.getModel() instanceof JToggleButton.ToggleButtonModel) {
            button.setSelected(((MJAbstractAction) action).isSelected());
        }
    }

    private static void updateButtonOnlyIcon(AbstractButton button, Action action) {
        if (button instanceof JMenuItem) {
            return;
        }
        button.setIcon((action instanceof ExtendedAction) ? ((ExtendedAction) action).getButtonOnlyIcon() : null);
    }
}
