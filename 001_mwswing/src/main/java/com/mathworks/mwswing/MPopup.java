/*
 * Shows a component as a popup. It uses either the shared Swing PopupFactory or an MJWindow,
 * chosen once in the constructor. Only the window variant accepts setName, setSize, setLocation
 * and getLocation; the Swing variant makes them throw IllegalStateException. A single static spare
 * window is kept: hide empties the window and hands it to saveWindow, and getWindow reuses that
 * spare only when the owner window matches. fBounds is set at construction and refreshed after
 * each resize or move.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JWindow;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

/**
 * A popup that uses the shared Swing PopupFactory where possible and
 * otherwise a reusable MJWindow, which can also be moved and resized.
 */

public class MPopup {

    /**
     * After construction exactly one of fPopup and fWindow is non-null; hide nulls it, so a later
     * show does nothing.
     */
    private Popup fPopup;
    private JWindow fWindow;
    private Rectangle fBounds;

    public static MPopup getPopup(final Component owner, final Component contents, final int x, final int y) {
        return new MPopup(owner, contents, x, y, false);
    }

    public static MPopup getResizablePopup(final Component owner, final Component contents, final int x, final int y) {
        return new MPopup(owner, contents, x, y, true);
    }

    /**
     * The Swing popup is used only on Java 5 or later, off Mac, and when the popup is not
     * resizable; every other case gets a window.
     */
    private MPopup(final Component owner, final Component contents, final int x, final int y, final boolean dynamicResize) {
        if (contents == null) {
            throw new IllegalArgumentException("Contents must be non-null"); //$NON-NLS-1$
        }
        // use a JWindow on Java versions before 5, on Mac, or when the popup must be resizable
        if (PlatformInfo.getVersion() >= 5 && !PlatformInfo.isMacintosh() && !dynamicResize) {
            fPopup = PopupFactory.getSharedInstance().getPopup(owner, contents, x, y);
        }
        else {
            fWindow = getWindow(SwingUtilities.windowForComponent(owner));
            fWindow.getContentPane().add(contents , BorderLayout.CENTER);
            fWindow.setLocation(x, y);
            fWindow.setSize(contents.getPreferredSize());
        }
        // The initial bounds use the contents' preferred size at this moment, not any later size.
        fBounds = new Rectangle(new Point(x,y), contents.getPreferredSize());
    }

    public void show() {
        if (fPopup != null) {
            fPopup.show();
        } else if (fWindow != null) {
            fWindow.setVisible(true);
        }
    }

    public void hide() {
        if (fPopup != null) {
            fPopup.hide();
            fPopup = null;
        } else if (fWindow != null) {
            // Contents are removed before the window is saved, so the spare does not keep a
            // reference to them.
            fWindow.getContentPane().removeAll();
            fWindow.setVisible(false);
            saveWindow(fWindow);
            fWindow = null;
        }
    }

    public void setName(String name) throws IllegalStateException {
        if (!isUsingSwingPopup()) {
            fWindow.setName(name);
        } else {
            throw new IllegalStateException("This method call is only valid for resizable MPopup"); //$NON-NLS-1$
        }
    }

    public void setSize(Dimension size) throws IllegalStateException {
        // The window is revalidated and repainted, then fBounds is read back from the real window
        // bounds.
        if (!isUsingSwingPopup() && !size.equals(fWindow.getLocation())) {
            fWindow.setSize(size);
            fWindow.invalidate();
            fWindow.validate();
            fWindow.repaint();
            fBounds = fWindow.getBounds();
        } else {
            throw new IllegalStateException("This method call is only valid for resizable MPopup"); //$NON-NLS-1$
        }
    }

    public void setLocation(int x, int y) throws IllegalStateException {
        if (!isUsingSwingPopup()) {
            fWindow.setLocation(x, y);
            fBounds = fWindow.getBounds();
        } else {
            throw new IllegalStateException("This method call is only valid for resizable MPopup"); //$NON-NLS-1$
        }
    }

    public Point getLocation() throws IllegalStateException {
        if (!isUsingSwingPopup()) {
            return fWindow.getLocation();
        } else {
            throw new IllegalStateException("This method call is only valid for resizable MPopup"); //$NON-NLS-1$
        }
    }

    public Rectangle getBounds() {
        return fBounds;
    }

    boolean isUsingSwingPopup() {
        return fPopup != null;
    }

    /**
     * This is the one spare window shared by all popups, and it is accessed only through the
     * synchronized static methods.
     */
    private static JWindow sReusableWindow;
    
    /**
     * If the spare is owned by frame A, a request for A reuses it, while a request for B disposes
     * it and creates a new window for B. The slot is cleared either way, so two popups never share
     * one window. New windows cannot take focus, so showing them leaves focus with the owner.
     */
    static synchronized JWindow getWindow(final Window w) {
        JWindow window = null;
        
        if(sReusableWindow != null) {
            if(w == sReusableWindow.getOwner()) {
                window = sReusableWindow;
            } else {
                sReusableWindow.dispose();
            }
            sReusableWindow = null;
        }
        
        if(window == null) {
            window = new MJWindow(w);
            window.setFocusableWindowState(false);
            window.getContentPane().setLayout(new BorderLayout());
        }
        return window;
    }

    static synchronized void saveWindow(final JWindow w) {
        // The previous spare is disposed unless it is this same window, so at most one spare is
        // ever kept.
        if (sReusableWindow != null && sReusableWindow != w) {
            sReusableWindow.dispose();
        }
        MPopup.sReusableWindow = w;
    }
}
