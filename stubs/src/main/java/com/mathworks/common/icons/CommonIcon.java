// Stand-in for the maker's icon library: the icons of common commands.
// The maker's artwork is not available, so each constant gives a blank (transparent)
// placeholder of the size its name says (16x16 if none).
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * The icons of common commands.
 */
public enum CommonIcon implements IconContainer {
    UNDO, REDO, CUT, COPY, PASTE, SAVE, PRINT, NEW, FIND, OPEN, DELETE;

    private ImageIcon fIcon;

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.createBlankIcon(name());
        }
        return fIcon;
    }
}
