/*
 * Decorates table header cells with an up or down sort arrow on the column that a SortedTable
 * reports as sorted, and clears arrows left on other columns. Each renderer registers a PIL with
 * the nested PlatformInfoProxy. On Windows XP the proxy listens to toolkit theme properties and
 * broadcasts to weakly referenced listeners. Until the first broadcast, cells come from the header
 * renderer of a lazily created MJTable; afterwards they come from fOriginalRenderer. Arrow icons
 * are static, loaded once and swapped between XP and classic Windows images when the appearance
 * changes.
 */
package com.mathworks.mwswing.table;

import com.mathworks.mwswing.MJTable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.PlatformInfoEvent;
import com.mathworks.util.PlatformInfoListener;

import java.awt.Component;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps the default TableHeaderRenderer. Whatever component would be returned there,
 * we modify. If it is a JLabel we set the sort icon on the sorted column, or clear the
 * previous icon.
 */
public class SortedTableHeaderRenderer implements TableCellRenderer {
  /**
   * Shared by every instance and null until the first constructor runs, which picks the Mac, XP or
   * classic Windows images.
   */
  private static ImageIcon sUp;
  private static ImageIcon sDown;
  /**
   * Records which appearance the current Windows icons were loaded for, so setCorrectWindowsIcons
   * reloads them only when the appearance differs.
   */
  private static boolean sWasUsingXP;

  private TableCellRenderer fOriginalRenderer = null;
  /**
   * Set only by PIL; once true, rendering uses fOriginalRenderer instead of the cached table's
   * header renderer.
   */
  private boolean fAppearanceChanged = false;
  private PIL fPlatformInfoListener;

  // shadow variable to cache hidden GUI element
  private MJTable fTable;

  private class PIL implements PlatformInfoListener {
    /**
     * Removing itself here is allowed because broadcastAppearanceChanged walks a clone of the
     * listener list.
     */
    public void appearanceChanged(PlatformInfoEvent evt) {
      // Change the way we paint ourselves!
      fAppearanceChanged = true;
      // only the first change matters, so stop listening
      PlatformInfoProxy.removePlatformInfoListener(this);
    }
  }

  private static class PlatformInfoProxy {

    // Need to listen to theme changes both as an XP->Windows theme and as a Windows->XP theme
    private static final String XP_THEME_ACTIVE_PROPERTY = "win.xpstyle.themeActive";
    private static final String XP_THEME_COLOR_PROPERTY = "win.xpstyle.colorName";

    /**
     * Entries whose referent has been collected stay in the list and are skipped during a
     * broadcast.
     */
    private static Vector<WeakReference> lsPlatformInfoListeners = new Vector<WeakReference>();

    static {
      // On any other platform no toolkit listener is registered, so PIL never fires and
      // fAppearanceChanged stays false.
      if (PlatformInfo.isWindowsXP()) {
        final PropertyChangeListener pcl = new PropertyChangeListener() {

          public void propertyChange(PropertyChangeEvent evt) {
            broadcastAppearanceChanged();
          }

        };
        final Toolkit tk = Toolkit.getDefaultToolkit();
        // Query the desktop properties before registering the listeners.
        tk.getDesktopProperty(XP_THEME_ACTIVE_PROPERTY);
        tk.getDesktopProperty(XP_THEME_COLOR_PROPERTY);
        tk.addPropertyChangeListener(XP_THEME_ACTIVE_PROPERTY, pcl);
        tk.addPropertyChangeListener(XP_THEME_COLOR_PROPERTY, pcl);

      }
    }

    public static synchronized void addPlatformInfoListener(PlatformInfoListener listener) {
      // Weak references keep PlatformInfoListeners from leaking
      lsPlatformInfoListeners.add(new WeakReference(listener));
    }

    public static synchronized void removePlatformInfoListener(PlatformInfoListener listener) {
      // Removal matches by equality, so every entry whose referent equals the listener is removed,
      // including duplicates.
      Vector listenersCopy = (Vector) lsPlatformInfoListeners.clone();
      for (int i = 0; i < listenersCopy.size(); i++) {
        WeakReference ref = (WeakReference) listenersCopy.get(i);
        PlatformInfoListener l = (PlatformInfoListener) ref.get();
        if (l != null && l.equals(listener)) {
          lsPlatformInfoListeners.remove(ref);
        }
      }
    }

    // invoked by the theme property listener
    private static void broadcastAppearanceChanged() {
      PlatformInfoEvent evt = new PlatformInfoEvent(0);
      // Iterate over a copy so listeners may unregister during the broadcast.
      List<WeakReference> listenersCopy = (List) lsPlatformInfoListeners.clone();
      for (int i = 0; i < listenersCopy.size(); i++) {
        WeakReference ref = listenersCopy.get(i);

        PlatformInfoListener l = (PlatformInfoListener) ref.get();

        // Skip listeners that have been garbage collected.
        if (l != null) {
          l.appearanceChanged(evt);
        }
      }

    }

  }

  public SortedTableHeaderRenderer() {
    this(null);
  }

  public SortedTableHeaderRenderer(TableCellRenderer original) {
    // Only the first instance loads the icons; later instances rely on the static fields and on
    // the refresh done each time a sorted header is painted.
    if (sUp == null) {
      if (PlatformInfo.isMacintosh()) {
        sUp = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_up_mac.gif"));
        sDown = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_down_mac.gif"));
      } else {
        setCorrectWindowsIcons(PlatformInfo.useWindowsXPAppearance());
      }
    }
    // Each instance adds its own listener, kept alive by this instance.
    fPlatformInfoListener = new PIL();
    PlatformInfoProxy.addPlatformInfoListener(fPlatformInfoListener);
    if (original != null) {
      fOriginalRenderer = original;
    } else {
      fOriginalRenderer = new MJTable().getTableHeader().getDefaultRenderer();
    }
  }

  private void setCorrectWindowsIcons(boolean usingXP) {
    if (!PlatformInfo.isMacintosh()) {
      // For example, a switch from XP to classic passes false while sWasUsingXP is true, so the
      // second branch loads the classic images; passing the same value twice loads nothing.
      if (usingXP && (!sWasUsingXP || sUp == null)) {
        sUp = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_up_xp.gif"));
        sDown = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_down_xp.gif"));
      }
      if (!usingXP && (sWasUsingXP || sUp == null)) {
        sUp = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_up_win.gif"));
        sDown = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_down_win.gif"));
      }
      sWasUsingXP = usingXP;
    }
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {

    Component returnValue;
    if (fAppearanceChanged) {
      returnValue = fOriginalRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    } else {
      if (fTable == null) {
        // Created once per instance, on the first render, and then reused.
        fTable = new MJTable();
      }
      TableCellRenderer defaultHeaderRenderer = fTable.getTableHeader().getDefaultRenderer();
      returnValue = defaultHeaderRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
          column);
    }

    if (returnValue instanceof JLabel) {
      JLabel label = (JLabel) returnValue;
      label.setHorizontalTextPosition(SwingConstants.LEFT);
      label.setHorizontalAlignment(SwingConstants.LEFT);

      if (table instanceof SortedTable) {
        SortedTable sortedTable = (SortedTable) table;

        int sortColumnModel = sortedTable.getSortColumn();
        // The sort column is a model index, so it is converted to a view index to keep the arrow
        // on the correct header after columns are moved; a column with no view position gives -1,
        // which matches no header.
        int sortColumnView = table.convertColumnIndexToView(sortColumnModel);
        if (sortColumnView == column) {
          // Refreshes the static icons in case the theme changed since the last paint; on Mac this
          // does nothing.
          setCorrectWindowsIcons(PlatformInfo.useWindowsXPAppearance());
          int direction = sortedTable.getSortDirection();
          // A direction of 0 shows the up arrow, and any other value shows the down arrow.
          if (direction == 0) {
            label.setIcon(sUp);
          } else {
            label.setIcon(sDown);
          }
        } else if (label.getIcon() != null) {
          label.setIcon(null);
        }
      }
    }
    return returnValue;
  }

}
