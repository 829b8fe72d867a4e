package com.mathworks.mwswing.text;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * TextContextMenu is a context (right mouse) menu implementation for
 * standard JTextComponents, using the standard editor kit
 * actions cut, copy, and paste. A shared instance is available.
 */
public class TextContextMenu extends MJPopupMenu {

    protected JMenuItem fCutItem;
    protected JMenuItem fCopyItem;
    protected JMenuItem fPasteItem;

    /**
     * Built when the class loads. Every caller of getSharedInstance shares its items and enabled
     * states.
     */
    protected static TextContextMenu sSharedInstance = new TextContextMenu();

    /**
     * Creates a TextContextMenu with cut, copy, paste and select all
     * items.
     */    
    public TextContextMenu() {
        super();

        // The platform's menu shortcut modifier, so the accelerators shown match the platform.
        int modifiers = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        fCutItem = new MJMenuItem(MJUtilities.intlString("text.Cut"));
        // Editor-kit actions act on the event source when it is a text component, otherwise on the
        // focused text component. The menu item is the source, so they target the focused text.
        fCutItem.addActionListener(new DefaultEditorKit.CutAction());
        fCutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, modifiers));
        add(fCutItem);

        fCopyItem = new MJMenuItem(MJUtilities.intlString("text.Copy"));
        fCopyItem.addActionListener(new DefaultEditorKit.CopyAction());
        fCopyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, modifiers));
        add(fCopyItem);

        fPasteItem = new MJMenuItem(MJUtilities.intlString("text.Paste"));
        fPasteItem.addActionListener(new DefaultEditorKit.PasteAction());
        fPasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, modifiers));
        add(fPasteItem);

        JMenuItem selectAllItem = new MJMenuItem(MJUtilities.intlString("text.SelectAll"));
        selectAllItem.addActionListener(new TextAction("select-all") {
                public void actionPerformed(ActionEvent e) {
                    JTextComponent target = getTextComponent(e);
                    if(target != null) target.selectAll();
                }
            });
        selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, modifiers));
        add(selectAllItem);
    }

    /**
     * Gets the shared instance of the TextContextMenu
     */    
    public static TextContextMenu getSharedInstance() {
        return sSharedInstance;
    }

    /**
     * Displays the context menu with the menu items enabled or
     * disabled based on the current state of the text component. 
     * This checks the selection state, the editable and enabled state
     * of the text component, and whether the clipboard holds a string.
     *
     * @param component  the component for which the context menu
     *                   will be shown
     * @param x         the x coordinate, relative to the origin of
     *                   the text component coordinate system
     * @param y         the y coordinate, relative to the origin of
     *                   the text component coordinate system
     */    
    public void show(Component component, int x, int y) {
        // Any other component prints an error, and no menu is shown.
        if (!(component instanceof JTextComponent)) {
            System.err.println("Error: Trying to show TextContextMenu on other than a JTextComponent");
            return;
        }
        JTextComponent text = (JTextComponent)component;
        // Equal start and end means only a caret, so cut and copy are disabled.
        boolean hasSelection = text.getSelectionStart() != text.getSelectionEnd();
        // Cut and paste also need the component to be editable and enabled; copy does not.
        boolean editable = text.isEditable() && text.isEnabled();

        fCutItem.setEnabled(hasSelection && editable);
        fCopyItem.setEnabled(hasSelection);
        Transferable contents = null;
        // Paste is enabled only for an editable component when the clipboard offers its contents
        // as a String.
        if ((contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this)) == null) {
            fPasteItem.setEnabled(false);
        } else 
        {
            fPasteItem.setEnabled(editable && contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor));
        }
        
        // Positioned relative to the text component.
        super.show(text, x, y);
    }

}
