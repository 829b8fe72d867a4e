package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Drags with the keyboard what the mouse would drag. Activating it presses a virtual mouse button at
 * the point given by getDragStartPoint, on the component found there. The arrow keys then drag that
 * point to the places getNextPoint gives, Enter releases it there and Escape drags it back to its
 * start before releasing it. While active, every key event goes to the dragger.
 */
public abstract class KeyControlledDragger implements KeyEventDispatcher {
    /** The component the drag is for. */
    protected Component fInvoker;
    /** The screen distance of an arrow key step. */
    protected static final int STEP = 10;

    private Component fTarget;
    private Point fStart;
    private Point fCurrent;
    private boolean fIsActive;
    private Window fWindow;
    private Cursor fSavedCursor;

    /** Presses the virtual button on the invoker; does nothing if there is no start point. */
    public void activate(Component invoker) {
        fInvoker = invoker;
        fWindow = invoker.isShowing() ? SwingUtilities.getWindowAncestor(invoker) : null;
        Point start = (fWindow != null) ? getDragStartPoint() : null;
        if (start == null) {
            return;
        }
        Point p = new Point(start);
        SwingUtilities.convertPointFromScreen(p, fWindow);
        fTarget = SwingUtilities.getDeepestComponentAt(fWindow, p.x, p.y);
        if (fTarget == null) {
            return;
        }
        fStart = start;
        fCurrent = new Point(start);
        fIsActive = true;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
        Cursor cursor = getDragCursor();
        if (cursor != null) {
            fSavedCursor = fWindow.getCursor();
            fWindow.setCursor(cursor);
        }
        dispatch(MouseEvent.MOUSE_PRESSED);
    }

    public boolean isActive() {
        return fIsActive;
    }

    /** Drags the virtual mouse by the given distance. */
    public void startDrag(int dx, int dy) {
        if (fIsActive) {
            fCurrent.translate(dx, dy);
            dispatch(MouseEvent.MOUSE_DRAGGED);
        }
    }

    /** Ends the drag, releasing the virtual button where it is, or at its start when canceled. */
    public void deactivate(boolean canceled) {
        if (!fIsActive) {
            return;
        }
        fIsActive = false;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
        if (fSavedCursor != null) {
            fWindow.setCursor(fSavedCursor);
            fSavedCursor = null;
        }
        if (canceled && !fCurrent.equals(fStart)) {
            fCurrent.setLocation(fStart);
            dispatch(MouseEvent.MOUSE_DRAGGED);
        }
        dispatch(MouseEvent.MOUSE_RELEASED);
    }

    /** The screen point where the drag starts, or null if it cannot start. */
    protected abstract Point getDragStartPoint();

    /** The cursor shown while dragging, or null to leave the cursor alone. */
    protected Cursor getDragCursor() {
        return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    }

    /**
     * The screen point an arrow key moves to from the old one, in a SwingConstants direction.
     * By default one step that way.
     */
    protected Point getNextPoint(Point old, int direction) {
        Point next = new Point(old);
        switch (direction) {
            case SwingConstants.NORTH:
                next.y -= STEP;
                break;
            case SwingConstants.SOUTH:
                next.y += STEP;
                break;
            case SwingConstants.EAST:
                next.x += STEP;
                break;
            case SwingConstants.WEST:
                next.x -= STEP;
                break;
            default:
        }
        return next;
    }

    public boolean dispatchKeyEvent(KeyEvent e) {
        if (!fIsActive) {
            return false;
        }
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_UP:
                    moveTo(getNextPoint(new Point(fCurrent), SwingConstants.NORTH));
                    break;
                case KeyEvent.VK_DOWN:
                    moveTo(getNextPoint(new Point(fCurrent), SwingConstants.SOUTH));
                    break;
                case KeyEvent.VK_RIGHT:
                    moveTo(getNextPoint(new Point(fCurrent), SwingConstants.EAST));
                    break;
                case KeyEvent.VK_LEFT:
                    moveTo(getNextPoint(new Point(fCurrent), SwingConstants.WEST));
                    break;
                case KeyEvent.VK_ENTER:
                    deactivate(false);
                    break;
                case KeyEvent.VK_ESCAPE:
                    deactivate(true);
                    break;
                default:
            }
        }
        // The keys belong to the drag while it lasts.
        return true;
    }

    private void moveTo(Point next) {
        if (next != null && !next.equals(fCurrent)) {
            fCurrent = next;
            dispatch(MouseEvent.MOUSE_DRAGGED);
        }
    }

    private void dispatch(int id) {
        Point p = new Point(fCurrent);
        SwingUtilities.convertPointFromScreen(p, fTarget);
        int modifiers = (id == MouseEvent.MOUSE_RELEASED) ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        fTarget.dispatchEvent(new MouseEvent(fTarget, id, System.currentTimeMillis(), modifiers,
                                             p.x, p.y, fCurrent.x, fCurrent.y, 1, false, MouseEvent.BUTTON1));
    }
}
