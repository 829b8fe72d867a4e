package com.mathworks.mwswing.desk;

/**
 * A do-nothing implementation of the <code>DTClientListener</code> interface.
 * This may be used as a convenience if only one or two methods are to be implemented,
 * rather than forcing all implementations of the
 * <code>DTClientListener</code> interface to implement all its methods.
 *
 */
public class DTClientAdapter implements DTClientListener {
    /**
     * Called just before the client becomes active.
     *
     * @param event the event
     */
    public void clientActivating(DTClientEvent event) {
    }

    /**
     * Called after the client becomes active.
     *
     * @param event the event
     */
    public void clientActivated(DTClientEvent event) {
    }

    /**
     * Called immediately after the client loses its active (has focus or selection)
     * state.
     *
     * @param event the event
     */
    public void clientDeactivated(DTClientEvent event) {
    }

    /**
     * Called when a docking operation is started.  The event's source, the client being
     * docked, is currently undocked.
     *
     * @param event the event
     */
    public void clientDocking(DTClientEvent event) {
    }

    /**
     * Called after a docking operation successfully completes.
     *
     * @param event the event
     */
    public void clientDocked(DTClientEvent event) {
    }

    /**
     * Called before an undocking operation.
     *
     * @param event the event
     */
    public void clientUndocking(DTClientEvent event) {
    }

    /**
     * Called after an undocking operation successfully completes.
     *
     * @param event the event
     */
    public void clientUndocked(DTClientEvent event) {
    }

    /**
     * Called when the client has been relocated within the desktop.  This may result
     * from a maximize, minimize, restore, layout or user drag.  The client's border
     * may also have changed.
     *
     * @param event the event
     */
    public void clientRelocated(DTClientEvent event) {
    }

    /**
     * Called when the client has been resized within the desktop.
     *
     * @param event the event
     */
    public void clientResized(DTClientEvent event) {
    }

    /**
     * Called when the client has been successfully opened.
     *
     * @param event the event
     */
    public void clientOpened(DTClientEvent event) {
    }

    /**
     * Called when the client starts to close.
     *
     * @param event the event
     */
    public void clientClosing(DTClientEvent event) {
    }

    /**
     * Called when the client has closed.
     *
     * @param event the event
     */
    public void clientClosed(DTClientEvent event) {
    }
}
