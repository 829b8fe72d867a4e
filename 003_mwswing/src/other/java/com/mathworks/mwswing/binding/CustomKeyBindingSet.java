package com.mathworks.mwswing.binding;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.KeyStroke;

/**
 * Class representing a set of user defined custom bindings built on top
 * of the bindings defined in the resource files.
 */
public final class CustomKeyBindingSet extends KeyBindingSet {
    /**
     * KeySets which this definition set is built off of.
     */
    final private DefaultKeyBindingSet fParent;

    /**
     * Map which specifically correlates ActionData to custom KeyBindings.
     */
    private Map<ActionData, List<KeyStrokeCollection>> fGlobalMap =
            new HashMap<ActionData, List<KeyStrokeCollection>>();

    /**
     * Map which correlated ComponentContexts to the CustomActionInfo.
     */
    private Map<ContextID, Map<ActionDataID, CustomActionInfo>> fContextEntryMap
            = new HashMap<ContextID, Map<ActionDataID, CustomActionInfo>>();

    /**
     * @param id          The id of this CustomKeySet.
     * @param ancestorSet The parent KeySet from which to derive and make changes.  This
     *                    can be another CustomKeySet which will make this CustomKeySet basically an exact copy
     *                    with the GlobalMap and ContextEntryMap copied.  Key bindings specified in the
     *                    parent actions and contexts, but not specified in this Set are assumed to be the same as the
     *                    parent set.
     * @param label       The label of this CustomKeySet.
     */
    public CustomKeyBindingSet(String id,
                               KeyBindingSet ancestorSet, String label) {
        super(id, label);

        // Deriving from another custom set shares its default parent but copies the lists and
        // CustomActionInfo objects, so edits on either set do not reach the other. The ActionData
        // keys and KeyStrokeCollection elements themselves are shared.
        if (ancestorSet instanceof CustomKeyBindingSet) {
            final CustomKeyBindingSet otherCustomSet =
                    (CustomKeyBindingSet) ancestorSet;
            this.fParent = otherCustomSet.fParent;

            this.fGlobalMap = new HashMap<ActionData, List<KeyStrokeCollection>>();
            for (Map.Entry<ActionData, List<KeyStrokeCollection>> globalEntry :
                    otherCustomSet.fGlobalMap.entrySet()) {
                this.fGlobalMap.put(globalEntry.getKey(),
                        new LinkedList<KeyStrokeCollection>(globalEntry.getValue()));
            }

            this.fContextEntryMap = new HashMap<ContextID, Map<ActionDataID, CustomActionInfo>>();
            for (Map.Entry<ContextID, Map<ActionDataID, CustomActionInfo>> actionData :
                    otherCustomSet.fContextEntryMap.entrySet()) {
                Map<ActionDataID, CustomActionInfo> copiedActionMap = new HashMap<ActionDataID,
                        CustomActionInfo>();
                for (Map.Entry<ActionDataID, CustomActionInfo> floating :
                        actionData.getValue().entrySet()) {
                    copiedActionMap.put(floating.getKey(), floating.getValue().copy());
                }
                this.fContextEntryMap.put(actionData.getKey(), copiedActionMap);
            }

        } else {
            // Any other ancestor must be a DefaultKeyBindingSet; with assertions off, other types
            // fail in the cast.
            assert ancestorSet instanceof DefaultKeyBindingSet;

            this.fParent = (DefaultKeyBindingSet) ancestorSet;
        }
    }

    /**
     * Removes a specific binding bundle attached to the given action within this KeyBindingSet.  This does
     * NOT affect key bindings as specified in this definition set in a context.  If the action has no
     * global entry yet, the entry starts as the parent's global bindings.
     *
     * @param coll The KeyBindingBundle that is registered with this definition set through addGlobalBinding
     *                     to be removed.
     * @param actionData   The action the binding is registered with.
     */
    public void removeGlobalBinding(KeyStrokeCollection coll, ActionData actionData) {
        final Collection<KeyStrokeCollection> bindings = fGlobalMap.get(actionData);
        if (bindings != null) {
            // A bundle missing from an existing custom entry for the action is an error.
            if (!bindings.contains(coll)) {
                throw new IllegalStateException("Binding specified is not registered with the " +
                        "given action: " + actionData.getName());
            }
            removeGlobalBinding(bindings, coll, actionData);
        } else {
            List<KeyStrokeCollection> inherited =
                    new LinkedList<KeyStrokeCollection>(fParent.getActionGlobalKeyBindings(actionData));
            fGlobalMap.put(actionData, inherited);
            removeGlobalBinding(inherited, coll, actionData);
        }
    }

    /**
     * Removes the key binding from the given collection and removes the action's entry from the
     * map if the collection is then the same as the parent's.
     *
     * @param globalBindings The current globals for a given action.
     * @param bundle         The bundle that is being removed.
     * @param actionData         The action associated with this change.
     */
    private void removeGlobalBinding(Collection<KeyStrokeCollection> globalBindings,
                                     KeyStrokeCollection bundle,
                                     ActionData actionData) {
        // When the removal leaves the list equal to the parent's, the entry is dropped so the
        // parent's bindings show through again. fGlobalMap thus holds only actions whose globals
        // differ from the parent.
        globalBindings.remove(bundle);
        if (globalBindings.equals(fParent.getActionGlobalKeyBindings(actionData))) {
            fGlobalMap.remove(actionData);
        }
    }

    /**
     * Add a KeyStroke collection which will be bound to the given action.
     *
     * @param actionData         The action data.
     * @param keyStrokes The KeySet to bind to the given action.
     */
    public void addGlobalBinding(ActionData actionData, KeyStroke ... keyStrokes ) {
        addGlobalBinding(actionData, new KeyStrokeCollection(keyStrokes));
    }

    /**
     * Add key bindings which will be bound to the given action.
     *
     * @param actionData         The action data.
     * @param bindings The collection of key bindings to register with the given action.
     */
    public void addGlobalBindings(ActionData actionData, Collection<KeyStrokeCollection> bindings ) {
        for(KeyStrokeCollection bundle : bindings) {
            addGlobalBinding(actionData,bundle);
        }
    }

    /**
     * Adds a key binding to the given action's global definition map.  The binding is only added if it
     * doesn't already exist in the current list of registered bindings for that action.
     *
     * @param actionData         The action to bind to.
     * @param bindings The key binding bundle.
     */
    public void addGlobalBinding(ActionData actionData, KeyStrokeCollection bindings) {


        List<KeyStrokeCollection> existingBindings = fGlobalMap.get(actionData);
        // An entry is created even when bindings is null, giving the action an empty global list
        // in place of the parent's.
        if (existingBindings == null) {
            existingBindings = new LinkedList<KeyStrokeCollection>();
            fGlobalMap.put(actionData, existingBindings);
        }
        // Null and duplicate bundles are ignored; first-addition order is kept.
        if (bindings != null && !existingBindings.contains(bindings)) {
            existingBindings.add(bindings);
        }
    }

    /**
     * Remove the global bindings that are the same as the parent's bindings.  This is needed when loading a
     * definition in which  you can't guarantee that all parent global bindings have already been set.
     */
    public void removeGlobalParentDuplicates() {
        // Removing through the iterator avoids ConcurrentModificationException while scanning the
        // map.
        Iterator<Map.Entry<ActionData, List<KeyStrokeCollection>>> iterator =
                fGlobalMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ActionData, List<KeyStrokeCollection>> globalSet = iterator.next();
            if (globalSet.getValue().equals(fParent.getActionGlobalKeyBindings(globalSet.
                    getKey()))) {
                iterator.remove();
            }
        }
    }

    /**
     * Adds custom bindings to the given action data in the context.  These new bindings will be added to
     * component context bindings as well as the parent bindings.
     *
     * @param context            The Context to which these bindings belong.
     * @param actionData         The action to which the bindings are being added.
     * @param keyStrokes The KeySet to bind to the given action.
     */
    public void addCustomKeyBinding(Context context, ActionDataID actionData, KeyStroke... keyStrokes) {
        final KeyStrokeCollection collection = new KeyStrokeCollection(keyStrokes);

        Map<ActionDataID, CustomActionInfo> contextEntry = getContextInfo(context);
        CustomActionInfo actionInfo = contextEntry.get(actionData);
        // The first custom binding copies the parent's local bindings and appends the new one,
        // because an entry replaces the parent's list entirely. Follows is true only when the
        // current follows context is GLOBAL, so anything else becomes NONE.
        if (actionInfo == null) {
            Collection<KeyStrokeCollection> currentBundles = new LinkedList<KeyStrokeCollection>(fParent.getNonGlobalKeyBindings(context, actionData));
            currentBundles.add(collection);
            boolean follows = getFollowsContext(context, actionData).equals(Context.GLOBAL);
            setCustomKeyBindings(context, actionData, follows, currentBundles);
        } else {
            // The addition may make the entry match the parent again, in which case it is removed.
            actionInfo.addBinding(collection);
            removeInfoIfNoCustom(contextEntry, actionInfo, context, actionData);
        }
    }

    /**
     * Removes a custom binding from within the given context and ActionData.
     *
     * @param binding      The KeyBindingBundle to remove.
     * @param context      The ComponentContext to remove from.
     * @param actionData   The ActionData to remove from within the ComponentContext.
     * @throws IllegalStateException    If the binding is not already registered with this set.
     */
    public void removeCustomKeyBinding(KeyStrokeCollection binding, Context context,
                                       ActionDataID actionData) {
        Map<ActionDataID, CustomActionInfo> contextEntry = getContextInfo(context);
        CustomActionInfo actionInfo = contextEntry.get(actionData);
        if (actionInfo != null && actionInfo.fLocalBindings.contains(binding)) {
            actionInfo.fLocalBindings.remove(binding);
            removeInfoIfNoCustom(contextEntry, actionInfo, context, actionData);
        } else if (actionInfo != null) {
            throw new IllegalStateException("Incorrect binding asked to be removed.");
        } else {
            Collection<KeyStrokeCollection> currentBundles = new LinkedList<KeyStrokeCollection>(fParent.getNonGlobalKeyBindings(context, actionData));
            if (!currentBundles.remove(binding)) {
                throw new IllegalStateException("Incorrect binding asked to be removed.");
            }
            boolean follows = getFollowsContext(context, actionData).equals(Context.GLOBAL);
            setCustomKeyBindings(context, actionData, follows, currentBundles);
        }
    }


    /**
     * Get an action information return from the specified context and action.
     *
     * @param context The Context from which to get the action info.
     * @return The info.
     */
    private Map<ActionDataID, CustomActionInfo> getContextInfo(ContextID context) {
        // Creates and stores an empty map on a miss, so even lookups through this method grow
        // fContextEntryMap.
        Map<ActionDataID, CustomActionInfo> contextInfo = fContextEntryMap.get(context);
        if (contextInfo == null) {
            contextInfo = new HashMap<ActionDataID, CustomActionInfo>();
            fContextEntryMap.put(context, contextInfo);
        }
        return contextInfo;
    }

    /**
     * Set the custom key bindings for a given action within a given context.
     *
     * @param actionID  The action to use.
     * @param context   The context to which these bindings belong.
     * @param followsGlobal Whether the KeyBinding set should follow the global bindings.
     * @param localBindings The set of custom defined bindings that are to be switch out any existing or parent bindings.
     */
    public void setCustomKeyBindings(ContextID context, ActionDataID actionID, boolean followsGlobal,
                                     Collection<KeyStrokeCollection> localBindings) {
        // Replaces any entry for the action. The collection is kept, not copied, so later
        // additions and removals here change the caller's collection.
        getContextInfo(context).put(actionID, new CustomActionInfo(followsGlobal, localBindings));
    }

    /**
     * Changes whether the given component context follows its Global definition for a given ActionData.
     *
     * @param componentContext The component context to change.
     * @param actionDataID The action for which to apply these changes.
     * @param follows          Whether the action should follow the global bindings.
     */
    public void changeFollowsGlobal(Context componentContext, ActionDataID actionDataID,
                                    boolean follows) {
        Map<ActionDataID, CustomActionInfo> contextEntry = getContextInfo(componentContext);
        CustomActionInfo actionInfo = contextEntry.get(actionDataID);
        // Without an entry, one is created only when the requested value differs from the current
        // one. It starts with the parent's local bindings, so only the follows flag changes.
        if (actionInfo == null && followsGlobalContext(componentContext, actionDataID) !=
                follows) {
            Collection<KeyStrokeCollection> bindings =
                    new LinkedList<KeyStrokeCollection>();
            bindings.addAll(fParent.getNonGlobalKeyBindings(componentContext, actionDataID));
            contextEntry.put(actionDataID, new CustomActionInfo(follows, bindings));
        } else if (actionInfo != null) {
            actionInfo.setFollowsGlobal(follows);
            removeInfoIfNoCustom(contextEntry, actionInfo, componentContext, actionDataID);
        }
    }

    /**
     * If there is no custom binding info in the context entry and no change to whether the action follows the
     * global context then the entry is removed.
     *
     * @param contextEntry The Map of values for a given context.
     * @param actionInfo   The current CustomActionInfo object to check for compliance.
     * @param context      The context that is being examined.
     * @param actionDataID The action data that is being examined.
     */
    private void removeInfoIfNoCustom(Map<ActionDataID, CustomActionInfo> contextEntry,
                                      CustomActionInfo actionInfo,
                                      Context context,
                                      ActionDataID actionDataID) {

        // Compared against the parent, so an entry survives only while its bindings or follows
        // flag differ from it.
        if (actionInfo.hasNoCustomInfo(context, actionDataID, this.fParent)) {
            contextEntry.remove(actionDataID);
        }
    }

    /**
     * Returns the custom global bindings of the action, or the parent's if none are set.
     */
    @Override
    public Collection<KeyStrokeCollection> getActionGlobalKeyBindings(ActionData actionData) {
        List<KeyStrokeCollection> bindings = fGlobalMap.get(actionData);
        if (bindings != null) {
            return Collections.unmodifiableList(bindings);
        }
        return fParent.getActionGlobalKeyBindings(actionData);
    }

    /**
     * Returns the global bindings that apply to the action within the given context.
     */
    @Override
    public Collection<KeyStrokeCollection> getGlobalKeyBindings(Context context, ActionData actionData) {
        Map<ActionDataID, CustomActionInfo> contextEntry = fContextEntryMap.get(context);
        if (contextEntry != null) {
            CustomActionInfo actionInfo = contextEntry.get(actionData);
            if (actionInfo != null) {
                // A custom entry gives either this set's globals, including custom global
                // overrides, or nothing.
                return actionInfo.fFollowsGlobal ? getActionGlobalKeyBindings(actionData)
                        : Collections.unmodifiableList(Collections.<KeyStrokeCollection>emptyList());
            }
        }
        List<KeyStrokeCollection> bindings = new LinkedList<KeyStrokeCollection>();
        ContextActionData contextAction = context.getContextAction(actionData);
        // Without a custom entry, the parent's follows context decides. A component context is
        // resolved by recursing into that context, one step per followed context.
        Context followsContext = contextAction.getFollowsContext(fParent);
        if (followsContext == Context.GLOBAL) {
            bindings.addAll(getActionGlobalKeyBindings(actionData));
        } else if (contextAction.getFollowsComponentContext(fParent)) {
            bindings.addAll(getGlobalKeyBindings(followsContext, actionData));
        }
        return Collections.unmodifiableList(bindings);
    }

    /**
     * Returns the custom local bindings of the action within the context, or the parent's if none are set.
     */
    @Override
    public Collection<KeyStrokeCollection> getNonGlobalKeyBindings(Context context, ActionDataID actionDataID) {
        Map<ActionDataID, CustomActionInfo> contextEntry = fContextEntryMap.get(context);
        if (contextEntry != null) {
            CustomActionInfo actionInfo = contextEntry.get(actionDataID);
            if (actionInfo != null) {
                // A copy, so callers do not see later changes to the entry.
                List<KeyStrokeCollection> bindings = new LinkedList<KeyStrokeCollection>();
                bindings.addAll(actionInfo.fLocalBindings);
                return Collections.unmodifiableList(bindings);
            }
        }
        return fParent.getNonGlobalKeyBindings(context, actionDataID);
    }

    @Override
    public boolean getFollowsComponentContext(Context context, ActionDataID actionDataID) {
        return getFollowsContext(context, actionDataID).supportsActions();
    }

    /**
     * Returns GLOBAL or NONE for actions with custom info, otherwise the parent's follows context.
     */
    @Override
    public Context getFollowsContext(Context context, ActionDataID actionDataID) {
        Map<ActionDataID, CustomActionInfo> contextEntry = fContextEntryMap.get(context);
        if (contextEntry != null) {
            CustomActionInfo actionInfo = contextEntry.get(actionDataID);
            if (actionInfo != null) {
                // A custom entry can express only GLOBAL or NONE; following another component
                // context always comes from the parent.
                return actionInfo.fFollowsGlobal ? Context.GLOBAL : Context.NONE;
            }
        }
        return fParent.getFollowsContext(context, actionDataID);
    }

    /**
     * Store for this ActionData all the data related to a particular component
     * context's settings.
     */
    private static class CustomActionInfo {
        boolean fFollowsGlobal;
        /**
         * Starts as the immutable empty list, which the constructor replaces unless given null.
         */
        Collection<KeyStrokeCollection> fLocalBindings = Collections.emptyList();

        /**
         * Build the information about an action within this definition.
         *
         * @param followsGlobal Whether this action follows the global bindings within its component context.
         * @param localBindings  The list of custom bindings that are defined only for an ActionData within
         *                      its Component context in a given definition.
         */
        CustomActionInfo(boolean followsGlobal, Collection<KeyStrokeCollection> localBindings) {
            fFollowsGlobal = followsGlobal;
            if (localBindings != null) {
                fLocalBindings = localBindings;
            }
        }

        /**
         * Returns a copy of this object with its own list of local bindings.
         */
        private CustomActionInfo copy() {
            // The new list lets a derived set add or remove bindings without touching this one.
            return new CustomActionInfo(fFollowsGlobal,
                    new LinkedList<KeyStrokeCollection>(fLocalBindings));
        }

        /**
         * Sets the follows global information for this action.
         *
         * @param followsGlobal The new value.
         */
        private void setFollowsGlobal(boolean followsGlobal) {
            fFollowsGlobal = followsGlobal;
        }

        /**
         * Add binding to the collection of key bindings this currently is bound in the context.
         *
         * @param bundle The bundle to bind
         */
        private void addBinding(KeyStrokeCollection bundle) {
            fLocalBindings.add(bundle);
        }

        /**
         * Whether this action has any information in relation to the given set that has anything to do
         * with custom binding information.
         *
         * @param context            The Context to check against.
         * @param action             The ActionData to check against.
         * @param definition The Definition to check against.
         * @return Whether the specified action has any information in relation to the given set
         *         that has anything to do with custom binding information.
         */
        private boolean hasNoCustomInfo(Context context, ActionDataID action,
                                        KeyBindingSet definition) {
            // Both tests must hold for the entry to be redundant; the bindings comparison uses the
            // collections' own equals.
            boolean noLocalInfo = fLocalBindings.equals(definition.getNonGlobalKeyBindings(context, action));
            boolean noFollowsInfo = fFollowsGlobal == definition.followsGlobalContext(context, action);
            return noLocalInfo && noFollowsInfo;
        }
    }

    /**
     * Get the info for whether there is any basic difference between two custom sets.
     *
     * @param set The definition set to compare to.
     * @return Whether there is any basic difference between two custom sets.
     */
    public boolean isInfoEqual(KeyBindingSet set) {
        if (!(set instanceof CustomKeyBindingSet)) {
            // Against a non-custom set, equality needs the same parent and no custom information.
            // Empty per-context maps left by getContextInfo count as no information.
            if (!fParent.equals(set) || !fGlobalMap.isEmpty()) {
                return false;
            }
            for (Map<ActionDataID, CustomActionInfo> contextInfo : fContextEntryMap.values()) {
                if (!contextInfo.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        final CustomKeyBindingSet otherCustomSet = (CustomKeyBindingSet) set;

        // Parents, global maps and the sets of non-empty context ids must match before the entries
        // are compared action by action.
        final Set<ContextID> thisContextIDs = nonEmptyContexts(this);
        if (!otherCustomSet.fParent.equals(fParent) ||
                !otherCustomSet.fGlobalMap.equals(fGlobalMap) ||
                !nonEmptyContexts(otherCustomSet).equals(thisContextIDs)) {
            return false;
        }

        for (ContextID contextID : thisContextIDs) {
            Map<ActionDataID, CustomActionInfo> otherContext = otherCustomSet.fContextEntryMap.get(contextID);
            Map<ActionDataID, CustomActionInfo> thisContext = fContextEntryMap.get(contextID);

            if (!otherContext.keySet().equals(thisContext.keySet())) {
                return false;
            }

            for (ActionDataID action : thisContext.keySet()) {
                CustomActionInfo info1 = otherContext.get(action);
                CustomActionInfo info2 = thisContext.get(action);
                if (!(info1.fFollowsGlobal == info2.fFollowsGlobal)) {
                    return false;
                } else if (!info1.fLocalBindings.equals(info2.fLocalBindings)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the ids of the contexts of the given set that hold at least one action entry.
     */
    private static Set<ContextID> nonEmptyContexts(CustomKeyBindingSet set) {
        Set<ContextID> ids = new HashSet<ContextID>();
        for (Map.Entry<ContextID, Map<ActionDataID, CustomActionInfo>> entry :
                set.fContextEntryMap.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    /**
     * @return The parent of this custom set.
     */
    private KeyBindingSet getParent() {
        return fParent;
    }
}
