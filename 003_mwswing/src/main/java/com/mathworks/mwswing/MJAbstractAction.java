package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.ActionCategory;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.ActionRegistry;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingActionListener;
import com.mathworks.mwswing.binding.KeyBindingListener;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.mwswing.binding.KeyStrokeList;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Provides an implementation and extensions for javax.swing.AbstractAction. <p>
 * In addition to the AbstractAction implementation, this also provides
 * a selected state, a button-only icon, accelerator sequences and
 * support for the KeyBindingManager and ActionRegistry API.
 * <p>
 * It's important to remember that this class will <strong>not</strong>
 * set the action IDs automatically.  You will need to do that
 * yourself still.
 * 
 * @see javax.swing.AbstractAction
 */
public abstract class MJAbstractAction extends AbstractAction
                                       implements KeyBindingListener,
                                                  ItemListener,
                                                  ExtendedAction {
    protected boolean fSelected;
    protected Icon fButtonOnlyIcon;
    /**
     * This listener stores the action and context IDs as properties of this action and reads
     * them back from there, as in MTextAction.
     */
    private final KeyBindingActionListener fListener = new KeyBindingActionListener(this);
    /**
     * Property name fired by setSelected.
     */
    static final String sSelectedProperty = "checked";
    
    /**
     * The toolkit is not queried when there is no display; the mask is 0 there.
     */
    public static final int MENU_SHORTCUT_KEY_MASK = (GraphicsEnvironment.isHeadless() ? 0 : Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    public static final String COMPONENT_NAME = "ComponentName"; //$NON-NLS-N$
    public static final String STATUS_TEXT = "StatusText"; // $NON_NLS-N$
    public static final String MNEMONIC_INDEX = "MnemonicIndex"; // $NON_NLS-N$
    public static final String ACCELERATOR_SEQUENCE = "AcceleratorSequence"; // $NON_NLS-N$
    public static final String ACTION_CONTEXT_KEY = "ActionContext"; // $NON_NLS-N$
    public static final String ACTION_CATEGORY_KEY = "ActionCategory"; // $NON_NLS-N$
    
    public MJAbstractAction() {
        super();
    }
    
    public MJAbstractAction(String name) {
        super();
        // The name goes through ActionUtils.setName, not a bare NAME put.
        setName(name);
    }
    
    public MJAbstractAction(String name, Icon icon) {
        super(name, icon);
        // super already stored the name; setName runs again so the ActionUtils handling also
        // applies.
        setName(name);
    }
    
    public MJAbstractAction(boolean selected) {
        super();
        fSelected = selected;
    }
    
    public MJAbstractAction(String name, boolean selected) {
        this();
        setName(name);
        fSelected = selected;
    }
    
    /**
     * Allows control of whether the icon is used only as the button icon
     * or as the overall small icon of the action.
     * 
     * @param name The String to appear in the menu item.
     * @param icon The Icon to set, either as the button-only Icon or as the overall menu Icon. 
     * @param setAsButtonOnlyIcon Yes/No as far as having this as the button-only Icon.
     */
    public MJAbstractAction(String name, Icon icon, boolean setAsButtonOnlyIcon) {
        this(name);
        // The icon goes to exactly one place: the button-only field or SMALL_ICON, never both.
        if (setAsButtonOnlyIcon) {
            fButtonOnlyIcon = icon;
        } else {
            putValue(SMALL_ICON, icon);
        }
    }
    
    /**
     * Sets the name for the action.
     * Use this method instead of putValue() with Action.NAME
     * <i>always</i>.
     * 
     * @param name The name of the action
     */
    public void setName(String name) {
        ActionUtils.setName(this, name);
    }

    /**
     * Sets the name for the action, optionally also setting a missing action command key.
     *
     * @param name The name of the action
     * @param changeActionCommandKey whether a missing action command key is set to the name
     */
    public void setName(String name, boolean changeActionCommandKey) {
        ActionUtils.setName(this, name, changeActionCommandKey);
    }
    
    /**
     * Returns the name of the action.
     *
     * @return the name of the action
     */
    public String getName() {
        return (String) getValue(NAME);
    }
    
    /**
     * Used to communicate a human-readable "hidden label"
     * 
     * @param name The human-readable name to set
     */
    public void setComponentName(String name) {
        putValue(COMPONENT_NAME, name);
    }
    
    /**
     * @see #setComponentName(java.lang.String)
     * @return Created by setComponentName, for internal use. 
     */
    public String getComponentName() {
        return (String) getValue(COMPONENT_NAME);
    }
    
    /**
     * Sets the tip for the action.<br>
     * Use this method instead of putValue() with Action.SHORT_DESCRIPTION
     *
     * @param tip the String to set
     */
    public void setTip(String tip) {
        putValue(SHORT_DESCRIPTION, tip);
    }
    
    /**
     * Returns the tip of the action.
     *
     * @return the tip of the action
     */
    public String getTip() {
        return (String) getValue(SHORT_DESCRIPTION);
    }
    
    /**
     * Sets the status bar text for this action.<br>
     * Use this method instead of putValue() with StatusText
     *
     * @param s the String to set
     */
    public void setStatusText(String s) {
        putValue(STATUS_TEXT, s);
    }
    
    /**
     * Returns the status bar text set for this action.
     *
     * @return the status bar text of the action
     */
    public String getStatusText() {
        return (String) getValue(STATUS_TEXT);
    }
    
    /**
     * Sets the selected state of this action.
     * (Only applicable to MJRadioButtonMenuItems and MJCheckBoxMenuItems).
     * Fires a PropertyChangeEvent
     *
     * @param newValue True if menu item is selected.
     */
    public void setSelected(boolean newValue) {
        Boolean oldValue = new Boolean(fSelected);
        Boolean tempSelected = new Boolean(newValue);
        fSelected = newValue;
        // The old value sent is "", which never equals the Boolean, so listeners are notified on
        // every call, even when the state is unchanged.
        firePropertyChange(sSelectedProperty,"",tempSelected);
    }
    
    /**
     * Returns the selected state for this action.  Only applicable to
     * MJRadioButtonMenuItems and MJCheckBoxMenuItems. 
     *
     * @return True if action is selected.
     */
    public boolean isSelected() {
        return fSelected;
    }
    
    /**
     * Sets the button-only icon and fires a "buttonIcon" property change.
     *  
     * @param icon The button icon to set
     */
    public void setButtonOnlyIcon(Icon icon) {
        Icon oldIcon = fButtonOnlyIcon;
        fButtonOnlyIcon = icon;
        firePropertyChange("buttonIcon", oldIcon, fButtonOnlyIcon);        //NOI18N
    }
    
    /**
     * Retrieves the button-only icon.  
     * 
     * @return The button-only icon if there is one, otherwise null.
     */
    public Icon getButtonOnlyIcon () {
        return fButtonOnlyIcon;
    }
    
    /**
     * Retrieves the frame containing the menu item associated with and event fired
     * from an action.
     * 
     * @param actionEvent The action event fired
     * @return The Frame containing the event, or null.
     */
    public static Frame getFrame(ActionEvent actionEvent) {
        Object obj = actionEvent.getSource();
        if (obj instanceof Component) {
            Component component = (Component)obj;
            // Popup menus are not in the frame's parent chain, so the walk switches to the
            // invoker. Returns null for non-Component sources or when no Frame is reached.
            while (component != null) {
                if (component instanceof Frame) {
                    return (Frame)component;
                }
                // Popup menus continue with their invoker
                if (component instanceof JPopupMenu) {
                    component = ((JPopupMenu) component).getInvoker();
                } else {
                    component = component.getParent();
                }
            }
        }
        return null;
    }
    
    /**
     * Keeps the selected state in sync with the item that fired the event.
     * 
     * @param event The ItemEvent of which this action is a listener.
     */
    public void itemStateChanged(ItemEvent event) {
        boolean newState = (event.getStateChange() == ItemEvent.SELECTED);
        // setSelected fires on every call, so this guard limits property changes to real state
        // changes.
        if (newState != this.isSelected()) {
            this.setSelected(newState);
        }
    }
    
    /**
     * Sets the accelerator keystroke for this action.
     * 
     * @param stroke the keystroke, or null to clear it.
     */
    public void setAccelerator(KeyStroke stroke) {
        this.putValue(ACCELERATOR_KEY, stroke);
    }
    
    public KeyStroke getAccelerator() {
        return (KeyStroke)this.getValue(ACCELERATOR_KEY);
    }
    
    public void setAcceleratorSequence(KeyStroke[] sequence) {
        this.putValue(ACCELERATOR_SEQUENCE,sequence);
    }
    
    public KeyStroke[] getAcceleratorSequence() {
        return (KeyStroke[]) this.getValue(ACCELERATOR_SEQUENCE);        
    }
    
    public void registerAccelerator() {
        // Falls back to NAME when no command key is set.
        Object actionKey = this.getValue(ACTION_COMMAND_KEY);
        String context = (String) this.getValue(ACTION_CONTEXT_KEY);
        if (actionKey == null) {
            actionKey = this.getValue(NAME);
        }
        // A sequence takes precedence; otherwise the single accelerator is registered, and it may
        // be null.
        if (getAcceleratorSequence() != null) {
            KeyBindingRegistry.getInstance().register(actionKey,
                                                      context,
                                                      getAcceleratorSequence(),
                                                      this);
        }
        else {
            KeyBindingRegistry.getInstance().register(actionKey,
                                                      context,
                                                      getAccelerator(),
                                                      this);            
        }
        String tip = (String) this.getValue(LONG_DESCRIPTION);
        ActionCategory category = (ActionCategory)this.getValue(ACTION_CATEGORY_KEY);
        // ActionRegistry only gets an entry when a long description or a category is present.
        if ((tip != null) || (category != null)) { // You don't have to pass a category
            ActionRegistry.getInstance().register(actionKey,category,tip);
        }
    }
    
    /** 
     * Callback for KeyBindingListeners.
     * 
     * @param newKeyBinding the binding now in force, used to update the accelerators.
     * @param previousKeyBinding the binding it replaces.
     */
    public void keyBindingChanged(KeyBinding newKeyBinding,
                                  KeyBinding previousKeyBinding) {
        // newKeyBinding is the binding applied here. An empty list clears both; afterwards at most
        // one of accelerator and sequence is non-null.
        if (newKeyBinding.fStrokeList.size() == 0) {
            this.setAccelerator(null);
            this.setAcceleratorSequence(null);
        }
        else {
            // A current accelerator that is still bound is kept, rather than switching to the
            // first entry.
            KeyStroke stroke = this.getAccelerator();
            if ((stroke != null) &&  (newKeyBinding.contains(stroke))) {
                // if it contains it, we don't need to change it.
                return;
            }
            KeyStroke[] sequence = this.getAcceleratorSequence();
            if ((sequence != null ) && (newKeyBinding.contains(sequence))) {
                return;                
            }
            // otherwise take the first binding
            Object first = newKeyBinding.fStrokeList.get(0);
            if (first instanceof KeyStroke) {
                this.setAccelerator((KeyStroke)first);
                this.setAcceleratorSequence(null);
            }
            else if (first instanceof List) {
                List multiStrokes = (List)first;
                KeyStroke[] strokeArray = new KeyStroke[multiStrokes.size()];
                strokeArray = (KeyStroke[]) (multiStrokes.toArray(strokeArray));
                this.setAcceleratorSequence(strokeArray);
                this.setAccelerator(null);
            }
        }
    }
    
    /**
     * Sets the action information from the manager and registers this
     * action for key binding changes.  You *do* have to call this.
     * 
     * @param context The context to register the actions against.
     * @param actionKey The key for the action.
     * @param manager The KeyBindingManager on the other end.
     */
    public void addKeyBindingAndActionInfo(String context, String actionKey, 
                                           KeyBindingManager manager) {        
        // These are the keys registerAccelerator reads. data must be non-null, and the label is
        // applied even when it is null.
        this.putValue(ACTION_COMMAND_KEY,actionKey);
        this.putValue(ACTION_CONTEXT_KEY,context);
        ActionData data = manager.getActionData(actionKey);
        this.setComponentName(actionKey);
        this.setName(data.getLabel());
        if (data.getTooltip() != null) {
            this.setTip(data.getTooltip());
        }
        if (data.getIcon() != null) {
            this.setButtonOnlyIcon(data.getIcon());
        }
        // The listener is added last, after all values from ActionData are in place.
        manager.addListener(actionKey,context,this);
    }
    
    /**
     * This will be called by a KeyBindingManager upon change.
     * 
     * @param actionKey The actionKey (a String) for the action.
     * @param context The context for this action.
     * @param oldKeyBindings The collection of bindings replaced.
     * @param newKeyBindings The collection of updated bindings.
     */
    public void keyBindingChanged(String actionKey, String context, 
                                  List<KeyStrokeList> oldKeyBindings,
                                  List<KeyStrokeList> newKeyBindings) { 
        // Both are cleared first, so null or empty bindings leave no accelerator. Only the first
        // collection in iteration order is used; actionKey, context and oldKeyBindings are not
        // read.
        this.setAccelerator(null);
        this.setAcceleratorSequence(null);
        
        if ((newKeyBindings != null) && (!newKeyBindings.isEmpty())) {
            KeyStrokeList newBindings = newKeyBindings.iterator().next();
            if (newBindings.isMultiStroke()) {
                assert(newBindings.getKeyStrokes().size() >= 2);
                KeyStroke[] sequence = newBindings.getKeyStrokes().toArray(new KeyStroke[0]);
                this.setAcceleratorSequence(sequence);
            }
            else if (!newBindings.getKeyStrokes().isEmpty()) {
                // Someone could pass an empty List in
                assert(newBindings.getKeyStrokes().size() == 1);
                // A non-multistroke collection with no strokes leaves both fields null.
                this.setAccelerator(newBindings.getKeyStrokes().iterator().next());
            }
        }
    }

    public void addActionInfo(String contextID, String actionID, String name, String tip, Icon icon) {
        fListener.addActionInfo(contextID, actionID, name, tip, icon);
    }

    public String getActionID() {
        return fListener.getActionID();
    }

    public String getContextID() {
        return fListener.getContextID();
    }
}
