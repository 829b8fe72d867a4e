package com.mathworks.mwswing;

import com.mathworks.mwswing.plaf.PlafUtils;
import com.sun.java.swing.plaf.windows.WindowsBorders;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Default renderer for lists and combo boxes.
 */
public class MDefaultCellRenderer extends BasicComboBoxRenderer
{
    public static final Border WINDOWS_WIDE_BORDER = new EmptyBorder(1, 4, 1, 4);
    /**
     * The dashed border's color comes from a fresh MJList's foreground, read once at class load.
     * Its 1-pixel line plus 3 pixels of padding gives 4 pixels per side, matching the horizontal
     * inset of WINDOWS_WIDE_BORDER.
     */
    public static final Border WIDE_DASHED_BORDER = BorderFactory.createCompoundBorder(new WindowsBorders.DashedBorder(new MJList().getForeground()), new EmptyBorder(0, 3, 0, 3));

    public MDefaultCellRenderer()
    {
        setBorder(WINDOWS_WIDE_BORDER);
    }

    /**
     * Return a component that has been configured to display the specified value. That is, it's isDisplayable() method should return
     * true. Components should NOT be inserted into a Container. Throwing an exception from this method will cause painting problems.
     * The list and index parameters let code using the cell renderer determine how this component will be rendered
     *
     * @param list The list we're painting
     * @param value The value returned by list.getModel().getElementAt(index)
     * @param index The cells index
     * @param isSelected Set if the specified cell is selected
     * @param cellHasFocus Set if the specified cell has the focus
     * @return The component used to draw the specified cell.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // This runs after super so the border chosen here is the one painted.
        correctComboBoxBorder(index, isSelected, component);
        return component;
    }

    /**
     * Under the Windows look and feel, uses a dashed border for the selected value shown
     * in the combo box itself (index -1) and the wide empty border otherwise.
     */
    private static void correctComboBoxBorder(int index, boolean isSelected, Component panel)
    {
        if(PlafUtils.isWindowsLookAndFeel())
        {
            if(panel instanceof JComponent)
            {
                final JComponent jc;
                jc = (JComponent) panel;
              // Index -1 is the combo box's own display area rather than a popup row.
              if ( index == -1 && isSelected ){
                jc.setBorder(WIDE_DASHED_BORDER);
              } else
                jc.setBorder(WINDOWS_WIDE_BORDER);
            }
        }
    }
}
