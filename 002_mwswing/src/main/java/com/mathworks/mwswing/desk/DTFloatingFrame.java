/*
 * Lets a client's internal frame float inside a floating pane, moved by dragging its title bar and
 * resized by dragging its border. When the pane is heavyweight, getFloatingComponent places the
 * frame inside an AWT Panel and returns that panel; otherwise it returns the frame itself. Each
 * move or resize goes through that component and is written back to the client's
 * DTFloatingLocation. On Unix with a heavy pane, a MouseRedirector is added on press and removed
 * on release so drag and release events reach the active listener. dispose undoes the
 * constructor's hooks and nulls the frame and client.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseInputLatch;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * Class which lets a DTInternalFrame float in a DTFloatingPane, wrapping it
 * in a heavyweight panel when the floating pane is heavy.
 * Selecting the internal frame brings it to the front of the floating pane.
 */

class DTFloatingFrame {
    
    private DTFloatingPane         fFloatingPane;
    private DTClient               fClient;        // client we contain
    private DTInternalFrame        fInternalFrame; // owned by the client
    private Panel			       fHeavyParent;   // non-null only while the floating pane is heavy
            
    // Listeners listening for moving the frame around
    private MouseInputListener     fTitleBarListener;
    private MouseInputListener     fBorderListener;
    private ItemListener           fSelectionListener;
    
    // ActionListener to perform maximization
    private ActionListener	       fMaximizeListener;
    
    // Minimum size of the frame
    private Dimension		       fMinimumSize;
    
    // Is a heavy-weight container necessary for this frame?
    private boolean                fNeedsHeavyParent;
    
    /**
     * Distance in pixels from a corner within which getCursorType picks a diagonal resize cursor
     * instead of an edge cursor.
     */
    public static final int	CORNER_THRESHOLD			= 16;
        
    //-----------------------------------------------------------------------///
    DTFloatingFrame(DTFloatingPane pane, DTClient client, ActionListener maximizer) {
	    // The frame and the heavy-content flag are read once here; fNeedsHeavyParent is never
	    // updated afterwards. Each listener is kept in a field so dispose can remove the same
	    // instance it added.
	    fFloatingPane             = pane;
    	fClient                   = client;
    	fInternalFrame            = fClient.getInternalFrame();
    	fMaximizeListener         = maximizer;
        fNeedsHeavyParent         = fClient.mayHaveHeavyContent();
    	fInternalFrame.setBorderVisible(true);
     	fInternalFrame.setMinimizeListener(new FrameMinimizer());
    	fInternalFrame.setMaximizeListener(maximizer);
    	
    	// Create the title bar listener & associate with the titlebar
    	fTitleBarListener = new MouseInputLatch(new TitleBarMouseListener());
    	// The same wrapped instance is added as both mouse and motion listener, so press, drag and
    	// release all share one TitleBarMouseListener's drag state.
    	fInternalFrame.getTitleBar().addMouseListener(fTitleBarListener);
    	fInternalFrame.getTitleBar().addMouseMotionListener(fTitleBarListener);

    	// Create the border listener & associate with the client frame
    	fBorderListener = new MouseInputLatch(new BorderMouseListener());
     	fInternalFrame.addMouseListener(fBorderListener);
    	fInternalFrame.addMouseMotionListener(fBorderListener);

    	// Selecting the frame raises it through the pane; deselection events are ignored.
    	fSelectionListener = new ItemListener() {
    	    public void itemStateChanged(ItemEvent e) {
    	        if (e.getStateChange() == ItemEvent.SELECTED) {
    	            toFront();
                }
            }
        };
        fInternalFrame.addItemListener(fSelectionListener);
    }
        
    //--------------------------------------------------------------------------

    DTClient getClient() {
        return fClient;
    }
    
    DTInternalFrame getInternalFrame() {
        return fInternalFrame;
    }

    /**
     * isHeavy is checked on every call. The panel is built lazily and reused while the pane stays
     * heavy. If the pane has become light, the frame is pulled out of the panel and the panel
     * dropped, so a later heavy call builds a new panel. A component returned before such a switch
     * is no longer the one in the pane.
     */
    Component getFloatingComponent() {
        if (fFloatingPane.isHeavy()) {
            if (fHeavyParent == null) {
                fHeavyParent = new Panel() {
                    // Overriding doLayout bypasses the panel's layout manager: the single child is
                    // stretched to the panel's full size, so setBounds on the panel also resizes
                    // the frame.
                    public void doLayout() {
                        fInternalFrame.setBounds(0, 0, getWidth(), getHeight());
                    }
                    public void update(Graphics g) {
                        // Paint directly without clearing the background first.
                        paint(g);
                    }
                };
                // The panel's background matches the frame, so any area the frame does not cover
                // shows the same colour.
                fHeavyParent.setBackground(fInternalFrame.getBackground());
                fHeavyParent.add(fInternalFrame);
            }
            return fHeavyParent;
        } else {
            if (fHeavyParent != null) {
                fHeavyParent.remove(fInternalFrame);
                fHeavyParent = null;
            }
            return fInternalFrame;
        }
    }

    /**
     * Get the client associated with the heavy weight container parent of 
     * the given component. Usually the client is the floatable frame itself,
     * but in some cases, it's a panel that has been introduced to contain
     * heavy weight components.
     * @param comp the floating component
     * @see DTFloatingFrame.getFloatingComponent
     */
    static DTClient clientInFloatingComponent(Component comp) {
        // Accepts either form returned by getFloatingComponent: a DTClientFrame itself, or a Panel
        // whose first child is one. Any other component, or a panel whose first child is not a
        // DTClientFrame, yields null. getComponent(0) is called unchecked, so a panel passed here
        // must have at least one child.
        DTClient result = null;
        if (comp instanceof DTClientFrame) {
            result = ((DTClientFrame)comp).getClient();
        } else if (comp instanceof Panel) {
            Component firstComp = ((Panel)comp).getComponent(0);
            if (firstComp instanceof DTClientFrame) {
                result = ((DTClientFrame)firstComp).getClient();
            }
        } 
        return result;
    }

    boolean needsHeavyParent() {
        return fNeedsHeavyParent;
    }

    void dispose() {
	    // The calls below undo the constructor's setup. setVisible(true) restores a frame that
	    // FrameMinimizer may have hidden while the pane was light.
	    fInternalFrame.setBorderVisible(false);
	    fInternalFrame.setMinimizeListener(null);
	    fInternalFrame.setMaximizeListener(null);
        fInternalFrame.setVisible(true);
	    fInternalFrame.getTitleBar().removeMouseListener(fTitleBarListener);
	    fInternalFrame.getTitleBar().removeMouseMotionListener(fTitleBarListener);
	    fInternalFrame.removeMouseListener(fBorderListener);
	    fInternalFrame.removeMouseMotionListener(fBorderListener);
        fInternalFrame.removeItemListener(fSelectionListener);

        if (fHeavyParent != null) {
            fHeavyParent.remove(fInternalFrame);
            fHeavyParent = null;
        }
        // After this, getInternalFrame and getClient return null, and the mouse handlers that test
        // fInternalFrame return early.
        fInternalFrame = null;
        fClient = null;
    }
    
    public void toFront() {
        fFloatingPane.toFront(fClient, false);
    }
    
    public boolean isInFront() {
        return fFloatingPane.isInFront(fClient);
    }

    private Dimension getMinimumSize() {
        // Computed once and cached: the height is the title bar's preferred height plus the top
        // and bottom insets, and the width is fixed at 100. For example, a 20-pixel title bar with
        // insets of 4 top and 4 bottom gives 100 x 28. Later changes to the title bar or insets
        // are not picked up.
        if (fMinimumSize == null) {
            Insets insets = fInternalFrame.getInsets();
            fMinimumSize = fInternalFrame.getTitleBar().getPreferredSize();
            fMinimumSize.height += (insets.top + insets.bottom);
            fMinimumSize.width  = 100;
        }
        return fMinimumSize;
    }

    //-----------------------------------------------------------------------///

    class FrameMinimizer implements ActionListener {
	public void actionPerformed(ActionEvent evt) {
	    // The floating component, whether panel or frame, is hidden. The client is deselected and
	    // marked minimized, then the pane selects its topmost remaining frame. The cast requires
	    // the client's location to be a DTFloatingLocation.
	    getFloatingComponent().setVisible(false);
	    fClient.setSelected(false);
	    ((DTFloatingLocation)fClient.getLocation()).setMinimized(true);
	    fFloatingPane.selectTopMost();
	}
    }

    /**
     * Moves the frame by an offset: new location = initial location + (current point − press
     * point), all in the parent's coordinates. It is also the ActionListener of its own smoothing
     * Timer.
     */
    class TitleBarMouseListener extends MouseInputAdapter implements ActionListener {

	Point           fInitialLocation;
	Point           fDragStartPoint;
	/**
	 * Non-null only between a handled press and the next release; mouseDragged uses it as the
	 * drag-in-progress flag.
	 */
	Point           fDragPoint;
	Point           fSmoothedPoint;
	boolean         fIsSmoothing;
	Timer           fTimer;
	AWTEventListener fRedirector;

	public void mousePressed(MouseEvent e) {
	    if (fInternalFrame == null) return;
	    // A popup press returns before any drag state is set, so drags that follow it are ignored.
	    if (e.isPopupTrigger() || MJUtilities.isPopupPrecursor(e)) return;

	    fInternalFrame.setSelected(true);
	    fInitialLocation = getFloatingComponent().getLocation();
	    // The press point is converted to the parent's coordinates, like getLocation. Points in
	    // title-bar coordinates would shift as the frame moves under the mouse.
	    fDragStartPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), getFloatingComponent().getParent());
	    fDragPoint = new Point(fDragStartPoint);
            // Smoothing is used only on X Windows with a heavy pane.
            fIsSmoothing = PlatformInfo.isXWindows() && fFloatingPane.isHeavy();
	    if (fIsSmoothing) {
		fSmoothedPoint = new Point(fDragStartPoint);
		// Timer(50, this) repeats by default, but mouseDragged calls restart on every drag. The
		// timer therefore fires only after 50 ms without a drag, snapping the frame to the real
		// mouse position.
		fTimer = new Timer(50, this);
		fTimer.start();
	    }
            if (PlatformInfo.isUnix() && fFloatingPane.isHeavy()) {
                // On Unix with a heavyweight floating pane, mouse events
                // during the drag are routed to this listener through an
                // AWTEventListener.
                fRedirector = new MouseRedirector(e.getComponent(), this);
                Toolkit.getDefaultToolkit().addAWTEventListener(fRedirector, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            }
        }

	public void mouseReleased(MouseEvent e) {
	    // The drag state is cleared and the timer stopped before the final position is stored. The
	    // redirector is removed under the same platform and heaviness test used on press.
	    if (e.isPopupTrigger() || MJUtilities.isPopupSuccesor(e)) return;

	    fInitialLocation = null;
	    fDragStartPoint = null;
	    fDragPoint = null;
	    if (fIsSmoothing) {
		fTimer.stop();
		fTimer = null;
		fSmoothedPoint = null;
	    }
	    DTFloatingLocation location = (DTFloatingLocation)fClient.getLocation();
            Component floatingComponent = getFloatingComponent();
	    location.setFrameLocation(floatingComponent.getX(), floatingComponent.getY());
            if (PlatformInfo.isUnix() && fFloatingPane.isHeavy()) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(fRedirector);
                fRedirector = null;
            }
        }

	public void mouseDragged(MouseEvent e) {
	    if (fDragPoint == null) return; // no drag in progress
	    // The point is converted from whichever component sent the event, which under the
	    // redirector may not be the title bar. convertPoint returns a new Point, which replaces
	    // fDragPoint.
	    fDragPoint.x = e.getX();
	    fDragPoint.y = e.getY();
	    fDragPoint = SwingUtilities.convertPoint(e.getComponent(), fDragPoint, getFloatingComponent().getParent());
	    if (!fIsSmoothing) {
		moveFrame(fDragPoint);
	    } else {
		// Each drag moves the smoothed point a quarter of the way toward the mouse. For example,
		// smoothed 100 and mouse 140 give (300 + 140) >> 2 = 110.
		fSmoothedPoint.x = smooth(fSmoothedPoint.x, fDragPoint.x);
		fSmoothedPoint.y = smooth(fSmoothedPoint.y, fDragPoint.y);
		moveFrame(fSmoothedPoint);
		fTimer.restart();
	    }
	}

	void moveFrame(Point point) {
	    // Example: initial location (50, 60), press point (200, 10) and current point (230, 25)
	    // give a new location of (80, 75). The location is saved on every step, not only on
	    // release.
	    int newLocationX = fInitialLocation.x + point.x - fDragStartPoint.x;
	    int newLocationY = fInitialLocation.y + point.y - fDragStartPoint.y;
	    getFloatingComponent().setLocation(newLocationX, newLocationY);
	    ((DTFloatingLocation)fClient.getLocation()).setFrameLocation(newLocationX, newLocationY);
	}

	final int smooth(int v1, int v2) {
	    return (3 * v1 + v2) >> 2;
	}

	public void actionPerformed(ActionEvent e) {
	    // When the timer fires, any gap left by smoothing is closed so the frame ends up exactly
	    // under the mouse. This relies on mouseReleased stopping the timer before it clears
	    // fDragPoint.
	    if (fDragPoint.x != fSmoothedPoint.x || fDragPoint.y != fSmoothedPoint.y) {
		fSmoothedPoint.x = fDragPoint.x;
		fSmoothedPoint.y = fDragPoint.y;
		moveFrame(fSmoothedPoint);
	    }
	}
    }

    
    //-----------------------------------------------------------------------///

    /**
     * AWTEventHandler which mediates between untargeted mouse events and
     * mouse event handler that expects targeted events.  An AWTEvent listener
     * of this class needs to be attached and unattached around an area of native
     * event handling.
     */
    class MouseRedirector implements AWTEventListener {

        MouseInputAdapter fListener;
        Component fTargetComponent;

        MouseRedirector(Component target, MouseInputAdapter listener) {
            fTargetComponent = target;
            fListener = listener;
        }

        public void eventDispatched(AWTEvent evt) {
            // Events whose source is the target component are skipped, because the listener
            // registered on that component already gets them. From any other component, only
            // release and drag are forwarded, but every mouse event is consumed, presses and moves
            // included.
            if (!(evt instanceof MouseEvent)) return;
            MouseEvent event = (MouseEvent)evt;
            if (event.getComponent() == fTargetComponent) return;
            switch (event.getID()) {
            case MouseEvent.MOUSE_RELEASED:
                fListener.mouseReleased(event);
                break;
            case MouseEvent.MOUSE_DRAGGED:
                fListener.mouseDragged(event);
                break;
            }
            event.consume();
        }
    }
    
    /**
     * fCurrentCursor, set by mouseMoved, serves as both the visible cursor and the resize mode,
     * deciding which edges a drag moves.
     */
    class BorderMouseListener extends MouseInputAdapter {
        
	// The cursor in use right now
	int fCurrentCursor = Cursor.DEFAULT_CURSOR;

	// Starting Point from which we're basing drag points
        // All points are in floatingPane space.
	Point fInitialPoint;
	Rectangle fInitialBounds;

	// Maximum location to which user can drag the border.
	int fXLimit;
	int fYLimit;

	// State
	boolean fButtonDown;
	boolean fChangedBounds;
        AWTEventListener fRedirector;

	public void mousePressed(MouseEvent e) {
	    if (fInternalFrame == null) return;
    	    // fButtonDown keeps mouseExited from resetting the cursor, and so the resize mode,
    	    // while the button is held.
    	    fButtonDown = true;
	    prepareForDrag(e);
            fInternalFrame.setSelected(true);
            if (PlatformInfo.isUnix() && fFloatingPane.isHeavy()) {
                // Same event redirection as in
                // TitleBarMouseListener.mousePressed().
                fRedirector = new MouseRedirector(e.getComponent(), this);
                Toolkit.getDefaultToolkit().addAWTEventListener(fRedirector, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            }
	}

	/**
	 * Relayout and saving of the bounds happen only if a drag actually changed them. A plain click
	 * on the border leaves the location alone.
	 */
	public void mouseReleased(MouseEvent e) {
	    // Reset State
	    fButtonDown = false;
	    fInitialPoint = null;
	    fInitialBounds = null;

	    if (fChangedBounds) {
	    if (fHeavyParent != null) {
                fHeavyParent.invalidate();
                fHeavyParent.validate();
                fHeavyParent.repaint();
            } else {
                fInternalFrame.invalidate();
                fInternalFrame.revalidate();
                fInternalFrame.repaint();
            }

	    fChangedBounds = false;
	    DTFloatingLocation location = (DTFloatingLocation)fClient.getLocation();
            Component floatingComponent = getFloatingComponent();
	    location.setFrameBounds(floatingComponent.getX(), floatingComponent.getY(),
		    floatingComponent.getWidth(), floatingComponent.getHeight());
	    }
            if (PlatformInfo.isUnix() && fFloatingPane.isHeavy()) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(fRedirector);
                fRedirector = null;
            }
	}

	public void mouseExited(MouseEvent e) {
	    // The cursor is reset only while no button is down, so a resize continues when the pointer
	    // leaves the frame mid-drag.
	    if (fButtonDown == false && fCurrentCursor != Cursor.DEFAULT_CURSOR) {
		fInternalFrame.setCursor(null);
		fCurrentCursor = Cursor.DEFAULT_CURSOR;
	    }
	}

	public void mouseDragged(MouseEvent e) {
	    // A default cursor means the press was not on the border, so no resize takes place. With
	    // no recorded press point, the first drag only records the starting state.
	    if (fCurrentCursor == Cursor.DEFAULT_CURSOR)
		return;

	    if (fInitialPoint == null)
		prepareForDrag(e);
	    else {
		// Bounds in parent coordinates
		Rectangle bounds = getFloatingComponent().getBounds();

		// Convert e.getPoint into parent coordinates so this will behave absolutely correctly
		// for both multiple displays (different resolutions/colors), AND subcomponent handling
		// (mouse drags in children).
		Point curPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), getFloatingComponent().getParent());

		// Distance moved since the drag started
		int xDiff = curPoint.x - fInitialPoint.x;
		int yDiff = curPoint.y - fInitialPoint.y;

		// West/North edges move the origin, limited by the minimum size
		if ((fCurrentCursor == Cursor.W_RESIZE_CURSOR ||
		     fCurrentCursor == Cursor.NW_RESIZE_CURSOR ||
		     fCurrentCursor == Cursor.SW_RESIZE_CURSOR)) {
		    // The west edge moves while the east edge stays put. Example: x 100, width 300 and
		    // minimum width 100 give fXLimit 300. A drag of +250 gives x 350, which is clamped to
		    // 300; the width of 50 is raised to 100 below, so the right edge stays at 400.
		    bounds.x = fInitialBounds.x + xDiff;
		    bounds.width = (fInitialBounds.width - xDiff);
		    if (bounds.x > fXLimit)
			bounds.x = fXLimit;
		    }
		if ((fCurrentCursor == Cursor.N_RESIZE_CURSOR ||
		     fCurrentCursor == Cursor.NW_RESIZE_CURSOR ||
		     fCurrentCursor == Cursor.NE_RESIZE_CURSOR)) {
		    bounds.y = fInitialBounds.y + yDiff;
		    bounds.height = (fInitialBounds.height - yDiff);
		    if (bounds.y > fYLimit)
			bounds.y = fYLimit;
		    }

		// Handle East/South limits below
		if ((fCurrentCursor == Cursor.E_RESIZE_CURSOR ||
		     fCurrentCursor == Cursor.NE_RESIZE_CURSOR ||
		     fCurrentCursor == Cursor.SE_RESIZE_CURSOR))
		    bounds.width = fInitialBounds.width + xDiff;
		if ((fCurrentCursor == Cursor.S_RESIZE_CURSOR ||
		     fCurrentCursor == Cursor.SE_RESIZE_CURSOR ||
		     fCurrentCursor == Cursor.SW_RESIZE_CURSOR))
		    bounds.height = fInitialBounds.height + yDiff;

		// The minimum size is applied after every edge has been handled. Together with the x and y
		// limits, this keeps the opposite edge fixed when shrinking from the west or north.
		if (bounds.width < fMinimumSize.width)
		    bounds.width = fMinimumSize.width;
		if (bounds.height < fMinimumSize.height)
		    bounds.height = fMinimumSize.height;

		// The new bounds are applied and saved on every drag step. Relayout targets the heavy
		// panel if present, otherwise the frame.
		getFloatingComponent().setBounds(bounds);
		((DTFloatingLocation)fClient.getLocation()).setFrameBounds(bounds);
		if (fHeavyParent != null) {
                    fHeavyParent.invalidate();
                    fHeavyParent.validate();
                    fHeavyParent.repaint();
                } else {
                    fInternalFrame.invalidate();
                    fInternalFrame.revalidate();
                    fInternalFrame.repaint();
                }
		fChangedBounds = true;
	    }
	}

	public void mouseMoved(MouseEvent e) {
	    // Show the resize cursor matching the mouse position
	    int cursorType = getCursorType(e.getPoint());
	    if (cursorType != fCurrentCursor) {
		fCurrentCursor = cursorType;
                fInternalFrame.setCursor(cursorType == Cursor.DEFAULT_CURSOR ? null : Cursor.getPredefinedCursor(cursorType));
	    }
	}

	private void prepareForDrag(MouseEvent e) {
	    // The press point and bounds are taken in the parent's coordinates. Limits are computed
	    // only for modes that move the origin: the furthest origin still leaves the minimum width
	    // or height up to the opposite edge.
	    fInitialPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), getFloatingComponent().getParent());
	    fInitialBounds = getFloatingComponent().getBounds();
	    if (fMinimumSize == null)
                getMinimumSize(); // init the size;

	    if ((fCurrentCursor == Cursor.W_RESIZE_CURSOR ||
		     fCurrentCursor == Cursor.NW_RESIZE_CURSOR ||
		     fCurrentCursor == Cursor.SW_RESIZE_CURSOR)) {
		fXLimit = fInitialBounds.x + fInitialBounds.width - fMinimumSize.width;
	    }
	    if ((fCurrentCursor == Cursor.N_RESIZE_CURSOR ||
		    fCurrentCursor == Cursor.NW_RESIZE_CURSOR ||
		    fCurrentCursor == Cursor.NE_RESIZE_CURSOR))
		fYLimit = fInitialBounds.y + fInitialBounds.height - fMinimumSize.height;
	    }

	// Determine and return the apropriate cursor type given where the
	// mouse is in the frame.
	int getCursorType(Point p) {
	    // The border band is the frame's insets, and corners span CORNER_THRESHOLD pixels along
	    // each edge. Example: a 400 x 300 frame with 4-pixel insets and p = (397, 150) gives 397 +
	    // 4 >= 400, 150 >= 16 and 150 + 16 <= 300, so E_RESIZE. At (397, 290), 306 > 300 gives
	    // SE_RESIZE instead.
	    if (fInternalFrame == null)
		return Cursor.DEFAULT_CURSOR;

	    int cursorType;
	    Insets insets = fInternalFrame.getInsets();
	    Dimension size = fInternalFrame.getSize();

	    // Points with x at or left of the left inset fall into the final else branch and get a
	    // west-side cursor. Interior points get DEFAULT_CURSOR.
	    if (p.x > insets.left) {
		if (p.y <= insets.top) {
		    if (p.x < (CORNER_THRESHOLD)) {
			cursorType = Cursor.NW_RESIZE_CURSOR;
		    } else {
			// test NE corner
			if ((p.x + CORNER_THRESHOLD) > size.width) {
			    cursorType = Cursor.NE_RESIZE_CURSOR;
			} else {
			    cursorType = Cursor.N_RESIZE_CURSOR;
			}
		    }
		} else if ((p.x + insets.right) >= size.width) {
		    if (p.y < (CORNER_THRESHOLD)) {
			cursorType = Cursor.NE_RESIZE_CURSOR;
		    } else if ((p.y + CORNER_THRESHOLD) > size.height) {
			cursorType = Cursor.SE_RESIZE_CURSOR;
		    } else {
			cursorType = Cursor.E_RESIZE_CURSOR;
		    }
		} else if ((p.y + insets.bottom) >= size.height) {
		    if (p.x < (CORNER_THRESHOLD))
			cursorType = Cursor.SW_RESIZE_CURSOR;
		    else if ((p.x + CORNER_THRESHOLD) > size.width)
			cursorType = Cursor.SE_RESIZE_CURSOR;
		    else
			cursorType = Cursor.S_RESIZE_CURSOR;
		} else {
		    cursorType = Cursor.DEFAULT_CURSOR;
		}
	    } else {
		if (p.y < (CORNER_THRESHOLD)) {
		    cursorType = Cursor.NW_RESIZE_CURSOR;
		} else if ((p.y + CORNER_THRESHOLD) > size.height) {
		    cursorType = Cursor.SW_RESIZE_CURSOR;
		} else {
		    cursorType = Cursor.W_RESIZE_CURSOR;
		}
	    }
	    return cursorType;
	}
    }
}
