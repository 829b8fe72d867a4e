package com.mathworks.mwswing.desk;

import java.beans.PropertyChangeListener;

/**
 * Concept: Information about any DTClient instance is obtained
 *          via put/getClientProperty methods.  This permits
 *          minimal coupling between the DTClient implementor
 *          and the DT implementation.
 */
public interface DTClientPropertyProvider {
    /**
     * DTClientFrame matches change events against the key's toString(). Keys are therefore
     * property constants whose names are unique.
     */
    public void putClientProperty(Object key, Object value);
    public Object getClientProperty(Object key);
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
    public PropertyChangeListener[] getPropertyChangeListeners();
}
