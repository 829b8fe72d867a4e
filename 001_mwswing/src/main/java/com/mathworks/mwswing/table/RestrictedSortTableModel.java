package com.mathworks.mwswing.table;

/**
 * A table model some of whose columns must not be sorted.
 */
public interface RestrictedSortTableModel {

    /**
     * @return the model indices of the columns that can't be sorted.
     */
    int[] getUnsortableColumns();
}
