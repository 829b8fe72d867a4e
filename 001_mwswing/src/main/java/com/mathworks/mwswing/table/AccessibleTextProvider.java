package com.mathworks.mwswing.table;

/**
 * Supplies the text that assistive technologies read for a table cell.
 */
public interface AccessibleTextProvider {
    /**
     * @param row the row of the cell in view coordinates
     * @param col the column of the cell in view coordinates
     * @return the text to read for the cell
     */
    String getAccessibleText(int row, int col);
}
