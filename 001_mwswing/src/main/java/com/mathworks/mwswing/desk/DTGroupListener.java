package com.mathworks.mwswing.desk;

import java.util.EventListener;

/**
 * Receives the events of a desktop document group. DTGroupAdapter implements every method with
 * an empty body.
 */
public interface DTGroupListener extends EventListener
{
    /** Called just before the group becomes active. */
    void groupActivating(DTGroupEvent event);

    /** Called after the group becomes active. */
    void groupActivated(DTGroupEvent event);

    /** Called after the group loses its active state. */
    void groupDeactivated(DTGroupEvent event);

    /** Called when the group starts to dock. */
    void groupDocking(DTGroupEvent event);

    /** Called after the group has docked. */
    void groupDocked(DTGroupEvent event);

    /** Called when the group starts to undock. */
    void groupUndocking(DTGroupEvent event);

    /** Called after the group has undocked. */
    void groupUndocked(DTGroupEvent event);

    /** Called after the group has moved within the desktop. */
    void groupRelocated(DTGroupEvent event);

    /** Called after the group has been resized. */
    void groupResized(DTGroupEvent event);

    /** Called after the group has opened. */
    void groupOpened(DTGroupEvent event);

    /** Called when the group starts to close. */
    void groupClosing(DTGroupEvent event);

    /** Called after the group has closed. */
    void groupClosed(DTGroupEvent event);
}
