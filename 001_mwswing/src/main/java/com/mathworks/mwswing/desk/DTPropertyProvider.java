package com.mathworks.mwswing.desk;

import java.beans.PropertyChangeListener;

/**
 * Uniform way of setting and retrieving properties and listening for
 * property change events.
 */

interface DTPropertyProvider
{
    /**
     * Store the property.
     */
    void putProperty(DTProperty property, Object value);


    /**
     * Retrieve the property.
     */
    Object getProperty(DTProperty property);


    /**
     * Add property change listener.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);


    /**
     * Remove property listener.
     */
    void removePropertyChangeListener(PropertyChangeListener listener);
}
