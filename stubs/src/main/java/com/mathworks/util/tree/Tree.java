// Stand-in for the maker's tree library: a typed view of a Swing TreeModel.
package com.mathworks.util.tree;

import javax.swing.tree.TreeModel;

/**
 * A tree whose nodes are of type T, read from a TreeModel.
 */
public class Tree<T> {
    private final TreeModel fModel;

    Tree(TreeModel model) {
        fModel = model;
    }

    @SuppressWarnings("unchecked")
    T getRoot() {
        return (T) fModel.getRoot();
    }

    int getChildCount(T node) {
        return fModel.getChildCount(node);
    }

    @SuppressWarnings("unchecked")
    T getChild(T node, int index) {
        return (T) fModel.getChild(node, index);
    }
}
