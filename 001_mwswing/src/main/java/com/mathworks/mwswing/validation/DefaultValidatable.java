package com.mathworks.mwswing.validation;

/**
 * Default implementation that returns a positive validation result if the text
 * is not blank, and takes an option constructor argument that controls the
 * response type when the text is blank.
 */
public class DefaultValidatable implements Validatable {
    private Validity fValidityWhenBlank;
    
    public DefaultValidatable() {
        // Blank text yields a warning by default.
        this(Validity.WARNING);
    }
    public DefaultValidatable(Validity validityWhenBlank) {
        fValidityWhenBlank = validityWhenBlank;
    }
    public Validity validateText(String text) {
        // Any text passed here is valid; blank text is handled through getValidityWhenBlank
        // instead.
        return Validity.VALID;
    }
    public Validity getValidityWhenBlank() {
        return fValidityWhenBlank;
    }
}
