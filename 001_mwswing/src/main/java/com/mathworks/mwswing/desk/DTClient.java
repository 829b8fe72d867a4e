package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Objects;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One component hosted on a Desktop: a tool panel (a singleton) or a document of a group. The
 * client reads its properties from the component (a DTClientPropertyProvider such as DTClientBase,
 * or a JComponent's client properties), shows the component in its DTClientFrame, tells its
 * listeners what happens to it, and is what a close transaction closes. A client read from a saved
 * layout has no component until the desktop creates one from the saved class name.
 */
public class DTClient extends DTOccupant implements DTAsyncWindowCloser, DTLocation.Listener
{
    private Component fComponent;
    private boolean fHasSurrogateComponent;
    private String fComponentClassName;
    private String fGroupName;
    private boolean fIsSingleton = true;
    private DTGroup fGroup;
    private int fSingletonIndex = -1;
    private boolean fIsSelected;
    private boolean fIsHidden;
    private boolean fShowPending;
    private DTFloatingLocation fLastFloatingInLocation;
    private Component fFocusOwner;
    private Object fToolBarState;
    private boolean fStatusBarVisible = true;
    private DTCloseReplyListener fCloseReplyListener;

    static final String CLIENT_TAG = "Client";
    private static final String CLASS_ATTRIBUTE = "Class";
    private static final String GROUP_ATTRIBUTE = "Group";
    private static final String SINGLETON_ATTRIBUTE = "Singleton";

    /**
     * Creates the client of a component. A null title is taken from the component's properties,
     * or made up as "Untitled n".
     */
    DTClient(Desktop desktop, Component component, String title)
    {
        super(desktop);
        fTitle = title;
        setComponent(component);
        if (getTitle() == null)
        {
            fTitle = "Untitled " + desktop.updateUntitledClientCount();
        }
    }

    /**
     * Creates a client from its saved layout, as toXML writes it.
     */
    DTClient(Desktop desktop, SimpleElement element) throws DataFormatException
    {
        super(desktop);
        fName = attribute(element, NAME_ATTRIBUTE);
        fTitle = attribute(element, TITLE_ATTRIBUTE);
        if (fTitle == null)
        {
            fTitle = fName;
        }
        fComponentClassName = attribute(element, CLASS_ATTRIBUTE);
        fGroupName = attribute(element, GROUP_ATTRIBUTE);
        fIsSingleton = !NO_VALUE.equals(attribute(element, SINGLETON_ATTRIBUTE));
        fIsGuest = YES_VALUE.equals(attribute(element, GUEST_ATTRIBUTE));
        fShowPending = YES_VALUE.equals(attribute(element, SHOW_ATTRIBUTE));
        int order = DTFloatingLocation.readInt(element, SELECTION_ORDER_ATTRIBUTE);
        if (order != DTLocation.UNSPECIFIED)
            fSelectionOrder = order;
        readLocations(this, element);
    }

    /** Returns the attribute's value, or null when it is missing or empty. */
    static String attribute(SimpleElement element, String name)
    {
        String value = element.getAttribute(name);
        return (value == null || value.length() == 0) ? null : value;
    }

    /**
     * Reads the remembered locations of an occupant from its Location children, and sets the
     * last location from the Dock attribute.
     */
    static void readLocations(DTOccupant occupant, SimpleElement element) throws DataFormatException
    {
        SimpleNodeList children = element.getChildrenByTagName(DTLocation.LOCATION_TAG);
        for (int i = 0; i < children.getLength(); i++)
        {
            SimpleElement child = children.item(i);
            DTLocation location = DTLocation.fromXML(child);
            String context = attribute(child, CONTEXT_ATTRIBUTE);
            if (DOCKED_VALUE.equals(context))
                occupant.setLastDockedLocation(location);
            else if (UNDOCKED_VALUE.equals(context))
                occupant.setLastUndockedLocation(location);
            else if (NESTED_VALUE.equals(context) && location instanceof DTNestedLocation)
                occupant.setLastNestedLocation((DTNestedLocation)location);
        }
        String dock = attribute(element, DOCK_ATTRIBUTE);
        if (DOCKED_VALUE.equals(dock))
            occupant.fLastLocation = occupant.getLastDockedLocation();
        else if (UNDOCKED_VALUE.equals(dock))
            occupant.fLastLocation = occupant.getLastUndockedLocation();
    }

    /**
     * Writes the attributes and Location children shared by clients and groups.
     */
    static void writeState(DTOccupant occupant, Document document, Element element, boolean showing)
    {
        if (occupant.getName() != null)
            element.setAttribute(NAME_ATTRIBUTE, occupant.getName());
        if (occupant.getTitle() != null)
            element.setAttribute(TITLE_ATTRIBUTE, occupant.getTitle());
        element.setAttribute(SHOW_ATTRIBUTE, showing ? YES_VALUE : NO_VALUE);
        DTLocation last = occupant.getLastLocation();
        if (last != null)
            element.setAttribute(DOCK_ATTRIBUTE, last.isDocked() ? DOCKED_VALUE : UNDOCKED_VALUE);
        writeLocation(document, element, occupant.getLastDockedLocation(), DOCKED_VALUE);
        writeLocation(document, element, occupant.getLastUndockedLocation(), UNDOCKED_VALUE);
        if (occupant.getLastNestedLocation() != occupant.getLastDockedLocation())
            writeLocation(document, element, occupant.getLastNestedLocation(), NESTED_VALUE);
    }

    private static void writeLocation(Document document, Element parent, DTLocation location, String context)
    {
        if (location != null)
        {
            Element element = location.toXML(document);
            element.setAttribute(CONTEXT_ATTRIBUTE, context);
            parent.appendChild(element);
        }
    }

    Element toXML(Document document)
    {
        return toXML(document, false);
    }

    /**
     * Writes the client's name, component class, group, remembered locations and whether it is
     * showing. With saveGuests, a guest client is marked as one.
     */
    Element toXML(Document document, boolean saveGuests)
    {
        Element element = document.createElement(CLIENT_TAG);
        writeState(this, document, element, isShowing() || fShowPending);
        if (getComponentClassName() != null)
            element.setAttribute(CLASS_ATTRIBUTE, getComponentClassName());
        if (getGroupName() != null)
            element.setAttribute(GROUP_ATTRIBUTE, getGroupName());
        element.setAttribute(SINGLETON_ATTRIBUTE, isSingleton() ? YES_VALUE : NO_VALUE);
        element.setAttribute(SELECTION_ORDER_ATTRIBUTE, Integer.toString(fSelectionOrder));
        if (saveGuests && isGuest())
            element.setAttribute(GUEST_ATTRIBUTE, YES_VALUE);
        return element;
    }

    /**
     * Takes over the remembered state of another client that stands for this one: a client read
     * from a layout, or a former client of the same name. The current location is kept.
     */
    void updateFrom(DTClient client)
    {
        if (client.fLastDockedLocation != null)
            setLastDockedLocation(client.fLastDockedLocation);
        if (client.fLastUndockedLocation != null)
            setLastUndockedLocation(client.fLastUndockedLocation);
        if (client.fLastNestedLocation != null)
            setLastNestedLocation(client.fLastNestedLocation);
        if (client.fLastLocation != null && fLocation == null)
            fLastLocation = client.fLastLocation;
        fSelectionOrder = client.fSelectionOrder;
        fShowPending |= client.fShowPending;
        if (client.fToolBarState != null)
            fToolBarState = client.fToolBarState;
        fStatusBarVisible = client.fStatusBarVisible;
    }

    //------------------------------------------------------------------------
    // The component and its properties
    //------------------------------------------------------------------------

    Component getComponent()
    {
        return fComponent;
    }

    /**
     * Hosts a new component. Its properties replace those of the old one, and a client frame
     * already built shows it.
     */
    void setComponent(Component component)
    {
        if (fPropertyProvider != null)
        {
            fPropertyProvider.removePropertyChangeListener(this);
        }
        fComponent = component;
        fHasSurrogateComponent = false;
        DTPropertyProvider provider = null;
        if (component instanceof DTClientPropertyProvider)
            provider = new DTPropertyBridge((DTClientPropertyProvider)component);
        else if (component instanceof JComponent)
            provider = new DTPropertyBridge((JComponent)component);
        if (component != null)
        {
            fComponentClassName = component.getClass().getName();
            setPropertyProvider(provider);
        }
        if (provider != null)
        {
            provider.addPropertyChangeListener(this);
        }
        if (fInternalFrame != null && component != null)
        {
            ((DTClientFrame)fInternalFrame).updateClientComponent();
        }
    }

    /**
     * Makes the component from its saved class name, which must have a public constructor
     * without arguments. Returns null when it cannot.
     */
    Component createComponent()
    {
        if (fComponentClassName == null)
            return null;
        try
        {
            return (Component)Class.forName(fComponentClassName).getConstructor().newInstance();
        }
        catch (Exception e)
        {
            Log.logException(e);
            return null;
        }
    }

    /** Answers true if the component can be made again from its class name. */
    boolean canReopen()
    {
        if (fComponentClassName == null)
            return false;
        try
        {
            Class<?> componentClass = Class.forName(fComponentClassName);
            componentClass.getConstructor();
            return Component.class.isAssignableFrom(componentClass);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Gives a client without a component an empty stand-in, so that it can be shown on an edge
     * button before its real component is made.
     */
    void createSurrogateComponent()
    {
        if (fComponent == null)
        {
            fComponent = new MJPanel();
            fHasSurrogateComponent = true;
        }
    }

    boolean hasSurrogateComponent()
    {
        return fHasSurrogateComponent;
    }

    /**
     * Makes the real component of a client that has none, or only a stand-in.
     */
    @Override
    void prepareToShow()
    {
        if (fComponent == null || fHasSurrogateComponent)
        {
            Component component = fDesktop.createClientComponent(this);
            if (component != null)
            {
                setComponent(component);
                fDesktop.registerClientComponent(this);
            }
        }
    }

    String getComponentClassName()
    {
        return fComponentClassName;
    }

    /** The name of the component's frames: the component's name, or the client's name. */
    String getComponentName()
    {
        String name = (fComponent == null || fHasSurrogateComponent) ? null : fComponent.getName();
        return (name != null) ? name : getName();
    }

    @Override
    public String getShortTitle()
    {
        String shortTitle = (String)getProperty(DTClientProperty.SHORT_TITLE);
        return (shortTitle != null) ? shortTitle : getTitle();
    }

    StringTrimmer getTitleTrimmer()
    {
        return (StringTrimmer)getProperty(DTClientProperty.TITLE_TRIMMER);
    }

    @Override
    public String toString()
    {
        return getShortTitle();
    }

    boolean isSingleton()
    {
        return (fPropertyProvider != null) ? !getBooleanProperty(DTClientProperty.MULTIPLE_INSTANCES) : fIsSingleton;
    }

    @Override
    boolean isDockable()
    {
        return getBooleanProperty(DTClientProperty.DOCKABLE);
    }

    boolean isMenuMergeEnabled()
    {
        return !getBooleanProperty(DTClientProperty.DONT_MERGE_MENU);
    }

    boolean offerToolBarToggles()
    {
        return getBooleanProperty(DTClientProperty.OFFER_TOOLBAR_TOGGLES);
    }

    boolean wantsTopSeparator()
    {
        return getBooleanProperty(DTClientProperty.WANT_TOP_SEPARATOR);
    }

    boolean maintainAspectRatio()
    {
        return getBooleanProperty(DTClientProperty.MAINTAIN_ASPECT_RATIO);
    }

    /** Answers true if the client may show heavyweight (AWT) content. */
    boolean mayHaveHeavyContent()
    {
        return getBooleanProperty(DTProperty.HEAVYWEIGHT) || (fComponent != null && !fComponent.isLightweight());
    }

    boolean permitCloseUponLayout()
    {
        return getBooleanProperty(DTClientProperty.PERMIT_CLOSE_UPON_LAYOUT);
    }

    /** Answers false if the client asked not to be shown again once closed. */
    boolean isAutoReopenEnabled()
    {
        return !getBooleanProperty(DTClientProperty.DONT_REOPEN);
    }

    //------------------------------------------------------------------------
    // Group
    //------------------------------------------------------------------------

    DTGroup getGroup()
    {
        return fGroup;
    }

    /** Called by the group when the client joins it. */
    void setGroup(DTGroup group)
    {
        fGroup = group;
    }

    /**
     * The name of the group the client asks for: its GROUP property (a name, or a group provider's
     * name or title), or the group saved with it.
     */
    String getGroupName()
    {
        Object group = getProperty(DTClientProperty.GROUP);
        if (group instanceof DTGroupPropertyProvider)
        {
            DTGroupPropertyProvider provider = (DTGroupPropertyProvider)group;
            Object name = provider.getGroupProperty(DTGroupProperty.NAME);
            return (String)((name != null) ? name : provider.getGroupProperty(DTGroupProperty.TITLE));
        }
        if (group instanceof String)
        {
            return (String)group;
        }
        return (fGroup != null) ? fGroup.getName() : fGroupName;
    }

    DTGroupPropertyProvider getGroupPropertyProvider()
    {
        Object group = getProperty(DTClientProperty.GROUP);
        return (group instanceof DTGroupPropertyProvider) ? (DTGroupPropertyProvider)group : null;
    }

    /** Records the client's place in the desktop's list of singletons. */
    void setSingletonIndex(int index)
    {
        fSingletonIndex = index;
    }

    //------------------------------------------------------------------------
    // Location and visibility
    //------------------------------------------------------------------------

    @Override
    DTInternalFrame getInternalFrame()
    {
        if (fInternalFrame == null)
        {
            fInternalFrame = new DTClientFrame(this);
        }
        return fInternalFrame;
    }

    DTClientFrame getClientFrame()
    {
        return (DTClientFrame)getInternalFrame();
    }

    /**
     * Besides remembering the location, tells the listeners that the client opened, docked,
     * undocked or moved, and follows later moves and resizes of the location.
     */
    @Override
    void setLocation(DTLocation newLocation)
    {
        int event = 0;
        synchronized (this)
        {
            DTLocation previous = fLastLocation;
            if (fLocation != null)
            {
                fLocation.removeChangeListener(this);
            }
            super.setLocation(newLocation);
            fIsHidden = false;
            if (newLocation != null)
            {
                newLocation.addChangeListener(this);
                fShowPending = false;
                if (newLocation instanceof DTFloatingLocation && !newLocation.isExternal())
                {
                    fLastFloatingInLocation = (DTFloatingLocation)newLocation;
                }
                if (!fIsOpen)
                {
                    fIsOpen = true;
                    event = DTEvent.OPENED;
                }
                else if (previous != null && previous.isDocked() != newLocation.isDocked())
                {
                    event = newLocation.isDocked() ? DTEvent.DOCKED : DTEvent.UNDOCKED;
                }
                else
                {
                    event = DTEvent.RELOCATED;
                }
            }
        }
        if (event != 0)
        {
            fireClientEvent(new DTClientEvent(fComponent, event));
        }
    }

    /** Tells the listeners when the current location is moved or resized. */
    public void locationChanged(DTLocation location, DTLocation.ChangeType changeType)
    {
        if (location == fLocation)
        {
            fireClientEvent(new DTClientEvent(fComponent,
                changeType == DTLocation.ChangeType.RESIZE ? DTEvent.RESIZED : DTEvent.RELOCATED));
        }
    }

    /** The last location inside a document container's floating pane. */
    DTFloatingLocation getLastFloatingInLocation()
    {
        return fLastFloatingInLocation;
    }

    /** Places the client in a frame that is not shown yet. */
    void setLocationHidden(DTFloatingLocation location)
    {
        setLocation(location);
        fIsHidden = true;
    }

    /** Answers true while the client sits in a frame that has not been shown. */
    boolean isHidden()
    {
        return fIsHidden;
    }

    void setHidden(boolean hidden)
    {
        fIsHidden = hidden;
    }

    /** Answers true if the client is to be shown once a layout has been restored. */
    boolean showPending()
    {
        return fShowPending;
    }

    void setShowPending()
    {
        fShowPending = true;
    }

    //------------------------------------------------------------------------
    // Selection and focus
    //------------------------------------------------------------------------

    public boolean isSelected()
    {
        return fIsSelected;
    }

    /**
     * Selecting tells the property listeners every time, so a reselected client counts as the
     * most recently selected one; the client listeners hear only of real changes.
     */
    @Override
    void setSelected(boolean selected, boolean wantFocus)
    {
        boolean changed = (selected != fIsSelected);
        if (changed && selected)
        {
            fireClientEvent(new DTClientEvent(fComponent, DTEvent.ACTIVATING));
        }
        fIsSelected = selected;
        if (fInternalFrame != null)
        {
            fInternalFrame.setSelected(selected);
        }
        if (changed || selected)
        {
            forwardPropertyChange(new PropertyChangeEvent(this, SELECTED_PROPERTY, Boolean.valueOf(!selected),
                                                          Boolean.valueOf(selected)));
        }
        if (changed)
        {
            if (fGroup != null && !isSingleton())
            {
                fGroup.documentSelectionChanged();
            }
            fireClientEvent(new DTClientEvent(fComponent, selected ? DTEvent.ACTIVATED : DTEvent.DEACTIVATED));
        }
        if (selected && wantFocus)
        {
            requestFocus();
        }
    }

    @Override
    void requestFocus()
    {
        requestFocus(true);
    }

    /**
     * Gives the focus back to the component that last had it within the client, or else to the
     * client's component. With activate false, the focus is asked for only within the active
     * window.
     */
    void requestFocus(boolean activate)
    {
        if (fComponent == null)
            return;
        Component target = fComponent;
        if (fFocusOwner != null && fFocusOwner.isShowing() && SwingUtilities.isDescendingFrom(fFocusOwner, fComponent))
        {
            target = fFocusOwner;
        }
        if (!target.isFocusable())
        {
            // A container that cannot take the focus hands it to its first focusable child.
            target.transferFocus();
        }
        else if (activate)
        {
            target.requestFocus();
        }
        else
        {
            target.requestFocusInWindow();
        }
    }

    /** Remembers which component of the client has the focus, for a later requestFocus. */
    void saveFocus()
    {
        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (owner != null && fComponent != null && SwingUtilities.isDescendingFrom(owner, fComponent))
        {
            fFocusOwner = owner;
        }
    }

    //------------------------------------------------------------------------
    // Tool bars and status bar
    //------------------------------------------------------------------------

    String[] getToolBarKeys()
    {
        JToolBar[] bars = getToolBars();
        String[] keys = new String[bars.length];
        for (int i = 0; i < bars.length; i++)
        {
            keys[i] = (bars[i].getName() != null) ? bars[i].getName() : getName() + i;
        }
        return keys;
    }

    String[] getToolBarLabels()
    {
        return getToolBarNames(getToolBars(), getShortTitle());
    }

    String[] getToolBarNames()
    {
        return getToolBarLabels();
    }

    /**
     * The labels of the tool bars: the label a tool bar was built with, or "title Toolbar".
     */
    static String[] getToolBarNames(JToolBar[] bars, String title)
    {
        String[] names = new String[bars.length];
        for (int i = 0; i < bars.length; i++)
        {
            Object label = bars[i].getClientProperty(DTToolBarFactory.TOOL_BAR_LABEL_PROPERTY_KEY);
            names[i] = (label instanceof String) ? (String)label
                : MessageFormat.format(Desktop.sRes.getString("menuitem.ThisToolBar"), new Object[] { title });
        }
        return names;
    }

    Object getToolBarState()
    {
        return fToolBarState;
    }

    /**
     * Remembers the arrangement of the client's tool bars; a document shares it with its group.
     */
    void saveToolBarState()
    {
        if (fInternalFrame != null)
        {
            fToolBarState = fInternalFrame.getToolBarContainer().getState();
        }
        if (fGroup != null && !isSingleton())
        {
            fGroup.setToolBarState(fToolBarState);
        }
    }

    void clearToolBarState()
    {
        fToolBarState = null;
    }

    void saveStatusBarVisible(boolean visible)
    {
        fStatusBarVisible = visible;
    }

    boolean wasStatusBarVisible()
    {
        return fStatusBarVisible;
    }

    //------------------------------------------------------------------------
    // Listeners
    //------------------------------------------------------------------------

    synchronized void addClientListener(DTClientListener listener)
    {
        if (fListeners == null)
        {
            fListeners = new Vector();
        }
        if (listener != null && !fListeners.contains(listener))
        {
            fListeners.add(listener);
        }
    }

    synchronized void removeClientListener(DTClientListener listener)
    {
        if (fListeners != null)
        {
            fListeners.remove(listener);
        }
    }

    void fireClientEvent(DTClientEvent event)
    {
        DTClientListener[] listeners;
        synchronized (this)
        {
            if (fListeners == null || fListeners.isEmpty())
                return;
            listeners = (DTClientListener[])fListeners.toArray(new DTClientListener[fListeners.size()]);
        }
        for (DTClientListener listener : listeners)
        {
            switch (event.getType())
            {
            case DTEvent.ACTIVATING:  listener.clientActivating(event);  break;
            case DTEvent.ACTIVATED:   listener.clientActivated(event);   break;
            case DTEvent.DEACTIVATED: listener.clientDeactivated(event); break;
            case DTEvent.DOCKING:     listener.clientDocking(event);     break;
            case DTEvent.DOCKED:      listener.clientDocked(event);      break;
            case DTEvent.UNDOCKING:   listener.clientUndocking(event);   break;
            case DTEvent.UNDOCKED:    listener.clientUndocked(event);    break;
            case DTEvent.RELOCATED:   listener.clientRelocated(event);   break;
            case DTEvent.RESIZED:     listener.clientResized(event);     break;
            case DTEvent.OPENED:      listener.clientOpened(event);      break;
            case DTEvent.CLOSING:     listener.clientClosing(event);     break;
            case DTEvent.CLOSED:      listener.clientClosed(event);      break;
            default:
            }
        }
    }

    //------------------------------------------------------------------------
    // Closing
    //------------------------------------------------------------------------

    /** Closes the client in a close transaction of its own, which the client may veto. */
    void attemptClose()
    {
        new DTCloseTransaction(Collections.<DTCloser>singletonList(this)).start();
    }

    public boolean canClose()
    {
        return canClose(null) == 1;
    }

    /**
     * Tells the listeners the client is closing. A listener may veto the close (VETO_CLOSE), or
     * defer the answer (DEFER_CLOSE) and give it later with approveClose or vetoClose.
     */
    public int canClose(DTCloseReplyListener listener)
    {
        fWasSelectedWhenCloseInitiated = isSelected();
        fireClientEvent(new DTClientEvent(fComponent, DTEvent.CLOSING));
        if (takeProperty(DTClientProperty.VETO_CLOSE))
        {
            return 0;
        }
        if (takeProperty(DTClientProperty.DEFER_CLOSE) && listener != null)
        {
            fCloseReplyListener = listener;
            return 2;
        }
        return 1;
    }

    /** Returns true if the property is set to anything but false, and clears it. */
    private boolean takeProperty(DTProperty property)
    {
        Object value = (fPropertyProvider == null) ? null : fPropertyProvider.getProperty(property);
        if (value == null)
            return false;
        fPropertyProvider.putProperty(property, null);
        return !Boolean.FALSE.equals(value);
    }

    /**
     * Hides the client and tells the listeners it closed. A document is then removed from the
     * desktop; a singleton stays, ready to be shown again.
     */
    public void close()
    {
        fIsClosing = true;
        try
        {
            if (fLocation != null)
            {
                fDesktop.setClientShowing(this, false, null, false);
            }
            fIsOpen = false;
            fDesktop.getWindowRegistry().setVisible(this, false);
            fireClientEvent(new DTClientEvent(fComponent, DTEvent.CLOSED));
            if (!isSingleton())
            {
                fDesktop.removeClient(this);
            }
        }
        finally
        {
            fIsClosing = false;
        }
    }

    /** Answers a deferred close once the client approves or vetoes it. */
    @Override
    protected void doPropertyChange(PropertyChangeEvent event)
    {
        super.doPropertyChange(event);
        if (fCloseReplyListener != null && event.getNewValue() != null)
        {
            boolean approved = DTClientProperty.APPROVE_CLOSE.toString().equals(event.getPropertyName());
            if (approved || DTClientProperty.VETO_CLOSE.toString().equals(event.getPropertyName()))
            {
                DTCloseReplyListener listener = fCloseReplyListener;
                fCloseReplyListener = null;
                takeProperty(approved ? DTClientProperty.APPROVE_CLOSE : DTClientProperty.VETO_CLOSE);
                listener.closeReply(this, approved);
            }
        }
    }

    @Override
    protected void flush()
    {
        fDesktop.getWindowRegistry().setVisible(this, false);
        fCloseReplyListener = null;
        super.flush();
    }

    /**
     * A client read from a layout, which has no component yet, stands for the client with the
     * same name, component class and group; clients with components are equal only to themselves.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof DTClient))
            return false;
        DTClient client = (DTClient)obj;
        return (fComponent == null || client.fComponent == null) &&
               Objects.equals(getName(), client.getName()) &&
               Objects.equals(fComponentClassName, client.fComponentClassName) &&
               Objects.equals(getGroupName(), client.getGroupName());
    }

    @Override
    public int hashCode()
    {
        return (fComponentClassName == null) ? 0 : fComponentClassName.hashCode();
    }

    //------------------------------------------------------------------------
    // Actions
    //------------------------------------------------------------------------

    protected OccupantAction createCloseAction()
    {
        return new CloseAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                attemptClose();
            }
        };
    }

    protected OccupantAction createDockAction()
    {
        return new DockAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                fDesktop.setClientDocked(DTClient.this, true);
            }
        };
    }

    protected OccupantAction createUndockAction()
    {
        return new UndockAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                fDesktop.setClientDocked(DTClient.this, false);
            }
        };
    }

    protected OccupantAction createMinimizeAction()
    {
        return new MinimizeAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                boolean minimized = fLocation != null && fLocation.isMinimized();
                fDesktop.setClientMinimized(DTClient.this, !minimized, minimized ? -1 : iEdge);
            }
        };
    }

    protected OccupantAction createMaximizeAction()
    {
        return new MaximizeAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                fDesktop.setClientMaximized(DTClient.this, fLocation == null || !fLocation.isMaximized());
            }
        };
    }

    protected OccupantAction createSelectAction()
    {
        return new SelectAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                fDesktop.toFront(DTClient.this, DTContainer.Scope.FRAME);
                DTClient.this.setSelected(true, true);
            }
        };
    }

    /** Shows a hidden client, or closes a showing one. */
    protected OccupantAction createToggleAction()
    {
        return new ToggleAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (isShowing())
                    attemptClose();
                else
                    fDesktop.setClientShowing(DTClient.this, true, null, true);
            }
        };
    }
}
