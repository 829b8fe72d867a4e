// Stand-in for the maker's tree library: which nodes of a walk are visited.
package com.mathworks.util.tree;

import com.mathworks.util.Predicate;

/**
 * Chooses the nodes a tree walk hands to its visitor: those the predicate accepts.
 */
public class VisitStrategy<T> {
    private final Predicate<T> fPredicate;

    public VisitStrategy(Predicate<T> predicate) {
        fPredicate = predicate;
    }

    boolean shouldVisit(T node) {
        return fPredicate.accept(node);
    }
}
