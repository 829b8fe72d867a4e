package com.mathworks.mwswing;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;

/**
 * A MouseLatch for mouse motion as well: drags reach the delegate only while it holds a press,
 * and plain moves only while it does not.
 */
public class MouseInputLatch extends MouseLatch implements MouseInputListener {
    public MouseInputLatch(MouseInputListener delegate) {
        super(delegate);
    }

    public void mouseDragged(MouseEvent e) {
        if (fLatched) {
            ((MouseInputListener) fDelegate).mouseDragged(e);
        }
    }

    public void mouseMoved(MouseEvent e) {
        if (!fLatched) {
            ((MouseInputListener) fDelegate).mouseMoved(e);
        }
    }
}
