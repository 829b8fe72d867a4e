/*
 * Keeps a desktop group's settings in a map keyed by DTProperty and tells registered listeners
 * about every change. Each typed protected setter turns its argument into a property value, with
 * booleans as Boolean.TRUE or Boolean.FALSE, and hands it to putGroupProperty. putGroupProperty
 * updates or removes the map entry and then fires a PropertyChangeEvent named by the property's
 * toString(). The parent desktop is kept in a separate field, so setting it fires no event.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJStatusBar;

import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public abstract class DTGroupBase implements DTGroupPropertyProvider
{
    /**
     * Null until setParentDesktop is called; it is not one of the map properties, so changing it
     * notifies no listener.
     */
    private Desktop fDesktop;

    /**
     * Events use this object as their source and carry the property's toString() as the property
     * name.
     */
    private PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);
    /**
     * Holds only non-null values, so a missing key means unset; defaults declared on the property
     * constants are not applied here.
     */
    private HashMap<DTProperty, Object> fProperties = new HashMap<DTProperty, Object>(5);

    protected Desktop getParentDesktop()
    {
        return fDesktop;
    }

    protected void setParentDesktop(Desktop parent)
    {
        fDesktop = parent;
    }

    protected void setGroupName(String name)
    {
        putGroupProperty(DTGroupProperty.NAME, name);
    }

    protected void setTitle(String title)
    {
        putGroupProperty(DTGroupProperty.TITLE, title);
    }

    protected void setIcon(Icon icon)
    {
        putGroupProperty(DTGroupProperty.ICON, icon);
    }

    protected void setSmallIcon(Icon smallIcon)
    {
        putGroupProperty(DTGroupProperty.SMALL_ICON, smallIcon);
    }

    protected void setMenuBar(JMenuBar menubar)
    {
        putGroupProperty(DTGroupProperty.MENU_BAR, menubar);
    }

    protected void setToolBar(JToolBar toolbar)
    {
        putGroupProperty(DTGroupProperty.TOOL_BAR, toolbar);
    }

    /**
     * setToolBar, setToolBars and setToolBarInfo all write TOOL_BAR, so the last call replaces the
     * others, and a reader may get a JToolBar, a JToolBar array or a DTToolBarInfo array.
     */
    protected void setToolBars(JToolBar[] toolbars)
    {
        putGroupProperty(DTGroupProperty.TOOL_BAR, toolbars);
    }

    /**
     * Calling this with no arguments stores an empty array, not null, so the property counts as
     * set and an event fires.
     */
    protected void setToolBarInfo(DTToolBarInfo...toolbarInfo)
    {
        putGroupProperty(DTGroupProperty.TOOL_BAR, toolbarInfo);
    }

    protected void setStatusBar(MJStatusBar statusbar)
    {
        putGroupProperty(DTGroupProperty.STATUS_BAR, statusbar);
    }

    protected void setDropListener(DropTargetListener dropListener)
    {
        putGroupProperty(DTGroupProperty.DROP_LISTENER, dropListener);
    }

    protected void setAllowToolBarRearrangement(boolean allowRearrangement)
    {
        // Storing the shared Boolean constants means a repeated call with the same flag stores the
        // identical object, which putGroupProperty then reports as a change with a null old value.
        putGroupProperty(DTGroupProperty.ALLOW_TOOLBAR_REARRANGEMENT,
                         (allowRearrangement ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Passing false does nothing, so any earlier policy stays; this and setReopenEvenIfEmpty both
     * write EMPTY_REOPEN_POLICY, and the later call with true wins.
     */
    protected void setNeverReopenEmpty(boolean neverReopenEmpty)
    {
        if (neverReopenEmpty)
        {
            putGroupProperty(DTGroupProperty.EMPTY_REOPEN_POLICY, DTGroupProperty.NEVER);
        }
    }

    protected void setReopenEvenIfEmpty(boolean reopenEvenIfEmpty)
    {
        if (reopenEvenIfEmpty)
        {
            putGroupProperty(DTGroupProperty.EMPTY_REOPEN_POLICY, DTGroupProperty.ALWAYS);
        }
    }

    protected void setPermitUserClose(boolean permitUserClose)
    {
        putGroupProperty(DTGroupProperty.PERMIT_USER_CLOSE, permitUserClose ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserUndock(boolean permitUserUndock)
    {
        putGroupProperty(DTGroupProperty.PERMIT_USER_UNDOCK, permitUserUndock ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserMinimize(boolean permitUserMinimize)
    {
        putGroupProperty(DTGroupProperty.PERMIT_USER_MINIMIZE, permitUserMinimize ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserMaximize(boolean permitUserMaximize)
    {
        putGroupProperty(DTGroupProperty.PERMIT_USER_MAXIMIZE, permitUserMaximize ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setHideTitleWhenSolo(boolean hide)
    {
        putGroupProperty(DTGroupProperty.HIDE_TITLE_WHEN_SOLO, hide ? Boolean.TRUE : Boolean.FALSE);
    }
    protected void setHeavyweight(boolean heavyweight)
    {
        putGroupProperty(DTGroupProperty.HEAVYWEIGHT, heavyweight ? Boolean.TRUE : Boolean.FALSE);
    }
    protected void setAllowForcedClose(boolean force)
    {
        putGroupProperty(DTGroupProperty.ALLOW_FORCED_CLOSE, force ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setUndockedBounding(DTProperty.Bounding bounding)
    {
        putGroupProperty(DTGroupProperty.UNDOCKED_BOUNDING, bounding);
    }

    protected void setPermitUserTile(boolean permitUserTile)
    {
        putGroupProperty(DTGroupProperty.PERMIT_USER_TILE, permitUserTile ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserFloat(boolean permitUserFloat)
    {
        putGroupProperty(DTGroupProperty.PERMIT_USER_FLOAT, permitUserFloat ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setIsGuest(boolean guest)
    {
        putGroupProperty(DTGroupProperty.GUEST, guest ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * A non-null value replaces the entry and a null value removes it, and either one fires an
     * event; for example, putting null over "A" fires an event with old "A" and new null.
     */
    public void putGroupProperty(DTProperty property, Object value)
    {
        Object oldValue = fProperties.get(property);
        if (value != null)
        {
            fProperties.put(property, value);
        }
        else
        {
            // Clearing a property that was never set is a silent no-op, so no event fires.
            if(oldValue == null)
            {
                return;
            }
            fProperties.remove(property);
        }
        // Clearing the old value makes the change event fire even for the same object
        if (oldValue == value) oldValue = null;
        // PropertyChangeSupport skips firing when old and new are non-null and equal, so two
        // distinct but equal values, such as two equal strings, still fire no event.
        fChangeSupport.firePropertyChange(property.toString(), oldValue, value);
    }

    public Object getGroupProperty(DTProperty property)
    {
        // Returns null for a property that was never set or was cleared, even if that property
        // declares a default.
        return fProperties.get(property);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // Listeners added here receive changes to every group property, not to one named property.
        fChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        fChangeSupport.removePropertyChangeListener(listener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners()
    {
        return fChangeSupport.getPropertyChangeListeners();
    }
}
