package com.mathworks.mwswing.checkboxlist;

/**
 * The check state of the items of a {@link CheckBoxList}, by index.
 */
public interface ListCheckModel {

    void checkAll();

    void checkIndex(int index);

    void uncheckAll();

    void uncheckIndex(int index);

    /**
     * @return the checked indices in ascending order.
     */
    int[] getCheckedIndicies();

    boolean isIndexChecked(int index);

    void addListCheckListener(ListCheckListener l);

    void removeListCheckListener(ListCheckListener l);
}
