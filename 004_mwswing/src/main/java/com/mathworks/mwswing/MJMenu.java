/*
 * Extends the Swing menu so that a label's ampersand sets the mnemonic, actions added or inserted
 * become MJMenuItem instances, and items added while this menu sits in a context menu lose their
 * mnemonics. Item additions and popup creation are bracketed by BareSwingDetector.exempt and
 * reinstate around the superclass call. Under the Windows look and feel, updateUI installs a
 * nested UI that shifts submenu text past the check icon. With the Vista appearance, that UI also
 * attaches a listener that widens margins while the menu is in a menu bar and restores them when
 * it leaves. The static dispose walks nested menus depth first, removing menu listeners and
 * disposing button items.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsMenuUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.MenuListener;

/**
 * Subclass of JMenu which fixes some MATLAB-specific functionality.
 */
public class MJMenu extends JMenu
{
    /**
     * Set to TRUE while the widened Vista margins are applied and cleared when they are restored,
     * so the margins are widened only once per stay in a menu bar.
     */
    public static final String CORRECTED_WINDOWS_MARGINS_CLIENT_PROPERTY = "correctedWindowsMargins";

    private static final String BASE_NAME = "Menu";

    /**
     * Constructor.
     */
    public MJMenu() {}

    /**
     * Constructor.
     * @param action Action.
     */
    public MJMenu(Action action)
    {
        super(action);
    }

    /**
     * Constructor.
     * @param label Text.
     */
    public MJMenu(String label)
    {
        // Routing through setText strips the ampersand from the displayed text and derives the
        // mnemonic from the raw label.
        setText(label);
    }

    /**
     * Constructor.
     * @param label A <code>String</code> specifying the menu's text
     * @param tearOff A boolean specifying whether the menu can be torn off
     */
    public MJMenu(String label, boolean tearOff)
    {
        super(label, tearOff);
        // The superclass stores the raw label; calling setText again replaces it with the
        // ampersand-free text and sets the mnemonic.
        setText(label);
    }

    @Override
    public void updateUI()
    {
        if (PlafUtils.isWindowsLookAndFeel()) {
            setUI(new MWindowsMenuUI());
        } else {
            super.updateUI();
        }
    }

    /**
     * With the Windows Vista appearance, disabled menus use the "Menu.foreground"
     * color from the UIManager.
     */
    @Override
    public Color getForeground()
    {
        return (PlatformInfo.isWindowsVistaAppearance() && !isEnabled()) ? 
                UIManager.getColor("Menu.foreground") :
                super.getForeground();
    }

    @Override
    public JMenuItem add(Action action)
    {
        // Wrapping the action routes it through add(JMenuItem), so the context-menu mnemonic
        // removal and detector exemption still apply.
        return add(new MJMenuItem(action));
    }

    @Override
    public JMenuItem add(JMenuItem item)
    {
        removeMnemonicIfContextMenu(item);
        BareSwingDetector.exempt();
        item = super.add(item);
        BareSwingDetector.reinstate();
        return item;
    }

    @Override
    public JMenuItem insert(Action action, int pos)
    {
        return insert(new MJMenuItem(action), pos);
    }

    @Override
    public JMenuItem insert(JMenuItem item, int pos)
    {
        BareSwingDetector.exempt();
        super.insert(item, pos);
        BareSwingDetector.reinstate();
        // Unlike add, the mnemonic is removed after insertion here; either way the check is
        // against this menu's own parent.
        removeMnemonicIfContextMenu(item);
        return item;
    }

    private void removeMnemonicIfContextMenu(JMenuItem item)
    {
        if (MJPopupMenu.isInContextMenu(getParent())) {
            MJPopupMenu.removeMnemonic(item);
        }
    }

    @Override
    public void setText(String text) {
        if (text == null) {
            super.setText(null);
            // A null label also clears the mnemonic, so a stale key from earlier text cannot
            // trigger the menu.
            setMnemonic('\0');
        } else {
            super.setText(MJUtilities.exciseAmpersand(text));
            MJUtilities.setMnemonicFromText(this, text);
        }
    }

    @Override
    public void setAction(Action act) {
        // Captured before the superclass replaces it, so that clearing the action can tell whether
        // the previous action was an MJAbstractAction.
        Action oldAction = getAction();
        super.setAction(act);

        if (act == null) {
            if (oldAction instanceof MJAbstractAction) {
                // The name is reset to the base name only when the outgoing action was an
                // MJAbstractAction; other names are left untouched.
                setName(BASE_NAME);
            }
            return;
        }
        if(act.getValue(Action.SHORT_DESCRIPTION) != null) {
            // The superclass copies SHORT_DESCRIPTION into the tool tip; clearing it here means a
            // menu never shows the action's tool tip.
            setToolTipText(null);
        }
        Integer mnemonicIndex = (Integer) act.getValue("MnemonicIndex");
        if(mnemonicIndex != null) {
            setDisplayedMnemonicIndex(mnemonicIndex);
        }
        final String componentName = (String)act.getValue("ComponentName");
        if (componentName != null) {
            // For example, a ComponentName of "File" gives the component name "FileMenu".
            setName(componentName + BASE_NAME);
        }
    }

    @Override
    public JPopupMenu getPopupMenu()
    {
        BareSwingDetector.exempt();
        JPopupMenu popupMenu = super.getPopupMenu();
        BareSwingDetector.reinstate();
        return popupMenu;
    }

    /**
     * Call this when you're finished with an MJMenu. Releases the listeners of this menu
     * and disposes of its items and nested menus.
     */
    public void dispose() {
        dispose(this);
    }

    @Override
    protected void configurePropertiesFromAction(Action action)
    {
        super.configurePropertiesFromAction(action);
        //Mnemonic will be set to zero if Action value is not found
        Integer mKey = action == null ? null : (Integer)action.getValue(Action.MNEMONIC_KEY);
        // A null action, or one without MNEMONIC_KEY, sets the mnemonic to 0, so a mnemonic from a
        // previous action is not kept.
        setMnemonic(mKey == null ? 0 : mKey.intValue());
    }

    public static void dispose(JMenu menu) {
        // The menu itself is disposed first, then its listeners are removed, and then each child
        // is handled by type.
        MJUtilities.dispose(menu);
        MenuListener[] listeners = menu.getMenuListeners();
        for (MenuListener listener : listeners) {
            menu.removeMenuListener(listener);
        }
        int count = menu.getMenuComponentCount();
        for (int i = 0; i < count; i++) {
            Component menuComponent = menu.getMenuComponent(i);
            // The MJMenu test must come before the JMenu test; each nested menu recurses into this
            // same method, giving a depth-first teardown.
            if (menuComponent instanceof MJMenu) {
                ((MJMenu)menuComponent).dispose();
            } else if (menuComponent instanceof JMenu) {
                dispose((JMenu)menuComponent);
            } else if (menuComponent instanceof AbstractButton) {
                MJUtilities.dispose((AbstractButton)menuComponent);
            }
        }
    }

    /**
     * Windows menu UI which corrects menu bar margins for the Vista appearance and
     * aligns the text of submenus without icons.
     */
    private static class MWindowsMenuUI extends WindowsMenuUI
    {
        /**
         * Stays null unless the Vista appearance was active when the listeners were installed.
         */
        private PropertyChangeListener fVistaPropertyListener; 

        @Override
        protected void installListeners()
        {
            if (PlatformInfo.isWindowsVistaAppearance()) {
                fVistaPropertyListener = new WindowsVistaPropertyChangeListener();
                menuItem.addPropertyChangeListener(fVistaPropertyListener);
            }
            super.installListeners();
        }

        @Override
        protected void uninstallListeners()
        {
            // Nulling the field after removal makes a second uninstall a no-op.
            if (fVistaPropertyListener != null) {
                menuItem.removePropertyChangeListener(fVistaPropertyListener);
                fVistaPropertyListener = null;
            }
            super.uninstallListeners();
        }

        @Override
        protected void paintText(Graphics gr, JMenuItem jMenuItem, Rectangle textRect, String text)
        {
            final JMenu menu = (JMenu) jMenuItem;

            // Leave room for the check icon when a submenu has no icon of its own
            if (!menu.isTopLevelMenu() && menu.getIcon() == null) {
                // The text start is computed from scratch, for example left inset 2, gap 4 and
                // check icon width 16 give x = 2 + 4 + 16 + 4 = 26.
                textRect.x = jMenuItem.getInsets().left + defaultTextIconGap + checkIcon.getIconWidth() + defaultTextIconGap;
            }

            super.paintText(gr, jMenuItem, textRect, text);
        }
    }

    private static class WindowsVistaPropertyChangeListener implements PropertyChangeListener {

        /**
         * Holds the margin saved when the widening was applied, so the same listener must handle
         * both entering and leaving the menu bar.
         */
        private Insets fOriginalMargin;
        
        public void propertyChange(final PropertyChangeEvent event) {
            // Swing fires "ancestor" when the component is added to or removed from a parent; the
            // new value is the new parent, or null on removal, which counts as leaving the menu
            // bar.
            if (event.getPropertyName().equals("ancestor")) {
                correctWindowsMenuBarMargins((JMenu) event.getSource(), event.getNewValue() instanceof JMenuBar);
            }
        }
        
        private void correctWindowsMenuBarMargins(final JMenu menu, final boolean inMenuBar) {
            /*
             * When the menu is placed in a menu bar, enlarge its margins to a minimum
             * size and remember the original ones; restore them when it leaves the menu bar.
             */
            if (shouldAddCorrectedMargins(menu, inMenuBar)) {
                final Insets originalMargin = menu.getMargin();
                // With a null margin nothing is saved and the flag stays unset, so the next time
                // the menu enters a menu bar the widening is tried again.
                if (originalMargin != null) {
                    fOriginalMargin = originalMargin;
                    // Each side is raised to at least 4 pixels, 5 at the bottom; for example, (2,
                    // 6, 2, 6) becomes (4, 6, 5, 6).
                    menu.setMargin(new Insets(Math.max(originalMargin.top, 4),
                            Math.max(originalMargin.left, 4),
                            Math.max(originalMargin.bottom, 5),
                            Math.max(originalMargin.right,4)));
                    menu.putClientProperty(CORRECTED_WINDOWS_MARGINS_CLIENT_PROPERTY,
                            Boolean.TRUE);
                }
            } else if (shouldRemoveCorrectedMargins(menu, inMenuBar)) {
                // Restores the margin saved when the widening was applied.
                menu.setMargin(fOriginalMargin);
                menu.putClientProperty(CORRECTED_WINDOWS_MARGINS_CLIENT_PROPERTY,
                        null);
            }
        }
        
        private static boolean shouldAddCorrectedMargins(
                final JMenu menu, final boolean inMenuBar) {
            // The client property, not the listener field, records whether widening is active, so
            // repeated "ancestor" events inside a menu bar do not overwrite the saved margin.
            return inMenuBar && menu.getClientProperty(
                    CORRECTED_WINDOWS_MARGINS_CLIENT_PROPERTY) == null;
        }

        private static boolean shouldRemoveCorrectedMargins(
                final JMenu menu, final boolean inMenuBar) {
            return !inMenuBar && menu.getClientProperty(
                    CORRECTED_WINDOWS_MARGINS_CLIENT_PROPERTY) != null;
        }
        
    }
}
