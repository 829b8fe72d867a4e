/*
 * Sets up the shared state for new-item commands. The constructor gives the action a localized
 * name, the N key with MENU_SHORTCUT_KEY_MASK as its accelerator, a component name and the new
 * icon, and leaves the behavior to subclasses.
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
 * Abstract New action.
 */
public abstract class AbstractNewAction extends MJAbstractAction
{
    public static final Icon ICON = CommonIcon.NEW.getIcon();

    public AbstractNewAction()
    {
        super(MJUtilities.intlString("action.New"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.
                getKeyStroke(KeyEvent.VK_N, MENU_SHORTCUT_KEY_MASK));
        setComponentName("New");
        // Unlike copy or cut, nothing here disables the action, so its enabled state is left as
        // the superclass sets it.
        setButtonOnlyIcon(ICON);
    }
}
