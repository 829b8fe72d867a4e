// Stand-in for the maker's utility library: shared empty arrays.
package com.mathworks.util;

/**
 * Array helpers.
 */
public final class ArrayUtils {

    private ArrayUtils() { }

    /** Empty arrays to share instead of allocating new ones. */
    public static final class EmptyObjects {
        public static final String[] STRING = new String[0];

        private EmptyObjects() { }
    }
}
