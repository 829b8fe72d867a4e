package com.mathworks.mwswing;

/**
 * Shows a file or folder dialog, natively where the platform has one, and is told when it closes.
 */
public interface NativeDialogLauncher {
    String getDialogTitle();

    /**
     * Called once the dialog has closed and its result is stored.
     */
    void dialogClosed();
}
