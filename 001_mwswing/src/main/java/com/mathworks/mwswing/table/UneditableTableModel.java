package com.mathworks.mwswing.table;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Class derived from the JTable DefaultTableModel to disable cell modification
 * by the GUI; in addition, thus providing a convenience model for read-only tables.
 */
public class UneditableTableModel extends DefaultTableModel {

    public UneditableTableModel() {
   }

    public UneditableTableModel(int rowCount, int columnCount) {
        super(rowCount, columnCount);
    }

    public UneditableTableModel(Vector columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    public UneditableTableModel(Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    public UneditableTableModel(Vector data, Vector columnNames) {
        super(data, columnNames);
    }

    public UneditableTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    /**
     * Always false, so a JTable never starts a cell editor. setValueAt can still change the data
     * from code.
     */
    public boolean isCellEditable(int row, int col){
        return false;
    }
}
