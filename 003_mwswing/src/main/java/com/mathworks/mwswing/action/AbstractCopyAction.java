/*
 * Sets up the shared state for copy commands. The constructor gives the action a localized name,
 * the C key with MENU_SHORTCUT_KEY_MASK as its accelerator, a component name and the copy icon,
 * and leaves the copy behavior to subclasses.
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
 * Abstract copy action.
 */
public abstract class AbstractCopyAction extends MJAbstractAction
{
    public static final Icon ICON = CommonIcon.COPY.getIcon();

    public AbstractCopyAction()
    {
        super(MJUtilities.intlString("action.Copy"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.
                getKeyStroke(KeyEvent.VK_C, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Copy");
        setButtonOnlyIcon(ICON);
        // Starts disabled, so a subclass has to call setEnabled(true) before the command can be
        // used.
        setEnabled(false);
    }
}
