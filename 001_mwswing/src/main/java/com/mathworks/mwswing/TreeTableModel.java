package com.mathworks.mwswing;

import javax.swing.tree.TreeModel;

/**
 * The model of an {@link MJTreeTable}: a tree whose nodes also have a value in each column.
 * The column whose class is <code>TreeTableModel.class</code> shows the tree itself.
 */
public interface TreeTableModel extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    Class getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object value, Object node, int column);
}
