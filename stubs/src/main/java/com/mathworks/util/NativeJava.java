// Stand-in for the maker's native (JNI) window library. The native library is not available on
// this platform: nativeLibraryExists() is false, the native-only calls throw
// UnsupportedOperationException (but enableNativeDialogEvents, which has no native window to hook
// and does nothing), and the restored-bounds calls use the frame's own bounds.
package com.mathworks.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

/**
 * Native window services. Callers check nativeLibraryExists() before the native-only calls, but
 * for enableNativeDialogEvents, which MJDialog calls on every platform.
 */
public final class NativeJava {

    /** Blink rate used when the native layer cannot be asked, in milliseconds. */
    private static final int DEFAULT_CARET_BLINK_RATE = 500;

    private NativeJava() { }

    /** The native library is never loaded on this platform. */
    public static boolean nativeLibraryExists() {
        return false;
    }

    private static UnsupportedOperationException notAvailable(String call) {
        return new UnsupportedOperationException(call
                + ": the native window library is not available on this platform");
    }

    public static long getHWnd(Component component) {
        throw notAvailable("getHWnd");
    }

    public static long hWndFromComponent(Component component) {
        throw notAvailable("hWndFromComponent");
    }

    public static long hWndFromWindow(Window window) {
        throw notAvailable("hWndFromWindow");
    }

    public static boolean isThisProcessInForeground(long hWnd) {
        throw notAvailable("isThisProcessInForeground");
    }

    public static int setSmallIconImage(Window window, Image image, int previous) {
        throw notAvailable("setSmallIconImage");
    }

    /** There is no native window to hook here, so this does nothing. */
    public static void enableNativeDialogEvents(Window window, long hWnd) {
    }

    public static void enableNativeEvents(Window window, long hWnd) {
        throw notAvailable("enableNativeEvents");
    }

    public static void disableNativeEvents(long hWnd) {
        throw notAvailable("disableNativeEvents");
    }

    public static void winPostMessage(long hWnd, int message, long wParam, long lParam) {
        throw notAvailable("winPostMessage");
    }

    public static void setBounds(Window window, int x, int y, int width, int height) {
        throw notAvailable("setBounds");
    }

    public static String windowsBrowseForFolder(long hWnd, String title, File directory) {
        throw notAvailable("windowsBrowseForFolder");
    }

    public static String createWindowsFileDialogMulti(long hWnd, boolean open, String path, String file,
                                                      String filters, String title, boolean multiSelect,
                                                      boolean fileMustExist, Object reserved) {
        throw notAvailable("createWindowsFileDialogMulti");
    }

    public static void drawScreenPolygon(int[] xPoints, int[] yPoints) {
        throw notAvailable("drawScreenPolygon");
    }

    public static void copyPrivateEventData(MouseEvent source, MouseEvent destination) {
        throw notAvailable("copyPrivateEventData");
    }

    public static boolean winClipboardHasText() {
        throw notAvailable("winClipboardHasText");
    }

    /** The caret blink rate in milliseconds; the native layer cannot be asked, so the default. */
    public static int getCaretBlinkRate() {
        return DEFAULT_CARET_BLINK_RATE;
    }

    /** The size of the frame when not maximized; here the frame's own size. */
    public static Dimension getRestoredSize(Frame frame) {
        return frame.getSize();
    }

    public static void setRestoredSize(Frame frame, Dimension size) {
        frame.setSize(size);
    }

    public static void setRestoredSize(Frame frame, int width, int height) {
        frame.setSize(width, height);
    }

    /** The location of the frame when not maximized; here the frame's own location. */
    public static Point getRestoredLocation(Frame frame) {
        return frame.getLocation();
    }

    public static void setRestoredLocation(Frame frame, Point location) {
        frame.setLocation(location);
    }

    public static void setRestoredLocation(Frame frame, int x, int y) {
        frame.setLocation(x, y);
    }
}
