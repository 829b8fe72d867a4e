package com.mathworks.mwswing.text;

import com.mathworks.mwswing.datatransfer.MWMouseDragGestureRecognizer;

import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * The drag gesture recognizer for text components: a press inside the selected text may start a
 * drag of that text, and double and triple clicks select words and lines.
 */
public class TextDragRecognizer extends MWMouseDragGestureRecognizer {

    /**
     * @param realMouseListener the text component's own mouse listener (usually its caret), which
     *     this recognizer takes off the component and forwards events to
     * @param realMouseMotionListener the text component's own mouse motion listener
     */
    public TextDragRecognizer(DragSource ds, JTextComponent c, int actions, DragGestureListener dgl,
                              MouseListener realMouseListener, MouseMotionListener realMouseMotionListener) {
        super(ds, c, actions, dgl, realMouseListener, realMouseMotionListener);
    }

    private JTextComponent getTextComponent() {
        return (JTextComponent) getComponent();
    }

    public boolean isClickInSelection(MouseEvent e) {
        JTextComponent text = getTextComponent();
        int offset = getOffsetFromEvent(e);
        return offset >= text.getSelectionStart() && offset < text.getSelectionEnd();
    }

    public boolean doSelectWordAction(MouseEvent e) {
        JTextComponent text = getTextComponent();
        int offset = getOffsetFromEvent(e);
        if (offset < 0) {
            return false;
        }
        text.select(getWordStart(text, offset), getWordEnd(text, offset));
        return true;
    }

    public boolean doSelectLineAction(MouseEvent e) {
        JTextComponent text = getTextComponent();
        int offset = getOffsetFromEvent(e);
        if (offset < 0) {
            return false;
        }
        text.select(getLineStart(text, offset), getLineEnd(text, offset));
        return true;
    }

    public int getOffsetFromEvent(MouseEvent e) {
        return getTextComponent().viewToModel2D(e.getPoint());
    }

    public int getWordStart(Object source, int offset) {
        try {
            return Utilities.getWordStart((JTextComponent) source, offset);
        } catch (BadLocationException ex) {
            return offset;
        }
    }

    public int getWordEnd(Object source, int offset) {
        try {
            return Utilities.getWordEnd((JTextComponent) source, offset);
        } catch (BadLocationException ex) {
            return offset;
        }
    }

    public int getLineStart(Object source, int offset) {
        return Utilities.getParagraphElement((JTextComponent) source, offset).getStartOffset();
    }

    /**
     * The end of the line before its line feed.
     */
    public int getLineEnd(Object source, int offset) {
        Element line = Utilities.getParagraphElement((JTextComponent) source, offset);
        return line.getEndOffset() - 1;
    }
}
