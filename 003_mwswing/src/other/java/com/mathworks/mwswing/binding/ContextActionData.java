package com.mathworks.mwswing.binding;

import com.mathworks.util.InitializationHelper;
import com.mathworks.util.InitializeBeforeAccess;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents the data specific to an action in a particular context.
 */
final class ContextActionData implements InitializeBeforeAccess {
    /**
     * The action for which the following class represents.
     */
    final private ActionData fActionData;
    /**
     * Maps the DefaultKeyBindingSetID to a ComponentContext which that specific DefaultKeyBindingSet
     * follows.
     */
    final private Map<String, Context> fFollowsContexts = new HashMap<String, Context>();
    /**
     * Bindings which only DefaultKeyBindingSets of this ID use.
     */
    final private Map<String, Collection<KeyStrokeCollection>> fAdditionalBindings =
            new HashMap<String, Collection<KeyStrokeCollection>>();
    /**
     * The component context that this action follows.
     */
    private Context fUnspecifiedFollowsContext;
    /**
     * Bindings which this action has which apply to all DefaultKeyBindingSets which don't override
     * the DefaultKeyBindigSet follows context.
     */
    private final Collection<KeyStrokeCollection> fUnspecifiedAdditionalBindings =
            new HashSet<KeyStrokeCollection>();
    /**
     * Class to determine if this is still a mutable state.
     */
    final private InitializeBeforeAccess fInitializationHelper = new InitializationHelper();

    /**
     * Package protected constructor giving the ContextAction values presented by the class.
     *
     * @param actionData The action being represented.
     */
    ContextActionData(ActionData actionData) {
        // The action is required; every getter and both equals and hashCode rely on it being
        // non-null.
        assert actionData != null;

        this.fActionData = actionData;
        // Definitions without their own follows entry fall back to this context, so it starts as
        // GLOBAL. The setter asserts non-null, so the getters can call supportsActions on it
        // without a null check.
        this.fUnspecifiedFollowsContext = Context.GLOBAL;
    }

    /**
     * @return The unmodifiable ActionData for this.
     */
    ActionData getAction() {
        return fActionData;
    }

    /**
     * Add a KeyStrokeCollection which is bound to this action in this context.  Must be called
     * before initializationFinished is called.
     *
     * @param id     The definition specific id for which to add to.
     * @param bundle The KeyStrokeCollection to add.
     * @throws IllegalStateException    If initializationFinished has been called.
     */
    void addKeyBinding(DefaultKeyBindingSetID id, KeyStrokeCollection bundle) throws
            IllegalStateException {
        assert id != null && bundle != null;
        // Mutators work only before initializationFinished, and afterwards checkMutable throws
        // IllegalStateException. The getters, equals and hashCode are the other way round.
        checkMutable();

        // The immutable check is skipped because this runs during initialization. A definition
        // that follows a component context takes its bindings from that context, so local
        // additions for it are refused here.
        if (this.getFollowsComponentContext(id, true)) {
            throw new IllegalStateException("" + fActionData + " is following a context other " +
                    "than global.  No additional key bindings can be defined");
        }

        // Reuses the id's list if one exists. After the put an entry exists for the id even when
        // the bundle turns out to be a duplicate.
        final Collection<KeyStrokeCollection> bindings =
                fAdditionalBindings.containsKey(id.getID()) ?
                        fAdditionalBindings.get(id.getID()) :
                        new LinkedList<KeyStrokeCollection>();
        fAdditionalBindings.put(id.getID(), bindings);

        // Duplicate bundles are ignored, so the list keeps first-insertion order without repeats.
        if (!bindings.contains(bundle)) {
            bindings.add(bundle);
        }
    }

    /**
     * Set the component context which this action follows.  This forces the definition set to
     * NOT follow its own bindings.  Called during initialization.
     *
     * @param id             The definition set ID for which to set the follows context.
     * @param followsContext The ComponentContext to follow.
     * @throws IllegalStateException    If initializationFinished has been called.
     */
    void setFollowsContext(DefaultKeyBindingSetID id,
                           Context followsContext) throws IllegalStateException {
        assert (id != null) &&
                (followsContext != null);
        checkMutable();

        // A later call for the same id replaces the earlier context.
        fFollowsContexts.put(id.getID(), followsContext);

        // Following a context that supports actions drops bindings already added for this id. The
        // emptied list stays in the map, so getNonGlobalKeyBindings still finds an entry for the
        // id and does not fall back to the unspecified bindings.
        if (followsContext.supportsActions()) {
            Collection<KeyStrokeCollection> linkedBindings =
                    fAdditionalBindings.get(id.getID());
            if (linkedBindings != null) {
                linkedBindings.clear();
            }
        }
    }

    /**
     * Add a KeyStrokeCollection which is bound to this action regardless of definition used.
     * Must be called before initializationFinished is called.
     *
     * @param bundle The KeyStrokeCollection to add.
     * @throws IllegalStateException    If initializationFinished has been called.
     */
    void addUnspecifiedBindings(KeyStrokeCollection bundle) throws IllegalStateException {
        assert bundle != null;
        checkMutable();

        // Same rule as addKeyBinding, but checked only against the default context. A
        // definition-specific follows entry does not block these.
        if (fUnspecifiedFollowsContext.supportsActions()) {
            throw new IllegalStateException("" + fActionData + " is following a context other " +
                    "than global.  No additional key bindings can be defined");
        }

        // A HashSet, so duplicates vanish and insertion order is not kept.
        fUnspecifiedAdditionalBindings.add(bundle);
    }

    /**
     * Sets the component context in which this action has been specified to follow.
     *
     * @param unspecifiedFollowsContext The unspecifiedFollowsContext value.
     * @throws IllegalStateException    If initializationFinished has been called.
     */
    void setUnspecifiedFollowsContext(Context unspecifiedFollowsContext) throws
            IllegalStateException {
        assert unspecifiedFollowsContext != null;
        checkMutable();

        fUnspecifiedFollowsContext = unspecifiedFollowsContext;
        // Switching the default to a component context discards the default bindings added so far.
        // Switching to a context that does not support actions keeps them.
        if (unspecifiedFollowsContext.supportsActions()) {
            fUnspecifiedAdditionalBindings.clear();
        }
    }

    /**
     * Common factor method for the get follows method.
     *
     * @param definition          The definition to check against.
     * @param skipImmutableCheck  If false, checks that initialization is finished, throwing otherswise.
     * @return The context this action follows in the given definition.
     */
    private Context privateGetFollowsContext(DefaultKeyBindingSetID definition,
                                             boolean skipImmutableCheck) {
        assert definition != null;
        if(!skipImmutableCheck) {
            checkImmutable();
        }

        // A definition-specific entry wins; otherwise the default applies, so the result is never
        // null.
        Context following = fFollowsContexts.get(definition.getID());
        if (following == null) {
            following = fUnspecifiedFollowsContext;
        }

        return following;
    }

    /**
     * Common check for whether the action follows a component context.
     *
     * @param definition          The definition to check against.
     * @param skipImmutableCheck  If false, checks that initialization is finished, throwing otherswise.
     * @return Whether this action is following a component's bindings.
     */
    private boolean getFollowsComponentContext(DefaultKeyBindingSetID definition,
                                               boolean skipImmutableCheck) {
        assert definition != null;
        final Context following = privateGetFollowsContext(definition, skipImmutableCheck);
        return following != null && following.supportsActions();
    }

    /**
     * Whether the action follows a component context in the given definition.
     *
     * @param definition The definition to check against.
     * @return Whether this action is following a component's bindings.
     */
    boolean getFollowsComponentContext(DefaultKeyBindingSetID definition) throws
            IllegalStateException {
        return getFollowsComponentContext(definition, false);
    }

    /**
     * Returns an unmodifiable list containing the non-global key bindings of this action
     * for a given definition.
     *
     * @param definition The definition set ID to use when searching.
     * @throws IllegalStateException    If initializationFinished has not been called.
     */
    List<KeyStrokeCollection> getNonGlobalKeyBindings(DefaultKeyBindingSetID definition) throws
            IllegalStateException {
        assert definition != null;
        checkImmutable();

        final List<KeyStrokeCollection> bindings = new LinkedList<KeyStrokeCollection>();

        Context followsContext = getFollowsContext(definition);
        if (followsContext == null) {
            followsContext = fUnspecifiedFollowsContext;
        }
        // For a component context, that context's non-global bindings for the same action come
        // first, then this action's own additions.
        if (followsContext.supportsActions()) {
            bindings.addAll(followsContext.getContextAction(getAction()).
                    getNonGlobalKeyBindings(definition));
        }

        Collection<KeyStrokeCollection> additionalBindings;
        // An entry for the definition, even an empty one, replaces the default additions rather
        // than merging with them.
        additionalBindings = fAdditionalBindings.get(definition.getID());
        if (additionalBindings == null) {
            additionalBindings = fUnspecifiedAdditionalBindings;
        }
        bindings.addAll(additionalBindings);

        return Collections.unmodifiableList(bindings);
    }

    /**
     * Returns an unmodifiable collection containing all the binding for the definition set.
     *
     * @param definition The definition to use when searching.
     * @throws IllegalStateException    If initializationFinished has not been called.
     */
    List<KeyStrokeCollection> getKeyBindings(DefaultKeyBindingSetID definition) throws
            IllegalStateException {
        assert definition != null;
        checkImmutable();

        final List<KeyStrokeCollection> bindings = new LinkedList<KeyStrokeCollection>();

        Context followsContext = getFollowsContext(definition);
        if (followsContext == null) {
            followsContext = fUnspecifiedFollowsContext;
        }
        // Following a component context returns that context's full answer, without adding this
        // action's own bindings.
        if (followsContext.supportsActions()) {
            return followsContext.getContextAction(getAction()).getKeyBindings(definition);
        }

        // Only GLOBAL adds the action's global bindings; other contexts that do not support
        // actions give just the non-global ones.
        if (followsContext.equals(Context.GLOBAL)) {
            bindings.addAll(this.getAction().getBindings(definition));
        }
        bindings.addAll(getNonGlobalKeyBindings(definition));

        return Collections.unmodifiableList(bindings);
    }

    /**
     * Get the component context in which this action is actually following (the follows component
     * context name the user supplied might be the same component context name of this component
     * context).
     *
     * @param definition The definition from which we are requesting the follows component context.
     * @throws IllegalStateException    If initializationFinished has not been called.
     */
    Context getFollowsContext(DefaultKeyBindingSetID definition) throws IllegalStateException {
        return privateGetFollowsContext(definition, false);
    }

    /**
     * Two ContextActionData objects are considered equal if their follows contexts, additional
     * bindings and ActionData are equal.
     *
     * @param object The other object with which to compare this object.  If the object is not a
     *               ContextActionData object then the result will be false.
     * @return True if the objects are considered equal.
     */
    public boolean equals(Object object) {
        // Equality and hashing are usable only after initializationFinished, since fields may
        // still change before it. Putting an unfinished instance into a hashed collection throws
        // IllegalStateException.
        checkImmutable();
        if (!(object instanceof ContextActionData)) {
            return false;
        }

        final ContextActionData otherContextAction = (ContextActionData) object;
        return otherContextAction.fUnspecifiedFollowsContext.equals(fUnspecifiedFollowsContext) &&
                otherContextAction.fUnspecifiedAdditionalBindings.
                equals(fUnspecifiedAdditionalBindings) &&
                otherContextAction.fActionData.equals(fActionData) &&
                otherContextAction.fFollowsContexts.equals(fFollowsContexts) &&
                otherContextAction.fAdditionalBindings.equals(fAdditionalBindings);
    }

    /**
     * The hashcode is defined based off of the same fields used by equals.
     */
    public int hashCode() {
        checkImmutable();
        // Combines the same five fields that equals uses. With a single field of hash 5 the result
        // would be 37 * 17 + 5 = 634.
        int result = 17;

        result = 37 * result + fUnspecifiedFollowsContext.hashCode();
        result = 37 * result + fUnspecifiedAdditionalBindings.hashCode();
        result = 37 * result + fActionData.hashCode();
        result = 37 * result + fFollowsContexts.hashCode();
        result = 37 * result + fAdditionalBindings.hashCode();

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void initializationFinished() {
        // Once called, the mutators throw and the getters, equals and hashCode become usable.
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
}
