package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJStatusBar;

import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * DTGroupBase
 * Base class for DTGroup implementations.
 * 
 */
public abstract class DTGroupBase implements DTGroupPropertyProvider {

    private Desktop fDesktop;
    private PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);
    /**
     * Holds only properties that have been set; a null value removes its key instead of storing
     * null.
     */
    private HashMap<DTProperty, Object> fProperties = new HashMap<DTProperty, Object>(5);

    /**
     * Returns the parent desktop.
     * 
     * @return the parent desktop.
     */
    protected Desktop getParentDesktop() {
        return fDesktop;
    }

    /**
     * Sets the parent Desktop of this group.
     */
    protected void setParentDesktop(Desktop desktop) {
        fDesktop = desktop;
    }

    /**
     * Sets a new name for this group. The name is only referred to internally
     * and does not affect the title that is displayed for clients.
     */
    protected void setGroupName(String name) {
        putGroupProperty(DTGroupProperty.NAME, name);
    }

    /**
     * Sets new title.
     */
    protected void setTitle(String title) {
        putGroupProperty(DTGroupProperty.TITLE, title);
    }

    /**
     * Sets new icon to use for the group.
     */
    protected void setIcon(Icon icon) {
        putGroupProperty(DTGroupProperty.ICON, icon);
    }

    /**
     * Sets a new small icon to use for the group.
     */
    protected void setSmallIcon(Icon icon) {
        putGroupProperty(DTGroupProperty.SMALL_ICON, icon);
    }

    /**
     * Sets new menu bar.
     */
    protected void setMenuBar(JMenuBar menubar) {
        putGroupProperty(DTGroupProperty.MENU_BAR, menubar);
    }

    /**
     * Sets new tool bar.
     */
    protected void setToolBar(JToolBar toolbar) {
        putGroupProperty(DTGroupProperty.TOOL_BAR, toolbar);
    }

    /**
     * setToolBar, setToolBars and setToolBarInfo all write TOOL_BAR, so the last call replaces the
     * others. Readers of that key may see a JToolBar, a JToolBar array or a DTToolBarInfo array.
     */
    protected void setToolBars(JToolBar[] toolbars) {
        putGroupProperty(DTGroupProperty.TOOL_BAR, toolbars);
    }

    protected void setToolBarInfo(DTToolBarInfo... toolbarInfo) {
        putGroupProperty(DTGroupProperty.TOOL_BAR, toolbarInfo);
    }

    /**
     * By default, this is true, which means that the standard toolbar toggle
     * buttons will appear on the desktop toolbar when it is in 'AndTextLeft'
     * text style. You can set this to false to suppress the display of these
     * toggle buttons if you're supplying your own.
     */
    protected void setOfferToolBarToggles(boolean offer) {
        // The boolean setters always store a non-null Boolean, so once set these keys are never
        // removed.
        putGroupProperty(DTProperty.OFFER_TOOLBAR_TOGGLES, (offer ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Sets new status bar.
     */
    protected void setStatusBar(MJStatusBar statusBar) {
        putGroupProperty(DTGroupProperty.STATUS_BAR, statusBar);
    }

    /**
     * Sets new drop listener.
     */
    protected void setDropListener(DropTargetListener dtl) {
        putGroupProperty(DTGroupProperty.DROP_LISTENER, dtl);
    }

    /**
     * Sets a flag that will veto a pending close.
     */
    protected void vetoClose() {
        // vetoClose() and vetoClose(Object) share VETO_CLOSE, so either call replaces the other.
        // Repeating this call still notifies listeners, because putGroupProperty forces an event
        // when the same instance is stored again.
        putGroupProperty(DTProperty.VETO_CLOSE, Boolean.TRUE);
    }

    /**
     * Sets a flag that will defer a pending close.
     */
    protected void deferClose() {
        putGroupProperty(DTProperty.DEFER_CLOSE, Boolean.TRUE);
    }

    /**
     * Can set an object that will veto a pending close.
     */
    protected void vetoClose(Object vetoCloseObject) {
        putGroupProperty(DTProperty.VETO_CLOSE, vetoCloseObject);
    }

    /**
     * Can set an object that will approve a pending close.
     */
    protected void approveClose(Object approveCloseObject) {
        putGroupProperty(DTProperty.APPROVE_CLOSE, approveCloseObject);
    }

    /**
     * Sets new action for establishing a brand new document.
     */
    protected void setNewAction(Action action) {
        putGroupProperty(DTGroupProperty.NEW_ACTION, action);
    }

    /**
     * Sets whether tool bars should be (are) rearrangeable by the user.
     */
    protected void setAllowToolBarRearrangement(boolean allow) {
        putGroupProperty(DTGroupProperty.ALLOW_TOOLBAR_REARRANGEMENT,
            (allow ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Sets whether document's title should be augmented to include the group's
     * own title. Default value is true.
     */
    protected void setAppendDocumentTitle(boolean append) {
        putGroupProperty(DTGroupProperty.APPEND_DOCUMENT_TITLE,
            (append ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Causes the group to not automatically reappear when it empties.
     */
    protected void setNeverReopenEmpty(boolean never) {
        // Passing false does nothing. It leaves any policy already set, including NEVER, and does
        // not restore the IF_WAS_EMPTY default. This method and setReopenEvenIfEmpty both write
        // EMPTY_REOPEN_POLICY, so the last call made with true wins.
        if (never) {
            putGroupProperty(DTGroupProperty.EMPTY_REOPEN_POLICY, DTGroupProperty.NEVER);
        }
    }

    /**
     * Causes the group to reappear automatically when it empties even if it had
     * never before had any clients.
     */
    protected void setReopenEvenIfEmpty(boolean reopenEvenIfEmpty) {
        if (reopenEvenIfEmpty) {
            putGroupProperty(DTGroupProperty.EMPTY_REOPEN_POLICY, DTGroupProperty.ALWAYS);
        }
    }

    /**
     * Supports permitUserClose property; defaults to true. If false, group
     * cannot be closed by user, only programmatically.
     */
    protected void setPermitUserClose(boolean permit) {
        putGroupProperty(DTGroupProperty.PERMIT_USER_CLOSE, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Supports permitUserUndock property; defaults to true. If false, group
     * cannot be undocked by user, only programmatically.
     */
    protected void setPermitUserUndock(boolean permit) {
        putGroupProperty(DTGroupProperty.PERMIT_USER_UNDOCK, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Supports permitUserMinimize property; defaults to true. If false, group
     * cannot be dismissed by user, only programmatically.
     */
    protected void setPermitUserMinimize(boolean minimize) {
        putGroupProperty(DTGroupProperty.PERMIT_USER_MINIMIZE, minimize ? Boolean.TRUE
            : Boolean.FALSE);
    }

    /**
     * Supports permitUserMaximize property; defaults to true. If false, group
     * cannot be maximized by user, only programmatically.
     */
    protected void setPermitUserMaximize(boolean maximize) {
        putGroupProperty(DTGroupProperty.PERMIT_USER_MAXIMIZE, maximize ? Boolean.TRUE
            : Boolean.FALSE);
    }

    /**
     * By default, this is false. If true causes document group title bar to be
     * hidden if the group has only a single document.
     */
    protected void setHideTitleWhenSolo(boolean hide) {
        putGroupProperty(DTProperty.HIDE_TITLE_WHEN_SOLO, hide ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * By default, this is false. If true causes client panels to be placed as
     * heavyweight components in this document group.
     */
    protected void setHeavyweight(boolean hew) {
        putGroupProperty(DTProperty.HEAVYWEIGHT, hew ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * By default, this is false. If true, force closes are allowed from the
     * document group.
     */
    protected void setAllowForcedClose(boolean aAllowForcedClose) {
        putGroupProperty(DTProperty.ALLOW_FORCED_CLOSE, 
            aAllowForcedClose ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Sets the way bounding is to be handled for this group when it is
     * undocked.
     */
    protected void setUndockedBounding(DTProperty.Bounding bounding) {
        putGroupProperty(DTProperty.UNDOCKED_BOUNDING, bounding);
    }

    /**
     * Supports permitUserTile property; defaults to true. If false, the group
     * will not offer the title-bar to make a tile.
     */
    protected void setPermitUserTile(boolean permit) {
        putGroupProperty(DTGroupProperty.PERMIT_USER_TILE, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Supports permitUserFloat property; defaults to true. If false, group
     * cannot be undocked by user, only programmatically.
     */
    protected void setPermitUserFloat(boolean permit) {
        putGroupProperty(DTGroupProperty.PERMIT_USER_FLOAT, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Supports isGuest property; defaults to false. If true internal policies
     * are applied to ensure suitable behavior for this situations.
     */
    protected void setIsGuest(boolean guest) {
        putGroupProperty(DTGroupProperty.GUEST, guest ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Stores value under key and notifies listeners, using key.toString() as the property name. A
     * null value removes the key. Removing a key that was never set fires nothing.
     */
    public void putGroupProperty(DTProperty key, Object value) {
        Object oldValue = fProperties.get(key);
        if (value != null) {
            fProperties.put(key, value);
        } else {
            if (oldValue == null) {
                return;
            }
            fProperties.remove(key);
        }
        // PropertyChangeSupport drops an event whose old and new values are equal and non-null.
        // Clearing oldValue when the very same instance is stored again forces the event, so a
        // second vetoClose() still notifies. A distinct but equal object, such as an equal String,
        // still fires nothing.
        if (oldValue == value) {
            oldValue = null;
        }
        fChangeSupport.firePropertyChange(key.toString(), oldValue, value);
    }

    /**
     * Returns null for a key that was never set, not the property's default value; callers apply
     * any default themselves.
     */
    public Object getGroupProperty(DTProperty key) {
        return fProperties.get(key);
    }

    public void addPropertyChangeListener(PropertyChangeListener p) {
        fChangeSupport.addPropertyChangeListener(p);
    }

    public void removePropertyChangeListener(PropertyChangeListener p) {
        fChangeSupport.removePropertyChangeListener(p);
    }

    public PropertyChangeListener[] getPropertyChangeListeners() {
        return fChangeSupport.getPropertyChangeListeners();
    }

}
