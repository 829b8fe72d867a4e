package com.mathworks.mwswing.checkboxlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * This class represents the check model for a CheckBoxList.  It's used to keep track of
 * which indicies are checked and what order the checkboxes were checked in.
 */
public class DefaultListCheckModel implements ListCheckModel {
    /**
     * Each slot is either the shared NOT_CHECKED instance or an Integer holding that item's check
     * order. Size always tracks the owning list model's size.
     */
    private final List fCheckList;
    /**
     * Next order number to hand out. It only grows, except that checkAll() and uncheckAll() reset
     * it to 0, so a larger value means checked more recently.
     */
    private int fCheckOrder;  // represents the order that the checkboxes have been checked
    private int fCheckCount;  // this is the current number of checked items.  This is needed because
    // fCheckOrder can be bigger than this since items can be unchecked.
    private int fCheckLimit = Integer.MAX_VALUE;    // defaults to very large limit
    /**
     * Items whose order is above this value are reported by exceedsLimit(). Integer.MAX_VALUE
     * means nothing is over.
     */
    private int fOrderThreshold = Integer.MAX_VALUE;// defaults to very large threshold. 
    // (threshold = fCheckLimit highest order number)
    private int fLimitType = NO_LIMIT;
    private JList fOwner;
    protected EventListenerList fListenerList = new EventListenerList();
    private ListDataListener fDataListener;

    public static final int NO_LIMIT = 0;
    public static final int HARD_LIMIT = 1;
    public static final int SOFT_LIMIT = 2;

    /**
     * This object is returned for the order value when an index is not checked.
     */
    private static final Integer NOT_CHECKED = new Integer(-1);

    /**
     * Constructor for an *empty* model.
     */
    public DefaultListCheckModel() {
        this(0);
    }

    /**
     * This is the constructor for a model with no checked items.  You have to specify the
     * initial size so that the checkbox list matches the list it belongs to.
     *
     * @param initialSize Initial size of the model.  You normally get this from the size
     *                    of the ListModel that's being work with.
     */
    public DefaultListCheckModel(int initialSize) {
        fCheckList = new ArrayList(initialSize);

        // Pre-fill every row with NOT_CHECKED so that get(index) and set(index) work for every row
        // of the list.
        for (int i = 0; i < initialSize; i++) {
            fCheckList.add(NOT_CHECKED);
        }
    }

    /**
     * Set the JList that uses this check model.
     *
     * @param owner JList whose list model this check model tracks.
     */
    protected void setOwner(JList owner) {
        // Created once and reused, so the remove call below finds the same listener instance that
        // was added earlier.
        if (fDataListener == null) {
            fDataListener = new DataModelTracker();
        }

        if (fOwner != null) {
            fOwner.getModel().removeListDataListener(fDataListener);
        }

        fOwner = owner;

        if (fOwner != null) {
            owner.getModel().addListDataListener(fDataListener);
        }
    }

    /**
     * Check all of the items in the ListModel that back this model.  A ListCheckEvent is
     * fired after the check operation, and the changedIndex of the event is set to -1
     * to signify that all of the checkboxes has been changed.
     */
    public void checkAll() {
        // Orders restart at 0. With 5 items and a soft limit of 3, the items get orders 0 to 4 and
        // the threshold becomes 2, so the items with orders 3 and 4 exceed the limit.
        fCheckOrder = 0;

        fCheckCount = fCheckList.size();

        if (fCheckCount > fCheckLimit) {
            if (fLimitType == HARD_LIMIT) {
                // A hard limit checks only the first fCheckLimit rows, in index order.
                fCheckCount = fCheckLimit;
            } else {
                fOrderThreshold = fCheckLimit - 1;
            }
        }

        for (int i = 0; i < fCheckCount; i++) {
            fCheckList.set(i, new Integer(fCheckOrder++));
        }

        // Under a hard limit, rows past the first fCheckLimit are left unchecked.
        for (int i = fCheckCount; i < fCheckList.size(); i++) {
            fCheckList.set(i, NOT_CHECKED);
        }

        fireValueChanged(-1);
    }

    /**
     * Check a particular item in the ListModel.  When this method is called, a ListCheckEvent
     * is fired as well if the item was previously not checked.  The changedIndex of the event
     * is set to 'index'.
     *
     * @param index Index of the ListModel to check.
     */
    public void checkIndex(int index) {
        // if this is a hard limit and we're already at the limit, then bail out
        if (fLimitType == HARD_LIMIT && fCheckCount >= fCheckLimit) {
            // can't check any more
            return;
        }

        // True when the index was already checked. In that case it gets a fresh order number, but
        // the count is unchanged and no event is fired.
        boolean wasChecked = fCheckList.get(index) != NOT_CHECKED;

        fCheckList.set(index, new Integer(fCheckOrder++));

        if (!wasChecked) {
            fCheckCount++;

            // The count was exactly at the limit before this check. When it was already over, the
            // new item gets the highest order and lands above the existing threshold, so only its
            // own row needs repainting.
            if (fLimitType == SOFT_LIMIT && fCheckCount - 1 == fCheckLimit) {
                // if we were at the threshold before, then this check item *will* take us
                // over the threshold, so recompute the new threshold and check every
                // item in the model (threshold values could change)
                updateThreshold();
                fireValueChanged(-1);
            } else {
                fireValueChanged(index);
            }
        }
    }

    /**
     * Uncheck all of the items in the ListModel that back this model.  A ListCheckEvent is
     * fired after the check operation, and the changedIndex of the event is set to -1
     * to signify that all of the checkboxes has been changed.
     */
    public void uncheckAll() {
        fCheckOrder = 0;
        fCheckCount = 0;
        fOrderThreshold = Integer.MAX_VALUE;

        int size = fCheckList.size();

        for (int i = 0; i < size; i++) {
            fCheckList.set(i, NOT_CHECKED);
        }

        fireValueChanged(-1);
    }

    /**
     * Uncheck a particular index in the ListModel that backs this model.  A ListCheckEvent
     * is fired after the uncheck operation if the item was previously checked.  The changedIndex
     * of the event is set to 'index'.
     *
     * @param index Index to uncheck.
     */
    public void uncheckIndex(int index) {
        // Identity test against the shared constant, as everywhere else.
        if (fCheckList.get(index) == NOT_CHECKED) {
            // item already uncheck, so get outta here
            return;
        }

        fCheckCount--;

        int checkOrder = ((Integer) fCheckList.get(index)).intValue();
        fCheckList.set(index, NOT_CHECKED);

        // if this is a soft limit, and we actually drop below the threshold, then
        // we need to refresh everything
        if (fLimitType == SOFT_LIMIT && checkOrder <= fOrderThreshold) {
            // 1) update fOrderThreshold based on this change
            // 2) make sure all checkboxes are updated
            updateThreshold();
            fireValueChanged(-1);
        } else {
            fireValueChanged(index);
        }
    }

    /**
     * Returned in ascending index order. The scan stops as soon as fCheckCount checked slots have
     * been found.
     */
    public int[] getCheckedIndicies() {
        int[] ret = new int[fCheckCount];
        int idx = 0;

        for (int i = 0; ((idx < fCheckCount) && (i < fCheckList.size())); i++) {
            if (fCheckList.get(i) != NOT_CHECKED) {
                ret[idx++] = i;
            }
        }

        return ret;
    }

    public int[] getIndiciesInCheckedOrder() {
        List checkedIndicies = getCheckedDataInOrder();
        int[] indicies = new int[checkedIndicies.size()];

        for (int i = 0; i < indicies.length; i++) {
            indicies[i] = ((SortableData) checkedIndicies.get(i)).iIndex;
        }

        return indicies;
    }

    public int getCheckedCount() {
        return fCheckCount;
    }

    public boolean isIndexChecked(int index) {
        return fCheckList.get(index) != NOT_CHECKED;
    }

    public boolean exceedsLimit(int index) {
        Integer order = (Integer) fCheckList.get(index);

        // Only soft limits report excess. Hard limits never let the count exceed the limit.
        return order != NOT_CHECKED &&
                fLimitType == SOFT_LIMIT &&
                fCheckLimit < Integer.MAX_VALUE &&
                order.intValue() > fOrderThreshold;
    }

    public void setCheckLimit(int limit, int type) {
        fCheckLimit = limit;
        fLimitType = type;

        // Hard and no-limit types leave fOrderThreshold as it is and fire no event.
        if (fLimitType == SOFT_LIMIT) {
            // if we're switching to soft limit, then we need to update the threshold
            // and fire an event so each check box can figure out if it's over the
            // threshold or not
            updateThreshold();
            fireValueChanged(-1);
        }
    }

    public void addListCheckListener(ListCheckListener l) {
        fListenerList.add(ListCheckListener.class, l);
    }

    public void removeListCheckListener(ListCheckListener l) {
        fListenerList.remove(ListCheckListener.class, l);
    }

    public ListCheckListener[] getListCheckListeners() {
        return fListenerList.getListeners(ListCheckListener.class);
    }

    /**
     * EventListenerList stores pairs of listener class and listener. Walking from the end notifies
     * the most recently added listener first. One event is created lazily and shared by all
     * listeners.
     */
    protected void fireValueChanged(int changedIndex) {
        Object[] listeners = fListenerList.getListenerList();
        ListCheckEvent evt = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListCheckListener.class) {
                if (evt == null) {
                    evt = new ListCheckEvent(this, changedIndex);
                }

                ((ListCheckListener) listeners[i + 1]).valueChanged(evt);
            }
        }
    }

    /**
     * Update the threshold based on the check limit, ordering, etc.
     */
    private void updateThreshold() {
        if (fCheckCount <= fCheckLimit) {
            // maximum threshold if we're below the limit
            fOrderThreshold = Integer.MAX_VALUE;
        } else {
            // must be at a soft limit.  We set the threshold based on the order value
            // of the last checked item we want to display, which is at index 'fCheckLimit-1'.
            // (Remember the indicies are zero based so there's a subtle off-by-one here...)
            fOrderThreshold = ((SortableData) getCheckedDataInOrder().get(fCheckLimit - 1)).iOrder;
        }
    }

    /**
     * Get all of the checked indicies in a sorted order based on the order they were checked.
     *
     * @return List<SortableData> which is sorted based on check order (least recently
     *         checked items to most recent).
     */
    private List getCheckedDataInOrder() {
        List checkedDetails = new ArrayList();
        Integer order;

        int size = fCheckList.size();

        for (int i = 0; i < size; i++) {
            order = (Integer) fCheckList.get(i);

            if (order != NOT_CHECKED) {
                checkedDetails.add(new SortableData(i, order.intValue()));
            }
        }

        // Sorts oldest check first, using SortableData.compareTo.
        Collections.sort(checkedDetails);

        return checkedDetails;
    }

    class DataModelTracker implements ListDataListener {
        /**
         * Inserting in ascending order shifts later entries up, so each entry stays aligned with
         * its row. No check event is fired.
         */
        public void intervalAdded(ListDataEvent evt) {
            for (int i = evt.getIndex0(); i <= evt.getIndex1(); i++) {
                fCheckList.add(i, NOT_CHECKED);
            }
        }

        public void intervalRemoved(ListDataEvent evt) {
            // Remove entries in *descending* order so the remaining indices stay valid.
            for (int i = evt.getIndex1(); i >= evt.getIndex0(); i--) {
                if (fCheckList.remove(i) != NOT_CHECKED) {
                    fCheckCount--;
                }
            }

            updateThreshold();
        }

        /**
         * Any content change discards every check, whatever range the event covers. The order is
         * kept, the threshold is reset, and no event is fired.
         */
        public void contentsChanged(ListDataEvent evt) {
            fCheckList.clear();
            fCheckCount = 0;
            fOrderThreshold = Integer.MAX_VALUE;

            ListModel model = (ListModel) evt.getSource();

            int size = model.getSize();

            for (int i = 0; i < size; i++) {
                fCheckList.add(NOT_CHECKED);
            }
        }
    }

    /**
     * Inner class that holds both the selected index and the order in which the checkbox was
     * checked.
     */
    private class SortableData implements Comparable {
        final int iIndex;
        final int iOrder;

        SortableData(int index, int order) {
            iIndex = index;
            iOrder = order;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof SortableData) && (iOrder == ((SortableData) obj).iOrder);
        }

        public int compareTo(Object obj) {
            if (!(obj instanceof SortableData)) {
                return 0;
            }

            SortableData other = (SortableData) obj;

            // Orders are never negative, so this subtraction cannot overflow.
            return iOrder - other.iOrder;
        }
    }
}
