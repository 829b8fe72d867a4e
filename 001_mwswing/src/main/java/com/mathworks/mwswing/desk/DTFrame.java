package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ComponentInputMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <P>
 * A desktop <I>frame</I>. It hosts clients, a menu bar and an optional status bar,
 * and keeps its floating location in sync with its window state.
 * See {@link Desktop} for an introduction to client/group/location/frame.
 * </P>
 */
public class DTFrame extends MJFrame implements DTSelectable, PropertyChangeListener, Externalizable {
    /**
     * The desktop.
     */
    protected Desktop fDesktop;

    /**
     * The frame's Window menu.
     */
    protected DTWindowMenu fWindowMenu;
    /**
     * The frame's Desktop menu.
     */
    protected DTDesktopMenu fDesktopMenu;

    /**
     * A saved menu bar.
     */
    protected JMenuBar fSaveMenuBar;

    /**
     * Mouse listener put on the menu bar and its menus to show the context menu.
     */
    protected MouseListener fMenuBarMouseListener;

    /**
     * The status bar.
     */
    protected MJStatusBar fStatusBar;

    /**
     * The corner grip.
     */
    protected MJCornerGrip fCornerGrip;

    /**
     * The southern panel.
     * This panel lives in the SOUTH position of the contentPane.
     * It is used to host the statusBar inside the frame. The corner grip is also here.
     */
    protected MJPanel fSouthPanel;

    /**
     * Status bar visible?
     */
    protected boolean fIsStatusBarVisible = true;

    /**
     * So that only one status bar action is created...
     */
    protected MJAbstractAction fToggleStatusBarAction;

    /**
     * Whether the frame was created during a layout restore.
     */
    protected boolean fCreatedDuringLayoutRestore;

    /**
     * The state that the frame will be assigned once it becomes opened.
     */
    protected int fPendingState = 0;

    /**
     * Whether the pending state operation will be a restore.
     */
    protected boolean fPendingIsRestore;

    /**
     * When set, the frame reports itself focusable so that setJMenuBar() works.
     */
    protected boolean fOverrideFocusable;

    /**
     * Whether the frame is closing.
     */
    protected boolean fIsClosing;

    /**
     * The reduced size MATLAB icon.
     */
    protected static ImageIcon sReducedMatlabIcon = null;

    /**
     * The projection from a screen edge where we decide a window location is at a screen corner.
     */
    protected final static int CORNER_THRESHOLD = 16;

    /**
     * The offset between successive cascaded frames' upper left corners;
     * used with the upperLeft point.
     */
    protected final static int CASCADE_OFFSET = 20;

    /**
     * The location where we go when we restart a cascade.
     */
    protected final static Point INITIAL_UPPER_LEFT = new Point(5, 5);

    /**
     * The upper left corner of the next thing we are asked to locate. 
     */
    static Point sUpperLeft = new Point(1000000, 1000000);

    /**
     * The actions run by the desktop navigation keys, one NavigationAction each.
     */
    private static final String[] NAVIGATION_IDS = { DTKeyBindings.SELECT_NEXT_ID, DTKeyBindings.SELECT_PREVIOUS_ID,
        DTKeyBindings.SELECT_NEXT_TOOL_ID, DTKeyBindings.SELECT_PREVIOUS_TOOL_ID,
        DTKeyBindings.SELECT_NEXT_TAB_ID, DTKeyBindings.SELECT_PREVIOUS_TAB_ID,
        DTKeyBindings.DOCK_ID, DTKeyBindings.UNDOCK_ID, DTKeyBindings.CLOSE_ITEM_ID };

    static {
        // attaching a global status bar to the menu bar means 
        // supporting statusbar tips on the menu options

        MenuToStatusBarBridge xBridge = new MenuToStatusBarBridge();
        // Registered once, when the class loads, on the shared MenuSelectionManager. One bridge
        // serves every DTFrame and is never removed.
        MenuSelectionManager.defaultManager().addChangeListener(xBridge);
    }

    /**
     * Creates a new frame.
     */
    public DTFrame(Desktop desktop) {
        this(desktop, null);
    }

    /**
     * Creates a new frame with a particular title. Proceeds to listen to windowLocationChanges
     * such that it can update frame information stored in its location.
     */
    public DTFrame(Desktop desktop, String title) {
        super(title);

        setName("DesktopFrame");
        fDesktop = desktop;

        if (fDesktop != null) {
            fDesktop.addFrame(this);

            // Recorded once, at construction. Later changes to the desktop's restore state do not
            // update it.
            fCreatedDuringLayoutRestore = fDesktop.isRestoringLayout();
        }

        getContentPane().setLayout(new BorderLayout());

        // The desktop navigation keys run this frame's navigation actions. The key map goes
        // between the root pane's own map and its look-and-feel map, so rebinding a key in the
        // key binding manager takes effect at once.
        InputMap xNavigationKeys = DTKeyBindings.getInstance().getInputMap();
        InputMap xRootKeys = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        xNavigationKeys.setParent(xRootKeys.getParent());
        xRootKeys.setParent(xNavigationKeys);
        for (String xID : NAVIGATION_IDS) {
            rootPane.getActionMap().put(xID, new NavigationAction(xID));
        }

        // hide the corner grip while maximized
        addWindowStateListener(new WindowStateListener() {
            public void windowStateChanged(WindowEvent evt) {
                if (fCornerGrip != null) {
                    // The grip exists only off the Mac once a status bar is installed; in every
                    // other case there is nothing to hide.
                    fCornerGrip.setVisible(!isMaximized());
                }
            }
        });

        // One tracker handles window, state and component events. Every handler does nothing while
        // getLocationToUpdate returns null, as it always does here.
        LocationTracker xTracker = new LocationTracker();
        addWindowListener(xTracker);
        addWindowStateListener(xTracker);
        addComponentListener(xTracker);
    }

    /**
     * Makes a new cascaded location for a frame of a given size.
     */
    protected static Point getCascadeLocation(Dimension size) {
        Rectangle bounds = WindowUtils.getScreenBounds();

        // sUpperLeft starts at (1000000, 1000000), so the first call always fails this fit test
        // and restarts the cascade at the screen origin plus (5, 5). On a screen at (0, 0) sized
        // 1280x1024, a 400x300 frame gets (5, 5), then (25, 25), then (45, 45). It restarts once x
        // + 400 passes 1280 or y + 300 passes 1024.
        if (((sUpperLeft.x + size.width) > (bounds.x + bounds.width))
                || ((sUpperLeft.y + size.height) > (bounds.y + bounds.height))) {
            // restart cascade	
            sUpperLeft.setLocation(INITIAL_UPPER_LEFT.x + bounds.x, INITIAL_UPPER_LEFT.y + bounds.y);
        }
        // The copy is taken before advancing, so this caller gets the current slot and the next
        // call gets the slot 20 pixels down and right. sUpperLeft is static, so all frames share
        // one cascade.
        Point result = new Point(sUpperLeft);
        sUpperLeft.translate(CASCADE_OFFSET, CASCADE_OFFSET);
        return result;
    }

    /**
     * Overriden to accommodate focus overrides for setJMenuBar menu juggling.
     * @see #getFocusableWindowState
     */
    public void addNotify() {
        // addNotify creates the peer while the frame reports itself focusable. The flag is reset
        // right after, so getFocusableWindowState falls back to the frame's own setting.
        fOverrideFocusable = true;
        super.addNotify();
        fOverrideFocusable = false;
    }

    /**
     * Overriden to enable frame to have focus such that setJMenuBar menu juggling works.
     * @see #addNotify
     */
    public boolean getFocusableWindowState() {
        // This is true while addNotify or setJMenuBar runs, whatever the frame's own focusable
        // setting is.
        return fOverrideFocusable || super.getFocusableWindowState();
    }

    /** 
     * Adds a binding to a frame's rootpane.
     */
    void addRootBinding(KeyStroke key, Action command) {
        InputMap xInMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (xInMap == null) {
            // Swing accepts only a ComponentInputMap tied to this same root pane for
            // WHEN_IN_FOCUSED_WINDOW, so a plain InputMap would be rejected.
            xInMap = new ComponentInputMap(rootPane);
            rootPane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, xInMap);
        }
        xInMap.put(key, command);

        ActionMap xActionMap = rootPane.getActionMap();
        if (xActionMap != null) {
            // The Action object itself is the action-map key. Removal must therefore pass the same
            // instance.
            xActionMap.put(command, command);
        }
    }

    /** 
     * Removes a binding from a frame's rootpane.
     */
    void removeRootBinding(KeyStroke key, Action command) {
        InputMap xInMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (xInMap != null) {
            // Only this keystroke is unbound. Other keys mapped to the same command stay in the
            // input map, although the command's action-map entry is removed below.
            xInMap.remove(key);
        }

        ActionMap xActionMap = rootPane.getActionMap();
        if (xActionMap != null) {
            xActionMap.remove(command);
        }
    }

    /**
     * @returns the desktop;
     */
    public Desktop getDesktop() {
        return fDesktop;
    }

    /**
     * Returns true if this is the main frame.
     */
    public boolean isMainFrame() {
        // Always false here. The Mac neighbor value and the main-frame raise in setExtendedState
        // both depend on it.
        return false;
    }

    /**
     * @returns true if the frame is closing
     */
    protected boolean isClosing() {
        return fIsClosing;
    }

    /**
     * A handy method which returns the DTFrame that the
     * MouseEvent occured in, or null if not found.
     */
    public static DTFrame getFrame(MouseEvent event) {
        DTFrame xFrame = null;
        Object src = event.getSource();

        if (src instanceof Component) {
            Component comp = (Component) event.getSource();
            xFrame = getAncestorFrame(comp);
        }
        return xFrame;
    }

    /**
     * Looks at the component's window, then at that window's owner, one level only. A window owned
     * by a DTFrame therefore resolves to it; deeper ownership returns null.
     */
    static DTFrame getAncestorFrame(Component comp) {
        Window window = SwingUtilities.windowForComponent(comp);

        if (window instanceof DTFrame) {
            return (DTFrame) window;
        }
        if (window != null) {
            window = window.getOwner();
        }

        if (window instanceof DTFrame) {
            return (DTFrame) window;
        }
        return null;
    }

    /**
     * Gets the frame's window menu, creating it on first use.
     */
    public DTWindowMenu getWindowMenu() {
        if (fWindowMenu == null) {
            fWindowMenu = new DTWindowMenu(fDesktop, this);
        }
        return fWindowMenu;
    }

    /**
     * Returns the frame's Desktop menu (may be null).
     */
    public DTDesktopMenu getDesktopMenu() {
        return fDesktopMenu;
    }

    /**
     * Creates the menubar for the specified client and group. A window menu that has
     * already been merged into a menu bar is disposed first.
     */
    protected DTMenuBar createMenuBar(DTClient activeClient, DTGroup activeGroup) {
        // A window menu already merged into a bar is disposed and dropped, so getWindowMenu builds
        // a fresh one for the new bar.
        if ((fWindowMenu != null) && fWindowMenu.hasBeenMerged()) {
            fWindowMenu.dispose();
            fWindowMenu = null;
        }
        return fDesktop.createMenuBar(this, activeClient, activeGroup);
    }

    /**
     * Sets the main icon.
     */
    public void setIcon(Icon icon) {
        // A null icon or one that is not an ImageIcon falls back to getMatlabIcon().
        if (icon != null && icon instanceof ImageIcon) {
            setIconImage(((ImageIcon) icon).getImage());
        } else {
            setIconImage(getMatlabIcon().getImage());
        }
    }

    /**
     * Sets the smaller icon
     */
    public void setSmallIcon(Icon icon) {
        if (icon != null && icon instanceof ImageIcon) {
            setSmallIconImage(((ImageIcon) icon).getImage());
        } else {
            setSmallIconImage(getSmallMatlabIcon().getImage());
        }
    }

    /**
     * Registers a component as the MenuBar's "neighbor". This component 
     * appears along the edge of the frame, occupying the space above the 
     * content pane and below the menuBar.
     */
    public void setMenuBarNeighbor(JComponent neighbor) {
        // Mac frames that are not the main frame pass 7, all others pass 3. Without a DTRootPane
        // the call does nothing.
        if (rootPane instanceof DTRootPane) {
            ((DTRootPane) rootPane).setMenuBarNeighbor(neighbor, (PlatformInfo.isMacintosh()
                    && !isMainFrame()) ? 7 : 3);
        }
    }

    public JComponent getMenuBarNeighbor() {
        return (rootPane instanceof DTRootPane) ? ((DTRootPane) rootPane).getMenuBarNeighbor()
                : null;
    }

    /**
     * Sets a frame's MenuBar. As a workhorse method for making menubars, it removes
     * any existing menubar and add the specified menubar to the frame.
     */
    public void setJMenuBar(JMenuBar menubar) {
        JMenuBar xOldMenuBar = getJMenuBar();
        if (xOldMenuBar != null) {
            // Remove the mouse listener so we don't leak.
            removeListener(xOldMenuBar);
            MenuElement[] xElems = MenuSelectionManager.defaultManager().getSelectedPath();
            // If the current selection path starts at the outgoing bar, it is cleared. Otherwise
            // the MenuSelectionManager keeps a path into a bar that is no longer in the frame.
            if ((xElems != null) && (xElems.length > 0) && (xElems[0] == xOldMenuBar)) {
                // Clear the menu selection in case the menu bar changes.
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        }

        // super.setJMenuBar runs with the frame reported focusable, the same override that
        // addNotify uses.
        fOverrideFocusable = true;
        super.setJMenuBar(menubar);
        fOverrideFocusable = false;

        if (menubar != null) {
            // The listener goes on the bar and on the menus it holds now. Menus added to the bar
            // later do not get it.
            addListener(menubar);
        }
    }

    /**
     * Add a listening mouse listener to pop up the context menu.
     * We add the same listener to each JMenu in the menubar as well.
     * @param pMenuBar The menubar to add it to.
     */
    private void addListener(JMenuBar pMenuBar) {
        // One listener instance is shared by every bar this frame gets, so removeListener can
        // detach it by identity.
        if (fMenuBarMouseListener == null) {
            fMenuBarMouseListener = new MenuBarMouseListener();
        }
        pMenuBar.addMouseListener(fMenuBarMouseListener);
        for (int i = 0, iCount = pMenuBar.getMenuCount(); i < iCount; i++) {
            JMenu xMenu = pMenuBar.getMenu(i);
            if (xMenu != null) {
                xMenu.addMouseListener(fMenuBarMouseListener);
            }
        }
    }

    /**
     * Removes this mouse listener, because it was added during the addListener call.
     * @param pMenuBar The menu bar to have the listener removed.
     */
    private void removeListener(JMenuBar pMenuBar) {
        // Remove the listener we added.
        if (fMenuBarMouseListener != null) {
            pMenuBar.removeMouseListener(fMenuBarMouseListener);
            // Only the menus present at removal are visited. A menu taken out of the bar after
            // addListener keeps the listener.
            for (int i = 0, iCount = pMenuBar.getMenuCount(); i < iCount; i++) {
                JMenu xMenu = pMenuBar.getMenu(i);
                if (xMenu != null) {
                    xMenu.removeMouseListener(fMenuBarMouseListener);
                }
            }
        }
    }

    /**
     * Our version of setExtendedState that addresses these issues -
     * (1) setState on a frame that is not yet displayable is applied again once the window opens.
     * (2) on Windows, de-iconifying from the taskbar leaves the frame badly painted,
     * so it is laid out and repainted again.
     */
    public void setExtendedState(int state) {

        if (!isDisplayable()) // frame not shown yet
        {
            /* 
             * Apply the state again once the window has opened.
             */
            if ((state != Frame.NORMAL) && (fPendingState == Frame.NORMAL)) {
                // The restore flag is captured now, because by the time windowOpened fires the
                // desktop may have finished restoring.
                fPendingIsRestore = (fDesktop != null) && fDesktop.isRestoringLayout();

                addWindowListener(new WindowAdapter() {
                    public void windowOpened(WindowEvent evt) {
                        if (fPendingState != Frame.NORMAL) {
                            // DTFrame.super goes straight to the inherited setExtendedState, so
                            // the pending bookkeeping in this override is skipped.
                            DTFrame.super.setExtendedState(fPendingState);
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    /* 
                                     * Later (after we've come out of the AWT) clears the pending state.
                                     */
                                    fPendingState = Frame.NORMAL;
                                }
                            });

                            // Activate the MainFrame if necessary.
                            if (fPendingIsRestore && !isMainFrame() && fDesktop.hasMainFrame()) {
                                // During a layout restore, a secondary frame that opens with a
                                // state raises the main frame, so the main frame ends up in front.
                                fDesktop.getMainFrame().toFront();
                            }
                        }
                        // The listener is one-shot and removes itself whether or not a state was
                        // pending.
                        removeWindowListener(this);
                    }
                });
            }

            fPendingState = state;

            // Fix for PC problem #2:
            if ((state == Frame.ICONIFIED) && PlatformInfo.isWindows()) {
                // Each iconified request made before display adds its own one-shot listener. Each
                // listener relayouts and repaints once, on the next deiconify.
                addWindowListener(new WindowAdapter() {
                    public void windowDeiconified(WindowEvent evt) {
                        invalidate();
                        validate();
                        repaint();
                        removeWindowListener(this);
                    }
                });
            }
        }
        // The state is always passed on as well, whether or not the frame is displayable yet.
        super.setExtendedState(state);
    }

    // Whether a maximize is pending for when the frame opens.
    boolean isMaximizePending() {
        return (fPendingState == Frame.MAXIMIZED_BOTH);
    }

    /**
     * Installs a new statusbar.
     */
    public void setStatusBar(MJStatusBar statusBar) {
        // Passing the current bar again, including null twice, does nothing.
        if (statusBar != fStatusBar)
        {
            String text = null;
            // Replacing one bar with another carries the old bar's text over to the new one.
            if (fStatusBar != null) {
                text = fStatusBar.getText();
                fSouthPanel.remove(fStatusBar);
            } else if (fSouthPanel == null) {
                fSouthPanel = new MJPanel(new BorderLayout());
                if (PlatformInfo.isWindows() && !PlatformInfo.isWindowsXPAppearance()) {
                    // Use a small top border on the classic Windows look and feel.
                    fSouthPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
                }

                // On Mac, use a place-holder instead of the corner grip.
                if (!PlatformInfo.isMacintosh()) {
                    fCornerGrip = new MJCornerGrip();
                    fSouthPanel.add(fCornerGrip, BorderLayout.EAST);
                } else {
                    // Create a panel with the width of the corner grip.
                    fSouthPanel.add(new MJPanel() {
                        public Dimension getPreferredSize() {
                            return new Dimension(16, 0);
                        }

                        public Dimension getMinimumSize() {
                            return new Dimension(16, 0);
                        }
                    }, BorderLayout.EAST);
                }
                // While the status bar is hidden, the panel is built but not added.
                // setStatusBarVisible adds it later.
                if (fIsStatusBarVisible) {
                    addSouthPanel();
                }
            }

            fStatusBar = statusBar;
            if (fStatusBar != null) {
                fStatusBar.setText(text);
                fSouthPanel.add(fStatusBar, BorderLayout.CENTER);
            } else if (fSouthPanel != null)
            {
                // Removing the bar drops the whole south panel, corner grip included, so the next
                // non-null bar builds a new one.
                removeSouthPanel();
                fSouthPanel = null;
            }
        }
    }

    /**
     * Adds the southern panel to the SOUTH of the contentPane.
     */
    protected void addSouthPanel() {
        getContentPane().add(fSouthPanel, BorderLayout.SOUTH);
    }

    /**
     * Removes the southern panel from the SOUTH of the contentPane.
     */
    protected void removeSouthPanel() {
        getContentPane().remove(fSouthPanel);
    }

    /**
     * Returns the statusBar (may be null)
     */
    public MJStatusBar getStatusBar() {
        return fStatusBar;
    }

    /**
     * Tells you whether this frame has a statusbar.
     */
    public boolean hasStatusBar() {
        return fStatusBar != null;
    }

    /**
     * A convenience way to update the status bar.
     * Does not invoke synchronized paintImmediately by default.
     */
    public void setStatusText(String text) {
        setStatusText(text, false);
    }

    /**
     * A convenience way to update the status bar.
     * You may request a synchronized paintImmediately  which is slower but obligatory upon return. 
     */
    public void setStatusText(String text, boolean paintNow) {
        if (fStatusBar != null) {
            fStatusBar.setText(text);

            if (paintNow) {
                // Paints synchronously before returning, so the text shows even while the caller
                // keeps the event thread busy.
                fStatusBar.paintImmediately(0, 0, fStatusBar.getWidth(), fStatusBar.getHeight());
            }
        }
    }

    /**
     * Toggles showing of the status bar on and off.
     */
    public void setStatusBarVisible(boolean visible) {
        // Visibility is tracked even without a status bar, but the panel is only added or removed
        // when a bar exists.
        if (visible != fIsStatusBarVisible) {
            fIsStatusBarVisible = visible;

            if (fToggleStatusBarAction != null) {
                // Keeps the toggle's checked state in step when visibility changes other than
                // through the action.
                fToggleStatusBarAction.setSelected(visible);
            }

            if (hasStatusBar()) {
                if (fIsStatusBarVisible) {
                    addSouthPanel();
                } else {
                    removeSouthPanel();
                }
            }
            invalidate();
            validate();
            repaint();
        }
    }

    /**
     * Gets query of the status bar visibility.
     */
    public boolean isStatusBarVisible() {
        return fIsStatusBarVisible;
    }

    /**
     * Returns the action that toggles the status bar, creating it on first use.
     */
    public Action getToggleStatusBarAction() {
        if (fToggleStatusBarAction == null) {
            fToggleStatusBarAction = new ToggleStatusBarAction();
        }
        return fToggleStatusBarAction;
    }

    // Subclasses with a tool bar container override this.
    protected DTToolBarContainer getToolBarContainer() {
        return null;
    }

    /**
     * Adds the specified client to this frame by listening to the client's properties.
     */
    public void addClient(DTClient client, DTLocation location) {
        // listen for changes to the client's properties
        client.addPropertyListener(this);
    }

    /**
     * Adds a client to the frame after marking it hidden.
     */
    public void addClientHidden(DTClient client, DTLocation location) {
        // The client is marked hidden before addClient, so an overriding addClient already sees it
        // hidden.
        client.setHidden(true);
        addClient(client, location);
    }

    /**
     * Removes the specified client from this frame.
     * <P>
     * Does <I>not</I> dispose the client.
     * </P>
     */
    public void removeClient(DTClient client) {
        DTLocation loc = client.getLocation();
        // Precondition: the client is currently placed in this frame. This is checked only when
        // assertions are enabled.
        assert (loc != null) && (loc.getFrame() == this);

        // disassociate the client from this frame
        loc.setFrame(null);
        client.removePropertyListener(this);
    }

    //////////////////////////////////////////////////////////////////
    //// DTSelectable interface
    //////////////////////////////////////////////////////////////////

    /**
     * Returns true if this frame is selected.
     */
    public boolean isSelected() {
        // A frame counts as selected when its window is active.
        return isActive();
    }

    /**
     * Brings the frame to the front when selected, otherwise sends it to the back.
     */
    public void setSelected(boolean s) {
        if (s) {
            toFront();
        } else {
            toBack();
        }
    }

    //////////////////////////////////////////////////////////////////
    //// Property listener interface
    //////////////////////////////////////////////////////////////////

    /**
     * Called when a client's property changes. Does nothing by default.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // do nothing is the default case.

    }

    //////////////////////////////////////////////////////////////////
    //// JFrame/Object overrides
    //////////////////////////////////////////////////////////////////

    /**
     * Destroys the frame and its resources: saves state, detaches the frame from the desktop,
     * disposes its menus and removes its content.
     */
    public void dispose() {
        // saveState runs first, while the frame still has its desktop, menus and content.
        saveState();

        if (fDesktop != null) {
            fDesktop.removeFrame(this);
        }
        JMenuBar menu = getJMenuBar();
        if (menu instanceof DTMenuBar) {
            ((DTMenuBar) menu).dispose();
        }
        // Detaching the bar also removes the context-menu listener and clears any menu selection
        // rooted in it.
        setJMenuBar(null);

        if (fStatusBar != null) {
            fSouthPanel.remove(fStatusBar);
        }
        if (fWindowMenu != null) {
            fWindowMenu.dispose();
        }
        if (fDesktopMenu != null) {
            fDesktopMenu.dispose();
        }

        fWindowMenu = null;
        fDesktopMenu = null;

        getContentPane().removeAll();

        // An IllegalStateException from the inherited dispose is swallowed, because the cleanup
        // above has already run.
        try {
            super.dispose();
        } catch (IllegalStateException ise) {
            // ignored so that the frame is not left in an inconsistent state
        }
    }

    /** 
     * Creates a frame without a desktop, for externalization.
     */
    public DTFrame() {
    }

    //////////////////////////////////////////////////////////////////
    //// Externalizable implementation
    //////////////////////////////////////////////////////////////////

    /**
     * Writes the frame. Does nothing by default.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
    }

    /**
     * Reads the frame. Does nothing by default.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }

    /** 
     * Saves the frame's state before disposal. Does nothing by default.
     */
    void saveState() {
    }

    protected JRootPane createRootPane() {
        return new DTRootPane();
    }

    /**
     * Called when the MainFrame is created.
     */
    protected void mainFrameCreated() {
        if (fDesktopMenu != null) {
            fDesktopMenu.mainFrameCreated();
        }

        JMenuBar xMenuBar = getJMenuBar();
        if (xMenuBar instanceof DTMenuBar) {
            ((DTMenuBar) xMenuBar).mainFrameCreated();
        }
    }

    /**
     * Called when the MainFrame is destroyed.
     */
    protected void mainFrameDestroyed() {
        if (fDesktopMenu != null) {
            fDesktopMenu.mainFrameDestroyed();
        }
        JMenuBar xMenuBar = getJMenuBar();
        if (xMenuBar instanceof DTMenuBar) {
            ((DTMenuBar) xMenuBar).mainFrameDestroyed();
        }
    }

    //////////////////////////////////////////////////////////////////
    //// Location-syncing AWT-listener
    //////////////////////////////////////////////////////////////////

    /**
     * Returns the location associated with the frame to update during locationChanges. 
     * By default, returns null, and location changes are not tracked.
     */
    protected DTFloatingLocation getLocationToUpdate() {
        return null;
    }

    private class LocationTracker extends WindowAdapter implements ComponentListener {
        /**
         * Integer.MIN_VALUE in both fields means no position is saved.
         */
        Point iSavePosition = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);

        /**
         * Marks the location as minimized.
         */
        public void windowIconified(WindowEvent evt) {
            DTFloatingLocation xLoc = getLocationToUpdate();
            if (xLoc != null) {
                xLoc.setMinimized(true);
            }
        }

        /**
         * Marks the location as no longer minimized.
         */
        public void windowDeiconified(WindowEvent evt) {
            DTFloatingLocation xLoc = getLocationToUpdate();
            if (xLoc != null) {
                xLoc.setMinimized(false);
            }
        }

        /**
         * Identifies when the frame is maximized and sets the maximized flag in the location.
         */
        public void windowStateChanged(WindowEvent evt) {
            DTFloatingLocation xLoc = getLocationToUpdate();
            if (xLoc != null) {
                int xState = getExtendedState();
                // A state of -1 counts as not maximized.
                boolean xIsMaximized = (xState != -1) && ((xState & java.awt.Frame.MAXIMIZED_BOTH) == java.awt.Frame.MAXIMIZED_BOTH);
                if (xIsMaximized && (xLoc.getFrameX() == getX()) && (xLoc.getFrameY() == getY())
                        && (iSavePosition.x != Integer.MIN_VALUE)) {
                    xLoc.setFrameLocation(iSavePosition.x, iSavePosition.y);
                    iSavePosition.y = iSavePosition.x = Integer.MIN_VALUE;
                }
                xLoc.setMaximized(xIsMaximized);
                if (xIsMaximized) {
                    // While the frame is maximized, the location keeps the maximized origin.
                    xLoc.setFrameLocation(getX(), getY());
                }
            }
        }

        /**
         * Updates the location's maximized flag, position and size.
         */
        public void componentMoved(ComponentEvent evt) {
            DTFloatingLocation xLoc = getLocationToUpdate();
            if (xLoc != null)
            {
                //save the position so that windowStateChanged has access to it.
                boolean xIsMaximized = ((getExtendedState() & java.awt.Frame.MAXIMIZED_BOTH) == java.awt.Frame.MAXIMIZED_BOTH);
                // The location's previous position is recorded only while not maximized, before
                // this move overwrites it. windowStateChanged reads it.
                if (!xIsMaximized) {
                    iSavePosition.x = xLoc.getFrameX();
                    iSavePosition.y = xLoc.getFrameY();
                }
                xLoc.setMaximized(xIsMaximized);
                xLoc.setFrameLocation(getX(), getY());
                xLoc.setFrameSize(getWidth(), getHeight());
            }
        }

        public void componentShown(ComponentEvent evt) {
        }

        public void componentHidden(ComponentEvent evt) {
        }

        /**
         * Updates the location's maximized flag, position and size.
         */
        public void componentResized(ComponentEvent evt) {
            DTFloatingLocation xLoc = getLocationToUpdate();
            if (xLoc != null)
            {
                // The size is recorded in every state, maximized included.
                xLoc.setMaximized((getExtendedState() & java.awt.Frame.MAXIMIZED_BOTH) == java.awt.Frame.MAXIMIZED_BOTH);
                xLoc.setFrameLocation(getX(), getY());
                xLoc.setFrameSize(getWidth(), getHeight());
            }
        }
    }

    class MenuBarMouseListener extends MouseAdapter {
        public MenuBarMouseListener() {
        }

        public void mousePressed(MouseEvent pEvt) {
            checkContextTrigger(pEvt);
            // Swallow popup precursor clicks and close any open menu.
            if (MJUtilities.isPopupPrecursor(pEvt)) {
                pEvt.consume();
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        }

        public void mouseReleased(MouseEvent pEvt) {
            checkContextTrigger(pEvt);
        }

        void checkContextTrigger(MouseEvent pEvt) {
            if (pEvt.isPopupTrigger()) {
                Component xSrc = pEvt.getComponent();
                Point xPt = pEvt.getPoint();
                Component xParent = xSrc;
                // A point on a JMenu is converted to its parent's coordinates, because contains
                // tests in that component's own space.
                if (!(xSrc instanceof JMenuBar)) {
                    xParent = xSrc.getParent();
                    xPt = SwingUtilities.convertPoint(xSrc, xPt, xParent);
                }
                // Only show the context menu for clicks inside the menu bar.
                if (xParent.contains(xPt)) {
                    showContextMenu(pEvt);
                    pEvt.consume();
                }
            }
        }

        private void showContextMenu(MouseEvent pEvt) {
            DTToolBarContainer xTBC = DTFrame.this.getToolBarContainer();
            // No popup appears unless getToolBarContainer returns a container offering toggles.
            // Here it returns null.
            if ((xTBC != null) && xTBC.offerToggles()) {
                MJPopupMenu xMenu = new com.mathworks.mwswing.MJPopupMenu();
                // A new popup is built on every trigger, so it is cleaned up when it closes.
                xMenu.setCleanupUponClose(true);
                // Add the list of toggles.
                for (Action xAct : xTBC.getContextToggleActions()) {
                    xMenu.add(new com.mathworks.mwswing.MJCheckBoxMenuItem(xAct));
                }

                // An empty toggle list shows no popup.
                if (xMenu.getComponentCount() > 0) {
                    Component xSrc = (Component) pEvt.getSource();
                    Point xPt = pEvt.getPoint();
                    // The popup is anchored to the bar, not the menu, at the converted point, so
                    // it appears where the click was.
                    if (xSrc instanceof JMenu) {
                        Component xParent = xSrc.getParent();
                        xPt = SwingUtilities.convertPoint(xSrc, xPt, xParent);
                        xSrc = xParent;
                    }
                    xMenu.show(xSrc, xPt.x, xPt.y);
                }
            }
        }

    }

    private static class MenuToStatusBarBridge implements ChangeListener {
        private DTFrame iLastFrame;

        public void stateChanged(ChangeEvent evt) {
            String xText = null;
            DTFrame xFrame = null;

            MenuSelectionManager xManager = MenuSelectionManager.defaultManager();
            MenuElement[] xElems = xManager.getSelectedPath();
            if ((xElems != null) && (xElems.length > 0)) {
                // the last one is under the mouse
                MenuElement xStatusMenuElement = xElems[xElems.length - 1];
                if (xStatusMenuElement instanceof JMenuItem) {
                    Action xTipAction = ((JMenuItem) xStatusMenuElement).getAction();
                    if (xTipAction != null) {
                        // The "StatusText" value is cast, so it must be a String or null.
                        xText = (String) xTipAction.getValue("StatusText");
                    }

                    xFrame = getAncestorFrame(xStatusMenuElement.getComponent());
                }
            }

            // The last frame's text is cleared once the selection leaves that frame or the menu
            // closes. Moving to an item without text in the same frame leaves the previous tip
            // showing.
            if ((iLastFrame != null) && (xFrame != iLastFrame)) {
                iLastFrame.setStatusText(null);
                iLastFrame = null;
            }

            // iLastFrame is set only when text was shown, so frames that never got a tip are never
            // cleared.
            if ((xFrame != null) && (xText != null)) {
                xFrame.setStatusText(xText);
                iLastFrame = xFrame;
            }
        }
    } // end inner class MenuToStatusBarBridge

    class ToggleStatusBarAction extends MJAbstractAction {
        public ToggleStatusBarAction() {
            // The label comes from the desktop's string for menuitem.StatusBar.
            super(getDesktop().getString("menuitem.StatusBar"));
            setComponentName("ToggleStatusBar");

            setSelected(fIsStatusBarVisible);
        }

        public void actionPerformed(ActionEvent evt) {
            AbstractButton xBtn = (AbstractButton) evt.getSource();
            // The source's selected state, as it is when the action fires, becomes the visibility,
            // so the source must be an AbstractButton.
            setStatusBarVisible(xBtn.isSelected());
        }
    }

    /**
     * Runs a desktop navigation key (see DTKeyBindings) for the occupant whose internal frame has
     * the focus: selects the next or previous client, tool or document tab of this frame, wrapping
     * around at the end, or docks, undocks or closes the occupant. "Next client" steps through
     * each document; "next tool" passes the tiled documents of a group as one stop.
     */
    class NavigationAction extends MJAbstractAction {
        private final String fID;

        NavigationAction(String id) {
            fID = id;
        }

        public void actionPerformed(ActionEvent evt) {
            Component xFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            DTInternalFrame xFrame = (DTInternalFrame) SwingUtilities.getAncestorOfClass(DTInternalFrame.class, xFocus);
            if (xFrame == null || SwingUtilities.getRootPane(xFrame) != rootPane) {
                return;
            }
            DTOccupant xCurrent = xFrame.getOccupant();
            Action xAction = null;
            if (fID.equals(DTKeyBindings.DOCK_ID)) {
                xAction = xCurrent.getDockAction();
            } else if (fID.equals(DTKeyBindings.UNDOCK_ID)) {
                xAction = xCurrent.getUndockAction();
            } else if (fID.equals(DTKeyBindings.CLOSE_ITEM_ID)) {
                xAction = xCurrent.getCloseAction();
            } else {
                // Tabs step only within the document container that holds the focused document.
                Component xTop = rootPane;
                if (fID.endsWith("-tab")) {
                    xTop = SwingUtilities.getAncestorOfClass(DTDocumentContainer.class, xFrame);
                    xTop = (xTop == null) ? null : xTop.getParent();
                }
                DTSelectable xFound = (xTop == null) ? null : getNeighbor(xCurrent, xTop, !fID.endsWith("-tool"));
                if (xFound instanceof DTOccupant && xFound != xCurrent) {
                    xAction = ((DTOccupant) xFound).getSelectAction();
                }
            }
            if (xAction != null && xAction.isEnabled()) {
                xAction.actionPerformed(evt);
            }
        }

        /**
         * Asks the containers from the occupant's internal frame up to the top for the next (or
         * previous) selectable; when none has one, starts again from the outermost.
         */
        private DTSelectable getNeighbor(DTOccupant current, Component top, boolean neighbors) {
            boolean xNext = fID.startsWith("select-next");
            List<DTContainer> xPassed = new ArrayList<DTContainer>();
            for (Component c = current.getInternalFrame(); c != null && c != top; c = c.getParent()) {
                if (c instanceof DTContainer) {
                    DTContainer xContainer = (DTContainer) c;
                    DTSelectable xFound = xNext ? xContainer.getNext(current, neighbors) : xContainer.getPrevious(current, neighbors);
                    if (xFound != null) {
                        return xFound;
                    }
                    xPassed.add(0, xContainer);
                }
            }
            for (DTContainer xContainer : xPassed) {
                DTSelectable xFound = xNext ? xContainer.getNext(null, neighbors) : xContainer.getPrevious(null, neighbors);
                if (xFound != null) {
                    return xFound;
                }
            }
            return null;
        }
    }
}
