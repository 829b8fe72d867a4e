package com.mathworks.mwswing.binding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * The older key binding registry. Actions and input maps register the strokes they bind for an
 * action key in a context, and are told through KeyBindingListener when a KeyBindingCollection
 * (e.g. one read from a saved file) replaces those bindings.
 */
public final class KeyBindingRegistry {
    private static KeyBindingRegistry sInstance;

    // Bindings keyed by [actionKey, context], in registration order
    private final Map<List<Object>, KeyBinding> fBindings = new LinkedHashMap<List<Object>, KeyBinding>();
    // Listeners are held weakly, as the KeyBindingManager holds its listeners
    private final Map<List<Object>, List<WeakReference<KeyBindingListener>>> fListeners =
        new HashMap<List<Object>, List<WeakReference<KeyBindingListener>>>();

    private KeyBindingRegistry() {
    }

    public static synchronized KeyBindingRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new KeyBindingRegistry();
        }
        return sInstance;
    }

    /**
     * Registers a single stroke (null for none) for the action key in the context, and the
     * listener to tell when the binding changes.
     */
    public void register(Object actionKey, String context, KeyStroke stroke, KeyBindingListener listener) {
        register(actionKey, context, (Object) stroke, listener);
    }

    /**
     * Registers a stroke sequence for the action key in the context, and the listener to tell when
     * the binding changes.
     */
    public void register(Object actionKey, String context, KeyStroke[] sequence, KeyBindingListener listener) {
        register(actionKey, context, Arrays.asList(sequence.clone()), listener);
    }

    private synchronized void register(Object actionKey, String context, Object strokes, KeyBindingListener listener) {
        KeyBinding binding = getBinding(actionKey, context);
        if (strokes != null && !binding.fStrokeList.contains(strokes)) {
            binding.fStrokeList.add(strokes);
        }
        List<Object> key = Arrays.asList(actionKey, context);
        List<WeakReference<KeyBindingListener>> listeners = fListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<WeakReference<KeyBindingListener>>();
            fListeners.put(key, listeners);
        }
        listeners.add(new WeakReference<KeyBindingListener>(listener));
    }

    /**
     * Replaces the registered bindings with those of the collection, telling the listeners of each
     * binding replaced.
     */
    public synchronized void setKeyBindings(KeyBindingCollection bindings) {
        for (KeyBinding binding : bindings.getAll()) {
            KeyBinding previous = getBinding(binding.fActionKey, binding.fContext);
            List<Object> key = Arrays.asList(binding.fActionKey, binding.fContext);
            fBindings.put(key, binding);
            List<WeakReference<KeyBindingListener>> listeners = fListeners.get(key);
            if (listeners != null) {
                for (Iterator<WeakReference<KeyBindingListener>> iter = listeners.iterator(); iter.hasNext();) {
                    KeyBindingListener listener = iter.next().get();
                    if (listener == null) {
                        iter.remove();
                    } else {
                        listener.keyBindingChanged(binding, previous);
                    }
                }
            }
        }
    }

    /**
     * @return the registered bindings, e.g. to be written out
     */
    public synchronized KeyBindingCollection getKeyBindings() {
        return new KeyBindingCollection(fBindings.values().toArray(new KeyBinding[0]));
    }

    private KeyBinding getBinding(Object actionKey, String context) {
        List<Object> key = Arrays.asList(actionKey, context);
        KeyBinding binding = fBindings.get(key);
        if (binding == null) {
            binding = new KeyBinding();
            binding.fActionKey = actionKey;
            binding.fContext = context;
            fBindings.put(key, binding);
        }
        return binding;
    }
}
