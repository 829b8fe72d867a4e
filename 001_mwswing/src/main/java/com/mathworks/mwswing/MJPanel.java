/*
 * A JPanel whose constructors only forward to JPanel's, while setBorder routes each border through
 * BorderUtils.correctEtchedIfHighContrast first and installs whatever that returns.
 */
package com.mathworks.mwswing;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class MJPanel extends JPanel {

    public MJPanel() {
        super();
    }

    public MJPanel(boolean b) {
        super(b);
    }

    public MJPanel(LayoutManager l) {
        super(l);
    }

    public MJPanel(LayoutManager l, boolean b) {
        super(l, b);
    }

    /**
     * @see BorderUtils#correctEtchedIfHighContrast(javax.swing.JComponent, javax.swing.border.Border)
     */
    @Override
    public void setBorder(Border border) {
        // The panel is passed along with the border, and the returned border, not necessarily the
        // argument, is what gets stored.
        super.setBorder(BorderUtils.correctEtchedIfHighContrast(this, border));
    }
}
