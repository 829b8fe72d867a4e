/*
 * A JProgressBar that, when MJUtilities reports threading checks on, listens to its model's
 * changes and its own property changes; setModel carries the change listener over to each new
 * model.
 */
package com.mathworks.mwswing;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeListener;

public class MJProgressBar extends JProgressBar {
    private ChangeListener fModelSafetyListener;

    public MJProgressBar() {
        super();
        addSafetyListeners();
    }

    public MJProgressBar(BoundedRangeModel newModel) {
        super(newModel);
        addSafetyListeners();
    }

    public MJProgressBar(int orient) {
        super(orient);
        addSafetyListeners();
    }

    public MJProgressBar(int min, int max) {
        super(min, max);
        addSafetyListeners();
    }

    public MJProgressBar(int orient, int min, int max) {
        super(orient, min, max);
        addSafetyListeners();
    }

    /**
     * Each constructor calls this after super, so getModel() already has a model here.
     */
    private void addSafetyListeners() {
        if (MJUtilities.threadingChecksEnabled()) {
            fModelSafetyListener = new ChangeSafetyListener(this);
            getModel().addChangeListener(fModelSafetyListener);
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    public void setModel(BoundedRangeModel newModel) {
        // Null means checks were off, or addSafetyListeners has not run yet, so nothing moves.
        if (fModelSafetyListener != null) {
            getModel().removeChangeListener(fModelSafetyListener);
            newModel.addChangeListener(fModelSafetyListener);
        }
        super.setModel(newModel);
    }
}
