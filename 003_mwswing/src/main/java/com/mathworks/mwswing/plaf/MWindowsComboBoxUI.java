/*
 * Customizes the Windows combo box look and feel in three ways. The popup is an MBasicComboPopup
 * with a line border in the system window-border color. The preferred width grows by two pixels
 * when the modern Windows appearance is used with Japanese. Alt+Up and Alt+Down are added to the
 * inherited key bindings, and both toggle the popup.
 */
package com.mathworks.mwswing.plaf;

import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;

/**
 * The L&F class for the combo box component for Windows.
 */
public class MWindowsComboBoxUI extends WindowsComboBoxUI
{
    @Override
    protected ComboPopup createPopup()
    {
        return new MBasicComboPopup(comboBox) {
            protected void configurePopup()
            {
                // The superclass configuration runs first, so the border set next is applied after
                // it.
                super.configurePopup();
                setBorder(BorderFactory.createLineBorder(SystemColor.windowBorder));
            }
        };
    }

    @Override
    public Dimension getPreferredSize(JComponent c)
    {
        Dimension size = super.getPreferredSize(c);
        if (PlatformInfo.isWindowsModernAppearance() && LanguageUtils.isJapanese())
            size.width += 2;
        return size;
    }


    protected void installKeyboardActions()
    {
        super.installKeyboardActions();
        // This runs after the inherited bindings are installed, so the UI input map these keys go
        // into should already exist.
        installAltUpAndAltDown();
    }

    private void installAltUpAndAltDown()
    {
        // This map is used when the combo box or one of its children, such as the editor, has
        // focus; the method returns null if no UI map is installed.
        InputMap inputMap = SwingUtilities.getUIInputMap(comboBox, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if( inputMap != null )
        {
            KeyStroke altUp = KeyStroke.getKeyStroke( KeyEvent.VK_UP, InputEvent.ALT_MASK );
            KeyStroke altDown = KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, InputEvent.ALT_MASK );
            inputMap.put( altUp, "togglePopup" );
            inputMap.put( altDown, "togglePopup" );
        }
    }
}
