package com.mathworks.mwswing.text;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.binding.DefaultKeyBindings;
import com.mathworks.mwswing.binding.KeyBindingManager;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class TextContextMenu extends MJPopupMenu
{
    // Menu item references
    protected JMenuItem fCutItem;
    protected JMenuItem fCopyItem;
    protected JMenuItem fPasteItem;

    // Shared instance
    // ================================================================
    protected static TextContextMenu sSharedInstance = new TextContextMenu();
    
    // Action and menu item names:  
    // ================================================================

    //FullContextMenu
    public static final String contextMenuName = "FullContextMenu";

    //cut-to-clipboard
    public static final String cutActionName = "cut-to-clipboard";
    /**
     * Menu item names add a suffix to the action name, e.g. "cut-to-clipboardMenuItem".
     */
    public static final String cutMenuName = cutActionName + "MenuItem";

    //copy-to-clipboard
    public static final String copyActionName = "copy-to-clipboard";
    public static final String copyMenuName = copyActionName + "MenuItem";

    //paste-from-clipboard
    public static final String pasteActionName = "paste-from-clipboard";
    public static final String pasteMenuName = pasteActionName + "MenuItem";

    //select-all
    public static final String selectAllActionName = "select-all";
    public static final String selectAllMenuName = selectAllActionName + "MenuItem";

    // ================================================================
    
    /** Default constructor */
    public TextContextMenu() 
    {
        // Uses the default key binding manager and its "DefaultContext"; both must already know
        // the four action names, or construction throws.
        this(DefaultKeyBindings.getManager(), "DefaultContext");
    }
    
    public TextContextMenu(KeyBindingManager manager, String context)
    {
        if (manager == null) {
            throw new IllegalArgumentException("KeyBindingManager supplied cannot be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("Context supplied cannot be null: " + context);
        }
        // All three checks run before any menu item is created.
        if (!manager.containsContext(context)) {
            throw new IllegalArgumentException("Context supplied does not exist in keybinding manager: " + context);
        }
        
        setName(contextMenuName);
        
        // The enabled state of the items is set in the show() method
    
        fCutItem = createMenuItem(new DefaultEditorKit.CutAction(), manager, cutActionName, context);
        // Items are added in creation order: cut, copy, paste, then select all. Only the first
        // three are kept, because show() changes their enabled state; select all stays as created.
        fCopyItem = createMenuItem(new DefaultEditorKit.CopyAction(), manager, copyActionName, context);
        fPasteItem = createMenuItem(new DefaultEditorKit.PasteAction(), manager, pasteActionName, context);
        createMenuItem(new TextAction(selectAllActionName) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // getTextComponent falls back to the focused text component when the event source
                // is not one, and gives null when there is neither.
                JTextComponent comp = getTextComponent(e);
                if (comp != null){
                    comp.selectAll();
                }
            }
        }, manager, selectAllActionName, context); 
    }

    private MJMenuItem createMenuItem(TextAction action, KeyBindingManager manager, 
                                      String actionName, String context) {
        // Checked before the action is wrapped or added, so a failing name leaves no item for it
        // in the menu.
        if (!manager.containsAction(actionName)) {
            throw new IllegalArgumentException("Action '" + actionName + "' is not registered");
        }
        ChildAction childAction = new ChildAction(action);
        initializeWithKeybindingManager(childAction, manager, actionName, context);
        MJMenuItem menuItem = new MJMenuItem(childAction);
        add(menuItem);
        return menuItem;
    }

    /**
     * Initialize with the given keybinding manager.
     * 
     * @param childAction the action to add to the context.
     * @param manager the keybinding manager reference.
     * @param actionName registered actionname for the childAction.
     * @param contextName the context name to add the action to.
     */
    protected void initializeWithKeybindingManager(MJAbstractAction childAction, 
                                                   KeyBindingManager manager, 
                                                   String actionName,
                                                   String contextName) {
        // Protected so subclasses can change how each wrapped action is registered with the
        // manager.
        manager.addKeyBindingAndActionInfo(contextName, actionName, childAction);
    }

    /**
     * Return shared instance
     * @return the shared instance
     */
    public static TextContextMenu getSharedInstance() {
        // Built once when the class is initialised, using the default manager and DefaultContext.
        // If that context or one of the four actions is missing, class initialisation fails.
        return TextContextMenu.sSharedInstance;
    }

    /**
     * Show the menu
     * @param invoker The text component invoking the menu
     * @param x the X coordinate to show at
     * @param y the Y coordinate to show at
     */
    @Override
    public void show(Component invoker, int x, int y) {
        // Any other invoker is reported on stderr, and the menu is not shown at all.
        if (!(invoker instanceof JTextComponent)) {
            System.err.println("Error: Trying to show TextContextMenu on other than a JTextComponent");
            return;
        }
        
        // Enabled states are worked out on every show, before super.show, so the menu opens with
        // them already applied. Cut needs a non-empty selection and a modifiable component; copy
        // needs only the selection.
        JTextComponent comp = (JTextComponent)invoker;
        // Determine if selected text
        boolean isSelectedText = comp.getSelectionStart() != comp.getSelectionEnd();
        // Determine if the text can be modified
        boolean canModify = comp.isEditable() && comp.isEnabled();
        // Enable/disable menu items
        fCutItem.setEnabled(isSelectedText && canModify);
        fCopyItem.setEnabled(isSelectedText);
        // Paste needs a modifiable component and clipboard contents that offer a string flavor.
        Transferable data = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
        fPasteItem.setEnabled(canModify && data != null && data.isDataFlavorSupported(DataFlavor.stringFlavor));
        // Display the menu (after setting enabled state of the menu items)
        super.show(comp, x, y);
    }
}
