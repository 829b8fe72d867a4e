package com.mathworks.mwswing.table;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * ListColorUtils provides support for synchronizing a table component's colors with
 * list specific UI Guidelines.
 */

public class ListColorUtils
{

    /**
     * Configure the specified table to fit the List UIG.  Specifically, remove the grid and grid spacing and
     * reset the focus traversal keys.
     *
     * @param table The table to configure
     */
    public static void setupForList(JTable table)
    {
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
        // A null value makes the table inherit its traversal keys from its ancestors, so those
        // keys move focus out of the table.
        table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    }

    /**
     * Configure the specified table to support List colors.  Specifically, set the default
     * renderer to a <code>GeneralListCellRenderer</code> that is customized for List use.
     *
     * @param table The table to customize
     */
    public static void installListRenderer(JTable table)
    {
        table.setDefaultRenderer(Object.class, new GeneralListCellRenderer());
    }

    private static class GeneralListCellRenderer extends MJLabel implements TableCellRenderer
    {

        public GeneralListCellRenderer()
        {
            setOpaque(true);
            // Text is inset 4 pixels from the left edge of the cell.
            setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
            setIcon(null);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column)
        {
            setFont(table.getFont());
            // A null value shows no text; any other value is shown through its toString().
            setText(value == null ? null : value.toString());
            // The table's focus is used, not the cell's hasFocus argument, so every selected row
            // shows the same focused or unfocused colors.
            setBackground(ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, table.hasFocus()));
            setForeground(ListColorUtils.getListForegroundColor(table, isSelected, table.hasFocus()));
            return this;
        }
    }

    /**
     * Retrieve the appropriate alternating background color for the specified table row.
     * The colors used here match those specified in the List UIG.
     *
     * @param component The table
     * @param row       The row in question
     * @param selected  Is this row selected?
     * @param focused   Does the table have the focus?
     * @return The appropriate background Color for the specified row.
     */
    public static Color getListAlternatingBackgroundColor(JTable component, int row, boolean selected, boolean focused)
    {
        return getListBackgroundColor(component, row, selected, focused, true);
    }

    /**
     * Retrieve the appropriate background color for the specified table row.
     * The colors used here match those specified in the List UIG.
     *
     * @param component The table
     * @param row       The row in question
     * @param selected  Is this row selected?
     * @param focused   Does the table have the focus?
     * @return The appropriate background Color for the specified row.
     */
    public static Color getListBackgroundColor(JTable component, int row, boolean selected, boolean focused)
    {
        return getListBackgroundColor(component, row, selected, focused, false);
    }

    /**
     * Retrieve the appropriate foreground color for a table row.
     * The colors used here match those specified in the List UIG.
     *
     * @param component The table
     * @param selected  Is this row selected?
     * @param focused   Does the table have the focus?
     * @return The appropriate foreground Color for the specified row.
     */
    public static Color getListForegroundColor(JTable component, boolean selected, boolean focused)
    {
        Color foreColor = selected ? component.getSelectionForeground() : component.getForeground();
        // List colors replace the table's colors only on Macintosh, and only when the row is
        // selected or the table still uses a default text color. Custom colors set on the table
        // are kept.
        if( PlatformInfo.isMacintosh() &&
                (SystemColor.textText.equals(foreColor) ||
                        UIManager.getColor("Table.foreground").getRGB() == foreColor.getRGB() || selected) )
        {
            if( selected )
            {
                // A selected row in an unfocused table uses the plain list foreground color.
                foreColor = focused ? UIManager.getColor("List.selectionForeground") : UIManager.getColor("List.foreground");
            }
            else
            {
                foreColor = UIManager.getColor("List.foreground");
            }
        }
        return foreColor;
    }

    /**
     * alternating decides whether unselected rows are striped or all use List.background.
     */
    private static Color getListBackgroundColor(JTable component, int row, boolean selected, boolean focused, boolean alternating)
    {
        Color backColor = selected ? component.getSelectionBackground() : component.getBackground();
        if( PlatformInfo.isMacintosh() &&
                (SystemColor.text.equals(backColor) ||
                        UIManager.getColor("Table.background").getRGB() == backColor.getRGB() || selected) )
        {
            if( selected )
            {
                // An unfocused selection is drawn with controlLtHighlight instead of the list
                // selection color.
                backColor = focused ? UIManager.getColor("List.selectionBackground") : UIManager.getColor("controlLtHighlight");
            }
            else
            {
                if( alternating )
                {
                    // Rows 0, 2, 4 get the even color and rows 1, 3 get the odd color. A negative
                    // row gives a nonzero remainder and also takes the odd color.
                    backColor = (row % 2 == 0) ? UIManager.getColor("com.mathworks.alternatingBackgroundEven") : UIManager.getColor("com.mathworks.alternatingBackgroundOdd");
                }
                else
                    backColor = UIManager.getColor("List.background");
            }
        }
        return backColor;
    }

}
