package com.mathworks.mwswing;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A grid of tiles, each holding at most one component. A tile covers a rectangle of grid cells, so
 * tiles may span several columns or rows. Tiles are numbered row by row from their top left cell.
 * Columns and rows share the pane by weight; dragging the gap between them resizes them. Clicking an
 * empty tile selects it, and a tile selected by any means is reported to the item listeners.
 * Components are added to a tile with add(component, tile) and removed with remove(tile).
 */
public class MJTiledPane extends MJPanel implements ItemSelectable {

    /** Told when the grid changes shape and when tiles are merged or split. */
    public interface GridListener {
        void gridSizeChanged(MJTiledPane source, Dimension oldSize, Dimension newSize);

        /** The tile mergedTile (numbered before the merge) was merged into target; its component is gone. */
        void tilesMerged(MJTiledPane source, int target, int mergedTile);

        /** The tile target was split, giving newTile. */
        void tileSplit(MJTiledPane source, int target, int newTile);
    }

    /** What lies under a point: a tile, and the gaps before a column or a row (-1 for none). */
    protected static class ElementData {
        public int fTile = -1;
        public int fColumnGap = -1;
        public int fRowGap = -1;
    }

    /** Columns (width) by rows (height). */
    protected Dimension fGridSize;
    /** The tile covering each cell, by row and column. */
    protected int[][] fTileInCell;
    /** The cells each tile covers: column, row, column span, row span. */
    protected Rectangle[] fTileCellRect;
    /** The left pixel of each column; the last entry lies one gap past the right edge. */
    protected int[] fColumnLeft;
    /** The top pixel of each row; the last entry lies one gap past the bottom edge. */
    protected int[] fRowTop;
    protected int fCellSpacing = 4;
    /** The element under the mouse when a context menu was opened; the split actions act on its tile. */
    protected ElementData fElementData = new ElementData();
    /** Forgets the element of the context menu once the menu is gone. */
    protected PopupMenuListener fPopupListener = new PopupMenuListener() {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // The chosen item acts after the menu is hidden, so the element is cleared later.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fElementData = new ElementData();
                }
            });
            ((JPopupMenu) e.getSource()).removePopupMenuListener(this);
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
        }
    };

    private float[] fColumnWeights;
    private float[] fRowWeights;
    private Component[] fTileComponents;
    private int fSelectedTile = -1;
    private boolean fRemovingComponent;
    private ItemListener fItemListener;
    private final List<GridListener> fGridListeners = new ArrayList<GridListener>();
    private Action fSplitEastWestAction;
    private Action fSplitNorthSouthAction;

    private static final int MIN_CELL_SIZE = 20;

    public MJTiledPane() {
        this(new Dimension(1, 1));
    }

    public MJTiledPane(Dimension gridSize) {
        setLayout(null);
        setUniformGrid(gridSize);
        GapMouseListener listener = new GapMouseListener();
        addMouseListener(listener);
        addMouseMotionListener(listener);
    }

    private void setUniformGrid(Dimension gridSize) {
        fGridSize = new Dimension(Math.max(1, gridSize.width), Math.max(1, gridSize.height));
        List<Rectangle> rects = new ArrayList<Rectangle>();
        for (int row = 0; row < fGridSize.height; row++) {
            for (int column = 0; column < fGridSize.width; column++) {
                rects.add(new Rectangle(column, row, 1, 1));
            }
        }
        fColumnWeights = equalWeights(fGridSize.width);
        fRowWeights = equalWeights(fGridSize.height);
        fSelectedTile = -1;
        setTiles(rects.toArray(new Rectangle[rects.size()]), new Component[rects.size()]);
    }

    private static float[] equalWeights(int count) {
        float[] weights = new float[count];
        Arrays.fill(weights, 1.0f / count);
        return weights;
    }

    /** Numbers the tiles row by row from their top left cells; each component stays with its tile. */
    private void setTiles(Rectangle[] rects, Component[] components) {
        final Rectangle[] order = rects.clone();
        Arrays.sort(order, new Comparator<Rectangle>() {
            public int compare(Rectangle a, Rectangle b) {
                return (a.y != b.y) ? a.y - b.y : a.x - b.x;
            }
        });
        fTileCellRect = order;
        fTileComponents = new Component[order.length];
        fTileInCell = new int[fGridSize.height][fGridSize.width];
        for (int tile = 0; tile < order.length; tile++) {
            fTileComponents[tile] = components[Arrays.asList(rects).indexOf(order[tile])];
            Rectangle r = order[tile];
            for (int row = r.y; row < r.y + r.height; row++) {
                Arrays.fill(fTileInCell[row], r.x, r.x + r.width, tile);
            }
        }
        if (fSelectedTile >= order.length) {
            fSelectedTile = -1;
        } else if (fSelectedTile != -1) {
            fSelectedTile = Arrays.asList(order).indexOf(rects[fSelectedTile]);
        }
        revalidate();
        repaint();
    }

    /** Makes a uniform grid of the given size, dropping every component. */
    public void setGridSize(Dimension gridSize) {
        Dimension old = new Dimension(fGridSize);
        removeAll();
        setUniformGrid(gridSize);
        for (GridListener listener : new ArrayList<GridListener>(fGridListeners)) {
            listener.gridSizeChanged(this, old, new Dimension(fGridSize));
        }
    }

    public Dimension getGridSize() {
        return new Dimension(fGridSize);
    }

    public void addGridListener(GridListener listener) {
        fGridListeners.add(listener);
    }

    public synchronized void addItemListener(ItemListener listener) {
        fItemListener = AWTEventMulticaster.add(fItemListener, listener);
    }

    public synchronized void removeItemListener(ItemListener listener) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
    }

    public Object[] getSelectedObjects() {
        return (fSelectedTile == -1) ? null : new Object[] { fSelectedTile };
    }

    //----------------------------------------------------------------------
    // Tiles and their components
    //----------------------------------------------------------------------

    public int getTileCount() {
        return fTileCellRect.length;
    }

    public int getSelectedTile() {
        return fSelectedTile;
    }

    /** Selects the tile (-1 for none); a newly selected tile is reported to the item listeners. */
    public void setSelectedTile(int tile) {
        if (tile != fSelectedTile && tile < getTileCount()) {
            fSelectedTile = tile;
            repaint();
            if (tile != -1 && fItemListener != null) {
                fItemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, tile, ItemEvent.SELECTED));
            }
        }
    }

    public Component getComponentInTile(int tile) {
        return (tile >= 0 && tile < fTileComponents.length) ? fTileComponents[tile] : null;
    }

    public boolean isTileEmpty(int tile) {
        return getComponentInTile(tile) == null;
    }

    public int getFirstEmptyTile() {
        for (int tile = 0; tile < fTileComponents.length; tile++) {
            if (fTileComponents[tile] == null) {
                return tile;
            }
        }
        return -1;
    }

    public int getTileContaining(Component component) {
        return Arrays.asList(fTileComponents).indexOf(component);
    }

    public int getTileAt(Point p) {
        return getTileAt(p.x, p.y);
    }

    /** The tile holding the pixel, or -1 in a gap or outside. */
    public int getTileAt(int x, int y) {
        ensureLayout();
        for (int tile = 0; tile < fTileCellRect.length; tile++) {
            if (getTilePixelRect(tile).contains(x, y)) {
                return tile;
            }
        }
        return -1;
    }

    public Rectangle getTilePixelRect(int tile) {
        ensureLayout();
        Rectangle cells = fTileCellRect[tile];
        int x = fColumnLeft[cells.x];
        int y = fRowTop[cells.y];
        return new Rectangle(x, y, fColumnLeft[cells.x + cells.width] - fCellSpacing - x,
                             fRowTop[cells.y + cells.height] - fCellSpacing - y);
    }

    /** Records what lies under the point in data, and returns the tile there. */
    public int getElementAt(Point p, int tolerance, ElementData data) {
        ensureLayout();
        data.fTile = getTileAt(p);
        data.fColumnGap = findGap(fColumnLeft, p.x, tolerance);
        data.fRowGap = findGap(fRowTop, p.y, tolerance);
        return data.fTile;
    }

    private int findGap(int[] starts, int position, int tolerance) {
        for (int i = 1; i < starts.length - 1; i++) {
            if (position >= starts[i] - fCellSpacing - tolerance && position < starts[i] + tolerance) {
                return i;
            }
        }
        return -1;
    }

    /** The index is a tile number: the component goes to that tile, replacing any there (-1: the first empty tile). */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        int tile = (index < 0) ? getFirstEmptyTile() : index;
        if (tile < 0 || tile >= getTileCount()) {
            return;
        }
        if (fTileComponents[tile] != null && fTileComponents[tile] != comp) {
            remove(fTileComponents[tile]);
        }
        int old = getTileContaining(comp);
        if (old != -1) {
            fTileComponents[old] = null;
        }
        fTileComponents[tile] = comp;
        if (comp.getParent() != this) {
            super.addImpl(comp, constraints, -1);
        }
        revalidate();
        repaint();
    }

    /** Removes the component in the tile. */
    @Override
    public void remove(int tile) {
        if (fRemovingComponent) {
            // Container.remove(Component) passes its child index here.
            super.remove(tile);
        } else if (getComponentInTile(tile) != null) {
            remove(getComponentInTile(tile));
        }
    }

    @Override
    public void remove(Component comp) {
        int tile = getTileContaining(comp);
        if (tile != -1) {
            fTileComponents[tile] = null;
        }
        fRemovingComponent = true;
        try {
            super.remove(comp);
        } finally {
            fRemovingComponent = false;
        }
        repaint();
    }

    @Override
    public void removeAll() {
        Arrays.fill(fTileComponents, null);
        super.removeAll();
        repaint();
    }

    //----------------------------------------------------------------------
    // Column and row sizes, spans and splits
    //----------------------------------------------------------------------

    /** Sets the relative widths of the columns; a list of the wrong length is ignored. */
    public void setColumnWidths(float[] widths) {
        if (widths != null && widths.length == fGridSize.width) {
            fColumnWeights = normalize(widths);
            revalidate();
            repaint();
        }
    }

    /** Sets the relative heights of the rows; a list of the wrong length is ignored. */
    public void setRowHeights(float[] heights) {
        if (heights != null && heights.length == fGridSize.height) {
            fRowWeights = normalize(heights);
            revalidate();
            repaint();
        }
    }

    private static float[] normalize(float[] weights) {
        float sum = 0;
        for (float w : weights) {
            sum += Math.max(0, w);
        }
        float[] result = new float[weights.length];
        for (int i = 0; i < weights.length; i++) {
            result[i] = (sum > 0) ? Math.max(0, weights[i]) / sum : 1.0f / weights.length;
        }
        return result;
    }

    /** Makes the tile at (column, row) span the given number of columns, merging or splitting tiles. */
    public void setColumnSpan(int row, int column, int span) {
        setSpan(column, row, span, true);
    }

    /** Makes the tile at (column, row) span the given number of rows, merging or splitting tiles. */
    public void setRowSpan(int column, int row, int span) {
        setSpan(column, row, span, false);
    }

    private void setSpan(int column, int row, int span, boolean horizontal) {
        if (column < 0 || row < 0 || column >= fGridSize.width || row >= fGridSize.height || span < 1) {
            return;
        }
        int tile = fTileInCell[row][column];
        // Merge the next tile along while it lines up with this one.
        while (extent(fTileCellRect[tile], horizontal) < span) {
            Rectangle r = fTileCellRect[tile];
            int nextColumn = horizontal ? r.x + r.width : r.x;
            int nextRow = horizontal ? r.y : r.y + r.height;
            if (nextColumn >= fGridSize.width || nextRow >= fGridSize.height) {
                break;
            }
            int next = fTileInCell[nextRow][nextColumn];
            Rectangle n = fTileCellRect[next];
            if (horizontal ? (n.y != r.y || n.height != r.height) : (n.x != r.x || n.width != r.width)) {
                break;
            }
            Component target = fTileComponents[tile];
            if (fTileComponents[next] != null) {
                remove(fTileComponents[next]);
            }
            Rectangle[] rects = fTileCellRect.clone();
            rects[tile] = r.union(n);
            List<Rectangle> list = new ArrayList<Rectangle>(Arrays.asList(rects));
            List<Component> components = new ArrayList<Component>(Arrays.asList(fTileComponents));
            list.remove(next);
            components.remove(next);
            Rectangle merged = rects[tile];
            fSelectedTile = (fSelectedTile == next) ? -1 : (fSelectedTile > next) ? fSelectedTile - 1 : fSelectedTile;
            setTiles(list.toArray(new Rectangle[list.size()]), components.toArray(new Component[components.size()]));
            for (GridListener listener : new ArrayList<GridListener>(fGridListeners)) {
                listener.tilesMerged(this, tile, next);
            }
            tile = Arrays.asList(fTileCellRect).indexOf(merged);
            assert fTileComponents[tile] == target;
        }
        // Split off the cells beyond the span, one tile per column or row.
        while (extent(fTileCellRect[tile], horizontal) > span) {
            Rectangle r = new Rectangle(fTileCellRect[tile]);
            Rectangle piece = new Rectangle(r);
            if (horizontal) {
                r.width--;
                piece.x = r.x + r.width;
                piece.width = 1;
            } else {
                r.height--;
                piece.y = r.y + r.height;
                piece.height = 1;
            }
            splitTile(tile, r, piece);
            tile = Arrays.asList(fTileCellRect).indexOf(r);
        }
    }

    private static int extent(Rectangle r, boolean horizontal) {
        return horizontal ? r.width : r.height;
    }

    /** Replaces the tile's cells by rest, adding a new empty tile over piece. */
    private void splitTile(int tile, Rectangle rest, Rectangle piece) {
        List<Rectangle> rects = new ArrayList<Rectangle>(Arrays.asList(fTileCellRect));
        List<Component> components = new ArrayList<Component>(Arrays.asList(fTileComponents));
        rects.set(tile, rest);
        rects.add(piece);
        components.add(null);
        setTiles(rects.toArray(new Rectangle[rects.size()]), components.toArray(new Component[components.size()]));
        int target = Arrays.asList(fTileCellRect).indexOf(rest);
        int added = Arrays.asList(fTileCellRect).indexOf(piece);
        for (GridListener listener : new ArrayList<GridListener>(fGridListeners)) {
            listener.tileSplit(this, target, added);
        }
    }

    /**
     * Splits a tile in two side by side (or one above the other). A tile one cell wide (or high)
     * first gets a new column (or row) inserted after it, the other tiles there widening across it.
     */
    void splitTile(int tile, boolean horizontal) {
        if (tile < 0 || tile >= getTileCount()) {
            return;
        }
        Rectangle r = fTileCellRect[tile];
        if (extent(r, horizontal) == 1) {
            Dimension old = new Dimension(fGridSize);
            int at = horizontal ? r.x : r.y;
            Rectangle[] rects = new Rectangle[fTileCellRect.length];
            for (int i = 0; i < rects.length; i++) {
                Rectangle c = new Rectangle(fTileCellRect[i]);
                int start = horizontal ? c.x : c.y;
                int end = start + extent(c, horizontal);
                if (start > at) {
                    c.setLocation(c.x + (horizontal ? 1 : 0), c.y + (horizontal ? 0 : 1));
                } else if (end > at) {
                    c.setSize(c.width + (horizontal ? 1 : 0), c.height + (horizontal ? 0 : 1));
                }
                rects[i] = c;
            }
            float[] weights = horizontal ? fColumnWeights : fRowWeights;
            float[] grown = new float[weights.length + 1];
            System.arraycopy(weights, 0, grown, 0, at + 1);
            System.arraycopy(weights, at, grown, at + 1, weights.length - at);
            grown[at] = grown[at + 1] = weights[at] / 2;
            if (horizontal) {
                fGridSize.width++;
                fColumnWeights = grown;
            } else {
                fGridSize.height++;
                fRowWeights = grown;
            }
            setTiles(rects, fTileComponents.clone());
            for (GridListener listener : new ArrayList<GridListener>(fGridListeners)) {
                listener.gridSizeChanged(this, old, new Dimension(fGridSize));
            }
            r = fTileCellRect[tile];
        }
        Rectangle rest = new Rectangle(r);
        Rectangle piece = new Rectangle(r);
        if (horizontal) {
            rest.width = r.width / 2;
            piece.x = r.x + rest.width;
            piece.width = r.width - rest.width;
        } else {
            rest.height = r.height / 2;
            piece.y = r.y + rest.height;
            piece.height = r.height - rest.height;
        }
        splitTile(tile, rest, piece);
    }

    /** Splits the tile of the context menu (or else the selected tile) into left and right tiles. */
    public Action getSplitEastWestAction() {
        if (fSplitEastWestAction == null) {
            fSplitEastWestAction = new SplitAction("tiledpane.SplitEastWest", true);
        }
        return fSplitEastWestAction;
    }

    /** Splits the tile of the context menu (or else the selected tile) into top and bottom tiles. */
    public Action getSplitNorthSouthAction() {
        if (fSplitNorthSouthAction == null) {
            fSplitNorthSouthAction = new SplitAction("tiledpane.SplitNorthSouth", false);
        }
        return fSplitNorthSouthAction;
    }

    private class SplitAction extends MJAbstractAction {
        private final boolean fHorizontal;

        SplitAction(String key, boolean horizontal) {
            super(MJUtilities.intlString(key));
            fHorizontal = horizontal;
        }

        public void actionPerformed(ActionEvent e) {
            splitTile(fElementData.fTile != -1 ? fElementData.fTile : fSelectedTile, fHorizontal);
        }
    }

    //----------------------------------------------------------------------
    // State
    //----------------------------------------------------------------------

    /** The shape of the grid: its size, tiles and column and row weights. */
    public Object getState() {
        return new Object[] { new Dimension(fGridSize), fTileCellRect.clone(), fColumnWeights.clone(), fRowWeights.clone() };
    }

    /** Gives the grid a shape taken by getState, dropping every component. */
    public void restoreState(Object state) {
        Object[] s = (Object[]) state;
        removeAll();
        fGridSize = new Dimension((Dimension) s[0]);
        fColumnWeights = ((float[]) s[2]).clone();
        fRowWeights = ((float[]) s[3]).clone();
        Rectangle[] rects = (Rectangle[]) s[1];
        setTiles(rects, new Component[rects.length]);
    }

    //----------------------------------------------------------------------
    // Layout and painting
    //----------------------------------------------------------------------

    private void ensureLayout() {
        if (fColumnLeft == null || fColumnLeft.length != fGridSize.width + 1 || fRowTop.length != fGridSize.height + 1) {
            computeCells();
        }
    }

    private void computeCells() {
        fColumnLeft = positions(fColumnWeights, getWidth());
        fRowTop = positions(fRowWeights, getHeight());
    }

    private int[] positions(float[] weights, int size) {
        int usable = Math.max(0, size - (weights.length - 1) * fCellSpacing);
        int[] starts = new int[weights.length + 1];
        float sum = 0;
        for (int i = 0; i < weights.length; i++) {
            starts[i] = Math.round(sum * usable) + i * fCellSpacing;
            sum += weights[i];
        }
        starts[weights.length] = size + fCellSpacing;
        return starts;
    }

    @Override
    public void doLayout() {
        computeCells();
        for (int tile = 0; tile < fTileComponents.length; tile++) {
            if (fTileComponents[tile] != null) {
                fTileComponents[tile].setBounds(getTilePixelRect(tile));
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(200, 200);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        ensureLayout();
        Color shadow = UIManager.getColor("controlShadow");
        for (int tile = 0; tile < fTileCellRect.length; tile++) {
            Rectangle r = getTilePixelRect(tile);
            if (fTileComponents[tile] == null) {
                g.setColor(shadow != null ? shadow : Color.GRAY);
                g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            }
            if (tile == fSelectedTile) {
                g.setColor(UIManager.getColor("textHighlight"));
                g.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
            }
        }
    }

    /** Selects empty tiles on a press, and drags the gaps between columns and rows. */
    private class GapMouseListener extends MouseInputAdapter {
        private ElementData fDrag;

        public void mouseMoved(MouseEvent e) {
            ElementData data = new ElementData();
            getElementAt(e.getPoint(), 0, data);
            setCursor(getGapCursor(data));
        }

        public void mouseExited(MouseEvent e) {
            if (fDrag == null) {
                setCursor(null);
            }
        }

        public void mousePressed(MouseEvent e) {
            ElementData data = new ElementData();
            getElementAt(e.getPoint(), 0, data);
            if (data.fColumnGap != -1 || data.fRowGap != -1) {
                fDrag = data;
                setCursor(getGapCursor(data));
            } else if (data.fTile != -1 && SwingUtilities.isLeftMouseButton(e)) {
                setSelectedTile(data.fTile);
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (fDrag == null) {
                return;
            }
            if (fDrag.fColumnGap != -1) {
                fColumnWeights = moveGap(fColumnLeft, fDrag.fColumnGap, e.getX());
            }
            if (fDrag.fRowGap != -1) {
                fRowWeights = moveGap(fRowTop, fDrag.fRowGap, e.getY());
            }
            revalidate();
            repaint();
        }

        public void mouseReleased(MouseEvent e) {
            fDrag = null;
            mouseMoved(e);
        }

        private Cursor getGapCursor(ElementData data) {
            int type = (data.fColumnGap != -1 && data.fRowGap != -1) ? Cursor.MOVE_CURSOR
                : (data.fColumnGap != -1) ? Cursor.E_RESIZE_CURSOR
                : (data.fRowGap != -1) ? Cursor.N_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR;
            return Cursor.getPredefinedCursor(type);
        }

        /** The weights after the gap before cell index is moved to the pixel position. */
        private float[] moveGap(int[] starts, int index, int position) {
            int[] sizes = new int[starts.length - 1];
            for (int i = 0; i < sizes.length; i++) {
                sizes[i] = starts[i + 1] - starts[i] - fCellSpacing;
            }
            int newStart = Math.max(starts[index - 1] + MIN_CELL_SIZE + fCellSpacing,
                                    Math.min(starts[index + 1] - fCellSpacing - MIN_CELL_SIZE, position + fCellSpacing / 2));
            sizes[index - 1] = newStart - fCellSpacing - starts[index - 1];
            sizes[index] = starts[index + 1] - fCellSpacing - newStart;
            float[] weights = new float[sizes.length];
            for (int i = 0; i < sizes.length; i++) {
                weights[i] = Math.max(1, sizes[i]);
            }
            return normalize(weights);
        }
    }
}
