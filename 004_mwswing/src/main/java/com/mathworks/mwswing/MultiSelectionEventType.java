/*
 * Decides how a mouse release changes a multi-row selection, based on the platform and the
 * modifier keys held. Each constant applies its action to a row in either a ListSelectionModel or
 * an MJTree. Callers get a constant from getMouseReleasedSelectionType and then call
 * performOnTable or performOnTree with the row.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;

public enum MultiSelectionEventType {
    REMOVE_SELECTION {
        @Override
        public void performOnTable(ListSelectionModel listSelectionModel, int row) {
            listSelectionModel.removeSelectionInterval(row, row);
        }

        @Override
        public void performOnTree(MJTree tree, int row) {
            tree.removeSelectionInterval(row, row);
        }
    },
    EXTEND_SELECTION {
        @Override
        public void performOnTable(ListSelectionModel listSelectionModel, int row) {
            // Moves the lead to the row, so the selection runs from the existing anchor to this
            // row.
            listSelectionModel.setLeadSelectionIndex(row);
        }

        @Override
        public void performOnTree(MJTree tree, int row) {
            // The tree form works on the row's TreePath, not on a row interval.
            tree.extendSelection(tree.getPathForRow(row));
        }
    },
    SET_SELECTION {
        @Override
        public void performOnTable(ListSelectionModel listSelectionModel, int row) {
            listSelectionModel.setSelectionInterval(row, row);
        }

        @Override
        public void performOnTree(MJTree tree, int row) {
            tree.setSelectionInterval(row, row);
        }
    },
    DO_NOTHING {
        @Override
        public void performOnTable(ListSelectionModel listSelectionModel, int row) {

        }

        @Override
        public void performOnTree(MJTree tree, int row) {

        }
    };

    public static MultiSelectionEventType getMouseReleasedSelectionType(MouseEvent e, boolean removeAllowed) {
        MultiSelectionEventType rtnValue;

        // Checked first, so on a Mac a control-click never removes or extends the selection, even
        // with shift held.
        if (PlatformInfo.isMacintosh() && e.isControlDown()) {
            // On Mac, control-click leaves the selection unchanged
            rtnValue = DO_NOTHING; 
        } else if (removeAllowed && (e.isControlDown() || (PlatformInfo.isMacintosh() && e.isMetaDown()))) {
            rtnValue = REMOVE_SELECTION;
        } else if (e.isShiftDown()) {
            rtnValue = EXTEND_SELECTION;
        } else {
            // A plain click with no modifiers replaces the selection with just this row.
            rtnValue = SET_SELECTION;
        }

        return rtnValue;
    }

    public abstract void performOnTable(ListSelectionModel listSelectionModel, final int row);

    public abstract void performOnTree(MJTree tree, final int row);
}
