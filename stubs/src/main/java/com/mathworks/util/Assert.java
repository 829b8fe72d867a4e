// Stand-in for the maker's utility library: an always-on assertion.
package com.mathworks.util;

/**
 * Assertions that hold whether or not the JVM runs with -ea.
 */
public final class Assert {

    private Assert() { }

    /** @throws AssertionError if the condition is false */
    public static void _assert(boolean condition) {
        if (!condition) {
            throw new AssertionError("Assertion failed");
        }
    }
}
