package com.mathworks.mwswing.validation;

/**
 * Decides the {@link Validity} of the text in a {@link ValidatableTextField}.
 */
public interface Validatable {
    /**
     * @param text the non-blank text to check
     * @return the validity of the text
     */
    Validity validateText(String text);

    /**
     * @return the validity a blank field takes
     */
    Validity getValidityWhenBlank();
}
