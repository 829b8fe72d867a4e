package com.mathworks.mwswing;

import javax.swing.JPopupMenu;

/**
 * Interface which allows a PopupMenu to be customized in a "lazily" instantiated manner, so that the menu
 * is only set up when it is actually needed.
 */
public interface PopupMenuCustomizer {
    /**
     * Customize the given JPopupMenu, e.g. by setting menu items and adding listeners.
     * 
     * @param popupMenu the JPopupMenu to be customized
     */
    public void customize(JPopupMenu popupMenu);
}
