// Stand-in for the maker's icon library: the icons for moving items in a list.
// The maker's artwork is not available, so each constant gives a blank (transparent)
// placeholder of the size its name says (16x16 if none).
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * The icons for moving items in a list.
 */
public enum MoveIcon implements IconContainer {
    MOVE, MOVE_BEGIN, MOVE_LEFT, MOVE_RIGHT, MOVE_END;

    private ImageIcon fIcon;

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.createBlankIcon(name());
        }
        return fIcon;
    }
}
