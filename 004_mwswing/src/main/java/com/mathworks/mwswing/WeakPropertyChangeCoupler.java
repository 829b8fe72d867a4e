package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Attaches PropertyChangeListeners to Actions and Components through a proxy that holds the
 * listener only weakly, so that the Action or Component does not keep the listener alive.
 * Proxies whose listeners have been garbage collected are removed automatically.
 */
public class WeakPropertyChangeCoupler {

    private WeakPropertyChangeCoupler() { // Not instantiable
    }

    /**
     * Only ProxyListener instances are registered with this queue, which makes the cast in the
     * cleanup thread valid.
     */
    static ReferenceQueue< ? super PropertyChangeListener> sQueue = new ReferenceQueue<PropertyChangeListener>();

    // Daemon thread that detaches proxies whose listeners were collected, on the EDT
    static {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        // Blocks until a listener is collected. The enqueued reference is the
                        // proxy itself.
                        final ProxyListener p1 = (ProxyListener)sQueue.remove();
                        // Detaching is deferred to the EDT instead of being done on this thread.
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                p1.remove();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        });
        // Daemon, so the loop never keeps the JVM alive. An interrupt ends cleanup for the rest of
        // the session.
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * attach listener to the action, using a weak reference
     * 
     * @param action - Action to watch
     * @param listener - PropertyChangeListener to attach
     */
    public static void attach(Action action, PropertyChangeListener listener) {
        new ProxyListener(action, listener);
    }

    /**
     * Remove the listener from the action, using weak references.
     * 
     * @param action - Action containing the weak ref proxyListener to be removed
     * @param listener - PropertyChangeListener to detach
     */
    public static void detach(Action action, PropertyChangeListener listener) {
        // Action declares no way to list its listeners, so only AbstractAction instances can be
        // detached. Others are left unchanged.
        if (!(action instanceof AbstractAction)) {
            return;
        }

        for (PropertyChangeListener pcListener : ((AbstractAction)action).getPropertyChangeListeners()) {
            if (pcListener instanceof ProxyListener ) {
                ProxyListener proxyListener = (ProxyListener)pcListener;
                // Matched by identity, and only the first matching proxy is removed, so a listener
                // attached twice needs two detaches.
                if (proxyListener.get() == listener) {
                    proxyListener.remove();
                    return;
                }
            }
        }
    }

    /**
     * attach listener to the component, using a weak reference
     * 
     * @param c - Component to watch
     * @param listener - PropertyChangeListener to attach
     */
    public static void attach(Component c, PropertyChangeListener listener) {
        new ProxyListener(c, listener);
    }

    /**
     * Remove the listener from the component, using weak references.
     * 
     * @param c - Component containing the weak ref proxyListener to be removed
     * @param listener - PropertyChangeListener to detach
     */
    public static void detach(Component c, PropertyChangeListener listener) {

        for (PropertyChangeListener pcListener : c.getPropertyChangeListeners()) {
            if(pcListener instanceof ProxyListener) {
                ProxyListener proxyListener = (ProxyListener)pcListener;
                if (proxyListener.get() == listener) {
                    proxyListener.remove();
                    return;
                }
            }
        }
    }

    /**
     * The watched object holds the proxy strongly and the proxy holds the listener weakly, so the
     * listener can be collected while still attached.
     */
    private static class ProxyListener extends WeakReference<PropertyChangeListener>
        implements PropertyChangeListener {

        private Action fAction;
        private Component fComponent;

        private ProxyListener(Action action, PropertyChangeListener listener) {
            super(listener, sQueue);

            fAction = action;
            fAction.addPropertyChangeListener(this);
        }

        private ProxyListener(Component c, PropertyChangeListener listener) {
            super(listener, sQueue);

            fComponent = c;
            fComponent.addPropertyChangeListener(this);
        }

        public void propertyChange(PropertyChangeEvent e) {
            PropertyChangeListener actualListener = get();
            // A collected listener is also detached on the next event, without waiting for the
            // queue.
            if (actualListener == null) {
                // listener was disposed of by GC
                remove();
            } else {
                actualListener.propertyChange(e);
            }

        }

        /**
         * May run both here and from the queue. Nulling the fields makes the second call do
         * nothing.
         */
        private void remove() {
            if (fAction != null) {
                fAction.removePropertyChangeListener(this);
                fAction = null; // for gc
            }

            if (fComponent != null) {
                fComponent.removePropertyChangeListener(this);
                fComponent = null; // for gc
            }
        }
    }
}
