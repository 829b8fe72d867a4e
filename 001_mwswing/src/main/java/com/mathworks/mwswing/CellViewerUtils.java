package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

/**
 * Convenience methods for installing {@link CellViewer}-based hover-viewers
 * on {@link JTable}s, {@link JList}s and {@link JTree}s. The installed
 * support handles mouse interaction and model changes, and can be removed
 * again through the returned {@link Context}.
 * 
 * <ul>
 * <li>A {@link JTable} uses a {@link TableCell} to identify the viewed
 * cell.</li>
 * <li>A {@link JTree} uses the row as an {@link Integer} to identify the
 * viewed cell.</li>
 * <li>A {@link JList} uses the index as an {@link Integer} to identify the
 * viewed cell.</li>
 * </ul>
 * 
 * <p>A separate {@link Context} is created for each component the viewer is
 * installed on.</p>
 */
public final class CellViewerUtils
{
    /**
     * Only a private constructor, so the class can never be instantiated, even by code in this
     * package.
     */
    private CellViewerUtils()
    {
        // Class of static utilities: should not be instantiated.
    }
    
    /**
     * Installs a default cell viewer for the specified {@code table}. If the
     * {@code table} implements {@link CellViewerCustomizer} it is used as the
     * customizer; otherwise a {@link DefaultTableCellViewerCustomizer} is
     * created for it.
     * 
     * @param table
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;The {@code JTable} to display a hover-viewer
     * for.
     * @return A {@link Context} that controls the installed cell viewer.
     */
    public static Context installCellViewer(final JTable table)
    {
        // The annotation must sit on a declaration, which is why the result goes through this
        // local. The cast is not checked at run time; a table implementing the customizer for
        // another cell type fails only once its methods receive a TableCell.
        @SuppressWarnings("unchecked")
        final CellViewerCustomizer<TableCell> customizer =
                table instanceof CellViewerCustomizer 
                ?  (CellViewerCustomizer<TableCell>)table
                :  new DefaultTableCellViewerCustomizer(table);
        
        return installCellViewer(table, customizer);
    }
    
    /**
     * Installs a cell viewer for the specified {@code table} using the
     * specified {@link CellViewerCustomizer}.
     * 
     * @param table
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;The {@code JTable} to display a hover-viewer
     * for.
     * @param customizer
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;a {@link CellViewerCustomizer} to
     * customize this cell viewer. Null values aren't accepted.
     * @return A {@link Context} that controls the installed cell viewer.
     * @see CellViewerCustomizer
     */
    public static Context installCellViewer(final JTable table,
                                   final CellViewerCustomizer<TableCell> customizer)
    {
        // Rejected before any context is built, so no mouse or model listener is attached for a
        // call that fails.
        if (customizer == null) {
            throw new IllegalArgumentException("customizer must not be null");
        }
        return new TableContext(table, customizer);
    }
    
    /**
     * Installs a default cell viewer for the specified {@code list}. If the
     * {@code list} is not a {@link CellViewerCustomizer}, a {@link
     * DefaultListCellViewerCustomizer} is created for it.
     * 
     * @param list
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;The {@link JList} to display a hover-viewer
     * for.
     * @return A {@link Context} that controls the installed cell viewer.
     */
    public static Context installCellViewer(final JList list)
    {
        // Unchecked cast: a list implementing CellViewerCustomizer is taken to expect Integer
        // indices.
        final CellViewerCustomizer<Integer> customizer = list instanceof CellViewerCustomizer 
            ?  (CellViewerCustomizer<Integer>) list
            :  new DefaultListCellViewerCustomizer(list);
            
        return installCellViewer(list, customizer);
    }
    
    /**
     * Installs a cell viewer for the specified {@code list} using the
     * specified {@link CellViewerCustomizer}.
     * 
     * @param list
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;The {@code JList} to display a hover-viewer
     * for.
     * @param customizer
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;a {@link CellViewerCustomizer} to
     * customize this cell viewer. Null values aren't accepted.
     * @return A {@link Context} that controls the installed cell viewer.
     * @see CellViewerCustomizer
     */
    public static Context installCellViewer(final JList list, final CellViewerCustomizer<Integer> customizer)
    {
        if (customizer == null) {
            throw new IllegalArgumentException("customizer must not be null");
        }
        return new ListContext(list, customizer);
    }
    
    /**
     * Installs a default cell viewer for the specified {@code tree}. If the
     * {@code tree} is not a {@link CellViewerCustomizer}, a {@link
     * DefaultTreeCellViewerCustomizer} is created for it. Cells are identified
     * by their row as an {@link Integer}.
     * 
     * @param tree
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;The {@code JTree} to display a hover-viewer
     * for.
     * @return A {@link Context} that controls the installed cell viewer.
     */
    public static Context installCellViewer(final JTree tree)
    {
        final CellViewerCustomizer<Integer> customizer = 
                tree instanceof CellViewerCustomizer 
                ?  (CellViewerCustomizer<Integer>)tree
                :  new DefaultTreeCellViewerCustomizer(tree);
        
        return installCellViewer(tree, customizer);
    }
    
    /**
     * Installs a cell viewer for the specified {@code tree} using the
     * specified {@link CellViewerCustomizer}.
     * 
     * @param tree
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;The {@code JTree} to display a hover-viewer
     * for.
     * @param customizer
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;a {@link CellViewerCustomizer} to
     * customize this cell viewer. Null values aren't accepted.
     * @return A {@link Context} that controls the installed cell viewer.
     * @see CellViewerCustomizer
     */
    public static Context installCellViewer(final JTree tree, final CellViewerCustomizer<Integer> customizer)
    {
        if (customizer == null) {
            throw new IllegalArgumentException("customizer must not be null");
        }

        return new TreeContext(tree, customizer);
    }

    // Represents the connection between a host component and the cell viewer
    // tool.
    private abstract static class AbstractContext<T> extends MouseInputAdapter
                                                     implements Context
    {
        private final CellViewer fCellViewer;
        private final JComponent fHostComponent;
        private final CellViewerCustomizer<T> fCustomizer;
        private final CellPainterProvider fProvider;
        
        // This either holds the cell that was last mouse-entered or null. This
        // field exists to prevent multiple calls to the customizer's
        // getCellPainter() or getCellViewerOffset() methods for the same cell
        // as the mouse drifts around within it. Additionally, it's used to
        // provide the content to display in the CellViewer window.
        private T fCurrentCell;
        
        // The point passed to the CellViewer on show; it is updated in place
        // while the mouse moves within the same cell.
        private Point fLastMousePoint;

        /**
         * Mouse listener registration is handed to runOnEventDispatchThread; subclasses send their
         * model listener registration through the same call.
         */
        AbstractContext(final JComponent hostComponent, 
                        final CellViewerCustomizer<T> customizer)
        {
            fHostComponent = hostComponent;
            fCustomizer = customizer;
            fCellViewer = CellViewer.getInstance();
            // The painter is looked up from fCurrentCell each time the provider is asked, not when
            // show() is called. It follows the current cell, and is null once no cell is current.
            fProvider = new CellPainterProvider()
            {
                public Component getCellPainter()
                {
                    return fCurrentCell == null ? null : fCustomizer.getCellPainter(fCurrentCell);
                }
            };
            Runnable addMouseListeners = new Runnable()
            {
                public void run()
                {
                    fHostComponent.addMouseListener(AbstractContext.this);
                    fHostComponent.addMouseMotionListener(AbstractContext.this);
                }
            };
            MJUtilities.runOnEventDispatchThread(addMouseListeners);
        }
        
        protected abstract Rectangle getCellRect(T cell);
        
        protected abstract T getCellAtPoint(final Point point);
        
        /**
         * Acts only when the pending or visible viewer belongs to this host, so a model change
         * here never closes a viewer shown for another component.
         */
        protected void hideViewer()
        {
            if (fCellViewer.isShowPending(fHostComponent)) {
                fCellViewer.cancelShow();
            } else if (fCellViewer.isShowing(fHostComponent)) {
                fCellViewer.hide();
            }
        }
        
        /**
         * Unlike hideViewer(), this cancels a pending show for any host. fCurrentCell is kept, so
         * further moves within the pressed cell do not schedule a new show.
         */
        public void mousePressed(final MouseEvent e)
        {
            // Always drop a pending show.
            if (fCellViewer.isShowPending()) {
                fCellViewer.cancelShow();
            }
        }
        
        /**
         * If the viewer was just shown for this host, the old cell is kept so mouseMoved() sees no
         * change and schedules no new show.
         */
        public void mouseEntered(final MouseEvent e)
        {
            // Reset the current cell unless the viewer was recently shown
            // for this host.
            if (!fCellViewer.wasRecentlyShown(fHostComponent)) {
                fCurrentCell = null;
            }
            // With the left or right button held, as when dragging in, the move is not processed
            // and no viewer is scheduled.
            if (!SwingUtilities.isLeftMouseButton(e) && !SwingUtilities.isRightMouseButton(e)) {
                mouseMoved(e);
            }
        }
        
        /**
         * While the viewer shows on this host, fCurrentCell is kept so coming back into the same
         * cell does not restart the show.
         */
        public void mouseExited(final MouseEvent e)
        {
            // Cancel a pending show. If the viewer is showing on our host,
            // notify it that the client has been exited; otherwise forget
            // the current cell.
            if (fCellViewer.isShowPending()) {
                fCellViewer.cancelShow();
            }
            if (fCellViewer.isShowing(fHostComponent)) {
                fCellViewer.mouseExitedClient();
            } else {
                fCurrentCell = null;
            }
        }
        
        public void mouseMoved(final MouseEvent e)
        {
            // When the mouse moves onto a different cell (or off all cells),
            // update this class and the cell viewer for the new position.
            final Point point = e.getPoint();
            final T newCurrentCell = getCellAtPoint(point);
            // True when exactly one side is null, or both are set and not equal. Example: null to
            // 5 and 5 to null are changes, 5 to 5 is not. Cells are compared with equals(), so a
            // freshly built TableCell or Integer for the same cell counts as unchanged.
            if ((newCurrentCell == null) ^ (fCurrentCell == null) ||
                !(newCurrentCell == null || newCurrentCell.equals(fCurrentCell)))
            {
                // Abort any pending timed show event.
                if (fCellViewer.isShowPending()) {
                    fCellViewer.cancelShow();
                }
                
                // Hide a shown viewer if there is no cell under the mouse;
                // otherwise show a viewer if the customizer asks for one.
                if (newCurrentCell == null) {
                    if (fCellViewer.isShowing(fHostComponent)) {
                        fCellViewer.hide();
                    }
                } else {
                    if (fCustomizer.shouldShowCellViewer(newCurrentCell)) {
                        final Component painter = fCustomizer.getCellPainter(newCurrentCell);
                        final Dimension originalSize = painter.getPreferredSize();
                        final Rectangle cellBounds = getCellRect(newCurrentCell);
                        final Dimension offset = fCustomizer.getCellViewerOffset(newCurrentCell);
                        // Only a JLabel painter supplies its own horizontal alignment; any other
                        // painter is left-aligned.
                        final int alignment = painter instanceof JLabel ?
                                        ((JLabel)painter).getHorizontalAlignment() : SwingConstants.LEFT;
                        // Only the height is clamped to the cell; the width stays the painter's
                        // preferred width.
                        if (fCustomizer.constrainViewerToCellHeight()) {
                            originalSize.height = cellBounds.height;
                        }
                        // The same Point object is given to show(), so later in-place updates
                        // reach the viewer.
                        fLastMousePoint = point;
                        fCellViewer.show(fHostComponent,
                                         fProvider,
                                         originalSize,
                                         cellBounds,
                                         alignment,
                                         offset,
                                         point);
                    } else {
                        if (fCellViewer.isShowing(fHostComponent)) {
                            fCellViewer.hide();
                        }
                    }
                }
                // Update the internal state.
                fCurrentCell = newCurrentCell;
            } else {
                // Still on the same cell: update the shared mouse point.
                if (fLastMousePoint != null) {
                    // Updated in place rather than replaced, because replacing the field would
                    // leave the viewer holding the old point.
                    fLastMousePoint.setLocation(point.x, point.y);
                }
            }
        }
        
        /**
         * Hides the viewer and removes the mouse listeners from the host
         * component.
         */
        public void uninstall()
        {
            // The viewer is hidden before the listeners are removed. Subclass uninstall() calls
            // this from inside their own runnable.
            Runnable removeMouseListeners = new Runnable()
            {
                public void run()
                {
                    hideViewer();
                    fHostComponent.removeMouseListener(AbstractContext.this);
                    fHostComponent.removeMouseMotionListener(AbstractContext.this);
                }
            };
            MJUtilities.runOnEventDispatchThread(removeMouseListeners);
        }
        
        /**
         * If the cell viewer was just clicked for this host, returns a copy of
         * a pressed, released or clicked {@code event} with its click count
         * increased by one; otherwise returns {@code event} itself.
         * 
         * @param event
         * the original {@code MouseEvent}.
         * @return the adjusted or original {@code MouseEvent}.
         */
        public MouseEvent adjustMouseEvent(final MouseEvent event)
        {
            // Example: a single click on the host right after the viewer was clicked comes back
            // with click count 2, so the host handles it as a double-click. Only pressed, released
            // and clicked events are copied; the copy keeps source, time, modifiers, position,
            // popup flag and button.
            MouseEvent result = event;
            if (fCellViewer.wasJustClicked(fHostComponent) &&
                (event.getID() == MouseEvent.MOUSE_PRESSED ||
                 event.getID() == MouseEvent.MOUSE_RELEASED ||
                 event.getID() == MouseEvent.MOUSE_CLICKED)) 
            {
                result = new MouseEvent(event.getComponent(),
                                        event.getID(),
                                        event.getWhen(),
                                        event.getModifiers(),
                                        event.getX(),
                                        event.getY(),
                                        event.getClickCount() + 1,
                                        event.isPopupTrigger(),
                                        event.getButton());
            }
            return result;
        }
    }
    
    // Manages the connection between a JTable and the CellViewer. Handles
    // removing the listeners from the table when this component is
    // disconnected from the CellViewer tool.
    private static class TableContext extends AbstractContext<TableCell>
    {
        private final JTable fTable;
        private final TableModelListener fModelListener;
        private final PropertyChangeListener fModelChangeListener;
    
        /**
         * Raw customizer type; the super constructor takes it as a
         * CellViewerCustomizer<TableCell>.
         */
        TableContext(final JTable table, final CellViewerCustomizer customizer)
        {
            super(table, customizer);
            
            fTable = table;

            // There are two listeners installed. One listens for changes to the
            // model itself. The other listens for property notifications that
            // inform us that the client model has changed. When this occurs, we
            // remove ourselves from the old model, and add ourselves to the new
            // model.
            fModelListener = new TableModelListener()
            {
                public void tableChanged(final TableModelEvent e)
                {
                    hideViewer();
                }
            };
            fModelChangeListener = new PropertyChangeListener()
            {
                // Moves fModelListener from the replaced model to the new one. Either value may be
                // null.
                public void propertyChange(final PropertyChangeEvent evt)
                {
                    final TableModel oldModel = (TableModel) evt.getOldValue();
                    final TableModel newModel = (TableModel) evt.getNewValue();
                    if (oldModel != null) {
                        oldModel.removeTableModelListener(fModelListener);
                    }
                    if (newModel != null) {
                        newModel.addTableModelListener(fModelListener);
                    }
                }
            };
            Runnable addModelListeners = new Runnable()
            {
                public void run()
                {
                    // The property listener is added here, so a later model swap moves
                    // fModelListener to the new model.
                    fTable.addPropertyChangeListener("model", fModelChangeListener);
                    fTable.getModel().addTableModelListener(fModelListener);
                }
            };
            MJUtilities.runOnEventDispatchThread(addModelListeners);
        }
        
        public void uninstall()
        {
            Runnable removeListeners = new Runnable()
            {
                public void run()
                {
                    TableContext.super.uninstall();
                    // Removes from the model current at uninstall time; the property listener will
                    // have moved fModelListener there.
                    fTable.getModel().removeTableModelListener(fModelListener);
                    fTable.removePropertyChangeListener(fModelChangeListener);
                }
            };
            MJUtilities.runOnEventDispatchThread(removeListeners);
        }

        public TableCell getCellAtPoint(final Point point)
        {
            // Either index is -1 when the point lies outside all rows or columns; then there is no
            // cell.
            final int row = fTable.rowAtPoint(point);
            final int column = fTable.columnAtPoint(point);
            return (row == -1 || column == -1) ? null : new TableCell(row, column);
        }

        public Rectangle getCellRect(final TableCell cell)
        {
            // We don't want intercell spacing for the hover-over painting:
            return fTable.getCellRect(cell.getRow(), cell.getColumn(), false);
        }
    }
    
    // Manages the connection between a JList and the CellViewer. Handles
    // removing the listeners from the list when this component is
    // disconnected from the CellViewer tool.
    private static class ListContext extends AbstractContext<Integer>
    {
        private final JList fList;
        private final ListDataListener fDataListener;
        private final PropertyChangeListener fModelChangeListener;
    
        ListContext(final JList list, final CellViewerCustomizer<Integer> customizer)
        {
            super(list, customizer);

            fList = list;
            
            // There are two listeners installed. One listens for changes to the 
            // model itself. The other listens for property notifications that 
            // inform us that the client model has changed. When this occurs, we
            // remove ourselves from the old model, and add ourselves to the new
            // model.
            fDataListener = new ListDataListener()
            {
                public void intervalAdded(final ListDataEvent evt)
                {
                    hideViewer();
                }
                
                public void intervalRemoved(final ListDataEvent evt)
                {
                    hideViewer();
                }
                
                public void contentsChanged(final ListDataEvent evt)
                {
                    hideViewer();
                }
            };
            fModelChangeListener = new PropertyChangeListener()
            {
                public void propertyChange(final PropertyChangeEvent evt)
                {
                    final ListModel oldModel = (ListModel) evt.getOldValue();
                    final ListModel newModel = (ListModel) evt.getNewValue();
                    if (oldModel != null) {
                        oldModel.removeListDataListener(fDataListener);
                    }
                    if (newModel != null) {
                        newModel.addListDataListener(fDataListener);
                    }
                }
            };
            Runnable addModelListeners = new Runnable()
            {
                public void run()
                {
                    fList.getModel().addListDataListener(fDataListener);
                    fList.addPropertyChangeListener("model", fModelChangeListener);
                }
            };
            MJUtilities.runOnEventDispatchThread(addModelListeners);
        }
        
        public void uninstall()
        {
            Runnable removeListeners = new Runnable()
            {
                public void run()
                {
                    ListContext.super.uninstall();
                    fList.getModel().removeListDataListener(fDataListener);
                    fList.removePropertyChangeListener(fModelChangeListener);
                }
            };
            MJUtilities.runOnEventDispatchThread(removeListeners);
        }

        protected Integer getCellAtPoint(final Point point)
        {
            // locationToIndex() returns the nearest index, not only a cell containing the point. A
            // point below the last item still maps to that item; -1 comes only from an empty list.
            final int row = fList.locationToIndex(point);
            return (row > -1) ? Integer.valueOf(row) : null;
        }
        
        protected Rectangle getCellRect(final Integer cell)
        {
            // Unboxed; the bounds of the single row at this index.
            return fList.getCellBounds(cell, cell);
        }
    }

    // Manages the connection between a JTree and the CellViewer. Handles
    // removing the listeners from the tree when this component is
    // disconnected from the CellViewer tool.
    private static class TreeContext extends AbstractContext<Integer>
    {
        private final JTree fTree;
        private final TreeModelListener fModelListener;
        private final PropertyChangeListener fModelChangeListener;

        TreeContext(final JTree tree, final CellViewerCustomizer<Integer> customizer)
        {
            super(tree, customizer);

            fTree = tree;

            // There are two listeners installed. One listens for changes to the 
            // model itself. The other listens for property notifications that 
            // inform us that the client model has changed. When this occurs, we
            // remove ourselves from the old model, and add ourselves to the new
            // model.
            fModelListener = new TreeModelListener()
            {
                public void treeNodesChanged(final TreeModelEvent e)
                {
                    hideViewer();
                }
                
                public void treeNodesInserted(final TreeModelEvent e)
                {
                    hideViewer();
                }
                
                public void treeNodesRemoved(final TreeModelEvent e)
                {
                    hideViewer();
                }
                
                public void treeStructureChanged(final TreeModelEvent e)
                {
                    hideViewer();
                }
            };
            fModelChangeListener = new PropertyChangeListener()
            {
                public void propertyChange(final PropertyChangeEvent evt)
                {
                    final TreeModel oldModel = (TreeModel) evt.getOldValue();
                    final TreeModel newModel = (TreeModel) evt.getNewValue();
                    if (oldModel != null) {
                        oldModel.removeTreeModelListener(fModelListener);
                    }
                    if (newModel != null) {
                        newModel.addTreeModelListener(fModelListener);
                    }
                }
            };
            Runnable addModelListeners = new Runnable()
            {
                public void run()
                {
                    fTree.getModel().addTreeModelListener(fModelListener);
                    fTree.addPropertyChangeListener("model", fModelChangeListener);
                }
            };
            MJUtilities.runOnEventDispatchThread(addModelListeners);
        }

        protected Integer getCellAtPoint(final Point point)
        {
            // Unlike the list, this gives -1 for a point outside every row's bounds. Coordinates
            // are truncated to int.
            final int row = fTree.getRowForLocation((int)point.getX(), (int) point.getY());
            return (row == -1) ? null : Integer.valueOf(row);
        }

        protected Rectangle getCellRect(final Integer cell)
        {
            return fTree.getRowBounds(cell);
        }

        public void uninstall()
        {
            Runnable removeListeners = new Runnable()
            {
                public void run()
                {
                    TreeContext.super.uninstall();
                    fTree.getModel().removeTreeModelListener(fModelListener);
                    fTree.removePropertyChangeListener(fModelChangeListener);
                }
            };
            MJUtilities.runOnEventDispatchThread(removeListeners);
        }
    }
    
    /**
     * Handle to a cell viewer installed on a component.
     */
    public static interface Context
    {
        /**
         * Removes the installed cell viewer support from the component.
         */
        void uninstall();
        
        /**
         * If the cell viewer was just clicked for the host component, returns
         * a copy of a pressed, released or clicked {@code event} with its
         * click count increased by one; otherwise returns {@code event}
         * itself.
         * 
         * @param event
         * the original {@code MouseEvent}.
         * @return the adjusted or original {@code MouseEvent}.
         */
        MouseEvent adjustMouseEvent(MouseEvent event);
    }
}
