package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Push button that takes its mnemonic from an ampersand in its text and can have a fly-over
 * appearance: flat, with no border or filled background, until the mouse is over it.
 */
public class MJButton extends JButton {

    private static final String BASE_NAME = "Button";

    private boolean fFlyOverAppearance;

    public MJButton() {
    }

    public MJButton(String text) {
        super(text);
    }

    public MJButton(Icon icon) {
        super(icon);
    }

    public MJButton(Action action) {
        super(action);
    }

    /**
     * Turns the fly-over appearance on or off. While it is on, the border and the background are
     * painted only while the mouse is over the enabled button or the button is pressed.
     */
    public void setFlyOverAppearance(boolean flyOver) {
        fFlyOverAppearance = flyOver;
        if (flyOver) {
            setRolloverEnabled(true);
        }
        repaint();
    }

    public boolean hasFlyOverAppearance() {
        return fFlyOverAppearance;
    }

    /**
     * Sets whether the button takes part in keyboard focus.
     */
    public void setFocusTraversable(boolean traversable) {
        setFocusable(traversable);
    }

    @Override
    public boolean isBorderPainted() {
        return super.isBorderPainted() && isFlyOverRaised();
    }

    @Override
    public boolean isContentAreaFilled() {
        return super.isContentAreaFilled() && isFlyOverRaised();
    }

    private boolean isFlyOverRaised() {
        if (!fFlyOverAppearance) {
            return true;
        }
        ButtonModel model = getModel();
        return isEnabled() && (model.isRollover() || model.isPressed());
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
