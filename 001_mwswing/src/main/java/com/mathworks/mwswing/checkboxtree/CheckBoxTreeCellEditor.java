package com.mathworks.mwswing.checkboxtree;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

public class CheckBoxTreeCellEditor implements TreeCellEditor {

    private final TreeCellEditor fEditor;
    private final CheckBoxTreeCellRenderer fRenderer;
    private CheckBoxTree fTree;
    private Selectable fValue;

    /**
     * Constructs a <code>CheckBoxTreeCellEditor</code>. Non-selectable cells are
     * edited by a <code>DefaultTreeCellEditor</code> that edits immediately.
     * 
     * @see DefaultTreeCellEditor
     * 
     * @param tree
     *            a <code>JTree</code> that is asking the editor to edit; the
     *            editor will query the tree's model for the real value of the node
     * @param renderer
     *            a <code>TreeCellRenderer</code> the checkbox renderer delegates to
     */
    public CheckBoxTreeCellEditor(final CheckBoxTree tree, final TreeCellRenderer renderer) {
        // Any event starts editing immediately, so a single click on a non-selectable cell opens
        // the editor.
        this(tree, renderer, new DefaultTreeCellEditor(tree, new DefaultTreeCellRenderer()) {
			@Override
            protected boolean canEditImmediately(final EventObject event) {
                return true;
            }
        });
    }

    /**
     * Constructs a <code>CheckBoxTreeCellEditor</code> that wraps the passed
     * renderer in a checkbox-tree-cell renderer and uses the passed editor.
     * 
     * @param tree
     *            a <code>JTree</code> that is asking the editor to edit; the
     *            editor will query the tree's model for the real value of the node.
     * @param renderer
     *            a <code>TreeCellRenderer</code> the checkbox renderer delegates to
     * @param editor
     *            a <code>TreeCellEditor</code> used for non-selectable cells
     */
    public CheckBoxTreeCellEditor(final CheckBoxTree tree,
                                  final TreeCellRenderer renderer,
                                  final TreeCellEditor editor) {
        fTree = tree;
        fEditor = editor;
        fRenderer = new CheckBoxTreeCellRenderer(renderer);
        setup();
    }

    private void setup() {
        // A user click on the checkbox commits at once. There is no separate confirm step.
        fRenderer.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent itemEvent) {
                // ignore programmatic selections
                if (fRenderer.isProgrammaticSelection()) {
                    return;
                }

                stopCellEditing();
            }
        });
    }

    public void setShowDefaultIcons(final boolean b) {
        fRenderer.setShowDefaultIcons(b);
    }

    public void setEditable(final boolean enabled) {
        fRenderer.setEnabled(enabled);
    }

    public void addCellEditorListener(final CellEditorListener l) {
        fEditor.addCellEditorListener(l);
    }

    public void removeCellEditorListener(final CellEditorListener l) {
        fEditor.removeCellEditorListener(l);
    }

    public void cancelCellEditing() {
        fEditor.cancelCellEditing();
    }

    // Delegates this method to the layered cell editor.
    public boolean shouldSelectCell(final EventObject event) {
        return fEditor.shouldSelectCell(event);
    }

    /**
     * Uses the node captured by the last getTreeCellEditorComponent() call for a Selectable. The
     * result is always SELECTED or NOT_SELECTED, never MIXED.
     */
    public boolean stopCellEditing() {
        if (fValue == null) {
            return fEditor.stopCellEditing();
        }
        fValue.setSelectionState(fRenderer.isSelected() ? SelectionState.SELECTED
                                                        : SelectionState.NOT_SELECTED);
        // Keeps the checkbox's client property in step with the state just stored in the node.
        fRenderer.updateClientProperty(fValue.getSelectionState());

        // update relatives
        final boolean synch = fTree.isParentsReflectChildren();

        if (synch) {
            // Parents and children are updated only in synchronized trees, matching the tree's own
            // toggle path.
            fTree.updateRelatives(fValue);
        }
        else {
            final Set modifiedItems = new HashSet();
            modifiedItems.add(fValue);
            fTree.notifyCheckBoxListeners(modifiedItems);
        }

        return true;
    }

    public Object getCellEditorValue() {
        if (fValue == null) {
            return fEditor.getCellEditorValue();
        }
        return fValue;
    }

    public boolean isCellEditable(EventObject event) {
        return fEditor.isCellEditable(event);
    }

    public Component getTreeCellEditorComponent(JTree tree,
                                                Object value,
                                                boolean selected,
                                                boolean expanded,
                                                boolean leaf,
                                                int row) {
        Component c;

        if (value instanceof Selectable) {
            fValue = (Selectable) value;
            // hasFocus is always passed as true, so the edited cell is drawn focused.
            c = fRenderer.getTreeCellRendererComponent(tree,
                                                       value,
                                                       selected,
                                                       expanded,
                                                       leaf,
                                                       row,
                                                       true);
        }
        else {
            fValue = null;
            c = fEditor.getTreeCellEditorComponent(tree,
                                                   value,
                                                   selected,
                                                   expanded,
                                                   leaf,
                                                   row);
        }

        return c;
    }
}
