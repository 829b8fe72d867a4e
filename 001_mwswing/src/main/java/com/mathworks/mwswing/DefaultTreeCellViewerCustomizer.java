/*
 * Adapts a JTree to CellViewer by row number: each row is resolved to its node, drawn by the
 * tree's renderer with that row's selection, expansion and leaf state, and measured against the
 * row's bounds and the tree's visible area. The viewer gets no offset and is held to the row's
 * height.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;

public class DefaultTreeCellViewerCustomizer
    implements CellViewerCustomizer<Integer>
{
    private final JTree fTree;
    
    public DefaultTreeCellViewerCustomizer(final JTree tree)
    {
        fTree = tree;
    }
    
    public Component getCellPainter(final Integer row)
    {
        // The row must lie between 0 and the tree's row count minus one; otherwise getPathForRow
        // returns null and this call throws.
        final Object node = fTree.getPathForRow(row.intValue()).getLastPathComponent();
        // Leaf state comes from the tree model, and focus is always passed as false.
        return fTree.getCellRenderer().getTreeCellRendererComponent(fTree,
                                                                    node,
                                                                    fTree.isRowSelected(row.intValue()),
                                                                    fTree.isExpanded(row.intValue()),
                                                                    fTree.getModel().isLeaf(node),
                                                                    row.intValue(),
                                                                    false);
    }

    public Dimension getCellViewerOffset(final Integer row)
    {
        return new Dimension(0, 0);
    }
    
    public boolean shouldShowCellViewer(final Integer row)
    {
        final Rectangle visible = fTree.getVisibleRect();
        // The row bounds start at the node's indented position, so a deep node is measured from
        // its own left edge.
        final Rectangle cell = fTree.getRowBounds(row.intValue());
        final Component painter = getCellPainter(row);
        return CellViewer.shouldShow(visible, cell, painter.getPreferredSize(),
                                     (painter instanceof JLabel ? ((JLabel) painter).getHorizontalAlignment() : SwingConstants.LEFT));
    }
    
    public boolean constrainViewerToCellHeight()
    {
        return true;
    }
}
