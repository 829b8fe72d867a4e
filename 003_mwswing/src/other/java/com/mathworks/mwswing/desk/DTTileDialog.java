/*
 * Builds and runs a modal dialog that lets the user check which clients to tile and choose a
 * column-by-row grid, then applies the result to the document container. The product of the two
 * spinner values caps how many list entries may be checked, and the drop-down grid picker writes
 * its choice back into those spinners. While a picker popup is open, the static sEscapeHandler
 * holds a key dispatcher that closes it on Escape; the picker window's close handler removes it
 * again. Only when the first option button is chosen are the grid size and the checked clients, in
 * check order, passed to setArrangement.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Provide a modal dialog for selecting which clients to tile
class DTTileDialog
{
    /**
     * Non-null only while a dimension picker popup is open; the tile button listener uses it to
     * refuse a second picker, and the picker window's close handler resets it.
     */
    static KeyEventDispatcher sEscapeHandler;

    /**
     * Blocks until the modal dialog closes; checkedClients may be null or empty, in which case the
     * list opens with its default scroll position.
     */
    static void show(
        final DTDocumentContainer dc, List clients, List checkedClients)
    {
        final DTClientSelectionList docList =
            new DTClientSelectionList(clients, checkedClients);

        MJPanel panel = new MJPanel(new BorderLayout());

        MJScrollPane scrollPane = new MJScrollPane(docList);
        // Non-focusable scroll bars keep keyboard focus traversal on the list and buttons.
        scrollPane.getHorizontalScrollBar().setFocusable(false);
        scrollPane.getVerticalScrollBar().setFocusable(false);
        scrollPane.setHorizontalScrollBarPolicy(
            MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(
            MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        panel.add(scrollPane, BorderLayout.CENTER);

        // Scrolls only when the first checked client lies past the initially visible rows, e.g.
        // index 10 with 8 visible rows; a client missing from clients gives index -1 and no
        // scroll.
        if (checkedClients != null && checkedClients.size() > 0) {
            int index = clients.indexOf(checkedClients.get(0));
            if (index >= docList.getVisibleRowCount()) {
                docList.ensureIndexIsVisible(index);
            }
        }

        JPanel optionsPanel = new MJPanel(
            new MGridLayout(0, 1, 0, 12, 131072));
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));

        // The SelectAll/UnselectAll buttons
        JPanel checkButtonPanel = new MJPanel(
            new MGridLayout(0, 1, 0, 3, 131072));

        JButton button = new MJButton(docList.getCheckAllAction());
        button.setName("SelectAllButton");
        checkButtonPanel.add(button);

        button = new MJButton(docList.getUncheckAllAction());
        button.setName("ClearAllButton");
        checkButtonPanel.add(button);

        optionsPanel.add(checkButtonPanel);

        // A container with no tiled dimension starts the dialog at a 1 by 1 grid, so at most one
        // client can be checked.
        Dimension di = dc.getTiledDimension();
        if (di == null)
            di = new Dimension(1, 1);

        // The check limit is columns times rows, e.g. a 3 by 2 grid allows 6 checked clients.
        docList.setCheckLimit(di.width * di.height);

        // The column/row spinner box
        final JPanel tilePanel = new MJPanel(
            new MGridLayout(0, 2, 4, 3, 196608));

        final JLabel columnsLabel = new MJLabel(
            Desktop.sRes.getString("label.Columns"));
        columnsLabel.setName("ColumnsLabel");
        tilePanel.add(columnsLabel);
        // The initial width must lie within 1 to 24, as SpinnerNumberModel rejects a starting
        // value outside its bounds.
        final JSpinner columnSpinner =
            new MJSpinner(new SpinnerNumberModel(di.width, 1, 24, 1));
        columnSpinner.setName("ColumnSpinner");
        columnsLabel.setLabelFor(columnSpinner);
        tilePanel.add(columnSpinner);

        final JLabel rowsLabel = new MJLabel(
            Desktop.sRes.getString("label.Rows"));
        rowsLabel.setName("RowsLabel");
        tilePanel.add(rowsLabel);
        final JSpinner rowSpinner =
            new MJSpinner(new SpinnerNumberModel(di.height, 1, 24, 1));
        rowSpinner.setName("RowSpinner");
        rowsLabel.setLabelFor(rowSpinner);

        // Recomputes the limit on any spinner change, including values set by the grid picker
        // below.
        ChangeListener spinnerListener = new ChangeListener () {
            public void stateChanged(ChangeEvent evt)
            {
                docList.setCheckLimit(
                    ((Integer)columnSpinner.getValue()).intValue() *
                    ((Integer)rowSpinner.getValue()).intValue());
            }
        };

        columnSpinner.addChangeListener(spinnerListener);
        rowSpinner.addChangeListener(spinnerListener);

        // The button drop-down for finer control over the grid size
        tilePanel.add(rowSpinner);
        JLabel tileLabel = new MJLabel(Desktop.sRes.getString("label.Grid"));
        tileLabel.setName("GridLabel");
        tilePanel.add(tileLabel);

        final JButton tileButton = new MJButton(new ImageIcon(
            DTTileDialog.class.getResource("resources/tile.gif")));
        tileButton.setName("GridButton");
        tileLabel.setLabelFor(tileButton);

        InputMap im = tileButton.getInputMap();
        // Remove the keyboard action from the up and down keys so they will
        // increment and decrement the spinner.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "No Action");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "No Action");

        // Listens to button model changes rather than actions, so the picker opens as soon as the
        // button is pressed.
        tileButton.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                if (sEscapeHandler != null)
                    return;

                final JButton self = (JButton)e.getSource();

                // Model changes also fire for rollover and arming, so only the pressed state opens
                // a picker.
                if (self.getModel().isPressed()) {
                    final MJDimensionPicker dp = new MJDimensionPicker();
                    // The picker is told how many clients are already checked.
                    dp.setOccupancy(docList.getCheckedCount());
                    // Setting the spinners here fires spinnerListener, so a picked 4 by 3 grid
                    // raises the check limit to 12.
                    dp.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e2)
                        {
                            Dimension size =
                                ((MJDimensionPicker)e2.getSource())
                                    .getSelectedSize();
                            columnSpinner.setValue(new Integer(size.width));
                            rowSpinner.setValue(new Integer(size.height));
                        }
                    });
                    dp.setAutoGrowEnabled(true);
                    // Shows the picker just below the button.
                    dp.show(self, 0, self.getHeight());

                    // A global dispatcher lets Escape close the picker no matter which component
                    // has focus.
                    sEscapeHandler = new EscapeHandler(dp);
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().
                        addKeyEventDispatcher(sEscapeHandler);

                    SwingUtilities.windowForComponent(dp).addWindowListener(
                        new WindowAdapter() {
                            // Runs once per picker: it unregisters the dispatcher and clears the
                            // static before releasing the button. The release then fires
                            // stateChanged with the button no longer pressed, so no new picker
                            // opens; finally the listener removes itself.
                            public void windowClosed(WindowEvent e)
                            {
                                KeyboardFocusManager.
                                    getCurrentKeyboardFocusManager().
                                        removeKeyEventDispatcher(
                                            sEscapeHandler);
                                sEscapeHandler = null;
                                self.getModel().setPressed(false);
                                e.getWindow().removeWindowListener(this);
                            }
                        });
                }
            }
        });

        tilePanel.add(tileButton);
        optionsPanel.add(tilePanel);

        panel.add(optionsPanel, BorderLayout.EAST);

        // The first label is later compared by identity with the pane's value to detect the tile
        // choice.
        String[] opts =
        {
            Desktop.sRes.getString("button.TileSelected"),
            MJUtilities.intlString("dialog.MJOptionPane.Cancel")
        };
        JOptionPane pane = new MJOptionPane(
            panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
            opts, opts[0]);
        JDialog dialog = pane.createDialog(dc, Desktop.sRes.getString(
            "title.Tile"));
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // Give the list focus so we get arrow keys instead of
                // in the spinners.
                docList.requestFocusInWindow();
            }
        });
        // The dialog is modal, so this call returns only after it has closed.
        dialog.setVisible(true);

        // Cancel or closing the window leaves a value other than opts[0], and nothing is changed.
        if (pane.getValue() == opts[0]) {
            Dimension size = new Dimension(
                ((Integer)columnSpinner.getValue()).intValue(),
                    ((Integer)rowSpinner.getValue()).intValue());
            // Passes 1 as the first argument for a 1 by 1 grid and 2 otherwise, with the clients
            // in the order they were checked.
            dc.setArrangement(
                size.width == 1 && size.height == 1
                    ? 1 : 2, size, true,
                        false, docList.getValuesInCheckedOrder());
        }
    }

    /**
     * Returning true for Escape tells the focus manager the event is handled, so it is not
     * dispatched further; every other key returns false and is delivered normally.
     */
    static class EscapeHandler implements KeyEventDispatcher {
        MJDimensionPicker picker;

        EscapeHandler(MJDimensionPicker picker) {
            this.picker = picker;
        }

        public boolean dispatchKeyEvent(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                picker.close();
                return true;
            }
            return false;
        }
    }
}
