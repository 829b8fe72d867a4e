package com.mathworks.mwswing;

import com.jidesoft.swing.JideSwingUtilities;
import com.mathworks.util.Log;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public final class WindowUtils
{
    private WindowUtils()
    {
    }

    /**
     * Centers the 'childToCenter' child window over the center of the screen
     * or current screen if multiple screens are being used.
     *
     * @param childToCenter The child window to be centered.
     */
    public static void centerWindowOnScreen(Window childToCenter)
    {
        assert childToCenter != null : "childToCenter must not be null";
        MJUtilities.initJIDE();
        JideSwingUtilities.globalCenterWindow(childToCenter);
    }

    /**
     * Centers the 'childToCenter' child window over the parent window's position.
     *
     * @param childToCenter The child window to be centered.
     */
    public static void centerWindowOnParent(Window childToCenter)
    {
        assert childToCenter != null : "childToCenter must not be null";
        MJUtilities.initJIDE();
        JideSwingUtilities.centerWindow(childToCenter);
        ensureOnScreen(childToCenter);
    }

    /**
     * Positions the 'childToCenter' over its parent, moved from the centered position
     * up and to the left by a third of the centering offset.
     *
     * @param childToCenter The child window to be positioned.
     */
    public static void twoThirdsPositionDialog(Window childToCenter)
    {
        assert childToCenter != null : "childToCenter must not be null";

        // The window's parent must be non-null.
        Container parent = childToCenter.getParent();
        int w = parent.getWidth();
        int h = parent.getHeight();

        // centerX is the offset that centers the child: (w - childWidth) / 2, using a shift. It is
        // negative when the child is wider than the parent.
        int centerX = w - childToCenter.getWidth();
        centerX = centerX >> 1;

        int centerY = h - childToCenter.getHeight();
        centerY = centerY >> 1;

        Point po = parent.getLocation();
        // Only two thirds of the offset is applied. For example, a parent 900 wide at x=100 with a
        // child 300 wide gives centerX 300 and x = 100 + 300 - 100 = 300.
        int x = centerX + (po.x - (centerX/3));
        int y = centerY + (po.y - (centerY/3));

        childToCenter.setLocation(x, y);
        ensureOnScreen(childToCenter);
    }

    /**
     * Ensure that window is positioned on screen
     */
    private static void ensureOnScreen(Window window)
    {
        Point onScreen = MJUtilities.ensureOnScreen(window.getLocation(), window.getSize(), 10);
        window.setLocation(onScreen.x, onScreen.y);
    }
    
    public enum TextPopupLocation {BELOW_PREFERRED, ABOVE_PREFERRED};
    
    /**
     * Computes an on-screen location for a popup that is to the right of the current caret position in
     * `textComponent`.  If the popup overlaps the screen bounds and `popupLocation ==
     * TextPopupLocation.BELOW_PREFERRED`, the popup may be placed above the caret instead, or vice versa.
     * If neither location works at full size, the popup is
     * constrained to fit between the preferred location and the screen bound.
     * 
     * @param popupSize the ideal size of the popup
     * @param alternateSize the smallest acceptable size of the popup
     * @param textComponent the `JTextComponent` for which this popup is to be located
     * @param popupLocation `BELOW_PREFERRED` is slightly better if both sides work at full size or can
     * accommodate the smallest size
     * @return a `Rectangle` specifying the ideal location for this popup
     */
    public static Rectangle computeTextPopupBounds(Dimension popupSize, Dimension alternateSize, JTextComponent textComponent,
        TextPopupLocation popupLocation)
    {
        Point caretLocation;
        try {
            // The top-left of the caret's rectangle is converted to screen coordinates below. If
            // the caret offset cannot be mapped, the component's origin is used instead.
            caretLocation = textComponent.modelToView(textComponent.getCaretPosition()).getLocation();
        }
        catch (BadLocationException e) {
            Log.logException(e);
            caretLocation = new Point();
        }
        SwingUtilities.convertPointToScreen(caretLocation, textComponent);
        // The font height stands in for the line height, so a popup placed below clears the
        // caret's line.
        int fontHeight = textComponent.getFontMetrics(textComponent.getFont()).getHeight();

        return computeTextPopupBounds(popupSize, alternateSize, caretLocation, fontHeight, popupLocation);
    }

    public static Rectangle computeTextPopupBounds(Dimension popupSize, Dimension alternateSize, Point preferredLocation,
        int preferredLineHeight, TextPopupLocation popupLocation)
    {
        Rectangle screenBounds = MJUtilities.getVirtualScreenBounds();
        return computeTextPopupBounds(screenBounds, popupSize, alternateSize, preferredLocation, preferredLineHeight,
            popupLocation);
    }
    
    /**
     * Computes an on-screen location for a popup that is to the right of the given
     * `preferredCorner`.  A preferred location is adjusted, if necessary, up or down in order to
     * fit within the screen.
     * 
     * @param screenBounds the on screen bounds
     * @param preferredSize the ideal size of the popup
     * @param minimumSize the smallest acceptable size of the popup
     * @param preferredCorner The corner specifying where this popup is to be placed
     * @param preferredLineHeight the height of the target text line
     * @param popupLocation `BELOW_PREFERRED` is slightly better if both sides work at full size or can
     * accommodate the smallest size
     * @return a `Rectangle` specifying the ideal location for this popup
     */
    public static Rectangle computeTextPopupBounds(Rectangle screenBounds,
                                                   Dimension preferredSize,
                                                   Dimension minimumSize,
                                                   Point preferredCorner,
                                                   int preferredLineHeight,
                                                   TextPopupLocation popupLocation)
    {
        int maxY = screenBounds.y + screenBounds.height;
        // The anchor y is clamped into the screen's vertical range.
        int elementY = Math.min(Math.max(screenBounds.y, preferredCorner.y), maxY);
        
        //Distance from the preferred location to the location of the above or below popups
        int aboveY = elementY - preferredSize.height;
        int belowY = elementY + preferredLineHeight + preferredSize.height;
        int aboveMinimumY = elementY - minimumSize.height;
        int belowMinimumY = elementY + preferredLineHeight + minimumSize.height;
        
        boolean canFullSizeAbove = aboveY >= screenBounds.y;
        boolean canFullSizeBelow = belowY <= maxY;
        
        int computedY = elementY + preferredLineHeight;
        int computedHeight = preferredSize.height;
        
        // Shrinking happens only when neither full size fits and the preferred side still fits the
        // minimum size. For example, with a screen from 0 to 1000, a line of 15, a preferred
        // height of 950, a minimum height of 50 and y=500, the popup gets height 485 at y=515.
        if (popupLocation == TextPopupLocation.BELOW_PREFERRED && !canFullSizeBelow && !canFullSizeAbove &&
            belowMinimumY <= maxY) {
            //The popup doesn't fit full size in either location but fits between the cursor and the
            //bottom of the screen, so position it there.
            computedHeight = maxY - elementY - preferredLineHeight;
        }
        else if (popupLocation == TextPopupLocation.ABOVE_PREFERRED && !canFullSizeBelow && !canFullSizeAbove &&
            aboveMinimumY >= screenBounds.y) {
            //The popup doesn't fit full size in either location but fits between the cursor and the
            //top of the screen, so position it there.
            computedHeight = elementY - screenBounds.y;
            computedY = elementY - computedHeight;
        }
        else if ((popupLocation == TextPopupLocation.BELOW_PREFERRED && canFullSizeBelow) || !canFullSizeAbove) {
            //The popup goes below when below is preferred and fits, or when it
            //doesn't fit above
            computedY = elementY + preferredLineHeight;
        }
        else {
            computedY = elementY - computedHeight;
        }
        
        //Determine whether the popup should be located to the left or right of the text.
        int maxX = screenBounds.x + screenBounds.width;
        int computedX;
        // The width is never reduced. The popup is shifted left until its right edge meets the
        // screen edge, or moved right to the screen's left edge.
        if (preferredCorner.x + preferredSize.width > maxX) {
            //Not enough room on the right side for the popup
            computedX = maxX - preferredSize.width;
        }
        else if (preferredCorner.x < screenBounds.x) {
            //popup out of virtual screen bounds
            computedX = screenBounds.x;
        }
        else {
            computedX = preferredCorner.x;
        }
        
        int computedWidth = preferredSize.width;

        Rectangle calculatedRect =  new Rectangle(computedX, computedY, computedWidth, computedHeight);
        // A final adjustment with a zero margin keeps the whole rectangle on screen.
        calculatedRect.setLocation(MJUtilities.ensureOnScreen(screenBounds, calculatedRect.getLocation(),
                                                              calculatedRect.getSize(), 0));
        return calculatedRect;

    }
}
