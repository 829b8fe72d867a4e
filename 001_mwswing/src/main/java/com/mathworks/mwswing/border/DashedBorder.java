package com.mathworks.mwswing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A one-pixel border of alternating dots in two colours, such as a focus mark on a selected cell.
 */
public class DashedBorder extends AbstractBorder {
    private final Color fDashColor;
    private final Color fGapColor;

    /**
     * @param dashColor colour of the dots that start at each corner
     * @param gapColor colour of the dots between them
     */
    public DashedBorder(Color dashColor, Color gapColor) {
        fDashColor = dashColor;
        fGapColor = gapColor;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color oldColor = g.getColor();
        int right = x + width - 1;
        int bottom = y + height - 1;
        for (int i = 0; i < width; i++) {
            g.setColor(i % 2 == 0 ? fDashColor : fGapColor);
            g.drawLine(x + i, y, x + i, y);
            g.drawLine(x + i, bottom, x + i, bottom);
        }
        for (int i = 1; i < height - 1; i++) {
            g.setColor(i % 2 == 0 ? fDashColor : fGapColor);
            g.drawLine(x, y + i, x, y + i);
            g.drawLine(right, y + i, right, y + i);
        }
        g.setColor(oldColor);
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = insets.left = insets.bottom = insets.right = 1;
        return insets;
    }
}
