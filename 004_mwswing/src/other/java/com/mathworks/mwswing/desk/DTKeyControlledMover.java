/*
 * Moves a desktop client's internal frame with the keyboard on top of the key-controlled dragger.
 * It keeps DTDragUtilities' drag-with-keys flag raised while a move is active, and hides the
 * drop-outline painter's window around the move.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.KeyControlledDragger;
import com.mathworks.util.PlatformInfo;

import java.awt.Point;

import javax.swing.SwingUtilities;

class DTKeyControlledMover extends KeyControlledDragger {

    public void activate(DTOccupant client) {
        super.activate(client.getInternalFrame());
        // The base activate may decline, so the flag is raised only when activation actually took.
        if (isActive()) {
            DTDragUtilities.setIsDraggingWithKeys(true);
        }
    }

    public void deactivate(boolean twoKeyCommand) {
        DTDropOutlinePainter painter = DTDragUtilities.getDropOutlinePainter();
        // The painter's window is hidden before the base deactivation runs.
        if (DTDragUtilities.usesWindow(painter)) {
            painter.hide(true);
        }
        super.deactivate(twoKeyCommand);
        DTDragUtilities.setIsDraggingWithKeys(false);
    }

    protected Point getDragStartPoint() {
        DTTitleBar titleBar = ((DTInternalFrame)fInvoker).getTitleBar();
        // The point is computed relative to the title bar and then converted in place to screen
        // coordinates.
        Point point = DTDragUtilities.getDragStartPoint(titleBar);
        SwingUtilities.convertPointToScreen(point, titleBar);
        return point;
    }

    protected void prepareForMove() {
        // The extra hide happens only on X Windows and only for a transparent-window painter.
        if (PlatformInfo.isXWindows()) {
            DTDropOutlinePainter painter = DTDragUtilities.getDropOutlinePainter();
            if (DTDragUtilities.usesTransparentWindow(painter)) {
                painter.hide(false);
            }
        }
        super.prepareForMove();
    }

}
