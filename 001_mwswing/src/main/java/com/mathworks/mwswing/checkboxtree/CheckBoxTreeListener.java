package com.mathworks.mwswing.checkboxtree;

import java.util.EventListener;
import java.util.Set;

/**
 * Listens to the check boxes of a {@link CheckBoxTree}.
 */
public interface CheckBoxTreeListener extends EventListener {

    /**
     * @param items the nodes whose <code>SelectionState</code> was changed.
     */
    void itemsChanged(Set items);
}
