// Stand-in for the maker's native Mac (Objective-C) library. It is not available on this
// platform; its calls are reached only on the Mac and throw UnsupportedOperationException.
package com.mathworks.util;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

/**
 * Native Mac file dialogs and system colours.
 */
public final class NativeMacObjC {

    private NativeMacObjC() { }

    /** Receives the result of a native file dialog. */
    public interface FileDialogRequester {
        /**
         * @param directory the folder the dialog ended in
         * @param names     the chosen file names
         * @param approved  Boolean.TRUE when the user approved, Boolean.FALSE when cancelled
         */
        void callback(File directory, String[] names, Boolean approved);
    }

    private static UnsupportedOperationException notAvailable(String call) {
        return new UnsupportedOperationException(call + ": the native Mac library is not available on this platform");
    }

    public static void showNativeMacOpenDialog(File directory, String file, String title, Component parent,
                                               FileDialogRequester requester, boolean multiSelect,
                                               boolean chooseDirectories) {
        throw notAvailable("showNativeMacOpenDialog");
    }

    public static void showNativeMacSaveDialog(File directory, String file, String title, Component parent,
                                               FileDialogRequester requester) {
        throw notAvailable("showNativeMacSaveDialog");
    }

    public static Color componentColorFromSystemColor(String systemColorName) {
        throw notAvailable("componentColorFromSystemColor");
    }
}
