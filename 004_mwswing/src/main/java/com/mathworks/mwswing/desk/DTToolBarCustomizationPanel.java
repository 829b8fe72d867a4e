/*
 * Builds a panel that edits the toolbar layouts held in a DTToolBarRegistry. A horizontal strip of
 * proxy labels mirrors the order of the chosen toolbar's visible items. A three-column table lists
 * every item of its tool set, with a check for each item on the bar. Checking or unchecking a row
 * inserts or removes a proxy, and removing a proxy unchecks its row, so the table and strip stay
 * in step. Edits stay local: saveModifications turns the strip into a DTToolBarConfiguration kept
 * in a per-key map while it differs from the registered one, selectToolBar saves before switching,
 * and only applyModifications hands the map to each key's registrant.
 */
package com.mathworks.mwswing.desk;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.MoveIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJScrollStrip;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.border.FocusBorderFactory;
import com.mathworks.mwswing.table.AccessibleTextProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Allows the user to customize the tool bar layouts (types of controls,
 * relative locations).
 * <p/>
 * The panel does not contain OK, Apply and Cancel buttons.
 */
@SuppressWarnings("serial")
public class DTToolBarCustomizationPanel extends MJPanel {
    /**
     * Constructs a tool bar customization panel for the given tool bar registry.
     *
     * @param registry Defines the toolbars to customize.
     */
    public DTToolBarCustomizationPanel(DTToolBarRegistry registry) {
        // Delegates with no desktop, so getResourceString later passes null as the desktop
        // argument of Desktop.getString.
        this(registry, null);
    }

    /**
     * Constructs a tool bar customization panel for the given tool bar registry
     * and associated desktop.
     *
     * @param registry Defines the toolbars to customize.
     * @param desktop  Desktop used to look up resource strings, may be null.
     */
    public DTToolBarCustomizationPanel(DTToolBarRegistry registry, Desktop desktop) {
        // Data associated with customizing the toolbars
        fRegistry = registry;
        // fDesktop is read only by getResourceString, which supplies the accessible names, labels
        // and tooltips created here and in the action classes.
        fDesktop = desktop;

        // If there is more than one toolbar, create a selector.
        List keys = fRegistry.getKeys();
        // The selector is built only for two or more toolbars; with one or none, fToolBarCombo
        // stays null, and both the form layout below and selectToolBar check for that before
        // touching it.
        if (keys.size() > 1) {
            // Create an entry containing the label and key for each entry
            ToolBarEntry[] entries = new ToolBarEntry[keys.size()];
            // Entries are filled in registry key order, so combo index i always holds
            // getKeys().get(i); selectToolBar relies on this when it calls setSelectedIndex with
            // indexOf(key).
            int idx = 0;
            for (Object key : keys) {
                entries[idx] = new ToolBarEntry((String) key, fRegistry.getLabel((String) key));
                idx++;
            }

            // Build the selector
            fToolBarCombo = new MJComboBox(entries);
            fToolBarCombo.setName("ToolBarComboBox");
            fToolBarCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // When selectToolBar itself moves the combo, this listener fires again, but
                    // fSelectedToolBarKey already equals the new key by then, so the nested
                    // selectToolBar call passes its guard without doing anything.
                    selectToolBar(((ToolBarEntry) fToolBarCombo.getSelectedItem()).iKey);
                }
            });
        }

        // Create the representation of the current toolbar
        // layout. This is done by creating 'proxy' controls to represent
        // the controls.
        fToolBarProxy = new ToolBarProxy();
        fToolBarProxy.setName("ToolBarProxy");
        fToolBarProxy.addLayoutListener(new DTComponentBar.LayoutListener() {
            public void componentMoved(DTComponentBar bar, Component comp, int oldIdx, int newIdx) {
                // A drag within the strip changes item order, so both the Restore Default state
                // and the move buttons, which depend on the selected item's index, must be
                // recomputed.
                updateRestoreDefaultAction();
                fToolBarProxy.updateSelectionDependentActions();
            }
        });
        fToolBarProxy.addContainerListener(new ContainerListener() {
            public void componentAdded(ContainerEvent evt) {
                // Defer the update until the pending events have been processed.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        updateRestoreDefaultAction();
                    }
                });
            }

            // Removal updates the Restore Default state at once; getConfiguration then reads the
            // strip without the removed proxy.
            public void componentRemoved(ContainerEvent evt) {
                updateRestoreDefaultAction();
            }
        });

        /*
       * We need to prevent the layout of the scroll pane from showing the
       * horizontal scroll bar. For this reason, we have overridden the
       * getPreferredSize method to specify a zero width.
       */
        fProxyScroller = new MJScrollStrip(SwingConstants.HORIZONTAL, fToolBarProxy) {
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // With a preferred width of zero, the width comes from the growing form column
                // rather than from the proxies, so a long toolbar scrolls inside the strip instead
                // of widening the panel.
                size.width = 0;
                return size;
            }
        };
        fProxyScroller.setName("ProxyScrollStrip");
        fProxyScroller.setScrollOnMouseOver(true);
        fProxyScroller.setBorder(FocusBorderFactory.create());

        // One forwarder is shared by the buttons that add it; when such a button gains focus while
        // its action is disabled, focus jumps to the next component in the traversal order.
        FocusForwarder focusForwarder = new FocusForwarder();

        // Create the buttons
        Box buttonBox = Box.createHorizontalBox();
        // Buttons come in three groups separated by 10-pixel struts: the four move buttons, then
        // Add Separator and Remove, then Restore Default, with 3-pixel struts inside a group.
        buttonBox.add(createActionButton(fMoveToBeginAction));
        buttonBox.add(Box.createHorizontalStrut(3));
        JButton tempButton = createActionButton(fMoveToLeftAction);
        tempButton.addFocusListener(focusForwarder);
        buttonBox.add(tempButton);
        buttonBox.add(Box.createHorizontalStrut(3));
        tempButton = createActionButton(fMoveToRightAction);
        tempButton.addFocusListener(focusForwarder);
        buttonBox.add(tempButton);
        buttonBox.add(Box.createHorizontalStrut(3));
        tempButton = createActionButton(fMoveToEndAction);
        tempButton.addFocusListener(focusForwarder);
        buttonBox.add(tempButton);

        buttonBox.add(Box.createHorizontalStrut(10));
        tempButton = createActionButton(fAddSeparatorAction);
        tempButton.addFocusListener(focusForwarder);
        buttonBox.add(tempButton);
        buttonBox.add(Box.createHorizontalStrut(3));
        tempButton = createActionButton(fRemoveAction);
        tempButton.addFocusListener(focusForwarder);
        // No proxy is selected yet, so Remove starts disabled; afterwards
        // updateSelectionDependentActions enables or disables the action, and the button follows
        // the action's enabled property.
        tempButton.setEnabled(false);
        buttonBox.add(tempButton);

        buttonBox.add(Box.createHorizontalStrut(10));
        tempButton = createActionButton(fRestoreDefaultAction);
        tempButton.addFocusListener(focusForwarder);
        buttonBox.add(tempButton);

        // Create a table for the control items.
        fItemTable = new MJTable(new ItemTableModel()) {
            public Dimension getPreferredScrollableViewportSize() {
                // TOTAL_COLUMN_WIDTH is 32 + 24 + 100 = 156 pixels, and the height shows ten rows,
                // for example 170 pixels when icons raise the row height to 17.
                return new Dimension(TOTAL_COLUMN_WIDTH, 10 * getRowHeight());
            }

            // Override prepareRenderer to render cells without selection
            // highlighting; focus is shown only on the check column.
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                // Every renderer gets isSelected false, so rows are never painted in selection
                // colors; the only cue is the focus indication, which appears solely in the check
                // column of the selected row while the table owns focus.
                boolean hasFocus = hasFocus() && column == CHECK_COLUMN && isCellSelected(row, column);
                return renderer.getTableCellRendererComponent(this, getModel().getValueAt(row, column), false, hasFocus, row, column);
            }
        };
        // Taken before any toolbar is shown, so each selectToolBar starts its height calculation
        // from the table's own row height rather than from a height enlarged for an earlier
        // toolbar's icons.
        fDefaultTableRowHeight = fItemTable.getRowHeight();
        // The table's text provider makes a screen reader announce each row as its label together
        // with its checked state.
        fItemTable.getAccessibleContext().setAccessibleName(getResourceString("description.ToolbarControlTable"));
        fItemTable.setAccessibleTextProvider(createAccessibilityTextProvider());
        fItemTable.setName("ToolBarItemTable");
        // There is no header; getColumnName returns null for every column anyway.
        fItemTable.setTableHeader(null);
        fItemTable.setShowGrid(false);
        fItemTable.setColumnSelectionAllowed(false);
        fItemTable.setRowSelectionAllowed(true);
        // Only one row can be selected, and that row is the one Space toggles.
        fItemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Eliminate keyboard handling of left and right arrows,
        // transfer focus on tab, let space toggle state
        InputMap inputMap = fItemTable.getInputMap(JComponent.WHEN_FOCUSED);
        // Only the WHEN_FOCUSED bindings of the table are changed; if the table provides no such
        // map, none of the Tab, arrow or Space handling below is installed.
        if (inputMap != null) {
            // Tab leaves the table for the component after it in the focus cycle root's traversal
            // policy, instead of moving from cell to cell.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "TransferFocus");
            fItemTable.getActionMap().put("TransferFocus", new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    Container ancestor = getFocusCycleRootAncestor();
                    Component next = ancestor.getFocusTraversalPolicy().getComponentAfter(ancestor, fItemTable);
                    next.requestFocusInWindow();
                }
            });

            // Plain, Ctrl and Shift Left/Right are bound to an enabled empty action, so the table
            // consumes them; the panel's ancestor bindings that change the strip selection
            // therefore do not act while the table has focus, whereas Alt+Left/Right are left
            // unbound here and still reach the panel's move actions.
            final String doNothing = "DoNothing";
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), doNothing);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), doNothing);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK), doNothing);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), doNothing);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK), doNothing);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK), doNothing);
            fItemTable.getActionMap().put(doNothing, new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                }
            });

            // Space flips the check of the selected row through the model, so setValueAt also
            // inserts or removes the matching proxy in the strip.
            final String toggleAction = "ToggleAction";
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), toggleAction);
            fItemTable.getActionMap().put(toggleAction, new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    // With no selected row (-1) Space does nothing.
                    int row = fItemTable.getSelectedRow();
                    if (row != -1) {
                        TableModel model = fItemTable.getModel();
                        model.setValueAt(!((Boolean) model.getValueAt(row, CHECK_COLUMN)).booleanValue(), row, CHECK_COLUMN);
                    }
                }
            });
        }

        /*
       * Clicking in any column besides the first is the same as clicking
       * exactly on the checkbox. To this end, we add our own listener here.
       */
        fItemTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int col = fItemTable.columnAtPoint(e.getPoint());
                // Only presses in the icon or label column (index above 0) are handled here;
                // presses on the check column are left to the table's own Boolean editor, so a
                // click there is not toggled twice.
                if (col > CHECK_COLUMN) {
                    int row = fItemTable.rowAtPoint(e.getPoint());
                    // rowAtPoint gives -1 for a press below the last row, which is ignored.
                    if (row >= 0) {
                        TableModel model = fItemTable.getModel();
                        model.setValueAt(!((Boolean) model.getValueAt(row, CHECK_COLUMN)).booleanValue(), row, CHECK_COLUMN);
                    }
                }
            }
        });

        fItemTable.addFocusListener(new FocusListener() {
            // Selecting row 0 on focus gain when there is no lead selection gives Space a row to
            // act on straight away.
            public void focusGained(FocusEvent e) {
                // Select first item if no item is selected
                if (fItemTable.getSelectionModel().getLeadSelectionIndex() == -1) {
                    fItemTable.changeSelection(0, 0, false, false);
                }
            }

            public void focusLost(FocusEvent e) {
            }
        });

        JScrollPane scroller = new MJScrollPane(fItemTable);
        scroller.setName("TableScrollPane");
        // The viewport shares the table background, so the empty area below the last row looks
        // like part of the table.
        scroller.getViewport().setBackground(fItemTable.getBackground());

        // Layout the panel
        String layout2 = fToolBarCombo != null ? "p 4dlu " : "";
        // With a combo the rows are p 4dlu p 3dlu p 6dlu fill:p:grow, seven rows for combo, gap,
        // strip, gap, buttons, gap and table; without it the first two are dropped, leaving five.
        // Only the table row grows.
        String layout1 = layout2 + "p 3dlu p 6dlu fill:p:grow";
        // Three columns: labels, a 3dlu gap, and a growing content column that holds the combo,
        // strip, buttons and table.
        setLayout(new FormLayout("p 3dlu d:grow", layout1));
        CellConstraints cc = new CellConstraints();
        // row advances by 2 to skip each gap row: with a combo the strip lands in row 3, buttons
        // in 5 and the table in 7; without one they land in rows 1, 3 and 5.
        int row = 1;
        JLabel label;
        if (fToolBarCombo != null) {
            label = new MJLabel(getResourceString("label.Toolbar") + ":");
            label.setLabelFor(fToolBarCombo);
            add(label, cc.xy(1, row));
            add(fToolBarCombo, cc.xy(3, row));
            row += 2;
        }
        label = new MJLabel(getResourceString("label.Layout") + ":");
        add(label, cc.xy(1, row));
        add(fProxyScroller, cc.xy(3, row));
        row += 2;
        add(buttonBox, cc.xy(3, row));
        row += 2;
        label = new MJLabel(getResourceString("label.Controls") + ":");
        // The Controls label is pinned to the top left of its cell so it stays beside the first
        // table row while the table row stretches.
        add(label, cc.xy(1, row, CellConstraints.LEFT, CellConstraints.TOP));
        add(scroller, cc.xy(3, row));

        // Configure keyboard handling for the toolbar proxy.
        Action selectFirstAction = new SelectFirstAction();
        // Plain Left/Right move the strip selection by one, Ctrl+Left/Right jump to the ends,
        // Alt+Left/Right move the selected proxy by one, Alt+Ctrl+Left/Right move it to an end,
        // and Delete removes it.
        Action selectPreviousAction = new SelectPreviousAction();
        Action selectNextAction = new SelectNextAction();
        Action selectLastAction = new SelectLastAction();
        // The InputMap and ActionMap entries are keyed by each action's ACTION_COMMAND_KEY string,
        // so both maps must use the same value for every action.
        inputMap = new InputMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK), selectFirstAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), selectPreviousAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), selectNextAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), selectLastAction.getValue(Action.ACTION_COMMAND_KEY));

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK), fMoveToLeftAction.getValue(Action.ACTION_COMMAND_KEY));
        // ALT_DOWN_MASK and CTRL_DOWN_MASK are separate bits, so adding them yields the same mask
        // as OR-ing them.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK), fMoveToBeginAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK), fMoveToRightAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK), fMoveToEndAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), fRemoveAction.getValue(Action.ACTION_COMMAND_KEY));

        // The same map object serves as the panel's ancestor map and as the strip's focused map,
        // so these keys work when the strip itself has focus and when any other descendant has it,
        // unless that descendant consumes the key first, as the table does for the plain arrows.
        setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
        fToolBarProxy.setInputMap(JComponent.WHEN_FOCUSED, inputMap);

        // Swing resolves a focused binding in the focused component's own ActionMap and an
        // ancestor binding in the ancestor's ActionMap, which is why every action is registered
        // both here and on the strip below. Add Separator and Restore Default have no key binding.
        ActionMap actionMap = getActionMap();
        actionMap.put(selectFirstAction.getValue(Action.ACTION_COMMAND_KEY), selectFirstAction);
        actionMap.put(selectPreviousAction.getValue(Action.ACTION_COMMAND_KEY), selectPreviousAction);
        actionMap.put(selectNextAction.getValue(Action.ACTION_COMMAND_KEY), selectNextAction);
        actionMap.put(selectLastAction.getValue(Action.ACTION_COMMAND_KEY), selectLastAction);
        actionMap.put(fMoveToLeftAction.getValue(Action.ACTION_COMMAND_KEY), fMoveToLeftAction);
        actionMap.put(fMoveToBeginAction.getValue(Action.ACTION_COMMAND_KEY), fMoveToBeginAction);
        actionMap.put(fMoveToRightAction.getValue(Action.ACTION_COMMAND_KEY), fMoveToRightAction);
        actionMap.put(fMoveToEndAction.getValue(Action.ACTION_COMMAND_KEY), fMoveToEndAction);
        actionMap.put(fRemoveAction.getValue(Action.ACTION_COMMAND_KEY), fRemoveAction);

        actionMap = fToolBarProxy.getActionMap();
        actionMap.put(selectFirstAction.getValue(Action.ACTION_COMMAND_KEY), selectFirstAction);
        actionMap.put(selectPreviousAction.getValue(Action.ACTION_COMMAND_KEY), selectPreviousAction);
        actionMap.put(selectNextAction.getValue(Action.ACTION_COMMAND_KEY), selectNextAction);
        actionMap.put(selectLastAction.getValue(Action.ACTION_COMMAND_KEY), selectLastAction);
        actionMap.put(fMoveToLeftAction.getValue(Action.ACTION_COMMAND_KEY), fMoveToLeftAction);
        actionMap.put(fMoveToBeginAction.getValue(Action.ACTION_COMMAND_KEY), fMoveToBeginAction);
        actionMap.put(fMoveToRightAction.getValue(Action.ACTION_COMMAND_KEY), fMoveToRightAction);
        actionMap.put(fMoveToEndAction.getValue(Action.ACTION_COMMAND_KEY), fMoveToEndAction);
        actionMap.put(fRemoveAction.getValue(Action.ACTION_COMMAND_KEY), fRemoveAction);
    }

    //-----------------------------------------------------------------------------
    private AccessibleTextProvider createAccessibilityTextProvider() {
        // Each row is described by the resource pattern for its check state, formatted with the
        // row's label as argument 0.
        return new AccessibleTextProvider() {
            public String getAccessibleText(int row, int col) {
                String name = (String) fItemTable.getValueAt(row, LABEL_COLUMN);
                boolean isChecked = ((Boolean) fItemTable.getValueAt(row, CHECK_COLUMN)).booleanValue();
                return MessageFormat.format(getResourceString(isChecked ? "text.checked" : "text.notChecked"), name);
            }
        };
    }

    //-----------------------------------------------------------------------------
    private static JButton createActionButton(Action action) {
        // MJButton takes its text, icon, tooltip and enabled state from the action.
        JButton button = new MJButton(action);
        // Icon-only actions, created with a null name, get a narrow 2-pixel left and right margin;
        // Restore Default has text and keeps the default margins.
        if (button.getText() == null) {
            Insets insets = button.getMargin();
            insets.left = 2;
            insets.right = 2;
            button.setMargin(insets);
        }
        // The accessible name comes from the action's short description, because icon-only buttons
        // have no text to announce.
        button.getAccessibleContext().setAccessibleName((String) action.getValue(Action.SHORT_DESCRIPTION));
        return button;
    }

    //-----------------------------------------------------------------------------
    private String getResourceString(String key) {
        // Resource strings are resolved through the static Desktop.getString with the possibly
        // null desktop passed to the constructor.
        return Desktop.getString(fDesktop, key);
    }

    //-----------------------------------------------------------------------------

    /**
     * Display the tool bar with the given key for editing.
     *
     * @param key Toolbar key.
     */
    public void selectToolBar(String key) {
        // Runs for a null key or a key other than the one shown; re-selecting the shown key does
        // nothing, which keeps the strip's unsaved edits. saveModifications must run before
        // fSelectedToolBarKey changes, so the outgoing toolbar's strip is recorded under its own
        // key.
        if ((key != null && !key.equals(fSelectedToolBarKey)) || key == null) {

            // If the current state has been modified, preserve the change
            saveModifications();

            // Find information associated with the specified key
            DTToolBarInfo info = key == null ? null : fRegistry.getToolBarInfo(key);
            // A null or unknown key falls back to the first registered toolbar. With an empty
            // registry, Add Separator and Restore Default are disabled and the method returns,
            // leaving the previous key and the strip unchanged.
            if (info == null) {
                // If there are no toolbars to edit, disable the Add Separator and
                // Restore Defaults buttons.
                if (fRegistry.getKeys().isEmpty()) {
                    fAddSeparatorAction.setEnabled(false);
                    fRestoreDefaultAction.setEnabled(false);
                    return;
                } else {
                    // There is at least one toolbar, use the first one
                    fAddSeparatorAction.setEnabled(true);
                    // Add Separator is re-enabled first because an earlier call with an empty
                    // registry may have disabled it.
                    key = fRegistry.getKeys().get(0);
                    info = fRegistry.getToolBarInfo(key);
                }
            }
            // Set before the table, strip and combo are updated, so the combo listener's nested
            // selectToolBar call sees this key and stops at the guard.
            fSelectedToolBarKey = key;

            // Get the current toolbar configuration
            DTToolBarConfiguration config = fModifiedConfigMap.get(key);
            // Precedence is: pending edit from the modified map, then the registry's stored
            // configuration, then the tool set's default. Returning to a toolbar therefore shows
            // its unapplied edits.
            if (config == null) {
                config = fRegistry.getToolBarConfiguration(key);
            }
            if (config == null) {
                config = info.getDefaultConfig();
            }

            // Update the table model
            fItemTable.setModel(new ItemTableModel(info.getToolSet(), config));

            /*
             * Align the rows and icons. For this to work properly, we must
             * change the row height if the icons are larger than the default
             * row height. Obviously, we first must determine the max icon
             * heights.
             */
            int rowHeight = fDefaultTableRowHeight;
            // Row height is the largest icon height + 1 and icon column width the largest icon
            // width + 5, never below the defaults. Example: default row height 16, icons 16x16 and
            // 24x20: rowHeight = max(16, 17, 21) = 21 and columnWidth = max(24, 21, 29) = 29.
            int columnWidth = ICON_COLUMN_WIDTH;
            DTToolSet set = info.getToolSet();
            for (String item : set.getKeys()) {
                Icon icon = set.getIcon(item);
                if (icon.getIconHeight() + 1 > rowHeight) {
                    rowHeight = icon.getIconHeight() + 1;
                }
                if (icon.getIconWidth() + 5 > columnWidth) {
                    columnWidth = icon.getIconWidth() + 5;
                }
            }
            // JTable by default rebuilds its columns when the model is replaced, so the fixed
            // check width and the computed icon width are reapplied after each setModel; capping
            // the maximum keeps extra width for the label column.
            TableColumn checkColumn = fItemTable.getColumnModel().getColumn(CHECK_COLUMN);
            checkColumn.setPreferredWidth(CHECK_COLUMN_WIDTH);
            checkColumn.setMaxWidth(CHECK_COLUMN_WIDTH);
            TableColumn iconColumn = fItemTable.getColumnModel().getColumn(ICON_COLUMN);
            iconColumn.setPreferredWidth(columnWidth);
            iconColumn.setMaxWidth(columnWidth);
            fItemTable.setRowHeight(rowHeight);

            // Update the toolbar proxy
            fToolBarProxy.setConfiguration(info.getToolSet(), config);

            // Make sure the combo is properly set. 
            // This is required when this method is called directly
            // by the client.
            if (fToolBarCombo != null) {
                // ToolBarEntry is compared by its key; the index from the registry's key order is
                // valid for the combo because both share that order.
                if (!key.equals(((ToolBarEntry) fToolBarCombo.getSelectedItem()).iKey)) {
                    int index = fRegistry.getKeys().indexOf(key);
                    fToolBarCombo.setSelectedIndex(index);
                }
            }

            // Initialize the Restore Default button
            fRestoreDefaultAction.setEnabled(!config.equals(info.getDefaultConfig()));
        }
    }

    //-----------------------------------------------------------------------------

    /**
     * Indicates whether a change has been made to any toolbar customization.
     *
     * @return <code>true</code> if at least one toolbar has been modified.
     */
    public boolean hasModifications() {
        // Pending edits in the proxy are recorded first, so the answer includes the toolbar
        // currently shown. An entry stays in the map until it is applied or discarded, or until
        // its toolbar matches the registered configuration again.
        saveModifications();
        // The map is only non-empty while at least one toolbar's layout differs from its
        // registered configuration.
        return !fModifiedConfigMap.isEmpty();
    }

    //-----------------------------------------------------------------------------

    /**
     * Apply any modifications to the tool bar registry.
     */
    public void applyModifications() {
        // hasModifications also records the shown toolbar, so edits made since the last switch are
        // included.
        if (hasModifications()) {
            // Each edited layout goes to the registrant responsible for its own key, so toolbars
            // from different registrants are updated independently.
            for (Map.Entry<String, DTToolBarConfiguration> entry : fModifiedConfigMap.entrySet()) {
                fRegistry.getRegistrant(entry.getKey()).updateToolBars(entry.getKey(), entry.getValue());
            }
            // Clearing afterwards makes a second apply without new edits send nothing.
            fModifiedConfigMap.clear();
        }
    }

    //-----------------------------------------------------------------------------

    /**
     * Discard any modifications to the tool bar registry.
     */
    public void discardModifications() {
        // Pending edits for every toolbar are dropped, including those saved when the user
        // switched away from them.
        fModifiedConfigMap.clear();
    }

    //-----------------------------------------------------------------------------
    /*
     * Restores the factory configuration of the selected toolbar.
     */
    private void restoreDefault() {
        // fSelectedToolBarKey stays null only when no toolbar has been shown, for example with an
        // empty registry.
        if (fSelectedToolBarKey == null) {
            return;
        }
        DTToolBarInfo info = fRegistry.getToolBarInfo(fSelectedToolBarKey);
        // The strip and the table are both reset to the default, so they stay in agreement without
        // going through setValueAt.
        fToolBarProxy.setConfiguration(info.getToolSet(), info.getDefaultConfig());
        ((ItemTableModel) fItemTable.getModel()).setConfiguration(info.getDefaultConfig());
        // Disabled directly because the strip now matches the default; the deferred updates queued
        // by the re-added proxies reach the same result.
        fRestoreDefaultAction.setEnabled(false);
    }

    //-----------------------------------------------------------------------------
    void updateRestoreDefaultAction() {
        // Compares the layout rebuilt from the strip with the selected toolbar's default; it
        // expects fSelectedToolBarKey to name a registered toolbar.
        fRestoreDefaultAction.setEnabled(!fToolBarProxy.getConfiguration().equals(fRegistry.getToolBarInfo(fSelectedToolBarKey).getDefaultConfig()));
    }

    //-----------------------------------------------------------------------------
    /*
     * Records the current configuration if it differs from the registered one.
     */
    private void saveModifications() {
        // Nothing is recorded before a toolbar has been shown.
        if (fSelectedToolBarKey != null) {
            DTToolBarConfiguration registeredConfig = fRegistry.getToolBarConfiguration(fSelectedToolBarKey);
            DTToolBarConfiguration config = fToolBarProxy.getConfiguration();
            // By the equals contract, a missing registered configuration (null) never matches, so
            // the shown layout is then recorded.
            if (!config.equals(registeredConfig)) {
                fModifiedConfigMap.put(fSelectedToolBarKey, config);
            } else {
                // Undoing edits back to the registered layout removes the entry, so
                // hasModifications can become false again.
                fModifiedConfigMap.remove(fSelectedToolBarKey);
            }
        }
    }

    //===========================================================================
    private static final String TOOL_SET_KEY = "ToolSetKey";
    /**
     * TOOL_SET_KEY names the client property that tags each proxy with its tool set key;
     * FACTORY_DEFAULT_SEPARATOR_KEY is the key used for separators in visible-key lists, and it
     * never enters the hidden list.
     */
    private static final String FACTORY_DEFAULT_SEPARATOR_KEY = "Tool Bar Separator Key";

    // Components
    private DTToolBarRegistry fRegistry;
    /**
     * Supplies the keys, labels, tool sets, stored and default configurations, and the registrants
     * that receive applied edits.
     */
    private Desktop fDesktop;
    private String fSelectedToolBarKey;
    /**
     * Toolbar key to unapplied layout; an entry exists only while that layout differed from the
     * registered one at the last save.
     */
    private HashMap<String, DTToolBarConfiguration> fModifiedConfigMap = new HashMap<String, DTToolBarConfiguration>();

    /**
     * Null when the registry had fewer than two toolbars at construction time.
     */
    private JComboBox fToolBarCombo;

    // Object that represents the current toolbar with each component being represented
    // by a proxy label.
    private ToolBarProxy fToolBarProxy;
    /**
     * Wraps the strip, scrolls it horizontally and paints its focus border.
     */
    private MJScrollStrip fProxyScroller;

    // Table of available controls displaying the control icon.
    private MJTable fItemTable;
    /**
     * Base row height restored whenever selectToolBar recomputes heights.
     */
    private int fDefaultTableRowHeight;

    // Actions
    private Action fMoveToBeginAction = new MoveToBeginAction();
    /**
     * Action fields are initialized before the constructor body runs, so the buttons and key
     * bindings built there can use them.
     */
    private Action fMoveToLeftAction = new MoveToLeftAction();
    private Action fMoveToRightAction = new MoveToRightAction();
    private Action fMoveToEndAction = new MoveToEndAction();
    private Action fAddSeparatorAction = new AddSeparatorAction();
    private Action fRemoveAction = new RemoveAction();
    private Action fRestoreDefaultAction = new RestoreDefaultAction();

    //-----------------------------------------------------------------------------

    private class ToolBarEntry {
        /**
         * Combo item: the combo displays the label through toString, while selection logic
         * compares only the key.
         */
        final String iKey;
        final String iLabel;

        ToolBarEntry(String key, String label) {
            iKey = key;
            iLabel = label;
        }

        public boolean equals(Object o) {
            return o instanceof ToolBarEntry && iKey.equals(((ToolBarEntry) o).iKey);
        }

        public int hashCode() {
            return iKey.hashCode();
        }

        public String toString() {
            return iLabel;
        }
    }

    //-----------------------------------------------------------------------------

    private class ToolBarProxy extends DTComponentBar implements Accessible {
        /**
         * iToolSet is the tool set of the shown toolbar, set by setConfiguration; iSelectedItem is
         * the selected proxy or null; iPreferredHeight stays null until the first
         * setConfiguration.
         */
        DTToolSet iToolSet;
        JComponent iSelectedItem;
        Integer iPreferredHeight;

        ToolBarProxy() {
            super(SwingConstants.HORIZONTAL);
            // Focusable so its WHEN_FOCUSED key bindings can fire.
            setFocusable(true);
            addFocusListener(new FocusListener() {
                // The focus border belongs to the scroller, not to this bar, so the scroller is
                // repainted on every focus change.
                public void focusGained(FocusEvent e) {
                    fProxyScroller.repaint();
                }

                public void focusLost(FocusEvent e) {
                    fProxyScroller.repaint();
                }
            });
            // A press on empty strip space takes focus without changing the selection.
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    requestFocusInWindow();
                }
            });
        }

        //-------------------------------------------------------------------------
        /*
       * Sets the specified toolset and configuration.
       */
        void setConfiguration(DTToolSet toolSet, DTToolBarConfiguration config) {
            // When the strip was empty before, the whole panel is revalidated too, since the
            // strip's size changes from its empty size.
            boolean firstTime = getComponentCount() == 0;    // Empty the first time

            // Give up the previous selection
            iToolSet = toolSet;
            // The old selection belongs to the proxies that removeAll discards below.
            iSelectedItem = null;

            // Create a proxy for each component and attach the 
            // toolset key to it in order to be able to create a
            // configuration from the current component list.
            removeAll();
            // Proxies are added in the order of the visible keys, separators included.
            List showingKeys = config.getVisibleItemKeys();
            for (Object showingKey : showingKeys) {
                add(createProxyComponent((String) showingKey));
            }
            /*
           * Determine the preferred height based on all possible items.
           * Note the preferred height of the layout may vary
           * as components are added or removed but the preferred height will
           * be established.
           */
            iPreferredHeight = (int) super.getPreferredSize().getHeight();
            // Hidden items are measured with throwaway proxies that are never added. Example:
            // visible proxies 22 pixels tall and a hidden labeled item 26 give a height of 26, so
            // checking that item later does not change the strip's height.
            showingKeys = config.getHiddenItemKeys();
            for (Object showingKey : showingKeys) {
                int height = (int) createProxyComponent((String) showingKey).getPreferredSize().getHeight();
                iPreferredHeight = Math.max(iPreferredHeight, height);
            }
            if (firstTime) {
                DTToolBarCustomizationPanel.this.revalidate();
                DTToolBarCustomizationPanel.this.repaint();
            }
            this.revalidate();
            this.repaint();
        }

        //-------------------------------------------------------------------------
        public Dimension getPreferredSize() {
            // Width follows the current proxies; height is fixed at the value computed in
            // setConfiguration once it exists.
            Dimension size = super.getPreferredSize();
            return iPreferredHeight == null ? size : new Dimension((int) size.getWidth(), iPreferredHeight);
        }

        //-------------------------------------------------------------------------
        /*
       * Gets the current configuration.
       */
        DTToolBarConfiguration getConfiguration() {
            // hiddenKeys starts with every tool set key and loses each key found on the strip, so
            // unshown items stay in tool set order.
            List visibleKeys = new ArrayList();
            List hiddenKeys = new ArrayList(iToolSet.getKeys());
            // Starting as true drops separators placed before the first real item.
            boolean lastWasSeparator = true;

            // Example: [sep, A, sep, sep, B, sep] gives [A, sep, B]: the leading separator is
            // dropped, the one after A is kept, the next is consecutive, and the last has no
            // following component.
            for (Iterator iter = iterator(); iter.hasNext();) {
                Component comp = (Component) iter.next();
                if (comp instanceof JComponent) {
                    String key = (String) ((JComponent) comp).getClientProperty(TOOL_SET_KEY);
                    if (key != null) {
                        if (FACTORY_DEFAULT_SEPARATOR_KEY.equals(key)) {
                            // Ignore leading and consecutive separators
                            if (!lastWasSeparator && iter.hasNext()) {
                                // Only separators that follow a real item and are not the last
                                // component get here.
                                visibleKeys.add(key);
                                lastWasSeparator = true;
                            }
                        } else {
                            lastWasSeparator = false;
                            visibleKeys.add(key);
                            hiddenKeys.remove(key);
                        }
                    }
                }
            }

            /*
           * Next, remove the last entry if it represents a separator.
           */
            int size = visibleKeys.size();
            // A separator can still end the list when only untagged components follow it, since
            // the hasNext test also counts those.
            if (size > 0 && FACTORY_DEFAULT_SEPARATOR_KEY.equals(visibleKeys.get(size - 1))) {
                visibleKeys.remove(size - 1);
            }

            // The result is what saveModifications stores and what updateRestoreDefaultAction
            // compares with the default.
            return new DTToolBarConfiguration(visibleKeys, hiddenKeys);
        }

        //-------------------------------------------------------------------------
        /*
       * Inserts the specified item in the proxy toolbar.
       */
        void insertItem(String key, String attachTo) {
            // Like setConfiguration, the whole panel is revalidated when the strip was empty
            // before.
            boolean firstTime = getComponentCount() == 0;    // If empty, this will be the first
            int index = 0;
            // The proxy goes right after attachTo; a null attachTo, or one not on the strip (index
            // -1 + 1 = 0), puts it first. Example: attachTo at layout index 3 inserts at 4.
            if (attachTo != null) {
                index = indexFromKey(attachTo) + 1;
            }
            JComponent comp = createProxyComponent(key);
            addToLayout(comp, index);
            // The new proxy becomes the selection, which updates the move actions and scrolls it
            // into view.
            setSelectedItem(comp);

            if (firstTime) {
                DTToolBarCustomizationPanel.this.revalidate();
                DTToolBarCustomizationPanel.this.repaint();
            }
            this.revalidate();
            this.repaint();
        }

        //-------------------------------------------------------------------------
        /*
       * Removes the specified item from the proxy toolbar.
       */
        void removeItem(String key) {
            // indexFromKey gives a layout index, which getComponentAtLayoutIndex maps back to the
            // component.
            int index = indexFromKey(key);
            if (index != -1) {
                // Find the corresponding component.
                Component comp = getComponentAtLayoutIndex(index);
                // The selection is cleared before removal so the move and remove actions are
                // disabled and the selection change events fire.
                if (iSelectedItem == comp) {
                    setSelectedItem(null);
                }
                remove(comp);
                this.revalidate();
                this.repaint();
            }
        }

        //-------------------------------------------------------------------------
        private JComponent createProxyComponent(String key) {
            JComponent comp;
            // Separators get an icon and vertical padding only; real items get 2-pixel padding on
            // every side.
            if (FACTORY_DEFAULT_SEPARATOR_KEY.equals(key)) {
                comp = new ItemProxy(ComponentIcon.SEPARATOR.getIcon());
                comp.setName("Separator");
                comp.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            } else {
                // Construct the component defined by the entry (key, iconKey, label)
                DTToolSet.ItemType type = iToolSet.getType(key);
                // Items with a label on the bar show "Label:" text to the left of their icon;
                // check boxes and radio buttons show the icon followed by the label; other items
                // show only the icon, with the label as accessible name.
                if (iToolSet.includeLabelOnBar(key)) {
                    comp = new ItemProxy(iToolSet.getLabel(key) + ":", iToolSet.getIcon(key));
                } else if ((type == DTToolSet.ItemType.CHECK_BOX) || (type == DTToolSet.ItemType.RADIO_BUTTON)) {
                    comp = new ItemProxy(iToolSet.getIcon(key), iToolSet.getLabel(key));
                } else {
                    comp = new ItemProxy(iToolSet.getIcon(key));
                    comp.getAccessibleContext().setAccessibleName(iToolSet.getLabel(key));
                }
                comp.setName(key + "Item");
                comp.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            }
            // getConfiguration, indexFromKey and removeSelectedItem all read this tag to map a
            // proxy back to its key.
            comp.putClientProperty(TOOL_SET_KEY, key);
            return comp;
        }

        //-------------------------------------------------------------------------
        private int indexFromKey(String key) {
            // Container order and layout order can differ, so the search runs over the container
            // and returns the layout index of the match.
            for (int i = 0; i < getComponentCount(); i++) {
                Component comp = getComponent(i);
                if (comp instanceof JComponent) {
                    // The first match wins; since all separators share one key, only the first
                    // separator found can be located this way.
                    if (key.equals(((JComponent) comp).getClientProperty(TOOL_SET_KEY))) {
                        return layoutIndexOf(comp);
                    }
                }
            }
            return -1;
        }

        //-------------------------------------------------------------------------
        /*
       * Sets the current selection to the given item. This causes the
       * item to be automatically scrolled into view.
       */
        void setSelectedItem(JComponent comp) {
            // Re-selecting the same proxy fires no events and does not rescroll.
            if (iSelectedItem == comp) {
                return;
            }
            Component selectedItem = iSelectedItem;
            iSelectedItem = comp;
            // The previous proxy is repainted to clear its highlight; callers repaint the whole
            // strip to show the new one.
            if (selectedItem != null) {
                selectedItem.repaint();
            }

            // Move buttons depend on the new selection's position, and Remove on whether there is
            // a selection at all.
            updateSelectionDependentActions();

            /*
           * In some cases the selected item is not rendered until we
           * go back to the event queue.  For this reason, we must
           * defer scrolling the item into view.
           */
            ensureSelectionVisible();

            // Assistive technology is told of the new selection and active child, with the old and
            // new proxies as values.
            firePropertyChange(AccessibleContext.ACCESSIBLE_SELECTION_PROPERTY, null, null);
            firePropertyChange(AccessibleContext.ACCESSIBLE_ACTIVE_DESCENDANT_PROPERTY, selectedItem, iSelectedItem);
            firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, selectedItem, iSelectedItem);
        }

        //-------------------------------------------------------------------------
        private void ensureSelectionVisible() {
            // Scrolling is deferred to the event queue, and the selection is checked again inside
            // the task because it may have been cleared by then.
            if (iSelectedItem != null) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        if (iSelectedItem != null) {
                            fProxyScroller.ensureVisible(iSelectedItem);
                        }
                    }
                });
            }
        }

        //-------------------------------------------------------------------------
        void updateSelectionDependentActions() {
            // Example: with 5 proxies and index 0 selected, Begin and Left are disabled and Right
            // and End enabled; at index 4 it is the reverse; a lone proxy disables all four moves
            // but keeps Remove enabled.
            if (iSelectedItem == null) {
                fMoveToBeginAction.setEnabled(false);
                fMoveToLeftAction.setEnabled(false);
                fMoveToRightAction.setEnabled(false);
                fMoveToEndAction.setEnabled(false);
                fRemoveAction.setEnabled(false);
            } else {
                int index = layoutIndexOf(iSelectedItem);
                int count = getComponentCount();
                fMoveToBeginAction.setEnabled(index > 0);
                fMoveToLeftAction.setEnabled(index > 0);
                fMoveToRightAction.setEnabled(index < count - 1);
                fMoveToEndAction.setEnabled(index < count - 1);
                fRemoveAction.setEnabled(true);
            }
        }

        //-------------------------------------------------------------------------
        void selectFirst() {
            // An empty strip leaves the selection unchanged.
            if (getComponentCount() > 0) {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(0));
                repaint();
            }
        }

        //-------------------------------------------------------------------------
        void selectPrevious() {
            // At the first item nothing changes; with no selection, Left selects the last item.
            if (iSelectedItem != null) {
                int index = layoutIndexOf(iSelectedItem);
                if (index > 0) {
                    setSelectedItem((JComponent) getComponentAtLayoutIndex(index - 1));
                    repaint();
                }
            } else if (getComponentCount() > 0) {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(getComponentCount() - 1));
                repaint();
            }
        }

        //-------------------------------------------------------------------------
        void selectNext() {
            // At the last item nothing changes; with no selection, Right selects the first item.
            int count = getComponentCount();
            if (iSelectedItem != null) {
                int index = layoutIndexOf(iSelectedItem);
                if (index < count - 1) {
                    setSelectedItem((JComponent) getComponentAtLayoutIndex(index + 1));
                    repaint();
                }
            } else if (count > 0) {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(0));
                repaint();
            }
        }

        //-------------------------------------------------------------------------
        void selectLast() {
            int count = getComponentCount();
            if (count > 0) {
                setSelectedItem((JComponent) getComponentAtLayoutIndex(count - 1));
                repaint();
            }
        }

        //-------------------------------------------------------------------------
        void moveSelectedItemToBegin() {
            // moveComponent keeps the same proxy object selected, so only the dependent actions
            // and the scroll position need refreshing. The other three move methods follow the
            // same pattern.
            if (iSelectedItem == null) {
                return;
            }
            // Index 0 means the proxy is already first, so nothing moves.
            int index = layoutIndexOf(iSelectedItem);
            if (index > 0) {
                moveComponent(index, 0);
                updateSelectionDependentActions();
                ensureSelectionVisible();
            }
        }

        //-------------------------------------------------------------------------
        void moveSelectedItemToLeft() {
            if (iSelectedItem == null) {
                return;
            }
            int index = layoutIndexOf(iSelectedItem);
            if (index > 0) {
                moveComponent(index, index - 1);
                updateSelectionDependentActions();
                ensureSelectionVisible();
            }
        }

        //-------------------------------------------------------------------------
        void moveSelectedItemToRight() {
            if (iSelectedItem == null) {
                return;
            }
            int index = layoutIndexOf(iSelectedItem);
            if (index < getComponentCount() - 1) {
                moveComponent(index, index + 1);
                updateSelectionDependentActions();
                ensureSelectionVisible();
            }
        }

        //-------------------------------------------------------------------------
        void moveSelectedItemToEnd() {
            if (iSelectedItem == null) {
                return;
            }
            int index = layoutIndexOf(iSelectedItem);
            int count = getComponentCount();
            if (index < count - 1) {
                moveComponent(index, count - 1);
                updateSelectionDependentActions();
                ensureSelectionVisible();
            }
        }

        //-------------------------------------------------------------------------
        void addSeparator() {
            // The new separator goes after the selected proxy, or at the end when nothing is
            // selected, and then becomes the selection, so repeated adds chain one after another.
            JComponent comp = createProxyComponent(FACTORY_DEFAULT_SEPARATOR_KEY);
            // If we don't have a current selection, the separator goes at the end
            if (iSelectedItem == null) {
                add(comp);
            } else {
                // Otherwise, we place the separator after the current selection
                addToLayout(comp, layoutIndexOf(iSelectedItem) + 1);
            }
            // Selecting the separator also enables Remove and updates the move buttons for its
            // position.
            setSelectedItem(comp);
            this.revalidate();
            this.repaint();
        }

        //-------------------------------------------------------------------------
        void removeSelectedItem() {
            // The index is taken before removal so the selection can pass to the proxy that takes
            // the removed one's place.
            if (iSelectedItem != null) {
                int index = layoutIndexOf(iSelectedItem);
                remove(iSelectedItem);

                // Separators have no table row, so only real items are unchecked in the table.
                String key = (String) iSelectedItem.getClientProperty(TOOL_SET_KEY);
                if (!FACTORY_DEFAULT_SEPARATOR_KEY.equals(key)) {
                    // Update the table model
                    ((ItemTableModel) fItemTable.getModel()).setItemShowing(key, false);
                }

                // Example: removing index 3 of 4 leaves 3 proxies, so the index clamps to 2, the
                // new last one; removing the only proxy leaves 0, so the index becomes -1 and the
                // selection is cleared.
                int count = getComponentCount();
                if (index >= count) {
                    index = count - 1;
                }
                // The field is assigned directly rather than through setSelectedItem, so no
                // selection property events are fired and no scroll is queued here.
                if (index < 0) {
                    iSelectedItem = null;
                } else {
                    iSelectedItem = (JComponent) getComponentAtLayoutIndex(index);
                }

                updateSelectionDependentActions();
                this.revalidate();
                this.repaint();
            }
        }

        //-------------------------------------------------------------------------
        /*
       * Accessibility code.
       */
        public AccessibleContext getAccessibleContext() {
            // Created lazily on first request and reused afterwards.
            if (accessibleContext == null) {
                accessibleContext = new AccessibleToolBarProxy();
            }
            return accessibleContext;
        }

        //-------------------------------------------------------------------------

        private class AccessibleToolBarProxy extends AccessibleJComponent implements AccessibleSelection {
            /**
             * Name and description come from the same resource lookup as the rest of the panel.
             */
            AccessibleToolBarProxy() {
                setAccessibleName(getResourceString("name.ToolbarLayout"));
                setAccessibleDescription(getResourceString("description.ToolbarLayout"));
            }

            /**
             * Reports a custom layout role instead of a standard role.
             */
            public AccessibleRole getAccessibleRole() {
                return AccessibleToolBarProxyRole.LAYOUT;
            }

            //---------------------------------------------------------------------------
            public AccessibleSelection getAccessibleSelection() {
                return this;
            }

            //---------------------------------------------------------------------------
            public int getAccessibleChildrenCount() {
                // Children are reported in layout order, matching the visible order of the
                // proxies.
                return getComponentCount();
            }

            //---------------------------------------------------------------------------
            public Accessible getAccessibleChild(int i) {
                return (Accessible) getComponentAtLayoutIndex(i);
            }

            //---------------------------------------------------------------------------
            public int getAccessibleSelectionCount() {
                // Single selection: the count is 0 or 1.
                return iSelectedItem == null ? 0 : 1;
            }

            //---------------------------------------------------------------------------
            public Accessible getAccessibleSelection(int i) {
                // The index is ignored because at most one proxy can be selected.
                return (Accessible) iSelectedItem;
            }

            //---------------------------------------------------------------------------
            public boolean isAccessibleChildSelected(int i) {
                return iSelectedItem != null && i == layoutIndexOf(iSelectedItem);
            }

            //---------------------------------------------------------------------------
            public void addAccessibleSelection(int i) {
                // Adding a selection replaces the current one instead of extending it.
                setSelectedItem((JComponent) getComponentAtLayoutIndex(i));
            }

            //---------------------------------------------------------------------------
            public void removeAccessibleSelection(int i) {
                // A request for an unselected child changes nothing.
                if (isAccessibleChildSelected(i)) {
                    clearAccessibleSelection();
                }
            }

            //---------------------------------------------------------------------------
            public void clearAccessibleSelection() {
                // Clearing goes through setSelectedItem so the actions and events are updated as
                // for a normal selection change.
                setSelectedItem(null);
            }

            //---------------------------------------------------------------------------
            public void selectAllAccessibleSelection() {
            }
        }
    }

    //-------------------------------------------------------------------------
    private static class AccessibleToolBarProxyRole extends AccessibleRole {
        /**
         * Shared role instance; its key is the string passed to AccessibleRole.
         */
        public static final AccessibleToolBarProxyRole LAYOUT = new AccessibleToolBarProxyRole("layout");

        protected AccessibleToolBarProxyRole(String key) {
            super(key);
        }
    }

    //-----------------------------------------------------------------------------

    private class ItemProxy extends MJLabel implements MouseListener {
        /**
         * True while the pointer is over the proxy with neither mouse button 1 nor 2 held.
         */
        private boolean iIsMouseOver;

        ItemProxy(String text, Icon icon) {
            super(text, icon, SwingConstants.CENTER);
            // Puts the text before the icon, giving the "Label: icon" form.
            setHorizontalTextPosition(SwingConstants.LEFT);
            setIconTextGap(2);
            init();
        }

        /**
         * Keeps the default text position, so the icon comes first and the label follows it.
         */
        ItemProxy(Icon icon, String text) {
            super(text, icon, SwingConstants.CENTER);
            setIconTextGap(2);
            init();
        }

        ItemProxy(Icon icon) {
            super(icon);
            init();
        }

        private void init() {
            // Every proxy registers itself as its own mouse listener.
            setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            addMouseListener(this);
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            // Proxies only ever live in a ToolBarProxy, so the cast holds; focus moves to the
            // strip so the arrow and Delete bindings act on the new selection.
            ToolBarProxy parent = (ToolBarProxy) getParent();
            parent.setSelectedItem(this);
            parent.requestFocusInWindow();
            repaint();
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            int mods = e.getModifiersEx();
            // A pointer entering with button 1 or 2 down, such as during a drag, does not trigger
            // the rollover highlight.
            if ((mods & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK)) == 0) {
                iIsMouseOver = true;
                repaint();
            }
        }

        public void mouseExited(MouseEvent e) {
            iIsMouseOver = false;
            repaint();
        }

        public void paint(Graphics g) {
            // Rollover color takes precedence over selection color; the background is filled
            // before super.paint draws the icon and text on top.
            if (iIsMouseOver) {
                g.setColor(ROLLOVER_COLOR);
                g.fillRect(0, 0, getWidth(), getHeight());
            } else if (((ToolBarProxy) getParent()).iSelectedItem == this) {
                g.setColor(SELECTION_COLOR);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            super.paint(g);
        }

    }
    //-----------------------------------------------------------------------------

    private static final Color SELECTION_COLOR = new Color(243, 184, 76);
    /**
     * Selection and rollover colors, both painted as full-size proxy backgrounds.
     */
    private static final Color ROLLOVER_COLOR = new Color(255, 216, 128);

    //-----------------------------------------------------------------------------
    /*
     * Moves focus past buttons whose action is disabled.
     */
    private class FocusForwarder extends FocusAdapter {
        public void focusGained(FocusEvent e) {
            Component comp = e.getComponent();
            // Buttons in this panel are created from actions, so getAction is not null for them.
            if (comp instanceof AbstractButton && !((AbstractButton) comp).getAction().isEnabled()) {
                Container ancestor = comp.getFocusCycleRootAncestor();
                Component next = ancestor.getFocusTraversalPolicy().getComponentAfter(ancestor, comp);
                // With no next component in the cycle, focus moves on from the whole panel
                // instead.
                if (next != null) {
                    next.requestFocusInWindow();
                } else {
                    DTToolBarCustomizationPanel.this.transferFocus();
                }
            }
        }
    }

    //-----------------------------------------------------------------------------
    private class SelectFirstAction extends MJAbstractAction {
        /**
         * The command key string is the name shared by the InputMap and ActionMap entries; the
         * Select Previous, Next and Last actions follow the same pattern.
         */
        SelectFirstAction() {
            putValue(Action.ACTION_COMMAND_KEY, "SelectFirst");
            setComponentName("SelectFirst");
        }

        public void actionPerformed(ActionEvent e) {
            fToolBarProxy.selectFirst();
        }
    }

    //-----------------------------------------------------------------------------
    private class SelectPreviousAction extends MJAbstractAction {
        SelectPreviousAction() {
            putValue(Action.ACTION_COMMAND_KEY, "SelectPrevious");
            setComponentName("SelectPrevious");
        }

        public void actionPerformed(ActionEvent e) {
            fToolBarProxy.selectPrevious();
        }
    }

    //-----------------------------------------------------------------------------
    private class SelectNextAction extends MJAbstractAction {
        SelectNextAction() {
            putValue(Action.ACTION_COMMAND_KEY, "SelectNext");
            setComponentName("SelectNext");
        }

        public void actionPerformed(ActionEvent e) {
            fToolBarProxy.selectNext();
        }
    }

    //-----------------------------------------------------------------------------
    private class SelectLastAction extends MJAbstractAction {
        SelectLastAction() {
            putValue(Action.ACTION_COMMAND_KEY, "SelectLast");
            setComponentName("SelectLast");
        }

        public void actionPerformed(ActionEvent e) {
            fToolBarProxy.selectLast();
        }
    }

    //-----------------------------------------------------------------------------

    private class MoveToBeginAction extends MJAbstractAction {
        MoveToBeginAction() {
            // Icon-only action with a null name, so its button gets narrow margins and a
            // tooltip-based accessible name.
            super(null, DTUtilities.createContrastingIcon(MoveIcon.MOVE_BEGIN.getIcon()));
            putValue(Action.SHORT_DESCRIPTION, getResourceString("tooltip.MoveItemToBegin"));
            setComponentName("MoveItemToBegin");
            putValue(Action.ACTION_COMMAND_KEY, "MoveItemToBegin");
            // Starts disabled until a proxy is selected; the other move actions start the same
            // way.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            fToolBarProxy.moveSelectedItemToBegin();
        }
    }

    //-----------------------------------------------------------------------------
    private class MoveToLeftAction extends MJAbstractAction {
        MoveToLeftAction() {
            super(null, DTUtilities.createContrastingIcon(MoveIcon.MOVE_LEFT.getIcon()));
            putValue(Action.SHORT_DESCRIPTION, getResourceString("tooltip.MoveItemToLeft"));
            setComponentName("MoveItemToLeft");
            putValue(Action.ACTION_COMMAND_KEY, "MoveItemToLeft");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            fToolBarProxy.moveSelectedItemToLeft();
        }
    }

    //-----------------------------------------------------------------------------
    private class MoveToRightAction extends MJAbstractAction {
        MoveToRightAction() {
            super(null, DTUtilities.createContrastingIcon(MoveIcon.MOVE_RIGHT.getIcon()));
            putValue(Action.SHORT_DESCRIPTION, getResourceString("tooltip.MoveItemToRight"));
            setComponentName("MoveItemToRight");
            putValue(Action.ACTION_COMMAND_KEY, "MoveItemToRight");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            fToolBarProxy.moveSelectedItemToRight();
        }
    }

    //-----------------------------------------------------------------------------
    private class MoveToEndAction extends MJAbstractAction {
        MoveToEndAction() {
            super(null, DTUtilities.createContrastingIcon(MoveIcon.MOVE_END.getIcon()));
            putValue(Action.SHORT_DESCRIPTION, getResourceString("tooltip.MoveItemToEnd"));
            setComponentName("MoveItemToEnd");
            putValue(Action.ACTION_COMMAND_KEY, "MoveItemToEnd");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            fToolBarProxy.moveSelectedItemToEnd();
        }
    }

    //-----------------------------------------------------------------------------

    private class AddSeparatorAction extends MJAbstractAction {
        AddSeparatorAction() {
            // The icon is loaded from a resource next to this class; with no ACTION_COMMAND_KEY
            // the action has no key binding.
            super(null, DTUtilities.createContrastingIcon(new ImageIcon(DTToolBarCustomizationPanel.class.getResource("resources/addseparator.gif"))));
            putValue(Action.SHORT_DESCRIPTION, getResourceString("tooltip.AddSeparator"));
            setComponentName("AddSeparator");
            // Enabled from the start, since a separator can be added with or without a selection.
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            fToolBarProxy.addSeparator();
        }
    }

    //-----------------------------------------------------------------------------
    private class RemoveAction extends MJAbstractAction {
        RemoveAction() {
            super(null, CommonIcon.DELETE.getIcon());
            putValue(Action.SHORT_DESCRIPTION, getResourceString("tooltip.RemoveSelectedItem"));
            // This command key is the one bound to Delete.
            putValue(Action.ACTION_COMMAND_KEY, "Remove");
            setComponentName("Remove");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            fToolBarProxy.removeSelectedItem();
        }
    }

    //-----------------------------------------------------------------------------
    private class RestoreDefaultAction extends MJAbstractAction {
        RestoreDefaultAction() {
            // Constructed with text, so the button shows a caption and keeps its normal margins.
            super(getResourceString("tooltip.RestoreFactoryControls"));
            setComponentName("RestoreFactoryControls");
        }

        public void actionPerformed(ActionEvent e) {
            restoreDefault();
        }
    }

    //-----------------------------------------------------------------------------
    private static final int CHECK_COLUMN_WIDTH = 32;
    /**
     * Icon column default, widened by selectToolBar to the largest icon width plus 5.
     */
    private static final int ICON_COLUMN_WIDTH = 24;
    /**
     * 32 + 24 + 100 = 156, the preferred viewport width of the table.
     */
    private static final int TOTAL_COLUMN_WIDTH = CHECK_COLUMN_WIDTH + ICON_COLUMN_WIDTH + 100;

    // Note that in order to properly align icons and rows, we must associate each
    // icon with a column that is the width of the largest icon plus some
    // horizontal spacing.

    private static final int CHECK_COLUMN = 0;
    /**
     * Indices into COLUMN_CLASS and the model's switch; the order must match.
     */
    private static final int ICON_COLUMN = 1;
    private static final int LABEL_COLUMN = 2;
    private static final int COLUMN_COUNT = 3;
    /**
     * Boolean gives the check column JTable's default check box renderer and editor, and Icon
     * gives the icon column its icon renderer.
     */
    private static final Class[] COLUMN_CLASS = {
                Boolean.class,
                Icon.class,
                String.class
            };

    //-------------------------------------------------------------------------
    private class ItemTableModel extends AbstractTableModel {
        /**
         * iToolSet supplies the rows in key order; iIsItemShowing holds one check flag per key at
         * the same index.
         */
        DTToolSet iToolSet;
        boolean[] iIsItemShowing;

        /**
         * Empty model used only until the first selectToolBar; with iIsItemShowing null it reports
         * zero rows.
         */
        ItemTableModel() {
        }

        ItemTableModel(DTToolSet toolSet, DTToolBarConfiguration config) {
            iToolSet = toolSet;
            // Sized to the tool set, so the table gets one row for each key.
            iIsItemShowing = new boolean[toolSet.getKeys().size()];
            setItemsShowing(config);
        }

        //---------------------------------------------------------------------
        /*
       * Sets the items that are showing given a toolbar configuration.
       */
        void setConfiguration(DTToolBarConfiguration config) {
            // All flags are cleared first so items missing from the new configuration end up
            // unchecked.
            Arrays.fill(iIsItemShowing, false);
            setItemsShowing(config);
            fireTableDataChanged();
        }

        //---------------------------------------------------------------------
        private void setItemsShowing(DTToolBarConfiguration config) {
            // Separators have no row, and visible keys missing from the tool set are skipped
            // because indexOf returns -1.
            List keys = iToolSet.getKeys();
            List showingKeys = config.getVisibleItemKeys();
            for (Object showingKey : showingKeys) {
                String key = (String) showingKey;
                if (!FACTORY_DEFAULT_SEPARATOR_KEY.equals(key)) {
                    int index = keys.indexOf(key);
                    if (index != -1) {
                        iIsItemShowing[index] = true;
                    }
                }
            }
        }

        //---------------------------------------------------------------------

        void setItemShowing(String key, boolean showing) {
            // Called by the strip when a proxy is removed; it changes only the flag, not the
            // strip, so the two do not call back into each other.
            int index = iToolSet.getKeys().indexOf(key);
            if (index != -1) {
                iIsItemShowing[index] = showing;
            }
            fireTableRowsUpdated(index, index);
        }

        //---------------------------------------------------------------------
        // TableModel implementation
        public int getRowCount() {
            // Zero rows until a tool set has been assigned.
            return iIsItemShowing == null ? 0 : iIsItemShowing.length;
        }

        //---------------------------------------------------------------------
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        //---------------------------------------------------------------------
        public String getColumnName(int columnIndex) {
            return null;
        }

        //---------------------------------------------------------------------
        public Class getColumnClass(int columnIndex) {
            return COLUMN_CLASS[columnIndex];
        }

        //---------------------------------------------------------------------
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the check column is editable, so edits always pass through setValueAt's strip
            // logic.
            return columnIndex == CHECK_COLUMN;
        }

        //---------------------------------------------------------------------
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case CHECK_COLUMN: {
                    // Returned boxed, as the Boolean column class expects.
                    return iIsItemShowing[rowIndex];
                }
                case ICON_COLUMN: {
                    String key = iToolSet.getKeys().get(rowIndex);
                    return iToolSet.getIcon(key);
                }
                case LABEL_COLUMN: {
                    String key = iToolSet.getKeys().get(rowIndex);
                    // The label column shows the tool set's label after MJUtilities.exciseMnemonic
                    // has processed it.
                    return MJUtilities.exciseMnemonic(iToolSet.getLabel(key));
                }
            }
            return null;
        }

        //---------------------------------------------------------------------
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            if (columnIndex == CHECK_COLUMN) {
                String key = iToolSet.getKeys().get(rowIndex);
                // A true value adds the item to the strip and a false one removes its proxy; the
                // flag is updated afterwards in both cases.
                if (((Boolean) value)) {
                    // Add the item after the nearest showing item
                    // preceding it in the current set.
                    String attachTo = null;
                    // Scans upward for the nearest checked row. Example: rows A (checked), B
                    // (unchecked), C: checking C skips B and finds A, so C's proxy goes right
                    // after A on the strip; with nothing checked above, the proxy goes first.
                    for (int idx = rowIndex - 1; idx >= 0 && attachTo == null; idx--) {
                        if (iIsItemShowing[idx]) {
                            attachTo = iToolSet.getKeys().get(idx);
                        }
                    }
                    // insertItem also selects the new proxy, so the move buttons at once apply to
                    // the newly checked item.
                    fToolBarProxy.insertItem(key, attachTo);
                } else {
                    fToolBarProxy.removeItem(key);
                }
                iIsItemShowing[rowIndex] = (Boolean) value;
                // Only this row is repainted; the strip has already been updated by insertItem or
                // removeItem.
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        }
    }
}
