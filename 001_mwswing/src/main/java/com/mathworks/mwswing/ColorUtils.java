package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Static color helpers for selection, contrast and heading colors. The private constructor blocks
 * instantiation.
 */
public final class ColorUtils
{
    
    /**
     * @return color of text of component selected on Windows.  The color is Java default on OSX. 
     */
    public static Color getSelectionForegroundColor()
    {
        // On the Mac the platform system color is used. Elsewhere the color comes from the current
        // look and feel's "textHighlightText" key.
        return PlatformInfo.isMacintosh() ? SystemColor.textHighlightText : UIManager.getColor("textHighlightText");
    }
    
    /**
     * @return background color of selected component.  The color is Java default on OSX. 
     */
    public static Color getSelectionBackgroundColor()
    {
        return PlatformInfo.isMacintosh() ? SystemColor.textHighlight : UIManager.getColor("textHighlight");
    }
    
    /**
     * @param component
     * @return unfocused version of foreground color for use in table and list cell renderers
     */
    public static Color getUnfocusedSelectionForegroundColor(final Component component)
    {
        // The component's own foreground is kept unless it sits too close to the unfocused
        // selection background.
        Color unfocusedForeground = component.getForeground();
        final Color unfocusedBackground = getUnfocusedSelectionBackgroundColor(component);
        if (!areContrasting(unfocusedForeground, unfocusedBackground)) {
            // The fallback is black or white, picked by the background's HSB brightness.
            unfocusedForeground = getBlackOrWhiteContrasting(unfocusedBackground);
        }
        return unfocusedForeground;
    }
    
    /**
     * Determines the gray used for unfocused but selected items in tables and lists.
     * 
     * @param component
     * @return unfocused version of background color for use in table and list cell renderers
     */
    public static Color getUnfocusedSelectionBackgroundColor(final Component component)
    {
        // The default is the control color. It is replaced only when it is too close to the
        // component's own background.
        Color back = PlatformInfo.isMacintosh() ? SystemColor.controlHighlight : UIManager.getColor("control");
        final Color componentBackground = component.getBackground();
        // A squared RGB distance of 1000 is the limit here. For example, white against
        // (240,240,240) gives 3*15*15 = 675, so a new gray is derived from the component
        // background.
        if (!areBackgroundsContrasting(back, componentBackground)) {
            final float[] hsbValues = Color.RGBtoHSB(componentBackground.getRed(),
                                                     componentBackground.getGreen(),
                                                     componentBackground.getBlue(),
                                                     null);
            // Very dark backgrounds (brightness under 0.25) are lifted to mid brightness 0.5.
            // Others are scaled down, so brightness 1.0 becomes 0.67.
            if (hsbValues[2] < .25f) {
                hsbValues[2] = .5f;
            } else {
                // otherwise make slightly darker
                hsbValues[2] *= .67f;
            }
            back = Color.getHSBColor(hsbValues[0], hsbValues[1], hsbValues[2]);
        }
        return back;
    }
    
    /**
     * @param color
     * @return true if color is "dark"
     */
    public static boolean isDark(final Color color)
    {
        // HSB brightness is the largest channel divided by 255. Pure blue (0,0,255) therefore has
        // brightness 1.0 and is not dark.
        return Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null)[2] < 0.5f;
    }
    
    /**
     * @param color1
     * @param color2
     * @return true if color1 contrasts with color2, false if they are identical
     */
    public static boolean areContrasting(final Color color1, final Color color2)
    {
        // 12288 equals 3*64*64. A difference of 64 in every channel is still not enough, because
        // the test is strict.
        return areColorsContrasting(color1, color2, 12288);
    }
    
    public static boolean areBackgroundsContrasting(final Color color1, final Color color2)
    {
        // this apparently isn't a perceptual measure
        return areColorsContrasting(color1, color2, 1000);
    }
    
    private static boolean areColorsContrasting(final Color color1, final Color color2, final int deltaThreshold)
    {
        // A null on either side counts as not contrasting.
        if (color1 == null || color2 == null) {
            return false;
        }
        // squared Euclidean distance in RGB space
        final int e1 = color1.getRed() - color2.getRed();
        final int e2 = color1.getGreen() - color2.getGreen();
        final int e3 = color1.getBlue() - color2.getBlue();
        
        // Each channel difference is within -255..255, so the sum is at most 195075 and fits in an
        // int.
        final int deltaSquared = e1*e1 + e2*e2 + e3*e3;
        return deltaSquared > deltaThreshold;
    }
    
    /**
     * @param color
     * @return a color that has good contrast with the input color
     */
    public static Color getBlackOrWhiteContrasting(final Color color)
    {
        return isDark(color) ? Color.white : Color.black;
    }
    
    public static Color getDarkenedHeadingForeground(final JComponent component)
    {
        final Color background = component.getBackground();
        Color text = null;
        // A background with every channel under 50 counts as near-black and gets white heading
        // text.
        if (background.getRed() < 50 && background.getGreen() < 50 && background.getBlue() < 50) {
            text = Color.white;
        } else {
            text = component.getForeground();
            
        }
        return text;
    }
    
    public static Color getDarkenedHeadingBackground(final JComponent component)
    {
        final Color background = component.getBackground();
        Color headerBackground = null;
        if (background.getRed() < 50 && background.getGreen() < 50 && background.getBlue() < 50) {
            // Near-black backgrounds are lightened. All others are darkened to 7/8.
            headerBackground = background.brighter();
        } else {
            // The multiply happens before the integer divide, so 255 becomes 223 and 200 becomes
            // 175.
            final int red = background.getRed()*7/8;
            final int green = background.getGreen()*7/8;
            final int blue = background.getBlue()*7/8;
            headerBackground = new Color(red, green, blue);
        }
        return headerBackground;
    }

    public static Color convertToCurrentColorScheme(final Color original, final Color scheme)
    {
        final float[] origHsb = Color.RGBtoHSB(original.getRed(), original.getGreen(), original.getBlue(), null);
        final float[] schemeHsb = Color.RGBtoHSB(scheme.getRed(), scheme.getGreen(), scheme.getBlue(), null);
        // The result keeps the original's brightness and takes the scheme's hue and saturation.
        // For example, a mid-gray original with a red scheme gives a red of the gray's brightness.
        final int newColorRgb = Color.HSBtoRGB(schemeHsb[0], schemeHsb[1], origHsb[2]);
        // Alpha is not carried over, so the result is always opaque.
        return new Color(newColorRgb);
    }
    
    private ColorUtils()
    {
    }
}
