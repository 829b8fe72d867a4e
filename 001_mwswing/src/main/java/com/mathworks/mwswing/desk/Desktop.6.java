package com.mathworks.mwswing.desk;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.SwingUtilities;

public class Desktop implements DTWindowActivator {
    protected final Vector<DTClient> fClients = new Vector<DTClient>();
    protected final Map<Component, DTClient> fComponentToClientMap = new Hashtable<Component, DTClient>();
    protected final Vector<DTGroup> fGroups = new Vector<DTGroup>();

    protected String fDTName;
    protected DTMultipleClientFrame fMainFrame;
    protected final List<DTFrame> fFrames = new ArrayList<DTFrame>();
    protected final DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<DTClient>();
    protected final DTNotifyingList<DTGroup> fNotifyingGroups = new DTNotifyingList<DTGroup>();
    protected final DTSelectionManager fSelectionManager = new DTSelectionManager(this);
    protected final DTLayoutSaveManager fLayoutSaveManager = new DTLayoutSaveManager(this);
    protected final DTToolBarRegistry fToolBarRegistry = new DTToolBarRegistry();
    protected final List<ClientListenerData> fPendingClientListeners = Collections.synchronizedList(new ArrayList<ClientListenerData>());
    private final Set<DTClient> fFormerClients = new HashSet<DTClient>();
    private final Set<DTGroup> fFormerGroups = new HashSet<DTGroup>();
    protected boolean fRestoringLayout;
    protected boolean fThreadSafeGetMethods;

    @SuppressWarnings("unused")
    protected DTGroup getGroup(String groupTitle) {
        synchronized(fGroups) {
            // A group matches on either its name or its title, and the name is checked first.
            for(DTGroup group : fGroups) {
                String name = group.getName();
                if(name != null && name.equals(groupTitle)) {
                    return group;
                }

                String title = group.getTitle();
                if(title != null && title.equals(groupTitle)) {
                    return group;
                }
            }
        }
        return null;
    }

    private DTGroup getFormerGroup(final String name) {
        synchronized(fFormerGroups) {
            // A null name never matches. Former groups are compared by title.
            if(name == null) {
                return null;
            }

            for(DTGroup group : fFormerGroups) {
                String title = group.getTitle();
                if(name.equals(title)) {
                    return group;
                }
            }
        }
        return null;
    }

    protected DTMultipleClientFrame createMainFrame() {
        return new DTMultipleClientFrame(this, fDTName, null, null, true);
    }

    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        return new DTMultipleClientFrame(this, group.getTitle(), group.getIcon(), group, false);
    }

    protected DTSingleClientFrame createUndockedFrame(DTClient client) {
        Component component = client.getComponent();
        // A component that is a DTClientBase supplies its own frame.
        if(component instanceof DTClientBase) {
            return ((DTClientBase)component).createFrame(this, client.getTitle());
        }
        return new DTSingleClientFrame(this, client.getTitle());
    }

    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new DTMenuBar(this, frame, client, group);
    }

    @Deprecated
    protected DTToolBar createToolBar(DTFrame frame) {
        return new DTToolBar(this, frame);
    }

    protected DTMainToolBarSupplier createMainToolBarSupplier() {
        return null;
    }

    @SuppressWarnings("unused")
    public void showToolBarCustomizationPanel(final String toolBarKey) {
        // When called off the event thread, the dialog is re-posted to it and this call returns at
        // once.
        if(!SwingUtilities.isEventDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    showToolBarCustomizationPanel(toolBarKey);
                }
            });
            return;
        }

        DTToolBarCustomizationPanel toolBarPanel = new DTToolBarCustomizationPanel(fToolBarRegistry, this);
        toolBarPanel.selectToolBar(toolBarKey);
        // OK applies the changes; any other outcome, including closing the dialog, discards them.
        if(MJOptionPane.showOptionDialog(fMainFrame, toolBarPanel, "Customize Toolbar", MJOptionPane.OK_CANCEL_OPTION, -1, null, null, null) == MJOptionPane.OK_OPTION) {
            toolBarPanel.applyModifications();
        } else {
            toolBarPanel.discardModifications();
        }
    }

    public DTGroup addGroup(String title) {
        if(title == null || title.length() == 0) {
            throw new IllegalArgumentException("Empty group titles are not permitted");
        }

        DTGroup group;
        synchronized(fGroups) {
            // The lookup and the creation happen under the same lock, so concurrent calls with one
            // title yield a single group.
            group = getGroup(title);
            if(group == null) {
                group = new DTGroup(this, title, fMainFrame);
                addGroup(group);
            }
        }
        return group;
    }

    @SuppressWarnings("unused")
    protected void addGroup(DTGroup group) {
        // A guest group removed earlier can be reused once. The new group takes over its state,
        // and the former entry is dropped.
        DTGroup formerGroup = getFormerGroup(group.getName());
        if(formerGroup != null) {
            group.updateFrom(formerGroup);
            synchronized(fFormerGroups) {
                fFormerGroups.remove(formerGroup);
            }
        }

        fGroups.add(group);
        // fGroups is updated at once, so getGroup finds the new group immediately. The notifying
        // list and the layout manager are updated only on the event thread, and are deferred when
        // called from elsewhere.
        if(SwingUtilities.isEventDispatchThread()) {
            fNotifyingGroups.add(group);
            fLayoutSaveManager.addGroup(group);
        } else {
            SwingUtilities.invokeLater(new DeferredCall(group, 12, null));
        }
    }

    protected void removeGroup(DTGroup group) {
        List singletons = group.getSingletons();
        // The singletons are copied into an array first, because removeClient calls group.remove
        // and would change the list while it is being walked.
        DTClient[] fireClients = new DTClient[singletons.size()];
        singletons.toArray(fireClients);
        DTClient[] dtClientArray = fireClients;
        int n = fireClients.length;
        for(int i = 0; i < n; ++i) {
            DTClient client = dtClientArray[i];
            removeClient(client);
        }

        fNotifyingGroups.remove(group);
        fLayoutSaveManager.removeGroup(group);
        fGroups.remove(group);

        // Only guest groups are remembered for reuse by a later group with the same name.
        if(group.isGuest()) {
            synchronized(fFormerGroups) {
                fFormerGroups.add(group);
            }
        }

        DTGroupBase groupBase = group.getGroupBase();
        if(groupBase != null) {
            groupBase.setParentDesktop(null);
        }
    }

    protected void addClient(DTClient client, boolean doShow, DTLocation loc, boolean doSelect) {
        if(!fClients.contains(client)) {
            fClients.add(client);
            registerClientComponent(client);
        }

        fSelectionManager.add(client);

        fLayoutSaveManager.addClient(client);

        String groupName = client.getGroupName();
        // A client joins a group when it names one, when it is not a singleton, or when it is
        // placed in the document container.
        if(groupName != null || !client.isSingleton() || (loc != null && loc.isInDocumentContainer())) {
            DTGroup group = getGroup(groupName);
            if(group == null) {
                if(client.getGroupPropertyProvider() != null) {
                    addGroup(client.getGroupPropertyProvider());
                } else {
                    addGroup(groupName);
                }
                // The group is looked up again by name, since addGroup(DTGroup) returns nothing.
                group = getGroup(groupName);
            }
            group.add(client);
        }

        if(client.isSingleton()) {
            if(client.getGroup() != null) {
            	client.setSingletonIndex(fSingletons.size());
                fSingletons.add(client);
            } else {
                int index;
                // Grouped singletons stay together at the end of the list, so an ungrouped
                // singleton goes in just before that trailing run. For example, with [A(no group),
                // B(group), C(group)], adding ungrouped D stops the loop at index 1 and gives [A,
                // D, B, C].
                for(index = fSingletons.size(); index > 0 && fSingletons.get(index-1).getGroup() != null; --index) {
                }
                client.setSingletonIndex(index);
                fSingletons.add(index, client);
            }
        }

        // Iterating a synchronized list needs its lock held. Entries with no target go to every
        // client and stay pending. Entries naming the client's group title also stay, so every
        // later client of that group gets them. Entries naming this client's title or component
        // are applied once and then dropped.
        synchronized(fPendingClientListeners) {
            for(Iterator<ClientListenerData> iter = fPendingClientListeners.iterator(); iter.hasNext();) {
                ClientListenerData listenerData = iter.next();
                if(listenerData.fTargetComponent == null && listenerData.fTargetTitle == null) {
                    client.addClientListener(listenerData.fListener);
                } else if(listenerData.fTargetTitle != null && listenerData.fTargetTitle.equals(groupName)) {
                    client.addClientListener(listenerData.fListener);
                } else if((listenerData.fTargetTitle != null && listenerData.fTargetTitle.equals(client.getTitle())) || (listenerData.fTargetComponent != null && listenerData.fTargetComponent == client.getComponent())) {
                    iter.remove();
                    client.addClientListener(listenerData.fListener);
                }
            }
        }

        // A client that is not shown remembers loc, so a later show uses it.
        if(doShow) {
            setClientShowing(client, true, loc, doSelect);
        } else if(loc != null) {
            client.setLastLocation(loc);
        }
    }

    @SuppressWarnings("unused")
    protected void removeClient(DTClient client) {
        fSelectionManager.remove(client);
        fLayoutSaveManager.removeClient(client);

        // The client is hidden while it is still registered, so its frame or on-top window lets go
        // of it before the maps are cleared.
        if(client.getLocation() != null) {
            setClientShowing(client, false, null, false);
        }

        fClients.remove(client);
        Component component = client.getComponent();
        if(component != null) {
            fComponentToClientMap.remove(component);

            if(component instanceof DTClientBase) {
                ((DTClientBase)component).setParentDesktop(null);
            }
        }

        if(client.isSingleton()) {
            // Every singleton after the removed one moves down one place, so their stored indexes
            // are renumbered to match their new positions.
            int index = fSingletons.indexOf(client);
            fSingletons.remove(client);

            for(; index < fSingletons.size(); ++index) {
                DTClient c = fSingletons.get(index);
                c.setSingletonIndex(index);
            }

            // Only guest singletons are kept for later reuse.
            if(client.isGuest()) {
                synchronized(fFormerClients) {
                    fFormerClients.add(client);
                }
            }
        }

        DTGroup group = client.getGroup();
        if(group != null) {
            group.remove(client);
        }

        // The client is flushed last, after every desktop reference to it is gone.
        client.flush();
    }

    protected void setClientShowing(DTClient client, boolean showing, DTLocation location, boolean select) {
        setClientShowing(client, showing, location, select, false);
    }
    
    /**
     * Shows or hides a client.
     *
     * @param client   client to set showing state.
     * @param showing  true to show client, false to hide it.
     * @param location location that should be used for showing client -
     *                 default if null.
     */
    protected void setClientShowing(DTClient client, boolean showing, DTLocation location, boolean select,
            boolean hidden) {
        if(showing) {
            if(!hasMainFrame() && mustHaveMainFrame()) {
                return;
            }

            // For components that should be created lazily on a per-use basis
            if(client.getComponent() == null) {
                // For a lazily created component, a null result means the client cannot be shown.
                // It is then removed entirely, and the check below returns.
                Component newComponent = createClientComponent(client);

                if(newComponent == null) {
                    removeClient(client);
                } else if(client.getComponent() != newComponent) {
                    client.setComponent(newComponent);
                    registerClientComponent(client);
                    if(client.getGroup() != null && client.getGroupPropertyProvider() != null) {
                        client.getGroup().setPropertyProvider(client.getGroupPropertyProvider());
                    }

                    // Only title- or component-targeted entries are matched here, because these
                    // can now match the newly created component. Matched entries are consumed, as
                    // in addClient.
                    synchronized(fPendingClientListeners) {
                        for(Iterator<ClientListenerData> iter = fPendingClientListeners.iterator(); iter.hasNext();) {
                            ClientListenerData listenerData = iter.next();
                            if((listenerData.fTargetTitle != null && listenerData.fTargetTitle.equals(client.getTitle())) || (listenerData.fTargetComponent != null && listenerData.fTargetComponent == client.getComponent())) {
                                iter.remove();
                                client.addClientListener(listenerData.fListener);
                            }
                        }
                    }
                }
            }

            if(client.getComponent() == null) {
                return;
            }

            // A client that is already visible is only reselected. Focus is not requested while a
            // layout is being restored.
            if(client.getLocation() != null && !client.isHidden()) {
                //client is already showing
                if(select) {
                    client.setSelected(true, false);
                    if(!fRestoringLayout) {
                        client.requestFocus();
                    }
                }
                return;
            }

            // Non-dockable clients always float, even when a docked location was asked for.
            if(!client.isDockable() && (location == null || location.isDocked())) {
                //if task is not dockable ensure that it will be floating
                location = new DTFloatingLocation(true);
            }

            DTFrame frame = null;
            Window onTop = null;

            DTGroup group = client.getGroup();
            if(group != null) {
                //task is in a group
                if(location == null) {
                    // A maximized docked state is not reapplied; the nested location is used
                    // instead.
                    location = client.getLastLocation();
                    if(location != null && location.isDocked() && location.isMaximized()) {
                        location = client.getLastNestedLocation();
                    }
                }
                // With no location known, shouldDock decides between docked and floating.
                if(!(location != null ? location.isDocked() : shouldDock(client))) {
                    //task is floating
                    if(location == null) {
                        //find a floating task to clone
                        List<DTClient> docs = group.getUndockedDocuments();
                        if(docs.size() > 0) {
                            // This takes the selected undocked document's location, or the last
                            // one in the list if none is selected.
                            for(DTClient c : docs) {
                                location = c.getLocation();
                                if(c.isSelected()) {
                                    break;
                                }
                            }
                        } else {
                            location = group.getLastDocumentLocation();
                            // A docked last-document location cannot serve a floating show.
                            if(location != null && location.isDocked()) {
                                location = null;
                            }
                        }
                        if(location != null) {
                            // The location is cloned so the new window does not share it with
                            // another client. Minimized is cleared so the window opens normally.
                            location = DTLocation.clone(location);
                            if(location.isMinimized()) {
                                ((DTFloatingLocation)location).setMinimized(false);
                            }
                        }

                        if(group.getDocumentCount() > 0 && location instanceof DTFloatingLocation)  {
                            // The copied frame position is not reused once the group already holds
                            // documents.
                            location.setFrameLocation(-1, -1);
                        }
                    }

                    if(client.isSingleton()) {
                        // A floating singleton first shows its group. If that already placed the
                        // client, there is nothing more to do.
                        if(group.getLocation() == null) {
                            setGroupShowing(group, true, null, false);
                        }
                        if(client.getLocation() != null) {
                            return;
                        }
                    }

                    if(client.isSingleton() && client.onTopWhenUndocked()) {
                        onTop = new DTOnTopWindow(this, group.getContainingFrame(), client, location);
                    } else {
                        frame = createUndockedFrame(client);
                    }
                } else {
                    frame = group.getContainingFrame();
                    if(frame == null) {
                        // The group frame is created on demand. Creating it may already place the
                        // client.
                        frame = createUndockedFrame(group);
                        group.setContainingFrame(frame);
                        if(client.getLocation() != null) {
                            return;
                        }
                    }
                }
            } else {
                //task is singleton
                if(location == null) {
                    location = client.getLastLocation();
                    if(location != null && location.isDocked() && location.isMaximized()) {
                        location = client.getLastNestedLocation();
                    }
                }

                //deiconify task if it is still iconized and has been called to show
                //but not because the layout has changed
                if(location != null && location == client.getLastUndockedLocation() &&
                   location.isMinimized() && !fRestoringLayout) {
                    ((DTFloatingLocation)location).setMinimized(false);
                }

                // Docked or unplaced clients go to the main frame when there is one. Without a
                // main frame they get an undocked frame.
                if(fMainFrame != null && (location == null || location.isDocked())) {
                    frame = fMainFrame;
                } else if(client.isSingleton() && client.onTopWhenUndocked()) {
                    onTop = new DTOnTopWindow(this, fMainFrame, client, location);
                } else {
                    frame = createUndockedFrame(client);
                }
            }

            // An on-top window handles its own display, so no frame is involved.
            if(onTop != null) {
                if(select) {
                    client.setSelected(true, !fRestoringLayout);
                    if(!fRestoringLayout) {
                        client.requestFocus();
                    }
                }
                onTop.setVisible(true);
                return;
            }

            if(frame == null) {
                return;
            }

            // On a first floating show with no selection requested, the frame opens without taking
            // focus. The listener makes it focusable again once it is open, and brings back the
            // frame that was active before.
            if(!fRestoringLayout && frame != fMainFrame && !frame.isVisible() && !select && !client.isSelected() &&
               (client.getLastLocation() == null || !client.getLastLocation().isDocked())) {
                // if this is the first time the task has been shown, we disable the frame.
                // then when it's already up we enable it. This will cause it to come up
                // without focus
                frame.setFocusableWindowState(false);

                DTFrame frameToReactivate = null;
                // This finds the first frame in fFrames that is currently active, or null if none
                // is.
                for(int i = 0, size = fFrames.size(); i < size && frameToReactivate == null; ++i) {
                    frameToReactivate = (DTFrame)fFrames.get(i);
                    if(!frameToReactivate.isActive()) {
                        frameToReactivate = null;
                    }
                }
                final DTFrame frameToReactivate1 = frameToReactivate;

                // add a window listener which will enable focus and restore the active frame
                frame.addWindowListener(new WindowAdapter() {
                    public void windowOpened(WindowEvent e) {
                        if (frameToReactivate1 != null) {
                            frameToReactivate1.toFront();
                        }

                        e.getWindow().setFocusableWindowState(true);
                        // The listener removes itself, so the focus handling runs only on the
                        // first open.
                        e.getWindow().removeWindowListener(this);
                    }
                });
            }
            if(hidden) {
                frame.addClientHidden(client, location);
            } else {
                frame.addClient(client, location);
            }

            if(select && !hidden) {
                // Focus transfer is asked for only outside a layout restore, and only when the
                // component sits inside a DTTabbedPane.
                client.setSelected(true,
                        !fRestoringLayout && SwingUtilities.getAncestorOfClass(DTTabbedPane.class, client.getComponent()) != null);
                if(!fRestoringLayout) {
                    client.requestFocus();
                }
            }

            // A group frame that is still opening is not made visible from here.
            if(!hidden && !fRestoringLayout && !frame.isVisible() && (group == null || frame != group.getContainingFrame() || !group.isOpening())) {
                frame.setVisible(true);

                // If the frame did not become visible, a non-singleton client is marked not
                // visible in the window registry.
                if(!frame.isVisible() && !client.isSingleton()) {
                    getWindowRegistry().setVisible(client, false);
                }
            }
        } else  if(client.getLocation() != null){
            Window onTop = null;
            // Only floating clients can live in an on-top window.
            if(!client.getLocation().isDocked()) {
                onTop = SwingUtilities.windowForComponent(client.getInternalFrame());
            }
            if(onTop instanceof DTOnTopWindow) {
                //the task is in its own on-top window, so dispose that window
                onTop.dispose();
            } else {
                //remove the task from its frame
                DTFrame frame = client.getLocation().getFrame();
                if(frame != null) {
                    frame.removeClient(client);
                }
            }
        }
    }

    /**
     * The order of preference is the client's own last location, then the most recently selected
     * showing client of the same group, then the group's containment rules. Singletons and
     * ungrouped clients dock by default.
     */
    protected boolean shouldDock(DTClient client) {
        if(client.getLastLocation() != null)
            return client.getLastLocation().isDocked();

        DTGroup group = client.getGroup();
        if(group != null && !client.isSingleton()) {
            DTClient c = fSelectionManager.getMostRecentlySelected();
            if(c != null && c.getGroup() == group && c.getLocation() != null) {
                return c.getLocation().isDocked();
            }
            
            return (getDocumentContainment() == 2 && group.getLocation() != null)
                || (getDocumentContainment() == 1 && group.hasDockedDocuments())
                || (group.getDocumentCount() == 1 && (group.getLastDocumentLocation() == null ||
                    group.getLastDocumentLocation().isDocked()));
        }
        return true;
    }

    void toFront(DTClient client, DTContainer.Scope scope) {
        DTLocation loc = client.getLocation();
        if(loc != null) {
            DTFrame frame = loc.getFrame();
            if(frame instanceof DTMultipleClientFrame) {
            	// Selection stays locked while the frame reorders. It is unlocked through
            	// invokeLater, so it is released only after events already queued on the event
            	// thread have run.
            	fSelectionManager.lock();
                ((DTMultipleClientFrame)frame).moveToFront(client, scope);
                SwingUtilities.invokeLater(new DeferredRunnable(3) {
					@Override
					public void doTask() {
						fSelectionManager.unlock();
					}
                });
                
            }
        }
    }

    protected void showClientWithoutActivatingFrame(DTClient client) {
        if(!client.isShowing()) {
            setClientShowing(client, true, null, false);
        }
        DTFrame frame = client.getLocation().getFrame();
        // An inactive multi-client frame gets the client merged in without selecting it, so that
        // frame is not activated.
        if(frame instanceof DTMultipleClientFrame && !frame.isActive()) {
            client.prepareToShow();
            ((DTMultipleClientFrame)frame).mergeClient(client);
        } else {
            client.setSelected(true, false);
            client.requestFocus();
        }
    }


    void setClientSelected(DTClient client, boolean value) {
        if(client.getLocation() != null) {
            client.setSelected(value);
        }
    }

    void setClientDocked(DTClient client, boolean value) {
        DTLocation loc = client.getLocation();
        // A client that is not showing only records which location the next show will use.
        if(loc == null) {
            if(value) {
                client.setLastLocation(client.getLastDockedLocation());
            } else {
                DTLocation floatingLocation = client.getLastUndockedLocation();
                if(floatingLocation == null) {
                    floatingLocation = DTLocation.createExternal();
                }
                client.setLastLocation(floatingLocation);
            }
            return;
        } else if(value) {
            //move client to document window
            if(loc.isDocked()) {
                return;
            }

            client.saveFocus();

            DTGroup group = client.getGroup();
            if(group != null && group.getContainingFrame() == null) {
                group.setContainingFrame(fMainFrame);
            }

            // Listeners may dock or move the client themselves in response to this event, so the
            // location is read again before any move is done here.
            client.fireClientEvent(new DTClientEvent(client.getComponent(), 4));

            loc = client.getLocation();
            if(loc != null && loc.isDocked()) {
                return;
            }

            // A dock change is done as hide followed by show at the new location.
            setClientShowing(client, false, null, false);
            loc = client.getLastDockedLocation();
            if(loc == null) {
                if(client.isSingleton()) {
                    loc = new DTNestedLocation();
                } else {
                    loc = new DTFloatingLocation(false);
                }
            } else if(loc.isMaximized()) {   // for undock/dock preserve docked normal states
                loc = client.getLastNestedLocation();
            }
            setClientShowing(client, true, loc, false);

        } else {
            //client moves from doc container to floating window
            if(!loc.isDocked()) {
                return;
            }

            client.saveFocus();

            client.fireClientEvent(new DTClientEvent(client.getComponent(), 6));

            // Listeners may remove the client in response to this event. In that case there is
            // nothing left to move.
            if(!fClients.contains(client)) {
                //client has been removed in response to undock event
                return;
            }

            loc = client.getLocation();
            if(loc != null && !loc.isDocked()) {
                return;
            }

            setClientShowing(client, false, null, false);

            loc = client.getLastUndockedLocation();
            if(loc == null) {
                loc = new DTFloatingLocation(true);
            }
            setClientShowing(client, true, loc, false);
        }
    }

    void setClientMinimized(DTClient client, boolean flag, int tabToSelect) {
        if(client.isSingleton()) {
            setOccupantMinimized(client, flag, tabToSelect);
        }
    }

    void setClientMaximized(DTClient client, boolean flag) {
        if(client.isSingleton()) {
            setOccupantMaximized(client, flag);
        }
    }
    
    protected boolean isClientShowing(DTClient client) {
        if(client == null) {
            return false;
        }
        // Off the event thread, when thread-safe getters are enabled, the query runs synchronously
        // on the event thread and its result is read from fReturn.
        if(!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferredCall = new DeferredCall(client, 39, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(deferredCall));
            return ((Boolean)deferredCall.fReturn).booleanValue();
        }
        return client.isShowing();
    }
    
    class ClientListenerData {
        DTClientListener fListener;
        Component fTargetComponent;
        String fTargetTitle;

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof ClientListenerData) {
                ClientListenerData data = (ClientListenerData)obj;
                // Fields are compared by identity, titles included. Equal but distinct title
                // strings make two entries unequal.
                return fListener == data.fListener && fTargetComponent == data.fTargetComponent && fTargetTitle == data.fTargetTitle;
            }
            return false;
        }
    }
    
}
