package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A named group of documents (clients that allow multiple instances) with its own document
 * container, shown in its DTGroupFrame docked in a frame or undocked in a frame of its own. Tool
 * panels (singletons) may also belong to a group. The group's properties come from an optional
 * DTGroupPropertyProvider, typically a DTGroupBase.
 */
public class DTGroup extends DTOccupant implements DTLocation.Listener
{
    private DTGroupPropertyProvider fGroupProvider;
    private final List<DTClient> fClients = new ArrayList<DTClient>();
    private DTFrame fContainingFrame;
    private DTDocumentContainer fDocumentContainer;
    private Object fDocumentState;
    private Object fFrameState;
    private DTLocation fLastDocumentLocation;
    private final List<String> fSavedSingletons = new ArrayList<String>();
    private final Map<Integer, Object> fToolBarStates = new HashMap<Integer, Object>();
    private Object fToolBarState;
    private boolean fIsSelected;
    private boolean fWasShowing;
    private boolean fIsOpening;
    private OccupantAction fDockAllAction;

    static final String GROUP_TAG = "Group";
    private static final String FRAME_TAG = "Frame";
    private static final String SINGLETON_TAG = "Singleton";

    DTGroup(Desktop desktop, String name, DTFrame containingFrame)
    {
        super(desktop);
        fName = name;
        fTitle = name;
        fContainingFrame = containingFrame;
    }

    DTGroup(Desktop desktop, DTGroupPropertyProvider provider, DTFrame containingFrame)
    {
        super(desktop);
        setPropertyProvider(provider);
        fContainingFrame = containingFrame;
    }

    /**
     * Creates a group from its saved layout, as toXML writes it. A group saved docked belongs to
     * the main frame.
     */
    DTGroup(Desktop desktop, SimpleElement element) throws DataFormatException
    {
        super(desktop);
        fName = DTClient.attribute(element, NAME_ATTRIBUTE);
        fTitle = DTClient.attribute(element, TITLE_ATTRIBUTE);
        if (fName == null)
            fName = fTitle;
        if (fTitle == null)
            fTitle = fName;
        if (fName == null)
            throw new DataFormatException("Group without a name");
        fIsGuest = YES_VALUE.equals(DTClient.attribute(element, GUEST_ATTRIBUTE));
        fWasShowing = YES_VALUE.equals(DTClient.attribute(element, SHOW_ATTRIBUTE));
        if (DOCKED_VALUE.equals(DTClient.attribute(element, DOCK_ATTRIBUTE)))
            fContainingFrame = desktop.fMainFrame;
        DTClient.readLocations(this, element);
        SimpleNodeList children = element.getChildElements();
        for (int i = 0; i < children.getLength(); i++)
        {
            SimpleElement child = children.item(i);
            if (FRAME_TAG.equals(child.getTagName()))
                fFrameState = DTMultipleClientFrame.stateFromXML(child);
            else if (SINGLETON_TAG.equals(child.getTagName()) && DTClient.attribute(child, NAME_ATTRIBUTE) != null)
                fSavedSingletons.add(DTClient.attribute(child, NAME_ATTRIBUTE));
        }
    }

    /**
     * Writes the group's name, remembered locations, whether it is open, the state of its
     * undocked frame and the singletons showing in it.
     */
    Element toXML(Document document, boolean saveGuests)
    {
        Element element = document.createElement(GROUP_TAG);
        DTClient.writeState(this, document, element, fWasShowing || isShowing());
        // As for the desktop, a hidden group is docked when it belongs to the main frame.
        boolean docked = (fLocation != null) ? fLocation.isDocked() : (fContainingFrame != null && fContainingFrame.isMainFrame());
        element.setAttribute(DOCK_ATTRIBUTE, docked ? DOCKED_VALUE : UNDOCKED_VALUE);
        if (saveGuests && isGuest())
            element.setAttribute(GUEST_ATTRIBUTE, YES_VALUE);
        if (fFrameState != null)
            element.appendChild(DTMultipleClientFrame.stateToXML(fFrameState, document));
        List<String> singletons = new ArrayList<String>();
        for (DTClient client : getSingletons())
        {
            if (client.isShowing())
                singletons.add(client.getName());
        }
        for (String name : singletons.isEmpty() ? fSavedSingletons : singletons)
        {
            Element singleton = document.createElement(SINGLETON_TAG);
            singleton.setAttribute(NAME_ATTRIBUTE, name);
            element.appendChild(singleton);
        }
        return element;
    }

    /**
     * Takes over the remembered state of another group of the same name: one read from a layout,
     * or a former group. The current location and frame are kept.
     */
    void updateFrom(DTGroup group)
    {
        if (group.fLastDockedLocation != null)
            setLastDockedLocation(group.fLastDockedLocation);
        if (group.fLastUndockedLocation != null)
            setLastUndockedLocation(group.fLastUndockedLocation);
        if (group.fLastNestedLocation != null)
            setLastNestedLocation(group.fLastNestedLocation);
        if (group.fLastLocation != null && fLocation == null)
            fLastLocation = group.fLastLocation;
        fWasShowing = group.fWasShowing;
        if (group.fFrameState != null)
            fFrameState = group.fFrameState;
        if (group.fDocumentState != null && fDocumentContainer == null)
            fDocumentState = group.fDocumentState;
        fSavedSingletons.clear();
        fSavedSingletons.addAll(group.fSavedSingletons);
        fToolBarStates.putAll(group.fToolBarStates);
    }

    /** Groups are equal when their names are. */
    @Override
    public boolean equals(Object obj)
    {
        return obj == this || (obj instanceof DTGroup && getName() != null && getName().equals(((DTGroup)obj).getName()));
    }

    @Override
    public int hashCode()
    {
        return (getName() == null) ? 0 : getName().hashCode();
    }

    //------------------------------------------------------------------------
    // Properties
    //------------------------------------------------------------------------

    /**
     * Takes the group's properties from the provider. A DTGroupBase is told this desktop is its
     * parent.
     */
    void setPropertyProvider(DTGroupPropertyProvider provider)
    {
        if (fPropertyProvider != null)
        {
            fPropertyProvider.removePropertyChangeListener(this);
        }
        fGroupProvider = provider;
        DTPropertyBridge bridge = new DTPropertyBridge(provider);
        setPropertyProvider(bridge);
        bridge.addPropertyChangeListener(this);
        if (provider instanceof DTGroupBase)
        {
            ((DTGroupBase)provider).setParentDesktop(fDesktop);
        }
    }

    DTGroupBase getGroupBase()
    {
        return (fGroupProvider instanceof DTGroupBase) ? (DTGroupBase)fGroupProvider : null;
    }

    /** A group without a title is titled by its name. */
    @Override
    public String getTitle()
    {
        String title = super.getTitle();
        return (title != null) ? title : fName;
    }

    boolean permitUserTile()
    {
        return getBooleanProperty(DTGroupProperty.PERMIT_USER_TILE);
    }

    boolean permitUserFloat()
    {
        return getBooleanProperty(DTGroupProperty.PERMIT_USER_FLOAT);
    }

    boolean allowToolBarRearrangement()
    {
        return getBooleanProperty(DTGroupProperty.ALLOW_TOOLBAR_REARRANGEMENT);
    }

    //------------------------------------------------------------------------
    // Members
    //------------------------------------------------------------------------

    void add(DTClient client)
    {
        if (!fClients.contains(client))
        {
            fClients.add(client);
        }
        client.setGroup(this);
    }

    /** Removing a document remembers where it was, for the next document shown. */
    void remove(DTClient client)
    {
        fClients.remove(client);
        if (!client.isSingleton() && client.getLastLocation() != null)
        {
            fLastDocumentLocation = client.getLastLocation();
        }
    }

    /** Iterates over a copy of the members, so members may leave meanwhile. */
    Iterator<DTClient> getClientIterator()
    {
        return new ArrayList<DTClient>(fClients).iterator();
    }

    List<DTClient> getSingletons()
    {
        List<DTClient> singletons = new ArrayList<DTClient>();
        for (DTClient client : fClients)
        {
            if (client.isSingleton())
                singletons.add(client);
        }
        return singletons;
    }

    List<DTClient> getDockedDocuments()
    {
        return getDocuments(true);
    }

    List<DTClient> getUndockedDocuments()
    {
        return getDocuments(false);
    }

    /** The showing documents that are docked, or undocked. */
    private List<DTClient> getDocuments(boolean docked)
    {
        List<DTClient> documents = new ArrayList<DTClient>();
        for (DTClient client : fClients)
        {
            DTLocation location = client.getLocation();
            if (!client.isSingleton() && location != null && location.isDocked() == docked)
                documents.add(client);
        }
        return documents;
    }

    boolean hasDockedDocuments()
    {
        return !getDockedDocuments().isEmpty();
    }

    /** The number of documents in the group, shown or not. */
    int getDocumentCount()
    {
        return fClients.size() - getSingletons().size();
    }

    DTLocation getLastDocumentLocation()
    {
        return fLastDocumentLocation;
    }

    /**
     * Returns the showing member (with documentsOnly, the showing document) selected last, or
     * null.
     */
    DTClient getMostRecentlySelected(boolean documentsOnly)
    {
        DTClient result = null;
        for (DTClient client : fClients)
        {
            if (client.isShowing() && !(documentsOnly && client.isSingleton()) &&
                (result == null || client.getSelectionOrder() > result.getSelectionOrder()))
            {
                result = client;
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // Singletons
    //------------------------------------------------------------------------

    /** Hides the group's showing singletons and remembers them for restoreSingletons. */
    void closeSingletons()
    {
        fSavedSingletons.clear();
        for (DTClient client : getSingletons())
        {
            if (client.isShowing())
            {
                fSavedSingletons.add(client.getName());
                fDesktop.setClientShowing(client, false, null, false);
            }
        }
    }

    /** Shows again the singletons that were showing when they were closed or saved. */
    void restoreSingletons()
    {
        fIsOpening = true;
        try
        {
            for (DTClient client : getSingletons())
            {
                if (fSavedSingletons.contains(client.getName()) && !client.isShowing())
                {
                    fDesktop.setClientShowing(client, true, client.getLastLocation(), false);
                }
            }
            fSavedSingletons.clear();
        }
        finally
        {
            fIsOpening = false;
        }
    }

    void clearSavedSingletonState()
    {
        fSavedSingletons.clear();
    }

    boolean singletonsWereShowing()
    {
        return !fSavedSingletons.isEmpty();
    }

    /** Shows or hides the on-top windows of the group's singletons. */
    void setOnTopSingletonsVisible(boolean visible)
    {
        for (DTClient client : getSingletons())
        {
            if (client.isShowing())
            {
                Window window = SwingUtilities.windowForComponent(client.getInternalFrame());
                if (window instanceof DTOnTopWindow)
                    window.setVisible(visible);
            }
        }
    }

    /** Answers true while the group is showing its singletons again. */
    boolean isOpening()
    {
        return fIsOpening;
    }

    //------------------------------------------------------------------------
    // Document container and frames
    //------------------------------------------------------------------------

    boolean hasDocumentContainer()
    {
        return fDocumentContainer != null;
    }

    /** Creates the container on first use, from the saved document state if there is one. */
    DTDocumentContainer getDocumentContainer()
    {
        if (fDocumentContainer == null)
        {
            fDocumentContainer = new DTDocumentContainer(fDesktop, this, fDocumentState);
            fDocumentState = null;
        }
        return fDocumentContainer;
    }

    /** Drops the document container and the group frame built on it. */
    void disposeDocumentContainer()
    {
        if (fInternalFrame != null)
        {
            ((DTGroupFrame)fInternalFrame).cleanup();
            fInternalFrame = null;
        }
        fDocumentContainer = null;
    }

    void saveDocumentState(Object state)
    {
        fDocumentState = state;
    }

    Object savedDocumentState()
    {
        return fDocumentState;
    }

    @Override
    DTInternalFrame getInternalFrame()
    {
        if (fInternalFrame == null)
        {
            fInternalFrame = new DTGroupFrame(this);
        }
        return fInternalFrame;
    }

    DTFrame getContainingFrame()
    {
        return fContainingFrame;
    }

    /** The group frame's own containers follow the group into the new frame. */
    void setContainingFrame(DTFrame frame)
    {
        fContainingFrame = frame;
        if (fInternalFrame != null)
        {
            ((DTGroupFrame)fInternalFrame).setFrame(frame);
        }
    }

    /** Keeps the state of the group's undocked frame, for saving and restoring the layout. */
    void saveFrameState(Object state)
    {
        fFrameState = state;
    }

    Object savedFrameState()
    {
        return fFrameState;
    }

    /**
     * Besides remembering the location, tells the listeners that the group opened, docked,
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
            if (newLocation != null)
            {
                newLocation.addChangeListener(this);
                fWasShowing = true;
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
            fireGroupEvent(new DTGroupEvent(getTitle(), event));
        }
    }

    /** Tells the listeners when the current location is moved or resized. */
    public void locationChanged(DTLocation location, DTLocation.ChangeType changeType)
    {
        if (location == fLocation)
        {
            fireGroupEvent(new DTGroupEvent(getTitle(),
                changeType == DTLocation.ChangeType.RESIZE ? DTEvent.RESIZED : DTEvent.RELOCATED));
        }
    }

    /** Answers true if the group was open when it was last hidden or saved. */
    boolean wasShowing()
    {
        return fWasShowing;
    }

    /** Marks the hidden group closed and tells the listeners. */
    void setClosed()
    {
        fIsOpen = false;
        fWasShowing = false;
        fireGroupEvent(new DTGroupEvent(getTitle(), DTEvent.CLOSED));
    }

    //------------------------------------------------------------------------
    // Selection and focus
    //------------------------------------------------------------------------

    public boolean isSelected()
    {
        return fIsSelected;
    }

    /**
     * Selecting a group selects the document of it selected last; a group without a showing
     * document is selected itself. Deselecting deselects its documents.
     */
    @Override
    void setSelected(boolean selected, boolean wantFocus)
    {
        if (selected)
        {
            DTClient document = getMostRecentlySelected(true);
            if (document != null)
            {
                document.setSelected(true, wantFocus);
                return;
            }
            updateSelected(true);
            if (wantFocus)
            {
                requestFocus();
            }
        }
        else
        {
            for (DTClient client : new ArrayList<DTClient>(fClients))
            {
                if (!client.isSingleton() && client.isSelected())
                    client.setSelected(false);
            }
            updateSelected(false);
        }
    }

    /** Called by a document whose selection changed: the group is selected with any document. */
    void documentSelectionChanged()
    {
        boolean selected = false;
        for (DTClient client : fClients)
        {
            selected |= !client.isSingleton() && client.isSelected();
        }
        updateSelected(selected);
    }

    private void updateSelected(boolean selected)
    {
        if (selected == fIsSelected)
            return;
        fIsSelected = selected;
        if (fInternalFrame != null)
        {
            fInternalFrame.setSelected(selected);
        }
        forwardPropertyChange(new PropertyChangeEvent(this, SELECTED_PROPERTY, Boolean.valueOf(!selected),
                                                      Boolean.valueOf(selected)));
        fireGroupEvent(new DTGroupEvent(getTitle(), selected ? DTEvent.ACTIVATED : DTEvent.DEACTIVATED));
    }

    @Override
    void requestFocus()
    {
        DTClient document = getMostRecentlySelected(true);
        if (document != null)
        {
            document.requestFocus();
        }
        else if (fInternalFrame != null)
        {
            fInternalFrame.requestFocusInWindow();
        }
    }

    //------------------------------------------------------------------------
    // Tool bars
    //------------------------------------------------------------------------

    String[] getToolBarNames()
    {
        return DTClient.getToolBarNames(getToolBars(), getTitle());
    }

    /** The tool bar arrangement shared by the group's documents in frames of their own. */
    Object getToolBarState()
    {
        return fToolBarState;
    }

    void setToolBarState(Object state)
    {
        fToolBarState = state;
    }

    /** The state of the tool bar in the given slot of the group frame. */
    Object getToolBarState(int position)
    {
        return fToolBarStates.get(Integer.valueOf(position));
    }

    void updateToolBarState(int position, Object state)
    {
        fToolBarStates.put(Integer.valueOf(position), state);
    }

    //------------------------------------------------------------------------
    // Listeners
    //------------------------------------------------------------------------

    synchronized void addListener(DTGroupListener listener)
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

    synchronized void removeListener(DTGroupListener listener)
    {
        if (fListeners != null)
        {
            fListeners.remove(listener);
        }
    }

    void fireGroupEvent(DTGroupEvent event)
    {
        DTGroupListener[] listeners;
        synchronized (this)
        {
            if (fListeners == null || fListeners.isEmpty())
                return;
            listeners = (DTGroupListener[])fListeners.toArray(new DTGroupListener[fListeners.size()]);
        }
        for (DTGroupListener listener : listeners)
        {
            switch (event.getType())
            {
            case DTEvent.ACTIVATING:  listener.groupActivating(event);  break;
            case DTEvent.ACTIVATED:   listener.groupActivated(event);   break;
            case DTEvent.DEACTIVATED: listener.groupDeactivated(event); break;
            case DTEvent.DOCKING:     listener.groupDocking(event);     break;
            case DTEvent.DOCKED:      listener.groupDocked(event);      break;
            case DTEvent.UNDOCKING:   listener.groupUndocking(event);   break;
            case DTEvent.UNDOCKED:    listener.groupUndocked(event);    break;
            case DTEvent.RELOCATED:   listener.groupRelocated(event);   break;
            case DTEvent.RESIZED:     listener.groupResized(event);     break;
            case DTEvent.OPENED:      listener.groupOpened(event);      break;
            case DTEvent.CLOSING:     listener.groupClosing(event);     break;
            case DTEvent.CLOSED:      listener.groupClosed(event);      break;
            default:
            }
        }
    }

    //------------------------------------------------------------------------
    // Closing
    //------------------------------------------------------------------------

    /** A transaction closing every document of the group. */
    DTCloseTransaction getCloseAllTransaction()
    {
        List<DTCloser> closers = new ArrayList<DTCloser>();
        for (DTClient client : fClients)
        {
            if (!client.isSingleton())
                closers.add(client);
        }
        return new DTCloseTransaction(closers);
    }

    /**
     * A transaction closing the group's docked documents; without includeSharedDocuments, only
     * those in the group's own document container.
     */
    DTCloseTransaction getCloseDockedTransaction(boolean includeSharedDocuments)
    {
        List<DTCloser> closers = new ArrayList<DTCloser>();
        for (DTClient client : getDockedDocuments())
        {
            if (includeSharedDocuments ||
                (fDocumentContainer != null && client.getLocation().getContainer() == fDocumentContainer))
            {
                closers.add(client);
            }
        }
        return new DTCloseTransaction(closers);
    }

    //------------------------------------------------------------------------
    // Actions
    //------------------------------------------------------------------------

    /** Closes the docked documents and the group. */
    Action getCloseDockedAction()
    {
        return getCloseAction();
    }

    /** Docks every undocked document of the group. */
    Action getDockAllAction()
    {
        if (fDockAllAction == null)
        {
            fDockAllAction = new OccupantAction("menuitem.DockThis")
            {
                {
                    setComponentName("DockAll" + getShortTitle());
                    putValue(Action.SMALL_ICON, Desktop.DOCK_ALL_ICON);
                }

                public void actionPerformed(ActionEvent event)
                {
                    for (DTClient client : getUndockedDocuments())
                    {
                        fDesktop.setClientDocked(client, true);
                    }
                }
            };
            fActions.add(fDockAllAction);
        }
        return fDockAllAction;
    }

    protected OccupantAction createCloseAction()
    {
        return new CloseAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                fDesktop.closeGroup(DTGroup.this, true, true);
            }
        };
    }

    protected OccupantAction createDockAction()
    {
        return new DockAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                fDesktop.setGroupDocked(DTGroup.this, true);
            }
        };
    }

    protected OccupantAction createUndockAction()
    {
        return new UndockAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                fDesktop.setGroupDocked(DTGroup.this, false);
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
                fDesktop.setGroupMinimized(DTGroup.this, !minimized, minimized ? -1 : iEdge);
            }
        };
    }

    protected OccupantAction createMaximizeAction()
    {
        return new MaximizeAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                fDesktop.setGroupMaximized(DTGroup.this, fLocation == null || !fLocation.isMaximized());
            }
        };
    }

    protected OccupantAction createSelectAction()
    {
        return new SelectAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                fDesktop.toFront(DTGroup.this, DTContainer.Scope.FRAME);
                DTGroup.this.setSelected(true, true);
            }
        };
    }

    /** Shows a hidden group, or closes a showing one. */
    protected OccupantAction createToggleAction()
    {
        return new ToggleAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (isShowing())
                    fDesktop.closeGroup(DTGroup.this, false, true);
                else
                    fDesktop.setGroupShowing(DTGroup.this, true, null, true);
            }
        };
    }
}
