package com.mathworks.mwswing;

import java.awt.Component;

/**
 * Gives the {@link CellViewer} the component that paints the cell it shows.
 */
public interface CellPainterProvider
{

    /**
     * @return the painter of the current cell, or null when there is none.
     */
    Component getCellPainter();
}
