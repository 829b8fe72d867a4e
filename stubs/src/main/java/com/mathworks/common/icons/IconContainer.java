// Stand-in for the maker's icon library: something that holds an icon.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * Gives an icon; implemented by the icon enumerations.
 */
public interface IconContainer {
    ImageIcon getIcon();
}
