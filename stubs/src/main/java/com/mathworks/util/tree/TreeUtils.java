// Stand-in for the maker's tree library: builds a Tree over a TreeModel and walks it.
package com.mathworks.util.tree;

import javax.swing.tree.TreeModel;

/**
 * Tree creation and traversal.
 */
public final class TreeUtils {

    private TreeUtils() { }

    /** A tree over the model's nodes. */
    public static <T> Tree<T> createTree(TreeModel model) {
        return new Tree<T>(model);
    }

    /**
     * Walks every node of the tree, depth first with each parent before its children, and calls
     * the visitor for each node the strategy accepts.
     */
    public static <T> void visit(Tree<T> tree, VisitStrategy<T> strategy, Visitor<? super T> visitor) {
        T root = tree.getRoot();
        if (root != null) {
            visit(tree, root, strategy, visitor);
        }
    }

    private static <T> void visit(Tree<T> tree, T node, VisitStrategy<T> strategy, Visitor<? super T> visitor) {
        if (strategy.shouldVisit(node)) {
            visitor.visit(node);
        }
        for (int i = 0; i < tree.getChildCount(node); i++) {
            visit(tree, tree.getChild(node, i), strategy, visitor);
        }
    }
}
