/*
 * Sets up the shared state for save commands. The constructor gives the action a localized name,
 * the S key with MENU_SHORTCUT_KEY_MASK as its accelerator, a component name and the save icon,
 * and leaves saving to subclasses.
 */
package com.mathworks.mwswing.action;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Abstract save action.
 */
public abstract class AbstractSaveAction extends MJAbstractAction
{
    public static final Icon ICON = CommonIcon.SAVE.getIcon();

    public AbstractSaveAction()
    {
        super(MJUtilities.intlString("action.Save"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.
                getKeyStroke(KeyEvent.VK_S, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Save");
        // No setEnabled call follows, so the enabled state is left as the superclass sets it.
        setButtonOnlyIcon(ICON);
    }
}
