/*
 * Lets callers store, read and watch group properties keyed by DTProperty; DTGroupBase implements
 * it with a map and property-change events.
 */
package com.mathworks.mwswing.desk;

import java.beans.PropertyChangeListener;

public interface DTGroupPropertyProvider
{
    public abstract void putGroupProperty(DTProperty property, Object value);
    public abstract Object getGroupProperty(DTProperty property);

    public abstract void addPropertyChangeListener(PropertyChangeListener listener);
    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
    public abstract PropertyChangeListener[] getPropertyChangeListeners();
}
