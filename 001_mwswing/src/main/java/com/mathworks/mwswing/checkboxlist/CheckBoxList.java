package com.mathworks.mwswing.checkboxlist;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.MouseInputAdapter;

/**
 * <code>CheckBoxList</code> is a list whose cells are shown as check boxes.
 * The items can be given as a <code>List</code> (toString() is called to
 * render each cell) or as a ListModel.
 **/
public class CheckBoxList extends MJList {

    /**
     * The public check methods call into this model without a null test, so they need a model to
     * be set.
     */
    private ListCheckModel fCheckModel;
    private ListCheckListener fCheckListener;

    public CheckBoxList() {
        init();
    }

    public CheckBoxList(List list) {
        // The list is copied into an array once. Later changes to the List are not seen, and each
        // element's toString gives its label.
        super(list.toArray());
        init();
    }

    public CheckBoxList(ListModel model) {
        super(model);
        init();
    }

    /**
     * This runs after the super constructor, so createCheckModel is sized from the model just set.
     * The no-argument form gives size 0.
     */
    private void init() {
        setCheckModel(createCheckModel());
        setCellRenderer(new CheckBoxListCellRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final MouseHandler mouseHandler = new MouseHandler();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addKeyListener(new KeyHandler());
    }

    /**
     * Subclasses may override this. It is called from the constructor, so an override runs before
     * the subclass's own fields are initialized.
     */
    protected ListCheckModel createCheckModel() {
        return new DefaultListCheckModel(getModel().getSize());
    }

    public ListCheckModel getCheckModel() {
        return fCheckModel;
    }

    /**
     * Set the check model. The list's check listener is removed from the old
     * model and added to the new model.
     *
     * @param model  The ListCheckModel to use with this list.
     */
    public void setCheckModel(ListCheckModel model) {
        // The listener is created once and reused, so it can be removed from the old model by
        // identity.
        if (fCheckListener == null) {
            fCheckListener = new ListCheckListener() {
                public void valueChanged(ListCheckEvent e) {
                    final int index = e.getIndex();
                    // Index -1 means the whole list changed and everything is repainted. Otherwise
                    // only that cell is repainted.
                    if (index == -1) {
                        repaint();
                    } else {
                        repaint(getCellBounds(index, index));
                    }
                }
            };
        }
        if (fCheckModel != null) {
            fCheckModel.removeListCheckListener(fCheckListener);
            // The owner is cleared so the old model no longer refers to this list.
            if (fCheckModel instanceof DefaultListCheckModel) {
                ((DefaultListCheckModel) fCheckModel).setOwner(null);
            }
        }
        fCheckModel = model;
        if (model != null) {
            model.addListCheckListener(fCheckListener);
            if (model instanceof DefaultListCheckModel) {
                ((DefaultListCheckModel) model).setOwner(this);
            }
        }
    }

    //=======================================================================
    //  Public methods
    //=======================================================================
    public void checkAll() {
        fCheckModel.checkAll();
    }

    /**
     * Checks the cell at <code>index</code>.
     *
     * @param index  The index of the element to check.
     */
    public void checkIndex(int index) {
        fCheckModel.checkIndex(index);
    }

    /**
     * Checks the cell whose object is <code>value</code>.
     *
     * @param value  The object to search for in the model.
     */
    public void checkValue(Object value) {
        // A value that is not in the model is ignored.
        final int index = indexOfValue(value);
        if (index != -1) {
            checkIndex(index);
        }
    }

    public void uncheckAll() {
        fCheckModel.uncheckAll();
    }

    /**
     * Unchecks the cell at <code>index</code>.
     *
     * @param index  The index of the element to uncheck.
     */
    public void uncheckIndex(int index) {
        fCheckModel.uncheckIndex(index);
    }

    /**
     * Unchecks the cell whose object is <code>value</code>.
     *
     * @param value  The object to search for in the model.
     */
    public final void uncheckValue(Object value) {
        final int index = indexOfValue(value);
        if (index != -1) {
            uncheckIndex(index);
        }
    }

    public int[] getCheckedIndicies() {
        return fCheckModel.getCheckedIndicies();
    }

    public List getCheckedValues() {
        final int[] checked = getCheckedIndicies();
        final List list = new ArrayList(checked.length);
        for (int i = 0; i < checked.length; i++) {
            list.add(getModel().getElementAt(checked[i]));
        }
        return list;
    }

    /**
     * Only DefaultListCheckModel keeps the check order. Any other model throws
     * UnsupportedOperationException.
     */
    public int[] getIndiciesInCheckedOrder() {
        if (fCheckModel instanceof DefaultListCheckModel) {
            return ((DefaultListCheckModel) fCheckModel).getIndiciesInCheckedOrder();
        }
        throw new UnsupportedOperationException("Requires a DefaultListCheckModel");
    }

    /**
     * @return A list of values in the order they were checked.
     */
    public List getValuesInCheckedOrder() {
        final int[] checked = getIndiciesInCheckedOrder();
        final List list = new ArrayList(checked.length);
        for (int i = 0; i < checked.length; i++) {
            list.add(getModel().getElementAt(checked[i]));
        }
        return list;
    }

    /**
     * Returns true if the cell at <code>index</code> is checked.
     *
     * @param index  The index of the element to check.
     * @return The checked state of the element.
     */
    public boolean isIndexChecked(int index) {
        return fCheckModel.isIndexChecked(index);
    }

    /**
     * Returns true if the cell whose object is <code>value</code> is checked.
     *
     * @param value  The object to check.
     * @return The checked state of the element.
     */
    public boolean isValueChecked(Object value) {
        final int index = indexOfValue(value);
        if (index != -1) {
            return isIndexChecked(index);
        }
        return false;
    }

    /**
     * @return The check all action.
     */
    public Action getCheckAllAction() {
        // Each call returns a new action instance.
        return new CheckAllAction();
    }

    /**
     * @return The uncheck all action.
     */
    public Action getUncheckAllAction() {
        return new UncheckAllAction();
    }

    private int indexOfValue(Object value) {
        final ListModel model = getModel();
        // DefaultListModel.indexOf matches by equals. Other models are searched by identity, so an
        // equal but distinct object is not found there.
        if (model instanceof DefaultListModel) {
            return ((DefaultListModel) model).indexOf(value);
        } else {
            final int n = model.getSize();
            for (int i = 0; i < n; i++) {
                if (model.getElementAt(i) == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    private class MouseHandler extends MouseInputAdapter {

        /**
         * This holds the cell under the last press, or -1. It stops a drag from toggling the
         * pressed cell a second time.
         */
        int iPressedIndex = -1;

        @Override
        public void mousePressed(MouseEvent e) {
            // locationToIndex returns the nearest cell, so a press below the last row acts on that
            // row. It returns -1 only for an empty list.
            final int index = locationToIndex(e.getPoint());
            if (index != -1) {
                iPressedIndex = index;
                // Button 1 toggles the cell. Any other button always unchecks it.
                if (e.getButton() == MouseEvent.BUTTON1) {
                    //
                    // Toggle this cell's check box
                    //
                    if (isIndexChecked(index)) {
                        uncheckIndex(index);
                    } else {
                        checkIndex(index);
                    }
                    // Shift-click fills gaps. For example, with 2 and 8 checked, shift-checking 5
                    // also checks 3, 4, 6 and 7. With no checked cell on one side, that side is
                    // left alone.
                    if (e.isShiftDown() && isIndexChecked(index)) {
                        int i;
                        //
                        // Check all items between the nearest checked item upwards
                        // and this index
                        //
                        i = index - 1;
                        while (i >= 0 && !isIndexChecked(i)) {
                            --i;
                        }
                        if (i >= 0) {
                            i++;
                            while (i < index) {
                                CheckBoxList.this.checkIndex(i);
                                ++i;
                            }
                        }
                        //
                        // ...and all items between this index and the nearest checked item
                        // downwards
                        //
                        final int limit = getModel().getSize();
                        i = index + 1;
                        while (i < limit && !isIndexChecked(i)) {
                            ++i;
                        }
                        if (i < limit) {
                            i = i - 1;
                            while (i > index) {
                                checkIndex(i);
                                --i;
                            }
                        }
                    }
                } else {
                    uncheckIndex(index);
                }
                repaint(getCellBounds(index, index));
            }
            // The press is consumed whether or not it landed on a cell.
            e.consume();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            iPressedIndex = -1;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            final int i = locationToIndex(e.getPoint());
            // While dragging, each newly entered cell is checked if button 1 is down, or unchecked
            // otherwise. The reset lets a drag back onto the pressed cell change it too.
            if (i != -1 && i != iPressedIndex) {
                iPressedIndex = -1;
                if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
                    if (!isIndexChecked(i)) {
                        checkIndex(i);
                    }
                } else {
                    uncheckIndex(i);
                }
                repaint(getCellBounds(i, i));
            }
            e.consume();
        }
    }

    private class KeyHandler extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            // Space toggles the selected cell. With no selection nothing happens, and single
            // selection mode means at most one cell is affected.
            if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                final int index = getSelectedIndex();
                if (index != -1) {
                    if (fCheckModel.isIndexChecked(index)) {
                        fCheckModel.uncheckIndex(index);
                    } else {
                        fCheckModel.checkIndex(index);
                    }
                }
            }
        }
    }

    /**
     * Action which checks all labels in the CheckBoxList.
     */
    private class CheckAllAction extends MJAbstractAction {

        CheckAllAction() {
            // The label comes from the "action.SelectAll" resource, while the component name is a
            // fixed string.
            super(MJUtilities.intlString("action.SelectAll")); //$NON-NLS-1$
            setComponentName("SelectAll"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            //
            // Check all entries.
            //
            checkAll();
        }
    }

    /**
     * Action which unchecks all labels in the CheckBoxList.
     */
    private class UncheckAllAction extends MJAbstractAction {

        UncheckAllAction() {
            super(MJUtilities.intlString("action.SelectNone")); //$NON-NLS-1$
            setComponentName("SelectNone"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            //
            // Uncheck all entries.
            //
            uncheckAll();
        }
    }
}
