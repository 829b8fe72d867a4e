package com.mathworks.mwswing;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Frame that owns a single dialog, standing in for the window the dialog would otherwise lack.
 * It carries the dialog's title, so the dialog is listed under that name, and passes activation on
 * to the dialog. MJDialog keeps the title in step and hides this frame when the dialog goes away.
 */
public class MJDialogParent extends Frame {

    private MJDialog fDialog;

    public MJDialogParent() {
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                if (fDialog != null && fDialog.isVisible()) {
                    fDialog.toFront();
                }
            }
        });
    }

    /**
     * Called by the dialog this frame owns, while the dialog is being constructed.
     */
    public void attachDialog(MJDialog dialog) {
        fDialog = dialog;
        setTitle(dialog.getSpecifiedTitle());
    }
}
