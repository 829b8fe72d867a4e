/*
 * Sets up the shared state for open commands. The constructor gives the action a localized name
 * and tooltip, the O key with MENU_SHORTCUT_KEY_MASK as its accelerator, a component name and the
 * open icon, and leaves opening to subclasses.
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
 * Abstract open action.
 */
public abstract class AbstractOpenAction extends MJAbstractAction
{
    public static final Icon ICON = CommonIcon.OPEN.getIcon();

    public AbstractOpenAction()
    {
        super(MJUtilities.intlString("action.Open"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.
                getKeyStroke(KeyEvent.VK_O, MENU_SHORTCUT_KEY_MASK));
        setTip(MJUtilities.intlString("tooltip.Open"));
        setComponentName("Open");
        // No setEnabled call follows, so the enabled state is left as the superclass sets it.
        setButtonOnlyIcon(ICON);
    }
}
