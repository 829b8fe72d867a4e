package com.mathworks.mwswing.table;

/**
 * A table model whose rows already come sorted by one column, so sorting by that column follows
 * the row order.
 */
public interface PresortedTableModel {

    /**
     * @return the model index of the presorted column, or -1 for none.
     */
    int getPresortedColumn();

    /**
     * @return 0 for ascending, anything else for descending.
     */
    int getPresortedDirection();
}
