package com.mathworks.mwswing;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

/**
 * Dragging this grip resizes getComponentToResize() by the mouse delta; the look is chosen per
 * platform through the CornerGripUI entry in UIDefaults.
 */
public class MJCornerGrip extends JComponent {

    /** Preferred dimensions for the Windows Look and Feel */
    private static final int WINDOWS_WIDTH = 12;
    private static final int WINDOWS_HEIGHT = 16;

    /** Preferred dimensions for the Mac Look and Feel */
    private static final int MAC_HEIGHT = 16;
    private static final int MAC_WIDTH = 16;

    /** UI class id */
    private static final String UI_CLASS_ID = "CornerGripUI";
    
    /** Mac grip colors */
    private static final Color MAC_BOX_COLOR = new Color(217, 217, 217);
    private static final Color MAC_STRIPE_COLOR = new Color(125, 125, 125);
    
    /** Color to paint patch in XP L&F **/
    private static final Color XP_PATCH_COLOR = new Color(184, 180, 163);

    /** Component to resize on a drag */
    private Component fComponentToResize;
    
    /** Flag set when the corner grip must enforce its component's minimum size */
    private boolean fEnforceMinimumSize;
    
    /** Flag set while the corner grip is being dragged */
    private boolean fIsBeingDragged;
    
    /** Windows messages to set the resizing state of native MJFrames */
    private static final int WM_ENTERSIZEMOVE = 0x0231;
    private static final int WM_EXITSIZEMOVE = 0x0232;
    
    /* Static initialization */
    static {
        // install all Corner Grip UI
        UIDefaults defaults = UIManager.getDefaults();
        
        // Runs once at class load, before the constructor's updateUI asks UIManager for the
        // delegate. The strings must match the nested classes' binary names with '$', so renaming
        // a UI class breaks the lookup.
        if (PlatformInfo.isWindows()) {
            if (PlatformInfo.isWindowsModernAppearance()) {
                defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$WindowsXPUI");
            } else {
                defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$WindowsUI");
            }
        } else if (PlatformInfo.isMacintosh()) {
            defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$MacUI");
        } else {
            defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$BasicUI");
        }
    }
    
    /**
     * Creates a MJCornerGrip that is painted on every platform.
     */
    public static MJCornerGrip createAlwaysVisibleCornerGrip() {
        final MJCornerGrip corner = new MJCornerGrip();
        
        // The basic UI paints nothing, so fall back to the Windows UI
        if (corner.getGripUI().getClass().equals(BasicUI.class)) {
            // Compared by exact class, not instanceof, because the other UIs extend BasicUI and
            // already paint.
            corner.setUI(new WindowsUI());
        }
        
        return corner;
    }
    
    /**
     * Default constructor, initialize this component with the default UI
     */
    public MJCornerGrip() {
        // JComponent installs no UI by itself, so without this call the grip would have no
        // delegate and no mouse listener.
        updateUI();
    }

    /**
     * Retrieve the component UI delegate 
     * @return return UI delegate
     */
    private ComponentUI getGripUI() {
        return ui;
    }

    /**
     * Set the component that will be dragged (resized) when the corner grip is pressed
     * @param component Component to be resized
     */
    public void setComponentToResize(final Component component) {
        fComponentToResize = component;
    }

    /**
     * Get the component that will be dragged (resized) when pressing this corner grip
     * @return component to be resized
     */
    public Component getComponentToResize() {
        // An explicit component wins; otherwise the nearest Window or JInternalFrame ancestor is
        // used. A press needs one of them, since mousePressed calls getSize on the result.
        if (fComponentToResize != null) {
            return fComponentToResize;
        } else {
            // By default, find the first ancestor of this grip that is
            // a Window or a JInternalFrame
            Component component = getParent();
            while (component != null && !(component instanceof Window) &&
                    !(component instanceof JInternalFrame)) {
                component = component.getParent();
            }
            
            return component; // return null if not found
        }
    }
    
    /**
     * Set the flag that enable/disable the check of the component minimum size upon drag.
     * @param enabled okay to enforce minimum size? {true|false}
     */
    public void setEnforceMinimumSize(final boolean enabled) {
        fEnforceMinimumSize = enabled;
    }
    
    /**
     * Should the corner grip enforce the minimum size of its component to resize?
     * @return enable check for minimum component size?
     */
    public boolean enforceMinimumSize() {
        return fEnforceMinimumSize;
    }
    
    /**
     * Is this corner grip currently dragged against a component?
     * @return whether this corner grip is being dragged
     */
    public boolean isBeingDragged() {
        return fIsBeingDragged;
    }

    /**
     * set UI
     */
    public void updateUI() {
        setUI(UIManager.getUI(this));
    }

    /**
     * Returns a String saying what UIFactory to use.
     */
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    /**
     * Standard Swing UI/UIFactory for the corner grip component
     * 
     */
    public static class BasicUI extends ComponentUI {
        /**
         * One listener per UI instance; installUI and uninstallUI add and remove that same
         * instance, and it holds the drag state for the grip it is installed on.
         */
        protected MouseInputListener fMouseListener;

        /**
         * Default constructor
         */
        public BasicUI() {
            fMouseListener = new CornerMouseListener();
        }

        /**
         * Construct a UI 
         */
        public static ComponentUI createUI(final JComponent component) {
            return new BasicUI();
        }

        /**
         * Install a component
         */
        public void installUI(final JComponent component) {
            component.addMouseListener(fMouseListener);
            component.addMouseMotionListener(fMouseListener);
        }

        /**
         * Uninstall the component
         */
        public void uninstallUI(final JComponent component) {
            component.removeMouseListener(fMouseListener);
            component.removeMouseMotionListener(fMouseListener);
        }

        /**
         * Get icon size
         * @return icon size
         */
        public Dimension getPreferredSize(final JComponent component) {
            // Zero size means the basic UI takes no space and paints nothing.
            return new Dimension(0, 0);
        }

        /**
         * Obtain the cursor type
         * @param component component
         * @param point location
         * @return cursor type
         */
        int getCursorType(final JComponent component, final Point point) {
            // The whole grip area shows the south-east resize cursor.
            if (component.contains(point)) {
                return Cursor.SE_RESIZE_CURSOR;
            } else {
                return Cursor.DEFAULT_CURSOR;
            }
        }

        // Inner class to listen for mouse gestures
        class CornerMouseListener extends MouseInputAdapter {
            /**
             * Last cursor type set on the grip; drags are ignored unless it is the resize cursor,
             * which only mouseMoved sets.
             */
            int fCurrentCursor;
            Point fPressedPoint;
            Dimension fInitialSize;
            Component fResizeComponent;
            boolean fChangedBounds;

            /**
             * Constructor for a MouseInput Listener
             */
            CornerMouseListener() {
                fCurrentCursor = Cursor.DEFAULT_CURSOR;
            }

            /**
             * Invoked when the mouse has been clicked on a component.
             */
            public void mouseClicked(final MouseEvent event) {
            }

            /**
             * Invoked when a mouse button has been pressed on a component.
             */
            public void mousePressed(final MouseEvent event) {
                // Store pressed point
                fPressedPoint = event.getPoint();
                
                // Convert the pressed point to screen coordinates (make it global instead of local)
                final MJCornerGrip cornerGrip = (MJCornerGrip)event.getSource();
                // Kept in screen coordinates because the grip moves with the growing component; a
                // grip-relative point would shift under the pointer and the delta would drift.
                SwingUtilities.convertPointToScreen(fPressedPoint, cornerGrip);
                
                // Store the component to resize and its initial dimension
                fResizeComponent = cornerGrip.getComponentToResize();
                // Size is taken once at press; every drag computes from it, not from the previous
                // drag.
                fInitialSize = fResizeComponent.getSize();
                
                // Mark this corner grip as being dragged
                cornerGrip.fIsBeingDragged = true;
                
                // beginDragResize and WM_ENTERSIZEMOVE are paired with endDragResize and
                // WM_EXITSIZEMOVE in mouseReleased under the same tests, so an MJFrame leaves the
                // resize state it entered.
                if (fResizeComponent instanceof MJFrame) {
                    final MJFrame frame = (MJFrame)fResizeComponent;
                    frame.beginDragResize();
                    if (NativeJava.nativeLibraryExists()) {
                        if (PlatformInfo.isWindows()) {
                            NativeJava.winPostMessage(frame.getHWnd(), WM_ENTERSIZEMOVE, 0L, 0L);
                        }
                    }
                }
            }

            /**
             * Invoked when a mouse button has been released on a component.
             */
            public void mouseReleased(final MouseEvent event) {
                // Mark this corner grip as no longer being dragged
                final MJCornerGrip cornerGrip = (MJCornerGrip)event.getSource();
                cornerGrip.fIsBeingDragged = false;

                if (fResizeComponent instanceof MJFrame) {
                    final MJFrame frame = (MJFrame)fResizeComponent;
                    frame.endDragResize();
                    if (NativeJava.nativeLibraryExists()) {
                        if (PlatformInfo.isWindows()) {
                            NativeJava.winPostMessage(frame.getHWnd(), WM_EXITSIZEMOVE, 0L, 0L);
                        }
                    }
                }
               
                // When the bounds have changed, make sure to refresh the component hierarchy.
                if (fChangedBounds) {
                    // Layout and repaint run only when at least one drag changed the size.
                    fResizeComponent.invalidate();
                    fResizeComponent.validate();
                    fResizeComponent.repaint();

                    // Unmark the modification flag
                    fChangedBounds = false;
                }
                
                // Reset the data coming from the initial press
                fResizeComponent = null;
                // Clearing the press data makes later drags return early and lets mouseExited
                // reset the cursor again.
                fPressedPoint = null;
                fInitialSize = null;
            }

            /**
             * Invoked when the mouse enters a component.
             */
            public void mouseEntered(final MouseEvent event) {
            }

            /**
             * Invoked when a the mouse exits a component.
             */
            public void mouseExited(final MouseEvent event) {
                // The cursor is kept while a drag is in progress, even when the pointer leaves the
                // grip.
                if (fResizeComponent == null && fCurrentCursor != Cursor.DEFAULT_CURSOR) {
                    ((MJCornerGrip)event.getSource()).setCursor(Cursor.getDefaultCursor());
                    fCurrentCursor = Cursor.DEFAULT_CURSOR;
                }
            }

            /**
             * Invoked when a mouse button is pressed on a component and then
             * dragged.  <code>MOUSE_DRAGGED</code> events will continue to be
             * delivered to the component where the drag originated until the
             * mouse button is released (regardless of whether the mouse position 
             * is within the bounds of the component).
             * <p>
             * Due to platform-dependent Drag&Drop implementations,
             * <code>MOUSE_DRAGGED</code> events may not be delivered during a native
             * Drag&Drop operation.
             */
            public void mouseDragged(final MouseEvent event) {
                if (fCurrentCursor == Cursor.DEFAULT_CURSOR || fResizeComponent == null || fPressedPoint == null) {
                    return;
                }

                // Find current mouse location
                final MJCornerGrip cornerGrip = (MJCornerGrip)event.getSource();
                // Worked: initial size 400x300, press at screen (500,400), pointer now at
                // (530,390) gives 430x290.
                final Point point = event.getPoint();
                SwingUtilities.convertPointToScreen(point, cornerGrip);

                // Compute the new width
                int width = fInitialSize.width + (point.x - fPressedPoint.x);
                int height = fInitialSize.height + (point.y - fPressedPoint.y);
                
                // When specified, make sure the new size is not too small
                if (cornerGrip.enforceMinimumSize()) {
                    // Each dimension is clamped on its own; without the flag the size follows the
                    // pointer with no lower bound.
                    final Dimension minimumSize = fResizeComponent.getMinimumSize();
                    if (width < minimumSize.width) {
                        width = minimumSize.width;
                    }
                    if (height < minimumSize.height) {
                        height = minimumSize.height;
                    }
                }
                
                // On Windows with the native library, windows are resized through native setBounds,
                // keeping their current position; otherwise the component is resized directly.
                if (fResizeComponent instanceof Window && NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
                    // The current x and y are passed back, so only the size changes.
                    NativeJava.setBounds((Window) fResizeComponent, fResizeComponent.getX(), fResizeComponent.getY(), width, height);
                } else {
                    fResizeComponent.setSize(width, height);
                    fResizeComponent.invalidate();
                    fResizeComponent.validate();
                }

                // Flag that the size of the component having changed
                fChangedBounds = true;
            }

            /**
             * Invoked when the mouse cursor is moving (but with no button pressed)
             * on top of a component.
             * <p>
             * Note that if the mouse movement is begun over one component,
             * then dragged outside of it, the subsequent "mouse moved"
             * events may be sent to the <code>MouseMotionListener</code>
             * added to that component rather then to the <code>MouseInputListener</code>.
             * <p>
             * It would require some extensive work around to exactly determine 
             * all of the cases this happens. But a simple case is if you click
             * over on a component and move the mouse instantly (at least faster 
             * then the cursor can track the mouse). The mouse will get thrown 
             * outside of the component and presto you will get lots of mouse 
             * events once outside of the component in it's parent chain.
             * <p>
             * Per the default mouse click policy—a click of a button, followed by any movement, 
             * and a mouse release—belongs to the component over which the press took place.
             */
            public void mouseMoved(final MouseEvent event) {
                int newCursor;
                final MJCornerGrip cornerGrip = (MJCornerGrip)event.getSource();
                newCursor = getCursorType(cornerGrip, event.getPoint());
                // setCursor is called only when the type changes, not on every move.
                if (newCursor != fCurrentCursor) {
                    fCurrentCursor = newCursor;
                    cornerGrip.setCursor(Cursor.getPredefinedCursor(newCursor));
                }
            }
        }
    }

    /** 
     * Windows UI for components
     * 
     */
    public static class WindowsUI extends BasicUI {
        /**
         * Constructs an UI. 
         */
        public static ComponentUI createUI(final JComponent component) {
            return new WindowsUI();
        }

        /**
         * Get icon size
         * @return icon size
         */
        public Dimension getPreferredSize(final JComponent component) {
            return new Dimension(WINDOWS_WIDTH, WINDOWS_HEIGHT);
        }

        /**
         * Paint component
         * @param g Graphics context
         * @param c component
         */
        public void paint(final Graphics g, final JComponent c) {
            // Store color information
            Color oldColor = g.getColor();
            Color face = UIManager.getColor("controlLtHighlight");
            Color shadow = UIManager.getColor("controlShadow");

            // Compute component size and positions
            int w = c.getWidth();
            int h = c.getHeight();
            // Each line runs from the bottom edge to the right edge; endY uses WINDOWS_WIDTH so
            // the drop equals the run and lines stay at 45 degrees. For 12x16 the first line goes
            // from (0,15) to (11,4).
            int startX = w - WINDOWS_WIDTH;
            int startY = h - 1;
            int endX = w - 1;
            int endY = h - WINDOWS_WIDTH;
		
            // Each group draws one face line and two shadow lines, then leaves a one-pixel gap;
            // each step moves the line one pixel toward the corner, so three groups span the
            // 12-pixel width.
            for (int i = 0; i < 3; i++) {
                // Paint the face
                g.setColor(face);
                g.drawLine(startX++, startY, endX, endY++);

                // Paint the shadow
                g.setColor(shadow);
                g.drawLine(startX++, startY, endX, endY++);
                g.drawLine(startX++, startY, endX, endY++);

                // Allow some space
                startX++;
                endY++;
            }

            g.setColor(oldColor);
        }
    }

    /** 
     * Windows XP UI for components 
     * 
     */
    public static class WindowsXPUI extends BasicUI {
        /**
         * Window XP UI delegate
         * @param component
         * @return UI delegate
         */
        public static ComponentUI createUI(final JComponent component) {
            return new WindowsXPUI();
        }

        /**
         * Preferred icon size
         * @return pref icon size
         */
        public Dimension getPreferredSize(final JComponent component) {
            return new Dimension(WINDOWS_WIDTH, WINDOWS_HEIGHT);
        }

        /**
         * Paint the component
         * @param g Graphics context
         * @param c component
         */
        public void paint(final Graphics g, final JComponent c) {
            // Store color information
            Color oldColor = g.getColor();
            
            // Compute component size and positions
            int w = c.getWidth();
            int h = c.getHeight();
            
            // White patch is painted below/right of the colored patch
            g.setColor(Color.white);
            paintPatches(g, w, h);
            // The colored patches are drawn one pixel up and left of the white ones so white shows
            // at their lower-right edge; the translation is undone before the shared Graphics is
            // returned.
            g.translate(-1, -1);
            g.setColor(XP_PATCH_COLOR);
            paintPatches(g, w, h);
            g.translate(1, 1);

            g.setColor(oldColor);
        }

        private void paintPatches(final Graphics g, final int w, final int h) {
           int maxRows = 3;
           int maxColumns = 3;
           int startX;
           int startY = h-3;
           
           int patchDim = 2;
           // A triangle of 2x2 squares on a 4-pixel pitch: three in the bottom row, two above, one
           // at the top, aligned to the right. For 12x16: row y=13 at x=9,5,1; y=9 at x=9,5; y=5
           // at x=9.
           for (int r = 0 ; r < maxRows ; r++) {
               startX = w-3;
               for (int c = r ; c < maxColumns ;c++){
                   g.fillRect(startX,startY,patchDim,patchDim);
                   startX=startX-4;
               }
               startY=startY-4;
           }
        }
    }

    /**
     * Mac UI for components
     * 
     */
    public static class MacUI extends BasicUI {
        /**
         * Contruct a Mac UI
         * @return UI delegate instance
         */
        public static ComponentUI createUI(final JComponent component) {
            return new MacUI();
        }

        /**
         * Preferred icon size
         * @return pref icon size
         */
        public Dimension getPreferredSize(final JComponent component) {
            return new Dimension(MAC_WIDTH, MAC_HEIGHT);
        }

        /**
         * Paint the component
         * @param g Graphics context
         * @param c component
         */
        public void paint(final Graphics g, final JComponent c) {
            // Store color information
            Color oldColor = g.getColor();

            // Compute component size and positions
            int w = c.getWidth();
            int h = c.getHeight();
            // For 16x16 the lines run (5,14)-(14,5), (9,14)-(14,9) and (13,14)-(14,13); each
            // starts 4 pixels further right and ends 4 pixels lower.
            int startX = w - 10 - 1;
            int startY = h - 2;
            int endX = w - 2;
            int endY = h - 10 - 1;

            // Fill the stripes with the stripe color
            g.setColor(MAC_STRIPE_COLOR);
            Graphics2D g2d = (Graphics2D)g;
            // The previous anti-aliasing hint is saved and restored so the shared Graphics is left
            // as received.
            Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            for (int i = 0; i < 3; i++) {
                g.drawLine(startX, startY, endX, endY);
                startX = startX + 4;
                endY = endY + 4;
            }
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);

            g.setColor(oldColor);
        }
    }
}
