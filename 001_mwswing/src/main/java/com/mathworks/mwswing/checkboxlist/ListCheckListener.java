package com.mathworks.mwswing.checkboxlist;

import java.util.EventListener;

/**
 * Listens to the check state of a {@link ListCheckModel}.
 */
public interface ListCheckListener extends EventListener {

    void valueChanged(ListCheckEvent e);
}
