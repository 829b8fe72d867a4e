package com.mathworks.mwswing.binding;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The default key binding sets (Windows, Emacs and Mac).
 */
public final class DefaultKeyBindingSet
    extends
        KeyBindingSet
    implements
        DefaultKeyBindingSetID
{
    /**
     * These three sets are the only default sets, and every custom set resolves down to one of
     * them.
     */
    public static final DefaultKeyBindingSet WINDOWS = new DefaultKeyBindingSet("Windows", "Windows Default Set", false);
    public static final DefaultKeyBindingSet EMACS = new DefaultKeyBindingSet("Emacs", "Emacs Default Set", false);
    public static final DefaultKeyBindingSet MAC = new DefaultKeyBindingSet("Mac", "Mac Default Set", true);
    /**
     * The order here is the order getDefaultKeyBindingSets reports: Windows, Emacs, Mac.
     */
    private static final DefaultKeyBindingSet DEFAULT_SETS[] = { WINDOWS, EMACS, MAC };

    /**
     * Constructor.
     */
    protected DefaultKeyBindingSet(final String internalName, final String dispName, final boolean permitsOSX) {
        super(internalName, dispName, permitsOSX);
    }


    /**
     * Get the possible Global key bindings for this action.
     */
    @Override
	public List<KeyStrokeList> getActionGlobalKeyBindings(final ActionData actionData) {
        // Default global bindings are stored on the ActionData itself, keyed by the set.
        return actionData.getBindings(this);
    }


    /**
     * This returns the global bindings, meaning that if the actionData follows something else, the relevant binding will be propagated.
     */
    @Override
	public List<KeyStrokeList> getGlobalKeyBindings(final Context context, final ActionData actionData) {
        final List<KeyStrokeList> list = new LinkedList<KeyStrokeList>();
        final ContextActionData contextAction = context.getContextAction(actionData);
        final Context followsContext = contextAction.getFollowsContext(this);

        // Following Global gives the action's own global bindings. Following a component context
        // recurses into it. Anything else gives an empty list.
        if (followsContext == Context.GLOBAL) {
            list.addAll(getActionGlobalKeyBindings(actionData));

        } else if (contextAction.getFollowsComponentContext(this)) {
            list.addAll(getGlobalKeyBindings(followsContext, actionData));
        }

        return Collections.<KeyStrokeList> unmodifiableList(list);
    }


    /**
     * Get the possible Nonglobal key bindings for this action in this context.
     */
    @Override
	public List<KeyStrokeList> getNonGlobalKeyBindings(final Context context, final ActionDataID actionId) {
        return context.getContextAction(actionId).getNonGlobalKeyBindings(this);
    }


    /**
     * Whether this action follows a component context in this context.
     */
    @Override
	public boolean getFollowsComponentContext(final Context context, final ActionDataID actionId) {
        return context.getContextAction(actionId).getFollowsComponentContext(this);
    }


    /**
     * Get the context this action follows in this context.
     */
    @Override
	public Context getFollowsContext(final Context context, final ActionDataID actionId) {
        return context.getContextAction(actionId).getFollowsContext(this);
    }


    /**
     * Get the Collection of all Default Keybinding Sets.
     */
    public static Collection<DefaultKeyBindingSet> getDefaultKeyBindingSets() {
        // The result is read-only, so callers cannot replace entries in DEFAULT_SETS through it.
        return Collections.<DefaultKeyBindingSet> unmodifiableList(Arrays.asList(DEFAULT_SETS));
    }
}
