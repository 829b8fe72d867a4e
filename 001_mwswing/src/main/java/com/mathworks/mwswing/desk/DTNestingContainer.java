package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The docked layout of tool panels and groups: their internal frames nested in DTSplitPanes. An
 * occupant's DTNestedLocation is its path from the whole area down the splits, each step a side of
 * a split. Adding at a path follows the splits that match its steps and splits the place reached
 * by the last step, the new occupant taking that side; removing an occupant gives its place to the
 * other side of its split. The locations of all occupants follow their paths as the splits change.
 * Dragging an occupant over another splits that one on the side nearest the pointer.
 */
class DTNestingContainer extends MJPanel implements DTContainer, DTDropTarget
{
    private final Desktop fDesktop;
    private final DTGroupFrame fOwner;
    private DTFrame fFrame;
    private Component fRoot;
    private final List<DTOccupant> fOccupants = new ArrayList<DTOccupant>();
    private boolean fTitlesVisible = true;

    /** Keeps an occupant's location at the size of its frame. */
    private final ComponentListener fSizeTracker = new ComponentAdapter()
    {
        public void componentResized(ComponentEvent e)
        {
            DTOccupant occupant = ((DTInternalFrame)e.getComponent()).getOccupant();
            if (occupant != null && occupant.getLocation() instanceof DTNestedLocation)
                occupant.getLocation().setFrameSize(e.getComponent().getSize());
        }
    };

    /** A nesting container of a frame, or of the group frame owner for its tool panels. */
    DTNestingContainer(Desktop desktop, DTGroupFrame owner)
    {
        super(new BorderLayout());
        setName("DesktopNestingContainer");
        fDesktop = desktop;
        fOwner = owner;
    }

    void setFrame(DTFrame frame)
    {
        fFrame = frame;
        for (DTOccupant occupant : fOccupants)
        {
            if (occupant.getLocation() != null)
                occupant.getLocation().setFrame(frame);
        }
    }

    /** The group whose tool panels this container holds, or null for a frame's own container. */
    DTGroup getOwnerGroup()
    {
        return (fOwner == null) ? null : fOwner.getGroup();
    }

    //----------------------------------------------------------------------
    // Adding and removing
    //----------------------------------------------------------------------

    public void add(DTOccupant occupant, DTLocation location)
    {
        DTInternalFrame frame = occupant.getInternalFrame();
        occupant.prepareToShow();
        frame.setTitleBarVisible(fTitlesVisible);
        frame.setBorderType(false);
        frame.setBorderVisible(true);
        DTNestedLocation nested = (location instanceof DTNestedLocation) ? (DTNestedLocation)location : new DTNestedLocation();
        int[] path = new int[nested.getPathLength()];
        for (int i = 0; i < path.length; i++)
            path[i] = nested.getDirection(i);
        insert(frame, path, nested.getFrameWidth(), nested.getFrameHeight());
        fOccupants.add(occupant);
        frame.addComponentListener(fSizeTracker);
        nested.setFrame(fFrame);
        nested.setContainer(this);
        occupant.setLocation(nested);
        refreshLocations();
        revalidate();
        repaint();
    }

    private void insert(DTInternalFrame frame, int[] path, int width, int height)
    {
        if (fRoot == null)
        {
            setRoot(frame);
            return;
        }
        if (path.length == 0)
            path = new int[] { SwingConstants.EAST };
        // Follow the splits matching the steps; split the place the walk ends at.
        Component node = fRoot;
        int i = 0;
        while (i < path.length - 1 && node instanceof DTSplitPane && matches((DTSplitPane)node, path[i]))
        {
            DTSplitPane split = (DTSplitPane)node;
            node = isLeading(path[i]) ? split.getLeftComponent() : split.getRightComponent();
            i++;
        }
        split(node, frame, path[i], isHorizontal(path[i]) ? width : height);
    }

    /** Splits the node, putting the frame on the side of the direction with the wanted size, if any. */
    private void split(Component node, Component frame, int direction, int size)
    {
        DTSplitPane split = new DTSplitPane(isHorizontal(direction) ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
        replace(node, split);
        boolean leading = isLeading(direction);
        split.setLeftComponent(leading ? frame : node);
        split.setRightComponent(leading ? node : frame);
        placeDivider(split, leading, size, -1);
    }

    /**
     * Places the divider once the split has a size: giving the leading or trailing side the wanted
     * size (half when none fits), or else the given proportion.
     */
    private static void placeDivider(final DTSplitPane split, final boolean leading, final int size, final double proportion)
    {
        split.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                int total = (split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? split.getWidth() : split.getHeight())
                    - split.getDividerSize();
                if (total <= 0)
                    return;
                split.removeComponentListener(this);
                if (proportion >= 0)
                {
                    split.setDividerLocation((int)Math.round(proportion * total));
                }
                else
                {
                    int side = (size > 0 && size < total) ? size : total / 2;
                    split.setDividerLocation(leading ? side : total - side);
                }
            }
        });
        if (split.getWidth() > 0)
            split.dispatchEvent(new ComponentEvent(split, ComponentEvent.COMPONENT_RESIZED));
    }

    public void remove(DTOccupant occupant)
    {
        DTInternalFrame frame = occupant.getInternalFrame();
        if (!fOccupants.remove(occupant))
            return;
        frame.removeComponentListener(fSizeTracker);
        Container parent = frame.getParent();
        if (parent instanceof DTSplitPane)
        {
            DTSplitPane split = (DTSplitPane)parent;
            Component other = split.getOtherComponent(frame);
            split.remove(frame);
            split.remove(other);
            replace(split, other);
        }
        else if (parent == this)
        {
            remove(frame);
            fRoot = null;
        }
        refreshLocations();
        revalidate();
        repaint();
    }

    /** Puts the replacement where the node is. */
    private void replace(Component node, Component replacement)
    {
        Container parent = node.getParent();
        if (parent instanceof DTSplitPane)
            ((DTSplitPane)parent).replaceChild(node, replacement);
        else
            replaceChild(node, replacement);
    }

    public void replaceChild(Component oldChild, Component newChild)
    {
        if (oldChild == fRoot)
        {
            remove(oldChild);
            setRoot(newChild);
        }
    }

    private void setRoot(Component root)
    {
        fRoot = root;
        add(root, BorderLayout.CENTER);
    }

    /** Gives every occupant whose path changed a new location with its path. */
    private void refreshLocations()
    {
        for (DTOccupant occupant : new ArrayList<DTOccupant>(fOccupants))
        {
            DTLocation location = occupant.getLocation();
            DTNestedLocation nested = new DTNestedLocation(getPath(occupant.getInternalFrame(), null));
            if (!(location instanceof DTNestedLocation) || !nested.getPath().equals(location.getPath()))
            {
                nested.setFrame(fFrame);
                nested.setContainer(this);
                if (location != null)
                    nested.setFrameSize(location.getFrameSize());
                occupant.setLocation(nested);
            }
        }
    }

    /** The path of the component, leaving out the split that will go when removed goes. */
    private int[] getPath(Component component, Component removed)
    {
        List<Integer> directions = new ArrayList<Integer>();
        for (Component child = component; child.getParent() instanceof DTSplitPane; child = child.getParent())
        {
            DTSplitPane split = (DTSplitPane)child.getParent();
            if (removed != null && split.getOtherComponent(child) == removed)
                continue;
            boolean leading = split.getLeftComponent() == child;
            directions.add(0, (split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
                ? (leading ? SwingConstants.WEST : SwingConstants.EAST)
                : (leading ? SwingConstants.NORTH : SwingConstants.SOUTH));
        }
        int[] path = new int[directions.size()];
        for (int i = 0; i < path.length; i++)
            path[i] = directions.get(i);
        return path;
    }

    private static boolean isHorizontal(int direction)
    {
        return direction == SwingConstants.EAST || direction == SwingConstants.WEST;
    }

    private static boolean isLeading(int direction)
    {
        return direction == SwingConstants.WEST || direction == SwingConstants.NORTH;
    }

    private static boolean matches(DTSplitPane split, int direction)
    {
        return (split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) == isHorizontal(direction);
    }

    /** Shows or hides the title bars of the occupants. */
    void setTitlesVisible(boolean visible)
    {
        fTitlesVisible = visible;
        for (DTOccupant occupant : fOccupants)
            occupant.getInternalFrame().setTitleBarVisible(visible);
    }

    //----------------------------------------------------------------------
    // DTContainer
    //----------------------------------------------------------------------

    public DTSelectable getNext(DTSelectable current, boolean flag)
    {
        return (fRoot instanceof DTContainer) ? ((DTContainer)fRoot).getNext(current, flag) : null;
    }

    public DTSelectable getPrevious(DTSelectable current, boolean flag)
    {
        return (fRoot instanceof DTContainer) ? ((DTContainer)fRoot).getPrevious(current, flag) : null;
    }

    /** Opens up a split that has squeezed the occupant out of sight. */
    public void toFront(DTOccupant occupant, DTContainer.Scope scope)
    {
        for (Component c = occupant.getInternalFrame(); c != null && c != this; c = c.getParent())
        {
            if (c.getParent() instanceof DTSplitPane && (c.getWidth() == 0 || c.getHeight() == 0))
                ((DTSplitPane)c.getParent()).setDividerLocation(0.5);
        }
    }

    public boolean canMoveWithKeys(DTOccupant occupant)
    {
        return fOccupants.contains(occupant) && occupant.getInternalFrame().isTitleBarVisible();
    }

    /** Starts a drag of the title bar, moved by the arrow keys. */
    public void startKeyMove(DTOccupant occupant)
    {
        final DTKeyControlledMover mover = new DTKeyControlledMover();
        mover.activate(occupant);
        mover.startDrag(DTDragDetector.DEFAULT_THRESHOLD.width + 1, 0);
        SwingUtilities.invokeLater(new DeferredRunnable(5)
        {
            public void doTask()
            {
                mover.startDrag(1, 0);
            }
        });
    }

    public boolean canResizeWithKeys(DTOccupant occupant)
    {
        return fOccupants.contains(occupant) && occupant.getInternalFrame().getParent() instanceof DTSplitPane;
    }

    /** Drags the divider of the occupant's split with the arrow keys. */
    public void startKeyResize(DTOccupant occupant)
    {
        new DTKeyControlledResizer()
        {
            protected Point getDragStartPoint()
            {
                DTSplitPane split = (DTSplitPane)fInvoker.getParent();
                int middle = split.getDividerLocation() + split.getDividerSize() / 2;
                Point p = (split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
                    ? new Point(middle, split.getHeight() / 2) : new Point(split.getWidth() / 2, middle);
                SwingUtilities.convertPointToScreen(p, split);
                return p;
            }
        }.activate(occupant, this);
    }

    /** Drags an occupant from its title bar, or from its button on an edge bar. */
    void startDrag(Object load, Component source)
    {
        DTDragDetector.dragLoad((DTOccupant)load, source);
    }

    //----------------------------------------------------------------------
    // State
    //----------------------------------------------------------------------

    /** The divider proportions of the splits, in order from the top. */
    Object getState()
    {
        List<Double> proportions = new ArrayList<Double>();
        collectProportions(fRoot, proportions);
        return proportions;
    }

    private static void collectProportions(Component node, List<Double> proportions)
    {
        if (node instanceof DTSplitPane)
        {
            DTSplitPane split = (DTSplitPane)node;
            int total = ((split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ? split.getWidth() : split.getHeight())
                - split.getDividerSize();
            proportions.add((total > 0) ? (double)split.getDividerLocation() / total : 0.5);
            collectProportions(split.getLeftComponent(), proportions);
            collectProportions(split.getRightComponent(), proportions);
        }
    }

    /** Sets the dividers of the splits there are to proportions taken by getState. */
    @SuppressWarnings("unchecked")
    void restoreState(Object state)
    {
        if (state instanceof List)
            applyProportions(fRoot, new ArrayList<Double>((List<Double>)state));
    }

    private static void applyProportions(Component node, List<Double> proportions)
    {
        if (node instanceof DTSplitPane && !proportions.isEmpty())
        {
            DTSplitPane split = (DTSplitPane)node;
            placeDivider(split, true, -1, proportions.remove(0));
            applyProportions(split.getLeftComponent(), proportions);
            applyProportions(split.getRightComponent(), proportions);
        }
    }

    //----------------------------------------------------------------------
    // DTDropTarget
    //----------------------------------------------------------------------

    /**
     * Over another occupant, the location splitting it on the side nearest the pointer, its
     * outline that half; in an empty container, the whole area.
     */
    public DTLocation getDropLocation(Object load, int x, int y, DTLocation current)
    {
        if (fRoot == null)
        {
            DTNestedLocation location = new DTNestedLocation();
            location.setFrameBounds(0, 0, getWidth(), getHeight());
            return location;
        }
        Component leaf = SwingUtilities.getDeepestComponentAt(this, x, y);
        while (leaf != null && leaf != this && !(leaf instanceof DTInternalFrame &&
               (leaf.getParent() == this || leaf.getParent() instanceof DTSplitPane)))
            leaf = leaf.getParent();
        Component own = ((DTOccupant)load).getInternalFrame();
        if (!(leaf instanceof DTInternalFrame) || leaf == own || leaf.getWidth() <= 0 || leaf.getHeight() <= 0)
            return null;
        Point p = SwingUtilities.convertPoint(this, x, y, leaf);
        double dx = (p.x - leaf.getWidth() / 2.0) / leaf.getWidth();
        double dy = (p.y - leaf.getHeight() / 2.0) / leaf.getHeight();
        int direction = (Math.abs(dx) > Math.abs(dy)) ? (dx > 0 ? SwingConstants.EAST : SwingConstants.WEST)
                                                      : (dy > 0 ? SwingConstants.SOUTH : SwingConstants.NORTH);
        int[] leafPath = getPath(leaf, own.getParent() instanceof DTSplitPane ? own : null);
        int[] path = new int[leafPath.length + 1];
        System.arraycopy(leafPath, 0, path, 0, leafPath.length);
        path[leafPath.length] = direction;
        Rectangle bounds = SwingUtilities.convertRectangle(leaf.getParent(), leaf.getBounds(), this);
        if (isHorizontal(direction))
            bounds.width /= 2;
        else
            bounds.height /= 2;
        if (direction == SwingConstants.EAST)
            bounds.x += bounds.width;
        else if (direction == SwingConstants.SOUTH)
            bounds.y += bounds.height;
        DTNestedLocation location = new DTNestedLocation(path);
        location.setFrameBounds(bounds);
        return location;
    }

    public String getDropHint(Object load, DTLocation location)
    {
        int direction = ((DTNestedLocation)location).getDirection(((DTNestedLocation)location).getPathLength() - 1);
        switch (direction)
        {
        case SwingConstants.NORTH:
            return DTDragUtilities.getToNorth(load);
        case SwingConstants.SOUTH:
            return DTDragUtilities.getToSouth(load);
        case SwingConstants.EAST:
            return DTDragUtilities.getToEast(load);
        case SwingConstants.WEST:
            return DTDragUtilities.getToWest(load);
        default:
            return DTDragUtilities.getToOutlineHint(load);
        }
    }

    public void drawDropOutline(DTLocation location)
    {
        DTDragUtilities.drawOutline(this, location.getFrameBounds());
    }

    public void drop(Object load, DTLocation location)
    {
        DTLocation target = DTLocation.clone(location);
        if (load instanceof DTClient)
            fDesktop.setClientLocation((DTClient)load, target);
        else if (load instanceof DTGroup)
            fDesktop.setGroupLocation((DTGroup)load, target);
    }
}
