package com.mathworks.mwswing;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Threading check: warns when the model of a showing component changes off the event thread. It is
 * added only while MJUtilities.threadingChecksEnabled() is true.
 */
public class ChangeSafetyListener implements ChangeListener {
    private final JComponent fComponent;

    public ChangeSafetyListener(JComponent component) {
        fComponent = component;
    }

    public void stateChanged(ChangeEvent e) {
        if (fComponent.isShowing()) {
            MJUtilities.assertIsEventThread();
        }
    }
}
