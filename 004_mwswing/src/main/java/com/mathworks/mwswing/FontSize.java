package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import org.apache.commons.lang.Validate;

/**
 * This class is used to encapsulate the screen-specific font-size mapping for
 * MATLAB fontsize displays and Java fontsizes used internally by MJComponents.
 */
public final class FontSize 
{

    private static final float JAVA_DPI = 72f;
    /**
     * Headless sessions have no screen to query and use 96 DPI.
     */
    private final static float SCREEN_DPI = GraphicsEnvironment.isHeadless() ? 96 : getScreenDPI();
    
    private static float getScreenDPI()
    {
        float screenDPI = PlatformInfo.getVirtualScreenDPI();
        
        if (PlatformInfo.isLinux()) {
            // On Linux the screen DPI used for point sizes is capped at 96
            screenDPI = Math.min(screenDPI, 96f);
        }
        
        return screenDPI;
    }
    
    /**
     * Must stay declared after SCREEN_DPI. Static fields initialize in textual order, so placed
     * above it this would copy 0.
     */
    private static float sScreenDpi = SCREEN_DPI;
    private final int fDisplaySize;
    private final int fJavaSize;

    /**
     * Create a new instance of FontSize given a fontsize expressed in MATLAB point sizes on the screen.
     * @param displaySize Desired fontsize in screen point sizes.
     * @return New instance of FontSize corresponding to requested screen fontsize or <code>null</code> if
     *         <code>displaySize</code> is not a number greater than zero.
     */
    public static FontSize createFromPointSize(String displaySize) {
        try {
            Float parsed = Float.parseFloat(displaySize.trim());
            // Written as a negated test so that NaN, zero and negative values all return null.
            if (!(parsed > 0)) {
                return null;
            }
            return createFromPointSize(Math.max(1, Math.round(parsed)));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Create a new instance of FontSize given a fontsize expressed in MATLAB point sizes on the screen.
     * @param displaySize Desired fontsize in screen point sizes.
     * @return New instance of FontSize corresponding to requested screen fontsize.
     */
    public static FontSize createFromPointSize(int displaySize) {
        Validate.isTrue(displaySize > 0, "'pointSize' must be greater than zero: " + displaySize);

        // Point size to Java size scales by screen DPI over 72. At 96 DPI, 12 points gives 16.
        return new FontSize((displaySize * (sScreenDpi/JAVA_DPI)), displaySize);
    }

    /**
     * Create a new instance of FontSize given a Java fontsize.
     * @param javaFont Desired fontsize as used internally in MJComponents.
     * @return New instance of FontSize corresponding to requested Java fontsize.
     */
    public static FontSize createFromJavaFont(java.awt.Font javaFont) {
        Validate.notNull(javaFont, "'javaFont' cannot be null");

        // Inverse of the point conversion. At 96 DPI a Java size of 16 gives display size 12.
        return new FontSize(javaFont.getSize(), (javaFont.getSize() * JAVA_DPI) / sScreenDpi);
    }

    /**
     * Get the fontsize to be used internally by MJComponents of this FontSize.
     * @return Java fontsize corresponding to fontsize maintained of this instance.
     */
    public int getJavaSize() {
        return fJavaSize;
    }
    
    public String getDisplaySize() {
        return String.valueOf(fDisplaySize);
    }

    public int getDisplaySizeAsInt() {
        return fDisplaySize;
    }

    /**
     * Equality and hashing use only the Java size, so instances that differ only in display size
     * compare equal.
     */
    @Override
    public int hashCode() {
        return getJavaSize();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FontSize && ((FontSize)o).getJavaSize() == getJavaSize();
    }

    @Override
    public String toString() {
        return getDisplaySize();
    }

    /**
     * Both sizes are rounded to the nearest integer.
     */
    private FontSize(float javaSize, float displaySize) {
        fDisplaySize = Math.round(displaySize);
        fJavaSize = Math.round(javaSize);
    }
    
    private static void setScreenDpi(int dpi) 
    {
        sScreenDpi = dpi;
    }
}
