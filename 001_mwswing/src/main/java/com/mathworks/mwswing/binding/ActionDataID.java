package com.mathworks.mwswing.binding;

/**
 * The unique ID of an action (ActionData).
 */
public interface ActionDataID extends UniqueID {
}
