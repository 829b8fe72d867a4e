package com.mathworks.mwswing;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * TransparentWindowFactory is a factory class for creating undecorated dialogs;
 * transparency is not supported.
 */
public class TransparentWindowFactory
{
    private TransparentWindowFactory()
    {
    }
    
    /**
     * Determines if translucency is supported.
     * @return <code>true</code> if translucency is supported, <code>false</code> otherwise.
     */
    public static boolean isTransparencySupported()
    {
        // Always false. The create methods only produce undecorated dialogs and never set
        // transparency.
        return false;
    }

    /**
     * Creates an invisible <code>JDialog</code> with undecorated window.
     * @param owner the <code>Dialog</code> from which the dialog is displayed.
     * @return the <code>JDialog</code> instance.
     */
    public static JDialog createTransparentDialog(final Dialog owner)
    {
        final JDialog win = new MJDialog(owner);
        // setUndecorated must run before the dialog becomes displayable, which is why it runs
        // here, before the caller can show it.
        win.setUndecorated(true);

        return win;
    }

    /**
     * Creates an invisible <code>JDialog</code>.
     * @param owner the <code>Dialog</code> from which the dialog is displayed.
     * @param modal specifies whether dialog blocks user input to other top-level
     * windows when shown.
     * @return the <code>JDialog</code> instance.
     */
    public static JDialog createTransparentDialog(final Dialog owner, final boolean modal)
    {
        final JDialog win = new MJDialog(owner, modal);
        win.setUndecorated(true);

        return win;
    }

    /**
     * Creates an invisible <code>JDialog</code> with undecorated window.
     * @param owner the <code>Frame</code> from which the dialog is displayed.
     * @return the <code>JDialog</code> instance.
     */
    public static JDialog createTransparentDialog(final Frame owner)
    {
        final JDialog win = new MJDialog(owner);
        win.setUndecorated(true);

        return win;
    }

    /**
     * Creates an invisible <code>JDialog</code>.
     * @param owner the <code>Frame</code> from which the dialog is displayed.
     * @param modal specifies whether dialog blocks user input to other top-level
     * windows when shown.
     * @return the <code>JDialog</code> instance.
     */
    public static JDialog createTransparentDialog(final Frame owner, final boolean modal)
    {
        final JDialog win = new MJDialog(owner, modal);
        win.setUndecorated(true);

        return win;
    }
}
