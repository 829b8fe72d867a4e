/*
 * Forwards property storage, lookup and change listening to exactly one target: a JComponent, a
 * DTClientPropertyProvider or a DTGroupPropertyProvider, whichever the constructor received. Each
 * method checks the three fields in the same order, component, then client, then group, and acts
 * on the first one that is not null. Reads first ask the target for a lazy value when it
 * implements DTLazyPropertyProvider, and fall back to the stored value. Listeners are registered
 * wrapped in a WeakLink, and removal searches the target's listeners for the wrapper whose
 * referent is the given listener.
 */
package com.mathworks.mwswing.desk;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;

/**
 * Gives uniform access to properties stored on a JComponent, a
 * DTClientPropertyProvider or a DTGroupPropertyProvider.
 */

class DTPropertyBridge implements DTPropertyProvider
{
    /**
     * If null, property provider is DTClientPropertyProvider or DTGroupPropertyProvider.
     */
    private JComponent fComponent;


    /**
     * If null, property provider is JComponent or DTGroupPropertyProvider.
     */
    private DTClientPropertyProvider fClientProvider;

    /**
     * If null, property provider is JComponent or DTClientPropertyProvider.
     */
    private DTGroupPropertyProvider fGroupProvider;
    /**
     * Constructor for JComponent-based properties.
     */
    DTPropertyBridge(JComponent component)
    {
        // Each constructor sets only one field and leaves the other two null, which is how every
        // method picks its target.
        fComponent = component;
    }


    /**
     * Constructor for client-provider-based properties.
     */
    DTPropertyBridge(DTClientPropertyProvider clientProvider)
    {
        fClientProvider = clientProvider;
    }


    /**
     * Constructor for group-provider-based properties.
     */
    DTPropertyBridge(DTGroupPropertyProvider groupProvider)
    {
        fGroupProvider = groupProvider;
    }


    /**
     * Returns the underlying property provider, or null.
     */
    Object getUnderlyingProvider()
    {
        // Returns null only when the constructor was given null.
        if (fComponent != null)
            return fComponent;
        else if (fClientProvider != null)
            return fClientProvider;
        else if (fGroupProvider != null)
            return fGroupProvider;
        else
            return null;
    }


    // implements DTPropertyProvider

    public void putProperty(DTProperty key, Object value)
    {
        if (fComponent != null)
            fComponent.putClientProperty(key, value);
        else if (fClientProvider != null)
            fClientProvider.putClientProperty(key, value);
        else if (fGroupProvider != null)
            fGroupProvider.putGroupProperty(key, value);
    }


    // implements DTPropertyProvider

    public Object getProperty(DTProperty key)
    {
        // A lazy value wins over a stored one. A null lazy result falls back to the stored client
        // or group property.
        if (fComponent != null)
        {
            Object value = null;

            if (fComponent instanceof DTLazyPropertyProvider)
                value = ((DTLazyPropertyProvider)fComponent).getLazyProperty(key);

            if (value == null)
                value = fComponent.getClientProperty(key);

            return value;
        }
        else if (fClientProvider != null)
        {
            Object value = null;

            if (fClientProvider instanceof DTLazyPropertyProvider)
                value = ((DTLazyPropertyProvider)fClientProvider).getLazyProperty(key);

            if (value == null)
                value = fClientProvider.getClientProperty(key);

            return value;
        }
        else if (fGroupProvider != null)
        {
            Object value = null;

            if (fGroupProvider instanceof DTLazyPropertyProvider)
                value = ((DTLazyPropertyProvider)fGroupProvider).getLazyProperty(key);

            if (value == null)
                value = fGroupProvider.getGroupProperty(key);

            return value;
        }
        else
        return null;
    }


    // implements DTPropertyProvider

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // Each call registers a new WeakLink, so adding the same listener twice registers two
        // links. The bridge holds no strong reference to the listener, so the caller must keep it
        // reachable or it may be collected and stop receiving events.
        WeakLink link = new WeakLink(listener);
        if (fComponent != null)
            fComponent.addPropertyChangeListener(link);
        else if (fClientProvider != null)
            fClientProvider.addPropertyChangeListener(link);
        else if (fGroupProvider != null)
            fGroupProvider.addPropertyChangeListener(link);
    }


    // implements DTPropertyProvider

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        PropertyChangeListener[] list = null;
        if (fComponent != null)
            list = fComponent.getPropertyChangeListeners();
        else if (fClientProvider != null)
            list = fClientProvider.getPropertyChangeListeners();
        else if (fGroupProvider != null)
            list = fGroupProvider.getPropertyChangeListeners();

        if (list == null)
            return;

        WeakLink link = null;
        for (PropertyChangeListener next : list)
        {
            // Links are matched by identity against the listener. If several links match, the loop
            // keeps the last one, so one call removes only one link.
            if (next instanceof WeakLink && ((WeakLink)next).get() == listener)
                link = (WeakLink) next;
        }

        if (link != null)
        {
            if (fComponent != null)
                fComponent.removePropertyChangeListener(link);
            else if (fClientProvider != null)
                fClientProvider.removePropertyChangeListener(link);
            else if (fGroupProvider != null)
                fGroupProvider.removePropertyChangeListener(link);
        }
    }


    /**
     * Forwards property change events to a listener held only by a weak
     * reference, so the listener can be garbage collected.
     */
    private static class WeakLink extends WeakReference<PropertyChangeListener> implements PropertyChangeListener
    {
        WeakLink(PropertyChangeListener listener)
        {
            super(listener);
        }

        public void propertyChange(PropertyChangeEvent event)
        {
            // get() returns null once the listener has been collected, and the event is then
            // dropped.
            PropertyChangeListener listener = get();
            if (listener != null)
                listener.propertyChange(event);
        }
    }
}
