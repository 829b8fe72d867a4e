/*
 * A formatted text field whose constructors each install the standard input map, a shared text
 * context menu, optional threading safety listeners, and caret and focus handling that depend on
 * the platform. It can also force antialiased text while painting. After an unconsumed Enter is
 * released with no modifiers in an editable field, it puts the caret at the start. The context
 * menu lives in a single mouse listener that can be retargeted or removed.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.util.PlatformInfo;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Format;

import javax.swing.JFormattedTextField;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class MJFormattedTextField extends JFormattedTextField implements Antialiasable {
    protected ContextMenuListener fContextListener;
    private DocumentListener fDocumentSafetyListener;
    private boolean fAntialiased;
    
    public MJFormattedTextField() {
        initialize();
    }

    public MJFormattedTextField(Object value) {
        super(value);
        initialize();
    }

    public MJFormattedTextField(Format format) {
        super(format);
        initialize();
    }

    public MJFormattedTextField(AbstractFormatter formatter) {
        super(formatter);
        initialize();
    }

    public MJFormattedTextField(AbstractFormatterFactory factory) {
        super(factory);
        initialize();
    }

    public MJFormattedTextField(AbstractFormatterFactory factory, Object currentValue) {
        super(factory, currentValue);
        initialize();
    }

    public void setAntialiased(final boolean aAntialiased) {
        if (fAntialiased != aAntialiased) {
            fAntialiased = aAntialiased;
            repaint();
        }
    }

    public boolean isAntialiased() {
        return fAntialiased;
    }
    
    /**
     * The cast happens only when antialiasing is requested. The hint is switched on around
     * super.paint and back off afterwards, so the Graphics is left as received; if text is already
     * antialiased, the paint runs unchanged.
     */
    public void paint(final Graphics g) {
        if (fAntialiased && !GraphicsUtils.isTextAntialiased((Graphics2D)g)) {
            GraphicsUtils.setTextAntialiased((Graphics2D)g, true);
            super.paint(g);
            GraphicsUtils.setTextAntialiased((Graphics2D)g, false);
        } else {
            super.paint(g);
        }
    }
    
    /**
     * Every constructor calls this after the superclass constructor has finished.
     */
    private void initialize() {
        // Install the standard keyboard shortcuts
	    MJUtilities.updateInputMap(this);
        
        // Attach the shared text context menu
        addContextMenu(TextContextMenu.getSharedInstance());

        addSafetyListeners();

        if (PlatformInfo.isXWindows())
            setCaret(new MJTextField.TextFieldCaret());
        if (!PlatformInfo.isMacintosh())
            addFocusListener(MJTextField.sAppearanceFocusDispatcher);
    }

    public void addContextMenu(JPopupMenu contextMenu) {
        // With an existing listener, a null menu removes it and any other menu is just swapped in,
        // so no second mouse listener is added. Without a listener, a menu creates and registers
        // one, and null does nothing.
        if (fContextListener != null) {
            // Add or remove context menu?
            if (contextMenu == null)
                removeContextMenu();
            else
                fContextListener.setMenu( contextMenu );

        } else if (contextMenu != null) {
            fContextListener = new ContextMenuListener( contextMenu );
            addMouseListener(fContextListener);
        }
    }

    public void removeContextMenu() {
        if (fContextListener != null) {
    	    removeMouseListener( fContextListener );
            fContextListener = null;
        }
    }

    protected class ContextMenuListener extends MouseAdapter {
        JPopupMenu fMenu;

        public ContextMenuListener(JPopupMenu menu) {
            fMenu = menu;
        }

        public void setMenu(JPopupMenu menu) {
            fMenu = menu;
        }

        // Display the context menu
        public void mousePressed(MouseEvent e) {
            // Both press and release are checked because platforms differ on which of the two is
            // the popup trigger.
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            }
        }

        // Display the context menu
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            }
        }

        private void showPopupMenu(MouseEvent e) {
            // requestFocus resolves to the enclosing field, so the field takes focus before the
            // menu opens at the click point in its own coordinates.
            requestFocus();
            fMenu.show(MJFormattedTextField.this, e.getX(), e.getY());
        }
    }

    private void addSafetyListeners() {
        if (MJUtilities.threadingChecksEnabled()) {
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    public void setDocument(Document doc) {
        if (fDocumentSafetyListener != null) {
            getDocument().removeDocumentListener(fDocumentSafetyListener);
            doc.addDocumentListener(fDocumentSafetyListener);
        }
        
        super.setDocument(doc);
    }

    // When an unconsumed, unmodified Enter key is released in an editable
    // field, move the caret to the beginning of the text.
    protected void processKeyEvent(KeyEvent e) {
        // super runs first so that key bindings or the formatter can consume the event; the Enter
        // check below then sees that outcome.
        super.processKeyEvent(e);
        if (!e.isConsumed() && isEditable() && e.getID() == KeyEvent.KEY_RELEASED &&
            e.getModifiers() == 0 && e.getKeyChar() == '\n') {
            setCaretPosition(0);
        }
    }
}
