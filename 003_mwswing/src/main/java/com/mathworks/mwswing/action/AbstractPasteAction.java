/*
 * Base for paste commands whose enabled state follows the clipboard's data flavors. The
 * constructor sets the name, the V-key accelerator, the component name and the icon, then stores
 * the accepted flavors. With no flavors the action stays disabled. On Unix it is simply enabled.
 * Elsewhere it registers with ClipboardMonitor and checks the current flavors at once. After that,
 * clipboardContentTypeChanged enables the action whenever any accepted flavor equals any offered
 * flavor.
 */
package com.mathworks.mwswing.action;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.ClipboardListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Abstract paste action.
 */
public abstract class AbstractPasteAction extends MJAbstractAction
        implements ClipboardListener
{
    public static final Icon ICON = CommonIcon.PASTE.getIcon();

    /**
     * Every instance built with isStringFlavorOnly true stores this same array, because the
     * constructor keeps the reference it is given.
     */
    private static DataFlavor[] sStringsOnly = {DataFlavor.stringFlavor};
    /**
     * Null means this class never enables the action.
     */
    protected DataFlavor[] fFlavors;

    public AbstractPasteAction()
    {
        this(null);
    }
    
    public AbstractPasteAction(boolean isStringFlavorOnly)
    {
        // false yields null flavors, so the action stays disabled.
        this(isStringFlavorOnly?sStringsOnly:null);
    }
    
    public AbstractPasteAction(DataFlavor[] flavors)
    {
        super(MJUtilities.intlString("action.Paste"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.
                getKeyStroke(KeyEvent.VK_V, MENU_SHORTCUT_KEY_MASK));
        setComponentName("Paste");
        setButtonOnlyIcon(ICON);

        fFlavors = flavors;
        if (fFlavors == null)
        {
            setEnabled(false);
        }
        else if (PlatformInfo.isUnix())
        {
        	// No clipboard monitoring here; always enable the command.
            setEnabled(true);
        }
        else
        {
            ClipboardMonitor.addListener(this);
            // Initialize enablement state.
            DataFlavor[] tFlavors = ClipboardMonitor.getFlavors();
            // Runs the same check a clipboard change would, so the first enabled state matches
            // what the clipboard holds now.
            clipboardContentTypeChanged(tFlavors);
        }
    }

    public void clipboardContentTypeChanged(DataFlavor[] flavors)
    {
        if (fFlavors == null)
        {
            return;
        }
        // Example: accepted {stringFlavor} and offered {imageFlavor, stringFlavor} match at i=0,
        // j=1. A null offer skips both loops, which disables the action.
        boolean isMatched = false;
        // Any match found is OK for this ClipboardListener.
        for (int i = 0; !isMatched && (flavors != null) && i < fFlavors.length; ++i)
        {
            for (int j = 0; !isMatched && j < flavors.length; ++j)
            {
                isMatched = (fFlavors[i].equals(flavors[j]));
            }
        }
        setEnabled(isMatched);
    }
}
