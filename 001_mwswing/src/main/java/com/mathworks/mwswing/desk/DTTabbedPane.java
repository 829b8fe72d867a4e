package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJPanel;

/**
 * A place where internal frames share the space as tabs, their title bars acting as the tabs. A
 * title bar acting as a tab lays its tabbed pane out again when its title shows or hides, and a
 * client shown in a tabbed pane takes the focus when selected. No layout of the desktop puts frames
 * in tabs, so only those checks refer to it.
 */
class DTTabbedPane extends MJPanel
{
}
