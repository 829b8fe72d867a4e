package com.mathworks.mwswing;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree that can extend its selection as a shift-click does and expand whole subtrees.
 */
public class MJTree extends JTree {

    public MJTree(TreeModel model) {
        super(model);
    }

    /**
     * Selects the rows from the anchor of the selection to the given path, as a shift-click does.
     * Without an anchor, or in single selection mode, only the path is selected.
     */
    public void extendSelection(TreePath path) {
        TreePath anchor = getAnchorSelectionPath();
        int anchorRow = anchor == null ? -1 : getRowForPath(anchor);
        int row = getRowForPath(path);
        if (anchorRow < 0 || row < 0
                || getSelectionModel().getSelectionMode() == TreeSelectionModel.SINGLE_TREE_SELECTION) {
            setSelectionPath(path);
        } else {
            setSelectionInterval(anchorRow, row);
            // The anchor stays put, so further extensions start from the same row.
            setAnchorSelectionPath(anchor);
            setLeadSelectionPath(path);
        }
    }

    /**
     * Expands the path and every node below it.
     */
    public void expandRecursively(TreePath path) {
        expandPath(path);
        TreeModel model = getModel();
        Object node = path.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++) {
            Object child = model.getChild(node, i);
            if (!model.isLeaf(child)) {
                expandRecursively(path.pathByAddingChild(child));
            }
        }
    }
}
