package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.ControlKeyOverride;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Root pane that can place a neighbor component on the left or right side of the menu bar.
 */
public class DTRootPane extends JRootPane implements ControlKeyOverride {
    protected JComponent fMenuBarNeighbor;
    protected int fNeighborPosition;

    /**
     * Replaces any earlier neighbor. The old one leaves the layered pane before the new one joins
     * the palette layer, so at most one neighbor is ever added. Passing null only clears it. The
     * neighbor is made non-opaque so the menu bar shows behind it.
     */
    void setMenuBarNeighbor(JComponent value, int alignment) {
        if (fMenuBarNeighbor != null)
            layeredPane.remove(fMenuBarNeighbor);
        fMenuBarNeighbor = value;
        fNeighborPosition = alignment;
        if (fMenuBarNeighbor != null) {
            fMenuBarNeighbor.setOpaque(false);
            layeredPane.add(fMenuBarNeighbor, JLayeredPane.PALETTE_LAYER);
        }
    }
    /**
     * Returns the <it>menuBarNeighbor</it> component.
     */
    public JComponent getMenuBarNeighbor() {
        return fMenuBarNeighbor;
    }

    /**
     * Removes the NeighborBorder from the outgoing menu bar. A compound border is cut back to its
     * outside part, and any other border becomes null. The incoming bar then gets a
     * NeighborBorder.
     */
    public void setMenuBar(JMenuBar menu) {
        if (getJMenuBar() != null) {
            Border b = getJMenuBar().getBorder();
            if (b instanceof CompoundBorder)
                getJMenuBar().setBorder(((CompoundBorder)b).getOutsideBorder());
            else
                getJMenuBar().setBorder(null);
        }
        if (menu != null) {
            Border b = menu.getBorder();
            Border border = null;
            // NeighborBorder goes inside the menu's own border. That keeps the own border
            // outermost, which is the part restored when this bar is replaced.
            if (b != null)
                border = BorderFactory.createCompoundBorder(b, new NeighborBorder());
            else
                border = new NeighborBorder();
            menu.setBorder(border);
        }
        super.setJMenuBar(menu);
    }

    protected LayoutManager createRootLayout() {
        return new DTRootLayout();
    }

    /**
     * Border that reserves room in the menu bar for the menuBarNeighbor.
     */
    private class NeighborBorder extends AbstractBorder {
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {}
        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0,0,0,0));
        }

        /**
         * Reserves the neighbor's preferred width on one side so menu items are not laid out under
         * it. Any alignment other than WEST goes to the right. For example, a 40 px wide WEST
         * neighbor gives left = 40. Other sides are zero.
         */
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.set(0, 0, 0, 0);
            if (fMenuBarNeighbor != null) {
                if (fNeighborPosition == SwingConstants.WEST)
                    insets.left = fMenuBarNeighbor.getPreferredSize().width;
                else
                    insets.right = fMenuBarNeighbor.getPreferredSize().width;
            }
            return insets;
        }
    }

    protected class DTRootLayout extends JRootPane.RootLayout {

        public void layoutContainer(Container parent) {
            // Runs after the standard root layout so the menu bar's bounds are final before the
            // neighbor is placed.
            super.layoutContainer(parent);

            if (fMenuBarNeighbor != null && getJMenuBar() != null) {
                Dimension neighbor = fMenuBarNeighbor.getPreferredSize();
                Rectangle bounds  = getJMenuBar().getBounds();
                Insets parentInsets = getJMenuBar().getInsets();
                // Example: a 24 px bar with top and bottom insets of 2 leaves 20 px. A 16 px
                // neighbor then gets y = bounds.y + 2 + 2, and a taller one is clamped to 20.
                int height = bounds.height - parentInsets.top - parentInsets.bottom;
                if (neighbor.height > height)
                    neighbor.height = height;
                // Center the neighbor vertically within the menu bar's content area
                int y = bounds.y + parentInsets.top + (height - neighbor.height)/2;

                // The neighbor sits at the bar's outer edge. The border inset keeps the menu items
                // clear of it.
                if (fNeighborPosition == SwingConstants.WEST)
                    fMenuBarNeighbor.setBounds(bounds.x, y, neighbor.width, neighbor.height);
                else
                    fMenuBarNeighbor.setBounds(bounds.x + bounds.width - neighbor.width, y, neighbor.width, neighbor.height);
            }
        }

    }

    public void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }

    /**
     * Takes the desktop navigation keys (DTKeyBindings) ahead of the focused component, which may
     * use one itself, as Ctrl+Tab moves the focus. DTFrame binds them to its navigation actions.
     */
    public boolean wantKey(KeyStroke keyStroke, Component focusedComponent) {
        // Only within an occupant's internal frame, where the navigation actions act.
        return DTKeyBindings.getInstance().getInputMap().get(keyStroke) != null
            && SwingUtilities.getAncestorOfClass(DTInternalFrame.class, focusedComponent) != null;
    }

}
