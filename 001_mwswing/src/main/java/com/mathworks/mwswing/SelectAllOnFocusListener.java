package com.mathworks.mwswing;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Selects all the text of a field when the field gains focus. It installs itself on the field as a
 * focus and mouse listener. With KEYBOARD behaviour a focus gained by a mouse press (the press
 * places the caret) selects nothing; with ALWAYS every focus gain selects all. Temporary focus
 * gains, such as the return from a menu, never select.
 */
public class SelectAllOnFocusListener extends MouseAdapter implements FocusListener {

    /**
     * When gaining focus selects all the text.
     */
    public enum SelectAllBehavior {
        /** On every focus gain. */
        ALWAYS,
        /** Only when focus does not come from a mouse press in the field. */
        KEYBOARD
    }

    private final JTextComponent fTextComponent;
    private final SelectAllBehavior fBehavior;
    private boolean fEnabled = true;
    private boolean fMousePressed;

    /**
     * Uses KEYBOARD behaviour.
     */
    public SelectAllOnFocusListener(JTextComponent textComponent) {
        this(textComponent, SelectAllBehavior.KEYBOARD);
    }

    public SelectAllOnFocusListener(JTextComponent textComponent, SelectAllBehavior behavior) {
        fTextComponent = textComponent;
        fBehavior = behavior;
        textComponent.addFocusListener(this);
        textComponent.addMouseListener(this);
    }

    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
    }

    /**
     * Tracks whether a mouse button is down in the field. A field may also pass its mouse events
     * here before its own handling; seeing an event twice does no harm.
     */
    public void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            fMousePressed = true;
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            fMousePressed = false;
        }
    }

    public void mousePressed(MouseEvent e) {
        processMouseEvent(e);
    }

    public void mouseReleased(MouseEvent e) {
        processMouseEvent(e);
    }

    /**
     * Selects all now when the field does not have focus yet and gaining it would select all. Used
     * before a context menu opens, so the menu acts on the text the focus gain would select.
     */
    public void selectAllIfFocusGainedWouldResultInSelectAll() {
        if (!fTextComponent.isFocusOwner() && wouldSelectAll()) {
            fTextComponent.selectAll();
        }
    }

    private boolean wouldSelectAll() {
        return fEnabled && (fBehavior == SelectAllBehavior.ALWAYS || !fMousePressed);
    }

    public void focusGained(FocusEvent e) {
        if (!e.isTemporary() && wouldSelectAll()) {
            // Deferred, because a formatted field resets its text while it gains focus.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fTextComponent.selectAll();
                }
            });
        }
    }

    public void focusLost(FocusEvent e) {
        // Losing focus leaves the selection as it is.
    }
}
