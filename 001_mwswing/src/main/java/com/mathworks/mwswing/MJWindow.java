/*
 * Provides an undecorated Swing window that adds itself to MJFullWindowRegistry when constructed
 * and removes itself in dispose. On Windows, when the native library is present, addNotify turns
 * on native event delivery for the window's handle, and dispose turns it off before the handle
 * goes away. processEvent routes each NativeEvent to a static handler, which clears any open menu
 * selection when the frame is pressed. The static helpers take any Window, so other window classes
 * in the package can share them. EscapeAction binds ESC on a frame's or dialog's root pane: it
 * closes the innermost open menu level first, and otherwise posts a window-closing event.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.window.MJFullWindowRegistry;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * A JWindow that supports native Windows events and registers itself
 * with the MJFullWindowRegistry.
 */
public class MJWindow extends JWindow { 
    /**
     * Records whether native events were enabled, so a repeated addNotify does not enable them
     * twice and dispose disables them only if they were enabled.
     */
    protected boolean fNativeEventsEnabled = false;
    /**
     * Starts at a random int, and uniqueTitle hands out successive values from here.
     */
    private static int sUniqueId = (new Random()).nextInt();

    public MJWindow() {
        super();
        MJFullWindowRegistry.register(this);
    }
    
    public MJWindow(Frame owner) {
        super(owner);
        MJFullWindowRegistry.register(this);
    }
    
    public MJWindow(Window owner) {
        super(owner);
        MJFullWindowRegistry.register(this);
    }
    
    public MJWindow(GraphicsConfiguration gc) {
        super(gc);
        MJFullWindowRegistry.register(this);
    }
    
    public MJWindow(Window owner, GraphicsConfiguration gc) {
        super(owner, gc);
        MJFullWindowRegistry.register(this);
    }
    
    /**
     * On Windows with the native library, this returns the counter as a decimal string and then
     * increments it, ignoring title; otherwise it returns title unchanged. For example, a counter
     * of 41 gives "41", and the next call gives "42". It is synchronized so two callers cannot get
     * the same number; past Integer.MAX_VALUE the counter wraps to negative values.
     */
    static synchronized String uniqueTitle(String title) {
        String name = title;
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
            name = Integer.toString(sUniqueId++);
        }
        return name;
    }
    
    public void addNotify() {
        // The native peer must exist before enableNativeEvents can look up the window handle, so
        // the super call comes first.
        super.addNotify();
        
        if (!fNativeEventsEnabled) {
            enableNativeEvents(this);
            fNativeEventsEnabled = true;
        }
    }
    
    public void dispose() {
        MJFullWindowRegistry.unregister(this);

        // Native events are disabled before super.dispose, because the handle they are tied to is
        // looked up from the still-live window.
        if (fNativeEventsEnabled) {
            disableNativeEvents(this);
            fNativeEventsEnabled = false;
        }
        
        super.dispose();
    }
    
    protected void processEvent(AWTEvent e) {
        if (e instanceof NativeEvent) {
            // Native events go only to processNativeEvent and never reach super.processEvent, so
            // ordinary AWT listeners never see them.
            processNativeEvent(this, (NativeEvent)e);
        } else {
            super.processEvent(e);
        }
    }
    
    static void disableNativeEvents(Window w) {
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
            NativeJava.disableNativeEvents(NativeJava.hWndFromWindow(w));
        }
    }
    
    static void enableNativeEvents(Window w) {
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
            NativeJava.enableNativeEvents(w, NativeJava.hWndFromWindow(w));
        }
    }
    
    /**
     * Only the frame-pressed message has an effect, closing every open menu; all other native
     * messages are dropped.
     */
    static void processNativeEvent(Window frame, NativeEvent e) {
        if (NativeEvent.JM_FRAMEPRESSED == e.getNativeMessage()) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }
    }

    // Action key used to close a window on ESC
    static final String CLOSE_ACTION = "close-window";

    static class EscapeAction extends AbstractAction implements KeyListener {
        private Window fWindow;

        void attachTo(JFrame f) {
            fWindow = f;
            attachTo(f.getRootPane());
        }

        void attachTo(JDialog d) {
            fWindow = d;
            attachTo(d.getRootPane());
            // The extra key listener catches ESC presses delivered to the dialog itself rather
            // than to a component under its root pane.
            d.addKeyListener(this);
        }

        /**
         * The new map has the existing one as its parent, so every previous binding still resolves
         * and only ESC is overridden; putting this action under CLOSE_ACTION replaces any action
         * already stored under that key.
         */
        private void attachTo(JRootPane rootPane) {
            InputMap existingMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            
            InputMap inputMap = new InputMap();
            inputMap.setParent(existingMap);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_ACTION);
            rootPane.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
            
            rootPane.getActionMap().put(CLOSE_ACTION, this);
        }
        
        /**
         * e can be null when called from keyPressed, so it is never read.
         */
        public void actionPerformed(ActionEvent e) {
            MenuSelectionManager msm = MenuSelectionManager.defaultManager();
            MenuElement[] path = msm.getSelectedPath();
            
            // first close any open menu level before closing the window
            if (path != null && path.length > 0) {
                // Trims back to the deepest JMenu. For path [bar, menu, popup, item], the loop
                // walks from index 3 down to the JMenu at index 1 with numToRemove 3, leaving
                // [bar]. The loop stops at index 0, so the first element is always kept.
                if (path.length > 1) {
                    int i = path.length - 1;
                    int numToRemove = 1;
                    while (i > 0 && !(path[i] instanceof JMenu)) {
                        i--;
                        numToRemove++;
                    }
                    MenuElement[] newPath = new MenuElement[path.length - numToRemove];
                    System.arraycopy(path, 0, newPath, 0, path.length - numToRemove);
                    MenuSelectionManager.defaultManager().setSelectedPath(newPath);
                } else {
                    msm.clearSelectedPath();            
                }
            } else if (fWindow != null) {
                // The event is posted to the queue rather than dispatched directly, so the
                // window's own closing handling runs later on the event thread.
                WindowEvent closing = new WindowEvent(fWindow, WindowEvent.WINDOW_CLOSING);
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(closing);
            }
        }

        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.VK_ESCAPE) {
                actionPerformed(null);
            }
        }
        
        public void keyReleased(KeyEvent e) { }
        public void keyTyped(KeyEvent e) { }
    }
}
