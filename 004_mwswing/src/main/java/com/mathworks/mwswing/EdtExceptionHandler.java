package com.mathworks.mwswing;

public class EdtExceptionHandler
{
    /**
     * Shared by every instance. When false, every exception is rethrown, including the known ones.
     */
    private static boolean sSuppressingHandledExceptions = true;

    public void handle(Throwable t) {
        if (isSuppressingHandledExceptions()) {
            // Some known exceptions are suppressed; others are rethrown
            if (isJTextFieldBug6828938(t)) {
                // Known JDK bug 6828938 in JTextField tab offset calculation; suppressed
            } else if (t instanceof IndexOutOfBoundsException) {
                // Suppressed, but reported as an assertion failure when assertions are enabled
                assert false : new RuntimeException(t);
            } else {
                throw(new RuntimeException(t));
            }
        } else {
            throw(new RuntimeException(t));
        }
    }

    /**
     * AWT creates this class by name with its no-arg constructor for each uncaught EDT exception,
     * so the class must stay public and keep that constructor.
     */
    static void registerExceptionHandler() {
        // Register our ExceptionHandler
        // Uncaught exceptions on the UI thread are sent to a new instance of EdtExceptionHandler.handle(Throwable)
        System.setProperty("sun.awt.exception.handler", EdtExceptionHandler.class.getName());
    }

    private static boolean isJTextFieldBug6828938(Throwable t) {
        StackTraceElement[] ste = t.getStackTrace();
        for (StackTraceElement stackTraceElement : ste) {
            // Matches any frame of the trace, not only the top one.
            if (stackTraceElement.toString().contains("javax.swing.text.Utilities.getTabbedTextOffset")) {
                return true;
            }
        }
        return false;
    }

    public static void setSuppressingHandledExceptions(boolean suppressingHandledExceptions) {
        sSuppressingHandledExceptions = suppressingHandledExceptions;
    }

    public static boolean isSuppressingHandledExceptions() {
        return sSuppressingHandledExceptions;
    }
}
