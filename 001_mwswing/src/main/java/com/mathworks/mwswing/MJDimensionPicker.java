package com.mathworks.mwswing;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

/**
 * Popup grid of cells from which the user picks a size of columns by rows. Moving the mouse over
 * the grid selects the cells from the top left corner to the cell under the mouse; releasing the
 * mouse there, after a click in the grid or a drag from the invoking button, picks that size.
 * While the invoker has the focus, the arrow keys change the selection and Enter picks it. A pick
 * notifies the action listeners and then closes the popup window.
 */
public class MJDimensionPicker extends JComponent {

    private static final int CELL_SIZE = 16;
    private static final int MARGIN = 4;
    private static final int MAX_GRID_SIZE = 24;

    /**
     * Width is the number of columns, height the number of rows.
     */
    private final Dimension fGridSize = new Dimension(5, 5);
    private final Dimension fSelectedSize = new Dimension(0, 0);
    private int fOccupancy;
    private boolean fAutoGrowEnabled;
    private ActionListener fActionListener;
    private JButton fInvoker;
    private JWindow fWindow;
    private final InvokerTracker fInvokerTracker = new InvokerTracker();

    /**
     * Closes the picker when the mouse is pressed anywhere outside it and its invoker.
     */
    private final AWTEventListener fOutsideClickListener = new AWTEventListener() {
        public void eventDispatched(AWTEvent event) {
            Component source = (Component) event.getSource();
            if (event.getID() == MouseEvent.MOUSE_PRESSED && fWindow != null
                    && source != fInvoker && !SwingUtilities.isDescendingFrom(source, fWindow)) {
                close();
            }
        }
    };

    public MJDimensionPicker() {
        setFont(UIManager.getFont("Label.font"));
        setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow")));
        MouseInputAdapter mouseHandler = new MouseInputAdapter() {
            public void mouseMoved(MouseEvent e) {
                track(e.getPoint());
            }

            public void mouseDragged(MouseEvent e) {
                track(e.getPoint());
            }

            public void mouseReleased(MouseEvent e) {
                track(e.getPoint());
                pick();
            }
        };
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
    }

    /**
     * Sets the number of occupants to be placed; the first cells of the selection, row by row,
     * are marked as taken by them.
     */
    public void setOccupancy(int occupancy) {
        fOccupancy = occupancy;
        repaint();
    }

    /**
     * With auto-grow, the grid grows to keep a column and a row beyond the selection, up to
     * 24 by 24 cells.
     */
    public void setAutoGrowEnabled(boolean autoGrow) {
        fAutoGrowEnabled = autoGrow;
    }

    /**
     * @return the picked or currently selected size: width columns by height rows
     */
    public Dimension getSelectedSize() {
        return new Dimension(fSelectedSize);
    }

    public void addActionListener(ActionListener listener) {
        fActionListener = AWTEventMulticaster.add(fActionListener, listener);
    }

    /**
     * Shows the picker in a window of its own at the given position relative to the invoker.
     */
    public void show(JButton invoker, int x, int y) {
        fInvoker = invoker;
        fWindow = new JWindow(SwingUtilities.getWindowAncestor(invoker));
        // The focus stays with the invoker, which passes the keys on to the picker.
        fWindow.setFocusableWindowState(false);
        fWindow.getContentPane().add(this);
        fWindow.pack();
        Point location = new Point(x, y);
        SwingUtilities.convertPointToScreen(location, invoker);
        fWindow.setLocation(location);
        invoker.addMouseListener(fInvokerTracker);
        invoker.addMouseMotionListener(fInvokerTracker);
        invoker.addKeyListener(fInvokerTracker);
        Toolkit.getDefaultToolkit().addAWTEventListener(fOutsideClickListener, AWTEvent.MOUSE_EVENT_MASK);
        fWindow.setVisible(true);
    }

    /**
     * Disposes of the picker's window without picking.
     */
    public void close() {
        if (fWindow != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(fOutsideClickListener);
            fInvoker.removeMouseListener(fInvokerTracker);
            fInvoker.removeMouseMotionListener(fInvokerTracker);
            fInvoker.removeKeyListener(fInvokerTracker);
            fWindow.dispose();
            fWindow = null;
        }
    }

    private void track(Point p) {
        int columns = Math.floorDiv(p.x - MARGIN, CELL_SIZE) + 1;
        int rows = Math.floorDiv(p.y - MARGIN, CELL_SIZE) + 1;
        if (columns < 1 || rows < 1) {
            fSelectedSize.setSize(0, 0);
            repaint();
        } else {
            select(columns, rows);
        }
    }

    private void select(int columns, int rows) {
        if (fAutoGrowEnabled) {
            Dimension oldGridSize = new Dimension(fGridSize);
            fGridSize.width = Math.max(fGridSize.width, Math.min(columns + 1, MAX_GRID_SIZE));
            fGridSize.height = Math.max(fGridSize.height, Math.min(rows + 1, MAX_GRID_SIZE));
            if (!fGridSize.equals(oldGridSize) && fWindow != null) {
                fWindow.pack();
            }
        }
        fSelectedSize.setSize(Math.min(columns, fGridSize.width), Math.min(rows, fGridSize.height));
        repaint();
    }

    private void pick() {
        if (fSelectedSize.width > 0 && fSelectedSize.height > 0) {
            if (fActionListener != null) {
                fActionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
            }
            close();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int width = Math.max(fGridSize.width * CELL_SIZE, fm.stringWidth(getSizeText(MAX_GRID_SIZE, MAX_GRID_SIZE)));
        return new Dimension(width + 2 * MARGIN, fGridSize.height * CELL_SIZE + fm.getHeight() + 2 * MARGIN);
    }

    private static String getSizeText(int columns, int rows) {
        return columns + " x " + rows;
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(UIManager.getColor("control"));
        g.fillRect(0, 0, getWidth(), getHeight());
        Color cellColor = UIManager.getColor("List.background");
        Color selectedColor = UIManager.getColor("List.selectionBackground");
        Color occupiedColor = selectedColor.darker();
        for (int row = 0; row < fGridSize.height; row++) {
            for (int col = 0; col < fGridSize.width; col++) {
                int x = MARGIN + col * CELL_SIZE;
                int y = MARGIN + row * CELL_SIZE;
                boolean selected = col < fSelectedSize.width && row < fSelectedSize.height;
                boolean occupied = selected && row * fSelectedSize.width + col < fOccupancy;
                g.setColor(occupied ? occupiedColor : selected ? selectedColor : cellColor);
                g.fillRect(x, y, CELL_SIZE - 2, CELL_SIZE - 2);
                g.setColor(UIManager.getColor("controlShadow"));
                g.drawRect(x, y, CELL_SIZE - 3, CELL_SIZE - 3);
            }
        }
        if (fSelectedSize.width > 0) {
            g.setColor(UIManager.getColor("controlText"));
            g.setFont(getFont());
            g.drawString(getSizeText(fSelectedSize.width, fSelectedSize.height), MARGIN,
                         MARGIN + fGridSize.height * CELL_SIZE + g.getFontMetrics().getAscent());
        }
    }

    /**
     * Follows a drag that started on the invoker, and the keys typed while it has the focus.
     */
    private class InvokerTracker extends MouseInputAdapter implements KeyListener {

        public void mouseDragged(MouseEvent e) {
            track(SwingUtilities.convertPoint(fInvoker, e.getPoint(), MJDimensionPicker.this));
        }

        public void mouseReleased(MouseEvent e) {
            Point p = SwingUtilities.convertPoint(fInvoker, e.getPoint(), MJDimensionPicker.this);
            // A release over the invoker itself, as at the end of a click, leaves the picker open.
            if (contains(p)) {
                track(p);
                pick();
            }
        }

        public void keyPressed(KeyEvent e) {
            int columns = fSelectedSize.width;
            int rows = fSelectedSize.height;
            switch (e.getKeyCode()) {
                case KeyEvent.VK_LEFT: columns--; break;
                case KeyEvent.VK_RIGHT: columns++; break;
                case KeyEvent.VK_UP: rows--; break;
                case KeyEvent.VK_DOWN: rows++; break;
                case KeyEvent.VK_ENTER:
                    e.consume();
                    pick();
                    return;
                default:
                    return;
            }
            e.consume();
            select(Math.max(1, columns), Math.max(1, rows));
        }

        public void keyReleased(KeyEvent e) {
        }

        public void keyTyped(KeyEvent e) {
        }
    }
}
