/*
 * Lets a JTable take the names that assistive technologies read for its cells from a provider. The
 * table builds its own accessible context. When a provider is set, that context wraps each
 * standard cell child in a new cell object for the same row and column, whose name comes from the
 * provider. Without a provider, the standard children are returned unchanged.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.table.AccessibleTextProvider;

import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table whose cells can take the text read by assistive technologies from an
 * AccessibleTextProvider.
 */
public class MJTable extends JTable {

    private AccessibleTextProvider fAccessibleTextProvider;

    public MJTable() {
    }

    public MJTable(int numRows, int numColumns) {
        super(numRows, numColumns);
    }

    public MJTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    public MJTable(TableModel model) {
        super(model);
    }

    public MJTable(TableModel model, TableColumnModel columnModel) {
        super(model, columnModel);
    }

    public MJTable(TableModel model, TableColumnModel columnModel, ListSelectionModel selectionModel) {
        super(model, columnModel, selectionModel);
    }

    public MJTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
    }

    /**
     * Sets the provider of the accessible names of the cells; null gives the standard names.
     */
    public void setAccessibleTextProvider(AccessibleTextProvider provider) {
        fAccessibleTextProvider = provider;
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        // The context is made once and kept in the inherited field, so later calls return the same
        // one.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleMJTable();
        }
        return accessibleContext;
    }

    protected class AccessibleMJTable extends AccessibleJTable {

        @Override
        public Accessible getAccessibleChild(int i) {
            Accessible child = super.getAccessibleChild(i);
            // The provider is read on each call, so setting or clearing it affects every child
            // fetched afterwards without rebuilding the context.
            final AccessibleTextProvider provider = fAccessibleTextProvider;
            // An editor component being used in the cell keeps its own name.
            if (provider == null || !(child instanceof AccessibleJTableCell)) {
                return child;
            }
            // The flat child index is turned into a cell position, and a new cell object is made
            // on each call for that row and column.
            final int row = getAccessibleRowAtIndex(i);
            final int column = getAccessibleColumnAtIndex(i);
            return new AccessibleJTableCell(MJTable.this, row, column, i) {
                @Override
                public String getAccessibleName() {
                    // The provider is asked each time the name is read, so the name follows the
                    // current data at that cell.
                    return provider.getAccessibleText(row, column);
                }
            };
        }
    }
}
