/*
 * Lets a client's internal frame float inside a floating pane, either added directly or wrapped in
 * a heavyweight AWT Panel when the pane is heavy. The constructor installs latched mouse
 * listeners, which move the frame by its title bar and resize it by its border, plus a minimize
 * handler and a selection listener; dispose removes all of them and detaches the frame. Each drag
 * step and each release writes the new position or bounds into the client's floating location and
 * calls locationChanged. On Unix with a heavy pane, a Toolkit-wide listener forwards drags and
 * releases from other components to the active mover or resizer until the button is released.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MouseInputLatch;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

class DTFloatingFrame {

    private DTFloatingPane fFloatingPane;
    private DTClient fClient;
    private DTInternalFrame fInternalFrame;
    /**
     * Built lazily by getFloatingComponent only while the pane is heavy; null otherwise and after
     * dispose.
     */
    private Panel fHeavyParent;
    private MouseInputListener fTitleBarListener;
    private MouseInputListener fBorderListener;
    private ItemListener fSelectionListener;
    private boolean fNeedsHeavyParent;

    DTFloatingFrame(DTFloatingPane floatingPane, DTClient client, ActionListener maximizeListener) {
        fFloatingPane= floatingPane;
        fClient= client;
        fInternalFrame= fClient.getInternalFrame();

        // Read once here, so later changes to the client's heavyweight flag are not seen by
        // needsHeavyParent.
        fNeedsHeavyParent= fClient.treatAsHeavyweight();
        fInternalFrame.setBorderVisible(true);
        fInternalFrame.setMinimizeListener(new FrameMinimizer());
        fInternalFrame.setMaximizeListener(maximizeListener);
        // Latched listeners: the title bar moves the frame, the border resizes it
        fTitleBarListener= new MouseInputLatch(new Mover());
        // The same latch instance takes both mouse and motion events, and dispose removes that
        // instance from both lists.
        fInternalFrame.getTitleBar().addMouseListener(fTitleBarListener);
        fInternalFrame.getTitleBar().addMouseMotionListener(fTitleBarListener);

        fBorderListener= new MouseInputLatch(new Resizer());
        fInternalFrame.addMouseListener(fBorderListener);
        fInternalFrame.addMouseMotionListener(fBorderListener);

        // Only SELECTED raises the frame, so a press in Mover or Resizer, which calls
        // setSelected(true), brings the frame to front before the drag starts; deselection is
        // ignored.
        fSelectionListener= new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    toFront();
            }
        };
        fInternalFrame.addItemListener(fSelectionListener);
    }

    DTClient getClient() {
        return fClient;
    }

    DTInternalFrame getInternalFrame() {
        return fInternalFrame;
    }

    /**
     * Returns the component the pane should hold. When heavy, it wraps the frame in a Panel once
     * and returns that same panel on later calls. When not heavy, it returns the frame and
     * discards any panel, so switching back to heavy builds a new one.
     */
    Component getFloatingComponent() {
        Component comp;
        if (fFloatingPane.isHeavy() ) {
            comp= fHeavyParent;
            if (comp == null) {
                fHeavyParent= new Panel() {

                    public void doLayout() {
                        // Makes the frame fill the panel; for a 300x200 panel the frame gets
                        // bounds (0, 0, 300, 200).
                        fInternalFrame.setBounds(0, 0, getWidth(), getHeight());
                    }

                    public void update(Graphics g) {
                        // Paints directly and skips the background clear that the default update
                        // performs first.
                        paint(g);
                    }
                };
                // Gives any area the frame does not cover the frame's own color.
                fHeavyParent.setBackground(fInternalFrame.getBackground());
                fHeavyParent.add(fInternalFrame);
                comp= fHeavyParent;
            }
        } else {
            comp= fInternalFrame;
            if (fHeavyParent != null) {
                fHeavyParent.remove(fInternalFrame);
                fHeavyParent= null;
            }
        }
        return comp;
    }

    /**
     * Inverse of getFloatingComponent: accepts the frame itself or a Panel whose first child is
     * the frame, and returns null for anything else. A Panel passed here must have at least one
     * child, or getComponent(0) throws.
     */
    static DTClient clientInFloatingComponent(Component floatingComponent) {
        if (floatingComponent instanceof DTClientFrame) {
            return ((DTClientFrame)floatingComponent).getClient();
        } else if (floatingComponent instanceof Panel) {
            Component child= ((Panel)floatingComponent).getComponent(0);
            if (child instanceof DTClientFrame)
                return ((DTClientFrame)child).getClient();
            else
                return null;

        } else {
            return null;
        }
    }

    boolean needsHeavyParent() {
        return fNeedsHeavyParent;
    }

    /**
     * Reverses the constructor and leaves the frame visible with no heavy parent. Afterwards
     * fInternalFrame is null, which the mousePressed handlers check so a late press does nothing.
     */
    void dispose() {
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
            fHeavyParent= null;
        }
        fInternalFrame= null;
        fClient= null;
    }

    public void toFront() {
        fFloatingPane.toFront(fClient, false);
    }

    public boolean isInFront() {
        return fFloatingPane.isInFront(fClient);
    }

    /**
     * Hides the floating component first, then deselects and marks the location minimized, and
     * last lets the pane select whichever frame is now topmost.
     */
    class FrameMinimizer implements ActionListener {

        public void actionPerformed(ActionEvent actionEvent) {
            // Hide our container (which might be heavyweight)
            getFloatingComponent().setVisible(false);
            fClient.setSelected(false);
            ((DTFloatingLocation)fClient.getLocation()).setMinimized(true);
            fFloatingPane.selectTopMost();
        }
    }

    class Mover extends DTComponentMover {

        private AWTEventListener fRedirector;

        /**
         * When heavy this is the panel, so the frame moves along with it.
         */
        protected Component getComponentToMove() {
            return getFloatingComponent();
        }

        protected boolean performSmoothing() {
            // Smooth movement for heavyweight frames on X Windows
            return PlatformInfo.isXWindows() && fFloatingPane.isHeavy();
        }

        public void mousePressed(MouseEvent e) {
            if (fInternalFrame == null) {
                return;
            }
            fInternalFrame.setSelected(true);
            super.mousePressed(e);
            // On Unix with heavyweight frames, redirect mouse events from
            // other components to this listener while dragging.
            if (PlatformInfo.isUnix() && fFloatingPane.isHeavy()) {
                fRedirector= new MouseRedirector(e.getComponent(), this);
                Toolkit.getDefaultToolkit().addAWTEventListener(fRedirector,
                        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            }
        }

        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            // Update the model with the new coordinates
            ((DTFloatingLocation)fClient.getLocation()).setFrameLocation(getComponentToMove().getX(), getComponentToMove().getY());
            fClient.locationChanged();
            if (fRedirector != null) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(fRedirector);
                fRedirector= null;
            }
        }

        /**
         * Called on every drag step, so locationChanged fires per step and once more on release.
         */
        protected void moveComponent(Point p) {
            super.moveComponent(p);
            // Update the model with the new coordinates
            ((DTFloatingLocation)fClient.getLocation()).setFrameLocation(getComponentToMove().getX(), getComponentToMove().getY());
            fClient.locationChanged();

        }
    }

    class Resizer extends DTComponentResizer {

        private AWTEventListener fRedirector= null;
        private Dimension fMinimumSize = null;

        protected Component getComponentToResize() {
            return getFloatingComponent();
        }

        protected Insets getResizeInsets() {
            // These insets mark the border grab zone; after dispose there is no zone.
            if (fInternalFrame != null) {
                return fInternalFrame.getInsets();
            } else {
                return new Insets(0, 0, 0, 0);
            }
        }

        protected Dimension getMinimumSize() {
            // Computed once and cached: the title bar's preferred height plus the top and bottom
            // insets, with width fixed at 100. A 20-pixel title bar with insets of 4 top and 4
            // bottom gives a minimum of 100x28.
            if (fMinimumSize == null) {
                Insets insets= fInternalFrame.getInsets();
                fMinimumSize= fInternalFrame.getTitleBar().getPreferredSize();
                fMinimumSize.height+= insets.top + insets.bottom;
                fMinimumSize.width= 100;
            }
            return fMinimumSize;
        }

        public void mousePressed(MouseEvent e) {
            if (fInternalFrame == null) {
                return;
            }
            fInternalFrame.setSelected(true);
            super.mousePressed(e);
            // On Unix with heavyweight frames, redirect mouse events from
            // other components to this listener while dragging.
            if (PlatformInfo.isUnix() && fFloatingPane.isHeavy()) {
                fRedirector= new MouseRedirector(e.getComponent(), this);
                Toolkit.getDefaultToolkit().addAWTEventListener(fRedirector,
                        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            }
        }

        /**
         * Records the final bounds, then stops redirecting so other components get mouse events
         * again.
         */
        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            // Tell the model that we're done and pass the new bounds
            ((DTFloatingLocation)fClient.getLocation()).setFrameBounds(getComponentToResize().getBounds());
            fClient.locationChanged();
            if (fRedirector != null) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(fRedirector);
                fRedirector= null;
            }
        }

        /**
         * Pushes the bounds on each drag step so the model follows the resize as it happens.
         */
        public void mouseDragged(MouseEvent e) {
            super.mouseDragged(e);
            // Update the model with the new bounds
            ((DTFloatingLocation)fClient.getLocation()).setFrameBounds(getComponentToResize().getBounds());
            fClient.locationChanged();
        }
    }

    /**
     * Toolkit-wide hook installed for one press-drag-release cycle. It feeds drags and releases
     * that land on other components to the mover or resizer. A release delivered this way reaches
     * mouseReleased, which removes the hook.
     */
    class MouseRedirector implements AWTEventListener {

        /**
         * The component that received the press; its own events already reach the listener, so
         * they pass through untouched.
         */
        Component fTargetComponent;
        MouseInputAdapter fListener;

        MouseRedirector(Component targetComponent, MouseInputAdapter listener) {
            fTargetComponent= targetComponent;
            fListener= listener;
        }

        public void eventDispatched(AWTEvent awtEvent) {
            // Intercept
            if (awtEvent instanceof MouseEvent) {
                MouseEvent event= (MouseEvent)awtEvent;
                if (event.getComponent() == fTargetComponent)
                    return; // Don't intercept - will be delivered anyway
                switch (awtEvent.getID()) {
                case MouseEvent.MOUSE_DRAGGED:
                    fListener.mouseDragged(event);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    fListener.mouseReleased(event);
                    break;
                default: // Do nothing
                    break;
                }
                // Every mouse event from other components is consumed, even the IDs that are not
                // forwarded, so no other component acts on it during the drag.
                event.consume();
            }
        }
    }
}
