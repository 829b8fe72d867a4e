/*
 * Defines a Swing Action that also listens to the key binding manager and adds further state: a
 * single accelerator or a sequence of keystrokes, a tip, a name that can be set with or without
 * applying a mnemonic, a component name and an icon for button-only use. addActionInfo takes a
 * context ID and an action ID, and getContextID and getActionID read IDs back. The string
 * constants are shared key names that implementations and callers can agree on.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.KeyBindingManagerListener;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract interface ExtendedAction extends Action, KeyBindingManagerListener
{
  /**
   * Is 0 when headless, because Toolkit.getMenuShortcutKeyMask throws HeadlessException there;
   * otherwise it is the platform's menu shortcut modifier, such as Ctrl or Command.
   */
  public static final int MENU_SHORTCUT_KEY_MASK = GraphicsEnvironment.isHeadless() ?
                                                   0 : Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
  
  public static final String COMPONENT_NAME = "ComponentName";
  public static final String MNEMONIC_INDEX = "MnemonicIndex";
  public static final String ACCELERATOR_SEQUENCE = "AcceleratorSequence";
  public static final String ACTION_CONTEXT_KEY = "ActionContext";
  public static final String ACTION_CATEGORY_KEY = "ActionCategory";
  
  public abstract void setAccelerator( KeyStroke keyStroke );
  
  public abstract KeyStroke getAccelerator();
  
  public abstract void setAcceleratorSequence( KeyStroke[] keyStroke );
  
  public abstract KeyStroke[] getAcceleratorSequence();
  
  public abstract void setTip( String tip );
  
  public abstract String getTip();
  
  public abstract void setName( String name );
  
  public abstract void setName( String name, boolean applyMnemonic );
  
  public abstract String getName();
  
  public abstract void setComponentName( String component );
  
  public abstract String getComponentName();
  
  public abstract void setButtonOnlyIcon( Icon icon );
  
  public abstract Icon getButtonOnlyIcon();
  
  public abstract void addActionInfo( String contextID, String actionID, String name,
                                      String tooltip, Icon icon );
  
  public abstract String getActionID();
  
  public abstract String getContextID();
}
