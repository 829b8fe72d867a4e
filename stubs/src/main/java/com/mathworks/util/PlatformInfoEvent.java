// Stand-in for the maker's platform library: the event sent to PlatformInfoListeners when the
// desktop appearance changes.
package com.mathworks.util;

/**
 * Tells listeners that the platform appearance changed; the type says which change.
 */
public class PlatformInfoEvent {
    private final int fType;

    public PlatformInfoEvent(int type) {
        fType = type;
    }

    public int getType() {
        return fType;
    }
}
