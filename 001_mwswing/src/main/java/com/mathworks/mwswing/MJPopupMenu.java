package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class MJPopupMenu extends JPopupMenu {

    /**
     * Holds the glass pane hidden by show(), so it can be made visible again on close. It is null
     * when there is nothing to restore.
     */
    private Component fGlass;

    /**
     * False by default, so callers must call dispose() themselves unless they turn this on.
     */
    private boolean fCleanupUponClose;

    public MJPopupMenu() {
        super();
        addPopupMenuListener(new CloseListener());
    }

    public MJPopupMenu(String name) {
        super(name);
        addPopupMenuListener(new CloseListener());
    }

    public JMenuItem add(Action action) {
        // Create a menu item that is backed up to the given Action
        MJMenuItem menuItem = new MJMenuItem(action);
        removeMnemonic(menuItem);
        super.add(menuItem);
        return menuItem;
    }

    public JMenuItem add(JMenuItem jmenuitem) {
        removeMnemonic(jmenuitem);
        return super.add(jmenuitem);
    }

    /**
     * Strips mnemonics from the whole tree, recursing into submenus. Items added or inserted into
     * this popup then show no mnemonic.
     */
    static void removeMnemonic(MenuElement me) {
        if (me instanceof JMenuItem) {
            final int mnemonic =  ((JMenuItem)me).getMnemonic();
            // Zero means no mnemonic, and the item's text is then left alone.
            if (mnemonic != 0) {
                ((JMenuItem)me).setMnemonic('\0');
                // Also remove the mnemonic from the item text
                final String text = ((JMenuItem)me).getText();
                final String newText = MJUtilities.removeMnemonicText(text, mnemonic);
                // The identity check calls setText only when a different string instance is
                // returned.
                if (newText != text) {
                    ((JMenuItem)me).setText(newText);
                }
            }
        }
        MenuElement[] children = me.getSubElements();
        if (children != null) {
            for (int i=0 ;i<children.length ;i++)
                removeMnemonic(children[i]);
        }
    }

    /**
     * Walks the parent chain. Only an MJPopupMenu counts as a context menu, not a plain
     * JPopupMenu.
     */
    static boolean isInContextMenu(Container cont) {
        if (cont == null) {
            return false;
        }
        if (cont instanceof MJPopupMenu) {
            return true;
        } else {
            return isInContextMenu(cont.getParent());
        }
    }

    public void insert(Action action, int index) {
        MJMenuItem menuItem = new MJMenuItem(action);
        removeMnemonic(menuItem);
        super.insert(menuItem, index);
    }

    public void insert(Component component, int index) {
        if (component instanceof MenuElement) {
            removeMnemonic((MenuElement)component);
        }
        super.insert(component, index);
    }

    public void dispose() {
        dispose(this);
    }

    /**
     * Disposes only direct children that are menus or buttons. Other components are left as they
     * are.
     */
    public static void dispose(JPopupMenu popup) {
        final int count = popup.getComponentCount();
        for(int i=0;i<count;i++) {
            final Component comp = popup.getComponent(i);
            if(comp instanceof JMenu) {
               MJMenu.dispose((JMenu)comp);
            } else if(comp instanceof AbstractButton) {
                MJUtilities.dispose((AbstractButton)comp);
            }
        }
    }


    /** By default if you make very many temporary MJPopupMenu's, you should remember to call
      * dispose() on those that are no longer needed.  To make this process
      * easier, you can call setCleanupUponClose(true) and dispose() will be called automatically
      * when the menu closes.
      */
    public void setCleanupUponClose(boolean b) {
        fCleanupUponClose = b;
    }

    // Hide a visible glass pane of the invoker's frame while the popup is showing;
    // it is made visible again when the popup closes.
    public void show(java.awt.Component invoker, int x, int y) {
        Component c = SwingUtilities.getRoot( invoker );
        // Only a JFrame root has its glass pane handled. Other roots show the popup without any
        // change.
        if(c instanceof JFrame) {
            JFrame frame = (JFrame)c;
            fGlass = frame.getGlassPane();

            if(fGlass.isVisible()) {
                fGlass.setVisible(false);
            } else {
                fGlass = null;
            }
        }

        super.show(invoker, x, y);
    }

    private class CloseListener implements PopupMenuListener {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
             if(fGlass != null) {
                fGlass.setVisible(true);
                fGlass = null;
             }

            if (fCleanupUponClose) {
                // Dispose on a later event dispatch pass, not on the current stack
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dispose();
                    }
                });
            }
        }
        
        public void popupMenuCanceled(PopupMenuEvent e) {}
    }
}
