/*
 * Holds desktop occupants either maximized in the center or as toggle buttons along the top,
 * bottom, right and left edges, and slides one edge occupant at a time out over the center and
 * back. Edge numbers map to layout regions as 1 north, 3 east, 5 south, 7 west, and 0 means the
 * center. Selection changes, button clicks, a hover timer and toFront all go through
 * initiateUnfurl, which either starts beginUnfurl at once or queues the occupant and starts
 * furling the current one. One Swing Timer then calls continueUnfurl or continueFurl, chosen by
 * fIsUnfurling, and each tick sets the unfurled panel's bounds through getUnfurledBounds. The
 * nested State classes record edge and center occupants by title, write them to XML and read them
 * back, and re-add them through the frame.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MouseInputLatch;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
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

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A panel implementing the DTContainer
 * interface for use by DTFrames.  This container offers some number of
 * edge slots, where the top, bottom, right and left edges may be
 * specified. Any number of occupants can be added to each edge, each
 * of which is represented by a small "button."  These buttons are
 * arranged in a row along the edge. Clicking on a button
 * causes its occupant to "unfurl" from that edge into the center of
 * the container. At most one such occupant may be unfurled at a given
 * time; unfurling a second occupant causes the first to "furl" back
 * up to its button.
 * <p>
 * In addition to the edge slots, this container supports a center
 * slot which can contain a single occupant.
 */
class DTBorderContainer extends MJPanel implements DTContainer, PropertyChangeListener {
    /**
     * Supplies the heavyweight-client setting, the selection manager, group and singleton lookup,
     * and the error stream used during state restore.
     */
    private final Desktop fDesktop;
    private DTMultipleClientFrame fFrame;
    private DTGroup fGroup; //optional: for looking up singletons
    /**
     * Null-layout container in the BorderLayout center; layoutCenterContainer sizes the center
     * component, the maximized frame and, when idle, the unfurled panel inside it.
     */
    private Container fCenterContainer;
    private Component fCenterComponent;
    /**
     * The panel whose bounds are animated; it holds the unfurled occupant's internal frame in its
     * center and is hidden whenever nothing is unfurled.
     */
    private Container fUnfurledPanel;
    /**
     * Maps each edge DTOccupant to its EdgeOccupant; center occupants never enter it, and once it
     * empties the global mouse listener is removed.
     */
    private HashMap fEdgeOccupantMap = new HashMap();
    /**
     * The single center occupant; add asserts that no other is present before setting it.
     */
    private DTOccupant fMaximizedOccupant;

    /**
     * One timer serves both directions; fIsUnfurling decides which step each tick runs.
     */
    private Timer fFurlUnfurlTimer;
    /**
     * Backdated by one update interval in beginUnfurl, and still read by continueFurl so a furl
     * can begin from a partly unfurled position.
     */
    private long fUnfurlStartTime; //millis
    private long fFurlStartTime; //millis
    /**
     * Occupant queued to unfurl once the current furl reaches zero; its button stays selected
     * while it waits.
     */
    private DTOccupant fOccupantWaitingToUnfurl;
    private DTOccupant fUnfurledOccupant;
    private boolean fIsUnfurling;
    /**
     * True only when the hover timer caused the unfurl; MouseExitListener furls only such
     * occupants, and beginFurl uses it to decide whether to hand selection back.
     */
    private boolean fUnfurledByHovering;
    /**
     * The latch-wrapped EdgeResizer, attached to the unfurled internal frame in beginUnfurl and
     * detached in completeFurl.
     */
    private MouseInputListener fEdgeListener = new MouseInputLatch(new EdgeResizer());
    private MouseListener fHoverListener = new HoverListener();
    /**
     * Toolkit-wide mouse-motion listener, created with the first edge occupant and removed when
     * the last one leaves.
     */
    private AWTEventListener fMouseExitListener;
    /**
     * Set while a keyboard resize is active so layoutCenterContainer does not reset the panel
     * bounds the resizer is changing.
     */
    private boolean fBlockUnfurledLayout;

    /**
     * A stored size is capped to the reference size minus this many pixels; for example, a stored
     * height of 580 in a 600-pixel center becomes 550.
     */
    private static final int UNFURLED_MARGIN = 50;
    private static final int UNFURL_UPDATE_INTERVAL = 50; //millis
    private static final int UNFURL_DURATION = 400; //millis
    private static final int FURL_DURATION = 250; //millis
    private static final int HOVER_UNFURL_DELAY = 750; //millis
    /**
     * Defaults used when no size is stored: a third of the center width for side edges and half
     * the center height for top and bottom edges.
     */
    private static final float DEFAULT_UNFURLED_WIDTH_FRACTION = 0.333f;
    private static final float DEFAULT_UNFURLED_HEIGHT_FRACTION = 0.5f;

    /**
     * Bundles the per-occupant toggle action, its edge button and the separator that follows the
     * button in the edge panel.
     */
    private class EdgeOccupant {
        DTOccupant iOccupant;
        UnfurlFurlAction iAction;
        DTEdgeButton iButton;
        JSeparator iSeparator;
        
        /**
         * Each button gets the shared hover listener; the separator is vertical between buttons on
         * top and bottom edges and horizontal on side edges.
         */
        EdgeOccupant(DTOccupant occupant, int edge) {
            iOccupant = occupant;
            iAction = new UnfurlFurlAction(occupant);
            iButton = new DTEdgeButton(edge, iAction);
            iButton.addMouseListener(fHoverListener);
            iSeparator = new CustomSeparator(getOrientationForEdge(edge));
        }
    }
    
    /**
     * Constructs a DTBorderContainer with no parent group.
     */
    DTBorderContainer(Desktop desktop, DTMultipleClientFrame frame) {
        this(desktop, frame, null);
    }
    
    /**
     * Constructs a DTBorderContainer with the specified parent group.
     */
    DTBorderContainer(Desktop desktop, DTMultipleClientFrame frame, DTGroup group) {
        fDesktop = desktop;
        fFrame = frame;
        fGroup = group;
        setName("DesktopBorderContainer");
        setLayout(new BorderLayout());

        // When the desktop reports heavyweight clients, AWT Panels serve as the center container
        // and unfurled panel instead of lightweight MJPanels.
        if (fDesktop.accommodateHeavyweightClients()) {
            fCenterContainer = new HeavyCenterContainer();
            
            //Overriding update() paints without clearing the background first.
            fUnfurledPanel = new Panel() {
                public void update(Graphics g) {
                    paint(g);
                }
            };
        }
        else {
            fCenterContainer = new LightCenterContainer();
            fUnfurledPanel = new MJPanel();
        }
        // The component listener copies every new panel size back into the unfurled occupant's
        // location.
        fUnfurledPanel.setLayout(new BorderLayout());
        fUnfurledPanel.addComponentListener(new UnfurledComponentListener());
        // The panel starts hidden; continueUnfurl shows it on the first animation tick.
        fUnfurledPanel.setVisible(false);
        // Added before anything else, so it sits at index 0 and AWT paints it above the center
        // component and maximized frame that are added later; it stays a child permanently and
        // only its visibility and bounds change.
        fCenterContainer.add(fUnfurledPanel);
        add(fCenterContainer, BorderLayout.CENTER);

        // Ticks are ignored when nothing is unfurled, so a late tick after a removal does nothing.
        fFurlUnfurlTimer = new Timer(UNFURL_UPDATE_INTERVAL,
                                     new ActionListener() {
                                         public void actionPerformed(ActionEvent e) {
                                             if (fUnfurledOccupant != null) {
                                                 if (fIsUnfurling) {
                                                     continueUnfurl();
                                                 } else {
                                                     continueFurl();
                                                 }
                                             }
                                         }
                                     });
        // With zero initial delay the first animation step runs as soon as start is called rather
        // than one interval later.
        fFurlUnfurlTimer.setInitialDelay(0);
    }

    /**
     * Retrieves the frame to which this container belongs.
     */
    DTFrame getFrame() {
        return fFrame;
    }

    /**
     * Sets the frame to which this container belongs.
     */
    void setFrame(DTFrame frame) {
        // Only multiple-client frames are accepted, because the field is typed as one and the cast
        // would otherwise fail.
        assert (frame == null) || (frame instanceof DTMultipleClientFrame);
        fFrame = (DTMultipleClientFrame) frame;
    }

    /**
     * Sets this border container's center location component. The
     * component is placed in the center area of the container, beneath
     * any maximized or unfurled occupant.
     */
    void setCenterComponent(Component comp) {
        // Passing the current component again does nothing; passing null removes the old one and
        // leaves the center empty apart from any occupant.
        if (comp == fCenterComponent) {
            return;
        }
        if (fCenterComponent != null) {
            fCenterContainer.remove(fCenterComponent);
        }
        if (comp != null) {
            // Added after the unfurled panel, so it ends up beneath it in paint order;
            // layoutCenterContainer gives it the full center bounds.
            fCenterContainer.add(comp);
        }
        fCenterComponent = comp;
    }

    /**
     * Retrieves the current center component. If not
     * <code>null</code>, this is the last component passed in to
     * {@link #setCenterComponent(Component)}.
     */
    Component getCenterComponent() {
        return fCenterComponent;
    }

//Desktop runtime.

    /**
     * Adds an occupant to a particular location within the
     * container. If the location is not a DTBorderLocation, the west
     * edge is used. An edge value of 0 specifies the center location.
     */
    public void add(DTOccupant occupant, DTLocation location) {
        // Any location that is not a border location is replaced by a west-edge one, edge 7.
        if (!(location instanceof DTBorderLocation)) {
            location = new DTBorderLocation(7);
        }
        // Center path: the center component is hidden and the maximized frame is added to fill the
        // center container, keeping its maximize button.
        if (location.getEdge() == 0) {
            assert fMaximizedOccupant == null;
            if (fCenterComponent != null) {
                fCenterComponent.setVisible(false);
            }
            fMaximizedOccupant = occupant;
            DTInternalFrame iFrame = occupant.getInternalFrame();
            configureInternalFrame(iFrame,true);
            fCenterContainer.add(iFrame);
        } else {
            // Edge path: the button and its separator are appended, so buttons appear in the order
            // occupants were added, and the edge panel is made visible in case it was hidden when
            // it last emptied.
            int edge = location.getEdge();
            EdgeOccupant eOcc = new EdgeOccupant(occupant,edge);
            fEdgeOccupantMap.put(occupant,eOcc);
            JComponent edgePanel = getEdgePanel(edge);
            edgePanel.add(eOcc.iButton);
            edgePanel.add(eOcc.iSeparator);
            edgePanel.setVisible(true);
            
            // The global listener is installed only once, however many edge occupants follow.
            if (fMouseExitListener == null) {
                fMouseExitListener = new MouseExitListener();
                Toolkit.getDefaultToolkit().addAWTEventListener(fMouseExitListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
            }
        }
        // Registers for selection and title changes, which propertyChange turns into unfurls and
        // button relabels.
        occupant.addPropertyListener(this); 
        revalidate();
        repaint();

        // The location is wired to this frame and container before it is handed to the occupant.
        location.setFrame(fFrame);
        location.setContainer(this);
        occupant.setLocation(location);

        // An edge occupant that is already selected has its button pressed and starts unfurling at
        // once; a selected center occupant needs nothing more.
        if (occupant.isSelected() && location.getEdge() != 0) {
            EdgeOccupant eOcc = (EdgeOccupant) fEdgeOccupantMap.get(occupant);
            if (eOcc != null) {
                eOcc.iAction.setSelected(true);
            }
            initiateUnfurl(occupant);
        }
    }

    /**
     * Removes an occupant from the container. 
     * This occupant should be discarded
     * by the caller; it should not be used for another purpose
     */
    public void remove(DTOccupant occupant) {
        // Occupants placed by other container types are ignored.
        if (!(occupant.getLocation() instanceof DTBorderLocation)) {
            return;
        }
        // For the center, only the current maximized occupant is undone: title-bar flags are
        // restored, its frame removed and the center component shown again.
        if (occupant.getLocation().getEdge() == 0) {
            if (occupant == fMaximizedOccupant) {
                DTInternalFrame iFrame = occupant.getInternalFrame();
                restoreInternalFrame(iFrame);
                fCenterContainer.remove(iFrame);
                if (fCenterComponent != null) {
                    fCenterComponent.setVisible(true);
                }
                fMaximizedOccupant = null;
            }
        } else {
            // An occupant absent from the map returns here, leaving its listener and location
            // untouched.
            EdgeOccupant eOcc = (EdgeOccupant) fEdgeOccupantMap.remove(occupant);
            if (eOcc == null) {
                return;
            }
            removeFromEdge(eOcc);
            // The unfurled occupant collapses immediately without animation, and any queued
            // occupant is dropped with its button released.
            if (occupant == fUnfurledOccupant) {
                fFurlUnfurlTimer.stop();
                completeFurl();
                setWaitingToUnfurl(null);
            }
            else if (occupant == fOccupantWaitingToUnfurl) {
                setWaitingToUnfurl(null);
            }

            // With no edge occupants left, the global motion listener is unregistered and cleared
            // so the next add reinstalls it.
            if (fEdgeOccupantMap.size() == 0) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseExitListener);
                fMouseExitListener = null;
            }
            
            //Do not call prepareToShow if in the process of closing an occupant
            if (!occupant.isClosing()) {
                occupant.prepareToShow();
            }
        }
        // The location's container is cleared before the occupant's location is set to null, since
        // that call is the last point where getLocation still returns it.
        occupant.removePropertyListener(this);
        revalidate();
        repaint();
        occupant.getLocation().setContainer(null);
        occupant.setLocation(null);
    }

    /**
     * No action. {@inheritDoc}
     */
    public void replaceChild(Component oldChild, Component newChild) {}

    /**
     * Unsupported. {@inheritDoc}
     */
    public DTSelectable getNext(DTSelectable curSel, boolean inward) {
        return null;
    }

    /**
     * Unsupported. {@inheritDoc}
     */
    public DTSelectable getPrevious(DTSelectable curSel, boolean inward) {
        return null;
    }

    /**
     * Ensures that the given occupant is unfurled. {@inheritDoc}
     */
    public void toFront(DTOccupant occupant, boolean byKeyboard) {
        // Occupants already maximized or unfurled need nothing; any other occupant starts the
        // unfurl sequence.
        if (occupant == fMaximizedOccupant || occupant == fUnfurledOccupant) {
            return;
        }
        initiateUnfurl(occupant);
    }


    /**
     * Unsupported. {@inheritDoc}
     */
    public boolean canMoveWithKeys(DTOccupant occupant) {
        return false;
    }

    /**
     * Unsupported. {@inheritDoc}
     */
    public void startKeyMove(DTOccupant occupant) {}

    /**
     * Allowed for all occupants at edge locations. {@inheritDoc}
     */
    public boolean canResizeWithKeys(DTOccupant occupant) {
        // Only the center edge value 0 is refused; this reads the location without a null check.
        return occupant.getLocation().getEdge() != 0;
    }

    /**
     * Starts resizing using the given occupant's internal
     * frame. Resizing in this class is only possible for unfurled
     * items. {@inheritDoc}
     */
    public void startKeyResize(DTOccupant occupant) {
        // A new resizer is made per request; its activate sets the layout block before the base
        // resizer starts.
        KeyControlledResizer resizer = new KeyControlledResizer();
        resizer.activate(occupant, this);
    }

    /**
     * Ends the current unfurled component display, if any. {@inheritDoc}
     */
    public void revealCenterComponent() {
        // Furls any unfurled occupant and asks the desktop to un-maximize the center occupant,
        // leaving the center component showing.
        furlUnfurledOccupant();
        if (fMaximizedOccupant != null) {
            fDesktop.setOccupantMaximized(fMaximizedOccupant, false);
        }
    }



//Furling and unfurling.

    void furlUnfurledOccupant() {
        // Starts a furl when the occupant is fully unfurled or still unfurling; a furl already
        // under way is left to finish.
        if (fUnfurledOccupant != null &&
            (!fFurlUnfurlTimer.isRunning() || fIsUnfurling)) {
            beginFurl();
        }
    }
    
    /*
     * Controls when occupants unfurl.  For tasks that unfurl and furl
     * smoothly, use this method directly.
     */
    private void initiateUnfurl(DTOccupant occupant) {
        // Asking again for the occupant that is unfurled or already waiting does nothing.
        if (occupant == fUnfurledOccupant || occupant == fOccupantWaitingToUnfurl) {
            return;
        }
        // A running timer means an unfurl or furl is in progress. The new occupant waits, and
        // beginFurl turns an unfurl into a furl starting now (a running furl goes on); continueFurl
        // unfurls the waiting occupant once the furl reaches 0.
        if (fFurlUnfurlTimer.isRunning()) {
            //Change waiting occupant.
            setWaitingToUnfurl(occupant);
            beginFurl();
            // The button of the occupant now furling is released, since only the waiting
            // occupant's button should stay pressed.
            EdgeOccupant oldOcc = (EdgeOccupant) fEdgeOccupantMap.get(fUnfurledOccupant);
            if (oldOcc != null) {
                oldOcc.iAction.setSelected(false);
            }
        } else if (fUnfurledOccupant != null) {
            //Start furl of unfurled occupant, then start unfurl of waiting occupant.
            setWaitingToUnfurl(occupant);
            // The fully unfurled occupant furls first; continueFurl starts the waiting occupant
            // once it reaches zero.
            beginFurl();
        } else {
            // Nothing is unfurled or animating, so the unfurl starts directly.
            beginUnfurl(occupant);
        }
    }
    
    /**
     * Preconditions are asserted: nothing unfurled and the timer idle, which initiateUnfurl and
     * continueFurl ensure before calling.
     */
    private void beginUnfurl(DTOccupant occupant) {
        assert fUnfurledOccupant == null;
        assert !fFurlUnfurlTimer.isRunning();
        
        fUnfurledOccupant = occupant;
        // The occupant prepares to show before its internal frame is configured and placed.
        occupant.prepareToShow();
        
        DTInternalFrame iFrame = occupant.getInternalFrame();
        configureInternalFrame(iFrame,false);
        //Maximize buttons are disabled on unfurled frames.
        iFrame.setTitleBarMaximizeAllowed(false);

        // The resizer is attached only while the frame is unfurled; completeFurl removes it again.
        iFrame.addMouseListener(fEdgeListener);
        iFrame.addMouseMotionListener(fEdgeListener);

        // Default and capped sizes are measured against the center component when there is one,
        // otherwise against this whole container.
        Dimension centerSize;
        if (fCenterComponent != null) {
            centerSize = fCenterComponent.getSize();
        }
        else {
            centerSize = getSize();
        }

        DTLocation loc = occupant.getLocation();
        Dimension size = loc.getFrameSize();
        int edge = loc.getEdge();

        // For top and bottom edges only the height matters; -1 means unset. The last nested
        // location's height is tried first, then half the center height, so a 600-pixel center
        // gives 300; a stored height is capped instead.
        if (edge == 1 || edge == 5) {
            if (size.height == -1 && occupant.getLastNestedLocation() != null) {
                size.height = occupant.getLastNestedLocation().getFrameHeight();
            }
            if (size.height == -1) {
                size.height = (int) (DEFAULT_UNFURLED_HEIGHT_FRACTION * centerSize.height);
            }
            else if (size.height > centerSize.height - UNFURLED_MARGIN) {
                size.height = centerSize.height - UNFURLED_MARGIN;
            }
        }
        else if (edge == 3 || edge == 7) {
            // Side edges follow the same steps with the width; for example, a 900-pixel center
            // with nothing stored gives 0.333 × 900 = 299 after truncation.
            if (size.width == -1 && occupant.getLastNestedLocation() != null) {
                size.width = occupant.getLastNestedLocation().getFrameWidth();
            }
            if (size.width == -1) {
                size.width = (int) (DEFAULT_UNFURLED_WIDTH_FRACTION * centerSize.width);
            }
            else if (size.width > centerSize.width - UNFURLED_MARGIN) {
                size.width = centerSize.width - UNFURLED_MARGIN;
            }
        }

        // The chosen size is written back to the location and the occupant is told, so later furls
        // and layouts reuse it.
        loc.setFrameSize(size);
        occupant.locationChanged();

        // The frame goes into the still-hidden panel; it becomes visible on the first tick.
        fUnfurledPanel.add(iFrame, BorderLayout.CENTER);

        // Backdating by one interval makes the first tick, which runs at once, compute 50/400 =
        // 0.125, giving a fraction of about 0.5 instead of 0, so the panel appears half out.
        fUnfurlStartTime = System.currentTimeMillis() - UNFURL_UPDATE_INTERVAL;
        fIsUnfurling = true;
        fFurlUnfurlTimer.start();
    }
    
    /**
     * Each tick places the panel at the fraction reached so far, clamped to 1, measured against
     * the center container's current size.
     */
    private void continueUnfurl() {
        assert fUnfurledOccupant != null;
        
        // After 400 ms the fraction passes 1 and is clamped, which ends the unfurl.
        float f = computeUnfurlFraction(System.currentTimeMillis() - fUnfurlStartTime);
        if (f > 1.0f) {
            f = 1.0f;
        }

        DTLocation loc = fUnfurledOccupant.getLocation();
        Rectangle vb = getUnfurledBounds(fCenterContainer.getSize(), loc.getFrameSize(),
                                         loc.getEdge(), f);
        fUnfurledPanel.setBounds(vb);

        // The first tick shows the panel and revalidates the frame now that it has real bounds.
        if (!fUnfurledPanel.isVisible()) {
            fUnfurledPanel.setVisible(true);
            fUnfurledOccupant.getInternalFrame().revalidate();
            fUnfurledOccupant.getInternalFrame().repaint();
        }
        // An exact 1 occurs only through the clamp, so completion happens once.
        if (f == 1.0f) {
            completeUnfurl();
        }
    }
    
    /**
     * Returns (elapsed / 400) raised to 0.333: 50 ms gives about 0.5, 200 ms about 0.79, 400 ms
     * exactly 1, and larger values exceed 1 and are clamped by the callers.
     */
    private float computeUnfurlFraction(long elapsed) {
        //Eases out along a roughly cube-root curve.
        return (float) Math.pow(elapsed / (double) UNFURL_DURATION, 0.333);
    }

    /**
     * The timer stops, so layoutCenterContainer resumes placing the panel; a group occupant shows
     * its on-top singletons only once fully out.
     */
    private void completeUnfurl() {
        fFurlUnfurlTimer.stop();
        if (fUnfurledOccupant instanceof DTGroup) {
            ((DTGroup)fUnfurledOccupant).setOnTopSingletonsVisible(true);
        }
    }
    
    /**
     * A furl already running returns here so its start time is not reset; a running unfurl is
     * turned into a furl from its current position.
     */
    private void beginFurl() {
        assert fUnfurledOccupant != null;
        if (fFurlUnfurlTimer.isRunning() && !fIsUnfurling) {
            return;
        }
        // The furl clock starts now; continueFurl scales the unfurl fraction down over the next
        // 250 ms.
        fFurlStartTime = System.currentTimeMillis();
        fIsUnfurling = false;

        // During an interrupted unfurl the timer is already running and simply keeps ticking in
        // furl mode.
        if (!fFurlUnfurlTimer.isRunning()) {
            fFurlUnfurlTimer.start();
        }

        // A group occupant hides its on-top singletons as soon as it begins to furl.
        if (fUnfurledOccupant instanceof DTGroup) {
            ((DTGroup)fUnfurledOccupant).setOnTopSingletonsVisible(false);
        }

        // A selected occupant loses selection when it furls; the previous selection is restored
        // only when nothing is queued or the unfurl came from hovering.
        if (fUnfurledOccupant.isSelected()) {
            if (fOccupantWaitingToUnfurl == null || fUnfurledByHovering) {
                //There is no selected occupant, move selection to prev
                DTClient prev = fDesktop.getSelectionManager().getPreviousSelected();
                fUnfurledOccupant.setSelected(false);
                //Skip a previous occupant at an edge, since selecting it would unfurl it
                if (prev != null && !(prev.getLocation() instanceof DTBorderLocation)) {
                    prev.setSelected(true);
                }
            }
            // The occupant ends up deselected on both paths.
            fUnfurledOccupant.setSelected(false);
        }

        // The occupant's own button is released whatever started the furl.
        EdgeOccupant oldOcc = (EdgeOccupant) fEdgeOccupantMap.get(fUnfurledOccupant);
        if (oldOcc != null) {
            oldOcc.iAction.setSelected(false);
        }
    }
    
    /**
     * The position is the unfurl fraction, measured from the unfurl start and capped at 1, times
     * the share of the 250 ms furl still left, floored at 0.
     */
    private void continueFurl() {
        assert fUnfurledOccupant != null;

        // A fully unfurled occupant starts from 1, so 125 ms into the furl gives 0.5.
        float f = 1.0f;
        long delta = System.currentTimeMillis() - fUnfurlStartTime;
        if (delta < UNFURL_DURATION) { 
            f = computeUnfurlFraction(delta);
        }
        // The unfurl term keeps advancing during the furl: an unfurl begun 100 ms before the furl
        // gives, 125 ms later, a cube-root term of about 0.83 for 225 ms, times 0.5, about 0.41;
        // either way it reaches 0 after 250 ms.
        f *= 1 - (System.currentTimeMillis() - fFurlStartTime) / (float) FURL_DURATION;
        if (f < 0.0f) {
            f = 0.0f;
        }

        DTLocation loc = fUnfurledOccupant.getLocation();
        Rectangle vb = getUnfurledBounds(fCenterContainer.getSize(), loc.getFrameSize(),
                                         loc.getEdge(), f);
        fUnfurledPanel.setBounds(vb);

        // At zero the timer stops and the occupant is torn down before any queued occupant starts,
        // since beginUnfurl asserts both.
        if (f == 0.0f) {
            fFurlUnfurlTimer.stop();
            completeFurl();

            // The field is cleared directly rather than through setWaitingToUnfurl, so the new
            // occupant's button stays pressed.
            if (fOccupantWaitingToUnfurl != null) {
                beginUnfurl(fOccupantWaitingToUnfurl);
                fOccupantWaitingToUnfurl = null;
            }
        }
    }

    /**
     * Clears the unfurled occupant, hides the panel, removes the frame and its resize listeners,
     * and restores drag and maximize on the title bar.
     */
    private void completeFurl() {
        assert fUnfurledOccupant != null;
        DTOccupant oldVal = fUnfurledOccupant;
        // Cleared first, so a layout triggered by the following calls no longer tries to place the
        // unfurled panel.
        fUnfurledOccupant = null;
        fUnfurledPanel.setVisible(false);

        DTInternalFrame iFrame = oldVal.getInternalFrame();
        fUnfurledPanel.remove(iFrame);
        iFrame.removeMouseListener(fEdgeListener);
        iFrame.removeMouseMotionListener(fEdgeListener);
        restoreInternalFrame(iFrame);
        
        revalidate();
        repaint();
    }
    
    /**
     * Replacing or clearing the queued occupant releases the old one's button; callers press the
     * new occupant's button themselves.
     */
    private void setWaitingToUnfurl(DTOccupant occupant) {
        if (fOccupantWaitingToUnfurl != null) {
            EdgeOccupant oldOcc = (EdgeOccupant) fEdgeOccupantMap.get(fOccupantWaitingToUnfurl);
            if (oldOcc != null) {
                oldOcc.iAction.setSelected(false);
            }
        }
        fOccupantWaitingToUnfurl = occupant;
    }


    /**
     * Factor 0 places the panel just outside its edge and 1 fully inside, spanning the full length
     * of that edge. With a height of 300 and factor 0.5: top gives y = −150, bottom in a 600-tall
     * container gives y = 450; side edges do the same with x and width. Edge 0 throws.
     */
    private Rectangle getUnfurledBounds(Dimension containerSize, Dimension size,
                                        int edge, float factor) {
        Rectangle vb = new Rectangle(0, 0, size.width, size.height);
        switch (edge) {
        case 1:
            vb.width = containerSize.width;
            vb.y = (int)(vb.height * (factor - 1));
            break;
        case 5:
            vb.width = containerSize.width;
            vb.y = (int)(containerSize.height - vb.height * factor);
            break;
        case 3:
            vb.height = containerSize.height;
            vb.x = (int)(containerSize.width - vb.width * factor);
            break;
        case 7:
            vb.height = containerSize.height;
            vb.x = (int)(vb.width * (factor - 1));
            break;
        default:
            throw new IllegalArgumentException("Invalid edge = " + edge);
        }
        return vb;
    }

//Property changes.

    public void propertyChange(PropertyChangeEvent e) {
        // Property events are cast to an occupant; names are compared by reference with the
        // literal and the enum strings.
        DTOccupant occupant = (DTOccupant) e.getSource();
        // Any selection event from the maximized occupant, true or false, furls the unfurled edge
        // occupant.
        if (occupant == fMaximizedOccupant) {
            if (e.getPropertyName() == "Occupant Selected") {
                furlUnfurledOccupant();
            }
        } else if (e.getPropertyName() == "Occupant Selected") {
            // An edge occupant that becomes selected presses its button and unfurls; deselection
            // is ignored here because furling happens through beginFurl.
            if (((Boolean) e.getNewValue()).booleanValue()) {
                if (occupant != fUnfurledOccupant) {
                    EdgeOccupant eOcc = (EdgeOccupant) fEdgeOccupantMap.get(occupant);
                    if (eOcc != null) {
                        eOcc.iAction.setSelected(true);
                    }
                    initiateUnfurl(occupant);
                }
            }
        }
        else if (e.getPropertyName() == DTClientProperty.TITLE.toString() ||
                 e.getPropertyName() == DTClientProperty.SHORT_TITLE.toString()) {
            // Title changes relabel the occupant's edge button, if it has one, with the
            // constrained title.
            EdgeOccupant eOcc = (EdgeOccupant) fEdgeOccupantMap.get(occupant);
            if (eOcc != null) {
                eOcc.iAction.setName(occupant.getConstrainedTitle());
            }
        }
    }

//Utilities

    private static void configureInternalFrame(DTInternalFrame iFrame, boolean maximized) {
        // Both unfurled and maximized frames show title bar and border and cannot be dragged; only
        // maximized ones keep the maximize button.
        iFrame.setTitleBarVisible(true);
        iFrame.setBorderVisible(true);
        iFrame.setTitleBarDragAllowed(false);
        if (!maximized) {
            iFrame.setTitleBarMaximizeAllowed(false);
        }
    }

    /**
     * Re-enables dragging and maximizing; title bar and border are left as configureInternalFrame
     * set them.
     */
    private static void restoreInternalFrame(DTInternalFrame iFrame) {
        iFrame.setTitleBarDragAllowed(true);
        iFrame.setTitleBarMaximizeAllowed(true);
    }

    /**
     * Reads occupants back from the buttons in panel order; calling it creates the edge panel when
     * none exists yet.
     */
    private DTOccupant[] getEdgeOccupants(int edge) {
        JComponent edgePanel = getEdgePanel(edge);
        // Each occupant adds a button and a separator, and side panels also have one leading
        // separator, so halving with integer division gives the occupant count: 2n or 2n + 1
        // components give n.
        DTOccupant[] result = new DTOccupant[edgePanel.getComponentCount()/2];
        int ptr = 0;
        for (int i=0; i < edgePanel.getComponentCount(); i++) {
            Component comp = edgePanel.getComponent(i);
            if (comp instanceof DTEdgeButton) {
                UnfurlFurlAction action = (UnfurlFurlAction) ((DTEdgeButton) comp).getAction();
                result[ptr++] = action.iOccupant;
            }
        }
        return result;
    }
        
    /**
     * Edge panels are made on first use and stored only in the BorderLayout, keyed by the edge's
     * region constraint.
     */
    private JComponent getEdgePanel(int edge) {
        Object orientation = getConstraintsForEdge(edge);
        JComponent edgePanel = (JComponent) getComponentFromConstraints(orientation);
        if (edgePanel == null) {
            // Side edges get a vertical box that starts with a horizontal separator; top and
            // bottom edges get a horizontal box with a separator border instead.
            if (edge == 3 || edge == 7) {
                edgePanel = Box.createVerticalBox();
                // An empty motion adapter is registered on the vertical box, so mouse-motion
                // events are delivered to the box itself rather than to the component beneath it.
                edgePanel.addMouseMotionListener(new MouseInputAdapter() {});
                edgePanel.add(new CustomSeparator(SwingConstants.HORIZONTAL));
            } else {
                edgePanel = Box.createHorizontalBox();
                if (edge == 1) {
                    edgePanel.setBorder(DTBorderFactory.createTopSeparatorBorder());
                } else {
                    edgePanel.setBorder(DTBorderFactory.createBottomSeparatorBorder());
                }
            }
            add(edgePanel, orientation);
        }
        return edgePanel;
    }
    
    private Component getComponentFromConstraints(Object constraints) {
        return ((BorderLayout) getLayout()).getLayoutComponent(constraints);
    }

    /**
     * Works from the button's current parent, so the button must still be in an edge panel when
     * this is called.
     */
    private static void removeFromEdge(EdgeOccupant eOcc) {
        Container edgePanel = eOcc.iButton.getParent();
        edgePanel.remove(eOcc.iButton);
        edgePanel.remove(eOcc.iSeparator);

        // A side panel keeps its leading separator and a top or bottom panel has nothing left, so
        // at most one component means no buttons remain and the panel is hidden.
        if (edgePanel.getComponentCount() <= 1) { //one item left: separator
            edgePanel.setVisible(false);
        }
    }
    
    /**
     * Edge 0 and any unknown value map to the center region, which holds the center container.
     */
    private static Object getConstraintsForEdge(int edge) {
        switch (edge) {
        case 1:
            return BorderLayout.NORTH;
        case 3:
            return BorderLayout.EAST;
        case 5:
            return BorderLayout.SOUTH;
        case 7:
            return BorderLayout.WEST;
        default:
            return BorderLayout.CENTER;
        }
    }
    
    /**
     * Separators between buttons run across the row: vertical on top and bottom edges, horizontal
     * on side edges.
     */
    private static int getOrientationForEdge(int edge) {
         if (edge == 1 || edge == 5) {
             return SwingConstants.VERTICAL;
         }
         return SwingConstants.HORIZONTAL;
    }
    
    
//Inner classes
    
    private class HeavyCenterContainer extends Panel {
        /**
         * Null layout leaves every position to layoutCenterContainer; update paints without first
         * clearing the background.
         */
        HeavyCenterContainer() {
            setLayout(null);
        }
        public void doLayout() {
            layoutCenterContainer();
        }
        public void update(Graphics g) {
            paint(g);
        }
    }
    
    /**
     * Lightweight version used when no heavyweight clients are expected; it shares the same layout
     * routine.
     */
    private class LightCenterContainer extends MJPanel {
        LightCenterContainer() {
            setLayout(null);
        }
        public void doLayout() {
            layoutCenterContainer();
        }
    }

    //Implementation for the two center containers.
    private void layoutCenterContainer() {
        // The center component and the maximized frame each fill the whole center area.
        Dimension size = fCenterContainer.getSize();
        if (fCenterComponent != null) {
            fCenterComponent.setBounds(0, 0, size.width, size.height);
        }
        if (fMaximizedOccupant != null) {
            fMaximizedOccupant.getInternalFrame().setBounds(0, 0, size.width, size.height);
        }
        // The unfurled panel is placed fully out only when no animation or keyboard resize is
        // running, since those set its bounds themselves.
        if (fUnfurledOccupant != null && !fFurlUnfurlTimer.isRunning() &&
            !fBlockUnfurledLayout) {
            //Only lay out if not furling, unfurling or resizing with keys.
            DTLocation loc = fUnfurledOccupant.getLocation();
            Rectangle b = getUnfurledBounds(size, loc.getFrameSize(), loc.getEdge(), 1.0f);
            fUnfurledPanel.setBounds(b);
        }
    }

    /**
     * Toggle action behind each edge button; its label is the occupant's constrained title.
     */
    private class UnfurlFurlAction extends MJAbstractAction {
        private DTOccupant iOccupant;
        
        public UnfurlFurlAction(DTOccupant occ) {
            super(occ.getConstrainedTitle());
            setComponentName("UnfurlFurl" + occ.getShortTitle());
            setTip(null);
            iOccupant = occ;
        }
    
        /**
         * When the button is pressed, selecting the occupant is enough, because the selection
         * event goes through propertyChange and unfurls it.
         */
        public void actionPerformed(ActionEvent e) {
            if (isSelected()) {
                fUnfurledByHovering = false;
                if(fUnfurledOccupant != iOccupant) {
                    iOccupant.setSelected(true);
                }
            } else {
                // Releasing the button of a hover-unfurled, unselected occupant pins it instead:
                // it becomes selected, the button is pressed again, and the hover flag is cleared
                // so moving away no longer furls it. Otherwise the occupant furls.
                if (iOccupant == fUnfurledOccupant) {
                    if(fUnfurledOccupant == iOccupant && !iOccupant.isSelected()) {
                        fUnfurledByHovering = false;
                        iOccupant.setSelected(true);
                        setSelected(true);
                    } else {                    
                        furlUnfurledOccupant();
                    }
                }
            }
        }
    }
    
    /**
     * Separator whose maximum thickness is held to its preferred thickness, so box layouts stretch
     * it only along its length.
     */
    private class CustomSeparator extends JSeparator {
        CustomSeparator(int orientation) {
            super(orientation);
        }

        /**
         * Vertical separators keep their preferred width and horizontal ones their preferred
         * height; the other dimension stays unbounded.
         */
        public Dimension getMaximumSize() {
            Dimension result = super.getMaximumSize();
            Dimension pref = super.getPreferredSize();
            if (getOrientation() == SwingConstants.VERTICAL) {
                result.width = pref.width;
            } else {
                result.height = pref.height;
            }
            return result;
        }
    }
    
    /**
     * Context-menu radio item that moves an occupant's button to another edge.
     */
    private class MoveButtonAction extends MJAbstractAction
    {
        DTOccupant iOccupant;
        int iToEdge;
        
        /**
         * The item starts selected when its target is the occupant's current edge.
         */
        MoveButtonAction(DTOccupant occ, int toEdge) {
            iOccupant = occ;
            iToEdge = toEdge;

            String key = null;
            switch(iToEdge) {
            case 5:
                key = "action.MoveToBottomEdge";
                break;
            case 3:
                key = "action.MoveToRightEdge";
                break;
            case 7:
                key = "action.MoveToLeftEdge";
                break;
            case 1:
                key = "action.MoveToTopEdge";
                break;
            }
                
            // Only edges 1, 3, 5 and 7 are passed in, so a resource key is always found.
            super.setName(Desktop.sRes.getString(key));
            
            // Reads the occupant's current edge, so the occupant must still hold a location.
            int edge = occ.getLocation().getEdge();
            setSelected(toEdge == edge);
        }

        /**
         * Choosing the current edge does nothing; otherwise the button and separator are moved and
         * the location's edge updated.
         */
        public void actionPerformed(ActionEvent e) {
            int iFromEdge = iOccupant.getLocation().getEdge();
            if (iToEdge != iFromEdge)
            {
                EdgeOccupant eOcc = (EdgeOccupant) fEdgeOccupantMap.get(iOccupant);
                removeFromEdge(eOcc);
                // The button's edge and separator orientation are set before re-adding, so both
                // match the new panel.
                eOcc.iButton.setEdge(iToEdge);
                eOcc.iSeparator.setOrientation(getOrientationForEdge(iToEdge));
                
                JComponent edgePanel = getEdgePanel(iToEdge);
                edgePanel.add(eOcc.iButton);
                edgePanel.add(eOcc.iSeparator);
                edgePanel.setVisible(true);
                
                ((DTBorderLocation)iOccupant.getLocation()).setEdge(iToEdge);
                // Moving between a top/bottom edge and a side edge resets the size: the new
                // dimension becomes a default fraction of the center if the occupant is unfurled,
                // else -1. For example, from top to left in a 900-wide center gives width 299 and
                // height -1.
                if (iFromEdge == 1 || iFromEdge == 5) {
                    //For simplicity, we only support a single remembered dim.
                    if (iToEdge == 3 || iToEdge == 7) {
                        int width = (iOccupant == fUnfurledOccupant)
                            ? (int)(fCenterContainer.getWidth() * DEFAULT_UNFURLED_WIDTH_FRACTION) : -1;
                        iOccupant.getLocation().setFrameSize(width, -1);
                    }
                }
                else if (iFromEdge == 3 || iFromEdge == 7) {
                    if (iToEdge == 1 || iToEdge == 5) {
                        int height = (iOccupant == fUnfurledOccupant)
                            ? (int)(fCenterContainer.getHeight() * DEFAULT_UNFURLED_HEIGHT_FRACTION) : -1;
                        iOccupant.getLocation().setFrameSize(-1, height);
                    }
                }

                iOccupant.locationChanged();
                revalidate();
                repaint();
            }                
        }
    }
    
    /**
     * Shared by all edge buttons: hovering 750 ms over a button unfurls its occupant, and the
     * popup trigger opens a context menu.
     */
    private class HoverListener extends MouseAdapter implements ActionListener, PopupMenuListener
    {
        Timer iTimer;
        DTOccupant iCandidate; //occupant waiting for unfurl
        boolean iIsPopupShowing;

        /**
         * Single-shot timer, so each hover fires at most once.
         */
        HoverListener() {
            iTimer = new Timer(HOVER_UNFURL_DELAY, this);
            iTimer.setRepeats(false);
        }

        /**
         * Hovering starts the timer only when no candidate is pending and no context menu is open.
         */
        public void mouseEntered(MouseEvent e) {
            if(iIsPopupShowing) {
                return;
            }
            
            DTOccupant occ = getOccupantFromEvent(e);
            if (iCandidate == null && occ != null) {
                iCandidate = occ;
                iTimer.start();
            }
        }

        /**
         * Leaving the button cancels any pending hover unfurl.
         */
        public void mouseExited(MouseEvent e) {
            if (iTimer.isRunning()) {
                iTimer.stop();
            }
            iCandidate = null;
        }

        /**
         * Pressing cancels the hover too, so a click is handled by the button's action alone.
         */
        public void mousePressed(MouseEvent e) {
            if (iTimer.isRunning()) {
                iTimer.stop();
            }
            iCandidate = null;
            if(e.isPopupTrigger()) {
                showContextMenu(e);
            }
        }

        /**
         * The popup trigger is checked on both press and release because platforms differ on which
         * one carries it.
         */
        public void mouseReleased(MouseEvent e) {
            if(e.isPopupTrigger()) {
                showContextMenu(e);
            }
        }
        
        private DTOccupant getOccupantFromEvent(MouseEvent e) {
            if (e.getComponent() instanceof DTEdgeButton) {
                UnfurlFurlAction action = (UnfurlFurlAction) ((DTEdgeButton) e.getComponent()).getAction();
                return action.iOccupant;
            }
            return null;
        }

        /**
         * Unfurls the candidate unless it is already out, marking the unfurl as hover-driven so
         * MouseExitListener can furl it again.
         */
        public void actionPerformed(ActionEvent e) {
            if (iCandidate != null && iCandidate != fUnfurledOccupant) {
                fUnfurledByHovering = true;
                EdgeOccupant eOcc = (EdgeOccupant) fEdgeOccupantMap.get(iCandidate);
                if (eOcc != null) {
                    eOcc.iAction.setSelected(true);
                }
                initiateUnfurl(iCandidate);
                iCandidate = null;
            }
        }

        /**
         * Builds a fresh menu each time with the occupant's minimize, undock and close actions and
         * one move item per edge; the popup flag blocks hover unfurls while it is open.
         */
        private void showContextMenu(MouseEvent e) {
            DTOccupant occ = getOccupantFromEvent(e);
            MJPopupMenu contextMenu = new MJPopupMenu();
            contextMenu.addPopupMenuListener(this);
            iIsPopupShowing = true;
            contextMenu.setCleanupUponClose(true);
            contextMenu.add(occ.getMinimizeAction());
            contextMenu.add(occ.getUndockAction());
            contextMenu.add(occ.getCloseAction());
            contextMenu.addSeparator();
            contextMenu.add(new MJRadioButtonMenuItem( new MoveButtonAction(occ,1)));
            contextMenu.add(new MJRadioButtonMenuItem( new MoveButtonAction(occ,5)));
            contextMenu.add(new MJRadioButtonMenuItem( new MoveButtonAction(occ,7)));
            contextMenu.add(new MJRadioButtonMenuItem( new MoveButtonAction(occ,3)));
            contextMenu.show(e.getComponent(), e.getX(), e.getY());
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        /**
         * Clearing the flag re-enables hovering, and the listener is removed from this menu so it
         * is not held.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            iIsPopupShowing = false;
            ((JPopupMenu)e.getSource()).removePopupMenuListener(this);
        }   
    }
    
    /**
     * Furls a hover-unfurled occupant when the mouse moves over anything outside its edge panel
     * and the unfurled panel.
     */
    private class MouseExitListener implements AWTEventListener
    {
        /**
         * Selected or button-pinned occupants stay out, and drag events that come through the
         * motion mask are ignored.
         */
        public void eventDispatched(AWTEvent event) {
            if ((fUnfurledOccupant == null) ||
                !fUnfurledByHovering ||
                fUnfurledOccupant.isSelected() ||
                event.getID() != MouseEvent.MOUSE_MOVED)
            {
                return;
            }
            
            // Motion over the same edge's buttons keeps the occupant out so the user can move
            // along the row.
            Component source = (Component) event.getSource();
            Object constraints = getConstraintsForEdge(fUnfurledOccupant.getLocation().getEdge());
            JComponent edgePanel = (JComponent)getComponentFromConstraints(constraints);
            if (source == edgePanel || 
                SwingUtilities.isDescendingFrom(source, edgePanel)) {
                return;
            }
            
            // Motion over the unfurled frame or any child keeps it out.
            if (source == fUnfurledPanel ||
                SwingUtilities.isDescendingFrom(source, fUnfurledPanel)) {
                return;
            }
            
            // furlUnfurledOccupant leaves an occupant alone if its furl is already running, so
            // repeated motion events start only one furl.
            furlUnfurledOccupant();
        }
    }
    
    /**
     * Keeps the location's stored frame size matching the panel, so the next unfurl reuses the
     * size left by a drag.
     */
    private class UnfurledComponentListener extends ComponentAdapter
    {
        public void componentResized(ComponentEvent e) {
            // Skips zero sizes and occupants without a location, which would otherwise store an
            // empty size.
            if ((fUnfurledOccupant != null) &&
                (fUnfurledOccupant.getLocation() != null) &&
                (fUnfurledPanel.getWidth() > 0) && (fUnfurledPanel.getHeight() > 0))
            {
                fUnfurledOccupant.getLocation().setFrameSize(fUnfurledPanel.getWidth(), fUnfurledPanel.getHeight());
                fUnfurledOccupant.locationChanged();
            }
        }
    }
    
    /**
     * Mouse resizing of the unfurled panel through the frame's inner border.
     */
    private class EdgeResizer extends DTComponentResizer
    {
        protected Component getComponentToResize() {
            return fUnfurledPanel;
        }
        
        /**
         * Zeroes every inset except the side facing the center, so only that border acts as a
         * resize handle: the bottom for the top edge, the left for the right edge, and so on.
         */
        protected Insets getResizeInsets() {
            if (fUnfurledOccupant == null) {
                return new Insets(0,0,0,0);
            }
            Insets insets = fUnfurledOccupant.getInternalFrame().getInsets();
            switch(fUnfurledOccupant.getLocation().getEdge())
            {
            case 1:
                insets.right=0;
                insets.left=0;
                insets.top=0;
                break;
            case 5:
                insets.right=0;
                insets.left=0;
                insets.bottom=0;
                break;
            case 3:
                insets.right=0;
                insets.bottom=0;
                insets.top=0;
                break;
            case 7:
                insets.left=0;
                insets.bottom=0;
                insets.top=0;
                break;
            }
            return insets;
        }
        
        /**
         * Resizing cannot go below the internal frame's minimum size; with nothing unfurled the
         * limit is zero.
         */
        protected Dimension getMinimumSize() {
            return fUnfurledOccupant == null
                ? new Dimension(0, 0)
                : fUnfurledOccupant.getInternalFrame().getMinimumSize();
        }
    }

    /**
     * Keyboard resizing that starts from the unfurled frame's inner border.
     */
    private class KeyControlledResizer extends DTKeyControlledResizer
    {
        /**
         * Assumes an occupant is unfurled and is the resize invoker, because fUnfurledOccupant is
         * dereferenced without a check.
         */
        protected Point getDragStartPoint() {
            assert fInvoker==fUnfurledOccupant.getInternalFrame();
            Insets ins = fUnfurledOccupant.getInternalFrame().getInsets();
            // Starts from the container's midpoint, then moves the coordinate across the edge to
            // the middle of the inner border, for example the bottom border's center line for the
            // top edge.
            Point res = new Point(DTBorderContainer.this.getWidth()/2,DTBorderContainer.this.getHeight()/2);
            int edge = fUnfurledOccupant.getLocation().getEdge();

            switch(edge)
            {
            case 1:
                res.y=fInvoker.getHeight()-ins.bottom/2;
                break;
            case 5:
                res.y=ins.top/2;
                break;
            case 3:
                res.x=ins.left/2;
                break;
            case 7:
                res.x=fInvoker.getWidth()-ins.right/2;
                break;
            default:
                throw new IllegalArgumentException("Invalid edge = " + edge);
            }
            // The point is treated as relative to the invoker frame and converted to screen
            // coordinates.
            SwingUtilities.convertPointToScreen(res,fInvoker);
            return res;
        }

        
        //Blocks layout of the unfurled panel while the key resize is active.
        public void activate(DTOccupant occ, Container panel) {
            // The layout block is set before the base resizer starts moving the panel.
            fBlockUnfurledLayout = true;
            super.activate(occ,panel);
        }

        /**
         * The base resizer finishes first; the block is lifted only afterwards.
         */
        public void deactivate(boolean commit) {
            super.deactivate(commit);

            //Re-enable layout once pending events have been processed.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fBlockUnfurledLayout = false;
                    }
                });
        }
    }

//State management.
    
    Object getState() {
        // Captures the current edge buttons and maximized occupant as a State.
        return new State(this);
    }
    
    /**
     * Expects an object made by getState or stateFromXML; anything else fails the cast.
     */
    void restoreState(Object o) {
        ((State)o).restore(this);
    }

    static Element stateToXML(Object state, Document doc) {
        // Returns null when the state holds no occupants at all.
        return ((State)state).toXML(doc);
    }

    /**
     * Parses a Borders element; unknown child tags are skipped.
     */
    static Object stateFromXML(SimpleElement el)
        throws DataFormatException {
        return new State(el);
    }

    static final String BORDERS_TAG = "Borders";
    /**
     * Parallel to EDGES: Top is 1, Bottom 5, Right 3, Left 7.
     */
    private static final String[] EDGE_TAG = {"Top", "Bottom", "Right", "Left"};
    private static final int[] EDGES = {1, 5, 3, 7};
    /**
     * Evaluates to 7, so edge-indexed arrays have eight slots and are indexed directly by edge
     * number.
     */
    private static final int MAX_EDGE_VALUE = Math.max(1, Math.max(5, Math.max(3, 7)));
    private static final String CENTER_TAG = "Center";

    /**
     * Snapshot of occupants per edge, in button order, plus the center occupant.
     */
    private static class State
    {
        OccupantState iCenterOccupant;
        /**
         * Only indices 1, 3, 5 and 7 are filled; the rest stay null.
         */
        OccupantState[][] iEdgeOccupants = new OccupantState[MAX_EDGE_VALUE+1][];
        /**
         * Walks the four edges through getEdgeOccupants, which creates any missing edge panel;
         * occupants of unknown type are recorded as null.
         */
        State(DTBorderContainer container) {
            for (int i=0; i < EDGES.length; i++) {
                int edge = EDGES[i];
                DTOccupant[] occs = container.getEdgeOccupants(edge);
                iEdgeOccupants[edge] = new OccupantState[occs.length];
                for (int j=0; j < occs.length; j++) {
                    iEdgeOccupants[edge][j] = OccupantState.create(occs[j]);
                }
            }

            if (container.fMaximizedOccupant != null) {
                iCenterOccupant =
                    OccupantState.create(container.fMaximizedOccupant);
            }
        }
        
        /**
         * A repeated edge tag replaces the earlier list; only the first child of Center is read.
         */
        State(SimpleElement el) throws DataFormatException
        {
            assert BORDERS_TAG.equals(el.getTagName());
            SimpleNodeList nodes = el.getChildElements();
            for (int i=0; i < nodes.getLength(); i++)
            {
                SimpleElement ch = (SimpleElement) nodes.item(i);
                String tagName = ch.getNodeName();
                for (int j=0; j < EDGE_TAG.length; j++)
                {
                    if (EDGE_TAG[j].equals(tagName))
                    {
                        int edge = EDGES[j];
                        SimpleNodeList children = ch.getChildElements();
                        iEdgeOccupants[edge] = new OccupantState[children.getLength()];
                        for (int k=0; k < children.getLength(); k++)
                        {
                            SimpleElement edgeCh = (SimpleElement) children.item(k);
                            iEdgeOccupants[edge][k] = OccupantState.create(edgeCh);
                        }
                        break;
                    }
                }
                // Center is checked separately, so a tag matching neither an edge nor Center
                // contributes nothing.
                if (CENTER_TAG.equals(tagName)) 
                {
                    iCenterOccupant = OccupantState.create( (SimpleElement) ch.getFirstChild());
                }
            }
        }
        
        /**
         * Writes edges in Top, Bottom, Right, Left order, omitting empty ones, then Center.
         */
        public Element toXML(Document doc) {
            boolean isEmpty = true;
            Element result = doc.createElement(BORDERS_TAG);
            for (int i=0; i < EDGES.length; i++) {
                int edge = EDGES[i];
                if (iEdgeOccupants[edge] != null && iEdgeOccupants[edge].length > 0) {
                    Element edgeElt = doc.createElement(EDGE_TAG[i]);
                    for (int j=0; j < iEdgeOccupants[edge].length; j++) {
                        Element occElt = iEdgeOccupants[edge][j].toXML(doc);
                        edgeElt.appendChild(occElt);
                    }
                    result.appendChild(edgeElt);
                    isEmpty = false;
                }
            }
            if (iCenterOccupant != null) {
                Element centerElt = doc.createElement(CENTER_TAG);
                centerElt.appendChild(iCenterOccupant.toXML(doc));
                result.appendChild(centerElt);
                isEmpty = false;
            }
            // Null tells the caller to write nothing when no edge or center occupant exists.
            return isEmpty ? null : result;
        }

        /**
         * Re-adds occupants through the frame by type, which places them through add; occupants
         * not found are skipped by the type checks.
         */
        void restore(DTBorderContainer container)
        {
            for (int i=0; i < EDGES.length; i++)
            {
                int edge = EDGES[i];
                if (iEdgeOccupants[edge] == null) {
                    continue;
                }
                for (int j=0; j < iEdgeOccupants[edge].length; j++) {
                    // Edge occupants are resolved with restoreMaximized false.
                    DTOccupant occ = iEdgeOccupants[edge][j].getOccupant(container,false);
                    if (occ instanceof DTClient) {
                        container.fFrame.addClient((DTClient)occ, new DTBorderLocation(edge));
                    } else if (occ instanceof DTGroup) {
                        container.fFrame.addGroup((DTGroup)occ, new DTBorderLocation(edge));
                    } else if (occ instanceof DTDocuments) {
                        container.fFrame.addDocuments((DTDocuments)occ, new DTBorderLocation(edge));
                    }
                }
            }

            // A center client is shown through the desktop at edge 0; groups and documents are
            // added to the frame directly.
            if (iCenterOccupant != null) {
                DTOccupant occ = iCenterOccupant.getOccupant(container,true);
                if (occ instanceof DTClient) {
                    container.fDesktop.setClientShowing((DTClient) occ, true, new DTBorderLocation(0), false);
                } else if (occ instanceof DTGroup) {
                    container.fFrame.addGroup((DTGroup)occ, new DTBorderLocation(0));
                } else if (occ instanceof DTDocuments) {
                    container.fFrame.addDocuments((DTDocuments)occ, new DTBorderLocation(0));
                }
            }
        }
    }
    

    /**
     * Saved form of one occupant, resolved back to a live occupant by title or, for documents, by
     * frame.
     */
    private abstract static class OccupantState {
        abstract Element toXML(Document doc);
        abstract DTOccupant getOccupant(DTBorderContainer container, boolean restoreMaximized);

        /**
         * Groups are tested first, then documents, then clients; any other type gives null.
         */
        static OccupantState create(DTOccupant occupant) {
            if (occupant instanceof DTGroup) {
                return new GroupState((DTGroup)occupant);
            } else if (occupant instanceof DTDocuments) {
                return new DocumentsState((DTDocuments)occupant);
            } else if (occupant instanceof DTClient) {
                return new ViewState((DTClient)occupant);
            }
            return null;
        }
        
        /**
         * Chooses the subclass by tag name; a null element or unknown tag gives null.
         */
        private static OccupantState create(SimpleElement el)
            throws DataFormatException
        {
            if (el == null) {
                return null;
            }
            String name = el.getTagName();
            if (name.equals(GROUP_TAG))
            {
                return new GroupState(el);
            }
            else if (name.equals(DOCUMENTS_TAG))
            {
                return new DocumentsState(el);
            }
            else if (name.equals(VIEW_TAG))
            {
                return new ViewState(el);
            }
            return null;
        }
    }
    
    private static final String GROUP_TAG = "Group";
    private static final String DOCUMENTS_TAG = "Documents";
    private static final String VIEW_TAG = "View";
    private static final String TITLE_ATTRIBUTE = "Title";
    
    /**
     * Saves a group's short title and resolves it through the desktop's group lookup by that
     * title.
     */
    private static class GroupState extends OccupantState
    {
        String fTitle;

        GroupState(DTGroup group) {
            super();
            fTitle = group.getShortTitle();
        }
        GroupState(SimpleElement el) {
            super();
            fTitle = el.getAttribute(TITLE_ATTRIBUTE);
        }
        Element toXML(Document doc) {
            Element result = doc.createElement(GROUP_TAG);
            result.setAttribute(TITLE_ATTRIBUTE, fTitle);
            return result;
        }
        /**
         * The restore flag is ignored for groups.
         */
        DTOccupant getOccupant(DTBorderContainer container, boolean restoreMaximized) {
            return container.fDesktop.getGroup(fTitle);
        }
    }

    /**
     * Has no data; on restore it always resolves to the frame's shared documents.
     */
    private static class DocumentsState extends OccupantState {
        DocumentsState(DTDocuments docs) {
            super();
        }
        DocumentsState(SimpleElement el) {
            super();
        }
        Element toXML(Document doc) {
            return doc.createElement(DOCUMENTS_TAG);
        }
        /**
         * Uses the frame, so restore must run after the container has one.
         */
        DTOccupant getOccupant(DTBorderContainer container, boolean restoreMaximized) {
            return container.fFrame.getSharedDocuments();
        }
    }

    /**
     * Saves a client's short title and resolves it as a singleton within this container's group.
     */
    private static class ViewState extends OccupantState
    {
        String fTitle;
        
        ViewState(DTClient comp) {
            super();
            fTitle = comp.getShortTitle();
        }
        
        ViewState(SimpleElement el) {
            super();
            fTitle = el.getAttribute(TITLE_ATTRIBUTE);
        }
        
        Element toXML(Document doc) {
            Element result = doc.createElement(VIEW_TAG);
            result.setAttribute(TITLE_ATTRIBUTE, fTitle);
            return result;
        }

        DTOccupant getOccupant(DTBorderContainer container, boolean restoreMaximized) {
            Desktop desktop = container.fDesktop;
            // Without a group the lookup passes null as the group title.
            String groupTitle = (container.fGroup == null) ? null : container.fGroup.getTitle();
            DTClient result = desktop.getSingleton(fTitle, groupTitle);
            // An unknown title writes a formatted message to the desktop's error stream and
            // returns null, so restore skips it.
            if (result == null) {
                Object[] fmtArgs = { fTitle };
                String pattern = Desktop.sRes.getString("error.ClassNotSpecified");
                String error = MessageFormat.format(pattern, fmtArgs);
                desktop.getErrorReportingStream().println(error);
                return null;
            }
            // Edge clients get a surrogate component; a client restored to the center is prepared
            // to show instead.
            if (!restoreMaximized) {
                result.createSurrogateComponent();
            } else {
                result.prepareToShow();
            }
            return result;
        }
    }
}
