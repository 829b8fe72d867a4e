/*
 * Sets up the shared state for find commands. The constructor gives the action a localized name
 * and tooltip, the F key with MENU_SHORTCUT_KEY_MASK as its accelerator, a component name and the
 * find icon, and leaves searching to subclasses.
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
 * Abstract find action.
 */
public abstract class AbstractFindAction extends MJAbstractAction
{
    public static final Icon ICON = CommonIcon.FIND.getIcon();

    public AbstractFindAction()
    {
        super(MJUtilities.intlString("action.Find"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.
                getKeyStroke(KeyEvent.VK_F, MENU_SHORTCUT_KEY_MASK));
        setTip(MJUtilities.intlString("tooltip.Find"));
        setComponentName("Find");
        setButtonOnlyIcon(ICON);
        // Starts disabled until a subclass calls setEnabled(true).
        setEnabled(false);
    }
}
