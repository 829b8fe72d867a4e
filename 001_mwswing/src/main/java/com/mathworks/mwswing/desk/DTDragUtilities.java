package com.mathworks.mwswing.desk;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * DTDragUtilities provides static utility methods relevant to dragging operations
 * within desktop containers.
 */
public class DTDragUtilities {

    // constants defining the desktop "look and feel"
    static final int OUTLINE_THICKNESS = 3;
    static final int TAB_HEIGHT = 22;
    static final int TAB_WIDTH = 70;
    static final int TAB_SHOULDER = 5;
    static final int TAB_BEVEL = 2;

    /**
     * This flag is shared by every desktop in the process. The hint getters read it at call time,
     * so the drag detector must update it before asking for a hint.
     */
    private static boolean sIsDraggingWithKeys = false;

    /**
     * Set whether or not drag gestures are currently being executed with the keyboard.
     * This utility provides a mechanism for the drag detector to communicate this info
     * to the methods that generate drag hint messages.
     */
    static void setIsDraggingWithKeys(boolean isDraggingWithKeys) {
        sIsDraggingWithKeys = isDraggingWithKeys;
    }

    /**
     * Determine whether or not drag gestures are currently being executed with the keyboard.
     * This utility provides a mechanism for the drag detector to communicate this info
     * to the methods that generate drag hint messages.
     */
    static boolean isDraggingWithKeys() {
        return sIsDraggingWithKeys;
    }

    // Returns the "hint" message when dragging within a docking group
    static String getToMoveThis(Object dragTarget) {
        // Each hint getter picks the keyboard variant of its message while sIsDraggingWithKeys is
        // set.
        String msgID = sIsDraggingWithKeys ? "status.ToMoveThisWithKeys" : "status.ToMoveThis";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when resizing within a docking group
    static String getToResizeThis(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.ToResizeThisWithKeys" : "status.ToResizeThis";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when dropping on a northerly docking target
    static String getToNorth(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.EntertoNorth" : "status.ReleasetoNorth";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when dropping on a southerly docking target
    static String getToSouth(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.EntertoSouth" : "status.ReleasetoSouth";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when dropping on an easterly docking target
    static String getToEast(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.EntertoEast" : "status.ReleasetoEast";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when dropping on an westerly docking target
    static String getToWest(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.EntertoWest" : "status.ReleasetoWest";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when dropping on a tab target
    static String getToTab(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.EntertoTab" : "status.ReleasetoTab";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when dropping to the current location
    static String getToLeaveHint(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.EntertoLeave" : "status.ReleasetoLeave";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when dropping to an outline location
    static String getToOutlineHint(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.EntertoOutline" : "status.ReleasetoOutline";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when dropping to an outside location
    static String getToOutsideHint(Object dragTarget) {
        // Only a release variant exists, so the keyboard flag is ignored for outside drops.
        return getMessage(dragTarget, "status.ReleasetoOutside");
    }

    // Returns the "hint" message when dropping on an edge container from a northerly location
    static String getMinimizeToNorth(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.EntertoMinimizeNorth" : "status.ReleasetoMinimizeNorth";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when dropping on an edge container from a southerly location
    static String getMinimizeToSouth(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.EntertoMinimizeSouth" : "status.ReleasetoMinimizeSouth";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when dropping on an edge container from an easterly location
    static String getMinimizeToEast(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.EntertoMinimizeEast" : "status.ReleasetoMinimizeEast";
        return getMessage(dragTarget, msgID);
    }

    // Returns the "hint" message when dropping on an edge container from a westerly location
    static String getMinimizeToWest(Object dragTarget) {
        String msgID = sIsDraggingWithKeys ? "status.EntertoMinimizeWest" : "status.ReleasetoMinimizeWest";
        return getMessage(dragTarget, msgID);
    }

    // This method returns localized status text based on the type of dragging
    // object and the supplied message identifier.
    static String getMessage(Object dragTarget, String msgID) {
        // Only clients, groups and document containers yield a message; any other target gives
        // null. The title fills the {0} placeholder of the looked-up pattern. A document container
        // uses the desktop's title.Documents string as its title.
        Desktop desktop = null;
        String title = null;
        if (dragTarget instanceof DTClient) {
            title = ((DTClient)dragTarget).getShortTitle();
            desktop = ((DTClient)dragTarget).getDesktop();
        }
        else if (dragTarget instanceof DTGroup) {
            title = ((DTGroup)dragTarget).getTitle();
            desktop = ((DTGroup)dragTarget).getDesktop();
        }
        else if (dragTarget instanceof DTDocumentContainer) {
            desktop = ((DTDocumentContainer)dragTarget).getDesktop();
            title = desktop.getString("title.Documents");
        }
        else {
            return null;
        }
        Object[] args = new Object[] { title };
        return MessageFormat.format(desktop.getString(msgID), args);
    }

    // Displays the specified message in the frame's status area
    static void showHint(DTFrame f, String hint) {
        // Does nothing when drag hints are disabled or no frame is given, so callers may pass a
        // null frame.
        if ((Desktop.dragAndDropHintsEnabled()) && (f != null)) {
            f.setStatusText(hint);
        }
    }

    // Draws an outline rectangle at the specified coordinates relative to component.
    static void drawOutline(Component c, Rectangle r) {
        drawOutline(c, r, false);
    }
    public static void drawOutline(Component c, Rectangle r, boolean forceGraphics) {
        drawOutline(c, r.x, r.y, r.width, r.height, forceGraphics);
    }
    static void drawOutline(Component c, int x, int y, int w, int h) {
        drawOutline(c, x, y, w, h, false);
    }
    static void drawOutline(Component c, int x, int y, int w, int h, boolean forceGraphics) {

        // The native path works in screen coordinates, and a null component means x and y are
        // already screen coordinates. Off the native path, or with forceGraphics, nothing is drawn
        // unless a component is given.
        if (useNativeDrawing() && !forceGraphics) {
            Point lt = new Point(x, y);
            if (c != null) {
                SwingUtilities.convertPointToScreen(lt, c);
            }
            int[] xp = new int[5];
            int[] yp = new int[5];
            xp[0] = xp[4] = lt.x;
            yp[0] = yp[4] = lt.y;
            xp[1] = xp[0] + w;
            yp[1] = yp[0];
            xp[2] = xp[1];
            yp[2] = yp[0] + h;
            xp[3] = xp[0];
            yp[3] = yp[2];
            int nThicknessAdjust = OUTLINE_THICKNESS;
            // Each pass moves every vertex up and left by one pixel before drawing. Three passes
            // therefore give a three-pixel band just outside the requested rectangle. The fifth
            // vertex repeats the first to close the path.
            for (int i = 0; i < nThicknessAdjust; i++) {
                for (int j = 0; j < xp.length; j++) {
                    xp[j]--;
                    yp[j]--;
                }
                NativeJava.drawScreenPolygon(xp, yp);
            }
        }
        else if (c != null) {
            Graphics2D g = (Graphics2D)c.getGraphics();
            // XOR mode makes the outline its own eraser. Drawing the same rectangle again at the
            // same place restores the pixels underneath.
            g.setXORMode(Color.gray);
            g.setStroke(new BasicStroke((float)OUTLINE_THICKNESS));
            // The three-pixel stroke is centred on the path, so the rectangle is pulled in to keep
            // the band inside the bounds. For (0, 0, 100, 50) this calls drawRect(2, 2, 96, 46).
            int nPenOffset = OUTLINE_THICKNESS - 1;
            int nRectAdjust = 2 * nPenOffset;
            g.drawRect(x + nPenOffset, y + nPenOffset, w - nRectAdjust, h - nRectAdjust);
            // getGraphics hands out a new context, which is released here.
            g.dispose();
        }
    }

    // Draws an outline rectangle in the shape of a docking group.
    static void drawTabbedOutline(Component c, int x, int y, int w, int h) {
        Point lt = new Point(x, y);
        // Both useNativeDrawing checks in this method must agree, because the coordinate
        // adjustment here assumes the drawing path chosen below.
        if (useNativeDrawing()) {
            if (c != null) { SwingUtilities.convertPointToScreen(lt, c); }
        }
        else {
            // This is the same inset as drawOutline: shift by 2 and shrink by 4 so the wide stroke
            // stays inside the bounds.
            int nPenOffset = OUTLINE_THICKNESS - 1;
            lt.x += nPenOffset;
            lt.y += nPenOffset;
            w -= 2 * nPenOffset;
            h -= 2 * nPenOffset;
        }
        int[] xp = new int[7];
        int[] yp = new int[7];
        // The vertices trace the group shape: the body's top edge sits TAB_HEIGHT below the top,
        // and the tab spans the right third of the width. For w = 300 the tab runs from lt.x + 200
        // to lt.x + 300 and is 22 pixels tall.
        xp[0] = lt.x;
        yp[0] = lt.y + TAB_HEIGHT;
        xp[1] = lt.x;
        yp[1] = lt.y + h;
        xp[2] = lt.x + w;
        yp[2] = lt.y + h;
        xp[3] = lt.x + w;
        yp[3] = lt.y;
        xp[4] = xp[3] - (w / 3);
        yp[4] = yp[3];
        xp[5] = xp[4];
        yp[5] = yp[0];
        xp[6] = xp[0];
        yp[6] = yp[0];
        if (useNativeDrawing()) {
            int nThicknessAdjust = OUTLINE_THICKNESS;
            for (int i = 0; i < nThicknessAdjust; i++) {
                for (int j = 0; j < xp.length; j++) {
                    xp[j]--;
                    yp[j]--;
                }
                NativeJava.drawScreenPolygon(xp, yp);
            }
        }
        else if (c != null) {
            Graphics2D g = (Graphics2D)c.getGraphics();
            g.setXORMode(Color.gray);
            g.setStroke(new BasicStroke((float) OUTLINE_THICKNESS));
            // The last vertex repeats the first, and drawPolygon closes the shape itself, so only
            // the first six points are passed.
            g.drawPolygon(xp, yp, xp.length - 1);
            g.dispose();
        }
    }

    // Get the point in the title bar which is suitable for initiating a drag gesture
    static Point getDragStartPoint(DTTitleBar titleBar) {
        // Aim at the middle of the bar, shifted left by the drag threshold width plus two pixels.
        // For a 200-pixel bar that is 98 minus the threshold width.
        Point p = new Point(
            titleBar.getWidth() / 2 - DTDragDetector.DEFAULT_THRESHOLD.width - 2,
            titleBar.getHeight() / 2);
        // getComponentAt returns the bar itself only when no child covers the point.
        if (titleBar.getComponentAt(p) != titleBar) {
            // The middle point is covered by a child component, so try the
            // top left point of the title bar instead.
            p = new Point(0,0);
            final Component componentAtTitlePoint = titleBar.getComponentAt(p);
            if (componentAtTitlePoint != titleBar) {
                // That point is covered too; move just past the right side of
                // the component found there.
                p.x = componentAtTitlePoint.getX() + componentAtTitlePoint.getWidth() + 1;
                p.y = titleBar.getHeight() / 2;
            }
        }
        return p;
    }

    // Native drawing is used on Windows other than Vista when the native library is available
    private static boolean useNativeDrawing() {
        // This is evaluated on every call, so no drawing path is cached.
        return PlatformInfo.isWindows() &&
               !PlatformInfo.isWindowsVista() &&
               NativeJava.nativeLibraryExists();
    }

}
