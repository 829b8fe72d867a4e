package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Tool bar of flat, icon-only buttons that take no keyboard focus. When the bar is too short for
 * its components, it first drops the components marked as non-essential and then, while the more
 * popup is enabled, moves the components that still do not fit into a popup opened from a "more"
 * marker at its end.
 */
public class MJToolBar extends JToolBar {

    private static final String NON_ESSENTIAL_PROPERTY = "MJToolBar.nonEssential";
    private static final String MORE_MARKER = "\u00BB";
    private static final int MORE_MARKER_SIZE = 12;

    private boolean fMorePopupEnabled = true;
    /**
     * Components moved out of the bar by the last layout, in their order on the bar.
     */
    private final List<Component> fOverflow = new ArrayList<Component>();

    public MJToolBar() {
        setRollover(true);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (!fOverflow.isEmpty() && getMoreMarkerBounds().contains(e.getPoint())) {
                    showMorePopup();
                }
            }
        });
    }

    /**
     * Gives a button the tool bar look: no keyboard focus, a border shown only on rollover, and no
     * text when it has an icon.
     */
    public static void configureButton(AbstractButton button) {
        button.setFocusable(false);
        button.setRolloverEnabled(true);
        if (button.getIcon() != null) {
            button.setHideActionText(true);
        }
    }

    /**
     * Marks a component that the bar may leave out when it is short of space.
     */
    public static void markAsNonEssential(JComponent component) {
        component.putClientProperty(NON_ESSENTIAL_PROPERTY, Boolean.TRUE);
    }

    private static boolean isNonEssential(Component component) {
        return component instanceof JComponent
               && Boolean.TRUE.equals(((JComponent) component).getClientProperty(NON_ESSENTIAL_PROPERTY));
    }

    public JToggleButton addToggle(Action action) {
        MJToggleButton button = new MJToggleButton(action);
        configureButton(button);
        add(button);
        return button;
    }

    @Override
    protected JButton createActionComponent(Action action) {
        MJButton button = new MJButton(action);
        configureButton(button);
        return button;
    }

    public boolean isMorePopupEnabled() {
        return fMorePopupEnabled;
    }

    public void setMorePopupEnabled(boolean enabled) {
        fMorePopupEnabled = enabled;
        revalidate();
        repaint();
    }

    @Override
    public void doLayout() {
        super.doLayout();
        fOverflow.clear();
        boolean horizontal = getOrientation() == HORIZONTAL;
        if (length(getPreferredSize(), horizontal) <= length(getSize(), horizontal)) {
            return;
        }
        Insets insets = getInsets();
        int start = horizontal ? insets.left : insets.top;
        int end = horizontal ? getWidth() - insets.right : getHeight() - insets.bottom;
        Component[] components = getComponents();
        int essentialEnd = start;
        for (Component c : components) {
            if (c.isVisible() && !isNonEssential(c)) {
                essentialEnd += length(c.getPreferredSize(), horizontal);
            }
        }
        int limit = essentialEnd <= end ? end : end - MORE_MARKER_SIZE;
        int position = start;
        for (Component c : components) {
            if (!c.isVisible()) {
                continue;
            }
            int length = length(c.getPreferredSize(), horizontal);
            if (isNonEssential(c) || !fOverflow.isEmpty() || (fMorePopupEnabled && position + length > limit)) {
                if (!isNonEssential(c)) {
                    fOverflow.add(c);
                }
                c.setBounds(0, 0, 0, 0);
            } else {
                Rectangle r = c.getBounds();
                if (horizontal) {
                    c.setBounds(position, r.y, length, r.height);
                } else {
                    c.setBounds(r.x, position, r.width, length);
                }
                position += length;
            }
        }
    }

    private static int length(Dimension size, boolean horizontal) {
        return horizontal ? size.width : size.height;
    }

    private Rectangle getMoreMarkerBounds() {
        Insets insets = getInsets();
        if (getOrientation() == HORIZONTAL) {
            return new Rectangle(getWidth() - insets.right - MORE_MARKER_SIZE, insets.top,
                                 MORE_MARKER_SIZE, getHeight() - insets.top - insets.bottom);
        }
        return new Rectangle(insets.left, getHeight() - insets.bottom - MORE_MARKER_SIZE,
                             getWidth() - insets.left - insets.right, MORE_MARKER_SIZE);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!fOverflow.isEmpty()) {
            Rectangle r = getMoreMarkerBounds();
            FontMetrics fm = g.getFontMetrics();
            Color color = UIManager.getColor("controlText");
            g.setColor(color != null ? color : getForeground());
            g.drawString(MORE_MARKER, r.x + (r.width - fm.stringWidth(MORE_MARKER)) / 2,
                         r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2);
        }
    }

    /**
     * Offers the actions of the buttons that did not fit. Components without an action cannot be
     * shown as menu items and are left out.
     */
    private void showMorePopup() {
        MJPopupMenu popup = new MJPopupMenu();
        for (Component c : fOverflow) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null) {
                AbstractButton button = (AbstractButton) c;
                JMenuItem item;
                if (button instanceof JToggleButton) {
                    item = new MJCheckBoxMenuItem(button.getAction());
                    item.setSelected(button.isSelected());
                } else {
                    item = new MJMenuItem(button.getAction());
                }
                popup.add(item);
            }
        }
        if (popup.getComponentCount() > 0) {
            Rectangle r = getMoreMarkerBounds();
            if (getOrientation() == HORIZONTAL) {
                popup.show(this, r.x, r.y + r.height);
            } else {
                popup.show(this, r.x + r.width, r.y);
            }
        }
    }

    /**
     * Separator that, unlike JToolBar.Separator, draws a line. The orientation is that of the bar
     * it separates items of: a horizontal bar gets a vertical line across the middle of the given
     * size.
     */
    public static class VisibleSeparator extends JComponent {

        private final int fOrientation;

        public VisibleSeparator(int orientation, Dimension size) {
            fOrientation = orientation;
            setPreferredSize(size);
            setMinimumSize(size);
            setMaximumSize(size);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Color shadow = UIManager.getColor("controlShadow");
            Color highlight = UIManager.getColor("controlLtHighlight");
            if (fOrientation == SwingConstants.HORIZONTAL) {
                int x = getWidth() / 2 - 1;
                g.setColor(shadow);
                g.drawLine(x, 2, x, getHeight() - 3);
                g.setColor(highlight);
                g.drawLine(x + 1, 2, x + 1, getHeight() - 3);
            } else {
                int y = getHeight() / 2 - 1;
                g.setColor(shadow);
                g.drawLine(2, y, getWidth() - 3, y);
                g.setColor(highlight);
                g.drawLine(2, y + 1, getWidth() - 3, y + 1);
            }
        }
    }
}
