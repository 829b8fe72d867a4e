package com.mathworks.mwswing.desk;

/**
 * A window owner that can be brought to the front and named in window lists.
 */
public interface DTWindowActivator
{
    /** Brings the window forward and activates it. */
    void activate();

    /** Returns the short title shown for the window. */
    String getShortTitle();

    /** Returns the name of the group the window belongs to. */
    String getGroupName();
}
