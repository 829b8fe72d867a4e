package com.mathworks.mwswing.desk;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of clients (or groups) that tells its listeners when an item is added or removed.
 * Only add and remove are reported.
 */
class DTNotifyingList<T> extends ArrayList<T>
{
    /**
     * Told of every reported change; the index is the item's position after an add and before a
     * remove.
     */
    interface Listener<T>
    {
        void clientAdded(T item, int index);

        void clientRemoved(T item, int index);
    }

    private final List<Listener<T>> fListeners = new ArrayList<Listener<T>>();

    void addListener(Listener<T> listener)
    {
        if (!fListeners.contains(listener))
            fListeners.add(listener);
    }

    void removeListener(Listener<T> listener)
    {
        fListeners.remove(listener);
    }

    @Override
    public boolean add(T item)
    {
        add(size(), item);
        return true;
    }

    @Override
    public void add(int index, T item)
    {
        super.add(index, item);
        for (Listener<T> listener : listeners())
            listener.clientAdded(item, index);
    }

    @Override
    public T remove(int index)
    {
        T item = super.remove(index);
        for (Listener<T> listener : listeners())
            listener.clientRemoved(item, index);
        return item;
    }

    @Override
    public boolean remove(Object item)
    {
        int index = indexOf(item);
        if (index == -1)
            return false;
        remove(index);
        return true;
    }

    /** A copy, so a listener may remove itself while being told. */
    private List<Listener<T>> listeners()
    {
        return new ArrayList<Listener<T>>(fListeners);
    }
}
