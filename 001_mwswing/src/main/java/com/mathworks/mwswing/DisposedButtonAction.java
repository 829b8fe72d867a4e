package com.mathworks.mwswing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The disabled action left on a disposed Mac menu item in place of its real action, so the item
 * keeps an action but no longer holds the old one.
 */
public class DisposedButtonAction extends AbstractAction {
    public DisposedButtonAction() {
        setEnabled(false);
    }

    /**
     * Never runs, since the action stays disabled.
     */
    public void actionPerformed(ActionEvent e) {
    }
}
