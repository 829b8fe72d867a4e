/*
 * Makes a TreeTableModel look like a flat table whose rows are the JTree's currently visible rows.
 * Row count and the row-to-node lookup come from the tree, while column metadata and cell reads,
 * edits and writes go to the tree table model with the node found for that row. Expanding or
 * collapsing a node changes which rows exist, so a listener refreshes the whole table.
 */
package com.mathworks.mwswing;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * TreeTableModelAdapter
 * This is a wrapper class takes a TreeTableModel and implements 
 * the table model interface. The implementation is trivial, with 
 * all of the event dispatching support provided by the superclass: 
 * the AbstractTableModel.
 */
public class TreeTableModelAdapter extends AbstractTableModel {

    private JTree             fTree;
    private TreeTableModel  fTreeTableModel;

    public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
        this.fTree = tree;
        this.fTreeTableModel = treeTableModel;

        // Expanding or collapsing shifts the index of every row after the changed node, so the
        // whole table is refreshed instead of just some rows.
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event)  {
                fireTableDataChanged();
            }
            public void treeCollapsed(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
        });
    }

    // Wrappers, implementing TableModel interface.
    public int getColumnCount() {
        return fTreeTableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return fTreeTableModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return fTreeTableModel.getColumnClass(column);
    }

    public int getRowCount() {
        // Counts only visible rows, so children of collapsed nodes are not counted.
        return fTree.getRowCount();
    }

    protected Object nodeForRow(int nRow) {
        // nRow must be a visible row from 0 to getRowCount()-1; for example, with the root shown
        // and expanded, row 2 is its second child.
        TreePath pPath = fTree.getPathForRow(nRow);
        return (pPath.getLastPathComponent());
    }

    public Object getValueAt(int nRow, int nColumn) {
        return fTreeTableModel.getValueAt(nodeForRow(nRow), nColumn);
    }

    public boolean isCellEditable(int nRow, int nColumn) {
        return fTreeTableModel.isCellEditable(nodeForRow(nRow), nColumn);
    }

    public void setValueAt(Object value, int nRow, int nColumn) {
        fTreeTableModel.setValueAt(value, nodeForRow(nRow), nColumn);
    }
}
