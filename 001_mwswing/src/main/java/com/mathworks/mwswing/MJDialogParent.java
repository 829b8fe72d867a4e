package com.mathworks.mwswing;

import java.awt.Frame;

/**
 * Frame that owns a single dialog, standing in for the window the dialog would otherwise lack.
 * It carries the dialog's title, so the dialog is listed under that name. MJDialog keeps the title
 * in step and hides this frame when the dialog goes away.
 */
public class MJDialogParent extends Frame {

    /**
     * Called by the dialog this frame owns, while the dialog is being constructed.
     */
    public void attachDialog(MJDialog dialog) {
        setTitle(dialog.getSpecifiedTitle());
    }
}
