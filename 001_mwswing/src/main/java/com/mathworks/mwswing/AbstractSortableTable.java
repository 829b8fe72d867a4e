package com.mathworks.mwswing;

import com.mathworks.mwswing.table.RestrictedSortTableModel;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table whose rows are sorted by one column. A click on a column header sorts by that column,
 * ascending first and then reversing on each further click; the header of the sorted column shows
 * an arrow. Columns the model lists as unsortable ({@link RestrictedSortTableModel}) ignore the
 * click. Subclasses do the sorting itself.
 */
public abstract class AbstractSortableTable extends MJTable implements SortedTable
{

    public AbstractSortableTable()
    {
        super();
        installSortHeader();
    }

    public AbstractSortableTable(int numRows, int numColumns)
    {
        super(numRows, numColumns);
        installSortHeader();
    }

    public AbstractSortableTable(Object[][] values, Object[] columnNames)
    {
        super(values, columnNames);
        installSortHeader();
    }

    public AbstractSortableTable(TableModel model)
    {
        super(model);
        installSortHeader();
    }

    public AbstractSortableTable(TableModel model, TableColumnModel cm)
    {
        super(model, cm);
        installSortHeader();
    }

    public AbstractSortableTable(TableModel model, TableColumnModel cm, ListSelectionModel sm)
    {
        super(model, cm, sm);
        installSortHeader();
    }

    public AbstractSortableTable(Vector data, Vector columnNames)
    {
        super(data, columnNames);
        installSortHeader();
    }

    /**
     * Sorts the rows by the given model column.
     *
     * @param column    the model index of the column
     * @param direction 0 for ascending, anything else for descending
     */
    public abstract void sortByColumn(int column, int direction);

    /**
     * Tells the table that the sort column or direction changed, so the header arrows are redrawn.
     */
    protected void fireSortingChangeEvent()
    {
        if (getTableHeader() != null) {
            getTableHeader().repaint();
        }
        repaint();
    }

    private void installSortHeader()
    {
        final JTableHeader header = getTableHeader();
        header.setDefaultRenderer(new SortedTableHeaderRenderer(header.getDefaultRenderer()));
        header.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                final int viewColumn = header.columnAtPoint(e.getPoint());
                if (!SwingUtilities.isLeftMouseButton(e) || viewColumn == -1) {
                    return;
                }
                final int column = convertColumnIndexToModel(viewColumn);
                if (isColumnSortable(column)) {
                    // The sorted column reverses; any other column starts ascending.
                    final int direction = (column == getSortColumn() && getSortDirection() == 0) ? 1 : 0;
                    sortByColumn(column, direction);
                }
            }
        });
    }

    private boolean isColumnSortable(int column)
    {
        if (getModel() instanceof RestrictedSortTableModel) {
            final int[] unsortable = ((RestrictedSortTableModel) getModel()).getUnsortableColumns();
            for (int i = 0; i < unsortable.length; i++) {
                if (unsortable[i] == column) {
                    return false;
                }
            }
        }
        return true;
    }
}
