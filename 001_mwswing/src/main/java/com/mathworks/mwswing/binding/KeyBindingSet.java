package com.mathworks.mwswing.binding;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A set of key bindings. A key binding set is a mapping from contexts and actions to their respective key binding values.
 */
public abstract class KeyBindingSet extends AbstractNamedUniqueID {
    /**
     * True for sets meant for the Mac. getAllSetsForPlatform lists a set only on the platform this
     * flag matches.
     */
    private final boolean fSupportsMac;

    public KeyBindingSet(String id, String name, boolean supportsMac) {
        super(id, name);
        this.fSupportsMac = supportsMac;
    }


    public boolean isSupportedOnMac() {
        return fSupportsMac;
    }

    /**
     * Gets the global key bindings for the given action.
     *
     *
     * @param action The action for which the key bindings will be retrieved.
     * @return The global key bindings
     */
    public abstract List<KeyStrokeList> getActionGlobalKeyBindings(ActionData action);

    /**
     * Gets the key bindings for the given action in the given context.
     * Key bindings include  global key bindings and  key bindings for the given
     * context.
     *
     *
     * @param context The context for which the key binding will be retrieved.
     * @param action The action for which the key binding will be retrieved.
     * @return The key bindings
     */
    public final List<KeyStrokeList> getKeyBindings(Context context, ActionData action) {

        // Global bindings come first, then context-specific ones, and duplicates are not removed.
        // A listener that applies only the first entry therefore gets a global binding whenever
        // one exists.
        List<KeyStrokeList> keyBindings = new LinkedList<KeyStrokeList>();

        // Global keyBindings
        keyBindings.addAll(getGlobalKeyBindings(context, action));

        // Add context specific key bindings
        keyBindings.addAll(getNonGlobalKeyBindings(context, action));

        // Returns a new unmodifiable list on each call. The manager compares these lists with
        // equals to decide whether to notify its listeners.
        return Collections.unmodifiableList(keyBindings);
    }

    /**
     * Gets the non-global key bindings for the action with the given ID in the given context.
     *
     *
     * @param context The context for which the key bindings will be retrieved.
     * @param actionID The ID of the action for which the key bindings will be retrieved.
     * @return The non-global key binding
     */
    public abstract List<KeyStrokeList> getNonGlobalKeyBindings(Context context, ActionDataID actionID);

    /**
     * Gets the global key bindings for the given action in the given context.
     *
     *
     * @param context The context for which the key bindings will be retrieved.
     * @param action The action for which the key bindings will be retrieved.
     * @return The global key bindings
     */
    public abstract List<KeyStrokeList> getGlobalKeyBindings(Context context, ActionData action);

    /**
     * Gets the context that the key bindings of given action in the given context will follow.
     *
     *
     * @param context The context for which the follow context will be retrieved.
     * @param actionID The ID of the action for which the follow context will be retrieved.
     * @return The context that is followed.
     */
    public abstract Context getFollowsContext(Context context, ActionDataID actionID);

    /**
     * Whether the key bindings of given action in the given context follow the global context.
     *
     *
     * @param context The context for which the follow context will be checked.
     * @param actionID The ID of the action for which the follow context will be checked.
     * @return True if the followed context is the global context.
     */
    public final boolean followsGlobalContext(Context context, ActionDataID actionID) {
        // True only when the followed context equals Context.GLOBAL. Any other context, including
        // NONE, gives false.
        Context followsContext = getFollowsContext(context, actionID);
        return Context.GLOBAL.equals(followsContext);
    }

    /**
     * Whether the key bindings of given action in the given context follow the component context.
     *
     *
     * @param context The context for which the follow context will be checked.
     * @param actionID The ID of the action for which the follow context will be checked.
     * @return True if the component context is followed.
     */
    public abstract boolean getFollowsComponentContext(Context context, ActionDataID actionID);

}
