package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.UIManager;

/**
 * Paints the dotted texture that marks an area the user can drag.
 */
public class MJGrip {

    /**
     * Distance between the dots.
     */
    private static final int PITCH = 3;

    private MJGrip() {
    }

    /**
     * Two rows of dots.
     */
    public static int getPreferredThickness() {
        return 2 * PITCH - 1;
    }

    /**
     * Fills the rectangle with raised dots: a highlight pixel with a shadow pixel below and to its
     * right.
     */
    public static void paint(Graphics g, int x, int y, int w, int h) {
        Color oldColor = g.getColor();
        Color highlight = UIManager.getColor("controlLtHighlight");
        Color shadow = UIManager.getColor("controlShadow");
        for (int j = y; j + 1 < y + h; j += PITCH) {
            for (int i = x; i + 1 < x + w; i += PITCH) {
                g.setColor(highlight);
                g.fillRect(i, j, 1, 1);
                g.setColor(shadow);
                g.fillRect(i + 1, j + 1, 1, 1);
            }
        }
        g.setColor(oldColor);
    }
}
