/*
 * Keeps an ExtendedInputMap and its own multi-keystroke tables in step with key binding changes,
 * mapping keystrokes to action ids. Single keystrokes go into the wrapped input map, while
 * sequences of two or more go into a sequence map plus an index keyed by each sequence's first
 * keystroke, and both tables are updated together by the private put and the list-based remove.
 * keyBindingChanged applies only the difference between old and new binding lists: removals search
 * the whole parent chain, additions go into this level only. Lookups fall back to parent
 * ExtendedInputMaps, so a chain of maps behaves as one layered table.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedInputMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class InputMapActionListener
        implements KeyBindingManagerListener
{
    private final ExtendedInputMap fInputMap;

    // Single keystrokes are stored in fInputMap, whereas sequences of two or more
    // keystrokes are stored here, keyed by the list of keystrokes.
    private HashMap<List<KeyStroke>, Object> fSequenceMap;
    
    // Maps the first keystroke of each sequence to the sequences starting with it,
    // so sequences can be looked up quickly by their first keystroke.
    private HashMap<KeyStroke, List<List<KeyStroke>>> fStartsWithMap;


    public InputMapActionListener(ExtendedInputMap inputMap) {
        fSequenceMap = new HashMap<List<KeyStroke>, Object>();
        fStartsWithMap = new HashMap<KeyStroke, List<List<KeyStroke>>>();

        assert inputMap != null : "input map cannot be null";

        fInputMap = inputMap;
    }


    /**
     * A null or empty array is ignored; a null object for a sequence removes that sequence rather
     * than storing null.
     */
    public void put(final KeyStroke[] keystrokes, final Object obj) {
        if (keystrokes == null || keystrokes.length == 0) {
            return;
        }

        if (keystrokes.length == 1) {
            fInputMap.put(keystrokes[0], obj);

        } else {
            final List<KeyStroke> ksList = Arrays.asList(keystrokes);

            if (obj == null) {
                remove(ksList);
            } else {
                put(ksList, obj);
            }
        }
    }


    public void remove(final KeyStroke[] keystrokes) {
        if (keystrokes.length == 1) {
            fInputMap.remove(keystrokes[0]);
        } else {
            remove(Arrays.asList(keystrokes));
        }
    }


    /**
     * A sequence missing here is looked up in the parent, so the nearest level that defines it
     * wins.
     */
    public Object get(final KeyStroke[] keystrokes) {
        Object obj;

        if (keystrokes.length == 1) {
            obj = fInputMap.get(keystrokes[0]);

        } else {
            obj = fSequenceMap.get(Arrays.asList(keystrokes));

            if (obj == null) {
                final InputMap parent = fInputMap.getParent();

                if (parent instanceof ExtendedInputMap) {
                    obj = ((ExtendedInputMap) parent).get(keystrokes);
                }
            }
        }

        return obj;
    }


    public List<KeyStroke[]> getSequencesStartingWith(final KeyStroke keystroke) {
        return getSequencesStartingWith(keystroke, null);
    }


    /**
     * Results are appended to the given list, and the parent adds its own afterwards. For example,
     * with [Ctrl-X, Ctrl-S] here and [Ctrl-X, Ctrl-F] in the parent, asking for Ctrl-X yields both
     * arrays, this level's first.
     */
    public List<KeyStroke[]> getSequencesStartingWith(final KeyStroke keystroke, List<KeyStroke[]> sequences) {
        if (sequences == null) {
            sequences = new ArrayList<KeyStroke[]>();
        }

        List<List<KeyStroke>> ksListList = fStartsWithMap.get(keystroke);
        List<KeyStroke> ksList;
        KeyStroke[] ksSeq;
        int i, n;

        if (ksListList != null) {
            for (i = 0, n = ksListList.size(); i < n; ++i) {
                ksList = ksListList.get(i);
                ksSeq = ksList.toArray(new KeyStroke[ksList.size()]);
                sequences.add(ksSeq);
            }
        }

        final InputMap parent = fInputMap.getParent();

        if (parent instanceof ExtendedInputMap) {
            ((ExtendedInputMap) parent).getSequencesStartingWith(keystroke, sequences);
        }

        return sequences;
    }


    public void clearSequences() {
        fSequenceMap.clear();
        fStartsWithMap.clear();
    }


    /**
     * Counts only sequences held at this level, not those of parent maps.
     */
    public int sequenceCount() {
        return fSequenceMap.size();
    }


    /**
     * The list is the key in both tables, so the same list must reach remove later for the two
     * tables to stay consistent; a repeated put replaces the action but does not index the
     * sequence twice.
     */
    private void put(final List<KeyStroke> ksList, final Object action) {
        fSequenceMap.put(ksList, action);

        final KeyStroke ks = ksList.iterator().next();

        List<List<KeyStroke>> list = fStartsWithMap.get(ks);

        if (list == null) {
            final List<List<KeyStroke>> newlist = new ArrayList<List<KeyStroke>>();
            fStartsWithMap.put(ks, newlist);
            newlist.add(ksList);

        } else if (!list.contains(ksList)) {
            list.add(ksList);
        }
    }


    /**
     * The index entry for a first keystroke is dropped once its list empties, so fStartsWithMap
     * never holds empty lists.
     */
    public void remove(final List<KeyStroke> ksList) {
        fSequenceMap.remove(ksList);

        final KeyStroke ks = ksList.iterator().next();
        
        final List<List<KeyStroke>> list = fStartsWithMap.get(ks);

        if (list != null && list.contains(ksList)) {
            list.remove(ksList);

            if (list.size() == 0) {
                fStartsWithMap.remove(ks);
            }
        }
    }


    /**
     * Clears the keystroke at each level whose value equals the given action, leaving levels bound
     * to other actions untouched.
     */
    private void deepRemove(KeyStroke keystroke, Object obj) {
        ExtendedInputMap inputMap = fInputMap;

        if (obj.equals(inputMap.get(keystroke))) {
            inputMap.remove(keystroke);
        }

        InputMap parent = inputMap.getParent();

        while (parent != null) {
            if (obj.equals(parent.get(keystroke))) {
                parent.remove(keystroke);
            }

            parent = parent.getParent();
        }
    }


    /**
     * Walks only the ExtendedInputMap part of the parent chain, since plain input maps hold no
     * sequences.
     */
    private void deepRemove(final List<KeyStroke> ksList, final Object action) {
        ExtendedInputMap inputMap = fInputMap;
        InputMap parent;

        while (inputMap != null) {
            if (action.equals(inputMap.getSequenceMapObject(ksList))) {
                inputMap.remove(ksList);
            }

            parent = inputMap.getParent();
            inputMap = (parent instanceof ExtendedInputMap) ? (ExtendedInputMap) parent : null;
        }
    }


    /**
     * Only the difference is applied: with old {A, B} and new {B, C}, A is removed and C added,
     * while B is left alone and so keeps any binding it already has.
     */
    public void keyBindingChanged(
        final String actionId,
        final String contextId,
        final List<KeyStrokeList> oldBindings,
        final List<KeyStrokeList> newBindings
        )
    {
        // first remove all the old bindings ...
        if (oldBindings != null && !oldBindings.isEmpty()) {
            final List<KeyStrokeList> bindingsToRemove = new LinkedList<KeyStrokeList>(oldBindings);

            if (newBindings != null) {
                bindingsToRemove.removeAll(newBindings);
            }

            for ( final KeyStrokeList binding : bindingsToRemove ) {
                final List<KeyStroke> keystrokeList = binding.getKeyStrokes();

                // Bindings without keystrokes have nothing to remove and are skipped.
                if (keystrokeList == null || keystrokeList.isEmpty()) {
                    continue;
                }

                if (binding.isMultiStroke()) {
                    assert keystrokeList.size() >= 2;
                    deepRemove(keystrokeList, actionId);

                } else {
                    assert keystrokeList.size() == 1;
                    deepRemove(keystrokeList.iterator().next(), actionId);
                }
            }
        }

        // Then add all of the new ones ...
        if (newBindings != null && !newBindings.isEmpty()) {
            final List<KeyStrokeList> bindingsToAdd = new LinkedList<KeyStrokeList>(newBindings);

            if (oldBindings != null) {
                bindingsToAdd.removeAll(oldBindings);
            }

            for (final KeyStrokeList binding : bindingsToAdd) {
                // New bindings are put only into this level, never into parents, so they override
                // inherited ones without changing them.
                if (!binding.isMultiStroke() && binding.getKeyStrokes().size() > 0) {
                    assert binding.getKeyStrokes().size() == 1;
                    fInputMap.put(binding.getKeyStrokes().iterator().next(), actionId);

                } else if (binding.isMultiStroke()) {
                    // The keystrokes are copied into a fresh array so the stored key does not
                    // share the binding's own list.
                    List<KeyStroke> keystrokesList = binding.getKeyStrokes();
                    KeyStroke keystrokes[] = new KeyStroke[keystrokesList.size()];
                    keystrokesList.toArray(keystrokes);

                    put(Arrays.asList(keystrokes), actionId);
                }
            }
        }
    }


    /**
     * Reads only this level's sequence table; deepRemove calls it on each map in the chain to
     * check which action that level holds.
     */
    public Object getSequenceMapObject(List<KeyStroke> keyStrokes)
    {
        return fSequenceMap.get(keyStrokes);
    }

}
