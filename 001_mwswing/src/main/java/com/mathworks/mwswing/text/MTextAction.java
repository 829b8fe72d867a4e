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
 * The MTextAction class provides an implementation for a text manipulation
 * operation, like cut, copy or paste. It can be used as a direct implementation
 * (by setting up the text display context as the event source), or as a base
 * class for another implementation.
 */
public abstract class MTextAction extends TextAction implements ExtendedAction {
   protected boolean fSelected;
   protected Icon fButtonOnlyIcon;
   /**
    * Key binding queries and updates are forwarded to this listener, which is built around this
    * action.
    */
   private KeyBindingActionListener fListener = new KeyBindingActionListener(this);

   /**
    * Creates an MTextAction with just a name, no icon
    *
    * @param name   the name for the action
    */
   public MTextAction(String name) {
      super(name);
      // setName(name) passes true, so the action command key follows the name.
      super.putValue(Action.NAME, name);
      setName(name);
   }

   /**
    * Creates an MTextAction with a name and an smallIcon
    *
    * @param name   the name for the action
    * @param smallIcon the icon to represent this action
    */
   public MTextAction(String name, Icon smallIcon) {
      super(name);
      super.putValue(Action.NAME, name);
      super.putValue(Action.SMALL_ICON, smallIcon);
      setName(name);
   }

   /**
    * Creates an MTextAction with a name and an smallIcon, which may optionally
    * be used for buttons only
    *
    * @param name   the name for the action
    * @param smallIcon the icon to represent this action
    * @param buttonOnly whether the icon is for buttons only
    */
   public MTextAction(String name, Icon smallIcon, boolean buttonOnly) {
      // The one-argument constructor sets no icon. A button-only icon is kept out of
      // Action.SMALL_ICON and is reachable only through getButtonOnlyIcon.
      this(name);
      if (buttonOnly) {
         fButtonOnlyIcon = smallIcon;
      }
      else {
         putValue(Action.SMALL_ICON, smallIcon);
      }
   }

   /**
    * Sets the name of the action, also changing the action command key.
    *
    * @param name
    * @see #setName(String, boolean)
    */
   public void setName(String name) {
      // Always changes the action command key too.
      setName(name, true);
   }

   /**
    * Sets the name of the action. This method allows the creator to
    * override the Action.name property, and it optionally changes the
    * Action.ACTION_COMMAND_KEY property as well.
    *
    * @param name
    * @param changeActionCommandKey
    */
   public void setName(String name, boolean changeActionCommandKey) {
      ActionUtils.setName(this, name, changeActionCommandKey);
   }

   /**
    * Gets the name of the action.
    *
    * @see #setName(String)
    */
   public String getName() {
      // A non-String value under Action.NAME throws ClassCastException here.
      return (String)getValue(Action.NAME);
   }

   /**
    * Sets the component name of the action.
    *
    * @see #getComponentName()
    */
   public void setComponentName(String componentName) {
      // Stored under a custom key, separate from the name and the action command key.
      putValue("ComponentName", componentName);
   }

   /**
    * Gets the component name of the action, which is distinct from the
    * the <code>Action.ACTION_COMMAND_KEY</code> property.
    *
    * @see #setComponentName(String)
    */
   public String getComponentName() {
      return (String)getValue("ComponentName");
   }

   /**
    * Sets the tip (tool tip text) of the action.
    *
    * @see #getTip()
    */
   public void setTip(String tip) {
      putValue(Action.SHORT_DESCRIPTION, tip);
   }

   /**
    * Gets the tip of the action, which is distinct from the
    * the <code>Action.ACTION_COMMAND_KEY</code> property.
    * This is typically used as the toolTipText of an associated
    * UI buttom.
    *
    * @see #setTip(String)
    */
   public String getTip() {
      return (String)getValue(Action.SHORT_DESCRIPTION);
   }

   /**
    * Sets the icon of the action meant for Buttons only
    *
    * @see #getButtonOnlyIcon()
    */
   public void setButtonOnlyIcon(Icon icon) {
      Icon oldIcon = fButtonOnlyIcon;
      fButtonOnlyIcon = icon;
      // Listeners see this change as the property "buttonIcon".
      firePropertyChange("buttonIcon", oldIcon, icon);
   }

   /**
    * Gets the icon of the action meant for Buttons only.
    *
    * @see #setButtonOnlyIcon(Icon)
    */
   public Icon getButtonOnlyIcon() {
      return fButtonOnlyIcon;
   }

   /**
    * Sets the accelerator key of the action.
    *
    * @see #getAccelerator()
    * @see javax.swing.KeyStroke
    */
   public void setAccelerator(KeyStroke key) {
      putValue(ACCELERATOR_KEY, key);
   }

   /**
    * Gets the accelerator key of the action.
    *
    * @see #setAccelerator(KeyStroke)
    */
   public KeyStroke getAccelerator() {
      return (KeyStroke)getValue(ACCELERATOR_KEY);
   }

   /**
    * Sets the accelerator sequence.
    */
   public void setAcceleratorSequence(KeyStroke[] keys) {
      // Stored under a custom key; getAcceleratorSequence returns null until this is called.
      putValue("AcceleratorSequence", keys);
   }

   /**
    * Gets the accelerator sequence.
    */
   public KeyStroke[] getAcceleratorSequence() {
      return (KeyStroke[])getValue("AcceleratorSequence");
   }

   /**
    * Binding information lives in fListener; these methods only delegate to it.
    */
   public void addActionInfo(String contextID, String actionID, String name, String tip, Icon icon) {
      fListener.addActionInfo(contextID, actionID, name, tip, icon);
   }

   public String getActionID() {
      return fListener.getActionID();
   }

   public String getContextID() {
      return fListener.getContextID();
   }

   public void keyBindingChanged(String actionID, String keyContextID, List<KeyStrokeList> oldBindings, List<KeyStrokeList> newBindings) {
      fListener.keyBindingChanged(actionID, keyContextID, oldBindings, newBindings);
   }
}
