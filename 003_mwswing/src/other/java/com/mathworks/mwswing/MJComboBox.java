package com.mathworks.mwswing;

import com.mathworks.mwswing.plaf.MMetalComboBoxUI;
import com.mathworks.mwswing.plaf.MWindowsComboBoxUI;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * MJComboBox extends JComboBox with look-and-feel adjustments, a correction
 * of the selection behavior when the popup is cancelled with escape, and
 * optional thread-safety checks.
 */
public class MJComboBox extends JComboBox
{
    /*
     * Safety listener that asserts that the model is only mutated on the
     * event thread.  Only installed when threading checks are enabled.
     */
    private ListDataListener fModelSafetyListener;
    
    /** Whether the drop-down width should be constrained. */
    private boolean fConstrainPopupWidth;
    
    /**
     * The combo box's popup, obtained from the UI delegate as its first
     * accessible child when the popup visibility changes.
     */
    private BasicComboPopup fPopup;
    
    /**
     * The item that was selected before the popup came up.  Restored when
     * escape is hit while the popup is up.
     */
    private Object fPreviousSelection;
    
    /** Border we apply to the menu items and editor component -- by default,
     * BasicComboBoxRenderer uses a 1-width empty border. */
    private static final Border WIDE_BORDER = new EmptyBorder(1, 4, 1, 4);
    
    public MJComboBox()
    {
        doDefaultSetup();
    }
    
    public MJComboBox( ComboBoxModel aModel )
    {
        super( aModel );
        doDefaultSetup();
    }
    
    public MJComboBox( Object[] theObjects )
    {
        super( theObjects );
        doDefaultSetup();
    }
    
    public MJComboBox( Vector theObjects )
    {
        super( theObjects );
        doDefaultSetup();
    }
    
    
    /**
     * During construction JComboBox calls this before doDefaultSetup runs, so nothing here may
     * rely on state that doDefaultSetup sets up.
     */
    public void updateUI()
    {
        // WARNING: we're setting non-bare-swing L&Fs here, which is why we
        // exempt this call.
        BareSwingDetector.exempt();
        
        if( PlafUtils.isWindowsLookAndFeel() )
        {
            setUI( new MWindowsComboBoxUI() );
        }
        else if( PlafUtils.isMetalLookAndFeel() )
        {
            setUI( new MMetalComboBoxUI() );
        }
        else
        {
            super.updateUI();
        }
        
        // Must follow every setUI/super.updateUI path so the exemption opened above is always
        // closed again.
        BareSwingDetector.reinstate();
        
        // In any case, notify our renderer to update, if it's a Component
        ListCellRenderer renderer = getRenderer();
        if ( ! (renderer instanceof BasicComboBoxRenderer.UIResource ) )
        {
            // Necessary for updating UI, e.g., for colors
            if ( renderer instanceof Component )
            {
                // A custom renderer is not part of the combo's component tree, so it misses the
                // look-and-feel switch unless it is refreshed here. Colors are an example of what
                // it would keep from the old look and feel.
                SwingUtilities.updateComponentTreeUI( (Component) renderer );
            }
        }
    }
    
    /**
     * The arrow in the combo box is implemented by a JButton child of the
     * combo box, so listeners are also added to that button.
     */
    public synchronized void addMouseListener( MouseListener aListener )
    {
        // The listener is also registered on the combo itself; the arrow button gets a wrapper in
        // addition.
        super.addMouseListener( aListener );
        
        if ( aListener == null ) { return; }
        
        // Only buttons that are children at the time of this call get the wrapper. A button added
        // later receives nothing.
        for ( int i = 0; i < getComponentCount(); i++ )
        {
            Component c = getComponent(i);
            if (c instanceof JButton )
            {
                JButton arrowButton = (JButton) c;
                // The wrapper converts coordinates so the listener sees events in combo-box space,
                // not button space.
                arrowButton.addMouseListener( new DelegatingMouseListener(aListener, this) );
                break; // only the first button is used
            }
        }
    }
    
    public synchronized void removeMouseListener( MouseListener aListener )
    {
        super.removeMouseListener( aListener );
        if ( aListener == null ) { return; }
        for ( int i = 0; i < getComponentCount(); i++ )
        {
            Component c = getComponent(i);
            if (c instanceof JButton )
            {
                JButton arrowButton = (JButton) c;
                // Must match addMouseListener, which picks the same first JButton child.
                removeDelegate( aListener, arrowButton );
                break; // only the first button is used
            }
        }
    }
    
    private static void removeDelegate( MouseListener aListener, Component arrowButton )
    {
        MouseListener [] mBs = arrowButton.getMouseListeners();
        for( int i = 0; i < mBs.length; i++ )
        {
            MouseListener mB = (MouseListener) mBs[i];
            // Wrappers are matched by identity of the wrapped listener, not by equals.
            if ( mB instanceof DelegatingMouseListener &&
                    (((DelegatingMouseListener) mB)).fListener == aListener )
            {
                arrowButton.removeMouseListener( mB );
                // Removes one wrapper per call, so a listener added twice needs two removals.
                break;
            }
            
        }
    }
    
    /*
     * ======================================================================
     * GUI ACCESSOR METHODS
     * ======================================================================
     */
    /**
     * Returns the scroll-pane displaying the pop-up list.
     * 
     * @return the pop-up list's scroll-pane, or null if there isn't one
     * currently displayed, or the component displayed in the pop-up menu is
     * not a scroll-pane.
     */
    JScrollPane getPopupScrollPane()
    {
        // fPopup is only set once setPopupVisible has run, so this returns null until the popup
        // has been shown.
        if ( fPopup != null && isPopupVisible() )
        {
            Component c = fPopup.getComponent(0);
            if ( c instanceof JScrollPane )
                return (JScrollPane) c;
        }
        return null;
    }
    
    /*
     ======================================================================
     * OVERRIDDEN JComponent METHODS
     ======================================================================
     */
    public void setPopupVisible( boolean flag )
    {
        /*
         * Attempt to get a reference to the combo box's popup from the UI
         * delegate before changing its visibility.
         */
        Accessible accessibleVals = getUI().getAccessibleChild( this, 0 );
        // The popup is captured before the visibility change, so listeners that fire during
        // super.setPopupVisible can already reach it through getPopupScrollPane.
        if( accessibleVals != null && accessibleVals instanceof BasicComboPopup )
            fPopup = (BasicComboPopup) accessibleVals;
        
        super.setPopupVisible( flag );
    }
    
    
    /*
     ======================================================================
     * UTILITY AND ENCAPSULATION METHODS
     ======================================================================
     */
    private void doDefaultSetup()
    {
        // Registers on the model that the super constructor installed; setModel later moves the
        // listener to any replacement model.
        addSafetyListeners();
        
        if ( PlafUtils.isWindowsLookAndFeel() )
            setRenderer( new CorrectedBorderRenderer() );
        
        // Must precede setEditor below. The "editor" property listener added there is what hooks
        // the escape and focus listeners onto the new DefaultEditor.
        correctSelectionBehavior();
        
        // WARNING: this uses bare, un-overridden L&F.
        BareSwingDetector.exempt();
        setEditor( new DefaultEditor());
        BareSwingDetector.reinstate();
    }
    
    public void setConstrainPopupWidth( boolean aConstraintEnabled )
    {
        fConstrainPopupWidth = aConstraintEnabled;
    }
    
    public boolean isPopupWidthConstrained()
    {
        return fConstrainPopupWidth;
    }
    
    public void setTipWhenTruncatedEnabled( boolean enabled )
    {
        Component c = getEditor().getEditorComponent();
        if ( c instanceof MJTextField )
        {
            ((MJTextField) c).setTipWhenTruncatedEnabled( enabled );
        }
        else if ( enabled )
        {
            // Disabling on a non-MJTextField editor is a silent no-op. Only enabling throws.
            throw new UnsupportedOperationException(
            "Can't enable tip-when-truncated because the editor component is not an MJTextField" );
        }
    }
    
    public boolean isTipWhenTruncatedEnabled()
    {
        Component c = getEditor().getEditorComponent();
        return ( c instanceof MJTextField )
        ? ( (MJTextField) c ).isTipWhenTruncatedEnabled() : false;
    }
    
    /**
     * Replaces the editor with one showing the given number of columns.
     */
    public void setEditorColumnCount( int aColumnCount )
    {
        BareSwingDetector.exempt();
        // Replacing the editor fires the "editor" property change, which moves the escape and
        // focus listeners to the new one.
        setEditor( new DefaultEditor( aColumnCount ) );
        BareSwingDetector.reinstate();
    }
    
    public Dimension getMinimumSize()
    {
        Dimension d = super.getMinimumSize();
        // The width is fixed at 20 pixels whatever the content; only the height comes from the
        // inherited calculation.
        d.width = 20;
        return d;
    }
    
    /*
     ======================================================================
     * THREADING SAFETY METHODS
     ======================================================================
     */
    /**
     * Listener that asserts that the model is changed on the event thread
     * while the combo box is showing.
     */
    private class ModelSafetyListener implements ListDataListener
    {
        public void intervalAdded( ListDataEvent aListDataEvent ) {
            // The check applies only while the combo is showing, so a model that is not on screen
            // may be filled from any thread.
            if( MJComboBox.this.isShowing() )
                MJUtilities.assertIsEventThread();
        }
        public void intervalRemoved( ListDataEvent aListDataEvent ) {
            if( MJComboBox.this.isShowing() )
                MJUtilities.assertIsEventThread();
        }
        public void contentsChanged( ListDataEvent aListDataEvent ) {
            if( MJComboBox.this.isShowing() )
                MJUtilities.assertIsEventThread();
        }
    }
    
    private void addSafetyListeners()
    {
        if( MJUtilities.threadingChecksEnabled() ) {
            fModelSafetyListener = new ModelSafetyListener();
            this.getModel().addListDataListener(fModelSafetyListener);
            // These listeners are never removed; they last as long as the combo box does.
            addItemListener(new ItemSafetyListener(this));
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }
    
    /*
     ======================================================================
     * SELECTION-CORRECTING METHODS
     ======================================================================
     */
    private void correctSelectionBehavior()
    {
        /*
         * Remember the selection when the popup comes up, so that hitting
         * escape while the popup is up restores it.
         */
        addPopupMenuListener( new PopupMenuListener()
        {
            public void popupMenuCanceled( PopupMenuEvent e ) {}
            public void popupMenuWillBecomeInvisible( PopupMenuEvent e ) {}
            public void popupMenuWillBecomeVisible( PopupMenuEvent e )
            {
                // For an editable combo the typed text is remembered, since it may not match any
                // model item.
                if ( MJComboBox.this.isEditable() && editor != null )
                    fPreviousSelection = editor.getItem();
                else
                    fPreviousSelection = getSelectedItem();
            }
        } );
        
        KeyAdapter escapeListener = new KeyAdapter()
        {
            public void keyPressed( KeyEvent e )
            {
                if ( MJComboBox.this.isPopupVisible() && e.getKeyCode() == KeyEvent.VK_ESCAPE )
                {
                    if ( MJComboBox.this.isEditable() && editor != null )
                    {
                        // The editor is reset first, then the selection, so escape leaves both
                        // showing the value captured when the popup opened.
                        editor.setItem( fPreviousSelection );
                    }
                    MJComboBox.this.setSelectedItem( fPreviousSelection );
                }
            }
        };
        addKeyListener( escapeListener );
        // A non-editable editor gets no direct listener here. The "editor" property listener below
        // attaches it whenever an editor is set.
        if ( isEditable() && editor != null )
            editor.getEditorComponent().addKeyListener( escapeListener );
        
        /*
         * Hide the popup when the editor loses focus, and select the editor's
         * contents when focus returns after a non-temporary loss.
         */
        FocusAdapter focusListener = new FocusAdapter()
        {
            // Starts false, so the first focus gain always selects the editor contents.
            private boolean iLostTemporarily;
            public void focusLost( FocusEvent e )
            {
                iLostTemporarily = e.isTemporary();
                if( MJComboBox.this.isPopupVisible() )
                    MJComboBox.this.hidePopup();
            }
            public void focusGained( FocusEvent e )
            {
                if( ! iLostTemporarily )
                {
                    // After a temporary loss, such as to a popup, the caret and selection are left
                    // as they were.
                    editor.selectAll();
                }
            }
        };
        
        if ( isEditable() && editor != null )
            editor.getEditorComponent().addFocusListener( focusListener );
        
        addPropertyChangeListener( new PropertyChangeListener()
        {
            public void propertyChange( PropertyChangeEvent e )
            {
                // Keeps the escape and focus listeners on exactly one editor component: the old
                // one loses them, the new one gets them.
                if ( "editor".equals( e.getPropertyName() ) )
                {
                    ComboBoxEditor oldEditor = (ComboBoxEditor)e.getOldValue();
                    if ( oldEditor != null )
                    {
                        oldEditor.getEditorComponent().removeKeyListener( escapeListener );
                        oldEditor.getEditorComponent().removeFocusListener( focusListener );
                    }
                    ComboBoxEditor newEditor = (ComboBoxEditor)e.getNewValue();
                    if ( newEditor != null )
                    {
                        newEditor.getEditorComponent().addKeyListener( escapeListener );
                        newEditor.getEditorComponent().addFocusListener( focusListener );
                    }
                }
            }
        } );
    }
    
    /** If editable, ensure that the editor component has the same name as the
     * combo.
     */
    public void setEditable( boolean enable )
    {
        super.setEditable( enable );
        if( enable )
        {
            AccessibleContext editorCx
                    = getEditor().getEditorComponent().getAccessibleContext();
            if( editorCx.getAccessibleName() == null )
            {
                // Copies only when the editor has no name of its own. If the combo has none
                // either, null is copied.
                editorCx.setAccessibleName( getAccessibleContext().getAccessibleName() );
            }
        }
    }
    
    public void setModel( ComboBoxModel aModel )
    {
        // Non-null only when threading checks are enabled. In that case aModel must be non-null,
        // because the listener is added to it before super.setModel runs.
        if ( fModelSafetyListener != null )
        {
            getModel().removeListDataListener( fModelSafetyListener );
            aModel.addListDataListener( fModelSafetyListener );
        }
        super.setModel( aModel );
    }
    
    /*
     *
     * ======================================================================
     * MJCOMBOBOX INNER CLASS DEFINITIONS
     * ======================================================================
     *
     */
    /**
     * Renderer that uses the wider border for the items.
     */
    private static class CorrectedBorderRenderer extends BasicComboBoxRenderer
    {
        CorrectedBorderRenderer()
        {
            super();
            // BasicComboBoxRenderer.noFocusBorder is not final, so it can be
            // replaced here.
            noFocusBorder = WIDE_BORDER;
            // Left and right insets become 4 pixels, against the 1-pixel empty border the base
            // renderer uses. Top and bottom stay at 1.
            setBorder( noFocusBorder );
        }
    }
    
    /**
     * The default editor for the combo box.  It uses a text field with a
     * configurable number of columns, a look-and-feel specific border, and a
     * setText that ignores unchanged text.
     */
    private static class DefaultEditor extends BasicComboBoxEditor
    {
        DefaultEditor( int aColumnWidth )
        {
            editor = new BorderTextField( "", aColumnWidth  );
            
            if( PlafUtils.isPlasticLookAndFeel() )
                editor.setBorder( UIManager.getBorder("ComboBox.editorBorder") );
            else if ( PlafUtils.isWindowsLookAndFeel() )
                editor.setBorder( WIDE_BORDER );
        }
        
        DefaultEditor()
        {
            // Nine columns is the width used unless setEditorColumnCount replaces the editor.
            this( 9 );
        }
        
        public void selectAll()
        {
            // On version 6, select directly in the text field; otherwise use
            // the base behavior.
            if( PlatformInfo.getVersion() == 6 )
                editor.selectAll();
            else
                super.selectAll();
        }
        
        private static class BorderTextField extends MJTextField
        {
            BorderTextField( String aText, int aColumnCount )
            {
                super( aText, aColumnCount );
            }
            public void setText( String theText )
            {
                // Skip redundant updates of unchanged text
                if( getText().equals( theText ) )
                    return;
                super.setText( theText );
            }
        }
    }
    
    private static class DelegatingMouseListener implements MouseListener
    {
        private final MouseListener fListener;
        private final Component     fSource;
        
        DelegatingMouseListener( MouseListener aListener, Component aSource )
        {
            fListener = aListener;
            fSource = aSource;
        }
        
        public void mouseClicked( MouseEvent e )
        {
            fListener.mouseClicked( convertEvent( e ) );
        }
        
        public void mouseEntered( MouseEvent e )
        {
            fListener.mouseEntered( convertEvent( e ) );
        }
        
        public void mouseExited( MouseEvent e )
        {
            fListener.mouseExited( convertEvent( e ) );
        }
        
        public void mousePressed( MouseEvent e )
        {
            fListener.mousePressed( convertEvent( e ) );
        }
        
        public void mouseReleased( MouseEvent e )
        {
            fListener.mouseReleased( convertEvent( e ) );
        }
        
        private MouseEvent convertEvent( MouseEvent e )
        {
            // convertMouseEvent returns a new event whose source is the combo box, so the wrapped
            // listener never sees the arrow button.
            return SwingUtilities.convertMouseEvent( (Component)e.getSource(), e, fSource );
        }
    }
}
