/*
 * Exercises the check-box list, check-box tree, sortable table, tree table, cell viewer and list
 * colour helpers, mostly by calling their models and actions directly and asserting on the
 * resulting state. Most tests run their body on the event thread through onEdt, which hands
 * assertion failures back to JUnit. Synthetic mouse events go in through mouse, which dispatches
 * them straight to a component. Two tests show real frames: one types with a Robot and one polls
 * for a delayed popup, so both need a display. Node and pixels serve the tree tests, to hold check
 * states and to compare painted check boxes.
 */
package com.mathworks.mwswing;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.checkboxlist.CheckBoxList;
import com.mathworks.mwswing.checkboxlist.DefaultListCheckModel;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeCellEditor;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeUtils;
import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.mwswing.table.PresortedTableModel;
import com.mathworks.mwswing.table.RestrictedSortTableModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class ListsTreesTablesTest
{
    /**
     * Like Runnable but allowed to throw checked exceptions, so test bodies can call such methods
     * inside onEdt without wrapping them.
     */
    interface Body { void run() throws Exception; }

    /**
     * Runs the body on the event thread and blocks until it ends; whatever it throws is caught
     * there and rethrown on the test thread, so JUnit reports the failure instead of it being lost
     * on the event thread.
     */
    private static void onEdt(Body body) throws Exception
    {
        // A one-element array, because the lambda cannot assign to a local variable of this
        // method.
        Throwable[] thrown = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> { try { body.run(); } catch (Throwable t) { thrown[0] = t; } });
        // Errors, assertion failures among them, are checked first, because casting an Error to
        // Exception on the next line would fail.
        if (thrown[0] instanceof Error) throw (Error) thrown[0];
        if (thrown[0] != null) throw (Exception) thrown[0];
    }

    /**
     * Builds a left-button event with no modifiers and time 0; dispatchEvent handles it
     * synchronously, so listeners have run when this returns.
     */
    private static void mouse(Component c, int id, int x, int y, int clicks)
    {
        c.dispatchEvent(new MouseEvent(c, id, 0L, 0, x, y, clicks, false, MouseEvent.BUTTON1));
    }

    @Test
    public void checkBoxListChecksByIndexAndValueAndKeepsItsLimit() throws Exception
    {
        onEdt(() -> {
            CheckBoxList list = new CheckBoxList(asList("a", "b", "c", "d"));
            List<Integer> heard = new ArrayList<>();
            list.getCheckModel().addListCheckListener(e -> heard.add(e.getIndex()));
            list.checkIndex(2);
            list.checkValue("a");
            assertEquals(asList("a", "c"), list.getCheckedValues());
            // Checked order follows the calls, c before a, while getCheckedValues follows list
            // order.
            assertEquals(asList("c", "a"), list.getValuesInCheckedOrder());
            list.uncheckValue("c");
            // One event per change, carrying the row index: check of 2, check of a at 0, uncheck
            // of c at 2.
            assertEquals(asList(2, 0, 2), heard);
            // The action is run with a null event; all four rows are expected checked afterwards.
            list.getCheckAllAction().actionPerformed(null);
            assertEquals(4, list.getCheckedIndicies().length);

            DefaultListCheckModel model = (DefaultListCheckModel) list.getCheckModel();
            list.uncheckAll();
            model.setCheckLimit(2, DefaultListCheckModel.HARD_LIMIT);
            list.checkIndex(3);
            list.checkAll();
            list.checkIndex(3);
            // Under the hard limit of two only rows 0 and 1 are expected checked: row 3, checked
            // both before and after checkAll, is not among them.
            assertArrayEquals(new int[] {0, 1}, list.getCheckedIndicies());
            assertArrayEquals(new int[] {0, 1}, model.getIndiciesInCheckedOrder());
            // Past a soft limit the newest check stays but is drawn disabled.
            model.setCheckLimit(2, DefaultListCheckModel.SOFT_LIMIT);
            list.checkIndex(3);
            // The renderer is asked directly for row 3, unselected and unfocused, so its enabled
            // flag can be read without painting.
            assertFalse(list.getCellRenderer().getListCellRendererComponent(list, "d", 3, false, false).isEnabled());

            // Rows removed or replaced in the list's model bring the count back within the limit
            DefaultListModel<String> rows = new DefaultListModel<>();
            asList("a", "b", "c", "d").forEach(rows::addElement);
            CheckBoxList editable = new CheckBoxList(rows);
            ((DefaultListCheckModel) editable.getCheckModel()).setCheckLimit(2, DefaultListCheckModel.SOFT_LIMIT);
            // Three checks against a soft limit of two.
            for (int index : new int[] {0, 1, 3}) editable.checkIndex(index);
            // Removing a shifts d from index 3 to 2; with a's check gone the count is back at the
            // limit, so d is expected to be drawn enabled.
            rows.remove(0);
            assertTrue(editable.getCellRenderer().getListCellRendererComponent(editable, "d", 2, false, false).isEnabled());
            // Row 1 now holds c; checking it gives three checks against the limit of two again.
            editable.checkIndex(1);
            rows.set(0, "e");
            editable.checkIndex(0);
            // After row 0 is replaced by e and e is checked, e is expected to be drawn enabled.
            assertTrue(editable.getCellRenderer().getListCellRendererComponent(editable, "e", 0, false, false).isEnabled());
        });
    }

    @Test
    public void checkBoxListKeepsTheFocusAndIsWorkedFromTheKeyboard() throws Exception
    {
        JFrame frame = new JFrame();
        CheckBoxList list = new CheckBoxList(asList("a", "b", "c", "d", "e"));
        onEdt(() -> {
            list.setSelectedIndex(0);
            frame.add(list);
            frame.pack();
            frame.setVisible(true);
            list.requestFocus();
        });
        Robot robot = new Robot();
        // Space checks the selected row 0, Down moves the selection to row 1 and Space checks
        // that, so rows 0 and 1 should end checked.
        for (int key : new int[] {KeyEvent.VK_SPACE, KeyEvent.VK_DOWN, KeyEvent.VK_SPACE})
        {
            // Waits up to five seconds (50 × 100 ms) for the list to own the focus before each
            // key, since Robot input goes to whichever window has the focus.
            for (int i = 0; i < 50 && !list.isFocusOwner(); i++) Thread.sleep(100);
            robot.keyPress(key);
            robot.keyRelease(key);
            Thread.sleep(300); // the list repaints in between
        }
        onEdt(() -> {
            // The frame is disposed before the assertion so the window closes even when the
            // assertion fails.
            frame.dispose();
            assertArrayEquals(new int[] {0, 1}, list.getCheckedIndicies());
        });
    }

    /**
     * Tree node that keeps its own check state, starting unchecked; the tests read the tree's
     * checks back through getSelectionState.
     */
    static class Node extends DefaultMutableTreeNode implements Selectable
    {
        SelectionState fState = SelectionState.NOT_SELECTED;
        /**
         * Children are added in the order given, which fixes their row and traversal order.
         */
        Node(String name, Node... children) { super(name); for (Node c : children) add(c); }
        public SelectionState getSelectionState() { return fState; }
        public void setSelectionState(SelectionState s) { fState = s; }
    }

    /**
     * Sizes the component to its preferred size and paints it into an ARGB image, returning the
     * pixels row by row so that two paintings can be compared with Arrays.equals.
     */
    private static int[] pixels(JComponent c)
    {
        c.setSize(c.getPreferredSize());
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
        c.paint(image.getGraphics());
        return image.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth());
    }

    @Test
    public void checkBoxTreeCarriesChecksToChildrenAndShowsMixedParents() throws Exception
    {
        onEdt(() -> {
            Node a1 = new Node("a1"), a2 = new Node("a2"), a = new Node("a", a1, a2);
            Node root = new Node("root", a, new Node("b", new Node("b1")));
            DefaultTreeModel model = new DefaultTreeModel(root);
            CheckBoxTree tree = new CheckBoxTree(model);
            Set<Object> heard = new HashSet<>();
            tree.addCheckBoxListener(heard::addAll);
            tree.setSelectionPath(new TreePath(new Object[] {root, a}));
            // With a's path selected, the toggle action is run with a null event.
            tree.getActionMap().get("toggleCheckBox").actionPerformed(null);
            assertSame(SelectionState.SELECTED, a2.getSelectionState());
            assertSame(SelectionState.MIXED, root.getSelectionState());
            // Checking a carries down to a1 and a2, and root turns mixed because b stays
            // unchecked; the listener hears a, a1, a2 and root, but not b or b1.
            assertEquals(new HashSet<>(asList(a, a1, a2, root)), heard);

            // A click on the editor's check box unchecks a1, so a becomes mixed.
            CheckBoxTreeCellEditor editor = new CheckBoxTreeCellEditor(tree, new DefaultTreeCellRenderer());
            ((JCheckBox) ((Container) editor.getTreeCellEditorComponent(tree, a1, false, false, true, 2)).getComponent(0)).doClick();
            assertSame(SelectionState.NOT_SELECTED, a1.getSelectionState());
            assertSame(SelectionState.MIXED, a.getSelectionState());

            // The renderer is asked for a as an expanded non-leaf at row 1; the check box is its
            // first child.
            Component shown = tree.getCellRenderer().getTreeCellRendererComponent(tree, a, false, true, false, 1, false);
            JCheckBox box = (JCheckBox) ((Container) shown).getComponent(0);
            int[] mixed = pixels(box);
            box.putClientProperty("selectionState", SelectionState.SELECTED);
            assertTrue(box.isSelected());
            // Setting SELECTED through the selectionState client property also turns isSelected
            // on, and the box must paint differently from its mixed state.
            assertFalse(Arrays.equals(mixed, pixels(box)));

            CheckBoxTreeUtils.selectAll(model, tree);
            // Items are named by user object, so the string a2 stands for node a2; its sibling a1
            // stays checked.
            CheckBoxTreeUtils.clear(model, new Object[] {"a2"});
            assertSame(SelectionState.SELECTED, a1.getSelectionState());
            assertSame(SelectionState.NOT_SELECTED, a2.getSelectionState());
            CheckBoxTreeUtils.clearAll(model, tree);
            // Unchecked items come back as user objects in depth-first order, without the root.
            assertArrayEquals(new Object[] {"a", "a1", "a2", "b", "b1"}, CheckBoxTreeUtils.getUnselectedItems(model));
        });
    }

    @Test
    public void checkBoxTreeWithoutParentLinksTellsItsListenersAndEditsOtherNodesAsText() throws Exception
    {
        onEdt(() -> {
            Node a = new Node("a");
            DefaultMutableTreeNode text = new DefaultMutableTreeNode("text");
            Node root = new Node("root", a);
            root.add(text);
            // With false as the second argument, toggling a is expected to report a alone, with
            // root not among the changed nodes.
            CheckBoxTree tree = new CheckBoxTree(new DefaultTreeModel(root), false);
            Set<Object> heard = new HashSet<>();
            tree.addCheckBoxListener(heard::addAll);
            tree.setSelectionPath(new TreePath(new Object[] {root, a}));
            tree.getActionMap().get("toggleCheckBox").actionPerformed(null);
            assertSame(SelectionState.SELECTED, a.getSelectionState());
            assertEquals(new HashSet<>(asList(a)), heard);

            heard.clear();
            CheckBoxTreeCellEditor editor = new CheckBoxTreeCellEditor(tree, new DefaultTreeCellRenderer());
            ((JCheckBox) ((Container) editor.getTreeCellEditorComponent(tree, a, false, false, true, 1)).getComponent(0)).doClick();
            assertSame(SelectionState.NOT_SELECTED, a.getSelectionState());
            assertEquals(new HashSet<>(asList(a)), heard);

            // A node that is no check box is edited by the wrapped text editor.
            editor.getTreeCellEditorComponent(tree, text, false, false, true, 2);
            assertTrue(editor.stopCellEditing());
            // Editing is expected to stop successfully and return the node's text, which was never
            // changed.
            assertEquals("text", editor.getCellEditorValue());
        });
    }

    /**
     * Column 0 (s) is closed to header sorting, and column 2 (p) is the one the model reports as
     * presorted.
     */
    static class SortModel extends DefaultTableModel implements PresortedTableModel, RestrictedSortTableModel
    {
        SortModel() { super(new Object[][] {{"b", 2, "z"}, {"C", 10, "a"}, {"a", 9, "m"}}, new Object[] {"s", "n", "p"}); }
        /**
         * Declaring column 1 as Integer makes it sort by number, so 10 comes after 9 instead of
         * before 2 as it would as text.
         */
        public Class<?> getColumnClass(int c) { return c == 1 ? Integer.class : String.class; }
        public int getPresortedColumn() { return 2; }
        public int getPresortedDirection() { return 1; }
        public int[] getUnsortableColumns() { return new int[] {0}; }
    }

    /**
     * Reads a column in view order, so the result shows the table's current sort.
     */
    private static List<Object> column(JTable table, int col)
    {
        List<Object> values = new ArrayList<>();
        for (int r = 0; r < table.getRowCount(); r++) values.add(table.getValueAt(r, col));
        return values;
    }

    @Test
    public void sortableTableSortsByHeaderClicksComparatorsAndPresortedOrder() throws Exception
    {
        onEdt(() -> {
            DefaultSortableTable table = new DefaultSortableTable(new SortModel());
            JTableHeader header = table.getTableHeader();
            Rectangle n = header.getHeaderRect(1);
            // A click 5 pixels inside the header of column n sorts ascending; the second click on
            // the same header reverses it.
            mouse(header, MouseEvent.MOUSE_CLICKED, n.x + 5, 5, 1);
            assertEquals(asList(2, 9, 10), column(table, 1));
            mouse(header, MouseEvent.MOUSE_CLICKED, n.x + 5, 5, 1);
            assertEquals(asList(10, 9, 2), column(table, 1));
            TableCellRenderer renderer = header.getDefaultRenderer();
            assertNotNull(((JLabel) renderer.getTableCellRendererComponent(table, "n", false, false, -1, 1)).getIcon());
            // Only the sorted column's header carries an icon.
            assertNull(((JLabel) renderer.getTableCellRendererComponent(table, "s", false, false, -1, 0)).getIcon());

            // Column 0 ignores header clicks; code may still sort it, here ignoring case.
            mouse(header, MouseEvent.MOUSE_CLICKED, 5, 5, 1);
            // The click on column 0's header is ignored, so the sort column is still 1.
            assertEquals(1, table.getSortColumn());
            table.setColumnComparator(0, String.CASE_INSENSITIVE_ORDER);
            table.sortByColumn(0, 0);
            // Without the comparator, plain String order would put C first, since uppercase
            // letters sort before lowercase.
            assertEquals(asList("a", "b", "C"), column(table, 0));
            // The presorted column (descending in the model) follows the model's rows.
            table.sortByColumn(2, 0);
            // The model's rows in p are z, a, m; the ascending sort on this presorted column
            // reverses them to m, a, z instead of sorting them to a, m, z.
            assertEquals(asList("m", "a", "z"), column(table, 2));
        });
    }

    @Test
    public void sortableTableFollowsColumnsAddedAndRemovedInItsModel() throws Exception
    {
        onEdt(() -> {
            DefaultTableModel model = new DefaultTableModel(new Object[][] {{"b"}, {"a"}}, new Object[] {"s"});
            DefaultSortableTable table = new DefaultSortableTable(model);
            model.addColumn("t", new Object[] {"2", "1"});
            table.sortByColumn(1, 0);
            // Column t is added after the table was built and can still be sorted; ascending it
            // shows 1 then 2, so column 0 reads a, b.
            assertEquals(asList("1", "2"), column(table, 1));
            model.setColumnCount(1);
            model.addRow(new Object[] {"c"});
            // Once t is gone, the view is expected back in model order, b, a, with the new row c
            // last, so the sort on the removed column no longer applies.
            assertEquals(asList("b", "a", "c"), column(table, 0));
        });
    }

    /**
     * Read-only two-column model: column 0 is marked as the tree column by its TreeTableModel
     * class, and column 1 holds the length of the node's text.
     */
    static class LengthModel extends DefaultTreeModel implements TreeTableModel
    {
        LengthModel(TreeNode root) { super(root); }
        public int getColumnCount() { return 2; }
        public String getColumnName(int c) { return "c" + c; }
        public Class getColumnClass(int c) { return c == 0 ? TreeTableModel.class : Integer.class; }
        public Object getValueAt(Object node, int c) { return c == 0 ? node : node.toString().length(); }
        public boolean isCellEditable(Object node, int c) { return false; }
        public void setValueAt(Object value, Object node, int c) { }
    }

    @Test
    public void treeTableExpandsRowsFromTheTreeColumn() throws Exception
    {
        onEdt(() -> {
            Node a = new Node("a", new Node("a1"), new Node("a22"));
            MJTreeTable table = new MJTreeTable(new LengthModel(new Node("root", a)));
            // Only root and the collapsed a are shown at first.
            assertEquals(2, table.getRowCount());
            // The renderer of the tree column is the JTree itself, whose row bounds give the x
            // where a's label starts.
            JTree tree = (JTree) table.getCellRenderer(1, 0);
            Rectangle cell = table.getCellRect(1, 0, false);
            // A double press 2 pixels inside a's label expands a, giving rows root, a, a1 and a22;
            // row 3's length column is 3, the length of a22.
            mouse(table, MouseEvent.MOUSE_PRESSED, tree.getRowBounds(1).x + 2, cell.y + 2, 2);
            assertEquals(4, table.getRowCount());
            assertEquals(3, table.getValueAt(3, 1));
        });
    }

    @Test
    public void cellViewerShowsOnlyTruncatedCells() throws Exception
    {
        JTable table = new JTable(new Object[][] {{"a text much too long for its narrow column", "x"}}, new Object[] {"A", "B"});
        JFrame frame = new JFrame();
        CellViewer viewer = CellViewer.getInstance();
        onEdt(() -> {
            frame.add(new JScrollPane(table));
            frame.setBounds(0, 0, 200, 120);
            frame.setVisible(true);
            CellViewerUtils.installCellViewer(table);
            mouse(table, MouseEvent.MOUSE_MOVED, 5, 5, 0);
            // The pointer is over the truncated cell in column A, so a show is pending rather than
            // the viewer already showing.
            assertTrue(viewer.isShowPending(table));
        });
        try {
            boolean[] showing = new boolean[1];
            // Polls every 100 ms for up to five seconds, reading the state on the event thread,
            // since the viewer appears only after the pending show completes.
            for (int i = 0; i < 50 && !showing[0]; i++) {
                Thread.sleep(100);
                onEdt(() -> showing[0] = viewer.isShowing(table));
            }
            assertTrue(showing[0]);
            onEdt(() -> {
                mouse(table, MouseEvent.MOUSE_MOVED, table.getCellRect(0, 1, false).x + 5, 5, 0);
                // Column B's x fits its cell, so moving over it is expected to hide the viewer and
                // cancel any pending show.
                assertFalse(viewer.isShowing() || viewer.isShowPending());
            });
        } finally {
            // Disposed in finally so that a failed wait still closes the window.
            onEdt(frame::dispose);
        }
    }

    @Test
    public void listColoursAndSelectionTypesFollowTheTableAndModifiers() throws Exception
    {
        onEdt(() -> {
            JTable table = new JTable(new Object[][] {{"one"}, {"two"}}, new Object[] {"A"});
            ListColorUtils.setupForList(table);
            ListColorUtils.installListRenderer(table);
            table.setRowSelectionInterval(1, 1);
            Component c = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
            assertEquals("two", ((JLabel) c).getText());
            // The installed renderer is expected to paint the selected row with the table's
            // selection background.
            assertEquals(table.getSelectionBackground(), c.getBackground());

            // The id, time and position are left at 0; only the modifier masks differ between the
            // two events.
            MouseEvent shift = new MouseEvent(table, 0, 0L, MouseEvent.SHIFT_DOWN_MASK, 0, 0, 1, false);
            MouseEvent ctrl = new MouseEvent(table, 0, 0L, MouseEvent.CTRL_DOWN_MASK, 0, 0, 1, false);
            assertSame(MultiSelectionEventType.EXTEND_SELECTION, MultiSelectionEventType.getMouseReleasedSelectionType(shift, true));
            assertSame(MultiSelectionEventType.SET_SELECTION, MultiSelectionEventType.getMouseReleasedSelectionType(ctrl, false));
            MultiSelectionEventType.getMouseReleasedSelectionType(ctrl, true).performOnTable(table.getSelectionModel(), 1);
            // Row 1 was the only row selected, so the type given for Ctrl with true is expected to
            // take it out of the selection.
            assertTrue(table.getSelectionModel().isSelectionEmpty());
        });
    }
}
