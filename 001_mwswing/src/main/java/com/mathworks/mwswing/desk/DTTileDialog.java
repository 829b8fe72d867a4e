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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class handles the dialog for choosing which occupants to use for which
 * tiled locations.
 * 
 */
class DTTileDialog
{
    /**
     * Builds the tile dialog. setVisible blocks until it closes, since option-pane dialogs are
     * modal, so the chosen option can be read right afterwards.
     */
    static void show(final DTDocumentContainer container,
                     List occupants,
                     List selectedOccupants)
    {
        // Create a ClientSelectionList to allow the user to pick which
        // occupants to arrange and appropriately position them.
        final DTClientSelectionList clientList =
            new DTClientSelectionList(occupants, selectedOccupants);

        // Add a scrollPane containing the list.
       final MJPanel optionPanel = new MJPanel(new BorderLayout());
        MJScrollPane scrollPane = new MJScrollPane(clientList);
        scrollPane.getHorizontalScrollBar().setFocusable(false);
        scrollPane.getVerticalScrollBar().setFocusable(false);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        optionPanel.add(scrollPane, BorderLayout.CENTER);

        // Only the first selected occupant is scrolled to. An occupant missing from occupants gives
        // index -1 and causes no scroll.
        if (selectedOccupants != null && selectedOccupants.size() > 0)
        {
            // Take the first selected item and make sure it is on screen by
            // scrolling down
            int selectedIndex =
                occupants.indexOf(selectedOccupants.get(0));
            if (selectedIndex >= clientList.getVisibleRowCount())
            {
                clientList.ensureIndexIsVisible(selectedIndex);
            }
        }

        // Create buttons.
        final MJPanel mainButtons = new MJPanel(new MGridLayout(0, 1, 0, 12, MGridLayout.VARIABLE_ROW_HEIGHTS));
        mainButtons.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));

        MJPanel allNoneButtons = new MJPanel(new MGridLayout(0, 1, 0, 3, MGridLayout.VARIABLE_ROW_HEIGHTS));
        MJButton selectAllButton = new MJButton(clientList.getCheckAllAction());
        selectAllButton.setName("SelectAllButton");
        allNoneButtons.add(selectAllButton);
        MJButton selectNoneButton = new MJButton(clientList.getUncheckAllAction());
        selectNoneButton.setName("ClearAllButton");
        allNoneButtons.add(selectNoneButton);
        mainButtons.add(allNoneButtons);

        // Create additional buttons for configuring the tiles, this is
        // integrated inside the selection panel to allow easy mapping between
        // occupants and tiles.
        Dimension initialTileDimension = container.getTiledDimension();
        // With no current tiling the dialog starts at 1x1, which allows one checked occupant.
        if (initialTileDimension == null)
            initialTileDimension = new Dimension(1, 1);
        // At most one occupant per tile can be checked; for example, 3 columns by 2 rows allows 6.
        clientList.setCheckLimit(initialTileDimension.width *
                                 initialTileDimension.height);
        MJPanel dimensionButtons = new MJPanel(new MGridLayout(0, 2, 4, 3, MGridLayout.VARIABLE_COLUMN_WIDTHS | MGridLayout.VARIABLE_ROW_HEIGHTS));
        JLabel columnsLabel = new MJLabel(container.getDesktop().
                                    getString("label.Columns"));
        columnsLabel.setName("ColumnsLabel");
        dimensionButtons.add(columnsLabel);
        // Both spinners run from 1 to 24, so the check limit stays between 1 and 576.
        final MJSpinner columnSpinner =
            new MJSpinner(new SpinnerNumberModel(initialTileDimension.width,
                                                1,
                                                24,
                                                1));
        columnSpinner.setName("ColumnSpinner");
        columnsLabel.setLabelFor(columnSpinner);
        dimensionButtons.add(columnSpinner);
        JLabel rowsLabel = new MJLabel(container.getDesktop().
                                    getString("label.Rows"));
        rowsLabel.setName("RowsLabel");
        dimensionButtons.add(rowsLabel);
        final MJSpinner rowSpinner =
            new MJSpinner(new SpinnerNumberModel(initialTileDimension.height,
                                                1,
                                                24,
                                                1));
        rowSpinner.setName("RowSpinner");
        rowsLabel.setLabelFor(rowSpinner);
        ChangeListener spinnerListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent ev)
            {
                // Either spinner recomputes the limit from both. The number models hold Integers
                // because they were built from ints.
                clientList.setCheckLimit(((Integer)columnSpinner.getValue()).intValue() *
                                        ((Integer)rowSpinner.getValue()).intValue());
            }
        };
        columnSpinner.addChangeListener(spinnerListener);
        rowSpinner.addChangeListener(spinnerListener);
        dimensionButtons.add(rowSpinner);
        JLabel gridButtonLabel = new MJLabel(container.getDesktop().
                                    getString("label.Grid"));
        gridButtonLabel.setName("GridLabel");
        dimensionButtons.add(gridButtonLabel);
        final JButton gridButton =
            new MJButton(new ImageIcon(DTTileDialog.class.
                                        getResource("resources/tile.gif")));
        gridButton.setName("GridButton");
        gridButtonLabel.setLabelFor(gridButton);
        InputMap inputMap = gridButton.getInputMap();
        // Up and Down get an action name with no action behind it, which overrides any inherited
        // focused binding for those keys on this button.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "No Action");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "No Action");
        // The change listener fires on every model change, such as arming or rollover. Only a
        // press opens the picker, and an installed handler blocks a second picker.
        gridButton.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent ev)
            {
                // If the escape handler has been installed, we're already in
                // the process of displaying.
                if (sEscapeHandler != null)
                    return;

                JButton button = (JButton)ev.getSource();
                if (button.getModel().isPressed())
                {
                    // Create a dimension picker and display it below the button.
                    MJDimensionPicker picker = new MJDimensionPicker();
                    // The picker starts out showing how many occupants are already checked.
                    picker.setOccupancy(clientList.getCheckedCount());
                    picker.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent picked)
                        {
                            MJDimensionPicker picker =
                                (MJDimensionPicker)picked.getSource();
                            Dimension d = picker.getSelectedSize();
                            // Setting the spinners fires the spinner listener, so the check limit
                            // follows the picked size.
                            columnSpinner.setValue(d.width);
                            rowSpinner.setValue(d.height);
                        }
                    });
                    picker.setAutoGrowEnabled(true);
                    picker.show(button, 0, button.getHeight());

                    // While the picker is active, we need to handle the Escape
                    // key so it will close the picker rather than the dialog.
                    sEscapeHandler = new EscapeHandler(picker);
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().
                        addKeyEventDispatcher(sEscapeHandler);

                    // Remove the escape key handler when the picker goes away.
                    SwingUtilities.windowForComponent(picker).addWindowListener(
                        new WindowAdapter()
                        {
                            public void windowClosed(WindowEvent ev)
                            {
                                // The handler is removed and cleared before the button is
                                // released. The release fires stateChanged again, which then sees
                                // no press and does nothing.
                                KeyboardFocusManager.getCurrentKeyboardFocusManager().
                                    removeKeyEventDispatcher(sEscapeHandler);
                                sEscapeHandler = null;

                                // Release the button once the picker has closed.
                                gridButton.getModel().setPressed(false);

                                // The listener removes itself so that listeners do not pile up on
                                // the picker window.
                                ev.getWindow().removeWindowListener(this);
                            }
                        });
                }
            }
        });
        dimensionButtons.add(gridButton);

        // Add subpanels to the main option panel.
        mainButtons.add(dimensionButtons);
        optionPanel.add(mainButtons, BorderLayout.EAST);

        // Create the button labels.
        String[] buttonLabels = {
            container.getDesktop().getString("button.TileSelected"),
            MJUtilities.intlString("dialog.MJOptionPane.Cancel")
        };

        // Create the actual option pane.
        MJOptionPane optionPane =
            new MJOptionPane(optionPanel,
                             JOptionPane.PLAIN_MESSAGE,
                             JOptionPane.OK_CANCEL_OPTION,
                             null,
                             buttonLabels,
                             buttonLabels[0]);
        JDialog dialog =
            optionPane.createDialog(container,
                            container.getDesktop().
                            getString("title.Tile"));

        // Focus the list when the dialog becomes visible.
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent ev)
            {
                clientList.requestFocusInWindow();
            }
        });

        // Display the dialog and arrange the contents if the tile button was pressed.
        dialog.setVisible(true);
        // The option value is compared by identity with the first label. Cancel or closing the
        // window gives any other value, and then nothing is arranged.
        if (optionPane.getValue() == buttonLabels[0])
        {
            Dimension d =
                new Dimension(((Integer)columnSpinner.getValue()).intValue(),
                              ((Integer)rowSpinner.getValue()).intValue());
            // A 1x1 grid uses arrangement MAXIMIZED, any other grid arrangement TILED.
            container.setArrangement(
                ((d.width == 1) && (d.height == 1)) ? Desktop.MAXIMIZED
                                                    : Desktop.TILED,
                d, true, false, clientList.getValuesInCheckedOrder());
        }
    }

    /**
     * By listening for key events and notifying the dimension picker
     * when Escape is pressed, we ensure that it will be closed first.
     */
    static class EscapeHandler implements KeyEventDispatcher
    {
        /**
         * Installed for the lifetime of one picker, so Escape closes the picker instead of
         * cancelling the dialog.
         */
        EscapeHandler(MJDimensionPicker picker)
        {
            iPicker = picker;
        }

        public boolean dispatchKeyEvent(KeyEvent ev)
        {
            if (ev.getKeyCode() == KeyEvent.VK_ESCAPE)
            {
                iPicker.close();
                // Returning true consumes Escape for every component while the handler is
                // installed, so the dialog never sees it.
                return true;
            }

            return false;
        }

        MJDimensionPicker iPicker;
    }

    static KeyEventDispatcher sEscapeHandler;
}
