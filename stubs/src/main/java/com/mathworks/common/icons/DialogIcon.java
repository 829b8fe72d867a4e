// Stand-in for the maker's icon library: the message dialog icons.
// The maker's artwork is not available, so each constant gives a blank (transparent)
// placeholder of the size its name says (16x16 if none).
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * The message dialog icons.
 */
public enum DialogIcon implements IconContainer {
    INFO_32x32, QUESTION_32x32, WARNING_32x32, ERROR_32x32, ERROR_12x12;

    private ImageIcon fIcon;

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.createBlankIcon(name());
        }
        return fIcon;
    }
}
