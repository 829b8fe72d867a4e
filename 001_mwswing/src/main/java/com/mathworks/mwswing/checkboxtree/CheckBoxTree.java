package com.mathworks.mwswing.checkboxtree;

import com.mathworks.mwswing.MJTree;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CheckBoxTree extends MJTree {

    private final boolean fParentsReflectChildren;
    private boolean fReadOnly;

    /**
     * Creates a new checkbox tree initialized with the given model.
     * 
     * @param treeModel
     *            the model to use. Must contain objects.
     */
    public CheckBoxTree(TreeModel treeModel) {
        this(treeModel, true);
    }

    /**
     * Creates a new checkbox tree initialized with the given model.
     * 
     * @param treeModel
     *            the model to use. Must contain objects.
     * @param parentsReflectChildren
     *            true if parent-child relationships exist.
     */
    public CheckBoxTree(TreeModel treeModel, boolean parentsReflectChildren) {
        this(treeModel, parentsReflectChildren, new DefaultTreeCellRenderer());
    }

    /**
     * Creates a new checkbox tree initialized with the given model.
     * 
     * @param treeModel
     *            the model to use. Must contain objects.
     * @param parentsReflectChildren
     *            true if parent-child relationships exist.
     * @param renderer
     *            the (non checkbox tree) renderer to use
     */
    public CheckBoxTree(TreeModel treeModel,
                        boolean parentsReflectChildren,
                        TreeCellRenderer renderer) {
        this(treeModel, parentsReflectChildren, renderer, null);
    }

    /**
     * Creates a new checkbox tree initialized with the given model.
     * 
     * @param treeModel
     *            the model to use. Must contain objects.
     * @param parentsReflectChildren
     *            true if parent-child relationships exist.
     * @param renderer
     *            the (non checkbox tree) renderer to use
     * @param disabledRenderer
     *            not used
     */
    public CheckBoxTree(TreeModel treeModel,
                        boolean parentsReflectChildren,
                        TreeCellRenderer renderer,
                        TreeCellRenderer disabledRenderer) {
        super(treeModel);

        // The argument is already wrapped. Going through the overridden setCellRenderer would wrap
        // it a second time.
        super.setCellRenderer(new CheckBoxTreeCellRenderer(renderer));
        fParentsReflectChildren = parentsReflectChildren;

        if (fParentsReflectChildren) {
            // Repeated in setModel(), so every model this tree shows gets synchronized.
            CheckBoxTreeUtils.synchronizeNodes(getModel());
        }

        setEditable(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (!fReadOnly) {
                    final int row = getRowForLocation(evt.getX(), evt.getY());

                    // locate the index of this row in the tree. If it's '-1',
                    // then don't bother toggling the state
                    if (row == -1) {
                        return;
                    }

                    // only toggle when the click lands on the checkbox icon
                    Rectangle rowRect = getRowBounds(row);
                    // Only a click inside the checkbox icon area toggles the node. A click on the
                    // label only selects the row, as in a normal tree.
                    Rectangle chkRect = getCheckBoxIconBounds(rowRect.x, rowRect.y);

                    if (chkRect.contains(evt.getX(), evt.getY())) {
                        toggleRowSelectionState(row);
                    }
                }
            }
        });

        // set bindings for toggle-checkbox operation
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleCheckBox");
        getActionMap().put("toggleCheckBox", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                if (!fReadOnly) {
                    // With several rows selected, only the first selected path is toggled.
                    if (getSelectionPath() != null) {
                        int row = getRowForPath(getSelectionPath());

                        toggleRowSelectionState(row);
                    }
                }
            }
        });
    }

    @Override
    public void setCellRenderer(TreeCellRenderer renderer) {
        // Every renderer is wrapped, which keeps the casts to CheckBoxTreeCellRenderer in
        // setReadOnly() and setShowDefaultIcons() valid.
        super.setCellRenderer(new CheckBoxTreeCellRenderer(renderer));
    }

    public void setReadOnly(boolean readOnly) {
        ((CheckBoxTreeCellRenderer) getCellRenderer()).setEnabled(!readOnly);
        fReadOnly = readOnly;
        repaint();
    }

    @Override
    public void setModel(TreeModel newModel) {
        super.setModel(newModel);

        if (fParentsReflectChildren) {
            CheckBoxTreeUtils.synchronizeNodes(getModel());
        }
    }

    /**
     * Add <code>CheckBoxTreeListener</code> to this tree. Listeners are notified when an
     * object in the tree changes <code>SelectionState</code>, with the collection of nodes
     * that have been modified by the change.
     * 
     * @param l
     *            a <code>CheckBoxTreeListener</code>.
     * 
     */
    public void addCheckBoxListener(final CheckBoxTreeListener l) {
        listenerList.add(CheckBoxTreeListener.class, l);
    }

    /**
     * Remove <code>CheckBoxTreeListener</code> from tree listeners.
     * 
     * @param l
     *            a <code>CheckBoxTreeListener</code>.
     */
    public void removeCheckBoxListener(final CheckBoxTreeListener l) {
        listenerList.remove(CheckBoxTreeListener.class, l);
    }

    /**
     * Every listener receives the same set, the most recently added listener first.
     */
    void notifyCheckBoxListeners(final Set nodes) {
        final Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CheckBoxTreeListener.class) {
                ((CheckBoxTreeListener) listeners[i + 1]).itemsChanged(nodes);
            }
        }
    }

    private static Rectangle getCheckBoxIconBounds(int posX, int posY) {
        Insets insets = UIManager.getInsets("CheckBox.margin");

        // A look-and-feel without CheckBox.margin places the icon at the row's top-left corner.
        if (insets == null) {
            insets = new Insets(0, 0, 0, 0);
        }

        Icon checkIcon = UIManager.getIcon("CheckBox.icon");

        // The width has 2 extra pixels, so a click just right of the icon still counts.
        return new Rectangle(posX + insets.left,
                             posY + insets.top,
                             checkIcon.getIconWidth() + 2,
                             checkIcon.getIconHeight());
    }

    public void setShowDefaultIcons(boolean b) {
        ((CheckBoxTreeCellRenderer) getCellRenderer()).setShowDefaultIcons(b);
        repaint();
    }

    void updateRelatives(final Object object) {
        assert (fParentsReflectChildren) : "wrong state";
        final Set modifiedItems = new HashSet();

        modifiedItems.add(object);
        // Children are pushed first. updateParents() then recomputes each ancestor from children
        // that are already consistent. The clicked object is always reported, even if nothing else
        // changes.
        updateChildren(object, modifiedItems);
        updateParents(object, modifiedItems);
        notifyCheckBoxListeners(modifiedItems);
        repaint();
    }

    private void updateChildren(final Object object, final Set modifiedItems) {
        assert (fParentsReflectChildren) : "wrong state";

        if (!getModel().isLeaf(object)) {
            // A MIXED node does not push its state down. Recursion still visits every descendant,
            // so each SELECTED or NOT_SELECTED node below pushes its own state to its children.
            if ((object instanceof Selectable)
                    && (((Selectable) object).getSelectionState() != SelectionState.MIXED)) {
                final Selectable selectable = (Selectable) object;

                for (int i = 0; i < getModel().getChildCount(object); i++) {
                    final Object child = getModel().getChild(object, i);

                    if ((child instanceof Selectable) &&
                            (((Selectable) child).getSelectionState() != selectable.getSelectionState())) {
                        Selectable child2 = (Selectable) child;
                        child2.setSelectionState(selectable.getSelectionState());
                        // Only children whose state actually changed are reported.
                        modifiedItems.add(child2);
                    }
                }
            }

            for (int i = 0; i < getModel().getChildCount(object); i++) {
                updateChildren(getModel().getChild(object, i), modifiedItems);
            }
        }
    }

    private void updateParents(final Object object, final Set modifiedItems) {
        assert (fParentsReflectChildren) : "wrong state";
        final List path = new ArrayList();

        path.add(getModel().getRoot());
        computePathToRoot(path, object, getModel().getRoot());

        // Walks from the nearest parent up to the root, so each ancestor is recomputed after the
        // ancestor below it. Example: for root → A → B with B clicked, the path is [root, A]; A is
        // updated first, then root.
        for (int i = path.size() - 1; i >= 0; i--) {
            final Object parent = path.get(i);

            if (CheckBoxTreeUtils.updateParentBasedOnChildren(getModel(), parent)) {
                modifiedItems.add(parent);
            }
        }
    }

    private boolean computePathToRoot(final List path,
                                      final Object object,
                                      final Object currentObject) {
        boolean foundPath = false;

        // Matching is by identity. When the object is the root itself, the path ends up empty and
        // no parent is updated.
        if (object == currentObject) {
            path.remove(object); // do not include the object that we updated
            foundPath = true;
        }
        else {
            if (!getModel().isLeaf(currentObject)) {
                for (int i = 0; i < getModel().getChildCount(currentObject); i++) {
                    final Object child = getModel().getChild(currentObject, i);

                    path.add(child);

                    boolean returnValue = computePathToRoot(path, object, child);

                    if (returnValue) {
                        // path was found in this child, so return that path
                        return true;
                    }

                    // path was not found in this child tree, so remove this node
                    // and move on to the next child
                    path.remove(child);
                }
            }
        }

        return foundPath;
    }

    private void testClickRow(int row) {
        toggleRowSelectionState(row);
    }

    private void toggleRowSelectionState(int row) {
        TreePath path = getPathForRow(row);

        // A row with no path, for example -1, is ignored.
        if (path != null) {
            Object object = path.getLastPathComponent();

            if (object instanceof Selectable) {
                SelectionState state = ((Selectable) object).getSelectionState();
                ((Selectable) object).setSelectionState(((state == SelectionState.NOT_SELECTED) ? SelectionState.SELECTED
                                                                                               : SelectionState.NOT_SELECTED));

                if (fParentsReflectChildren) {
                    updateRelatives(object);
                }
                else {
                    final Set modifiedItems = new HashSet();
                    modifiedItems.add(object);
                    notifyCheckBoxListeners(modifiedItems);
                }

                repaint();
            }
        }
    }

    public boolean isParentsReflectChildren() {
        return fParentsReflectChildren;
    }
}
