package com.mathworks.mwswing.table;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Provides a set of utility method for getting correct colors of a table to
 * mimic a list. Used in conjunction with a table.
 * 
 */
public class ListColorUtils {

    /* Don't instantiate this class. */
    private ListColorUtils() {
    }

    /**
     * Set up a JTable for list or grid input by setting up the table for some
     * mandatory conditions: No grid, No spacing between cells, no
     * tab focus traversal. Also maps HOME and END to the first and last row
     * and makes LEFT and RIGHT do nothing.
     * 
     * @param table
     *            table to set up for list input
     */
    public static void setupForList(JTable table) {
        // A list shows no cell borders; with zero spacing as well, cell backgrounds meet, so each
        // row reads as one continuous band.
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));

        // A null set makes the table inherit its traversal keys from its parent instead of keeping
        // its own.
        table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
 
        // HOME and END go through new names, whose actions are copied below from the table's
        // existing selectFirstRow and selectLastRow actions.
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "home");
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "end");

        // A list has no columns to move between, so the horizontal arrows are bound to an action
        // that takes the key and does nothing.
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "donothing");
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "donothing");

        // Must run after the table's UI has installed its actions. If selectFirstRow is not found,
        // put receives null and the home mapping is removed.
        table.getActionMap().put("home", table.getActionMap().get("selectFirstRow"));
        table.getActionMap().put("end", table.getActionMap().get("selectLastRow"));     
        table.getActionMap().put("donothing", new DoNothingAction());
    }

    /**
     * Set up the basic renderer for a list cell: an opaque label with a small
     * empty band to the left of the text.
     * 
     * @param table
     *            Table to set up with renderer
     */
    public static void installListRenderer(JTable table) {
        // Applies only to columns with no more specific renderer.
        table.setDefaultRenderer(Object.class, new GeneralListCellRenderer());
    }

    /**
     * One label instance is reused for every cell, so each call resets font, text and colors
     * before returning it.
     */
    private static class GeneralListCellRenderer extends MJLabel implements TableCellRenderer {

        private GeneralListCellRenderer() {
            setOpaque(true);
            // Four-pixel empty band on the left, none on the other sides.
            setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
            setIcon(null);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            setFont(table.getFont());
            // Non-null values are shown by their toString text; null shows no text.
            setText(value == null ? null : value.toString());

            // Colors follow whether the table as a whole has focus, not the per-cell hasFocus
            // flag, so all selected rows share one selection color.
            setBackground(getListAlternatingBackgroundColor(table, row, isSelected, table.hasFocus()));
            setForeground(getListForegroundColor(table, isSelected, table.hasFocus()));
            return this;
        }
    }

    /**
     * Get the background color for a list, choosing between the selected cell
     * color and alternating background colors.
     * 
     * @param table
     *            Table that is used as the list, so that its background colors
     *            can be queried.
     * @param row
     *            Row of the table, used to determine which alternating
     *            background color to return
     * @param isSelected
     *            is the cell currently selected
     * @param hasFocus
     *            does the table have focus
     */
    public static Color getListAlternatingBackgroundColor(JTable table,
                                                          int row,
                                                          boolean isSelected,
                                                          boolean hasFocus) {
        // Differs from getListBackgroundColor only for unselected Mac cells, which get striped
        // even/odd colors instead of List.background.
        return getListBackgroundColor(table, row, isSelected, hasFocus, true);
    }

    /**
     * Get a list background color, choosing between the selected cell color and
     * regular background colors.
     * 
     * @param table
     *            Table that is used as the list, so that its background colors
     *            can be queried.
     * @param row
     *            Row of the table
     * @param isSelected
     *            is the cell currently selected
     * @param hasFocus
     *            does the table have keyboard focus
     */
    public static Color getListBackgroundColor(JTable table,
                                               int row,
                                               boolean isSelected,
                                               boolean hasFocus) {
        return getListBackgroundColor(table, row, isSelected, hasFocus, false);
    }

    /**
     * Get the foreground color for a list cell.
     * 
     * @param table
     *            Table that is used as the list, so that its foreground colors
     *            can be queried.
     * @param isSelected
     *            is the cell currently selected
     * @param hasFocus
     *            does the table contain the keyboard focus
     */
    public static Color getListForegroundColor(JTable table, boolean isSelected, boolean hasFocus) {
        // Off the Mac the table's own colors are returned unchanged. On the Mac a foreground the
        // caller set explicitly is kept unless the cell is selected; only the system or
        // look-and-feel default is swapped for the list color. Table.foreground must be defined
        // there, or getRGB throws.
        Color fgColor = isSelected ? table.getSelectionForeground() : table.getForeground();

        // On Mac, replace default table colors with the list colors.
        if (PlatformInfo.isMacintosh() &&
            (SystemColor.textText.equals(fgColor) ||
             UIManager.getColor("Table.foreground").getRGB() == fgColor.getRGB() || isSelected)) {

            if (isSelected) {
                fgColor = hasFocus ? getItemSelectionForeground()
                                  : getItemUnfocusedSelectionForeground();
            } else {
                fgColor = UIManager.getColor("List.foreground");
            }
        }

        return fgColor;
    }

    private static Color getListBackgroundColor(JTable table,
                                                int row,
                                                boolean isSelected,
                                                boolean hasFocus,
                                                boolean useAlternatingBackground) {
        // Same rule as the foreground: only default backgrounds and selected cells are replaced,
        // and only on the Mac.
        Color bgColor = isSelected ? table.getSelectionBackground() : table.getBackground();

        // On Mac, replace default table colors with the list colors.
        if (PlatformInfo.isMacintosh() &&
            (SystemColor.text.equals(bgColor) ||
             UIManager.getColor("Table.background").getRGB() == bgColor.getRGB() || isSelected)) {

            if (isSelected) {
                bgColor = hasFocus ? getItemSelectionBackground()
                                  : getItemUnfocusedSelectionBackground();
            } else {
                if(useAlternatingBackground) {
                	// Rows 0, 2, 4 take the even color and rows 1, 3, 5 the odd one. A negative
                	// row gives a remainder of -1 and falls to odd.
                	bgColor = (row % 2 == 0 ? UIManager.getColor("com.mathworks.alternatingBackgroundEven")
                    		 : UIManager.getColor("com.mathworks.alternatingBackgroundOdd"));
                }else
                	bgColor = UIManager.getColor("List.background");
            }
        }

        return bgColor;

    }

    /**
     * Get the background color for a selected list cell.
     */
    public static Color getItemSelectionBackground() {
        return UIManager.getColor("List.selectionBackground");
    }

    /**
     * Get an unfocused background color for a selected list cell.
     */
    public static Color getItemUnfocusedSelectionBackground() {
        // On the Mac this is a fixed light gray, RGB (212, 212, 212); elsewhere it is the
        // look-and-feel control color.
        return PlatformInfo.isMacintosh() ? new Color(212, 212, 212)
                                 : UIManager.getColor("control");
    }

    /**
     * Get the foreground color for a selected list cell.
     */
    public static Color getItemSelectionForeground() {
        return UIManager.getColor("List.selectionForeground");
    }

    /**
     * Get an unfocused foreground color for a selected list cell.
     */
    public static Color getItemUnfocusedSelectionForeground() {
        // An unfocused selection keeps the normal list text color, so only the background marks
        // it.
        return UIManager.getColor("List.foreground");
    }

    /**
     * Bound to LEFT and RIGHT by setupForList to swallow those keys.
     */
    private static class DoNothingAction extends AbstractAction {
        public void actionPerformed(ActionEvent ev) {

        }
    }
    
    

}
