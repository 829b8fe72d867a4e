package com.mathworks.mwswing.desk;

import java.util.EventListener;

/**
 * Receives the events of a desktop client. DTClientAdapter implements every method with an
 * empty body.
 */
public interface DTClientListener extends EventListener
{
    /** Called just before the client becomes active. */
    void clientActivating(DTClientEvent event);

    /** Called after the client becomes active. */
    void clientActivated(DTClientEvent event);

    /** Called after the client loses its active state. */
    void clientDeactivated(DTClientEvent event);

    /** Called when the client starts to dock. */
    void clientDocking(DTClientEvent event);

    /** Called after the client has docked. */
    void clientDocked(DTClientEvent event);

    /** Called when the client starts to undock. */
    void clientUndocking(DTClientEvent event);

    /** Called after the client has undocked. */
    void clientUndocked(DTClientEvent event);

    /** Called after the client has moved within the desktop. */
    void clientRelocated(DTClientEvent event);

    /** Called after the client has been resized. */
    void clientResized(DTClientEvent event);

    /** Called after the client has opened. */
    void clientOpened(DTClientEvent event);

    /** Called when the client starts to close. */
    void clientClosing(DTClientEvent event);

    /** Called after the client has closed. */
    void clientClosed(DTClientEvent event);
}
