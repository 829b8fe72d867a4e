/*
 * Adapts a JTable to CellViewer: a cell is drawn through the renderer the table uses for that
 * cell, and the cell's rectangle, the table's visible area and the renderer's preferred size are
 * handed to CellViewer to decide whether the viewer is shown. The viewer gets no offset and is
 * held to the cell's height.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class DefaultTableCellViewerCustomizer
    implements CellViewerCustomizer<TableCell>
{
    private final JTable fTable;
    
    public DefaultTableCellViewerCustomizer(final JTable table)
    {
        fTable = table;
    }
    
    public Component getCellPainter(final TableCell cell)
    {
        // The cell is in view coordinates; getValueAt converts them to the model's.
        // Rendered as the table would render it, always without focus.
        return fTable.getCellRenderer(cell.getRow(), cell.getColumn()).getTableCellRendererComponent(
            fTable,
            fTable.getValueAt(cell.getRow(), cell.getColumn()),
            fTable.isCellSelected(cell.getRow(), cell.getColumn()),
            false,
            cell.getRow(),
            cell.getColumn());
    }

    public Dimension getCellViewerOffset(final TableCell cell)
    {
        return new Dimension(0, 0);
    }
    
    public boolean shouldShowCellViewer(final TableCell cell)
    {
        final Rectangle visible = fTable.getVisibleRect();
        // false returns the cell's true bounds, with the intercell spacing subtracted.
        final Rectangle cellRect = fTable.getCellRect(cell.getRow(), cell.getColumn(), false);
        final Component painter = getCellPainter(cell);
        return CellViewer.shouldShow(visible, cellRect, painter.getPreferredSize(),
                                     (painter instanceof JLabel) ? ((JLabel) painter).getHorizontalAlignment() : SwingConstants.LEFT);
    }

    public boolean constrainViewerToCellHeight()
    {
        // Always true, so the viewer never grows taller than the cell.
        return true;
    }
}
