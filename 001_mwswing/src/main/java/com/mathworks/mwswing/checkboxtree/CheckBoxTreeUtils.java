/*
 * Keeps check-box tree selection states consistent and changes them in bulk, working on any
 * TreeModel whose nodes implement Selectable. synchronizeNodes walks the model bottom-up so that
 * each Selectable parent takes the common state of its Selectable children, or MIXED when they
 * differ. selectAll, clearAll and the index-based clear set states only on the root's children and
 * grandchildren, then repaint the tree, and getUnselectedItems reads those same two levels. The
 * name-based clear instead builds a tree through TreeUtils and visits the matching nodes, while
 * insertInOrder places a node at its sorted position.
 */
package com.mathworks.mwswing.checkboxtree;

import com.mathworks.util.Predicate;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;
import com.mathworks.util.tree.Visitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

public class CheckBoxTreeUtils {
    /**
     * Private constructor, so the class only offers static methods.
     */
    private CheckBoxTreeUtils() {
    }

    public static void synchronizeNodes(TreeModel treeModel) {
        synchronizeParents(treeModel, treeModel.getRoot());
    }

    /**
     * Post-order recursion: leaves return at once, and children are settled before their parent,
     * so a grandparent sees fresh child states. Example: P holds leaves A (SELECTED) and B
     * (NOT_SELECTED), and R holds only P; P becomes MIXED, then R becomes MIXED.
     */
    public static void synchronizeParents(TreeModel model,
                                          Object node) {
        if (model.isLeaf(node)) {
            return;
        }

        // Visit the children first since their states may need to be propagated to the parent.
        for (int i = 0; i < model.getChildCount(node); i++) {
            synchronizeParents(model, model.getChild(node, i));
        }

        updateParentBasedOnChildren(model, node);
    }

    //Returns true if the selection state was changed.
    static boolean updateParentBasedOnChildren(TreeModel model, Object node) {
        // Non-Selectable nodes are left alone and reported as unchanged.
        if (!(node instanceof Selectable)) {
            return false;
        }

        boolean changed = false;
        Selectable parent = (Selectable) node;
        SelectionState oldState = parent.getSelectionState();
        SelectionState newState = computeCombinedStateOfChildren(model, parent);
        // A null combined state means no Selectable child was found, so the parent keeps its
        // state; writing only on a real difference keeps the return value meaningful.
        if (newState != null && oldState != newState) {
            parent.setSelectionState(newState);
            changed = true;
        }

        return changed;
    }

    private static SelectionState computeCombinedStateOfChildren(TreeModel model,
                                                                 Selectable parent) {
        // Null means no Selectable child seen yet; the first one fixes the running state and any
        // later differing child returns MIXED at once. Example: SELECTED, SELECTED gives SELECTED;
        // SELECTED, NOT_SELECTED gives MIXED at the second child. Non-Selectable children are
        // ignored.
        SelectionState runningState = null;
        for (int i = 0; i < model.getChildCount(parent); i++) {
            Object child = model.getChild(parent, i);
            if (!(child instanceof Selectable)) {
                continue;
            }
            Selectable childItem = (Selectable) child;
            if (runningState == null) {
                runningState = childItem.getSelectionState();
            } else {
                if (childItem.getSelectionState() != runningState) {
                    return SelectionState.MIXED;
                }
            }
        }

        return runningState;
    }

    public static void selectAll(TreeModel treeModel,
                                 CheckBoxTree treePanel) {
        setAllSelectedState(SelectionState.SELECTED, treeModel, treePanel);
    }

    public static void clearAll(TreeModel treeModel,
                                CheckBoxTree treePanel) {
        setAllSelectedState(SelectionState.NOT_SELECTED, treeModel, treePanel);
    }


    /**
     * Returns the inserted child so calls can be chained; an empty parent simply appends.
     */
    public static DefaultMutableTreeNode insertInOrder(DefaultMutableTreeNode parent, DefaultMutableTreeNode child, Comparator<DefaultMutableTreeNode> comparator) {
        if (parent.getChildCount() == 0) {
            parent.add(child);
        } else {
            int i = 0;
            while (i < parent.getChildCount() && comparator.compare(child, (DefaultMutableTreeNode)parent.getChildAt(i)) >= 0) i++;
            // The scan passes every child that compares greater or equal, so equal keys keep
            // arrival order. Example: existing keys 1, 3, 3, 5 and a new 3 give i = 3, just before
            // 5.
            parent.insert(child, i);
        }
        return child;
    }

    /**
     * Clears the nodes with userobjects in the names list, from a tree specified by a treemodel.
     */
    public static void clear(final TreeModel treeModel, final Object[] names) {
        // Only visit nodes whose user object is in the names list.
        VisitStrategy strategy = new VisitStrategy(new Predicate<DefaultMutableTreeNode>() {
            public boolean accept(DefaultMutableTreeNode node) {
                // The list is rebuilt on each call, and contains compares user objects with
                // equals.
                return Arrays.asList(names).contains(node.getUserObject());
            }
        });
        
        Visitor<DefaultMutableTreeNode> visitor = new Visitor<DefaultMutableTreeNode>() {
            public void visit(DefaultMutableTreeNode node) {
                ((Selectable) node).setSelectionState(SelectionState.NOT_SELECTED);
            }
        };
        // The visit runs over a tree built from the model by TreeUtils.createTree; unlike the
        // other clear overload, nothing is repainted here.
        TreeUtils.visit(TreeUtils.createTree(treeModel), strategy, visitor);
    }
    
    
    /**
     * Clears the top-level nodes at the given indices and their direct children.
     */
    public static void clear(TreeModel treeModel,
                             CheckBoxTree tree,
                             int[] nodeNumbers) {
        // nodeNumbers are indexes into the root's children; deeper descendants and the root's own
        // combined state are not recomputed.
        Object root = treeModel.getRoot();

        for (int unselectedNode : nodeNumbers) {
            Object levelOneNode = treeModel.getChild(root, unselectedNode);
            if (levelOneNode instanceof Selectable) {
                ((Selectable) levelOneNode).setSelectionState(SelectionState.NOT_SELECTED);
            } 
            // Children are reset even when their level-one node is not Selectable.
            for (int j = 0; j < treeModel.getChildCount(levelOneNode); j++) {    
                Object child = treeModel.getChild(levelOneNode, j);
                if (child instanceof Selectable) {
                    ((Selectable) child).setSelectionState(SelectionState.NOT_SELECTED);
                }
            }
        }
        tree.repaint();
    }
    
    
    private static void setAllSelectedState(SelectionState newState,
                                            TreeModel treeModel,
                                            CheckBoxTree treePanel) {
        // Clears the tree panel's selection before the check states change.
        treePanel.clearSelection();

        Object root = treeModel.getRoot();

        // Only the two levels below the root are written; deeper nodes keep their states.
        for (int i = 0; i < treeModel.getChildCount(root); i++) {
            Object levelOneNode = treeModel.getChild(root, i);

            if (levelOneNode instanceof Selectable) {
                ((Selectable) levelOneNode).setSelectionState(newState);
            }

            for (int j = 0; j < treeModel.getChildCount(levelOneNode); j++) {
                Object child = treeModel.getChild(levelOneNode, j);
                if (child instanceof Selectable) {
                    ((Selectable) child).setSelectionState(newState);
                }
            }
        }

        treePanel.repaint();
    }

    /**
     * Collects user objects of NOT_SELECTED nodes on levels one and two, each parent before its
     * children, in model order; MIXED and SELECTED nodes are left out.
     */
    public static Object[] getUnselectedItems(TreeModel treeModel) {
        ArrayList<Object> unselectedItems = new ArrayList<Object>();

        Object root = treeModel.getRoot();

        for (int i = 0; i < treeModel.getChildCount(root); i++) {
            DefaultMutableTreeNode levelOneNode = (DefaultMutableTreeNode) treeModel.getChild(root, i);
            if (levelOneNode instanceof Selectable) {
                if (((Selectable) levelOneNode).getSelectionState() == SelectionState.NOT_SELECTED) {
                    unselectedItems.add(levelOneNode.getUserObject());
                }
            }

            for (int j = 0; j < treeModel.getChildCount(levelOneNode); j++) {
                Object child = treeModel.getChild(levelOneNode, j);
                if (child instanceof Selectable) {
                    if (((Selectable) child).getSelectionState() == SelectionState.NOT_SELECTED) {
                        unselectedItems.add(((DefaultMutableTreeNode) child).getUserObject());
                    }
                }
            }
        }

        // An empty list yields an empty array.
        return unselectedItems.toArray(new Object[0]);
    }
}
