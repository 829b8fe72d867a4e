package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.ContrastingIcon;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class DTUtilities
{
    ///////////////////////////////////////////////////////////////////////
    //                Static methods used in multiple places             //
    ///////////////////////////////////////////////////////////////////////

    /**
     * Static method to format a desktop panel's title.
     *
     * @param title - The title that is to be constrained
     * @param maxChars - A <em>rough</em> estimate of the maximum number of characters desired.
     * @return The title truncated as necessary and with ellipsis.
     */
    static String constrainTitle(String title, int maxChars) {
        // Example: a 30-char title with maxChars 24 becomes its first 21 chars plus "...", 24 in
        // all. For maxChars below 3 the result is just "...", which exceeds maxChars.
        if (title.length() > maxChars) {
            title = ((maxChars >= 3) ? title.substring(0, maxChars - 3) : "")
                    + "...";
        }
        return title;
    }

    /**
     * Static method to format a desktop panel's title.
     *
     * @param title - The title that is to be constrained
     * @return The title truncated as necessary and with ellipsis.
     */
    static String constrainTitle(String title) {
        return constrainTitle(title, 24);
    }

    /**
     * Utility for registering keyboard inputs that should be ignored
     *
     * @param blockComp - The component that accepts the inputs.
     * @param blockThese - Key strokes to be ignored.
     */
    static void blockKeyboardInputs(JComponent blockComp, KeyStroke[] blockThese) {
        // Only strokes already bound in the current map are overridden. The new map's parent is
        // the old map, so all other bindings keep working.
        InputMap im = blockComp.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        InputMap ignoreStrokes = null;
        for( KeyStroke aStroke : blockThese ) {
            if( im.get( aStroke ) != null ) {
                if( ignoreStrokes == null ) {
                    ignoreStrokes = new InputMap();
                }
                // Binding the stroke here hides the parent map's binding for it.
                ignoreStrokes.put( aStroke, "do nothing" );
            }
        }

        if( ignoreStrokes != null ) {
            ignoreStrokes.setParent( im );
            blockComp.setInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, ignoreStrokes );
        }
    }

  /**
   * Returns an icon that shows the given dark icon on light backgrounds and a white copy of it on
   * dark ones.
   */
  static Icon createContrastingIcon(ImageIcon icon) {
    return new ContrastingIcon(IconUtils.changeIconColor(icon, Color.WHITE), icon);
  }

  /**
   * Returns the temporary directory
   *
   * @return String of the temporary directory path
   */
  public static String getTempDirectory() {
    // Windows uses java.io.tmpdir and other platforms use the user's home directory. A trailing
    // separator is appended when missing, e.g. /home/u becomes /home/u/.
    String pathName = PlatformInfo.isWindows() ? System.getProperties().getProperty("java.io.tmpdir") : System.getProperties().getProperty("user.home");
    char cLast = System.getProperties().getProperty("file.separator").charAt(0);
    return (pathName.charAt(pathName.length() - 1) != cLast) ? pathName + cLast : pathName;
  }
  
    /**
     * Determines if there is at least one heavyweight container between this
     * component and the first parent that isn't a Window. In general, if you
     * are adding lightweights to the component then you will want to control
     * their z-order with the layer pane, which only works if there aren't any
     * heavyweights between the component and the Window.
     * 
     * @param comp - the component to be checked
     * @return true if there are uncrossed heavyweights
     */
    public static boolean hasHeavyNonWindowAncestor(Component comp)
    {
        boolean hasHeavy = false;
        // The loop stops at the first heavyweight or at the first Window. The Window itself is
        // never tested.
        while (comp != null && !(comp instanceof Window) && !hasHeavy) {
            hasHeavy = !comp.isLightweight();
            comp = comp.getParent();
        }
        return hasHeavy;
    }

  /**
   * enum used for Curvature and Axis
   */
  enum Curvature{CONVEX, CONCAVE}
  enum Axis{X_AXIS, Y_AXIS}
  
  /**
   * Static method to paint a gradient on the specified graphics context.
   * @param g2d Graphics context for the background
   * @param bounds Bounds of the fill area
   * @param baseColor Color within the gradient
   * @param axis Axis of slope 
   * @param curvature Direction of curvature
   */
  static void drawGradientBackground(Graphics2D g2d, Rectangle bounds, Color baseColor, Axis axis, Curvature curvature) {

    Color light = getGradientLight(baseColor);
    Color dark = getGradientDark(baseColor);
    GradientPaint glassPaint;
    // The gradient is cyclic, so the pattern repeats beyond the bounds. CONVEX runs light to dark
    // along the axis and CONCAVE reverses it.
    if (axis == Axis.Y_AXIS) {
      Color color1 = (curvature == Curvature.CONVEX) ? light : dark;
      Color color2 = (curvature == Curvature.CONVEX) ? dark : light;
      glassPaint = new GradientPaint(0, bounds.y, color1,
                                     0, bounds.y + bounds.height, color2, true);
     }
    else {
      Color color1 = (curvature == Curvature.CONVEX) ? light : dark;
      Color color2 = (curvature == Curvature.CONVEX) ? dark : light;
      glassPaint = new GradientPaint(bounds.x, 0, color1,
                                     bounds.x + bounds.width, 0, color2,  true);
     }
    // The caller's paint is restored so the graphics context is left unchanged.
    Paint savePaint = g2d.getPaint();
    g2d.setPaint(glassPaint);
    g2d.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    g2d.setPaint(savePaint);
  }

  static void drawEnds(Graphics g, Rectangle bounds, Axis axis) {

  
    final int dx = bounds.x, dy = bounds.y;
    int cx = dx, cy = dy;
    int cw = bounds.width, cr = dx + cw;
    int ch = bounds.height, cb = dy + ch;
    
    // A half-transparent white line goes on the leading edge (left for Y_AXIS, top otherwise). A
    // faint black line goes on the trailing edge, one pixel inside so it stays within the bounds.
    g.setColor(new Color(255, 255, 255, 127));
    if (axis == Axis.Y_AXIS) {
      g.drawLine(cx, cy, cx, cb);
    }
    else {
      g.drawLine(cx, cy, cr, cy);
    }
    g.setColor(new Color(0, 0, 0, 47));
    if (axis == Axis.Y_AXIS) {
      g.drawLine(cr - 1, cy, cr - 1, cb);
    }
    else {
      g.drawLine(cx, cb - 1, cr, cb - 1);
    }
  }
  
  /**
   * Utility to generate the light variant of the color for gradient fill.
   * @param baseColor Base color of the fill
   * @return Light variant of the color
   */
  static Color getGradientLight(Color baseColor) {

    float[] hsb = Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), 
                                 baseColor.getBlue(), null);
    // for highly saturated colors or ones that are dark, enforce a "fade"
    if ((hsb[1] > 0.5f) || (hsb[2] < 0.65f)) {
      return fade(baseColor);
    }
    // otherwise gradient in brightness only
    // increase brightness, capped at full brightness
    hsb[2] = hsb[2] * 1.25f;
    if (hsb[2] > 1.0f) {
      hsb[2] = 1.0f;
    }
    return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
  }
  
  /**
   * Utility to generate the dark variant of the color for gradient fill.
   * @param baseColor Base color of the fill
   * @return Dark variant of the color
   */
  static Color getGradientDark(Color baseColor) {

    float[] hsb = Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), 
                                 baseColor.getBlue(), null);
    // for low saturated colors, just decrease brightness
    if (hsb[1] < 0.2f) {
      hsb[2] = hsb[2] * 0.85f;
      return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }
    // for highly saturated colors or ones that are dark, return base color
    if ((hsb[1] > 0.5f) || (hsb[2] < 0.65f)) {
      return baseColor;
    }
    // otherwise "intensify" the color
    return intensify(baseColor);
  }
  
  /**
   * A single-entry cache of the last input and its result. It is unsynchronized static state
   * shared by all callers.
   */
  private static Color sLastColorToFade;
  private static Color sLastFadedColor;
  
  /**
   * <em>Fade</em> a color from partial saturation towards pure white.
   * 
   * @param baseColor
   *            Base color
   * @return The faded version of the color.
   */
  public static Color fade(Color baseColor) {
    // baseColor must be non-null, since equals is called on it.
    if (!baseColor.equals(sLastColorToFade)) {
      sLastColorToFade = baseColor;
      final float[] hsb = Color.RGBtoHSB(baseColor.getRed(), baseColor
          .getGreen(), baseColor.getBlue(), null);
      // Saturation is capped at 0.4 and brightness raised to at least 0.75. For example, HSB (h,
      // 0.9, 0.5) becomes (h, 0.4, 0.75).
      if (hsb[1] >= 0.4f)
        hsb[1] = 0.4f;
      if (hsb[2] < 0.75f)
        hsb[2] = 0.75f;
      sLastFadedColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }
    return sLastFadedColor;
  }
  
  private static Color sLastColorToIntensify;
  private static Color sLastIntensifiedColor;
  
  /**
   * <em>Intensify</em> a color. For low-saturated colors, intensification
   * means reducing the brightness. For other colors, intensification means
   * reducing the <code>SATURATION</code> distance to the
   * <code>fully-saturated</code> state.
   * 
   * @param baseColor
   *            Base color.
   * @return Color intensified from the provided color.
   */
  public static Color intensify(Color baseColor) {
    if (!baseColor.equals(sLastColorToIntensify)) {
      sLastColorToIntensify = baseColor;
      final float[] hsb = Color.RGBtoHSB(baseColor.getRed(), baseColor
          .getGreen(), baseColor.getBlue(), null);
      // Example: saturation 0.05 with brightness 0.8 becomes brightness 0.6. Saturation 0.3 with
      // brightness 0.9 becomes 0.6 and 0.75.
      if (hsb[1] < 0.1f) {
        // low saturation - just reduce the brightness
        hsb[2] *= 0.75;
      } else {
        if (hsb[1] < 0.6f)
          hsb[1] = 0.6f;
        if (hsb[2] > 0.75f)
          hsb[2] = 0.75f;
      }

      sLastIntensifiedColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }
    return sLastIntensifiedColor;
  }
}
