package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * The row of tool bars at the top of a client or group frame, with optional components in its left
 * and right corners. Each tool bar has a toggle action that shows or hides it; the toggles may be
 * offered in context menus. Where rearrangement is allowed, a tool bar dragged over another takes its
 * place. The state kept for a tool bar is whether it shows.
 */
class DTToolBarContainer extends MJPanel
{
    /** Told when the user shows or hides a tool bar; state is the bar's new state. */
    interface Listener
    {
        void toolBarStateChanged(Component container, int position, Object state);
    }

    private final List<JComponent> fBars = new ArrayList<JComponent>();
    private final List<ToggleAction> fToggles = new ArrayList<ToggleAction>();
    private final List<Listener> fListeners = new ArrayList<Listener>();
    private final MouseInputAdapter fRearranger = new Rearranger();
    private JComponent fLeftCorner;
    private JComponent fRightCorner;
    private boolean fOfferToggles = true;
    private boolean fAllowRearrangement;

    DTToolBarContainer()
    {
        setLayout(new RowLayout());
        setName("DesktopToolBarContainer");
    }

    void addToolBar(JComponent toolBar, String label)
    {
        fBars.add(toolBar);
        fToggles.add(new ToggleAction(toolBar, label));
        add(toolBar);
        if (fAllowRearrangement)
            addRearranger(toolBar);
        refreshAll();
    }

    void addToolBar(JToolBar toolBar, String key, String label)
    {
        addToolBar(toolBar, label);
        fToggles.get(fToggles.size() - 1).setComponentName("Toggle" + key);
    }

    void removeToolBar(int index)
    {
        JComponent bar = fBars.remove(index);
        fToggles.remove(index);
        remove(bar);
        bar.removeMouseListener(fRearranger);
        bar.removeMouseMotionListener(fRearranger);
        refreshAll();
    }

    void removeAllToolBars()
    {
        while (!fBars.isEmpty())
            removeToolBar(fBars.size() - 1);
    }

    int getToolBarCount()
    {
        return fBars.size();
    }

    boolean isAnyToolBarVisible()
    {
        for (JComponent bar : fBars)
        {
            if (bar.isVisible())
                return true;
        }
        return false;
    }

    /** The action showing or hiding the tool bar at the index. */
    Action getToggleAction(int index)
    {
        return fToggles.get(index);
    }

    /** The toggles to offer in a context menu: all of them, or none when toggles are not offered. */
    Iterable<Action> getContextToggleActions()
    {
        return fOfferToggles ? new ArrayList<Action>(fToggles) : new ArrayList<Action>();
    }

    boolean offerToggles()
    {
        return fOfferToggles;
    }

    void setOfferToggles(boolean offer)
    {
        fOfferToggles = offer;
    }

    void setAllowRearrangement(boolean allow)
    {
        if (allow != fAllowRearrangement)
        {
            fAllowRearrangement = allow;
            for (JComponent bar : fBars)
            {
                if (allow)
                    addRearranger(bar);
                else
                {
                    bar.removeMouseListener(fRearranger);
                    bar.removeMouseMotionListener(fRearranger);
                }
            }
        }
    }

    private void addRearranger(JComponent bar)
    {
        bar.addMouseListener(fRearranger);
        bar.addMouseMotionListener(fRearranger);
    }

    void setLeftCorner(JComponent corner)
    {
        fLeftCorner = setCorner(fLeftCorner, corner);
    }

    void setRightCorner(JComponent corner)
    {
        fRightCorner = setCorner(fRightCorner, corner);
    }

    private JComponent setCorner(JComponent old, JComponent corner)
    {
        if (old != null)
            remove(old);
        if (corner != null)
            add(corner);
        refreshAll();
        return corner;
    }

    /** The state of every tool bar in order, as getState(int) gives it. */
    Object getState()
    {
        Object[] state = new Object[fBars.size()];
        for (int i = 0; i < state.length; i++)
            state[i] = getState(i);
        return state;
    }

    /** Whether the tool bar at the position shows. */
    Object getState(int position)
    {
        return Boolean.valueOf(fBars.get(position).isVisible());
    }

    /** Restores a state taken by getState() to the tool bars there are. */
    void restoreState(Object state)
    {
        Object[] states = (Object[])state;
        for (int i = 0; i < states.length && i < fBars.size(); i++)
            restoreState(i, states[i]);
    }

    void restoreState(int position, Object state)
    {
        if (position < fBars.size() && state instanceof Boolean)
        {
            fBars.get(position).setVisible((Boolean)state);
            refreshAll();
        }
    }

    /** Brings the toggles and the layout up to date with the tool bars. */
    void refreshAll()
    {
        for (int i = 0; i < fToggles.size(); i++)
            fToggles.get(i).setSelected(fBars.get(i).isVisible());
        setVisible(isAnyToolBarVisible() || fLeftCorner != null || fRightCorner != null);
        revalidate();
        repaint();
    }

    void addListener(Listener listener)
    {
        fListeners.add(listener);
    }

    private class ToggleAction extends MJAbstractAction
    {
        private final JComponent fBar;

        ToggleAction(JComponent bar, String label)
        {
            super(label);
            fBar = bar;
            setComponentName("Toggle" + label);
            setSelected(bar.isVisible());
        }

        public void actionPerformed(ActionEvent event)
        {
            fBar.setVisible(!fBar.isVisible());
            refreshAll();
            int position = fBars.indexOf(fBar);
            for (Listener listener : new ArrayList<Listener>(fListeners))
                listener.toolBarStateChanged(DTToolBarContainer.this, position, getState(position));
        }
    }

    /** Moves a dragged tool bar to the place of the tool bar under the pointer. */
    private class Rearranger extends MouseInputAdapter
    {
        public void mouseDragged(MouseEvent e)
        {
            JComponent bar = (JComponent)e.getComponent();
            Point p = SwingUtilities.convertPoint(bar, e.getPoint(), DTToolBarContainer.this);
            Component over = getComponentAt(p);
            int from = fBars.indexOf(bar);
            int to = fBars.indexOf(over);
            if (from != -1 && to != -1 && from != to)
            {
                fBars.add(to, fBars.remove(from));
                fToggles.add(to, fToggles.remove(from));
                refreshAll();
            }
        }
    }

    /**
     * Lays the tool bars out in a row at their preferred widths between the corners; the last
     * showing bar takes the width that is left.
     */
    private class RowLayout implements LayoutManager
    {
        public void addLayoutComponent(String name, Component comp)
        {
        }

        public void removeLayoutComponent(Component comp)
        {
        }

        public Dimension preferredLayoutSize(Container parent)
        {
            Dimension size = new Dimension();
            for (Component c : parent.getComponents())
            {
                if (c.isVisible())
                {
                    size.width += c.getPreferredSize().width;
                    size.height = Math.max(size.height, c.getPreferredSize().height);
                }
            }
            Insets insets = parent.getInsets();
            size.width += insets.left + insets.right;
            size.height += insets.top + insets.bottom;
            return size;
        }

        public Dimension minimumLayoutSize(Container parent)
        {
            return new Dimension(0, preferredLayoutSize(parent).height);
        }

        public void layoutContainer(Container parent)
        {
            Insets insets = parent.getInsets();
            int left = insets.left;
            int right = parent.getWidth() - insets.right;
            int height = parent.getHeight() - insets.top - insets.bottom;
            if (fLeftCorner != null && fLeftCorner.isVisible())
            {
                fLeftCorner.setBounds(left, insets.top, fLeftCorner.getPreferredSize().width, height);
                left += fLeftCorner.getWidth();
            }
            if (fRightCorner != null && fRightCorner.isVisible())
            {
                right -= fRightCorner.getPreferredSize().width;
                fRightCorner.setBounds(right, insets.top, fRightCorner.getPreferredSize().width, height);
            }
            Component last = null;
            for (Component bar : fBars)
            {
                if (bar.isVisible())
                {
                    bar.setBounds(left, insets.top, bar.getPreferredSize().width, height);
                    left += bar.getWidth();
                    last = bar;
                }
            }
            if (last != null)
                last.setSize(Math.max(last.getWidth(), right - last.getX()), height);
        }
    }
}
