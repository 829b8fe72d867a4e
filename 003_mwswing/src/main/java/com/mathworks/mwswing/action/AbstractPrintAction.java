/*
 * Sets up the shared state for print commands. The constructor gives the action a localized name
 * and tooltip, the P key with MENU_SHORTCUT_KEY_MASK as its accelerator, a component name and the
 * print icon, and leaves printing itself to subclasses.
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
 * Abstract print action.
 */
public abstract class AbstractPrintAction extends MJAbstractAction
{
    public static final Icon ICON = CommonIcon.PRINT.getIcon();

    public AbstractPrintAction()
    {
        super(MJUtilities.intlString("action.Print"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.
                getKeyStroke(KeyEvent.VK_P, MENU_SHORTCUT_KEY_MASK));
        setTip(MJUtilities.intlString("tooltip.Print"));
        setComponentName("Print");
        setButtonOnlyIcon(ICON);
        // Starts disabled until a subclass calls setEnabled(true).
        setEnabled(false);
    }
}
