// Stand-in for the maker's utility library: a test on one value.
package com.mathworks.util;

/**
 * Decides whether a value is accepted.
 */
public interface Predicate<T> {
    boolean accept(T value);
}
