/*
 * Resolves the key bindings an action has in one context for one default key binding set. Each
 * instance wraps one ActionData and records which context the action follows and which extra
 * bindings it adds, both per set ID and for the unspecified case. When the followed context
 * supports actions, queries recurse into that context's entry for the same action. The
 * package-private setters fill the object while it is mutable; initializationFinished() must then
 * be called, because every getter calls checkImmutable().
 */
package com.mathworks.mwswing.binding;

import com.mathworks.util.InitializationHelper;
import com.mathworks.util.InitializeBeforeAccess;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class ContextActionData implements InitializeBeforeAccess {

    private final ActionData fActionData;
    /**
     * Applies to any set ID without an entry in fFollowsContexts. It starts as Context.GLOBAL, and
     * the setter asserts a non-null value.
     */
    private Context fUnspecifiedFollowsContext;
    /**
     * Keyed by DefaultKeyBindingSetID.getID(); a later call for the same set replaces the earlier
     * context.
     */
    private final Map<String, Context> fFollowsContexts = new HashMap<String, Context>();
    private final List<KeyStrokeList> fUnspecifiedAdditionalBindings = new LinkedList<KeyStrokeList>();
    /**
     * Keyed by set ID. A list cleared by setFollowsContext stays in the map as an empty list.
     */
    private final Map<String, List<KeyStrokeList>> fAdditionalBindings = new HashMap<String, List<KeyStrokeList>>();
    private final InitializeBeforeAccess fInitializationHelper = new InitializationHelper();

    ContextActionData(final ActionData action) {
        assert (action != null);
        fActionData = action;
        //The unspecified case must contain SOME value for following context.
        fUnspecifiedFollowsContext = Context.GLOBAL;
    }

    ActionData getAction() {
        return fActionData;
    }

    /**
     * Bindings can only be added while the context followed for this set, or the unspecified one
     * if the set has none, does not support actions. Otherwise this throws, and a later
     * setFollowsContext to such a context clears the added bindings.
     */
    void addKeyBinding(final DefaultKeyBindingSetID defaultSetID, final KeyStrokeList binding) throws IllegalStateException {
        assert (defaultSetID != null) && (binding != null);
        checkMutable();
        // Passes ignoreCheckState true because this runs while the object is still mutable, where
        // checkImmutable() would throw.
        if (getFollowsComponentContext(defaultSetID, true)) {
            throw new IllegalStateException(fActionData + " is following a context other than global.  No additional key bindings can be defined");
        }

        List<KeyStrokeList> list = fAdditionalBindings.get(defaultSetID.getID());
        if (list == null) {
            list = new LinkedList<KeyStrokeList>();
            fAdditionalBindings.put(defaultSetID.getID(), list);
        }
        // A duplicate is skipped silently, while addUnspecifiedBindings asserts against one.
        if (!list.contains(binding)) {
            list.add(binding);
        }
    }

    void setFollowsContext(final DefaultKeyBindingSetID defaultSetID, final Context context) throws IllegalStateException {
        assert (defaultSetID != null) && (context != null);
        checkMutable();
        fFollowsContexts.put(defaultSetID.getID(), context);
        // A followed context that supports actions supplies the bindings itself, so extra bindings
        // already added for this set are dropped.
        if (context.supportsActions()) {
            final List<KeyStrokeList> forSet = fAdditionalBindings.get(defaultSetID.getID());
            if (forSet != null) {
                forSet.clear();
            }
        }
    }

    void addUnspecifiedBindings(final KeyStrokeList binding) throws IllegalStateException {
        assert (binding != null);
        checkMutable();
        if (fUnspecifiedFollowsContext.supportsActions()) {
            throw new IllegalStateException("" + fActionData + " is following a context other than global.  No additional key bindings can be defined");
        }
        assert !fUnspecifiedAdditionalBindings.contains(binding) : "Binding '" + binding + "' has already been added.";
        fUnspecifiedAdditionalBindings.add(binding);
    }

    void setUnspecifiedFollowsContext(final Context context) throws IllegalStateException {
        assert (context != null);
        checkMutable();
        fUnspecifiedFollowsContext = context;
        if (context.supportsActions()) {
            fUnspecifiedAdditionalBindings.clear();
        }
    }

    private boolean getFollowsComponentContext(final DefaultKeyBindingSetID defaultSetID, final boolean ignoreCheckState) {
        assert (defaultSetID != null);
        final Context context = privateGetFollowsContext(defaultSetID, ignoreCheckState);
        // Context.GLOBAL and Context.NONE both give false here, since neither supports actions.
        return (context != null) && context.supportsActions();
    }

    boolean getFollowsComponentContext(final DefaultKeyBindingSetID defaultSetID) throws IllegalStateException {
        return getFollowsComponentContext(defaultSetID, false);
    }

    /**
     * @param defaultSetID
     * @return the key bindings of this action that do not come from the global bindings.
     * @throws IllegalStateException
     */
    List<KeyStrokeList> getNonGlobalKeyBindings(final DefaultKeyBindingSetID defaultSetID) throws IllegalStateException {
        assert (defaultSetID != null);
        checkImmutable();
        final List<KeyStrokeList> list = new LinkedList<KeyStrokeList>();

        Context context = getFollowsContext(defaultSetID);
        if (context == null) {
            context = fUnspecifiedFollowsContext;
        }

        // getContextAction throws IllegalStateException if the followed context does not list this
        // action.
        if (context.supportsActions()) {
            list.addAll(context.getContextAction(getAction()).getNonGlobalKeyBindings(defaultSetID));
        }

        // A cleared empty list is not null, so that set does not fall back to the unspecified
        // extra bindings.
        List<KeyStrokeList> additionalList = fAdditionalBindings.get(defaultSetID.getID());
        if (additionalList == null) {
            additionalList = fUnspecifiedAdditionalBindings;
        }
        list.addAll(additionalList);

        return Collections.unmodifiableList(list);
    }

    List<KeyStrokeList> getKeyBindings(final DefaultKeyBindingSetID defaultSetID) throws IllegalStateException {
        assert (defaultSetID != null);
        checkImmutable();
        final List<KeyStrokeList> keyBindings = new LinkedList<KeyStrokeList>();

        //A followed context that supports actions supplies the bindings.
        Context context = getFollowsContext(defaultSetID);
        if (context == null) {
            context = fUnspecifiedFollowsContext;
        }
        if (context.supportsActions()) {
            // Only the followed entry's result is returned, with none of this entry's extra
            // bindings appended.
            return context.getContextAction(getAction()).getKeyBindings(defaultSetID);
        }

        //Following the global context includes the action's own bindings.
        if (context.equals(Context.GLOBAL)) {
            // If the action follows Context.NONE, its own bindings are left out and only the extra
            // ones remain. If it follows GLOBAL with one own binding and two extra ones, the
            // result holds three bindings, the own binding first.
            keyBindings.addAll(getAction().getBindings(defaultSetID));
        }

        keyBindings.addAll(getNonGlobalKeyBindings(defaultSetID));
        return Collections.unmodifiableList(keyBindings);
    }

    private Context privateGetFollowsContext(final DefaultKeyBindingSetID defaultSetId, final boolean ignoreCheckState) {
        assert (defaultSetId != null);
        if (!ignoreCheckState) {
            checkImmutable();
        }

        // Never returns null: a set without an entry yields fUnspecifiedFollowsContext.
        Context context = fFollowsContexts.get(defaultSetId.getID());
        if (context == null) {
            context = fUnspecifiedFollowsContext;
        }
        return context;
    }

    Context getFollowsContext(final DefaultKeyBindingSetID defaultSetId) throws IllegalStateException {
        return privateGetFollowsContext(defaultSetId, false);
    }

    /**
     * {@inheritDoc}
     */
    public void initializationFinished() {
        fInitializationHelper.initializationFinished();
    }

    /**
     * {@inheritDoc}
     */
    public void checkMutable() throws IllegalStateException {
        fInitializationHelper.checkMutable();
    }

    /**
     * {@inheritDoc}
     */
    public void checkImmutable() throws IllegalStateException {
        fInitializationHelper.checkImmutable();
    }

    static boolean areCompletelyEquivalent(final ContextActionData cad1, final ContextActionData cad2) {
        cad1.checkImmutable();
        cad2.checkImmutable();
        // The unspecified followed contexts are compared in full. The per-set followed contexts
        // are compared only through Context.equals, which compares IDs.
        return Context.areCompletelyEquivalent(cad1.fUnspecifiedFollowsContext, cad2.fUnspecifiedFollowsContext)
            && cad1.fUnspecifiedAdditionalBindings.equals(cad2.fUnspecifiedAdditionalBindings)
            && ActionData.areCompletelyEquivalent(cad1.fActionData, cad2.fActionData)
            && cad1.fFollowsContexts.equals(cad2.fFollowsContexts)
            && cad1.fAdditionalBindings.equals(cad2.fAdditionalBindings);
    }
}
