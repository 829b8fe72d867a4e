package com.mathworks.mwswing.desk;

/**
 * A container that a dragged occupant can be dropped on. While a drag passes over it, the drag asks
 * for the location the load would take at the pointer, shows that location's hint and outline, and
 * drops the load there when the mouse button is released (or Enter is pressed).
 */
interface DTDropTarget
{
    /**
     * Returns the location the load would take at the point (x, y), given in this target's
     * coordinates, or null if it cannot be dropped there. The current location may be reused.
     */
    DTLocation getDropLocation(Object load, int x, int y, DTLocation current);

    /** Returns the status text telling what a drop at the location does. */
    String getDropHint(Object load, DTLocation location);

    /** Draws the outline of the location; drawing it again erases it. */
    void drawDropOutline(DTLocation location);

    /** Moves the load to the location. */
    void drop(Object load, DTLocation location);
}
