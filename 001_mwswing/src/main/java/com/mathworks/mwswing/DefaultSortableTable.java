/*
 * Gives a table view-side sorting by putting a TableSorter between the table and its data model:
 * each model given to setModel is wrapped, and reads and writes go through an index array that
 * maps view rows to model rows. sortByColumn records the column and direction, asks the sorter to
 * rebuild that array with a stable merge sort, and fires the sort-change event. When the
 * underlying model reports a change, the sorter rebuilds the identity mapping and re-sorts on the
 * last column; reads also detect a changed row count and re-sort before mapping. Direction 0 means
 * ascending, and any other value descending.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.table.PresortedTableModel;
import com.mathworks.mwswing.table.RestrictedSortTableModel;

import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * DefaultSortableTable sorts its rows on a per-table basis by wrapping its
 * model in an internal TableSorter, which uses a stable merge sort.
 */
public class DefaultSortableTable
    extends AbstractSortableTable
{
    /**
     * Last values passed to sortByColumn; both stay 0 until a sort is requested.
     */
    private int fSortColumn = 0;
    private int fSortDirection = 0;

    public DefaultSortableTable()
    {
        // This sorter has no data model yet, so it reports zero rows and zero columns.
        setModel(new TableSorter());
    }

    public DefaultSortableTable(int numRows, int numColumns)
    {
        super(numRows, numColumns);
        setModel(new TableSorter(new DefaultTableModel(numRows, numColumns)));
    }

    public DefaultSortableTable(Object[][] values, Object[] columnNames)
    {
        super(values, columnNames);
        setModel(new TableSorter(new DefaultTableModel(values, columnNames)));
    }

    public DefaultSortableTable(TableModel model)
    {
        super(model);
        // The sorter installed here replaces whatever model the superclass constructor set.
        setModel(new TableSorter(model));
    }

    public DefaultSortableTable(TableModel model, TableColumnModel cm)
    {
        super(model, cm);
        setModel(new TableSorter(model));
    }

    public DefaultSortableTable(TableModel model, TableColumnModel cm, ListSelectionModel sm)
    {
        super(model, cm, sm);
        setModel(new TableSorter(model));
    }

    public DefaultSortableTable(Vector data, Vector columnNames)
    {
        super(data, columnNames);
        setModel(new TableSorter(new DefaultTableModel(data, columnNames)));
    }
    
    public int getSortColumn()
    {
        return fSortColumn;
    }

    public int getSortDirection()
    {
        return fSortDirection;
    }

    public void setModel(TableModel model)
    {
        // A sorter is passed through so it is never wrapped in a second sorter; any other model
        // gets a fresh sorter that starts in model order with no comparators.
        if (model instanceof TableSorter) {
            super.setModel(model);
        } else {
            super.setModel(new TableSorter(model));
        }
    }

    public void sortByColumn(int column, int direction)
    {
        TableModel model = getModel();
        
        // direction == 0 turns the int direction into the sorter's ascending flag, e.g.
        // sortByColumn(2, 1) sorts column 2 descending.
        if (model instanceof TableSorter) {
            ((TableSorter) model).sortByColumn(column, direction == 0);
        }
        
        // Recorded and announced even when the model is not a sorter and nothing was reordered.
        fSortColumn = column;
        fSortDirection = direction;
        
        fireSortingChangeEvent();
    }

    /**
     * Comparators live in the current sorter, so a later setModel discards them; the column must
     * be below the column count the sorter saw when its model was set.
     */
    public void setColumnComparator(int column, Comparator comparator)
    {
        ((TableSorter) getModel()).setColumnComparator(column, comparator);
    }

    public Comparator getColumnComparator(int column)
    {
        return ((TableSorter) getModel()).getColumnComparator(column);
    }
    
    /**
     * Maps a view row to its model row through the sorter's index array, e.g. with indexes {2, 0,
     * 1} view row 0 is model row 2. Rows past the end of the array, and every row when the model
     * is not a sorter, come back unchanged. The array is read as it stands, without the row-count
     * check that getValueAt performs.
     */
    protected int convertRowIndexToUnderlyingModel(final int argRow)
    {
        int row = argRow;
        final TableModel model = getModel();
        if (model instanceof TableSorter) {
            final int[] indices = ((TableSorter) model).indexes;
            if (indices.length > row) {
                row = indices[row];
            }
        }
        return row;
    }

    /**
     * Pass-through model that forwards each call to the wrapped model and refires the wrapped
     * model's change events as its own, so the table's listeners see them.
     */
    class TableMap
            extends AbstractTableModel
            implements TableModelListener
    {
        protected TableModel model;

        public TableModel getModel()
        {
            return model;
        }

        public void setModel(TableModel model)
        {
            this.model = model;
            // Registering here is what routes changes in the wrapped model into tableChanged.
            model.addTableModelListener(this);
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            return model.getValueAt(aRow, aColumn);
        }

        public void setValueAt(Object aValue, int aRow, int aColumn)
        {
            model.setValueAt(aValue, aRow, aColumn);
        }

        /**
         * Row and column counts tolerate a missing model by reporting 0; the other methods require
         * one.
         */
        public int getRowCount()
        {
            return (model == null) ? 0 : model.getRowCount();
        }

        public int getColumnCount()
        {
            return (model == null) ? 0 : model.getColumnCount();
        }

        public String getColumnName(int aColumn)
        {
            return model.getColumnName(aColumn);
        }

        public Class getColumnClass(int aColumn)
        {
            return model.getColumnClass(aColumn);
        }

        public boolean isCellEditable(int row, int column)
        {
            return model.isCellEditable(row, column);
        }

        public void tableChanged(TableModelEvent e)
        {
            fireTableChanged(e);
        }
    }

    /**
     * Holds indexes, where indexes[viewRow] is the model row shown at that view row; the wrapped
     * model itself is never reordered.
     */
    class TableSorter
            extends TableMap
            implements RestrictedSortTableModel
    {
        private int indexes[]; // indexes in the original data
        /**
         * Columns compared in turn, the first nonzero result deciding; sortByColumn keeps exactly
         * one.
         */
        private Vector sortingColumns = new Vector();
        private boolean ascending = true;
        private int compares;
        /**
         * -1 means no presorted column; otherwise that column is ordered by model row number
         * instead of by its values.
         */
        private int fPresortColumn = -1;
        private int fPresortDirection = 0;
        private int[] fUnsortableColumns = new int[0];
        /**
         * One slot per model column; null means the built-in comparison by column class is used.
         */
        private Comparator[] fComparators;

        public TableSorter()
        {
            super();
            indexes = new int[0]; // for consistency
            fComparators = new Comparator[0]; // for consistency
        }

        public TableSorter(TableModel model)
        {
            super();
            setModel(model);
        }

        public void setModel(TableModel model)
        {
            super.setModel(model);
            if (model instanceof PresortedTableModel) {
                final PresortedTableModel presorted = (PresortedTableModel) model;
                fPresortColumn = presorted.getPresortedColumn();
                fPresortDirection = presorted.getPresortedDirection();
            }
            if (model instanceof RestrictedSortTableModel) {
                fUnsortableColumns = ((RestrictedSortTableModel) model).getUnsortableColumns();
            }
            // Sized from the column count now; columns the model gains later have no slot, and
            // setColumnComparator on them throws an index exception.
            fComparators = new Comparator[model.getColumnCount()];
            // Starts with the identity order so rows show in model order before any sort.
            reallocateIndexes();
        }

        public int[] getUnsortableColumns()
        {
            return fUnsortableColumns;
        }

        public void setColumnComparator(int column, Comparator comparator)
        {
            fComparators[column] = comparator;
        }

        public Comparator getColumnComparator(int column)
        {
            return fComparators[column];
        }

        /**
         * Returns -1, 0 or 1 for two model rows in one column.
         */
        public int compareRowsByColumn(int row1, int row2, int column)
        {
            // The presorted column is ordered by the model's own row order
            if (column != -1 && column == fPresortColumn) {
                if (row1 == row2) {
                    return 0;
                } else if (row1 < row2) {
                    // Example: with presort direction 0, rows 3 and 7 compare as -1, keeping model
                    // order; any other direction reverses it.
                    return (fPresortDirection == 0) ? -1 : 1;
                } else {
                    return (fPresortDirection == 0) ? 1 : -1;
                }
            } else {
                // Check for nulls.
                final TableModel tm = model;
                final Object object1 = tm.getValueAt(row1, column);
                final Object object2 = tm.getValueAt(row2, column);
                
                // Nulls are settled before any comparator runs, so custom comparators never
                // receive null, and nulls come first when ascending.
                if (object1 == null && object2 == null) {
                    return 0;
                } else if (object1 == null) { // Define null less than everything.
                    return -1;
                } else if (object2 == null) {
                    return 1;
                }
                
                // See if there's a custom comparator.
                if (column < fComparators.length && fComparators[column] != null) {
                    return fComparators[column].compare(object1, object2);
                }
                
                // Only classes whose direct superclass is Number match, such as Integer or Double;
                // a column declared as Number itself falls through to the toString comparison.
                final Class type = model.getColumnClass(column);
                if (type.getSuperclass() == Number.class) {
                    // Values compare by their double form, so mixed subclasses work, e.g. Integer
                    // 2 and Double 2.0 compare equal.
                    double d1 = ((Number) tm.getValueAt(row1, column)).doubleValue();
                    double d2 = ((Number) tm.getValueAt(row2, column)).doubleValue();
                    
                    if (d1 < d2) {
                        return -1;
                    } else if (d1 > d2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (type == Date.class) {
                    // Sort longs.
                    long n1 = ((Date) tm.getValueAt(row1, column)).getTime();
                    long n2 = ((Date) tm.getValueAt(row2, column)).getTime();
                    
                    if (n1 < n2) {
                        return -1;
                    } else if (n1 > n2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (type == String.class) {
                    String s1 = (String) tm.getValueAt(row1, column);
                    String s2 = (String) tm.getValueAt(row2, column);
                    
                    // compareTo orders by character code, so case matters: "B" sorts before "a".
                    int result = s1.compareTo(s2);
                    if (result < 0) {
                        return -1;
                    } else if (result > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (type == Boolean.class) {
                    boolean bool1 = ((Boolean) tm.getValueAt(row1, column)).booleanValue();
                    boolean bool2 = ((Boolean) tm.getValueAt(row2, column)).booleanValue();
                    
                    if (bool1 == bool2) {
                        return 0;
                    } else if (bool1) { // Define false < true
                        return 1;
                    } else {
                        return -1;
                    }
                } else {
                    // Fallback for every other class: the string forms are compared the same way
                    // as String columns.
                    String s1 = tm.getValueAt(row1, column).toString();
                    String s2 = tm.getValueAt(row2, column).toString();
                    int result = s1.compareTo(s2);
                    if (result < 0) {
                        return -1;
                    } else if (result > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        }

        /**
         * Returns the first nonzero column result, negated for descending; rows tied on every
         * column return 0, so the stable merge keeps them in model order.
         */
        public int compare(int row1, int row2)
        {
            // Counts comparisons for the current sort; sort resets it.
            compares++;
            for (int level = 0; level < sortingColumns.size(); level++) {
                Integer column = (Integer) sortingColumns.elementAt(level);
                int result = compareRowsByColumn(row1, row2, column);
                if (result != 0) {
                    return ascending ? result : -result;
                }
            }
            return 0;
        }

        public void reallocateIndexes()
        {
            int rowCount = model.getRowCount();
            
            // Set up a new array of indexes with the right number of elements
            // for the new data model.
            indexes = new int[rowCount];
            
            // Initialise with the identity mapping.
            for (int row = 0; row < rowCount; row++) {
                indexes[row] = row;
            }
        }

        /**
         * Any model change invalidates the index array, so it is rebuilt and, when the primary
         * column still exists, re-sorted before the event is passed on; if the change removed that
         * column, rows stay in model order.
         */
        public void tableChanged(TableModelEvent e)
        {
            reallocateIndexes();
            if (sortingColumns.size() > 0
                    && ((Integer) sortingColumns.elementAt(0)).intValue() < getColumnCount()) {
                // sortByColumn fires its own whole-table event first, then the original event
                // follows.
                sortByColumn(((Integer) sortingColumns.elementAt(0)).intValue(), ascending);
            }
            super.tableChanged(e);
        }

        public void checkModel()
        {
            // A changed row count means the model changed without tableChanged being called; the
            // array is rebuilt and re-sorted on demand.
            if (indexes.length != model.getRowCount()) {
                if (!SwingUtilities.isEventDispatchThread()) {
                    // This is just implicitly sorting on theads potentially never visited by
                    // the EDT.  Bad idea.
                    System.err.println("Sorter not informed of a change to the model."); //$NON-NLS-1$
                    Thread.currentThread().dumpStack();
                }
                sort(this);
            }
        }

        public void sort(Object sender)
        {
            // Starts from the identity order each time, so the result depends only on model order
            // and the comparators, not on any earlier sort.
            reallocateIndexes();
            compares = 0;
            // The clone is scratch space: the merge alternates between the two arrays, and the
            // last pass writes into indexes.
            shuttlesort(indexes.clone(), indexes, 0, indexes.length);
        }

        /**
         * Top-down merge sort over [low, high): each half is sorted with the arrays' roles
         * swapped, then the halves are merged into to. Example: rows 0, 1, 2 holding c, a, b; the
         * left half {0} and the right half, sorted to {1, 2}, merge to {1, 2, 0}.
         */
        public void shuttlesort(int from[], int to[], int low, int high)
        {
            if (high - low < 2) {
                return;
            }
            
            int middle = (low + high) / 2;
            shuttlesort(to, from, low, middle);
            shuttlesort(to, from, middle, high);
            
            int p = low;
            int q = middle;
            
            /* This is an optional short-cut; at each recursive call,
             * check to see if the elements in this subset are already
             * ordered.  If so, no further comparisons are needed; the
             * sub-array can just be copied.  The array must be copied rather
             * than assigned otherwise sister calls in the recursion might
             * get out of sinc.  The short-cut is skipped when there are
             * fewer than four elements. */
            
            if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0) {
                for (int i = low; i < high; i++) {
                    to[i] = from[i];
                }
                return;
            }
            
            // A normal merge.
            
            for (int i = low; i < high; i++) {
                // Once the right half is used up the rest of the left is copied; <= takes the left
                // element on ties, which keeps the sort stable.
                if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) {
                    to[i] = from[p++];
                } else {
                    to[i] = from[q++];
                }
            }
        }

        public void swap(int i, int j)
        {
            int tmp = indexes[i];
            indexes[i] = indexes[j];
            indexes[j] = tmp;
        }

        // The mapping only affects the contents of the data rows.
        // Pass all requests to these rows through the mapping array: "indexes".
        
        public Object getValueAt(int aRow, int aColumn)
        {
            // checkModel re-sorts first if the row count changed, so aRow is looked up in an index
            // array of the right length.
            checkModel();
            return model.getValueAt(indexes[aRow], aColumn);
        }

        public void setValueAt(Object aValue, int aRow, int aColumn)
        {
            checkModel();
            model.setValueAt(aValue, indexes[aRow], aColumn);
        }

        public void sortByColumn(int column, boolean ascending)
        {
            this.ascending = ascending;
            // Replaces any earlier sort column with this one.
            sortingColumns.removeAllElements();
            sortingColumns.addElement(new Integer(column));
            sort(this);
            // Calls TableMap's tableChanged, not this class's override, which would call
            // sortByColumn again and recurse without end.
            super.tableChanged(new TableModelEvent(this));
        }
    }
}
