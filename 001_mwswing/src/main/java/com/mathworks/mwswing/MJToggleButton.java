package com.mathworks.mwswing;

import java.awt.event.ItemEvent;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * Toggle button whose selected state follows that of its MJAbstractAction, and the other way
 * round.
 */
public class MJToggleButton extends JToggleButton {

    private static final String BASE_NAME = "ToggleButton";

    public MJToggleButton(Action action) {
        super(action);
    }

    /**
     * Sets whether the button takes part in keyboard focus.
     */
    public void setFocusTraversable(boolean traversable) {
        setFocusable(traversable);
    }

    @Override
    protected void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        ButtonActionSupport.configure(this, action, BASE_NAME);
    }

    @Override
    protected void actionPropertyChanged(Action action, String propertyName) {
        super.actionPropertyChanged(action, propertyName);
        ButtonActionSupport.actionPropertyChanged(this, action, propertyName);
    }

    @Override
    protected void fireItemStateChanged(ItemEvent event) {
        super.fireItemStateChanged(event);
        ButtonActionSupport.itemStateChanged(this, event);
    }
}
