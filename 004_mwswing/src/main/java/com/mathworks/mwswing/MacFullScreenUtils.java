package com.mathworks.mwswing;

import java.awt.Window;
import java.lang.reflect.Method;

/**
 * Reflection keeps this class loadable on JDKs that lack the Apple extension classes.
 */
public class MacFullScreenUtils {
    /**
     * Will attempt to enable Full Screen on Mac JDKs, and return true on success.
     * 
     * @param window the window to enable full-screen on.
     * @return true if full-screen was successfully enabled.
     */
    static public boolean enableMacFullScreen(Window window) {
        // Stays false on any failure. Missing classes are silent, and other errors are printed.
        boolean succeed = false;

        try {
            Class<?> FullScreenUtilities = Class.forName("com.apple.eawt.FullScreenUtilities");
            Method setWindowCanFullScreen = FullScreenUtilities.getDeclaredMethod("setWindowCanFullScreen", new Class[] {Window.class, boolean.class});
            setWindowCanFullScreen.invoke(null, window, true);
            succeed = true;
        } catch (ClassNotFoundException e) {
            // The Apple full-screen classes are not available; nothing to do.
        } catch (Exception e) {
            System.out.println(e);
        }

        return succeed;
    }
    
    /**
     * methodName must name a static FullScreenUtilities method taking a Window and a
     * FullScreenListener. A null listener does nothing.
     */
    static public void UpdateFullScreenListener(Window window, Object listener, String methodName) {
    	try {
    		if (listener != null) {
    			Class<?> FullScreenListener = Class.forName("com.apple.eawt.FullScreenListener");
    			Class<?> FullScreenUtilities = Class.forName("com.apple.eawt.FullScreenUtilities");
    			Method listenerMethod = FullScreenUtilities.getDeclaredMethod(methodName, new Class[] {Window.class, FullScreenListener});
    			// Invoked with a null target because the method is static. A listener of the wrong
    			// type fails here and is only printed.
    			listenerMethod.invoke(null, window, listener);
    		}
        } catch (ClassNotFoundException e) {
            // The Apple full-screen classes are not available; nothing to do.
    	} catch (Exception e) {
    		System.out.println(e);
    	}
    }
    
    /**
     * Add a listener to be notified when the window changes full screen mode or not.
     * 
     * @param window
     * @param listener - an Object that is assumed to be of type com.apple.eawt.FullScreenListener
     */
    static public void AddMacFullScreenListener(Window window, Object listener) {
    	UpdateFullScreenListener(window, listener, "addFullScreenListenerTo");
    }

    /**
     * Remove a listener to be notified when the window changes full screen mode or not.
     * 
     * @param window
     * @param listener - an Object that is assumed to be of type com.apple.eawt.FullScreenListener
     */
    static public void RemoveMacFullScreenListener(Window window, Object listener) {
    	UpdateFullScreenListener(window, listener, "removeFullScreenListenerFrom");
    }
}
