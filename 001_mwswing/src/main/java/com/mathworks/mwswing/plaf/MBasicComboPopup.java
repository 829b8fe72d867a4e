package com.mathworks.mwswing.plaf;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * The list popup of the MJ combo box UIs. Subclasses adjust its look in configurePopup, which
 * runs while the popup is built.
 */
public class MBasicComboPopup extends BasicComboPopup {
    public MBasicComboPopup(JComboBox comboBox) {
        super(comboBox);
    }
}
