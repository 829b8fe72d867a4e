// Stand-in for the maker's threading library: work posted to the AWT event queue.
package com.mathworks.util;

import java.awt.EventQueue;

/**
 * Work that is posted to the event queue and later done on the event dispatch thread by
 * dispatch().
 */
public abstract class QueueEvent {

    protected QueueEvent() { }

    /** Does the work; called on the event dispatch thread. */
    public abstract void dispatch();

    /** Posts the event; its dispatch() runs later on the event dispatch thread. */
    public static void postQueueEvent(final QueueEvent event) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                event.dispatch();
            }
        });
    }
}
