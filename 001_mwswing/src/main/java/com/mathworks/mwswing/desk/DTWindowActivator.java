package com.mathworks.mwswing.desk;

/**
 * A window owner that can be brought to the front and named in window lists.
 */
public interface DTWindowActivator
{
}
