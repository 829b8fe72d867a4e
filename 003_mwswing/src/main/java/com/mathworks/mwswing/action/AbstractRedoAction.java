/*
 * Sets up the shared state for redo commands. The constructor gives the action a localized name,
 * the Y key with MENU_SHORTCUT_KEY_MASK as its accelerator, a component name and the redo icon,
 * and leaves the redo behavior to subclasses.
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
 * Redo action.
 */
public abstract class AbstractRedoAction extends MJAbstractAction
{
    public static final Icon ICON = CommonIcon.REDO.getIcon();

    public AbstractRedoAction()
    {
        super(MJUtilities.intlString("action.Redo"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.
                getKeyStroke(KeyEvent.VK_Y, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Redo");
        setButtonOnlyIcon(ICON);
        // Starts disabled until a subclass calls setEnabled(true).
        setEnabled(false);
    }
}
