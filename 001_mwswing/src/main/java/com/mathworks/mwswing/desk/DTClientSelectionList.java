/*
 * Shows DTClient items as a check-box list for choosing which clients to act on. The constructor
 * sizes the visible rows from the client count and pre-checks the given clients. The check limit
 * and the checked count both go through the list's DefaultListCheckModel. A custom renderer adds
 * the full title as a tooltip.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.checkboxlist.CheckBoxList;
import com.mathworks.mwswing.checkboxlist.CheckBoxListCellRenderer;
import com.mathworks.mwswing.checkboxlist.DefaultListCheckModel;

import java.awt.Component;
import java.util.List;

import javax.swing.JList;

class DTClientSelectionList extends CheckBoxList {

    DTClientSelectionList(List clients, List checkedClients) {
        super(clients);
        
        this.setCellRenderer(new CustomRenderer());
        final int size = clients.size();
        // Clamps the visible rows to the range 5 to 20: 3 clients give 5 rows, 12 give 12, and 30
        // give 20, scrolling the rest.
        setVisibleRowCount((size < 5 ? 5 : size > 20 ? 20 : size));
        // A null list leaves every client unchecked.
        if (checkedClients != null) {
            final int toCheck = checkedClients.size();
            for (int i = 0; i < toCheck; i++) {
                checkValue(checkedClients.get(i));
            }
        }
    }

    /**
     * Casts the check model, so it assumes the list still uses a DefaultListCheckModel.
     */
    void setCheckLimit(int limit) {
        ((DefaultListCheckModel) getCheckModel()).setCheckLimit(limit,
                                                                2);
    }

    int getCheckedCount() {
        return ((DefaultListCheckModel) getCheckModel()).getCheckedCount();
    }

    /* Custom renderer to set tooltip text to the client's title */
    private static class CustomRenderer extends CheckBoxListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            final Component component = super.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);
            // Every list value must be a DTClient, or this cast throws ClassCastException while
            // painting.
            final DTClient client = (DTClient) value;
            final String clientText = client.toString();
            final String title = client.getTitle();
            // When the text equals the title, no tooltip is set here.
            if (!clientText.equals(title)) {
                //if the displayed text differs from the title, show the
                //whole title in the tooltip
                setToolTipText(title);
            }
            return component;
        }
    }

}
