package com.mathworks.mwswing.desk;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Resizes a component by dragging the border of the component it listens to. The border is given
 * by getResizeInsets; pressing in it and dragging moves that side (or corner) of the component
 * returned by getComponentToResize, which is kept at least at getMinimumSize. The cursor shows
 * which side a press would move.
 */
abstract class DTComponentResizer extends MouseInputAdapter
{
    /** The component listened to, as of the last event. */
    private Component fSource;
    private int fCursorType = Cursor.DEFAULT_CURSOR;
    private Point fPressPoint;
    private Rectangle fStartBounds;

    /** The component whose bounds change. */
    protected abstract Component getComponentToResize();

    /** The smallest size the component may take. */
    protected abstract Dimension getMinimumSize();

    /** The border, in the listened component, where a press starts a resize. */
    protected abstract Insets getResizeInsets();

    /** The resize cursor for a point of the listened component, or DEFAULT_CURSOR outside the border. */
    int getCursorType(Point where)
    {
        Component source = fSource;
        Insets insets = getResizeInsets();
        if (source == null || insets == null)
            return Cursor.DEFAULT_CURSOR;
        boolean north = insets.top > 0 && where.y < insets.top;
        boolean south = insets.bottom > 0 && where.y >= source.getHeight() - insets.bottom;
        boolean west = insets.left > 0 && where.x < insets.left;
        boolean east = insets.right > 0 && where.x >= source.getWidth() - insets.right;
        if (north)
            return west ? Cursor.NW_RESIZE_CURSOR : east ? Cursor.NE_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR;
        if (south)
            return west ? Cursor.SW_RESIZE_CURSOR : east ? Cursor.SE_RESIZE_CURSOR : Cursor.S_RESIZE_CURSOR;
        if (west)
            return Cursor.W_RESIZE_CURSOR;
        return east ? Cursor.E_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR;
    }

    public void mouseMoved(MouseEvent e)
    {
        fSource = e.getComponent();
        fSource.setCursor(Cursor.getPredefinedCursor(getCursorType(e.getPoint())));
    }

    public void mouseExited(MouseEvent e)
    {
        if (fPressPoint == null)
            e.getComponent().setCursor(null);
    }

    public void mousePressed(MouseEvent e)
    {
        fSource = e.getComponent();
        fCursorType = getCursorType(e.getPoint());
        Component target = getComponentToResize();
        if (fCursorType != Cursor.DEFAULT_CURSOR && target != null)
        {
            fPressPoint = e.getLocationOnScreen();
            fStartBounds = target.getBounds();
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        Component target = getComponentToResize();
        if (fPressPoint == null || target == null)
            return;
        int dx = e.getXOnScreen() - fPressPoint.x;
        int dy = e.getYOnScreen() - fPressPoint.y;
        Dimension min = getMinimumSize();
        Rectangle r = new Rectangle(fStartBounds);
        int type = fCursorType;
        if (type == Cursor.N_RESIZE_CURSOR || type == Cursor.NW_RESIZE_CURSOR || type == Cursor.NE_RESIZE_CURSOR)
        {
            int height = Math.max(min.height, r.height - dy);
            r.y += r.height - height;
            r.height = height;
        }
        if (type == Cursor.S_RESIZE_CURSOR || type == Cursor.SW_RESIZE_CURSOR || type == Cursor.SE_RESIZE_CURSOR)
            r.height = Math.max(min.height, r.height + dy);
        if (type == Cursor.W_RESIZE_CURSOR || type == Cursor.NW_RESIZE_CURSOR || type == Cursor.SW_RESIZE_CURSOR)
        {
            int width = Math.max(min.width, r.width - dx);
            r.x += r.width - width;
            r.width = width;
        }
        if (type == Cursor.E_RESIZE_CURSOR || type == Cursor.NE_RESIZE_CURSOR || type == Cursor.SE_RESIZE_CURSOR)
            r.width = Math.max(min.width, r.width + dx);
        target.setBounds(r);
        target.validate();
    }

    public void mouseReleased(MouseEvent e)
    {
        fPressPoint = null;
        fStartBounds = null;
        e.getComponent().setCursor(Cursor.getPredefinedCursor(getCursorType(e.getPoint())));
    }
}
