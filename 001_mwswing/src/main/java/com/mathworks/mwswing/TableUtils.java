package com.mathworks.mwswing;

import java.awt.Font;

import javax.swing.JTable;

/**
 * Provides utility methods for table objects.
 */
public final class TableUtils
{
    private TableUtils()
    {
    }

    /**
     * Sets the row height of a JTable.
     *
     * <p>NOTE: This method should be called after any setFont calls on the table.
     *
     * @param aTable the table for which to set the row height.
     * @param aMinRowHeight the minimum height for rows of the table.
     */
    public static void adjustRowHeight(final JTable aTable,
                                       final int aMinRowHeight)
    {
        // The font is read from the table, so the height is only right after any setFont call.
        final Font fontToUse = aTable.getFont();

        final int fontHeight = aTable.getFontMetrics(fontToUse).getHeight();
        final int rowHeight = fontHeight + 2; // Leave a small margin.
        // With a font height of 15 the row height is 17. A minimum of 20 wins and gives 20.
        final int rowHeightToUse = Math.max(rowHeight, aMinRowHeight);
        aTable.setRowHeight(rowHeightToUse);
    }
}
