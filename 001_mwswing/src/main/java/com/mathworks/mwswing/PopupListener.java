package com.mathworks.mwswing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Calls showPopup when a mouse press or release is the platform's popup trigger. The trigger is
 * tested on both, because platforms differ on which one reports it.
 */
public abstract class PopupListener extends MouseAdapter {
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    /**
     * Shows the popup for the triggering event.
     */
    protected abstract void showPopup(MouseEvent e);
}
