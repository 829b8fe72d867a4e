/*
 * Sets up the shared state for undo commands. The constructor gives the action a localized name,
 * the Z key with MENU_SHORTCUT_KEY_MASK as its accelerator, a component name and the undo icon,
 * and leaves the undo behavior to subclasses.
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
 * Undo action.
 */
public abstract class AbstractUndoAction extends MJAbstractAction
{
    public static final Icon ICON = CommonIcon.UNDO.getIcon();

    public AbstractUndoAction()
    {
        super(MJUtilities.intlString("action.Undo"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.
                getKeyStroke(KeyEvent.VK_Z, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Undo");
        setButtonOnlyIcon(ICON);
        // Starts disabled until a subclass calls setEnabled(true).
        setEnabled(false);
    }
}
