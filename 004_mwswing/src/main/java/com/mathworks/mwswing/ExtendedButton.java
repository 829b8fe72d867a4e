package com.mathworks.mwswing;

/**
 * Button contract that adds a switch for automatic mnemonic assignment and a hidden-text state
 * toggled by hideText and unHideText.
 */
public interface ExtendedButton {
    /**
     * This APIs is used to control whether this button should apply automatic mnemonic setting
     */
    public void setAutoMnemonicEnabled(boolean autoMnemonicEnabled);

    /**
     * Specify whether or not this button should apply automatic mnemonic setting.
     * @return true if this button apply automatic mnemonic setting, false otherwise
     */
    public boolean isAutoMnemonicEnabled();

    /**
     * Return true if button text is hidden
     * @return true if button text is hidden
     */
    public boolean isTextHidden();

    /**
     * Hide button text
     */
    public void hideText();

    /**
     * Unset button text to be hidden
     */
    public void unHideText();
}
