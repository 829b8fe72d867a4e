package com.mathworks.mwswing.binding;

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

/**
 * A KeyBindingManager manages all of the pieces of information by binding KeyStrokeCollections
 * to Actions, and defining the relationship between actions and keystrokes that relate to a 
 * particular <i> context </i>.  JComponents that can receive keystrokes can be registered as a context.
 *
 * KeyBindingManager generally represents the entire collection of actions, keystrokes, and Context
 * that are related in one stand-alone application.</br>
 * </br>
 * In order to use it's services:
 * <UL>
 * <LI>
 * The action represented in the Action must also be registered with the KeyBindingManager itself.  Each action
 * will be registered with a unique <I> ActionDataID </I> as identified via <I> getID() </I>.</LI>
 *
 * <LI>
 * Each JComponent that will receive key strokes must register each action that will 
 * be supported in that context with the Context
 * in order for a JComponent to know what keybindings should be supported.  These bindings include key strokes
 * only valid in this <i> context </i>, global key bindings, and global key bindings to call the local action.
 * </LI>
 *
 * <LI> JComponents should listen for changes in KeyBinding by implementing the <I> KeyBindingManagerListener </I> </LI>
 *
 * </UL>
 *
 * Some Actions may be meaningless out of a context, and some contexts may be completely isolated global
 * wise from other contexts.  In general, this processor helps centralize all these conditions in one source.
 */
public final class KeyBindingManager implements KeyBindingManagerRegistry {
    // All registered ActionDatas
    private final Map<String, ActionData> fActionMap = new HashMap<>();
    // All registered Contexts
    private final Map<String, Context> fContextMap = new HashMap<>();
    // All registered Custom KeyBindingSets
    private final Map<String, CustomKeyBindingSet> fCustomKeyBindingSetMap = new HashMap<>();
    // Current KeyBindingSet
    private KeyBindingSet fCurrentSet;
    // XML files for each context
    private final Map<String, ContextSerializer> fContextSerializerMap = new HashMap<>();

    // Used to notify to KeyBindingManagerListeners specific to the
    // particular contexts ContextActionDatas.
    private final Map<ContextActionData, Collection<WeakReference<KeyBindingManagerListener>>> fListeners =
    new HashMap<ContextActionData, Collection<WeakReference<KeyBindingManagerListener>>>();

    /**
     * Construct the KeyBindingManager
     * Sets current KeyBindingSet to MAC on Macintosh, WINDOWS on Windows
     * and EMACS otherwise
     */
    public KeyBindingManager() {
        // On Macintosh the MAC set is used, on Windows WINDOWS, and everywhere else EMACS.
        // fCurrentSet is therefore non-null from construction on.
        fCurrentSet = (PlatformInfo.isMacintosh()) ? DefaultKeyBindingSet.MAC :
            (PlatformInfo.isWindows()) ? DefaultKeyBindingSet.WINDOWS : DefaultKeyBindingSet.EMACS;
    }

    //
    // Basic feedback loop of ActionData, Context and other support actions
    //

    /**
     * Adds to the internal database of loaded ActionDatas given a
     * stream to the <i> ActionData.dtd </i>
     * @param aStream to the <i> ActionData.dtd </i>
     *
     * The loaded ActionDatas can then be used either by setting them as a
     * registered ContextActionData or by making a request via
     * getActionData( ActionID ).
     * A notification will be provided if the Action is already defined
     * within this KeyBindingManager or if the XML was incorrectly formatted.
     */
    public void parseAndRegisterActions(InputStream aStream) throws Serializer.ReadWriteException {
        // Actions are added one at a time. A duplicate ID throws partway through, and the actions
        // added before it stay registered.
        ActionDataSerializer ads = new ActionDataSerializer(aStream, this);
        Collection<ActionData> adDataCollection = ads.getActions();
        for (ActionData ad : adDataCollection) {
            addAction(ad);
        }
    }

    /**
     * Adds to the internal database of loaded contexts given a
     * stream to the <i> Context.dtd </i>
     * @param aStream to the the <i> Context.dtd </i>
     *
     * The loaded Contexts can then be used by assigning supported actions
     * between the particular context and their corresponding local actions.
     * A notification will be provided if the Context is already defined
     * within this KeyBindingManager or if the XML was incorrectly formatted.
     */
    public synchronized void parseAndRegisterContexts(InputStream aStream) throws Serializer.ReadWriteException {
        ContextSerializer cs = new ContextSerializer(aStream, this);
        Context cc = cs.getContext();
        // The context is added before its serializer is stored, so a duplicate ID throws before
        // the serializer map is touched. getActionsWithTag works only for contexts registered
        // through this method.
        addContext(cc);
        fContextSerializerMap.put(cc.getID(), cs);
    }

    /**
     * Adds to the internal database of loaded CustomKeyBindingSets
     * given a stream to the <i> CustomKeyBindingSet.dtd </i>
     * @param aStream to the the <i> CustomKeyBindingSet.dtd </i>
     *
     * The loaded CustomKeyBindingSets can then be made current by
     * setting them as they are registered by their unique Set ID.
     * A notification will be provided if the CustomKeyBindingSet is already
     * defined within this KeyBindingManager or if the XML was incorrectly formatted.
     */
    public void parseAndRegisterCustomKeyBindingSet(String aSetName,
                                           String aSetID,
                                           InputStream aStream) throws Serializer.ReadWriteException {

            // Not synchronized itself. The map is changed only inside the synchronized
            // addCustomKeyBindingSet.
            CustomKeyBindingSetSerializer cks = new CustomKeyBindingSetSerializer(aSetID, aSetName, aStream, this);
            addCustomKeyBindingSet(cks.getKeyBindingSet());
    }

    /**
     * Register a new CustomKeyBindingSet with this KeyBindingManager
     * @param aSet new CustomKeyBindingSet to register with this KeyBindingManager
     *
     * This does not alter the actual bindings, but does make the
     * CustomKeyBindingSet available via getCustomKeyBindingSets() and
     * other various get methods.
     * A notification will be provided if the CustomKeyBindingSet is already
     * defined within this KeyBindingManager.
     */
    public synchronized void addCustomKeyBindingSet(CustomKeyBindingSet aSet) {
        // throwError always throws, so a duplicate ID never reaches put and the registered set is
        // not replaced.
        if (fCustomKeyBindingSetMap.containsKey(aSet.getID())) {
            throwError("Custom key set " + aSet + " is already registered.");
        }
        fCustomKeyBindingSetMap.put(aSet.getID(), aSet);
    }

    /**
     * Register a new ActionData with this KeyBindingManager
     * @param aAction new ActionData to register with this KeyBindingManager
     *
     * A notification will be provided if the ActionData is already defined
     * within this KeyBindingManager.
     */
    public synchronized void addAction(ActionData aAction) {
        if (fActionMap.containsKey(aAction.getID())) {
            throwError("ActionData " + aAction + " is already registered.");
        }
        fActionMap.put(aAction.getID(), aAction);
    }

    /**
     * Register a new Context with this KeyBindingManager
     * @param aContext new Context to register with this KeyBindingManager
     *
     * A notification will be provided if the Context is already defined
     * within this KeyBindingManager.
     */
    public synchronized void addContext(Context aContext) {
        if (fContextMap.containsKey(aContext.getID())) {
            throwError("Context " + aContext + " is already registered.");
        }
        fContextMap.put(aContext.getID(), aContext);
    }

    /**
     * Retrieve a Context based on it's fully specified path and unique name
     * @param aContextID used to retrieve the Context
     */
    public synchronized Context getContext(String aContextID) {
        // GLOBAL and NONE are matched before the map, so a registered context with either ID is
        // never returned. A null ID throws NullPointerException.
        if (aContextID.equals(Context.GLOBAL.getID())) {
            return Context.GLOBAL;
        } else if (aContextID.equals(Context.NONE.getID())) {
            return Context.NONE;
        } else {
            Context ret = fContextMap.get(aContextID);
            if (ret == null) {
                throwError("Context " + aContextID + " is not a supported Context.");
            }
            return ret;
        }
    }

    /**
     * Retrieve the size of all registered ActionDatas
     */
    public synchronized int getNumActions() {
        return fActionMap.size();
    }

    /**
     * Retrieve all ActionDatas registered by this KeyBindingManager
     */
    public synchronized Collection<ActionData> getActions() {
        // Returns a snapshot in HashMap order, which is unspecified. Later registrations do not
        // appear in it.
        return Collections.unmodifiableList(new LinkedList<ActionData>(fActionMap.values()));
    }

    /**
     * Retrieve an ActionData based on it's unique name
     * @param aActionID used to retrieve the ActionData
     */
    public synchronized ActionData getActionData(String aActionID) {
        ActionData ret = fActionMap.get(aActionID);
        if (ret == null) {
            throwError("ActionData " + aActionID + " is not a registered ActionData.");
        }
        return ret;
    }

    /**
     * Not synchronized. It works on the snapshot from getContexts, so isSupportedAction runs
     * outside the lock.
     */
    public Collection<Context> getContextsWithAction(ActionDataID aAction) {
        Collection<Context> contextCollection = getContexts();
        List<Context> associatedContexts = new LinkedList<Context>();
        for (Context context : contextCollection) {
            if (context.isSupportedAction(aAction)) {
                associatedContexts.add(context);
            }
        }
        return Collections.unmodifiableList(associatedContexts);
    }

    /**
     * Retrieve all Contexts registered by this KeyBindingManager
     */
    public synchronized Collection<Context> getContexts() {
        return Collections.unmodifiableList(new LinkedList<Context>(fContextMap.values()));
    }

    /**
     * Retrieve all CustomKeyBindingSet registered by this KeyBindingManager
     */
    public synchronized Collection<KeyBindingSet> getCustomKeyBindingSets() {
        return Collections.unmodifiableList(new LinkedList<KeyBindingSet>(fCustomKeyBindingSetMap.values()));
    }

    /**
     * Retrieve all DefaultKeyBindingSet supported by this KeyBindingManager
     */
    public Collection<DefaultKeyBindingSet> getDefaultKeyBindingSets() {
        return DefaultKeyBindingSet.getDefaultKeyBindingSets();
    }

    /**
     * Retrieve the KeyBindingSet based on it's unique set id name.
     * The KeyBindingSet can either be one of the default set id's or may
     * be a registered CustomKeyBindingSet
     * @param aSetID used to retrieve the KeyBindingSet
     */
    public synchronized KeyBindingSet getKeyBindingSet(String aSetID) {
        // A custom set wins over a default set with the same ID. An ID that matches neither throws
        // from getDefaultKeyBindingSet.
        return (fCustomKeyBindingSetMap.containsKey(aSetID)) ? fCustomKeyBindingSetMap.get(aSetID) : getDefaultKeyBindingSet(aSetID);
    }

    /**
     * Change whether or not KeyBindings should default to a custom keyset.
     * If no KeyBindingSet with the name aSetName is registered with this, this method will fail without changing active bindings
     * @param aSetName  - CustomKeyBindingSet name retrieved from getCustomKeyBindingSets
     * @return true if KeyBindings were changed. Otherwise default bindings will be used
     */
    private synchronized boolean setCustomKeyBindingSet(String aSetName) {
        // The argument is matched against custom-set IDs, since those are the map keys.
        if (fCustomKeyBindingSetMap.containsKey(aSetName)) {
           setCurrentKeyBindingSet(aSetName);
           return true;
        }
        return false;
    }

    /**
     * Define the current KeyBindingSet.
     * This is used by all KeyBindingListeners to retrieve the proper KeyBindings
     * The set must be either a CustomKeyBindingSet or a named static WINDOWS,
     * EMACS, or MAC DefaultKeyBindingSets within this.
     * @param aSetID  - id of a CustomKeyBindingSet or DefaultKeyBindingSet
     */
    public synchronized void setCurrentKeyBindingSet(String aSetID) {
        KeyBindingSet previous = fCurrentSet;
        // An unknown ID throws inside getKeyBindingSet before the assignment, leaving the current
        // set unchanged and no listener notified.
        fCurrentSet = getKeyBindingSet(aSetID);


        Collection<ActionData> actions = getActions();
        for (ActionData action : actions) {
            Collection<Context> contexts = getContextsWithAction(action);
            for (Context context : contexts) {
                // Listeners are keyed by ContextActionData, so bindings are computed only for
                // action and context pairs that have listeners.
                Collection<WeakReference<KeyBindingManagerListener>> listenerSet = fListeners.get(context.getContextAction(action));

                if (listenerSet != null) {
                    // dispatch notification for displays listening to changes
                    Collection<KeyStrokeCollection> newBindings = fCurrentSet.getKeyBindings(context, action);
                    Collection<KeyStrokeCollection> oldBindings = (previous == null) ? Collections.<KeyStrokeCollection>emptyList() : previous.getKeyBindings(context, action);

                    Iterator<WeakReference<KeyBindingManagerListener>> i_listeners = listenerSet.iterator();
                    while (i_listeners.hasNext()) {
                        WeakReference<KeyBindingManagerListener> weakListener = i_listeners.next();
                        KeyBindingManagerListener dl = weakListener.get();
                        if (dl == null) {
                            // Listeners that were garbage-collected are pruned during dispatch.
                            i_listeners.remove();
                        } else {
                            // Called while holding this manager's lock and while iterating
                            // listenerSet. A listener that adds or removes listeners for the same
                            // action and context from here triggers
                            // ConcurrentModificationException.
                            dl.keyBindingChanged(action.getID(),
                                context.getID(),
                                oldBindings,
                                newBindings);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the KeyBindingSet used to retrieve all current KeyBindings
     * in this KeyBindingManager's family of ContextActions.  This may either be
     * a DefaultKeyBindingSet like WINDOWS, EMACS, or MAC,
     * or may be a registered CustomKeyBindingSet
     */
    public synchronized KeyBindingSet getCurrentKeyBindingSet() {
        return fCurrentSet;
    }

    /**
     * Returns one of the DefaultKeyBindingSet's
     * Will generate a notification if the set isn't found
     * @param aSetID used to retrieve the DefaultKeyBindingSet
     */
    public DefaultKeyBindingSet getDefaultKeyBindingSet(String aSetID) {
        for (DefaultKeyBindingSet cs : getDefaultKeyBindingSets()) {
            if (cs.getID().equals(aSetID)) {
                return cs;
            }
        }
        // throwError always throws. The return is only there because the compiler cannot see that.
        throwError("Set " + aSetID + " is not a registered KeyBinding Set.");
        return null;
    }

    /**
     * Default mechanism to handle a change in keybinding for a particular ContextActionData
     *
     * When setCurrentKeyBindingSet is called an event will be generated for the
     * ContextActionData related to that Action and Context and any KeyBindingManagerListeners
     * that has been added via addListener()  This will notify that Listener so it can make the appropriate
     * changes to their displays that responsds to the particular Action and Context.  This listener
     * only listens to one ContextAction --  for an ActionData that is immediately relevant to it's Context.
     * The listener is notified of the current bindings as soon as it is added.
     */
    public synchronized void addListener(String aActionID, String aContextID, KeyBindingManagerListener aListener) {
        // Both lookups throw for unknown IDs before anything is stored.
        Context context = getContext(aContextID);
        ActionData ad = getActionData(aActionID);
        Collection<WeakReference<KeyBindingManagerListener>> listenerSet = null;
        ContextActionData cad = context.getContextAction(ad);
        listenerSet = fListeners.get(cad);

        if (listenerSet == null) {
            listenerSet = new LinkedList<WeakReference<KeyBindingManagerListener>>();
            fListeners.put(cad, listenerSet);
        }
        // Held only weakly, so the caller must keep a strong reference or the listener silently
        // stops being notified after collection. Adding the same listener twice stores two entries
        // and gives two notifications.
        listenerSet.add(new WeakReference<KeyBindingManagerListener>(aListener));

        // Automatically notify on intial set
        Collection<KeyStrokeCollection> sc = fCurrentSet.getKeyBindings(context, ad);
        // The first notification passes null as the old bindings, while setCurrentKeyBindingSet
        // passes an empty list, so listeners must accept both.
        aListener.keyBindingChanged(ad.getID(), context.getID(), null, sc);
    }

    /**
     * Removes a Listener from notification of a change in this KeyBindingManager
     * Should be used to remember to remove KeyBindingManagerListeners when components that are sending
     * key strokes are to be discarded.
     */
    public synchronized void removeListener(String aActionID, String aContextID, KeyBindingManagerListener aListener) {
        Context context = getContext(aContextID);
        ActionData ad = getActionData(aActionID);
        Collection<WeakReference<KeyBindingManagerListener>> listenerSet = null;
        ContextActionData cad = context.getContextAction(ad);
        listenerSet = fListeners.get(cad);

        if (listenerSet != null) {
            // Matches by identity and removes only the first match. A listener added twice keeps
            // one entry.
            for (Iterator i = listenerSet.iterator(); i.hasNext();) {
                WeakReference weakListener = (WeakReference)i.next();
                KeyBindingManagerListener listener = (KeyBindingManagerListener)weakListener.get();
                if (listener == null) {
                    // drop collected listeners and keep looking for aListener
                    i.remove();
                } else if (listener == aListener) {
                    i.remove();
                    return;
                }
            }
        }
    }

    // Clear the list of registered actions, contexts, and custom sets
    synchronized void clearAll() {
        // fListeners, fContextSerializerMap and fCurrentSet are left as they are.
        fActionMap.clear();
        fContextMap.clear();
        fCustomKeyBindingSetMap.clear();
    }

    //
    // Extract information specific to particular xmls
    //

    /**
     * This enables a particular context to show a group of actions inside a particular tag
     * of the XML file that the context was registered with.  Note there is no distinction
     * between global ActionDatas or local ActionDatas inside this particular xml.
     */
    public synchronized Collection<String> getActionsWithTag(String aContextID, String aTagName) {
        ContextSerializer cs = fContextSerializerMap.get(aContextID);
        if (cs == null) {
            // throwError throws, so a null serializer is never dereferenced below.
            throwError("Context '" + aContextID + "' has not been registered with its xml file.");
        }
        return cs.getActionsWithTag(aTagName);
    }
    
    /**
     * Logs the message, then throws an unchecked exception, so the calling method never continues
     * past this call.
     */
    private void throwError(String aMessage) throws IllegalStateException {
        Log.printLn(aMessage);
        throw new IllegalStateException(aMessage);
    }
}
