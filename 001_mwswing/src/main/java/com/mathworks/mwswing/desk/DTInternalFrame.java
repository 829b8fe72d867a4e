package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A lightweight frame for desktop occupants, made of a title bar, a tool bar
 * container, a content pane and an optional glass pane.
 */
abstract class DTInternalFrame extends MJPanel implements DTContainer, DTSelectable, ItemSelectable,
                                                          PropertyChangeListener, DTMenuContributor
{
    /**
     * Holds the content pane and, once created, the glass pane; its layout is null because
     * RootPane.doLayout sizes both panes itself.
     */
    protected JComponent fRootPane;
    protected JComponent fGlassPane;
    protected JComponent fContentPane;
    protected DTTitleBar fTitleBar;
    protected DTToolBarContainer fToolBarContainer;

    /**
     * These flags are combined with the occupant's own permissions; a title bar button gets an
     * action only when both allow it.
     */
    protected boolean fTitleBarCloseAllowed = true;
    protected boolean fTitleBarMinimizeAllowed = true;
    protected boolean fTitleBarMaximizeAllowed = true;
    protected boolean fTitleBarDragAllowed = true;

    private Border fBorder;
    private boolean fIsSelected;
    /**
     * Starts false, so a title bar created later stays hidden until setTitleBarVisible(true) is
     * called.
     */
    private boolean fIsTitleBarVisible;
    private boolean fIsBorderVisible;
    private boolean fIsGlassVisible;
    private ItemListener fSelectionListener;
    /**
     * Created lazily and reused, so adding and removing it always refers to the same listener
     * instance.
     */
    private TitleDragDetector fTitleDragDetector;


    public DTInternalFrame()
    {
        setLayout(new BorderLayout());
        setFocusable(false);

        fRootPane = new RootPane();
        // A null layout means added children get no bounds until RootPane.doLayout runs.
        fRootPane.setLayout(null);

        fContentPane = new JPanel();
        fContentPane.setLayout(new BorderLayout());
        fRootPane.add(fContentPane);
        add(fRootPane, BorderLayout.CENTER);

        /* Add a toolbar container. */
        fToolBarContainer = new DTToolBarContainer();
        fContentPane.add(fToolBarContainer, BorderLayout.NORTH);

        // An empty mouse listener makes the content pane itself receive its
        // mouse events instead of passing them on to its ancestors.
        fContentPane.addMouseListener(new MouseAdapter()
        {});

        // When tabbing out of the tool bar container wraps around, focus goes
        // to the top client instead.
        fContentPane.setFocusTraversalPolicy(new CustomTraversalPolicy());
        fContentPane.setFocusCycleRoot(true);
    }

    public abstract DTOccupant getOccupant();


    abstract DTClient getTopClient();


    /**
     * Implements a traversal policy that puts the top client between the
     * tool bar container and the rest of the content pane.
     * <p/>
     * What we do is this:
     * <ul>
     * <li> If next component is the first one in the content pane
     * <li> And the previous component is in the tool bar container
     * <li> And there is a top client
     * <li> the top client's component is returned instead
     * </ul>
     */
    private class CustomTraversalPolicy extends LayoutFocusTraversalPolicy
    {
        @Override
        public Component getComponentAfter(Container container, Component component)
        {
            // Default layout order first; it is replaced only in the wrap-around case below.
            Component nextC = super.getComponentAfter(container, component);

            // All four must hold: the policy is asked for this content pane, focus is leaving a
            // component inside our tool bar container, the default answer wrapped to the first
            // component, and a top client exists.
            if(container == fContentPane &&
               SwingUtilities.getAncestorOfClass(DTToolBarContainer.class, component) == fToolBarContainer &&
               nextC == getFirstComponent(container) &&
               getTopClient() != null)
            {
                nextC = getTopClient().getComponent();
            }

            return nextC;
        }
    }


    /**
     * Moving with keys is not supported here.
     *
     * @return false
     */
    public boolean canMoveWithKeys(DTOccupant occupant)
    {
        return false;
    }


    /**
     * Moving with keys is not supported here, so this does nothing.
     */
    public void startKeyMove(DTOccupant occupant)
    {
    }


    /**
     * Resizing with keys is not supported here.
     *
     * @return false
     */
    public boolean canResizeWithKeys(DTOccupant occupant)
    {
        return false;
    }


    /**
     * Resizing with keys is not supported here, so this does nothing.
     */
    public void startKeyResize(DTOccupant occupant)
    {
    }


    /**
     * <code>ItemListener</code> works for being notified about selections.
     *
     * @param l Item listener
     *
     * @see java.awt.event.ItemEvent
     */
    @Override
    public synchronized void addItemListener(ItemListener l)
    {
        // The multicaster chains listeners; fSelectionListener stays null while there are none,
        // which setSelected checks before firing.
        fSelectionListener = AWTEventMulticaster.add(fSelectionListener, l);
    }


    /**
     * Removes an item listener if it existed.
     *
     * @param l Item listener
     */
    @Override
    public synchronized void removeItemListener(ItemListener l)
    {
        fSelectionListener = AWTEventMulticaster.remove(fSelectionListener, l);
    }


    /**
     * Returns length one array with <code>this</code> instance as the only
     * contained object if this frame/document is selected; otherwise returns
     * null
     */
    @Override
    public Object[] getSelectedObjects()
    {
        // Null rather than an empty array when not selected.
        Object[] ret = null;

        if (fIsSelected)
        {
            ret = new Object[1];
            ret[0] = this;
        }

        return ret;
    }


    DTTitleBar getTitleBar()
    {
        if(fTitleBar == null)
        {
            // Built once; after this, fTitleBar is non-null only if createTitleBar returned one.
            fTitleBar = createTitleBar();
            configureTitleBar(fTitleBar);
            // NORTH of this frame, above the root pane at CENTER.
            add(fTitleBar, BorderLayout.NORTH);
        }

        return fTitleBar;
    }


    /**
     * Creates the title bar with the actions the occupant permits. Returns null
     * when there is no occupant. Subclasses may override this to construct a
     * sub-classed title bar.
     */
    protected DTTitleBar createTitleBar()
    {
        if(getOccupant() == null)
        {
            return null;
        }

        // call for actions
        Action undockAction = getTitleBarUndockAction();
        Action closeAction = getTitleBarCloseAction();
        Action minAction = getTitleBarMinimizeAction();
        Action maxAction = getTitleBarMaximizeAction();

        // The constructor takes undock, minimize, maximize, close in that order, which differs
        // from the order the actions are fetched above.
        return new DTTitleBar(undockAction, minAction, maxAction, closeAction, true, false);
    }


    /**
     * Configures a newly created title bar
     */
    protected void configureTitleBar(DTTitleBar bar)
    {
        bar.setIsDocked(true);

        // add a click listener. This selects the occupant and gives it focus
        bar.addMouseListener(new TitleMouseListener());

        // add drag listeners
        if(fTitleBarDragAllowed)
        {
            if(fTitleDragDetector == null)
            {
                fTitleDragDetector = new TitleDragDetector();
            }

            // One detector serves as both mouse and motion listener, so press, drag and release
            // reach the same instance.
            bar.addMouseListener(fTitleDragDetector);
            bar.addMouseMotionListener(fTitleDragDetector);
        }

        // Applies selection and visibility state that may have been set before the title bar
        // existed.
        bar.setActive(fIsSelected);
        bar.setVisible(fIsTitleBarVisible);
    }


    protected Action getTitleBarCloseAction()
    {
        // make sure we can
        return fTitleBarCloseAllowed && getOccupant() != null && getOccupant().permitUserClose()
               ? getOccupant().getCloseAction() : null;
    }


    protected Action getTitleBarUndockAction()
    {
        return (getOccupant() != null && getOccupant().permitUserUndock()) ? getOccupant().getUndockAction() : null;
    }


    protected Action getTitleBarMinimizeAction()
    {
        // make sure we can
        return fTitleBarMinimizeAllowed && getOccupant() != null && getOccupant().permitUserMinimize()
               ? getOccupant().getMinimizeAction() : null;
    }


    protected Action getTitleBarMaximizeAction()
    {
        // make sure we can
        return fTitleBarMaximizeAllowed && getOccupant() != null && getOccupant().permitUserMaximize()
               ? getOccupant().getMaximizeAction() : null;
    }


    void setTitleBarCloseAllowed(boolean b)
    {
        fTitleBarCloseAllowed = b;

        // set appropriately for those on dock
        if(fTitleBar != null)
        {
            // If no title bar exists yet, createTitleBar reads the new flag when it builds one.
            fTitleBar.setCloseListener(getTitleBarCloseAction());
        }
    }


    void setTitleBarMinimizeAllowed(boolean b)
    {
        fTitleBarMinimizeAllowed = b;

        // set appropriately for those on dock
        if(fTitleBar != null)
        {
            fTitleBar.setMinimizeListener(getTitleBarMinimizeAction());
        }
    }


    void setTitleBarMaximizeAllowed(boolean b)
    {
        fTitleBarMaximizeAllowed = b;

        // set appropriately for those on dock
        if(fTitleBar != null)
        {
            // The second argument is true for restore and false for maximize, matching
            // setMaximizeListener and setRestoreListener below; a maximized occupant thus gets
            // restore behaviour.
            fTitleBar.setMaximizeListener(getTitleBarMaximizeAction(),
                                          getOccupant() != null && (getOccupant().getLocation() != null) &&
                                              getOccupant().getLocation().isMaximized());
        }
    }


    /*
     * Allows the title bar to start drag operations.
     */
    void setTitleBarDragAllowed(boolean b)
    {
        // Acts only when a title bar exists and the value really changes, so listeners are never
        // added twice.
        if(fTitleBar != null && b != fTitleBarDragAllowed)
        {
            if(b)
            {
                if(fTitleDragDetector == null)
                {
                    fTitleDragDetector = new TitleDragDetector();
                }

                fTitleBar.addMouseListener(fTitleDragDetector);
                fTitleBar.addMouseMotionListener(fTitleDragDetector);
                // Also lifts the press filter in TitleDragDetector.mousePressed.
                fTitleDragDetector.setEnabled(true);
            }
            else if(fTitleDragDetector != null)
            {
                fTitleBar.removeMouseListener(fTitleDragDetector);
                fTitleBar.removeMouseMotionListener(fTitleDragDetector);
                // Disabling also clears any hint still shown from a drag in progress.
                fTitleDragDetector.setEnabled(false);
            }
        }

        // Stored even without a title bar; configureTitleBar reads it later.
        fTitleBarDragAllowed = b;
    }


    /**
     * Selects the occupant when a simple click occurs on the title bar outside
     * its icons, and requests focus for it once the mouse is released.
     */
    private class TitleMouseListener extends MouseAdapter
    {
        boolean fFocusIsPending;

        /**
         * When pressed over a non-icon area of an unselected occupant, the
         * occupant is selected and focus is marked as pending.
         */
        @Override
        public void mousePressed(MouseEvent e)
        {
            // Popup clicks and clicks on the title bar icons never select; an already selected
            // occupant is left alone.
            if(!e.isPopupTrigger() &&
               !MJUtilities.isPopupPrecursor(e) &&
               !getOccupant().isSelected() &&
               !fTitleBar.isOnIcon(e.getX(), e.getY()))
            {
                getOccupant().setSelected(true, false);
                // Focus is not requested here; it waits for the matching release.
                fFocusIsPending = true;
            }
        }


        /**
         * If focus is pending, it is requested for the occupant now.
         */
        @Override
        public void mouseReleased(MouseEvent e)
        {
            if(fFocusIsPending)
            {
                getOccupant().requestFocusLater();
                fFocusIsPending = false;
            }
        }
    }


    /**
     * Removes the title bar from this frame so it can be shown elsewhere.
     * It should be given back with returnTitleBar.
     */
    DTTitleBar borrowTitleBar()
    {
        // he can borrow it as long as he gets it back
        DTTitleBar bar = getTitleBar();
        // While borrowed, this frame shows no title bar; fTitleBar still refers to it.
        remove(bar);
        return bar;
    }


    /**
     * Puts the title bar back into this frame. The argument should be the one
     * returned by borrowTitleBar.
     */
    void returnTitleBar(DTTitleBar bar)
    {
        // Null is allowed; the frame's own title bar is put back either way.
        assert bar == null || bar == fTitleBar;

        // Put it back again
        add(fTitleBar, BorderLayout.NORTH);
    }


    /**
     * Sets whether this frame/document is selected. Selection and focus are
     * not the same thing. On a change, the title bar and border are updated
     * and item listeners are notified.
     *
     * @param isSelected If frame/document is now selected
     */
    public void setSelected(boolean isSelected)
    {
        // Repeated calls with the same value do nothing, so listeners get no duplicate events.
        if(isSelected != fIsSelected)
        {
            fIsSelected = isSelected;

            if(fTitleBar != null)
            {
                fTitleBar.setActive(fIsSelected);
            }

            // Only a selection-dependent border looks different when selected, so other borders
            // need no repaint.
            if(getBorder() instanceof DTBorderFactory.SelectionDependent)
            {
                repaint();
            }

            if(fSelectionListener != null)
            {
                int stateChange = fIsSelected ? ItemEvent.SELECTED : ItemEvent.DESELECTED;
                // ITEM_FIRST is the same id as ITEM_STATE_CHANGED; both source and item are this
                // frame.
                ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_FIRST, this, stateChange);
                fSelectionListener.itemStateChanged(event);
            }
        }
    }


    /**
     * True if this frame/document is actually selected
     */
    public boolean isSelected()
    {
        return fIsSelected;
    }


    void setDockListener(ActionListener l)
    {
        // The second argument picks the button: false for dock, true for undock.
        getTitleBar().setDockListener(l, false);
    }


    void setUndockListener(ActionListener l)
    {
        getTitleBar().setDockListener(l, true);
    }


    void setMinimizeListener(ActionListener l)
    {
        getTitleBar().setMinimizeListener(l);
    }


    void setMaximizeListener(ActionListener l)
    {
        // The second argument picks the mode: false for maximize, true for restore.
        getTitleBar().setMaximizeListener(l, false);
    }


    void setRestoreListener(ActionListener l)
    {
        getTitleBar().setMaximizeListener(l, true);
    }


    void setCloseListener(ActionListener l)
    {
        getTitleBar().setCloseListener(l);
    }


    /**
     * Toggles the visual title bar for this document/frame
     *
     * @param b Boolean
     */
    void setTitleBarVisible(boolean b)
    {
        if(fIsTitleBarVisible != b)
        {
            fIsTitleBarVisible = b;

            // Hiding when no title bar exists does not create one just to hide it.
            if(b || fTitleBar != null)
            {
                getTitleBar().setVisible(b);
            }
        }
    }


    /**
     * Returns <code>true</code> if title visually displayed. False otherwise
     */
    boolean isTitleBarVisible()
    {
        return fIsTitleBarVisible;
    }


    /**
     * Toggles the visual border for this document/frame
     *
     * @param b Boolean
     */
    void setBorderVisible(boolean b)
    {
        if(fIsBorderVisible != b)
        {
            fIsBorderVisible = b;

            if(b)
            {
                // fBorder stays null until setBorderType is called, so showing the border before
                // that sets no border.
                setBorder(fBorder);
            }
            else
            {
                setBorder(null);
            }
        }
    }


    /**
     * Returns <code>true</code> if border visually displayed. False otherwise
     */
    boolean isBorderVisible()
    {
        return fIsBorderVisible;
    }


    /**
     * Chooses between the floating frame border and the docked frame border.
     * The border is applied only while the border is visible.
     */
    void setBorderType(boolean isFloating)
    {
        // decide and switch directly
        Border border = isFloating
                        ? DTBorderFactory.createFrameBorder()
                        : DTBorderFactory.createDockedFrameBorder();

        // Reference comparison: the border is reapplied whenever the factory returns a different
        // instance.
        if(border != fBorder)
        {
            fBorder = border;

            // While hidden, the new border is only remembered, and setBorderVisible(true) applies
            // it later.
            if(fIsBorderVisible)
            {
                setBorder(fBorder);
            }
        }
    }


    /**
     * Returns true if there is at least one component in the tool bar
     * container, whether visible or not.
     */
    boolean hasToolBar()
    {
        // Counts components, not tool bars, and ignores their visibility; see isAnyToolBarVisible.
        return fToolBarContainer.getComponentCount() > 0;
    }


    /**
     * Returns true if any tool bar in the tool bar container is visible.
     */
    boolean isAnyToolBarVisible()
    {
        return fToolBarContainer.isAnyToolBarVisible();
    }


    /**
     * Adds a tool bar to this frame's tool bar container. Null tool bars are ignored.
     */
    protected void addToolBar(JToolBar toolBar, String key, String label)
    {
        if(toolBar != null)
        {
            fToolBarContainer.addToolBar(toolBar, key, label);
        }
    }


    /**
     * Removes all tool bars currently installed.
     */
    protected void removeToolBars()
    {
        fToolBarContainer.removeAllToolBars();
    }


    /**
     * Returns the container holding this frame's tool bars.
     */
    DTToolBarContainer getToolBarContainer()
    {
        return fToolBarContainer;
    }


    /**
     * Shows or hides a transparent glass pane over the content. The glass pane
     * is created the first time it is made visible.
     *
     * @param b Whether the glass pane is visible
     */
    void setGlassVisible(boolean b)
    {
        if(fIsGlassVisible != b)
        {
            fIsGlassVisible = b;

            // if the first time, build.
            if(b && fGlassPane == null)
            {
                fGlassPane = new JPanel();
                fGlassPane.setOpaque(false);
                fGlassPane.setVisible(false);
                // Index 0 is the top of the z-order, so the glass pane paints over the content
                // pane.
                fRootPane.add(fGlassPane, 0);
            }

            // set appropriately
            if(fGlassPane != null)
            {
                fGlassPane.setVisible(b);
            }
        }
    }


    /**
     * Returns <code>true</code> for this frame showing its glass pane
     */
    boolean isGlassVisible()
    {
        return fIsGlassVisible;
    }


    /**
     * Starts from the title bar's sizing minimum. With a title bar, the height
     * covers the title bar and the top inset.
     */
    @Override
    public Dimension getMinimumSize()
    {
        // A copy, so the shared SIZING_MINIMUM constant is never changed.
        Dimension size = new Dimension(DTTitleBar.SIZING_MINIMUM);

        if(fTitleBar != null)
        {
            // Only the height is adjusted; the width stays at the sizing minimum. E.g. title bar
            // height 20 and top inset 3 give 23.
            size.height = fTitleBar.getMinimumSize().height + getInsets().top;
        }

        return size;
    }


    /**
     * Basic minimum visible size for the component including the
     * decorations.
     */
    Dimension getMinimumVisibleSize()
    {
        // border is not included here

        // height is title + toolbar + a fixed margin
        Dimension min = getTitleBar().getMinimumSize();
        // Creates the title bar if needed. E.g. title bar minimum height 20 and tool bar preferred
        // height 30 give 100 by 20+30+25=75.
        min.width = 100;
        min.height += getToolBarContainer().getPreferredSize().getHeight();
        min.height += 25;
        return min;
    }


    /**
     * These insets can be added to a preferred client size to find equivalent frame size.
     */
    Insets getDecorationInsets()
    {
        Border border = getBorder();
        // With no visible border the insets start at zero; a fresh Insets is used so the addition
        // below changes nothing else.
        Insets size = isBorderVisible() && border != null
                      ? border.getBorderInsets(this)
                      : new Insets(0, 0, 0, 0);

        // add the title's preferred if it's showing
        DTTitleBar titleBar = getTitleBar();

        if(isTitleBarVisible() && titleBar != null)
        {
            // E.g. border insets top 4 and title bar preferred height 20 give a top inset of 24.
            size.top += titleBar.getPreferredSize().height;
        }

        return size;
    }


    /**
     * Here we listen for changes to the occupant that might effect us. Right now,
     * the only one that we care about is changes to the permission which might
     * adjust buttons on the title bar.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        // if the occupant is not the source, do nothing.
        if(event.getSource() != getOccupant())
        {
            return;
        }

        // if we have no title bar, do nothing
        if(fTitleBar == null)
        {
            return;
        }

        // adjust based on which property changed.
        if(DTProperty.PERMIT_USER_CLOSE.toString().equals(event.getPropertyName()))
        {
            fTitleBar.setCloseListener(getTitleBarCloseAction());
        }
        else if(DTProperty.PERMIT_USER_UNDOCK.toString().equals(event.getPropertyName()))
        {
            fTitleBar.setDockListener(getTitleBarUndockAction(), true);
        }
        else if(DTProperty.PERMIT_USER_MINIMIZE.toString().equals(event.getPropertyName()))
        {
            fTitleBar.setMinimizeListener(getTitleBarMinimizeAction());
        }
        else if(DTProperty.PERMIT_USER_MAXIMIZE.toString().equals(event.getPropertyName()))
        {
            fTitleBar.setMaximizeListener(getTitleBarMaximizeAction(),
                                          getOccupant().getLocation() != null && getOccupant().getLocation()
                                              .isMaximized());
        }
    }


    /**
     * Interface for contributing to a context Menu invoked on this component.
     */
    public void contributeToMenu(JPopupMenu menu, MouseEvent e)
    {
        // We just offer tool bars if they are possible.
        if(fToolBarContainer.offerToggles() && fToolBarContainer.getToolBarCount() > 0)
        {
            // Separate out the tool bar items when they are just beneath an existing set.
            if(menu.getComponentCount() > 0)
            {
                // Separates the toggles from existing items, with no leading separator on an empty
                // menu.
                menu.addSeparator();
            }

            for(Action action : fToolBarContainer.getContextToggleActions())
            {
                menu.add(new MJCheckBoxMenuItem(action));
            }
        }
    }


    class RootPane extends MJPanel
    {
        /**
         * Returns the preferred size of the content pane.
         */
        @Override
        public Dimension getPreferredSize()
        {
            // The glass pane does not count toward the preferred size.
            return fContentPane.getPreferredSize();
        }


        /**
         * Lays out content and glass panels
         */
        @Override
        public void doLayout()
        {
            // both panes fill the whole root pane
            if(fGlassPane != null)
            {
                // Both panes get the same bounds, so the glass pane covers the content exactly.
                fGlassPane.setBounds(0, 0, getWidth(), getHeight());
            }

            fContentPane.setBounds(0, 0, getWidth(), getHeight());
        }
    }


    private class TitleDragDetector extends DTDragDetector
    {
        private boolean fFloatingDrag;
        private boolean fIsEnabled = true;


        /**
         * @param event Starting event ignored
         *
         * @return Our dragged occupant
         */
        @Override
        protected Object getLoad(MouseEvent event)
        {
            return getOccupant();
        }


        /**
         * Starts dragging the load. Dragging a floating, non-maximized client only
         * marks the drag as floating; otherwise the drag is handed to the nesting
         * or document container holding the occupant.
         *
         * @param event Starting drag event
         */
        @Override
        protected void startDrag(MouseEvent event)
        {
            // a floating client is only marked as a floating drag
            if(fLoad instanceof DTClient)
            {
                DTClient load = (DTClient)fLoad;

                // A floating, non-maximized client only marks a floating drag; no container drag
                // is started, and getHint returns null for it.
                if(load.getLocation() instanceof DTFloatingLocation && !load.getLocation().isMaximized())
                {
                    fFloatingDrag = true;
                    return;
                }
            }

            // if we reach here, it's a docking drag.
            DTContainer container = ((DTOccupant)fLoad).getLocation().getContainer();

            if(container instanceof DTNestingContainer)
            {
                ((DTNestingContainer)container).startDrag(fLoad, (Component)event.getSource());
            }
            else if(container instanceof DTDocumentContainer)
            {
                ((DTDocumentContainer)container).startClientDrag((DTClient)fLoad, (Component)event.getSource());
            }
        }


        @Override
        public void mousePressed(MouseEvent e)
        {
            // While disabled, presses are dropped, so no drag can begin.
            if(fIsEnabled)
            {
                super.mousePressed(e);
            }
        }


        @Override
        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);

            // Important: turn off floating drag
            fFloatingDrag = false;
        }


        @Override
        protected String getHint(MouseEvent event)
        {
            // never supply one for floating drags
            return fFloatingDrag ? null : super.getHint(event);
        }


        void setEnabled(boolean b)
        {
            if(fIsEnabled != b)
            {
                fIsEnabled = b;

                // flush in-progress hints when disabled.
                if(!fIsEnabled)
                {
                    clearHint();
                }
            }
        }

    }
}
