package com.mathworks.mwswing.desk;

/**
 * Provides property values that are created lazily.
 */
public interface DTLazyPropertyProvider {
    /** 
     * Returns the lazy value for the specified property.
     * 
     * @param property The specified property
     * @return the value for the lazy property
     */
    public Object getLazyProperty(DTProperty property);
}
