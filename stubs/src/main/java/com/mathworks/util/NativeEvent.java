// Stand-in for the maker's native-window library: an event posted by native window code. No
// native code runs on this platform, so no such event is ever posted.
package com.mathworks.util;

/**
 * An AWT event that carries a native window message.
 */
public interface NativeEvent {

    /** The message for a mouse press on a frame's native title bar. */
    int JM_FRAMEPRESSED = 1;

    int getNativeMessage();
}
