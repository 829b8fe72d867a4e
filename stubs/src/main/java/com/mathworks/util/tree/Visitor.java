// Stand-in for the maker's tree library: the action done on each visited node.
package com.mathworks.util.tree;

/**
 * Acts on a tree node.
 */
public interface Visitor<T> {
    void visit(T node);
}
