// Stand-in for the maker's icon library: the application icons.
// The maker's artwork is not available, so each constant gives a blank (transparent)
// placeholder of the size its name says (16x16 if none).
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * The application icons.
 */
public enum ApplicationIcon implements IconContainer {
    MATLAB, MATLAB_32x32, MATLAB_48x48, DEMOS_12x12;

    private ImageIcon fIcon;

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.createBlankIcon(name());
        }
        return fIcon;
    }
}
