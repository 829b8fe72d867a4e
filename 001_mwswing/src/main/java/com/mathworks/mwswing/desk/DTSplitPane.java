package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane holding two desktop children, one per side; getNext and getPrevious cast each side to
 * DTContainer, so both sides must be containers whenever navigation runs.
 */
class DTSplitPane extends MJSplitPane implements DTContainer
{
    DTSplitPane(int paneType)
    {
        super(paneType, true);

        setName("DesktopSplitPane");

        // Decrease the divider size to something less obnoxious.
        if (!PlatformInfo.isMacintosh())
            setDividerSize(4);

        // Block ctrl-tab and ctrl-shift-tab (plus F8 on the Mac) so the split
        // pane doesn't handle them itself.
        List forwardKeys = new LinkedList();
        forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK));
        forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
        if (PlatformInfo.isMacintosh())
            forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        DTUtilities.blockKeyboardInputs(this,
                        (KeyStroke[])forwardKeys.toArray(new KeyStroke[0]));
    }

    //======================================================================
    //== Implementation of JSplitPane and UI-Related Methods
    //======================================================================

    /**
     * Overridden to make any necessary customizations.
     */
    public void setUI(SplitPaneUI ui)
    {
        // Customizations follow super.setUI because the divider belongs to the new UI. Swing calls
        // setUI again whenever the UI is replaced, such as on a look-and-feel change, so the
        // borders are removed each time.
        super.setUI(ui);

        // Remove the border, which we won't need since we already have a border
        // around desktops.
        setBorder(BorderFactory.createEmptyBorder());

        // Remove the divider border, which we won't need since we already have a
        // border around desktops.
        if (ui instanceof BasicSplitPaneUI)
            ((BasicSplitPaneUI)ui).getDivider().setBorder(
                BorderFactory.createEmptyBorder());
    }

    /**
     * Overridden to enable proportional resizing after the first layout.
     */
    public void doLayout()
    {
        super.doLayout();

        // Only the first layout schedules the timer; later layouts leave proportional resizing as
        // it is.
        if (!fDoLayoutHasBeenCalled)
        {
            fDoLayoutHasBeenCalled = true;

            // If we're being added to a frame whose maximize is pending, the
            // final size won't be known until after the maximize, so wait
            // longer before resuming proportional layout.
            Window parentWindow = SwingUtilities.windowForComponent(this);
            // 500 ms covers a pending maximize. Otherwise 1 ms is enough, because the Timer fires
            // on the event thread after the current layout has finished.
            int delay = (parentWindow instanceof DTFrame &&
                         ((DTFrame)parentWindow).isMaximizePending()) ? 500 : 1;
            Timer timer = new Timer(delay, new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // Turned on only after the first layout, so the initial sizing does not feed
                    // the proportional calculation.
                    setProportionalResizeEnabled(true);
                    setDividerLocation(getDividerLocation());
                }
            });
            // One-shot; proportional resizing needs to be enabled only once.
            timer.setRepeats(false);
            timer.start();
        }
    }

    //======================================================================
    //== Implementation of DTContainer Interface
    //======================================================================

    //----------------------------------------------------------------------
    // Getting to next and previous DTOccupants
    //----------------------------------------------------------------------

    /**
     * Checks to see if this split window contains the start occupant.  If start
     * is null, the next occupant of the left side is returned (falling back to
     * the right side for an empty document container).  If start is in the left
     * side, the first occupant of the right side is returned.  Otherwise there
     * is no next occupant at this level.
     */
    public DTSelectable getNext(DTSelectable start, boolean wrap)
    {
        if (start == null)
        {
            // If there's a document on the left hand side, we want it to be
            // selected whenever possible.
            DTContainer child = (DTContainer)getLeftComponent();
            // With no start the search enters this pane from outside, so it begins at the left
            // side. A null side here throws.
            DTSelectable result = child.getNext(start, wrap);
            // The right side is tried only when the left side is a document container. A
            // non-document left side returning null ends the search at null.
            if ((result == null) && (child instanceof DTDocumentContainer))
            {
                child = (DTContainer)getRightComponent();
                result = child.getNext(null, wrap);
            }
            return result;
        }
        else
        {
            // If there's a "next" item in the left hand side, it will be found
            // at higher levels.  If we're at the left-most position, we need
            // to look rightward.
            Component startComp = null;
            // Occupants are matched by their internal frame, since that frame is the component
            // placed in the tree.
            if (start instanceof DTOccupant)
                startComp = ((DTOccupant)start).getInternalFrame();
            else if (start instanceof Component)
                startComp = (Component)start;

            // A start in the right side, or outside this pane, yields null, so the caller moves on
            // at its own level.
            if ((startComp != null) && SwingUtilities.isDescendingFrom(
                                         startComp, getLeftComponent()))
            {
                DTContainer child = (DTContainer)getRightComponent();
                return child.getNext(null, wrap);
            }

            // We were already at the right-most position, so we have no
            // "next" item at this level.
            return null;
        }
    }

    /**
     * Checks to see if this split window contains the start occupant.  If start
     * is null, the previous occupant of the right side is returned (falling back
     * to the left side for an empty document container).  If start is in the
     * right side, the last occupant of the left side is returned.  Otherwise
     * there is no previous occupant at this level.
     */
    public DTSelectable getPrevious(DTSelectable start, boolean wrap)
    {
        if (start == null)
        {
            // If there's a document on the right hand side, we want it to be
            // selected whenever possible.
            DTContainer child = (DTContainer)getRightComponent();
            // Mirror of getNext: the search starts from the right, and only an empty right
            // document container falls back to the left.
            DTSelectable result = child.getPrevious(start, wrap);
            if ((result == null) && (child instanceof DTDocumentContainer))
            {
                child = (DTContainer)getLeftComponent();
                result = child.getPrevious(null, wrap);
            }
            return result;
        }
        else
        {
            // If there's a "previous" item in the right hand side, it will be
            // found at higher levels.  If we're at the right-most position, we
            // need to look leftward.
            Component startComp = null;
            if (start instanceof DTOccupant)
                startComp = ((DTOccupant)start).getInternalFrame();
            else if (start instanceof Component)
                startComp = (Component)start;

            // A start in the left side, or outside this pane, yields null.
            if ((startComp != null) && SwingUtilities.isDescendingFrom(
                                         startComp, getRightComponent()))
            {
                DTContainer child = (DTContainer)getLeftComponent();
                return child.getPrevious(null, wrap);
            }

            // We were already at the left-most position, so we have no
            // "previous" item at this level.
            return null;
        }
    }

    //----------------------------------------------------------------------
    // Indicating window active/passive status
    //----------------------------------------------------------------------

    /**
     * Indicates to a container that an occupant wants to be brought to the front.
     * If the scope is GLOBAL, this method should be passed up on the hierarchy.  If 
     * the scope is LOCAL, the container should do whatever it has to in order to 
     * insure that the occupant is, in some sense, brought to the front.
     */
    public void toFront(DTOccupant occupant, Scope scope)
    {
        // Do nothing
    }

    //----------------------------------------------------------------------
    // Moving and resizing occupants with keys
    //----------------------------------------------------------------------

    /**
     * Answers true if the container supports moving the occupant with keys.
     */
    public boolean canMoveWithKeys(DTOccupant occupant)
    {
        // Always false, so startKeyMove is never expected to do anything.
        return false;
    }

    /**
     * Starts an occupant move operation where arrow keys determine the new
     * position.  Not supported here.
     */
    public void startKeyMove(DTOccupant occupant)
    {
    }

    /**
     * Answers true if the container supports resizing the occupant with keys.
     */
    public boolean canResizeWithKeys(DTOccupant occupant)
    {
        // Always false, so startKeyResize is never expected to do anything.
        return false;
    }

    /**
     * Starts an occupant resize operation where arrow keys determine the new
     * size and anchor corner.  Not supported here.
     */
    public void startKeyResize(DTOccupant occupant)
    {
    }

    //----------------------------------------------------------------------
    // Changing the tiled arrangement
    //----------------------------------------------------------------------

    /**
     * Add an internal frame using the specified direction.
     */
    public void add(DTOccupant occupant, DTLocation location)
    {
        // There can be only two layers in a split pane, so we can assume that the
        // position points directly to the frame.
        if (location instanceof DTNestedLocation)
        {
            DTNestedLocation loc = (DTNestedLocation)location;
            // Only the last step of the nested path is used. Earlier steps are taken to lead to
            // this pane.
            int direction = loc.getDirection(loc.getPathLength() - 1);
            setComponent(occupant.getInternalFrame(), direction);
        }
    }

    /**
     * Remove the specified frame.
     */
    public void remove(DTOccupant occupant)
    {
        // Only direct children are matched. An occupant nested deeper leaves both sides unchanged,
        // and a removed side is left null.
        if (getLeftComponent() == occupant.getInternalFrame())
        {
            setLeftComponent(null);
        }
        else if (getRightComponent() == occupant.getInternalFrame())
        {
            setRightComponent(null);
        }
    }

    /**
     * Replaces the oldChild with the newChild.  This method is used to support
     * the feature whereby when one frame of a split window is closed, the
     * split window is removed and its remaining frame and, possibly, child
     * window replace it.
     */
    public void replaceChild(Component oldChild, Component newChild)
    {
        // The divider location usually gets bumped around when changing
        // components, so we save the location and restore it.
        int dividerLocation = getDividerLocation();
        // The saved location is restored even when oldChild is on neither side and nothing was
        // replaced.
        if (getLeftComponent() == oldChild)
        {
            setLeftComponent(newChild);
        }
        else if (getRightComponent() == oldChild)
        {
            setRightComponent(newChild);
        }
        setDividerLocation(dividerLocation);
    }

    //======================================================================
    //== Other Methods
    //======================================================================

    /**
     * Sets this splitpane's component for the specified position
     * (WEST = left, EAST = right, NORTH = top, SOUTH = bottom; see SwingConstants).
     */
    void setComponent(Component comp, int position)
    {
        // JSplitPane maps top to the left slot and bottom to the right slot. So WEST and NORTH
        // fill the same side, as do EAST and SOUTH. Any other value is ignored.
        switch (position)
        {
        case SwingConstants.WEST:
            setLeftComponent(comp);
            break;
        case SwingConstants.EAST:
            setRightComponent(comp);
            break;
        case SwingConstants.NORTH:
            setTopComponent(comp);
            break;
        case SwingConstants.SOUTH:
            setBottomComponent(comp);
            break;
        default:
        }
    }

    /**
     * Given a component, set the first unoccupied component spot to be that
     * component.
     */
    void setUnoccupiedComponent(Component comp)
    {
        // Left is filled before right. When both sides are occupied, comp is not added.
        if (getLeftComponent() == null)
        {
            setLeftComponent(comp);
        }
        else if (getRightComponent() == null)
        {
            setRightComponent(comp);
        }
    }

    /**
     * Assuming comp is one of this splitpane's components, this method returns
     * the other one.
     */
    Component getOtherComponent(Component comp)
    {
        // Any comp that is not the left component, including a stranger or null, returns the left
        // component.
        return ((comp == getLeftComponent()) ?
            getRightComponent() : getLeftComponent());
    }

    private boolean fDoLayoutHasBeenCalled;
}
