/*
 * Models one occupant of a desktop layout. It tracks where the occupant sits now and where it last
 * sat docked, undocked and nested. It reads its title, icons, bars and permissions from an
 * optional property provider, falling back to per-property defaults. It lazily builds the actions
 * that close, dock, undock, minimize, maximize, move, resize, select and toggle it, and registers
 * each action obtained through a getter in one list. setLocation and doPropertyChange walk that
 * list so each action can refresh its label, icon, enabled or selected state. flush tears this
 * down and marks the occupant so that late events are ignored.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.util.PlatformInfo;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Subclasses supply the internal frame, selection, focus handling and the concrete close, dock,
 * undock, minimize, maximize, select and toggle actions; move and resize actions are concrete here
 * and work only through the current location's container.
 */
abstract class DTOccupant implements DTSelectable, PropertyChangeListener
{
    protected Desktop fDesktop;
    protected String fTitle;
    protected String fName;
    protected boolean fIsGuest;
    /**
     * Null means the occupant is hidden; isShowing and the select and toggle actions read it that
     * way.
     */
    protected DTLocation fLocation;
    /**
     * Most recent non-null location; it survives a hide, so the next setLocation passes it to the
     * actions as the old location.
     */
    protected DTLocation fLastLocation;
    /**
     * Any kind of docked location may be stored here, while the undocked field below only ever
     * holds floating locations.
     */
    protected DTLocation fLastDockedLocation;
    protected DTFloatingLocation fLastUndockedLocation;
    /**
     * Updated whenever a nested location is recorded as last docked; MinimizeAction uses it to
     * pick an edge while a border location is maximized.
     */
    protected DTNestedLocation fLastNestedLocation;
    protected DTInternalFrame fInternalFrame;
    protected DTPropertyProvider fPropertyProvider;
    protected List fPropertyListeners;
 
    protected Vector fListeners;
     
    protected int fSelectionOrder;

    /**
     * Registry of every action handed out by the lazy getters; location and property changes are
     * broadcast through it, and flush empties it.
     */
    protected List fActions = new ArrayList();
        
        // occupant status
    protected boolean fIsOpen;
    protected boolean fIsClosing;
    protected boolean fIsMinimizing;
    protected boolean fIsMaximizing;
    protected boolean fIsRestoring;
    protected boolean fWasSelectedWhenCloseInitiated;
    /**
     * Volatile so a flush on one thread is seen by doPropertyChange running on the event dispatch
     * thread.
     */
    private volatile boolean fHasBeenFlushed;


        // Actions
    protected OccupantAction fCloseAction;
    protected OccupantAction fDockAction;
    protected OccupantAction fUndockAction;
    protected OccupantAction fMinimizeAction;
    protected OccupantAction fMaximizeAction;
    protected OccupantAction fMoveAction;
    protected OccupantAction fResizeAction;
    protected OccupantAction fSelectAction;
    protected OccupantAction fToggleAction;

    static final String SELECTED_PROPERTY = "Occupant Selected";
    
    /** Attribute names and values */
    protected static final String NAME_ATTRIBUTE = "Name";
    protected static final String TITLE_ATTRIBUTE = "Title";
    protected static final String TITLE_RESOURCE_ATTRIBUTE = "TitleResource";
    protected static final String GUEST_ATTRIBUTE = "Guest";
    protected static final String YES_VALUE = "yes";
    protected static final String NO_VALUE = "no";

    protected static final String SHOW_ATTRIBUTE = "Show";
    protected static final String DOCK_ATTRIBUTE = "Dock";
    protected static final String CONTEXT_ATTRIBUTE = "Context";
    protected static final String DOCKED_VALUE = "docked";
    protected static final String UNDOCKED_VALUE = "undocked";
    protected static final String NESTED_VALUE = "nested";
        
    protected static final String SELECTION_ORDER_ATTRIBUTE = "SelectionOrder";
    
    /** Constructs an Occupant to be placed in a Desktop. */
    DTOccupant(Desktop desktop)
    {
        fDesktop = desktop;
    }

    Desktop getDesktop()
    {
        return fDesktop;
    }

    /** Gets the InternalFrame associated with this occupant. */
    abstract DTInternalFrame getInternalFrame();

    /** Has an InternalFrame been set for this occupant? */
    boolean hasInternalFrame()
    {
        return fInternalFrame != null;
    }

    /** Gets the location of this Occupant. */
    synchronized DTLocation getLocation()
    {
        return fLocation;
    }

    /** Sets the location of this occupant. */
    synchronized void setLocation(DTLocation newLocation)
    {
        fLocation = newLocation;
        
        // Actions receive the previous last location as the old value, not the previous current
        // one, so after a hide the old value is still the last place the occupant was shown.
        Iterator iter = fActions.iterator();
        while (iter.hasNext())
        {
            ((OccupantAction)iter.next()).locationChanged(fLastLocation, newLocation);
        }
        
        // A null location (hidden) leaves all remembered locations untouched, so a later show can
        // return the occupant to where it was.
        if (newLocation != null)
        {
            fLastLocation = newLocation;
            if (newLocation.isDocked())
            {
                setLastDockedLocation(newLocation);
            }
            else
            {
                setLastUndockedLocation(newLocation);
            }
        }
        // Remembered locations that are no longer current drop their frame and container, so a
        // replaced or hidden place holds no live UI references.
        if ((fLastUndockedLocation != fLocation) &&
            (fLastUndockedLocation != null))
        {
            fLastUndockedLocation.setFrame(null);
            fLastUndockedLocation.setContainer(null);
        }
        if ((fLastDockedLocation != fLocation) &&
            (fLastDockedLocation != null))
        {
            fLastDockedLocation.setFrame(null);
            fLastDockedLocation.setContainer(null);
        }
        // fLastLocation was just set to any non-null new location, so this fires only on a hide.
        // For example, after setLocation(null) following a floating location, fLastLocation still
        // points at that floating location and is detached here.
        if ((fLastLocation != fLocation) &&
            (fLastLocation instanceof DTFloatingLocation))
        {
            fLastLocation.setFrame(null);
            fLastLocation.setContainer(null);
        }            
    }

    synchronized DTLocation getLastLocation() {
    	return fLastLocation;
    }

    public synchronized void setLastLocation(DTLocation location) {
        // Does the same remembered-location bookkeeping as setLocation, but does not touch the
        // current location, notify actions or detach anything.
        fLastLocation = location;
        if (location == null) return;
        if (location.isDocked()) {
            setLastDockedLocation(location);
        } else {
            setLastUndockedLocation(location);
        }
    }

    synchronized DTLocation getLastDockedLocation() {
    	return fLastDockedLocation;
    }

    public synchronized void setLastDockedLocation(DTLocation location) {
    	fLastDockedLocation = location;
        // A nested docked location also becomes the remembered nested one; other docked kinds
        // leave that field alone.
        if (location instanceof DTNestedLocation) {
        	fLastNestedLocation = (DTNestedLocation) location;
        }
    }

    synchronized DTFloatingLocation getLastUndockedLocation() {
    	return fLastUndockedLocation;
    }
    
    public synchronized void setLastUndockedLocation(DTLocation location) {
        // Undocked locations that are not floating are ignored, so the remembered floating place
        // survives them.
        if (location instanceof DTFloatingLocation) {
        	fLastUndockedLocation = (DTFloatingLocation) location;
        }
    }
    
    synchronized DTNestedLocation getLastNestedLocation() {
        return fLastNestedLocation;
    }

    public synchronized void setLastNestedLocation(DTNestedLocation location) {
    	fLastNestedLocation = location;
    }
                
	void locationChanged()
	{
        // Passes the current location as both old and new, so every registered action re-evaluates
        // its state without the occupant having moved.
        Iterator iter = fActions.iterator();
        while (iter.hasNext())
        {
            ((OccupantAction)iter.next()).locationChanged(fLocation, fLocation);
        }
	}

    boolean isClosing()
    {
        return fIsClosing;
    }

    boolean wasSelectedWhenCloseInitiated()
    {
        return fWasSelectedWhenCloseInitiated;
    }
    
    boolean isMinimizing()
    {
        return fIsMinimizing;
    }
    
    void setMinimizing(boolean minimizing)
    {
        fIsMinimizing = minimizing;
    }
    
    boolean isMaximizing()
    {
        return fIsMaximizing;
    }
    
    void setMaximizing(boolean maximizing)
    {
        fIsMaximizing = maximizing;
    }
    
    boolean isRestoring()
    {
        return fIsRestoring;
    }

    void setRestoring(boolean restoring)
    {
        fIsRestoring = restoring;
    }

    boolean isShowing()
    {
        return (fLocation != null);
    }

    public String getTitle()
    {
        // A title from the provider wins and is cached in fTitle; with no provider, or a null
        // provider title, the last cached value, possibly null, is returned.
        if (fPropertyProvider != null) {
            String title = (String)fPropertyProvider.getProperty(DTProperty.TITLE);
            if (title != null)
                fTitle = title;            
        }
        return fTitle;
    }

    public String getShortTitle()
    {
        return getTitle();
    }

    public String getName()
    {
        // Resolved once and then cached: the provider's name if it gives one, else the short title
        // at the time of the first call; later title changes do not alter it.
        if (fName == null)
        {
            if (fPropertyProvider != null)
            {
                fName = (String)fPropertyProvider.getProperty(DTProperty.NAME);               
            }
            if (fName == null)
            {
                fName = getShortTitle();
            }
        }
        return fName;
    }

    boolean isGuest()
    {
        return fIsGuest;
    }

    String getConstrainedTitle()
    {
        return getShortTitle();
    }
    
    Icon getIcon()
    {
        return (Icon)getProperty(DTProperty.ICON);
    }
    
    Icon getSmallIcon()
    {
        return (Icon)getProperty(DTProperty.SMALL_ICON);
    }
    
    JMenuBar getMenuBar()
    {
        return (JMenuBar)getProperty(DTProperty.MENU_BAR);
    }
    
    JToolBar[] getToolBars()
    {
        JToolBar[] toolbars = null;
        
        // Accepts either one tool bar or an array, and never returns null: any other value,
        // including a missing one, yields an empty array.
        Object value = getProperty(DTProperty.TOOL_BAR);
        if (value instanceof JToolBar)
        {
            toolbars = new JToolBar[1];
            toolbars[0] = (JToolBar)value;
        }
        else if (value instanceof JToolBar[])
        {
            toolbars = (JToolBar[])value;
        }
        else
        {
            toolbars = new JToolBar[0];
        }
        return toolbars;
    }
    
    MJStatusBar getStatusBar()
    {
        return (MJStatusBar)getProperty(DTProperty.STATUS_BAR);
    }
    
    boolean permitUserClose()
    {
        return getBooleanProperty(DTProperty.PERMIT_USER_CLOSE);
    }

    boolean permitUserUndock()
    {
        return getBooleanProperty(DTProperty.PERMIT_USER_UNDOCK);
    }

    boolean permitUserMinimize()
    {
        // Both checks must pass, so a desktop that disables docked min/max hides minimize whatever
        // the occupant's own property says.
        return fDesktop.isDockedMinMaxSupportedAndEnabled() && getBooleanProperty(DTProperty.PERMIT_USER_MINIMIZE);
    }

    boolean permitUserMaximize()
    {
        return fDesktop.isDockedMinMaxSupportedAndEnabled() && getBooleanProperty(DTProperty.PERMIT_USER_MAXIMIZE);
    }

    boolean hideTitleWhenSolo()
    {
        return getBooleanProperty(DTProperty.HIDE_TITLE_WHEN_SOLO);
    }
    
    DTProperty.Bounding getUndockedBounding()
    {
        return (DTProperty.Bounding)getProperty(DTProperty.UNDOCKED_BOUNDING);
    }

    boolean onTopWhenUndocked()
    {
        // Stays false without a provider, on the Mac, or on X Windows when the default toolkit
        // class is the Motif one; only otherwise is the property consulted.
        boolean onTop = false;
        if (getPropertyProvider() != null &&
            // not supported with the Motif toolkit or on the Mac
            (!PlatformInfo.isXWindows() ||
                !"sun.awt.motif.MToolkit".equals(Toolkit.getDefaultToolkit().getClass().getName())) &&
             !PlatformInfo.isMacintosh())
        {
            onTop = getBooleanProperty(DTProperty.ON_TOP_WHEN_UNDOCKED);
        }
        return onTop;
    }
    
    boolean isDockable()
    {
        return true;
    }

    DTPropertyProvider getPropertyProvider()
    {
        return fPropertyProvider;
    }
    
    void setPropertyProvider(DTPropertyProvider provider)
    {
        fPropertyProvider = provider;
        // The guest flag is read only here, so a later change of the guest property does not
        // update fIsGuest until a provider is set again.
        fIsGuest = getBooleanProperty(DTProperty.GUEST);
    }
    
    Object getProperty(DTProperty property)
    {
        // Falls back to the property's own default when there is no provider or the provider
        // returns null, so a provider need supply only the values it overrides.
        Object value = null;
        if (getPropertyProvider() != null)
        {
            value = getPropertyProvider().getProperty(property);
        }
        if (value == null)
        {
            value = property.getDefaultValue();
        }
        return value;
    }
    
    boolean getBooleanProperty(DTProperty property)
    {
        // Resolution order is provider value, then property default, then false. A non-Boolean
        // value from either source fails the cast with a ClassCastException.
        Boolean value = null;
        if (getPropertyProvider() != null)
        {
            value = (Boolean)getPropertyProvider().getProperty(property);
        }
        if (value == null)
        {
            value = (Boolean)property.getDefaultValue();
        }
        if (value == null)
        {
            value = Boolean.FALSE;
        }
        return value.booleanValue();
    }
    
    void addPropertyListener(PropertyChangeListener listener)
    {
        // The list is created on first use; adding the same listener twice keeps a single entry,
        // so it is notified once per change.
        if (fPropertyListeners == null)
            fPropertyListeners = new ArrayList();
        if (!fPropertyListeners.contains(listener))
            fPropertyListeners.add(listener);
    }

    void prepareToShow()
    {
    }
    
    public void setSelected(boolean selected)
    {
        // Selection through the public interface always asks for focus.
        setSelected(selected, true);
    }

    abstract void setSelected(boolean selected, boolean wantFocus);
    
    abstract void requestFocus();

    /**
     * Schedules the focus request for later on the event dispatch thread.
     */
    void requestFocusLater()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                requestFocus();
            }
        });
    }
    
    void removePropertyListener(PropertyChangeListener listener)
    {
        if (fPropertyListeners != null)
            fPropertyListeners.remove(listener);
    }
    
    void setSelectionOrder(int selectionOrder)
    {
        fSelectionOrder = selectionOrder;
    }
    
    int getSelectionOrder()
    {
        return fSelectionOrder;
    }
    
    /** Removes references to internal objects so that they can be GC'd. */
    protected void flush()
    {
        // The flag is set first so that deferred property events still queued on the event thread
        // are dropped by doPropertyChange. The occupant then stops listening to its provider and
        // asks the internal frame to remove it before both references are dropped.
        fHasBeenFlushed = true;
        if (fPropertyProvider != null)
        {
            fPropertyProvider.removePropertyChangeListener(this);
            fPropertyProvider = null;
        }
        if (fInternalFrame != null)
        {
            fInternalFrame.remove(this);
        }
        fInternalFrame = null;

        fCloseAction = null;
        fDockAction = null;
        fUndockAction = null;
        fMinimizeAction = null;
        fMaximizeAction = null;
    	fMoveAction = null;
    	fResizeAction = null;
        fSelectAction = null;
        fToggleAction = null;
        
        // Clearing the registry stops later broadcasts from reaching discarded actions; a getter
        // called after flush would build and register a fresh action.
        fActions.clear();

        if (fListeners != null)
        {
            fListeners.clear();
        }
        if (fPropertyListeners != null)
        {
            fPropertyListeners.clear();
        }
    }
    
    boolean hasBeenFlushed() {
        return fHasBeenFlushed;
    }


    /** Get an Action that can be used to close this Occupant */
    public MJAbstractAction getCloseAction()
    {
        // Each action getter creates its action on the first call and registers it in fActions.
        // Every caller then shares the same instance, which receives location and property updates
        // from that point on.
        if (fCloseAction == null)
        {
            fCloseAction = createCloseAction();
            fActions.add(fCloseAction);
        }
        return fCloseAction;
    }
    
    /** Gets an Action to dock this Occupant. */
    MJAbstractAction getDockAction()
    {
        if (fDockAction == null)
        {
            fDockAction = createDockAction();
            fActions.add(fDockAction);
        }
        return fDockAction;
    }
    
    /** Gets an Action to undock this Occupant. */
    MJAbstractAction getUndockAction()
    {
        if (fUndockAction == null)
        {
            fUndockAction = createUndockAction();
            fActions.add(fUndockAction);
        }
        return fUndockAction;
    }
    
    /** Gets an Action to either minimize or restore this Occupant, whichever is appropriate given the Occupant's state. */
    MJAbstractAction getMinimizeAction()
    {
        if (fMinimizeAction == null)
        {
            fMinimizeAction = createMinimizeAction();
            fActions.add(fMinimizeAction);
        }
        return fMinimizeAction;
    }

    /** Gets an Action to either maximize or restore this Occupant, whichever is appropriate given the Occupant's state. */
    MJAbstractAction getMaximizeAction()
    {
        if (fMaximizeAction == null)
        {
            fMaximizeAction = createMaximizeAction();
            fActions.add(fMaximizeAction);
        }
        return fMaximizeAction;
    }

    /** Get an Action for moving the Occupant with the keyboard. */
    OccupantAction getMoveAction()
    {
    	if (fMoveAction == null)
    	{ 
    		fMoveAction = createMoveAction();
    		fActions.add(fMoveAction);
    	}
    	return fMoveAction;
    }

    /** Get an Action for resizing the Occupant with the keyboard. */
    OccupantAction getResizeAction()
    {
    	if (fResizeAction == null) {
    		fResizeAction = createResizeAction();
    		fActions.add(fResizeAction);
    	}
    	return fResizeAction;
    }
    

    /** Get an Action for selecting the Occupant. */
    MJAbstractAction getSelectAction()
    {
    	if (fSelectAction == null) {
    		fSelectAction = createSelectAction();
    		fActions.add(fSelectAction);
    	}
    	return fSelectAction;
    }
    
    /** Get an Action for toggling the Occupant's visibility. */
    MJAbstractAction getToggleAction()
    {
    	if (fToggleAction == null) {
    		fToggleAction = createToggleAction();
    		fActions.add(fToggleAction);
    	}
    	return fToggleAction;
    }

    protected abstract OccupantAction createCloseAction();

    protected abstract OccupantAction createDockAction();

    protected abstract OccupantAction createUndockAction();

    protected abstract OccupantAction createMinimizeAction();

    protected abstract OccupantAction createMaximizeAction();

    protected OccupantAction createMoveAction()
    {
        return new MoveAction();
    }
    
    protected OccupantAction createResizeAction()
    {
    	return new ResizeAction();
    }

    protected abstract OccupantAction createSelectAction();

    protected abstract OccupantAction createToggleAction();
            
    /** Listen for changes in properties provided by a client. */
    public void propertyChange(PropertyChangeEvent event)
    {
        // Provider events may arrive on any thread. Off the event dispatch thread they are queued
        // with invokeLater, which keeps events posted from one thread in order.
        if (SwingUtilities.isEventDispatchThread())
        {
            doPropertyChange(event);
        }
        else
        {
            SwingUtilities.invokeLater(new DeferredPropertyChange(event));
        }
    }
        
    /**
     * Carries one event to the event dispatch thread, where it takes the same path as an on-thread
     * event, including the flushed check.
     */
    private class DeferredPropertyChange implements Runnable
    {
        PropertyChangeEvent fEvent;
        
        DeferredPropertyChange(PropertyChangeEvent event)
        {
            fEvent = event;
        }
        
        public void run()
        {
            doPropertyChange(fEvent);
        }
    }
    
    protected void doPropertyChange(PropertyChangeEvent event)
    {
        // An event queued before flush can run after it; returning here keeps it away from the
        // cleared actions and listeners.
        if (hasBeenFlushed())
            return;
    
        // Actions update first, so a listener reacting to the forwarded event already sees the
        // refreshed action names.
        Iterator iter = fActions.iterator();
        while (iter.hasNext())
        {
            ((OccupantAction)iter.next()).propertyChange(event);
        }
        // Listeners get a copy whose source is this occupant rather than the provider, with the
        // same property name and values.
        forwardPropertyChange(new PropertyChangeEvent(this, event.getPropertyName(), event.getOldValue(), event.getNewValue()));
    }

    protected void forwardPropertyChange(PropertyChangeEvent event)
    {
        if (fPropertyListeners == null)
            return;
        
        // Notify a copy of the list; the indexOf check skips listeners that
        // were removed (e.g. by another listener) while notification is in progress.
        PropertyChangeListener[] listeners = new PropertyChangeListener[fPropertyListeners.size()];
        // Listeners added during the loop are not in the snapshot and first hear the next event.
        fPropertyListeners.toArray(listeners);
        for (int i=0; i < listeners.length; ++i)
        {
            if (fPropertyListeners.indexOf(listeners[i]) != -1)
                listeners[i].propertyChange(event);
        }
    }

    /**
     * A non-null resource key names a MessageFormat pattern that is filled with the occupant's
     * constrained title to form the label; a null key means the subclass sets the name itself.
     */
    protected abstract class OccupantAction extends MJAbstractAction
    {
        String iResourceKey;
        OccupantAction(String resourceKey)
        {
            iResourceKey = resourceKey;
            
            // The label is built inside the constructor, so the occupant's title must already be
            // readable when any action is created.
            if (iResourceKey != null)
                setName(createLabel(getConstrainedTitle()));
        }
        
        void updateName(String title)
        {
            if (iResourceKey != null)
                setName(createLabel(title));
        }
        
        String createLabel(String title)
        {
            Object[] args = { title };
            // The title is passed as argument 0, so the pattern found under iResourceKey in
            // Desktop.sRes places it with {0}.
            return MessageFormat.format(Desktop.sRes.getString(iResourceKey), args);
        }
        
        void locationChanged(DTLocation oldLocation, DTLocation newLocation)
        {
            // do nothing by default
        }

        /** Brings the enabled state up to date with the current location. */
        void updateEnabling()
        {
            locationChanged(fLocation, fLocation);
        }
        
        void propertyChange(PropertyChangeEvent event)
        {
            // Only title and short-title changes relabel the action; other property names are
            // ignored here.
            if (event.getPropertyName() == DTProperty.TITLE.toString() ||
                event.getPropertyName() == DTClientProperty.SHORT_TITLE.toString())
            {
                updateName(getConstrainedTitle());
            }
        }
    }
    
    abstract class CloseAction extends OccupantAction
    {
        public CloseAction()
        {
            super("menuitem.CloseThis");
            // The component name uses the short title read at construction and is not refreshed
            // when the title later changes.
            setComponentName("Close" + getShortTitle());
            putValue(Action.SMALL_ICON, Desktop.CLOSE_ICON);
        }
    }
    
    abstract class DockAction extends OccupantAction
    {
        public DockAction()
        {
            super("menuitem.DockThis");
            setComponentName("Dock" + getShortTitle());
            // The accelerator is Ctrl+Shift+D on every platform; the undock action below uses
            // Ctrl+Shift+U.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
            putValue(Action.SMALL_ICON, Desktop.DOCK_ICON);
        }
    }
    
    abstract class UndockAction extends OccupantAction
    {
        public UndockAction()
        {
            super("menuitem.UndockThis");
            setComponentName("Undock" + getShortTitle());
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
            putValue(Action.SMALL_ICON, Desktop.UNDOCK_ICON);
        }
    }
    
    abstract class MinimizeAction extends OccupantAction
    {
        /**
         * Starts as the combined east-west value. This initializer runs after the superclass
         * constructor and before the constructor below calls locationChanged, and the field keeps
         * its last computed value when a later location yields no nested location.
         */
        int iEdge = SwingConstants.EAST|SwingConstants.WEST;
        
        public MinimizeAction()
        {
            super("menuitem.MinimizeThis");
            // Runs the location logic once, so key, icon and label match wherever the occupant
            // already is.
            locationChanged(null, getLocation());
        }
        
        void locationChanged(DTLocation oldLocation, DTLocation newLocation)
        {
            // A minimized location turns this into a restore action: the key, component name and
            // icon change, and the label is rebuilt at the end.
            if ((newLocation != null) && newLocation.isMinimized())
            {
                setComponentName("Restore");
                iResourceKey = "menuitem.RestoreThis";
                putValue(Action.SMALL_ICON, Desktop.RESTORE_TO_DOCKED_ICON);               
            }
            else
            {
                setComponentName("Minimize" + getShortTitle());
                iResourceKey = "menuitem.MinimizeThis";
                Icon iconToUse = Desktop.MINIMIZE_ICON;

                // The nested location that decides the direction is the current one if it is
                // nested, or the remembered nested one while a border location is maximized;
                // otherwise none is used and the plain minimize icon stays.
                DTNestedLocation nestedLocation = null;
                if (newLocation instanceof DTNestedLocation)
                {
                    nestedLocation = (DTNestedLocation)newLocation;
                }
                else if (newLocation instanceof DTBorderLocation)
                {
                    if (newLocation.isMaximized())
                    {
                        nestedLocation = getLastNestedLocation();
                    }
                }
                if (nestedLocation != null)
                {
                    // The first path step picks the edge. A north first step looks one step
                    // further and takes that step only if it is east or east-west; otherwise
                    // east-west is used.
                    iEdge = nestedLocation.getDirection(0);
                    if (iEdge == 2)
                    {
                        iEdge = SwingConstants.EAST|SwingConstants.WEST;
                    }
                    else if (iEdge == SwingConstants.NORTH)
                    {
                        iEdge = SwingConstants.EAST|SwingConstants.WEST;
                        if (nestedLocation.getPathLength() > 1)
                        {
                            int newEdge = nestedLocation.getDirection(1);
                            if ((newEdge == SwingConstants.EAST) ||
                                (newEdge == (SwingConstants.EAST|SwingConstants.WEST)))
                            {
                                iEdge = newEdge;
                            }
                        }
                    }
                    // Only the four single directions choose a direction icon; the combined
                    // east-west value matches no case and leaves the plain minimize icon.
                    switch (iEdge)
                    {
                    case SwingConstants.NORTH:
                        iconToUse = Desktop.MINIMIZE_TO_NORTH_ICON;
                        break;
                    case SwingConstants.SOUTH:
                        iconToUse = Desktop.MINIMIZE_TO_SOUTH_ICON;
                        break;
                    case SwingConstants.EAST:
                        iconToUse = Desktop.MINIMIZE_TO_EAST_ICON;
                        break;
                    case SwingConstants.WEST:
                        iconToUse = Desktop.MINIMIZE_TO_WEST_ICON;
                        break;
                    }
                }
                putValue(Action.SMALL_ICON, iconToUse);
            }
            // Rebuilding the label here is what makes the swapped resource key take effect, in
            // both branches.
            setName(createLabel(getConstrainedTitle()));
        }
    }
    
    abstract class MaximizeAction extends OccupantAction
    {
        public MaximizeAction()
        {
            super("menuitem.MaximizeThis");
            locationChanged(null, getLocation());
        }
        
        void locationChanged(DTLocation oldLocation, DTLocation newLocation)
        {
            // Mirrors MinimizeAction: a maximized location turns this into a restore action with
            // the restore icon, otherwise it offers maximize, and the label is rebuilt after the
            // key is chosen.
            if ((newLocation != null) && newLocation.isMaximized())
            {
                setComponentName("Restore" + getShortTitle());
                iResourceKey = "menuitem.RestoreThis";
                putValue(Action.SMALL_ICON, Desktop.RESTORE_TO_DOCKED_ICON);
            }
            else
            {
                setComponentName("Maximize" + getShortTitle());
                iResourceKey = "menuitem.MaximizeThis";
                putValue(Action.SMALL_ICON, Desktop.MAXIMIZE_ICON);
            }
            setName(createLabel(getConstrainedTitle()));
        }
    }
    
    class MoveAction extends OccupantAction
    {
    	public MoveAction()
    	{
            super("menuitem.MoveThis");
            setComponentName("Move" + getShortTitle());
            putValue(Action.SMALL_ICON, Desktop.MOVE_ICON);
            locationChanged(null, getLocation());
    	}
    	
        void locationChanged(DTLocation oldLocation, DTLocation newLocation)
        {            
            // Enabled only when there is a location whose container allows keyboard moves for this
            // occupant; a hidden occupant has no location and is disabled.
            setEnabled((newLocation != null) &&
            		   (newLocation.getContainer() != null) &&
            		   newLocation.getContainer().canMoveWithKeys(DTOccupant.this));
        }
        
    	public void actionPerformed(ActionEvent event)
    	{
            // The same test is repeated against the current location when invoked, rather than
            // relying on the enabled state.
            if ((fLocation != null) &&
            	(fLocation.getContainer() != null) &&
            	fLocation.getContainer().canMoveWithKeys(DTOccupant.this)) {
                fLocation.getContainer().startKeyMove(DTOccupant.this);
            }
    	}
    }
    
    class ResizeAction extends OccupantAction
    {
    	public ResizeAction()
    	{
            super("menuitem.ResizeThis");
            setComponentName("Resize" + getShortTitle());
            putValue(Action.SMALL_ICON, Desktop.RESIZE_ICON);
            locationChanged(null, getLocation());
    	}

    	void locationChanged(DTLocation oldLocation, DTLocation newLocation)
    	{
    		// Uses the same rule as MoveAction, but with the container's keyboard resize support.
    		setEnabled((newLocation != null) &&
    				   (newLocation.getContainer() != null) &&
    				   newLocation.getContainer().canResizeWithKeys(DTOccupant.this));
    	}
    	
    	public void actionPerformed(ActionEvent event)
    	{
    		if ((fLocation != null) &&
    			(fLocation.getContainer() != null) &&
    			fLocation.getContainer().canResizeWithKeys(DTOccupant.this))
    			{
    				fLocation.getContainer().startKeyResize(DTOccupant.this);
    			}
    	}
    }
    
    abstract class SelectAction extends OccupantAction
    {
        public SelectAction()
        {
            // A null key skips the formatted label; the plain constrained title becomes the name
            // instead, both here and in updateName.
            super(null);
            setName(getConstrainedTitle());
            setComponentName("Select" + getShortTitle());
            setEnabled(isShowing());
        }

        void updateName(String title)
        {
            // Ignores the passed title and rereads the constrained title.
            setName(getConstrainedTitle());
        }
        
        void locationChanged(DTLocation oldLocation, DTLocation newLocation)
        {
            // Enabled exactly while the occupant has a location.
            setEnabled(newLocation != null);
        }
    }

    abstract class ToggleAction extends OccupantAction
    {
        public ToggleAction()
        {
            super(null);
            setName(getConstrainedTitle());
            setComponentName("Toggle" + getShortTitle());
            // The selected state mirrors whether the occupant is showing, and locationChanged
            // keeps it in step; enabling follows the permit-user-close property at creation and on
            // each later change of it.
            setSelected(isShowing());
            setEnabled(permitUserClose());
        }
        
        void updateName(String title)
        {
            setName(getConstrainedTitle());
        }
        
        void locationChanged(DTLocation oldLocation, DTLocation newLocation)
        {
            setSelected(newLocation != null);
        }
        
        void propertyChange(PropertyChangeEvent event)
        {
            // The superclass handles renaming on title changes before the enabling check.
            super.propertyChange(event);
            if (event.getPropertyName() == DTProperty.PERMIT_USER_CLOSE.toString())
            {
                setEnabled(((Boolean)event.getNewValue()).booleanValue());
            }
        }
    }
}
