/*
 * Lays out two arrow buttons and a viewport that holds the component, and doLayout shows the
 * arrows only when the component's preferred length exceeds the inner length. Pressing an arrow,
 * or entering it with scroll on mouse-over, goes through startScrolling, which steps once and
 * starts a repeating timer until release or exit. Every move, from the arrows, ensureVisible or
 * layout, passes through setViewPosition, which clamps it along the orientation and zeroes it
 * across.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Strip that shows a component along one orientation and, when the component is longer than the
 * strip, scrolls it with arrow buttons at both ends. The component scrolls while an arrow is
 * pressed, or, with scroll on mouse-over, while the mouse is over an arrow.
 */
public class MJScrollStrip extends JComponent {

    /**
     * Thickness of each arrow along the orientation, so showing the arrows takes twice this from
     * the viewport's length.
     */
    private static final int ARROW_SIZE = 14;
    /**
     * With the 30 ms delay, the view moves 8 px every 30 ms, about 267 px a second.
     */
    private static final int SCROLL_STEP = 8;
    private static final int SCROLL_DELAY = 30;

    private final boolean fHorizontal;
    private final JViewport fViewport = new JViewport();
    private final BasicArrowButton fBackButton;
    private final BasicArrowButton fForwardButton;
    private final Timer fScrollTimer;
    /**
     * Sign of each timer step: -1 for the back arrow and 1 for the forward arrow. startScrolling
     * sets it before the timer starts.
     */
    private int fScrollDirection;
    private boolean fScrollOnMouseOver;

    /**
     * @param orientation SwingConstants.HORIZONTAL or SwingConstants.VERTICAL
     */
    public MJScrollStrip(int orientation, Component component) {
        fHorizontal = orientation == SwingConstants.HORIZONTAL;
        fViewport.setView(component);
        fBackButton = createArrowButton(fHorizontal ? SwingConstants.WEST : SwingConstants.NORTH, -1);
        fForwardButton = createArrowButton(fHorizontal ? SwingConstants.EAST : SwingConstants.SOUTH, 1);
        fScrollTimer = new Timer(SCROLL_DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollBy(fScrollDirection * SCROLL_STEP);
            }
        });
        add(fBackButton);
        add(fViewport);
        add(fForwardButton);
    }

    private BasicArrowButton createArrowButton(int direction, final int scrollDirection) {
        BasicArrowButton button = new BasicArrowButton(direction);
        button.setFocusable(false);
        button.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                startScrolling(scrollDirection);
            }

            // With scroll on mouse-over, a release keeps scrolling while the mouse stays over the
            // arrow, and leaving the arrow stops it.
            public void mouseReleased(MouseEvent e) {
                if (!fScrollOnMouseOver) {
                    fScrollTimer.stop();
                }
            }

            public void mouseEntered(MouseEvent e) {
                if (fScrollOnMouseOver) {
                    startScrolling(scrollDirection);
                }
            }

            public void mouseExited(MouseEvent e) {
                fScrollTimer.stop();
            }
        });
        return button;
    }

    public void setScrollOnMouseOver(boolean scrollOnMouseOver) {
        fScrollOnMouseOver = scrollOnMouseOver;
    }

    /**
     * The first step is taken at once, because the timer's first tick waits one full delay, so a
     * short click still moves the view.
     */
    private void startScrolling(int direction) {
        fScrollDirection = direction;
        scrollBy(direction * SCROLL_STEP);
        fScrollTimer.start();
    }

    private void scrollBy(int delta) {
        Point position = fViewport.getViewPosition();
        if (fHorizontal) {
            position.x += delta;
        } else {
            position.y += delta;
        }
        setViewPosition(position);
    }

    /**
     * Scrolls as little as needed to show the whole of a component inside the scrolled one.
     */
    public void ensureVisible(JComponent component) {
        // The bounds are converted from the parent's coordinates into the scrolled component's
        // coordinates, which are the ones the view position is measured in.
        Rectangle r = SwingUtilities.convertRectangle(component.getParent(), component.getBounds(),
                                                      fViewport.getView());
        Point position = fViewport.getViewPosition();
        Dimension extent = fViewport.getExtentSize();
        if (fHorizontal) {
            // The start is aligned if the component begins before the visible part; otherwise the
            // end is aligned if it ends past it. Example: position 0, extent 100, component at 150
            // and 30 wide gives 150 + 30 - 100 = 80.
            if (r.x < position.x) {
                position.x = r.x;
            } else if (r.x + r.width > position.x + extent.width) {
                position.x = r.x + r.width - extent.width;
            }
        } else {
            if (r.y < position.y) {
                position.y = r.y;
            } else if (r.y + r.height > position.y + extent.height) {
                position.y = r.y + r.height - extent.height;
            }
        }
        setViewPosition(position);
    }

    /**
     * Moves the view, kept within the range that leaves no empty space at the end.
     */
    private void setViewPosition(Point position) {
        Dimension view = fViewport.getView().getPreferredSize();
        Dimension extent = fViewport.getExtentSize();
        // Clamps to the range 0 through view length minus extent. Example: view 300, extent 100,
        // requested 250 gives 200. When the view fits, the upper bound is negative and max makes
        // it 0.
        position.x = fHorizontal ? Math.max(0, Math.min(position.x, view.width - extent.width)) : 0;
        position.y = fHorizontal ? 0 : Math.max(0, Math.min(position.y, view.height - extent.height));
        if (!position.equals(fViewport.getViewPosition())) {
            fViewport.setViewPosition(position);
        }
    }

    /**
     * The size of the component plus the insets; the arrows take room only when it does not fit.
     */
    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        // The full component length is requested, so a parent that grants it gets no arrows.
        Dimension size = fViewport.getView().getPreferredSize();
        Insets insets = getInsets();
        return new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom);
    }

    @Override
    public void doLayout() {
        Insets insets = getInsets();
        Rectangle r = new Rectangle(insets.left, insets.top, getWidth() - insets.left - insets.right,
                                    getHeight() - insets.top - insets.bottom);
        Dimension view = fViewport.getView().getPreferredSize();
        // This is decided against the whole inner length, before the arrows take their room.
        boolean scrolling = fHorizontal ? view.width > r.width : view.height > r.height;
        fBackButton.setVisible(scrolling);
        fForwardButton.setVisible(scrolling);
        if (scrolling) {
            if (fHorizontal) {
                fBackButton.setBounds(r.x, r.y, ARROW_SIZE, r.height);
                fForwardButton.setBounds(r.x + r.width - ARROW_SIZE, r.y, ARROW_SIZE, r.height);
                r.x += ARROW_SIZE;
                r.width -= 2 * ARROW_SIZE;
            } else {
                fBackButton.setBounds(r.x, r.y, r.width, ARROW_SIZE);
                fForwardButton.setBounds(r.x, r.y + r.height - ARROW_SIZE, r.width, ARROW_SIZE);
                r.y += ARROW_SIZE;
                r.height -= 2 * ARROW_SIZE;
            }
        } else {
            // Hidden arrows get no release or exit events, so the timer is stopped here, where
            // nothing else would stop it.
            fScrollTimer.stop();
        }
        fViewport.setBounds(r);
        // Reapplies the clamp for the new extent, so enlarging the strip pulls the view back and
        // leaves no empty space at the end.
        setViewPosition(fViewport.getViewPosition());
    }
}
