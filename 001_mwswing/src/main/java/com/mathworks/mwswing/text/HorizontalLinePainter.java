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
public class HorizontalLinePainter extends LayeredHighlighter.LayerPainter { 

    private Color fColor;
    private float fPos;

    /**
     * Construct a horizontal line painter with line positioned at <code>pos</code> 
     * ratio of the text height, moving down from the top of the text.  A ratio
     * of 0.5 will place the line at approximately half the text height.
     */
    public HorizontalLinePainter(float pos) {
        this(pos, null);
    }

    /**
     * Construct a line painter.
     * @param pos the ratio of the text height, moving down from the top of the text;
     *     negative values are treated as 0
     * @param color the color to paint the line, or use glyph's color if null
     */
    public HorizontalLinePainter(float pos, Color color) {
        // Only negative ratios are clamped here; ratios above 1 are limited in paintLayer.
        fPos = pos < 0 ? 0 : pos;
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
     * Paints a highlighted area.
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

        // When the highlight spans the whole view, bounds is used as is and no model-to-view
        // mapping is needed.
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

        // Colour precedence is the fixed colour, then the element's foreground attribute, then the
        // component's foreground.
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

        // Capped at height - 2 to keep the line inside the area. Example: with height 16, pos 0.5
        // gives y + 8, and pos 1.0 gives 16, capped to y + 14.
        int yline = alloc.y + Math.min((int)(((float)alloc.height) * fPos),
                                       (alloc.height-2));

        g.setColor(color);
        g.drawLine(alloc.x, yline, alloc.x + alloc.width - 1, yline);
        // Returns the area painted into.
        return alloc;
    }
}
