package com.mathworks.mwswing;

/**
 * Shows a file or folder dialog, natively where the platform has one.
 */
public interface NativeDialogLauncher {
}
