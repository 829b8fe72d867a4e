/*
 * Shows a modal dialog that lists the user layouts held by a DTLayoutLibrary in a one-column
 * table, with Rename, Delete and Close buttons. The table rows are filled from the library when
 * the dialog is built, and table row i stands for library layout i. Deleting removes the row from
 * the table model and then removes the layout from the library by name. Renaming goes through
 * CustomEditor, which rejects duplicate names and asks the library to rename by row index before
 * it commits the edit. The selection listener turns the two buttons on only while a row is
 * selected, and clicking an already selected row or pressing Rename starts editing with the text
 * selected.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.border.DashedBorder;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Registers itself as the table's selection listener so valueChanged can keep the Rename and
 * Delete buttons in step with the selection.
 */
class DTOrganizeLayoutsDialog extends MJDialog implements ListSelectionListener
{
    private  Desktop fDesktop;
    private  DTLayoutLibrary fLibrary;

    private  MJTable fLayoutList;
    private  MJButton fRenameButton;
    private  MJButton fDeleteButton;

    /**
     * The single editor for the only column. The Rename button, CustomTable and delete() all use
     * it to start or cancel edits.
     */
    private CustomEditor fCellEditor;


    /**
     * The table is created with exactly userLayoutCount() rows, and each cell is then set to the
     * library name at the same index. This keeps table rows and library indices aligned, which
     * CustomEditor relies on when it calls the library with the editing row.
     */
    DTOrganizeLayoutsDialog(DTLayoutLibrary library, Desktop desktop, Frame parent)
    {
        super(parent, desktop.getString("title.OrganizeLayouts"), true);
        fDesktop = desktop;
        JComponent contentPane = (JComponent) getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // BUILD LAYOUT LIST.

        fLibrary = library;

        fLayoutList = new CustomTable(fLibrary.userLayoutCount(), 1);

        fCellEditor = new CustomEditor();

        TableModel dataModel = fLayoutList.getModel();
        for (int i = 0, n = library.userLayoutCount(); i < n; i++)
            dataModel.setValueAt(library.getUserLayoutName(i), i, 0);

        // Only one row can be selected, so delete() and the Rename button can act on
        // getSelectedRow() alone.
        fLayoutList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fLayoutList.setRowSelectionAllowed(true);
        // Removing the header and grid makes the one-column table look like a plain list.
        fLayoutList.setTableHeader(null);
        fLayoutList.setShowGrid(false);
        fLayoutList.getColumnModel().getColumn(0).setCellRenderer(new CustomRenderer());
        fLayoutList.getColumnModel().getColumn(0).setCellEditor(fCellEditor);
        fLayoutList.getSelectionModel().addListSelectionListener(this);
        // Delete removes the selected layout and Escape closes the dialog. Tab moves focus out of
        // the table, and the event is consumed so JTable's own Tab binding, which moves between
        // cells, does not also run.
        fLayoutList.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent event)
                {
                    int keyCode = event.getKeyCode();
                    if (keyCode == KeyEvent.VK_DELETE)
                        delete();
                    else if (keyCode == KeyEvent.VK_ESCAPE)
                        dispose();
                    else if (keyCode == KeyEvent.VK_TAB)
                    {
                        fLayoutList.transferFocus();
                        event.consume();
                    }
                }
            });


        Box labeledList = Box.createVerticalBox();

        MJLabel label = new MJLabel(fDesktop.getString("title.SavedLayouts"));
        label.setAlignmentX(LEFT_ALIGNMENT);
        labeledList.add(label);
        labeledList.add(Box.createVerticalStrut(3));

        MJScrollPane scrollPane = new MJScrollPane(fLayoutList);
        // Scroll bars that cannot take focus are skipped during keyboard focus traversal, so Tab
        // goes from the list straight to the buttons.
        scrollPane.getHorizontalScrollBar().setFocusable(false);
        scrollPane.getVerticalScrollBar().setFocusable(false);
        // Giving the viewport the table's background makes the empty area below the last row look
        // like part of the list.
        scrollPane.getViewport().setBackground(fLayoutList.getBackground());
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setAlignmentX(LEFT_ALIGNMENT);
        labeledList.add(scrollPane);
        contentPane.add(labeledList, BorderLayout.CENTER);


        // BUILD LEFT PANEL.

        MJPanel leftPanel = new MJPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 15));
        leftPanel.add(Box.createVerticalGlue());
        fRenameButton = new MJButton(fDesktop.getString("button.Rename"));
        fRenameButton.setEnabled(false);
        // A large maximum size lets the vertical BoxLayout stretch each button to the panel width,
        // so Rename and Delete end up the same width.
        fRenameButton.setMaximumSize(new Dimension(1000, 1000));
        fRenameButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // getSelectedRow() returns -1 when nothing is selected. Otherwise editCellAt
                    // installs the text field, and startCellEditing then focuses it and selects
                    // all of its text, so typing replaces the old name.
                    int row = fLayoutList.getSelectedRow();
                    if (row != -1)
                    {
                        fLayoutList.editCellAt(row, 0);
                        fCellEditor.startCellEditing();
                    }

                }
            });
        leftPanel.add(fRenameButton);
        leftPanel.add(Box.createVerticalStrut(15));
        fDeleteButton = new MJButton(fDesktop.getString("button.Delete"));
        fDeleteButton.setEnabled(false);
        fDeleteButton.setMaximumSize(new Dimension(1000, 1000));
        fDeleteButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    delete();
                }
            });
        leftPanel.add(fDeleteButton);
        leftPanel.add(Box.createVerticalGlue());
        contentPane.add(leftPanel, BorderLayout.WEST);


        // BUILD SOUTH PANEL.

        MJPanel southPanel = new MJPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
        southPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        southPanel.add(Box.createHorizontalGlue());

        MJButton closeButton = new MJButton(fDesktop.getString("button.Close"));
        closeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            });
        southPanel.add(closeButton);
        contentPane.add(southPanel, BorderLayout.SOUTH);


        // FINALIZE LAYOUT.

        pack();
        setLocationRelativeTo(parent);
    }


    /**
     * Implementation of ListSelectionListener.valueChanged().
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // Both buttons are enabled exactly when at least one row is selected. Because selection is
        // single, that means exactly one row.
        boolean itemSelected = fLayoutList.getSelectedRowCount() > 0;
        fRenameButton.setEnabled(itemSelected);
        fDeleteButton.setEnabled(itemSelected);
    }


    /**
     * Prompt for confirmation and then delete the selected layout.
     */
    private void delete()
    {
        // A rename in progress is cancelled rather than stopped. This skips CustomEditor's checks
        // and dialogs, and it means no edit is left open on a row that may be removed.
        if (fLayoutList.isEditing())
            fCellEditor.cancelCellEditing();

        int toRow = fLayoutList.getSelectedRow();
        if (toRow == -1)
            return;

        TableModel dataModel = fLayoutList.getModel();
        String toLayout = (String) dataModel.getValueAt(toRow, 0);

        // The layout name is the only MessageFormat argument for the confirmation text.
        Object[] args = {toLayout};
        int answer = MJOptionPane.showConfirmDialog(this,
                                                    MessageFormat.format(fDesktop.getString("message.ConfirmDelete"), args),
                                                    fDesktop.getString("title.DeleteLayout"),
                                                    JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the prompt, leaves both the table and the
        // library unchanged.
        if (answer == JOptionPane.YES_OPTION)
        {
            ((DefaultTableModel) dataModel).removeRow(toRow);
            fLibrary.removeUserLayout(toLayout);
        }
    }

    /**
     * Specialized table to support immediate editing and sizing to include
     * all rows.
     */
    class CustomTable extends MJTable
    {
        CustomTable(int rows, int cols)
        {
            super(rows, cols);
        }

        /**
         * Circumvent selection process to enable immediate renaming.
         */
        protected void processMouseEvent(MouseEvent event)
        {
            // Pressing on the row that is already selected starts editing at once. JTable's
            // default text-field editor would otherwise need a double-click. Consuming the event
            // and returning stops JTable from also treating the press as a selection.
            if (event.getID() == MouseEvent.MOUSE_PRESSED)
            {
                int row = rowAtPoint(event.getPoint());
                if (row != -1 && row == fLayoutList.getSelectedRow())
                {
                    fLayoutList.editCellAt(row, 0);
                    fCellEditor.startCellEditing();
                    event.consume();
                    return;
                }
            }

            super.processMouseEvent(event);
        }


        /**
         * Override to size viewport to include all rows.
         */
        public Dimension getPreferredScrollableViewportSize()
        {
            // Width is the larger of 100 and the widest rendered name plus 2, capped at the screen
            // width minus 10. Height is the row height times at most 20 rows. For example, 30 rows
            // of height 16 give 320 pixels, and names rendering 80 pixels wide give 82, so the
            // width stays at 100. With no rows the height is 0.
            TableModel dataModel = getModel();
            TableCellRenderer renderer = getCellRenderer(0, 0);
            int prefWidth = 100;

            // Determine minimum width to accommodate widest cell.

            for (int i = 0; i < getRowCount(); i++)
            {
                // Every row is rendered unselected and without focus, so the measured width comes
                // from the padded empty border rather than the focus border.
                Component c = renderer.getTableCellRendererComponent(this,
                                                                     dataModel.getValueAt(i, 0),
                                                                     false, false, i, 0);
                int nextWidth = c.getPreferredSize().width + 2;
                if (nextWidth > prefWidth)
                    prefWidth = nextWidth;
            }

            // Limit to screen width.

            int maxWidth = WindowUtils.getScreenBounds().width - 10;
            if (prefWidth > maxWidth)
                prefWidth = maxWidth;

            // Height sufficient to show at most 20 rows.

            int maxVisibleRows = Math.min(getRowCount(), 20);
            int rowHeight = getRowHeight();
            int prefHeight = maxVisibleRows * rowHeight;

            return new Dimension(prefWidth, prefHeight);
        }
    }


    /**
     * Renderer that avoids background and foreground conflicts with the focus
     * border, yet makes sure the cell is big enough to show the border.
     */
    class CustomRenderer extends MJLabel implements TableCellRenderer
    {
        CustomRenderer()
        {
            setOpaque(true);
        }

        /**
         * One label is reused for every cell, so the colors, border and text must all be set on
         * each call. Otherwise the values from the previous cell would carry over.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (isSelected)
            {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            }
            else
            {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }

            Border border = null;
            if (hasFocus)
            {
                // An empty border with insets on top of the dashed border
                // sets the offset for all platforms.

                if (PlatformInfo.isMacintosh())
                {
                    // No focus border for a selected cell.
                    if (!isSelected)
                    {
                        // On the Mac, a focused cell gets a dashed border only when it is not
                        // selected. A focused selected cell falls through to the plain padding
                        // below.
                        border = BorderFactory.createCompoundBorder(
                            new DashedBorder(Color.white, Color.black),
                            BorderFactory.createEmptyBorder(1, 3, 1, 3));
                    }
                }
                else
                {
                    // Focus border for selected and unselected cells.
                    border = BorderFactory.createCompoundBorder(
                        new DashedBorder(SystemColor.textHighlight, new Color(247, 219, 148)),
                        BorderFactory.createEmptyBorder(1, 3, 1, 3));
                }
            }

            // Always add some padding to ensure single-pixel-thick border.

            if (border == null)
                border = BorderFactory.createEmptyBorder(2, 4, 2, 4);

            // The 2,4 empty border is one pixel wider on each side than the inner 1,3 padding used
            // under a dashed border.
            setBorder(border);

            // The model's cells hold layout names, so the value is cast to String.
            setText((String) value);
            return this;
        }
    }


    /**
     * Wraps a text field with a black line border. Its stopCellEditing commits a name only after
     * the duplicate check and the library rename succeed.
     */
    class CustomEditor extends DefaultCellEditor
    {
        MJTextField fTextField;
        /**
         * Saved in a field so the deferred runnable can reselect the row after a rejected edit.
         */
        int fEditRow;

        CustomEditor()
        {
            super(new MJTextField());
            fTextField = (MJTextField) getComponent();
            fTextField.setBorder(BorderFactory.createLineBorder(Color.black));
        }

        /**
         * Must be called after editCellAt so the text field is already installed in the table when
         * it asks for focus.
         */
        void startCellEditing()
        {
            fTextField.requestFocus();
            fTextField.selectAll();
        }

        public boolean stopCellEditing()
        {
            boolean accept = true;

            // The editing row is read before super.stopCellEditing ends the edit.
            fEditRow = fLayoutList.getEditingRow();
            String value = (String) getCellEditorValue();

            // If the name is unchanged, the edit commits without any check or library call.
            if (!fLibrary.getUserLayoutName(fEditRow).equals(value))
            {
                // Check for name already in use.

                for (int i = 0, n = fLibrary.userLayoutCount(); i < n && accept; i++)
                {
                    // Names are compared ignoring case, and the row's own entry is skipped. For
                    // example, renaming to "work" is rejected when another layout is named "Work".
                    // The accept flag stops the loop after the first match, so only one warning is
                    // shown.
                    if (i != fEditRow && fLibrary.getUserLayoutName(i).equalsIgnoreCase(value))
                    {
                        Object[] args = {value};
                        String message = MessageFormat.format(fDesktop.getString("message.DuplicateLayout"), args);
                        MJOptionPane.showMessageDialog(DTOrganizeLayoutsDialog.this,
                            message, fDesktop.getString("title.RenameLayout"), JOptionPane.WARNING_MESSAGE);
                        accept = false;
                    }
                }

                // Attempt the rename; report an invalid name if the library rejects it.

                if (accept)
                {
                    // The library decides whether the new name is valid. It is called only after
                    // the duplicate check passes, and a false result shows the invalid-name
                    // warning.
                    accept = fLibrary.renameUserLayout(fEditRow, value);
                    if (!accept)
                    {
                        Object[] args = {value};
                        String message = MessageFormat.format(fDesktop.getString("message.InvalidLayout"), args);
                        MJOptionPane.showMessageDialog(DTOrganizeLayoutsDialog.this,
                            message, fDesktop.getString("title.RenameLayout"), JOptionPane.WARNING_MESSAGE);
                    }
                }
            }

            // super.stopCellEditing writes the new name into the table model and ends editing.
            if (accept)
                return super.stopCellEditing();

            // Restore selection and input focus once the current event is finished.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fLayoutList.getSelectionModel().setSelectionInterval(fEditRow, fEditRow);
                    fTextField.requestFocus();
                }

            });
            return false;
        }
    }
}
