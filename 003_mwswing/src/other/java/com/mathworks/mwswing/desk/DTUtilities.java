package com.mathworks.mwswing.desk;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A place for static routines needed by various classes in this package.
 * @see #fade
 * @see #intensify
 */
public class DTUtilities
{
    /**
     * One-entry caches, shared by all callers and not synchronized.
     */
    private static Color sLastColorToFade;
    private static Color sLastFadedColor;

    private static Color sLastColorToIntensify;
    private static Color sLastIntensifiedColor;

    /**
     * Truncate title if needed so that it has at most the maximum
     * number of displayable characters
     *
     * @param title Title to check.
     * @param maxLength Maximum number of displayable characters.
     * @return Constrained title (with "..." if needed), or original title.
     */
    static String constrainTitle(String title, int maxLength)
    {

        if (title.length() > maxLength) {
            // Truncate title if needed.
            String cstrTitle;
            // For example, a title of 30 characters with maxLength 10 keeps its first 7 characters
            // plus "...". When maxLength is below 3, the result is "..." alone.
            if (maxLength >= 3) {
                cstrTitle = title.substring(0, maxLength - 3);
            } else {
                cstrTitle = "";
            }
            title = cstrTitle + "...";
        }
        return title;
    }

    /** Check title and truncate it to default maximum number of
     * characters if needed.
     * @param title Title to check.
     * @return Constrained title, or original title.
     */
    static String constrainTitle(String title)
    {
        return constrainTitle(title, 24);
    }

    /**
     * Add no-op action(s) for a given set of keystrokes so they are
     * blocked from escaping down the focused component chain.
     * @param component the Component to add
     * @param strokes an array of <code>KeyStroke</code> objects
     * represent keystrokes to be blocked
     */
    static void blockKeyboardInputs(JComponent component, KeyStroke[] strokes)
    {
        // These bindings fire while focus is anywhere inside the component.
        final InputMap iMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        InputMap inputMap = null;
        for (int i = 0; i < strokes.length; i++) {
            final Object action = iMap.get(strokes[i]);
            // Only strokes that already have a binding are overridden. If none do, the component's
            // input map is left unchanged.
            if (action != null) {
                if (inputMap == null) {
                    inputMap = new InputMap();
                }
                inputMap.put(strokes[i],  "do nothing");
            }
        }

        if (inputMap != null) {
            // Chaining the old map as parent keeps every other binding working. "do nothing"
            // shadows the parent's binding for the blocked strokes.
            inputMap.setParent(iMap);
            component.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
        }
    }

    /**
     * @return the temporary directory path, ending with the file separator character.
     */
    static String getTempDirectory()
    {
        String homeDir;
        // Windows uses the temp directory and other platforms use the user's home directory.
        if (PlatformInfo.isWindows()) {
            homeDir =  System.getProperties().getProperty("java.io.tmpdir");
        } else {
            homeDir =  System.getProperties().getProperty("user.home");
        }

        char fileSeparator = System.getProperties().getProperty(
                                 "file.separator").charAt(0);
        // Appends the separator only when it is missing, e.g. "/home/u" becomes "/home/u/".
        if (homeDir.charAt(homeDir.length()-1) != fileSeparator) {
            homeDir += fileSeparator;
        }
        return homeDir;
    }

    /**
     * Return whether a given <code>Component</code> or one of its non-<code>Window</code>
     * ancestors is heavy-weight.
     * @param cp the <code>Component</code> to check.
     * @return <code>true</code> if the <code>Component</code> or one of its ancestors below
     *              the enclosing <code>Window</code> is a heavy-weight component,
     *         <code>false</code> otherwise.
     */
    public static boolean hasHeavyNonWindowAncestor(Component cp)
    {
        boolean hasHeavyNonWindowParent = false;
        // Stops at the first Window or the first heavy-weight component. The Window itself is
        // never checked.
        while (cp != null && !(cp instanceof Window) && !hasHeavyNonWindowParent) {
            hasHeavyNonWindowParent = !cp.isLightweight();
            cp = cp.getParent();
        }
        return hasHeavyNonWindowParent;
    }   //hasHeavyNonWindowAncestor()

    enum Curvature {CONVEX, CONCAVE};
    enum Axis {X_AXIS, Y_AXIS};
    /**
     * Draw a gradient to fill a given rectangle
     */
    static void drawGradientBackground(Graphics2D g,
                                       Rectangle fillArea,
                                       Color cp,
                                       Axis axis,
                                       Curvature curve)
    {
        final Color gradientLight = getGradientLight(cp);
        final Color gradientDark = getGradientDark(cp);

        GradientPaint gradient = null;
        if (axis == Axis.Y_AXIS) {
            // vertical gradient
            final Color topColor = (curve == Curvature.CONVEX) ? gradientLight : gradientDark;
            final Color bottomColor = (curve == Curvature.CONVEX) ? gradientDark : gradientLight;
            // The gradient spans the fill area along one axis and repeats cyclically outside that
            // range.
            gradient = new GradientPaint(0, fillArea.y, topColor,
                                         0, fillArea.y + fillArea.height, bottomColor,
                                         true);
        } else {
            // Horizontal gradient
            final Color leftColor = (curve == Curvature.CONVEX) ? gradientLight : gradientDark;
            final Color rightColor = (curve == Curvature.CONVEX) ? gradientDark : gradientLight;
            gradient = new GradientPaint(fillArea.x, 0, leftColor,
                                         fillArea.x + fillArea.width, 0, rightColor,
                                         true);
        }
        // The caller's paint is restored so its Graphics state is unchanged.
        final Paint oldPaint = g.getPaint();
        g.setPaint(gradient);
        g.fillRect(fillArea.x, fillArea.y, fillArea.width, fillArea.height);
        g.setPaint(oldPaint);
    }

    /**
     * Draw lines around the 'ends' of a given rectangle.
     */
    static void drawEnds(Graphics g, Rectangle fillArea, Axis axis)
    {
        // A half-transparent white line marks the leading edge. A faint black line marks the
        // trailing edge at end-1, so it falls inside the rectangle.
        g.setColor(new Color(255, 255, 255, 127));
        final int endX = fillArea.x + fillArea.width;
        final int endY = fillArea.y + fillArea.height;
        if (axis == Axis.Y_AXIS) {
            // vertical lines
            g.drawLine(fillArea.x, fillArea.y, fillArea.x, endY);
        } else {
            g.drawLine(fillArea.x, fillArea.y, endX, fillArea.y);
        }

        g.setColor(new Color(0, 0, 0, 47));
        if (axis == Axis.Y_AXIS) {
            g.drawLine(endX - 1, fillArea.y, endX - 1, endY);
        } else {
            g.drawLine(fillArea.x, endY - 1, endX, endY - 1);
        }
    }

    static Color getGradientLight(Color cp)
    {
        float[] hsb = Color.RGBtoHSB(cp.getRed(), cp.getGreen(), cp.getBlue(), null);
        // Saturated or dark colors are faded instead of brightened. Otherwise brightness is scaled
        // by 1.25 and capped, e.g. 0.9 becomes 1.125 and then 1.0.
        if ((hsb[1] > 0.5f) || (hsb[2] < 0.65f) ) {
            // it's probably too saturated if saturation is greater than 0.5
            // or too dark (brightness < 0.65)
            return fade(cp);
        } else {
            hsb[2] = hsb[2] * 1.25f;
            if (hsb[2] > 1.0f) {
                hsb[2] = 1.0f;
            }
            return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        }
    }

    static Color getGradientDark(Color cp)
    {
        float[] hsb = Color.RGBtoHSB(cp.getRed(), cp.getGreen(), cp.getBlue(), null);
        // For near-grey colors, brightness drops by 15%, e.g. 0.8 becomes 0.68.
        if (hsb[1] < .2f) {
            hsb[2] = hsb[2] * 0.85f;
            return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        } else if ((hsb[1] > 0.5f) || (hsb[2] < .65f)) {
            // it's probably too saturated
            // or too dark
            return cp;
        } else {
            return intensify(cp);
        }
    }

    //  Returns a less saturated, brighter version of the color, cached for the last input
    static Color fade(Color cp)
    {
        // The cache holds only the last input, so alternating between two colors recomputes on
        // every call.
        if (cp.equals(sLastColorToFade)) {
            // gradient cache with last color
        } else {
            sLastColorToFade = cp;
            // cap saturation at 0.4
            // & minimum brightness at 0.75
            float[] hsb = Color.RGBtoHSB(cp.getRed(), cp.getGreen(), cp.getBlue(), null);
            // For example, saturation 0.9 and brightness 0.5 become 0.4 and 0.75.
            if (hsb[1] >= 0.4f) {
                hsb[1] = 0.4f;
            }
            if (hsb[2] < 0.75f) {
                hsb[2] = 0.75f;
            }
            sLastFadedColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        }
        return sLastFadedColor;
    }

    // Returns a more saturated, darker version of the color, cached for the last input
    static Color intensify(Color cp)
    {
        if (cp.equals(sLastColorToIntensify)) {
            // gradient cache with last color
        } else {
            sLastColorToIntensify = cp;
            float[] hsb = Color.RGBtoHSB(cp.getRed(), cp.getGreen(), cp.getBlue(), null);
            // Nearly grey colors only darken by 25%. Other colors get saturation of at least 0.6
            // and brightness of at most 0.75.
            if (hsb[1] < .1f) {
                hsb[2] = hsb[2] * .75f;
            } else {
                if (hsb[1] < 0.60f) {
                    hsb[1] = 0.60f;
                }
                if (hsb[2] > 0.75f) {
                    hsb[2] = 0.75f;
                }
            }
            sLastIntensifiedColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        }

        return sLastIntensifiedColor;
    }
}
