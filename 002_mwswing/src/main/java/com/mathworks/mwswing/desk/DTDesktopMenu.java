/*
 * Builds and maintains a frame's Desktop menu, whose items depend on the frame type, the current
 * client or selection, the desktop's singleton clients, the available toolbars and the document
 * container. The menu is one flat list split into regions that index counters track: client dock,
 * move and resize items at the top; layout items and singleton toggles on the main frame; then
 * toolbar toggles and the status bar and titles toggles, with the document bar submenu appended at
 * the end. setClient, the singleton-list callbacks, mainFrameCreated/mainFrameDestroyed and
 * setDocumentContainer each insert or remove items and shift the counters so the later regions
 * stay addressable. Toolbar toggles are added lazily when the menu opens and dropped on the next
 * setClient, and the layout and document bar submenus rebuild their contents each time they open.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Listens to the desktop's singleton list only when built for the main frame; other frames never
 * register, and dispose unregisters on the same condition.
 */
class DTDesktopMenu extends MJMenu implements MenuListener, DTNotifyingList.Listener<DTClient> {
    
    protected Desktop fDesktop;
    protected DTFrame fFrame;
    protected DTClient fClient;
    protected DTGroup fGroup;
    protected DTDocumentContainer fDocumentContainer;
    
    protected MJMenu fLayoutMenu;
    protected MJMenu fDocumentBarMenu;
    
    protected MJMenuItem fStartDesktopItem;
    protected JMenuItem fStatusBarToggleItem;
    protected JSeparator fStartDesktopSeparator;
    
    /**
     * Number of client-specific items at the top of the menu, counting their trailing separator
     * when there is at least one item.
     */
    protected int fClientItemCount;
    /**
     * Index of the first singleton toggle. It is 4 plus fClientItemCount, because on the main
     * frame the layout submenu, save, organize and a separator sit between the client items and
     * the singletons.
     */
    protected int fFirstSingletonIndex;
    /**
     * Insertion point for toolbar toggles. After toggles are added it points just past the last
     * one, so setClient removes them by stepping backwards from here.
     */
    protected int fToolBarItemIndex;
    /**
     * Cleared by setClient so the next menuSelected rebuilds toolbar toggles for the new client.
     */
    protected boolean fToolBarItemsAdded;
    /**
     * How many toolbar toggles are currently in the menu, which is what setClient removes.
     */
    protected int fClientToolBarItemCount;

    protected Action fOrganizeLayoutsAction;

    public DTDesktopMenu(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
        super(Desktop.sRes.getString("menu.Desktop"));
        setName("DesktopMenu");
        DTMenuMergeTag.DESKTOP.setTag(this);
    
        fDesktop = desktop;
        fFrame = frame;
        fGroup = group;
        
        if(fFrame.isMainFrame()) {
            fLayoutMenu = new LayoutMenu();

            add(fLayoutMenu);
            add(new SaveLayoutAction());

            fOrganizeLayoutsAction = new OrganizeLayoutsAction();
            add(fOrganizeLayoutsAction);

            addSeparator();
            // Counts the layout submenu, save item, organize item and separator just added.
            fFirstSingletonIndex = 4;

            DTNotifyingList<DTClient> singletons = fDesktop.getSingletons();
            singletons.addListener(this);
            // The trailing separator is added only if singletons already exist; clientAdded adds
            // it when the first one arrives later.
            if(singletons.size() > 0) {
                int count = singletons.size();
                for(int k = 0; k < count; k++) {
                    DTClient client2 = singletons.get(k);
                    add(new MJCheckBoxMenuItem(client2.getToggleAction()));
                }
                addSeparator();
            }
        }
        else if(!fDesktop.hasMainFrame() && fDesktop.canHaveMainFrame()) {
            // Without a main frame, a frame that could host one offers an item that creates it;
            // mainFrameCreated removes this item and its separator again.
            fStartDesktopItem = new MJMenuItem(Desktop.sRes.getString("menuitem.StartDesktop"));
            fStartDesktopItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fDesktop.initMainFrame(false);
                }
            });
            add(fStartDesktopItem);
            fStartDesktopSeparator = new JSeparator();
            add(fStartDesktopSeparator);
        }
        
        // setClient prepends the client items, and the toolbar index is then taken from the full
        // count. Toolbar toggles therefore land after everything added so far and before the
        // status bar toggle; the index setClient adjusted is overwritten here.
        setClient(client);
        fToolBarItemIndex = getMenuComponentCount();
        fStatusBarToggleItem = new MJCheckBoxMenuItem(fFrame.getToggleStatusBarAction());
        // No status bar toggle on Macintosh, although the item is still created and menuSelected
        // still updates it.
        if(!PlatformInfo.isMacintosh())
            add(fStatusBarToggleItem);
        // The main frame is treated as a DTMultipleClientFrame, so the titles toggle comes from
        // that type.
        if(fFrame.isMainFrame())
            add(new MJCheckBoxMenuItem(((DTMultipleClientFrame)fFrame).getToggleTitlesAction()));
        
        addMenuListener(this);
    }
    
    void setClient(DTClient client) {
        // Passing the current non-null client again changes nothing; refreshClient clears fClient
        // to force a full rebuild.
        if(client == fClient && fClient != null)
            return;
        
        fClient = client;
        
        // The client items are about to be removed from above the toolbar toggles, so the toolbar
        // index moves up by their count first.
        fToolBarItemIndex -= fClientItemCount;
        
        // The client items occupy the top of the menu, so removing index 0 repeatedly clears
        // exactly that many.
        if(fClientItemCount > 0) {
            for(; fClientItemCount > 0; fClientItemCount--) {
                Component comp = getMenuComponent(0);
                remove(0);
                if(comp instanceof JMenuItem)
                    MJUtilities.dispose((AbstractButton)comp);
            }
        }
        
        if(fClientToolBarItemCount > 0) {
            for(; fClientToolBarItemCount > 0; fClientToolBarItemCount--) {
                // Toolbar toggles sit directly before fToolBarItemIndex, so the pre-decrement
                // walks backwards through them. For example, an index of 9 with 2 toggles removes
                // positions 8 and 7 and leaves the index at 7.
                Component comp = getMenuComponent(--fToolBarItemIndex);
                remove(fToolBarItemIndex);
                if(comp instanceof JMenuItem)
                    MJUtilities.dispose((AbstractButton)comp);
            }
        }
        
        // Forces menuSelected to add the toggles that fit the new client.
        fToolBarItemsAdded = false;
        
        // Without a client, the group comes from the frame's selection, which requires the frame
        // to be a DTMultipleClientFrame for the cast.
        DTGroup group = null;
        if(fClient != null)
            group = fClient.getGroup();
        else {
            DTSelectable selection = ((DTMultipleClientFrame)fFrame).getSelection();
            if(selection instanceof DTGroup)
                group = (DTGroup)selection;
        }
        // Every item is inserted at index 0, pushing earlier ones down, so the final order is the
        // reverse of the code: container undock, client dock/undock, dock-all, group dock/undock,
        // client move, group move, client resize, group resize.
        if(fFrame.isMainFrame() && !PlatformInfo.isMacintosh() && group != null &&
           group.getLocation() != null) {
            insert(group.getResizeAction(), 0);
            fClientItemCount++;
        }
        if(fClient != null && fFrame instanceof DTMultipleClientFrame && 
           !PlatformInfo.isMacintosh()) {
            insert(fClient.getResizeAction(), 0);
            fClientItemCount++;
        }
        if(fFrame.isMainFrame() && !PlatformInfo.isMacintosh() && group != null &&
           group.getLocation() != null) {
            insert(group.getMoveAction(), 0);
            fClientItemCount++;
        }
        if(fClient != null && fFrame instanceof DTMultipleClientFrame &&
           !PlatformInfo.isMacintosh()) {
            insert(fClient.getMoveAction(), 0);
            fClientItemCount++;
        }
        // Group docking is offered only when a main frame exists to dock into.
        if(fDesktop.hasMainFrame() && 
           fFrame instanceof DTMultipleClientFrame &&
           (fClient == null || fClient.isDockable())) {
            // Here the group falls back to the constructor's fGroup rather than the selection used
            // above.
            group = fClient != null ? fClient.getGroup() : fGroup;
            if(group != null && group.getTitle() != null &&
               group.getLocation() != null) {
                insert(group.getLocation().isDocked() ? group.getUndockAction() :
                       group.getDockAction(), 0);
                fClientItemCount++;
            }
        }
        if(fClient != null && fClient.getGroup() != null && 
           fFrame instanceof DTSingleClientFrame) {
            insert(fClient.getGroup().getDockAllAction(), 0);
            fClientItemCount++;
        }
        // A singleton client gets dock or undock only if a main frame exists or it belongs to a
        // group.
        if(fClient != null && fClient.isDockable() && 
           fClient.getLocation() != null &&
           (!fClient.isSingleton() || fDesktop.hasMainFrame() || fClient.getGroup() != null)) {
            insert(fClient.getLocation().isDocked() ? fClient.getUndockAction() :
                   fClient.getDockAction(), 0);
            fClientItemCount++;
        }
        // Inserted last so it ends at index 0, the position setDocumentContainer checks when
        // removing it.
        if(fClient == null && fFrame.isMainFrame()) {
            DTSelectable selection = ((DTMultipleClientFrame)fFrame).getSelection();
            if(selection instanceof DTDocumentContainer) {
                DTDocumentContainer container = (DTDocumentContainer)selection;
                if(container.getGroup() != null) {
                    insert(container.getGroup().getUndockAction(), 0);
                    fClientItemCount++;
                }
            }
        }
        // The separator goes after the client items and is counted with them. For example, with
        // only client move and resize inserted the count goes from 2 to 3, and
        // fFirstSingletonIndex becomes 7.
        if(fClientItemCount > 0)
            insertSeparator(fClientItemCount++);
        
        // Shifts the singleton and toolbar regions down by the number of items now at the top.
        fFirstSingletonIndex = 4 + fClientItemCount;
        fToolBarItemIndex += fClientItemCount;
    }
    
    void refreshClient(DTClient client) {
        // Clearing fClient defeats the early return in setClient, so the items are rebuilt for the
        // same client, for instance after the main frame appears or goes away.
        fClient = null;
        setClient(client);
    }
    
    void mainFrameCreated() {
        // The start item and its separator sit above the toolbar region, so removing both moves
        // the toolbar index up by 2; the client items are then rebuilt because several conditions
        // depend on hasMainFrame.
        if(fStartDesktopItem != null) {
            remove(fStartDesktopItem);
            remove(fStartDesktopSeparator);
            fStartDesktopItem = null;
            fStartDesktopSeparator = null;
            fToolBarItemIndex -= 2;
        }
        
        refreshClient(fClient);
    }
    
    void mainFrameDestroyed() {
        // Rebuilds first so that fClientItemCount reflects the no-main-frame conditions, because
        // that count is where the start item is placed.
        refreshClient(fClient);
        if(fStartDesktopItem == null) {
            fStartDesktopItem = new MJMenuItem(Desktop.sRes.getString(
                "menuitem.StartDesktop")
            );
            fStartDesktopItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fDesktop.initMainFrame(false);
                }
            });
            // The separator is inserted first, and then the item goes above it just below the
            // client items, giving the item followed by the separator.
            insertSeparator(fClientItemCount);
            // Kept so mainFrameCreated can remove exactly this separator later.
            fStartDesktopSeparator = (JSeparator)getMenuComponent(fClientItemCount);
            insert(fStartDesktopItem, fClientItemCount);
            // Two components were added above the toolbar region.
            fToolBarItemIndex += 2;
        }
    }
    
    void setDocumentContainer(DTDocumentContainer container) {
        if(fDocumentContainer == container)
            return;
        
        DTDocumentContainer oldContainer = fDocumentContainer;
        fDocumentContainer = container;
        
        // The container's undock item is only added by setClient when there is no client, and only
        // at index 0, so just that position is checked.
        if(oldContainer != null && oldContainer.getGroup() != null && fClient == null &&
           fClientItemCount > 0) {
            Component comp = getMenuComponent(0);
            if(comp instanceof JMenuItem && ((JMenuItem)comp).getAction() ==
               oldContainer.getGroup().getUndockAction()) {
                remove(0);
                fClientItemCount--;
                fFirstSingletonIndex--;
                fToolBarItemIndex--;
                // Only the client separator is left, so it is removed as well and the client
                // region becomes empty.
                if(fClientItemCount == 1) {
                    remove(0);
                    fClientItemCount = 0;
                    fFirstSingletonIndex--;
                    fToolBarItemIndex--;
                }
            }
        }
        
        // The document bar submenu is appended at the very end, after the toolbar and status
        // items.
        boolean containerVisible = fDocumentContainer != null;
        if(!containerVisible && fDocumentBarMenu != null) {
            remove(fDocumentBarMenu);
            fDocumentBarMenu = null;
        } else if(containerVisible && fDocumentBarMenu == null) {
            fDocumentBarMenu = new DocumentBarMenu();
            add(fDocumentBarMenu);
        }
    }
    
    public void dispose() {
        super.dispose();
        if(fFrame.isMainFrame()) {
            // Matches the registration made in the constructor only for the main frame.
            fDesktop.getSingletons().removeListener(this);
        }
    }
    
    public void clientAdded(DTClient client, int index) {
        // The list index is relative to the singleton block, so it is offset by
        // fFirstSingletonIndex.
        add(new MJCheckBoxMenuItem(client.getToggleAction()), fFirstSingletonIndex + index);
        // The toolbar toggles follow the singleton block, so their position moves down with it.
        fToolBarItemIndex++;
        // When the first singleton arrives, the block needs its trailing separator. For example,
        // with fFirstSingletonIndex at 4, the toggle goes to 4 and the separator to 5.
        if(fDesktop.getSingletons().size() == 1) {
            add(new JSeparator(), fFirstSingletonIndex + 1);
            fToolBarItemIndex++;
        }
    }
    
    public void clientRemoved(DTClient client, int index) {
        int realIndex = fFirstSingletonIndex + index;
        // Assumes the position holds the singleton's checkbox item, as built by clientAdded and
        // the constructor.
        JMenuItem component = (JMenuItem)getMenuComponent(realIndex);
        remove(realIndex);
        fToolBarItemIndex--;
        MJUtilities.dispose(component);
        // With no toggles left, the block's separator has shifted up to fFirstSingletonIndex and
        // is removed too.
        if(fDesktop.getSingletons().isEmpty()) {
            remove(fFirstSingletonIndex);
            fToolBarItemIndex--;
        }
    }
    
    public void clientMoved(DTClient client, int fromClient, int toClient) {
        fromClient = fFirstSingletonIndex + fromClient;
        toClient = fFirstSingletonIndex + toClient;
        
        // A move keeps the number of items the same, so the toolbar index needs no change.
        Component comp = getMenuComponent(fromClient);
        remove(fromClient);
        add(comp, toClient);
    }
    
    /**
     * Reordering is not reflected in the menu; only single moves through clientMoved are.
     */
    public void clientsReordered(DTNotifyingList<DTClient> list) {}
    
    public void menuSelected(MenuEvent e) {
        // Enabling is recomputed on every open because the layout library can change between
        // openings.
        if(fLayoutMenu != null)
            fLayoutMenu.setEnabled(fDesktop.getLayoutLibrary().layoutCount() > 0);
        if(fOrganizeLayoutsAction != null) {
            fOrganizeLayoutsAction.setEnabled(fDesktop.getLayoutLibrary().
                userLayoutCount() > 0);
        }
        // Move and resize enabling depends on the current window state, so it is refreshed on
        // open.
        if(fClient != null) {
            fClient.getMoveAction().updateEnabling();
            fClient.getResizeAction().updateEnabling();
            DTGroup group = fClient.getGroup();
            if(group != null) {
                group.getMoveAction().updateEnabling();
                group.getResizeAction().updateEnabling();
            }
        }
        // Toolbar toggles are added once per client; setClient removes them and clears the flag.
        if(!fToolBarItemsAdded) {
            fClientToolBarItemCount = 0;
            // Frame-level toolbars are offered on the main frame or when there is no client.
            if(fFrame.isMainFrame() || fClient == null) {
                fClientToolBarItemCount += addToolBarToggles(fFrame.getToolBarContainer());
                if(fFrame.isMainFrame()) {
                    DTSelectable selection = ((DTMultipleClientFrame)fFrame).getSelection();
                    // A selected group or document area also contributes the toolbars of its
                    // internal frame.
                    if(selection instanceof DTGroup || selection instanceof DTDocuments) {
                        DTInternalFrame iframe = ((DTOccupant)selection).getInternalFrame();
                        fClientToolBarItemCount += addToolBarToggles(iframe.getToolBarContainer());
                    }
                }
            }
            // Which container supplies client toolbars depends on the frame: the client's own
            // internal frame in a single-client frame, otherwise the group's and, on the main
            // frame, the client's.
            if(fClient != null && fClient.offerToolBarToggles()) {
                if(fFrame instanceof DTSingleClientFrame)
                    fClientToolBarItemCount += addToolBarToggles(fClient.getInternalFrame().getToolBarContainer());
                else {
                    DTGroup group = fClient.getGroup();
                    // Non-singleton clients in a group with a document container expose that
                    // group's toolbars.
                    if(!fClient.isSingleton() && group != null && group.hasDocumentContainer())
                        fClientToolBarItemCount += addToolBarToggles(group.getInternalFrame().getToolBarContainer());
                    if(fFrame.isMainFrame() && fClient.getToolBars().length > 0)
                        fClientToolBarItemCount += addToolBarToggles(fClient.getInternalFrame().getToolBarContainer());
                }
            }
            fToolBarItemsAdded = true;
        }
        // The flag is true when the frame has a status bar that is not currently visible, and the
        // toggle item is shown and enabled only in that case.
        boolean statusBarVisible = fFrame.hasStatusBar() &&
            !fFrame.isStatusBarVisible();
        fStatusBarToggleItem.setVisible(statusBarVisible);
        fStatusBarToggleItem.setEnabled(statusBarVisible);
        // On other frames, when nothing follows the toolbar position, the separator just before it
        // would be left dangling and is hidden. The range checks keep getMenuComponent within
        // bounds.
        if(!fFrame.isMainFrame() && fToolBarItemIndex > 0 && 
           fToolBarItemIndex <= getMenuComponentCount() && fClientToolBarItemCount == 0 &&
           !statusBarVisible && fDocumentBarMenu == null &&
           getMenuComponent(fToolBarItemIndex - 1) instanceof JSeparator)
            getMenuComponent(fToolBarItemIndex - 1).setVisible(false);
    }
    
    /**
     * Inserts one toggle per toolbar at the toolbar index and advances it, so the toggles keep the
     * container's order and the index ends just past them. A null container adds nothing and
     * returns 0.
     */
    private int addToolBarToggles(DTToolBarContainer container) {
        if(container == null)
            return 0;
        int count = container.getToolBarCount();
        for(int k = 0; k < count; k++)
            add(new MJCheckBoxMenuItem(container.getToggleAction(k)), fToolBarItemIndex++);
        return container.getToolBarCount();
    }
    
    /**
     * Items are kept when the menu closes; only setClient clears the client and toolbar regions.
     */
    public void menuDeselected(MenuEvent e) {}
    public void menuCanceled(MenuEvent e) {}
    
    /**
     * Rebuilds its items from the layout library each time it opens and empties itself on close or
     * cancel, so it always reflects the current layouts.
     */
    class LayoutMenu extends MJMenu implements MenuListener {
        
        LayoutMenu() {
            super(Desktop.sRes.getString("menu.DesktopLayout"));
            addMenuListener(this);
        }
        
        public void menuSelected(MenuEvent e) {
            DTLayoutLibrary library = fDesktop.getLayoutLibrary();
            // A separator goes before the first user layout, but only when factory layouts exist.
            // For example, two factory layouts and one user layout give F, F, separator, U.
            boolean showSeparator = library.factoryLayoutCount() > 0;
            int count = library.layoutCount();
            for(int k = 0; k < count; k++) {
                if(showSeparator && library.isUserLayout(k)) {
                    addSeparator();
                    showSeparator = false;
                }
                add(new RestoreLayoutAction(k));
            }
        }
        
        /**
         * Clearing here lets the next menuSelected rebuild without duplicating items.
         */
        public void menuDeselected(MenuEvent e) {
            removeAll();
        }
        
        public void menuCanceled(MenuEvent e) {
            menuDeselected(e);
        }
    }
    
    /**
     * Prompts for a layout name with an editable combo box that lists the existing user layouts,
     * confirms overwrites, and saves through the desktop.
     */
    class SaveLayoutAction extends MJAbstractAction {
        
        SaveLayoutAction() {
            super(Desktop.sRes.getString("menuitem.SaveLayout"));
            setComponentName("SaveLayout");
        }
        
        public void actionPerformed(ActionEvent e) {
            final DTLayoutLibrary library = fDesktop.getLayoutLibrary();
            final MJComboBox comboBox = new MJComboBox();
            comboBox.setEditable(true);
            // Enter and Escape in the editor end the dialog directly. The listener climbs the
            // parent chain to the JOptionPane and sets OK or CANCEL as its value.
            comboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    int keyCode = e.getKeyCode();
                    if(keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_ESCAPE) {
                        Component comp = (Component)e.getSource();
                        while(!(comp instanceof JOptionPane) && comp != null)
                            comp = comp.getParent();
                        if(comp instanceof JOptionPane) {
                            int value;
                            if(keyCode == KeyEvent.VK_ENTER)
                                value = JOptionPane.OK_OPTION;
                            else
                                value = JOptionPane.CANCEL_OPTION;
                            ((JOptionPane)comp).setValue(new Integer(value));
                        }
                        // Consumed so the combo box does not also act on the key.
                        e.consume();
                    }
                }
            });
            int count = library.userLayoutCount();
            for(int k = 0; k < count; k++)
                comboBox.addItem(library.getUserLayoutName(k));
            // No selection, so the editor starts empty instead of showing the first existing name.
            comboBox.setSelectedIndex(-1);
            Component editorComp = comboBox.getEditor().getEditorComponent();
            // The document limits which characters a layout name may contain.
            if (editorComp instanceof JTextComponent) {
                ((JTextComponent)editorComp).setDocument(new LayoutNameDocument());
            }

            Object[] options = { Desktop.sRes.getString("message.EnterLayoutName"), comboBox };
            JOptionPane optionPane = new MJOptionPane(options, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION) {
                // Intercepts OK to confirm overwriting an existing user layout. Answering No
                // returns without calling super, so the value never changes and the dialog stays
                // open for another name.
                public void setValue(Object value) {
                    if(value instanceof Integer) {
                        int option = ((Integer)value).intValue();
                        if(option == JOptionPane.OK_OPTION) {
                            String selection = (String)comboBox.getSelectedItem();
                            if(selection == null)
                                selection = (String)comboBox.getEditor().getItem();
                            // The name is taken from the selected item, or from the editor text
                            // when nothing is selected.
                            if(selection != null && library.hasUserLayoutName(selection)) {
                                Object[] replaceArgs = { selection };
                                int response = MJOptionPane.showConfirmDialog(this,
                                    MessageFormat.format(Desktop.sRes.getString(
                                    "message.OverwriteLayout"), replaceArgs),
                                    Desktop.sRes.getString("title.LayoutExists"),
                                    JOptionPane.YES_NO_OPTION);
                                // Any answer other than No falls through and accepts the value.
                                if(response == JOptionPane.NO_OPTION)
                                    return;
                            }
                        }
                    }
                    super.setValue(value);
                }
            };
            // The focus target makes typing go straight into the combo box editor.
            MJDialog dialog = (MJDialog)optionPane.createDialog(getFrame(e), Desktop.sRes.getString(
                "title.SaveLayout"));
            dialog.setFocusTarget(comboBox.getEditor().getEditorComponent());
            dialog.show();
            // The value is read after show returns. Anything other than OK, including closing the
            // window, saves nothing.
            Object option = optionPane.getValue();
            if(option instanceof Integer) {
                int value = ((Integer)option).intValue();
                if(value == JOptionPane.OK_OPTION) {
                    String selection = (String)comboBox.getSelectedItem();
                    if(selection == null)
                        selection = (String)comboBox.getEditor().getItem();
                    // Empty names are ignored without a message.
                    if(selection != null && selection.length() > 0) {
                        boolean result = fDesktop.saveLayout(selection);
                        // saveLayout reports failure through its boolean result, which is shown as
                        // an error dialog.
                        if(!result) {
                            MJOptionPane.showMessageDialog(getFrame(e), Desktop.sRes.getString(
                                "error.FailureDuringSave"), Desktop.sRes.getString(
                                "title.LayoutSaveError"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        }
    }
    
    class OrganizeLayoutsAction extends MJAbstractAction {
        
        OrganizeLayoutsAction() {
            super(Desktop.sRes.getString("menuitem.OrganizeLayouts"));
            setComponentName("OrganizeLayouts");
        }
        
        public void actionPerformed(ActionEvent e) {
            DTLayoutLibrary library = fDesktop.getLayoutLibrary();
            new DTOrganizeLayoutsDialog(library, fDesktop, getFrame(e)).setVisible(true);
        }
    }
    
    /**
     * Restores the layout at a fixed library index; the item's name and component name come from
     * that layout's name when the action is created.
     */
    class RestoreLayoutAction extends MJAbstractAction {
        
        int fLayoutIndex;
        
        RestoreLayoutAction(int layoutIndex) {
            setName(fDesktop.getLayoutLibrary().getLayoutName(layoutIndex));
            setComponentName("RestoreLayout" + getName());
            fLayoutIndex = layoutIndex;
        }
        
        public void actionPerformed(ActionEvent e) {
            // Shows a wait cursor while the layout is restored, then puts back the previous
            // cursor.
            Cursor oldCursor = fFrame.getCursor();
            fFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fDesktop.restoreLayout(fLayoutIndex);
            fFrame.setCursor(oldCursor);
        }
    }
    
    /**
     * Rejects a whole insertion, including pasted text, if any character is not a Java identifier
     * part, a space, '.', '+', '-' or '&'. For example, "My Layout" is accepted, while "a/b" is
     * rejected in full with a beep.
     */
    class LayoutNameDocument extends PlainDocument {
        
        public void insertString(int offset, String str, AttributeSet attributes)
        throws BadLocationException {
            for(int k = 0; k < str.length(); k++) {
                char ch = str.charAt(k);
                if(!Character.isJavaIdentifierPart(ch) && ch != ' ' && ch != '.' && ch != '+' &&
                   ch != '-' && ch != '&') {
                    MJUtilities.beep();
                    return;
                }
            }
            super.insertString(offset, str, attributes);
        }
    }
    
    /**
     * Rebuilt on each opening from the current document container's bar actions; cleared after
     * closing.
     */
    class DocumentBarMenu extends MJMenu implements MenuListener {
        
        DocumentBarMenu() {
            super(Desktop.sRes.getString("menu.DocumentBar"));
            addMenuListener(this);
        }
        
        public void menuSelected(MenuEvent e) {
            if(fDocumentContainer == null)
                return;
            // The alphabetize and adjust-width items are added only when the bar provides those
            // actions.
            Action alphabetizeAction = fDocumentContainer.getDocumentBar().getAlphabetizeAction();
            if(alphabetizeAction != null)
                add(new MJCheckBoxMenuItem(alphabetizeAction));
            Action adjustWidthAction = fDocumentContainer.getDocumentBar().getAdjustWidthAction();
            if(adjustWidthAction != null) {
                // Adjusting the width is disabled when the bar is hidden or its position is
                // HIDE_DOCUMENT_BAR.
                if(!fDocumentContainer.getDocumentBar().isVisible() || 
                   fDocumentContainer.getBarPosition() == Desktop.HIDE_DOCUMENT_BAR)
                    adjustWidthAction.setEnabled(false);
                add(adjustWidthAction);
            }
            // Fresh submenus each time; they build their own items when first opened.
            add(new BarPositionMenu());
            add(new ButtonMoveMenu());
        }
        
        public void menuDeselected(MenuEvent e) {
            // Disposal and removal are posted to the event queue, so they run after the current
            // event has been handled rather than while the menu is closing.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dispose();
                    removeAll();
                }
            });
        }
        
        public void menuCanceled(MenuEvent e) {
            menuDeselected(e);
        }
    }
    
    /**
     * Radio items for the bar position, in one ButtonGroup so only one is checked. They are built
     * on first open and kept for the life of this submenu.
     */
    class BarPositionMenu extends MJMenu implements MenuListener {
        
        BarPositionMenu() {
            super(Desktop.sRes.getString("menu.BarPosition"));
            addMenuListener(this);
        }
        
        public void menuSelected(MenuEvent e) {
            // Relies on fDocumentContainer being non-null, which DocumentBarMenu checks before
            // creating this submenu.
            if(getMenuComponentCount() == 0) {
                // *** Add these actions to a button group
                ButtonGroup group = new ButtonGroup();
                MJRadioButtonMenuItem item = new MJRadioButtonMenuItem(fDocumentContainer.getBarToNorthAction());
                group.add(item);
                add(item);
                item = new MJRadioButtonMenuItem(fDocumentContainer.getBarToSouthAction());
                group.add(item);
                add(item);
                item = new MJRadioButtonMenuItem(fDocumentContainer.getBarToEastAction());
                group.add(item);
                add(item);
                item = new MJRadioButtonMenuItem(fDocumentContainer.getBarToWestAction());
                group.add(item);
                add(item);
                addSeparator();
                item = new MJRadioButtonMenuItem(fDocumentContainer.getBarHideAction());
                group.add(item);
                add(item);
            }
        }
        
        public void menuDeselected(MenuEvent e) {}
        
        public void menuCanceled(MenuEvent e) {}
    }
    
    /**
     * Offers the document bar's move actions for the selected document, or shows a disabled
     * generic entry when no move is possible.
     */
    class ButtonMoveMenu extends MJMenu implements MenuListener {
        
        ButtonMoveMenu() {
            assert fDocumentContainer != null;
            // The title names the selected document only when the bar is visible, not set to
            // HIDE_DOCUMENT_BAR, and has a selection; otherwise the menu is disabled.
            DTClient selected = fDocumentContainer.getDocumentBar().getSelectedDocument();
            if(fDocumentContainer.getDocumentBar().isVisible() && 
               fDocumentContainer.getBarPosition() != Desktop.HIDE_DOCUMENT_BAR && selected != null) {
                Object[] replaceArgs = { selected.getShortTitle() };
                setText(MessageFormat.format(Desktop.sRes.getString("menu.MoveThisOnBar"), replaceArgs));
            }  
            else {
                setText(Desktop.sRes.getString("menu.MoveOnBar"));
                setEnabled(false);
            }
            addMenuListener(this);
        }
        
        /**
         * Filled once on first open; later openings reuse the same items.
         */
        public void menuSelected(MenuEvent e) {
            if(getMenuComponentCount() != 0)
                return;
            
            Action[] actions =
                fDocumentContainer.getDocumentBar().getDocumentMoveActions();
            for(int k = 0; k < actions.length; k++)
                add(actions[k]);
        }
        
        public void menuDeselected(MenuEvent e) {}
        
        public void menuCanceled(MenuEvent e) {}
    }
}
