package com.mathworks.mwswing.validation;

import com.mathworks.mwswing.MJTextField;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A high level API for classes implementing {@link Validatable}.  This class is a simple
 * text field that responds to the given {@link Validatable} context methods. The
 * look of this textfield is unique and its color changes depending on the {@link
 * Validity} of the text.
 *
 * <p> By default, the {@link Validity} of this text field assumes that it is {@link
 * Validity#VALID} unless otherwise specified.
 *
 */
public final class ValidatableTextField extends MJTextField
{

    /**
     * This is the quiet time after the last edit before the text is validated.
     */
    private final int fDelayBetweenChecks_ms = 250;
    private final Timer fTimer;
    private Validity fValidity= Validity.VALID;
    private boolean fIsValidatable = true;
    private final Validatable fValidatable;
    private Vector<ValidationListener> fListeners = new Vector<ValidationListener>();

    /**
     * Creates and initializes (i.e. sets the background color, defines document
     * handlers, etc.) a new instance of {@link ValidatableTextField}.
     *
     * @param validatable a non-<code>null</code> {@link Validatable} reference to
     * validate the text field against
     */
    public ValidatableTextField( Validatable validatable )
    {
        if( validatable == null )
        {
            throw new IllegalArgumentException( "The given Validateable cannot " +
                                                "be null." );
        }
        fValidatable = validatable;
        // javax.swing.Timer fires on the event dispatch thread, so validation runs there.
        ActionListener actionListener = new ActionListener()
            {
                public void actionPerformed( final ActionEvent e )
                {
                    doValidationCheck();
                }
            };
        fTimer = new Timer( fDelayBetweenChecks_ms, actionListener );
        // The timer does not repeat, and each edit restarts it. Keys typed 100 ms apart therefore
        // trigger one check, 250 ms after the last key.
        fTimer.setRepeats( false );
        init();
    }

    private void init()
    {
        initListeners();
        // This first check sets the starting validity and background before any edit. An empty
        // field takes getValidityWhenBlank().
        doValidationCheck();
    }

    private void initListeners()
    {
        getDocument().addDocumentListener( new DocumentListener()
            {
                // Attribute changes leave the text unchanged, so they do not restart validation.
                public void changedUpdate( final DocumentEvent e )
                {
                }

                public void insertUpdate( final DocumentEvent e )
                {
                    fTimer.restart();
                }

                public void removeUpdate( final DocumentEvent e )
                {
                    fTimer.restart();
                }
            } );
    }

    /**
     * Determines if the text field can be validated against?
     *
     * @return <code>true</code> if this text field can be validated; otherwise false
     */
    public boolean isValidatable()
    {
        return fIsValidatable;
    }

    /**
     * Enhanced paint method that adds a "sticker" to this text field indicating a
     * certain icon based on this text field's {@link Validity}.
     *
     * @param g graphics context to paint
     */
    public void paint( final Graphics g )
    {
        super.paint( g );
        // VALID has a null icon. This guard ensures getIcon() is only used for INVALID and
        // WARNING.
        if( isValidatable() && !fValidity.equals( Validity.VALID ) )
        {
            // Draw sticker
            Shape saveClip = g.getClip();
            // The sticker is centered on the bottom-left corner, so the clip is cleared while it
            // is drawn. For a 12x12 icon, x = -6 and y = getHeight() - 6, so three quarters of the
            // icon lie outside the field.
            g.setClip( null );
            ImageIcon icon = fValidity.getIcon();
            int x = -(int) (icon.getIconWidth() / 2);
            int y = -(int) (icon.getIconHeight() / 2);
            g.drawImage( icon.getImage(), x, getHeight() + y, null );
            g.setClip( saveClip );
        }
    }

    /**
     * Return the derived {@link Validity} of calling {@link
     * Validatable#validateText(String)} on the text currently in this text field.  If
     * there is no text in this text field then {@link
     * Validatable#getValidityWhenBlank()} is returned.
     *
     * @return the calculated {@link Validity} of the text field
     */
    private Validity validateText()
    {
        Validity validityToCheck = Validity.VALID;
        // Null or empty text uses the blank validity. Whitespace-only text is passed to
        // validateText().
        if( this.getText() != null && !this.getText().equals( "" ) )
        {
            validityToCheck = fValidatable.validateText( this.getText() );
        }
        else
        {
            validityToCheck = fValidatable.getValidityWhenBlank();
        }
        return validityToCheck;
    }

    /**
     * Check (or re-check) the validity of the text in this text field against the
     * given {@link Validatable}.
     */
    private void doValidationCheck()
    {
        setValidity( validateText() );
        // A field that is not validatable shows the normal text field background, whatever its
        // validity.
        setBackground( isValidatable() ?
                       fValidity.getAssociatedColor() :
                       UIManager.getColor( "TextField.background" ) );
        if( getParent() != null )
        {
            // The parent is repainted because the sticker extends past this field's bounds.
            getParent().repaint();
        }
    }

    /**
     * Determine if the text of this {@link ValidatableTextField} is valid?
     *
     * @return <code>true</code> if this text is valid; otherwise <code>false</code>
     */
    public boolean isTextValid()
    {
        /* Do validation check again.  Why?  This text field is dependent on two key
        events:
         if the text is entered through DocumentEvents then validate the text 250
             ms after that happens, OR
         if explicitly set then validate immediately.
        If something should dispatch this text field that violates both of these
        conditions then the validity of this text field can never be determined without
        doing a manual check (i.e. calling doValidationCheck() ). */
        doValidationCheck();
        // Enum constants are singletons, so comparing identity is enough.
        return fValidity == Validity.VALID;
    }

    /**
     * Returns this text field's derived {@link Validity} based on calling {@link
     * Validatable#validateText(String)} on the text in this text field.
     *
     * @return this text field's {@link Validity}
     */
    public Validity getValidity()
    {
        // Every call validates again and may notify listeners.
        doValidationCheck();
        return fValidity;
    }

    /**
     * Set the {@link Validity} of this text field.
     *
     * @param parameterValidity {@link Validity} to set
     */
    private void setValidity( final Validity parameterValidity )
    {
        Validity old = fValidity;

        fValidity = parameterValidity;

        // Listeners hear about the change only when the value actually differs.
        fireValidationChanged( old, fValidity );
    }

    /**
     * Sets if this text field can be validated.
     *
     * @param isValidatable the isValidatable to set
     */
    public void setIsValidatable( final boolean isValidatable )
    {
        fIsValidatable = isValidatable;
        // This only repaints. The background color changes at the next validation check.
        if( getParent() != null )
        {
            getParent().repaint();
        }
    }

    /**
     * Overrides setText by also containing an additional
     * {@link ValidatableTextField#doValidationCheck()} after calling the super
     * implementation.
     *
     * @param text the text to set
     */
    public void setText( final String text )
    {
        super.setText( text );
        doValidationCheck();
    }

    /**
     * Overloaded setText method. Also allows definition of if this text is validatable.
     *
     * @param text          the text to set
     * @param isValidatable the isValidatable to set
     * @see #setText(String)
     * @see #setIsValidatable(boolean)
     */
    public void setText( final String text, final boolean isValidatable )
    {
        // The flag is set first so that the check inside setText() chooses the background using
        // the new flag.
        setIsValidatable( isValidatable );
        setText( text );
    }

    /**
     * Add a {@link ValidationListener} instance.
     *
     * @param listener A non-<code>null</code> {@link ValidationListener} instance to
     * add.
     */
    public void addValidationListener( ValidationListener listener )
    {
        fListeners.add( listener );
    }

    /**
     * Remove a {@link ValidationListener} instance.
     *
     * @param listener A non-<code>null</code> {@link ValidationListener} instance to
     * remove.
     */
    public void removeValidationListener( ValidationListener listener )
    {
        fListeners.remove( listener );
    }



    private void fireValidationChanged( final Validity oldValue, final Validity newValue )
    {
        if (oldValue != newValue)
        {
            // Listeners are called in the order they were added, on the caller's thread.
            for( Iterator<ValidationListener> i = this.fListeners.iterator(); i.hasNext(); )
            {
                i.next().validityChanged( oldValue, newValue );
            }
        }
    }

}
