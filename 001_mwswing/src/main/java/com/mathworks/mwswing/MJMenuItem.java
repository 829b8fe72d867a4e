package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Menu item that takes its mnemonic from an ampersand in its text.
 */
public class MJMenuItem extends JMenuItem {

    private static final String BASE_NAME = "MenuItem";

    public MJMenuItem() {
    }

    public MJMenuItem(String text) {
        super(text);
    }

    public MJMenuItem(Action action) {
        super(action);
    }

    @Override
    public void setText(String text) {
        super.setText(MJUtilities.exciseAmpersand(text));
        // Text without an ampersand keeps the mnemonic it has, such as one from an action.
        if (MJUtilities.indexOfMnemonic(text) >= 0) {
            MJUtilities.setMnemonicFromText(this, text);
        }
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
}
