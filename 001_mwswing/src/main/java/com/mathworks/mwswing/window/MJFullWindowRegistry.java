package com.mathworks.mwswing.window;

import com.mathworks.mwswing.MacFullScreenUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds the full windows of the application: the MJFrame, MJDialog and MJWindow instances, which
 * register when they are made (or realized) and unregister when they are disposed. On the Mac a
 * window is allowed to go full screen when it is first registered. Windows are held weakly, so a
 * window that is never disposed does not stay reachable through the registry.
 */
public class MJFullWindowRegistry {
    private static final Map<Window, Boolean> sWindows = new WeakHashMap<Window, Boolean>();

    private MJFullWindowRegistry() {
    }

    /**
     * Registering a window that is already registered does nothing.
     */
    public static synchronized void register(Window window) {
        if (sWindows.put(window, Boolean.TRUE) == null && PlatformInfo.isMacintosh()) {
            MacFullScreenUtils.enableMacFullScreen(window);
        }
    }

    public static synchronized void unregister(Window window) {
        sWindows.remove(window);
    }
}
