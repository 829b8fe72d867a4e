package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.StringTrimmer;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/*
 * This is the Base Class for DTClients.
 */
public class DTClientBase extends MJPanel implements DTClientPropertyProvider, DTLazyPropertyProvider {
    /**
     * Stays null until setParentDesktop is called.
     */
    private Desktop fDesktop;

    /**
     * Returns the desktop this client has been associated with.
     *
     * @return the parent desktop, or null if none has been set
     */
    protected Desktop getParentDesktop() {
        return fDesktop;
    }

    protected void setParentDesktop(Desktop desktop) {
        fDesktop = desktop;
    }

    //----------------------------------------------------------------------------------
    // Client ID Property
    //----------------------------------------------------------------------------------

    /**
     * Derived classes should call this method during initialization to set the
     * client ID for this client.
     *
     * @param clientName the name to be used for this client's ID property.
     */
    protected void setClientName(String clientName) {
        // Each setter in this class stores its value as a client property. The key is the matching
        // property constant, and readers look it up by that key.
        putClientProperty(DTClientProperty.NAME, clientName);
    }

    //----------------------------------------------------------------------------------
    // Title Property
    //----------------------------------------------------------------------------------

    /**
     * Derived classes should call this method during initialization, if
     * title is desired.
     *
     * @param title the title for this client
     */
    protected void setTitle(String title) {
        // The title bar of a DTClientFrame follows later changes to this property through its
        // property listener.
        putClientProperty(DTClientProperty.TITLE, title);
    }


    //----------------------------------------------------------------------------------
    // Short Title Property
    //----------------------------------------------------------------------------------

    /**
     * Derived classes should call this method during initialization, if
     * a short title is desired.
     *
     * @param shortTitle the short title for this client
     */
    protected void setShortTitle(String shortTitle) {
        putClientProperty(DTClientProperty.SHORT_TITLE, shortTitle);
    }


    //----------------------------------------------------------------------------------
    // Icon Property
    //----------------------------------------------------------------------------------

    /**
     * Derived classes should call this method during initialization, if
     * an icon is desired.
     *
     * @param icon the icon for this client
     */
    protected void setIcon(Icon icon) {
        // The icon and the small icon are kept under separate keys, so setting one leaves the
        // other unchanged.
        putClientProperty(DTClientProperty.ICON, icon);
    }

    /**
     * Derived classes should call this method during initialization, if
     * a small icon is desired.
     *
     * @param icon the icon for this client
     */
    protected void setSmallIcon(Icon icon) {
        putClientProperty(DTClientProperty.SMALL_ICON, icon);
    }


    //----------------------------------------------------------------------------------
    // MenuBar Property
    //----------------------------------------------------------------------------------

    /**
     * Derived classes should call this method during initialization, if a menu bar is
     * desired.
     *
     * @param menuBar the menu bar for this client
     */
    protected void setMenuBar(JMenuBar menuBar) {
        // Cause a property change event to be fired whenever the
        // menu bar for the client is set, not only if it changes.

        // Get a possibly existing menu bar.
        Object oldMenuBar = getClientProperty(DTClientProperty.MENU_BAR);

        // Put the new menu bar in the property list (always executed).
        putClientProperty(DTClientProperty.MENU_BAR, menuBar);

        // If the new menu bar is non-null and it was equal to an existing
        // menu bar, then fire a property change event.
        if ((menuBar != null) && (oldMenuBar == menuBar)) {
            // The old value is passed as null because a change event whose old and new values are
            // equal and non-null is not delivered. With null, listeners hear about a re-set of the
            // same bar. On this path they see a null old value. The identity test uses ==, so an
            // equal but distinct bar does not come through here.
            firePropertyChange(DTClientProperty.MENU_BAR.toString(),
                               null, menuBar);
        }
    }


    //----------------------------------------------------------------------------------
    // ToolBar Property
    //----------------------------------------------------------------------------------

    /**
     * Derived classes should call this method during initialization, if a tool bar
     * is desired.
     *
     * @param toolBar the toolbar for this client
     */
    protected void setToolBar(JToolBar toolBar) {
        // Cause a property change event to be fired whenever the
        // tool bar for the client is set, not only if it changes.

        // Get a possibly existing tool bar.
        Object oldToolBar = getClientProperty(DTClientProperty.TOOL_BAR);

        // Put the new tool bar in the property list (always executed).
        putClientProperty(DTClientProperty.TOOL_BAR, toolBar);

        // If the new tool bar is non-null and it was equal to an existing
        // tool bar, then fire a property change event.
        if ((toolBar != null) && (oldToolBar == toolBar)) {
            // Works the same way as the menu bar re-set: a null old value forces delivery when the
            // same toolbar object is set again.
            firePropertyChange(DTClientProperty.TOOL_BAR.toString(),
                               null, toolBar);
        }
    }


    /**
     * Derived classes should call this method during initialization, if a
     * custom toolbar ordering is desired.
     *
     * @param toolBars an array of toolbars
     */
    protected void setToolBars(JToolBar toolBars[]) {
        // Cause a property change event to be fired whenever the
        // tool bar for the client is set, not only if it changes.

        // Get a possibly existing tool bar.
        Object oldToolBar = getClientProperty(DTClientProperty.TOOL_BAR);

        // Put the new tool bar in the property list (always executed).
        putClientProperty(DTClientProperty.TOOL_BAR, toolBars);

        // If the new tool bar is non-null and it was equal to an existing
        // tool bar, then fire a property change event.
        if ((toolBars != null) && (oldToolBar == toolBars)) {
            // Shares the TOOL_BAR key with setToolBar and setToolBarInfo, and whichever was called
            // last wins. Readers of this key must accept a single JToolBar, a JToolBar array or a
            // DTToolBarInfo array.
            firePropertyChange(DTClientProperty.TOOL_BAR.toString(),
                               null, toolBars);
        }
    }


    /**
     * Derived classes should call this method during initialization, if a
     * custom toolbar contents and ordering is desired.
     *
     * @param toolBarInfo an array of toolBar infos
     */
    protected void setToolBarInfo(DTToolBarInfo ...toolBarInfo) {
        // Cause a property change event to be fired whenever the
        // tool bar for the client is set, not only if it changes.

        // Get a possibly existing tool bar.
        Object oldToolBar = getClientProperty(DTClientProperty.TOOL_BAR);

        // Put the new tool bar in the property list (always executed).
        putClientProperty(DTClientProperty.TOOL_BAR, toolBarInfo);

        // If the new tool bar is non-null and it was equal to an existing
        // tool bar, then fire a property change event.
        if ((toolBarInfo != null) && (oldToolBar == toolBarInfo)) {
            // A call with no arguments stores an empty array, not null. Each varargs call builds a
            // new array, so the forced re-fire happens only when the caller passes the same array
            // object again.
            firePropertyChange(DTClientProperty.TOOL_BAR.toString(),
                               null, toolBarInfo);
        }
    }


    //----------------------------------------------------------------------------------
    // Status Bar Property
    //----------------------------------------------------------------------------------

    /**
     * Derived classes should call this method during initialization, if a status bar
     * is desired.
     *
     * @param statusBar the status bar for this client
     */
    protected void setStatusBar(MJStatusBar statusBar) {
        // Cause a property change event to be fired whenever the
        // status bar for the client is set, not only if it changes.

        // Get a possibly existing status bar.
        Object oldStatusBar = getClientProperty(DTClientProperty.STATUS_BAR);

        // Put the new status bar in the property list (always executed).
        putClientProperty(DTClientProperty.STATUS_BAR, statusBar);

        // If the new status bar is non-null and it was equal to an existing
        // status bar, then fire a property change event.
        if ((statusBar != null) && (oldStatusBar == statusBar)) {
            // Forces an event when the same status bar object is set again, just as for the menu
            // bar.
            firePropertyChange(DTClientProperty.STATUS_BAR.toString(),
                               null, statusBar);
        }
    }


    //----------------------------------------------------------------------------------
    // Context Menu Property
    //----------------------------------------------------------------------------------

    /**
     * Derived classes should call this method during initialization, if a context menu
     * is desired.
     *
     * @param contextMenu the context menu for this client
     */
    protected void setContextMenu(JMenu contextMenu) {
        // Cause a property change event to be fired whenever the
        // context menu for the client is set, not only if it changes.

        // Get a possibly existing context menu.
        Object oldContextMenu = getClientProperty(DTClientProperty.CONTEXT_MENU);

        // Put the new context menu in the property list (always executed).
        putClientProperty(DTClientProperty.CONTEXT_MENU, contextMenu);

        // If the new context menu is non-null and it was equal to an existing
        // context menu, then fire a property change event.
        if ((contextMenu != null) && (oldContextMenu == contextMenu)) {
            // Forces an event when the same context menu object is set again. An equal but
            // distinct menu is not forced through.
            firePropertyChange(DTClientProperty.CONTEXT_MENU.toString(),
                               null, contextMenu);
        }
    }


    //----------------------------------------------------------------------------------
    // Multiple Instances Property
    //----------------------------------------------------------------------------------

    /**
     * Derived classes should call this method during initialization, if they want
     * to create multiple instances of the client.
     *
     * @param multipleInstances the multiple instances setting for this client
     */
    protected void setMultipleInstances(boolean multipleInstances) {
        // The default for this property is FALSE, so only passing true changes anything.
        putClientProperty(DTClientProperty.MULTIPLE_INSTANCES,
                          multipleInstances ? Boolean.TRUE : Boolean.FALSE);
    }


    //----------------------------------------------------------------------------------
    // Dockable Property
    //----------------------------------------------------------------------------------

    /**
     * Derived classes should call this method during initialization, if docking is
     * not desired.
     *
     * @param dockable the docking setting for this client
     */
    protected void setDockable(boolean dockable) {
        // The default is TRUE, so this call matters only with false.
        putClientProperty(DTClientProperty.DOCKABLE,
                          dockable ? Boolean.TRUE : Boolean.FALSE);
    }

    //----------------------------------------------------------------------------------
    // OnTopWhenUndocked Property
    //----------------------------------------------------------------------------------

    /**
     * If a client wants to be on top of other external frames when undocked then it should
     * call this method during initialization.
     *
     * @param onTopWhenUndocked set this to true if you want the client window to stay on top when it's undocked.
     */
    protected void setOnTopWhenUndocked(boolean onTopWhenUndocked) {
        putClientProperty(DTClientProperty.ON_TOP_WHEN_UNDOCKED,
                onTopWhenUndocked ? Boolean.TRUE : Boolean.FALSE);
    }

    //----------------------------------------------------------------------------------
    // Group Property
    //----------------------------------------------------------------------------------

    /**
     * Derived classes should call this method during initialization, if they want
     * to add themselves to a group.
     *
     * @param groupName the name of the group this client should join
     */
    protected void setGroup(String groupName) {
        // Shares the GROUP key with the provider overload, and the later call replaces the earlier
        // one. Readers must accept either a String or a DTGroupPropertyProvider.
        putClientProperty(DTClientProperty.GROUP, groupName);
    }

    /**
     * Derived classes should call this method during initialization, if they want
     * to add themselves to a group.
     *
     * @param groupProvider the provider of the group this client should join
     */
    protected void setGroup(DTGroupPropertyProvider groupProvider) {
        putClientProperty(DTClientProperty.GROUP, groupProvider);
    }

    //----------------------------------------------------------------------------------
    // Close Control Property
    //----------------------------------------------------------------------------------

    /**
     * The client may call this method during the clientClosing callback if it intends
     * to veto its own close.
     */
    protected void vetoClose() {
        // Nothing in this class resets the veto. The flag stays set until another value is put
        // under VETO_CLOSE.
        putClientProperty(DTClientProperty.VETO_CLOSE, Boolean.TRUE);
    }


    /**
     * Like the veto, nothing here clears this flag once it is set.
     */
    protected void deferClose() {
        putClientProperty(DTClientProperty.DEFER_CLOSE, Boolean.TRUE);
    }


    /**
     * Sets the veto close property to the given value.
     *
     * @param reason the value stored as the veto
     */
    protected void vetoClose(Object reason) {
        // Stores any caller-supplied object, not just TRUE, under the same key as vetoClose().
        putClientProperty(DTClientProperty.VETO_CLOSE, reason);
    }

    /**
     * Sets the approve close property to the given value.
     *
     * @param reason the value stored as the approval
     */
    protected void approveClose(Object reason) {
        // Stored under a key separate from the veto, so approving does not clear an earlier veto.
        putClientProperty(DTClientProperty.APPROVE_CLOSE, reason);
    }

    /**
     * The client may call this method to permit or prohibit setting the visible
     * property of the client back to true after the client has been closed.
     */
    protected void setDontReopen(boolean dontReopen) {
        // The default is FALSE.
        putClientProperty(DTClientProperty.DONT_REOPEN,
                          dontReopen ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * The default is TRUE, so only passing false changes the behavior.
     */
    protected void setPermitCloseUponLayout(boolean permit) {
        putClientProperty(DTClientProperty.PERMIT_CLOSE_UPON_LAYOUT,
                          permit ? Boolean.TRUE : Boolean.FALSE);
    }

    //---------------------------------------------------------------------------------------------
    // Don't Merge Menu Property
    //------------

    /**
     * Derived classes should call this method during initialization, if merging the
     * menu bar with the desktop is not desired.
     *
     * @param bDontMergeMenu is the menu bar to be merged with the desktop?
     */
    protected void setDontMergeMenu(boolean bDontMergeMenu) {
        // The default is FALSE, so the menu bar is merged unless true is passed.
        putClientProperty(DTClientProperty.DONT_MERGE_MENU,
                          bDontMergeMenu ? Boolean.TRUE : Boolean.FALSE);
    }


    //---------------------------------------------------------------------------------------------
    // Title Trimmer Property
    //------------

    /**
     * Call this method during initialization, if you want to establish a Trimmer
     * for client title strings.
     *
     * @param trimmer the trimmer applied to the client title
     */
    protected void setTitleTrimmer(StringTrimmer trimmer) {
        // DTClientFrame passes this trimmer to its title bar and picks up later replacements
        // through its property listener.
        putClientProperty(DTClientProperty.TITLE_TRIMMER, trimmer);
    }


    //---------------------------------------------------------------------------------------------
    // Heavyweight Property
    //------------

    /**
     * Call this method during initialization, if you want to indicate whether your
     * client component uses heavyweight components.
     *
     * @param bHeavyweight whether your client's component uses heavyweight components
     */
    protected void setHeavyweight(boolean bHeavyweight) {
        putClientProperty(DTClientProperty.HEAVYWEIGHT,
                          bHeavyweight ? Boolean.TRUE : Boolean.FALSE);
    }


    //---------------------------------------------------------------------------------------------
    // Want Toolbar Togglers Property
    //------------

    /**
     * Derived classes should call this method during initialization, if they desire not to
     * have toolbar togglers attached to the toolbar area.
     *
     * @param bWanted the desire for toolbar toggles
     */
    protected void setOfferToolBarToggles(boolean bWanted) {
        // The default is TRUE. DTClientFrame reads this when it is built and again on each change
        // event.
        putClientProperty(DTClientProperty.OFFER_TOOLBAR_TOGGLES,
                          bWanted ? Boolean.TRUE : Boolean.FALSE);
    }


    //---------------------------------------------------------------------------------------------
    // Want Top Separator
    //------------

    /**
     * Derived classes should call this method during initialization, if they desire to
     * have an etched separator painted between their menu bar and toolbar.
     *
     * @param bWanted the desire for the top separator
     */
    protected void setWantTopSeparator(boolean bWanted) {
        // This key has no default value, so a client that never calls this leaves the property
        // null.
        putClientProperty(DTClientProperty.WANT_TOP_SEPARATOR,
                          bWanted ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Derived classes should call this method during initialization, if they desire to
     * have the editor bring itself in front of the command window when a debugger breakpoint
     * is encountered, or put itself behind.
     *
     * @param bFront the desire for the editor to show in front or not
     */
    protected void setDebuggerToFront(boolean bFront)
    {
        // The default is FALSE.
        putClientProperty(DTClientProperty.DEBUGGER_TO_FRONT,
                          bFront ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Derived classes should call this method during initialization, if they desire to
     * have the dock frame preserving aspect ratio.
     *
     * @param bMaintain new value
     */
    protected void setMaintainAspectRatio(boolean bMaintain) {
    // The default is FALSE.
    putClientProperty(DTClientProperty.MAINTAIN_ASPECT_RATIO,
              bMaintain ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserClose(boolean furnishClose) {
    putClientProperty(DTClientProperty.PERMIT_USER_CLOSE,
              furnishClose ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserUndock(boolean permitUserUndock) {
        putClientProperty(DTClientProperty.PERMIT_USER_UNDOCK,
                permitUserUndock ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserMinimize(boolean permitUserMinimize) {
        putClientProperty(DTClientProperty.PERMIT_USER_MINIMIZE,
            permitUserMinimize ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserMaximize(boolean permitUserMaximize) {
        putClientProperty(DTClientProperty.PERMIT_USER_MAXIMIZE,
                permitUserMaximize ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Determines whether the title bar for a client is displayed when the client is the "solo"
     * client in a maximized view.
     *
     * @param hide If true, the title bar is never displayed for a maximized, solo client.
     */
    protected void setHideTitleWhenSolo(boolean hide) {
        // Uses a general DTProperty key, not a client-only one. General keys are also part of the
        // client property list.
        putClientProperty(DTProperty.HIDE_TITLE_WHEN_SOLO,
                hide ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Set whether an approved close will be forced.
     *
     * @param allow Whether a close should be forced.
     */
    protected void setAllowForcedClose(boolean allow) {
        // Also a general DTProperty key.
        putClientProperty(DTProperty.ALLOW_FORCED_CLOSE,
                allow ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setUndockedBounding(DTProperty.Bounding bounding) {
        // The bounding object is stored as given, and null is passed straight through.
        putClientProperty(DTProperty.UNDOCKED_BOUNDING, bounding);
    }

    //---------------------------------------------------------------------------------------------
    // Is guest Property
    //------------

    /**
     * Derived classes should call this method during initialization, if they are a guest
     * of this Desktop.
     *
     * @param bGuest whether or not this client is a guest of this desktop
     */
    protected void setIsGuest(boolean bGuest)
    {
        // This key has no default value, so an unset property reads as null, not FALSE.
        putClientProperty(DTClientProperty.GUEST,
                          bGuest ? Boolean.TRUE : Boolean.FALSE);
    }


    //---------------------------------------------------------------------------------------------
    // Want All Control Keys Property
    //------------

    /**
     * Derived classes should call this method during initialization, if they are to receive
     * all control key events.
     *
     * @param bWantAll whether or not this client wants all KeyEvents with CONTROL pressed
     */
    protected void setWantAllControlKeys(boolean bWantAll)
    {
        // This key has no default value, so an unset property reads as null.
        putClientProperty(DTClientProperty.WANT_ALL_CONTROL_KEYS,
                          bWantAll ? Boolean.TRUE : Boolean.FALSE);
    }

    //---------------------------------------------------------------------------------------------
    // Honor Preferred Size When Docked Property
    //------------

    /**
     * Set whether DTLayout should take into account this component's preferred size when docked, using its preferred
     * width or height to size the component.
     *
     * @param bHonorPreferredSizeWhenDocked whether the preferred size is honored when docked
     * @see java.awt.Component#getPreferredSize()
     * @see java.awt.Component#setPreferredSize(java.awt.Dimension)
     */
    protected void setHonorPreferredSizeWhenDocked(boolean bHonorPreferredSizeWhenDocked)
    {
        // This key has no default value, so an unset property reads as null.
        putClientProperty(DTClientProperty.HONOR_PREFERRED_SIZE_WHEN_DOCKED,
                          bHonorPreferredSizeWhenDocked ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Factory method to create the frame used to display this client.  The default
     * implementation creates a <code>DTSingleClientFrame</code> but subclasses may override.
     *
     * @param desktop that contains the client.
     * @param clientId id of the client
     * @return new frame for the client
     */
    protected DTSingleClientFrame createFrame(Desktop desktop, String clientId) {
        // Override this to supply a different frame class. The frame is built for the given
        // desktop and client id.
        return new DTSingleClientFrame(desktop, clientId);
    }

    public Object getLazyProperty(DTProperty property) {
        // The base class supplies no lazy properties. Subclasses that have some must override
        // this.
        return null;
    }
}
