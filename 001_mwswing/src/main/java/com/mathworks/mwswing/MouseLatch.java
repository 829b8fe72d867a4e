package com.mathworks.mwswing;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Passes mouse events on to a delegate, latched to a press: a second button pressed while one is
 * held is not passed on, the release and the click reach the delegate only after a press it has
 * seen, and entering or leaving a component is not reported while a button is held. A press with
 * no other button down starts afresh, in case a release went to another window.
 */
public class MouseLatch implements MouseListener {
    protected final MouseListener fDelegate;
    /** True between a press passed on and its release. */
    protected boolean fLatched;
    private boolean fClickPending;

    public MouseLatch(MouseListener delegate) {
        fDelegate = delegate;
    }

    public void mousePressed(MouseEvent e) {
        int down = e.getModifiersEx()
            & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
        if (!fLatched || e.getButton() == MouseEvent.NOBUTTON || down == InputEvent.getMaskForButton(e.getButton())) {
            fLatched = true;
            fClickPending = false;
            fDelegate.mousePressed(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (fLatched) {
            fLatched = false;
            fClickPending = true;
            fDelegate.mouseReleased(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (fClickPending) {
            fClickPending = false;
            fDelegate.mouseClicked(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
        if (!fLatched) {
            fDelegate.mouseEntered(e);
        }
    }

    public void mouseExited(MouseEvent e) {
        if (!fLatched) {
            fDelegate.mouseExited(e);
        }
    }
}
