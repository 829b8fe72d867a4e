package com.mathworks.mwswing.desk;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class Desktop implements DTWindowActivator
{
    protected final Vector<DTClient> fClients = new Vector<>();

    protected final Vector<DTGroup> fGroups = new Vector<>();

    protected DTMultipleClientFrame fMainFrame;

    protected final DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<>();

    protected final DTNotifyingList<DTGroup> fNotifyingGroups = new DTNotifyingList<>();

    protected final DTSelectionManager fSelectionManager = new DTSelectionManager(this);

    protected final DTLayoutSaveManager fLayoutSaveManager = new DTLayoutSaveManager(this);

    protected final DTActionManager fActionManager = new DTActionManager(this);

    // Created on first use.
    protected DTLayoutLibrary fLayoutLibrary;

    protected final DTToolBarRegistry fToolBarRegistry = new DTToolBarRegistry();

    /**
     * The list is synchronized for single calls only. Compound steps must lock the list itself, as
     * removePendingListener does.
     */
    protected final List<ClientListenerData> fPendingClientListeners = Collections.synchronizedList(new ArrayList<>());

    protected boolean fRestoringLayout;

    /**
     * The containment starts at 2, so getDocumentContainer returns no shared container until it is
     * set to 1.
     */
    protected int fDocumentContainment = 2;

    /**
     * Set this occupant in a minimized or restored state.
     * @param occupant The occupant to perform the minimize or restore.
     * @param minimize If true then perform the minimize operation, else it is a restore.
     * @param edge The edge to minimize to, or -1 to choose one from the occupant's
     *             current or last location.
     */
    void setOccupantMinimized(DTOccupant occupant, boolean minimize, int edge)
    {
        // The check comes before the minimizing or restoring flag is set, so an unsupported
        // platform throws without leaving the occupant flagged.
        if ( !isDockedMinMaxSupported() )
        {
            throw new UnsupportedOperationException("Docked Minimize is not supported on this platform");
        }

        // Flag the minimizing or restoring so that location changes will not impact the 
        // MinMax state.
        if ( minimize )
        {
            // The flag stays set while the location changes below, so those changes do not alter
            // the minimize or maximize state. It is cleared at the end.
            occupant.setMinimizing(true);
        }
        else
        {
            occupant.setRestoring(true);
        }

        DTLocation location = occupant.getLocation();
        if ( location == null )
        {
            // Not visible, so alter the last location.
            DTLocation last = occupant.getLastLocation();
            if ( minimize )
            {
                if ( edge == -1 )
                {
                    // No hint on the edge so find the edge to use.
                    DTNestedLocation tempNested = occupant.getLastNestedLocation();
                    // The edge comes first from an existing minimized last location, then from the
                    // first direction of the last nested location.
                    if ( last != null && last.isMinimized() )
                    {
                        edge = last.getEdge();
                    }
                    else if ( tempNested != null )
                    {
                        edge = tempNested.getDirection(0);
                    }

                    // If the edge is still unknown or unsuitable then use the default edge.
                    if ( edge == 2 || edge == -1 )
                    {
                        edge = 7;
                    }
                }

                // Set the minimized state.
                if ( last == null )
                {
                    // The occupant is not showing, so only the remembered location changes.
                    // Nothing moves now.
                    occupant.setLastLocation(new DTBorderLocation(edge));
                }
                else if ( !last.isDocked() )
                {
                    // Minimize occurs in-place for floating locations.
                    ((DTFloatingLocation) last).setMinimized(true);
                }
                else if ( !last.isMinimized() || last.getEdge() != edge )
                {
                    // Replace with a new minimized entry.
                    occupant.setLastLocation(new DTBorderLocation(edge));
                }
            }
            else
            {
                if ( last != null )
                {
                    if ( !last.isDocked() )
                    {
                        // Restore occurs in-place for floating locations.
                        ((DTFloatingLocation) last).setMinimized(false);
                    }
                    else if ( last.isMinimized() )
                    {
                        // The last nested location may be null, which leaves the occupant with no
                        // last location.
                        occupant.setLastLocation(occupant.getLastNestedLocation());
                    }
                }
            }
        }
        else if ( !location.isDocked() )
        {
            // Not docked, alter the frame state.
            DTFrame frame = location.getFrame();
            if ( frame != null )
            {
                int extended = frame.getState();
                // Frame.getState reports only NORMAL or ICONIFIED, so an equality test is enough.
                boolean minimized = extended == Frame.ICONIFIED;
                if ( minimize && !minimized )
                {
                    // Iconify the window if it is not iconified.
                    frame.setState(Frame.ICONIFIED);
                }
                else if ( !minimize && minimized )
                {
                    frame.setState(Frame.NORMAL);
                }
            }
        }
        else
        {
            // Docked, so compute the new location.
            DTLocation newLocation = null;
            if ( minimize )
            {
                // Assure the edge is known.
                if ( edge == -1 )
                {
                    // The edge is chosen in the same order as for a hidden occupant: the current
                    // minimized edge first, then the first nested direction.
                    if ( location.isMinimized() )
                    {
                        edge = location.getEdge();
                    }
                    else if ( location instanceof DTNestedLocation )
                    {
                        edge = ((DTNestedLocation) location).getDirection(0);
                    }

                    if ( edge == 2 || edge == -1 )
                    {
                        edge = 7;
                    }
                }

                // Only need to proceed with this logic if not already minimized to this 
                // particular edge.
                if ( !location.isMinimized() || location.getEdge() != edge )
                {
                    // If the occupant is already minimized to this edge, newLocation stays null
                    // and nothing is relocated.
                    newLocation = new DTBorderLocation(edge);
                }
            }
            else if ( location.isMinimized() )
            {
                // If there is a previous location for this occupant then restore from 
                // it.
                newLocation = occupant.getLastNestedLocation();
                if ( newLocation == null )
                {
                    // With no remembered nested location, the fallback is a one-step nested path
                    // toward the edge it was minimized on. For example, minimized at edge e gives
                    // new int[] { e }.
                    newLocation = new DTNestedLocation(new int[] { location.getEdge() });
                }
            }

            // Move to the new location if not null.
            if ( newLocation != null )
            {
                relocateDockedOccupant(occupant, newLocation);
            }
        }

        // No longer minimizing or restoring.
        if ( minimize )
        {
            // Clearing matches the flag set at the start: minimizing when minimize is true,
            // restoring otherwise.
            occupant.setMinimizing(false);
        }
        else
        {
            occupant.setRestoring(false);
        }
    }

    /**
     * Set this occupant in a maximized or restored state.
     * @param occupant The occupant to perform the maximize or restore.
     * @param maximize If true then perform the maximize operation, else it is a 
     *            restore.
     */
    void setOccupantMaximized(DTOccupant occupant, boolean maximize)
    {
        if ( !isDockedMinMaxSupported() )
        {
            throw new UnsupportedOperationException("Docked Maximize is not supported on this platform");
        }

        // Flag the maximizing or restoring so that location changes will not impact
        // the MinMax state.
        if ( maximize )
        {
            occupant.setMaximizing(true);
        }
        else
        {
            occupant.setRestoring(true);
        }

        DTLocation location = occupant.getLocation();
        if ( location == null )
        {
            // Not visible, so alter the last location.
            DTLocation last = occupant.getLastLocation();
            if ( maximize )
            {
                if ( last == null )
                {
                    // A docked maximize is always recorded as border location 0, the same value
                    // used when showing.
                    occupant.setLastLocation(new DTBorderLocation(0));
                }
                else if ( !last.isDocked() )
                {
                    // Maximize occurs in-place for floating locations.
                    ((DTFloatingLocation) last).setMaximized(true);
                }
                else
                {
                    // Replace with a new maximized entry.
                    if ( !last.isMaximized() )
                    {
                        occupant.setLastLocation(new DTBorderLocation(0));
                    }
                }
            }
            else
            {
                if ( last != null )
                {
                    if ( !last.isDocked() )
                    {
                        // Unmaximize occurs in-place for floating locations.
                        ((DTFloatingLocation) last).setMaximized(false);
                    }
                    else if ( last.isMaximized() )
                    {
                        occupant.setLastLocation(occupant.getLastNestedLocation());
                    }
                }
            }
        }
        else if ( !location.isDocked() )
        {
            // Not docked, alter the frame state.
            DTFrame frame = location.getFrame();
            if ( frame != null )
            {
                int extended = frame.getExtendedState();
                // A state of -1 never counts as maximized. Both maximize bits must be set:
                // MAXIMIZED_BOTH (6) or ICONIFIED|MAXIMIZED_BOTH (7) count, but MAXIMIZED_HORIZ
                // alone (2) does not, so a frame maximized one way gets fully maximized.
                boolean maximized = extended != -1 && (extended & ((Frame.MAXIMIZED_HORIZ) | (Frame.MAXIMIZED_VERT))) == (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT);
                if ( maximize && !maximized )
                {
                    // Maximize the window if it is not maximized.
                    frame.setExtendedState(Frame.MAXIMIZED_BOTH);
                }
                else if ( !maximize && maximized )
                {
                    frame.setExtendedState(Frame.NORMAL);
                }
            }
        }
        else
        {
            // Docked, so compute the new location.
            DTLocation newLocation = null;
            if ( maximize )
            {
                // Unlike minimize, maximize always relocates, even when the occupant is already
                // maximized.
                newLocation = new DTBorderLocation(0);
            }
            else if ( location.isMaximized() )
            {
                // If there is a previous location for this occupant then restore from 
                // it.
                newLocation = occupant.getLastNestedLocation();
                if ( newLocation == null )
                {
                    // With no remembered nested location, an empty nested location is used as the
                    // fallback.
                    newLocation = new DTNestedLocation();
                }
            }

            // Move to the new location if not null.
            if ( newLocation != null )
            {
                relocateDockedOccupant(occupant, newLocation);
            }
        }

        // No longer maximizing or restoring.
        if ( maximize )
        {
            occupant.setMaximizing(false);
        }
        else
        {
            occupant.setRestoring(false);
        }
    }

    /**
     * Move this occupant to the new location by hiding it and showing it again there.
     * Occupants that are neither clients nor groups are left alone.
     * @param occupant The occupant.
     * @param newLocation Where to move the occupant.
     */
    private void relocateDockedOccupant(DTOccupant occupant, DTLocation newLocation)
    {
        // The occupant is hidden first and then shown, so it is never shown in two places. Other
        // occupant types are left where they are.
        if ( occupant instanceof DTClient )
        {
            // Remove the client and add back at the new location.
            DTClient client = (DTClient) occupant;
            setClientShowing(client, false, null, false);

            // Add the client to the workspace.
            setClientShowing(client, true, newLocation, false);
        }
        else if ( occupant instanceof DTGroup )
        {
            // Remove the group and add back at the new location.
            DTGroup group = (DTGroup) occupant;
            setGroupShowing(group, false, null, false);

            // Add the group to the workspace.
            setGroupShowing(group, true, newLocation, false);
        }
    }

    /**
     * Convenience method to get the container for the documents of a group. With no
     * group, the main frame's shared document container is returned when documents
     * are shared.
     * 
     * @param group the group to which the document belongs, or <code>null</code>.
     * @return the <code>DTDocumentContainer</code>, or <code>null</code> if there is none.
     */
    private DTDocumentContainer getDocumentContainer(DTGroup group)
    {
        DTDocumentContainer result = null;
        if ( group == null )
        {
            // A group-less document has a container only when the containment is 1 and the main
            // frame exists. Otherwise this returns null.
            if ( getDocumentContainment() == 1 && fMainFrame != null )
            {
                result = fMainFrame.getSharedDocumentContainer();
            }
        }
        else
        {
            result = group.getDocumentContainer();
        }
        return result;
    }

    protected final List<DTFrame> fFrames = new ArrayList<>();

    // Count of the frames added while restoring a layout that have not been opened yet.
    protected int fUnopenedFrameCount;

    // When true, getSelectedClient called off the event dispatch thread runs the
    // query synchronously on the event dispatch thread.
    protected boolean fThreadSafeGetMethods;

    void addFrame(DTFrame frame)
    {
        fFrames.add(frame);
        fActionManager.addActionsToFrame(frame);

        // Only frames added while a layout is being restored are counted.
        if ( fRestoringLayout )
        {
            fUnopenedFrameCount++;
            // The listener removes itself on the first open, so each frame decrements the count
            // exactly once. A frame that never opens stays counted.
            frame.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowOpened(WindowEvent evt)
                {
                    fUnopenedFrameCount--;

                    Window window = evt.getWindow();
                    window.removeWindowListener(this);
                }
            });
        }
    }

    void removeFrame(DTFrame frame)
    {
        // The unopened-frame count is not adjusted here.
        fFrames.remove(frame);
        fActionManager.removeActionsFromFrame(frame);
    }

    /**
     * Returns a read-only list of the Desktop's active DTFrames
     */
    List<DTFrame> getFrames()
    {
        // This is a read-only view, not a copy, so later adds and removes show through it.
        return Collections.unmodifiableList(fFrames);
    }

    /**
     * Determines if any of the Desktop's frames are waiting for a client
     * to close
     */
    boolean isAnyFrameClosing()
    {
        for ( DTFrame frame : fFrames )
        {
            if ( frame.isClosing() )
            {
                return true;
            }
        }
        // With no frames, nothing is closing.
        return false;
    }

    DTSelectionManager getSelectionManager()
    {
        return fSelectionManager;
    }

    protected DTClient getSelectedClient()
    {
        // Off the event dispatch thread, and only with fThreadSafeGetMethods on, the query is
        // wrapped as DeferredCall code 47. That code calls this method again on the event dispatch
        // thread, where the direct branch below runs, so there is no recursion.
        if ( !SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods )
        {
            // Query the selection synchronously on the event dispatch thread.
            DeferredCall call = new DeferredCall((DTClient) null, 47, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            // The result is read right after queuing, so this relies on the queued call having
            // completed by the time the queue call returns. A call that has not run leaves fReturn
            // null.
            return (DTClient) call.fReturn;
        }
        return fSelectionManager.getSelectedClient();
    }

    public DTWindowRegistry getWindowRegistry()
    {
        return DTWindowRegistry.getInstance();
    }

    public DTToolBarRegistry getToolBarRegistry()
    {
        return fToolBarRegistry;
    }

    protected DTLayoutLibrary getLayoutLibrary()
    {
        // The library is created on the first call and then reused.
        if ( fLayoutLibrary == null )
        {
            fLayoutLibrary = new DTLayoutLibrary(this);
        }
        return fLayoutLibrary;
    }

    DTNotifyingList<DTClient> getSingletons()
    {
        return fSingletons;
    }

    List<DTClient> getClients()
    {
        return Collections.unmodifiableList(fClients);
    }

    List<DTGroup> getGroups()
    {
        return Collections.unmodifiableList(fGroups);
    }

    DTNotifyingList<DTGroup> getNotifyingGroups()
    {
        return fNotifyingGroups;
    }

    private void addPendingListener(DTClientListener listener, Component targetComponent, String targetTitle)
    {
        ClientListenerData data = new ClientListenerData();
        data.fListener = listener;
        data.fTargetComponent = targetComponent;
        data.fTargetTitle = targetTitle;
        fPendingClientListeners.add(data);
    }

    private void removePendingListener(DTClientListener listener, Component targetComponent, String targetTitle)
    {
        // The lookup key is a fresh object matched through equals. Only the first equal entry is
        // removed, so a listener added twice needs two removals.
        ClientListenerData data = new ClientListenerData();
        data.fListener = listener;
        data.fTargetComponent = targetComponent;
        data.fTargetTitle = targetTitle;
        // Holding the list's own lock makes indexOf and remove one step. Without it, another
        // thread could shift the entries between the two calls and the wrong entry would be
        // removed.
        synchronized ( fPendingClientListeners )
        {
            int index = fPendingClientListeners.indexOf(data);
            if ( index >= 0 )
            {
                fPendingClientListeners.remove(index);
            }
        }
    }

    /*
     * Privately-used value object class.
     */
    class ClientListenerData
    {
        DTClientListener fListener;

        String fTargetTitle;

        Component fTargetComponent;

        @Override
        public boolean equals(Object other)
        {
            if ( other instanceof ClientListenerData )
            {
                ClientListenerData that = (ClientListenerData) other;
                // Every field is compared by identity, including the title String. A title with
                // the same text but a different instance does not match, so removal must pass the
                // same String object that was added.
                return fListener == that.fListener && fTargetComponent == that.fTargetComponent && fTargetTitle == that.fTargetTitle;
            }
            else
            {
                return false;
            }
        }
    }

    /*
     * Runs a Desktop operation or query identified by a numeric code.
     */
    protected class DeferredCall implements Runnable
    {
        int fType;

        DTClient fClient;

        DTGroup fGroup;

        Object[] fArgs;

        Object fReturn;

        /**
         * This constructor sets neither a client nor a group, so it suits only codes that use
         * neither.
         */
        public DeferredCall(int type, Object[] args)
        {
            fType = type;
            fArgs = args;
        }

        public DeferredCall(DTClient client, int type, Object[] args)
        {
            fClient = client;
            fType = type;
            fArgs = args;
        }

        public DeferredCall(DTGroup group, int type, Object[] args)
        {
            fGroup = group;
            fType = type;
            fArgs = args;
        }

        @Override
        public void run()
        {
            // Make sure the client hasn't been flushed.
            if ( fClient != null && fClient.hasBeenFlushed() )
            {
                // Return default value for the call.
                if ( fType == 39 || fType == 41 || fType == 40 )
                {
                    // Only queries 39, 40 and 41 get a default of FALSE for a flushed client.
                    // Every other code leaves fReturn null, and no operation runs.
                    fReturn = Boolean.FALSE;
                }
                return;
            }

            // Each case casts fArgs by position with no checks. A wrong type throws
            // ClassCastException, and too few arguments throws ArrayIndexOutOfBoundsException.
            // Codes that use fClient or fGroup need the constructor that sets it.
            switch ( fType )
            {
            // Client operations.
            case 1:
                addClient(fClient, ((Boolean) fArgs[0]).booleanValue(), (DTLocation) fArgs[1], ((Boolean) fArgs[2]).booleanValue());
                break;
            case 2:
                removeClient(fClient);
                break;
            case 3:
                // Only argument arrays of length 2 or 3 are handled. Any other length does
                // nothing.
                if ( fArgs.length == 2 )
                {
                    setClientShowing(fClient, true, (DTLocation) fArgs[0], ((Boolean) fArgs[1]).booleanValue(), false);
                }
                else if ( fArgs.length == 3 )
                {
                    setClientShowing(fClient, true, (DTLocation) fArgs[0], ((Boolean) fArgs[1]).booleanValue(), ((Boolean) fArgs[2]).booleanValue());
                }
                break;
            case 4:
                setClientShowing(fClient, false, null, false);
                break;
            case 5:
                toFront(fClient, (DTContainer.Scope) fArgs[0]);
                break;
            case 6:
                setClientSelected(fClient, ((Boolean) fArgs[0]).booleanValue());
                break;
            case 7:
                setClientDocked(fClient, ((Boolean) fArgs[0]).booleanValue());
                break;
            case 8:
                setClientMinimized(fClient, ((Boolean) fArgs[0]).booleanValue(), ((Integer) fArgs[1]).intValue());
                break;
            case 9:
                setClientMaximized(fClient, ((Boolean) fArgs[0]).booleanValue());
                break;
            case 10:
                setClientLocation(fClient, (DTLocation) fArgs[0]);
                break;
            case 11:
                fClient.attemptClose();
                break;

            // Group operations.
            case 12:
                fNotifyingGroups.add(fGroup);
                fLayoutSaveManager.addGroup(fGroup);
                break;
            case 13:
                setGroupShowing(fGroup, true, null, ((Boolean) fArgs[0]).booleanValue());
                break;
            case 14:
                setGroupDocked(fGroup, ((Boolean) fArgs[0]).booleanValue());
                break;
            case 15:
                setGroupMinimized(fGroup, ((Boolean) fArgs[0]).booleanValue(), ((Integer) fArgs[1]).intValue());
                break;
            case 16:
                setGroupMaximized(fGroup, ((Boolean) fArgs[0]).booleanValue());
                break;
            case 17:
                setGroupLocation(fGroup, (DTLocation) fArgs[0]);
                break;
            case 18:
                closeGroup(fGroup, ((Boolean) fArgs[0]).booleanValue(), ((Boolean) fArgs[1]).booleanValue());
                break;
            case 19:
                removeGroup(fGroup, ((Boolean) fArgs[0]).booleanValue());
                break;
            case 20:
                toFront(fGroup, DTContainer.Scope.FRAME);
                break;
            case 21:
                fGroup.closeSingletons();
                break;
            case 22:
                fGroup.restoreSingletons();
                break;

            // Miscellaneous operations.
            case 23:
                fActionManager.addAction((Action) fArgs[0]);
                break;
            case 24:
                fActionManager.removeAction((Action) fArgs[0]);
                break;
            case 25:
                saveLayout((String) fArgs[0]);
                break;

            case 26:
                // Only a String or an Integer argument restores a layout. Any other type does
                // nothing.
                if ( fArgs[0] instanceof String )
                {
                    restoreLayout((String) fArgs[0]);
                }
                else if ( fArgs[0] instanceof Integer )
                {
                    restoreLayout(((Integer) fArgs[0]).intValue());
                }
                break;

            case 27:
                setStatusText((String) fArgs[0], false);
                break;
            case 28:
                setDocumentContainment((Integer) fArgs[0]);
                break;
            case 29:
                lockSelection();
                break;
            case 30:
                unlockSelection();
                break;
            case 31:
                setDocumentArrangement(fGroup, ((Integer) fArgs[0]).intValue(), (Dimension) fArgs[1]);
                break;
            case 32:
                cascadeDockedDocuments(fGroup);
                break;
            case 33:
                minimizeDockedDocuments(fGroup);
                break;
            case 34:
                setDocumentColumnWidths(fGroup, (float[]) fArgs[0]);
                break;
            case 35:
                setDocumentRowHeights(fGroup, (float[]) fArgs[0]);
                break;
            case 36:
                setDocumentColumnSpan(fGroup, ((Integer) fArgs[0]).intValue(), ((Integer) fArgs[1]).intValue(), ((Integer) fArgs[2]).intValue());
                break;
            case 37:
                setDocumentRowSpan(fGroup, ((Integer) fArgs[0]).intValue(), ((Integer) fArgs[1]).intValue(), ((Integer) fArgs[2]).intValue());
                break;
            case 38:
                setDocumentBarPosition(fGroup, ((Integer) fArgs[0]).intValue());
                break;

                // Queries.
            case 39:
                fReturn = isClientShowing(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 40:
                fReturn = fClient.isSelected() ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 41:
                fReturn = isClientDocked(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 42:
                fReturn = isClientMinimized(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 43:
                fReturn = isClientMaximized(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 44:
                fReturn = isClientUnfurled(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 45:
                fReturn = getClientLocation(fClient);
                break;
            case 46:
                fReturn = fClient.getLastUndockedLocation();
                break;
            case 47:
                // This runs on the event dispatch thread, so getSelectedClient takes its direct
                // path.
                fReturn = getSelectedClient();
                break;
            case 48:
                fReturn = fGroup.getMostRecentlySelected(true);
                break;
            case 49:
                fReturn = (fGroup.getLocation() != null) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 50:
                fReturn = fGroup.isSelected() ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 51:
                fReturn = isGroupDocked(fGroup) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 52:
                fReturn = isGroupMinimized(fGroup) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 53:
                fReturn = isGroupMaximized(fGroup) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 54:
                fReturn = isGroupUnfurled(fGroup) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 55:
                fReturn = fGroup.getLocation();
                break;
            case 56:
                fReturn = fGroup.getContainingFrame();
                break;
            case 57:
                fReturn = getDocumentContainer(fGroup);
                break;
            case 58:
                fReturn = Integer.valueOf(getDocumentArrangement(fGroup));
                break;
            case 59:
                fReturn = getDocumentTiledDimension(fGroup);
                break;
            case 60:
                fReturn = Integer.valueOf(getDocumentBarPosition(fGroup));
                break;
            case 61:
                fReturn = Integer.valueOf(fDocumentContainment);
                break;
            case 62:
                fReturn = isClientHidden(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 65:
                fReturn = getInternalFrameInsets(fClient);
                break;

            // Unknown codes are only reported, and fReturn stays null. Codes 63 and 64 belong to
            // DeferredStaticCall and land here.
            default:
                getErrorReportingStream().println("Unrecognized Desktop.DeferredCall code");
                break;
            }
        }
    }

    /*
     * Runs a static Desktop query identified by a numeric code.
     */
    protected static class DeferredStaticCall implements Runnable
    {
        int fType;

        Object[] fArgs;

        Object fReturn;

        public DeferredStaticCall(int type, Object[] args)
        {
            fType = type;
            fArgs = args;
        }

        public DeferredStaticCall(int type, Object arg)
        {
            fType = type;
            // A single argument is wrapped so that run always reads fArgs[0].
            fArgs = new Object[] { arg };
        }

        @Override
        public void run()
        {
            switch ( fType )
            {
            case 63:
                fReturn = getClientComponentAncestor((Component) fArgs[0]);
                break;
            case 64:
                fReturn = getContainingDesktop((Component) fArgs[0]);
                break;
            default:
                // This report goes to System.out, not to the instance error stream that
                // DeferredCall uses.
                System.out.println("Unrecognized Desktop.DeferredStaticCall code");
            break;
            }
        }
    }

}
