package com.mathworks.mwswing.desk;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Detects the start of a drag on a title bar or an edge button. A left press remembers the event
 * and its load and shows the load's hint in the status bar; once the pointer has moved beyond the
 * threshold, startDrag is called; the release clears the hint. Subclasses say what the load is and
 * what a drag does, typically handing the load to dragLoad.
 */
abstract class DTDragDetector extends MouseInputAdapter
{
    /** The distance the pointer must move, across and down, before a drag starts. */
    static final Dimension DEFAULT_THRESHOLD = new Dimension(4, 4);

    protected MouseEvent fPressedEvent;
    protected Dimension fDragThreshold = DEFAULT_THRESHOLD;
    protected Object fLoad;

    private boolean fIsDragging;
    private DTFrame fHintFrame;

    /** What a drag from this event moves; by default the event's source. */
    protected Object getLoad(MouseEvent event)
    {
        return event.getSource();
    }

    /** Starts the drag; by default only the press hint is cleared. */
    protected void startDrag(MouseEvent event)
    {
        clearHint();
    }

    /** The status text shown while the button is down. */
    protected String getHint(MouseEvent event)
    {
        return DTDragUtilities.getToMoveThis(fLoad);
    }

    void clearHint()
    {
        if (fHintFrame != null)
        {
            DTDragUtilities.showHint(fHintFrame, null);
            fHintFrame = null;
        }
    }

    public void mousePressed(MouseEvent e)
    {
        if (!SwingUtilities.isLeftMouseButton(e) || e.isPopupTrigger())
            return;
        fPressedEvent = e;
        fIsDragging = false;
        fLoad = getLoad(e);
        String hint = getHint(e);
        if (hint != null)
        {
            fHintFrame = DTFrame.getFrame(e);
            DTDragUtilities.showHint(fHintFrame, hint);
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        if (fPressedEvent != null && !fIsDragging &&
            (Math.abs(e.getXOnScreen() - fPressedEvent.getXOnScreen()) > fDragThreshold.width ||
             Math.abs(e.getYOnScreen() - fPressedEvent.getYOnScreen()) > fDragThreshold.height))
        {
            fIsDragging = true;
            startDrag(e);
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        clearHint();
        fPressedEvent = null;
        fIsDragging = false;
        fLoad = null;
    }

    /**
     * Drags an occupant to the drop targets of the desktop's frames, following the further drags
     * and the release of the mouse on the source component (a title bar or an edge button).
     */
    static void dragLoad(DTOccupant load, Component source)
    {
        new LoadDragger(load, source);
    }

    /**
     * Under the pointer, the deepest drop target that takes the load gives its location; a border
     * container holding the pointer in one of its edge bands takes precedence. Outside the
     * desktop's frames the load goes to an external target, if it may be undocked. The target's
     * hint shows in the status bar of the frame under the pointer, with the location's outline, and
     * the release drops the load there.
     */
    private static class LoadDragger extends MouseInputAdapter
    {
        private final DTOccupant fLoad;
        private final Component fSource;
        private DTExternalTarget fExternal;
        private DTDropTarget fTarget;
        private DTLocation fLocation;
        private DTFrame fHintFrame;

        LoadDragger(DTOccupant load, Component source)
        {
            fLoad = load;
            fSource = source;
            source.addMouseListener(this);
            source.addMouseMotionListener(this);
        }

        public void mouseDragged(MouseEvent e)
        {
            track(e.getLocationOnScreen());
        }

        public void mouseReleased(MouseEvent e)
        {
            fSource.removeMouseListener(this);
            fSource.removeMouseMotionListener(this);
            track(e.getLocationOnScreen());
            DTDropTarget target = fTarget;
            DTLocation location = fLocation;
            setTarget(null, null);
            showHint(null, null);
            if (target != null)
                target.drop(fLoad, location);
        }

        private void track(Point screen)
        {
            DTDropTarget target = null;
            DTLocation location = null;
            DTFrame frame = null;
            Window sourceWindow = SwingUtilities.getWindowAncestor(fSource);
            List<DTFrame> frames = new ArrayList<DTFrame>(fLoad.getDesktop().getFrames());
            if (sourceWindow instanceof DTFrame && frames.remove(sourceWindow))
                frames.add(0, (DTFrame)sourceWindow);
            for (DTFrame f : frames)
            {
                if (!f.isShowing() || !f.getBounds().contains(screen))
                    continue;
                frame = f;
                Point p = new Point(screen);
                SwingUtilities.convertPointFromScreen(p, f);
                for (Component c = SwingUtilities.getDeepestComponentAt(f, p.x, p.y); c != null && c != f; c = c.getParent())
                {
                    if (c instanceof DTDropTarget && (target == null || c instanceof DTBorderContainer) && accepts(c))
                    {
                        Point q = new Point(screen);
                        SwingUtilities.convertPointFromScreen(q, c);
                        DTLocation l = ((DTDropTarget)c).getDropLocation(fLoad, q.x, q.y, null);
                        if (l != null)
                        {
                            target = (DTDropTarget)c;
                            location = l;
                        }
                    }
                }
                break;
            }
            if (frame == null && fLoad.permitUserUndock() && (fLoad instanceof DTClient || fLoad instanceof DTGroup))
            {
                if (fExternal == null)
                    fExternal = (fLoad instanceof DTClient) ? new DTExternalTarget(fLoad.getDesktop(), (DTClient)fLoad)
                                                           : new DTExternalTarget(fLoad.getDesktop(), (DTGroup)fLoad);
                target = fExternal;
                location = fExternal.getDropLocation(fLoad, screen.x, screen.y, null);
            }
            setTarget(target, location);
            showHint(frame != null ? frame : DTFrame.getAncestorFrame(fSource),
                     target != null ? target.getDropHint(fLoad, location) : DTDragUtilities.getToLeaveHint(fLoad));
        }

        /** Tiled and floating panes take the documents of their group; other targets tool panels and groups of theirs. */
        private boolean accepts(Component c)
        {
            boolean document = fLoad instanceof DTClient && !((DTClient)fLoad).isSingleton();
            DTGroup loadGroup = (fLoad instanceof DTClient) ? ((DTClient)fLoad).getGroup() : null;
            if (c instanceof DTTiledPane || c instanceof DTFloatingPane)
            {
                DTDocumentContainer dc = (DTDocumentContainer)SwingUtilities.getAncestorOfClass(DTDocumentContainer.class, c);
                return document && dc != null && (dc.getGroup() == null || dc.getGroup() == loadGroup);
            }
            DTGroupFrame owner = (DTGroupFrame)SwingUtilities.getAncestorOfClass(DTGroupFrame.class, c);
            DTGroup group = (c instanceof DTNestingContainer) ? ((DTNestingContainer)c).getOwnerGroup()
                : (owner == null) ? null : owner.getGroup();
            return !document && group == loadGroup && (!(c instanceof DTBorderContainer) || fLoad.permitUserMinimize());
        }

        /** Erases the outline of the old location and draws the new one, when they differ. */
        private void setTarget(DTDropTarget target, DTLocation location)
        {
            if (target == fTarget && sameLocation(location, fLocation))
                return;
            if (fTarget != null && fLocation != null)
                fTarget.drawDropOutline(fLocation);
            fTarget = target;
            fLocation = location;
            if (fTarget != null && fLocation != null)
                fTarget.drawDropOutline(fLocation);
        }

        private void showHint(DTFrame frame, String hint)
        {
            if (fHintFrame != null && fHintFrame != frame)
                DTDragUtilities.showHint(fHintFrame, null);
            fHintFrame = frame;
            DTDragUtilities.showHint(frame, hint);
        }

        private static boolean sameLocation(DTLocation a, DTLocation b)
        {
            return a == b || (a != null && b != null && a.getClass() == b.getClass() &&
                              a.getTile() == b.getTile() && a.getEdge() == b.getEdge() &&
                              a.getPath().equals(b.getPath()) && a.getFrameBounds().equals(b.getFrameBounds()));
        }
    }
}
