package com.mathworks.mwswing.desk;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Finds clients by their content component or by name and group, and finds groups by name. Each
 * public operation runs directly on the event dispatch thread and is otherwise deferred to it.
 */
public class Desktop implements DTWindowActivator {
    /**
     * Keyed by the content component the caller handed in, which is why the public methods look
     * the client up here before anything else.
     */
    protected final Map<Component, DTClient> fComponentToClientMap = new Hashtable<Component, DTClient>();
    protected final Vector<DTGroup> fGroups = new Vector<DTGroup>();
    protected DTMultipleClientFrame fMainFrame;
    /**
     * Decides whether the getters hop to the event dispatch thread when called from another
     * thread, or just read the state where they are.
     */
    protected boolean fThreadSafeGetMethods;

    public DTLocation getClientLocation(Component content) {
        // The map is a Hashtable, and Hashtable.get throws on a null key, so null content has to
        // be turned away before the lookup.
        if (content == null) return null;
        DTClient client = fComponentToClientMap.get(content);
        if (client == null) return null;
        DTLocation result = getClientLocation(client);
        if (result != null) {
            // The clone is what gets its frame and container cleared below, so the client's own
            // location keeps both.
            result = DTLocation.clone(result);

            // Just hand back specifications of the location; do not leak
            // enclosing frame and container of the client.
            result.setFrame(null);
            result.setContainer(null);
        }
        return result;
    }

    public DTLocation getLastUndockedLocation(Component content) {
        if (content == null) return null;
        DTClient client = fComponentToClientMap.get(content);
        if (client == null) return null;

        // Off the event dispatch thread, and only when fThreadSafeGetMethods is set, the read is
        // posted as a synchronous event and this thread takes the answer from call.fReturn once
        // the event has run. With the flag clear, the getter runs directly on the calling thread.
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(client,
                                                 46,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            // The cast result is null whenever the deferred call stored null.
            return (DTLocation) call.fReturn;
        }
        else
            return client.getLastUndockedLocation();
    }

    /* Returns the insets of the internal frame that shows the given content,
       including the height of its title bar when the title bar is visible. */
    public Insets getInternalFrameInsets(Component content) {
        if (content == null) return null;
        DTClient client = fComponentToClientMap.get(content);

        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(client,
                                                 65,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Insets) call.fReturn;
        }
        else
            return getInternalFrameInsets(client);
    }

    /**
     * This returns null when the content has no client or the client has no internal frame. The
     * public overload relies on that, because it passes on a client that may be null from an
     * unknown component.
     */
    private Insets getInternalFrameInsets(DTClient client) {
        if (client == null) return null;
        DTInternalFrame internalFrame = client.getInternalFrame();
        if (internalFrame == null) return null;

        Insets result = internalFrame.getInsets();
        if (internalFrame.isTitleBarVisible()) {
            DTTitleBar titleBar = internalFrame.getTitleBar();
            assert titleBar != null;
            // The title bar height is folded into the top inset only while the bar is visible. For
            // example, a frame top inset of 4 with a 20 pixel title bar gives a top of 24.
            result.top += titleBar.getHeight();
        }
        return result;
    }

    public void hideClient(Component content) {
        if (content == null) return;
        DTClient client = fComponentToClientMap.get(content);
        if (client == null)
            return;

        // Off the event dispatch thread the hide is only queued with invokeLater, so this method
        // can return before the client is hidden. The same holds for every setter below that posts
        // a DeferredCall.
        if (SwingUtilities.isEventDispatchThread())
            setClientShowing(client, false, null, false);
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                                                        4,
                                                        null));
    }

    public void hideClient(String name) {
        // Looking up by name alone searches under "AnyGroup".
        hideClient(name, "AnyGroup");
    }

    public void hideClient(String name, String group) {
        DTClient client = getDTClient(name, group);
        if (client == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            setClientShowing(client, false, null, false);
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                                                        4,
                                                        null));
    }

    public void closeClient(Component content) {
        if (content == null) return;
        DTClient client = fComponentToClientMap.get(content);
        if (client == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            client.attemptClose();
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                                                        11,
                                                        null));
    }


    public void closeClient(String name) {
        // Closing by name alone also searches under "AnyGroup".
        closeClient(name, "AnyGroup");
    }

    public void closeClient(String name, String group) {
        DTClient client = getDTClient(name, group);
        if (client == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            client.attemptClose();
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                                                        11,
                                                        null));
    }

    public String getGroup(Component content) {
        if (content == null) return null;
        DTClient client = fComponentToClientMap.get(content);
        return (client == null) ? null : client.getGroupName();
    }

    public String getClientGroup(String name) {
        DTClient client = getDTClient(name);
        return (client == null) ? null : client.getGroupName();
    }

    public String[] getGroupTitles() {
        // The lock is held for the whole loop so the size and the elements read come from one
        // consistent state of the Vector. With no groups the result is an empty array.
        synchronized (fGroups) {
            int count = fGroups.size();
            String[] result = new String[count];
            for (int i = 0; i < count; i++) {
                DTGroup group = fGroups.get(i);
                result[i] = group.getTitle();
            }
            return result;
        }
    }

    public boolean hasGroup(String name) {
        return (getGroup(name) != null);
    }

    public boolean hadGroup(String name) {
        // hadGroup asks about former groups, while hasGroup asks about current ones.
        return (getFormerGroup(name) != null);
    }

    public void addGroup(DTGroupPropertyProvider provider) {
        String name = (String) provider.getGroupProperty(DTGroupProperty.NAME);
        // With no NAME property the group is keyed by its TITLE instead.
        if (name == null)
            name = (String) provider.getGroupProperty(DTGroupProperty.TITLE);
        DTGroup group = getGroup(name);

        // An existing group with this name gets the new provider rather than a second group of the
        // same name.
        if (group == null) {
            DTGroup replacement = new DTGroup(this, provider, fMainFrame);
            addGroup(replacement);
        }
        else {
            group.setPropertyProvider(provider);
        }
    }

    public void showGroup(String name, boolean docked) {
        DTGroup group = getGroup(name);
        // Showing a group it does not know yet creates that group first, so the request is never
        // dropped. Setting docked, minimized, maximized or location, and adding a listener, work
        // the same way.
        if (group == null)
            group = addGroup(name);

        if (SwingUtilities.isEventDispatchThread())
            setGroupShowing(group, true, null, docked);
        else {
            // Booleans are boxed explicitly because the deferred call carries its arguments as an
            // Object array.
            Object[] args = new Object[] { (docked ? Boolean.TRUE :
                                                     Boolean.FALSE) };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        13,
                                                        args));
        }
    }

    public void closeGroup(String name) {
        // By default the layout is not kept and the close is forced.
        closeGroup(name, false, true);
    }

    public void closeGroup(String name, boolean keepLayout, boolean forceClose) {
        DTGroup group = getGroup(name);
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread()) {
            closeGroup(group, keepLayout, forceClose);
        }
        else {
            Object[] args = new Object[] { (keepLayout ? Boolean.TRUE :
                                                         Boolean.FALSE),
                                           (forceClose ? Boolean.TRUE :
                                                         Boolean.FALSE) };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        18,
                                                        args));
        }
    }

    public void removeGroup(String name) {
        // By default removal does not first make sure the group is closed.
        removeGroup(name, false);
    }

    public void removeGroup(String name, boolean ensureClosed) {
        DTGroup group = getGroup(name);
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread()) {
            removeGroup(group, ensureClosed);
        }
        else {
            Object[] args = new Object[] { (ensureClosed ? Boolean.TRUE :
                                                           Boolean.FALSE) };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        19,
                                                        args));
        }
    }

    public boolean isGroupShowing(String name) {
        DTGroup group = getGroup(name);
        if (group == null) return false;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 49,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            // The result is unboxed, so the deferred call has to store a Boolean.
            return (Boolean) call.fReturn;
        }
        else
            return (group.getLocation() != null);
    }

    public void groupToFront(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            toFront(group, DTContainer.Scope.FRAME);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        20,
                                                        null));
    }

    public void setGroupDocked(String name, boolean docked) {
        DTGroup group = getGroup(name);
        if (group == null)
            group = addGroup(name);

        if (SwingUtilities.isEventDispatchThread())
            setGroupDocked(group, docked);
        else {
            Object[] args = new Object[] { docked ? Boolean.TRUE : Boolean.FALSE };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        14,
                                                        args));
        }
    }

    public boolean isGroupDocked(String name) {
        DTGroup group = getGroup(name);
        // An unknown group reports docked. The other state queries report false for an unknown
        // group.
        if (group == null) return true;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 51,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Boolean) call.fReturn;
        }
        else
            return isGroupDocked(group);
    }

    public void setGroupMinimized(String name, boolean minimized) {
        // -1 is passed as the location when the caller gives none.
        setGroupMinimized(name, minimized, -1);
    }

    public void setGroupMinimized(String name, boolean minimized,
                                  int location) {
        DTGroup group = getGroup(name);
        if (group == null)
            group = addGroup(name);

        if (SwingUtilities.isEventDispatchThread())
            setGroupMinimized(group, minimized, location);
        else {
            Object[] args = new Object[] { minimized ? Boolean.TRUE : Boolean.FALSE, location };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        15,
                                                        args));
        }
    }

    public boolean isGroupMinimized(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return false;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 52,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Boolean) call.fReturn;
        }
        else
            return isGroupMinimized(group);
    }

    public void setGroupMaximized(String name, boolean maximized) {
        DTGroup group = getGroup(name);
        if (group == null)
            group = addGroup(name);

        if (SwingUtilities.isEventDispatchThread())
            setGroupMaximized(group, maximized);
        else {
            Object[] args = new Object[] { maximized ? Boolean.TRUE :
                                                       Boolean.FALSE };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        16,
                                                        args));
        }
    }

    public boolean isGroupMaximized(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return false;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 53,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Boolean) call.fReturn;
        }
        else
            return isGroupMaximized(group);
    }

    public boolean isGroupUnfurled(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return false;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 54,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Boolean) call.fReturn;
        }
        else
            return isGroupUnfurled(group);
    }

    public String getSelectedGroup() {
        synchronized (fGroups) {
            // Returns the name of the first selected group in list order, or null when none is
            // selected.
            for (DTGroup group : fGroups) {
                if (group.isSelected())
                    return group.getName();
            }
            return null;
        }
    }

    public boolean isGroupSelected(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return false;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 50,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Boolean) call.fReturn;
        }
        else
            return group.isSelected();
    }

    public void setGroupLocation(String name, DTLocation location) {
        DTGroup group = getGroup(name);
        if (group == null)
            group = addGroup(name);

        // Clone the location to ensure that the caller can't alter it while
        // we're putting it to use.
        if (location != null)
            location = DTLocation.clone(location);

        if (SwingUtilities.isEventDispatchThread())
            setGroupLocation(group, location);
        else {
            Object[] args = new Object[] { location };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        17,
                                                        args));
        }
    }

    public DTLocation getGroupLocation(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return null;

        DTLocation result;
        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 55,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            result = (DTLocation) call.fReturn;
        }
        else {
            result = group.getLocation();
        }

        // Just hand back specifications of the location; do not leak
        // enclosing frame and container of the group.
        if (result != null) {
            // Only the returned copy loses its frame and container. The group's own location is
            // left as it is.
            result = DTLocation.clone(result);
            result.setFrame(null);
            result.setContainer(null);
        }
        return result;
    }

    public void closeGroupSingletons(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            group.closeSingletons();
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        21,
                                                        null));
    }

    public void restoreGroupSingletons(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            group.restoreSingletons();
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        22,
                                                        null));
    }

    public void addGroupListener(String name, DTGroupListener listener) {
        DTGroup group = getGroup(name);
        if (group == null)
            group = addGroup(name);

        group.addListener(listener);
    }

    public void removeGroupListener(String name, DTGroupListener listener) {
        DTGroup group = getGroup(name);
        // Removing a listener never creates a group, unlike adding one.
        if (group != null)
            group.removeListener(listener);
    }

    public DTFrame getFrameContainingGroup(String name) {
        DTGroup group = getGroup(name);
        // A group without a location is not showing and has no frame, so null comes back without
        // going to the event thread.
        if (group == null || group.getLocation() == null)
            return null;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 56,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (DTFrame) call.fReturn;
        }
        else
            return group.getContainingFrame();
    }

    public Container getGroupContainer(String name) {
        DTGroup group = getGroup(name);
        if (group == null || group.getLocation() == null)
            return null;

        DTDocumentContainer container;
        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 57,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            container = (DTDocumentContainer) call.fReturn;
        }
        else
            container = group.hasDocumentContainer()
                ? getDocumentContainer(group)
                : null;

        return container;
    }

    public Insets getGroupContainerInsets(String name) {
        DTGroup group = getGroup(name);
        if (group == null || group.getLocation() == null)
            return null;

        DTDocumentContainer container;
        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            // This posts the same deferred request as getGroupContainer. The bar insets are then
            // read from the returned container on the calling thread.
            DeferredCall call = new DeferredCall(group,
                                                 57,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            container = (DTDocumentContainer) call.fReturn;
        }
        else
            container = group.hasDocumentContainer()
                ? getDocumentContainer(group)
                : null;

        return (container != null)
            ? container.getBarInsets()
            : null;
    }

    public Action getGroupCloseSelectAction(String name) {
        DTGroup group = getGroup(name);
        if (group == null || group.getLocation() == null)
            return null;

        return getGroupCloseSelectAction(group);
    }

    protected Action getGroupCloseSelectAction(DTGroup group) {
        // Returns null when the group has no document container.
        return group.hasDocumentContainer()
            ? getDocumentContainer(group).getCloseSelectAction()
            : null;
    }

    public DropTarget getGroupDropTarget(String name) {
        DTGroup group = getGroup(name);
        if (group == null || group.getLocation() == null)
            return null;

        // Unlike getGroupContainer, this checks neither the thread nor hasDocumentContainer first.
        DTDocumentContainer container = getDocumentContainer(group);
        return (container != null)
                ? container.getDropTarget()
                : null;
    }

    public int getDocumentArrangement(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return 1;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 58,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            // The result is unboxed, so the deferred call has to store an Integer.
            return (Integer) call.fReturn;
        }
        else
            return getDocumentArrangement(group);
    }

    public Dimension getDocumentTiledDimension(String name) {
        DTGroup group = getGroup(name);
        // An unknown group reports a 1 by 1 tiling. A new Dimension is built for each call.
        if (group == null)
            return new Dimension(1, 1);

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 59,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Dimension) call.fReturn;
        }
        else
            return getDocumentTiledDimension(group);
    }

    public void setDocumentArrangement(String name, int arrangement,
                                       Dimension dimension) {
        DTGroup group = null;
        // A null name leaves group null, and that null is passed on to the group overload or the
        // queued call instead of being rejected. A name that is not known yet creates the group.
        if (name != null) {
            group = getGroup(name);
            if (group == null)
                group = addGroup(name);
        }

        if (SwingUtilities.isEventDispatchThread())
            setDocumentArrangement(group, arrangement, dimension);
        else {
            // The int arrangement is autoboxed into the argument array.
            Object[] args = new Object[] { arrangement, dimension };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        31,
                                                        args));
        }
    }

    public void cascadeDockedDocuments(String name) {
        DTGroup group = null;
        if (name != null)
            group = getGroup(name);

        // Unlike the setters, cascading skips a null or unknown name and creates no group.
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            cascadeDockedDocuments(group);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        32,
                                                        null));
    }

    public void minimizedDockedDocuments(String name) {
        DTGroup group = null;
        if (name != null)
            group = getGroup(name);

        // Minimizing skips a null or unknown name in the same way and creates no group.
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            minimizeDockedDocuments(group);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        33,
                                                        null));
    }

    public void setDocumentColumnWidths(String name, float[] widths) {
        DTGroup group = null;
        if (name != null) {
            group = getGroup(name);
            if (group == null)
                group = addGroup(name);
        }

        if (SwingUtilities.isEventDispatchThread())
            setDocumentColumnWidths(group, widths);
        else {
            // The array is not copied here. Changes the caller makes before the queued call runs
            // will be seen by it.
            Object[] args = new Object[] { widths };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        34,
                                                        args));
        }
    }

    public void setDocumentRowHeights(String name, float[] heights) {
        DTGroup group = null;
        if (name != null) {
            group = getGroup(name);
            if (group == null)
                group = addGroup(name);
        }

        if (SwingUtilities.isEventDispatchThread())
            setDocumentRowHeights(group, heights);
        else {
            // The array is not copied here either, so later changes by the caller reach the queued
            // call.
            Object[] args = new Object[] { heights };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        35,
                                                        args));
        }
    }

    public void setDocumentColumnSpan(String name, int arrangement,
                                      int position, int span) {
        DTGroup group = null;
        if (name != null) {
            group = getGroup(name);
            if (group == null)
                group = addGroup(name);
        }

        if (SwingUtilities.isEventDispatchThread())
            setDocumentColumnSpan(group, arrangement, position, span);
        else {
            Object[] args = new Object[] { arrangement, position, span };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        36,
                                                        args));
        }
    }
}
