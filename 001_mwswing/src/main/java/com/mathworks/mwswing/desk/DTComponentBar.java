package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/** 
 * Represents a Component Bar -- a horizontal or vertical bar on the Desktop
 * whose components can be reordered by dragging.
 */
class DTComponentBar extends MJLayeredPane implements Iterable<Component> {
    /** The orientation of the component bar. */
    private int fOrientation;
    /** 
     * A list of all of the components, from left to right, or top to bottom,
     * depending upon the orientation of the component bar.  Components which 
     * are inserted in fLayoutList are stored at their proper location 
     * instead of appending the component.
     */
    private List<Component> fLayoutList = new ArrayList<Component>();

    /* Drag off listener */
    private DragOffListener fDragOffListener;
    /* Track layout changes */
    private List<LayoutListener> fLayoutListeners;
    /* Used to detect drag motions */
    private MouseInputListener fDragDetector = new ComponentDragDetector();
    /* The ComponentDragger, if a drag is in progress. Otherwise, null. */
    private ComponentDragger fDragger;
    /* Distance before a drag is detected */
    private static final Dimension DRAG_THRESHOLD = new Dimension(10, 6);
    
    /**
     * Creates a new Component Bar with the given orientation, which is one of
     * SwingConstants.HORIZONTAL or SwingConstants.VERTICAL.
     */
    DTComponentBar(int orientation) {
        // Any value other than HORIZONTAL is laid out and sized as vertical.
        fOrientation = orientation;
        setOpaque(true);
        // Keeps fLayoutList in step with the children. Every added child is appended and gets the
        // drag detector, and every removed child loses both.
        addContainerListener(new ContainerListener() {
            public void componentAdded(ContainerEvent e) {
                Component newComponent = e.getChild();
                
                // Container events are dispatched synchronously during add. addToLayout relies on
                // the component already being appended when add returns.
                fLayoutList.add(newComponent);
                newComponent.addMouseListener(fDragDetector);
                newComponent.addMouseMotionListener(fDragDetector);
            }
            
            public void componentRemoved(ContainerEvent e) {
                Component newComponent = e.getChild();
                
                fLayoutList.remove(newComponent);
                newComponent.removeMouseListener(fDragDetector);
                newComponent.removeMouseMotionListener(fDragDetector);
            }
        });
    }
    
    /** 
     * Adds a component to the component bar.  The new component will
     * be added at the desired location
     */
    void addToLayout(Component cmp, int where) {
        // add appends cmp through the container listener, and cmp is then moved to `where`. For
        // example, with [A, B], addToLayout(C, 0) goes [A, B, C] → [A, B] → [C, A, B]. `where`
        // must lie in 0..size after the removal.
        add(cmp);
        fLayoutList.remove(cmp);
        fLayoutList.add(where, cmp);
    }
    
    int layoutIndexOf(Component cmp) {
        return fLayoutList.indexOf(cmp);
    }
    Component getComponentAtLayoutIndex(int layoutIndex) {
        return fLayoutList.get(layoutIndex);
    }
    
    /** Move a component within the layout list. */
    void moveComponent(int draggedComponentIndex, int dropIndex) {
        // dropIndex refers to the list after the dragged component has been removed.
        Component cmp = fLayoutList.remove(draggedComponentIndex);
        fLayoutList.add(dropIndex, cmp);
        revalidate();
        repaint();
        fireLayoutListeners(cmp, draggedComponentIndex, dropIndex);
    }
    
    /** LayoutListener(s) get notified whenever a child component is moved. */
    void addLayoutListener(LayoutListener listener) {
        if (fLayoutListeners == null) {
            fLayoutListeners = new ArrayList<LayoutListener>();
        }
        // A listener registered twice is notified only once.
        if (!fLayoutListeners.contains(listener)) {
            fLayoutListeners.add(listener);
        }
    }
    
    void removeLayoutListener(LayoutListener listener) {
        if (fLayoutListeners != null) {
            fLayoutListeners.remove(listener);
        }
    }
    
    /** Set the DragOffListener. */
    void setDragOffListener(DragOffListener listener) {
        fDragOffListener = listener;
    }
    
    /**
     * The location for the next component in this bar.
     * @param extent The width of the component if the bar is horizontal,
     * the height otherwise.
     */
    int getNextComponentLocation(int extent) {
        // An empty bar starts at 1. Otherwise the position is 1 pixel past the last component's
        // far edge, pulled back so the new extent fits. Example: width 200, last ending at 150,
        // extent 80 gives 151 + 80 > 200, so 120. A bar shorter than the extent gives 0.
        int location = 1;
        if (fLayoutList.size() > 0) {
            Component lastBarComponent = fLayoutList.get(fLayoutList.size() - 1);
            Rectangle componentBounds = lastBarComponent.getBounds();
            if (fOrientation == SwingConstants.HORIZONTAL) {
                location = componentBounds.x + componentBounds.width + 1;
                if (location + extent > getWidth()) {
                    location = Math.max(0, getWidth() - extent);
                }
            } else {
                location = componentBounds.y + componentBounds.height + 1;
                if (location + extent > getHeight()) {
                    location = Math.max(0, getHeight() - extent);
                }
            }
        }
        return location;
    }
    
    /**
     * Returns an Iterator over the Component objects, from left to right (if horizontal),
     * or from top to bottom (if vertical).
     */
    public Iterator<Component> iterator() {
        return fLayoutList.iterator();
    }
    
    /**
     * The preferred size is the minimum size necessary to hold all of the items in the bar.
     */
    public Dimension getPreferredSize() {
        // An empty bar reports 0×0, without insets.
        Dimension prefSize = new Dimension();
        if (fLayoutList.size() > 0) {
            if (fOrientation == SwingConstants.HORIZONTAL) {
                //Width of the bar is the sum of the widths, height of the bar is the max height
                for (Component component : fLayoutList) {
                    Dimension preferredSize = component.getPreferredSize();
                    if (preferredSize.height > prefSize.height) {
                        prefSize.height = preferredSize.height;
                    }
                    prefSize.width += preferredSize.width;
                }
            } else {
                //Width of component bar is max width, height is sum of heights
                for (Component component : fLayoutList) {
                    Dimension preferredSize = component.getPreferredSize();
                    if (preferredSize.width > prefSize.width) {
                        prefSize.width = preferredSize.width;
                    }
                    prefSize.height += preferredSize.height;
                }
            }
            Insets inset = getInsets();
            prefSize.width += inset.left + inset.right;
            prefSize.height += inset.top + inset.bottom;
        }
        return prefSize;
    }

    boolean isDraggingComponent() {
        return fDragger != null; 
    }

   /**
    * Lays out the visible children of this component into the bounds of this component.
    * A child will have a preferred size unless doing so would make the sum of the preferred
    * sizes of the children exceeding the width or height (depending on if this component is
    * horizontally or vertically oriented), in which case the available space will be divided up
    * amongst the children that are attempting to have a greater preferred size than what is
    * available (such that each gets an equal amount, no one gets more than is available),
    * with the last component getting whatever is left.
    * @see java.awt.Component#doLayout()
    */
    @Override
    public void doLayout() {
        final int nComps = fLayoutList.size();
        // The early return also avoids dividing by zero when computing the average.
        if (nComps == 0) return;
        int k;

        Insets ins = getInsets();
        int x = ins.left;
        int y = ins.top;
        final int w = getWidth() - ins.left - ins.right;
        final int h = getHeight() - ins.top - ins.bottom;

        if (fOrientation == SwingConstants.HORIZONTAL) {
            // Example with zero insets, w = 300 and preferred widths 50, 200, 120. The average is
            // 100. Only 50 fits, leaving 50 unused. Two components want more, so optimalSize = 100
            // + 50/2 = 125. The total of 370 exceeds 300, so the widths become 50, 125, and the
            // remainder 300 − 175 = 125 for the last.
            final int average = w / nComps;
            int totalSizeRequired = 0;
            int unusedSpace = 0;
            int numImportantComps = 0;
            final int[] actualSizes = new int[nComps];
            for(k = 0; k < nComps; k++) {
                actualSizes[k] = fLayoutList.get(k).getPreferredSize().width;
                totalSizeRequired += actualSizes[k];
                //If one component requires more space, compact all other
                //components. Otherwise, try to calculate an optimal size
                if (actualSizes[k] > average) {
                    numImportantComps++;
                } else {
                    unusedSpace += average - actualSizes[k];
                }
            }

            int optimalSize = average;
            //If there is unused space, give it to the components that need it
            if (numImportantComps > 0) {
                optimalSize += unusedSpace / numImportantComps;
            }

            for (k = 0; k < nComps; k++) {
                int compWidth = actualSizes[k];
                //If space is tight, give optimal amount to most components, rest
                //to the last component
                if (totalSizeRequired > w) {
                    if (k == nComps-1) {
                        compWidth = ins.left + w - x;
                    } else if (compWidth > optimalSize) {
                        compWidth = optimalSize;
                    }
                }

                final Component child = fLayoutList.get(k);
                //Don't change the bounds of the component currently being dragged
                if (fDragger == null || fDragger.iDragComponent != child) {
                    child.setBounds(x, y, compWidth, h);
                }
                x += compWidth;
            }
        } else { //Vertical components
            // Vertical counterpart of the horizontal layout, using heights. See the worked example
            // there.
            final int average = h / nComps;
            int totalSizeRequired = 0;
            int unusedSpace = 0;
            int numImportantComps = 0;
            final int[] actualSizes = new int[nComps];
            for(k = 0; k < nComps; k++) {
                actualSizes[k] = fLayoutList.get(k).getPreferredSize().height;
                totalSizeRequired += actualSizes[k];
                //If one component requires more space, compact all other
                //components. Otherwise, try to calculate an optimal size
                if (actualSizes[k] > average) {
                    numImportantComps++;
                } else {
                    unusedSpace += average - actualSizes[k];
                }
            }

            int optimalSize = average;
            //If there is unused space, give it to the components that need it
            if (numImportantComps > 0) {
                optimalSize += unusedSpace / numImportantComps;
            }

            for (k = 0; k < nComps; k++) {
                int compHeight = actualSizes[k];
                //If space is tight, give optimal amount to most components, 
                //rest to the last component
                if (totalSizeRequired > h) {
                    if (k == nComps - 1) {
                        compHeight = ins.top + h - y;
                    } else if (compHeight > optimalSize) {
                        compHeight = optimalSize;
                    }
                }

                final Component child = fLayoutList.get(k);
                //Don't change the bounds of the component currently being dragged
                if (fDragger == null || fDragger.iDragComponent != child) {
                    child.setBounds(x, y, w, compHeight);
                }
                y += compHeight;
            }
        }
    }
    
    /** Fills the background with the control color before painting the children. */
    @Override
    public void paint(Graphics g) {
        // The bar is opaque, so it must cover its whole area. The layout can leave space that no
        // child covers.
        g.setColor(UIManager.getColor("control"));
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paint(g);
    }

    /** Notifies the LayoutListeners that a component has moved. */
    private void fireLayoutListeners(Component cmp, int orig, int now) {
        if (fLayoutListeners != null) {
            // Listeners are called in registration order. A listener must not add or remove
            // listeners during the call, or the ArrayList iteration throws
            // ConcurrentModificationException.
            for (LayoutListener listener : fLayoutListeners) {
                listener.componentMoved(this, cmp, orig, now);
            }
        }
    }
    
    private class ComponentDragDetector extends DTDragDetector {
        ComponentDragDetector() {
            // The pointer must move beyond DRAG_THRESHOLD (10 across, 6 down) before startDrag
            // runs.
            fDragThreshold = DRAG_THRESHOLD;
        }

        protected Object getLoad(MouseEvent me) {
            return me.getSource();
        }

        protected void startDrag(MouseEvent me) {
            final Component dragee = me.getComponent();
            // A drag is only started for the child that received the press.
            if (fLoad != dragee) {
                // this component is not the one being dragged, so don't start a ComponentDragger
                return;
            }
            
            super.startDrag(me);            
            
            // The edge button stays locked for the whole drag. mouseReleased unlocks it later
            // through invokeLater, so the unlock runs after the release event has been fully
            // handled.
            if (dragee instanceof DTEdgeButton) {
                ((DTEdgeButton) dragee).lock();
            }
            
            Point p = SwingUtilities.convertPoint(dragee, me.getPoint(), DTComponentBar.this);
            // Reordering starts only while the pointer is still over the bar. Otherwise the drag
            // goes to the drag-off listener, and without a listener nothing happens.
            if (DTComponentBar.this.contains(p)) {
                // we're still within this bar
                fDragger = new ComponentDragger(dragee, fPressedEvent, me);
            } else if (fDragOffListener != null) {
                fDragOffListener.startDragOff(DTComponentBar.this, dragee);
            }            
        }

        public void mouseReleased(MouseEvent me) {
            super.mouseReleased(me);

            final Component dragee = me.getComponent();
            if (dragee instanceof DTEdgeButton) {
                EventQueue.invokeLater(new Runnable() {
                     public void run() {
                         ((DTEdgeButton) dragee).unlock();
                     }
                });
            }
        }
        
        /** Provide client specific drag hints */
        protected String getHint(MouseEvent me) {
            if (fDragOffListener != null) {
                return fDragOffListener.getDragHint(DTComponentBar.this, me.getComponent());
            } else {
                return super.getHint(me);
            }
        }
    }

    /** Delegate which detects when components are dragged, and moves them within this bar. */
    private class ComponentDragger extends MouseInputAdapter {

        ComponentDragger(Component draggingComponent, MouseEvent pressEvent,
                         MouseEvent dragEvent) {
            iDragComponent = draggingComponent;
            iInitialIndex = fLayoutList.indexOf(draggingComponent);
            iCurrentIndex = iInitialIndex;

            final Component source = (Component) pressEvent.getSource();
            final Point p = pressEvent.getPoint();
            final Point inPoint = SwingUtilities.convertPoint(source, p, DTComponentBar.this);
            // iInitialCoord is the press position along the bar's axis, in bar coordinates.
            iInitialCoord = fOrientation == SwingConstants.VERTICAL
                          ? inPoint.y : inPoint.x;
            iInitialBounds = draggingComponent.getBounds();
            // Farthest position for the dragged component: the last component's far edge minus the
            // dragged extent minus 2. Example: last ends at x = 300 and the dragged width is 60,
            // giving 238.
            final Rectangle last = fLayoutList.get(fLayoutList.size() - 1).getBounds();
            if (fOrientation == SwingConstants.VERTICAL) {
                iUpperLimit = last.y + last.height - iInitialBounds.height - 2;
            } else {
                iUpperLimit = last.x + last.width - iInitialBounds.width - 2;
            }

            // The drag layer paints the dragged component above the siblings it overlaps.
            setLayer(iDragComponent, JLayeredPane.DRAG_LAYER.intValue());
            // Drag events keep going to the pressed component, so the dragger listens on that
            // component itself.
            iDragComponent.addMouseListener(this);
            iDragComponent.addMouseMotionListener(this);

            // This is just to get the dragging starting properly.
            mouseDragged(dragEvent);
        }

        public void mouseDragged(MouseEvent me) {
            final Component source = (Component) me.getSource();
            final Point initialPoint = me.getPoint();
            final Point adjPoint = SwingUtilities.convertPoint(source, initialPoint, DTComponentBar.this);

            // Drag off when the pointer leaves the bar across its thickness,
            //   unless the component has already been moved within the bar.
            if (!iLockToBar && fDragOffListener != null && (
                fOrientation == SwingConstants.VERTICAL && 
                (adjPoint.x < 0 || adjPoint.x > getWidth()) || 
                fOrientation == SwingConstants.HORIZONTAL && 
                (adjPoint.y < 0 || adjPoint.y > getHeight()))
               ) {
                // The in-bar drag is ended, and its listeners removed, before the drag-off
                // listener takes over.
                abortDrag();
                fDragOffListener.startDragOff(DTComponentBar.this, iDragComponent);
            } else {
                dragComponent(adjPoint.x, adjPoint.y);
            }
        }

        public void mouseReleased(MouseEvent me) {
            // A release that is a popup trigger does not end the drag.
            if (me.isPopupTrigger() || MJUtilities.isPopupSuccesor(me)) {
                return;
            }

            // Listeners hear about a drag once, on release, with the net move, and only if the
            // index changed.
            if (iCurrentIndex != iInitialIndex) {
                fireLayoutListeners(iDragComponent, iInitialIndex, iCurrentIndex);
            }
            
            endDrag();
        }

        void abortDrag() {
            // Put the component back at its initial index
            if (iCurrentIndex != iInitialIndex) {
                Collections.swap(fLayoutList, iCurrentIndex, iInitialIndex);
                revalidate();
                repaint();
            }
            endDrag();
        }

        void endDrag() {
            // Clearing fDragger lets doLayout position this component again.
            fDragger = null;
            setLayer(iDragComponent, JLayeredPane.DEFAULT_LAYER.intValue());
            iDragComponent.removeMouseMotionListener(this);
            iDragComponent.removeMouseListener(this);
        }

        void dragComponent(int newX, int newY) {
            // The new position is the initial bounds plus the pointer's travel since the press,
            // kept within 0..iUpperLimit.
            int x = iInitialBounds.x;
            int y = iInitialBounds.y;
            int directionToMove;

            // We must be doing up/down motion
            if (fOrientation == SwingConstants.VERTICAL) {
                int delta = newY - iInitialCoord;
                y += delta;
                if (delta > 0) {
                    // moving down
                    if (y > iUpperLimit) {
                        y = iUpperLimit;
                    }
                } else {
                    // moving up
                    if (y < 0) {
                        y = 0;
                    }
                }
                // Direction is judged against the current location, not the press point, so
                // reversing mid-drag tests the previous neighbour.
                directionToMove = y >= iDragComponent.getY() ? 1 : -1;
            } else {
                // moving left or right
                int delta = newX - iInitialCoord;
                x += delta;
                if (delta > 0) {
                    // moving right
                    if (x > iUpperLimit) {
                        x = iUpperLimit;
                    }
                } else {
                    // moving left
                    if (x < 0) {
                        x = 0;
                    }
                }
                directionToMove = x >= iDragComponent.getX() ? 1 : -1;
            }
            iDragComponent.setLocation(x, y);

            // Swap with the neighbouring component once the dragged
            // component passes the neighbour's midpoint.
            if (directionToMove > 0) {
                // A swap happens once the dragged component's far edge passes the next neighbour's
                // midpoint. The neighbour then shifts back by the dragged extent into the vacated
                // slot. Example: dragged height 20 at y = 0, neighbour at y = 20 with height 30,
                // midpoint 35. The swap happens once y > 15, and the neighbour moves to y = 0.
                int neighborIndex = iCurrentIndex + 1;
                if (neighborIndex < fLayoutList.size()) {
                    Component neighbor = fLayoutList.get(neighborIndex);
                    if (fOrientation == SwingConstants.VERTICAL) {
                        final int neighborY = neighbor.getY();
                        int neighborMidpoint = neighborY + neighbor.getHeight() / 2;
                        if (y + iInitialBounds.height > neighborMidpoint) {
                            neighbor.setLocation(neighbor.getX(),
                                                neighborY - iInitialBounds.height);
                            Collections.swap(fLayoutList, iCurrentIndex, neighborIndex);
                            iCurrentIndex = neighborIndex;
                            iLockToBar = true;

                            // Only the area covered by the neighbour's old and new positions is
                            // repainted.
                            repaint(0L, x, neighborY - iInitialBounds.height,
                                    iInitialBounds.width,
                                    iInitialBounds.height + neighbor.getHeight());
                        }
                    } else {
                        // do horizontal stuff
                        final int neighborX = neighbor.getX();
                        int neighborMidpoint = neighborX + neighbor.getWidth() / 2;
                        if (x + iInitialBounds.width > neighborMidpoint) {
                            neighbor.setLocation(neighborX - iInitialBounds.width,
                                                neighbor.getY());
                            Collections.swap(fLayoutList, iCurrentIndex, neighborIndex);
                            iCurrentIndex = neighborIndex;
                            iLockToBar = true;

                            repaint(0L, neighborX - iInitialBounds.width, y,
                                    iInitialBounds.width + neighbor.getWidth(),
                                    iInitialBounds.height);
                        }
                    }
                }
            } else {
                // Moving back, a swap happens once the dragged component's leading edge passes the
                // previous neighbour's midpoint. The neighbour moves forward by the dragged
                // extent.
                int neighborIndex = iCurrentIndex - 1;
                if (neighborIndex >= 0) {
                    Component neighbor = fLayoutList.get(neighborIndex);
                    if (fOrientation == SwingConstants.VERTICAL) {
                        // do vertical stuff
                        final int neighborY = neighbor.getY();
                        int neighborMidpoint = neighborY + neighbor.getHeight() / 2;
                        if (y < neighborMidpoint) {
                            neighbor.setLocation(neighbor.getX(),
                                                neighborY + iInitialBounds.height);
                            Collections.swap(fLayoutList, neighborIndex, iCurrentIndex);
                            iCurrentIndex = neighborIndex;
                            iLockToBar = true;
                            
                            // The y expression equals neighborY.
                            repaint(0L, x, neighborY + iInitialBounds.height 
                                    - iInitialBounds.height,
                                    iInitialBounds.width,
                                    iInitialBounds.height + neighbor.getHeight());
                        }
                    } else {
                        // do horizontal stuff
                        final int neighborX = neighbor.getX();
                        final int neighborMidpoint = neighborX + neighbor.getWidth() / 2;
                        if (x < neighborMidpoint) {
                            neighbor.setLocation(neighborX + iInitialBounds.width,
                                                neighbor.getY());
                            Collections.swap(fLayoutList, neighborIndex, iCurrentIndex);
                            iCurrentIndex = neighborIndex;
                            iLockToBar = true;

                            repaint(0L,
                                    neighborX + iInitialBounds.width - iInitialBounds.width, y,
                                    iInitialBounds.width + neighbor.getWidth(),
                                    iInitialBounds.height);
                        }
                    }
                }
            }
        }
        
        Component iDragComponent;
        int iCurrentIndex;
        int iInitialIndex;
        int iInitialCoord;
        int iUpperLimit;
        /* Once the component has moved within the bar, lock the dragger to the bar */
        boolean iLockToBar;
        Rectangle iInitialBounds;
    }
    
    /** Listener that watches for layout changes. */
    interface LayoutListener {
        /**
         * orig and now are indexes in layout order, before and after the move.
         */
        void componentMoved(DTComponentBar bar, Component cmp, int orig, int now);
    }
    
    /** Listener for drag-off events. */
    interface DragOffListener {
        void startDragOff(DTComponentBar bar, Component cmp);
        /**
         * Supplies the drag hint for a child. Without a drag-off listener, the detector's default
         * hint is used.
         */
        String getDragHint(DTComponentBar bar, Component cmp);
    }
}
