package com.mathworks.mwswing;

import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Utilities for use with {@link java.awt.Window}s.
 */
public final class WindowUtils {

    /**
     * Static utilities only; no instances.
     */
    private WindowUtils() {}

    /**
     * Centers a window on the current default screen, using size of the window
     * as well as the size of the default screen.
     *
     * @param window the window to center; must not be null.
     */
    public static void centerWindowOnScreen(final Window window) {
        if (null == window) {
            throw new IllegalArgumentException("'window' must not be null");
        }
        // A null argument centers the window on the screen.
        window.setLocationRelativeTo(null);
    }
 
    /**
     * Centers a window onto a parent window, using size of the window to
     * center, the size of the parent, and the location of the parent.
     *
     * @param window the window to center; must not be null.
     */
    public static void centerWindowOnParent(final Window window) {
        if (null == window) {
            throw new IllegalArgumentException("'window' must not be null");
        }
        window.setLocationRelativeTo(window.getParent());
        // A parent near a screen edge can push the centered child off the desktop. This pulls it
        // back inside a 10 pixel margin.
        ensureOnScreen(window);
    }
 
    /**
     * Places the child window's top-left-hand corner just below the title bar
     * of the parent window. If the child would not fit on the screen, it is
     * centered on its parent instead.
     * @param frameOfWindow the parent window
     * @param window the child window to position
     */
    public static void positionUnderneathParentTitle(final Window frameOfWindow,
                                                     final Window window) {
        // getLocationOnScreen needs a showing component, so a hidden or null parent takes the
        // fallback branch.
        if(frameOfWindow != null && frameOfWindow.isShowing()){
            Point parentsLocationOnScreen = frameOfWindow.getLocationOnScreen();
            // Default title-bar offset of 25 pixels. On Windows, the caption height desktop
            // property replaces it and is cast to Integer.
            Integer height = Integer.valueOf(25);
            if(PlatformInfo.isWindows()){
                height = (Integer)(Toolkit.getDefaultToolkit().getDesktopProperty("win.frame.captionHeight"));
            }
            Rectangle bounds = window.getBounds();
            Rectangle usableBounds = getScreenBounds();
            // Checked against the usable width and height of the default screen. If the window
            // would run past either, it is centered on the parent instead.
            if(bounds.height + parentsLocationOnScreen.y > usableBounds.height || bounds.width + parentsLocationOnScreen.x > usableBounds.width){
                WindowUtils.centerWindowOnParent(window);
            } else {
                window.setLocation(parentsLocationOnScreen.x, parentsLocationOnScreen.y+height.intValue());
            }
        } else {
            // With a null or non-showing parent, the window is centered on the screen.
            window.setLocationRelativeTo(frameOfWindow);
        }
    }

    public static enum TextPopupLocation
    {
        /** Attempts to position the popup below the preferred (current caret position) location, or above this
         * location if the popup would flow off the screen below and fits above */
        BELOW_PREFERRED,
        
        /** Attempts to position the popup above the preferred (current caret position) location, or below this
         * location if the popup would flow off the screen above */
        ABOVE_PREFERRED
    }
    
    /**
     * Gets the bounds, relative to the screen, that a popup is to be placed on.
     * @param popupDimension the preferred size of the popup
     * @param alternatePopupDimension the smaller popup dimension to used if the preferred popup does not fit on the screen
     * @param textComponent the text component the popup is being shown on
     * @param preferredPopupLocation Whether to prefer below or above the caret when placing the popup
     * @return the bounds for the popup -- the width of this bounds is equal to the width of
     * <code>popupDimension</code>, and the bounds are moved onscreen
     */
    public static Rectangle computeTextPopupBounds(final Dimension popupDimension,
                                                       final Dimension alternatePopupDimension,
                                                       final JTextComponent textComponent,
                                                       final TextPopupLocation preferredPopupLocation)
    {
        Point convertedPoint;
        try
        {
            // Caret rectangle in component coordinates. When it is null, the component origin is
            // used instead.
            Rectangle rect = textComponent.modelToView(textComponent.getCaretPosition());
            convertedPoint = rect == null ? new Point() : rect.getLocation();
        }
        catch(BadLocationException ble)
        {
            Log.logException(ble);
            convertedPoint = new Point();
        }
        // Converted to screen coordinates before the screen lookup, which compares against screen
        // bounds.
        SwingUtilities.convertPointToScreen(convertedPoint, textComponent);
        // The font height stands for the caret line's height, so the popup is placed clear of that
        // line.
        return computeTextPopupBounds(popupDimension, alternatePopupDimension, convertedPoint,
                                      textComponent.getFontMetrics(textComponent.getFont()).getHeight(),
                                      preferredPopupLocation);
    }
    
    /**
     * Gets the bounds, relative to the screen, that a popup is to be placed on. Searches for the screen
     * containing the given <code>preferredPoint</code>, or the default screen if no screen contains
     * the <code>preferredPoint</code>.
     * @param popupDimension the preferred size of the popup
     * @param alternatePopupDimension the smaller popup dimension to used if the preferred popup does not fit on the
     * screen (placing the popup below or above the preferred location)
     * @param preferredPoint the preferred point the popup is to be placed.
     * @param preferredPointHeight the height of the <code>preferredPoint</code>, if <code>preferredPoint</code>
     * refers to a location in a line of text, then this can be used to obtain the line's font's metric's
     * height. Note if this is zero, and the <code>popupDimension</code> or <code>alternatePopupDimension</code>'s
     * height is greater than zero, then it is possible that the <code>preferredPoint</code> will not be contained
     * within the returned rectangle.
     * @param preferredPopupLocation Whether to prefer below or above the caret when placing the popup
     * @return the bounds for the popup -- the width of this bounds is equal to the width of
     * <code>popupDimension</code>, and the bounds are moved onscreen
     */
    public static Rectangle computeTextPopupBounds(final Dimension popupDimension,
                                                   final Dimension alternatePopupDimension,
                                                   final Point preferredPoint,
                                                   final int preferredPointHeight,
                                                   final TextPopupLocation preferredPopupLocation)
    {
        final GraphicsConfiguration screen = getScreenContainingPoint(preferredPoint);
        // A point on no screen falls back to the usable default-screen bounds. A found screen is
        // used at its full bounds, without insets.
        final Rectangle screenBounds = screen == null ? getScreenBounds() : screen.getBounds();
        return computeTextPopupBounds(screenBounds, popupDimension, alternatePopupDimension, preferredPoint,
                                      preferredPointHeight, preferredPopupLocation);
    }
    
    /**
     * Gets the bounds, relative to the screen, that a popup is to be placed on.
     * @param screenBounds the bounds of the screen used when determining where the popup is to
     * be placed
     * @param popupDimension the preferred size of the popup
     * @param alternatePopupDimension the smaller popup dimension to used if the preferred popup does not fit on the
     * screen (placing the popup below or above the preferred location)
     * @param preferredPoint The point to position the popup relative to, either horizontally or vertically depending on
     * the value of <code>preferredPopupLocation</code>
     * @param preferredPointHeight The height of the text line at the <code>preferredPoint</code>
     * within the text component from which the popup is being displayed. The preferredLocation,
     * along with the text line, defines a vertical slice which must not be occluded by the popup
     * if it is to remain readable.
     * @param preferredPopupLocation Whether to prefer below or above the caret when placing the popup
     * @return the bounds for the popup -- the width of this bounds is equal to the width of
     * <code>popupDimension</code>, and the bounds are moved onscreen
     */
    public static Rectangle computeTextPopupBounds(final Rectangle screenBounds,
                                                   final Dimension popupDimension,
                                                   final Dimension alternatePopupDimension,
                                                   final Point preferredPoint,
                                                   final int preferredPointHeight,
                                                   final TextPopupLocation preferredPopupLocation)
    {
        //
        // Whether the popup is to be displayed above or below the selected
        // range.
        //

        final int bottomOfScreen = screenBounds.y + screenBounds.height;
        // The caret y is clamped into the screen's vertical range, so an off-screen caret still
        // gives an on-screen placement.
        final int caretY = Math.min(Math.max(screenBounds.y, preferredPoint.y), bottomOfScreen);
        final int popupTopAbove = caretY - popupDimension.height;
        // E.g. screen y 0 with height 1000, caret 900, line 16, popup 200: the top above is 700,
        // so it fits above. The bottom below is 1116, so it does not fit below.
        final int popupBottomBelow = caretY + preferredPointHeight + popupDimension.height;

        final int altPopupTopAbove = caretY - alternatePopupDimension.height;
        final int altPopupBottomBelow = caretY + preferredPointHeight + alternatePopupDimension.height;
        final boolean fitsAbove = popupTopAbove >= screenBounds.y;
        final boolean fitsBelow = popupBottomBelow <= bottomOfScreen;
        final int popupBottomOfLine = caretY + preferredPointHeight;

        int popupY;
        // Gap in pixels between the text line and the popup. It is zero here, so the popup touches
        // the line.
        int insets = 0;
        int popupHeight;

        // Below is preferred, neither full-size popup fits, but the alternate fits below. The
        // popup then starts under the line and is stretched to the bottom of the screen, at least
        // the alternate height.
        if(preferredPopupLocation == TextPopupLocation.BELOW_PREFERRED && !fitsBelow & !fitsAbove && altPopupBottomBelow <= bottomOfScreen)
        {
            popupY = popupBottomOfLine + insets;
            popupHeight = bottomOfScreen - popupY - insets;
        }
        else if(preferredPopupLocation == TextPopupLocation.ABOVE_PREFERRED && !fitsBelow && !fitsAbove && altPopupTopAbove >= screenBounds.y)
        {
            // Mirror case for above: the popup fills from the screen top down to the caret.
            popupHeight = caretY - screenBounds.y - insets;
            popupY = caretY - popupHeight;
        }
        else
        {
            // Parsed as (BELOW && fitsBelow) || !fitsAbove. A popup that does not fit above always
            // goes below at full height, even when above is preferred.
            if(preferredPopupLocation == TextPopupLocation.BELOW_PREFERRED && fitsBelow || !fitsAbove)
            {
                popupY = popupBottomOfLine + insets;
                popupHeight = popupDimension.height;
            }
            else
            {
                popupHeight = popupDimension.height;
                popupY = caretY - popupHeight - insets;
            }
        }

        int rightOfScreen = screenBounds.x + screenBounds.width;
        int popupX;
        // Keeps the full popup width. A popup running past the right edge is aligned to it; one
        // starting left of the screen is aligned to the left edge.
        if(preferredPoint.x + popupDimension.width > rightOfScreen)
        {
            popupX = rightOfScreen - popupDimension.width;
        }
        else if(preferredPoint.x < screenBounds.x)
        {
            popupX = screenBounds.x;
        }
        else
        {
            popupX = preferredPoint.x;
        }

        final Rectangle r = new Rectangle(popupX, popupY, popupDimension.width, popupHeight);
        Point p = r.getLocation();
        // Final clamp with zero margin. A popup taller than the room both above and below is
        // shifted up and may cover the text line.
        r.setLocation(ensureOnScreen(screenBounds, p, r.getSize(), 0));
        return r;
    }

    /**
     * Ensure a margin of 10 pixels is properly applied on both sides for both horizontal and vertical directions.
     * @param w the window to move onto the screen
     */
    public static void ensureOnScreen(final Window w) {
    	// Keeps 10 pixels between the window and every edge of the virtual desktop.
    	final Point loc = ensureOnScreen(w.getLocation(), w.getSize(), 10);
    	w.setLocation(loc.x, loc.y);
    }
    
    /**
     * Ensure a margin is properly applied on both sides for both horizontal and vertical directions.
     * @param l the point to check
     * @param dim the size of the window designated by the location
     * @param margin the amount of space to reserve in pixels on each side
     * @return location of the window relative to virtualScreenBounds
     */
    public static Point ensureOnScreen(final Point l, final Dimension dim, final int margin){
        final Rectangle bounds = getVirtualScreenBounds();
        return ensureOnScreen(bounds, l, dim, margin);
    }
    
    /**
     * Ensure a margin is properly applied on both sides for both horizontal and vertical directions.
     * @param bounds the available space
     * @param l the location of a frame whose dimensions are described by <code>dim</code>
     * @param dim the size of the window designated by the location
     * @param margin the amount of space to reserve in pixels on each side
     * @return the adjusted location (the same object as <code>l</code>)
     */
    public static Point ensureOnScreen(final Rectangle bounds, final Point l, final Dimension dim, final int margin){
        // Right edge first, then left. For a window wider than the bounds, the left rule wins and
        // the window overhangs on the right. E.g. bounds 0..1000, margin 10, width 1200: x becomes
        // -210, then 10. The vertical checks follow the same order.
        if ((l.x + dim.width) > (bounds.x + bounds.width - margin)){
            l.x = bounds.x + bounds.width - margin - dim.width;
        }
        if (l.x < (bounds.x + margin)){
            l.x = bounds.x + margin;
        }
        if ((l.y + dim.height) > (bounds.y + bounds.height - margin)){
            l.y = bounds.y + bounds.height - margin - dim.height;
        }
        if (l.y < (bounds.y + margin)){
            l.y = bounds.y + margin;
        }
        // The same Point that was passed in, modified in place.
        return l;
    }
    
    public static void ensureTitleOnScreen(final Window w) {
        // A null minimum size selects the 50x30 default.
        final Point l = ensureTitleInBounds(getVirtualScreenBounds(), w.getLocation(), w.getSize(), null);
        w.setLocation(l);
    }
    
    /**
     * Moves the location so that at least a region of minSize at the top of the
     * window lies within the given bounds, keeping the title bar reachable.
     *
     * minSize may be be null; 50x30 is used as the default, which is large enough to capture
     * the title and grab handle of the title bar of most windows.
     *
     * @param b the bounds of the rectangle in which the title bar must lie
     * @param l the current location
     * @param dim the size of the window
     * @param minSize the minimum size allowed on-screen
     * @return the updated location
     */
    public static Point ensureTitleInBounds(Rectangle b, Point l, Dimension dim, Dimension minSize){
        if(minSize == null){
            minSize = new Dimension(50, 30);
        }
        // Only applied when the bounds can hold minSize. At least minSize.width of the window
        // stays inside horizontally. E.g. right edge 1920, x 1900, minimum 50: x becomes 1870.
        if((b.width >= minSize.width)){
            if((l.x + minSize.width) > (b.x + b.width)){
                l.x = b.x + b.width - minSize.width;
            } else if(l.x + dim.width < b.x + minSize.width){
                l.x = b.x + minSize.width - dim.width;
            }
        }

        // The top is never allowed above the bounds, since the title bar is at the top. Near the
        // bottom, only minSize.height must remain visible.
        if(b.height >= minSize.height){
            if((l.y + minSize.height) > (b.y + b.height)){
                l.y = b.y + b.height - minSize.height;
            } else if(l.y < b.y){
                l.y = b.y;
            }
        }
        return l;
    }

    /**
     * Returns the default screen bounds (not the full virtual screen "desktop" bounds).
     *
     * Note: this method takes in account the screen insets
     *
     * @return the bounds of the default screen
     */
    public static Rectangle getScreenBounds(){
        // If the default device or its configuration is missing, this falls back to the toolkit
        // screen size at 0,0 with no insets removed.
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle screenBounds = new Rectangle(0, 0, screenSize.width, screenSize.height);
        final GraphicsDevice defaultScreenDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        if(defaultScreenDevice != null){
            final GraphicsConfiguration screenConf = defaultScreenDevice.getDefaultConfiguration();
            if(screenConf != null){
                screenBounds = screenConf.getBounds();
                applyScreenInsets(screenBounds, screenConf);
            }
        }
        return screenBounds;
    }

    /**
     * Returns bounds describing the complete virtual desktop. If only one screen
     * is present, or virtual screen bounds are disabled, returns the main screen bounds
     * (with screen insets applied).
     *
     * @return screen bounds
     */
    public static Rectangle getVirtualScreenBounds(){
        // The system property limits all placement to the default screen.
        if ("true".equalsIgnoreCase(System.getProperty("matlab.desktop.disableVirtualScreenBounds"))){
            return getScreenBounds();
        }
        final GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice[] gDevices = gEnv.getScreenDevices();
        // One screen gives its usable area with insets removed. Several screens give the union of
        // every configuration's full bounds, including insets and any gaps between screens.
        if(gDevices.length == 1){
            return getScreenBounds();
        } else {
            Rectangle virtualScreenBounds = new Rectangle();
            for(GraphicsDevice gd : gDevices){
                for(GraphicsConfiguration gc : gd.getConfigurations()){
                    virtualScreenBounds = virtualScreenBounds.union(gc.getBounds());
                }
            }
            return virtualScreenBounds;
        }
    }

    /**
     * Method is useful for showing popup at the proper location.
     * Converts the given location from the component's coordinates to screen
     * coordinates and, if the popup would go off the screen containing that
     * location, re-positions it.
     * @param c component
     * @param popupSize popup size
     * @param loc location in the component's coordinates; it is modified in place
     * @return Point where the popup is to be displayed
     */
    public static Point getPopupLocation(final Component c, final Dimension popupSize, final Point loc){
        // loc is overwritten with screen coordinates. If no screen contains it, it is returned
        // without clamping.
        SwingUtilities.convertPointToScreen(loc, c);
        GraphicsConfiguration gc = getScreenContainingPoint(loc);
        if(gc != null){
            Rectangle bounds = gc.getBounds();
            applyScreenInsets(bounds, gc);
            // Insets are removed first so the popup avoids taskbars. The margin is zero.
            WindowUtils.ensureOnScreen(bounds, loc, popupSize, 0);
        }
        return loc;
    }

    /**
     * Gets the window which contains the given component
     * @param c the component
     * @return if the component itself is a window, the component. Otherwise, the window which contains
     * the component is returned, null if no window contains the component.
     */
    public static Window getWindowForComponent(final Component c)
    {
        Window window;
        if(c == null)
        {
            window = null;
        }
        else if(c instanceof Window)
        {
            window = (Window)c;
        }
        else
        {
            window = SwingUtilities.getWindowAncestor(c);
        }
        return window;
    }
    
    /**
     * Returns the <code>GraphicsConfiguration</code> of the screen containing
     * the point. If the point does not lie on any screen, then null is returned.
     * @param loc the point of interest
     * @return the <code>GraphicsConfiguration</code> containing the point, or null
     * if the point does not lie on any screen.
     */
    private static GraphicsConfiguration getScreenContainingPoint(final Point loc){
        GraphicsConfiguration gc = null;
        final GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice[] gDeviceList = gEnv.getScreenDevices();
        for(GraphicsDevice gd : gDeviceList){
            // Only raster screens count. For each one, only its default configuration is tested,
            // and the first screen that contains the point wins.
            if(gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN){
                GraphicsConfiguration currentGC = gd.getDefaultConfiguration();
                final Rectangle gcBounds = currentGC.getBounds();
                if(gcBounds.contains(loc)){
                    gc = currentGC;
                    break;
                }
            }
        }
        return gc;
    }

    /**
     * Applies screen insets to the bounds of the gc (i.e. shrinks gcBounds
     * to the available usable screen area)
     * @param gcBounds insets are applied to this bounds object
     * @param gc screen configuration
     */
    private static void applyScreenInsets(final Rectangle gcBounds, final GraphicsConfiguration gc){
        // E.g. 1920x1080 with a 40 pixel taskbar at the bottom gives a usable height of 1040.
        final Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        gcBounds.x += screenInsets.left;
        gcBounds.y += screenInsets.top;
        gcBounds.width -= (screenInsets.left + screenInsets.right);
        gcBounds.height -= (screenInsets.top + screenInsets.bottom);
    }
}
