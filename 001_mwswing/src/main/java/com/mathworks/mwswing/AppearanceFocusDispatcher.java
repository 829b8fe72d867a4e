package com.mathworks.mwswing;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A focus listener, shared by many components, that turns their focus changes into appearance
 * focus events. Every gain is passed on, but only a permanent loss: while focus is away only for
 * a while (the window is deactivated, a menu is open), the component keeps its focused look.
 */
public class AppearanceFocusDispatcher implements FocusListener {
    private final List<AppearanceFocusListener> fListeners = new ArrayList<AppearanceFocusListener>();

    public void addAppearanceFocusListener(AppearanceFocusListener listener) {
        fListeners.add(listener);
    }

    public void focusGained(FocusEvent e) {
        AppearanceFocusEvent event = new AppearanceFocusEvent(e.getComponent());
        for (AppearanceFocusListener listener : fListeners) {
            listener.appearanceFocusGained(event);
        }
    }

    public void focusLost(FocusEvent e) {
        if (e.isTemporary()) {
            return;
        }
        AppearanceFocusEvent event = new AppearanceFocusEvent(e.getComponent());
        for (AppearanceFocusListener listener : fListeners) {
            listener.appearanceFocusLost(event);
        }
    }
}
