// Stand-in for the maker's native-window library: a window that can give its native handle.
package com.mathworks.util;

/**
 * A window that knows its native window handle (0 when it has none).
 */
public interface HWndProvider {
    long getHWnd();
}
