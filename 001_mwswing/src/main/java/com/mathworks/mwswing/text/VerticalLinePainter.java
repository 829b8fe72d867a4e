package com.mathworks.mwswing.text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * Paints a simple line.
 */
public class VerticalLinePainter extends LayeredHighlighter.LayerPainter { 

    private Color fColor;

    /**
     * Construct a line painter that uses the glyph's color.
     */
    public VerticalLinePainter() {
        this(null);
    }

    /**
     * Construct a line painter.
     * @param color the color to paint the line, or use glyph's color if null
     */
    public VerticalLinePainter(Color color) {
        // A null colour means the element's foreground is used, then the component's.
        fColor = color;
    }

    /**
     * Does nothing.
     */
    public void paint(Graphics g, int offs0, int offs1, Shape bounds,
                      JTextComponent c) {
        // Nothing to do
    }

    /**
     * Paints a vertical line at the left edge of the highlighted area.
     * 
     * @param offs0 the starting model offset >= 0
     * @param offs1 the ending model offset >= offs0
     * @param bounds the area to render into
     * @param c the editor
     * @param view the view
     */
    public Shape paintLayer(Graphics g, int offs0, int offs1,
                            Shape bounds, JTextComponent c, View view) {
        Rectangle alloc = null;

        // A whole-view highlight uses bounds directly. A partial one maps its first and last
        // characters to a rectangle.
        if (offs0 == view.getStartOffset() &&
                offs1 == view.getEndOffset()) {
            if (bounds instanceof Rectangle) {
                alloc = (Rectangle)bounds;
            } else {
                alloc = bounds.getBounds();
            }
        } else {
            try {
                // --- find the union of the rectangles the first
                // and last characters occupy
                Shape shape = view.modelToView(offs0, Position.Bias.Forward,
                                               offs1, Position.Bias.Backward,
                                               bounds);
                alloc = (shape instanceof Rectangle) ? (Rectangle)shape :
                        shape.getBounds();
            } catch (BadLocationException e) {
                // The view can't map these offsets, so nothing is painted.
                return null;
            }
        }

        AttributeSet attrSet = view.getElement().getAttributes();
        Color color = null;

        if (fColor != null) {
            color = fColor;
        } else {
            // --- take the glyph color
            color = StyleConstants.getForeground(attrSet);
            // -- default to component foreground, if none
            if (color == null) {
                color = c.getForeground();
            }
        }

        g.setColor(color);
        // Drawn along the left edge; height - 1 keeps the last pixel inside. Example: y 10 with
        // height 16 draws rows 10 to 25.
        g.drawLine(alloc.x, alloc.y, alloc.x, alloc.y + alloc.height-1);

        // Returns the area the line was drawn in.
        return alloc;
    }
}
