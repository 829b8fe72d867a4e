package com.mathworks.mwswing.binding;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A Context object contains the set of actions supported in it, together with their key bindings.
 */
public final class Context extends AbstractNamedUniqueID implements ContextID {

    /**
     * The actions supported in this context. This may be empty.
     */
    private Collection<ContextActionData> fSupportedActions = Collections.emptyList();

    /**
     * Does this context support actions ? For instance, the "Global" context does not support any actions.
     */
    private final boolean fSupportsActions;

    /**
     * The "Global" context, which does not support actions.
     */
    public static final Context GLOBAL = new Context("Global", "Global", false);

    /**
     * The "None" context, which does not support actions.
     */
    public static final Context NONE = new Context("None", "None", false);

    /**
     * Natural constructor for a context that supports actions.
     *
     * This is package visibility in order to help serialize the data (given that the ContextActionData class also has
     * package protection)
     *
     * @param id
     *            The ID of this object.
     * @param name
     *            The name of this object.
     * @param actions
     *            The list of supported actions for this context. In the case that no actions are supported in this
     *            context it must be empty (rather than null).
     */
    Context(final String id, final String name, final Collection<ContextActionData> actions) {
        // This constructor always passes true for supportsActions; GLOBAL and NONE are built
        // through the private form that passes false.
        this(id, name, true, actions);
    }

    /**
     * Private constructor. This calls the full constructor with supportsActions=true and an empty list of actions.
     *
     * @param id
     *            The ID of this object.
     * @param name
     *            The name of this object.
     */
    private Context(final String id, final String name) {
        this(id, name, Collections.<ContextActionData> emptyList());
    }

    /**
     * Private constructor. This calls the full constructor with an empty list of actions.
     *
     * @param id
     *            The ID of this object.
     * @param name
     *            The name of this object.
     * @param supportsActions
     *            Whether or not this context supports actions.
     */
    private Context(final String id, final String name, final boolean supportsActions) {
        this(id, name, supportsActions, Collections.<ContextActionData> emptyList());
    }

    /**
     * Private constructor. This is the meat of the above constructors.
     *
     * @param id
     *            The ID of this object.
     * @param name
     *            The name of this object.
     * @param supportsActions
     *            Whether or not this context supports actions.
     * @param actions
     *            The list of supported actions in this context. This must be non-null, and it must be empty if
     *            supportsActions is false.
     */
    private Context(final String id, final String name, final boolean supportsActions, final Collection<ContextActionData> actions) {
        super(id, name);
        fSupportsActions = supportsActions;
        assert actions != null : "List of supported actions must be non-null (can be empty though).";
        // A context that does not support actions must hold no actions. The collection is copied
        // next, so later changes made by the caller do not reach this context.
        assert (fSupportsActions) || (actions.isEmpty());

        // Settings actions is mandatory... but the List may be empty.
        fSupportedActions = new LinkedList<ContextActionData>(actions);
    }

    /**
     * Ask if the argument ActionDataID is supported in this Context.
     *
     * @param id
     *            The ID of the ActionData object in question.
     * @return Whether or not the action is supported in this context.
     * @throws UnsupportedOperationException
     *             if supportsActions() is false.
     */
    public boolean isSupportedAction(final ActionDataID id) throws UnsupportedOperationException {
        // For GLOBAL, NONE or any other context that does not support actions, this throws
        // UnsupportedOperationException instead of returning false.
        return privateGetContextAction(id) != null;
    }

    /**
     * If the ActionDataID is supported in the context, this method returns the corresponding ContextActionData.
     * @param id An Action Id.
     * @return The ContextActionData if the action is supported in this context; otherwise, null.
     */
    private ContextActionData privateGetContextAction(final ActionDataID id) {
        // Matching is by ID string, so any ActionDataID with the same ID finds the entry; the
        // first match in list order wins. The lookup is linear in the number of actions.
        checkSupportedOp();

        for (ContextActionData data : fSupportedActions) {
            if (data.getAction().getID().equals(id.getID())) {
                return data;
            }
        }
        return null;
    }

    /**
     * Gets the ContextActionData object for the given action in this context.
     * @param id
     *            The id for which the ContextActionData is requested.
     * @return The ContextActionData object for the given action. Never null.
     * @throws UnsupportedOperationException
     *             if supportsActions() is false.
     * @throws IllegalStateException
     *             if the action is not supported in this context.
     */
    public ContextActionData getContextAction(final ActionDataID id) throws UnsupportedOperationException, IllegalStateException {
        ContextActionData cad = privateGetContextAction(id);
        if (cad == null) {
            throw new IllegalStateException("Context '" + this + "' does not support ActionData '" + id + "'.");
        }
        return cad;
    }

    /**
     * Get a list of the key bindings for a given ActionDataID and DefaultKeyBindingSetID.
     * @param actionID An ActionDataID.
     * @param defaultKeyBindingSetID A DefaultKeyBindingSetID.
     *
     * @return An unmodifiable list of the key bindings for a given ActionDataID and DefaultKeyBindingSetID.
     * @throws UnsupportedOperationException
     *             if supportsActions() is false.
     * @throws IllegalStateException
     *             will be thrown if the ActionDataID is associated with an ActionData that is not supported in this
     *             Context.
     */
    public List<KeyStrokeList> getKeyBindings(final ActionDataID actionID, final DefaultKeyBindingSetID defaultKeyBindingSetID)
            throws UnsupportedOperationException, IllegalStateException {
        checkSupportedOp();
        return getContextAction(actionID).getKeyBindings(defaultKeyBindingSetID);
    }

    /**
     * This method checks for and throws a non-specific UnsupportedOperationException if supportsActions() returns false.
     *
     * @throws UnsupportedOperationException
     *             if supportsActions() returns false.
     */
    private void checkSupportedOp() throws UnsupportedOperationException {
        if (!supportsActions()) {
            throw new UnsupportedOperationException("Operation not supported for context " + this);
        }
    }

    /**
     * Does this context support actions ? For instance, the "Global" context does not support any actions.
     *
     * @return Does this context support actions ? For instance, the "Global" context does not support any actions.
     */
    public boolean supportsActions() {
        return fSupportsActions;
    }

    /**
     * Equal if the object is a Context object and has the same ID.
     *
     * @param obj
     *            The other object to be compared to this one.
     * @return Equal if the object is a Context object and has the same ID.
     */
    @Override
    public boolean equals(final Object obj) {
        // Only the ID counts; contexts with the same ID but different names or actions are equal.
        // Use areCompletelyEquivalent for a full comparison.
        if (!(obj instanceof Context)) {
            return false;
        }
        return ((Context) obj).getID().equals(getID());
    }

    /**
     * Return the hash code. This is simply 629 + the hash code of the ID associated with this object.
     *
     * @return The hash code. This is simply 629 + the hash code of the ID associated with this object.
     */
    @Override
    public int hashCode() {
        // Consistent with equals, since both depend on the ID alone.
        return 629 + getID().hashCode();
    }

    /**
     * Compares ID, name, support flag and every ContextActionData pairwise in list order, so the
     * same actions in another order are not equivalent.
     */
    static boolean areCompletelyEquivalent(final Context c1, final Context c2) {
        boolean result = c1.getID().equals(c2.getID()) && c1.getName().equals(c2.getName()) && c1.supportsActions() == c2.supportsActions();
        // The sizes are checked first, so iter2.next() cannot run past the end of the second list.
        result = result && c1.fSupportedActions.size() == c2.fSupportedActions.size();
        if (result) {
            final Iterator<ContextActionData> iter1 = c1.fSupportedActions.iterator();
            final Iterator<ContextActionData> iter2 = c2.fSupportedActions.iterator();
            while (iter1.hasNext() && result) {
                result = ContextActionData.areCompletelyEquivalent(iter1.next(), iter2.next());
            }
        }
        return result;
    }
}
