/*
 * Runs a SynchronousEvent on the AWT event dispatch thread: directly when the caller is already on
 * it, otherwise through FactoryUtils.invokeAndWait. SynchronousEvent forwards run to
 * executeOnSwingThread, so either path calls the same method. SynchronousEventAdapter wraps a
 * plain Runnable.
 */
package com.mathworks.mwswing;

import com.mathworks.util.FactoryUtils;

import java.awt.EventQueue;

public class SynchronousInvokeUtility {
    public static void queueSynchronousEvent(SynchronousEvent event) {
        if (EventQueue.isDispatchThread()) { 
            event.executeOnSwingThread();
        } else {
            FactoryUtils.invokeAndWait(event);
        }
    }
    
    /**
     * The immediate flag changes nothing; this behaves like the one-argument form.
     */
    public static void queueSynchronousEvent(SynchronousEvent event, boolean immediate) {
        queueSynchronousEvent(event);
    }

	public static void echo() {
		queueSynchronousEvent(new SynchronousEventAdapter(new Runnable(){public void run(){}}), false);
	}
	
	public static abstract class SynchronousEvent implements Runnable {
		public SynchronousEvent() {
			super();
		}
	
		public abstract void executeOnSwingThread();
	
	    public void run() {
	        executeOnSwingThread();
	    }
	}

	
	public static class SynchronousEventAdapter extends SynchronousEvent {
	    Runnable fRunnable;
	    
	    public SynchronousEventAdapter(Runnable runnable) {
	        fRunnable = runnable;
	    }

	    public void executeOnSwingThread() {
	        // A null Runnable makes the event a no-op.
	        if (fRunnable != null) {
	            fRunnable.run();
	        }
	    }
	}

}
