package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.KeyControlledDragger;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The light-weight container inside a DTFloatingWindow.  This should really
 * only be a light-weight container. Once it gets too big and needs heavy-
 * weight components (MLWs) it switches to a heavy-weight mode because light-
 * weights can't be shown over heavy-weights.
 */
class DTFloatingPane  extends MJPanel 
    implements DTContainer, DTDropTarget
{
    /** Window we're into. */
    protected DTDocumentContainer fDocumentContainer;

    /** Frames inside. */
    protected List fFloatingFrames = new ArrayList();

    /** Light-weight heirarchy. */
    protected MJLayeredPane fLightContainer;

    /** Heavy-weight heirarchy. */
    protected Panel fHeavyContainer;

    /** Mouse listener. */
    protected MouseListener fLocalMouseListener ;

    /** Count of heavyweight-requiring items. */
    protected int fHeavyClientCount;

    /** Are we in heavy-weight mode? */
    protected boolean fIsHeavy;

    /**
     * Number of pixels down- and right- oriented that each frame
     * is offset from the previous one.
     */
    protected static final int CASCADE_OFFSET = 20;

    /** Where to start cascading documents. */
    protected static final Point INITIAL_UPPER_LEFT = new Point(5, 5);

    /** 
     * The smallest width of the initial frame (before cascading). 
     */
    protected static final int MIN_INITIAL_WIDTH = 100;

    /** 
     * The smallest height of the initial frame (before cascading).
     */
    protected static final int MIN_INITIAL_HEIGHT = 100;

    /** Start document layers here. */
    protected Point fNextUpperLeft =
        new Point(INITIAL_UPPER_LEFT);


    /** Object for drag&drop support. */
    protected DropTarget fDropTarget;


    /**
     * Construct the pane.
     * @param dw parent window.
     */
    DTFloatingPane(DTDocumentContainer dw) {
        fDocumentContainer = dw;
        fLocalMouseListener = new LocalMouseListener();

        setLayout(new BorderLayout());

        // Starts in light-weight mode; this first call creates fLightContainer and adds it to the
        // center.
        setHeavy(false);

        // Same color as the heavy-weight panel, so switching modes keeps the background.
        setBackground(UIManager.getColor("control").darker());
    }


    /**
     * Set the documents into heavy-weight mode. The frames and floating
     * components are easily moved from one heirarchy to another.
     */
    void setHeavy(boolean heavy)
    {
        fIsHeavy = heavy;

        // Old hierarchy (to be removed) and new hierarchy (to be added).
        Container oParent = null;
       
        Container nParent = null;

        if (heavy) {
            // Move old Z-order to Swing model
            if (fLightContainer != null) {
                if (fFloatingFrames.size() > 0)
                    Collections.sort(fFloatingFrames, new ZOrderComparator());

                // The sort above must run while fLightContainer is still set, because
                // ZOrderComparator reads positions from it and returns 0 for every pair once it is
                // null. Frames nearer the front in the light-weight pane sort ahead of those
                // farther back. That list order is the order in which they are added to the new
                // parent below.
                oParent = fLightContainer;
                // Had to sort because we don't keep back-reference to the
                // component in the client.
                fLightContainer = null;
            }

            // Create the heavy-weight hierarchy
            if (fHeavyContainer == null) {
            	// Fills the whole panel with the background before painting children, so the gaps
            	// between frames show the pane color.
            	fHeavyContainer = new Panel() {
    				public void paint(Graphics g) {
    				    g.setColor(getBackground());
    				    g.fillRect(0, 0, getWidth(), getHeight());
    				    super.paint(g);
    				}    		
            	};
                fHeavyContainer.setLayout(null);
                fHeavyContainer.setBackground(UIManager.getColor("control").darker());
                nParent = fHeavyContainer;
            }
        } else {
            // Cache Z-order from Swing model
            if (fHeavyContainer != null) {
                if (fFloatingFrames.size() > 0) {
                    final List order = new ArrayList(fFloatingFrames.size());
                    final int componentCount = fHeavyContainer.getComponentCount();
                    for (int i = 0; i < componentCount; i++)
                        order.add(fHeavyContainer.getComponent(i));
                    Collections.sort(fFloatingFrames, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return order.indexOf(((DTFloatingFrame)o1).getFloatingComponent()) -
                                   order.indexOf(((DTFloatingFrame)o2).getFloatingComponent());
                        }
                    });
                }

                // Set up for removal below.
                oParent = fHeavyContainer;

                // Get rid of old stuff
                fHeavyContainer = null;
            }

            // Create the MLW container.  Optimized drawing must be
            // disabled because the frames overlap.
            if (fLightContainer == null) {
                fLightContainer = new MJLayeredPane() {
                    public boolean isOptimizedDrawingEnabled() {
                        return false;
                    }
                };
                nParent = fLightContainer;
            }
        }

        // Remove parent but keep all child-components.
        if (oParent != null) {
            oParent.removeMouseListener(fLocalMouseListener);
            remove(oParent);
        }

        // Move to center
        nParent.addMouseListener(fLocalMouseListener);
        // nParent is set only when the target container is created in this call. So each call must
        // be a real change of mode: the constructor's first call, or the heavy-client count
        // reaching 1 or 0. The drop target is moved to the new container as well, so drops keep
        // arriving after the switch.
        add(nParent, BorderLayout.CENTER);

        // Update the drag&drop target!
        if (fDropTarget != null)
            fDropTarget.setComponent(nParent);
        //////
        // Repopulate & restore z-order
        //////
        if (fFloatingFrames.size() > 0) {
            // Bounds and visibility for each re-added frame come from its client's last floating
            // location, not from the old container.
            oParent.removeAll();    // Removes children, not itself
            final int totalCount = fFloatingFrames.size();
            for (int y = 0; y < totalCount; y++) {
                // Now add the component (will be removed).
                DTFloatingFrame dff = (DTFloatingFrame)fFloatingFrames.get(y);
                DTFloatingLocation floc = dff.getClient().getLastFloatingInLocation();

                // Cache bounds.
                dff.getFloatingComponent().setBounds(floc.getFrameBounds());
            
                // Restore visibility based on minimization.
                dff.getFloatingComponent().setVisible(!floc.isMinimized());
                nParent.add(dff.getFloatingComponent());
            }
        }
    }



    /**
     * @return true if we're using heavy-weight containers
     */
    boolean isHeavy() {
        return fIsHeavy;
    }



    /**
     * This needs to be here because the <b>glue</b> used in the 
     * MJDesktoplayout doesn't work properly if it's not here.
     */
    public Dimension getMinimumSize() {
        return new Dimension(0, 0);
    }



    /**
     * Add the given occupant with the given location
     * into this container.
     * @param occupant the occupant to add.
     * @param location the location it should be at.
     */
    public void add(DTOccupant occupant, DTLocation location) {
        Assert._assert(occupant instanceof DTClient);

        DTClient client = (DTClient)occupant;
        DTFloatingFrame dff = 
            new DTFloatingFrame(this, client,
                fDocumentContainer.getMaximizeAction());

        // Check light/heavy.
        if (dff.needsHeavyParent()) {
            // The switch happens when the first heavy-weight frame arrives and before that frame
            // is added, so it goes straight into fHeavyContainer. Later heavy clients only raise
            // the count.
            fHeavyClientCount++;
            if (fHeavyClientCount == 1) {
                // Change hierarchy & move.
                setHeavy(true);
            }
        }

        // Remember.
        fFloatingFrames.add(dff);

        // Set location before adding so components have proper initial bounds.
        setLocation(dff, location);

        // Move to front
        if (fIsHeavy) {
            // Index 0 is the front in both containers, so a new frame starts on top.
            fHeavyContainer.add(dff.getFloatingComponent(), 0);
        } else
            fLightContainer.add(dff.getFloatingComponent(), 0);
    }



    /**
     * @inheritDoc
     */
    public void remove(DTOccupant occupant) {
        Assert._assert(occupant instanceof DTClient);

        DTClient client = (DTClient)occupant;

        // Remembet if it had focus.
        boolean doSel = client.isSelected();

        DTFloatingFrame dff = findFloatingFrame(client);

        if (fIsHeavy)
            fHeavyContainer.remove(dff.getFloatingComponent());
        else
            fLightContainer.remove(dff.getFloatingComponent());

        // Actually dispose of frame.
        dff.dispose();

        // Remove.
        fFloatingFrames.remove(dff);

        // Check light/heavy mode.
        if (dff.needsHeavyParent()) {
            // Mirrors add(): when the last heavy-weight frame leaves, the others move back to the
            // light-weight pane. This frame is already out of fFloatingFrames, so it is not
            // re-added.
            fHeavyClientCount--;
            if (fHeavyClientCount == 0) {
                // Change hierarchy & move.
                setHeavy(false);
            }
        }

        // Only figure out the new selection if the selected 'client'
        // is closing.
        if (doSel && client.isClosing())
            selectTopMost();
    }



    /**
     * @inheritDoc
     */
    public DTSelectable getNext(DTSelectable selectable, boolean recurse) {  
        // Focusing floating stuff - need to go into recursion.
        DTClient top = getClientInFront();
        // Only the front client is offered. With no current selectable it returns the front one.
        // Otherwise it returns the front one only when recursing from a different selectable, and
        // null when there is nothing further. It also returns null when no frame is visible.
        return (selectable != null && (!recurse || selectable == top)) ?
                null : top;
    }




    /**
     * @inheritDoc
     */
    public DTSelectable getPrevious(DTSelectable selectable, boolean recurse) {
        // Forward and backward are the same because only the front client is ever offered.
        return getNext(selectable, recurse);
    }



    /**
     * @inheritDoc
     */
    public void replaceChild(Component oldChild, Component newChild) { }



    /**
     * @inheritDoc
     * Within GROUP scope, the frame moves only in front of its own group's frames.
     */
    public void toFront(DTOccupant occupant, DTContainer.Scope scope) {
        toFront(occupant, scope == DTContainer.Scope.GROUP);
    }



    /**
     * @inheritDoc
     */
    public void toFront(DTOccupant occupant, boolean takeGroup) {
        Assert._assert(occupant instanceof DTClient);
        
        DTClient client = (DTClient)occupant;
        DTFloatingFrame dff = findFloatingFrame(client);

        // Paranoia.
        if (dff == null)
            return;
        Component indexMe = dff.getFloatingComponent();

        ///////////////////////////////////
        // Z-order change goes here
        ///////////////////////////////////
        if (fIsHeavy) {
            if (PlatformInfo.getVersion() >= 6) {
              try {
                // setComponentZOrder is called by reflection, and the Class objects are cached in
                // static fields after the first lookup. Any exception is ignored and leaves the
                // Z-order as it was.
                Class containerType = (containerClass == null) ?
                    containerClass = classForName("java.awt.Container") :
                        containerClass;
                Method m = containerType.getMethod("setComponentZOrder",
                	new Class[] {
                        (componentClass == null) ?
                            componentClass = classForName("java.awt.Component") :
                    	        componentClass,
                        int.class});
                // Index 0 is the front, so this puts the frame on top.
                m.invoke(fHeavyContainer, new Object[] {
                        indexMe,
                        new Integer(0)}
                );
              } catch (Exception e) { }              
            } else {
                final int componentCount = fHeavyContainer.getComponentCount();
                // Get the Z-order position.
                int I;
                for (I = 0; I < componentCount; I++) {
                    Component c = fHeavyContainer.getComponent(I);
                    if (c == indexMe)
                        break;
                }

                // Rearrange if possible:  indexMe is at [I], so shift those
                // up to 'I' down one.  Start at 0, then remove and insert into
                // position I+0.
                if (I > 0 && I < componentCount) {
                    moveComponents:
                    for (int w = 0, count = 0; count < I; count++) {    // visit I components

                        Component c = fHeavyContainer.getComponent(w);

                        // See if it should be moved.
                        if (takeGroup) {
                            // With takeGroup, frames from other groups stay where they are and w
                            // steps past them. Only same-group frames are moved behind indexMe,
                            // but every visit still counts toward I.
                            DTClient frameClient = DTFloatingFrame.clientInFloatingComponent(c);
                            if (frameClient.getGroup() != client.getGroup()) {
                                w++;
                                continue moveComponents;
                            }
                        }

                        fHeavyContainer.remove(w);
                        fHeavyContainer.add(c, I);
                        
                        // Repaint because the container doesn't do ZOrder
                        // on its own - it has to be invoked by the repaint manager.
                        c.invalidate();
                        c.repaint();
                    }
                }
            }

        } else {
            if (takeGroup) {
                // With takeGroup, the frame moves only to the position of the first same-group
                // frame in front of it, not to the front of the whole pane. If no such frame is in
                // front of it, it stays where it is.
                int I = fLightContainer.getPosition(indexMe);
                for (int i = 0; i < I; i++) {
                    // Same group - move to front.
                    Component cmp = fLightContainer.getComponent(i);
                    DTClient frameClient = DTFloatingFrame.clientInFloatingComponent(cmp);
                    if (frameClient.getGroup() == client.getGroup()) {
                        fLightContainer.setPosition(indexMe, i);
                        break;
                    }
                }
            } else
                fLightContainer.moveToFront(indexMe);
        }

        /////////////////////////////////////////////////////
        // Check to see if shown.  This can occur if a floater is first
        // added when it has [minimized==true] - this is needed because
        // it should be part of the ViewFrame, yet it should not be
        // visible - it should initially show its icon in the pane.
        /////////////////////////////////////////////////////
        if (!indexMe.isVisible()) {
            // Clearing the minimized flag matters because setHeavy uses it to decide visibility on
            // the next rebuild.
            indexMe.setVisible(true);

            // Remove reference to prior minimized state.
            client.getLastFloatingInLocation().setMinimized(false);
        }

        /////////////////////////////////////////////////////
        // Confirm upper-left inside of viewable area.  This is
        // necessary so that when the view is maximized (now split)
        // that the document immediately jumps to look sane.
        /////////////////////////////////////////////////////
        DTFloatingLocation floc = client.getLastFloatingInLocation();
        // The copy is taken before ensureVisible so a change can be detected. The component's
        // bounds are touched only when ensureVisible changed the location.
        DTFloatingLocation rootFloc = new DTFloatingLocation(floc);
        Dimension panSize = getSize();
        // A zero size means the pane is not laid out yet, so the visibility check is skipped
        // instead of clamping against an empty area.
        if (panSize.width <= 0 || panSize.height <= 0)
            // e.g. from prefs
            return;

        floc.ensureVisible(panSize);

        // If a change occurs, nudge bounds to avoid doc jumping.
        if (!floc.equals(rootFloc))
            indexMe.setBounds(floc.getFrameX(),
                floc.getFrameY(),
                floc.getFrameWidth(),
                floc.getFrameHeight());
    }





    /**
     * Tell whether there is anything to move
     * @return always true.
     */
    public boolean canMoveWithKeys(DTOccupant occupant)
    {
        return true;
    }


    /**
     * Start the controlled move.
     */
    public void startKeyMove(DTOccupant occupant)
    {
        new KeyControlledMover().activate(occupant.getInternalFrame());
    }


    /**
     * Tell whether there is anything to resize.
     * @return true if the occupant's frame intersects the visible area.
     */
    public boolean canResizeWithKeys(DTOccupant occupant)
    {
        Assert._assert(occupant instanceof DTClient);
        DTFloatingFrame dff = findFloatingFrame((DTClient)occupant);
        // Resize is offered only when part of the frame overlaps the pane, so there is an edge
        // inside the pane to start from.
        return (new Rectangle(0, 0, getWidth(), getHeight()))
                .intersects(dff.getFloatingComponent().getBounds());
    }


    /**
     * Start keyboard-based resize of an internal frame by dragging
     * one of the sides.
     */
    public void startKeyResize(DTOccupant occupant)
    {
        new KeyControlledResizer().activate(occupant.getInternalFrame());
    }
    


    // To help with visible-stuff
    private Point getLowerRight(Component c)  {
        return new Point(c.getX() + c.getWidth(), c.getY() + c.getHeight());
    }
    

    // To help with visible-stuff
    private Point getUpperLeft(Component c) {
        return new Point(c.getX(), c.getY());
    }
    

    // To help with bounds-check stuff
    private boolean isPointVisible(int x, int y) {
        return
            x >= 0 && x < getWidth() &&
            y >= 0 && y < getHeight();
    }



    /**
     * Select topmost visible doc, if any.  Nothing happens if there
     * are no visible docs.  Note that we can't just check the z-order
     * because the invariant is that all minimized documents are below
     * all non-minimized documents.
     * NOTE: When doing this, it doesn't make sense to require that it
     * is contained within the bounds of the client area because if
     * a document is resized to the max size (3/4) of the view and there
     * are several other smaller ones on top of it, there is a slim
     * chance that none of them will contain the intersection of the
     * diagonals for multiple objects.
     */
    void selectTopMost() {
        // Index 0 is the front in both containers, and minimized frames are hidden. So the first
        // visible child is the topmost open document.
        Container parent = fIsHeavy ? fHeavyContainer :
                                        (Container)fLightContainer;
        final int total = parent.getComponentCount();
        for (int i = 0; i < total; i++) {
            Component chk = parent.getComponent(i);
            if (chk.isVisible()) {
                // Found the topmost.
                DTClient client = 
                    DTFloatingFrame.clientInFloatingComponent(chk);
                client.setSelected(true);
                return;
            }
        }
    }



    /**
     * @return true if the argument is visible and in front of any 
     * other visible client
     */
    public boolean isInFront(DTClient client) {
        DTFloatingFrame dff = findFloatingFrame(client);
        Component cmp = dff.getFloatingComponent();

        // Minimized clients have no change of being in front.
        if (cmp == null || !cmp.isVisible())
            return false;

        // See which comes first visually
        Container parent = fIsHeavy ? fHeavyContainer :
                                        (Container)fLightContainer;
        // Walk from the front: the result is true only if cmp is reached before any other visible
        // child.
        final int total = parent.getComponentCount();
        for (int i = 0; i < total; i++) {
            Component chk = parent.getComponent(i);
            if (chk == cmp)
                return true;
            // A visible one came first?  That would be the topmost...
            if (chk.isVisible())
                break;
        }

        return false;
    }



    /**
     * @return adapter for topmost client.
     */
    DTClient getClientInFront() {
        Container parent = fIsHeavy ? fHeavyContainer :
                                        (Container)fLightContainer;
        final int total = parent.getComponentCount();
        for (int i = 0; i < total; i++) {
            Component chk = parent.getComponent(i);
            if (chk.isVisible()) {
                // Found the topmost.
                DTClient client = 
                    DTFloatingFrame.clientInFloatingComponent(chk);
                return client;
            }
        }
        // No visible frame means every document is minimized or there are none.
        return null;
    }


    /**
     * Remove all documents.
     */
    public void removeAll() {
        // Only the frames are removed; the container itself and the current mode stay as they are.
        if (fIsHeavy)
            fHeavyContainer.removeAll();
        else
            fLightContainer.removeAll();

        // Act the same as remove(DTOccupant) to get rid of titlebars, etc.
        Iterator i = fFloatingFrames.iterator();
        while (i.hasNext()) {
            DTFloatingFrame dff = (DTFloatingFrame)i.next();
            dff.dispose();
            i.remove();
        }
    }






    void setLocation(DTClient client, DTLocation dloc) {
        setLocation(findFloatingFrame(client), dloc);
    }



    /**
     * Update a floating frame location based on the argument.
     */
    protected void setLocation(final DTFloatingFrame dff, DTLocation dloc) {

        // There are two paths. A minimized location for the selected client only hides it and
        // passes selection on. Anything else computes size, position and visibility and stores the
        // location on the client.
        DTClient client = dff.getClient();

        // Did we close our 'dock' tracking group so that this popped
        // up minimized?  This should position it over whatever is the 
        // currently-selected document group at the time.
        if (dloc != null && dloc.isMinimized() &&
            dff.getClient().isSelected())
        {

            // Don't change bounds, but mark it as hidden after minimized-state
            // of 'dloc' is reflected in 'client'.
            DTFloatingLocation floc = (DTFloatingLocation)
                                        dff.getClient().getLocation();

            // Now for real (min, non-max to persist after focus change).
            floc.setMinimized(true);

            // Hide the client.
            dff.getFloatingComponent().setVisible(false);
            // The client is deselected before selectTopMost so that selection goes to the next
            // visible frame; this one is already hidden and is passed over.
            dff.getClient().setSelected(false);

            // This will choose the next-topmost, if one exists, and give
            // it focus.
            selectTopMost();

            // Returns without touching the stored frame bounds; only the minimized flag changes.
            return;
        }

        // May be null.
        DTFloatingLocation floc = dloc instanceof DTFloatingLocation ?
            (DTFloatingLocation)dloc : null;

        Dimension myDims = getSize();

        // The pane is not laid out yet, so fall back to half the screen; for example, 1920x1080
        // gives 960x540.
        if (myDims.width <= 0 || myDims.height <= 0) {
            // This may be the case when setting up a floating thing in
            // the preferences/parent-group docking of ::getLocation().
            // We want to see what the size of the screen is.
            myDims = Toolkit.getDefaultToolkit().getScreenSize();
            myDims.width >>= 1;     // don't take up full screen, as for
            myDims.height >>= 1;    // editor - looks more like parenting
            
        }

        //////////////////////////
        // Take size of floating version that was stored when
        /////////////////////////
        boolean setAfter = 
                    client.maintainAspectRatio() &&
                    client.getLastUndockedLocation() != null;

        // These flags decide whether the undocked aspect ratio is applied further down. It is
        // applied only when the client keeps its aspect ratio and has an undocked location, and
        // either floc is its last docked location while the last location is floating, or floc
        // asks for neither an explicit nor a normalized size.
        boolean undockedForFirstTime =
                    client.getLastLocation() != null &&
                    !client.getLastLocation().isDocked() &&
                    floc == client.getLastDockedLocation();

        boolean explicitLoad = floc != null && (
                floc.isSizeInitialized());

        boolean sizeChangeWanted = floc != null &&
                (floc.isSizeInitialized() ||
                floc.hasNormalizedSize());

        // The default size is three quarters of the available area, at least 100 by 100. Example:
        // 960x540 gives 720x405, while a 120x80 pane gives 90x60, raised to 100x100. A new
        // location is created only when none was passed. A passed one with a normalized size is
        // scaled to myDims instead of taking the default.
        if (!explicitLoad) {
            //////////////////////////
            // NOTE: This initial size is used for a document made floating
            // even if the aspect ratio is queried in the undocked location.
            //////////////////////////
            Dimension D = new Dimension((3 * myDims.width) >> 2,
                            (3 * myDims.height) >> 2);
            if (D.width < MIN_INITIAL_WIDTH)
                D.width = MIN_INITIAL_WIDTH;
            if (D.height < MIN_INITIAL_HEIGHT)
                D.height = MIN_INITIAL_HEIGHT;
    
            if (floc == null)
                floc = new DTFloatingLocation(D.width, D.height, false);
            else
                if (!floc.isSizeInitialized())
                    if (floc.hasNormalizedSize()) {
                        floc.initializeSize(myDims);
                    } else
                        floc.setFrameSize(D);  // Need to initialize
        }


        // Set-up frame location.
        if (!floc.isLocationInitialized())
            if (floc.hasNormalizedLocation()) {
                // A location stored relative to the pane is converted with myDims; otherwise the
                // next cascade slot is used.
                floc.initializeLocation(myDims);
            }
            else {

                // Assume floc has proper width, but maybe negative x & y.
                Point F = getCascadeLocation(myDims, floc.getFrameSize());
                floc.setFrameLocation(F);
            }
        
        //////////////////////////
        // Take size of floating version that was stored when
        // docked if that had not been visible as a floating...
        //////////////////////////
        if (setAfter && (undockedForFirstTime || !sizeChangeWanted)) {

            int wid = floc.getFrameWidth();
            int hei = floc.getFrameHeight();
            int undockedWid = client.getLastUndockedLocation().getFrameWidth();
            int undockedHei = client.getLastUndockedLocation().getFrameHeight();

            // Compare aspect ratios by cross-multiplying, with some tolerance.
            int crossA = wid * undockedHei;
            // Aspect ratios are compared by cross-multiplying. The added terms give slack, so
            // ratios that differ only by rounding are left alone. Example: 720x405 against an
            // undocked 400x400 gives 288000 against 162000, well outside the slack.
            int crossB = hei * undockedWid;

            if (crossA > crossB + hei + undockedWid ||
                crossB > crossA + wid + undockedHei)
            {
                // Maintain area of initial bounds, with the undocked aspect ratio.
                int oldS = (int)Math.sqrt((double)(wid * hei));
                // Keep the area but take the undocked shape: oldS = sqrt(720*405) = 540 and newS =
                // 400, so the frame becomes 540x540.
                int newS = (int)Math.sqrt((double)(undockedWid * undockedHei));

                wid = (oldS * undockedWid) / newS;
                hei = (oldS * undockedHei) / newS;

                // Leaves a 5-pixel margin to the pane's right and bottom edges. Each clamp scales
                // the other side by the same factor, so the ratio survives; with maxX = 500, a
                // 540x540 frame becomes 500x500.
                int maxX = (myDims.width - floc.getFrameX()) - 5, maxY = 
                        (myDims.height - floc.getFrameY()) - 5;

                // Constrain to visible area.
                if (wid > maxX) {
                    hei = (hei * maxX) / wid;
                    wid = maxX;
                }
                if (hei > maxY) {
                    wid = (wid * maxY) / hei;
                    hei = maxY;
                }
            }

            floc.setFrameSize(wid, hei);
        }
        
        // At very least, ensure proper sizing, then position.
        floc.ensureVisible(myDims);

        // Reset.
        floc.setMaximized(false);

        // The container and frame are recorded, and maximized is cleared, before the location is
        // stored on the client below.
        floc.setContainer(fDocumentContainer);

        floc.setFrame(fDocumentContainer.getFrame());
        
        //////////////////////////
        // Now store/remember the location, then set bounds, then visibility
        // based on minimization.
        /////////////////////////
        dff.getClient().setLocation(floc);
        dff.getFloatingComponent().setBounds(floc.getFrameBounds());
        dff.getFloatingComponent().setVisible(!floc.isMinimized());
    }
        

    /**
     * Results undefined if not inside.
     */
    private DTFloatingFrame findFloatingFrame(DTClient client) {

        // Linear search is okay - small set.
        final int total = fFloatingFrames.size();
        for (int i = 0; i < total; i++) {
            DTFloatingFrame dff = (DTFloatingFrame)fFloatingFrames.get(i);
            if (dff.getClient() == client)
                return dff;
        }

        // Null when the client has no frame here. Callers use the result directly, so the client
        // must have been added first.
        return null;
    }


    /**
     * Start cascading molo documents over again.
     */
    void resetCascade() {
        fNextUpperLeft.setLocation(INITIAL_UPPER_LEFT);
    }



    /**
     * Get the next cascade position, starting over when the frame
     * would not fit in the panel.
     */
    protected Point getCascadeLocation(Dimension panelSize, Dimension frameSize) {

        // Reset position?
        if (fNextUpperLeft.x + frameSize.width > panelSize.width ||
            fNextUpperLeft.y + frameSize.height > panelSize.height)
            fNextUpperLeft.setLocation(INITIAL_UPPER_LEFT);

        // A copy is returned so callers cannot move the cursor. Example: with a panel 400 wide, a
        // frame 300 wide and the next x at 105, 105 + 300 > 400, so the cascade restarts at (5, 5)
        // and the following call starts at (25, 25).
        Point upperLeft = new Point(fNextUpperLeft);

        // Set the next one
        fNextUpperLeft.translate(CASCADE_OFFSET, CASCADE_OFFSET);

        return upperLeft;
    }






    /**
     * Compute the drop location for the given object and drop point.
     * @param droppedObject the object being dropped.
     * @param droppedOnX the x coordinate of the drop.
     * @param droppedOnY the y coordinate of the drop.
     * @param droppedLocation the location to reuse, if suitable.
     * @return the floating location with the frame bounds set.
     */
    public DTLocation getDropLocation(Object droppedObject, int droppedOnX,
        int droppedOnY, DTLocation droppedLocation) {
        DTClient client = (DTClient)droppedObject;

        // Was previously docked, floating-only, or roaming?
        DTFloatingLocation dloc = client.getLastFloatingInLocation(),
            dloc2;

        int width = 0, height = 0, wOffset = 0, hOffset = 0;    // proper defaults

        // Get floating-mode dimensions from last floating bounds.
        if (dloc != null) {
            width = dloc.getFrameWidth();
            height = dloc.getFrameHeight();
        } else {
            // Docked-Docked -- this does not have access to last-undock
            // coordinates from its own perspective.
            width = (getWidth()/3);
            // Without a last floating location, a third of the pane size is used; this is 0 if the
            // pane has no size yet.
            height = (getHeight()/3);
        }

        // The passed location is reused only if it is a floating location that is not external;
        // otherwise a new one is made.
        if (droppedLocation instanceof DTFloatingLocation &&
            !((DTFloatingLocation)droppedLocation).isExternal())
        {
            dloc2 = (DTFloatingLocation)droppedLocation;
        } else {
            dloc2 = new DTFloatingLocation(false);
        }

        // Place the frame centered horizontally on the drop point, just
        // below it, keeping the size it had before.
        dloc2.setFrameBounds(droppedOnX - (width>>1), droppedOnY+10, width, height);

        // The frame is centered horizontally on the drop point, 10 pixels below it. Example: a
        // 300x200 frame dropped at (200, 100) gets x 50, y 110, 300x200.
        return dloc2;
    }





    /**
     * @inheritDoc
     */
    public String getDropHint(Object droppedObject,
        DTLocation droppedLocation) {
        return DTDragUtilities.getToOutlineHint(droppedObject);
    }





    /**
     * Show the current location using an outline. 
     * @param dloc the location.
     */
    public void drawDropOutline(DTLocation dloc) {
        // Expects a DTFloatingLocation, such as getDropLocation returns.
        DTFloatingLocation floc = (DTFloatingLocation)dloc;
        DTDragUtilities.drawOutline(this, floc.getFrameX(), floc.getFrameY(), 
                                        floc.getFrameWidth(), floc.getFrameHeight(), true);
    }






    /**
     * @inheritDoc
     */
    public void drop(Object droppedObject, DTLocation droppedLocation)
    {
        DTClient client = (DTClient) droppedObject;

        // Perform the move.
        setLocation(client, droppedLocation);

        // Set selection so it looks nice with titlebar drawn.
        client.setSelected(true);
    }



    ///////////////////////////////
    // Drag and drop support so that moves can happen from one
    // floater to another.
    ///////////////////////////////



    void addDropTargetListener(DropTargetListener dl)
                                        throws TooManyListenersException {
        // Created lazily on the current container; setHeavy moves it to the new container on every
        // change of mode.
        if (fDropTarget == null) {
            fDropTarget = new DropTarget();
            // Component better stay the same.
            fDropTarget.setComponent(fIsHeavy ? fHeavyContainer : (Component)fLightContainer);
        }
        fDropTarget.addDropTargetListener(dl);
    }



    void removeDropTargetListener(DropTargetListener dl) {
        if (fDropTarget != null)
            fDropTarget.removeDropTargetListener(dl);
    }


    /**
     * @return DropTarget
     */
    public DropTarget getDropTarget() {
        return fDropTarget;
    }


    
    /**
     * Compare two documents so their Z-order is preserved while
     * moving them into heavy-weight container.
     */
    class ZOrderComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            DTFloatingFrame dff1 = (DTFloatingFrame)o1;
            DTFloatingFrame dff2 = (DTFloatingFrame)o2;

            // Was null-ed, didn't get the memo.
            if (fLightContainer == null)
                return 0;

            // Position 0 is the front of the layer, so a frame nearer the front compares as
            // smaller and sorts first.
            return(fLightContainer.getPosition(dff1.getFloatingComponent()) -
                   fLightContainer.getPosition(dff2.getFloatingComponent()));
        }
        public boolean equals(Object o) { return o instanceof ZOrderComparator; }
    }


    // Needed to ensure that document selection works on a
    // single-document-in-container basis.
    class LocalMouseListener extends MouseAdapter {


        /**
         * Attached to the container that holds the frames. A press deselects the front document
         * and gives the selection to the document container itself.
         */
        public void mousePressed(MouseEvent e) {

            // Deselect the current document, if any.
            DTClient curSel = getClientInFront();
            if (curSel != null)
                curSel.getInternalFrame().setSelected(false);

            // Take the focus for the pane.
            requestFocus();

            // Give the document container current selection.
            fDocumentContainer.setSelected(true, false);

            // The popup trigger is checked on both press and release because platforms differ on
            // which of the two events carries it.
            if (e.isPopupTrigger()) {
                showMenu(e);
                e.consume();
            }
        }

        /**
         * Facilitate firing off the popup menu.
         */
        public void mouseReleased(MouseEvent e) {

            if (e.isPopupTrigger()) {
                showMenu(e);
                e.consume();
            }
        }

        void showMenu(MouseEvent e) {
            Component src = (Component)e.getSource();
            MJPopupMenu pop = new MJPopupMenu();
            pop.add(fDocumentContainer.getCascadeAction());

            pop.add(fDocumentContainer.getMinimizeAllAction());

            pop.show(src, e.getX(), e.getY());
        }
    }



    /**
     * Implementation of controlled resize for window by dragging with keyboard.
     */
    private class KeyControlledResizer extends KeyControlledDragger
    {
        /**
         * Activate the dragger on the specified component.
         * @param invoker the component require focus.
         */
        public void activate(Component invoker)
        {
            super.activate(invoker);
            DTClient user = (DTClient)((DTInternalFrame)fInvoker).getOccupant();
            DTDragUtilities.setIsDraggingWithKeys(true);
            DTDragUtilities.showHint(fDocumentContainer.getFrame(), DTDragUtilities.getToResizeThis(user));
        }


        /**
         * Process key release.
         * @param cancelled true if the drag was cancelled.
         */
        public void deactivate(boolean cancelled)
        {
            super.deactivate(cancelled);
            DTDragUtilities.setIsDraggingWithKeys(false);
            DTDragUtilities.showHint(fDocumentContainer.getFrame(), null);
        }


        /**
         * Get cursor to use for resizing.
         * @return null so existing cursor is left in place.
         */
        protected Cursor getDragCursor()
        {
            return null;
        }


        /**
         * Get starting resize nib mouse position in screen coordinates.
         * @return the position in screen coordinates.
         */
        protected Point getDragStartPoint()
        {
            Point mousePoint = null;
            // NUDGE puts the start point 2 pixels inside the frame from the chosen corner or edge.
            // Corners are tried first, lower right preferred, then a point on a frame edge at the
            // pane's middle. The result is null when no corner or edge of the frame falls inside
            // the pane.
            final int NUDGE = 2;

            DTClient user = (DTClient)((DTInternalFrame)fInvoker).getOccupant();
            Component root = findFloatingFrame(user).getFloatingComponent();
            Rectangle visibleRect = new Rectangle(0, 0, getWidth(), getHeight());
            int lowerRightX = root.getX() + root.getWidth();
            int lowerRightY = root.getY() + root.getHeight();
            if (visibleRect.contains(lowerRightX, lowerRightY)) {
                mousePoint = new Point(lowerRightX - NUDGE, lowerRightY - NUDGE);
            } else if (visibleRect.contains(root.getX(), root.getY())) {
                mousePoint = new Point(root.getX() + NUDGE, root.getY() + NUDGE);
            } else if (visibleRect.contains(lowerRightX, root.getY())) {
                mousePoint = new Point(lowerRightX - NUDGE, root.getY() + NUDGE);
            } else if (visibleRect.contains(root.getX(), lowerRightY)) {
                mousePoint = new Point(root.getX() + NUDGE, lowerRightY - NUDGE);
            } else if (lowerRightX >= visibleRect.x + NUDGE &&
                lowerRightX <= visibleRect.x + visibleRect.width) {
                mousePoint = new Point(lowerRightX - NUDGE, (visibleRect.y + visibleRect.height) / 2);
            } else if (root.getX() >= visibleRect.x &&
                root.getX() <= visibleRect.x + visibleRect.width - NUDGE) {
                mousePoint = new Point(root.getX() + NUDGE, (visibleRect.y + visibleRect.height) / 2);
            } else if (lowerRightY >= visibleRect.y + NUDGE &&
                lowerRightY <= visibleRect.y + visibleRect.height) {
                mousePoint = new Point((visibleRect.x + visibleRect.width) / 2, lowerRightY - NUDGE);
            } else if (root.getY() >= visibleRect.y &&
                root.getY() <= visibleRect.y + visibleRect.height - NUDGE) {
                mousePoint = new Point((visibleRect.x + visibleRect.width) / 2, root.getY() + NUDGE);
            }
            // The point is in the coordinates of the frame's parent container and is converted to
            // screen coordinates for the dragger.
            if (mousePoint != null) {
                SwingUtilities.convertPointToScreen(mousePoint, root.getParent());
            }
            return mousePoint;
        }

    }



    /**
     * Implementation of controlled move for window by dragging with keyboard.
     */
    private class KeyControlledMover extends KeyControlledDragger
    {
        /**
         * Activate the dragger on the specified component.
         * @param invoker the component require focus.
         */
        public void activate(Component invoker)
        {
            super.activate(invoker);
            DTDragUtilities.setIsDraggingWithKeys(true);
        }


        /**
         * Process key release.
         * @param cancelled true if the drag was cancelled.
         */
        public void deactivate(boolean cancelled)
        {
            super.deactivate(cancelled);
            DTDragUtilities.setIsDraggingWithKeys(false);
        }


        /**
         * Get starting screen coordinate.
         * @return mid-point of title bar.
         */
        protected Point getDragStartPoint()
        {
            DTTitleBar titleBar = ((DTInternalFrame)fInvoker).getTitleBar();
            // The middle of the title bar, converted from fInvoker's coordinates, so the move
            // starts as if the title bar had been grabbed.
            Point mousePoint = new Point(titleBar.getWidth() / 2, titleBar.getHeight() / 2);
            SwingUtilities.convertPointToScreen(mousePoint, fInvoker);
            return mousePoint; 
        }
    }
    


    static Class containerClass, componentClass;



    static Class classForName(String s) {
        try {
        return Class.forName(s);
        } catch (ClassNotFoundException e) {
        	// Turns the checked exception into an Error, so the call fits inside the conditional
        	// expressions in toFront.
        	throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
