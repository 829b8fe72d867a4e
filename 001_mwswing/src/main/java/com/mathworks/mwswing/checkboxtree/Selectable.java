package com.mathworks.mwswing.checkboxtree;

/**
 * A tree node that a {@link CheckBoxTree} shows with a check box.
 */
public interface Selectable {

    SelectionState getSelectionState();

    void setSelectionState(SelectionState state);
}
