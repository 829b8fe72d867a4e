/*
 * A list of Action items that works as a menu, either as a standalone popup near an invoker or
 * embedded in a JMenu, and scrolls once it holds more than 20 rows. Each item is an ItemData entry
 * in a DefaultListModel that MenuRenderer draws as a menu item. Hovering selects the row under the
 * pointer, and a mouse release or Enter fires the selected item's action; a mnemonic key fires the
 * matching item. showPopup installs a PopupDismisser that cancels on Escape, on an outside press
 * or when the invoker's window deactivates, and hidePopup undoes it. addToMenu swaps Swing's popup
 * mouse grabber for MouseGrabber and adds a KeyDispatcher, and removeFromMenu restores both, so
 * the two calls must be paired.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.AWTEventListenerProxy;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ScrollablePopupList extends MJList
{
    /**
     * The component actually placed in the popup or menu, with this list as its view, so borders
     * and sizes are set on it rather than on the list.
     */
    private MJScrollPane fScrolledList;

    /**
     * Non-null only while a showPopup popup is up; fireAction and PopupDismisser use it to tell
     * popup mode from menu mode.
     */
    private MPopup fPopup;
    /**
     * Created by each showPopup and registered both as a window listener and as a toolkit-wide AWT
     * listener; hidePopup removes both registrations.
     */
    private PopupDismisser fPopupDismisser;
    /**
     * Kept so hidePopup can detach the dismisser from the same window it was added to.
     */
    private Window fInvokerWindow;

    private KeyDispatcher fKeyDispatcher;
    /**
     * Swing's grabber removed by addToMenu, held with its mask so removeFromMenu can re-register
     * it exactly as before.
     */
    private AWTEventListener fSavedMouseGrabber;
    private long fSavedGrabberMask;
    private AWTEventListener fMouseGrabber;

    /**
     * Used as the visible row count: with more items than this, the vertical scroll bar is enabled
     * and the viewport height is capped.
     */
    private static final int SCROLL_THRESHOLD = 20;

    /**
     * Item kinds stored in ItemData.iType; they pick the renderer panel and decide whether
     * fireAction toggles the action's selected state.
     */
    private static final int BASIC_ITEM = 1;
    private static final int CHECKBOX_ITEM = 2;
    private static final int RADIOBUTTON_ITEM = 3;

    /**
     * One model element per item; iAppendSeparator draws a separator below that item.
     */
    private class ItemData
    {
        Action iAction;
        int iType = BASIC_ITEM;
        boolean iAppendSeparator;
    }

    public ScrollablePopupList()
    {
        // The model must stay a DefaultListModel, because the add methods, addSeparator and
        // processKeyEvent all cast to it.
        super(new DefaultListModel());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        fScrolledList = new MJScrollPane(this);
        fScrolledList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Moving or dragging over a row selects it, which gives the menu-style highlight that the
        // release handler later fires.
        addMouseMotionListener(new MouseMotionListener()
        {
            public void mouseMoved(MouseEvent e)
            {
                highlightItem(e);
            }
            public void mouseDragged(MouseEvent e)
            {
                highlightItem(e);
            }
        });

        addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                // Fires whatever row is highlighted; since mouseExited clears the selection, a
                // release after leaving the list fires nothing.
                int index = getSelectedIndex();
                if (index != -1) {
                    fireAction(index);
                }
            }
            public void mouseExited(MouseEvent e)
            {
                clearSelection();
            }
            public void mouseEntered(MouseEvent e)
            {
                highlightItem(e);
            }
        });

        setCellRenderer(new MenuRenderer());
        // Sets the visible row count to 20, which both showPopup and
        // getPreferredScrollableViewportSize read back.
        setVisibleRowCount(SCROLL_THRESHOLD);
    }

    public ScrollablePopupList(Action[] actions)
    {
        // Every action becomes a basic item; a null array throws a NullPointerException when its
        // length is read.
        this();

        DefaultListModel model = (DefaultListModel)getModel();
        for (int i = 0; i < actions.length; i++) {
            ItemData data = new ItemData();
            data.iAction = actions[i];
            model.addElement(data);
        }
    }

    public void addItem(Action itemAction)
    {
        ItemData data = new ItemData();
        data.iAction = itemAction;
        ((DefaultListModel)getModel()).addElement(data);
    }

    public void addCheckBoxItem(Action itemAction)
    {
        ItemData data = new ItemData();
        data.iAction = itemAction;
        data.iType = CHECKBOX_ITEM;
        ((DefaultListModel)getModel()).addElement(data);
    }

    public void addRadioButtonItem(Action itemAction)
    {
        ItemData data = new ItemData();
        data.iAction = itemAction;
        data.iType = RADIOBUTTON_ITEM;
        ((DefaultListModel)getModel()).addElement(data);
    }

    public void addSeparator()
    {
        // Marks the most recently added item, so the separator is drawn below it. Call this only
        // after adding an item: on an empty model lastElement throws NoSuchElementException.
        ItemData data = (ItemData)((DefaultListModel)getModel()).lastElement();
        if (data != null) {
            data.iAppendSeparator = true;
        }
    }

    public void removeSeparator()
    {
        // Clears the flag on the last item only; separators set on earlier items remain.
        ItemData data = (ItemData)((DefaultListModel)getModel()).lastElement();
        if (data != null) {
            data.iAppendSeparator = false;
        }
    }

    public void addPopupMenuListener(PopupMenuListener item)
    {
        // Stored in the listenerList inherited from JComponent under PopupMenuListener.class,
        // which is where the fire methods look them up.
        listenerList.add(PopupMenuListener.class, item);
    }

    public void removePopupMenuListener(PopupMenuListener item)
    {
        listenerList.remove(PopupMenuListener.class, item);
    }

    public PopupMenuListener[] getPopupMenuListeners()
    {
        return listenerList.getListeners(PopupMenuListener.class);
    }

    public void showPopup(Component invoker, int x, int y)
    {
        // Applies the look-and-feel popup border when one is defined; otherwise the pane keeps its
        // current border, which may be the empty one set by addToMenu.
        Border usedBorder = UIManager.getBorder("PopupMenu.border");
        if (usedBorder != null) {
            fScrolledList.setBorder(usedBorder);
        }

        // make sure that scrollbar policy is reset
        int rowCount = getModel().getSize();
        // For example, 15 items with 20 visible rows give VERTICAL_SCROLLBAR_NEVER, while 25 items
        // give AS_NEEDED.
        fScrolledList.setVerticalScrollBarPolicy((rowCount <= getVisibleRowCount())
                ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
                : ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // The requested point and the pane's preferred size go to MJUtilities.getPopupLocation,
        // and the returned point is used as the popup's position.
        Point popupLocation = MJUtilities.getPopupLocation(invoker, fScrolledList.getPreferredSize(), new Point(x, y));

        // create the MPopup
        fPopup = MPopup.getPopup(invoker, fScrolledList, popupLocation.x, popupLocation.y);
        // Listeners are told after the popup is created but before it is shown.
        firePopupMenuWillBecomeVisible();

        // if the list lives in a window other than the invoker's, that window must be able to take focus
        Window w1 = SwingUtilities.windowForComponent(invoker);
        Window w2 = SwingUtilities.windowForComponent(this);
        if (w2 != null && w2 != w1) {
            w2.setFocusableWindowState(true);
        }

        // show popup and place focus inside of ScrollablePopupList
        fPopup.show();
        // Focus moves into the list so that processKeyEvent receives Enter and mnemonic keys.
        requestFocus();

        fPopupDismisser = new PopupDismisser();
        w1.addWindowListener(fPopupDismisser);
        // The dismisser is attached to the invoker's window, so deactivating that window cancels
        // the popup.
        fInvokerWindow = w1;

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Every key and mouse event in the application reaches the dismisser; the two masks are
        // separate bits, so adding them equals OR-ing them.
        toolkit.addAWTEventListener(fPopupDismisser, AWTEvent.KEY_EVENT_MASK + AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Listeners are detached before the popup is hidden, and fPopup is cleared last, so the
     * dismisser ignores any event that arrives afterwards. Callers must only invoke this while a
     * popup from showPopup is up.
     */
    private void hidePopup()
    {
        // remove dismisser listener
        Toolkit.getDefaultToolkit().removeAWTEventListener(fPopupDismisser);
        fInvokerWindow.removeWindowListener(fPopupDismisser);
        fInvokerWindow = null;

        // hide popup
        firePopupMenuWillBecomeInvisible();
        fPopup.hide();
        fPopup = null;
        fPopupDismisser = null;
    }

    public void addToMenu(JMenu menu)
    {
        // The enclosing menu draws its own border, so the pane's border is removed.
        fScrolledList.setBorder(BorderFactory.createEmptyBorder());
        menu.add(fScrolledList);

        // JMenu.add puts the pane into the menu's JPopupMenu, so the parent is that popup. Its
        // size becomes the pane's preferred size plus the popup insets: a 200x300 pane with
        // 2-pixel insets on each side gives 204x304.
        JPopupMenu mainMenu = (JPopupMenu)fScrolledList.getParent();
        Dimension preferredSize = fScrolledList.getPreferredSize();
        Insets insets = mainMenu.getInsets();
        preferredSize.width += (insets.left + insets.right);
        preferredSize.height += (insets.top + insets.bottom);
        mainMenu.setPopupSize(preferredSize);

        // replace the Swing popup mouse grabber with our own while the list is in the menu
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        
        // Toolkit listeners come back wrapped in AWTEventListenerProxy objects that carry the
        // event mask, and Swing's grabber is recognised by its class name. If none matches,
        // fSavedMouseGrabber stays null and removeFromMenu skips the restore.
        AWTEventListener[] listeners = toolkit.getAWTEventListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof AWTEventListenerProxy) {
                if ("javax.swing.plaf.basic.BasicPopupMenuUI$MouseGrabber".equals(((AWTEventListenerProxy)listeners[i]).getListener().getClass().getName())) {
                    fSavedMouseGrabber = listeners[i];
                    fSavedGrabberMask = ((AWTEventListenerProxy)listeners[i]).getEventMask();
                    
                    toolkit.removeAWTEventListener(fSavedMouseGrabber);
                    
                    fMouseGrabber = new MouseGrabber();
                    // The replacement grabber listens to both press/release and motion events so
                    // that it can forward drags as well as releases.
                    toolkit.addAWTEventListener(fMouseGrabber, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
                }
            }
        }

        // Without this dispatcher, keys would go to the menu's focus owner rather than to the
        // list.
        fKeyDispatcher = new KeyDispatcher();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(fKeyDispatcher);
    }

    public void removeFromMenu(JMenu menu)
    {
        menu.remove(fScrolledList);

        // The restore happens only when addToMenu actually replaced a grabber.
        if (fSavedMouseGrabber != null) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();

            toolkit.removeAWTEventListener(fMouseGrabber);
            toolkit.addAWTEventListener(fSavedMouseGrabber, fSavedGrabberMask);
            fSavedMouseGrabber = null;
        }

        if (fKeyDispatcher != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(fKeyDispatcher);
            fKeyDispatcher = null;
        }
    }

    public void processKeyEvent(KeyEvent e)
    {
        // Only KEY_PRESSED is acted on. Enter with a selected row fires that row; any other key,
        // or Enter with nothing selected, is matched against each action's MNEMONIC_KEY. For
        // example, a mnemonic of KeyEvent.VK_S fires the first item whose mnemonic equals that
        // code.
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            int index = getSelectedIndex();
            int key = e.getKeyCode();

            boolean simulateKeyTyped = (key != KeyEvent.VK_ENTER || index == -1);
            if (!simulateKeyTyped) {
                fireAction(index);
                e.consume();
            }
            else {
                DefaultListModel model = (DefaultListModel)getModel();

                for (int i = 0; i < model.getSize(); i++)
                {
                    ItemData data = (ItemData)model.getElementAt(i);

                    // Each item's action must be non-null, since getValue is called on it for
                    // every row scanned.
                    Integer mnemonic = (Integer)data.iAction.getValue(Action.MNEMONIC_KEY);
                    if (mnemonic != null && mnemonic.intValue() == key) {
                        fireAction(i);
                        e.consume();
                        break;
                    }
                }
            }
        }

        if (!e.isConsumed()) {
            // Unconsumed keys, such as the arrow keys, fall through to JList's own handling and
            // move the selection.
            super.processKeyEvent(e);
        }
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        // Starts from the full preferred size. With more rows than visible, the height becomes the
        // combined bounds of rows 0 to 19; for example, 30 rows of 18 pixels give 360.
        Dimension size = getPreferredSize();

        int visibleRowCount = getVisibleRowCount();
        if (getModel().getSize() > visibleRowCount) {
            size.height = getCellBounds(0, visibleRowCount-1).height;
        }

        // The height is then capped at the screen height minus 10 pixels.
        int availableHeight = MJUtilities.getScreenBounds().height - 10;
        if (size.height > availableHeight) {
            size.height = availableHeight;
        }

        return size;
    }

    /**
     * The cast assumes the MenuRenderer installed by the constructor is still the cell renderer.
     */
    public void cleanup()
    {
        ((MenuRenderer)getCellRenderer()).cleanup();
    }

    private void fireAction(int index)
    {
        // The popup is hidden, or the menu path cleared, before the action runs, so the action
        // sees the menu already closed.
        if (fPopup != null) {
            hidePopup();
        }
        else {
            // manually clear the selected menu path
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        ItemData data = (ItemData)getModel().getElementAt(index);

        // Radio items are toggled exactly like check boxes; no other items in a group are changed
        // here.
        if ((data.iType == CHECKBOX_ITEM) || (data.iType == RADIOBUTTON_ITEM)) {
            if (data.iAction instanceof MJAbstractAction) {
                MJAbstractAction action = (MJAbstractAction)data.iAction;

                // set the selection value to its opposite
                action.setSelected(!action.isSelected());
            }
        }

        // The event carries this list as its source, the row index as its ID and the command
        // string shown.
        data.iAction.actionPerformed(new ActionEvent(this, index, "Value accepted"));
    }

    private void highlightItem(MouseEvent e)
    {
        // JList.locationToIndex returns the closest row and gives -1 only when the model is empty.
        int index = locationToIndex(e.getPoint());
        if (index != -1) {
            setSelectedIndex(index);
        }
    }

    // PopupMenuListener notification

    protected void firePopupMenuWillBecomeVisible()
    {
        // The listener list holds alternating class and listener entries, so the loop steps by two
        // from the end; the event is created once and only if a listener exists.
        Object[] listeners = listenerList.getListenerList();
        PopupMenuEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length-2; i>=0; i -=2 ) {
            if ( listeners[i]==PopupMenuListener.class ) {
                if ( e == null ) e = new PopupMenuEvent(this);
                ((PopupMenuListener)listeners[i+1]).popupMenuWillBecomeVisible(e);
            }
        }
    }

    protected void firePopupMenuWillBecomeInvisible()
    {
        // Same pairwise walk as above, calling popupMenuWillBecomeInvisible instead.
        Object[] listeners = listenerList.getListenerList();
        PopupMenuEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length-2; i>=0; i -=2 ) {
            if ( listeners[i]==PopupMenuListener.class ) {
                if ( e == null ) e = new PopupMenuEvent(this);
                ((PopupMenuListener)listeners[i+1]).popupMenuWillBecomeInvisible(e);
            }
        }
    }

    protected void firePopupMenuCanceled()
    {
            // Called by PopupDismisser just before hidePopup, so listeners get canceled followed
            // by willBecomeInvisible.
            Object[] listeners = listenerList.getListenerList();
        PopupMenuEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length-2; i>=0; i -=2 ) {
            if ( listeners[i]==PopupMenuListener.class ) {
                if ( e == null ) e = new PopupMenuEvent(this);
                ((PopupMenuListener)listeners[i+1]).popupMenuCanceled(e);
            }
        }
    }

    // inner classes
    private static class MenuRenderer implements ListCellRenderer
    {
        /**
         * Each panel is created on first use and then reused for every row of its type, so each
         * call must reset every property it sets.
         */
        ItemPanel iItemPanel;
        ItemPanel iCheckBoxItemPanel;
        ItemPanel iRadioButtonItemPanel;

        public MenuRenderer()
        {
        }

        /**
         * Reconfigures the shared panel for this row: its action, separator visibility, an
         * optional button-only icon, the highlight state and the tooltip.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            ItemData data = (ItemData)value;

            ItemPanel panel = getPanel(data.iType);
            panel.iMenuItem.setAction(data.iAction);
            panel.iSeparator.setVisible(data.iAppendSeparator);

            if (data.iAction instanceof MJAbstractAction) {
                if (((MJAbstractAction)data.iAction).getButtonOnlyIcon() != null) {
                    panel.iMenuItem.setIcon(((MJAbstractAction)data.iAction).getButtonOnlyIcon());
                }
            }

            // The armed state draws the menu item's highlight, so the selected row looks like a
            // hovered menu item.
            panel.iMenuItem.getModel().setArmed(isSelected);
            String toolTipText = (String)data.iAction.getValue(Action.SHORT_DESCRIPTION);
            // A tooltip appears only when the short description differs from the name; a name of
            // "Save" with a description of "Save" shows none.
            if (toolTipText != null && !toolTipText.equals(data.iAction.getValue(Action.NAME))) {
                panel.setToolTipText(toolTipText);
            }
            else {
                panel.setToolTipText(null);
            }
            
            return panel;
        }

        /**
         * Any type other than the three constants yields null; the add methods only ever store
         * those three.
         */
        ItemPanel getPanel(int type)
        {
            switch(type) {
                case BASIC_ITEM:
                    if (iItemPanel == null) {
                        iItemPanel = new ItemPanel(new MJMenuItem());
                    }

                    return iItemPanel;

                case CHECKBOX_ITEM:
                    if (iCheckBoxItemPanel == null) {
                        iCheckBoxItemPanel = new ItemPanel(new MJCheckBoxMenuItem());
                    }

                    return iCheckBoxItemPanel;

                case RADIOBUTTON_ITEM:
                    // radio button items are rendered with a plain menu item
                    if (iRadioButtonItemPanel == null) {
                        iRadioButtonItemPanel = new ItemPanel(new MJMenuItem());
                    }

                    return iRadioButtonItemPanel;

                default:
                    return null;
            }
        }

        /**
         * AbstractButton.setAction registers the item as a listener on the action, so clearing the
         * action detaches the reused items from the last actions they rendered.
         */
        void cleanup()
        {
            if (iItemPanel != null) {
                iItemPanel.iMenuItem.setAction(null);
            }

            if (iCheckBoxItemPanel != null) {
                iCheckBoxItemPanel.iMenuItem.setAction(null);
            }

            if (iRadioButtonItemPanel != null) {
                iRadioButtonItemPanel.iMenuItem.setAction(null);
            }
        }
    }

    /**
     * The menu item fills the centre and the separator sits to the south; the renderer toggles the
     * separator's visibility for each row.
     */
    private static class ItemPanel extends MJPanel
    {
        JMenuItem iMenuItem;
        Component iSeparator;

        ItemPanel(JMenuItem menuItem)
        {
            setLayout(new BorderLayout());
            iMenuItem = menuItem;
            add(iMenuItem, BorderLayout.CENTER);

            // on the Mac an empty menu item serves as the separator below the item
            if (PlatformInfo.isMacintosh()) {
                iSeparator = new JMenuItem();
            }
            else {
                iSeparator = new JSeparator(SwingConstants.HORIZONTAL);
            }
            add(iSeparator, BorderLayout.SOUTH);
        }
    }

    private class PopupDismisser extends WindowAdapter implements AWTEventListener
    {
        public void eventDispatched(AWTEvent event)
        {
            // After hidePopup clears fPopup, events that reach the listener before its removal
            // takes effect are ignored.
            if (fPopup == null) {
                return;
            }

            if (event.getID() == KeyEvent.KEY_PRESSED) {
                KeyEvent e = (KeyEvent)event;
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    firePopupMenuCanceled();
                    hidePopup();
                }
            } else if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                Component comp = ((MouseEvent)event).getComponent();
                // Presses on the pane or anything inside it keep the popup open; all other presses
                // cancel it.
                if (comp != fScrolledList && !SwingUtilities.isDescendingFrom(comp, fScrolledList)) {
                    firePopupMenuCanceled();
                    hidePopup();
                }
            }
        }

        public void windowDeactivated(WindowEvent e)
        {
            if (fPopup != null) {
                firePopupMenuCanceled();
                hidePopup();
            }

            // The listener removes itself from the deactivated window even when the popup has
            // already been hidden.
            e.getWindow().removeWindowListener(this);
        }
    }

    private class KeyDispatcher implements KeyEventDispatcher
    {
        public boolean dispatchKeyEvent(KeyEvent keyEvent)
        {
            // While the list is not showing, every key continues to its normal target.
            if (!isShowing()) {
                return false;
            }

            // make sure that we do not consume the left arrow and escape keys
            if (keyEvent.getKeyCode() != KeyEvent.VK_LEFT && keyEvent.getKeyCode() != KeyEvent.VK_ESCAPE) {
                // Every other key event is re-created with this list as its source and handled
                // here; returning true then stops its normal dispatch. KEY_TYPED and KEY_RELEASED
                // also come here but only reach JList's default handling.
                KeyEvent e = new KeyEvent(ScrollablePopupList.this,
                                          keyEvent.getID(),
                                          keyEvent.getWhen(),
                                          keyEvent.getModifiers(),
                                          keyEvent.getKeyCode(),
                                          keyEvent.getKeyChar(),
                                          keyEvent.getKeyLocation());
                processKeyEvent(e);
            }
            else {
                // Left and Escape pass on unchanged, so the enclosing menus can still act on them.
                return false;
            }
            return true;
            
        }
    }


    private class MouseGrabber implements AWTEventListener
    {
        /**
         * Clears the menu selection on presses outside a popup and forwards drags and releases
         * over menu items that fall inside this list.
         */
        public void eventDispatched(AWTEvent event)
        {
            // Does nothing while the list is not showing.
            if (!isShowing())
	        return;
	    
	    if (event.getID() == MouseEvent.MOUSE_PRESSED) {
	        // A press outside every JPopupMenu closes the whole menu path, while presses inside a
	        // popup are left alone.
	        if (!isInPopup((Component)event.getSource())) {
	            MenuSelectionManager.defaultManager().clearSelectedPath();
	        }
            }
	    else if ((event.getID() == MouseEvent.MOUSE_DRAGGED || event.getID() == MouseEvent.MOUSE_RELEASED) &&
	              event.getSource() instanceof JMenuItem) 
	    {
                        MouseEvent mouseEvent = (MouseEvent)event;
		
                        // The event point is converted to list coordinates, and only events that
                        // land inside the list are forwarded.
                        Point p = SwingUtilities.convertPoint(mouseEvent.getComponent(),
							      mouseEvent.getX(), mouseEvent.getY(),
							      ScrollablePopupList.this);
                        if (contains(p)) {
                            MouseEvent newEvent = new MouseEvent(ScrollablePopupList.this,
								 event.getID(),
								 mouseEvent.getWhen(),
								 mouseEvent.getModifiers(), 
								 p.x, p.y, 
								 mouseEvent.getClickCount(), 
								 mouseEvent.isPopupTrigger(), 
								 mouseEvent.getButton());		   	    

			    // A forwarded release reaches the list's mouse listener and fires the highlighted
			    // item, while a drag reaches the motion listener and moves the highlight.
			    if (event.getID() == MouseEvent.MOUSE_RELEASED) {
			        processMouseEvent(newEvent);
			    }
                            else if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
                                processMouseMotionEvent(newEvent);
			    }
			}
	    }
	}
        
	/**
	 * Walks up the parent chain until it reaches a Window, returning true as soon as it meets a
	 * JPopupMenu; a null source gives false.
	 */
	boolean isInPopup(Component src) {
	    Component parent = src;
	    while (parent != null && !(parent instanceof Window)) {
		if (parent instanceof JPopupMenu) {
		    return true;
		}
		parent = parent.getParent();
	    }
            return false;
	}
    }

}
