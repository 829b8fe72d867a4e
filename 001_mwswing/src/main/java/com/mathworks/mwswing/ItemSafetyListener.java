package com.mathworks.mwswing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Threading check: warns when the selection of a showing combo box changes off the event thread.
 * It is added only while MJUtilities.threadingChecksEnabled() is true.
 */
public class ItemSafetyListener implements ItemListener {
    private final JComboBox fComboBox;

    public ItemSafetyListener(JComboBox comboBox) {
        fComboBox = comboBox;
    }

    public void itemStateChanged(ItemEvent e) {
        if (fComboBox.isShowing()) {
            MJUtilities.assertIsEventThread();
        }
    }
}
