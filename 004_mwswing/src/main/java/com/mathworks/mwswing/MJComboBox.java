/*
 * A JComboBox that adds look-and-feel fixes, a tooltip showing editor text that no longer fits,
 * Escape-to-restore for the popup, and forwarding of its mouse listeners to the arrow button.
 * Every constructor ends in doDefaultSetup, which swaps the renderer or editor for Windows or
 * Plastic, sets up the editor text field, and installs the Escape handling. It also installs
 * resize and selection listeners that both call updateToolTipTextIfNecessary. addMouseListener
 * wraps each listener in DelegatingMouseListener and attaches it to the first JButton child.
 * setPopupVisible caches the UI's popup so that getPopupScrollPane can later reach the list's
 * scroll pane.
 */
package com.mathworks.mwswing;

import com.jgoodies.looks.common.ComboBoxEditorTextField;
import com.mathworks.mwswing.plaf.MWindowsComboBoxUI;
import com.mathworks.mwswing.plaf.PlafUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboPopup;

public class MJComboBox extends JComboBox {
    /**
     * Non-null only when threading checks were enabled at construction; setModel relies on this to
     * decide whether to move the listener to a new model.
     */
    private ListDataListener fModelSafetyListener;
    private boolean fConstrainPopupWidth;
    /**
     * Filled by setPopupVisible and stays null until that method has run once with a UI whose
     * first accessible child is a BasicComboPopup.
     */
    private BasicComboPopup fPopup;
    /**
     * Captured each time the popup is about to show and written back when Escape is pressed while
     * it is open.
     */
    private Object fPreviousSelection;
    private boolean fShowTipWhenTruncated;

    /**
     * Adds 4 pixels of padding left and right and 1 pixel top and bottom; shared by the Windows
     * renderer and the editor.
     */
    private static final Border WIDE_BORDER = new EmptyBorder(1, 4, 1, 4);

    /**
     * Keeps the wrapped listener so that removeDelegate can find this wrapper by the identity of
     * the listener the caller passed in.
     */
    private static class DelegatingMouseListener implements MouseListener {
        private final MouseListener fListener;
        private final Component fSource;

        DelegatingMouseListener(MouseListener listener, Component source) {
            fListener = listener;
            fSource = source;
        }

        public MouseListener getOriginalListener() {
            return fListener;
        }

        public void mouseClicked(final MouseEvent pE) {
            fListener.mouseClicked(convertEvent(pE));
        }

        public void mouseEntered(final MouseEvent pE) {
            fListener.mouseEntered(convertEvent(pE));
        }

        public void mouseExited(final MouseEvent pE) {
            fListener.mouseExited(convertEvent(pE));
        }

        public void mousePressed(final MouseEvent pE) {
            fListener.mousePressed(convertEvent(pE));
        }

        public void mouseReleased(final MouseEvent pE) {
            fListener.mouseReleased(convertEvent(pE));
        }

        private MouseEvent convertEvent(MouseEvent pE) {
            // Retargets the event to the combo box, so a press at (3,5) inside a button placed at
            // x=100 reaches the caller as (103,5) with the combo box as its source.
            return SwingUtilities.convertMouseEvent((Component) pE.getSource(), pE, fSource);
        }
    }

    public MJComboBox() {
        doDefaultSetup();
    }

    public MJComboBox(ComboBoxModel aModel) {
        super(aModel);
        doDefaultSetup();
    }

    public MJComboBox(final Object[] items) {
        super(items);
        doDefaultSetup();
    }

    public MJComboBox(final Vector<?> items) {
        super(items);
        doDefaultSetup();
    }

    public MJComboBox(final List<?> list) {
        // Delegates to the array constructor, so items appear in list order; a null list throws
        // before any setup runs.
        this(list.toArray());
    }

    public void updateUI() {
        BareSwingDetector.exempt();
        
        // On the Windows look and feel, MWindowsComboBoxUI is installed instead of the UI that
        // UIManager would supply.
        if (PlafUtils.isWindowsLookAndFeel()) {
            setUI(new MWindowsComboBoxUI());
        } else {
            super.updateUI();
        }

        BareSwingDetector.reinstate();
        
        // A renderer supplied by the caller rather than by the UI is not replaced by setUI, so its
        // component tree is updated here to follow the new look and feel.
        if (!(renderer instanceof BasicComboBoxRenderer.UIResource) && renderer instanceof Component) {
            SwingUtilities.updateComponentTreeUI((Component) renderer);
        }
    }
    
    /**
     * Presses on the arrow button go to the button and not to the combo box, so a converted copy
     * is attached to it. Only the first JButton child gets a copy, and only if it already exists
     * when this runs.
     */
    public synchronized void addMouseListener(final MouseListener pListener) {
        super.addMouseListener(pListener);
        
        // Checked after super, which ignores null, so that a null listener is never wrapped.
        if (pListener == null) {
            return;
        }
        
        final int n = getComponentCount();
        
        for (int i = 0; i < n; i++) {
            final Component c = getComponent(i);
            
            if (c instanceof JButton) {
                MouseListener newListener = new DelegatingMouseListener(pListener, this);
                c.addMouseListener(newListener);
                break;
            }
        }
    }
    
    public synchronized void removeMouseListener(final MouseListener pListener) {
        super.removeMouseListener(pListener);

        if (pListener == null) {
            return;
        }
        
        final int n = getComponentCount();
        
        for (int i = 0; i < n; i++) {
            final Component c = getComponent(i);
            
            if (c instanceof JButton) {
                removeDelegate(pListener, c);
                break;
            }
        }
    }
    
    /**
     * Removes only the first wrapper whose original is pListener, so a listener that was added
     * twice needs two removals.
     */
    private static void removeDelegate(final MouseListener pListener, final Component c) {
        final MouseListener[] listeners = c.getMouseListeners();
        
        for (int i = 0, n = listeners.length; i < n; i++) {
            final MouseListener listener = listeners[i];
        
            if (listener instanceof DelegatingMouseListener &&
                    ((DelegatingMouseListener) listener).getOriginalListener() == pListener) {
                c.removeMouseListener(listener);
                break;
            }
        }
    }

    public void setPopupVisible(final boolean pV) {
        // Child 0 is the popup for Basic-derived UIs; caching it before showing lets
        // getPopupScrollPane reach the list.
        final Accessible accessibleKid = getUI().getAccessibleChild(this, 0);
        if (accessibleKid != null && accessibleKid instanceof BasicComboPopup) {
            fPopup = (BasicComboPopup) accessibleKid;
        }
        super.setPopupVisible(pV);
    }

    /**
     * The Plastic editor must be installed before the editor component is fetched, so that the
     * text field being initialised is the one in use.
     */
    private void doDefaultSetup() {
        addSafetyListeners();
        if (PlafUtils.isWindowsLookAndFeel()) {
            setRenderer(new CorrectedBorderRenderer());
        }
        if (PlafUtils.isPlasticLookAndFeel()) {
            // Read at construction, so only a value already set by then takes effect.
            boolean isTableCellEditor = Boolean.TRUE.equals(getClientProperty("JComboBox.isTableCellEditor"));
            setEditor(new FixedPlasticComboBoxEditor(isTableCellEditor));
        }

        final Component editorComponent = getEditor().getEditorComponent();
        if (editorComponent instanceof JTextField) {
          MJTextField.initialize(((JTextField) editorComponent), SelectAllOnFocusListener.SelectAllBehavior.ALWAYS);
        }

        if (editorComponent instanceof JComponent && PlafUtils.isWindowsLookAndFeel()) {
            ((JComponent) editorComponent).setBorder(WIDE_BORDER);
        }

        installEscapeListener();

        // Truncation depends on both the field width and its text, so both a resize and a
        // selection change refresh the tooltip.
        addComponentListener(createResizeListener());
        addItemListener(createSelectionListener());
    }

    private ComponentListener createResizeListener() {
        return new ComponentAdapter() {
            public void componentResized(final ComponentEvent pE) {
                updateToolTipTextIfNecessary();
            }
        };
    }

    private ItemListener createSelectionListener() {
        return new ItemListener() {
            public void itemStateChanged(final ItemEvent pE) {
                updateToolTipTextIfNecessary();
            }
        };
    }

    /**
     * Works only for editable combo boxes with the feature on and a JTextField editor. The tooltip
     * becomes the full text when the text is truncated and the box is enabled; otherwise null
     * clears it.
     */
    private void updateToolTipTextIfNecessary() {
        if (isEditable() && fShowTipWhenTruncated && getEditor() != null &&
                getEditor().getEditorComponent() instanceof JTextField) {
            final JTextField editorField = (JTextField) getEditor().getEditorComponent();
            final String toolTipText = isSelectedItemTruncated() && isEnabled() ? editorField.getText() : null;
            editorField.setToolTipText(toolTipText);
        }
    }

    public void setConstrainPopupWidth(final boolean pC) {
        fConstrainPopupWidth = pC;
    }

    public boolean isPopupWidthConstrained() {
        return fConstrainPopupWidth;
    }

    public void setTipWhenTruncatedEnabled(final boolean pEnabled) {
        fShowTipWhenTruncated = pEnabled;
        updateToolTipTextIfNecessary();
    }

    public boolean isTipWhenTruncatedEnabled() {
        return fShowTipWhenTruncated;
    }

    /**
     * Does nothing when the editor is not a JTextField.
     */
    public void setEditorColumnCount(final int pColumns) {
        if (getEditor() != null && getEditor().getEditorComponent() instanceof JTextField) {
            final JTextField editor = (JTextField) getEditor().getEditorComponent();
            editor.setColumns(pColumns);
        }
    }

    public Dimension getMinimumSize() {
        final Dimension comp = super.getMinimumSize();
        // Control the minimum width unless a minimum size was set explicitly.
        if (!isMinimumSizeSet()) {
            // A fixed 20-pixel minimum width lets layouts shrink the combo box below its content
            // width; the height still comes from the superclass.
            comp.width = 20;
        }
        return comp;
    }

    /**
     * Decided once at construction, so turning threading checks on later does not affect existing
     * combo boxes.
     */
    private void addSafetyListeners() {
        if (MJUtilities.threadingChecksEnabled()) {
            fModelSafetyListener = new ModelSafetyListener();
            getModel().addListDataListener(fModelSafetyListener);
            addItemListener(new ItemSafetyListener(this));
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    private void installEscapeListener() {
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(final PopupMenuEvent pEvent) {
            }

            public void popupMenuWillBecomeInvisible(final PopupMenuEvent pEvent) {
            }

            // For an editable box the typed text may differ from the selected item, so the
            // editor's item is saved instead.
            public void popupMenuWillBecomeVisible(final PopupMenuEvent pEvent) {
                if (isEditable() && MJComboBox.this.editor != null) {
                    fPreviousSelection = MJComboBox.this.editor.getItem();
                } else {
                    fPreviousSelection = getSelectedItem();
                }
            }
        });

        addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent pE) {
                // Restores both the editor text and the selection to their values from when the
                // popup opened. The event is not consumed, so other key handlers still receive it.
                if (isPopupVisible() && pE.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    if (isEditable() && MJComboBox.this.editor != null) {
                        editor.setItem(fPreviousSelection);
                    }
                    setSelectedItem(fPreviousSelection);
                }
            }
        });
    }

    public void setEditable(final boolean pIsEditable) {
        super.setEditable(pIsEditable);
        if (pIsEditable) {
            // Gives the editor component the combo box's accessible name when it has none, so
            // assistive tools can name the text field.
            AccessibleContext accContext = getEditor().getEditorComponent().getAccessibleContext();
            if (accContext.getAccessibleName() == null) {
                accContext.setAccessibleName(getAccessibleContext().getAccessibleName());
            }
        }
    }

    public void setModel(final ComboBoxModel pModel) {
        // The superclass constructor calls setModel before doDefaultSetup runs, and this null
        // check covers that call. Once the listener exists, a null pModel throws here.
        if (fModelSafetyListener != null) {
            getModel().removeListDataListener(fModelSafetyListener);
            pModel.addListDataListener(fModelSafetyListener);
        }
        super.setModel(pModel);
    }

    /**
     * Asserts the event thread only while the combo box is showing, so a model can be filled on
     * another thread before it is displayed.
     */
    private class ModelSafetyListener implements ListDataListener {
        public void intervalAdded(final ListDataEvent e) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }

        public void intervalRemoved(final ListDataEvent e) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }

        public void contentsChanged(final ListDataEvent e) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }
    }


    /**
     * Replaces the unfocused cell border with WIDE_BORDER, so list cells get the same padding as
     * the editor.
     */
    private static class CorrectedBorderRenderer extends BasicComboBoxRenderer {
        CorrectedBorderRenderer() {
            noFocusBorder = WIDE_BORDER;
            setBorder(noFocusBorder);
        }
    }


    private static class FixedPlasticComboBoxEditor extends BasicComboBoxEditor {
        private FixedPlasticComboBoxEditor(boolean isTableCellEditor) {
            // Replaces the text field created by BasicComboBoxEditor with the JGoodies editor
            // field, passing along the table-cell-editor flag.
            editor = new ComboBoxEditorTextField(isTableCellEditor);
        }
    }

    /**
     * Returns null if the popup was never cached, is not visible, or its first child is not a
     * JScrollPane.
     */
    JScrollPane getPopupScrollPane() {
        if (fPopup != null && isPopupVisible()) {
            final Component kid = fPopup.getComponent(0);
            if (kid instanceof JScrollPane) {
                return (JScrollPane) kid;
            }
        }

        return null;
    }

    private boolean isSelectedItemTruncated() {
        assert isEditable() : "Item truncation determination is only supported for editable combo-boxes.";
        final Component editorComponent = getEditor() == null ? null : getEditor().getEditorComponent();
        // The text counts as truncated when the editor's preferred width exceeds its actual width.
        // For example, text needing 150 pixels in a 120-pixel field returns true.
        return editorComponent != null &&
               editorComponent.getPreferredSize().width > editorComponent.getWidth();
    }
}
