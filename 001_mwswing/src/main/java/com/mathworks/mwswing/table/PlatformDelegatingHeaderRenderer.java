/*
 * Renders each table header cell with the default header renderer of a private MJTable, then lets
 * a subclass adjust that component through modifyRenderer before it is returned.
 */
package com.mathworks.mwswing.table;

import com.mathworks.mwswing.MJTable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public abstract class PlatformDelegatingHeaderRenderer implements TableCellRenderer {
   /**
    * Used only to reach its header's default renderer.
    */
   private final MJTable fTable = new MJTable();

   public PlatformDelegatingHeaderRenderer() {
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      Component component = fTable.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      modifyRenderer(component, table, value, isSelected, hasFocus, row, column);
      return component;
   }

   protected abstract void modifyRenderer(Component component, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column);
}
