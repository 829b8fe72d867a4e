package com.mathworks.mwswing.table;

/**
 * A table that shows its rows sorted by one column; {@link SortedTableHeaderRenderer} marks that
 * column's header with an arrow.
 */
public interface SortedTable {

    /**
     * @return the model index of the sorted column.
     */
    int getSortColumn();

    /**
     * @return 0 for ascending, anything else for descending.
     */
    int getSortDirection();
}
