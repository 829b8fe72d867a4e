/*
 * Forwards user gestures and component state changes to one pluggable Implementation set through
 * setImplementation. Until an implementation is set, every log call does nothing. The logClick and
 * logKeyPress overloads fill in defaults and all end in logUserGesture: the gesture is CLICK or
 * KEYPRESS, the element type defaults to BUTTON for clicks, and the status defaults to null. The
 * string constants are the gesture, element and state names passed to the implementation.
 */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.KeyStroke;

public class UIEventLogger {

    public static final String CLICK="CLICK";
    public static final String KEY_PRESS = "KEYPRESS";
    public static final String DOUBLE_CLICK="DOUBLE_CLICK";
    public static final String DRAG="DRAG";
    /**
     * UNKNOWN uses the same string as CLICK, so the implementation cannot tell the two apart.
     */
    public static final String UNKNOWN=CLICK;
    
    public static final String BUTTON = "BUTTON";
    public static final String DROP_DOWN = "DROP_DOWN";    
    public static final String LIST_ITEM="LIST_ITEM";
    public static final String MENU = "MENU";
    public static final String MENU_ITEM = "MENU_ITEM";
    public static final String TOOLSTRIP_TAB = "TOOLSTRIP_TAB";
    public static final String TAB = "TAB";
    public static final String TOOLSTRIP= "TOOLSTRIP";
    public static final String PANEL= "PANEL";
    public static final String DOCUMENT = "DOCUMENT";
    /**
     * The constant name and its value differ here (GROUP logs "DOCUMENT_GROUP"), as they do for
     * MAXIMIZED, MINIMIZED, LOCATION and TILING below.
     */
    public static final String GROUP = "DOCUMENT_GROUP";
    
    public static final String NONE="NONE";
    public static final String OPENED = "OPENED";
    public static final String SELECTED = "SELECTED";
    public static final String MAXIMIZED = "MAXIMIZE";
    public static final String MINIMIZED = "MINIMIZE";
    public static final String DOCKED = "DOCKED";
    public static final String LOCATION = "LOCATION_CHANGE";
    public static final String TILING = "TILING_CHANGE";
    
    /**
     * The single sink for all logging; each setImplementation call replaces it, and null turns
     * logging off.
     */
    private static Implementation sImplementation;
    
    public interface Implementation {
        
        /**
         * keyStroke is a varargs array, which is empty for clicks.
         */
        void logUserGesture(String eventName, Component container, String gestureType, String elementType, Boolean status, final KeyStroke... keyStroke);

        void logStateChange(String componentId, Object component, String property, String event, String value);

        void setUserContentPrefixes(String installDir, String userDir, String[] dirs);
        
    }
    
    public static void setImplementation(Implementation impl) {
        sImplementation = impl;
    }
    
    public static void logClick(String eventName, Component container) {
        // Example chain: logClick("Run", c) becomes logClick("Run", c, BUTTON, null), then
        // logUserGesture("Run", c, CLICK, BUTTON, null) with no keystrokes.
        logClick(eventName, container, BUTTON);
    }

    public static void logClick(String eventName, Component container, String elementType) {
        logClick(eventName, container, elementType, null);
    }

    public static void logClick(String eventName, Component container, String elementType, Boolean status) {
        logUserGesture(eventName, container, CLICK, elementType, status);
    }
    
    public static void logKeyPress(String eventName, Component container, String elementType, final KeyStroke... keyStrokes) {
        logKeyPress(eventName, container, elementType, null, keyStrokes);
    }

    /**
     * The keystrokes are passed on as an array, unchanged.
     */
    public static void logKeyPress(String eventName, Component container, String elementType, Boolean status, final KeyStroke... keyStrokes) {
        logUserGesture(eventName, container, KEY_PRESS, elementType, status, keyStrokes);
    }
    
    public static void logUserGesture(String eventName, Component container, String gesture, String elementType, Boolean status, final KeyStroke... keyStroke) {
        // A gesture with a null eventName is dropped, even when an implementation is set.
        if (sImplementation != null && eventName != null) {
            sImplementation.logUserGesture(eventName, container, gesture, elementType, status, keyStroke);
        }
    }
    
    public static void logStateChange(String componentId, Object component, String property, String event, String value) {
        // State changes are dropped when componentId is null; the other arguments are passed on as
        // given, null or not.
        if (sImplementation != null && componentId != null) {
            sImplementation.logStateChange(componentId, component, property, event, value);
        }
    }
    
    public static void setUserContentPrefixes(String installDir, String userDir, String[] dirs) {
        // Unlike the log methods, no argument is checked here; only the implementation's presence
        // is.
        if (sImplementation != null) {
            sImplementation.setUserContentPrefixes(installDir, userDir, dirs);
        }
    }

}
