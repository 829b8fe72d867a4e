/*
 * Drives several MJ components and layouts on the event thread with synthetic mouse events, direct
 * clicks and explicit doLayout calls. It then checks sizes, selections and notifications against
 * numbers worked out from the given preferred sizes. Labels with a fixed preferred size, made by
 * sized, keep that arithmetic exact. The grid layout test runs off the event thread, as its panel
 * is never shown.
 */
package com.mathworks.mwswing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class MJComponentsTest {

    private static JLabel sized(int w, int h) {
        JLabel label = new JLabel();
        label.setPreferredSize(new Dimension(w, h));
        return label;
    }

    @Test
    public void dimensionPickerPicksSizeAndNotifies() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JButton button = new JButton("Grid");
            MJDimensionPicker picker = new MJDimensionPicker();
            List<ActionEvent> events = new ArrayList<>();
            picker.addActionListener(events::add);
            picker.setAutoGrowEnabled(true);
            picker.show(button, 0, button.getHeight());
            int width = picker.getPreferredSize().width;
            // Cells are 16 pixels apart after a 4 pixel margin: (90, 40) lies in column 6, row 3.
            picker.dispatchEvent(new MouseEvent(picker, MouseEvent.MOUSE_MOVED, 0, 0, 90, 40, 0, false));
            // With auto-grow on, moving toward a cell beyond the current grid is expected to make
            // the picker wider.
            assertTrue(picker.getPreferredSize().width > width);
            picker.dispatchEvent(new MouseEvent(picker, MouseEvent.MOUSE_RELEASED, 0, 0, 90, 40, 1, false));
            assertSame(picker, events.get(0).getSource());
            assertEquals(new Dimension(6, 3), picker.getSelectedSize());
            // After the pick the popup's window is no longer displayable, so choosing a size
            // closes the picker.
            assertFalse(SwingUtilities.windowForComponent(picker).isDisplayable());
        });
    }

    @Test
    public void toolBarToggleFollowsActionAndOverflowIsMovedOut() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MJAbstractAction action = new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) {
                }
            };
            MJToolBar bar = new MJToolBar();
            JToggleButton toggle = bar.addToggle(action);
            action.setSelected(true);
            assertTrue(toggle.isSelected());
            toggle.doClick();
            // The toggle and the action follow each other both ways: the action's state sets the
            // button, and a click on the button clears the action.
            assertFalse(action.isSelected());

            bar.removeAll();
            JLabel optional = sized(30, 20);
            MJToolBar.markAsNonEssential(optional);
            Component first = bar.add(sized(40, 20));
            bar.add(optional);
            Component last = bar.add(sized(40, 20));
            bar.setBorder(null);
            bar.setSize(70, 20); // 12 pixels go to the more marker
            bar.doLayout();
            // Of the 58 pixels left, the first label takes 40; neither the 30-pixel optional label
            // nor the last 40-pixel label fits in the remaining 18, so both get zero width.
            assertEquals(40, first.getWidth());
            assertEquals(0, optional.getWidth());
            assertEquals(0, last.getWidth());
        });
    }

    @Test
    public void treeExpandsSubtreeAndExtendsSelection() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(), a = new DefaultMutableTreeNode();
            DefaultMutableTreeNode b = new DefaultMutableTreeNode();
            root.add(a);
            a.add(b);
            b.add(new DefaultMutableTreeNode());
            root.add(new DefaultMutableTreeNode());
            MJTree tree = new MJTree(new DefaultTreeModel(root));
            tree.collapseRow(0);
            tree.expandRecursively(new TreePath(root));
            assertTrue(tree.isExpanded(new TreePath(b.getPath())));
            // Collapsing the root first shows that the recursive expand opens every level again:
            // rows root, a, b, b's child and root's second child.
            assertEquals(5, tree.getRowCount());
            tree.setSelectionRow(1);
            tree.extendSelection(tree.getPathForRow(3));
            // Extending from row 1 to row 3 selects the whole range between them, including row 2.
            assertArrayEquals(new int[] {1, 2, 3}, tree.getSelectionRows());
        });
    }

    @Test
    public void gridLayoutSizesCells() {
        JPanel natural = new JPanel(new MGridLayout(0, 2, 4, 3, MGridLayout.VARIABLE_COLUMN_WIDTHS | MGridLayout.VARIABLE_ROW_HEIGHTS));
        Component[] c = {sized(30, 10), sized(50, 20), sized(40, 10), sized(20, 20)};
        for (Component comp : c) {
            natural.add(comp);
        }
        natural.setSize(200, 200);
        natural.doLayout();
        // Each column is as wide as its widest cell and each row as tall as its tallest: widths 40
        // and 50 plus a 4-pixel gap give 94, and heights 20 and 20 plus a 3-pixel gap give 43.
        assertEquals(new Dimension(94, 43), natural.getPreferredSize());
        // The last cell starts after column 0 and its gap (44) and after row 0 and its gap (23),
        // and it fills its column's width of 50 even though its label prefers 20.
        assertEquals(new Rectangle(44, 23, 50, 20), c[3].getBounds());
    }

    @Test
    public void tiledPaneKeepsTheSelectedTileWhenTilesAreRenumbered() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MJTiledPane pane = new MJTiledPane(new Dimension(4, 1));
            JLabel third = sized(10, 10);
            pane.add(third, 2);
            pane.setSelectedTile(2);
            // Tiles 0 and 1 merge, so the third tile becomes tile 1.
            pane.setColumnSpan(0, 0, 2);
            assertSame(third, pane.getComponentInTile(pane.getSelectedTile()));
        });
    }

    @Test
    public void splitPaneKeepsProportionOnResize() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MJSplitPane pane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
            pane.setLeftComponent(new JPanel());
            pane.setRightComponent(new JPanel());
            pane.setBorder(null);
            pane.setSize(400, 100);
            pane.doLayout();
            // Proportional resizing is switched on after the first layout, so the divider at 100
            // is measured against the 400 - d pixels not taken by the divider.
            pane.setProportionalResizeEnabled(true);
            pane.setDividerLocation(100);
            pane.setSize(800, 100);
            pane.doLayout();
            int d = pane.getDividerSize();
            // The same share of the new free width: with a 10-pixel divider this would be
            // round(100 × 790 / 390) = 203.
            int expected = (int) Math.round(100.0 * (800 - d) / (400 - d));
            assertEquals(expected, pane.getDividerLocation());
            // With no border, the left component's width equals the divider location.
            assertEquals(expected, pane.getLeftComponent().getWidth());
        });
    }
}
