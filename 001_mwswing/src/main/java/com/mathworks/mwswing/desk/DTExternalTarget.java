package com.mathworks.mwswing.desk;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * <b>INTENDED FOR INTERNAL USE ONLY</b>
 * <p>
 * DTExternalTarget instances are utility targets used to allow users to drop desktop objects
 * outside the desktop to place them in an external floating frame.
 */
class DTExternalTarget implements DTDropTarget {

    private Desktop fDesktop;
    private int fWidth;
    private int fHeight;

    // Constants for optimal extra space
    private static final int TITLE_HEIGHT = 20;
    private static final int MENU_HEIGHT = 22;
    private static final int STATUS_HEIGHT = 21;
    private static final int BORDER_THICKNESS = 6;

    // Constructor for client
    DTExternalTarget(Desktop desktop, DTClient container) {
        this(desktop, container.getInternalFrame(),
            container.getLocation(), container.getLastUndockedLocation());
    }

    // Constructor for group
    DTExternalTarget(Desktop desktop, DTGroup group) {
        this(desktop, group.getDocumentContainer(),
            group.getLocation(), group.getLastUndockedLocation());
    }

    // Collaboration constructor
    DTExternalTarget(Desktop desktop, DTContainer dock, DTLocation location, DTFloatingLocation lastUndockedLocation) {

        // First, determine our width and height - choose a size that is
        // likely to be appreciated by the caller
        fDesktop = desktop;
        // Size preference: the frame size from the last undock, else the docked size plus frame
        // decorations, else a quarter of the screen.
        if (lastUndockedLocation != null) {
            fWidth = lastUndockedLocation.getFrameWidth();
            fHeight = lastUndockedLocation.getFrameHeight();
        }
        else if (location != null) {
            Component component = (Component)dock;
            // Only a parented, visible component gives a size. Otherwise the fields stay 0 and the
            // screen fallback below applies.
            if ((component.getParent() != null) && (component.isVisible())) {
                fWidth = component.getWidth() + BORDER_THICKNESS;
                // Example: a 400 by 300 docked component gives 406 by 349, plus 20 in height when
                // its title bar is hidden.
                fHeight = component.getHeight() + MENU_HEIGHT + STATUS_HEIGHT + BORDER_THICKNESS;
                if (component instanceof DTInternalFrame) {
                    if (!((DTInternalFrame)component).isTitleBarVisible()) {
                        fHeight += TITLE_HEIGHT;
                    }
                }
            }
        }
        if ((fWidth <= 0) || (fHeight <= 0)) {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Shifting by 2 divides by 4, so a 1920 by 1080 screen gives 480 by 270.
            fWidth = dim.width >> 2;
            fHeight = dim.height >> 2;
        }
    }

    // Generate an external location for the supplied coordinates
    public DTLocation getDropLocation(Object dragTarget, int x, int y, DTLocation currentLocation) {
        DTFloatingLocation newLocation;
        // An existing external floating location is reused and changed in place rather than
        // replaced.
        if ((currentLocation instanceof DTFloatingLocation) && (currentLocation.isExternal())) {
            newLocation = (DTFloatingLocation)currentLocation;
        }
        else {
            newLocation = new DTFloatingLocation(true);
        }
        // The frame is centred horizontally on the pointer and placed 10 pixels below it. With x =
        // 500 and width 406, its left edge lands at 297.
        newLocation.setFrameBounds(x - (fWidth >> 1), y + 10, fWidth, fHeight);
        return newLocation;
    }

    // Return the hint message to be associated with this target
    public String getDropHint(Object dragTarget, DTLocation targetLocation) {
        return DTDragUtilities.getToOutsideHint(dragTarget);
    }

    // Draw the location at the specified desktop coordinates
    public void drawDropOutline(DTLocation targetLocation) {
        // Expects the floating location made by getDropLocation. The null component means the
        // frame coordinates are taken as screen coordinates.
        DTFloatingLocation outlineLocation = (DTFloatingLocation)targetLocation;
        DTDragUtilities.drawOutline(null, outlineLocation.getFrameX(),
            outlineLocation.getFrameY(), outlineLocation.getFrameWidth(), outlineLocation.getFrameHeight());
    }

    // Perform the drop operation
    public void drop(Object dragTarget, DTLocation targetLocation) {
        if (dragTarget instanceof DTClient) {
            fDesktop.setClientLocation((DTClient)dragTarget, targetLocation);
        }
        else if (dragTarget instanceof DTGroup) {
            fDesktop.setGroupLocation((DTGroup)dragTarget, targetLocation);
        }
        else if (dragTarget instanceof DTDocumentContainer) {
            // A document container moves as its group; with no group the drop is ignored.
            DTGroup group = ((DTDocumentContainer)dragTarget).getGroup();
            if (group != null) {
                fDesktop.setGroupLocation(group, targetLocation);
            }
        }
    }

}
