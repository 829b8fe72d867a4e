package com.mathworks.mwswing;

import java.awt.Component;
import java.util.EventObject;

/**
 * Event sent by AppearanceFocusDispatcher; its source is the component whose focused look changes.
 */
public class AppearanceFocusEvent extends EventObject {
    public AppearanceFocusEvent(Component component) {
        super(component);
    }

    public Component getComponent() {
        return (Component) getSource();
    }
}
