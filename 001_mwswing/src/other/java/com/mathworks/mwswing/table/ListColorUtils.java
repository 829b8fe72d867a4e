/*
 * Makes a JTable look and behave like a list. setupForList removes grid lines and cell spacing,
 * lets focus traversal keys be inherited, maps Home and End to first-row and last-row selection,
 * and swallows Left and Right. installListRenderer puts in a label renderer for Object columns,
 * and that renderer takes its colors from the public color helpers. On Macintosh those helpers
 * swap default or selected table colors for UIManager list colors, with alternating even and odd
 * row backgrounds; on other platforms they return the table's own colors.
 */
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

public class ListColorUtils {
   public static void setupForList(JTable table) {
      table.setShowGrid(false);
      // With zero spacing, neighbouring cells touch, so alternating row colors form unbroken
      // bands.
      table.setIntercellSpacing(new Dimension(0, 0));

      // Fall back to the inherited focus traversal keys.
      table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
      table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

      // Home/End select the first/last row; Left/Right do nothing.
      table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "home");
      table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "end");
      table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "donothing");
      table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "donothing");

      // Home and End run the table's existing selectFirstRow and selectLastRow actions under new
      // keys, replacing whatever the table bound to those keys before.
      table.getActionMap().put("home", table.getActionMap().get("selectFirstRow"));
      table.getActionMap().put("end", table.getActionMap().get("selectLastRow"));
      // Left and Right hit an empty action, so column navigation is blocked.
      table.getActionMap().put("donothing", new DoNothingAction());
   }

   public static void installListRenderer(JTable table) {
      table.setDefaultRenderer(Object.class, new GeneralListCellRenderer());
   }

   /**
    * One label instance serves every cell, so each call resets the font, text and both colors; the
    * 4-pixel left inset and the empty icon are set once here.
    */
   private static class GeneralListCellRenderer extends MJLabel implements TableCellRenderer {
      public GeneralListCellRenderer() {
         setOpaque(true);
         setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
         setIcon(null);
      }

      public Component getTableCellRendererComponent(JTable table, Object value,
                                                     boolean isSelected, boolean hasFocus, int row, int column) {
         setFont(table.getFont());
         // Non-null values are shown by their toString text; null shows no text.
         setText(value == null ? null : value.toString());
         // Uses table.hasFocus() rather than the hasFocus argument, so selected rows change color
         // when the table as a whole gains or loses focus.
         setBackground(getListAlternatingBackgroundColor(table, row, isSelected, table.hasFocus()));
         setForeground(getListForegroundColor(table, isSelected, table.hasFocus()));

         return this;
      }
   }

   public static Color getListAlternatingBackgroundColor(JTable table, int row, boolean isSelected,
                                                         boolean hasFocus) {
      return getListBackgroundColor(table, row, isSelected, hasFocus, true);
   }

   public static Color getListBackgroundColor(JTable table, int row, boolean isSelected, boolean hasFocus) {
      return getListBackgroundColor(table, row, isSelected, hasFocus, false);
   }

   public static Color getListForegroundColor(JTable table, boolean isSelected, boolean hasFocus) {
      Color bg = isSelected ? table.getSelectionForeground() : table.getForeground();
      // Only text in the default text color, in the Table.foreground color, or in a selected row
      // is swapped; any other custom foreground is kept.
      if (PlatformInfo.isMacintosh() && (SystemColor.textText.equals(bg) ||
                                         UIManager.getColor("Table.foreground").getRGB() == bg.getRGB() ||
                                         isSelected)) {
         if (isSelected) {
            bg = hasFocus ?
                 UIManager.getColor("List.selectionForeground") :
                 UIManager.getColor("List.foreground");
         } else {
            bg = UIManager.getColor("List.foreground");
         }
      }
      return bg;
   }

   private static Color getListBackgroundColor(JTable table, int row, boolean isSelected,
                                               boolean hasFocus, boolean alternate) {
      Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();
      if (PlatformInfo.isMacintosh() &&
          (SystemColor.text.equals(bg) || UIManager.getColor("Table.background").getRGB() == bg.getRGB() || isSelected)) {
         if (isSelected) {
            // A focused selection takes List.selectionBackground; an unfocused selection takes
            // controlLtHighlight.
            bg = hasFocus?
                 UIManager.getColor("List.selectionBackground") :
                 UIManager.getColor("controlLtHighlight");
         } else {
            if (alternate) {
            	Color c1 =UIManager.getColor("com.mathworks.alternatingBackgroundEven");
            	Color c2 =UIManager.getColor("com.mathworks.alternatingBackgroundOdd");
            	// Indexes by the row passed in, so row 0 gets the even color and row 3 the odd
            	// one.
            	bg = (row % 2 == 0) ? c1 : c2;
               
            } else {
               bg = UIManager.getColor("List.background");
            }
         }
      }
      return bg;
   }

   private static class DoNothingAction extends AbstractAction {
      public DoNothingAction() {
         // Nothing to do
      }

      public void actionPerformed(ActionEvent e) {
         // Nothing to do
      }
   }
}
