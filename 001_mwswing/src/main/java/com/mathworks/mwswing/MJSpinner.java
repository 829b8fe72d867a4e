/*
 * Spinner that hands its model straight to JSpinner, adding nothing.
 */
package com.mathworks.mwswing;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class MJSpinner extends JSpinner {

    public MJSpinner(SpinnerModel model) {
        super(model);
    }
}
