package com.mathworks.mwswing.binding;

/**
 * The unique ID of a context (Context).
 */
public interface ContextID extends UniqueID {
}
