package com.mathworks.mwswing;

import com.sun.java.swing.plaf.windows.WindowsTextFieldUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * A replacement for com.sun.java.swing.plaf.windows.WindowsTextFieldUI that
 * paints the background of a disabled or non-editable text field with the
 * "control" color.<p>
 * @see com.sun.java.swing.plaf.windows.WindowsTextFieldUI
 */
class MWindowsTextFieldUI extends WindowsTextFieldUI {

    /**
     * A new UI is made for each component.
     */
    public static ComponentUI createUI(JComponent c) {
        return new MWindowsTextFieldUI();
    }

    /** Paint a disabled or non-editable textfield with the control color. */
    @Override
    protected void paintBackground(Graphics g) {
        // Disabled or read-only fields get the control color; editable, enabled fields keep the
        // Windows background.
        if (!getComponent().isEnabled() || !getComponent().isEditable()) {
            g.setColor(UIManager.getColor("control"));
            // Fills the whole component area from the origin, not only the text area.
            g.fillRect(0, 0, getComponent().getWidth(), getComponent().getHeight());
        } else {
            super.paintBackground(g);
        }
    }
}
