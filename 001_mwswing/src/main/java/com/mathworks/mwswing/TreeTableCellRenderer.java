package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * TreeTableCellRenderer
 * A tree that renders the tree column of an MJTreeTable in a JTable.
 */
public class TreeTableCellRenderer extends MJTree implements TableCellRenderer {

    /** The table row that is currently being rendered. */
    protected int  visibleRow;

    /**
     * Table that owns this renderer; focus requests and the layout height in setBounds both go to
     * it, so it must be non-null before either is called.
     */
    private MJTreeTable fTreeTable;

    public TreeTableCellRenderer(MJTreeTable treeTable, TreeModel model) {
        super(model);

        this.fTreeTable = treeTable;
    }

    /**
     * Updates the UI and re-applies the table's selection colors.
     *
     */
    public void updateUI() {
        // super.updateUI may install a new cell renderer, so the table selection colors are
        // applied again after every look-and-feel change.
        super.updateUI();
        TreeCellRenderer tcr = getCellRenderer();
        if (tcr instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer r = (DefaultTreeCellRenderer)tcr;
            // Uses the table's own selection colors so the tree column's selected row matches the
            // other columns.
            r.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
            r.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
        }
    }

    /**
     * Sets the row height and keeps the associated MJTreeTable's row height in sync.
     *
     * @param   rowHeight   The preferred row height
     * @see     javax.swing.JTree#setRowHeight
     */
    public void setRowHeight(int rowHeight) {
        // Non-positive heights are ignored, because paint multiplies by getRowHeight and needs one
        // fixed height for every row.
        if (rowHeight > 0) {
            super.setRowHeight(rowHeight);
            if (fTreeTable != null) {
                // The table is only updated when the heights differ, so a change echoed back from
                // the table stops here.
                if (fTreeTable.getRowHeight() != rowHeight) {
                    fTreeTable.setRowHeight(getRowHeight());
                }
            }
        }
    }

    void fireTreeModelChanged() {
        // The old value is null so the event fires even when the model object itself is unchanged.
        firePropertyChange("model", null, treeModel);
    }

    public void requestFocus() {
        fTreeTable.requestFocus();
    }

    /**
     * Overridden to place the renderer at y = 0 with the height of the table,
     * so that the whole tree is laid out; the y and height arguments are ignored.
     *
     * @param   x       the x coordinate of the request
     * @param   y       the y coordinate of the request
     * @param   w       the horizontal size
     * @param   h       the vertical size
     *
     */
    public void setBounds(int x, int y, int w, int h) {
        // The tree is laid out as one component the full height of the table, so tree row i sits
        // at i * rowHeight; paint then shifts the right row into the cell.
        super.setBounds(x, 0, w, fTreeTable.getHeight());
    }

    /**
     * Shifts the graphics up so that the row <I>visibleRow</I> is painted,
     * then calls <code>super.paint()</code>.
     */
    public void paint(Graphics g) {
        
        // Moves the wanted row to the cell's origin; e.g. visibleRow 3 with row height 16
        // translates by -48.
        g.translate(0, -visibleRow * getRowHeight());
        super.paint(g);
    }

    /**
     * Sets the background according to the selection state and records the
     * row to be painted.
     *
     * @param   tbl         The JTable that is asking the
     *                      renderer to draw.
     * @param   value       The value of the cell to be rendered.
     * @param   isSelected  Whether the cell is selected.
     * @param   hasFocus    Whether the cell has focus.
     * @param   row         The row of the cell to render.
     * @param   column      The column of the cell to render.
     */
    public Component getTableCellRendererComponent(JTable tbl, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {

        if (isSelected) {
            super.setBackground(tbl.getSelectionBackground());
        } else {
            super.setBackground(tbl.getBackground());
        }

        // Read by paint. It holds only the row of the cell currently being rendered.
        visibleRow = row;
        return this;
    }

    public void expandAllNodes() {
        // getRowCount is read again on each pass because expanding adds rows below i, and those
        // rows are then visited too.
        for (int i = 0; i < getRowCount(); i++) {
            expandRecursively(getPathForRow(i));
        }
    }
}
