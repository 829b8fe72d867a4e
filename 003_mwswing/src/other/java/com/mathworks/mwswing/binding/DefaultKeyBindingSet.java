package com.mathworks.mwswing.binding;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This is a KeyBindingSet that represents Default Key Bindings on Windows, Mac and Emacs.  The DefaultKeyBindingSets are available from every KeyBindingManager.  Users will not need to create any instances themselves.
 *
 * Generally, a KeyBindingSet will express how keystrokes should relate
 * globally and non-globally for a particular set of keystrokes.  All KeyStrokes
 * are placed in an immutable collection of
 * KeyStrokes called a KeyStrokeCollection.  A KeyBindingSet expresses how and
 * when KeyStrokeCollections should be kept separate -- never acting as a
 * global binding even if not specifically defined, or explicitly following
 * a local context and when it may follow a global context.
 *
 * All relationships between local context and global context can be expressed
 * as a <i> getFollowsContext </i> expression with a single Context.
 * Finally, a non-global context can adopt all keystrokes globally that aren't
 * accounted for via <i> getFollowsComponentContext </i> if it's the only
 * Context in focus.
 */
public final class DefaultKeyBindingSet extends KeyBindingSet implements DefaultKeyBindingSetID {

    /** The Windows Key Binding Set. */
    public final static DefaultKeyBindingSet WINDOWS = new DefaultKeyBindingSet("Windows", "Windows Default Set");
    /** The Emacs Key Binding Set. */
    public final static DefaultKeyBindingSet EMACS = new DefaultKeyBindingSet("Emacs", "Emacs Default Set");
    /** The Mac OS X Key Binding Set. */
    public final static DefaultKeyBindingSet MAC = new DefaultKeyBindingSet("Mac", "Mac Default Set");

    /**
     * Must stay below the three constants, because static fields initialize in textual order and
     * an earlier array would hold nulls. This order is the order returned by
     * getDefaultKeyBindingSets and searched by KeyBindingManager.getDefaultKeyBindingSet.
     */
    private final static DefaultKeyBindingSet[] DEFAULT_SETS = new DefaultKeyBindingSet[] { WINDOWS,
                                                                                            EMACS,
                                                                                            MAC };

    
    protected DefaultKeyBindingSet(String id, String name) {
        super(id, name);
    }

    public Collection<KeyStrokeCollection> getActionGlobalKeyBindings(ActionData aActionData) {
        return aActionData.getBindings(this);
    }

    /**
     * If the context action follows GLOBAL, the action's global bindings are used. Otherwise, if
     * it follows the component context, this recurses into the followed context. In every other
     * case the result is empty. The chain of followed contexts must end at GLOBAL or at a context
     * that does not follow its component; a loop recurses without end.
     */
    public Collection<KeyStrokeCollection> getGlobalKeyBindings(Context aContext, ActionData aActionData) {
        List<KeyStrokeCollection> ret = new LinkedList<KeyStrokeCollection>();
        ContextActionData cad = aContext.getContextAction(aActionData);
        Context follows = cad.getFollowsContext(this);
        if (follows == Context.GLOBAL) {
            ret.addAll(getActionGlobalKeyBindings(aActionData));
        } else if (cad.getFollowsComponentContext(this)) {
            ret.addAll(getGlobalKeyBindings(follows, aActionData));
        }
        return Collections.unmodifiableList(ret);
    }

    public Collection<KeyStrokeCollection> getNonGlobalKeyBindings(Context aContext, ActionDataID aActionID) {
        return aContext.getContextAction(aActionID).getNonGlobalKeyBindings(this);
    }

    public boolean getFollowsComponentContext(Context aContext, ActionDataID aAction) {
        return aContext.getContextAction(aAction).getFollowsComponentContext(this);
    }

    public Context getFollowsContext(Context aContext, ActionDataID aAction) {
        ContextActionData cad = aContext.getContextAction(aAction);
        return cad.getFollowsContext(this);
    }

    /**
     * Retrieves a Collection of unmodifiable DefaultKeyBindingSet objects.
     * @return  Returns collection of unmodifiable DefaultKeyBindingSet
     * objects.
     */
    public static Collection<DefaultKeyBindingSet> getDefaultKeyBindingSets() {
        // Arrays.asList is backed by DEFAULT_SETS, so the unmodifiable wrapper keeps callers from
        // writing into the shared array with set().
        return Collections.unmodifiableList(Arrays.asList((DEFAULT_SETS)));
    }
}
