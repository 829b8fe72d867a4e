package com.mathworks.mwswing.desk;

import javax.swing.JComponent;

/**
 * Supplies the tool bar shown at the top of the main frame. A desktop returns one from
 * createMainToolBarSupplier; without one the main frame shows the desktop's DTToolBar.
 */
public interface DTMainToolBarSupplier
{
    /** Returns the main tool bar for the frame, or null for none. */
    JComponent getMainToolBar(DTFrame frame);
}
