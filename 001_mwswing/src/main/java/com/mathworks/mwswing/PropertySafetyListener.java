package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Threading check: warns when a property of a showing component changes off the event thread. It
 * is added only while MJUtilities.threadingChecksEnabled() is true.
 */
public class PropertySafetyListener implements PropertyChangeListener {
    private final JComponent fComponent;

    public PropertySafetyListener(JComponent component) {
        fComponent = component;
    }

    public void propertyChange(PropertyChangeEvent e) {
        // A component may be built and filled on another thread until it is shown.
        if (fComponent.isShowing()) {
            MJUtilities.assertIsEventThread();
        }
    }
}
