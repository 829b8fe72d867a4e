package com.mathworks.mwswing;

import java.util.EventListener;

/**
 * Told when a component should start or stop looking focused.
 *
 * @see AppearanceFocusDispatcher
 */
public interface AppearanceFocusListener extends EventListener {
    void appearanceFocusGained(AppearanceFocusEvent e);

    void appearanceFocusLost(AppearanceFocusEvent e);
}
