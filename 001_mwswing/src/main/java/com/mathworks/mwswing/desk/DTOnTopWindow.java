/*
 * Builds an always-on-top window around a tool panel's internal frame and fills in the floating
 * location's size and position where they are not yet set. The constructor attaches Mover to the
 * frame's title bar and Resizer to the frame, then writes every move or resize of the window back
 * into that location. dispose() detaches both listeners, clears the client's location and drops
 * the client, so a later dispose() skips that work.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.WindowUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JWindow;
import javax.swing.event.MouseInputAdapter;

/**
 * A window of its own for an undocked tool panel that stays on top of its owner frame. The panel's
 * title bar moves the window and its border resizes it; the window's bounds are kept in the
 * panel's floating location. Disposing the window hides the panel.
 */
class DTOnTopWindow extends JWindow
{
    private DTClient fClient;
    private final DTFloatingLocation fLocation;
    private final MouseInputAdapter fMover = new Mover();
    private final DTComponentResizer fResizer = new Resizer();

    DTOnTopWindow(Desktop desktop, DTFrame owner, DTClient client, DTLocation location)
    {
        super(owner);
        fClient = client;
        setName(client.getComponentName() + "OnTopWindow");
        // A location that is not floating is not used; the window gets a fresh floating location
        // instead.
        fLocation = (location instanceof DTFloatingLocation) ? (DTFloatingLocation)location : new DTFloatingLocation(true);
        Rectangle screen = WindowUtils.getScreenBounds();
        // A stored normalized size is scaled to the screen; otherwise the window takes three
        // eighths of each screen dimension, e.g. 1920 by 1080 gives 720 by 405.
        if (!fLocation.isSizeInitialized() && fLocation.hasNormalizedSize())
            fLocation.initializeSize(screen.getSize());
        else if (!fLocation.isSizeInitialized())
            fLocation.setFrameSize(3 * screen.width / 8, 3 * screen.height / 8);
        // Size is settled first because the cascade position is computed from the frame size.
        if (!fLocation.isLocationInitialized() && fLocation.hasNormalizedLocation())
            fLocation.initializeLocation(screen);
        else if (!fLocation.isLocationInitialized())
            fLocation.setFrameLocation(DTFrame.getCascadeLocation(fLocation.getFrameSize()));

        client.prepareToShow();
        DTInternalFrame frame = client.getInternalFrame();
        frame.setTitleBarVisible(true);
        frame.setBorderType(true);
        frame.setBorderVisible(true);
        frame.getTitleBar().addMouseListener(fMover);
        frame.getTitleBar().addMouseMotionListener(fMover);
        frame.addMouseListener(fResizer);
        frame.addMouseMotionListener(fResizer);
        getContentPane().add(frame);
        setBounds(fLocation.getFrameBounds());
        // Both events record the full bounds, so the location always holds the window's latest
        // size and position.
        addComponentListener(new ComponentAdapter()
        {
            public void componentMoved(ComponentEvent e)
            {
                fLocation.setFrameBounds(getBounds());
            }

            public void componentResized(ComponentEvent e)
            {
                fLocation.setFrameBounds(getBounds());
            }
        });
        client.setLocation(fLocation);
    }

    /** Takes the panel out of the window, leaving it hidden, and disposes the window. */
    public void dispose()
    {
        if (fClient != null)
        {
            DTInternalFrame frame = fClient.getInternalFrame();
            frame.getTitleBar().removeMouseListener(fMover);
            frame.getTitleBar().removeMouseMotionListener(fMover);
            frame.removeMouseListener(fResizer);
            frame.removeMouseMotionListener(fResizer);
            getContentPane().remove(frame);
            // Clearing the location here leaves the panel hidden once it is out of the window.
            fClient.setLocation(null);
            fClient = null;
        }
        super.dispose();
    }

    /** Drags the window by the title bar. */
    private class Mover extends MouseInputAdapter
    {
        private Point fOffset;

        public void mousePressed(MouseEvent e)
        {
            // Keeps the pointer's offset from the window's corner: a press at (500, 300) on a
            // window at (400, 250) stores (100, 50), and a drag to (600, 320) then moves the
            // window to (500, 270).
            fOffset = new Point(e.getXOnScreen() - getX(), e.getYOnScreen() - getY());
        }

        public void mouseDragged(MouseEvent e)
        {
            // A drag with no press recorded, such as one after a release, is ignored.
            if (fOffset != null)
                setLocation(e.getXOnScreen() - fOffset.x, e.getYOnScreen() - fOffset.y);
        }

        public void mouseReleased(MouseEvent e)
        {
            fOffset = null;
        }
    }

    /** Resizes the window by the border of the panel's frame. */
    private class Resizer extends DTComponentResizer
    {
        protected Component getComponentToResize()
        {
            return DTOnTopWindow.this;
        }

        protected Dimension getMinimumSize()
        {
            // After dispose() the client is null, so the minimum size and insets fall back to
            // zero.
            return (fClient == null) ? new Dimension(0, 0) : fClient.getInternalFrame().getMinimumSize();
        }

        protected Insets getResizeInsets()
        {
            return (fClient == null) ? new Insets(0, 0, 0, 0) : fClient.getInternalFrame().getInsets();
        }
    }
}
