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

    public UneditableTableModel(int i, int i1) {
        super(i, i1);
    }

    public UneditableTableModel(Vector vector, int i) {
        super(vector, i);
    }

    public UneditableTableModel(Object[] objects, int i) {
        super(objects, i);
    }

    public UneditableTableModel(Vector vector, Vector vector1) {
        super(vector, vector1);
    }

    public UneditableTableModel(Object[][] objects, Object[] objects1) {
        super(objects, objects1);
    }

    /**
     * Always false, so a JTable never starts a cell editor. setValueAt can still change the data
     * from code.
     */
    public boolean isCellEditable(int row, int col){
        return false;
    }
}
