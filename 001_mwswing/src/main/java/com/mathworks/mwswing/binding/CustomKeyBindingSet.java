package com.mathworks.mwswing.binding;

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
 * There are 2 main elements which keep track of custom bindings:
 * fGlobalMap
 *   - a map of ActionData to Key Bindings.  This map represents only custom information
 *   on global bindings; i.e these are bindings which would normally be found in ActionData 
 *   (if a defaultBindings is specified), but instead are kept here.
 * fContextEntryMap
 *   - a map of ContextID to (ActionDataID to CustomActionInfo).  This is a map of Context
 *   entries that deviate from the default context entries.
 *   
 * One interesting case is that an ActionDataID may map to an object which stores the information
 * that follows Global, but has no custom key bindings specified.  This case occurs mostly if you
 * remove a custom context action.
 *
 */
public final class CustomKeyBindingSet extends KeyBindingSet {

    /**
     * A key present here overrides the parent's global bindings for that action entirely, even
     * when its list is empty. An absent key means the parent's bindings apply.
     */
    private Map<ActionData, List<KeyStrokeList>> fGlobalMap = new HashMap<ActionData, List<KeyStrokeList>>();
    /**
     * Inner maps are created on first lookup by getContextInfo and are never removed, so an empty
     * inner map carries no custom data.
     */
    private Map<ContextID, Map<ActionDataID, CustomActionInfo>> fContextEntryMap = 
        new HashMap<ContextID, Map<ActionDataID, CustomActionInfo>>();
    
    /**
     * This is always a default set. A custom parent is never stored, only its own parent, so
     * lookups fall back at most one level.
     */
    private final DefaultKeyBindingSet fParent;
    
    
    /**
     * Creates a custom set based on the given parent.  If the parent is itself a custom set, its
     * custom information is copied.
     */
    public CustomKeyBindingSet(
        String name,
        KeyBindingSet parent,
        String displayName, 
        boolean permitsMac)
    {
        super(name, displayName, permitsMac);
        
        // the lists and custom infos are copied as well, so the two sets can be modified independently.
        if (parent instanceof CustomKeyBindingSet) {
            CustomKeyBindingSet customParent = (CustomKeyBindingSet) parent;            

            // This takes over the custom parent's own default set instead of chaining to the
            // custom parent. The maps copied below carry the custom parent's overrides.
            fParent = customParent.fParent;

            // Keys and KeyStrokeList elements are shared, but each list is copied. Adding or
            // removing a binding here leaves the parent's list unchanged.
            fGlobalMap = new HashMap<ActionData, List<KeyStrokeList>>();
            for (Map.Entry<ActionData, List<KeyStrokeList>> entry : customParent.fGlobalMap.entrySet()) {
                fGlobalMap.put(entry.getKey(), new LinkedList<KeyStrokeList>(entry.getValue()));
            }
            
            fContextEntryMap = new HashMap<ContextID, Map<ActionDataID, CustomActionInfo>>();
            for (Map.Entry<ContextID, Map<ActionDataID, CustomActionInfo>> entry : customParent.fContextEntryMap.entrySet()) {
                Map<ActionDataID, CustomActionInfo> actionIDMap =
                    new HashMap<ActionDataID, CustomActionInfo>();
                
                for (Map.Entry<ActionDataID, CustomActionInfo> entry2 : entry.getValue().entrySet()) {
                    // copy() copies the local binding list too, so context overrides are also
                    // independent.
                    actionIDMap.put(entry2.getKey(), entry2.getValue().copy());
                }
                
                fContextEntryMap.put(entry.getKey(), actionIDMap);
            }
        
        }  else {
            assert parent instanceof DefaultKeyBindingSet;
            fParent = (DefaultKeyBindingSet) parent;
        }
    }
    
    

    /**
     * Remove the global binding from this binding set.  
     *
     * Note that default bindings provide no way to globally disable an action.  However, it is possible to disable
     * the binding in a given context.  We do, however, allow you to remove certain global bindings from a list.
     * If there is a list of global bindings such as {Ctrl-D, Ctrl-E, Ctrl-F}, we permit removing just one of these bindings 
     * to yield {Ctrl-D}, and to replace this list with the resulting one.
     *
     * @param binding the binding to global remove
     * @param actionData the action to globally remove it from
     */
    public void removeGlobalBinding(KeyStrokeList binding, ActionData actionData) {
        List<KeyStrokeList> list = fGlobalMap.get(actionData);
        
        if (list != null) {
            if (list.contains(binding)) {
                removeGlobalBinding(list, binding, actionData);
            } else {
                // Only a binding already in this set's override list can be removed. The exception
                // leaves the set unchanged.
                throw new IllegalStateException("Binding specified is not registered with the given action: " + actionData.getName());
            }
        } else {
            // With no override yet, the override starts as the parent's global bindings.
            list = new LinkedList<KeyStrokeList>(fParent.getActionGlobalKeyBindings(actionData));
            fGlobalMap.put(actionData, list);
            removeGlobalBinding(list, binding, actionData);
        }
    }
    
    
    /**
     * Internal implementations of removeGlobalBinding.
     */
    private void removeGlobalBinding(List<KeyStrokeList> list, KeyStrokeList binding, ActionData actionData) 
    {
        list.remove(binding);
        
        List<KeyStrokeList> defaultBindings = fParent.getActionGlobalKeyBindings(actionData);
        
        // The comparison is by element and order-sensitive. If the shortened list matches the
        // parent's, the override is dropped and lookups fall back to the parent. An empty list
        // that differs from a non-empty default stays as an override.
        if (list.equals(defaultBindings)) {
            fGlobalMap.remove(actionData);
        }
    }
        
    
    /**
     * Add the global key binding.  A binding equal to one already registered is not added again.
     * 
     * @param actionData the global action to add the global key binding for; must be an action in KeyBindingManager
     * @param strokes the keystrokes of the new binding.
     */
    public void addGlobalBinding(ActionData actionData, KeyStroke ... strokes)
    {
        addGlobalBinding(actionData, new KeyStrokeList(strokes));
    }
    
    
    /**
     * Add the global key bindings.  Specified list can be null if no global bindings are desired.
     * 
     * @param actionData the global action to add the global key bindings for; must be an action in KeyBindingManager
     * @param bindings the new bindings to add.
     */
    public void addGlobalBindings(
        ActionData actionData,
        List<KeyStrokeList> bindings)
    {
        if (bindings != null) {
            for (KeyStrokeList b : bindings) {
                addGlobalBinding(actionData, b);
            }
        } else {
            // we want to signal that the global binding should be replaced with the
            // empty list, so we make sure fGlobalMap knows about this change.
            addGlobalBinding(actionData, (KeyStrokeList) null);
        }
    }
    
    
    /**
     * Add the global key binding.  A null binding only registers the action with an empty list.  A binding
     * equal to one already registered is not added again.
     * 
     * @param actionData the global action to add the global key binding for; must be an action in KeyBindingManager
     * @param binding the binding to add for this action
     */
    public void addGlobalBinding(ActionData actionData, KeyStrokeList binding)
    {
        // The action is registered even when binding is null. A null binding therefore replaces
        // the parent's bindings for this action with none.
        List<KeyStrokeList> list = fGlobalMap.get(actionData);
        if (list == null) {
            list = new LinkedList<KeyStrokeList>();
            fGlobalMap.put(actionData, list);
        }
        
        // don't allow duplicates
        if ( binding != null && !list.contains(binding)) {
            list.add(binding);
        }
    }
    
        
    /**
     * Remove the bindings from the global map if they equal the parent's global bindings.
     */
    public void removeGlobalParentDuplicates() {
        // The iterator's own remove lets entries be dropped while iterating over the map.
        for (Iterator<Map.Entry<ActionData, List<KeyStrokeList>>> iter = fGlobalMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<ActionData, List<KeyStrokeList>> entry = iter.next();
            List<KeyStrokeList> list = entry.getValue();
            
            List<KeyStrokeList> defaultBindings = fParent.getActionGlobalKeyBindings(entry.getKey());            
            // This check is order-sensitive: an override {Ctrl-E, Ctrl-D} against a default of
            // {Ctrl-D, Ctrl-E} is kept.
            if (list.equals(defaultBindings)) {
                iter.remove();
            }
        }
    }
    
    // ------------------------------------------------------------------------------------------------------------------------
    //
    // Custom Context Entries
    //
    // ------------------------------------------------------------------------------------------------------------------------
    
    
    /**
     * Add a key binding for the given context and action. 
     * 
     * @param context the context to bind; can be anything [but only Global obeys global bindings]
     * @param actionId the action to bind for this slot; must be in KeyBindingManager
     * @param strokes the keystrokes of the additional binding for this context/actionData slot.
     */
    public void addCustomKeyBinding(
        final Context context,
        final ActionDataID actionId,
        final KeyStroke ... strokes)
    {
        final KeyStrokeList binding = new KeyStrokeList(strokes);
        final Map<ActionDataID, CustomActionInfo> actionDataMap = getContextInfo(context);
        final CustomActionInfo customInfo = actionDataMap.get(actionId);
        
        if (customInfo == null) {
            // With no custom info, the inherited local bindings are copied first so the slot keeps
            // them plus the new one. The current follows-global value is frozen into the new
            // entry. No duplicate check is made on this path.
            List<KeyStrokeList> addedBinding = new LinkedList<KeyStrokeList>(fParent.getNonGlobalKeyBindings(context, actionId));
            addedBinding.add(binding);
            
            setCustomKeyBindings(context, actionId, getFollowsContext(context, actionId).equals(Context.GLOBAL), addedBinding);
        
        } else {        
            // No duplicate check is made here either. If the result matches the parent again, the
            // entry is dropped.
            customInfo.addBinding(binding);
            removeInfoIfNoCustom(actionDataMap, customInfo, context, actionId);
        }
    }

    
    /**
     * Removes a given key binding for the given context and action.  If custom information exists for the slot
     * but does not contain the binding, an IllegalStateException is thrown.  If no custom information exists,
     * the slot is given the inherited local bindings without the given one; an IllegalStateException is
     * thrown if the binding is not among them.
     */
    public void removeCustomKeyBinding(
        final KeyStrokeList binding,
        final Context context, 
        final ActionDataID actionId)
    {
        final Map<ActionDataID, CustomActionInfo> actionDataMap = getContextInfo(context);
        final CustomActionInfo customInfo = actionDataMap.get(actionId);

        
        // A binding that exists only in the parent cannot be removed this way once the slot has
        // custom info.
        if (customInfo != null && customInfo.fLocalBindings.contains(binding)) {
            customInfo.fLocalBindings.remove(binding);
            removeInfoIfNoCustom(actionDataMap, customInfo, context, actionId);
        
        } else if (customInfo != null) {
            throw new IllegalStateException("Incorrect binding asked to be removed.");
            
        // if we're actually removing bindings, we still need to keep track of which context this currently follows.
        } else {
            // With no custom info, the slot gets the inherited local bindings without the given
            // one and the current follows-global value.
            List<KeyStrokeList> remainingBindings = new LinkedList<KeyStrokeList>(fParent.getNonGlobalKeyBindings(context, actionId));
            if (!remainingBindings.remove(binding)) {
                throw new IllegalStateException("Incorrect binding asked to be removed.");
            }
            setCustomKeyBindings(context, actionId, getFollowsContext(context, actionId).equals(Context.GLOBAL), remainingBindings);
        }
    }
    
    
    /**
     * Get the custom map for the given context.
     */
    private Map<ActionDataID, CustomActionInfo> getContextInfo(final ContextID context) {
        // A miss creates and registers an empty map, so even lookups that end up changing nothing
        // leave one behind.
        Map<ActionDataID, CustomActionInfo> actionDataMap = fContextEntryMap.get(context);
        
        if (actionDataMap == null) {
            actionDataMap = new HashMap<ActionDataID, CustomActionInfo>();
            fContextEntryMap.put(context, actionDataMap);
        }
        return actionDataMap;
    }
    
    
    /**
     * Set the content for the given context and ActionDataID.  This method bypasses
     * any duplicate checks on the list, and thus is very fast.
     */
    public void setCustomKeyBindings(
        final ContextID context,
        final ActionDataID actionId,
        final boolean followsGlobal,
        final List<KeyStrokeList> localBindings)
    {
        // The given list is stored as is, not copied, so the caller and this set share it
        // afterwards. A null list leaves the info with Collections.emptyList().
        getContextInfo(context).put(actionId, new CustomActionInfo(followsGlobal, localBindings));        
    }
    

    /**
     * Change follows global for the slot specified.
     */
    public void changeFollowsGlobal(Context context, ActionDataID actionId, boolean followsGlobal) {
        Map<ActionDataID, CustomActionInfo> actionDataMap = getContextInfo(context);
        
        CustomActionInfo customInfo = actionDataMap.get(actionId);
        // If there is no custom info and the requested value is already inherited, nothing is
        // stored. Otherwise the inherited local bindings are copied so the override keeps them.
        if (customInfo == null && (followsGlobalContext(context, actionId) != followsGlobal)) {
            List<KeyStrokeList> addedBindings = new LinkedList<KeyStrokeList>();
            
            // just in case we're changing the inter-context binding and the current bindings are inherited, we need to make these new
            // changes non-inherited.  Copy the current bindings in.
            addedBindings.addAll(fParent.getNonGlobalKeyBindings(context, actionId));
            
            actionDataMap.put(actionId, new CustomActionInfo(followsGlobal, addedBindings));
        }
        else if (customInfo != null) {
            // If the change brings the slot back to the parent's state, the entry is removed.
            customInfo.setFollowsGlobal(followsGlobal);
            removeInfoIfNoCustom(actionDataMap, customInfo, context, actionId);
        }
    }
    
    
    /**
     * Removes the info for the given context, actionID if it's unnecessary to still keep it around
     */
    private void removeInfoIfNoCustom(
        Map<ActionDataID, CustomActionInfo> actionDataMap,
        CustomActionInfo customInfo,
        Context context,
        ActionDataID actionID)
    {
        // An entry that equals the parent in both local bindings and follows-global is redundant.
        // Removing it lets lookups fall back to the parent.
        if (customInfo.hasNoCustomInfo(context, actionID, fParent)) {
            actionDataMap.remove(actionID);
        }
    }
    

    
    
    
    // ------------------------------------------------------------------------------------------------------------------------
    //
    // Public Accessors
    //
    // But first, here is a bit of implementation information:
    // The general rule is that when answering queries about the bindings obtained from a custom context entry, we first
    // look to the custom.  If the info isn't there, we go get it from the parent.  Otherwise, we use the custom information.
    //
    // ------------------------------------------------------------------------------------------------------------------------
    
    /**
     * Get the possible Global key bindings for this action.
     */
    @Override
    public List<KeyStrokeList> getActionGlobalKeyBindings(ActionData actionData) {
        final List<KeyStrokeList> list = fGlobalMap.get(actionData);
        
        if (list != null) {
            // This is a read-only view of the live override list, so later changes to the override
            // show through it.
            return Collections.<KeyStrokeList> unmodifiableList(list);
        }
        
        return fParent.getActionGlobalKeyBindings(actionData);
    }
    
    
    /**
     * The global bindings for this context / action pair.  This returns the global bindings, meaning that
     * if the actionData follows something else, the relevant binding will be propagated.
     */
    @Override
	public List<KeyStrokeList> getGlobalKeyBindings(final Context context, final ActionData actionData) 
    {
        final CustomActionInfo customActionInfo = getCustomActionInfo(context, actionData);
        
        if (customActionInfo != null) {
            // A custom entry follows only Global or nothing. It yields either this set's global
            // bindings, custom or inherited, or an empty list.
            return customActionInfo.fFollowsGlobal ? getActionGlobalKeyBindings(actionData) : Collections.<KeyStrokeList> unmodifiableList(Collections.<KeyStrokeList>emptyList());
        }
        
        final List<KeyStrokeList> outputBindings = new LinkedList<KeyStrokeList>();
        final ContextActionData contextAction = context.getContextAction(actionData);
        
        // propagate only if we follow Global or a component context
        Context followsContext = contextAction.getFollowsContext(fParent);
        
        // The follows relation comes from the parent, but the recursion below goes through this
        // set, so overrides in the followed context apply.
        if (followsContext == Context.GLOBAL) {
            outputBindings.addAll(getActionGlobalKeyBindings(actionData));
        
        } else if (contextAction.getFollowsComponentContext(fParent)) {
            outputBindings.addAll(getGlobalKeyBindings(followsContext, actionData));
        }
        
        return Collections.<KeyStrokeList> unmodifiableList(outputBindings);
    }
    
    
    /**
     * Get the possible Nonglobal key bindings for this action in this context.
     */
    @Override
	public List<KeyStrokeList> getNonGlobalKeyBindings(final Context context, final ActionDataID actionId) 
    {
        final CustomActionInfo customActionInfo = getCustomActionInfo(context, actionId);
        
        if (customActionInfo != null) {
            final List<KeyStrokeList> outputBindings = new LinkedList<KeyStrokeList>();
            // The caller gets a read-only snapshot, not a view of the custom list.
            outputBindings.addAll(customActionInfo.fLocalBindings);
            return Collections.<KeyStrokeList> unmodifiableList(outputBindings);
        }
        
        final ContextActionData contextAction = context.getContextAction(actionId);
        final Context followsContext = contextAction.getFollowsContext(fParent);

        // An uncustomized slot that follows a component context takes that context's local
        // bindings as resolved by this set, including its overrides.
        if (contextAction.getFollowsComponentContext(fParent)) {
            List<KeyStrokeList> outputBindings = new LinkedList<KeyStrokeList>();
            
            outputBindings.addAll(getNonGlobalKeyBindings(followsContext, actionId));
            return Collections.<KeyStrokeList> unmodifiableList(outputBindings);
        } 
        
        return fParent.getNonGlobalKeyBindings(context, actionId);     
    }
    
    

    /**
     * Helper method to get the custom info for the given context and action.
     */    
    private CustomActionInfo getCustomActionInfo(Context context, ActionDataID actionId) 
    {
        final Map<ActionDataID, CustomActionInfo> customMap = fContextEntryMap.get(context);
        return customMap == null ? null : customMap.get(actionId);
    }

    
    @Override
    public boolean getFollowsComponentContext(Context context, ActionDataID actionId) 
    {
        // Overridden slots report only GLOBAL or NONE, so for them this depends on what those two
        // contexts return from supportsActions.
        return getFollowsContext(context, actionId).supportsActions();
    }
    

    /**
     * Get the context this action follows in the given context.
     */
    @Override
    public Context getFollowsContext(Context context, ActionDataID actionId) 
    {
        final Map<ActionDataID, CustomActionInfo> customMap = fContextEntryMap.get(context);

        if (customMap != null) {
            final CustomActionInfo customActionInfo = customMap.get(actionId);
            
            if (customActionInfo != null) {
                // A custom entry never follows a component context.
                return customActionInfo.fFollowsGlobal ? Context.GLOBAL : Context.NONE;
            }
        }
                
        return fParent.getFollowsContext(context, actionId);
    }

    
    
    // ------------------------------------------------------------------------------------------------------------------------
    //
    // Inner Data Class
    //
    // ------------------------------------------------------------------------------------------------------------------------
    
    
    /**
     * Class which represents what we know / contain about the local binding.
     * <ul>
     *   <li>Field fFollowsGlobal represents if we pull in all the global bindings.</li>
     *   <li>Field fLocalBindings represents the local key bindings specific to this context.</li>
     * </ul>
     */
    static private class CustomActionInfo {
        
        /** Does this actionData pull from the global bindings. */
        private boolean fFollowsGlobal;
        
        /** The key bindings local to this context. */
        private List<KeyStrokeList> fLocalBindings = Collections.<KeyStrokeList> emptyList();
        
        
        /**
         * Constructs the invariant info about this action which is not parent-linked.
         */
        CustomActionInfo(
            final boolean followsGlobal,
            final List<KeyStrokeList> localBindings)
        {
            fFollowsGlobal = followsGlobal;
            
            if ( localBindings != null ) {
                fLocalBindings = localBindings;
            }
        }
        
        
        private CustomActionInfo copy() {
            return new CustomActionInfo(fFollowsGlobal, new LinkedList<KeyStrokeList>(fLocalBindings));
        }
        
        
        private void setFollowsGlobal(final boolean followsGlobal) {
            fFollowsGlobal = followsGlobal;
        }
        
        private void addBinding(KeyStrokeList binding) {
            fLocalBindings.add(binding);            
        }
        
        
        private boolean hasNoCustomInfo(
            final Context context,
            final ActionDataID actionID,
            final KeyBindingSet parentSet)
        {
            // Both parts must match the parent. The list comparison is order-sensitive.
            return fLocalBindings.equals(parentSet.getNonGlobalKeyBindings(context, actionID)) && 
                fFollowsGlobal == parentSet.followsGlobalContext(context, actionID);
        }
    }
    
    
    /**
     * Compares custom data only, not resolved bindings. Against a non-custom set this is true only
     * when that set is this set's parent and this set holds no overrides.
     */
    public boolean isInfoEqual(final KeyBindingSet otherSet) {
        if (!( otherSet instanceof CustomKeyBindingSet )) {

            // this custom set refers to only the parent.  Check if there is additional custom data.
            if ( this.fParent.equals(otherSet) ) {
                if ( !this.fGlobalMap.isEmpty()) {
                    return false;
                }
                
                // Empty inner maps left behind by getContextInfo are ignored here.
                for ( final Map<ActionDataID, CustomActionInfo> actionDataMap : this.fContextEntryMap.values() ) {
                    if ( !actionDataMap.isEmpty() ) {
                        return false;
                    }
                }
                
                return true;
            } else {
                return false;
            }
        }
        
        CustomKeyBindingSet otherCustom = (CustomKeyBindingSet) otherSet;
        
        if ( !otherCustom.fParent.equals(fParent) ) {
            return false;
        }
        
        if ( !otherCustom.fGlobalMap.equals(fGlobalMap) ) {
            return false;
        }
        
        // Empty inner maps left behind by getContextInfo are ignored here.
        final Set<ContextID> contexts = nonEmptyContexts(this);
        if ( !nonEmptyContexts(otherCustom).equals(contexts)) {
            return false;
        }
        
        // finally we need to compare the maps themselves.
        for (final ContextID context : contexts) {
            final Map<ActionDataID, CustomActionInfo> otherCustomActionDataMap = otherCustom.fContextEntryMap.get(context);
            final Map<ActionDataID, CustomActionInfo> actionDataMap = fContextEntryMap.get(context);
            
            if ( !otherCustomActionDataMap.keySet().equals(actionDataMap.keySet()) ) {
                return false;
            }
            
            // finally, comparison of all the things that matter.
            for (final ActionDataID actionID : actionDataMap.keySet()) {
                final CustomActionInfo otherCustomInfo = otherCustomActionDataMap.get(actionID);
                final CustomActionInfo customInfo = actionDataMap.get(actionID);

                // CustomActionInfo declares no equals, so its fields are compared directly. The
                // local lists must match in order.
                if ( !(
                    otherCustomInfo.fFollowsGlobal == customInfo.fFollowsGlobal             &&
                    otherCustomInfo.fLocalBindings.equals(customInfo.fLocalBindings)
                )) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    
    /**
     * Returns the ids of the contexts of the given set that hold at least one action entry.
     */
    private static Set<ContextID> nonEmptyContexts(final CustomKeyBindingSet set) {
        final Set<ContextID> contexts = new HashSet<ContextID>();
        for (final Map.Entry<ContextID, Map<ActionDataID, CustomActionInfo>> entry : set.fContextEntryMap.entrySet()) {
            if ( !entry.getValue().isEmpty() ) {
                contexts.add(entry.getKey());
            }
        }
        return contexts;
    }
    
    private KeyBindingSet getParent() {
        return fParent;
    }


}
