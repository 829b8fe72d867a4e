package com.mathworks.mwswing.desk;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Facade over the desktop's clients. Each public call resolves a Component or a title/group to a
 * DTClient. On the event dispatch thread it acts at once. On any other thread it posts a
 * DeferredCall with invokeLater and returns before the change is applied, so an immediate query
 * from that thread can still see the old state.
 */
public class Desktop implements DTWindowActivator
{
    
    /**
     * Vector synchronizes single calls only. Any loop that reads size() and then get(i) must hold
     * the fClients lock, or a concurrent add or remove can shift indexes mid-loop.
     */
    protected final Vector<DTClient> fClients = new Vector<DTClient>();
    /**
     * Hashtable rejects null keys, so get(null) would throw a NullPointerException. That is why
     * every Component entry point returns early on a null component before looking it up.
     */
    protected final Map<Component, DTClient> fComponentToClientMap = new Hashtable<Component, DTClient>(); // accessed by both update thread and main thread

    
    /**
     * Readers lock on the list itself, so the size and the elements they read come from one
     * consistent snapshot.
     */
    protected final DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<DTClient>();   
    
    protected final DTSelectionManager fSelectionManager = new DTSelectionManager(this);
    
    /**
     * Consulted only while fRestoringLayout is false, and only by setClientDocked,
     * setClientMinimized, setClientMaximized and setClientLocation in their Component forms.
     */
    private DTClient fClientBeingCreated;       // client still being created; used as a fallback
                                                // when a component has no mapped client yet

    protected boolean fRestoringLayout;
    
    /**
     * Read only by getLastDocumentSelectedInGroup. When true, a caller off the event thread blocks
     * until the event thread has fetched the answer. When false, group state is read directly on
     * the calling thread.
     */
    protected boolean fThreadSafeGetMethods = false;

    // DeferredStaticCall: run a static call in the event queue, and use
    // the SynchronousInvokeUtility to wait until it's complete.
    protected static class DeferredStaticCall implements Runnable
    {
        /**
         * Only 63 and 64 are recognized. These codes must stay in step with the values passed by
         * getClientComponentAncestor and getContainingDesktop.
         */
        int fType;
        Object[] fArgs;
        /**
         * Set on the event thread and read by the caller only after queueSynchronousEvent returns.
         * The result therefore relies on that call waiting for run() to finish.
         */
        Object fReturn;
        
        public DeferredStaticCall(int type, Object[] args)
        {
            fType = type;
            fArgs = args;
        }
        
        public DeferredStaticCall(int type, Object arg)
        {
            fType = type;
            fArgs = new Object[] { arg };
        }

        public void run()
        {
            switch (fType)
            {

            case 63:
            {
                fReturn = getClientComponentAncestor((Component)fArgs[0]);
                break;
            }
            
            case 64:
            {
                fReturn = getContainingDesktop((Component)fArgs[0]);
                break;
            }
            
            // An unknown code only logs a message and leaves fReturn null, so the caller sees the
            // same result as "no enclosing frame".
            default:
                System.out.println("Unrecognized Desktop.DeferredStaticCall code");
                break;
            }
        }
    }

    
    /**
     * Returns the component of the client whose DTClientFrame encloses comp, or null if comp is
     * not inside such a frame. Off the event thread the caller blocks while the lookup runs there.
     */
    public static Component getClientComponentAncestor (
        Component comp)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            DTClientFrame frame = (DTClientFrame)SwingUtilities.getAncestorOfClass(DTClientFrame.class, comp);
            return (frame == null) ? null : frame.getClient().getComponent();
        }
        else 
        {
            // run() calls this same method on the event thread, where the first branch is taken,
            // so the hop happens at most once.
            DeferredStaticCall deferredCall = new DeferredStaticCall(63, comp);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(deferredCall));
            return (Component)deferredCall.fReturn;
        }
    }
    
    /**
     * Same pattern as getClientComponentAncestor, but returns the Desktop of the enclosing client
     * frame, or null.
     */
    public static Desktop getContainingDesktop (
        Component comp)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            DTClientFrame frame = (DTClientFrame)SwingUtilities.getAncestorOfClass(DTClientFrame.class, comp);
            return (frame == null) ? null : frame.getClient().getDesktop();
        }
        else 
        {
            DeferredStaticCall deferredCall = new DeferredStaticCall(64, comp);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(deferredCall));
            return (Desktop)deferredCall.fReturn; 
        }
    }
    
    public Component getClient(String title)
    {
        DTClient client = getDTClient(title);
        // A client that reports a surrogate component yields null, exactly as an unknown title
        // does.
        return (client == null || client.hasSurrogateComponent()) ? null : client.getComponent();
    }

    public Component getClient(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return (client == null || client.hasSurrogateComponent()) ? null : client.getComponent();
    }

    /**
     * Returns the first match in fClients order. A null componentName never matches, because
     * equals(null) is false.
     */
    public Component getClientByName(String componentName)
    {
        synchronized (fClients)
        {
            for (DTClient client : fClients)
            {
                Component component = client.getComponent();
                if (component != null)
                {
                    String name = component.getName();
                    if (name != null && name.equals(componentName))
                    {
                        return component;
                    }
                }
            }
        }
        return null;
    }

    public String[] getClientTitles()
    {
        synchronized (fClients)
        {
            int count = fClients.size();
            String[] titles = new String[count];
            for (int i = 0; i < count; i++)
            {
                titles[i] = fClients.get(i).getTitle();
            }
            return titles;
        }
    }

    public String[] getClientShortTitles()
    {
        synchronized (fClients)
        {
            int count = fClients.size();
            String[] titles = new String[count];
            for (int i = 0; i < count; i++)
            {
                titles[i] = fClients.get(i).getShortTitle();
            }
            return titles;
        }
    }

    public String[] getSingletonTitles()
    {
        synchronized (fSingletons)
        {
            int count = fSingletons.size();
            String[] titles = new String[count];
            for (int i = 0; i < count; i++)
            {
                titles[i] = fSingletons.get(i).getTitle();
            }
            return titles;
        }
    }

    public String[] getSingletonShortTitles()
    {
        synchronized (fSingletons)
        {
            int count = fSingletons.size();
            String[] titles = new String[count];
            for (int i = 0; i < count; i++)
            {
                titles[i] = fSingletons.get(i).getShortTitle();
            }
            return titles;
        }
    }

    /**
     * Groups are compared by identity. A null groupName selects the clients whose getGroup() is
     * null, and so does any name for which getGroup returns null.
     */
    public Component[] getGroupMembers(String groupName)
    {
    	Component[] result;
    	
        synchronized (fClients)
        {
        	DTGroup desiredGroup = (groupName == null) ? null : getGroup(groupName);
            int nClients = fClients.size();
            List<Component> componentList = new ArrayList<Component>(nClients);
            
            // iterate over all components, looking for the specified group
            for (int i = 0; i < nClients; i++)
            {
                DTClient client = fClients.get(i);
                Component comp = client.getComponent();
                if (comp != null &&
                    !client.hasSurrogateComponent() &&
                    desiredGroup == client.getGroup())
                {
                    componentList.add(comp);
                }
            }

    	    // The array is built while the lock is still held, so it reflects a single state of
    	    // fClients and later changes do not affect it.
    	    result = componentList.toArray(new Component[componentList.size()]);
        }

        return result;
    }

    public boolean isSingleton(String title)
    {
        DTClient client = getDTClient(title);
        return (client != null && client.isSingleton());
    }

    public boolean isDocument(String title)
    {
        DTClient client = getDTClient(title);
        return (client != null && !client.isSingleton());
    }

    public void showClient(
        Component component,
        DTLocation location,
        boolean newRowOrColumn)
    {
        // During layout restoration the request is dropped silently.
        if (fRestoringLayout)
        {
            return;
        }
        else 
        {
	        showClientHelper(component, location, newRowOrColumn, false);
        }
    }

    /**
     * Like showClient, but shows the client without giving it the focus.
     */
    public void showClientHidden(
        Component component,
        DTLocation location,
        boolean newRowOrColumn)
    {
        // With assertions disabled, a call made during restoration still goes ahead, unlike
        // showClient, which returns.
        assert !fRestoringLayout;

        showClientHelper(component, location, newRowOrColumn, true);
    }

    
    /**
     * Looks the client up through the component map only, with no fallback to fClientBeingCreated.
     * A component whose client is still being created is therefore ignored here.
     */
    private void showClientHelper(
        Component component,
        DTLocation location,
        boolean newRowOrColumn,
        boolean doNotFocus)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return;
        }

        // clone location rectangle and insertion point location, if extant,
        // so that original objects won't be changed by this method.
        final DTLocation locationClone = (location == null) ? null : DTLocation.clone(location);

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientShowing(client, true, locationClone, newRowOrColumn, doNotFocus);
        }
        else
        {
            // The order must match what DeferredCall expects for code 3: location, newRowOrColumn,
            // doNotFocus, with the flags boxed as Boolean.
            Object[] args = new Object[] { locationClone, newRowOrColumn ? Boolean.TRUE : Boolean.FALSE, doNotFocus ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         3, args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }
    
    public void showClient(String title)
    {
        showClient(title, "AnyGroup");
    }

    public void showClient(String title, String groupName)
    {
        // Defaults to no explicit location and newRowOrColumn true.
        showClient(title, groupName, null, true);
    }

    public void showClient(
        String title,
        String groupName,
        DTLocation location,
        boolean newRowOrColumn)
    {
        if (fRestoringLayout)
        {
            return;
        }

        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            // The location is passed uncloned, so the caller's DTLocation is the one used. Off the
            // event thread it is read later, when the deferred call runs.
            setClientShowing(client, true, location, newRowOrColumn);
        }
        else
        {
            // newRowOrColumn is autoboxed to a Boolean here.
            Object[] args = new Object[] { location, newRowOrColumn };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         3, args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public boolean isClientShowing(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientShowing(client);
    }

    public boolean isClientHidden(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientHidden(client);
    }

    public boolean isClientShowing(String title)
    {
        // The single-title queries use getDTClient(title), whereas the single-title setters pass
        // "AnyGroup" to the two-argument form. The two lookups are separate calls.
        DTClient client = getDTClient(title);
        return isClientShowing(client);
    }

    public boolean isClientShowing(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientShowing(client);
    }

    public void toFront(Component component)
    {
        if (component == null)
        {
            return;
        }

    	DTClient client = fComponentToClientMap.get(component);
    	if (client == null)
    	{
    		return;
    	}

        if (SwingUtilities.isEventDispatchThread())
        {
            // Scope.FRAME is used here. toFrontOfGroup uses GROUP and toFrontDontFurl uses NEST,
            // and otherwise these methods are identical.
            toFront(client, DTContainer.Scope.FRAME);
        }
        else
        {
            Object[] args = new Object[] { DTContainer.Scope.FRAME };
            DeferredCall deferredCall = new DeferredCall(client, 5,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void toFront(String title)
    {
        toFront(title, "AnyGroup");
    }

    public void toFront(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }
        
        if (SwingUtilities.isEventDispatchThread())
        {
            toFront(client, DTContainer.Scope.FRAME);
        }
        else
        {
            Object[] args = new Object[] { DTContainer.Scope.FRAME };
            DeferredCall deferredCall = new DeferredCall(client, 5,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void toFrontOfGroup(Component component)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            toFront(client, DTContainer.Scope.GROUP);
        }
        else
        {
            Object[] args = new Object[] { DTContainer.Scope.GROUP };
            DeferredCall deferredCall = new DeferredCall(client, 5,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void toFrontDontFurl(Component component)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            toFront(client, DTContainer.Scope.NEST);
        }
        else
        {
            Object[] args = new Object[] { DTContainer.Scope.NEST };
            DeferredCall deferredCall = new DeferredCall(client, 5,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void toFrontDontFurl(String title)
    {
        toFrontDontFurl(title, "AnyGroup");
    }

    public void toFrontDontFurl(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }
        
        if (SwingUtilities.isEventDispatchThread())
        {
            toFront(client, DTContainer.Scope.NEST);
        }
        else
        {
            Object[] args = new Object[] { DTContainer.Scope.NEST };
            DeferredCall deferredCall = new DeferredCall(client, 5,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientSelected(
        Component component,
        boolean selected)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientSelected(client, selected);
        }
        else
        {
            // The deferred form of code 6 carries the selected flag boxed as a Boolean.
            Object[] args = new Object[] { selected ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         6,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientSelected(
        String title,
        boolean selected)
    {
        setClientSelected(title, "AnyGroup", selected);
    }

    public void setClientSelected(
        String title,
        String groupName,
        boolean selected)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientSelected(client, selected);
        }
        else
        {
            Object[] args = new Object[] { selected ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         6,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public boolean isClientSelected(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientSelected(client);
    }

    public boolean isClientSelected(String title)
    {
        DTClient client = getDTClient(title);
        return isClientSelected(client);
    }

    public boolean isClientSelected(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientSelected(client);
    }

    public void setClientDocked(Component component, boolean docked)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        
        // fall back to the client that is still being created
        if (client == null && !fRestoringLayout)
        {
            client = fClientBeingCreated;
        }
        
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientDocked(client, docked);
        }
        else
        {
            Object[] args = new Object[] { docked ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         7,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientDocked(
        String title,
        boolean docked)
    {
        setClientDocked(title, "AnyGroup", docked);
    }

    public void setClientDocked(
        String title,
        String groupName,
        boolean docked)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientDocked(client, docked);
        }
        else
        {
            Object[] args = new Object[] { docked ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         7,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public boolean isClientDocked(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientDocked(client);
    }

    public boolean isClientDocked(String title)
    {
        DTClient client = getDTClient(title);
        return isClientDocked(client);
    }

    public boolean isClientDocked(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientDocked(client);
    }

    public void setClientMinimized(Component component, boolean minimized)
    {
        // -1 is the default insertion point, passed through unchanged.
        setClientMinimized(component, minimized, -1);
    }

    public void setClientMinimized(Component component, boolean minimized, int insertionPoint)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        
        // fall back to the client that is still being created
        if (client == null && !fRestoringLayout)
        {
            client = fClientBeingCreated;
        }
        
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientMinimized(client, minimized, insertionPoint);
        }
        else
        {
            // insertionPoint is autoboxed to an Integer. The deferred form of code 8 expects a
            // Boolean followed by an Integer.
            Object[] args = new Object[] { minimized ? Boolean.TRUE : Boolean.FALSE,
                    insertionPoint };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         8,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientMinimized(
        String title,
        boolean minimized)
    {
        setClientMinimized(title, "AnyGroup", minimized);
    }

    public void setClientMinimized(
        String title,
        String groupName,
        boolean minimized)
    {
        setClientMinimized(title, groupName, minimized, -1);
    }

    public void setClientMinimized(
        String title,
        String groupName,
        boolean minimized,
        int insertionPoint)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientMinimized(client, minimized, insertionPoint);
        }
        else
        {
            Object[] args = new Object[] { minimized ? Boolean.TRUE : Boolean.FALSE,
                    insertionPoint };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         8,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public boolean isClientMinimized(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientMinimized(client);
    }

    public boolean isClientMinimized(String title)
    {
        DTClient client = getDTClient(title);
        return isClientMinimized(client);
    }

    public boolean isClientMinimized(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientMinimized(client);
    }

    public void setClientMaximized(Component component, boolean maximized)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        
        // fall back to the client that is still being created
        if (client == null && !fRestoringLayout)
        {
            client = fClientBeingCreated;
        }
        
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientMaximized(client, maximized);
        }
        else
        {
            Object[] args = new Object[] { maximized ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         9,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientMaximized(
        String title,
        boolean maximized)
    {
        setClientMaximized(title, "AnyGroup", maximized);
    }

    public void setClientMaximized(
        String title,
        String groupName,
        boolean maximized)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientMaximized(client, maximized);
        }
        else
        {
            Object[] args = new Object[] { maximized ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         9,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public boolean isClientMaximized(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientMaximized(client);
    }

    public boolean isClientMaximized(String title)
    {
        DTClient client = getDTClient(title);
        return isClientMaximized(client);
    }

    public boolean isClientMaximized(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientMaximized(client);
    }

    public boolean isClientUnfurled(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientUnfurled(client);
    }

    public boolean isClientUnfurled(String title)
    {
        DTClient client = getDTClient(title);
        return isClientUnfurled(client);
    }

    public boolean isClientUnfurled(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientUnfurled(client);
    }

    public boolean hasClient(Component component)
    {
        // Checks the component map only, so a component whose client is still being created
        // reports false here.
        return (component != null && fComponentToClientMap.get(component) != null);
    }

    public boolean hasClient(String title)
    {
        return (getDTClient(title) != null);
    }

    public boolean hasClient(String title, String groupName)
    {
        return (getDTClient(title, groupName) != null);
    }

    public boolean hadClient(String title)
    {
        // Looks among former clients, not current ones, so a title that is still open may give a
        // different answer here than hasClient does.
        return (getFormerClient(title, "AnyGroup") != null);
    }

    public boolean hadClient(String title, String groupName)
    {
        return (getFormerClient(title, groupName) != null);
    }

    public Component getSelected()
    {
        DTClient curClient = getSelectedClient();
        return (curClient == null) ? null : curClient.getComponent();
    }

    /**
     * Returns null unless the globally selected client belongs to the named group, compared by
     * identity.
     */
    public Component getSelectedInGroup(String groupName)
    {
        Component selectedComponent = null;

        DTClient selectedClient = getSelectedClient();
        if (selectedClient != null)
        {
            DTGroup desiredGroup = getGroup(groupName);
            if (selectedClient.getGroup() == desiredGroup) selectedComponent = selectedClient.getComponent();
        }

        return selectedComponent;
    }

    public Component getLastDocumentSelectedInGroup(String groupName)
    {
        DTGroup group = getGroup(groupName);
        // An unknown group yields null before any thread hop is made.
        if (group == null) return null;

        DTClient fmrClient;
        // The synchronous hop happens only when both conditions hold. Otherwise
        // getMostRecentlySelected runs on the calling thread, whichever thread that is.
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods)
        {
            // This DeferredCall targets the group rather than a client, and code 48 takes no
            // arguments.
            DeferredCall deferredCall = new DeferredCall(group,
                                                         48,
                                                         null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(
                                                                                                                deferredCall));
            fmrClient = (DTClient) deferredCall.fReturn;
        }
        else
        {
            fmrClient = group.getMostRecentlySelected(true);
        }

        return (fmrClient == null) ? null : fmrClient.getComponent();
    }

    public void lockSelection()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            fSelectionManager.lock();
        }
        else
        {
            // No target object is given, since this call acts on the desktop's selection manager.
            DeferredCall deferredCall = new DeferredCall(29,
                                                         null);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void unlockSelection()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            fSelectionManager.lock();
        }
        else
        {
            DeferredCall deferredCall = new DeferredCall(29,
                                                         null);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    /**
     * Returns null if comp is null or unmapped, or if the client has no current location.
     */
    public DTFrame getContainingFrame(Component comp)
    {
        if (comp == null) return null;

        DTClient client = fComponentToClientMap.get(comp);
        if (client == null) return null;

        DTLocation location = getClientLocation(client);
        return (location == null) ? null : location.getFrame();
    }

    
    public String getTitle(Component comp)
    {
        if (comp == null) return null;

        DTClient client = fComponentToClientMap.get(comp);
        return (client == null) ? null : client.getTitle();
    }

    public String getShortTitle(Component comp)
    {
        if (comp == null) return null;

        DTClient client = fComponentToClientMap.get(comp);
        return (client == null) ? null : client.getShortTitle();
    }

    /**
     * Set the location of an already-open client.
     */
    public void setClientLocation(Component component, DTLocation requestedLocation)
    {
        if (component == null)
        {
            return;
        }

        // The same fallback rule as setClientDocked applies: fClientBeingCreated is used only
        // outside layout restoration.
        DTClient client = fComponentToClientMap.get(component);
        
        // fall back to the client that is still being created
        if (client == null && !fRestoringLayout)
        {
            client = fClientBeingCreated;
        }
        
        if (client == null)
        {
            return;
        }
        
        // clone location rectangle and insertion point location, if extant,
        // so that original object won't be changed by this method.
        final DTLocation locationClone = (requestedLocation == null) ? null
                : DTLocation.clone(requestedLocation);

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientLocation(client, locationClone);
        }
        else
        {
            // The deferred form of code 10 takes one argument: the cloned location, which may be
            // null.
            Object[] args = new Object[] { locationClone };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         10, args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientLocation(String title, DTLocation requestedLocation)
    {
        setClientLocation(title, "AnyGroup", requestedLocation);
    }

    public void setClientLocation(
        String title,
        String groupName,
        DTLocation requestedLocation)
    {
        // The title form has no fallback to fClientBeingCreated. An unknown title is ignored.
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        // clone location rectangle and insertion point location, if extant,
        // so that original object won't be changed by this method.
        final DTLocation locationClone = (requestedLocation == null) ? null
                : DTLocation.clone(requestedLocation);

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientLocation(client, locationClone);
        }
        else
        {
            Object[] args = new Object[] { locationClone };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         10, args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }
}
