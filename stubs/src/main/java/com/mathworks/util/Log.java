// Stand-in for the maker's logging library: writes to standard error.
package com.mathworks.util;

/**
 * Reports exceptions and messages on standard error.
 */
public final class Log {

    private Log() { }

    /** Prints the throwable and its stack trace to standard error. */
    public static void logException(Throwable throwable) {
        throwable.printStackTrace();
    }

    /** Prints one line to standard error. */
    public static void printLn(String message) {
        System.err.println(message);
    }
}
