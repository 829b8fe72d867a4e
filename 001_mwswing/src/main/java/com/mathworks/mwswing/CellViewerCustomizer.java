package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Decides for a host component whether, where and with what the {@link CellViewer} shows a cell.
 *
 * @param <T> the type that names a cell: a {@link TableCell} for tables, the row or index as an
 *            Integer for trees and lists.
 */
public interface CellViewerCustomizer<T>
{

    /**
     * @return a component that paints the whole content of the cell.
     */
    Component getCellPainter(T cell);

    /**
     * @return the offset of the viewer from the cell's origin.
     */
    Dimension getCellViewerOffset(T cell);

    /**
     * @return true if the cell's content doesn't fit, so the viewer should show it.
     */
    boolean shouldShowCellViewer(T cell);

    /**
     * @return true if the viewer takes the cell's height rather than the painter's.
     */
    boolean constrainViewerToCellHeight();
}
