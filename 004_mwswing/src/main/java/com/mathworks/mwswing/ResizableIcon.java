package com.mathworks.mwswing;

import javax.swing.Icon;

/**
 * Defines the requirements for an icon that is able to change size.
 *
 */
public interface ResizableIcon extends Icon {
    /**
     * Set the dimension of the icon
     * @param width width of icon
     * @param height height of icon
     */
    public void setDimension(final int width, final int height);

    /**
     * Resize icon to its preferred size
     */
    public void setToPreferredSize();

    /*
     * Corresponds to Icon.getIconWidth(), but returns the minimum width as per value set with respect to relative height.
     */
    public int getSmallestIconWidth();

    /*
     * Corresponds to Icon.getIconHeight(), but returns the minimum height as per value set with respect to relative width.
     */
    public int getSmallestIconHeight();

    /**
     * Get the largest width that this icon is able to scale to.
     * @return largest (maximum) width this icon can be resized to
     */
    public int getLargestIconWidth();

    /**
     * Get the largest height that this icon is able to scale to.
     * @return largest (maximum) height this icon can be resized to
     */
    public int getLargestIconHeight();
}
