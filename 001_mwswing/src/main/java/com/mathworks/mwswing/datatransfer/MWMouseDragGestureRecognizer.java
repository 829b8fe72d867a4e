package com.mathworks.mwswing.datatransfer;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Stands in for a component's real mouse listeners. A press that may start a drag is held back;
 * every other event is forwarded. Subclasses supply the text geometry: selection hit test and word
 * and line bounds.
 */
public abstract class MWMouseDragGestureRecognizer extends MouseDragGestureRecognizer {

    private MouseListener fMouseListener;
    private MouseMotionListener fMouseMotionListener;
    private boolean fDragging = false;
    private boolean fDragAndDropEnabled = true;

    private MouseEvent fLastMousePressedEvent = null;

    private static int getMotionThreshold() {
        int threshold;
        try {
            // If the desktop property is missing or not an Integer, the unboxing or cast throws,
            // and the 5 pixel default is used.
            threshold = (Integer) Toolkit.getDefaultToolkit().getDesktopProperty("DnD.gestureMotionThreshold");
        } catch (Exception ex) {
            threshold = 5;
        }
        return threshold;
    }

    /**
     * Read once when the class loads. Later changes to the desktop setting are not picked up.
     */
    protected static final int motionThreshold = getMotionThreshold();
    protected static final int ButtonMask = MouseEvent.BUTTON1_MASK |
                                            MouseEvent.BUTTON2_MASK |
                                            MouseEvent.BUTTON3_MASK;

    // Part of the technique used to save & restore selection on mouse events.
    private boolean fDoubleClickInProgress = false;
    private boolean fTripleClickInProgress = false;
    /**
     * Caret dot and mark captured right after the double- or triple-click selection.
     * Drag-extension uses them to keep the original word or line selected.
     */
    private int     fOriginalSelDot;
    private int     fOriginalSelMark;


    /**
     * MWMouseDragGestureRecognizer:
     * A mouse gesture recognizer with some specific functionality we need to fill
     * gaps in the stock implementation.
     * We want to be able to pass-through the our component the standard mouse events when we don't need
     * to override those events.  As well, we want to be able to prevent the firing of mouse gesture events
     * to perform actions such as double click selection of words.
     */
    public MWMouseDragGestureRecognizer(DragSource ds, Component c, int actions, DragGestureListener dgl,
                                        MouseListener realMouseListener, MouseMotionListener realMouseMotionListener) {
        super(ds, c, actions, dgl);
        setForwardingListener(realMouseListener, realMouseMotionListener, c);
    }

    /**
     * set our MouseListener and MouseMotionListener components for forwarding of mouse events
     */
    public void setForwardingListener(MouseListener realMouseListener, MouseMotionListener realMouseMotionListener,
                                      Component component) {

        // These must be non-null, because every forwarded event is called on them without a check.
        fMouseListener = realMouseListener;
        fMouseMotionListener = realMouseMotionListener;

        //Remove the real listeners from the component as we will forward those events
        //ourselves.
        component.removeMouseListener(fMouseListener);
        // The real listeners are taken off the component so each event reaches them only once,
        // through this recognizer.
        component.removeMouseMotionListener(fMouseMotionListener);
    }

    /**
     * enableDragAndDrop:
     * enable/disable ability to delegate inital mouse presses to this recognizer for DnD implementation
     */
    public void enableDragAndDrop(boolean enableDragAndDrop) {
        fDragAndDropEnabled = enableDragAndDrop;
    }

    public boolean isDragAndDropEnabled() {
        return fDragAndDropEnabled;
    }

    /**
     * mapDragOperationFromModifiers:
     * We map the modifiers bits to a drag operation.
     */
    protected int mapDragOperationFromModifiers (MouseEvent mouseEvent) {

        int modifiers = mouseEvent.getModifiers();
        // Keeps only the button bits so that keyboard modifiers do not affect the button test
        // below.
        int button = modifiers & MWMouseDragGestureRecognizer.ButtonMask;

        int operation = DnDConstants.ACTION_NONE;

        // When drag and drop is disabled this always yields ACTION_NONE, so every press goes
        // straight to the real listener.
        if (isDragAndDropEnabled()) {

            // accept a single mouse button, or buttons 1 and 2 together on the Mac
            if (button == MouseEvent.BUTTON1_MASK || button == MouseEvent.BUTTON2_MASK || button == MouseEvent.BUTTON3_MASK ||
                (PlatformInfo.isMacintosh() && (button ==  (MouseEvent.BUTTON1_MASK | MouseEvent.BUTTON2_MASK)))) {

                // only select text to be dragged on left mouse
                if (isClickInSelection(mouseEvent) && SwingUtilities.isLeftMouseButton(mouseEvent) && !mouseEvent.isPopupTrigger() && mouseEvent.getClickCount() != 3) {
                    // A drag can only start from a plain left press inside the current selection.
                    // A triple click is excluded so that line selection still works.
                    operation = convertModifiersToDropAction(modifiers, getSourceActions());
                }
            }
        }

        return operation;
    }

     /**
     * convertModifiersToDropAction(int modifiers, int supportedActions)
     * Basically this converts the "native" Drag&Drop event modfiers to Drag&Drop specific
     * actions based on the Drag&Drop supported actions.
     * Shift selects move, Ctrl selects copy and both select link; without these keys
     * the first supported of move, copy and link is used.
     * Preconditions: supportedActions is a DnDConstants value representing one or more of the
     * DnDConstants.ACTION_* values
     */
      static public int convertModifiersToDropAction(int modifiers, int supportedActions) {
        int retVal = DnDConstants.ACTION_NONE;

        // Only Shift and Ctrl count; other modifier bits are ignored. Shift+Ctrl gives LINK.
        int keyMods = (modifiers & InputEvent.SHIFT_MASK) | (modifiers & InputEvent.CTRL_MASK);

        switch(keyMods) {
            case(InputEvent.SHIFT_MASK):
                retVal = DnDConstants.ACTION_MOVE;
                break;
            case(InputEvent.CTRL_MASK):
                retVal = DnDConstants.ACTION_COPY;
                break;
            case(InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK):
                retVal = DnDConstants.ACTION_LINK;
                break;
            default: {
                // With no Shift or Ctrl, the preference order is move, then copy, then link.
                if ((supportedActions & DnDConstants.ACTION_MOVE) != 0) {
                    retVal = DnDConstants.ACTION_MOVE;
                } else if ((supportedActions & DnDConstants.ACTION_COPY) != 0) {
                    retVal = DnDConstants.ACTION_COPY;
                } else if ((supportedActions & DnDConstants.ACTION_LINK) != 0) {
                    retVal = DnDConstants.ACTION_LINK;
                }
            }
                break;
        }

        // Drops an action the source does not support. For example, Ctrl with supportedActions =
        // ACTION_MOVE gives COPY & MOVE = ACTION_NONE.
        retVal = retVal & supportedActions;

        return retVal;
    }

    /**
     * Return true if we can perform a drag and drop on this component, given the coordinates of a
     * MouseEvent contained in the component.
     */
    public abstract boolean isClickInSelection(MouseEvent e);

    /**
     * Perform the necessary action to select a word on a double click.
     */
    public abstract boolean doSelectWordAction(MouseEvent e);

    /**
     * Perform the necessary action to select a line on a triple click.
     */
    public abstract boolean doSelectLineAction(MouseEvent e);

    /**
     * Used with tracking a double or triple click in progress, return viewToModel(pt).
     */
    public abstract int getOffsetFromEvent(MouseEvent e);

    /**
     * Used with tracking a double or triple click in progress, return getWordStart(offset).
     */
    public abstract int getWordStart(Object source, int offset);

    /**
     * Used with tracking a double or triple click in progress, return getWordEnd(offset).
     */
    public abstract int getWordEnd(Object source, int offset);

    /**
     * Used with tracking a double or triple click in progress, return getLineStart(offset).
     */
    public abstract int getLineStart(Object source, int offset);

    /**
     * Used with tracking a double or triple click in progress, return getLineEnd(offset).
     */
    public abstract int getLineEnd(Object source, int offset);

    /**
     * forward most of the events to the MouseListener and MotionListener passed into the constructor
     */
    public void mouseClicked(MouseEvent me) {
        fMouseListener.mouseClicked(me);
    }

    public void mousePressed(MouseEvent me) {

        fDragging = false;
        // Each press starts a fresh gesture; this is the inherited list of pending events.
        events.clear();

        // if the event met the criteria for drag operation, flush it, and save as our pending trigger event
        if (mapDragOperationFromModifiers(me) != DnDConstants.ACTION_NONE) {
            // The press is withheld from the real listener. mouseReleased replays it if no drag
            // happens.
            fLastMousePressedEvent = me;
            appendEvent(me);
        } else {
            fLastMousePressedEvent = null;
            fMouseListener.mousePressed(me);

            // Only if a double or triple click was injected for the event, start tracking.
            if (SwingUtilities.isLeftMouseButton(me)) {
                if (me.getClickCount() == 2) {

                    // Let UI-specific do the selection first.
                    if (doSelectWordAction(me)) {

                        fDoubleClickInProgress = true;
                        // The source must be a JTextComponent here, or the cast throws.
                        fOriginalSelDot  = ((JTextComponent)me.getSource()).getCaret().getDot();
                        fOriginalSelMark = ((JTextComponent)me.getSource()).getCaret().getMark();
                    }

                } else if (me.getClickCount() == 3) {

                    // Let UI-specific do the selection first.
                    if (doSelectLineAction(me)) {

                        fTripleClickInProgress = true;
                        fOriginalSelDot = ((JTextComponent)me.getSource()).getCaret().getDot();
                        fOriginalSelMark = ((JTextComponent)me.getSource()).getCaret().getMark();
                    }
                }
            }
        }
    }

    public void mouseReleased(MouseEvent me) {

        fDoubleClickInProgress = false;
        // A release always ends word and line drag-tracking.
        fTripleClickInProgress = false;

        // the start of the DnD was a trigger, now that we got the trigger, flush the remembered presses
        if (!events.isEmpty()) {
            // A withheld press exists. Replaying press then release gives the text component an
            // ordinary click when no drag started. For other sources, or outside the selection,
            // both events are dropped.
            events.clear();
            fDragging = false;

            // MJ text components only
            // we fire off the same event sequence as if no DnD happened
            if (isClickInSelection(me) && me.getSource() instanceof JTextComponent) {
                if (fLastMousePressedEvent != null) {
                    fMouseListener.mousePressed(fLastMousePressedEvent);
                    // Cleared so that a stale press is never replayed on a later release.
                    fLastMousePressedEvent = null;

                } else {
                    // should never happen, but fire this off just incase
                    fMouseListener.mousePressed(me);
                }

                fMouseListener.mouseReleased(me);
            }

        } else {
            fMouseListener.mouseReleased(me);
        }
    }

    public void mouseEntered(MouseEvent me) {

        // remove any pending mouse presses/drags that never went anywhere
        events.clear();
        fMouseListener.mouseEntered(me);
    }

    public void mouseExited(MouseEvent me) {
        fMouseListener.mouseExited(me);

        // remove any pending mouse presses/drags that we never got out of (never left the component)
        // altho, only do so if we do not meet drag criteria
        if (!events.isEmpty() && mapDragOperationFromModifiers(me) == DnDConstants.ACTION_NONE) {
            // Pending events are kept while the current modifiers still qualify for a drag.
            events.clear();
        }
    }

    public void mouseDragged(MouseEvent me) {

        // check to see if any drag ops were requested
        if (!events.isEmpty()) {
            fDragging = true;

            // compute the drag action, based on the first event of the press
            int dragAction = mapDragOperationFromModifiers((MouseEvent)events.get(0));

            // If we have a drag op (we got here by the press op) check against the drag motion threshold.
            Point pressPoint = ((MouseEvent)events.get(0)).getPoint();
            Point dragPoint = me.getPoint();
            // Each axis is tested on its own with a strict >. With a threshold of 5, a 5 pixel
            // move keeps collecting events and a 6 pixel move fires the gesture.
            int dX = Math.abs(pressPoint.x - dragPoint.x);
            int dY = Math.abs(pressPoint.y - dragPoint.y);

            if (dX > motionThreshold || dY > motionThreshold) {
                // if we drag off click from the pressed position bail and notify the drag&drop handler
                if (dragAction != DnDConstants.ACTION_NONE)
                    fireDragGestureRecognized(dragAction, ((MouseEvent)getTriggerEvent()).getPoint());

            } else {
                // button was pressed and held still enough so add the event to the list
                appendEvent(me);
            }
        } else if (SwingUtilities.isLeftMouseButton(me) &&
                   (fDoubleClickInProgress || fTripleClickInProgress) &&
                   me.getSource() instanceof JTextComponent) {

            int eventOffset = getOffsetFromEvent(me);
            // Clamped to 0 so the word and line lookups below never get a negative offset.
            if (eventOffset < 0) {
                // the offset can be negative when no character is found under the mouse
                eventOffset = 0;
            }

            // Double click extends by whole words, triple click by whole lines.
            int newLeadOffset =
                fDoubleClickInProgress ?
                getWordStart(me.getSource(), eventOffset) :
                getLineStart(me.getSource(), eventOffset);

            int newTrailOffset =
                fDoubleClickInProgress ?
                getWordEnd(me.getSource(), eventOffset) :
                getLineEnd(me.getSource(), eventOffset);


            int currentMarkOffset = ((JTextComponent)me.getSource()).getCaret().getMark();
            int currentDotOffset = ((JTextComponent)me.getSource()).getCaret().getDot();

            // The lead boundary is used when the pointer is at or before both the word end and the
            // mark, otherwise the trail boundary. For example, with the word at 10..15 (mark 10,
            // dot 15) and the pointer at 4 in a word spanning 2..7, the dot becomes 2. The dot is
            // then reset to 15 before moveDot(2), so 2..15 is selected.
            int newDotOffset =
                (eventOffset <= newTrailOffset) &&
                (eventOffset <= currentMarkOffset) ?
                newLeadOffset : newTrailOffset;

            // Re-anchor the selection at the original word/line boundary before extending it,
            // so the originally selected word or line stays selected.
            if (newDotOffset < fOriginalSelDot && currentMarkOffset <= currentDotOffset) {
                ((JTextComponent)me.getSource()).getCaret().setDot(fOriginalSelDot);

            } else if (newDotOffset > fOriginalSelMark && currentDotOffset <= currentMarkOffset) {
                ((JTextComponent)me.getSource()).getCaret().setDot(fOriginalSelMark);
            }

            ((JTextComponent)me.getSource()).getCaret().moveDot(newDotOffset);

        } else if (!fDragging) {
            // plain drags go to the real motion listener
            fMouseMotionListener.mouseDragged(me);
        }
    }

    public void mouseMoved(MouseEvent me) {
        // Moves are always forwarded unchanged.
        fMouseMotionListener.mouseMoved(me);
    }
}
