// Stand-in for the maker's platform library: the event sent to PlatformInfoListeners when the
// desktop appearance changes.
package com.mathworks.util;

/**
 * Tells listeners that the platform appearance changed.
 */
public class PlatformInfoEvent {
    public PlatformInfoEvent(int type) {
    }
}
