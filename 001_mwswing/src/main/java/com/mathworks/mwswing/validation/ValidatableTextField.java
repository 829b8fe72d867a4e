package com.mathworks.mwswing.validation;

import com.mathworks.mwswing.MJTextField;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A <code>ValidatableTextField</code> is a <code>MJTextField</code> with
 * a "state" for how valid the entered text is.
 * 
 * This state gives <code>ValidatableTextField</code> some additional functionality:
 * - re-checks the validity shortly after the text has been edited, using a Timer
 * - via Validity, the ability to notify listeners of validation results, and avoids firing additional listener events
 * if the validity result hasn't changed since the last check
 * - changes its background color depending on the validity result
 * - paints an icon for non-valid results
 * - allows validation to be switched off
 */
public final class ValidatableTextField extends MJTextField {
    /**
     * Amount of time we wait (ms) between checks.
     */
    private static final int DELAY_BETWEEN_CHECKS_MS = 250;

    /**
     * The Timer used for delayed validation checking after edits.
     */
    private final Timer fTimer;

    /**
     * The current Validity state of this textfield.
     */
    private Validity fValidity = Validity.VALID;

    /**
     * Is this textfield even being validity-checked (and trigger validation events)?
     */
    private boolean fIsValidatable = true;

    /**
     * The Validatable used to check this text field's contents.
     */
    private final Validatable fValidatable;

    /**
     * Is the icon-painting (e.g. check, x, warning) feature enabled?
     */
    private boolean fIconPaintingEnabled = true;

    /**
     * The listeners to this object.
     */
    private Vector<ValidationListener> fListeners = new Vector<ValidationListener>();


    /**
     * ValidatableTextField constructor.
     * 
     * @param validatable the Validatable used to verify the text in this validatable textfield
     * @throws IllegalArgumentException if the given Validatable is null
     */
    public ValidatableTextField(final Validatable validatable) {
        super();

        if (validatable == null) {
            throw new IllegalArgumentException("The given Validateable cannot be null.");
        }

        fValidatable = validatable;

        // Swing Timer actions run on the event dispatch thread.
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doValidationCheck();
            }
        };
        // The timer does not repeat and is restarted on every insert or remove, so a burst of
        // typing yields one check 250 ms after the last change.
        fTimer = new Timer(DELAY_BETWEEN_CHECKS_MS, taskPerformer);
        fTimer.setRepeats(false);

        init();
    }

    /**
     * Called internally by the constructor at initialization time. This method basically
     * calls all of the functions and inner methods needed to initialize this object,
     * except for field assignment.
     */
    private void init() {
        initListeners();
        // No ValidationListener is registered yet at construction, so this first check only sets
        // the validity and background.
        doValidationCheck();
    }

    /**
     * Called internally by {@link #init}. This method adds the document listener that
     * restarts the validation timer whenever the text changes.
     */
    private void initListeners() {
        getDocument().addDocumentListener(new DocumentListener() {
        	// Attribute changes do not alter the text, so they do not schedule a check.
        	public void changedUpdate(DocumentEvent e) {
                // Intentionally left blank.
        	}

        	public void insertUpdate(DocumentEvent e) {
                fTimer.restart();
        	}

        	public void removeUpdate(DocumentEvent e) {
                fTimer.restart();
        	}
        });
    }


    /**
     * Returns whether or not this textfield is validatable (validity-checked).
     * 
     * @return whether or not this textfield is validatable (validity-checked)
     */
    public boolean isValidatable() {
        return fIsValidatable;
    }

    /**
     * Allows toggling of the icon-painting (e.g. check, x, warning) feature on this textfield.
     *
     * @param newValue the new value to use for the icon-painting (e.g. check, x) setting
     */
    public void setIconPaintingEnabled(final boolean newValue) {
        fIconPaintingEnabled = newValue;
    }

    /**
     * Returns whether or not the icon-painting (e.g. check, x) feature is enabled on this textfield.
     *
     * @return whether or not the icon-painting (e.g. check, x) feature is enabled on this textfield
     */
    public boolean isIconPaintingEnabled() {
        return fIconPaintingEnabled;
    }

    /**
     * Paints this textfield and, if icon painting is enabled and it is validatable, paints the icon appropriate
     * to this text field's Validity, if that Validity isn't Validity.VALID.
     */
    public void paint(Graphics g) {
        super.paint(g);

        // Nothing extra is painted for a valid result, a non-validatable field, or when icons are
        // disabled.
        if (!isIconPaintingEnabled() || !isValidatable() || fValidity.equals(Validity.VALID)) {
            return;
        }

        // The clip is removed so the icon can extend beyond the field's bounds; it is restored
        // afterwards.
        Shape savedClip = g.getClip();
        g.setClip(null);

        ImageIcon icon = fValidity.getIcon();
        // This centres the icon on the field's bottom-left corner. For example, a 16x16 icon on a
        // 24-pixel-high field is drawn at (-8, 16).
        int x = -icon.getIconWidth() / 2;
        int y = -icon.getIconHeight() / 2;
        g.drawImage(icon.getImage(), x, y + getHeight(), null);

        g.setClip(savedClip);
    }

    /**
     * Checks the text in this box for validity using the Validatable this text field is using.
     * @return the text within this text field's valid state (the given validatable's validateText result)
     */
    private Validity validateText() {
        final Validity validity;

        // Only null or empty text counts as blank; whitespace-only text goes to the Validatable.
        if ((getText() != null) && (!getText().equals(""))) {
            validity = fValidatable.validateText(getText());
        } else {
            validity = fValidatable.getValidityWhenBlank();
        }

        return validity;
    }

    /**
     * Does an actual text validity check. This is usually called within a <code>Timer</code>.
     */
    private void doValidationCheck() {
        // Validation and listener notification run even when the field is not validatable. That
        // flag only selects the background here and hides the icon in paint.
        setValidity(validateText());

        // Set the background color based on a set of rules
        Color newBGColor = (isValidatable() ? fValidity.getAssociatedColor() : UIManager
            .getColor("TextField.background"));
        setBackground(newBGColor);

        // Repaint so that the background color of the text field is set immediately
        if (getParent() != null) { 
            getParent().repaint();
        }
    }

    /**
     * Forces this text field's contained text to undergo a Validatable validation-check, and returns whether though it
     * is valid or not.
     * 
     * @return whether this text field is valid or not
     */
    public boolean isTextValid() {
        // This runs a full check, so it may fire ValidationListeners and change the background.
        doValidationCheck();
        return fValidity == Validity.VALID;
    }

    /**
     * Returns the current validity state of this textfield.
     *
     * @return the current validity state of this textfield
     */
    public Validity getValidity() {
        // Like isTextValid, this re-runs the check and may fire listeners before returning.
        doValidationCheck();
        return fValidity;
    }

    /**
     * Sets the validity state of this textfield, performing any actions associating with changing from the previous
     * validity state in the process.
     *
     * @param newValidity the new validity state to assume for this textfield
     */
    private void setValidity(final Validity newValidity) {
        final Validity oldValidity = fValidity;
        fValidity = newValidity;
        fireValidationChanged(oldValidity, fValidity);
    }

    /**
     * Sets whether this TextField is validatable and repaints the parent.
     * 
     * @param isValidatable whether this textfield should take part in validation events
     */
    public void setIsValidatable(boolean isValidatable) {
        // This does not re-run validation, so the background keeps its previous colour until the
        // next check.
        fIsValidatable = isValidatable;
        if (getParent() != null) {
            getParent().repaint();
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.text.JTextComponent#setText(java.lang.String)
     */
    public void setText(String newValue) {
    	// super.setText edits the document, which also restarts the timer, so a second check
    	// follows about 250 ms after this immediate one.
    	super.setText(newValue);
    	doValidationCheck();
    }

    /**
     * Sets the text of this text field and whether it is validatable.
     *
     * @param newValue the new value
     * @param isValidatable whether or not this field is validatable
     */
    public void setText(final String newValue, final boolean isValidatable) {
        // The flag is set first so the check inside setText uses the new value.
        setIsValidatable(isValidatable);
        setText(newValue);
    }

    /**
     * Adds a {@link ValidationListener} to this textfield.
     *
     * @param listener the new validation listener
     */
    public void addValidationListener(ValidationListener listener) {
        // Duplicates are kept and notified once per registration.
        fListeners.add(listener);
    }

    /**
     * Removes a {@link ValidationListener} from this textfield.
     *
     * @param listener the validation listener to remove
     */
    public void removeValidationListener(ValidationListener listener) {
        fListeners.remove(listener);
    }

    /**
     * Fires this textfield's {@link ValidationListener}s.
     *
     * @param oldValidity the old validity
     * @param newValidity the new validity
     */
    private void fireValidationChanged(final Validity oldValidity, final Validity newValidity) {
        // Listeners are told only when the new validity is a different instance from the previous
        // one.
        if (oldValidity != newValidity) {
            for (ValidationListener listener : fListeners) {
                listener.validityChanged(oldValidity, newValidity);
            }
        }
    }

}
