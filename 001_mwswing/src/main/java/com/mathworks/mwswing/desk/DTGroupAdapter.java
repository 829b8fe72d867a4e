package com.mathworks.mwswing.desk;

/**
 * An empty implementation of the DTGroupListener.
 * This is used by clients that need not implement the full interface.
 */
public class DTGroupAdapter implements DTGroupListener {
    /**
     * Every callback is empty. Subclass this and override only the group events you need; all
     * others ignore their event.
     */
    public void groupActivating(DTGroupEvent event) {
    }

    public void groupActivated(DTGroupEvent event) {
    }

    public void groupDeactivated(DTGroupEvent event) {
    }

    public void groupDocking(DTGroupEvent event) {
    }

    public void groupDocked(DTGroupEvent event) {
    }

    public void groupUndocking(DTGroupEvent event) {
    }

    public void groupUndocked(DTGroupEvent event) {
    }

    public void groupRelocated(DTGroupEvent event) {
    }

    public void groupResized(DTGroupEvent event) {
    }

    public void groupOpened(DTGroupEvent event) {
    }

    public void groupClosing(DTGroupEvent event) {
    }

    public void groupClosed(DTGroupEvent event) {
    }
}
