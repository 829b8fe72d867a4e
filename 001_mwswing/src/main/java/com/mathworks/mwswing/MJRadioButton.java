/*
 * Radio button, built only from an action, that passes action configuration, action property
 * changes and item state changes to ButtonActionSupport once Swing has handled each one.
 */
package com.mathworks.mwswing;

import java.awt.event.ItemEvent;

import javax.swing.Action;
import javax.swing.JRadioButton;

/**
 * A radio button whose selected state follows that of its MJAbstractAction,
 * and the other way round.
 */
public class MJRadioButton extends JRadioButton {

    private static final String BASE_NAME = "RadioButton";

    public MJRadioButton(Action action) {
        super(action);
    }

    /**
     * The superclass runs first, so anything the support sets from the action replaces the
     * standard value.
     */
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
