package com.mathworks.mwswing.window;

import com.mathworks.mwswing.MacFullScreenUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Window;

/**
 * Where the full windows of the application (the MJFrame, MJDialog and MJWindow instances)
 * register when they are made (or realized) and unregister when they are disposed. On the Mac a
 * registered window is allowed to go full screen. Nothing is kept.
 */
public class MJFullWindowRegistry {
    private MJFullWindowRegistry() {
    }

    public static void register(Window window) {
        if (PlatformInfo.isMacintosh()) {
            MacFullScreenUtils.enableMacFullScreen(window);
        }
    }

    public static void unregister(Window window) {
    }
}
