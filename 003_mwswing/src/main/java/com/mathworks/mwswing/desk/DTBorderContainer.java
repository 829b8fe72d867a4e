/*
 * Shows a center component with up to four edge bars around it in a BorderLayout. Minimized
 * occupants appear as buttons on the bar for their edge, and a maximized occupant's internal frame
 * covers the center. Hovering over a button, selecting it or selecting the occupant slides that
 * occupant's internal frame out over the center inside one shared panel; sliding it back is the
 * "furl". One Swing Timer drives both directions, with fUnfurledOccupant, fIsUnfurling, fIsFurling
 * and fOccupantWaitingToUnfurl holding the animation state, so a second occupant requested
 * mid-animation waits until the first has furled. Occupant property changes, button mouse
 * listeners and a toolkit-wide mouse-motion listener all feed initiateUnfurl and
 * furlUnfurledOccupant, while the drop-target methods map pointer positions near the sides to
 * edges and State snapshots edge and center occupants by name to and from XML.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MouseInputLatch;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.zip.DataFormatException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 *  a container that shows a center component and up to four edge bars at the
 *  north, south, east and west locations.  minimized occupants are shown as
 *  buttons on one of the edge bars; a maximized occupant fills the center.
 *  when hovering over or selecting an edge button the occupant's DTInternalFrame
 *  is unfurled over the center from that edge inside a separate panel which is
 *  kept invisible while nothing is unfurled.
 *
 *  when heavyweight clients have to be accommodated, heavyweight panels are used
 *  for the edges and the unfurled panel, and for the center of a nested container.
 */

class DTBorderContainer extends MJPanel implements DTContainer, PropertyChangeListener,
                                                   DTDropTarget, DTComponentBar.DragOffListener {
    /**
     * Source of policy queries (accommodateHeavyweightClients, unfurlFurlInstantly), of the
     * selection manager and of minimize/maximize requests; set once in the constructor.
     */
    private final Desktop fDesktop;

    // parent frame
    private DTMultipleClientFrame fFrame;

    // the group to which this container is attached, if any
    private DTGroup fGroup;

    // whether we are in an environment that needs heavyweight accommodation
    private boolean fAccommodateHeavyweights;

    // the subcomponents of this panel
    private Container fCenterContainer;
    // bars for the four edges, created on demand
    private DTComponentBar[] fEdgeBars = new DTComponentBar[MAX_EDGE_VALUE + 1];
    // this panel is where we temporarily put components when being unfurled, is heavyweight if using those
    private Container fUnfurledPanel;
    // component shown in the center of the container
    private Component fCenterComponent;

    // maps occupant to edge occupant
    private HashMap fEdgeOccupantMap = new HashMap();

    // currently maximized occupant, if any
    private DTOccupant fMaximizedOccupant;

    // animation state
    private Timer fFurlUnfurlTimer;
    /**
     * Time base for the unfurl fraction; continueFurl also reads it so that the distance an
     * interrupted unfurl had reached scales the furl.
     */
    private long fUnfurlStartTime;
    /**
     * Set by beginFurl; the time elapsed since it drives computeFurlFraction from 1 down to 0 over
     * FURL_DURATION.
     */
    private long fFurlStartTime;
    /**
     * Occupant to unfurl as soon as the current one has finished furling; replaced or cleared
     * through setWaitingToUnfurl so the previous waiting occupant's button is deselected.
     */
    private DTOccupant fOccupantWaitingToUnfurl;

    // currently unfurled occupant, if any
    // if animating then may not actually be visible
    private DTOccupant fUnfurledOccupant;
    /**
     * Tells the shared timer callback whether a tick steps an unfurl or a furl; beginFurl clears
     * it, which turns a running unfurl into a furl without restarting the timer.
     */
    private boolean fIsUnfurling;
    /**
     * True from beginFurl until completeFurl, so a second beginFurl while a furl is in progress
     * returns at once.
     */
    private boolean fIsFurling;
    /**
     * True only when the occupant was unfurled by hovering (the ButtonListener timer);
     * MouseExitListener furls only in that case, and clicking a button or selecting the unfurled
     * occupant sets it back to false.
     */
    private boolean fFurlUponMouseExit;

    /**
     * A single EdgeResizer behind a MouseInputLatch; beginUnfurl attaches it to the unfurled
     * internal frame and completeFurl detaches it, so only the frame currently shown can be
     * dragged to resize.
     */
    private MouseInputListener fEdgeListener = new MouseInputLatch(new EdgeResizer());
    /**
     * One listener shared by every edge button; addToEdge adds it and removeFromEdge removes it.
     */
    private MouseListener fButtonListener = new ButtonListener();
    /**
     * Registered with the Toolkit when the first edge occupant is added and removed when
     * fEdgeOccupantMap becomes empty, so global mouse-motion tracking runs only while at least one
     * edge button exists.
     */
    private AWTEventListener fMouseExitListener;

    // while a key controlled resize is active the unfurled panel is not laid out
    private boolean fBlockUnfurledLayout;

    /**
     * Pixels of the center always left uncovered by a stored frame size: a north/south frame in a
     * center 400 high is capped at 350.
     */
    private static final int UNFURLED_MARGIN = 50;
    /**
     * Timer period in milliseconds between animation steps; beginUnfurl also backdates the start
     * time by this much.
     */
    private static final int UNFURL_UPDATE_INTERVAL = 50;
    /**
     * Unfurl length in milliseconds; with the 0.333 power curve, 50 ms gives (50/400)^0.333, about
     * 0.5, so the panel is already half out on the first step.
     */
    private static final int UNFURL_DURATION = 400;
    /**
     * Furl length in milliseconds; the furl is linear, so after 125 ms the fraction is 0.5.
     */
    private static final int FURL_DURATION = 250;
    /**
     * Milliseconds the pointer must stay on an edge button before ButtonListener unfurls its
     * occupant.
     */
    private static final int HOVER_UNFURL_DELAY = 750;
    /**
     * Used when no width is stored for an east/west occupant: a center 900 wide gives (int)(900 *
     * 0.333) = 299.
     */
    private static final float DEFAULT_UNFURLED_WIDTH_FRACTION = 0.333f;
    /**
     * Used when no height is stored for a north/south occupant: a center 600 high gives 300.
     */
    private static final float DEFAULT_UNFURLED_HEIGHT_FRACTION = 0.5f;
    /**
     * Width is the length along a bar and height its thickness; outlines on the east and west
     * sides swap the two.
     */
    private static final Dimension DROP_OUTLINE_SIZE = new Dimension(75, 20);

    /**
     * Order matters: State indexes EDGE_TAG with the same positions, so EDGES[i] is saved and read
     * under EDGE_TAG[i].
     */
    private static final int[] EDGES = new int[] {
        SwingConstants.NORTH,
        SwingConstants.SOUTH,
        SwingConstants.EAST,
        SwingConstants.WEST
    };
    /**
     * SwingConstants edge values are used directly as array indices into fEdgeBars and
     * State.iEdgeOccupants, so those arrays are sized to the largest value plus one and their
     * unused slots stay null.
     */
    private static final int MAX_EDGE_VALUE = Math.max(SwingConstants.NORTH,
            Math.max(SwingConstants.SOUTH, Math.max(SwingConstants.EAST, SwingConstants.WEST)));

    /**
     * Root element name of the saved state; State(SimpleElement) asserts it, and it is visible to
     * the package so callers can recognise the element.
     */
    static final String BORDERS_TAG = "Borders";
    /**
     * Child element names that OccupantState.create maps back to GroupState, DocumentsState and
     * ViewState when reading.
     */
    private static final String GROUP_TAG = "Group";
    private static final String DOCUMENTS_TAG = "Documents";
    private static final String VIEW_TAG = "View";
    /**
     * Attribute names written by OccupantState.toXML; when reading, a missing Name attribute falls
     * back to the Title value.
     */
    private static final String NAME_ATTRIBUTE = "Name";
    private static final String TITLE_ATTRIBUTE = "Title";

    /**
     * Outer container with no group; in heavyweight mode it gets heavyweight edge panels around a
     * lightweight center.
     */
    DTBorderContainer(Desktop desktop, DTMultipleClientFrame frame) {
        this(desktop, frame, null);
    }

    /**
     * A non-null group makes this a nested container; it changes the heavyweight panel choice in
     * addComponents and is the group name passed when ViewState looks up singletons.
     */
    DTBorderContainer(Desktop desktop, DTMultipleClientFrame frame, DTGroup group) {
        fDesktop = desktop;
        fFrame = frame;
        fGroup = group;

        setName("DesktopBorderContainer"); //NON-NLS
        setLayout(new BorderLayout());
        // Must be read before addComponents, which picks heavyweight or lightweight panels from
        // it.
        fAccommodateHeavyweights = fDesktop.accommodateHeavyweightClients();
        addComponents();

        // One timer serves both directions; ticks that arrive after nothing is unfurled do
        // nothing.
        fFurlUnfurlTimer = new Timer(UNFURL_UPDATE_INTERVAL,
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (fUnfurledOccupant != null) {
                        if (fIsUnfurling) {
                            continueUnfurl();
                        } else {
                            continueFurl();
                        }
                    }
                }
            }
        );
        // With no initial delay the first step runs as soon as the timer starts instead of one
        // period later.
        fFurlUnfurlTimer.setInitialDelay(0);
    }

    /**
     * Builds the child hierarchy; the instanceof checks reuse panels that already exist and are of
     * the right kind, and edge bars already created are put back into their border slots.
     */
    private void addComponents() {
        if (fAccommodateHeavyweights) {
            if (fGroup == null) {
                // outer container, put in our four edges
                for (int idx = 0; idx < EDGES.length; idx++) {
                    int edge = EDGES[idx];
                    // In outer heavyweight mode each border slot holds a HeavyPanel; getEdgeBar
                    // later finds it through getComponentFromConstraints and places the bar inside
                    // it instead of directly in this container.
                    Panel p = new HeavyPanel();
                    p.setLayout(new BorderLayout());
                    add(p, getConstraintsForEdge(edge));
                    if (fEdgeBars[edge] != null) {
                        p.add(fEdgeBars[edge], BorderLayout.CENTER);
                    }
                }
                if (!(fCenterContainer instanceof LightCenterContainer)) {
                    fCenterContainer = new LightCenterContainer();
                }
            } else {
                // nested container, uses a heavyweight center
                fCenterContainer = new LightCenterContainer();
                if (!(fCenterContainer instanceof HeavyCenterContainer)) {
                    fCenterContainer = new HeavyCenterContainer();
                }
            }
            // With heavyweight clients the sliding panel is itself heavyweight, because a
            // lightweight panel cannot paint over heavyweight content beneath it.
            if (!(fUnfurledPanel instanceof HeavyPanel)) {
                fUnfurledPanel = new HeavyPanel();
            }
        } else {
            if (!(fCenterContainer instanceof LightCenterContainer)) {
                fCenterContainer = new LightCenterContainer();
            }
            if (!(fUnfurledPanel instanceof MJPanel)) {
                fUnfurledPanel = new MJPanel();
            }
        }

        // Edge bars that exist but have no parent go straight into this container's border slots;
        // in outer heavyweight mode they were already placed inside the HeavyPanels above, so they
        // are skipped here.
        for (int idx = 0; idx < EDGES.length; idx++) {
            int edge = EDGES[idx];
            if (fEdgeBars[edge] != null && fEdgeBars[edge].getParent() == null) {
                add(fEdgeBars[edge], getConstraintsForEdge(edge));
            }
        }

        // The UnfurledComponentListener records resizes of this panel as the occupant's frame
        // size.
        fUnfurledPanel.setLayout(new BorderLayout());
        fUnfurledPanel.addComponentListener(new UnfurledComponentListener());
        // Starts hidden; continueUnfurl shows it after giving it bounds.
        fUnfurledPanel.setVisible(false);
        // Added before the center component and before any maximized frame, so it has the lower
        // index and therefore paints above them in the center container's z-order.
        fCenterContainer.add(fUnfurledPanel);

        if (fCenterComponent != null) {
            fCenterContainer.add(fCenterComponent);
        }
        // The center container fills the BorderLayout center; its null layout defers all
        // positioning to layoutCenterContainer.
        add(fCenterContainer, BorderLayout.CENTER);
    }

    /**
     * removeAll drops the direct children, including the center container and any HeavyPanels; the
     * center component and the edge bars are then detached from their nested parents so
     * addComponents can add them again.
     */
    private void removeComponents() {
        removeAll();
        if (fCenterComponent != null) {
            fCenterContainer.remove(fCenterComponent);
        }

        for (int idx = 0; idx < EDGES.length; idx++) {
            DTComponentBar edgeBar = fEdgeBars[EDGES[idx]];
            if (edgeBar != null && edgeBar.getParent() != null) {
                edgeBar.getParent().remove(edgeBar);
            }
        }
    }

    DTFrame getFrame() {
        return fFrame;
    }

    // takes a DTFrame, which must be a DTMultipleClientFrame
    void setFrame(DTFrame frame) {
        // Only DTMultipleClientFrame or null is accepted, because fFrame is later used for
        // addClient, addGroup, addDocuments and getSharedDocuments.
        assert frame == null || frame instanceof DTMultipleClientFrame;
        fFrame = (DTMultipleClientFrame)frame;
    }

    /**
     * Replaces the component that fills the center; passing the current component again does
     * nothing, and null just removes the old one.
     */
    void setCenterComponent(Component component) {
        if (component == fCenterComponent) {
            return;
        }
        if (fCenterComponent != null) {
            fCenterContainer.remove(fCenterComponent);
        }
        if (component != null) {
            fCenterContainer.add(component);
        }
        fCenterComponent = component;
    }

    Component getCenterComponent() {
        return fCenterComponent;
    }

    /**
     * Places an occupant: a non-border location is replaced by one at the west edge, CENTER makes
     * it maximized, and any other edge gets a button on that edge's bar.
     */
    public void add(DTOccupant occupant, DTLocation location) {
        if (!(location instanceof DTBorderLocation)) {
            location = new DTBorderLocation(SwingConstants.WEST);
        }
        if (location.getEdge() == SwingConstants.CENTER) {
            // At most one occupant is maximized; the center component is hidden because the
            // internal frame covers it.
            assert fMaximizedOccupant == null;
            if (fCenterComponent != null) {
                fCenterComponent.setVisible(false);
            }

            fMaximizedOccupant = occupant;
            DTInternalFrame internalFrame = occupant.getInternalFrame();
            // Shows the title bar and border and disables title-bar dragging, while keeping the
            // maximize button because this is the maximized case.
            configureInternalFrame(internalFrame, true);
            fCenterContainer.add(internalFrame);
        } else {
            // we are a minimized client or a minimized group, or perhaps minimized documents
            int edge = location.getEdge();
            EdgeOccupant edgeOccupant = new EdgeOccupant(occupant, edge);
            // The map entry is created before the button is added; remove, propertyChange and
            // initiateUnfurl reach the button's action through this map.
            fEdgeOccupantMap.put(occupant, edgeOccupant);
            addToEdge(edgeOccupant);
            if (fMouseExitListener == null) {
                // we need to listen globally so we will see whatever mouse moves get away from us
                fMouseExitListener = new MouseExitListener();
                Toolkit.getDefaultToolkit().addAWTEventListener(fMouseExitListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
            }
        }

        // propertyChange then reacts to selection and title changes from this occupant.
        occupant.addPropertyListener(this);

        revalidate();
        repaint();

        // The location is bound to this frame and container only after the component is in place,
        // and the occupant receives the location last.
        location.setFrame(fFrame);
        location.setContainer(this);
        occupant.setLocation(location);

        if (occupant.isSelected() && location.getEdge() != SwingConstants.CENTER) {
            // a selected occupant added to an edge is unfurled right away
            EdgeOccupant edgeOccupant = (EdgeOccupant)fEdgeOccupantMap.get(occupant);
            if (edgeOccupant != null) {
                // Marks the button selected so its toggle state matches the unfurl that follows.
                edgeOccupant.iAction.setSelected(true);
            }
            initiateUnfurl(occupant);
        }
    }

    /**
     * Reverses add: a maximized occupant gets its frame back and the center component is shown
     * again, while an edge occupant loses its button and any unfurl or wait involving it.
     */
    public void remove(DTOccupant occupant) {
        if (!(occupant.getLocation() instanceof DTBorderLocation)) {
            // then we probably have nothing to do with this anyway
            return;
        }
        if (occupant.getLocation().getEdge() == SwingConstants.CENTER) {
            if (occupant == fMaximizedOccupant) {
                DTInternalFrame internalFrame = occupant.getInternalFrame();
                // Gives the frame back title-bar dragging and maximizing before it leaves the
                // center.
                restoreInternalFrame(internalFrame);
                fCenterContainer.remove(internalFrame);
                if (fCenterComponent != null) {
                    fCenterComponent.setVisible(true);
                }

                fMaximizedOccupant = null;
            }
        } else {
            // we are currently minimized to an edge
            EdgeOccupant edgeOccupant = (EdgeOccupant)fEdgeOccupantMap.remove(occupant);
            if (edgeOccupant == null) {
                // not added like we expected
                return;
            }

            removeFromEdge(edgeOccupant);

            if (occupant == fUnfurledOccupant) {
                // stop any animation and furl immediately
                fFurlUnfurlTimer.stop();
                // completeFurl runs with no animation: it clears fUnfurledOccupant, hides the
                // panel and takes the internal frame out of it, because the occupant is leaving
                // this container.
                completeFurl();

                //the moving occupant was the unfurled occupant set the waiting to unfurl to empty
                setWaitingToUnfurl(null);
            } else if (occupant == fOccupantWaitingToUnfurl) {
                //the moving occupant was the occupant waiting to unfurl set the waiting occupant to empty
                setWaitingToUnfurl(null);
            }

            // Once the last edge occupant is gone the global listener is dropped; add registers a
            // new one when the next edge occupant arrives.
            if (fEdgeOccupantMap.size() == 0) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseExitListener);
                fMouseExitListener = null;
            }
        }

        // Stops receiving the occupant's property changes before its location is cleared.
        occupant.removePropertyListener(this);
        revalidate();
        repaint();

        // finally leave ourselves
        occupant.getLocation().setContainer(null);
        occupant.setLocation(null);
    }

    /* implementation of DTContainer */
    public void replaceChild(Component old, Component replacement) {
    }

    /* implementation of DTContainer */
    public DTSelectable getNext(DTSelectable child, boolean switchAppWindows) {
        return null;
    }

    /* implementation of DTContainer */
    public DTSelectable getPrevious(DTSelectable child, boolean switchAppWindows) {
        return null;
    }

    /**
     * Bringing an edge occupant to the front unfurls it; for the maximized occupant, or one that
     * is already unfurled, nothing happens.
     */
    public void toFront(DTOccupant occupant, DTContainer.Scope scope) {
        if (occupant != fMaximizedOccupant && occupant != fUnfurledOccupant) {
            initiateUnfurl(occupant);
        }
    }

    /**
     * Occupants here are never moved with the keyboard; startKeyMove is accordingly empty.
     */
    public boolean canMoveWithKeys(DTOccupant occupant) {
        return false;
    }

    public void startKeyMove(DTOccupant occupant) {
    }

    /**
     * Maximized occupants fill the center and have no free side, so only edge occupants qualify.
     */
    public boolean canResizeWithKeys(DTOccupant occupant) {
        // only occupants on an edge can be resized
        return occupant.getLocation().getEdge() != SwingConstants.CENTER;
    }

    /**
     * The resizer sets fBlockUnfurledLayout while active so layoutCenterContainer does not snap
     * the panel back during the resize.
     */
    public void startKeyResize(DTOccupant occupant) {
        new KeyControlledResizer().activate(occupant, this);
    }

    /* implementation of DTContainer */
    public void revealCenterComponent() {
        // Furls any unfurled occupant first, then asks the desktop to un-maximize the maximized
        // occupant, so nothing covers the center component.
        furlUnfurledOccupant();
        if (fMaximizedOccupant != null) {
            fDesktop.setOccupantMaximized(fMaximizedOccupant, false);
        }
    }

    DTOccupant getUnfurledOccupant() {
        return fUnfurledOccupant;
    }

    /**
     * Starts a furl when something is unfurled and either no animation runs (fully open) or an
     * unfurl is running (it is reversed); a furl already in progress is left alone.
     */
    void furlUnfurledOccupant() {
        if (fUnfurledOccupant != null && (!fFurlUnfurlTimer.isRunning() || fIsUnfurling)) {
            beginFurl();
        }
    }

    /**
     * Evaluated at every step, because the north-edge test depends on whichever occupant is
     * unfurled at that moment.
     */
    private boolean unfurlFurlInstantly() {
        // no animation when the desktop asks for it, or with heavyweights on the Mac
        // or for an occupant on the top edge
        return fDesktop.unfurlFurlInstantly() || (fAccommodateHeavyweights
                && (PlatformInfo.isMacintosh() || (fUnfurledOccupant != null && fUnfurledOccupant.getLocation().getEdge() == SwingConstants.NORTH)));
    }

    /**
     * Requests for the occupant already unfurled or already waiting are ignored; otherwise it
     * either unfurls now or waits behind a furl of the current occupant.
     */
    private void initiateUnfurl(final DTOccupant occupant) {
        if (occupant == fUnfurledOccupant || occupant == fOccupantWaitingToUnfurl) {
            return;
        }

        // While a furl or unfurl is animating, the new occupant waits. beginFurl turns an unfurl
        // into a furl starting now (a running furl goes on). The waiting one is unfurled from
        // continueFurl once the fraction reaches 0.
        if (fFurlUnfurlTimer.isRunning()) {
            setWaitingToUnfurl(occupant);
            beginFurl();

            //setting the previous occupant unselected
            EdgeOccupant edgeOccupant = (EdgeOccupant)fEdgeOccupantMap.get(fUnfurledOccupant);
            if (edgeOccupant != null) {
                edgeOccupant.iAction.setSelected(false);
            }
        } else if (fUnfurledOccupant != null) {
            // Something is fully unfurled and idle: the new occupant waits while it furls, and
            // beginFurl deselects the old occupant's button.
            setWaitingToUnfurl(occupant);
            beginFurl();
        } else {
            // Nothing is unfurled or animating, which is exactly what beginUnfurl asserts.
            beginUnfurl(occupant);
        }
    }

    /**
     * Starts sliding an occupant out: it resolves the frame size, puts the internal frame in the
     * hidden panel, and either steps once instantly or starts the timer.
     */
    private void beginUnfurl(final DTOccupant occupant) {
        assert fUnfurledOccupant == null;
        assert !fFurlUnfurlTimer.isRunning();

        fUnfurledOccupant = occupant;

        // prepareToShow is called before the internal frame is fetched and configured.
        occupant.prepareToShow();
        DTInternalFrame internalFrame = occupant.getInternalFrame();
        configureInternalFrame(internalFrame, false);
        internalFrame.setTitleBarMaximizeAllowed(false);
        // Lets the user drag the frame's inner side to resize it, through the shared EdgeResizer.
        internalFrame.addMouseListener(fEdgeListener);
        internalFrame.addMouseMotionListener(fEdgeListener);

        // The size clamp uses the center component's size when there is one, otherwise this whole
        // container's size.
        Dimension centerSize;
        if (fCenterComponent != null) {
            centerSize = fCenterComponent.getSize();
        } else {
            centerSize = getSize();
        }

        // A frame dimension of -1 means unset: it falls back to the size from the last nested
        // location, then to the default fraction, and an explicit size is clamped to leave
        // UNFURLED_MARGIN. For example a west occupant with no size in a center 600 wide gets 199,
        // while a stored 700 is cut to 550.
        DTLocation location = occupant.getLocation();
        Dimension frameSize = location.getFrameSize();
        switch (location.getEdge()) {
            case SwingConstants.NORTH:
            case SwingConstants.SOUTH:
                if (frameSize.height == -1 && occupant.getLastNestedLocation() != null) {
                    frameSize.height = occupant.getLastNestedLocation().getFrameHeight();
                }
                if (frameSize.height == -1) {
                    frameSize.height = (int)(centerSize.height * DEFAULT_UNFURLED_HEIGHT_FRACTION);
                } else if (frameSize.height > centerSize.height - UNFURLED_MARGIN) {
                    frameSize.height = centerSize.height - UNFURLED_MARGIN;
                }
                break;
            case SwingConstants.EAST:
            case SwingConstants.WEST:
                if (frameSize.width == -1 && occupant.getLastNestedLocation() != null) {
                    frameSize.width = occupant.getLastNestedLocation().getFrameWidth();
                }
                if (frameSize.width == -1) {
                    frameSize.width = (int)(centerSize.width * DEFAULT_UNFURLED_WIDTH_FRACTION);
                } else if (frameSize.width > centerSize.width - UNFURLED_MARGIN) {
                    frameSize.width = centerSize.width - UNFURLED_MARGIN;
                }
                break;
        }
        // Writes the resolved size back, because continueUnfurl and layoutCenterContainer read the
        // size from the location.
        location.setFrameSize(frameSize);

        occupant.locationChanged();

        // The frame goes into the still-hidden panel; continueUnfurl reveals it.
        fUnfurledPanel.add(internalFrame, BorderLayout.CENTER);

        // start one update interval in the past so the first step already shows something
        fUnfurlStartTime = System.currentTimeMillis() - UNFURL_UPDATE_INTERVAL;
        fIsUnfurling = true;
        // In instant mode continueUnfurl computes fraction 1, shows the panel fully and completes
        // the unfurl without ever starting the timer.
        if (unfurlFurlInstantly()) {
            continueUnfurl();
        } else {
            fFurlUnfurlTimer.start();
        }
    }

    /**
     * One unfurl step: computes how far out the panel should be from the time elapsed, places it,
     * shows it on the first step and finishes at fraction 1.
     */
    private void continueUnfurl() {
        assert fUnfurledOccupant != null;

        // calculate animation to know how much to show it
        long elapsedTime = System.currentTimeMillis() - fUnfurlStartTime;
        float fraction = computeUnfurlFraction(elapsedTime);
        // Past UNFURL_DURATION the curve exceeds 1; clamping ends the animation exactly at 1.0,
        // which the completion check below relies on.
        if (fraction > 1.0f) {
            fraction = 1.0f;
        }

        DTLocation location = fUnfurledOccupant.getLocation();
        // Bounds come from the center container's current size, so a container resized
        // mid-animation is followed on the next step.
        Rectangle bounds = getUnfurledBounds(
            fCenterContainer.getSize(),
            location.getFrameSize(),
            location.getEdge(),
            fraction);
        fUnfurledPanel.setBounds(bounds);
        // The panel becomes visible only once it has real bounds, so it first appears at its
        // partial position.
        if (!fUnfurledPanel.isVisible()) {
            // make it visible now
            fUnfurledPanel.setVisible(true);

            // The internal frame is laid out and repainted once, when the panel first becomes
            // visible.
            fUnfurledOccupant.getInternalFrame().revalidate();
            fUnfurledOccupant.getInternalFrame().repaint();
        }

        if (fraction == 1.0f) {
            // all done
            completeUnfurl();
        }
    }

    /**
     * Returns elapsed/400 raised to 0.333, a curve that starts fast and slows down: 50 ms gives
     * about 0.5, 100 ms about 0.63 and 400 ms gives 1. Instant mode returns 1 straight away, and
     * callers clamp values above 1.
     */
    private float computeUnfurlFraction(long elapsedTime) {
        if (unfurlFurlInstantly()) {
            return 1.0f;
        }

        float fraction = (float)Math.pow(elapsedTime / (double)UNFURL_DURATION, 0.333);
        return fraction;
    }

    /**
     * Linear from 1 to 0 over FURL_DURATION, floored at 0: 100 ms gives 0.6 and 300 ms gives 0.
     * Instant mode returns 0 straight away.
     */
    private float computeFurlFraction(long elapsedTime) {
        if (unfurlFurlInstantly()) {
            return 0.0f;
        }

        float fraction = 1.0f - (float)(elapsedTime) / (float)(FURL_DURATION);
        if (fraction < 0.0f) {
            fraction = 0.0f;
        }
        return fraction;
    }

    /**
     * Stops the timer; a group's on-top singletons, hidden by beginFurl during animation, are
     * shown again once it is fully out.
     */
    private void completeUnfurl() {
        fFurlUnfurlTimer.stop();
        if (fUnfurledOccupant instanceof DTGroup) {
            ((DTGroup)fUnfurledOccupant).setOnTopSingletonsVisible(true);
        }
    }

    /**
     * Switches to furling: it returns early if a furl is already underway, otherwise it records
     * the start time, hands selection back if needed, deselects the button and drives the furl
     * instantly or by the timer.
     */
    private void beginFurl() {
        assert fUnfurledOccupant != null;
        if (fIsFurling || (fFurlUnfurlTimer.isRunning() && !fIsUnfurling)) {
            return;
        }

        // Clearing fIsUnfurling here is what makes a running timer step the furl instead of the
        // unfurl.
        fFurlStartTime = System.currentTimeMillis();
        fIsFurling = true;
        fIsUnfurling = false;

        if (fUnfurledOccupant instanceof DTGroup) {
            // hide singletons during animation
            ((DTGroup)fUnfurledOccupant).setOnTopSingletonsVisible(false);
        }

        // When no other occupant is waiting, or the occupant was opened only by hovering,
        // selection passes to the client previously selected in the frame, unless that client also
        // sits on an edge; either way this occupant ends up deselected.
        if (fUnfurledOccupant.isSelected()) {
            if (fOccupantWaitingToUnfurl == null || fFurlUponMouseExit) {
                // the unfurling occupant was selected so when it goes away select the
                // previously selected in frame to pass off focus
                DTClient previousContainer = fDesktop.getSelectionManager().getPreviousSelectedInFrame(fFrame);
                fUnfurledOccupant.setSelected(false);
                if (previousContainer != null) {
                    // do not select a client that is itself on an edge
                    if (!(previousContainer.getLocation() instanceof DTBorderLocation)) {
                        previousContainer.setSelected(true);
                    }
                }
            }

            // OK now deselect this occupant
            fUnfurledOccupant.setSelected(false);
        }

        //unselecting the corresponding action
        EdgeOccupant edgeOccupant = (EdgeOccupant)fEdgeOccupantMap.get(fUnfurledOccupant);
        // The button stops showing as selected as soon as the furl begins.
        if (edgeOccupant != null) {
            edgeOccupant.iAction.setSelected(false);
        }

        if (unfurlFurlInstantly()) {
            // we checked above that we can start, so calling this will complete right away
            continueFurl();
        } else if (!fFurlUnfurlTimer.isRunning()) {
            fFurlUnfurlTimer.start();
        }
    }

    /**
     * One furl step: the panel's visible fraction is the unfurl progress times the furl progress,
     * and reaching 0 finishes the furl and starts any waiting occupant.
     */
    private void continueFurl() {
        assert fUnfurledOccupant != null;

        // an interrupted unfurl furls back from the fraction it had reached
        long elapsedTime = System.currentTimeMillis() - fUnfurlStartTime;
        float fraction;
        // Once the unfurl has had its full duration its factor is 1; otherwise the unfurl curve is
        // evaluated at the current time.
        if (elapsedTime >= UNFURL_DURATION) {
            fraction = 1.0f;
        } else {
            fraction = computeUnfurlFraction(elapsedTime);
        }

        // For example, an unfurl started 150 ms ago (about 0.72) times a furl started 100 ms ago
        // (0.6) leaves about 0.43 of the panel showing.
        fraction = fraction * computeFurlFraction(System.currentTimeMillis() - fFurlStartTime);

        DTLocation location = fUnfurledOccupant.getLocation();
        Rectangle bounds = getUnfurledBounds(
            fCenterContainer.getSize(),
            location.getFrameSize(),
            location.getEdge(),
            fraction);
        fUnfurledPanel.setBounds(bounds);

        // Exactly 0 comes from the floor in computeFurlFraction or from instant mode.
        if (fraction == 0.0f) {
            // all done
            fFurlUnfurlTimer.stop();
            completeFurl();

            if (fOccupantWaitingToUnfurl != null) {
                // completeFurl has just cleared fUnfurledOccupant and the timer is stopped, so
                // beginUnfurl's assertions hold. The field is cleared directly instead of through
                // setWaitingToUnfurl so the new occupant's button stays selected.
                beginUnfurl(fOccupantWaitingToUnfurl);
                fOccupantWaitingToUnfurl = null;
            }
        }
    }

    /**
     * State is cleared before any component work, so listeners triggered by hiding or removing the
     * frame already see nothing unfurled; the frame then gets back its dragging and maximize
     * permissions.
     */
    private void completeFurl() {
        assert fUnfurledOccupant != null;

        DTOccupant occupant = fUnfurledOccupant;
        fUnfurledOccupant = null;
        fIsFurling = false;

        fUnfurledPanel.setVisible(false);
        DTInternalFrame internalFrame = occupant.getInternalFrame();
        fUnfurledPanel.remove(internalFrame);
        internalFrame.removeMouseListener(fEdgeListener);
        internalFrame.removeMouseMotionListener(fEdgeListener);
        restoreInternalFrame(internalFrame);

        revalidate();
        repaint();
    }

    /**
     * Whenever the waiting occupant is replaced or cleared, the previous one's button is
     * deselected, since it will no longer be unfurled.
     */
    private void setWaitingToUnfurl(DTOccupant waitingOccupant) {
        if (fOccupantWaitingToUnfurl != null) {
            EdgeOccupant edgeOccupant = (EdgeOccupant)fEdgeOccupantMap.get(fOccupantWaitingToUnfurl);
            if (edgeOccupant != null) {
                edgeOccupant.iAction.setSelected(false);
            }
        }

        fOccupantWaitingToUnfurl = waitingOccupant;
    }

    /**
     * Anchors the panel to the edge, spanning the container's full length along it, and offsets it
     * so that `fraction` of its depth is inside. For example, west with width 300 and fraction 0.5
     * gives x = -150; east in a container 900 wide gives x = 750; north at fraction 0 puts the
     * panel fully above the top.
     */
    private Rectangle getUnfurledBounds(Dimension containerSize, Dimension frameSize, int edge, float fraction) {
        Rectangle bounds = new Rectangle(0, 0, frameSize.width, frameSize.height);
        switch (edge) {
            case SwingConstants.NORTH:
                bounds.width = containerSize.width;
                bounds.y = (int)(bounds.height * (fraction - 1.0f));
                break;
            case SwingConstants.SOUTH:
                bounds.width = containerSize.width;
                bounds.y = (int)(containerSize.height - fraction * bounds.height);
                break;
            case SwingConstants.EAST:
                bounds.height = containerSize.height;
                bounds.x = (int)(containerSize.width - fraction * bounds.width);
                break;
            case SwingConstants.WEST:
                bounds.height = containerSize.height;
                bounds.x = (int)(bounds.width * (fraction - 1.0f));
                break;
            default:
                // CENTER or any non-edge value is rejected; callers pass only the edge of an edge
                // occupant.
                throw new IllegalArgumentException("Invalid edge = " + edge); //NON-NLS
        }
        return bounds;
    }

    /**
     * Reacts to occupant events: selection changes drive unfurl and furl, and title changes
     * relabel edge buttons.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        DTOccupant occupant = (DTOccupant)evt.getSource();
        // Any selection change of the maximized occupant, whether on or off, furls whatever is
        // unfurled over it.
        if (occupant == fMaximizedOccupant) {
            // only care about selection
            if (evt.getPropertyName() == "Occupant Selected") {
                furlUnfurledOccupant();
            }
        } else {
            if (evt.getPropertyName() == "Occupant Selected") {
                // The new value is unboxed to a Boolean; a selected edge occupant that is not yet
                // unfurled gets its button selected and is unfurled.
                if ((Boolean)evt.getNewValue()) {
                    if (occupant == fUnfurledOccupant) {
                        // already unfurled, keep it open when the mouse leaves
                        fFurlUponMouseExit = false;
                    } else {
                        // select our button and unfurl
                        EdgeOccupant edgeOccupant = (EdgeOccupant)fEdgeOccupantMap.get(occupant);

                        if (edgeOccupant != null) {
                            edgeOccupant.iAction.setSelected(true);
                        }
                        initiateUnfurl(occupant);
                    }
                } else if (occupant == fUnfurledOccupant && occupant instanceof DTClient) {
                    DTGroup group = ((DTClient)occupant).getGroup();
                    DTClient selection = fDesktop.getSelectionManager().getSelectedClient();

                    if (occupant == fUnfurledOccupant && group != null && group.isSelected() && fFrame != null
                            && fFrame.isActive()
                            && (selection == null || selection.getGroup() == group)) {
                        furlUnfurledOccupant();
                    }
                }
            } else if (evt.getPropertyName() == DTClientProperty.TITLE.toString()
                || evt.getPropertyName() == DTClientProperty.SHORT_TITLE.toString()) {
                // Title and short-title changes update the button text with the occupant's
                // constrained title.
                EdgeOccupant edgeOccupant = (EdgeOccupant)fEdgeOccupantMap.get(occupant);

                if (edgeOccupant != null) {
                    edgeOccupant.iAction.setName(occupant.getConstrainedTitle());
                }
            }
        }
    }

    /**
     * Sets up a frame for this container: title bar and border shown and no title-bar dragging.
     */
    private static void configureInternalFrame(DTInternalFrame internalFrame, boolean maximized) {
        internalFrame.setTitleBarVisible(true);
        internalFrame.setBorderVisible(true);
        internalFrame.setTitleBarDragAllowed(false);
        if (!maximized) {
            // only a maximized frame keeps its maximize button
            internalFrame.setTitleBarMaximizeAllowed(false);
        }
    }

    /**
     * Returns the dragging and maximize permissions that configureInternalFrame and beginUnfurl
     * took away, before the frame leaves this container.
     */
    private static void restoreInternalFrame(DTInternalFrame internalFrame) {
        internalFrame.setTitleBarDragAllowed(true);
        internalFrame.setTitleBarMaximizeAllowed(true);
    }

    /**
     * Reads the occupants back from the buttons in bar order, through each button's
     * UnfurlFurlAction; that order is what State saves. An edge without a bar yields an empty
     * array.
     */
    private DTOccupant[] getEdgeOccupants(int edge) {
        DTOccupant[] occupants;
        DTComponentBar bar = fEdgeBars[edge];
        if (bar == null) {
            occupants = new DTOccupant[0];
        } else {
            occupants = new DTOccupant[bar.getComponentCount()];
            int i = 0;
            for (Component c: bar) {
                occupants[i++] = ((UnfurlFurlAction)((DTEdgeButton)c).getAction()).iOccupant;
            }
        }
        return occupants;
    }

    /**
     * False when the bar was never created, as well as when it is hidden because it is empty.
     */
    private boolean isEdgeBarVisible(int edge) {
        DTComponentBar edgeBar = fEdgeBars[edge];
        return edgeBar != null && edgeBar.isVisible();
    }

    /**
     * Creates bars lazily: horizontal for north and south, vertical for east and west. The empty
     * motion listener makes the bar receive mouse-motion events itself instead of passing them on
     * to its parent.
     */
    private DTComponentBar getEdgeBar(int edge) {
        DTComponentBar edgeBar = fEdgeBars[edge];
        if (edgeBar == null) {
            edgeBar = new DTComponentBar(
                    (edge == SwingConstants.NORTH || edge == SwingConstants.SOUTH)
                    ? SwingConstants.HORIZONTAL
                    : SwingConstants.VERTICAL);
            fEdgeBars[edge] = edgeBar;
            edgeBar.setDragOffListener(this);
            edgeBar.addMouseMotionListener(new MouseInputAdapter() {
            });
            // to match other containers
            if (edge == SwingConstants.NORTH) {
                edgeBar.setBorder(DTBorderFactory.createTopSeparatorBorder());
            } else if (edge == SwingConstants.SOUTH) {
                edgeBar.setBorder(DTBorderFactory.createBottomSeparatorBorder());
            }
            Object constraints = getConstraintsForEdge(edge);
            // Finds the HeavyPanel placed in this slot in outer heavyweight mode; if the slot is
            // empty the bar goes directly into this container.
            Container heavyPanel = (Container)getComponentFromConstraints(constraints);
            if (heavyPanel != null) {
                heavyPanel.add(edgeBar, BorderLayout.CENTER);
            } else {
                add(edgeBar, constraints);
            }
        }
        return edgeBar;
    }

    private Component getComponentFromConstraints(Object constraints) {
        return ((BorderLayout)getLayout()).getLayoutComponent(constraints);
    }

    /**
     * Adds the button at the end of its edge's bar and shows the bar, which may have been hidden
     * while empty.
     */
    private void addToEdge(EdgeOccupant edgeOccupant) {
        DTComponentBar edgeBar = getEdgeBar(edgeOccupant.iEdge);
        edgeBar.add(edgeOccupant.iButton);
        edgeOccupant.iButton.addMouseListener(fButtonListener);
        edgeBar.setVisible(true);
    }

    /**
     * Hides the bar when its last button goes; a bar inside a heavyweight panel is validated and
     * repainted explicitly after a removal.
     */
    private void removeFromEdge(EdgeOccupant edgeOccupant) {
        DTComponentBar edgeBar = getEdgeBar(edgeOccupant.iEdge);
        edgeBar.remove(edgeOccupant.iButton);
        edgeOccupant.iButton.removeMouseListener(fButtonListener);
        if (edgeBar.getComponentCount() == 0) {
            edgeBar.setVisible(false);
        } else if (edgeBar.getParent() instanceof HeavyPanel) {
            edgeBar.invalidate();
            edgeBar.validate();
            edgeBar.repaint();
        }
    }

    /**
     * Moves an edge occupant's button to another edge; moving to the same edge does nothing. A
     * change between horizontal and vertical edges resets the stored size: moving an unfurled
     * occupant from north to west in a center 900 wide gives width 299 and height -1, while a
     * furled one gets -1 for both.
     */
    private void move(DTOccupant occupant, int edge) {
        int currentEdge = occupant.getLocation().getEdge();
        if (edge != currentEdge) {
            EdgeOccupant edgeOccupant = (EdgeOccupant)fEdgeOccupantMap.get(occupant);

            removeFromEdge(edgeOccupant);
            edgeOccupant.iButton.setEdge(edge);
            edgeOccupant.iEdge = edge;
            addToEdge(edgeOccupant);

            // The occupant's own location object is edited in place, so it keeps its frame and
            // container.
            DTBorderLocation location = (DTBorderLocation)occupant.getLocation();
            location.setEdge(edge);
            if (currentEdge == SwingConstants.NORTH || currentEdge == SwingConstants.SOUTH) {
                if (edge == SwingConstants.EAST || edge == SwingConstants.WEST) {
                    // when the orientation changes, reset the frame size; an unfurled
                    // occupant gets the default fraction of the center component
                    int width = (occupant == fUnfurledOccupant) ?
                        (int)(fCenterContainer.getWidth() * DEFAULT_UNFURLED_WIDTH_FRACTION)
                        : -1;
                    occupant.getLocation().setFrameSize(width, -1);
                }
            } else {
                if (edge == SwingConstants.NORTH || edge == SwingConstants.SOUTH) {
                    int height = (occupant == fUnfurledOccupant) ?
                        (int)(fCenterContainer.getHeight() * DEFAULT_UNFURLED_HEIGHT_FRACTION)
                        : -1;
                    occupant.getLocation().setFrameSize(-1, height);
                }
            }
            occupant.locationChanged();

            revalidate();
            repaint();
            // Validating the center container runs layoutCenterContainer, which repositions an
            // unfurled panel on its new edge.
            fCenterContainer.invalidate();
            fCenterContainer.validate();
            fCenterContainer.repaint();
        }
    }

    /**
     * Maps a SwingConstants edge to a BorderLayout constraint; CENTER and unknown values map to
     * BorderLayout.CENTER.
     */
    private static Object getConstraintsForEdge(int edge) {
        Object constraint;
        switch (edge) {
            case SwingConstants.NORTH:
                constraint = BorderLayout.NORTH;
                break;
            case SwingConstants.SOUTH:
                constraint = BorderLayout.SOUTH;
                break;
            case SwingConstants.EAST:
                constraint = BorderLayout.EAST;
                break;
            case SwingConstants.WEST:
                constraint = BorderLayout.WEST;
                break;
            default:
                constraint = BorderLayout.CENTER;
        }
        return constraint;
    }

    private static int getOrientationForEdge(int edge) {
        return (edge == SwingConstants.NORTH || edge == SwingConstants.SOUTH)
            ? SwingConstants.VERTICAL
            : SwingConstants.HORIZONTAL;
    }

    /**
     * Heavyweight AWT panel used for edge slots and the sliding panel when heavyweight clients are
     * accommodated.
     */
    private static class HeavyPanel extends Panel {
        public void update(Graphics g) {
            // skip the background fill that the heavyweight default update does
            paint(g);
        }
    }

    /*
     * heavyweight center panel laid out by this container
     */
    private class HeavyCenterContainer extends Panel {
        /**
         * Null layout: doLayout hands all positioning to layoutCenterContainer.
         */
        HeavyCenterContainer() {
            setLayout(null);
        }

        public void doLayout() {
            layoutCenterContainer();
        }

        public void update(Graphics g) {
            // skip the background fill that the heavyweight default update does
            paint(g);
        }
    }

    /*
     * lightweight center panel laid out by this container
     */
    private class LightCenterContainer extends MJPanel {
        /**
         * Null layout here too, so the lightweight and heavyweight center panels share the same
         * placement logic.
         */
        LightCenterContainer() {
            setLayout(null);
        }

        public void doLayout() {
            layoutCenterContainer();
        }
    }

    /**
     * The center component and the maximized frame fill the whole center; the unfurled panel is
     * placed fully out only when no animation runs and no key resize is active, because otherwise
     * the timer steps or the resizer own its bounds.
     */
    private void layoutCenterContainer() {
        Dimension size = fCenterContainer.getSize();
        if (fCenterComponent != null) {
            fCenterComponent.setBounds(0, 0, size.width, size.height);
        }
        if (fMaximizedOccupant != null) {
            fMaximizedOccupant.getInternalFrame().setBounds(0, 0, size.width, size.height);
        }
        if (fUnfurledOccupant != null && !fFurlUnfurlTimer.isRunning() && !fBlockUnfurledLayout) {
            // not animating, so show the unfurled occupant completely
            DTLocation location = fUnfurledOccupant.getLocation();
            Rectangle bounds = getUnfurledBounds(
                    size,
                    location.getFrameSize(),
                    location.getEdge(),
                    1.0f);
            fUnfurledPanel.setBounds(bounds);
        }
    }

    /**
     * Binds an occupant to its button and toggle action; iEdge is updated by move.
     */
    private class EdgeOccupant {
        DTOccupant iOccupant;
        int iEdge;
        UnfurlFurlAction iAction;
        DTEdgeButton iButton;

        EdgeOccupant(DTOccupant occupant, int edge) {
            iOccupant = occupant;
            iEdge = edge;
            iAction = new UnfurlFurlAction(occupant);
            iButton = new DTEdgeButton(edge, iAction);
        }
    }

    /**
     * Toggle action behind each edge button; its selected state tracks whether the occupant is
     * unfurled or waiting to be.
     */
    private class UnfurlFurlAction extends MJAbstractAction {
        private DTOccupant iOccupant;

        public UnfurlFurlAction(DTOccupant occ) {
            super(occ.getConstrainedTitle());
            setComponentName("UnfurlFurl" + occ.getShortTitle());
            setTip(null);
            iOccupant = occ;
        }

        public void actionPerformed(ActionEvent e) {
            // Being selected by a click means the occupant stays open when the pointer leaves;
            // selecting the occupant then triggers the unfurl through propertyChange.
            if (isSelected()) {
                fFurlUponMouseExit = false;
                // select occupant. will unfurl in response to the selection
                if (fUnfurledOccupant != iOccupant) {
                    iOccupant.setSelected(true);
                }
            } else if (iOccupant == fUnfurledOccupant) {
                // The button was toggled off while this occupant is unfurled: if it is open only
                // from hovering, the click selects it and keeps it open, otherwise it furls.
                if (fUnfurledOccupant == iOccupant
                        && !iOccupant.isSelected()) {
                    // unfurled but not selected: select it and keep it shown
                    fFurlUponMouseExit = false;
                    iOccupant.setSelected(true);
                    setSelected(true);
                } else {
                    furlUnfurledOccupant();
                }
            }
        }
    }

    /**
     * Context-menu radio item that moves an occupant's button to one edge; it shows as selected
     * for the edge the occupant is already on.
     */
    private class MoveButtonAction extends MJAbstractAction {
        DTOccupant iOccupant;
        int iToEdge;

        MoveButtonAction(DTOccupant occupant, int edge) {
            iOccupant = occupant;
            iToEdge = edge;
            String resourceName = null;
            switch (edge) {
                case SwingConstants.NORTH:
                    resourceName = "action.MoveToTopEdge"; // NON-NLS
                    break;
                case SwingConstants.SOUTH:
                    resourceName = "action.MoveToBottomEdge"; // NON-NLS
                    break;
                case SwingConstants.WEST:
                    resourceName = "action.MoveToLeftEdge"; // NON-NLS
                    break;
                case SwingConstants.EAST:
                    resourceName = "action.MoveToRightEdge"; // NON-NLS
                    break;
            }
            // The menu text comes from Desktop's resource bundle under an action key chosen by
            // edge.
            setName(Desktop.sRes.getString(resourceName));
            setSelected(edge == occupant.getLocation().getEdge());
        }

        public void actionPerformed(ActionEvent e) {
            move(iOccupant, iToEdge);
        }
    }

    /**
     * listens to the edge buttons.  hovering over a button starts a timer that
     * unfurls its occupant; double clicks restore the occupant and popup triggers
     * show the context menu.
     */
    private class ButtonListener extends MouseAdapter implements ActionListener, PopupMenuListener {
        /**
         * Single-shot hover timer; when it fires, actionPerformed unfurls iCandidate.
         */
        Timer iTimer = new Timer(HOVER_UNFURL_DELAY, this);

        DTOccupant iCandidate;
        boolean iIsPopupShowing;

        ButtonListener() {
            iTimer.setRepeats(false);
        }

        /* implement MouseListener */
        public void mouseEntered(MouseEvent evt) {
            if (iIsPopupShowing) {
                // do not start to unfurl while the context menu is shown
                return;
            }

            // do not consider unfurl while a mouse button is down
            int mask = MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK;
            // No hover unfurl starts while the left or middle button is held, as during a drag.
            if ((evt.getModifiersEx() & mask) != 0) {
                return;
            }

            DTOccupant occupant = getOccupantFromEvent(evt);
            // Only the first button entered becomes the candidate; it is cleared on exit, press or
            // double-click.
            if (iCandidate == null && occupant != null) {
                iCandidate = occupant;
                iTimer.start();
            }
        }

        /* implement MouseListener */
        public void mouseExited(MouseEvent evt) {
            if (iTimer.isRunning()) {
                iTimer.stop();
            }
            iCandidate = null;
        }

        /* implement MouseListener */
        public void mousePressed(MouseEvent evt) {
            // A press cancels any pending hover unfurl, and the click itself is handled by the
            // button's action.
            if (iTimer.isRunning()) {
                iTimer.stop();
            }
            iCandidate = null;

            // The popup trigger is checked on both press and release because platforms report it
            // on different events.
            if (evt.isPopupTrigger()) {
                showContextMenu(evt);
            }
        }

        /* implement MouseListener */
        public void mouseReleased(MouseEvent evt) {
            if (evt.isPopupTrigger()) {
                showContextMenu(evt);
            }
        }

        /* implement MouseListener */
        public void mouseClicked(MouseEvent evt) {
            // A double-click asks the desktop to un-minimize the occupant, which takes it off this
            // edge.
            if (evt.getClickCount() > 1) {
                // restore the occupant from the edge
                if (iTimer.isRunning()) {
                    iTimer.stop();
                }
                iCandidate = null;
                DTOccupant occupant = getOccupantFromEvent(evt);
                if (occupant != null) {
                    fDesktop.setOccupantMinimized(occupant, false, 0);
                }
            }
        }

        /**
         * Resolves the occupant through the button's UnfurlFurlAction; other sources give null.
         */
        private DTOccupant getOccupantFromEvent(MouseEvent evt) {
            final DTOccupant occupant;
            if (evt.getComponent() instanceof DTEdgeButton) {
                occupant = ((UnfurlFurlAction)((DTEdgeButton)evt.getComponent()).getAction()).iOccupant;
            } else {
                occupant = null;
            }
            return occupant;
        }

        // ActionListener interface to know when timer goes off
        public void actionPerformed(ActionEvent evt) {
            // The timer fired while the pointer was still on the button: the occupant is unfurled
            // unless it already is.
            if (iCandidate != null && iCandidate != fUnfurledOccupant) {
                // unfurled by hovering, so furl again when the mouse leaves
                fFurlUponMouseExit = true;
                EdgeOccupant edgeOccupant = (EdgeOccupant)fEdgeOccupantMap.get(iCandidate);

                if (edgeOccupant != null) {
                    edgeOccupant.iAction.setSelected(true);
                }
                initiateUnfurl(iCandidate);
                iCandidate = null;
            }
        }

        /**
         * Builds a fresh menu with minimize, undock and close plus four move items;
         * iIsPopupShowing stays true until the menu is about to hide, which blocks hover unfurls
         * meanwhile.
         */
        private void showContextMenu(MouseEvent evt) {
            DTOccupant occupant = getOccupantFromEvent(evt);

            MJPopupMenu menu = new MJPopupMenu();
            menu.addPopupMenuListener(this);
            iIsPopupShowing = true;
            menu.setCleanupUponClose(true);
            menu.add(occupant.getMinimizeAction());
            menu.add(occupant.getUndockAction());
            menu.add(occupant.getCloseAction());
            menu.addSeparator();
            menu.add(new MJRadioButtonMenuItem(new MoveButtonAction(occupant, SwingConstants.NORTH)));
            menu.add(new MJRadioButtonMenuItem(new MoveButtonAction(occupant, SwingConstants.SOUTH)));
            menu.add(new MJRadioButtonMenuItem(new MoveButtonAction(occupant, SwingConstants.WEST)));
            menu.add(new MJRadioButtonMenuItem(new MoveButtonAction(occupant, SwingConstants.EAST)));

            menu.show(evt.getComponent(), evt.getX(), evt.getY());
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        /**
         * The listener detaches itself from the menu it was added to.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            iIsPopupShowing = false;
            ((JPopupMenu)e.getSource()).removePopupMenuListener(this);
        }
    }

    /**
     * Global listener that furls a hover-opened occupant once the pointer moves anywhere outside
     * its edge bar, the sliding panel and any popup menu.
     */
    private class MouseExitListener implements AWTEventListener {
        public void eventDispatched(AWTEvent event) {
            // Returns early unless a hover-opened, unselected occupant is showing; drags and other
            // motion events are ignored, only plain moves count.
            if (fUnfurledOccupant == null || !fFurlUponMouseExit || fUnfurledOccupant.isSelected() || event.getID() != MouseEvent.MOUSE_MOVED) {
                // nothing unfurled by hovering, or it got selected
                return;
            }

            Component component = (Component)event.getSource();
            int edge = fUnfurledOccupant.getLocation().getEdge();

            DTComponentBar edgeTheGroupIsOn = fEdgeBars[edge];
            // The pointer is still on the bar holding the occupant's button, so it stays open.
            if (component == edgeTheGroupIsOn || SwingUtilities.isDescendingFrom(component, edgeTheGroupIsOn)) {
                // mouse is over the edge bar of the unfurled occupant
                return;
            }

            if (component == fUnfurledPanel || SwingUtilities.isDescendingFrom(component, fUnfurledPanel)) {
                // mouse is over the unfurled occupant
                return;
            }

            // Moving into a popup menu or menu item keeps the occupant open.
            if (component instanceof JPopupMenu || component instanceof JMenuItem) {
                return;
            }

            // clear out an open menu selection before furling
            MenuElement[] selectedPath = MenuSelectionManager.defaultManager().getSelectedPath();
            // An open menu selection path is cleared before the furl starts.
            if (selectedPath != null && selectedPath.length > 0) {
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }

            furlUnfurledOccupant();
        }
    }

    /**
     * Records the sliding panel's size as the occupant's frame size whenever the panel is resized,
     * for example by EdgeResizer, so the next unfurl reuses it; zero or negative sizes are
     * skipped.
     */
    private class UnfurledComponentListener extends ComponentAdapter {
        public void componentResized(ComponentEvent evt) {
            if (fUnfurledOccupant == null || fUnfurledOccupant.getLocation() == null
                    || fUnfurledPanel.getWidth() <= 0 || fUnfurledPanel.getHeight() <= 0) {
                // nothing to record
                return;
            }
            fUnfurledOccupant.getLocation().setFrameSize(fUnfurledPanel.getWidth(), fUnfurledPanel.getHeight());
            fUnfurledOccupant.locationChanged();
        }
    }

    /**
     * Resizes the sliding panel from the side facing the center only.
     */
    private class EdgeResizer extends DTComponentResizer {
        protected Component getComponentToResize() {
            return fUnfurledPanel;
        }

        /**
         * Only the inset on the inner side is kept as a resize zone: for a west occupant just the
         * right inset remains. With nothing unfurled there are no zones.
         */
        protected Insets getResizeInsets() {
            if (fUnfurledOccupant == null) {
                return new Insets(0, 0, 0, 0);
            }
            Insets insets = fUnfurledOccupant.getInternalFrame().getInsets();
            // only the side facing the center can be used to resize
            switch (fUnfurledOccupant.getLocation().getEdge()) {
                case SwingConstants.NORTH:
                    insets.top = insets.right = insets.left = 0;
                    break;
                case SwingConstants.SOUTH:
                    insets.right = insets.left = insets.bottom = 0;
                    break;
                case SwingConstants.EAST:
                    insets.top = insets.right = insets.bottom = 0;
                    break;
                case SwingConstants.WEST:
                    insets.top = insets.left = insets.bottom = 0;
                    break;
            }
            return insets;
        }

        /**
         * Any resize cursor from the superclass is replaced by the one for the inner side, for
         * example E_RESIZE for a west occupant.
         */
        int getCursorType(Point where) {
            // show the resize cursor for the side facing the center
            int type = super.getCursorType(where);
            if (fUnfurledOccupant != null && type != Cursor.DEFAULT_CURSOR) {
                switch (fUnfurledOccupant.getLocation().getEdge()) {
                    case SwingConstants.NORTH:
                        type = Cursor.S_RESIZE_CURSOR;
                        break;
                    case SwingConstants.SOUTH:
                        type = Cursor.N_RESIZE_CURSOR;
                        break;
                    case SwingConstants.EAST:
                        type = Cursor.W_RESIZE_CURSOR;
                        break;
                    case SwingConstants.WEST:
                        type = Cursor.E_RESIZE_CURSOR;
                        break;
                }
            }
            return type;
        }

        /**
         * The panel cannot shrink below the internal frame's minimum size.
         */
        protected Dimension getMinimumSize() {
            return (fUnfurledOccupant == null)
                ? new Dimension(0, 0)
                : fUnfurledOccupant.getInternalFrame().getMinimumSize();
        }
    }

    /**
     * Keyboard resize of the unfurled occupant; its drag starts on the inner border.
     */
    private class KeyControlledResizer extends DTKeyControlledResizer {
        protected Point getDragStartPoint() {
            assert fInvoker == fUnfurledOccupant.getInternalFrame();
            // start on the border of the side facing the center
            Insets insets = fUnfurledOccupant.getInternalFrame().getInsets();
            // Starts at this container's center and moves one coordinate to the middle of the
            // inner border. For example, a west frame 300 wide with right inset 6 gives x = 297;
            // the point is then converted from the frame's coordinates to screen coordinates.
            Point startPoint = new Point(DTBorderContainer.this.getWidth() / 2, DTBorderContainer.this.getHeight() / 2);
            int edge = fUnfurledOccupant.getLocation().getEdge();
            switch (edge) {
                case SwingConstants.NORTH:
                    startPoint.y = fInvoker.getHeight() - insets.bottom / 2;
                    break;
                case SwingConstants.SOUTH:
                    startPoint.y = insets.top / 2;
                    break;
                case SwingConstants.EAST:
                    startPoint.x = insets.left / 2;
                    break;
                case SwingConstants.WEST:
                    startPoint.x = fInvoker.getWidth() - insets.right / 2;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid edge = " + edge); //NON-NLS
            }

            SwingUtilities.convertPointToScreen(startPoint, fInvoker);
            return startPoint;
        }

        public void activate(DTOccupant occupant, Container parent) {
            // Layout is blocked before the resize starts so layoutCenterContainer cannot reset the
            // panel mid-resize.
            fBlockUnfurledLayout = true;
            super.activate(occupant, parent);
        }

        public void deactivate(boolean canceled) {
            super.deactivate(canceled);
            // unblock the layout only after pending events have been handled
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fBlockUnfurledLayout = false;
                }
            });
        }
    }

    /*
     * DTComponentBar.DragOffListener interface
     */
    public String getDragHint(DTComponentBar src, Component component) {
        // Status text for dragging a button off its bar, formatted with the occupant's short
        // title.
        DTEdgeButton button = (DTEdgeButton)component;
        DTOccupant occupant = ((UnfurlFurlAction)button.getAction()).iOccupant;
        Object[] args = new Object[]{occupant.getShortTitle()};
        return MessageFormat.format(Desktop.sRes.getString("status.ToMoveThisOrButton"), args); // NON-NLS
    }

    /*
     * DTComponentBar.DragOffListener interface
     */
    public void startDragOff(DTComponentBar src, Component component) {
        // Dragging off starts only when the center is a DTNestingContainer, which then runs the
        // drag; otherwise nothing happens.
        if (fCenterComponent instanceof DTNestingContainer) {
            DTEdgeButton button = (DTEdgeButton)component;
            DTOccupant occupant = ((UnfurlFurlAction)button.getAction()).iOccupant;
            // Furled at once, so that the places under it can take the drop.
            if (occupant == fUnfurledOccupant) {
                fFurlUnfurlTimer.stop();
                completeFurl();
                setWaitingToUnfurl(null);
            }
            ((DTNestingContainer)fCenterComponent).startDrag(occupant, button);
        }
    }

    /*
     * DTDropTarget methods
     */
    public DTLocation getDropLocation(Object object, int x, int y, DTLocation rubberBandHint) {
        // Tests the zones in order west, east, north, south, using a bar's width or height when it
        // is visible and a fixed strip of 10 or 6 pixels when not. For example, a container 800
        // wide with no bars gives west for x <= 10 and east for x >= 780, because the east test
        // subtracts both strips. Anywhere else returns null.
        DTLocation dropLocation;
        int westWidth = isEdgeBarVisible(SwingConstants.WEST) ? getEdgeBar(SwingConstants.WEST).getWidth() : 10;
        if (x <= westWidth) {
            dropLocation = DTLocation.createAtEdge(SwingConstants.WEST);
        } else {
            int eastWidth = isEdgeBarVisible(SwingConstants.EAST) ? getEdgeBar(SwingConstants.EAST).getWidth() : 10;
            if (x >= getWidth() - (westWidth + eastWidth)) {
                dropLocation = DTLocation.createAtEdge(SwingConstants.EAST);
            } else {
                int northHeight = isEdgeBarVisible(SwingConstants.NORTH) ? getEdgeBar(SwingConstants.NORTH).getHeight() : 6;
                if (y <= northHeight) {
                    dropLocation = DTLocation.createAtEdge(SwingConstants.NORTH);
                } else {
                    int southHeight = isEdgeBarVisible(SwingConstants.SOUTH) ? getEdgeBar(SwingConstants.SOUTH).getHeight() : 10;
                    if (y >= getHeight() - (northHeight + southHeight)) {
                        dropLocation = DTLocation.createAtEdge(SwingConstants.SOUTH);
                    } else {
                        dropLocation = null;
                    }
                }
            }
        }
        return dropLocation;
    }

    /*
     * DTDropTarget methods
     */
    public String getDropHint(Object obj, DTLocation location) {
        // Chooses the hint matching the target edge; a null location or edge -1 gives null.
        String dropHint;
        if (location == null || location.getEdge() == -1) {
            dropHint = null;
        } else {
            switch (location.getEdge()) {
                case SwingConstants.WEST:
                    dropHint = DTDragUtilities.getMinimizeToWest(obj);
                    break;
                case SwingConstants.EAST:
                    dropHint = DTDragUtilities.getMinimizeToEast(obj);
                    break;
                case SwingConstants.NORTH:
                    dropHint = DTDragUtilities.getMinimizeToNorth(obj);
                    break;
                case SwingConstants.SOUTH:
                    dropHint = DTDragUtilities.getMinimizeToSouth(obj);
                    break;
                default:
                    dropHint = null;
            }
        }
        return dropHint;
    }

    /*
     * DTDropTarget methods
     */
    public void drawDropOutline(DTLocation location) {
        // A null location or edge -1 is not one of this container's drop targets.
        if (location == null || location.getEdge() == -1) {
            return;
        }

        int edge = location.getEdge();
        // A visible bar shows the outline at the slot where the next button would go, inset 1
        // pixel across the bar.
        if (isEdgeBarVisible(edge)) {
            DTComponentBar edgeBar = getEdgeBar(edge);
            if (edge == SwingConstants.NORTH || edge == SwingConstants.SOUTH) {
                DTDragUtilities.drawOutline(edgeBar,
                    edgeBar.getNextComponentLocation(DROP_OUTLINE_SIZE.width),
                    1,
                    DROP_OUTLINE_SIZE.width,
                    edgeBar.getHeight() - 2);
            } else {
                DTDragUtilities.drawOutline(edgeBar,
                    1,
                    edgeBar.getNextComponentLocation(DROP_OUTLINE_SIZE.width),
                    edgeBar.getWidth() - 2,
                    DROP_OUTLINE_SIZE.width);
            }
        } else {
            // no edge bar shown, so draw the outline over the center component.
            // the side outlines start below a visible north edge bar
            Rectangle dropRect = null;
            // When the north bar is showing, east and west outlines start 3 pixels below it;
            // otherwise 1 pixel from the top.
            int northEdgeOffset = isEdgeBarVisible(SwingConstants.NORTH) ?
                getEdgeBar(SwingConstants.NORTH).getHeight() + 3
                : 1;
            switch (edge) {
                case SwingConstants.NORTH:
                    dropRect = new Rectangle(1,
                        1,
                        DROP_OUTLINE_SIZE.width,
                        DROP_OUTLINE_SIZE.height);
                    break;
                case SwingConstants.SOUTH:
                    dropRect = new Rectangle(1,
                        getHeight() - DROP_OUTLINE_SIZE.height - 1,
                        DROP_OUTLINE_SIZE.width,
                        DROP_OUTLINE_SIZE.height);
                    break;
                case SwingConstants.EAST:
                    dropRect = new Rectangle(getWidth() - DROP_OUTLINE_SIZE.height - 1,
                        northEdgeOffset,
                        DROP_OUTLINE_SIZE.height,
                        DROP_OUTLINE_SIZE.width);
                    break;
                case SwingConstants.WEST:
                    dropRect = new Rectangle(1,
                        northEdgeOffset,
                        DROP_OUTLINE_SIZE.height,
                        DROP_OUTLINE_SIZE.width);
                    break;
            }
            // The rectangle is computed in this container's coordinates and converted to the
            // center component's before drawing; without a center component nothing is drawn.
            if (dropRect != null && fCenterComponent != null) {
                dropRect = SwingUtilities.convertRectangle(this, dropRect, fCenterComponent);
                DTDragUtilities.drawOutline(fCenterComponent, dropRect.x, dropRect.y, dropRect.width, dropRect.height);
            }
        }
    }

    /*
     * DTDropTarget methods
     */
    public void drop(Object obj, DTLocation location) {
        // Ignores non-edge locations and objects that are not occupants.
        if (location == null || location.getEdge() == -1) {
            return;
        }

        if (!(obj instanceof DTOccupant)) {
            return;
        }

        DTOccupant occupant = (DTOccupant)obj;
        int edge = location.getEdge();
        // An occupant that is not yet minimized is minimized by the desktop onto that edge; one
        // already minimized is moved between edges with move.
        if (occupant.getLocation() == null || !occupant.getLocation().isMinimized()) {
            // not minimized yet, so minimize it to the edge
            fDesktop.setOccupantMinimized(occupant, true, edge);
        } else {
            // already minimized, so just move it to the new edge
            move(occupant, edge);
        }
    }

    /**
     * Snapshots which occupants sit on each edge, in button order, plus the maximized occupant, as
     * an opaque object for restoreState and stateToXML.
     */
    Object getState() {
        return new State(this);
    }

    void restoreState(Object state) {
        ((State)state).restore(this);
    }

    /**
     * Returns null when the state holds no occupants, as State.toXML does.
     */
    static Element stateToXML(Object state, Document doc) {
        return ((State)state).toXML(doc);
    }

    static Object stateFromXML(SimpleElement element) throws DataFormatException {
        return new State(element);
    }

    /**
     * Parallel to EDGES: entry i names the element for edge EDGES[i].
     */
    private static final String[] EDGE_TAG = new String[]{"Top", "Bottom", "Right", "Left"};
    private static final String CENTER_TAG = "Center";// NON-NLS

    /**
     * State for the DTBorderContainer.  Occupants are referred to by their names.
     */
    private static class State {
        /**
         * Indexed by SwingConstants edge value; an edge with no saved element stays null.
         */
        OccupantState[][] iEdgeOccupants = new OccupantState[MAX_EDGE_VALUE + 1][];
        OccupantState iCenterOccupant;

        /**
         * Records each edge's occupants in bar order; OccupantState.create returns null for an
         * occupant of an unrecognised type.
         */
        State(DTBorderContainer container) {
            for (int edgeIndex = 0; edgeIndex < EDGES.length; edgeIndex++) {
                int edge = EDGES[edgeIndex];
                DTOccupant[] occupants = container.getEdgeOccupants(edge);
                iEdgeOccupants[edge] = new OccupantState[occupants.length];
                for (int i = 0; i < occupants.length; i++) {
                    iEdgeOccupants[edge][i] = OccupantState.create(occupants[i]);
                }
            }
            if (container.fMaximizedOccupant != null) {
                iCenterOccupant = OccupantState.create(container.fMaximizedOccupant);
            }
        }

        /**
         * Unknown child elements are ignored; each edge element is matched by name, and a center
         * element contributes its first child.
         */
        State(SimpleElement element) throws DataFormatException {
            assert BORDERS_TAG.equals(element.getTagName());
            SimpleNodeList nodeList = element.getChildElements();
            for (int i = 0; i < nodeList.getLength(); i++) {
                SimpleElement child = nodeList.item(i);
                String nodeName = child.getNodeName();
                for (int edgeIndex = 0; edgeIndex < EDGE_TAG.length; edgeIndex++) {
                    if (EDGE_TAG[edgeIndex].equals(nodeName)) {
                        int edge = EDGES[edgeIndex];
                        SimpleNodeList edgeNodeList = child.getChildElements();
                        iEdgeOccupants[edge] = new OccupantState[edgeNodeList.getLength()];
                        for (int j = 0; j < edgeNodeList.getLength(); j++) {
                            SimpleElement occupantElement = edgeNodeList.item(j);
                            iEdgeOccupants[edge][j] = OccupantState.create(occupantElement);
                        }
                        break;
                    }
                }
                if (CENTER_TAG.equals(nodeName)) {
                    iCenterOccupant = OccupantState.create(child.getFirstChild());
                }
            }
        }

        /**
         * Writes edge elements only for edges with occupants; when nothing at all was saved it
         * returns null instead of an empty Borders element.
         */
        public Element toXML(Document document) {
            boolean isInitialState = true;
            Element bordersElement = document.createElement(BORDERS_TAG);

            for (int edgeIndex = 0; edgeIndex < EDGES.length; edgeIndex++) {
                int edge = EDGES[edgeIndex];
                if (iEdgeOccupants[edge] != null && iEdgeOccupants[edge].length > 0) {
                    Element edgeElement = document.createElement(EDGE_TAG[edgeIndex]);
                    for (int j = 0; j < iEdgeOccupants[edge].length; j++) {
                        edgeElement.appendChild(iEdgeOccupants[edge][j].toXML(document));
                    }
                    bordersElement.appendChild(edgeElement);
                    isInitialState = false;
                }
            }
            if (iCenterOccupant != null) {
                Element centerElement = document.createElement(CENTER_TAG);
                centerElement.appendChild(iCenterOccupant.toXML(document));
                bordersElement.appendChild(centerElement);
                isInitialState = false;
            }
            return isInitialState ? null : bordersElement;
        }

        /**
         * Occupants are looked up by name and any not found are skipped; each is added through the
         * frame at its last docked border location, or at the saved edge if that location is not a
         * border location.
         */
        void restore(DTBorderContainer container) {
            for (int edgeIndex = 0; edgeIndex < EDGES.length; edgeIndex++) {
                int edge = EDGES[edgeIndex];
                if (iEdgeOccupants[edge] != null) {
                    for (int i = 0; i < iEdgeOccupants[edge].length; i++) {
                        DTOccupant occupant = iEdgeOccupants[edge][i].getOccupant(container, false);
                        if (occupant == null) {
                            continue;
                        }
                        DTLocation lastDockedLocation = occupant.getLastDockedLocation();
                        if (!(lastDockedLocation instanceof DTBorderLocation)) {
                            lastDockedLocation = new DTBorderLocation(edge);
                        }

                        if (occupant instanceof DTClient) {
                            container.fFrame.addClient((DTClient)occupant, lastDockedLocation);
                        } else if (occupant instanceof DTGroup) {
                            container.fFrame.addGroup((DTGroup)occupant, lastDockedLocation);
                        } else if (occupant instanceof DTDocuments) {
                            container.fFrame.addDocuments((DTDocuments)occupant, lastDockedLocation);
                        }
                    }
                }
            }
            // The maximized client is shown through the desktop at CENTER, while a group or
            // documents is added through the frame at CENTER.
            if (iCenterOccupant != null) {
                DTOccupant occupant = iCenterOccupant.getOccupant(container, true);
                if (occupant instanceof DTClient) {
                    container.fDesktop.setClientShowing((DTClient)occupant, true, new DTBorderLocation(SwingConstants.CENTER), false);
                } else if (occupant instanceof DTGroup) {
                    container.fFrame.addGroup((DTGroup)occupant, new DTBorderLocation(SwingConstants.CENTER));
                } else if (occupant instanceof DTDocuments) {
                    container.fFrame.addDocuments((DTDocuments)occupant, new DTBorderLocation(SwingConstants.CENTER));
                }
            }
        }
    }

    /**
     * Saved form of one occupant: element tag, name and short title; subclasses resolve it back to
     * a live occupant.
     */
    private abstract static class OccupantState {
        String fTag;
        String fName;
        String fTitle;

        OccupantState() {}

        OccupantState(DTOccupant occupant, String tag) {
            fTag = tag;
            fName = occupant.getName();
            fTitle = occupant.getShortTitle();
        }

        /**
         * Both attributes are optional; without Name the title serves as the lookup name.
         */
        OccupantState(SimpleElement element) {
            if (element.hasAttribute(TITLE_ATTRIBUTE)) {
                fTitle = element.getAttribute(TITLE_ATTRIBUTE);
            }
            if (element.hasAttribute(NAME_ATTRIBUTE)) {
                fName = element.getAttribute(NAME_ATTRIBUTE);
            } else {
                fName = fTitle;
            }
        }

        Element toXML(Document document) {
            Element element = document.createElement(fTag);
            element.setAttribute(NAME_ATTRIBUTE, fName);
            element.setAttribute(TITLE_ATTRIBUTE, fTitle);
            return element;
        }

        abstract DTOccupant getOccupant(DTBorderContainer container, boolean maximized);

        /**
         * The first matching instanceof wins, in the order group, documents, client; anything else
         * gives null.
         */
        static OccupantState create(DTOccupant occupant) {
            if (occupant instanceof DTGroup) {
                return new GroupState((DTGroup)occupant);
            } else if (occupant instanceof DTDocuments) {
                return new DocumentsState((DTDocuments)occupant);
            } else if (occupant instanceof DTClient) {
                return new ViewState((DTClient)occupant);
            } else {
                return null;
            }
        }

        /**
         * A null element or an unknown tag gives null.
         */
        private static OccupantState create(SimpleElement element) throws DataFormatException {
            if (element == null) {
                return null;
            }
            String tagName = element.getTagName();
            if (tagName.equals(GROUP_TAG)) {
                return new GroupState(element);
            } else if (tagName.equals(DOCUMENTS_TAG)) {
                return new DocumentsState(element);
            } else if (tagName.equals(VIEW_TAG)) {
                return new ViewState(element);
            }
            return null;
        }
    }

    /**
     * Restored by looking up the group by name on the desktop.
     */
    private static class GroupState extends OccupantState {
        GroupState(DTGroup group) {
            super(group, GROUP_TAG);
        }

        GroupState(SimpleElement element) {
            super(element);
        }

        DTOccupant getOccupant(DTBorderContainer container, boolean maximized) {
            return container.fDesktop.getGroup(fName);
        }
    }

    /**
     * Carries no name or title: it writes an empty Documents element and restores to the frame's
     * shared documents.
     */
    private static class DocumentsState extends OccupantState {
        DocumentsState(DTDocuments documents) {
        }

        DocumentsState(SimpleElement element) {
        }

        Element toXML(Document document) {
            return document.createElement(DOCUMENTS_TAG);
        }

        DTOccupant getOccupant(DTBorderContainer container, boolean maximized) {
            return container.fFrame.getSharedDocuments();
        }
    }

    /**
     * A single view, restored as a desktop singleton looked up by its name and this container's
     * group name.
     */
    private static class ViewState extends OccupantState {
        ViewState(DTClient client) {
            super(client, VIEW_TAG);
        }

        ViewState(SimpleElement element) {
            super(element);
        }

        DTOccupant getOccupant(DTBorderContainer container, boolean maximized) {
            Desktop desktop = container.fDesktop;

            // get the singleton; if it cannot be made, report it and give up
            String groupName = (container.fGroup == null) ? null : container.fGroup.getName();
            // When the desktop cannot provide the singleton, an error naming it is printed to the
            // desktop's error stream and the entry is skipped.
            DTClient view = desktop.getSingleton(fName, groupName);
            if (view == null) {
                Object[] args = new Object[]{fName};
                String s = MessageFormat.format(Desktop.sRes.getString("error.ClassNotSpecified"), args); // NON-NLS
                desktop.getErrorReportingStream().println(s);
                return null;
            }

            // a maximized view is prepared to show, a minimized one only needs a surrogate
            if (!maximized) {
                view.createSurrogateComponent();
            } else {
                view.prepareToShow();
            }
            return view;
        }
    }
}
