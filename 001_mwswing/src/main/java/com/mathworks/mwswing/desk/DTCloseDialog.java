/*
 * Asks the user which desktop clients to close and then starts closing the chosen ones. A
 * DTClientSelectionList is placed in a scroll pane, with a column of Select All and Clear All
 * buttons beside it. The panel is shown in an option pane dialog with Close Selected and Cancel
 * choices. The chosen option is read once setVisible returns. Only when Close Selected was picked
 * are the checked clients handed to a DTCloseTransaction, which queries and closes them.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

class DTCloseDialog {

    /**
     * The clients list supplies the rows in order. The checkedClients list may be null or empty,
     * in which case nothing is pre-checked and no scrolling is done.
     */
    static void show(Desktop desktop,
                     Component parent,
                     List clients,
                     List checkedClients) {
        JPanel panel;
        final DTClientSelectionList dtClientSelectionList =
                new DTClientSelectionList(clients, checkedClients);
        panel = new MJPanel(new BorderLayout());
        final JScrollPane scroll = new MJScrollPane(dtClientSelectionList);
        // Keeps keyboard focus off the scroll bars, so Tab moves only between the list and the
        // buttons.
        scroll.getHorizontalScrollBar().setFocusable(false);
        scroll.getVerticalScrollBar().setFocusable(false);
        scroll.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        panel.add(scroll, BorderLayout.CENTER);

        //Scroll the first checked client into view
        if (checkedClients != null && checkedClients.size() > 0) {
            // If the first checked client is not in clients, indexOf returns -1 and the check
            // below skips scrolling.
            final int index = clients.indexOf(checkedClients.get(0));
            // Rows below the visible row count start hidden and need scrolling. For example, with
            // 5 visible rows, index 7 is scrolled into view, while index 3 is already shown.
            if (index >= dtClientSelectionList.getVisibleRowCount()) {
                dtClientSelectionList.ensureIndexIsVisible(index);
            }
        }

        JPanel buttonPanel = new MJPanel(
                new MGridLayout(0,
                                1,
                                0,
                                3,
                                MGridLayout.VARIABLE_ROW_HEIGHTS));
        // Adds a 6-pixel empty border on the left, separating the buttons from the list.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,
                                                              6,
                                                              0,
                                                              0));

        // The buttons use the list's own check-all and uncheck-all actions, so they change the
        // same check model the dialog later reads.
        JButton jbutton = new MJButton(dtClientSelectionList.getCheckAllAction());
        jbutton.setName("SelectAllButton");
        buttonPanel.add(jbutton);
        jbutton = new MJButton(dtClientSelectionList.getUncheckAllAction());
        jbutton.setName("ClearAllButton");
        buttonPanel.add(jbutton);
        panel.add(buttonPanel, BorderLayout.EAST);

        //Ask the user which clients to close
        String[] options = new String[]{desktop.getString("button.CloseSelected"),
                MJUtilities.intlString("dialog.MJOptionPane.Cancel")};
        // options[0], Close Selected, is the initial choice.
        MJOptionPane pane = new MJOptionPane(panel,
                                             MJOptionPane.PLAIN_MESSAGE,
                                             MJOptionPane.OK_CANCEL_OPTION,
                                             null,
                                             options,
                                             options[0]);
        final JDialog dialog = pane.createDialog(parent,
                                                  desktop.getString("title.Close"));
        // Once the dialog opens, focus moves to the list, so keyboard selection starts there and
        // not on a button.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                dtClientSelectionList.requestFocusInWindow();
            }
        });
        dialog.setVisible(true);

        // Compares by identity against the option string itself. Cancel, or closing the window,
        // yields some other value, so no transaction is started.
        if (pane.getValue() == options[0]) {
            new DTCloseTransaction(dtClientSelectionList.getCheckedValues()).start();
        }
    }

}
