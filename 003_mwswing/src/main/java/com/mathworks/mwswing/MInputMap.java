package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingListener;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.mwswing.binding.KeyStrokeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * The MATLAB extensions of InputMap, adding support for keystroke sequences.
 * This also functions as an observer of KeyBindingRegistry objects and can be
 * registered to receive automatic changes when KeyBindings change.
 *
 *
 * @see com.mathworks.mwswing.binding.KeyBindingRegistry
 */
public class MInputMap extends ExtendedInputMap implements KeyBindingListener {
    /**
     * Keys are Lists from Arrays.asList, which compare by element, so a fresh array of the same
     * strokes finds the entry. Only sequences of two or more strokes are kept here; single strokes
     * live in the inherited InputMap.
     */
    protected HashMap<Collection<KeyStroke>,Object> fSequenceMap = new HashMap<Collection<KeyStroke>,Object>();
    /**
     * Maps a first KeyStroke to the list of sequence keys starting with it. The private put and
     * remove keep it in step with fSequenceMap, and a list is dropped once empty, so no empty
     * lists are stored.
     */
    protected HashMap fStartsWithMap = new HashMap();

    /** Decides whether to put a binding or do a remove.
     */
    public void put(KeyStroke[] sequence, Object actionMapKey) {
        // Null or empty input is ignored, a single stroke goes to the plain InputMap, and a null
        // action removes the sequence.
        if ((sequence == null) || (sequence.length == 0)) {
            return;
        }
        if (sequence.length == 1) {
            put(sequence[0], actionMapKey);
            return;
        }
        List l = Arrays.asList(sequence);
        if (actionMapKey == null) {
            remove(l);
            return;
        }
        put(l, actionMapKey);
    }

    /**
     * Removes the binding for a single keystroke or a keystroke sequence.
     */
    public void remove(KeyStroke[] sequence) {
        // The array must be non-null and non-empty; an empty one reaches the private remove, which
        // reads its first element.
        if (sequence.length == 1) {
            remove(sequence[0]);
        } else {
            remove(Arrays.asList(sequence));
        }
    }

    /** KeyStroke array version of get.
     *
     */
    public Object get(KeyStroke[] sequence) {
        if (sequence.length == 1) {
            return get(sequence[0]);
        }

        // Falls back through parents only while they are MInputMaps; the lookup stops at the first
        // plain InputMap.
        Object ret = fSequenceMap.get(Arrays.asList(sequence));
        if (ret != null) {
            return ret;
        }

        InputMap parentInputMap = getParent();
        if (parentInputMap instanceof MInputMap) {
            ret = ((MInputMap) parentInputMap).get(sequence);
        }

        return ret;
    }

    /**
     * Returns (and creates if needed) a List of keystroke sequence arrays.
     * Every array in the list begins with the given KeyStroke
     * <p/>
     * Note: This method does *NOT* return the listed keystrokes without
     * an associated action!
     *
     * @param keyStroke The first keystroke to check for.
     *
     * @return A List, possibly empty, of keystroke sequences that
     * begin with the parameter.
     */
    public List getSequencesStartingWith(KeyStroke keyStroke) {
        return getSequencesStartingWith(keyStroke, null);
    }

    /**
     * Returns (and creates if needed) a List of keystroke sequence arrays.
     * Every array in the list begins with the given KeyStroke.
     * <p/>
     * Note: This method does *NOT* return the listed keystrokes without
     * an associated action!
     *
     * @param keyStroke The first keystroke to check for.
     * @param addTo     The list of things to add to.
     *
     * @return A List, possibly empty, of keystroke sequences that
     * begin with the parameter.
     */
    public List getSequencesStartingWith(KeyStroke keyStroke, List addTo) {
        if (addTo == null) {
            addTo = new ArrayList();
        }

        // Each result is a new KeyStroke[]. This map's sequences come before the parent's, and a
        // sequence bound in both appears twice.
        List starters = (List) fStartsWithMap.get(keyStroke);
        if (starters != null) {
            int limit = starters.size();
            for (int i = 0; i < limit; i++) {
                addTo.add(((List) starters.get(i)).toArray(new KeyStroke[0]));
            }
        }

        // Add the parent's sequences too
        InputMap parentInputMap = getParent();
        if (parentInputMap instanceof MInputMap) {
            ((MInputMap) parentInputMap).getSequencesStartingWith(keyStroke, addTo);
        }

        return addTo;
    }

    /**
     * Removes all the keystroke sequence bindings.
     */
    public void clearSequences() {
        // Single-stroke bindings are left in place.
        fSequenceMap.clear();
        fStartsWithMap.clear();
    }

    /**
     * @return the number of multiStroke sequence bindings handled
     * by the MInputMap
     */
    public int sequenceCount() {
        return fSequenceMap.size();
    }

    /**
     * Enlists the keystrokes in this InputMap with the KeyBindingRegistry so
     * that this InputMap can receive automatic updates.  Returns nothing.
     *
     * @param context the context to register against.
     * @param recursive true iff parent InputMaps should also be registered.
     */
    public void registerBindings(String context, boolean recursive) {
        if (recursive) {
            MInputMap.recursiveRegisterBindings(this, context, this);
        } else {
            registerBindings(this, context, this);
        }
    }

    /**
     * Unlike sequence lookup, this walks every parent, plain InputMaps included, and this map is
     * the listener registered for all of them.
     */
    private static void recursiveRegisterBindings(InputMap inputMap,
                                                  String context,
                                                  KeyBindingListener listener) {
        if (inputMap == null) {
            return;
        }
        registerBindings(inputMap, context, listener);
        MInputMap.recursiveRegisterBindings(inputMap.getParent(), context, listener);
    }

    private static void registerBindings(InputMap map, String context, KeyBindingListener listener) {
        Object key;
        KeyStroke single;
        KeyStroke[] singleStrokes;
        if (map.size() > 0) {
            singleStrokes = map.allKeys();
            for (int i = 0; i < singleStrokes.length; i++) {
                single = singleStrokes[i];
                key = map.get(single);
                // Only single strokes whose value is a String are registered; sequences below are
                // registered whatever their value type.
                if (key instanceof String) {  // ie a "Mapped Action Key"

                    KeyBindingRegistry.getInstance().register((String) key,
                                                              context, single, listener);
                }
            }
        }
        Map.Entry entry;
        KeyStroke[] multiStrokes;
        List l;
        if (map instanceof MInputMap) {
            Set entries = ((MInputMap) map).fSequenceMap.entrySet();
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                l = (List) entry.getKey();
                key = entry.getValue();
                multiStrokes = (KeyStroke[]) l.toArray(new KeyStroke[0]);
                KeyBindingRegistry.getInstance().register(key, context, multiStrokes, listener);
            }
        }
    }

    public void keyBindingChanged(KeyBinding newKeyBinding, KeyBinding previousKeyBinding) {
        List strokes;
        // Strokes found only in previousKeyBinding are removed along the parent chain, and only where
        // they still map to previousKeyBinding's action key. Strokes in both bindings are not touched.
        if ((previousKeyBinding.fStrokeList != null) && (!previousKeyBinding.fStrokeList.isEmpty())) {
            strokes = new ArrayList(previousKeyBinding.fStrokeList);

            // Strokes that are also in newKeyBinding are left alone:
            if (newKeyBinding.fStrokeList != null) {
                strokes.removeAll(newKeyBinding.fStrokeList);
            }

            int howMany = strokes.size();
            Object stroke;
            for (int i = 0; i < howMany; i++) {
                stroke = strokes.get(i);
                if (stroke instanceof KeyStroke) {
                    // remove it from the InputMap and any parent maps
                    // that have it
                    deepRemove((KeyStroke) stroke, previousKeyBinding.fActionKey);
                } else if (stroke instanceof List) {
                    // This is a sequence stroke
                    deepRemove((List) stroke, previousKeyBinding.fActionKey);
                }
            }
        }

        if ((newKeyBinding.fStrokeList == null) || (newKeyBinding.fStrokeList.isEmpty())) {
            return;
        }
        // Strokes found only in newKeyBinding are then bound to newKeyBinding's action key, in
        // this map only, not in parents.
        strokes = new ArrayList(newKeyBinding.fStrokeList);

        // Strokes only in newKeyBinding get bound:
        if (previousKeyBinding.fStrokeList != null) {
            strokes.removeAll(previousKeyBinding.fStrokeList);
        }

        Object stroke;
        int howMany = strokes.size();
        for (int i = 0; i < howMany; i++) {
            stroke = strokes.get(i);
            if (stroke instanceof KeyStroke) {
                put((KeyStroke) stroke, newKeyBinding.fActionKey);
            } else if (stroke instanceof List) {
                List formerly = (List) stroke;
                // The new key is backed by a fresh array, not by the binding's own list.
                KeyStroke[] strokeArray = new KeyStroke[formerly.size()];
                formerly.toArray(strokeArray);
                put(Arrays.asList(strokeArray),
                    newKeyBinding.fActionKey);
            }
        }
    }

    /**
     * keyStrokes must be non-empty. The same collection object is both the map key and the index
     * entry; the contains check stops a repeated put from indexing a sequence twice.
     */
    private void put(Collection<KeyStroke> keyStrokes, Object actionMapKey) {
        fSequenceMap.put(keyStrokes, actionMapKey);

        // Index the sequence by its first keystroke so that sequences
        // starting with a given stroke can be found without looping over
        // the entire set of sequences:
        Object akey = keyStrokes.iterator().next();
        List strokeList = (List) fStartsWithMap.get(akey);
        if (strokeList == null) {
            strokeList = new ArrayList();
            fStartsWithMap.put(akey, strokeList);
            strokeList.add(keyStrokes);
        } else {
            if (!strokeList.contains(keyStrokes)) {
                strokeList.add(keyStrokes);
            }
        }
    }

    /**
     * Removes the binding of a keystroke sequence from this map only.
     */
    public void remove(List<KeyStroke> keySequence) {
        remove((Collection<KeyStroke>) keySequence);
    }

    public Object getSequenceMapObject(List<KeyStroke> keySequence) {
        return fSequenceMap.get(keySequence);
    }

    private void remove(Collection<KeyStroke> keySequence) {
        fSequenceMap.remove(keySequence);

        // Same precondition: the sequence must have a first element.
        Object firstKey = keySequence.iterator().next();
        List strokeList = (List) fStartsWithMap.get(firstKey);
        if (strokeList != null) {
            if (strokeList.contains(keySequence)) {
                strokeList.remove(keySequence);
                if (strokeList.size() == 0) {
                    fStartsWithMap.remove(firstKey);
                }
            }
        }
    }

    /* Works up the InputMap chain to clear out all single-stroke bindings.
     *
     * @param keyStroke The stroke to seek-and-destroy
     * @param actionMapKey A sanity check before removing.
     */
    private void deepRemove(KeyStroke keyStroke, Object actionMapKey) {
        // actionMapKey must be non-null, since equals is called on it. Walks the whole chain,
        // plain InputMaps included.
        Object value;
        InputMap seeker = this;
        while (seeker != null) {
            value = seeker.get(keyStroke);
            if (actionMapKey.equals(value)) {
                // Only remove the binding if it still maps to the given action key.
                seeker.remove(keyStroke);
            }
            seeker = seeker.getParent();
        }
    }

    /*
     * Works up the MInputMap chain to clear out all multiple bindings.
     */
    private void deepRemove(Collection<KeyStroke> sequence, Object actionMapKey) {
        // Stops at the first parent that is not an MInputMap, since only those hold sequences.
        MInputMap seeker = this;
        while (seeker != null) {
            if (actionMapKey.equals(seeker.fSequenceMap.get(sequence))) {
                seeker.remove(sequence);
            }
            InputMap parent = seeker.getParent();
            seeker = parent instanceof MInputMap ?
                     (MInputMap) parent : null;
        }
    }

    /**
     * Adds all the key bindings registered in the given manager for the given context and tag.
     *
     * @param context the key bindings context
     * @param tag     a tag that identifies a group of key bindings
     * @param manager the manager in which key bindings are to be looked up
     */
    public void addKeyBindingsWithTag(String context, String tag, KeyBindingManager manager) {
        // Each action only gets a listener here; the strokes themselves arrive later through
        // keyBindingChanged.
        for (String actionKey : manager.getActionsWithTag(context, tag)) {
            addKeyBindings(context, actionKey, manager);
        }
    }

    /**
     * Adds the KeyBindings of the given action key and context.
     *
     * @param context   the context in which key bindings are to be looked up
     * @param actionKey action that should be bound to the given key
     * @param manager   the manager in which key bindings are to be looked up
     */
    public void addKeyBindings(String context, String actionKey, KeyBindingManager manager) {
        manager.addListener(actionKey, context, this);
    }

    /**
     * Updates this map when the key bindings of an action change.
     *
     * @param actionKey      the action whose bindings changed; the value bound to the keystrokes
     * @param context        the context of the changed bindings
     * @param oldKeyBindings the bindings before the change
     * @param newKeyBindings the bindings after the change
     */
    public void keyBindingChanged(String actionKey, String context, List<KeyStrokeList> oldKeyBindings,
                                  List<KeyStrokeList> newKeyBindings) {
        // remove some stroke if present only in old bindings
        if ((oldKeyBindings != null) && (!oldKeyBindings.isEmpty())) {
            // Removal runs before addition, and a collection present in both old and new is
            // dropped from both lists, so its binding stays as it is.
            List<KeyStrokeList> strokes = new LinkedList<KeyStrokeList>(oldKeyBindings);
            if (newKeyBindings != null) {
                strokes.removeAll(newKeyBindings);
            }
            for (KeyStrokeList keyStrokeCollection : strokes) {
                Collection<KeyStroke> keyStrokes = keyStrokeCollection.getKeyStrokes();
                if ((keyStrokes != null) && (!keyStrokes.isEmpty())) {
                    // multiple keystrokes
                    if (keyStrokeCollection.isMultiStroke()) {
                        assert (keyStrokes.size() >= 2);
                        // Bindings from the manager map to the action key, so removal matches on
                        // actionKey.
                        deepRemove(keyStrokes, actionKey);
                    } else {
                        // one keystroke
                        assert (keyStrokes.size() == 1);
                        deepRemove(keyStrokes.iterator().next(), actionKey);
                    }
                }
            }
        }
        // add some stroke if present only in new bindings
        if ((newKeyBindings != null) && (!newKeyBindings.isEmpty())) {
            List<KeyStrokeList> strokes = new LinkedList<KeyStrokeList>(newKeyBindings);
            if (oldKeyBindings != null) {
                strokes.removeAll(oldKeyBindings);
            }
            for (KeyStrokeList keyStrokeCollection : strokes) {
                if (!keyStrokeCollection.isMultiStroke() && (keyStrokeCollection.getKeyStrokes().size() > 0)) {
                    // one keystroke
                    assert (keyStrokeCollection.getKeyStrokes().size() == 1);
                    KeyStroke keyStroke = keyStrokeCollection.getKeyStrokes().iterator().next();
                    // The value stored is actionKey, matching what the removal above looks for.
                    put(keyStroke, actionKey);
                } else if (keyStrokeCollection.isMultiStroke()) {
                    // multiple keystrokes
                    KeyStroke stroke[] = new KeyStroke[keyStrokeCollection.getKeyStrokes().size()];
                    keyStrokeCollection.getKeyStrokes().toArray(stroke);
                    put(Arrays.asList(stroke), actionKey);
                }
            }
        }
    }
}
