package com.mathworks.mwswing;

import java.awt.event.MouseEvent;

/**
 * Utility methods regarding mouse input events.
 */
public class MouseUtils {
    /**
     * Determines from the MouseEvent whether this is a double-click action. 
     */
    public static boolean isDoubleClickEvent(MouseEvent mouseEvent) {
        // A click count of exactly 2 is required, so a triple click returns false. A click that is
        // also a Mac popup trigger never counts as a double click.
        boolean doDoubleClick = mouseEvent.getClickCount() == 2;
        boolean isPopupEvent = MJUtilities.isMacintoshPopupTrigger(mouseEvent);
        return doDoubleClick && !isPopupEvent;
    }
}
