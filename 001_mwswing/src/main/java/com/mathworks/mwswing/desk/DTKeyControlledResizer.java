package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.KeyControlledDragger;
import com.mathworks.mwswing.WindowUtils;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

/**
 * Customizes a drag initiator for our component
 */
class DTKeyControlledResizer extends KeyControlledDragger
{
    // Container the resize stays within; null means the virtual screen.
    protected Container fContainer;


    /**
     * This is resize.
     */
    public void activate(DTOccupant occupant, Container container)
    {
        // Set before super.activate and cleared again in deactivate.
        fContainer = container;
        super.activate(occupant.getInternalFrame());

        if(isActive())
        {
            DTDragUtilities.setIsDraggingWithKeys(true);

            // At the beginning of resize, we put in an initial hint of that it is.
            DTLocation location = occupant.getLastLocation();

            if(location != null)
            {
                // The resize hint is shown on the frame of the occupant's last location, if there
                // is one.
                DTDragUtilities.showHint(location.getFrame(), DTDragUtilities.getToResizeThis(occupant));
            }
        }
    }


    public void deactivate(boolean canceled)
    {
        DTDragUtilities.setIsDraggingWithKeys(false);

        // At the end of resize we vaporize the hints.
        DTLocation location = ((DTInternalFrame)fInvoker).getOccupant().getLastLocation();

        if(location != null)
        {
            // A null hint removes the hint shown in activate.
            DTDragUtilities.showHint(location.getFrame(), null);
        }

        super.deactivate(canceled);
        fContainer = null;
    }


    @Override
    protected Cursor getDragCursor()
    {
        // No cursor is supplied for key resizing.
        return null;
    }


    protected Point getDragStartPoint()
    {
        // the invoker's own bounds
        Rectangle bounds = new Rectangle(0, 0, fInvoker.getWidth(), fInvoker.getHeight());
        Rectangle virtual;

        // translate into screen, or to container, and test anchor against screen or container
        if(fContainer == null)
        {
            virtual = WindowUtils.getVirtualScreenBounds();
            Point loc = bounds.getLocation();
            SwingUtilities.convertPointToScreen(loc, fInvoker);
            bounds.setLocation(loc);
        }
        else
        {
            // Here both rectangles are in the container's coordinates, and the anchor is converted
            // to screen at the end.
            virtual = new Rectangle(0, 0, fContainer.getWidth(), fContainer.getHeight());
            bounds = SwingUtilities.convertRectangle(fInvoker, bounds, fContainer);
        }

        // pick an anchor near a corner or edge that lies inside the allowed area
        final int R = bounds.x + bounds.width;
        final int B = bounds.y + bounds.height;
        final int L = bounds.x;
        final int T = bounds.y;
        int nudge = 2;
        Point anchor = null;

        if(virtual.contains(R, B))
        {
            anchor = new Point(R - nudge, B - nudge);
        }
        else if(virtual.contains(L, T))
        {
            anchor = new Point(L + nudge, T + nudge);
        }
        else if(virtual.contains(R, T))
        {
            anchor = new Point(R - nudge, T + nudge);
        }
        else if(virtual.contains(L, B))
        {
            anchor = new Point(L + nudge, B - nudge);
        }
        else if(R >= virtual.x + nudge && R <= virtual.x + virtual.width)
        {
            anchor = new Point(R - nudge, virtual.y + virtual.height / 2);
        }
        else if(L >= virtual.x && L <= virtual.x + virtual.width - nudge)
        {
            anchor = new Point(L + nudge, virtual.y + virtual.height / 2);
        }
        else if(B >= virtual.y + nudge && B <= virtual.y + virtual.height)
        {
            anchor = new Point(virtual.x + virtual.width / 2, B - nudge);
        }
        else if(T >= virtual.y && T <= virtual.y + virtual.height - nudge)
        {
            anchor = new Point(virtual.x + virtual.width / 2, T + nudge);
        }

        // Convert the anchor from container coordinates to screen coordinates
        if(anchor != null && fContainer != null)
        {
            SwingUtilities.convertPointToScreen(anchor, fContainer);
        }

        // Null when no corner or edge lies within the allowed area.
        return anchor;
    }
}
