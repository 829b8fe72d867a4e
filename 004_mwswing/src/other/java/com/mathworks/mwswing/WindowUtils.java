package com.mathworks.mwswing;

import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Window related utilities, in particular positioning of windows and text popups
 * across multiple screens.
 */
public final class WindowUtils
{
    /**
     * Gap kept from the screen edges when placing windows; popup placement uses 0.
     */
    private static final int DEFAULT_MARGIN = 10;
    /**
     * Every screen query in this class goes through this provider, so replacing it changes results
     * for all callers.
     */
    private static ScreenInformationProvider sGraphicsEnvironment = SystemGraphicsEnvironment.getInstance();

    private WindowUtils()
    {
    }

    public static void setGraphicsEnvironment(final ScreenInformationProvider graphicsEnvironment)
    {
        if (graphicsEnvironment == null)
        {
            throw new IllegalArgumentException("Graphics Environment cannot be null.");
        }

        sGraphicsEnvironment = graphicsEnvironment;
    }

    /**
     * Assigns the provided window location that places it in the center of the screen.
     *
     * @param window The window whose position is to be set.
     */
    public static void centerWindowOnScreen(final Window window)
    {
        if (window == null)
        {
            throw new IllegalArgumentException("'window' must not be null");
        }

        window.setLocationRelativeTo(null);
    }

    /**
     * Assigns the provided window location that places it over the center of a
     * specified parent window. If the parent window is not showing, then the given
     * window is centered on the screen. If part of the window is now off-screen, then
     * it is moved back onto the screen.
     *
     * @param window The window whose position is to be set.
     */
    public static void centerWindowOnParent(final Window window)
    {
        if (window == null)
        {
            throw new IllegalArgumentException("'window' must not be null");
        }

        // A null parent window results in the given window being centered on the screen.
        window.setLocationRelativeTo(window.getParent());

        // The child may be off screen, so move it back on.
        ensureOnScreen(window);
    }

    /**
     * Places the provided window underneath the title bar of the the parent window.
     *
     * @param parent The parent window to position underneath.
     * @param child The window to position.
     */
    public static void positionUnderneathParentTitle(final Window parent, final Window child)
    {
        if (parent != null && parent.isShowing())
        {
            // The child, placed at the parent's top-left, must fit within the default screen's
            // width and height. Otherwise it is centered on the parent and then pulled onto the
            // screen.
            final Point p = parent.getLocationOnScreen();
            final int titleHeight = sGraphicsEnvironment.getActiveTitleBarHeight();

            // Does the child fit on screen when placed underneath the parent title?
            final Rectangle childBounds = child.getBounds();
            final Rectangle screenBounds = getScreenBounds();
            if (childBounds.height + p.y <= screenBounds.height && childBounds.width + p.x <= screenBounds.width)
            {
                child.setLocation(p.x, p.y + titleHeight);
            }
            else
            {
                centerWindowOnParent(child);
            }
        }
        else
        {
            // A null or hidden parent makes setLocationRelativeTo center the child on the screen.
            // child must be non-null in both branches.
            child.setLocationRelativeTo(parent);
        }
    }

    /**
     * When creating a popup over a JTextComponent, if you cannot show it at the preferred
     * location above or below then this defines whether the layout engine at least prefers to
     * show the popup above or below the text.
     */
    public static enum TextPopupLocation { BELOW_PREFERRED, ABOVE_PREFERRED };

    /**
     * Computes the bounds of a new component being placed inside a JTextComponent
     * @param preferredSize The size of the component we are wanting to fit in the text component
     * @param secondarySize The size of the component to use if <tt>preferredSize</tt> is too big to fit in the
     *                      monitor.
     * @param textComponent The JTextComponent we are wanting to render over
     * @param alternativeLocation When there is no room to render <tt>preferredSize</tt> in the "preferred"
     *                            location above or below the line, at least say which to prefer as an
     *                            alternative
     * @return The bounds that <tt>size</tt> component should have in screen coordinates.
     */
    public static Rectangle computeTextPopupBounds(final Dimension preferredSize,
                                                   final Dimension secondarySize,
                                                   final JTextComponent textComponent,
                                                   final TextPopupLocation alternativeLocation)
    {
        Point textPos;
        try
        {
            final Rectangle r = textComponent.modelToView(textComponent.getCaretPosition());
            // modelToView can return null before the component is laid out; the popup is then
            // anchored at the component's top-left corner.
            textPos = r == null ? new Point() : r.getLocation();
        }
        catch (BadLocationException ex)
        {
            Log.logException(ex);
            textPos = new Point();
        }

        SwingUtilities.convertPointToScreen(textPos, textComponent);
        // The font's full line height is used as the text height.
        final FontMetrics fontMetrics = textComponent.getFontMetrics(textComponent.getFont());

        return computeTextPopupBounds(preferredSize,
                                      secondarySize,
                                      textPos,
                                      fontMetrics.getHeight(),
                                      alternativeLocation);
    }

    public static Rectangle computeTextPopupBounds(final Dimension preferredSize,
                                                   final Dimension secondarySize,
                                                   final Point textPos,
                                                   final int textHeight,
                                                   final TextPopupLocation alternativeLocation)
    {
        final Rectangle screenBounds = getScreenBoundsWithOrNearestToPoint(textPos);
        return computeTextPopupBounds(screenBounds, preferredSize, secondarySize, textPos, textHeight, alternativeLocation);
    }

    /**
     * Returns true if bounds fit entirely on the screen containing or nearest to their location
     * @param bounds
     * @return If bounds fit entirely on a single screen.
     */
    public static boolean isEntirelyOnSingleScreen(final Rectangle bounds)
    {
        // The screen is chosen by the top-left corner, and the whole rectangle must fit within
        // that screen's inset bounds.
        final Point center = bounds.getLocation();
        final Rectangle screenBounds = getScreenBoundsWithOrNearestToPoint(center);
        return screenBounds.contains(bounds);
    }

    /**
     * Computes the bounds of a new component being placed inside a JTextComponent. It is left up to the calling
     * code to determine what "on screen" means.
     * @param legalScreenBounds The bounds of a screen that we must not deviate from. If the textPop is larger
     *                          than these bounds then sort out how to place it at the discretion of this method.
     * @param preferredSize The size of the component we are wanting to fit in the text component
     * @param secondarySize The size of the component to use if <tt>preferredSize</tt> is too big to fit in the
     *                      monitor.
     * @param textPos The location of the line of text in screen coordinates
     * @param textHeight The height of that line of text
     * @param alternativeLocation When there is no room to render <tt>preferredSize</tt> in the "preferred"
     *                            location above or below the line, at least say which to prefer as an
     *                            alternative
     * @return The bounds that <tt>size</tt> component should have in screen coordinates.
     */
     public static Rectangle computeTextPopupBounds(final Rectangle legalScreenBounds,
                                                   final Dimension preferredSize,
                                                   final Dimension secondarySize,
                                                   final Point textPos,
                                                   final int textHeight,
                                                   final TextPopupLocation alternativeLocation)
    {
        final int screenYStart = legalScreenBounds.y;
        final int screenYEnd = screenYStart + legalScreenBounds.height;
        // The text position is clamped into the legal vertical range first, so a caret scrolled
        // off the screen still yields a popup on it.
        final int yTextPos = Math.min(Math.max(legalScreenBounds.y, textPos.y), screenYEnd);

        // aboveYPos is the popup top if its bottom sits at the line's top; belowYPos is the popup
        // bottom if its top sits under the line. Example: screen y 0 to 1000, line at 900, height
        // 20, preferred height 300: above gives 600 and below gives 1220, so only above fits.
        final int aboveYPos = yTextPos - preferredSize.height;
        final int belowYPos = yTextPos + textHeight + preferredSize.height;

        final int secondaryAboveYPos = yTextPos - secondarySize.height;
        final int secondaryBelowYPos = yTextPos + textHeight + secondarySize.height;

        // First determine whether the preferred size fits above or below the text
        final boolean isAboveAvailable = aboveYPos >= screenYStart;
        final boolean isBelowAvailable = belowYPos <= screenYEnd;

        int cutOffHeight;
        int yLocation;

        // First the scenario where neither above or below will fit the entire preferred size
        if (alternativeLocation == TextPopupLocation.BELOW_PREFERRED && !isBelowAvailable && !isAboveAvailable && secondaryBelowYPos <= screenYEnd)
        { // The secondary size fits below, so use all the space down to the end of the screen
            cutOffHeight = screenYEnd - yTextPos - textHeight;
            yLocation = yTextPos + textHeight;
        }
        else if (alternativeLocation == TextPopupLocation.ABOVE_PREFERRED && !isBelowAvailable && !isAboveAvailable && secondaryAboveYPos >= screenYStart)
        {
            // The secondary size fits above, so use all the space up to the start of the screen
            cutOffHeight = yTextPos - screenYStart;
            yLocation = yTextPos - cutOffHeight;
        }
        else if (alternativeLocation == TextPopupLocation.BELOW_PREFERRED && isBelowAvailable || !isAboveAvailable)
        {
            // The preference is for below, and below does fit, or above does not fit.
            cutOffHeight = preferredSize.height;
            yLocation = yTextPos + textHeight;
        }
        else
        {
            // Above does fit
            cutOffHeight = preferredSize.height;
            yLocation = yTextPos - cutOffHeight;
        }

        final int screenXEnd = legalScreenBounds.x + legalScreenBounds.width;
        final int xLocation;
        // Overflowing the right edge aligns the popup's right edge with the screen's; otherwise
        // the left edge is clamped to the screen start. A popup wider than the screen ends up at
        // the left edge after ensureOnScreen.
        if (textPos.x + preferredSize.width > screenXEnd)
        {
            xLocation = screenXEnd - preferredSize.width;
        }
        else
        {
            xLocation = textPos.x < legalScreenBounds.x ? legalScreenBounds.x : textPos.x;
        }

        final Rectangle recommendedBounds = new Rectangle(xLocation, yLocation, preferredSize.width, cutOffHeight);
        // Margin 0, so the popup may touch the edges of the legal bounds.
        recommendedBounds.setLocation(ensureOnScreen(legalScreenBounds, recommendedBounds.getLocation(), recommendedBounds.getSize(), 0));
        return recommendedBounds;
    }

    /**
     * Assigns a location for the provided window that ensures that it is fully visible
     * onscreen.
     *
     * @param window The window whose position is to be set.
     */
    public static void ensureOnScreen(final Window window)
    {
        Point p = window.getLocation();
        // Uses the virtual bounds, so the window may still span several screens;
        // ensureOnSingleScreen restricts it to one.
        p = ensureOnScreen(p, window.getSize(), DEFAULT_MARGIN);
        window.setLocation(p.x, p.y);
    }

    /**
     * Assigns a location for the provided window that ensures that it is fully visible
     * onscreen and, additionally on a single screen.
     *
     * @param window The window whose position is to be set.
     */
    public static void ensureOnSingleScreen(final Window window)
    {
        final Rectangle bestScreenBounds = getScreenBoundsWithOrNearestToPoint(window.getLocation());
        Point p = ensureOnScreen(bestScreenBounds, window.getLocation(), window.getSize(), DEFAULT_MARGIN);
        window.setLocation(p.x, p.y);
    }

    public static Point ensureOnScreen(final Point location, final Dimension size, final int margin)
    {
        return ensureOnScreen(getVirtualScreenBounds(), location, size, margin);
    }

    /**
     * Modifies and returns the given location. The right and bottom checks run before the left and
     * top checks, so when the size plus margins exceeds the bounds, the top-left corner wins.
     * Example: bounds (0,0,1920,1040), margin 10, width 400 at x 1700: the right edge is 1910, so
     * x becomes 1510.
     */
    public static Point ensureOnScreen(final Rectangle bounds,
                                        final Point location, final Dimension size, final int margin)
    {
        final int rightEdge = bounds.x + bounds.width - margin;
        if (location.x + size.width > rightEdge)
        {
            location.x = rightEdge - size.width;
        }
        if (location.x < bounds.x + margin)
        {
            location.x = bounds.x + margin;
        }

        final int bottomEdge = bounds.y + bounds.height - margin;
        if (location.y + size.height > bottomEdge)
        {
            location.y = bottomEdge - size.height;
        }
        if (location.y < bounds.y + margin)
        {
            location.y = bounds.y + margin;
        }
        return location;
    }

    /**
     * Assigns a location for the provided window so that the upper edge of the title
     * bar is completely visible onscreen.
     *
     * @param window The window to position.
     */
    public static void ensureTitleOnScreen(final Window window)
    {
        Point p = window.getLocation();
        final Dimension size = window.getSize();
        final Rectangle screenBounds = getVirtualScreenBounds();

        p = ensureTitleInBounds(screenBounds, p, size, null);
        window.setLocation(p);
    }

    /**
     * Given the bounds of the visible area plus a point, move the position so that the
     * point is >= some minimum and <=bounds+minimum.
     *
     * @param bounds The bounds of the visible area.
     * @param p The starting point.
     * @param fsize Size of the window to be constrained.
     * @param minExported The minimum amount of the window to be exposed, defaults to 50x30.
     * @return The new point.
     */
    public static Point ensureTitleInBounds(final Rectangle bounds, final Point p, final Dimension fsize,
                                             Dimension minExported)
    {
        // Modifies and returns p. Horizontally, at least minExported.width pixels of the window
        // stay inside. Vertically, the top edge, where the title bar is, never lies above bounds.y
        // and stays at least minExported.height above the bottom. An axis is left unchanged when
        // the bounds are smaller than the minimum. Example: bounds x 0, window 800 wide at x -900:
        // -900 + 800 = -100 is below 50, so x becomes -750, leaving 50 pixels visible.
        if (minExported == null)
        {
            minExported = new Dimension(50, 30);
        }

        // Horizontal plane.
        if (bounds.width >= minExported.width)
        {
            final int rightEdge = bounds.x + bounds.width;
            if (p.x + minExported.width > rightEdge)
            {
                p.x = rightEdge - minExported.width;
            }
            else if (p.x + fsize.width < bounds.x + minExported.width)
            {
                p.x = bounds.x + minExported.width - fsize.width;
            }
        }

        // Vertical plane.
        if (bounds.height >= minExported.height)
        {
            if (p.y + minExported.height > bounds.y + bounds.height)
            {
                p.y = bounds.y + bounds.height - minExported.height;
            }
            else if (p.y < bounds.y)
            {
                p.y = bounds.y;
            }
        }

        return p;
    }

    /**
     * The bounds of the default screen device configuration, taking insets into account.
     */
    public static Rectangle getScreenBounds()
    {
        // Full screen size without insets, kept only when no default device or configuration is
        // available.
        Dimension screenSize = sGraphicsEnvironment.getScreenSize();
        Rectangle returnRect = new Rectangle(0, 0, screenSize.width, screenSize.height);

        final GraphicsDevice defaultScreen = sGraphicsEnvironment.getDefaultScreenDevice();
        if (defaultScreen != null)
        {
            final GraphicsConfiguration conf = defaultScreen.getDefaultConfiguration();
            if (conf != null)
            {
                returnRect = getInsetScreenBounds(conf);
            }

        }
        return returnRect;
    }

    /**
     * The union of the inset bounds of all screen configurations. Falls back to the
     * default screen bounds when there is a single screen or when the system property
     * "matlab.desktop.disableVirtualScreenBounds" is "true".
     */
    public static Rectangle getVirtualScreenBounds()
    {
        // equalsIgnoreCase returns false for an unset property, so the union is used by default.
        if ("true".equalsIgnoreCase(System.getProperty("matlab.desktop.disableVirtualScreenBounds")))
        {
            return WindowUtils.getScreenBounds();
        }

        final GraphicsDevice[] screenDevices = sGraphicsEnvironment.getScreenDevices();

        // With zero devices the loop below does nothing and an empty rectangle at the origin is
        // returned.
        if (screenDevices.length == 1)
        {
            return WindowUtils.getScreenBounds();
        }

        // Try to find a union between all of the screen devices.
        Rectangle screenBounds = new Rectangle();

        // Every configuration of every device is included, not only the default one, and each
        // contributes its inset bounds.
        for (final GraphicsDevice screenDevice : screenDevices)
        {
            final GraphicsConfiguration[] screenConfig = screenDevice.getConfigurations();
            for (final GraphicsConfiguration aScreenConfig : screenConfig)
            {
                final Rectangle bounds = getInsetScreenBounds(aScreenConfig);
                screenBounds = screenBounds.union(bounds);
            }
        }

        return screenBounds;
    }


    /**
     * Calculates the screen position of a popup window. The given point, relative to the
     * component, is converted to screen coordinates and moved so that a popup of the
     * given size lies on the screen containing or nearest to that point.
     */
    public static Point getPopupLocation(final Component c, final Dimension size, Point point)
    {
        // convertPointToScreen changes the caller's point in place, and ensureOnScreen changes it
        // again; the returned Point is that same object.
        SwingUtilities.convertPointToScreen(point, c);

        final Rectangle screenBounds = getScreenBoundsWithOrNearestToPoint(point);
        point = ensureOnScreen(screenBounds, point, size, 0);
        return point;
    }


    /**
     * Get the Window ancestor (or self) of the given Component
     * @param component
     * @return Window containing component.  If no Window ancestor exists, returns null.
     */
    public static Window getWindowForComponent(final Component component)
    {
        Window window = null;
        if (component == null)
        {
            // nothing to do
        }
        else if (component instanceof Window)
        {
            window = (Window) component;
        }
        else
        {
            window = SwingUtilities.getWindowAncestor(component);
        }

        return window;
    }

    /**
     * Return the inset bounds of the screen containing point p, or of the screen
     * nearest to it if no screen contains it.
     *
     * @return the bounds of the screen with the screen insets excluded
     */
    public static Rectangle getScreenBoundsWithOrNearestToPoint(final Point p)
    {
        // Screens are matched against their full bounds, but the result excludes insets, so a
        // point over a taskbar still selects that screen.
        GraphicsConfiguration gc = screenWithPoint(p);
        if (gc == null)
        {
            gc = nearestScreen(p);
        }
        // Assumes at least one raster screen exists; nearestScreen returns null only when there is
        // none.
        assert gc != null : "getScreenBounds must return the bounds of a screen.";
        return getInsetScreenBounds(gc);
    }

    /**
     * Return the {@code GraphicsConfiguration} of the screen containing the
     * given point. Note that the point lies either in the screen or on the
     * boundary of the screen. If point doesn't lie in any screen
     * {@code null} is returned.
     *
     * @param p cannot be {@code null}
     * @return the {@code GraphicsConfig} of the screen containing the point, or
     *        {@code null} if there's no such screen.
     */
    private static GraphicsConfiguration screenWithPoint(final Point p)
    {
        GraphicsConfiguration gc = null;
        final GraphicsDevice[] allScreens = sGraphicsEnvironment.getScreenDevices();
        for (GraphicsDevice gd: allScreens)
        {
            // Only raster screens count; printers and image buffers are skipped.
            if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
            {
                gc = gd.getDefaultConfiguration();
                final Rectangle screenBounds = gc.getBounds();
                if (screenBounds.contains(p))
                {
                    break;
                }
                else
                {
                    // Reset on a miss so that a scan with no match returns null rather than the
                    // last screen checked.
                    gc = null;
                }
            }
        }
        return gc;
    }

    /**
     * Return the {@code GraphicsConfiguration} of the nearest screen to point
     * p. If the point lies inside a screen that screen's configuration is
     * returned.
     *
     * @param p the point to test.
     * @return the {@code GraphicsConfiguration} for the screen
     *         nearest to the point passed in argument, or {@code null} if there's no screen.
     */
    private static GraphicsConfiguration nearestScreen(final Point p)
    {
        GraphicsConfiguration gc = null;
        final GraphicsDevice[] allScreens = sGraphicsEnvironment.getScreenDevices();
        int distance = Integer.MAX_VALUE;
        for (GraphicsDevice gd: allScreens)
        {
            if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
            {
                GraphicsConfiguration gc0 = gd.getDefaultConfiguration();
                // The distance is the sum of the horizontal and vertical gaps to the screen
                // rectangle, and 0 inside it. Example: screen (0,0,1920,1080), point (2000,1200):
                // 80 + 120 = 200. The strict comparison keeps the first screen on a tie.
                int distance0 = 0; // in the bounds it's 0
                final int x = p.x;
                final int y = p.y;
                final Rectangle screenBounds = gc0.getBounds();
                if (x < screenBounds.x)
                {
                    distance0= screenBounds.x - x;
                }
                else if (x > (screenBounds.x + screenBounds.width))
                {
                    distance0 = x - screenBounds.x - screenBounds.width;
                }
                if (y < screenBounds.y)
                {
                    distance0 += screenBounds.y - y;
                }
                else if (y > (screenBounds.y + screenBounds.height))
                {
                    distance0 += y - screenBounds.y - screenBounds.height;
                }
                if (distance0 < distance)
                {
                    distance = distance0;
                    gc = gc0;
                }
            }
        }
        return gc;
    }

    /**
     * Get the bounds of a screen configuration.
     *
     * @param conf
     * @return the bounds with the screen insets excluded
     * */
    private static Rectangle getInsetScreenBounds(final GraphicsConfiguration conf)
    {
        // Example: a 1920x1080 screen with a 40 pixel bottom inset gives (0,0,1920,1040).
        final Rectangle bounds = conf.getBounds();
        final Insets insets = sGraphicsEnvironment.getScreenInsets(conf);
        bounds.x += insets.left;
        bounds.y += insets.top;
        bounds.width -= insets.left + insets.right;
        bounds.height -= insets.top + insets.bottom;
        return bounds;
    }

    /**
     * Create a new dialog with the given component's Window as its parent.  If the given component
     * does not have a Window ancestor, the new dialog will have a null parent.
     * @param component Component to search for parent Window.  May be null.
     * @param title Dialog title.
     * @param modal true if dialog should be modal
     * @return new MJDialog
     */
    public static MJDialog createDialogToParent(final Component component, final String title, final boolean modal)
    {
        final Window window;
        if (component == null)
        {
            window = null;
        }
        else if (component instanceof Window)
        {
            window = (Window) component;
        }
        else
        {
            window = SwingUtilities.getWindowAncestor(component);
        }

        MJDialog dlg;
        // No window, or one that is neither Frame nor Dialog, gives an unowned dialog. Casting
        // null to Frame selects the Frame constructor overload.
        if (window instanceof Frame)
        {
            dlg = new MJDialog((Frame)window, title, modal);
        }
        else if (window instanceof Dialog)
        {
            dlg = new MJDialog((Dialog)window, title, modal);
        }
        else
        {
            dlg = new MJDialog((Frame)null, title, modal);
        }

        return dlg;
    }
}
