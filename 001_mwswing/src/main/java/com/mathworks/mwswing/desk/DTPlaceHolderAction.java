/*
 * Creates disabled Undo, Redo, Cut, Copy, Paste and Select All actions whose actionPerformed does
 * nothing. Each static factory calls the constructor with a message key, a DTMenuMergeTag and a
 * component name. The constructor labels the action, registers it with the merge tag and disables
 * it. Every factory except Select All also sets a shortcut accelerator and a button-only icon.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class DTPlaceHolderAction extends MJAbstractAction
{
    /**
     * The accelerator combines the letter key with MENU_SHORTCUT_KEY_MASK, the platform's menu
     * shortcut modifier. Here that is Z for Undo, and the same pattern gives Y, X, C and V for the
     * other factories.
     */
    static DTPlaceHolderAction getUndoPlaceHolder(Desktop desktop)
    {
        DTPlaceHolderAction action = new DTPlaceHolderAction(desktop, "action.Undo", DTMenuMergeTag.UNDO, "Undo");
        action.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, MENU_SHORTCUT_KEY_MASK));
        action.setButtonOnlyIcon(CommonIcon.UNDO.getIcon());
        return action;

    }

    static DTPlaceHolderAction getRedoPlaceHolder(Desktop desktop)
    {
        DTPlaceHolderAction action = new DTPlaceHolderAction(desktop, "action.Redo", DTMenuMergeTag.REDO, "Redo");
        action.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, MENU_SHORTCUT_KEY_MASK));
        action.setButtonOnlyIcon(CommonIcon.REDO.getIcon());
        return action;
    }

    static DTPlaceHolderAction getCutPlaceHolder(Desktop desktop)
    {
        DTPlaceHolderAction action = new DTPlaceHolderAction(desktop, "action.Cut", DTMenuMergeTag.CUT, "Cut");
        action.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, MENU_SHORTCUT_KEY_MASK));
        action.setButtonOnlyIcon(CommonIcon.CUT.getIcon());
        return action;
    }

    static DTPlaceHolderAction getCopyPlaceHolder(Desktop desktop)
    {
        DTPlaceHolderAction action = new DTPlaceHolderAction(desktop, "action.Copy", DTMenuMergeTag.COPY, "Copy");
        action.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, MENU_SHORTCUT_KEY_MASK));
        action.setButtonOnlyIcon(CommonIcon.COPY.getIcon());
        return action;
    }

    static DTPlaceHolderAction getPastePlaceHolder(Desktop desktop)
    {
        DTPlaceHolderAction action = new DTPlaceHolderAction(desktop, "action.Paste", DTMenuMergeTag.PASTE, "Paste");
        action.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU_SHORTCUT_KEY_MASK));
        action.setButtonOnlyIcon(CommonIcon.PASTE.getIcon());
        return action;
    }

    static DTPlaceHolderAction getSelectAllPlaceHolder(Desktop desktop)
    {
        // Select All gets no accelerator and no icon, only the label, merge tag and component
        // name.
        return new DTPlaceHolderAction(desktop, "action.SelectAll", DTMenuMergeTag.SELECT_ALL, "SelectAll");
    }

    /**
     * The label is looked up through Desktop.getString(desktop, messageKey). mergeTag.setTag(this)
     * hands the action to the merge tag before the action is disabled.
     */
    DTPlaceHolderAction(Desktop desktop, String messageKey, DTMenuMergeTag mergeTag, String componentName)
    {
        super(Desktop.getString(desktop, messageKey));
        mergeTag.setTag(this);

        // The component name is set only when one is supplied.

        if (componentName != null)
            setComponentName(componentName);

        // Each placeholder starts disabled, and nothing in this class enables it.
        setEnabled(false);
    }

    // A placeholder does nothing.
    public void actionPerformed(ActionEvent event)
    {
    }
}
