package com.mathworks.mwswing;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.datatransfer.DataFlavor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
* Class to monitor clipboard contents and notify clients when the type of the
* system clipboard's content changes.
*/
public class ClipboardMonitor
{
        private boolean fHasText = false;
        private List fListeners = new ArrayList();
        /**
         * Single instance created when the class loads; every static method works on it.
         */
        private static ClipboardMonitor sTheMonitor = new ClipboardMonitor();
        private Timer fTimer;

        //milliseconds between checks of clipboard
        private static final int POLL_PERIOD = 500;

    // flavors reported while the clipboard holds text
    private static final DataFlavor sStringFlavor[] = { DataFlavor.stringFlavor };

    private ClipboardMonitor()
    {
    }
        
    /**
     * Task that runs when timer fires.
     */
    class ClipboardTT extends TimerTask
    {
        public void run()
        {
                notifyListeners();
        }
    }
        
    /**
     * Without a timer on Unix, and with dataPlacedOnClipboard() returning early there, fHasText
     * stays false and getFlavors() returns null.
     */
    private void startTimer()
    {
    		//We don't need to start the timer for Unix.
    		if (!PlatformInfo.isUnix()) {
                fTimer = new Timer(true);
                // Daemon timer, so it does not keep the JVM alive. The first check runs at once,
                // then every POLL_PERIOD ms.
                fTimer.scheduleAtFixedRate(sTheMonitor.new ClipboardTT(), 0, POLL_PERIOD);
    		}
        
    }

    private void stopTimer()
    {
    		if (fTimer != null) {
                fTimer.cancel();
                fTimer = null;
    		}
    }
        
    /**
     * Add a listener to be notified of clipboard changes.
     * @param l Listener to add.
     */
    public static void addListener(ClipboardListener l)
    {
        synchronized (sTheMonitor)
        {
                // The timer is started only for the first listener. Adding the same listener twice
                // stores two references.
                boolean needTimer = sTheMonitor.fListeners.size() == 0;
                sTheMonitor.fListeners.add(new WeakReference(l));
                if (needTimer)
                    sTheMonitor.startTimer();
        }
    }
        
    /**
     * Remove a listener from the list of items to be notified.
     * @param l Listener to be removed.
     * <p>NOTE: Listeners are held through a <code>WeakReference</code>,
     * so strict removal of event listeners is not required.  For example,
     * anonymous classes listening for clipboard changes will be notified
     * until the memory management facility removes the reference.
     */
    public static void removeListener(ClipboardListener l)
    {
        synchronized (sTheMonitor)
        {
                int n = sTheMonitor.fListeners.size();
                WeakReference r;
                for (int i = 0; i < n; i++)
                {
                    r = (WeakReference) sTheMonitor.fListeners.get(i);
                    // Matched by identity; only the first matching reference is removed.
                    if (r.get() == l)
                    {
                        sTheMonitor.fListeners.remove(r);
                        break;
                    }
                }
                
                // Polling stops when no listeners remain; the next addListener() starts it again.
                if (sTheMonitor.fListeners.size() == 0)
                    sTheMonitor.stopTimer();
        }
    }
        
    /**
     * Get the current clipboard content types, or <code>null</code> if the
     * clipboard holds no text.
     */
    public static DataFlavor[] getFlavors()
    {
                // Returns the same shared array every time, or null.
                return sTheMonitor.fHasText ? sStringFlavor : null;
    }

    /**
     * Check for clipboard updates immediately, so that listeners are notified
     * right after something has been placed on the clipboard.
     */
    public static void dataPlacedOnClipboard()
    {
    		//Clipboard monitoring is not done on Unix.
    		if (PlatformInfo.isUnix())
    			return;
            sTheMonitor.notifyListeners();
    }
        
    ////////////////////////////////////////////////////////////////////////
    // Private interface
    private synchronized void notifyListeners()
    {
        boolean hasText;
        
        //If native library exists then determine if winClipboardHasText otherwise just assume we have text.
        if (NativeJava.nativeLibraryExists()) {
        	hasText = NativeJava.winClipboardHasText();
        } else {
        	// Without the native library the first check turns fHasText from false to true once;
        	// after that no change is ever seen.
        	hasText = true;	
        }
        
        // Listeners hear only about changes of the text state, not about every clipboard update.
        if (hasText != fHasText)
        {
                fHasText = hasText;
                synchronized (sTheMonitor)
                {
                        Iterator iter = sTheMonitor.fListeners.iterator();
                        ClipboardListener l;
                        while (iter.hasNext())
                        {
                                l = (ClipboardListener) ((WeakReference)iter.next()).get();
                                if (l == null)
                                    // listener has been garbage collected
                                    iter.remove();
                                else
                                    SwingUtilities.invokeLater(new TypeChangedNotifier(l, getFlavors()));
                        }
                        // All listeners collected: polling stops until a new listener is added.
                        if (sTheMonitor.fListeners.size() == 0)
                            sTheMonitor.stopTimer();
                }
        }
    }
        
        
    /**
     * Notifies a listener of a content type change on the event dispatch thread.
     */
    class TypeChangedNotifier implements Runnable 
    {
         private ClipboardListener fListener;
         private DataFlavor[] fFlavors;
                
         TypeChangedNotifier(ClipboardListener l, DataFlavor[] flavors)
         {
            fListener = l;
            fFlavors = flavors;
         }
                
         public void run() 
         {
            fListener.clipboardContentTypeChanged(fFlavors);
         }
    }
}
