package com.mathworks.mwswing.binding;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Generally, a KeyBindingSet will express how keystrokes should relate
 * globally and non-globally and why particular KeyStrokeCollections
 * should be kept separate, when they should certainly be considered
 * separate global bindings, when they should follow a local context,
 * or when they must follow the full global context.
 *
 * All relationships between local context and global context can be expressed
 * as a <i> getFollowsContext </i> expression with a single Context.
 * Finally, a non-global context can adopt all keystrokes globally that
 * aren't accounted for via <i> getFollowsComponentContext </i> if it's the only
 * Context in focus.
 */
public abstract class KeyBindingSet extends AbstractNamedUniqueID {
    public KeyBindingSet(String aID, String aName) {
        super(aID, aName);
    }

    /**
     * Retrieve the set of global bindings for a given ActionData independent
     * of the Starting Context.
     */
    public abstract Collection<KeyStrokeCollection> getActionGlobalKeyBindings(ActionData aAction);

    /**
     * Returns all for a particular action for a given context, including all
     * global and non-global bindings displayable.
     */
    public final Collection<KeyStrokeCollection> getKeyBindings(Context aStartingPoint, ActionData aAction) {
        // Non-global bindings come first, then global ones. Duplicates between the two are kept.
        List<KeyStrokeCollection> ret = new LinkedList<KeyStrokeCollection>();
        ret.addAll(getNonGlobalKeyBindings(aStartingPoint, aAction));
        ret.addAll(getGlobalKeyBindings(aStartingPoint, aAction));
        return Collections.unmodifiableList(ret);
    }

    /**
     * Retrieve the set of non-global KeyStrokeCollections for a given
     * ActionID
     * This must always be valid.  An empty list implies an isolation of
     * KeyStrokes.
     */
    public abstract Collection<KeyStrokeCollection> getNonGlobalKeyBindings(Context aStartingPoint, ActionDataID aAction);

    /**
     * Retrieve the set of global KeyStrokeCollections for a given ActionID.
     * This must always be valid.  An empty list implies an isolation of
     * KeyStrokes.
     */
    public abstract Collection<KeyStrokeCollection> getGlobalKeyBindings(Context aStartingContext, ActionData aAction);

    /**
     * Retrieve the Context that the Keymap's 'non-global' KeyBindings should
     * follow.
     */
     public abstract Context getFollowsContext(Context aStartingContext, ActionDataID aAction);

     /**
      * Retrieve a boolean that determines whether the non-global keystrokes
      * follow the global context.
      */
     public final boolean followsGlobalContext(Context aStartingContext, ActionDataID aAction) {
          // Calling equals on GLOBAL makes a null followed context give false instead of throwing
          // NullPointerException.
          return Context.GLOBAL.equals(getFollowsContext(aStartingContext, aAction));
     }

     /**
      * Retrieve a boolean that determines whether all non-global keystrokes that
      * haven't been declared non-global should be stolen by the component when it
      * has the focus.
      */
     public abstract boolean getFollowsComponentContext(Context aStartingContext, ActionDataID aAction);
}
