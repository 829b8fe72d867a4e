// Stand-in for the maker's utility library: an immutable pair of values.
package com.mathworks.util;

/**
 * Two values held together.
 */
public class Pair<A, B> {
    private final A fFirst;
    private final B fSecond;

    public Pair(A first, B second) {
        fFirst = first;
        fSecond = second;
    }

    public A getFirst() {
        return fFirst;
    }

    public B getSecond() {
        return fSecond;
    }
}
