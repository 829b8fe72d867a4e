// Stand-in for the maker's utility library: a runnable that takes one argument.
package com.mathworks.util;

/**
 * A task that runs with one argument.
 */
public interface ParameterRunnable<T> {
    void run(T parameter);
}
