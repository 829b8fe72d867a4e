package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Holds the docked documents of a group (or the shared documents of a frame) in one of three
 * arrangements: maximized, one document at a time filling the container; tiled, in a grid of a
 * DTTiledPane; or floating, as internal frames in a DTFloatingPane. Maximized is the tiled pane
 * with a single tile. A DTDocumentBar at one edge holds a tab for every document. The container is
 * selected while one of its documents is, or when it is clicked itself.
 */
class DTDocumentContainer extends MJPanel implements DTContainer, DTSelectable, ItemSelectable, PropertyChangeListener
{
    /** Told when the documents change arrangement. */
    interface ArrangementListener
    {
        void arrangementChanged(DTDocumentContainer container, int oldArrangement, int newArrangement);
    }

    private final Desktop fDesktop;
    private final DTGroup fGroup;
    private DTFrame fFrame;
    private final List<DTClient> fDocuments = new ArrayList<DTClient>();
    private final DTTiledPane fTiledPane;
    private final DTFloatingPane fFloatingPane;
    private final DTDocumentBar fBar;
    private int fArrangement = Desktop.MAXIMIZED;
    /** The arrangement restoreArrangement returns to from maximized. */
    private int fRestoreArrangement = Desktop.TILED;
    private Dimension fTiledDimension = new Dimension(2, 1);
    private int fBarPosition = SwingConstants.SOUTH;
    private boolean fIsSelected;
    private boolean fIsRestoring;
    /** The state taken while documents were showing, kept once they are gone. */
    private Object fShowingState;
    private ItemListener fItemListener;
    private final List<ArrangementListener> fArrangementListeners = new ArrayList<ArrangementListener>();

    private TileAction fTileAction;
    private MJAbstractAction fSplitEastWestAction;
    private MJAbstractAction fSplitNorthSouthAction;
    private MJAbstractAction fFloatAction;
    private MJAbstractAction fMaximizeAction;
    private MJAbstractAction fCascadeAction;
    private MJAbstractAction fMinimizeAllAction;
    private MJAbstractAction fCloseSelectAction;
    private final MJAbstractAction[] fBarActions = new MJAbstractAction[5];

    private static final int[] BAR_POSITIONS = {
        SwingConstants.NORTH, SwingConstants.SOUTH, SwingConstants.EAST, SwingConstants.WEST, Desktop.HIDE_DOCUMENT_BAR };
    private static final String[] BAR_KEYS = {
        "menuitem.BarTop", "menuitem.BarBottom", "menuitem.BarRight", "menuitem.BarLeft", "menuitem.BarHide" };

    /** Creates the container with the arrangement of a state taken by getState, if given. */
    DTDocumentContainer(Desktop desktop, DTGroup group, Object state)
    {
        super(new BorderLayout());
        setName("DocumentContainer");
        fDesktop = desktop;
        fGroup = group;
        fTiledPane = new DTTiledPane(this);
        fFloatingPane = new DTFloatingPane(this);
        fBar = new DTDocumentBar();
        // The target the host may give a listener, through Desktop.getGroupDropTarget.
        new DropTarget(this, null);
        if (state != null)
        {
            State s = (State)state;
            fArrangement = s.iArrangement;
            fRestoreArrangement = s.iRestoreArrangement;
            fTiledDimension = s.iTiledDimension;
            fBarPosition = s.iBarPosition;
            if (s.iGrid != null)
                fTiledPane.restoreState(s.iGrid);
        }
        add(fArrangement == Desktop.FLOATING ? fFloatingPane : fTiledPane, BorderLayout.CENTER);
        setBarPosition(fBarPosition);
        updateActions();
    }

    Desktop getDesktop()
    {
        return fDesktop;
    }

    DTGroup getGroup()
    {
        return fGroup;
    }

    /** The frame holding the documents: the group's frame, or the frame sharing them. */
    DTFrame getFrame()
    {
        return (fGroup != null) ? fGroup.getContainingFrame() : fFrame;
    }

    void setFrame(DTFrame frame)
    {
        fFrame = frame;
    }

    //----------------------------------------------------------------------
    // Documents
    //----------------------------------------------------------------------

    public void add(DTOccupant occupant, DTLocation location)
    {
        DTClient document = (DTClient)occupant;
        if (!fDocuments.contains(document))
            fDocuments.add(document);
        fShowingState = null;
        place(document, location);
        fBar.addDocument(document);
        document.addPropertyListener(this);
        if (document.isSelected())
            fBar.setSelectedDocument(document);
        else if (fArrangement == Desktop.MAXIMIZED)
            fBar.setSelectedDocument(getMaximizedDocument());
        revalidate();
        repaint();
    }

    /** Puts the document in the pane of the current arrangement. */
    private void place(DTClient document, DTLocation location)
    {
        DTInternalFrame frame = document.getInternalFrame();
        frame.setTitleBarVisible(fArrangement != Desktop.MAXIMIZED);
        frame.setBorderType(fArrangement == Desktop.FLOATING);
        frame.setBorderVisible(fArrangement != Desktop.MAXIMIZED);
        if (fArrangement == Desktop.FLOATING)
        {
            if (!(location instanceof DTFloatingLocation) || location.isExternal())
                location = document.getLastFloatingInLocation();
            fFloatingPane.add(document, location);
        }
        else
        {
            fTiledPane.add(document, (location instanceof DTTiledLocation) ? location : null);
        }
    }

    public void remove(DTOccupant occupant)
    {
        DTClient document = (DTClient)occupant;
        takeOut(document);
        fDocuments.remove(document);
        fBar.removeDocument(document);
        document.removePropertyListener(this);
        if (fArrangement == Desktop.MAXIMIZED && fBar.getSelectedDocument() == null)
            fBar.setSelectedDocument(getMaximizedDocument());
        revalidate();
        repaint();
    }

    /** Takes the document out of its pane. */
    private void takeOut(DTClient document)
    {
        if (document.getLocation() instanceof DTFloatingLocation)
            fFloatingPane.remove(document);
        else if (document.getLocation() instanceof DTTiledLocation)
            fTiledPane.remove(document);
    }

    List<DTClient> getDocuments()
    {
        return fDocuments;
    }

    int getDocumentCount()
    {
        return fDocuments.size();
    }

    boolean isEmpty()
    {
        return fDocuments.isEmpty();
    }

    /** The groups with documents here; a group's own container always counts its group. */
    Iterator<DTGroup> getGroupIterator()
    {
        return getGroups().iterator();
    }

    int getGroupCount()
    {
        return getGroups().size();
    }

    private Set<DTGroup> getGroups()
    {
        Set<DTGroup> groups = new LinkedHashSet<DTGroup>();
        if (fGroup != null)
            groups.add(fGroup);
        for (DTClient document : fDocuments)
        {
            if (document.getGroup() != null)
                groups.add(document.getGroup());
        }
        return groups;
    }

    /** The document selected last, or null. */
    DTClient getMostRecentlySelected()
    {
        DTClient result = null;
        for (DTClient document : fDocuments)
        {
            if (result == null || document.getSelectionOrder() > result.getSelectionOrder())
                result = document;
        }
        return result;
    }

    /** The document in front: the maximized one, the one in the selected tile or the front floating one. */
    DTClient getTopDocument()
    {
        DTClient top = null;
        if (fArrangement == Desktop.MAXIMIZED)
            top = getMaximizedDocument();
        else if (fArrangement == Desktop.TILED)
            top = fTiledPane.getClientInSelectedTile();
        else
            top = fFloatingPane.getClientInFront();
        return (top != null) ? top : getMostRecentlySelected();
    }

    /** The document shown while the documents are maximized, or null. */
    DTClient getMaximizedDocument()
    {
        return (fArrangement == Desktop.MAXIMIZED) ? fTiledPane.getClientInTile(0) : null;
    }

    /** Follows the selection of the documents and their titles. */
    public void propertyChange(PropertyChangeEvent event)
    {
        if (DTOccupant.SELECTED_PROPERTY.equals(event.getPropertyName()))
        {
            DTClient document = (DTClient)event.getSource();
            if ((Boolean)event.getNewValue())
            {
                fBar.setSelectedDocument(document);
                updateSelected(true);
            }
            else if (getSelectedDocument() == null)
            {
                updateSelected(false);
            }
        }
    }

    private DTClient getSelectedDocument()
    {
        for (DTClient document : fDocuments)
        {
            if (document.isSelected())
                return document;
        }
        return null;
    }

    //----------------------------------------------------------------------
    // DTContainer
    //----------------------------------------------------------------------

    /** The panes are fixed, so there is no child to replace. */
    public void replaceChild(Component oldChild, Component newChild)
    {
    }

    public DTSelectable getNext(DTSelectable current, boolean flag)
    {
        if (fArrangement != Desktop.MAXIMIZED)
            return getPane().getNext(current, flag);
        List<DTClient> documents = fBar.getDocuments();
        int index = documents.indexOf(current);
        if (index == -1)
            return documents.isEmpty() ? null : documents.get(0);
        return (index + 1 < documents.size()) ? documents.get(index + 1) : null;
    }

    public DTSelectable getPrevious(DTSelectable current, boolean flag)
    {
        if (fArrangement != Desktop.MAXIMIZED)
            return getPane().getPrevious(current, flag);
        List<DTClient> documents = fBar.getDocuments();
        int index = documents.indexOf(current);
        if (index == -1)
            return documents.isEmpty() ? null : documents.get(documents.size() - 1);
        return (index > 0) ? documents.get(index - 1) : null;
    }

    public void toFront(DTOccupant occupant, DTContainer.Scope scope)
    {
        if (!fDocuments.contains(occupant))
            return;
        getPane().toFront(occupant, scope);
        fBar.setSelectedDocument((DTClient)occupant);
    }

    public boolean canMoveWithKeys(DTOccupant occupant)
    {
        return fArrangement != Desktop.MAXIMIZED && getPane().canMoveWithKeys(occupant);
    }

    public void startKeyMove(DTOccupant occupant)
    {
        getPane().startKeyMove(occupant);
    }

    public boolean canResizeWithKeys(DTOccupant occupant)
    {
        return fArrangement != Desktop.MAXIMIZED && getPane().canResizeWithKeys(occupant);
    }

    public void startKeyResize(DTOccupant occupant)
    {
        getPane().startKeyResize(occupant);
    }

    private DTContainer getPane()
    {
        return (fArrangement == Desktop.FLOATING) ? fFloatingPane : fTiledPane;
    }

    /** Drags a document by its title bar to another tile, or out of the container. */
    void startClientDrag(DTClient client, Component source)
    {
        DTDragDetector.dragLoad(client, source);
    }

    //----------------------------------------------------------------------
    // Selection
    //----------------------------------------------------------------------

    public boolean isSelected()
    {
        return fIsSelected;
    }

    /** Selects the container itself, as when its empty area is clicked. */
    void setSelected(boolean selected, boolean wantFocus)
    {
        updateSelected(selected);
        if (selected && wantFocus)
            requestFocusInWindow();
    }

    private void updateSelected(boolean selected)
    {
        if (selected != fIsSelected)
        {
            fIsSelected = selected;
            if (fItemListener != null)
                fItemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                                                             selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        }
    }

    public synchronized void addItemListener(ItemListener listener)
    {
        fItemListener = AWTEventMulticaster.add(fItemListener, listener);
    }

    public synchronized void removeItemListener(ItemListener listener)
    {
        fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
    }

    public Object[] getSelectedObjects()
    {
        return fIsSelected ? new Object[] { this } : null;
    }

    //----------------------------------------------------------------------
    // Arrangement
    //----------------------------------------------------------------------

    int getArrangement()
    {
        return fArrangement;
    }

    /** The grid of the tiled arrangement (the last one used while not tiled). */
    Dimension getTiledDimension()
    {
        return (fArrangement == Desktop.TILED) ? fTiledPane.getGridSize() : new Dimension(fTiledDimension);
    }

    void setArrangement(int arrangement, Dimension dimension)
    {
        setArrangement(arrangement, dimension, false, false, null);
    }

    /**
     * Rearranges the documents. Tiled uses the given grid, or the last one. The given documents,
     * if any, take the tiles in their order and the others wait off the grid; otherwise the
     * documents selected last take the tiles. The document in front stays in front, selected when
     * the user asked for the arrangement, and the listeners hear of a change of arrangement unless
     * quiet.
     */
    void setArrangement(int arrangement, Dimension dimension, boolean user, boolean quiet, List documents)
    {
        if (arrangement != Desktop.MAXIMIZED && arrangement != Desktop.TILED && arrangement != Desktop.FLOATING)
            return;
        int old = fArrangement;
        DTClient front = getTopDocument();
        // The tiled grid may have been split since it was set: keep the one the documents have.
        if (old == Desktop.TILED)
            fTiledDimension = fTiledPane.getGridSize();
        if (arrangement == Desktop.TILED && dimension != null && dimension.width * dimension.height > 1)
            fTiledDimension = new Dimension(dimension);
        if (arrangement != Desktop.MAXIMIZED)
            fRestoreArrangement = arrangement;
        List<DTClient> order = new ArrayList<DTClient>(fDocuments);
        Collections.sort(order, new Comparator<DTClient>()
        {
            public int compare(DTClient a, DTClient b)
            {
                return b.getSelectionOrder() - a.getSelectionOrder();
            }
        });
        if (documents != null)
        {
            order.removeAll(documents);
            order.addAll(0, documents);
        }
        for (DTClient document : fDocuments)
        {
            if (document.getLocation() instanceof DTTiledLocation)
                ((DTTiledLocation)document.getLocation()).setTile(-1);
            takeOut(document);
        }
        remove((Component)getPane());
        fArrangement = arrangement;
        if (arrangement != Desktop.FLOATING)
            fTiledPane.setGridSize(arrangement == Desktop.TILED ? fTiledDimension : new Dimension(1, 1));
        add((Component)getPane(), BorderLayout.CENTER);
        // The pane takes its size first: floating documents are sized and cascaded within it.
        validate();
        int tiles = fTiledPane.getTileCount();
        for (int i = order.size() - 1; i >= 0; i--)
        {
            DTClient document = order.get(i);
            boolean given = documents == null || documents.contains(document);
            place(document, (arrangement == Desktop.FLOATING) ? null : DTLocation.create((given && i < tiles) ? i : -1));
        }
        if (front == null || (documents != null && !documents.contains(front)))
            front = order.isEmpty() ? null : order.get(0);
        if (front != null)
        {
            toFront(front, DTContainer.Scope.GROUP);
            if (user)
                front.setSelected(true);
        }
        updateActions();
        revalidate();
        repaint();
        if (!quiet && old != arrangement)
        {
            for (ArrangementListener listener : new ArrayList<ArrangementListener>(fArrangementListeners))
                listener.arrangementChanged(this, old, arrangement);
        }
    }

    /** Leaves the maximized arrangement for the one the documents had before. */
    void restoreArrangement()
    {
        setArrangement(fRestoreArrangement, fTiledDimension);
    }

    void setColumnWidths(float[] widths)
    {
        fTiledPane.setColumnWidths(widths);
    }

    void setRowHeights(float[] heights)
    {
        fTiledPane.setRowHeights(heights);
    }

    void setColumnSpan(int row, int column, int span)
    {
        fTiledPane.setColumnSpan(row, column, span);
    }

    void setRowSpan(int column, int row, int span)
    {
        fTiledPane.setRowSpan(column, row, span);
    }

    /** Floats the documents, cascading them from the top left, the one selected last in front. */
    void cascadeDocuments()
    {
        if (fArrangement != Desktop.FLOATING)
            setArrangement(Desktop.FLOATING, null);
        fFloatingPane.resetCascade();
        List<DTClient> order = new ArrayList<DTClient>(fDocuments);
        Collections.sort(order, new Comparator<DTClient>()
        {
            public int compare(DTClient a, DTClient b)
            {
                return a.getSelectionOrder() - b.getSelectionOrder();
            }
        });
        for (DTClient document : order)
        {
            DTLocation location = document.getLocation();
            fFloatingPane.setLocation(document, new DTFloatingLocation(location.getFrameWidth(), location.getFrameHeight(), false));
            fFloatingPane.toFront(document, DTContainer.Scope.GROUP);
        }
    }

    /** Minimizes the floating documents to their icons. */
    void minimizeDocuments()
    {
        if (fArrangement != Desktop.FLOATING)
            return;
        for (DTClient document : fDocuments)
        {
            DTFloatingLocation location = new DTFloatingLocation((DTFloatingLocation)document.getLocation());
            location.setMinimized(true);
            fFloatingPane.setLocation(document, location);
        }
    }

    void addArrangementListener(ArrangementListener listener)
    {
        if (!fArrangementListeners.contains(listener))
            fArrangementListeners.add(listener);
    }

    void removeArrangementListener(ArrangementListener listener)
    {
        fArrangementListeners.remove(listener);
    }

    /** While restoring a layout, documents come back one by one in their saved places. */
    void beginRestore()
    {
        fIsRestoring = true;
    }

    /** Brings the document selected last to the front once the layout is restored. */
    void endRestore()
    {
        fIsRestoring = false;
        DTClient front = getMostRecentlySelected();
        if (front != null)
            toFront(front, DTContainer.Scope.GROUP);
    }

    boolean isRestoringDocuments()
    {
        return fIsRestoring;
    }

    /** The arrangement, grid and bar, for a container made again later. */
    Object getState()
    {
        if (fDocuments.isEmpty() && fShowingState != null)
            return fShowingState;
        State state = new State();
        state.iArrangement = fArrangement;
        state.iRestoreArrangement = fRestoreArrangement;
        state.iTiledDimension = getTiledDimension();
        state.iBarPosition = fBarPosition;
        state.iGrid = fTiledPane.getState();
        return state;
    }

    /** Keeps the state of the showing documents for when they have all been closed. */
    void saveShowingAndEmpty()
    {
        fShowingState = getState();
    }

    private static class State
    {
        int iArrangement;
        int iRestoreArrangement;
        Dimension iTiledDimension;
        int iBarPosition;
        Object iGrid;
    }

    //----------------------------------------------------------------------
    // Document bar
    //----------------------------------------------------------------------

    DTDocumentBar getDocumentBar()
    {
        return fBar;
    }

    int getBarPosition()
    {
        return fBarPosition;
    }

    /** Puts the document bar at a SwingConstants edge, or hides it for HIDE_DOCUMENT_BAR. */
    void setBarPosition(int position)
    {
        fBarPosition = position;
        remove(fBar);
        fBar.setVisible(position != Desktop.HIDE_DOCUMENT_BAR);
        if (position != Desktop.HIDE_DOCUMENT_BAR)
        {
            fBar.setPosition(position);
            add(fBar, position == SwingConstants.NORTH ? BorderLayout.NORTH : position == SwingConstants.EAST ? BorderLayout.EAST
                      : position == SwingConstants.WEST ? BorderLayout.WEST : BorderLayout.SOUTH);
        }
        for (int i = 0; i < BAR_POSITIONS.length; i++)
        {
            if (fBarActions[i] != null)
                fBarActions[i].setSelected(BAR_POSITIONS[i] == position);
        }
        revalidate();
        repaint();
    }

    Rectangle getBarBounds()
    {
        return fBar.isVisible() ? fBar.getBounds() : new Rectangle();
    }

    /** The space the bar takes at its edge of the container. */
    Insets getBarInsets()
    {
        Insets insets = new Insets(0, 0, 0, 0);
        if (fBar.isVisible())
        {
            if (fBarPosition == SwingConstants.NORTH)
                insets.top = fBar.getHeight();
            else if (fBarPosition == SwingConstants.SOUTH)
                insets.bottom = fBar.getHeight();
            else if (fBarPosition == SwingConstants.EAST)
                insets.right = fBar.getWidth();
            else
                insets.left = fBar.getWidth();
        }
        return insets;
    }

    Action getBarToNorthAction()
    {
        return getBarAction(0);
    }

    Action getBarToSouthAction()
    {
        return getBarAction(1);
    }

    Action getBarToEastAction()
    {
        return getBarAction(2);
    }

    Action getBarToWestAction()
    {
        return getBarAction(3);
    }

    Action getBarHideAction()
    {
        return getBarAction(4);
    }

    private Action getBarAction(final int index)
    {
        if (fBarActions[index] == null)
        {
            fBarActions[index] = new MJAbstractAction(Desktop.sRes.getString(BAR_KEYS[index]), fBarPosition == BAR_POSITIONS[index])
            {
                public void actionPerformed(ActionEvent e)
                {
                    setBarPosition(BAR_POSITIONS[index]);
                }
            };
        }
        return fBarActions[index];
    }

    //----------------------------------------------------------------------
    // Actions
    //----------------------------------------------------------------------

    /** Shows the tile dialog; the tool bar button shows it as soon as it is pressed. */
    TileAction getTileAction()
    {
        if (fTileAction == null)
            fTileAction = new TileAction();
        return fTileAction;
    }

    Action getSplitEastWestAction()
    {
        if (fSplitEastWestAction == null)
            fSplitEastWestAction = new ArrangementAction("action.SplitLeftRight", "splitew.gif", Desktop.TILED, new Dimension(2, 1));
        return fSplitEastWestAction;
    }

    Action getSplitNorthSouthAction()
    {
        if (fSplitNorthSouthAction == null)
            fSplitNorthSouthAction = new ArrangementAction("action.SplitTopBottom", "splitns.gif", Desktop.TILED, new Dimension(1, 2));
        return fSplitNorthSouthAction;
    }

    Action getFloatAction()
    {
        if (fFloatAction == null)
            fFloatAction = new ArrangementAction("action.FloatDocuments", "float.gif", Desktop.FLOATING, null);
        return fFloatAction;
    }

    /**
     * Maximizes the documents. A maximize button of a document's title bar then brings that
     * document to the front.
     */
    Action getMaximizeAction()
    {
        if (fMaximizeAction == null)
            fMaximizeAction = new ArrangementAction("action.MaximizeDocuments", null, Desktop.MAXIMIZED, null);
        return fMaximizeAction;
    }

    ActionListener getMaximizeListener()
    {
        return getMaximizeAction();
    }

    Action getCascadeAction()
    {
        if (fCascadeAction == null)
        {
            fCascadeAction = new MJAbstractAction(Desktop.sRes.getString("menuitem.CascadeDocuments"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    cascadeDocuments();
                }
            };
        }
        return fCascadeAction;
    }

    Action getMinimizeAllAction()
    {
        if (fMinimizeAllAction == null)
        {
            fMinimizeAllAction = new MJAbstractAction(Desktop.sRes.getString("menuitem.MinimizeDocuments"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    minimizeDocuments();
                }
            };
        }
        return fMinimizeAllAction;
    }

    /** Asks which documents to close, in the close dialog, and closes them. */
    Action getCloseSelectAction()
    {
        if (fCloseSelectAction == null)
        {
            fCloseSelectAction = new MJAbstractAction(Desktop.sRes.getString("menuitem.CloseDocuments"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    DTClient top = getTopDocument();
                    DTCloseDialog.show(fDesktop, DTDocumentContainer.this, fBar.getDocuments(),
                                       (top == null) ? null : Collections.singletonList(top));
                }
            };
        }
        return fCloseSelectAction;
    }

    /** Checks the arrangement actions that match the arrangement. */
    private void updateActions()
    {
        Dimension grid = getTiledDimension();
        boolean tiled = fArrangement == Desktop.TILED;
        boolean eastWest = tiled && grid.width == 2 && grid.height == 1;
        boolean northSouth = tiled && grid.width == 1 && grid.height == 2;
        getTileAction().setSelected(tiled && !eastWest && !northSouth);
        ((MJAbstractAction)getSplitEastWestAction()).setSelected(eastWest);
        ((MJAbstractAction)getSplitNorthSouthAction()).setSelected(northSouth);
        ((MJAbstractAction)getFloatAction()).setSelected(fArrangement == Desktop.FLOATING);
        ((MJAbstractAction)getMaximizeAction()).setSelected(fArrangement == Desktop.MAXIMIZED);
    }

    private class ArrangementAction extends MJAbstractAction
    {
        private final int fTo;
        private final Dimension fGrid;

        ArrangementAction(String key, String icon, int arrangement, Dimension grid)
        {
            super(Desktop.sRes.getString(key), (icon == null) ? Desktop.MAXIMIZE_ICON
                  : new ImageIcon(DTDocumentContainer.class.getResource("resources/" + icon)));
            setTip(getName());
            fTo = arrangement;
            fGrid = grid;
        }

        public void actionPerformed(ActionEvent e)
        {
            // A maximize button on a document's title bar brings that document to the front.
            Object source = e.getSource();
            DTClientFrame frame = (source instanceof Component)
                ? (DTClientFrame)SwingUtilities.getAncestorOfClass(DTClientFrame.class, (Component)source) : null;
            setArrangement(fTo, fGrid);
            if (frame != null && fDocuments.contains(frame.getClient()))
            {
                toFront(frame.getClient(), DTContainer.Scope.GROUP);
                frame.getClient().setSelected(true);
            }
        }
    }

    class TileAction extends MJAbstractAction
    {
        private boolean fDialogPending;

        TileAction()
        {
            super(Desktop.sRes.getString("action.TileDocuments"),
                  new ImageIcon(DTDocumentContainer.class.getResource("resources/tile.gif")));
            setTip(getName());
        }

        /**
         * The button opens the dialog once its press is over; the dialog then releases the button,
         * and the click that follows the press does nothing more.
         */
        void buttonPressed(final Component button)
        {
            fDialogPending = true;
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    showDialog();
                    if (button instanceof AbstractButton)
                    {
                        ((AbstractButton)button).getModel().setArmed(false);
                        ((AbstractButton)button).getModel().setPressed(false);
                    }
                    fDialogPending = false;
                }
            });
        }

        public void actionPerformed(ActionEvent e)
        {
            if (fDialogPending)
                updateActions();
            else
                showDialog();
        }

        private void showDialog()
        {
            List<DTClient> tiled = new ArrayList<DTClient>();
            for (int tile = 0; tile < fTiledPane.getTileCount() && fArrangement == Desktop.TILED; tile++)
            {
                if (fTiledPane.getClientInTile(tile) != null)
                    tiled.add(fTiledPane.getClientInTile(tile));
            }
            DTTileDialog.show(DTDocumentContainer.this, fBar.getDocuments(), tiled);
            updateActions();
        }
    }
}
