package com.mathworks.mwswing.desk;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * A component that adds its own items to the context menu of a title bar inside it. The title bar
 * asks every contributing ancestor in turn, nearest first.
 */
interface DTMenuContributor
{
    /** Adds items to the context menu opened by the given mouse event. */
    void contributeToMenu(JPopupMenu menu, MouseEvent event);
}
