package com.mathworks.mwswing.desk;

/**
 * Something in a desktop that can be selected: a frame, an internal frame or an occupant.
 */
interface DTSelectable
{
    /** Returns true if this item is selected. */
    boolean isSelected();
}
