// Stand-in for the maker's platform library: the listener for appearance changes.
package com.mathworks.util;

/**
 * Hears about changes of the platform appearance (theme, colour scheme).
 */
public interface PlatformInfoListener {
    void appearanceChanged(PlatformInfoEvent event);
}
