package com.mathworks.mwswing.binding;

/**
 * Registry part of key binding management
 */
interface KeyBindingManagerRegistry {

    /**
     * Gets the ActionData with the given ID from the manager.
     *
     *
     * @param id The name of the ActionData that will be returned.
     */
    ActionData getActionData(String id);

    /**
     * Gets the Context with the given ID from the current manager.
     *
     *
     * @param id The name of the Context that will be returned.
     */
    Context getContext(String id);


    /**
     * Whether or not the given contextID is contained in the KeyBindingManager.
     * @param id The name of the Context that is being checked.
     */
    boolean containsContext(String id);


    /**
     * Gets the KeyBindingSet with the given ID from the current manager.
     *
     *
     * @param id The name of the KeyBindingSet that will be returned.
     * Can be a custom or default KeyBindingSet.
     */
    KeyBindingSet getKeyBindingSet(String id);

    /**
     * Returns the Default Key Binding Set given by the ID.
     */
    DefaultKeyBindingSet getDefaultKeyBindingSet(String id);

}
