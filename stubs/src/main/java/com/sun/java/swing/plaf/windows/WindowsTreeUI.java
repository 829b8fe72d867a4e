// Stand-in for the JDK's Windows look-and-feel class WindowsTreeUI, which only
// Windows JDKs hold; the code extends it, so it is needed to compile and to load on other
// platforms.
package com.sun.java.swing.plaf.windows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * The tree delegate of the Windows look and feel; here the Basic one, with the Windows
 * expand/collapse icons, which are also used on other platforms.
 */
public class WindowsTreeUI extends BasicTreeUI {

    /** A 9x9 box with a gray outline and a black minus, shown at an expanded node. */
    public static class ExpandedIcon implements Icon, Serializable {
        protected static final int SIZE = 9;
        protected static final int HALF_SIZE = 4;

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(c.getBackground());
            g.fillRect(x, y, SIZE - 1, SIZE - 1);
            g.setColor(Color.gray);
            g.drawRect(x, y, SIZE - 1, SIZE - 1);
            g.setColor(Color.black);
            g.drawLine(x + 2, y + HALF_SIZE, x + SIZE - 3, y + HALF_SIZE);
        }

        public int getIconWidth() {
            return SIZE;
        }

        public int getIconHeight() {
            return SIZE;
        }
    }

    /** The expanded icon with a vertical bar that makes the minus a plus, shown at a collapsed node. */
    public static class CollapsedIcon extends ExpandedIcon {

        public void paintIcon(Component c, Graphics g, int x, int y) {
            super.paintIcon(c, g, x, y);
            g.drawLine(x + HALF_SIZE, y + 2, x + HALF_SIZE, y + SIZE - 3);
        }
    }
}
