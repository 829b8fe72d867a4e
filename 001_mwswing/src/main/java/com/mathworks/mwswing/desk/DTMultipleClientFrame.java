package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A frame holding many occupants: the main frame of a desktop, or the frame of an undocked group.
 * The main frame docks tool panels, groups and the shared documents in a DTNestingContainer, inside
 * a DTBorderContainer whose edges hold the minimized ones and whose center the maximized one; a
 * group's documents and tool panels go to the group's frame. An undocked group fills its frame.
 * The frame merges the menu bar and status bar of the client selected in it with its own.
 */
public class DTMultipleClientFrame extends DTFrame
{
    private final DTGroup fGroup;
    private final boolean fIsMain;
    private DTBorderContainer fBorderContainer;
    private DTNestingContainer fNestingContainer;
    private DTToolBarContainer fToolBarContainer;
    private DTToolBar fDesktopToolBar;
    private DTDocuments fSharedDocuments;
    /** The bounds of the main frame, as the frame's location. */
    private final DTFloatingLocation fFrameLocation = new DTFloatingLocation(true);
    private final MJStatusBar fOwnStatusBar = new MJStatusBar();
    private DTClient fMergedClient;
    private MJAbstractAction fToggleTitlesAction;
    private boolean fIsClearing;
    private boolean fIsRestoring;
    private final List<DTGroup> fRestoringGroups = new ArrayList<DTGroup>();
    private Object fPendingNestState;

    private static final String FRAME_TAG = "Frame";
    private static final String DIVIDERS_ATTRIBUTE = "Dividers";

    /**
     * Creates the main frame (isMain), or the frame of an undocked group, which takes the group in
     * at once at its last undocked location.
     */
    public DTMultipleClientFrame(Desktop desktop, String title, Icon icon, DTGroup group, boolean isMain)
    {
        super(desktop, title);
        fGroup = isMain ? null : group;
        fIsMain = isMain;
        setName(isMain ? "DesktopMainFrame" : group.getName() + "Frame");
        setIcon(icon);
        setSmallIcon((group != null) ? group.getSmallIcon() : null);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new LocalWindowListener());
        if (fGroup == null)
        {
            fToolBarContainer = new DTToolBarContainer();
            DTMainToolBarSupplier supplier = desktop.createMainToolBarSupplier();
            JComponent toolBar = (supplier != null) ? supplier.getMainToolBar(this) : null;
            if (toolBar == null)
                toolBar = fDesktopToolBar = desktop.createToolBar(this);
            fToolBarContainer.addToolBar(toolBar, MessageFormat.format(Desktop.sRes.getString("menuitem.ThisToolBar"),
                                                                       new Object[] { desktop.getDesktopName() }));
            getContentPane().add(fToolBarContainer, BorderLayout.NORTH);
            fNestingContainer = new DTNestingContainer(desktop, null);
            fNestingContainer.setFrame(this);
            if (desktop.isDockedMinMaxSupportedAndEnabled())
            {
                fBorderContainer = new DTBorderContainer(desktop, this);
                fBorderContainer.setCenterComponent(fNestingContainer);
                getContentPane().add(fBorderContainer, BorderLayout.CENTER);
            }
            else
            {
                getContentPane().add(fNestingContainer, BorderLayout.CENTER);
            }
        }
        else
        {
            DTFloatingLocation location = group.getLastUndockedLocation();
            if (location == null)
                location = new DTFloatingLocation(true);
            Rectangle screen = WindowUtils.getScreenBounds();
            if (!location.isSizeInitialized() && location.hasNormalizedSize())
                location.initializeSize(screen.getSize());
            else if (!location.isSizeInitialized())
                location.setFrameSize(3 * screen.width / 4, 3 * screen.height / 4);
            if (!location.isLocationInitialized() && location.hasNormalizedLocation())
                location.initializeLocation(screen);
            else if (!location.isLocationInitialized())
                location.setFrameLocation(getCascadeLocation(location.getFrameSize()));
            setBounds(location.getRestoreBounds());
            addGroup(group, location);
        }
        setStatusBar(fOwnStatusBar);
        mergeClient(null);
    }

    public boolean isMainFrame()
    {
        return fIsMain;
    }

    /** The bounds kept for the main frame; an undocked group's frame keeps them in the group. */
    protected DTFloatingLocation getLocationToUpdate()
    {
        return (fGroup == null) ? fFrameLocation : fGroup.getLastUndockedLocation();
    }

    protected DTToolBarContainer getToolBarContainer()
    {
        return fToolBarContainer;
    }

    public DTDesktopMenu getDesktopMenu()
    {
        if (fDesktopMenu == null)
            fDesktopMenu = new DTDesktopMenu(fDesktop, this, fMergedClient, fGroup);
        return fDesktopMenu;
    }

    //----------------------------------------------------------------------
    // Clients, groups and shared documents
    //----------------------------------------------------------------------

    /**
     * Places the client: a document shared by the frame's groups in the shared documents, a member
     * of a group held here in the group's frame, any other client at an edge (for a border location)
     * or in the nesting container.
     */
    public void addClient(DTClient client, DTLocation location)
    {
        super.addClient(client, location);
        DTGroup group = client.getGroup();
        if (sharesDocument(client))
        {
            if (!contains(createSharedDocuments()))
                addDocuments(fSharedDocuments, null);
            fSharedDocuments.getInternalFrame().add(client, location);
        }
        else if (group != null && (group.getContainingFrame() == this || group == fGroup))
        {
            if (group.getLocation() == null)
                addGroup(group, null);
            group.getInternalFrame().add(client, location);
        }
        else if (location instanceof DTBorderLocation && fBorderContainer != null)
        {
            fBorderContainer.add(client, location);
        }
        else
        {
            fNestingContainer.add(client, location);
        }
        if (client.isSelected())
            mergeClient(client);
    }

    private boolean sharesDocument(DTClient client)
    {
        return fIsMain && !client.isSingleton() && client.getGroup() != null && fDesktop.getDocumentContainment() == 1;
    }

    public void removeClient(DTClient client)
    {
        DTContainer container = client.getLocation().getContainer();
        super.removeClient(client);
        DTGroup group = client.getGroup();
        if (fSharedDocuments != null && container == fSharedDocuments.getDocumentContainer())
            fSharedDocuments.getInternalFrame().remove(client);
        else if (group != null && group.hasInternalFrame() && container instanceof Component &&
                 SwingUtilities.isDescendingFrom((Component)container, group.getInternalFrame()))
            group.getInternalFrame().remove(client);
        else if (container != null)
            container.remove(client);
        client.setLocation(null);
        if (client == fMergedClient)
            mergeClient(null);
    }

    /** Docks the group at the location, or at its last docked place, or at the desktop's default. */
    void addGroup(DTGroup group, DTLocation location)
    {
        DTGroupFrame frame = (DTGroupFrame)group.getInternalFrame();
        frame.setFrame(this);
        adoptMembers(group, true);
        if (fIsRestoring && !fRestoringGroups.contains(group))
        {
            frame.beginRestore();
            fRestoringGroups.add(group);
        }
        if (group == fGroup)
        {
            frame.setTitleBarVisible(false);
            frame.setBorderVisible(false);
            getContentPane().add(frame, BorderLayout.CENTER);
            location.setFrame(this);
            group.setLocation(location);
            return;
        }
        addOccupant(group, (location != null) ? location : getDockLocation(group));
    }

    /**
     * The members a group brings along in its frame (or takes away) are placed in this frame: their
     * locations name it and it follows their properties.
     */
    private void adoptMembers(DTGroup group, boolean adopt)
    {
        for (Iterator<DTClient> members = group.getClientIterator(); members.hasNext();)
        {
            DTClient member = members.next();
            DTLocation location = member.getLocation();
            if (location != null && location.isDocked() && location.getContainer() instanceof Component &&
                SwingUtilities.isDescendingFrom((Component)location.getContainer(), group.getInternalFrame()))
            {
                if (adopt)
                {
                    location.setFrame(this);
                    member.addPropertyListener(this);
                }
                else
                {
                    member.removePropertyListener(this);
                }
            }
        }
    }

    private DTLocation getDockLocation(DTOccupant occupant)
    {
        DTLocation location = occupant.getLastDockedLocation();
        if (location != null && location.isMaximized())
            location = occupant.getLastNestedLocation();
        if (!(location instanceof DTNestedLocation || location instanceof DTBorderLocation))
            location = (occupant instanceof DTGroup) ? fDesktop.getDefaultGroupDockLocation() : new DTNestedLocation();
        return location;
    }

    private void addOccupant(DTOccupant occupant, DTLocation location)
    {
        if (location instanceof DTBorderLocation && fBorderContainer != null)
            fBorderContainer.add(occupant, location);
        else
            fNestingContainer.add(occupant, location);
    }

    void removeGroup(DTGroup group)
    {
        adoptMembers(group, false);
        removeOccupant(group);
        if (group == fGroup && group.hasInternalFrame())
            getContentPane().remove(group.getInternalFrame());
        if (fMergedClient != null && fMergedClient.getGroup() == group)
            mergeClient(null);
        revalidate();
        repaint();
    }

    private void removeOccupant(DTOccupant occupant)
    {
        DTLocation location = occupant.getLocation();
        if (location != null && location.getContainer() != null)
            location.getContainer().remove(occupant);
        if (occupant.getLocation() != null)
        {
            occupant.getLocation().setFrame(null);
            occupant.setLocation(null);
        }
    }

    void addDocuments(DTDocuments documents, DTLocation location)
    {
        addOccupant(documents, (location != null) ? location : getDockLocation(documents));
    }

    void removeDocuments(DTDocuments documents)
    {
        removeOccupant(documents);
    }

    /** Answers true if the group or documents are placed in this frame. */
    boolean contains(DTOccupant occupant)
    {
        return occupant != null && occupant.getLocation() != null && occupant.getLocation().getFrame() == this;
    }

    DTDocuments getSharedDocuments()
    {
        return fSharedDocuments;
    }

    DTDocuments createSharedDocuments()
    {
        if (fSharedDocuments == null)
            fSharedDocuments = new DTDocuments(fDesktop, this, null);
        return fSharedDocuments;
    }

    /** Makes new shared documents arranged as in the state. */
    DTDocuments createSharedDocuments(Object state)
    {
        if (contains(fSharedDocuments))
            removeDocuments(fSharedDocuments);
        fSharedDocuments = new DTDocuments(fDesktop, this, state);
        return fSharedDocuments;
    }

    DTDocumentContainer getSharedDocumentContainer()
    {
        return (fSharedDocuments == null) ? null : fSharedDocuments.getDocumentContainer();
    }

    /**
     * Brings the client to the front of its container; a document through its group's frame. Beyond
     * its nesting container, the client's group comes to the front as well.
     */
    void moveToFront(DTClient client, DTContainer.Scope scope)
    {
        DTLocation location = client.getLocation();
        if (location == null || location.getContainer() == null)
            return;
        DTContainer container = location.getContainer();
        DTGroup group = client.getGroup();
        if (group != null && group.hasDocumentContainer() && container == group.getDocumentContainer() && group.hasInternalFrame())
            group.getInternalFrame().toFront(client, scope);
        else
            container.toFront(client, scope);
        if (scope != DTContainer.Scope.NEST)
        {
            if (group != null && contains(group))
                moveToFront(group, scope);
            else if (fSharedDocuments != null && container == fSharedDocuments.getDocumentContainer())
                moveOccupantToFront(fSharedDocuments, scope);
        }
    }

    /** Brings the group to the front of its container, unfurling it from an edge. */
    void moveToFront(DTGroup group, DTContainer.Scope scope)
    {
        moveOccupantToFront(group, scope);
    }

    private void moveOccupantToFront(DTOccupant occupant, DTContainer.Scope scope)
    {
        DTLocation location = occupant.getLocation();
        if (location != null && location.getContainer() != null)
            location.getContainer().toFront(occupant, scope);
    }

    /**
     * Makes the client the frame's active client without selecting it: the frame's menu bar merges
     * its menus and the frame shows its status bar. A null client leaves the frame's own.
     */
    void mergeClient(DTClient client)
    {
        if (fIsClearing || (client == fMergedClient && getJMenuBar() != null))
            return;
        fMergedClient = client;
        JMenuBar oldBar = getJMenuBar();
        if (oldBar instanceof DTMenuBar)
            ((DTMenuBar)oldBar).dispose();
        if (fDesktopToolBar != null)
            fDesktopToolBar.setClient(client);
        DTGroup group = (client != null) ? client.getGroup() : fGroup;
        setJMenuBar((client == null || client.isMenuMergeEnabled()) ? createMenuBar(client, group) : client.getMenuBar());
        MJStatusBar statusBar = (client != null) ? client.getStatusBar() : null;
        setStatusBar((statusBar == null || statusBar == DTClientProperty.NULL_STATUS_BAR) ? fOwnStatusBar : statusBar);
        DTLocation location = (client != null) ? client.getLocation() : null;
        getDesktopMenu().setDocumentContainer((location != null && location.getContainer() instanceof DTDocumentContainer)
            ? (DTDocumentContainer)location.getContainer() : null);
        getRootPane().revalidate();
        repaint();
    }

    /** Follows the selection of the clients in the frame, and the menus of the active client. */
    public void propertyChange(PropertyChangeEvent event)
    {
        if (!(event.getSource() instanceof DTClient))
            return;
        DTClient client = (DTClient)event.getSource();
        String name = event.getPropertyName();
        if (DTOccupant.SELECTED_PROPERTY.equals(name))
        {
            if ((Boolean)event.getNewValue())
                mergeClient(client);
        }
        else if (client == fMergedClient && (DTClientProperty.MENU_BAR.toString().equals(name) ||
                 DTClientProperty.DONT_MERGE_MENU.toString().equals(name) || DTClientProperty.STATUS_BAR.toString().equals(name)))
        {
            fMergedClient = null;
            mergeClient(client);
        }
    }

    /**
     * The selection in this frame: the selected client in it, else a selected document container of
     * one of its groups, else the frame's own group.
     */
    DTSelectable getSelection()
    {
        DTClient client = fDesktop.getSelectionManager().getSelectedClient();
        if (client != null && client.getLocation() != null && client.getLocation().getFrame() == this)
            return client;
        if (getSharedDocumentContainer() != null && getSharedDocumentContainer().isSelected())
            return getSharedDocumentContainer();
        for (DTGroup group : fDesktop.getGroups())
        {
            if (group.getContainingFrame() == this && group.hasDocumentContainer() && group.getDocumentContainer().isSelected())
                return group.getDocumentContainer();
        }
        return fGroup;
    }

    /** Shows or hides the title bars of the docked occupants. */
    MJAbstractAction getToggleTitlesAction()
    {
        if (fToggleTitlesAction == null)
        {
            fToggleTitlesAction = new MJAbstractAction(fDesktop.getString("menuitem.ShowTitles"), true)
            {
                // Its check box item has already set the selected state.
                public void actionPerformed(ActionEvent event)
                {
                    if (fNestingContainer != null)
                        fNestingContainer.setTitlesVisible(isSelected());
                }
            };
            fToggleTitlesAction.setComponentName("ToggleTitles");
        }
        return fToggleTitlesAction;
    }

    //----------------------------------------------------------------------
    // Clearing, saving and restoring
    //----------------------------------------------------------------------

    /** While the layout is cleared, the frame does not follow its active client. */
    void beginClear()
    {
        fIsClearing = true;
    }

    void endClear()
    {
        fIsClearing = false;
        mergeClient(null);
    }

    /**
     * The frame's layout: its bounds, its edges and the dividers of its nesting container. The
     * same state is taken for a named layout (rebuildFrames) and for the layout kept between
     * sessions.
     */
    Object getRecoverableState(boolean rebuildFrames)
    {
        State state = new State();
        DTFloatingLocation location = getLocationToUpdate();
        state.iLocation = (location != null) ? new DTFloatingLocation(location) : new DTFloatingLocation(true);
        if (location == null || !location.isSizeInitialized())
            state.iLocation.setFrameBounds(getBounds());
        state.iLocation.setMaximized((getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH);
        state.iBorders = (fBorderContainer != null) ? fBorderContainer.getState() : null;
        state.iDividers = (fNestingContainer != null) ? fNestingContainer.getState() : null;
        return state;
    }

    /**
     * Puts the frame back as a state from getRecoverableState left it: its bounds and edges at once,
     * its dividers once endRestore is called, after the occupants have come back.
     */
    void restoreState(Object state)
    {
        fIsRestoring = true;
        for (DTGroup group : fDesktop.getGroups())
        {
            if (group.getContainingFrame() == this && contains(group) && !fRestoringGroups.contains(group))
            {
                ((DTGroupFrame)group.getInternalFrame()).beginRestore();
                fRestoringGroups.add(group);
            }
        }
        if (!(state instanceof State))
            return;
        State s = (State)state;
        if (s.iLocation != null && s.iLocation.isSizeInitialized() && s.iLocation.isLocationInitialized())
        {
            setBounds(s.iLocation.getRestoreBounds());
            if (s.iLocation.isMaximized())
                setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        if (fBorderContainer != null && s.iBorders != null)
            fBorderContainer.restoreState(s.iBorders);
        fPendingNestState = s.iDividers;
    }

    /** Finishes restoring: the groups bring their documents to the front, and the dividers are set. */
    void endRestore()
    {
        for (DTGroup group : fRestoringGroups)
        {
            if (group.hasInternalFrame())
                ((DTGroupFrame)group.getInternalFrame()).endRestore();
        }
        fRestoringGroups.clear();
        if (fPendingNestState != null && fNestingContainer != null)
            fNestingContainer.restoreState(fPendingNestState);
        fPendingNestState = null;
        fIsRestoring = false;
    }

    /** An undocked group keeps the state of its frame for the layout. */
    void saveState()
    {
        if (fGroup != null)
            fGroup.saveFrameState(getRecoverableState(false));
    }

    static Element stateToXML(Object state, Document document)
    {
        Element element = document.createElement(FRAME_TAG);
        if (state instanceof State)
        {
            State s = (State)state;
            if (s.iLocation != null)
                element.appendChild(s.iLocation.toXML(document));
            Element borders = (s.iBorders != null) ? DTBorderContainer.stateToXML(s.iBorders, document) : null;
            if (borders != null)
                element.appendChild(borders);
            if (s.iDividers instanceof List && !((List<?>)s.iDividers).isEmpty())
            {
                StringBuilder dividers = new StringBuilder();
                for (Object proportion : (List<?>)s.iDividers)
                    dividers.append(dividers.length() > 0 ? " " : "").append(proportion);
                element.setAttribute(DIVIDERS_ATTRIBUTE, dividers.toString());
            }
        }
        return element;
    }

    static Object stateFromXML(SimpleElement element) throws DataFormatException
    {
        State state = new State();
        SimpleNodeList children = element.getChildElements();
        for (int i = 0; i < children.getLength(); i++)
        {
            SimpleElement child = children.item(i);
            if (DTLocation.LOCATION_TAG.equals(child.getTagName()))
            {
                DTLocation location = DTLocation.fromXML(child);
                if (location instanceof DTFloatingLocation)
                    state.iLocation = (DTFloatingLocation)location;
            }
            else if (DTBorderContainer.BORDERS_TAG.equals(child.getTagName()))
            {
                state.iBorders = DTBorderContainer.stateFromXML(child);
            }
        }
        String dividers = element.getAttribute(DIVIDERS_ATTRIBUTE);
        if (dividers != null && dividers.trim().length() > 0)
        {
            List<Double> proportions = new ArrayList<Double>();
            try
            {
                for (String proportion : dividers.trim().split("\\s+"))
                    proportions.add(Double.valueOf(proportion));
            }
            catch (NumberFormatException e)
            {
                throw new DataFormatException("Invalid " + DIVIDERS_ATTRIBUTE + ": " + dividers);
            }
            state.iDividers = proportions;
        }
        return state;
    }

    private static class State
    {
        DTFloatingLocation iLocation;
        Object iBorders;
        Object iDividers;
    }

    /**
     * Closing the main frame closes the desktop's main window, closing a group's frame closes the
     * group. Activating the frame selects its active client again.
     */
    private class LocalWindowListener extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            if (fIsMain)
                fDesktop.attemptMainFrameClose();
            else if (fGroup != null)
                fDesktop.closeGroup(fGroup, false, true);
        }

        public void windowActivated(WindowEvent e)
        {
            if (fMergedClient != null && !fMergedClient.isSelected() && fMergedClient.getLocation() != null &&
                fMergedClient.getLocation().getFrame() == DTMultipleClientFrame.this && !fDesktop.isRestoringLayout())
            {
                fMergedClient.setSelected(true, false);
            }
        }
    }
}
