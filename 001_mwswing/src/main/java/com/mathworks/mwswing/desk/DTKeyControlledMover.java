package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.KeyControlledDragger;

import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * Customizes a drag initiator for our component
 */
class DTKeyControlledMover extends KeyControlledDragger
{
    /**
     * Starts moving the occupant's frame with keys.
     */
    public void activate(DTOccupant occupant)
    {
        // The internal frame becomes the invoker; getDragStartPoint casts fInvoker back to
        // DTInternalFrame.
        super.activate(occupant.getInternalFrame());

        // The flag is set only if activation succeeded.
        if(isActive())
        {
            DTDragUtilities.setIsDraggingWithKeys(true);
        }
    }


    /**
     * Ends the key control of a move operation.
     */
    public void deactivate(boolean canceled)
    {
        super.deactivate(canceled);
        // Cleared whether or not activation had succeeded.
        DTDragUtilities.setIsDraggingWithKeys(false);
    }


    protected Point getDragStartPoint()
    {
        DTTitleBar titleBar = ((DTInternalFrame)fInvoker).getTitleBar();
        Point start = DTDragUtilities.getDragStartPoint(titleBar);

        // We need a screen point so, best to return one we know.
        SwingUtilities.convertPointToScreen(start, titleBar);
        return start;
    }
}
