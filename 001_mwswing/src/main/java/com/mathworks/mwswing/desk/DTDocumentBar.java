package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJUtilities;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The bar of document tabs of a document container, one tab per document, the tab of the front
 * document pressed. Choosing a tab brings its document to the front and selects it. The documents
 * can be kept in alphabetical order or moved along the bar, and the tabs can share the bar's length
 * equally.
 */
class DTDocumentBar extends MJPanel
{
    private final List<DTClient> fDocuments = new ArrayList<DTClient>();
    private final List<MJToggleButton> fTabs = new ArrayList<MJToggleButton>();
    private DTClient fSelectedDocument;
    private int fPosition = SwingConstants.SOUTH;
    private MJAbstractAction fAlphabetizeAction;
    private MJAbstractAction fAdjustWidthAction;
    private Action[] fMoveActions;

    DTDocumentBar()
    {
        setName("DocumentBar");
        updateLayout();
    }

    /** Answers true for presses on a document bar, which selects documents itself. */
    static boolean wantsToHandle(MouseEvent event)
    {
        return event.getComponent() != null &&
               SwingUtilities.getAncestorOfClass(DTDocumentBar.class, event.getComponent()) != null;
    }

    void addDocument(DTClient document)
    {
        if (!fDocuments.contains(document))
        {
            fDocuments.add(document);
            if (fAlphabetizeAction != null && fAlphabetizeAction.isSelected())
                sort();
            rebuild();
        }
    }

    void removeDocument(DTClient document)
    {
        if (fDocuments.remove(document))
        {
            if (document == fSelectedDocument)
                fSelectedDocument = null;
            rebuild();
        }
    }

    /** The documents in bar order. */
    List<DTClient> getDocuments()
    {
        return new ArrayList<DTClient>(fDocuments);
    }

    DTClient getSelectedDocument()
    {
        return fSelectedDocument;
    }

    /** Presses the tab of the front document. */
    void setSelectedDocument(DTClient document)
    {
        fSelectedDocument = document;
        int index = fDocuments.indexOf(document);
        if (index != -1)
            fTabs.get(index).setSelected(true);
    }

    /** Lays the tabs along the given SwingConstants edge. */
    void setPosition(int position)
    {
        fPosition = position;
        updateLayout();
    }

    /** Keeps the documents sorted by title while selected. */
    Action getAlphabetizeAction()
    {
        if (fAlphabetizeAction == null)
        {
            fAlphabetizeAction = new MJAbstractAction(Desktop.sRes.getString("menuitem.Alphabetize"), false)
            {
                // Its check box item has already set the selected state.
                public void actionPerformed(ActionEvent e)
                {
                    if (isSelected())
                    {
                        sort();
                        rebuild();
                    }
                }
            };
        }
        return fAlphabetizeAction;
    }

    /** Switches between tabs at their own widths and tabs sharing the bar's length equally. */
    Action getAdjustWidthAction()
    {
        if (fAdjustWidthAction == null)
        {
            fAdjustWidthAction = new MJAbstractAction(Desktop.sRes.getString("menuitem.AdjustWidth"), false)
            {
                public void actionPerformed(ActionEvent e)
                {
                    setSelected(!isSelected());
                    updateLayout();
                }
            };
        }
        return fAdjustWidthAction;
    }

    /** Moves the selected document to the start of the bar, one place back, one on, or to the end. */
    Action[] getDocumentMoveActions()
    {
        if (fMoveActions == null)
        {
            fMoveActions = new Action[] {
                new MoveAction("tooltip.MoveItemToBegin", -2), new MoveAction("tooltip.MoveItemToLeft", -1),
                new MoveAction("tooltip.MoveItemToRight", 1), new MoveAction("tooltip.MoveItemToEnd", 2) };
        }
        return fMoveActions;
    }

    private void sort()
    {
        Collections.sort(fDocuments, new Comparator<DTClient>()
        {
            public int compare(DTClient a, DTClient b)
            {
                return String.valueOf(a.getShortTitle()).compareToIgnoreCase(String.valueOf(b.getShortTitle()));
            }
        });
    }

    private void updateLayout()
    {
        boolean vertical = fPosition == SwingConstants.EAST || fPosition == SwingConstants.WEST;
        boolean adjust = fAdjustWidthAction != null && fAdjustWidthAction.isSelected();
        if (adjust)
            setLayout(vertical ? new GridLayout(0, 1) : new GridLayout(1, 0));
        else
            setLayout(vertical ? new BoxLayout(this, BoxLayout.Y_AXIS) : new FlowLayout(FlowLayout.LEFT, 0, 0));
        revalidate();
        repaint();
    }

    /** Makes one tab per document, in bar order; a tab shows its document's select action. */
    private void rebuild()
    {
        for (MJToggleButton tab : fTabs)
            MJUtilities.dispose(tab);
        fTabs.clear();
        removeAll();
        ButtonGroup tabGroup = new ButtonGroup();
        for (DTClient document : fDocuments)
        {
            MJToggleButton tab = new MJToggleButton(document.getSelectAction());
            tab.setFocusable(false);
            tabGroup.add(tab);
            fTabs.add(tab);
            add(tab);
        }
        setSelectedDocument(fSelectedDocument);
        revalidate();
        repaint();
    }

    private class MoveAction extends MJAbstractAction
    {
        private final int fStep;

        MoveAction(String key, int step)
        {
            super(Desktop.sRes.getString(key));
            fStep = step;
        }

        public void actionPerformed(ActionEvent e)
        {
            int from = fDocuments.indexOf(fSelectedDocument);
            if (from == -1)
                return;
            int to = (fStep == -2) ? 0 : (fStep == 2) ? fDocuments.size() - 1 : from + fStep;
            to = Math.max(0, Math.min(fDocuments.size() - 1, to));
            fDocuments.add(to, fDocuments.remove(from));
            if (fAlphabetizeAction != null)
                fAlphabetizeAction.setSelected(false);
            rebuild();
        }
    }
}
