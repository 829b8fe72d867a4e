package com.mathworks.mwswing.text;

import com.mathworks.mwswing.ActionUtils;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.binding.KeyBindingActionListener;
import com.mathworks.mwswing.binding.KeyStrokeList;

import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.text.TextAction;

/**
 * A TextAction that has all the characteristics of an ExtendedAction
 */
public abstract class MTextAction extends TextAction implements ExtendedAction {
    /**
     * Created before any constructor body runs, so the key binding methods below always have a
     * listener to delegate to.
     */
    private KeyBindingActionListener fListener = new KeyBindingActionListener(this);
    
    public MTextAction(String name) {
        super(name);
        // super.putValue stores the name through the inherited implementation even if a subclass
        // overrides putValue. setName then passes it to ActionUtils.setName with mnemonic handling
        // on.
        super.putValue(Action.NAME, name);
        setName(name);
    }
    
    /**
     * Create an Action with a name and an icon
     * @param name Action name
     * @param icon Action icon
     */
    public MTextAction(String name, Icon icon) {
        super(name);
        super.putValue(Action.NAME, name);
        super.putValue(Action.SMALL_ICON, icon);
        setName(name);
    }
    
    /**
    * Create an Action with a name and an icon suitable for use on a JButton instead of a menu
    * @param name Action name
    * @param buttonIcon Action icon
    */
    public MTextAction(String name, Icon buttonIcon, boolean useButtonIcon) {
        this(name);
        // When useButtonIcon is true, the icon goes under the same "buttonIcon" key read by
        // getButtonOnlyIcon and SMALL_ICON stays unset. This plain putValue does honour subclass
        // overrides.
        putValue(useButtonIcon ? "buttonIcon" : Action.SMALL_ICON, buttonIcon);
    }
  
    /**
     * Set the Action name.
     * @param name Action name
     */
    public void setName(String name) {
        setName(name, true);
    }
    
    /**
     * Set the Action name.
     * @param name Action name
     * @param addMnemonic passed on to ActionUtils.setName
     */
    public void setName(String name, boolean addMnemonic) {
        ActionUtils.setName(this, name, addMnemonic);
    }

    public String getName() {
        // Each getter casts what is stored under its key. A value of another type put there
        // directly through putValue throws ClassCastException here.
        return (String) getValue(NAME);
    }

    public void setComponentName(String componentName) {
        putValue("ComponentName", componentName);
    }
    
    public String getComponentName() {
        return (String) getValue("ComponentName");
    }

    public void setTip(String tip) {
        putValue(SHORT_DESCRIPTION, tip);
    }
    
    public String getTip() {
        return (String) getValue(SHORT_DESCRIPTION);
    }

    public void setButtonOnlyIcon(Icon buttonOnlyIcon) {
        putValue("buttonIcon",buttonOnlyIcon);
    }

    public Icon getButtonOnlyIcon() {
        return (Icon) getValue("buttonIcon");
    }

    public void setAccelerator(KeyStroke keyStroke) {
        putValue(ACCELERATOR_KEY, keyStroke);
    }

    public KeyStroke getAccelerator() {
        return (KeyStroke) getValue(ACCELERATOR_KEY);
    }
    
    public void setAcceleratorSequence(KeyStroke[] keyStrokes) { 
        putValue("AcceleratorSequence", keyStrokes);
    }

    public KeyStroke[] getAcceleratorSequence() {
        return (KeyStroke[]) getValue("AcceleratorSequence");
    }

    public void setAccelerators(List<KeyStrokeList> keyStrokes) { 
        putValue("AcceleratorList", keyStrokes);
    }

    /**
     * Unchecked: the list elements are not checked to be KeyStrokeList until they are used.
     */
    @SuppressWarnings("unchecked")
    public List<KeyStrokeList> getAccelerators() {
        return (List<KeyStrokeList>) getValue("AcceleratorList");
    }

    /**
     * Passes the key binding action info on to the key binding listener
     */
    public void addActionInfo(String actionID, String contextID, String fullActionName, 
                              String description, Icon icon) {
        fListener.addActionInfo(actionID, contextID, fullActionName, description, icon);
    }
    
    /**
     * Get the action ID associated with this action's key binding
     * @return the action ID
     */
    public String getActionID() {
        return fListener.getActionID();
    }
    
    /**
     * Get the context ID associated with this action's key binding
     * @return the context ID
     */
    public String getContextID() {
        return fListener.getContextID(); 
    }
    
    @SuppressWarnings("deprecation")
    public void keyBindingChanged(String actionID, String contextID,
                                  List<KeyStrokeList> oldKeys,
                                  List<KeyStrokeList> newKeys) {
        fListener.keyBindingChanged(actionID, contextID, oldKeys, newKeys);
    }

}
