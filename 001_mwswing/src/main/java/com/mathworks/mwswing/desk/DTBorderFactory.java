package com.mathworks.mwswing.desk;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * The borders of the desktop: the frame borders of internal frames, which show whether the frame
 * is selected, and the separator lines of menu bars and edge bars. The frame borders are shared.
 */
public class DTBorderFactory
{
    private static final Border sFrameBorder = new FrameBorder(4);
    private static final Border sDockedFrameBorder = new DockedFrameBorder();

    private DTBorderFactory()
    {
    }

    /** The border of a floating internal frame: a thick frame edged with the selection color. */
    static Border createFrameBorder()
    {
        return sFrameBorder;
    }

    /** The border of a docked internal frame: a line in the selection color. */
    static Border createDockedFrameBorder()
    {
        return sDockedFrameBorder;
    }

    /** The border of a client's menu bar shown in its own frame: a line below. */
    static Border createMenuBarBorder()
    {
        return createBottomSeparatorBorder();
    }

    /** A line along the top, separating an edge bar from what is above it. */
    static Border createTopSeparatorBorder()
    {
        return BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("controlShadow"));
    }

    /** A line along the bottom. */
    static Border createBottomSeparatorBorder()
    {
        return BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow"));
    }

    /** Marks the borders that look different when their internal frame is selected. */
    interface SelectionDependent
    {
    }

    private static boolean isSelected(Component c)
    {
        return c instanceof DTSelectable && ((DTSelectable)c).isSelected();
    }

    /** A one pixel line, in the active color while the frame is selected. */
    static class DockedFrameBorder extends AbstractBorder implements SelectionDependent
    {
        /** The line color of a selected (active) or unselected frame. */
        static Color getLineColor(boolean active)
        {
            Color color = UIManager.getColor(active ? "textHighlight" : "controlShadow");
            return (color != null) ? color : (active ? Color.BLUE : Color.GRAY);
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets)
        {
            insets.top = insets.left = insets.bottom = insets.right = 1;
            return insets;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
        {
            g.setColor(getLineColor(isSelected(c)));
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    /** A frame of the given thickness in the control color, edged with the selection line. */
    static class FrameBorder extends DockedFrameBorder
    {
        private final int fThickness;

        FrameBorder(int thickness)
        {
            fThickness = thickness;
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets)
        {
            insets.top = insets.left = insets.bottom = insets.right = fThickness;
            return insets;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
        {
            g.setColor(UIManager.getColor("control"));
            for (int i = 1; i < fThickness; i++)
            {
                g.drawRect(x + i, y + i, w - 2 * i - 1, h - 2 * i - 1);
            }
            super.paintBorder(c, g, x, y, w, h);
        }
    }
}
