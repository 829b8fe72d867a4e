package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SynchronousInvokeUtility;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Coordinates clients and groups across the main frame and undocked frames. Query methods follow
 * one threading rule set by fThreadSafeGetMethods.
 */
public class Desktop implements DTWindowActivator {
    protected final Vector<DTClient> fClients = new Vector<DTClient>();
    protected DTMultipleClientFrame fMainFrame = null;
    protected final DTSelectionManager fSelectionManager = new DTSelectionManager(this);

    /**
     * Set only while setGroupDocked undocks a group.
     */
    protected boolean fUndockingGroup = false;
    /**
     * When set, setGroupDocked never lets an undocking group take over the shared document view.
     */
    protected boolean fUndockingGroups = false;

    /**
     * When true, queries made off the event dispatch thread are run there through a DeferredCall
     * and read back from its fReturn. When false, every query reads the client on the calling
     * thread.
     */
    protected boolean fThreadSafeGetMethods;

    /**
     * Queries whether a client is currently not visible within the desktop.
     *
     * @param pClient
     *            An invisible client.
     * @return Whether pClient is currently invisible.
     */
    protected boolean isClientHidden(DTClient pClient) {
        // A null client is neither hidden nor selected.
        boolean sResult;
        if (pClient == null) {
            sResult = false;
        } else {
            // The direct read is used on the event dispatch thread, and on any thread when
            // thread-safe gets are off.
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                sResult = pClient.isHidden();
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              62,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                // This depends on queueSynchronousEvent returning only after the deferred call has
                // run. fReturn must then hold a Boolean, because it is unboxed here.
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Queries whether a client is currently selected within the desktop.
     * 
     * @param pClient
     *            A selected client.
     */
    protected boolean isClientSelected(DTClient pClient) {
        boolean sResult;
        if (pClient == null) {
            sResult = false;
        } else {
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                sResult = pClient.isSelected();
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              40,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Queries whether a client is currently docked within the desktop.
     * 
     * @param pClient
     *            A docked client.
     */
    protected boolean isClientDocked(DTClient pClient) {
        boolean sResult;
        if (pClient == null) {
            sResult = true;
        } else {
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                // A client with no current location reports its last location. A client with no
                // location at all counts as docked.
                DTLocation sLocation = pClient.getLocation();
                if (sLocation == null) {
                    sLocation = pClient.getLastLocation();
                }
                sResult = ((sLocation == null) || sLocation.isDocked());
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              41,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Queries whether a client is currently minimized within the desktop.
     * 
     * @param pClient
     *            A minimized client.
     */
    protected boolean isClientMinimized(DTClient pClient) {
        boolean sResult;
        if (pClient == null) {
            sResult = true;
        } else {
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                DTLocation sLocation = pClient.getLocation();
                if (sLocation == null) {
                    sLocation = pClient.getLastLocation();
                }
                // The last-location fallback applies here as well, but a client with no location
                // is not minimized.
                sResult = ((sLocation != null) && sLocation.isMinimized());
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              42,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Queries whether a client is currently maximized within the desktop.
     * 
     * @param pClient
     *            A maximized client.
     */
    protected boolean isClientMaximized(DTClient pClient) {
        boolean sResult;
        if (pClient == null) {
            sResult = true;
        } else {
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                DTLocation sLocation = pClient.getLocation();
                if (sLocation == null) {
                    sLocation = pClient.getLastLocation();
                }
                sResult = ((sLocation != null) && sLocation.isMaximized());
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              43,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Queries whether a client is currently unfurled within the desktop.
     * 
     * @param pClient
     *            An unfurled client.
     */
    protected boolean isClientUnfurled(DTClient pClient) {
        boolean sResult;
        if (pClient == null) {
            sResult = true;
        } else {
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                DTLocation sLocation = pClient.getLocation();
                // Only the current location counts. The client must be the unfurled occupant of a
                // DTBorderContainer.
                sResult = (sLocation != null
                           && (sLocation.getContainer()
                               instanceof DTBorderContainer)
                           && (((DTBorderContainer)sLocation.getContainer()).getUnfurledOccupant() ==
                               pClient));
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              44,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Sets a client's location within the desktop.
     * 
     * @param pClient
     *            A visible client.
     * @param pLocation
     *            The client's new location, or null.
     */
    void setClientLocation(DTClient pClient, DTLocation pLocation) {
        // The current location is read before the null check so each branch can compare old and
        // new locations.
        final DTLocation sOldLocation = pClient.getLocation();
        // A null location is ignored and the client stays where it is.
        if (pLocation == null) {
            return;
        } else if (sOldLocation == null) {
            // new client
            pClient.setLastLocation(pLocation);
        } else if ((! sOldLocation.isDocked()) && (! pLocation.isDocked())) {
            // resize undocked client dynamically
            sOldLocation.getFrame().setBounds(pLocation.getFrameBounds());
        } else if (sOldLocation.isDocked()
                   && sOldLocation instanceof DTFloatingLocation
                   && pLocation.isDocked()
                   && pLocation instanceof DTFloatingLocation) {
            // A move between two docked floating locations stays inside the client's
            // DTFloatingPane. If the internal frame has no such ancestor, nothing happens.
            final DTFloatingPane sFloatPane
                = (DTFloatingPane)SwingUtilities.getAncestorOfClass(
                    DTFloatingPane.class, pClient.getInternalFrame());
            if (sFloatPane != null) {
                DTLocation sLocation = pLocation;
                if (pLocation.isMinimized() || pLocation.isMaximized()) {
                    final DTFloatingLocation sFloatLocation
                        = (DTFloatingLocation)pLocation;
                    // A minimized or maximized target that has neither a position nor a size,
                    // initialized or normalized, is replaced by a clone of the old location. Only
                    // the two flags are copied over, so the client keeps its current place and
                    // size.
                    if (! sFloatLocation.isLocationInitialized()
                        && ! sFloatLocation.hasNormalizedLocation()
                        && ! sFloatLocation.isSizeInitialized()
                        && ! sFloatLocation.hasNormalizedSize()) {
                        final DTFloatingLocation sClonedLocation
                            = (DTFloatingLocation)DTLocation.clone(
                                sOldLocation);
                        sClonedLocation.setMinimized(pLocation.isMinimized());
                        sClonedLocation.setMaximized(pLocation.isMaximized());
                        sLocation = sClonedLocation;
                    }
                }
                sFloatPane.setLocation(pClient, sLocation);
                sFloatPane.revalidate();
                sFloatPane.repaint();
            }
        } else {
            if (sOldLocation.isDocked() && (! pLocation.isDocked())) {
                // announce the undocking; listeners may move or remove the client
                pClient.fireClientEvent(
                    new DTClientEvent(pClient.getComponent(), 6));
                // Listeners to the undock event may remove the client from the desktop. Once the
                // client is gone, nothing more is done.
                if (! fClients.contains(pClient)) {
                    return;
                }
                // The location is read again because listeners may have undocked the client
                // already. If so, the client is only resized to the requested bounds and is not
                // hidden and reshown.
                final DTLocation sControlOldLocation = pClient.getLocation();
                if (sControlOldLocation != null
                    && (! sControlOldLocation.isDocked())) {
                    // resize client dynamically
                    final Rectangle sOldControlBounds
                        = sControlOldLocation.getFrameBounds();
                    final Rectangle sNewControlBounds
                        = pLocation.getFrameBounds();
                    // setBounds is called only when at least one coordinate differs.
                    if (sOldControlBounds.x != sNewControlBounds.x
                        || sOldControlBounds.y != sNewControlBounds.y
                        || sOldControlBounds.width != sNewControlBounds.width
                        || sOldControlBounds.height !=
                               sNewControlBounds.height) {
                        sControlOldLocation.getFrame().setBounds(
                            sNewControlBounds);
                    }
                    return;
                }
            }

            // hide old client
            setClientShowing(pClient, false, null, false);

            // show new client
            setClientShowing(pClient, true, pLocation, false);
        }
    }

    /**
     * Queries the location of a client relative to the desktop.
     * 
     * @param pClient
     *            A visible client.
     * @return The client's location, or null if pClient has none.
     */
    DTLocation getClientLocation(DTClient pClient) {
        // Same threading rule as the other queries, written with the test inverted. The direct
        // path does not check pClient for null.
        DTLocation sResult;
        if (! SwingUtilities.isEventDispatchThread()
            && fThreadSafeGetMethods) {
            DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                          45,
                                                          null);
            SynchronousInvokeUtility.queueSynchronousEvent
                (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
            sResult = (DTLocation)sDeferredCall.fReturn;
        } else {
            sResult = pClient.getLocation();
        }
        return sResult;
    }

    /**
     * Sets a group's visibility.
     * 
     * @param pGroup
     *            A group.
     * @param pShowing
     *            Whether pGroup should be made visible.
     * @param pLocation
     *            An optional location at which pGroup should be made visible.
     *            Ignored if pShowing is false.
     * @param pSelect
     *            Whether to select this group.
     */
    void setGroupShowing(DTGroup pGroup, boolean pShowing,
                         DTLocation pLocation, boolean pSelect) {
        if (pShowing) {
            // Showing does nothing when a main frame is required but missing.
            if (hasMainFrame() || ! mustHaveMainFrame()) {
                final DTLocation sOldLocation = pGroup.getLocation();
                // A group that already has a location is only selected and is not moved.
                if (sOldLocation != null) {
                    // old group
                    if (pSelect) {
                        pGroup.setSelected(true);
                    }
                } else if ((pLocation != null && pLocation.isDocked())
                    || (pLocation == null && fMainFrame != null
                        && pGroup.getContainingFrame() == fMainFrame)) {
                    // move to docked location
                    if (pLocation == null) {
                        pLocation = pGroup.getLastDockedLocation();
                        // A maximized last docked location is replaced by the last nested location
                        // before the group is added to the main frame.
                        if (pLocation != null && pLocation.isMaximized()) {
                            pLocation = pGroup.getLastNestedLocation();
                        }
                    }
                    fMainFrame.addGroup(pGroup, pLocation);
                    if (pSelect) {
                        pGroup.setSelected(true);
                    }
                } else {
                    // move to undocked location
                    final DTFrame sFrame = createUndockedFrame(pGroup);
                    // Each undocked show creates a new frame. Bounds are applied only when a
                    // location was given.
                    pGroup.setContainingFrame(sFrame);
                    if (pLocation != null) {
                        sFrame.setBounds(pLocation.getFrameBounds());
                    }
                    sFrame.setVisible(true);
                }
            }
        } else {
            // The cast requires the containing frame to be a DTMultipleClientFrame.
            final DTMultipleClientFrame sFrame
                = (DTMultipleClientFrame)pGroup.getContainingFrame();
            if (sFrame != null) {
                // An undocked frame is disposed and detached. The main frame only removes the
                // group, and only when the group has a document container. In both cases the
                // location is cleared at the end.
                if (sFrame != fMainFrame) {
                    sFrame.dispose();
                    pGroup.setContainingFrame(null);
                } else if (pGroup.hasDocumentContainer()) {
                    // remove group
                    sFrame.removeGroup(pGroup);
                }
                pGroup.setLocation(null);
            }
        }
    }

    /**
     * Moves a group to the front of its z-order.
     * 
     * @param pGroup
     *            A group.
     * @param pScope
     *            The scope within which pGroup is moved to the front.
     */
    void toFront(DTGroup pGroup, DTContainer.Scope pScope) {
        DTLocation sLocation = pGroup.getLocation();
        if (sLocation != null) {
            DTFrame sFrame = sLocation.getFrame();
            if (sFrame instanceof DTMultipleClientFrame) {
                // Selection changes are locked during the move. The unlock is posted with
                // invokeLater, so it runs only after the events already queued on the event
                // dispatch thread.
                fSelectionManager.lock();
                ((DTMultipleClientFrame)sFrame).moveToFront(pGroup, pScope);
                SwingUtilities.invokeLater(new DeferredRunnable(3) {
                    @Override
                    public void doTask() {
                        fSelectionManager.unlock();
                    }
                });
            }
        }
    }

    /**
     * Acts only on a committed close. A transaction that is not committed leaves the group showing
     * and open.
     */
    class GroupCloseDoneListener implements DTCloseTransaction.DoneListener {
        private DTGroup fGroup;
        private boolean fRemove;

        GroupCloseDoneListener(DTGroup pGroup) {
            fGroup = pGroup;
        }

        GroupCloseDoneListener(DTGroup pGroup, boolean pRemove) {
            fGroup = pGroup;
            fRemove = pRemove;
        }

        public void closeTransactionDone(boolean pCommitted) {
            if (pCommitted) {
                setGroupShowing(fGroup, false, null, false);
                fGroup.setClosed();
                if (fRemove) {
                    removeGroup(fGroup);
                }
            }
        }
    }

    /**
     * Closes a group.
     * 
     * @param pGroup
     *            A group.
     * @param pDocked
     *            Whether to close only pGroup's docked documents or all of
     *            pGroup's documents.
     * @param pIncludeSharedDocuments
     *            Passed to the docked close transaction; also whether to
     *            announce the closing and close pGroup once the transaction
     *            is committed.
     */
    void closeGroup(DTGroup pGroup, boolean pDocked,
                    boolean pIncludeSharedDocuments) {
        // make close transaction
        DTCloseTransaction sTransaction = pDocked
            ? pGroup.getCloseDockedTransaction(pIncludeSharedDocuments)
            : pGroup.getCloseAllTransaction();

        // start closing
        if (pIncludeSharedDocuments) {
            // The event and the done listener are attached only when shared documents are
            // included. Otherwise the documents close but the group itself is not closed.
            DTGroupEvent sEvent = new DTGroupEvent(pGroup.getTitle(), 11);
            pGroup.fireGroupEvent(sEvent);
            sTransaction.setDoneListener(new GroupCloseDoneListener(pGroup));
        }
        sTransaction.start();
    }

    /**
     * Removes a group.
     * 
     * @param pGroup
     *            A group.
     * @param pImmediate
     *            Whether to close pGroup's clients and remove pGroup at once
     *            instead of after the close transaction is committed.
     */
    void removeGroup(DTGroup pGroup, boolean pImmediate) {
        // make all client transaction
        DTCloseTransaction sTransaction = pGroup.getCloseAllTransaction();

        // The immediate path closes directly and removes the group without waiting for a commit.
        // The deferred path removes the group only if the transaction commits.
        if (pImmediate) {
            sTransaction.close();
            removeGroup(pGroup);
        } else {
            // group is removed after committing transaction
            sTransaction.setDoneListener(new GroupCloseDoneListener(pGroup,
                                                                    true));
            sTransaction.start();
        }
    }

    /**
     * Moves a group's visibility between dockedness states within the desktop.
     * Does nothing if the desktop has no main frame.
     * 
     * @param pGroup
     *            A group currently visible in or out of the desktop's main
     *            frame.
     * @param pDocked
     *            Whether pGroup should be made docked or undocked.
     */
    void setGroupDocked(DTGroup pGroup, boolean pDocked) {
        // Without a main frame there is nowhere to dock, so nothing changes.
        if (fMainFrame == null) {
            return;
        }

        // prepare for move between main frame and undocked frame
        final DTLocation sOldLocation = pGroup.getLocation();
        // With no current location, the old frame is the group's containing frame. The cast
        // requires that frame to be a DTMultipleClientFrame.
        final DTMultipleClientFrame sOldFrame
            = (DTMultipleClientFrame)(sOldLocation == null
                                      ? pGroup.getContainingFrame()
                                      : sOldLocation.getFrame());
        // Only two cases fall through to the move: an undocked group being docked, and a docked
        // group being undocked. Every other combination returns early.
        if (pDocked) {
            if (sOldLocation != null && (! sOldLocation.isDocked())) {
                // undocked group moves into main frame
            } else {
                // do not move group already in main frame
                pGroup.setContainingFrame(fMainFrame);
                return;
            }
        } else if (sOldLocation == null) {
            // A hidden group being undocked only loses its containing frame. The next
            // setGroupShowing then sees no main frame and takes the undocked path.
            pGroup.setContainingFrame(null);
            return;
        } else {
            if (sOldLocation.isDocked()) {
                // docked group moves out of main frame
            } else {
                // do not move group already out of main frame
                return;
            }
        }

        // mark undocking in progress
        fUndockingGroup |= (! pDocked);

        // start document display change
        pGroup.fireGroupEvent(new DTGroupEvent(pGroup.getTitle(),
                                               pDocked ? 4 : 6));

        // remember selected client
        DTClient sSelectedDocument = fSelectionManager.getSelectedClient();
        // The selected client is remembered only if it belongs to this group and sits in the frame
        // being left. It is deselected for the move and reselected near the end.
        if (sSelectedDocument != null
            && sSelectedDocument.getGroup() == pGroup
            && sSelectedDocument.getLocation().getFrame() == sOldFrame) {
            sSelectedDocument.saveFocus();
            sSelectedDocument.setSelected(false);
        } else {
            sSelectedDocument = null;
        }

        // collect visible singletons
        final List sSingletons = pGroup.getSingletons();
        // The list is allocated only when singletons exist. The loop adds to it only in that case,
        // so it is never null where it is used.
        List sMovingSingletons = (sSingletons.size() > 0
                                  ? new ArrayList()
                                  : null);
        for (Iterator sFrameClients = sSingletons.iterator();
             sFrameClients.hasNext(); ) {
            DTClient sFrameClient = (DTClient)sFrameClients.next();
            // Only visible, undocked singletons whose window is a DTOnTopWindow are hidden here.
            // Other singletons are not touched by the move.
            if (sFrameClient.getLocation() != null
                && (! sFrameClient.getLocation().isDocked())
                && SwingUtilities.windowForComponent(
                    sFrameClient.getInternalFrame()) instanceof DTOnTopWindow) {
                // hide floating singleton during the move
                sMovingSingletons.add(sFrameClient);
                setClientShowing(sFrameClient, false, null, false);
            }
        }

        // remember document container position
        final Point sMainPosition = new Point();
        // Screen position of the document container before the move. The same point is read again
        // after the move, and the difference shifts the hidden singletons. Example: before
        // (100,200) and after (400,250) give a delta of (300,50), so a singleton last at frame
        // (500,300) is reshown at (800,350) with its old width and height.
        SwingUtilities.convertPointToScreen(sMainPosition,
                                            getDocumentContainer(pGroup));
        // In containment 2 the group moves whole from one frame to the other. Otherwise its docked
        // documents are hidden, the group is moved, and each document is reshown at its last
        // docked location.
        if (getDocumentContainment() == 2) {
            // move group between frames
            sOldFrame.removeGroup(pGroup);
            final DTMultipleClientFrame sNewFrame
                = (pDocked ? fMainFrame : createUndockedFrame(pGroup));
            pGroup.setContainingFrame(sNewFrame);
            if (pDocked) {
                DTLocation sLocation = pGroup.getLastDockedLocation();
                if (sLocation != null && sLocation.isMaximized()) {
                    sLocation = pGroup.getLastNestedLocation();
                }
                sNewFrame.addGroup(pGroup, sLocation);
            }
        } else {
            // save old shared document state
            Object sSharedDocumentState = null;
            // -1 and -2 mean "not captured". The shared container's arrangement and bar position
            // are carried over only when these values were replaced.
            int s_oldArrangement = -1;
            int sOldBarPosition = -2;

            // remember docked state
            DTDocumentContainer sSharedDocs
                = fMainFrame.getSharedDocumentContainer();
            // When docking and the main frame's shared container already holds documents, no state
            // is restored and the group's documents join that container. Otherwise the group's own
            // container state, or its saved state, rebuilds the shared documents.
            if (pDocked) { // undocked -> docked
                // keep shared document group state
                if (sSharedDocs != null && (! sSharedDocs.isEmpty())) {
                    // no group state to save: shared document group is retained
                } else {
                    sSharedDocumentState = pGroup.hasDocumentContainer() //
                        ? pGroup.getDocumentContainer().getState() //
                        : pGroup.savedDocumentState();
                }
            } else if (sSharedDocs != null) { // docked -> undocked
                // save document state
                if (! fUndockingGroups
                    && (pGroup.getDockedDocuments().size()
                        == sSharedDocs.getDocumentCount())) {
                    // take over shared document view
                    pGroup.saveDocumentState(sSharedDocs.getState());
                    // This branch applies when the group owns every shared document and no
                    // multi-group undock is running. The group takes over the shared view's state,
                    // and its own container is dropped so that state is used.
                    pGroup.disposeDocumentContainer();
                } else {
                    if (pGroup.hasDocumentContainer()
                        || pGroup.savedDocumentState() != null) {
                        // group state will be retained
                    } else {
                        sOldBarPosition = sSharedDocs.getBarPosition();
                        // Arrangement 3 is kept and any other arrangement becomes 1. These values
                        // are captured only if the group has neither a container nor a saved
                        // state.
                        s_oldArrangement
                            = (sSharedDocs.getArrangement() == 3
                               ? 3
                               : 1);
                    }
                }
            }

            // get current docked documents
            final DTClient[] sMovingDocuments
                = new DTClient[pGroup.getDockedDocuments().size()];
            // This snapshot fixes which documents are hidden here, reshown after the move and
            // scanned for the selection.
            pGroup.getDockedDocuments().toArray(sMovingDocuments);
            for (int sDocIdx = 0; sDocIdx < sMovingDocuments.length; sDocIdx++) {
                setClientShowing(sMovingDocuments[sDocIdx], false, null, false);
            }

            // move group
            pGroup.setContainingFrame(pDocked ? fMainFrame : createUndockedFrame(pGroup));
            // The containing frame is set before the group is removed from the old frame.
            if (pDocked) {
                // remove group from old frame
                sOldFrame.removeGroup(pGroup);

                // restore shared document group
                if (sSharedDocumentState != null) {
                    // recreate shared documents from saved group state
                    fMainFrame.createSharedDocuments(sSharedDocumentState);
                } else {
                    // reuse or create shared documents
                    sSharedDocs = fMainFrame.createSharedDocuments().getDocumentContainer();
                    if (sOldBarPosition != -2) {
                        sSharedDocs.setBarPosition(sOldBarPosition);
                    }
                }
                // add shared documents to main frame if missing
                if (! fMainFrame.contains(fMainFrame.getSharedDocuments())) {
                    fMainFrame.addDocuments(fMainFrame.getSharedDocuments(),
                                            null);
                }
            } else {
                // carry over shared document layout
                if (s_oldArrangement != -1) {
                    pGroup.getDocumentContainer().setArrangement(
                        s_oldArrangement, null);
                }
                if (sOldBarPosition != -2) {
                    pGroup.getDocumentContainer().setBarPosition(
                        sOldBarPosition);
                }
            }

            // setup display of new docked documents
            for (int sDocIdx = 0; sDocIdx < sMovingDocuments.length; sDocIdx++) {
                setClientShowing(sMovingDocuments[sDocIdx], true,
                                 sMovingDocuments[sDocIdx].getLastDockedLocation(),
                                 false);
            }

            // restore selected client
            DTClient sToSelect = null;
            // Picks the non-singleton document with the highest selection order, so selection
            // orders 2, 5 and 3 pick the one with 5. Starting at -1 lets order 0 qualify.
            // Singletons are never picked.
            int sToSelectOrder = -1;
            for (int sDocIdx = 0; sDocIdx < sMovingDocuments.length; sDocIdx++) {
                if (! sMovingDocuments[sDocIdx].isSingleton()
                    && sMovingDocuments[sDocIdx].getSelectionOrder()
                        > sToSelectOrder) {
                    sToSelect = sMovingDocuments[sDocIdx];
                    sToSelectOrder = sMovingDocuments[sDocIdx].getSelectionOrder();
                }
            }
            if (sToSelect != null) {
                toFront(sToSelect, DTContainer.Scope.FRAME);
                sToSelect.setSelected(true);
            }

            // clean up shared arrangement if empty
            if (! pDocked) {
                // After an undock in containment 1, an empty shared container left in arrangement
                // 2 is reset to arrangement 1.
                if (getDocumentContainment() == 1
                    && sSharedDocs != null
                    && sSharedDocs.getDocumentCount() == 0
                    && sSharedDocs.getArrangement() == 2) {
                    sSharedDocs.setArrangement(1, null);
                }
            }
        }

        // finish document display change
        if (sSelectedDocument != null) {
            sSelectedDocument.setSelected(true);
        }
        pGroup.setSelected(true);
        // When docking, the old undocked frame is disposed only after all of its content has moved
        // out.
        if (pDocked) {
            sOldFrame.dispose();
        } else {
            pGroup.getContainingFrame().setVisible(true);
            // fUndockingGroup is raised with |= before the group event, and only when undocking.
            // It is cleared only here, after the new undocked frame is shown, so docking leaves it
            // unchanged.
            fUndockingGroup = false;
        }

        // move singletons with main frame
        final Point sNewMainPosition = new Point();
        SwingUtilities.convertPointToScreen(sNewMainPosition,
                                            getDocumentContainer(pGroup));
        final int sDeltaX = sNewMainPosition.x - sMainPosition.x;
        final int sDeltaY = sNewMainPosition.y - sMainPosition.y;
        if (sMovingSingletons != null && sMovingSingletons.size() > 0) {
            for (Iterator sFrameClients = sMovingSingletons.iterator();
                 sFrameClients.hasNext(); ) {
                DTClient sFrameClient = (DTClient)sFrameClients.next();
                DTFloatingLocation sOldSingletonLocation
                    = sFrameClient.getLastUndockedLocation();
                // A singleton with no last undocked location is reshown with a null location
                // instead of an offset one.
                setClientShowing(sFrameClient, true,
                                 sOldSingletonLocation == null //
                                     ? null : //
                                     DTLocation.createExternal(
                                         sOldSingletonLocation.getFrameX()
                                             + sDeltaX, //
                                         sOldSingletonLocation.getFrameY()
                                             + sDeltaY, //
                                         sOldSingletonLocation.getFrameWidth(), //
                                         sOldSingletonLocation.getFrameHeight()),
                                 false);
            }
        }
    }

    /**
     * Queries whether a group is currently docked within the desktop.
     * 
     * @param pGroup
     *            A docked group.
     * @return Whether pGroup is currently docked.
     */
    protected boolean isGroupDocked(DTGroup pGroup) {
        boolean sResult;
        DTLocation sLocation = pGroup.getLocation();
        if (sLocation != null) {
            sResult = sLocation.isDocked();
        } else {
            // A hidden group counts as docked when its containing frame is the main frame.
            sResult = (pGroup.getContainingFrame() == fMainFrame);
        }
        return sResult;
    }

    /**
     * Sets a group's minimization state within the desktop.
     * 
     * @param pGroup
     *            A visible group.
     * @param pMinimized
     *            Whether pGroup should be made minimized or unminimized.
     * @param pProportion
     *            Passed on to the occupant minimization.
     */
    protected void setGroupMinimized(DTGroup pGroup, boolean pMinimized,
                                     int pProportion) {
        setOccupantMinimized(pGroup, pMinimized, pProportion);
        // On-top singletons are hidden while the group is minimized and shown again when it is
        // unminimized.
        pGroup.setOnTopSingletonsVisible(! pMinimized);
    }

    /**
     * Sets a group's maximization state within the desktop.
     * 
     * @param pGroup
     *            A visible group.
     * @param pMaximized
     *            Whether pGroup should be made maximized or unmaximized.
     */
    protected void setGroupMaximized(DTGroup pGroup, boolean pMaximized) {
        setOccupantMaximized(pGroup, pMaximized);
    }

    /**
     * Queries whether a group is currently minimized within the desktop.
     * 
     * @param pGroup
     *            A minimized group.
     */
    protected boolean isGroupMinimized(DTGroup pGroup) {
        // A hidden group reports its last location.
        DTLocation sLocation = pGroup.getLocation();
        if (sLocation == null) {
            sLocation = pGroup.getLastLocation();
        }
        return sLocation != null && sLocation.isMinimized();
    }

    /**
     * Queries whether a group is currently maximized within the desktop.
     * 
     * @param pGroup
     *            A maximized group.
     */
    protected boolean isGroupMaximized(DTGroup pGroup) {
        DTLocation sLocation = pGroup.getLocation();
        if (sLocation == null) {
            sLocation = pGroup.getLastLocation();
        }
        return sLocation != null && sLocation.isMaximized();
    }

    /**
     * Queries whether a group is currently unfurled within the desktop.
     * 
     * @param pGroup
     *            An unfurled group.
     */
    protected boolean isGroupUnfurled(DTGroup pGroup) {
        // Only the current location counts for unfurling.
        DTLocation sLocation = pGroup.getLocation();
        return sLocation != null && (sLocation.getContainer()
            instanceof DTBorderContainer) && (((DTBorderContainer)sLocation.getContainer()).getUnfurledOccupant() == pGroup);
    }

    /**
     * Sets a group's location within the desktop.
     * 
     * @param pGroup
     *            A visible group.
     * @param pLocation
     *            The group's new location.
     */
    void setGroupLocation(DTGroup pGroup, DTLocation pLocation) {
        final DTLocation sOldLocation = pGroup.getLocation();
        // A null location is ignored.
        if (pLocation == null) {
            return;
        } else if (sOldLocation == null) {
            // new group
            if (! pLocation.isDocked()) {
                // A new undocked group only loses its frame and records the location. It is not
                // shown here.
                pGroup.setContainingFrame(null);
                pGroup.setLastUndockedLocation(pLocation);
            } else if (pLocation instanceof DTNestedLocation
                || pLocation instanceof DTBorderLocation) {
                // force docked frame
                pGroup.setContainingFrame(fMainFrame);
                // A new group at a docked location is bound to the main frame only for nested or
                // border locations. Any other docked location is ignored.
                pGroup.setLastDockedLocation(pLocation);
            }
        } else if (sOldLocation.isDocked()) {
            if (! pLocation.isDocked()) {
                // The target is recorded before undocking so the move has it available.
                pGroup.setLastUndockedLocation(pLocation);
                setGroupDocked(pGroup, false);
            } else if (pLocation instanceof DTNestedLocation
                || pLocation instanceof DTBorderLocation) {
                // move from docked location to docked location
                setGroupShowing(pGroup, false, null, false);
                // The group is hidden before it is reshown, so it leaves its old docked place
                // first.
                setGroupShowing(pGroup, true, pLocation, false);
            }
        } else if (! pLocation.isDocked()) {
            // resize group dynamically
            DTFrame sOldFrame = sOldLocation.getFrame();
            if (sOldFrame != null) {
                sOldFrame.setBounds(pLocation.getFrameBounds());
            }
        } else if (pLocation instanceof DTNestedLocation
            || pLocation instanceof DTBorderLocation) {
            // The target is recorded first because containment 2 docks the group at its last
            // docked location.
            pGroup.setLastDockedLocation(pLocation);
            setGroupDocked(pGroup, true);
        }
    }

    /**
     * Queries a document group's arrangement within the desktop.
     *
     * @param pGroup
     *            A document group.
     * @return The group's arrangement.
     */
    protected int getDocumentArrangement(DTGroup pGroup) {
        // With no document container the default arrangement is 1.
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        return sDocuments == null
               ? 1 //
               : sDocuments.getArrangement();
    }

    /**
     * Queries a document group's tiled dimension size such as in the Tiled or
     * Grid document arrangement.
     *
     * @param pGroup a document group
     * @return dimension group's tiled or grid dimension
     */
    protected Dimension getDocumentTiledDimension(DTGroup pGroup) {
        final DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        // Arrangement 1 and a missing container both report a 1 by 1 dimension.
        return sDocuments == null || sDocuments.getArrangement() == 1
               ? new Dimension(1, 1) //
               : sDocuments.getTiledDimension();
    }

    /**
     * Queries a document group's bar position within the desktop.
     *
     * @param pGroup
     *            A document group.
     */
    protected int getDocumentBarPosition(DTGroup pGroup) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        // With no document container the default bar position is 5.
        return (sDocuments == null
                ? 5
                : sDocuments.getBarPosition());
    }

    /**
     * Sets a document group's arrangement within the desktop.
     *
     * @param pGroup
     *            A document group.
     * @param pArrangement
     *            The group's new arrangement.
     * @param pDimension
     *            An optional dimension size.
     */
    protected void setDocumentArrangement(DTGroup pGroup, int pArrangement,
                                          Dimension pDimension) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        // The setters do nothing for a group without a document container.
        if (sDocuments != null) {
            sDocuments.setArrangement(pArrangement, pDimension);
        }
    }

    /**
     * Cascades a document group's arrangement within the desktop.
     * 
     * @param pGroup
     *            A document group.
     */
    protected void cascadeDockedDocuments(DTGroup pGroup) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.cascadeDocuments();
        }
    }

    /**
     * Minimizes a document group's arrangement within the desktop.
     * 
     * @param pGroup
     *            A document group.
     */
    protected void minimizeDockedDocuments(DTGroup pGroup) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.minimizeDocuments();
        }
    }

    /**
     * Sets a document group's column widths within the desktop.
     * 
     * @param pGroup
     *            A document group.
     * @param pWidths
     *            The group's new column widths.
     */
    protected void setDocumentColumnWidths(DTGroup pGroup, float[] pWidths) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.setColumnWidths(pWidths);
        }
    }

    /**
     * Sets a document group's row heights within the desktop.
     * 
     * @param pGroup
     *            A document group.
     * @param pHeights
     *            The group's new row heights.
     */
    protected void setDocumentRowHeights(DTGroup pGroup, float[] pHeights) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.setRowHeights(pHeights);
        }
    }

    /**
     * Sets a document group's column span within the desktop.
     * 
     * @param pGroup
     *            A document group.
     */
    protected void setDocumentColumnSpan(DTGroup pGroup, int pIndex,
                                         int pWidth, int pSpan) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.setColumnSpan(pIndex, pWidth, pSpan);
        }
    }

    /**
     * Sets a document group's row span within the desktop.
     * 
     * @param pGroup
     *            A document group.
     */
    protected void setDocumentRowSpan(DTGroup pGroup, int pIndex, int pHeight,
                                      int pSpan) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.setRowSpan(pIndex, pHeight, pSpan);
        }
    }

    /**
     * Sets a document group's bar position within the desktop.
     *
     * @param pGroup
     *            A document group.
     * @param pBarPosition
     *            The group's bar position.
     */
    protected void setDocumentBarPosition(DTGroup pGroup, int pBarPosition) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.setBarPosition(pBarPosition);
        }
    }
}
