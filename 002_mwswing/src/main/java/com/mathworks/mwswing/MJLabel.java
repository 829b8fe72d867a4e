/*
 * Extends a Swing label so that an ampersand in its text marks a mnemonic. The ampersand is
 * stripped before display, and the mnemonic is applied through MJUtilities while the label is
 * armed. Constructors that take text arm the label, and setText keeps the raw text so that
 * setArmed can rebuild the mnemonic later. An optional mode copies the text into the tool tip and
 * hides that tip whenever the preferred width fits the current width. When threading checks are
 * on, each instance gets a property safety listener.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.Icon;
import javax.swing.JLabel;

public class MJLabel extends JLabel {

    protected boolean fTipWhenTruncatedEnabled;
    private String fTextWithMnemonic;
    private boolean fIsArmed;

    public MJLabel() {
        addSafetyListener();
    }

    public MJLabel(final Icon image) {
        super(image);
        addSafetyListener();
    }

    public MJLabel(final Icon image, final int horizontalAlignment) {
        super(image, horizontalAlignment);
        addSafetyListener();
    }

    public MJLabel(final String text) {
        super(text);
        // JLabel's constructor already routes the text through setText while fIsArmed is still
        // false, so the label is armed afterwards to reapply the mnemonic from the ampersand.
        setArmed(true);
        addSafetyListener();
    }

    public MJLabel(final String text, final Icon icon, final int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        setArmed(true);
        addSafetyListener();
    }

    public MJLabel(final String text, final int horizontalAlignment) {
        super(text, horizontalAlignment);
        setArmed(true);
        addSafetyListener();
    }

    private void addSafetyListener() {
        if (MJUtilities.threadingChecksEnabled()) {
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    public void setTipWhenTruncatedEnabled(final boolean enabled) {
        if (enabled != fTipWhenTruncatedEnabled) {
            fTipWhenTruncatedEnabled = enabled;
            if (enabled) {
                setToolTipText(getText());
            } else if (super.getToolTipText() == getText()) {
                setToolTipText(null);
            }
        }
    }

    public boolean isTipWhenTruncatedEnabled() {
        return fTipWhenTruncatedEnabled;
    }

    public void setText(final String text) {
        // Save the text with the mnemonic
        fTextWithMnemonic = text;
        // Strip off the mnemonic
        String modifiedLabel = MJUtilities.exciseAmpersand(text);
        super.setText(modifiedLabel);
        // Based on whether or not this label should be armed
        setArmed(fIsArmed);
        // If tip when truncated is enabled then update the tool tip with the new text
        if (fTipWhenTruncatedEnabled) {
            setToolTipText(modifiedLabel);
        }
    }

    public void setArmed(final boolean armed) {
        fIsArmed = armed;
        // When armed, the raw text with its ampersand is passed; when disarmed, the text is passed
        // with the ampersand removed.
        MJUtilities.setMnemonicFromText(this, fIsArmed ? fTextWithMnemonic : MJUtilities.exciseAmpersand(fTextWithMnemonic));
    }

    public void setLabelForWithoutGrabbingFocus(final Component component) {
        super.setLabelFor(component);

        addFocusListener(new FocusAdapter() {
            private Component iPreviousFocusOwner;
            public void focusGained(FocusEvent e) {
                // Focus goes back to the remembered owner when it arrives from the labeled
                // component; any other arrival just records its source.
                if ((e.getOppositeComponent() == component) && (iPreviousFocusOwner != null)) {
                    iPreviousFocusOwner.requestFocus();
                    iPreviousFocusOwner = null;
                } else {
                    // Remember where the focus came from
                    iPreviousFocusOwner = e.getOppositeComponent();
                }
            }
        });
    }

    // When tips are shown only for truncated text, hide the tip if the text fits.
    public String getToolTipText() {
        return fTipWhenTruncatedEnabled && getPreferredSize().width <= getWidth() ? null : super.getToolTipText();
    }
}
