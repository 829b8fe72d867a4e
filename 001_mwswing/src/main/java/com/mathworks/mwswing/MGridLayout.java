package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Arrays;

/**
 * Grid layout that fills the given number of columns row by row, like GridLayout with zero rows.
 * Each row is as tall as its tallest cell (the callers always pass VARIABLE_ROW_HEIGHTS). By default every
 * column has the width of the widest cell and the columns stretch to fill the container; with
 * VARIABLE_COLUMN_WIDTHS each column is as wide as its widest cell and keeps that width.
 */
public class MGridLayout implements LayoutManager {

    public static final int VARIABLE_COLUMN_WIDTHS = 0x10000;
    public static final int VARIABLE_ROW_HEIGHTS = 0x20000;

    private final int fColumns;
    private final int fHGap;
    private final int fVGap;
    private final int fFlags;

    /**
     * The row count is not used: the rows follow from the column count and the number of components.
     */
    public MGridLayout(int rows, int cols, int hgap, int vgap, int flags) {
        fColumns = cols;
        fHGap = hgap;
        fVGap = vgap;
        fFlags = flags;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public void layoutContainer(Container parent) {
        int[][] sizes = getCellSizes(parent, true);
        int[] widths = sizes[0];
        int[] heights = sizes[1];
        Insets insets = parent.getInsets();
        if ((fFlags & VARIABLE_COLUMN_WIDTHS) == 0) {
            stretch(widths, parent.getWidth() - insets.left - insets.right, fHGap);
        }
        int y = insets.top;
        for (int row = 0; row < heights.length; row++) {
            int x = insets.left;
            for (int col = 0; col < widths.length; col++) {
                int index = row * widths.length + col;
                if (index < parent.getComponentCount()) {
                    parent.getComponent(index).setBounds(x, y, widths[col], heights[row]);
                }
                x += widths[col] + fHGap;
            }
            y += heights[row] + fVGap;
        }
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        int[][] sizes = getCellSizes(parent, preferred);
        Insets insets = parent.getInsets();
        return new Dimension(total(sizes[0], fHGap) + insets.left + insets.right,
                             total(sizes[1], fVGap) + insets.top + insets.bottom);
    }

    /**
     * Returns the column widths and the row heights, each the largest over its cells, or over all
     * cells where the widths are uniform.
     */
    private int[][] getCellSizes(Container parent, boolean preferred) {
        int count = parent.getComponentCount();
        int cols = fColumns;
        int rows = (count + cols - 1) / cols;
        int[] widths = new int[cols];
        int[] heights = new int[rows];
        for (int i = 0; i < count; i++) {
            Component c = parent.getComponent(i);
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            widths[i % cols] = Math.max(widths[i % cols], d.width);
            heights[i / cols] = Math.max(heights[i / cols], d.height);
        }
        if ((fFlags & VARIABLE_COLUMN_WIDTHS) == 0) {
            Arrays.fill(widths, max(widths));
        }
        return new int[][] {widths, heights};
    }

    /**
     * Shares the available width equally among the columns, as GridLayout does.
     */
    private static void stretch(int[] sizes, int available, int gap) {
        if (sizes.length > 0) {
            Arrays.fill(sizes, Math.max(0, (available - (sizes.length - 1) * gap) / sizes.length));
        }
    }

    private static int total(int[] sizes, int gap) {
        int total = sizes.length == 0 ? 0 : (sizes.length - 1) * gap;
        for (int size : sizes) {
            total += size;
        }
        return total;
    }

    private static int max(int[] sizes) {
        int max = 0;
        for (int size : sizes) {
            max = Math.max(max, size);
        }
        return max;
    }
}
