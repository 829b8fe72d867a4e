package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.util.Pair;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Subclass of <code>JTextField</code> with additional functionality.
 */
public class MJTextField extends JTextField {

    private SelectAllOnFocusListener fSelectAllOnFocusListener;
    private ContextMenuListener fContextListener;
    private DocumentListener fDocumentSafetyListener;

    static AppearanceFocusDispatcher sAppearanceFocusDispatcher = new AppearanceFocusDispatcher();
    static {
        // Registered once for all text fields that install the shared dispatcher.
        sAppearanceFocusDispatcher.addAppearanceFocusListener(new TextAppearanceFocusListener());
    }

    /**
     * Constructs a new <code>MJTextField</code>.
     */
    public MJTextField() {
        super();
        initialize();
    }

    /**
     * Constructs a new <code>MJTextField</code> with specified document.
     *
     * @param doc the document
     * @param text the initial text in the field
     * @param columns the preferred width in columns
     */
    public MJTextField(Document doc,
                       String text,
                       int columns) {
        super(doc, text, columns);
        initialize();
    }

    /**
     * Constructs a new <code>MJTextField</code> with specified
     * number of columns.
     *
     * @param columns the preferred width of the field in columns
     */
    public MJTextField(int columns) {
        super(columns);
        initialize();
    }

    /**
     * Constructs a new <code>MJTextField</code> with specified
     * text..
     *
     * @param text the initial text
     */
    public MJTextField(String text) {
        super(text);
        initialize();
    }

    /**
     * Constructs a new <code>MJTextField</code> with specified
     * text and preferred width.
     *
     * @param text the initial text
     * @param columns the preferred width of the field in columns
     */
    public MJTextField(String text,
                       int columns) {
        super(text, columns);
        initialize();
    }

    /**
     * Enables or disables the display of a tool tip that contains
     * the full text from the field when the text is too wide to
     * be displayed completely.
     *
     * <p>The tool tip is displayed only after the
     * text field is shown with its final width.
     *
     * @param enable if <code>true</code>, the field will display
     * a tool tip with the full text when that text is too large
     * to display
     */
    public void setTipWhenTruncatedEnabled(boolean enable) {
        if (enable != isTipWhenTruncatedEnabled()) {
            if (enable) {
                setToolTipText(isTruncated() ? getText() : null);
                fTruncationListener = new TruncationListener();
                addComponentListener(fTruncationListener);
            } else {
                // Clear the tip only while it still equals the text, so a tip that other code set
                // stays when truncation tips are turned off.
                if (Objects.equals(super.getToolTipText(), getText())) {
                    setToolTipText(null);
                }
                removeComponentListener(fTruncationListener);
                fTruncationListener = null;
            }
        }
    }

    /**
     * Returns whether the field displays a truncation text tip
     * when its text is too wide to be displayed completely.
     *
     * @return <code>true</code> if the field displays a truncation
     * tool tip when needed
     * @see #setTipWhenTruncatedEnabled
     */
    public boolean isTipWhenTruncatedEnabled() {
        // The listener's presence is the enabled flag, so it must be created on enable and nulled
        // on disable.
        return fTruncationListener != null;
    }

    /**
     * Returns whether the text is too wide to display completely.
     *
     * @return whether the text is too wide to display completely
     */
    private boolean isTruncated() {
        // Compares the width the UI wants against the current width. Before the field is laid out
        // its width is 0, so the result is only reliable after the first resize, which the resize
        // listener handles.
        return getUI().getPreferredSize(this).width > getWidth();
    }

    /**
     * Sets the text of this field.
     *
     * @param newText the text
     */
    @Override
    public void setText(String newText) {
        super.setText(newText);
        if (isTipWhenTruncatedEnabled()) {
            // A text change fires no resize event, so the tip is recomputed here for the new text.
            setToolTipText(isTruncated() ? newText : null);
        }
    }

    /**
     * The listener for componentResized that may set
     * a tool tip.
     */
    private ComponentListener fTruncationListener;
    private class TruncationListener extends ComponentAdapter {
        public void componentResized(ComponentEvent componentEvent) {
            setToolTipText(isTruncated() ? getText() : null);
        }
    }

    /**
     * Performs the initialization common to all constructors:
     * <ul>
     * <li> updates key bindings using {@link MJUtilities#updateInputMap}
     * <li> adds the threading safety listeners, if enabled
     * <li> installs the select-all-on-focus and context menu listeners
     * </ul>
     */
    private void initialize() {
        MJUtilities.updateInputMap(this);
        addSafetyListeners();
        // MJTextField always uses the KEYBOARD behaviour; the returned listeners are kept so they
        // can be changed or removed later.
        Pair<SelectAllOnFocusListener,ContextMenuListener> l = doInitialize(this, SelectAllOnFocusListener.SelectAllBehavior.KEYBOARD);
        fSelectAllOnFocusListener = l.getFirst();
        fContextListener = l.getSecond();
    }

    public void setSelectAllOnFocus(boolean enabled) {
        // Set in every constructor, so never null here.
        fSelectAllOnFocusListener.setEnabled(enabled);
    }

    private static class TextAppearanceFocusListener implements AppearanceFocusListener {

        /**
         * One instance serves every field through the static dispatcher, so the saved colours
         * are kept on each field as client properties.
         */
        private static final String SAVE_SELECTION_COLOR_KEY = "MJTextField.saveSelectionColor";
        private static final String SAVE_SELECTED_TEXT_COLOR_KEY = "MJTextField.saveSelectedTextColor";

        public void appearanceFocusLost(final AppearanceFocusEvent e) {
            if (e.getComponent() instanceof JTextComponent) {
                JTextComponent textComp = (JTextComponent) e.getComponent();
                textComp.putClientProperty(SAVE_SELECTION_COLOR_KEY, textComp.getSelectionColor());
                textComp.putClientProperty(SAVE_SELECTED_TEXT_COLOR_KEY, textComp.getSelectedTextColor());
                textComp.setSelectionColor(ColorUtils.getUnfocusedSelectionBackgroundColor(textComp));
                textComp.setSelectedTextColor(ColorUtils.getUnfocusedSelectionForegroundColor(textComp));
                textComp.repaint();
            }
        }

        public void appearanceFocusGained(final AppearanceFocusEvent e) {
            if (e.getComponent() instanceof JTextComponent) {
                JTextComponent textComp = (JTextComponent) e.getComponent();
                // A gain with no prior loss leaves the colours alone; clearing after restoring
                // stops a later gain from reapplying stale colours.
                Object saveSelectionColor = textComp.getClientProperty(SAVE_SELECTION_COLOR_KEY);
                Object saveSelectedTextColor = textComp.getClientProperty(SAVE_SELECTED_TEXT_COLOR_KEY);
                if (saveSelectionColor instanceof Color) {
                    textComp.setSelectionColor((Color) saveSelectionColor);
                    textComp.putClientProperty(SAVE_SELECTION_COLOR_KEY, null);
                }
                if (saveSelectedTextColor instanceof Color) {
                    textComp.setSelectedTextColor((Color) saveSelectedTextColor);
                    textComp.putClientProperty(SAVE_SELECTED_TEXT_COLOR_KEY, null);
                }
                textComp.repaint();
            }
        }
    }

    public void addContextMenu(JPopupMenu menu) {
        if (fContextListener != null) {
            // A null menu means remove the menu listener altogether.
            if (menu == null) {
                removeContextMenu();
            } else {
                fContextListener.setMenu(menu);
            }
        } else if (menu != null) {
            // A new listener shares the field's select-all listener so right-click selection
            // matches focus selection.
            fContextListener = new ContextMenuListener(this, menu, fSelectAllOnFocusListener);
            addMouseListener(fContextListener);
        }
    }

    public void removeContextMenu() {
        if (fContextListener != null) {
            removeMouseListener(fContextListener);
            fContextListener = null;
        }
    }

    private static class ContextMenuListener extends PopupListener {

        private JTextField fTextField;
        private JPopupMenu fMenu;
        private SelectAllOnFocusListener fSelectAllOnFocusListener;

        private ContextMenuListener(final JTextField textField,
                                    final JPopupMenu menu,
                                    final SelectAllOnFocusListener selectAllOnFocusListener) {
            fTextField = textField;
            fMenu = menu;
            fSelectAllOnFocusListener = selectAllOnFocusListener;
        }

        public void setMenu(final JPopupMenu menu) {
            fMenu = menu;
        }

        public void mousePressed(final MouseEvent e) {
            super.mousePressed(e);
            // A press that is not a popup trigger dismisses an open menu.
            if (!e.isPopupTrigger() && fMenu.isShowing()) {
                fMenu.setVisible(false);
            }
        }

        protected void showPopup(final MouseEvent e) {
            // Focus is requested first so the select-all rule runs as if the field had gained
            // focus before the menu appears.
            fTextField.requestFocus();
            fSelectAllOnFocusListener.selectAllIfFocusGainedWouldResultInSelectAll();
            fMenu.show(fTextField, e.getX(), e.getY());
        }
    }


    /* Safety stuff follows */


    private void addSafetyListeners() {
        // The property safety listener is only added when threading checks are enabled.
        if (MJUtilities.threadingChecksEnabled()) {
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    static final boolean sCheckDocumentThreading = false;

    /**
     * Sets the document associated with this text field, moving the
     * document safety listener, if any, from the old document to the new one.
     *
     * @param document to be displayed in this text field
     */
    public void setDocument(Document document) {
        // Read the old document before super.setDocument replaces it, or the listener would be
        // removed from the new document instead.
        if (fDocumentSafetyListener != null) {
            getDocument().removeDocumentListener(fDocumentSafetyListener);
            document.addDocumentListener(fDocumentSafetyListener);
        }
        super.setDocument(document);
    }

    /**
     * Performs the same initialization as {@link #MJTextField()}, but for a
     * Swing text field that is not an instance of {@link MJTextField}.
     *
     * @param textField the text field to initialize
     * @param selectAllBehavior specifies when to automatically select all text
     * on gaining focus
     */
    public static void initialize(JTextField textField,
                                  SelectAllOnFocusListener.SelectAllBehavior selectAllBehavior) {
        // The returned listeners are dropped; they stay attached to the field but cannot be
        // changed through this class afterwards.
        doInitialize(textField, selectAllBehavior);
    }

    private static Pair<SelectAllOnFocusListener,ContextMenuListener> doInitialize(JTextField textField,
                                                                                   SelectAllOnFocusListener.SelectAllBehavior behavior) {
        SelectAllOnFocusListener saofl = new SelectAllOnFocusListener(textField, behavior);
        // Every field initialized here starts with the same shared context menu.
        TextContextMenu contextMenu = TextContextMenu.getSharedInstance();
        ContextMenuListener contextListener = new ContextMenuListener(textField, contextMenu, saofl);
        textField.addMouseListener(contextListener);
        // On the Mac the unfocused selection colours are not applied.
        if (!PlatformInfo.isMacintosh()) {
            textField.addFocusListener(sAppearanceFocusDispatcher);
        }
        return new Pair<SelectAllOnFocusListener,ContextMenuListener>(saofl, contextListener);
    }

}
