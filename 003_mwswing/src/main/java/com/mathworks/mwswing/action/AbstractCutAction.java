/*
 * Sets up the shared state for cut commands. The constructor gives the action a localized name,
 * the X key with MENU_SHORTCUT_KEY_MASK as its accelerator, a component name and the cut icon, and
 * leaves the cut behavior to subclasses.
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
 * Abstract cut action.
 */
public abstract class AbstractCutAction extends MJAbstractAction
{
    public static final Icon ICON = CommonIcon.CUT.getIcon();

    public AbstractCutAction()
    {
        super(MJUtilities.intlString("action.Cut"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.
                getKeyStroke(KeyEvent.VK_X, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Cut");
        setButtonOnlyIcon(ICON);
        // Starts disabled, so a subclass has to call setEnabled(true) before the command can be
        // used.
        setEnabled(false);
    }
}
