package com.mathworks.mwswing.checkboxtree;

/**
 * The check state of a node in a {@link CheckBoxTree}. MIXED marks a parent whose children
 * differ.
 */
public enum SelectionState {
    SELECTED,
    NOT_SELECTED,
    MIXED
}
