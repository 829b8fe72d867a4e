package com.mathworks.mwswing.desk;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Marks the menus and menu items that take part in merging a client's menu bar with the
 * desktop's: the desktop menu, the edit menu and its standard items. A tag is kept on a component
 * as a client property, or on an action as a value, so every item built from the action carries it.
 */
public enum DTMenuMergeTag
{
    DESKTOP, EDIT, UNDO, REDO, CUT, COPY, PASTE, SELECT_ALL;

    private static final String TAG_KEY = "DTMenuMergeTag";

    public void setTag(JComponent component)
    {
        component.putClientProperty(TAG_KEY, this);
    }

    public void setTag(Action action)
    {
        action.putValue(TAG_KEY, this);
    }

    /** Returns the tag of the menu or item, or else of its action, or null if it has none. */
    static DTMenuMergeTag getTag(JMenuItem item)
    {
        Object tag = item.getClientProperty(TAG_KEY);
        if (tag == null && item.getAction() != null)
        {
            tag = item.getAction().getValue(TAG_KEY);
        }
        return (tag instanceof DTMenuMergeTag) ? (DTMenuMergeTag)tag : null;
    }
}
