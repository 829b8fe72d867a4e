/*
 * Checks ColorUtils against fixed AWT colours, including a null argument, which is expected to
 * count as not contrasting.
 */
package com.mathworks.mwswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

public class ColorUtilsTest
{
    @Test
    public void contrastAndDarknessFollowRealColours()
    {
        assertTrue(ColorUtils.isDark(Color.darkGray));
        assertFalse(ColorUtils.isDark(Color.blue));
        assertEquals(Color.white, ColorUtils.getBlackOrWhiteContrasting(Color.black));
        assertTrue(ColorUtils.areContrasting(Color.black, Color.white));
        assertFalse(ColorUtils.areContrasting(Color.gray, new Color(150, 150, 150)));
        assertFalse(ColorUtils.areContrasting(null, Color.white));
    }

    @Test
    public void schemeConversionKeepsBrightnessAndTakesHue()
    {
        // Color.gray is (128, 128, 128), so the expected result is (128, 0, 0): the hue of red,
        // with its HSB brightness, the largest component, still 128.
        Color c = ColorUtils.convertToCurrentColorScheme(Color.gray, Color.red);
        assertEquals(Color.gray.getRed(), c.getRed());
        assertEquals(0, c.getGreen());
        assertEquals(0, c.getBlue());
    }
}
