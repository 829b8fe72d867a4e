// Stand-in for the maker's threading library. There is no host application here, so there is no
// host thread and no host event queue; Swing work goes to the AWT event dispatch thread.
package com.mathworks.util;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Thread helpers for code that may run inside a host application.
 */
public final class FactoryUtils {

    private FactoryUtils() { }

    /** Whether the current thread is the host application's main thread; there is none here. */
    public static boolean isMatlabThread() {
        return false;
    }

    /**
     * Processes the host application's pending events. There is no host queue, so nothing is
     * processed and false (keep waiting) is returned.
     */
    public static boolean processPendingEvents() {
        return false;
    }

    /** The folder file dialogs start in: the current working directory. */
    public static String getDirectorySeed() {
        return System.getProperty("user.dir");
    }

    /**
     * Runs the runnable on the event dispatch thread and waits for it. An exception thrown by the
     * runnable is passed on to the caller.
     */
    public static void invokeAndWait(Runnable runnable) {
        try {
            EventQueue.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
