package com.mathworks.mwswing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A table whose tree column (the column of class <code>TreeTableModel.class</code>) shows the
 * nodes of a {@link TreeTableModel} as a tree; each visible tree row is a table row. Mouse presses
 * in the tree column go to the tree, so its handles and double-clicks expand and collapse rows.
 */
public class MJTreeTable extends MJTable {

    private final TreeTableCellRenderer fTree;

    public MJTreeTable(TreeTableModel treeTableModel) {
        fTree = new TreeTableCellRenderer(this, treeTableModel);
        setModel(new TreeTableModelAdapter(treeTableModel, fTree));
        setDefaultRenderer(TreeTableModel.class, fTree);
        fTree.setRowHeight(getRowHeight());

        // The tree paints the table's selected rows as selected.
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                fTree.setSelectionRows(getSelectedRows());
            }
        });
        final MouseAdapter forwarder = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                forwardToTree(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                forwardToTree(e);
            }
        };
        addMouseListener(forwarder);
    }

    @Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        // The tree paints row i at i * its row height, so both heights must agree.
        if (fTree != null && fTree.getRowHeight() != rowHeight) {
            fTree.setRowHeight(rowHeight);
        }
    }

    private void forwardToTree(MouseEvent e) {
        final int column = columnAtPoint(e.getPoint());
        if (column != -1 && getColumnClass(column) == TreeTableModel.class) {
            // The tree lies at the cell's x and at y = 0 (see TreeTableCellRenderer.setBounds).
            final int x = e.getX() - getCellRect(0, column, true).x;
            fTree.dispatchEvent(new MouseEvent(fTree, e.getID(), e.getWhen(), e.getModifiersEx(),
                                               x, e.getY(), e.getClickCount(), e.isPopupTrigger(),
                                               e.getButton()));
        }
    }
}
