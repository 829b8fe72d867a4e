/*
 * Hosts one desktop client in its own top-level window while that client floats undocked.
 * addClient or addClientHidden attach the client once, and a second addClientHidden throws.
 * refineLocation works out the window's size and position, and then the frame takes over the
 * client's menu bar, status bar and icons, and places a dock button beside the menu bar or tool
 * bar. propertyChange keeps the window in step with later client property changes, and
 * LocalWindowListener ties window activation to desktop selection and focus, and window closing to
 * a close transaction. removeClient undoes this setup and ends with fClient null, which most
 * methods check before doing anything.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class DTSingleClientFrame extends DTFrame {
    /**
     * The single hosted client; it is null before a client is added and after removeClient, and
     * most methods guard on it.
     */
    protected DTClient fClient;
    private DTTitleButton fDockButton;
    private Box fDockButtonBox;
    /**
     * Set when the window opens and cleared once the deferred focus request or selection has run;
     * its value tells selectClient whether focus is still owed to the client.
     */
    private boolean fFocusRequestPending;
    /**
     * The original border of a client-owned (non-DTMenuBar) menu bar, kept while the frame shows
     * its own border and put back by restoreMenuBarBorder.
     */
    private Border fSavedMenuBarBorder;
    /**
     * Captured at construction so windowClosing can tell a close that began before this frame
     * existed from one that began afterwards.
     */
    private boolean fOtherClosingWhenThisOpened;

    public DTSingleClientFrame(Desktop desktop, String name) {
        super(desktop, name);
        // The window manager's close request must not hide the frame directly; windowClosing
        // decides whether to veto it or run a close transaction.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Without this listener the frame neither syncs selection with activation nor handles
        // close requests.
        addWindowListener(new LocalWindowListener());
        fOtherClosingWhenThisOpened = fDesktop != null && fDesktop.isAnyFrameClosing();
    }

    /**
     * Registers no LocalWindowListener, so a frame built this way has no activation, focus or
     * close handling of its own.
     */
    public DTSingleClientFrame() {
    }

    public DTDesktopMenu getDesktopMenu() {
        // Created lazily, and only once a client exists; before that the current, possibly null,
        // field is returned.
        if (fDesktopMenu == null && fClient != null)
            fDesktopMenu = new DTDesktopMenu(fDesktop, this, fClient, null);
        return fDesktopMenu;
    }

    private void addClientHelper(DTClient client) {
        // The client's internal frame fills the center, and its own title bar and border are
        // hidden because this window's decorations take their place.
        getContentPane().add(client.getInternalFrame(), BorderLayout.CENTER);
        client.prepareToShow();
        client.getInternalFrame().setTitleBarVisible(false);
        client.getInternalFrame().setBorderVisible(false);
    }

    public void addClientHidden(DTClient client, DTLocation location) {
        // A second client is never allowed, because every field here describes exactly one client.
        if (fClient != null)
            throw new IllegalStateException("Attempting to add a second client");

        super.addClientHidden(client, location);
        // fClient must be set before refineLocation, which reads the client's aspect ratio and
        // last locations through it.
        fClient = client;
	setName(fClient.getComponentName() + "Frame");
        client.setLocationHidden(refineLocation(location));
        addClientHelper(client);
    }

    public void addClient(DTClient client, DTLocation location) {
        // If the client was already attached by addClientHidden, fClient is set, so the super call
        // and the content-pane insertion are skipped and only the visible setup below runs.
        boolean isHidden = false;
        if (fClient == null) {
            super.addClient(client, location);
            if (fClient != null)
                throw new IllegalStateException("Attempting to add a second client");
            fClient = client;
	    setName(fClient.getComponentName() + "Frame");
        }
        else
            isHidden = true;

        assert client == fClient;

        // Dock button
        boolean allowDock = client.isDockable() && (fDesktop.hasMainFrame() || client.getGroup() != null);
        if (fDockButtonBox != null)
            fDockButtonBox = null;
        fDockButton = new DTTitleButton(DTTitleButton.DOCK, client.getShortTitle());
        fDockButton.addActionListener(client.getDockAction());
        // Glue above and below centers the button vertically within the bar it sits beside.
        fDockButtonBox = Box.createVerticalBox();
        fDockButtonBox.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 0));
        fDockButtonBox.add(Box.createVerticalGlue());
        fDockButtonBox.add(fDockButton);
        fDockButtonBox.add(Box.createVerticalGlue());
        fDockButtonBox.setVisible(allowDock);

        if (PlatformInfo.isMacintosh()) {
            // On the Mac the dock button is paired with a vertical separator in a Box.
            JPanel separator = new MJPanel(new BorderLayout());
            separator.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            separator.add(new JSeparator(JSeparator.VERTICAL), BorderLayout.CENTER);

            Box dockBox = Box.createHorizontalBox();
            dockBox.add(fDockButtonBox);
            dockBox.add(separator);
            fDockButtonBox = dockBox;
        }

        // refineLocation may return a new location object, so the refined one, not the argument,
        // is tied to this frame and given to the client.
        DTFloatingLocation floatLoc = refineLocation(location);
        floatLoc.setFrame(this);
        client.setLocation(floatLoc);
        if (!isHidden)
            addClientHelper(client);

        Icon icon = client.getIcon(), smallIcon = client.getSmallIcon();
        // Group icons are used only when the client has no large icon, and then the group's small
        // icon replaces the client's as well.
        if (icon == null && client.getGroup() != null) {
            icon = client.getGroup().getIcon();
            smallIcon = client.getGroup().getSmallIcon();
        }
        setIcon(icon);
        setSmallIcon(smallIcon);

        if (fDesktopMenu != null)
            fDesktopMenu.setClient(client);

	JMenuBar mb;
        // A merged bar is built by createMenuBar; otherwise the client's own bar is shown directly
        // with the frame's border, and the original border is restored on dispose or replacement.
        if (client.isMenuMergeEnabled()) {
            mb = createMenuBar(client, null);
	}
        else {
            mb = client.getMenuBar();
	    setMenuBarBorder(mb);
	}

        if (!client.isSingleton() && client.getGroup() != null)
            getToolBarContainer().setAllowRearrangement(client.getGroup().allowToolBarRearrangement());

	// On the Mac the dock box always sits at the tool bar's left corner; elsewhere it goes at the
	// tool bar's right corner when there is no menu bar, or next to the menu bar, and
	// propertyChange moves it between these two places.
	if (PlatformInfo.isMacintosh())
            getToolBarContainer().setLeftCorner(fDockButtonBox);
        else if (mb == null)
            getToolBarContainer().setRightCorner(fDockButtonBox);
        else
            setMenuBarNeighbor(fDockButtonBox);

        setJMenuBar(mb);

        MJStatusBar sb = client.getStatusBar();
        // A null status bar gets an empty placeholder; the NULL_STATUS_BAR sentinel leaves the
        // frame's status bar unchanged.
        if (sb == null) {
            // The client has a null status bar (which can be changed later)
            setStatusBar(new MJStatusBar());
        } else if (sb != DTClientProperty.NULL_STATUS_BAR) {
            setStatusBar(sb);
        }
        setStatusBarVisible(client.wasStatusBarVisible());

        // For a maximized location refineLocation has already put the restore bounds into the
        // frame bounds, so the window gets its restored size before it is maximized.
        setBounds(floatLoc.getFrameBounds());
        if (floatLoc.isMaximized())
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        else if (floatLoc.isMinimized())
            setExtendedState(JFrame.ICONIFIED);
        // Ctrl+Shift+D docks only when a main frame exists; mainFrameCreated adds the same binding
        // if one appears later.
        if (fDesktop.hasMainFrame())
            addRootBinding(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), client.getDockAction());
    }

    /**
     * Builds the floating location in order: default or normalized size, then default or
     * normalized position, then an optional aspect-ratio reshape, then an optional visibility
     * clamp; it reads fClient, so a client must be set.
     */
    private DTFloatingLocation refineLocation(DTLocation location) {
        Rectangle screenBounds = WindowUtils.getScreenBounds();
        // A location that is not floating is treated as absent, and a fresh default location is
        // created.
        DTFloatingLocation floatingLocation = (location instanceof DTFloatingLocation) ? (DTFloatingLocation)location : null;

        if (floatingLocation != null && floatingLocation.isMaximized()) {
            // Maximized location uses the size it would have when restored
            floatingLocation.setFrameBounds(floatingLocation.getRestoreBounds());
        }

        boolean aspectRatioConstrained = fClient.maintainAspectRatio() &&
            fClient.getLastDockedLocation() instanceof DTFloatingLocation;
        // True when the client was last docked and is now floating back to its own last undocked
        // location.
        boolean useLastDockedSize = fClient.getLastLocation() != null &&
            fClient.getLastLocation().isDocked() && floatingLocation == fClient.getLastUndockedLocation();
        boolean sizeInitialized = floatingLocation != null && floatingLocation.isSizeInitialized();
        // A normalized size counts as handled because it is turned into pixels below; only a size
        // that gets the arbitrary default still needs the aspect-ratio reshape.
        boolean sizeHandled = floatingLocation != null && (floatingLocation.isSizeInitialized() ||
                                                           floatingLocation.hasNormalizedSize());

        if (!sizeInitialized) {
            // Default size is 3/8 of each screen dimension; for example, a 1920x1080 screen gives
            // 720x405.
            Dimension screenFrameSize = new Dimension(3 * screenBounds.width / 8, // Arbitrary sizes
                                                      3 * screenBounds.height / 8);
            if (floatingLocation == null) {
                floatingLocation = new DTFloatingLocation(screenFrameSize.width, screenFrameSize.height,
                                                          true);
            }
            else if (floatingLocation.hasNormalizedSize()) {
                floatingLocation.initializeSize(screenBounds.getSize());
            }
            else {
                floatingLocation.setFrameSize(screenFrameSize);
            }
        }

        // A normalized position is scaled to the screen; otherwise the frame cascades from other
        // frames according to its size.
        if (!floatingLocation.isLocationInitialized()) {
            if (floatingLocation.hasNormalizedLocation())
                floatingLocation.initializeLocation(WindowUtils.getScreenBounds());
            else
                floatingLocation.setFrameLocation(getCascadeLocation(floatingLocation.getFrameSize()));
        }

        // Reshapes when the client keeps its aspect ratio, and either the size came from docking
        // or no usable size was known.
        if (aspectRatioConstrained && (useLastDockedSize || !sizeHandled)) {
            // Get last docked location dimensions.
            // Keep the undocked area but take the aspect ratio of the last docked location.
            int lastWidth = fClient.getLastDockedLocation().getFrameWidth();
            int lastHeight = fClient.getLastDockedLocation().getFrameHeight();

            int fixedCoordWidth = floatingLocation.getFrameWidth();
            int fixedCoordHeight = floatingLocation.getFrameHeight();
            // Cross products of the two aspect ratios
            int lastRatioCross = lastWidth * fixedCoordHeight;
            int fixedRatioCross = lastHeight * fixedCoordWidth;

            // Reshapes only when the cross products differ by more than a rounding slop. Example:
            // last docked 800x600, current 720x405: 432000 exceeds 324000 plus 1205, so it
            // reshapes; the sides are sqrt(291600)=540 and (int)sqrt(480000)=692, giving
            // 540*800/692=624 by 540*600/692=468, which is about 4:3 at nearly the same area.
            if (lastRatioCross > fixedRatioCross + lastHeight + fixedCoordWidth || // Slop for rounding
                fixedRatioCross > lastRatioCross + lastWidth + fixedCoordHeight) {
                // Take the last docked aspect ratio at about the same area
                int fixedSide = (int) Math.sqrt(fixedCoordWidth * fixedCoordHeight);
                int lastSide = (int) Math.sqrt(lastWidth * lastHeight);
                fixedCoordWidth = fixedSide * lastWidth / lastSide;
                fixedCoordHeight = fixedSide * lastHeight / lastSide;

                // But not so big that it's off screen
                int availWidth = screenBounds.width - floatingLocation.getFrameX() - 5;
                int availHeight = screenBounds.height - floatingLocation.getFrameY() - 5;
                if (fixedCoordWidth > availWidth) {
                    fixedCoordHeight = fixedCoordHeight * availWidth / fixedCoordWidth;
                    fixedCoordWidth = availWidth;
                }
                if (fixedCoordHeight > availHeight) {
                    fixedCoordWidth = fixedCoordWidth * availHeight / fixedCoordHeight;
                    fixedCoordHeight = availHeight;
                }
            }

            floatingLocation.setFrameSize(fixedCoordWidth, fixedCoordHeight);
        }

        // With partial-visibility bounding the frame is pulled onto the virtual screen, and on
        // Linux a negative x is clamped to 0.
        if (fClient.getUndockedBounding() == DTProperty.Bounding.PARTIALLY_VISIBLE) {
            floatingLocation.ensureVisible(WindowUtils.getVirtualScreenBounds());
            if (floatingLocation.getFrameX() < 0 && PlatformInfo.isLinux())
                floatingLocation.setFrameLocation(0, floatingLocation.getFrameY());
        }

        return floatingLocation;
    }

    public void removeClient(DTClient client) {
        // Corners are cleared while fClient is still set, since getToolBarContainer reaches the
        // tool bar through it.
        final DTToolBarContainer toolBars = getToolBarContainer();
        if (toolBars != null) {
            if (PlatformInfo.isMacintosh())
                toolBars.setLeftCorner(null);
            else
                toolBars.setRightCorner(null);
        }
        super.removeClient(client);
        fClient.setLocation(null);
        // Selection is cleared only when the selected client is actually being closed, not merely
        // moved.
        if (client.isSelected() && client.isClosing()) {
            fDesktop.getSelectionManager().clearSelection();
        }
        // Before the window is disposed, a synthetic MOUSE_EXITED is dispatched to the component
        // under the mouse if it belongs to this frame, so that component sees the pointer leave.
        if (client.mayHaveHeavyContent()) {
            Component comp = fDesktop.getSelectionManager().getComponentUnderMouse();
            if (comp != null && SwingUtilities.windowForComponent(comp) == this) {
                MouseEvent exitEvent = new MouseEvent(comp, MouseEvent.MOUSE_EXITED,
                    System.currentTimeMillis(), 0, 0, 0, 1, false);
                comp.dispatchEvent(exitEvent);
            }
        }

        // dispose also restores any client menu bar border swapped in by setMenuBarBorder.
        dispose();
        // A client that is not closing has its menu bar detached from this disposed frame.
        if (!client.isClosing()) {
            setJMenuBar(null);
        }

        if (fDesktop.hasMainFrame())
            removeRootBinding(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), client.getDockAction());
        // Cleared last because every earlier step above reads fClient.
        fClient = null;
    }

    DTClient getClient() {
        return fClient;
    }

    /**
     * The tool bar container belongs to the client's internal frame, so it is null without a
     * client; removeClient checks for that, but addClient and propertyChange assume a client is
     * present.
     */
    protected DTToolBarContainer getToolBarContainer() {
        if (fClient != null)
            return fClient.getInternalFrame().getToolBarContainer();
        return null;
    }

    protected DTFloatingLocation getLocationToUpdate() {
        if (fClient == null)
            return null;
        return fClient.getLastUndockedLocation();
    }

    private void setMenuBarBorder(JMenuBar menubar) {
	// DTMenuBar bars are left alone; only a foreign bar gets the frame's border, and its old
	// border is saved first.
	if (menubar != null && !(menubar instanceof DTMenuBar)) {
	    fSavedMenuBarBorder = menubar.getBorder();
	    menubar.setBorder(DTBorderFactory.createMenuBarBorder());
	}
    }

    private void restoreMenuBarBorder(JMenuBar menubar) {
	// The saved border is always discarded afterwards, so a second restore does nothing.
	if (menubar != null && !(menubar instanceof DTMenuBar) && fSavedMenuBarBorder != null)
	    menubar.setBorder(fSavedMenuBarBorder);
	fSavedMenuBarBorder = null;
    }

    public void setVisible(boolean isVis) {
        // Non-singleton clients report visibility to the window registry before the frame itself
        // changes.
        if (fClient != null && !fClient.isSingleton())
            fDesktop.getWindowRegistry().setVisible(fClient, isVis);
        super.setVisible(isVis);
    }

    public void dispose() {
	// The menu bar is read before super.dispose so its border can still be restored afterwards.
	JMenuBar mb = getJMenuBar();
	super.dispose();
	restoreMenuBarBorder(mb);
    }

    void saveState() {
        if (fClient != null) {
            // Only the tool bar state of non-singleton clients is saved; the status bar visibility
            // is saved for every client.
            if (!fClient.isSingleton())
                fClient.saveToolBarState(); // singleton clients have no tool bar persistence

            fClient.saveStatusBarVisible(isStatusBarVisible());
        }
    }

    /**
     * Assumes addClient has already run, since fDockButtonBox and fClient are dereferenced; it
     * mirrors the binding that addClient adds when a main frame already exists.
     */
    protected void mainFrameCreated() {
        super.mainFrameCreated();
        fDockButtonBox.setVisible(true);
        addRootBinding(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), fClient.getDockAction());
    }

    protected void mainFrameDestroyed() {
        super.mainFrameDestroyed();
        fDockButtonBox.setVisible(false);
        removeRootBinding(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), fClient.getDockAction());
    }

    /**
     * Applies one client property change to the frame, dispatching on the property name; the event
     * source must be the hosted client.
     */
    public void propertyChange(PropertyChangeEvent ev) {
        DTClient client = (DTClient)ev.getSource();
        assert client == fClient;

        if (DTClientProperty.TITLE.toString().equals(ev.getPropertyName())) {
            setTitle((String) ev.getNewValue());
        }
        else if (DTClientProperty.SHORT_TITLE.toString().equals(ev.getPropertyName())) {
            if (fDockButton != null)
                fDockButton.setTargetName((String) ev.getNewValue());
        }
        else if (DTClientProperty.ICON.toString().equals(ev.getPropertyName())) {
            setIcon((Icon) ev.getNewValue());
            setSmallIcon(fClient.getSmallIcon());
        }
        else if (DTClientProperty.SMALL_ICON.toString().equals(ev.getPropertyName())) {
            setSmallIcon((Icon) ev.getNewValue());
        }
        else if (DTClientProperty.MENU_BAR.toString().equals(ev.getPropertyName()) ||
                 DTClientProperty.DONT_MERGE_MENU.toString().equals(ev.getPropertyName())) {
	    // The old bar's border is restored before it is replaced, and an old merged bar is
	    // disposed before a fresh merged bar is built.
	    JMenuBar oldMenuBar = getJMenuBar();
	    restoreMenuBarBorder(oldMenuBar);
	    JMenuBar newMenuBar;
            if (fClient.isMenuMergeEnabled()) {
                // Refresh current menu bar
                if (oldMenuBar instanceof DTMenuBar)
                    ((DTMenuBar)oldMenuBar).dispose();
                newMenuBar = createMenuBar(fClient, null);
            }
            else {
		newMenuBar = client.getMenuBar();
		setMenuBarBorder(newMenuBar);
	    }
            if (!PlatformInfo.isMacintosh()) {
                // Off the Mac, the dock box moves only when the menu bar appears or disappears;
                // swapping one bar for another leaves it beside the menu bar.
                if (oldMenuBar != newMenuBar && (oldMenuBar == null || newMenuBar == null)) {
                    if (fDockButtonBox != null) {
                        if (newMenuBar == null) {
                            setMenuBarNeighbor(null);
                            getToolBarContainer().setRightCorner(fDockButtonBox);
                        }
                        else {
                            getToolBarContainer().setRightCorner(null);
                            setMenuBarNeighbor(fDockButtonBox);
                        }
                    }
                }
            }
            setJMenuBar(newMenuBar);
            // Revalidation is needed so the root pane lays out the replaced menu bar.
            getRootPane().revalidate();
        }
        else if (DTClientProperty.TOOL_BAR.toString().equals(ev.getPropertyName())) {
            if (fDesktopMenu != null)
                fDesktopMenu.refreshClient(fClient);
        }
        else if (DTClientProperty.STATUS_BAR.toString().equals(ev.getPropertyName())) {
            setStatusBar((MJStatusBar) ev.getNewValue());
        }
        else if (DTClientProperty.DOCKABLE.toString().equals(ev.getPropertyName())) {
            if (fDesktopMenu != null)
                fDesktopMenu.refreshClient(fClient);
            // Recomputes the same rule as addClient: dockable, and a main frame or a group to dock
            // into.
            boolean dockable = (Boolean) ev.getNewValue() && ((fDesktop != null && fDesktop.hasMainFrame()) || // updates as MF is created, destroyed
                                                              fClient.getGroup() != null);
            if (fDockButton != null)
                fDockButtonBox.setVisible(dockable);
        } else if ("Occupant Selected".equals(ev.getPropertyName())) {
            // Bringing the window forward is deferred and rechecked when it runs, since the client
            // may have been deselected or removed in between, or the window may already be active.
            if ((Boolean)ev.getNewValue() && !isActive()) {
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (fClient != null && fClient.isSelected() && !isActive()) {
                                toFront();
                            }
                        }
                    });
            }
        }
    }

    class LocalWindowListener extends WindowAdapter {
        /**
         * Marks a focus request pending; frames created during layout restore take focus only if
         * their client is selected, and do not transfer focus away first.
         */
        public void windowOpened(WindowEvent e) {
            // Re-focus the client once the frame is active; frames created during layout
            // restore do so only if their client is selected.

            fFocusRequestPending = true;
            if (fDesktop != null && fClient != null && (!fCreatedDuringLayoutRestore || fClient.isSelected())) {
                if (!fCreatedDuringLayoutRestore)
                    fClient.getComponent().transferFocus();

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The focus request runs only if the window actually became active,
                        // otherwise the flag stays pending for windowActivated.
                        if (isActive() && fClient != null) {
                            fClient.requestFocus(!fCreatedDuringLayoutRestore);
                            fFocusRequestPending = false;
                        }
                    }
                });
            }
        }

        public void windowActivated(WindowEvent e) {
            // Reactivation means any earlier close did not take the window away, so the closing
            // flag is reset.
            fIsClosing = false;
            if (fDesktop != null && !fDesktop.isRestoringLayout() && fClient != null && !fClient.isSelected()) {
                // Keep the current selection when coming back from a dialog owned by this frame.
                boolean keepSel = false;
                // Returning from a dialog owned by this frame while some client is selected keeps
                // that selection instead of selecting this client.
                if (e.getOppositeWindow() instanceof JDialog) {
                    Window parent = e.getOppositeWindow().getOwner();
                    if (parent == DTSingleClientFrame.this) {
                        if (fDesktop.getSelectionManager().getSelectedClient() != null)
                            keepSel = true;
                    }
                }

                if (!keepSel) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (isActive() && fClient != null) {
                                // The pending-focus flag tells the selection manager whether focus
                                // still has to be moved into the client.
                                fDesktop.getSelectionManager().selectClient(fClient, fFocusRequestPending);
                                fFocusRequestPending = false;
                            }
                        }
                    });
                }
            }
        }

        public void windowDeactivated(WindowEvent e) {
            // Deselect the client upon deactivation, so that a later
            // activation (windowActivated event) will select it again.
            if (fClient != null && fClient.isSelected()) {
                fClient.setSelected(false);
            }
        }

        public void windowClosing(WindowEvent e) {
            if (fClient == null)
                return;

            // Ignores the request while another frame is closing, unless a close was already under
            // way when this frame was created.
            if (!fOtherClosingWhenThisOpened && fDesktop.isAnyFrameClosing()) {
                return;
            }

            // When the client refuses a user close, the client is docked again instead of being
            // closed.
            if (!fClient.permitUserClose()) {
                // Vetoed close. Reinstate docked window.
                fDesktop.setClientDocked(fClient, true);
            }
            else {
                // fIsClosing stays true for the whole transaction and is cleared when it finishes,
                // whether or not the client actually closed.
                fIsClosing = true;
                DTCloseTransaction transact = new DTCloseTransaction(Collections.singleton(fClient));
                transact.setDoneListener(new DTCloseTransaction.DoneListener() {
                    public void closeTransactionDone(boolean closed) {
                        fIsClosing = false;
                    }
                });
                transact.start();
            }
        }
    }
}
