package com.mathworks.mwswing.checkboxlist;

import java.util.EventObject;

/**
 * Tells that the check state of one item, or of the whole list (index -1), has changed.
 */
public class ListCheckEvent extends EventObject {

    private final int fIndex;

    public ListCheckEvent(Object source, int index) {
        super(source);
        fIndex = index;
    }

    /**
     * @return the changed index, or -1 when every item may have changed.
     */
    public int getIndex() {
        return fIndex;
    }
}
