package com.mathworks.mwswing;

import java.awt.datatransfer.DataFlavor;

/**
 * Told by the {@link ClipboardMonitor} when the type of the clipboard's content changes.
 */
public interface ClipboardListener {
    /**
     * @param flavors the flavors the clipboard now holds, or null if it holds no text
     */
    void clipboardContentTypeChanged(DataFlavor[] flavors);
}
