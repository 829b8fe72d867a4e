package com.mathworks.mwswing.validation;

import java.util.EventListener;

/**
 * Told by a {@link ValidatableTextField} each time its validity changes.
 */
public interface ValidationListener extends EventListener {
    void validityChanged(Validity oldValidity, Validity newValidity);
}
