package com.mathworks.mwswing.checkboxlist;

import com.mathworks.mwswing.MJCheckBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Check box cell renderer for a {@link CheckBoxList}.
 */
public class CheckBoxListCellRenderer extends MJCheckBox implements ListCellRenderer {

    /**
     * This is stored on each render so hasFocus can report focus for the selected cell only.
     */
    private boolean iIsCellSelected;
    private CheckBoxList iList;

    /**
     * Return a component that has been configured to display the specified
     * value.
     *
     * @param list         A list to display {@link JList}.
     * @param value        The value returned by<code>list.getModel().getElementAt(index)</code>.
     * @param index        The cell index.
     * @param isSelected   <code>true</code> if the specified cell is selected.
     * @param cellHasFocus <code>true</code> if the specified cell has the focus.
     * @return The {@link Component} that has been configured.
     */
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        // The cast means this renderer works only with a CheckBoxList. Any other JList throws
        // ClassCastException.
        iList = (CheckBoxList) list;
        iIsCellSelected = isSelected;
        setBackground(list.getBackground());
        setForeground(list.getForeground());
        // value must not be null.
        setText(value.toString());
        setSelected(iList.isIndexChecked(index));
        final ListCheckModel model = iList.getCheckModel();
        // Cells past the DefaultListCheckModel limit render disabled. With any other model, cells
        // are always enabled.
        final boolean enabled = !(model instanceof DefaultListCheckModel)
                                || !((DefaultListCheckModel) model).exceedsLimit(index);
        setEnabled(enabled);
        return this;
    }

    /**
     * Return the preferred size, with the height fitted to the font.
     *
     * @return preferred dimensions.
     */
    public Dimension getPreferredSize() {
        final Dimension size = super.getPreferredSize();
        final FontMetrics fontMetrics = getFontMetrics(getFont());
        // The height ignores the check box's own height. For example, ascent 12 plus descent 3
        // plus 2 gives 17 pixels.
        size.height = fontMetrics.getAscent() + fontMetrics.getDescent() + 2;
        return size;
    }

    public boolean hasFocus() {
        // This is false before the first render, and true only while the list owns focus and the
        // rendered cell is selected.
        return iList !=null && iList.isFocusOwner() && iIsCellSelected;
    }

    /**
     * The real focus state: Component.isFocusOwner returns hasFocus, and removeNotify would then
     * take the focus away from the list whenever the list removes its renderer after painting.
     */
    public boolean isFocusOwner() {
        return super.hasFocus();
    }
}
