package com.mathworks.mwswing.desk;

import java.awt.Component;

/**
 * An event of a desktop client, carrying the client's component and one of the DTEvent IDs.
 */
public class DTClientEvent extends DTEvent {

    protected Component fClient;

    public DTClientEvent(Component client, int eventConstant) {
        super(eventConstant);
        fClient = client;
    }

    /**
     * Returns the component of the client the event is about.
     */
    public Component getClient() {
        return fClient;
    }

}
