/*
 * JTextField subclass whose five constructors all call initialize. That adds the shared context
 * menu, select-on-focus handling, optional threading checks, and, except on the Mac, a shared
 * focus dispatcher that swaps selection colours. Showing the tip when truncated is off until it is
 * enabled. After that, a resize listener and setText keep the tooltip equal to the text only while
 * the preferred width is larger than the actual width. One dispatcher and one appearance listener
 * serve every field, so per-field state is stored in client properties.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * MJTextField is an extension of <code>javax.swing.JTextField</code> which
 * provides the following functionality
 * <ol>
 * <li> Adds support for a context menu </li>
 * <li> Auto-selects all text when focus is gained (optional) </li>
 * <li> Shows the text as tooltip when it is truncated (optional) </li>
 * <li> Uses secondary selection colors when the window focus is lost.</li>
 * </ol>
 * 
 * @see com.mathworks.mwswing.text.TextContextMenu
 */
public class MJTextField extends JTextField {
    /**
     * Created, with its listener registered, when the class loads, before any field is
     * constructed.
     */
    static AppearanceFocusDispatcher sAppearanceFocusDispatcher = new AppearanceFocusDispatcher();
    static {
        sAppearanceFocusDispatcher.addAppearanceFocusListener(new TextAppearanceFocusListener());
    }

    /**
     * Because this is false, addSafetyListeners adds only the property listener, and
     * fDocumentSafetyListener stays null.
     */
    final static boolean sCheckDocumentThreading = false;
    protected ContextMenuListener fContextListener;
    private SelectAllOnFocusListener fSelectAllOnFocusListener;
    /**
     * A non-null listener marks the tip-when-truncated mode as on; isTipWhenTruncatedEnabled reads
     * only this field.
     */
    private ComponentListener fTruncationListener;

    public MJTextField() {
        super();
        initialize();
    }

    public MJTextField(String text) {
        super(text);
        initialize();
    }

    public MJTextField(String text, int columns) {
        super(text, columns);
        initialize();
    }

    public MJTextField(int columns) {
        super(columns);
        initialize();
    }
    public MJTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        initialize();
    }
    
    public void setTipWhenTruncatedEnabled(boolean isEnabled) {
        // Returns when the state is unchanged, so enabling twice never adds a second listener.
        if (isEnabled == isTipWhenTruncatedEnabled()) return;
        if (isEnabled) {
            // The tip is set at once, because a resize event may never arrive.
            setToolTipText(isTruncated() ? getText() : null);
            fTruncationListener = new TruncationListener();
            addComponentListener(fTruncationListener);
        } else {
            // This compares contents: it clears the tip only when it equals the String returned
            // by getText, so a different tip set separately stays.
            if (super.getToolTipText() != null && super.getToolTipText().equals(getText())) setToolTipText(null);
            removeComponentListener(fTruncationListener);
            fTruncationListener = null;
        }
    }
    
    public boolean isTipWhenTruncatedEnabled() {
        return fTruncationListener != null;
    }
    
    private boolean isTruncated() {
        // Compares the UI's preferred width with the current width: preferred 120 and width 80
        // counts as truncated. Before layout the width is 0, so any text with a positive preferred
        // width counts as truncated.
        return getUI().getPreferredSize(this).width > getWidth();
    }
    
    private class TruncationListener extends ComponentAdapter {
        public void componentResized(ComponentEvent e) {
            setToolTipText(isTruncated() ? getText() : null);
        }
    }
    
    public void setText(String text) {
        super.setText(text);
        
        // Needed because changing the text fires no resize event, so the tip would otherwise keep
        // the old text.
        if (isTipWhenTruncatedEnabled()) {
            setToolTipText(isTruncated() ? text : null);
        }
    }
    
 
    // Override to use MWindowsTextFieldUI
    public void updateUI() {
        // Compares the exact class name, so a subclass of the Windows look falls through to
        // super.updateUI. The JTextField constructor calls this before initialize runs.
        if (UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
            setUI(new MWindowsTextFieldUI());
        } else {
            super.updateUI();
        }
    }

    private void initialize() {
        MJUtilities.updateInputMap(this);
        addContextMenu(TextContextMenu.getSharedInstance());
        addSafetyListeners();
        addFocusSelectionListener();
        // The focus dispatcher is added only when the platform is not the Mac, so Mac fields keep
        // their selection colours when focus is lost.
        if ( ! PlatformInfo.isMacintosh() )
            addFocusListener( sAppearanceFocusDispatcher );
    }

    public void setSelectAllOnFocus(boolean isEnabled) {
        // The listener is created in initialize, so this works on any fully constructed field.
        fSelectAllOnFocusListener.setEnabled(isEnabled);
    }

    private void addFocusSelectionListener() {
        // enableEvents makes processMouseEvent receive mouse events even when no mouse listener is
        // registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        fSelectAllOnFocusListener = new SelectAllOnFocusListener(this);
    }    
    protected void processMouseEvent(MouseEvent event) {
        // The select-all listener sees each mouse event before super passes it to the registered
        // mouse listeners.
        fSelectAllOnFocusListener.processMouseEvent(event);
        super.processMouseEvent(event);
    }    

    /**
     * One instance serves every field, so the saved colours are kept on each field as client
     * properties.
     */
    static class TextAppearanceFocusListener implements AppearanceFocusListener {
        private static final String SAVE_SELECTION_COLOR_KEY = "MJTextField.saveSelectionColor";
        private static final String SAVE_SELECTED_TEXT_COLOR_KEY = "MJTextField.saveSelectedTextColor";

        public void appearanceFocusLost(AppearanceFocusEvent event) {
            if ( ! (event.getComponent() instanceof JTextComponent) ) return;
            JTextComponent comp = (JTextComponent) event.getComponent();

            // The current colours are saved before the secondary ones are applied, so focus gained
            // can restore them.
            comp.putClientProperty( SAVE_SELECTION_COLOR_KEY, comp.getSelectionColor() );
            comp.putClientProperty( SAVE_SELECTED_TEXT_COLOR_KEY, comp.getSelectedTextColor() );

            comp.setSelectionColor( MJUtilities.getSecondarySelectionBackground(comp) );
            comp.setSelectedTextColor( MJUtilities.getSecondarySelectionForeground(comp) );
            comp.repaint();
        }
        public void appearanceFocusGained(AppearanceFocusEvent event) {
            if ( ! (event.getComponent() instanceof JTextComponent) ) return;
            JTextComponent comp = (JTextComponent) event.getComponent();

            Object saveSelectionColor = comp.getClientProperty( SAVE_SELECTION_COLOR_KEY );
            Object saveSelectedTextColor = comp.getClientProperty( SAVE_SELECTED_TEXT_COLOR_KEY );
            // The instanceof checks skip keys that were never saved (null), so gaining focus
            // without a previous loss changes nothing. Restored keys are cleared.
            if ( saveSelectionColor instanceof Color ) {
                comp.setSelectionColor( (Color) saveSelectionColor );
                comp.putClientProperty( SAVE_SELECTION_COLOR_KEY, null );
            }
            if ( saveSelectedTextColor instanceof Color ) {
                comp.setSelectedTextColor( (Color) saveSelectedTextColor );
                comp.putClientProperty( SAVE_SELECTED_TEXT_COLOR_KEY, null );
            }
            comp.repaint();
        }
    }

    /**
     * Four cases: existing listener and null removes the menu; existing listener and a menu swaps
     * the menu; no listener and a menu adds a listener; no listener and null does nothing.
     */
    public void addContextMenu(JPopupMenu menu) {
        if ( fContextListener != null && menu == null )
            removeContextMenu();
        else if ( fContextListener != null )
            fContextListener.setMenu(menu);
        else if ( menu != null ) {
            fContextListener = new ContextMenuListener(menu);
            addMouseListener( fContextListener );
        }
    }

    public void removeContextMenu() {
        if ( fContextListener != null ) {
            removeMouseListener( fContextListener );
            fContextListener = null;
        }
    }

    protected class ContextMenuListener extends MouseAdapter {
        JPopupMenu fMenu;

        public ContextMenuListener(JPopupMenu menu) { fMenu = menu; }
        public void setMenu(JPopupMenu menu) { fMenu = menu; }

        public void mousePressed(MouseEvent e) {
            // The popup trigger is checked on both press and release. A press that is not a
            // trigger hides a showing menu.
            if (e.isPopupTrigger())
                showPopupMenu(e);
            else if (fMenu.isShowing())
                fMenu.setVisible(false);
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger())
                showPopupMenu(e);
        }

        private void showPopupMenu(MouseEvent e) {
            // The field takes focus first, so menu actions apply to this field.
            requestFocus();
            fMenu.show( MJTextField.this, e.getX(), e.getY() );
        }
    }
 
    private DocumentListener fDocumentSafetyListener;

    private void addSafetyListeners() {
        if (MJUtilities.threadingChecksEnabled()) {
            addPropertyChangeListener(new PropertySafetyListener(this));
            if (sCheckDocumentThreading) {
                fDocumentSafetyListener = new DocumentSafetyListener(this);
                getDocument().addDocumentListener(fDocumentSafetyListener);
            }
        }
    }

    public void setDocument(Document doc) {
        // Moves the safety listener to the new document. During super construction the field is
        // still null, so only super.setDocument runs.
        if (fDocumentSafetyListener != null) {
            getDocument().removeDocumentListener(fDocumentSafetyListener);
            doc.addDocumentListener(fDocumentSafetyListener);
        }

        super.setDocument(doc);
    }
}
