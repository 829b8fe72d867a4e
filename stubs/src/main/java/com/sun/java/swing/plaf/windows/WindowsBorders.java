// Stand-in for the JDK's Windows look-and-feel class WindowsBorders, which only
// Windows JDKs hold; the code extends it, so it is needed to compile and to load on other
// platforms.
package com.sun.java.swing.plaf.windows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Borders of the Windows look and feel.
 */
public class WindowsBorders {

    /** A one-pixel dotted focus rectangle in the line colour. */
    public static class DashedBorder extends LineBorder implements UIResource {

        public DashedBorder(Color color) {
            super(color);
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            g.setColor(getLineColor());
            BasicGraphicsUtils.drawDashedRect(g, x, y, width, height);
        }
    }
}
