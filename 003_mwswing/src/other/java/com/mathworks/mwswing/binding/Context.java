package com.mathworks.mwswing.binding;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Immutable class which represents an area in the GUI where an action can be performed.
 *
 */
public final class Context extends AbstractNamedUniqueID implements ContextID
{
    /**
     * Neither GLOBAL nor NONE supports actions. Action queries on them throw
     * UnsupportedOperationException instead of returning false.
     */
    public static final Context GLOBAL = new Context("Global", "Global", false);
    public static final Context NONE = new Context("None", "None", false);

    // List of actions that are supported. Immutable.
    private Collection<ContextActionData> fSupportedActions = Collections.emptyList();
    /**
     * Decides whether action queries are allowed at all; a context that supports actions may still
     * have an empty list.
     */
    private final boolean fSupportsActions;

   /**
    * Constructs a command context which supports the given actions.
    *
    * @param pName - the name of the command context.
    */
    Context(final String pId, String pName, final Collection<ContextActionData> pSupportedActions)
    {
	    // Contexts built through this package constructor always support actions.
	    this(pId, pName, true, pSupportedActions);
    }

    /**
     * A context that supports actions but has none registered.
     *
     * @param pName - the name of the command context.
     */
    private Context(final String pId, String pName)
    {
	    this(pId, pName, Collections.<ContextActionData>emptyList());
    }

    /**
     * Used to define context that does not support actions.
     */
    private Context(final String pId, String pName, final boolean pSupportsActions)
    {
        this(pId, pName, pSupportsActions, Collections.<ContextActionData>emptyList());
    }

    /**
     * All other constructors funnel here.
     *
     * @param pId - the id of the command context.
     * @param pName - the name of the command context.
     * @param pSupportsActions - flag specifying whether actions are supported.
     * @param pSupportedActions - List of Actions that are supported.
     */
    private Context(final String pId, final String pName, final boolean pSupportsActions, final Collection<ContextActionData> pSupportedActions)
    {
        super(pId, pName);
        fSupportsActions = pSupportsActions;
        // Asserts only run with assertions enabled. Without them, a null list fails with
        // NullPointerException in the copy below.
        assert pSupportedActions != null : "List of supported actions must be non-null (can be empty though).";
        if (!fSupportsActions)
        {
            // A context without action support must hold no actions.
            assert pSupportedActions.isEmpty();
        }
        // Copied so that later changes to the caller's collection do not reach this context.
        fSupportedActions = new LinkedList<ContextActionData>(pSupportedActions);
    }

    /**
     * Returns true if the context supports the specified action false if not.
     *
     * @param pAction - action which the query is being made about.
     */
    public boolean isSupportedAction(final ActionDataID pAction) throws UnsupportedOperationException
    {
        // Returns false only for supporting contexts; non-supporting ones throw inside the lookup
        // first.
        return (privateGetContextAction(pAction) != null);
    }

    private ContextActionData privateGetContextAction(final ActionDataID pAction)
    {
        // This context supports actions and needs an action to be specified.
        checkSupportedOp();

        // Matched by ID rather than equals, and the first match in list order wins.
        for (ContextActionData tContextData : fSupportedActions)
        {
            if (tContextData.getAction().getID().equals(pAction.getID()))
            {
                return tContextData;
            }
        }
        return null;
    }

    /**
     * Unlike isSupportedAction, an unknown action is an error here rather than a null or false
     * result.
     */
    public ContextActionData getContextAction(final ActionDataID pAction) throws UnsupportedOperationException, IllegalStateException
    {
        ContextActionData tContextAction = privateGetContextAction(pAction);
        if (tContextAction == null) throw new IllegalStateException("Context '" + this + "' does not support ActionData '" + pAction + "'.");
        return tContextAction;
    }

    /**
     * Returns the key bindings the current context will invoke the action on.  Either the key
     * bindings set to the ContextActionData with handler set to this context or the key bindings
     * set to the action for the default set in the corresponding KeyBindingManager will be
     * returned.
     *
     * @param pActionID ID of the ActionData whose bindings should be returned.
     * @param pSet DefaultKeyBindingSetID which specifies which KeyBindingManager to assign this
     *          action to.
     * @return the KeyStrokeCollections the context will respond to in order to invoke the
     *          specified action on the given KeyBindingSet.
     * @throws UnsupportedOperationException if the context does not support actions.
     * @throws IllegalStateException if the ActionData specified is not supported by the context.
     */
    public Collection<KeyStrokeCollection> getKeyBindings(final ActionDataID pActionID,
                                                          final DefaultKeyBindingSetID pSet)
            throws UnsupportedOperationException, IllegalStateException
    {
        // Non-supporting contexts fail with UnsupportedOperationException before any lookup.
        // Unknown actions then fail with IllegalStateException.
        checkSupportedOp();
        ContextActionData tContextAction = getContextAction(pActionID);
        return tContextAction.getKeyBindings(pSet);
    }

    private void checkSupportedOp() throws UnsupportedOperationException
    {
        if (!supportsActions())
        {
            throw new UnsupportedOperationException("Operation not supported for context " + this);
        }
    }

    /**
     * Returns true if this context supports actions and false if it does not.
     *
     * @return true if this context supports actions false if not.
     */
    public boolean supportsActions()
    {
        return fSupportsActions;
    }

    /**
     * Implements value equality of Context objects. All fields of the two
     * objects are compared and containers are compared using their
     * {@link Collection#equals} methods.
     *
     * @param pObject
     *            object to compare this to for equality.
     * @return true if the two object are found to be equal false if not equal.
     */
    public boolean equals(Object pObject)
    {
        if (!(pObject instanceof Context))
        {
            return false;
        }
        Context tContext = (Context)pObject;
        // The stored actions are a list, so the same actions in a different order make two
        // contexts unequal.
        return (tContext.getID().equals(getID())
                && tContext.getName().equals(getName())
                && tContext.supportsActions() == supportsActions()
                && tContext.fSupportedActions.equals(fSupportedActions));
    }

    /**
     * Implements a hash code for Context objects consistent with {@link #equals}.
     *
     * @return the hash code of the object.
     */
    public int hashCode()
    {
        // Starts at 17, then 37 * 17 = 629 plus the ID hash, each later step scaled by 37 again.
        int hash = 17;
        hash = 37 * hash + getID().hashCode();
        hash = 37 * hash + getName().hashCode();
        // A context that supports actions adds 0, one that does not adds 1.
        hash = 37 * hash + (supportsActions() ? 0 : 1);
        hash = 37 * hash + fSupportedActions.hashCode();
        return hash;
    }
}
