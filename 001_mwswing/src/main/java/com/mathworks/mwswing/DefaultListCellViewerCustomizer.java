/*
 * Supplies the list-specific pieces a CellViewer needs for a JList row: the component the list's
 * own renderer produces for that row, plus the row's bounds and the list's visible area for
 * deciding whether to show the viewer, with no offset and the viewer held to the cell's height.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

public class DefaultListCellViewerCustomizer
    implements CellViewerCustomizer<Integer>
{
    private final JList fList;
    
    public DefaultListCellViewerCustomizer(final JList list)
    {
        fList = list;
    }
    
    public Component getCellPainter(final Integer row)
    {
        // Rendered with the row's real selection state but never with focus, matching how the list
        // paints an unfocused row.
        return fList.getCellRenderer().getListCellRendererComponent(fList,
                                                                    fList.getModel().getElementAt(row),
                                                                    row.intValue(),
                                                                    fList.isSelectedIndex(row.intValue()),
                                                                    false);
    }

    public Dimension getCellViewerOffset(final Integer row)
    {
        return new Dimension(0, 0);
    }
    
    public boolean shouldShowCellViewer(final Integer row)
    {
        final Rectangle visible = fList.getVisibleRect();
        final Rectangle cell = fList.getCellBounds(row.intValue(), row.intValue());
        final Component painter = getCellPainter(row);
        // A JLabel painter passes its own alignment; any other component is treated as
        // left-aligned.
        return CellViewer.shouldShow(visible, cell, painter.getPreferredSize(),
                                     (painter instanceof JLabel ? ((JLabel) painter).getHorizontalAlignment() : SwingConstants.LEFT));
    }
    
    public boolean constrainViewerToCellHeight()
    {
        return true;
    }
}
