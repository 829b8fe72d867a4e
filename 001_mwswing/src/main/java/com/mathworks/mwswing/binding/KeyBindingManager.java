package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;

/**
 * A mutable key binding manager for both key bindings and actions.
 * State Variables:  List of Actions
 *                   List of KeyBindingSets
 *                   List of Contexts
 *                   Currently selected KeyBindingSet.
 */
public final class KeyBindingManager implements KeyBindingManagerRegistry {

    // Map of the ActionDatas that have been added to the manager.  Allows access to add and get Actions by string.
    private final Map<String, ActionData> fActionMap = new HashMap<String, ActionData>();

    // Map of the Contexts that have been added to the manager.  Allows access to add and get Contexts by string.
    private final Map<String, Context> fContextMap = new HashMap<String, Context>();

    // Map of the custom KeyBindingSets that have been added to the manager.  Allows access to add and get KeyBindingSets by string.
    private final Map<String, CustomKeyBindingSet> fCustomKeyBindingSetMap = new HashMap<String, CustomKeyBindingSet>();

    // KeyBindingSet currently in use
    private KeyBindingSet fCurrentSet;

    // Map of context IDs to their context serializers
    private final Map<String, ContextSerializer> fContextSerializerMap = new HashMap<String, ContextSerializer>();

    // Map of context/action data to their listeners.  Allows the manager to know which listener to inform when the key bindings change.
    private final Map<ContextActionData, Collection<WeakReference<KeyBindingManagerListener>>> fListeners = new HashMap<ContextActionData, Collection<WeakReference<KeyBindingManagerListener>>>();

    public KeyBindingManager() {
        super();

        // The initial set depends on the platform: the Mac set, then the Windows set, and the
        // Emacs set for any other platform.
        this.fCurrentSet = PlatformInfo.isMacintosh() ? DefaultKeyBindingSet.MAC
                                                : PlatformInfo.isWindows() ? DefaultKeyBindingSet.WINDOWS
                                                                     :DefaultKeyBindingSet.EMACS;
    }

    // Parse XML
    public void parseAndRegisterActions(InputStream is) throws Serializer.ReadWriteException {
        // Each action is added one at a time. A duplicate ID throws partway through, and the
        // actions added before it stay registered.
        ActionDataSerializer ads = new ActionDataSerializer(is, this);
        Collection<ActionData> adValues = ads.getActions();
        for (ActionData myAction : adValues) {
            addAction(myAction);
        }
    }

    /**
     * Parses a context from the given stream and registers it together with its serializer.
     * @param inXML the InputStream to read from
     * @throws Serializer.ReadWriteException
     */
    public synchronized void parseAndRegisterContexts(InputStream inXML) throws Serializer.ReadWriteException {
        final ContextSerializer cs = new ContextSerializer(inXML, this);
        final Context context = cs.getContext();
        // addContext runs first, so a duplicate context throws before its serializer is stored.
        // The serializer is kept so getActionsWithTag can look it up by context ID.
        addContext(context);
        fContextSerializerMap.put(context.getID(), cs);
    }

    public void parseAndRegisterCustomKeyBindingSet(String id, String name, InputStream is) throws Serializer.ReadWriteException {
        CustomKeyBindingSetSerializer kdss = new CustomKeyBindingSetSerializer(name, id, is, this);
        addCustomKeyBindingSet(kdss.getKeyBindingSet());
    }

    /**
     * Adds a keyBindingSet to the current manager. The set must have a unique ID.
     *
     *
     * @param keyBindingSet The keyBindingSet to be added.
     */
    public synchronized void addCustomKeyBindingSet(CustomKeyBindingSet keyBindingSet) {
        // throwError logs the message and throws IllegalStateException. The existing set is left
        // in place.
        if (fCustomKeyBindingSetMap.containsKey(keyBindingSet.getID())) {
            throwError("Custom key set " + keyBindingSet + " is already registered.");
        }

        fCustomKeyBindingSetMap.put(keyBindingSet.getID(), keyBindingSet);
    }

    /**
     * Adds a ActionData to the current manager. The ActionData must have a unique ID.
     *
     *
     * @param action The ActionData to be added.
     */
    public synchronized void addAction(ActionData action) {
        if (fActionMap.containsKey(action.getID())) {
            throwError("ActionData " + action + " is already registered.");
        }
        fActionMap.put(action.getID(), action);
    }

    /**
     * Adds a Context to the current manager. The Context must have a unique ID.
     *
     *
     * @param context The Context to be added.
     */
    public synchronized void addContext(Context context) {
        if (fContextMap.containsKey(context.getID())) {
            throwError("Context " + context + " is already registered.");
        }
        fContextMap.put(context.getID(), context);
    }

    /**
     * Gets the Context with the given ID from the current manager.
     *
     *
     * @param contextID The name of the Context that will be returned.
     */
    public synchronized Context getContext(String contextID) {
        // contextID must not be null; unlike containsContext, this method has no null check.
        // GLOBAL and NONE are never stored in fContextMap but always resolve here.
        if (contextID.equals(Context.GLOBAL.getID())) {
            return Context.GLOBAL;
        }
        if (contextID.equals(Context.NONE.getID())) {
            return Context.NONE;
        }
        Context context = fContextMap.get(contextID);
        if (context == null) {
            throwError("Context " + contextID + " is not a supported Context.");
        }
        return context;
    }

    /**
     * Whether or not the given contextID is contained in the KeyBindingManager.
     * @param contextID The name of the Context that is being checked.
     */
    public synchronized boolean containsContext(String contextID) {
        if (contextID == null) {
            return false;
        }
        return (contextID.equals(Context.GLOBAL.getID())
                    || contextID.equals(Context.NONE.getID())
                    || fContextMap.containsKey(contextID));
    }

    /**
     * Gets the number of actions in the manager.
     */
    public synchronized int getNumActions() {
        return fActionMap.size();
    }

    /**
     * Gets all ActionData in the manager.
     *
     *
     * @return A collection of all ActionData.  Unmodifiable.
     */
    public synchronized Collection<ActionData> getActions() {
        // Returns a snapshot copy in hash order, so callers can iterate it while the maps change.
        return Collections.unmodifiableList(new LinkedList<ActionData>(
                fActionMap.values()));
    }

    /**
     * Gets the ActionData with the given ID from the manager.
     *
     *
     * @param actionID The name of the ActionData that will be returned.
     */
    public synchronized ActionData getActionData(String actionID) {
        ActionData action = fActionMap.get(actionID);
        if (action == null) {
            throwError("ActionData " + actionID + " is not a registered ActionData.");
        }
        return action;
    }

    /**
     * Whether or not the given actionID is contained in the KeyBindingManager.
     * @param actionID The name of the Action that is being checked.
     */
    public synchronized boolean containsAction(String actionID) {
        if (actionID == null) {
            return false;
        }
        return fActionMap.containsKey(actionID);
    }

    /**
     * Gets the contexts that the given action ID is supported in.
     *
     *
     * @param actionID The name of the action for which all the supporting Contexts will be returned.
     */
    public Collection<Context> getContextsWithAction(ActionDataID actionID) {
        // Only registered contexts are visited, which means GLOBAL and NONE are never included.
        // The loop works on the snapshot from getContexts.
        Collection<Context> contexts = this.getContexts();
        List<Context> contextsWithAction = new LinkedList<Context>();

        for (Context context : contexts) {
            if (context.isSupportedAction(actionID)) {
                contextsWithAction.add(context);
            }
        }

        return Collections.unmodifiableList(contextsWithAction);
    }

    /**
     * Gets all Contexts in the manager.
     *
     *
     * @return A collection of all Contexts.  Unmodifiable.
     */
    public synchronized Collection<Context> getContexts() {
        return Collections.unmodifiableList(new LinkedList<Context>(
                fContextMap.values()));
    }

    /**
     * Gets all custom KeyBindingSets in the manager.
     *
     *
     * @return A collection of the custom KeyBindingSets in the manager.  Unmodifiable.
     */
    public synchronized Collection<KeyBindingSet> getCustomKeyBindingSets() {
        return Collections.unmodifiableList(new LinkedList<KeyBindingSet>(
                fCustomKeyBindingSetMap.values()));
    }

    /**
     * Gets all default KeyBindingSets.
     *
     *
     * @return A collection of the default KeyBindingSets.  Unmodifiable.
     */
    public static Collection<DefaultKeyBindingSet> getDefaultKeyBindingSets() {
        return DefaultKeyBindingSet.getDefaultKeyBindingSets();
    }

    /**
     * Return all KeyBindingSets (Default and Custom) that available on
     * the current platform in no particular order.
     *
     *
     * @return An unmodifiable collection.
     */
    public Collection<KeyBindingSet> getAllSetsForPlatform() {
        Collection<KeyBindingSet> keyBindingSets = new LinkedList<KeyBindingSet>();
        
        // Add all of the default key binding sets for the given platform
        for (DefaultKeyBindingSet defaultKeyBindingSet : getDefaultKeyBindingSets()) {
            // A set is offered only when its Mac flag matches the platform. On a Mac only Mac sets
            // are listed; elsewhere only non-Mac sets are.
            if (defaultKeyBindingSet.isSupportedOnMac() == PlatformInfo.isMacintosh()) {
                keyBindingSets.add(defaultKeyBindingSet);
            }
        }

        // Add all of the custom key binding sets for the given platform
        for (KeyBindingSet s : getCustomKeyBindingSets()) {
            if (s.isSupportedOnMac() == PlatformInfo.isMacintosh()) {
                keyBindingSets.add(s);
            }
        }
        
        return Collections.unmodifiableCollection(keyBindingSets);
    }

    /**
     * Gets the KeyBindingSet with the given ID from the current manager.
     *
     *
     * @param keyBindingSetID The name of the KeyBindingSet that will be returned.
     * Can be a custom or default KeyBindingSet.
     */
    public synchronized KeyBindingSet getKeyBindingSet(String keyBindingSetID) {
        // A custom set shadows a default set with the same ID. An ID that is neither custom nor
        // default throws.
        return fCustomKeyBindingSetMap.containsKey(keyBindingSetID) ?
                fCustomKeyBindingSetMap.get(keyBindingSetID) :
                getDefaultKeyBindingSet(keyBindingSetID);
    }

    /**
     * Returns true if the custom key binding set was set successfully, false if it
     * doesn't exist in the KeyBindingManager.
     */
    private synchronized boolean setCustomKeyBindingSet(String ID) {
        // An unknown ID returns false and leaves the current set unchanged, instead of throwing.
        if (fCustomKeyBindingSetMap.containsKey(ID)) {
            setCurrentKeyBindingSet(ID);
            return true;
        }
        return false;
    }

    /**
     * Sets the KeyBindingSet to be used during keybinding action lookups.
     *
     *
     * @param keyBindingSetID The name of the KeyBindingSet that will be the current one.
     */
    public synchronized void setCurrentKeyBindingSet(String keyBindingSetID) {
        KeyBindingSet previousSet = fCurrentSet;
        // If the ID is unknown, getKeyBindingSet throws before anything changes, so the current
        // set stays as it was and no listener is called.
        fCurrentSet = getKeyBindingSet(keyBindingSetID);

        /*
         * Cycle through every listener and inform the listener of the change. We special
         * case null previous bindings which means there are none, also we check if the new
         * and old bindings are the same and if they are we don't update them, this will happen
         * if the previous set and the current set are up to for different platforms or have
         * some other conflict. 
         */
        for (ActionData actionData : getActions()) {
            for (Context context : getContextsWithAction(actionData)) {
                //Get the list of listeners for this ActionData and context pair
                ContextActionData cad = context.getContextAction(actionData);
                Collection<WeakReference<KeyBindingManagerListener>> listeners = fListeners.get(cad);
                if (listeners != null) {
                    // List of key bindings to set the listeners to
                    List<KeyStrokeList> current = fCurrentSet.getKeyBindings(context, actionData);

                    // List of key bindings to take the listeners from
                    List<KeyStrokeList> previous = previousSet == null ? null
                            : previousSet.getKeyBindings(context, actionData);

                    // List equality compares the elements in order. Listeners are called only when
                    // the bindings actually differ, and a null previous list never equals current,
                    // so every listener is called.
                    if (!current.equals(previous)) {
                        Iterator iter = listeners.iterator();
                        while (iter.hasNext()) {
                            WeakReference weakRef = (WeakReference) iter.next();
                            KeyBindingManagerListener listener = (KeyBindingManagerListener) weakRef.get();
                            // Listeners that have been garbage collected are pruned here as the
                            // list is walked.
                            if (listener == null) {
                                iter.remove();
                            } else {
                                // Listeners run while the manager lock is held. Calls back into
                                // the manager from the same thread re-enter the lock; other
                                // threads block until the loop finishes.
                                listener.keyBindingChanged(actionData.getID(), context.getID(), previous, current);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the key binding set that is currently in use.
     */
    public synchronized KeyBindingSet getCurrentKeyBindingSet() {
        return fCurrentSet;
    }

    /**
     * Returns the Default Key Binding Set given by the ID. Throws an IllegalStateException if not found.
     */
    public DefaultKeyBindingSet getDefaultKeyBindingSet(final String keyBindingSetID) {
        final Collection<DefaultKeyBindingSet> defaultSets = getDefaultKeyBindingSets();
        for (final DefaultKeyBindingSet set : defaultSets) {
            if (set.getID().equals(keyBindingSetID)) {
                return set;
            }
        }

        throwError("Set " + keyBindingSetID + " is not a registered KeyBinding Set.");
        // This line is never reached, because throwError always throws. Java still requires a
        // return statement here.
        return null;
    }

    /**
     * Add a listener for when the key bindings change for the given action and context
     */
    public synchronized void addListener(String actionDataID, String contextID, KeyBindingManagerListener listener) {
        // Unknown context or action IDs throw IllegalStateException here, before anything is
        // registered.
        Context context = getContext(contextID);
        ActionData actionData = getActionData(actionDataID);
        ContextActionData cad = context.getContextAction(actionData);
        Collection<WeakReference<KeyBindingManagerListener>> listenerList = fListeners.get(cad);
        if (listenerList == null) {
            listenerList = new LinkedList<WeakReference<KeyBindingManagerListener>>();
            fListeners.put(cad, listenerList);
        }
        // The listener is held only weakly, so the caller must keep a strong reference or it is
        // dropped without notice. Adding the same listener twice registers it twice.
        listenerList.add(new WeakReference<KeyBindingManagerListener>(listener));

        // Immediately set the current key bindings on the new listener
        List<KeyStrokeList> keyBindingList = fCurrentSet.getKeyBindings(context, actionData);
        // The new listener gets the current bindings at once, with previous set to null.
        listener.keyBindingChanged(actionData.getID(), context.getID(), null, keyBindingList);
    }

    /**
     * Remove a listener for when the key bindings change for the given action and context
     */
    public synchronized void removeListener(String actionDataID, String contextID, KeyBindingManagerListener listener) {
        Context context = getContext(contextID);
        ActionData actionData = getActionData(actionDataID);
        ContextActionData cad = context.getContextAction(actionData);
        Collection<WeakReference<KeyBindingManagerListener>> listenerList = fListeners.get(cad);
        // listenerList is null when nothing was ever registered for this pair. The helper then
        // does nothing.
        removeListener(listener, listenerList);
    }

    public synchronized void removeListenerFromAllActions(KeyBindingManagerListener listener) {
        for (Map.Entry<ContextActionData, Collection<WeakReference<KeyBindingManagerListener>>> entry : fListeners.entrySet()) {
            Collection<WeakReference<KeyBindingManagerListener>> listenerList = entry.getValue();
            removeListener(listener,listenerList);
        }
    }

    private static void removeListener(KeyBindingManagerListener listener,
                                       Collection<WeakReference<KeyBindingManagerListener>> listenerList) {
        if (listenerList != null) {
            Iterator iter = listenerList.iterator();
            while (iter.hasNext()) {
                WeakReference weakRef = (WeakReference) iter.next();
                KeyBindingManagerListener boundListener = (KeyBindingManagerListener) weakRef.get();
                if (boundListener == null) {
                    // Drop collected listeners and keep looking for the given one
                    iter.remove();
                } else if (boundListener == listener) {
                    // Matching is by identity, and only the first match is removed. A listener
                    // added twice needs two calls to remove it.
                    iter.remove();
                    break;
                }
            }
        }
    }

    /** Removes all actions, contexts and custom key binding sets from the current manager. **/
    synchronized void clearAll() {
        // Listeners, context serializers and the current set are not reset.
        fActionMap.clear();
        fContextMap.clear();
        fCustomKeyBindingSetMap.clear();
    }

    public synchronized Collection<String> getActionsWithTag(String contextID, String tag) {
        final ContextSerializer cs = fContextSerializerMap.get(contextID);
        // Only contexts registered through parseAndRegisterContexts have a serializer. addContext
        // alone does not give a context one.
        if (cs == null) {
            throwError("Context '" + contextID + "' has not been registered with its xml file.");
        }

        return cs.getActionsWithTag(tag);
    }

    /** Common code to throw errors with a message **/
    private static void throwError(String message) throws IllegalStateException {
        Log.printLn(message);
        throw new IllegalStateException(message);
    }

    /**
     * Adds the ExtendedAction to the ActionMap and adds its alternate ID's to the ActionMap.
     * @param action instance of ExtendedAction that is to be added
     * @param actionMap the ActionMap instance to add too.
     */
    public void addToActionMap(ExtendedAction action, ActionMap actionMap) {
        // This check throws IllegalArgumentException, not throwError's IllegalStateException. Each
        // alternate ID is mapped to the same action, so a lookup by any of them finds it.
        if (!containsAction(action.getActionID())) {
            throw new IllegalArgumentException("Action '" + action.getName() + "' is not registered.");
        }
        actionMap.put(action.getActionID(), action);
        final ActionData actionData = getActionData(action.getActionID());
        for (String altID : actionData.getAlternateIDs()) {
            actionMap.put(altID, action);
        }
    }

    public void addKeyBindings(ExtendedAction action, ExtendedInputMap inputMap) {
        if (!containsActionAndContext(action)) {
            throw new IllegalArgumentException("Action '" + action.getName() + "' is not registered.");
        }
        addKeyBindings(action.getContextID(), action.getActionID(), inputMap);
    }

    public void addKeyBindings(String contextID, String actionID, ExtendedInputMap inputMap) {
        // The input map is registered as a weakly held listener, and it receives the current
        // bindings straight away.
        addListener(actionID, contextID, inputMap);
    }

    public void addKeyBindingsWithTag(String contextID, String tag, ExtendedInputMap inputMap) {
        for (String actionID : getActionsWithTag(contextID, tag)) {
            addKeyBindings(contextID, actionID, inputMap);
        }
    }

    public void clearKeyBindings(String contextID, String actionID, ExtendedInputMap inputMap) {
        removeListener(actionID, contextID, inputMap);
        // The listener is removed first so it gets no further updates. The input map is then told
        // the current bindings are replaced by null, so they are taken out.
        inputMap.keyBindingChanged(actionID, contextID, getCurrentKeyBindingSet().getKeyBindings(getContext(contextID), getActionData(actionID)), null);
    }

    public void clearAllKeyBindings(ExtendedInputMap inputMap) {
        // Unregisters the map from every action and context, then empties its sequences and
        // keystrokes.
        removeListenerFromAllActions(inputMap);

        // Clear the lists, but keep the instance.
        inputMap.clearSequences();

        //remove all the keyStrokes, but keep the instance
        inputMap.clear();
    }

    public void addKeyBindingAndActionInfo(String contextID, String actionID, ExtendedAction action) {
        ActionData actionData = getActionData(actionID);
        String name = actionData.getLabel();
        String tooltip = actionData.getTooltip();
        Icon icon = actionData.getIcon();
        // Action info is set before addListener, because addListener calls back at once. The
        // action therefore already carries its IDs and label when it receives its first bindings.
        action.addActionInfo(contextID, actionID, name, tooltip, icon);

        addListener(actionID, contextID, action);
    }

    public void clearKeyBinding(ExtendedAction action) {
        String actionID = action.getActionID();
        assert actionID != null : "No action ID has been set on this action";
        String contextID = action.getContextID();
        assert contextID != null : "No context has been set on this action";
        // The asserts run only when assertions are enabled. Without them, a null context ID fails
        // inside getContext.
        removeListener(actionID, contextID, action);
        action.setAccelerator(null);
        action.setAcceleratorSequence(null);
    }

    public synchronized boolean containsActionAndContext(final Action action) {
        // A null or non-ExtendedAction action returns false.
        return (action instanceof ExtendedAction
                   && containsAction(((ExtendedAction) action).getActionID())
                   && containsContext(((ExtendedAction) action).getContextID()));
    }
}
