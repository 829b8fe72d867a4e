package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.mwswing.text.TextDragRecognizer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.plaf.ComponentUI;

/**
 * An extension of JEditorPane which conforms to Matlab UI behavior standards.<p>
 *
 * With this class, you don't have to do anything to get the MATLAB-specific
 * familiar keystrokes to work. You can add a text-specific context menu with
 * the <code>addContextMenu(JPopupMenu)</code> method.
 */
public class MJEditorPane extends JEditorPane {
    /**
     * Listener that shows the context menu; null while no menu is installed. At most one is ever
     * registered, and its menu is swapped in place.
     */
    protected ContextMenuListener fContextListener;
    /**
     * Kept out of the normal listener list and fed press, release and drag events ahead of every
     * registered listener.
     */
    protected TextDragRecognizer fDragRecognizer;
    protected boolean fWrapEnabled = true;

    /**
     * Creates a new MJEditorPane.
     */
    public MJEditorPane() {
        initialize();
    }

    /**
     * Creates an MJEditorPane with the content defined in the URL provided.
     */
    public MJEditorPane(URL url) throws IOException {
        super(url);
        initialize();
    }
    
    /**
     * Creates an MJEditorPane with the content defined by the url string described.
     */
    public MJEditorPane(String url) throws IOException {
        super(url);
        initialize();
    }

    /**
     * Creates an MJEditorPane with the provided MIME type and string content. 
     */
    public MJEditorPane(String type, String text) {
        super(type, text);
        initialize();
    }
    
    /**
     * Every constructor calls this, so the keystroke bindings and the shared text context menu are
     * present however the pane was built.
     */
    private void initialize() {
        MJUtilities.updateInputMap(this);
        addContextMenu(TextContextMenu.getSharedInstance());
    }

  /**
   * Enables or disables (default is enabled) word-wrapping of long lines.
   */
    public void setWrapping(boolean wrapping) {
        fWrapEnabled= wrapping;
    }

    /**
     * Returns whether the viewport tracks the editor pane's current width. True if 
     * word wrap is enabled.
     * @see #setWrapping
     */
    public boolean getScrollableTracksViewportWidth() {
        Component c = getParent();
        ComponentUI ui = getUI();

        // With wrapping off, the pane still tracks the viewport when its preferred width fits. A
        // preferred width of 300 in a 400-wide parent gives true, so the pane stretches to fill
        // it; at 500 it gives false and the pane scrolls horizontally. With no parent it always
        // tracks.
        return fWrapEnabled || c == null || ui.getPreferredSize(this).width <= c.getSize().width;
    }

    /**
     * Adds a popup context menu, shown when a mouse event is a popup trigger.
     *
     * @param menu the menu to show; null removes an installed context menu.
     */
    public void addContextMenu(JPopupMenu menu) {
        // Reuses the existing listener, so repeated calls never stack listeners; a null menu
        // removes it.
        if (fContextListener != null)
            if (menu == null)
                removeContextMenu();
            else
                fContextListener.setMenu(menu);
        else if (menu != null) {
            fContextListener = new ContextMenuListener(menu);
            addMouseListener(fContextListener);
        }
    }

    /**
     * Removes a context menu. Does nothing if no context menu has been installed.
     */
    public void removeContextMenu() {
        if (fContextListener != null) {
            removeMouseListener(fContextListener);
            fContextListener= null;
        }
    }

    protected class ContextMenuListener extends MouseAdapter {
        JPopupMenu fMenu;
        public ContextMenuListener(JPopupMenu menu) {
            fMenu= menu;
        }

        public void setMenu(JPopupMenu menu) {
            fMenu= menu;
        }
            
        /**
         * Some platforms report the popup trigger on press and others on release, so both events
         * run the same check.
         */
        public void mousePressed(MouseEvent e) {
            mouseReleased(e);
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // Focus moves to this pane before the menu opens, so the pane the menu was opened
                // on is the focused text component.
                requestFocus();
                fMenu.show(MJEditorPane.this, e.getX(), e.getY());
            }
        }
    }
    
    /**
     * Adds extended MouseListener support. Overrides
     * <code>JEditorPane.addMouseListener()</code> so that a
     * <code>TextDragRecognizer</code> is kept separately and fed
     * mouse events directly instead of being registered as a listener.
     *
     * @param   lnr the listener.
     *
     * @see TextDragRecognizer
     */
    public void addMouseListener(MouseListener lnr)
    {
        // Only one recognizer is held; a later one replaces the earlier one. It is never
        // registered with the superclass, so it does not also receive events as a plain listener.
        if (lnr instanceof TextDragRecognizer ) {
            fDragRecognizer = (TextDragRecognizer) lnr;
        } else {
            super.addMouseListener(lnr);
        }
    }

    /**
     * Removes extended MouseListener support and respects JTextComponent 
     * behaviour as well. Overrides <code>JEditorPane.removeMouseListener()</code>
     * to be able to remove the installed <code>TextDragRecognizer</code>.
     */
    public void removeMouseListener(MouseListener ml)
    {
        // Only the same recognizer instance clears the field; anything else goes to the normal
        // listener list.
        if ( ml == fDragRecognizer ) {
            fDragRecognizer = null;
        } else {
            super.removeMouseListener(ml);
        }
    }

    /**
     * Process a MouseEvent for a drag operation. Overrides <code>JComponent.processMouseEvent()</code>
     * to be able to process drag events from the <code>TextDragRecognizer</code>
     * class.
     *
     * @param   e   the mouse event.
     *
     * @see #processMouseMotionEvent
     */
    protected void processMouseEvent(MouseEvent e)
    {
        int id;
        if (fDragRecognizer != null) {
            id = e.getID();
            if (id == MouseEvent.MOUSE_PRESSED) {
                fDragRecognizer.mousePressed(e);
            } else if (id == MouseEvent.MOUSE_RELEASED) {
                fDragRecognizer.mouseReleased(e);
            }
            // An event the recognizer consumed never reaches the registered listeners or the
            // default text handling.
            if (e.isConsumed()) {
                return;
            }
        }
        super.processMouseEvent(e);
    }

    /**
     * Process a MouseMotionEvent for a drag operation. Overrides
     * <code>JTextComponent.processMouseMotionEvent()</code> to be able to process
     * drag events from the <code>TextDragRecognizer</code> class.
     *
     * @param   e   the mouse event
     *
     * @see #processMouseEvent
     */
    protected void processMouseMotionEvent(MouseEvent e)
    {
        int id;
        if (fDragRecognizer != null) {
            id = e.getID();
            // Only drags go to the recognizer; other motion events always pass straight through.
            if (id == MouseEvent.MOUSE_DRAGGED) {
                fDragRecognizer.mouseDragged(e);
                if (e.isConsumed()) {
                    return;
                }
            }
        }
        super.processMouseMotionEvent(e);
    }
    
}
