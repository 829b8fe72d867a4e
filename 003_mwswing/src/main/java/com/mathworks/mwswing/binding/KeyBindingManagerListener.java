package com.mathworks.mwswing.binding;

import java.util.List;

/**
 * Represents the concept of a class that can 'listen' to KeyBinding changes
 * from a KeyBindingManager. A KeyBindingManagerListener listens to one
 * ActionData, one Context and gains access to all global KeyStrokeList
 * notifications and local to the particular Context.
 * Note this has enough information to determine the key bindings before
 * and after the change.
 */
public interface KeyBindingManagerListener {
    /**
     * This method is called when an object has changed ContextActionData
     * It can be for a variety of reasons:
     *   a KeyBinding has changed directly
     *   a new global set of KeyBindings occurred
     *   the likeliness of an ActionData occurring globally has changed
     * This particular implementor of KeyBindingManagerListener should
     * register key bindings whether or not they are global or non-global
     * such that enough access is granted to re-register the actionMap
     *
     * @param aActionID  ActionData name that should be responding to key bindings
     * @param aContextID Context name that will be used to retrieve the key bindings
     * @param aOldBindings List of KeyStrokeLists - 1 per possible collection of keystrokes prior to change.
     * @param aNewBindings List of KeyStrokeLists - 1 per possible collection of keystrokes after change.
     **/
    public void keyBindingChanged(String aActionID,
                                  String aContextID,
                                  List<KeyStrokeList> aOldBindings,
                                  List<KeyStrokeList> aNewBindings);
}
