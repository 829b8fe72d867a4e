/*
 * A desktop internal frame that shows a group of documents. It puts the group's document container
 * in its content pane, and when singleton documents arrive it swaps in a nesting container,
 * wrapped in a border container when docked min/max is enabled. The frame's toolbar container
 * always keeps TopToolBar at position 0. The positions after it hold the toolbars of the merged
 * document: the selected or front non-singleton document, or the group itself when none is merged.
 * Property, item and arrangement events from the group, its documents and the document container
 * drive title updates, toolbar merging and whether the maximized buttons show. cleanup detaches
 * the listeners that the constructor and add registered.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Receives item events from the document container to follow its selection state, arrangement
 * events to re-merge toolbars and retitle, and toolbar state events, which it stores in the group.
 */
class DTGroupFrame extends DTInternalFrame
           implements ItemListener,
                      DTDocumentContainer.ArrangementListener,
                      DTToolBarContainer.Listener
{

    private DTGroup fGroup; // the group we represent

    /**
     * Null means the group's own toolbars fill positions 1 and up. It is set only at the end of
     * mergeToolBars, and the TOOL_BAR property handler clears it to force a re-merge of the same
     * document.
     */
    private DTClient fMergedDocument; // the document whose toolbars are part of ours

    private TopToolBar fTopToolBar; // the top toolbar, containing the client toolbar and arrangement controls
    private DTMaximizedButtonPanel fMaximizedButtons; // maximized buttons

    /**
     * Both fields stay null until the first singleton document arrives or restoreState runs; while
     * either is set, the document container is no longer a direct child of the content pane.
     */
    private DTBorderContainer fBorderContainer; // for single documents, we insert a border container
    private DTNestingContainer fNestingContainer; // and a nesting container as children of the frame

    public DTGroupFrame(DTGroup group)
    {

        // The component name is the group title with "GroupFrame" appended, so a group titled
        // "Editor" yields "EditorGroupFrame".
        setName(group.getTitle() + "GroupFrame");

        setBorderType(false);
        setBorderVisible(true);

        fGroup = group;

        DTDocumentContainer dc = fGroup.getDocumentContainer();
        // The frame hears the container's selection and arrangement changes from here on; cleanup
        // removes both listeners again.
        dc.addItemListener(this);
        dc.addArrangementListener(this);
        fContentPane.add(dc, BorderLayout.CENTER);

        fToolBarContainer.addListener(this);
        // The top toolbar is added before any other toolbar, so it takes position 0, which
        // mergeToolBars never removes.
        fTopToolBar = new TopToolBar();
        Object[] args = new Object[] {fGroup.getTitle()};
        // The localized label takes the group title as its argument {0}.
        String n = MessageFormat.format(Desktop.sRes.getString("menuitem.ThisToolBar"), args);

        fToolBarContainer.addToolBar(fTopToolBar, n);

        fMaximizedButtons = new DTMaximizedButtonPanel();
        fMaximizedButtons.setVisible(false);
        // The maximized buttons go in the left corner on Macintosh and in the right corner
        // elsewhere; borrowMaximizedButtons and returnMaximizedButtons use the same rule.
        if (PlatformInfo.isMacintosh()) {
            fToolBarContainer.setLeftCorner(fMaximizedButtons);
        }
        else {
            fToolBarContainer.setRightCorner(fMaximizedButtons);
        }

        // Only the state for position 0 is restored here; mergeToolBars restores the positions
        // from 1 up as it adds them.
        Object state = fGroup.getToolBarState(0);
        if (state != null) {
            fToolBarContainer.restoreState(0, state);
        }

        // Passing null merges the group's own toolbars. This first call is not skipped, because
        // the early return in mergeToolBars needs a non-null document.
        mergeToolBars(null);

        fGroup.addPropertyListener(this);
    }

    /**
     * Undoes the registrations made in the constructor. The document container's listeners are
     * removed only while the group still reports having that container.
     */
    void cleanup()
    {
        fGroup.removePropertyListener(this);
        if (fGroup.hasDocumentContainer()) {
            getDocumentContainer().removeItemListener(this);
            getDocumentContainer().removeArrangementListener(this);
        }
    }
    
    /**
     * bc and nc are saved states for the border and nesting containers. If singleton containers
     * exist but either state is missing, the outermost container is taken out of the content pane
     * and its field cleared before addSingletonContainers runs. Each state is then applied only
     * when both it and its container are present.
     */
    void restoreState(Object bc, Object nc)
    {
        if ((fBorderContainer != null || fNestingContainer != null) &&
            (bc == null || nc == null)) {
            if (fBorderContainer != null) {
                fContentPane.remove(fBorderContainer);
                fBorderContainer = null;
            } else {
                fContentPane.remove(fNestingContainer);
                fNestingContainer = null;
            }
        }

        // make sure we have the right containers to restore state into
        addSingletonContainers();
        
        if (fBorderContainer != null && bc != null) {
            fBorderContainer.restoreState(bc);
        }
        if (fNestingContainer != null && nc != null) {
            fNestingContainer.restoreState(nc);
        }

    }

    public DTOccupant getOccupant()
    {
        return fGroup;
    }

    /**
     * May be null when the document container holds no documents; getNext and getPrevious check
     * for this case.
     */
    DTClient getTopClient()
    {
        return getDocumentContainer().getTopDocument();
    }

    DTGroup getGroup()
    {
        return fGroup;
    }

    DTDocumentContainer getDocumentContainer()
    {
        return fGroup.getDocumentContainer();
    }

    DTBorderContainer getBorderContainer() { return fBorderContainer; }

    DTNestingContainer getNestingContainer() { return fNestingContainer; }

    void setFrame(DTFrame frame)
    {
        if (fBorderContainer != null) {
            fBorderContainer.setFrame(frame);
        }
        if (fNestingContainer != null) {
            fNestingContainer.setFrame(frame);
        }
    }

    /**
     * Singleton documents go into the border or nesting container and never into the document
     * container. Other documents go into the document container, lend their toolbars to the group
     * and get merged. Both kinds get this frame as a property listener, which remove takes off
     * again.
     */
    public void add(DTOccupant document, DTLocation loc)
    {
        assert(document instanceof DTClient);

        DTClient doc = (DTClient)document;

        if (doc.isSingleton()) {
            // The first singleton builds the containers. Later singletons in a frame that has a
            // border container reveal its center first.
            if (fBorderContainer == null && fNestingContainer == null) {
                addSingletonContainers();
            }
            else if (fBorderContainer != null) {
                fBorderContainer.revealCenterComponent();
            }
            // A border location sends the document to the border container. Any other location, or
            // a frame with no border container, sends it to the nesting container.
            if (fBorderContainer != null && loc instanceof DTBorderLocation) {
                if (loc.getEdge() == SwingConstants.CENTER) {
                    fBorderContainer.revealCenterComponent();
                } else {
                    // make sure this guy stays in the padder
                    doc.setSelected(false);
                }
                fBorderContainer.add(doc, loc);
            }
            else {
                fNestingContainer.add(document, loc);
            }
        }
        else {
            getDocumentContainer().add(document, loc);
            // When MAXIMIZED the title includes the maximized document, so it may change; during
            // a restore endRestore updates it instead.
            if (getDocumentContainer().getArrangement() == Desktop.MAXIMIZED &&
                ! getDocumentContainer().isRestoringDocuments()) {
                updateTitle();
            }

            if (fTitleBar != null)
                fTitleBar.setIcon(fGroup.getSmallIcon());

            // toolbars now belong to group:
            doc.getClientFrame().borrowToolBars();

            // While documents are being restored, merging is skipped; endRestore then merges the
            // most recently selected document once.
            if ( ! getDocumentContainer().isRestoringDocuments()) {
                mergeToolBars(doc);
            }
        }

        // we need to listen to this guy:
        doc.addPropertyListener(this);
    }

    /**
     * The document's current location decides which singleton container it is taken from. For a
     * non-singleton document, the merge happens before the document's toolbars are returned, so
     * they are first taken out of this frame's toolbar container.
     */
    public void remove(DTOccupant document)
    {
        assert(document instanceof DTClient);
        DTClient doc = (DTClient)document;
        DTLocation loc = doc.getLocation();

        if (doc.isSingleton()) {
            if (loc.isIn(fBorderContainer)) {
                fBorderContainer.remove(doc);
            }
            else {
                fNestingContainer.remove(document);
            }
        }
        else {
            getDocumentContainer().remove(document);
            if (getDocumentContainer().getArrangement() == Desktop.MAXIMIZED) {
                updateTitle();
            }

            if (doc == fMergedDocument) {
                // If the removed document was the merged one, the new top document is merged; when
                // the container is now empty this is null, and the group's toolbars come back.
                mergeToolBars(getDocumentContainer().getTopDocument());
            }
            // client toolbars now belongs to own frame:
            doc.getClientFrame().returnToolBars();
        }

        // no need to listen to this guy anymore:
        doc.removePropertyListener(this);
    }

    /**
     * If the container has no top document, the group itself is the only stop. A call from
     * anywhere else returns the group, and a call from the group returns null, which ends the
     * cycle. getPrevious follows the same rule.
     */
    public DTSelectable getNext(DTSelectable current, boolean over)
    {
        DTDocumentContainer dc = getDocumentContainer();

        // we might be empty:
        if (dc.getTopDocument() == null) {
            return current == fGroup ? null : fGroup;
        }

        return dc.getNext(current, over);
    }

    public DTSelectable getPrevious(DTSelectable current, boolean over)
    {
        DTDocumentContainer dc = getDocumentContainer();

        // we might be empty:
        if (dc.getTopDocument() == null) {
            return current == fGroup ? null : fGroup;
        }

        return dc.getPrevious(current, over);
    }

    public void replaceChild(Component oldChild, Component newChild)
    {
        getDocumentContainer().replaceChild(oldChild, newChild);
    }

    /**
     * Singletons are handed to the nesting container only when it exists, even if they sit in the
     * border container. Other documents come to front, merge their toolbars and, under MAXIMIZED,
     * update the title that names them.
     */
    public void toFront(DTOccupant occupant, DTContainer.Scope scope)
    {
        assert(occupant instanceof DTClient);
        DTClient doc = (DTClient)occupant;

        if (doc.isSingleton()) {
            if (fNestingContainer != null) {
                fNestingContainer.toFront(occupant, scope);
            }
        }
        else {
            getDocumentContainer().toFront(occupant, scope);
            mergeToolBars(doc);

            if (getDocumentContainer().getArrangement() == Desktop.MAXIMIZED) {
                updateTitle();
            }
        }
    }


    /**
     * Mirrors the container's selection state onto the frame. When the frame becomes selected
     * while the border container has an unselected occupant unfurled, the center component is
     * revealed in its place.
     */
    public void itemStateChanged(ItemEvent e)
    {
        boolean selected = e.getStateChange() == ItemEvent.SELECTED;
        setSelected(selected);
        if (selected && fBorderContainer != null &&
            fBorderContainer.getUnfurledOccupant() != null &&
            !fBorderContainer.getUnfurledOccupant().isSelected()) {
            fBorderContainer.revealCenterComponent();
        }
    }

    /**
     * Toolbars follow the most recently selected document, which is not necessarily the top one.
     * The title and the maximized buttons both depend on whether the arrangement is MAXIMIZED, so
     * both are refreshed.
     */
    public void arrangementChanged(DTDocumentContainer documentContainer,
                                   int oldArrangement,
                                   int newArrangement)
    {
        mergeToolBars(getDocumentContainer().getMostRecentlySelected());
        updateTitle();
        updateMaximizedVisibility();
    }


    /**
     * Must be paired with endRestore; in between, add neither merges toolbars nor updates the
     * title.
     */
    void beginRestore()
    {
        getDocumentContainer().beginRestore();
    }

    void endRestore()
    {
        getDocumentContainer().endRestore();

        mergeToolBars(getDocumentContainer().getMostRecentlySelected());
        if (getDocumentContainer().getArrangement() == Desktop.MAXIMIZED) {
            updateTitle();
        }
    }

    /**
     * Builds the singleton containers only if the one it needs is still null, so repeated calls do
     * nothing. With docked min/max enabled, the content pane center holds a border container whose
     * center is a nesting container. Otherwise the nesting container sits directly in the center.
     * Either way the document container is removed from the content pane, and new containers get
     * the group's containing frame.
     */
    private void addSingletonContainers()
    {
        if (fGroup.getDesktop().isDockedMinMaxSupportedAndEnabled()) {
            if (fBorderContainer == null) {
                // insert border and nesting containers:
                fContentPane.remove(getDocumentContainer());
                // border container in center of frame
                fBorderContainer =
                    new DTBorderContainer(fGroup.getDesktop(), null, fGroup);
                // nesting container in center of that:
                fNestingContainer = new DTNestingContainer(fGroup.getDesktop(), this);
                fBorderContainer.setFrame(fGroup.getContainingFrame());
                fNestingContainer.setFrame(fGroup.getContainingFrame());
                fBorderContainer.setCenterComponent(fNestingContainer);
                fContentPane.add(fBorderContainer, BorderLayout.CENTER);
            }
        }
        else {
            if (fNestingContainer == null) {
                // insert only a nesting container:
                fContentPane.remove(getDocumentContainer());
                // nesting container in center of frame
                fNestingContainer = new DTNestingContainer(fGroup.getDesktop(), this);
                fNestingContainer.setFrame(fGroup.getContainingFrame());
                fContentPane.add(fNestingContainer, BorderLayout.CENTER);
            }
        }
    }

    /**
     * Reverses addSingletonContainers. It removes whichever container is outermost, adds the
     * document container back, which BorderLayout puts at CENTER when no constraint is given, and
     * clears both fields.
     */
    private void removeSingletonContainers()
    {
        if (fBorderContainer != null) {
            fContentPane.remove(fBorderContainer);
        }
        else if (fNestingContainer != null) {
            fContentPane.remove(fNestingContainer);
        }
        fContentPane.add(getDocumentContainer());
        fBorderContainer = null;
        fNestingContainer = null;
    }

    /**
     * Does nothing when there is no border container, since the nesting container is then always
     * in view.
     */
    void revealNestingContainer()
    {
        if (fBorderContainer != null) {
            fBorderContainer.revealCenterComponent();
        }
    }

    /**
     * Adds the minimum visible height of the most recently selected document's frame, or 24 if
     * none, then the document bar. For example, a base of 100x30 with no document and a bar at
     * WEST 80 pixels wide gives 180x54.
     */
    Dimension getMinimumVisibleSize()
    {
        Dimension size = super.getMinimumVisibleSize();
        DTDocumentContainer dc = getDocumentContainer();
        DTClient doc = dc.getMostRecentlySelected();

        // add height of client frame:
        double h = (doc ==
                           null ? 24 :
                           (doc.getInternalFrame().getMinimumVisibleSize().getHeight()));

        // The compound assignment narrows the double to int by truncation, so a height of 23.9
        // adds 23.
        size.height += h;
        // A bar position of HIDE_DOCUMENT_BAR adds nothing; positions NORTH and SOUTH add the bar's
        // height and every other position adds its width.
        if (dc.getBarPosition() != Desktop.HIDE_DOCUMENT_BAR) {
            Rectangle r = dc.getBarBounds();
            if (dc.getBarPosition() != SwingConstants.NORTH &&
                dc.getBarPosition() != SwingConstants.SOUTH) {
                size.width += r.width;
            }
            else {
                size.height += r.height;
            }
        }
        return size;
    }

    /**
     * A group titled "Editor" gets a title bar named "EditorTitleBar". Both titles start as the
     * plain group title until updateTitle adds the maximized document.
     */
    protected void configureTitleBar(DTTitleBar titleBar)
    {
        super.configureTitleBar(titleBar);
        titleBar.setName(fGroup.getTitle() + "TitleBar");
        titleBar.setTitle(fGroup.getTitle());
        titleBar.setShortTitle(fGroup.getTitle());
        titleBar.setIcon(fGroup.getSmallIcon());
    }

    protected Action getTitleBarCloseAction()
    {
        // Null is returned when the group does not permit the user to close it.
        return fGroup.permitUserClose() ? fGroup.getCloseDockedAction() : null;
    }

    private void updateTitle()
    {
        // Title updates wait until a title bar exists; configureTitleBar sets the starting titles.
        if (fTitleBar == null) {
            return;
        }

        String title = fGroup.getTitle();
        String shortTitle = title;
        DTDocumentContainer dc = getDocumentContainer();
        // When MAXIMIZED with a maximized document, " - " and that document's title are appended
        // to both titles, for example "Group - Doc".
        if (dc.getArrangement() == Desktop.MAXIMIZED &&
            dc.getMaximizedDocument() != null) {
            title = title + " - " +
                dc.getMaximizedDocument().getTitle();
            shortTitle = shortTitle + " - " +
                 dc.getMaximizedDocument().getShortTitle();
        }
        fTitleBar.setTitle(title);
        fTitleBar.setShortTitle(shortTitle);
    }

    /**
     * Replaces every toolbar after position 0 with the toolbars of doc, or of the group when doc
     * is null, restoring each position's saved group state. The first toolbar of that set goes
     * into TopToolBar through setClient instead. A repeat call with the same non-null document is
     * skipped, but null always re-merges, so group toolbar changes can be applied again.
     */
    private void mergeToolBars(DTClient doc)
    {
        if (doc == fMergedDocument && doc != null) {
            return;
        }

        // Remove old toolbars (leaving own toolbar):

        int n = fToolBarContainer.getToolBarCount();
        // Removal runs from the last position down to 1 so the remaining indices do not shift.
        // With 4 toolbars it removes 3, 2 and 1 and leaves TopToolBar at 0.
        for (int i = n; i > 1; --i) {
            fToolBarContainer.removeToolBar(i - 1);
        }

        // Add new ones:

        if (doc == null) {
            JToolBar[] toolBars = fGroup.getToolBars();
            String[] toolBarNames = fGroup.getToolBarNames();
            // Index 0 is skipped here because setClient places it inside TopToolBar. States are
            // looked up by the same position that toolBarStateChanged stored them under.
            for (int i = 1; i < toolBars.length; ++i) {
                fToolBarContainer.addToolBar(toolBars[i],
                                             toolBarNames[i]);
                Object state = fGroup.getToolBarState(i);
                if (state != null) {
                    fToolBarContainer.restoreState(i, state);
                }
            }

            fTopToolBar.setClient(null);
            fMaximizedButtons.setClient(null);
        }
        else {
            JToolBar[] toolBars = doc.getToolBars();
            String[] toolBarNames = doc.getToolBarNames();

            // if starting up and the Group has toolbars set with it, but the
            // DTClient does not, use the Group toolbars:
            if (toolBars == null) {
                // The group's arrays are used only when the document has no toolbars at all; an
                // empty document array adds nothing and does not fall back.
                toolBars = fGroup.getToolBars();
                toolBarNames = fGroup.getToolBarNames();
            }

            for (int i = 1; i < toolBars.length; ++i) {
                fToolBarContainer.addToolBar(toolBars[i],
                                             toolBarNames[i]);
                Object state = fGroup.getToolBarState(i);
                if (state != null) {
                    fToolBarContainer.restoreState(i, state);
                }
            }

            // The top toolbar and maximized buttons follow the merged document, and
            // updateMaximizedVisibility below reads the client just set.
            fTopToolBar.setClient(doc);
            fMaximizedButtons.setClient(doc);

        }

        fMergedDocument = doc;
        updateMaximizedVisibility();
        fToolBarContainer.refreshAll();
    }

    private void updateMaximizedVisibility()
    {
        // Returns quietly if the panel has not been created yet.
        if (fMaximizedButtons == null) {
            return;
        }

        // The buttons show only in arrangement MAXIMIZED and only while a client is merged.
        boolean vis = getDocumentContainer().getArrangement() == Desktop.MAXIMIZED &&
            fMaximizedButtons.getClient() != null;

        // Visible only when the arrangement is MAXIMIZED and a client is merged; a null merge
        // hides the buttons.
        fMaximizedButtons.setVisible(vis);
    }



    /**
     * Stores the new state in the group under its position, where the constructor and
     * mergeToolBars read it back.
     */
    public void toolBarStateChanged(Component cont, int pos, Object state)
    {
        fGroup.updateToolBarState(pos, state);
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        super.propertyChange(e);

        Object source = e.getSource();

        if (source instanceof DTClient) {

            DTClient doc = (DTClient)source;

            // Selection merges at once, but deselection of the merged document is deferred, so the
            // updater sees where selection ended up. The title is refreshed either way, since
            // under MAXIMIZED it names the maximized document.
            if (e.getPropertyName() == "Occupant Selected") {
                if ((Boolean)e.getNewValue()) {
                    // occupant has been selected; singletons do not merge their toolbars:
                    if (! doc.isSingleton()) {
                        mergeToolBars(doc);
                    }
                }
                else {
                    // occupant has been deselected:
                    if (doc == fMergedDocument) {
                        // we postpone this work as often, deselection
                        // notification of one document is immediately followed
                        // by deselection of another and selection of yet another:
                        SwingUtilities.invokeLater(new DeselectionToolBarUpdater(doc));
                    }
                }
                updateTitle();
            }
            else if (e.getPropertyName() == DTClientProperty.TITLE.toString() ||
                     e.getPropertyName() == DTClientProperty.SHORT_TITLE.toString()) {
                        updateTitle();
            }
            else if (e.getPropertyName() == DTClientProperty.TOOL_BAR.toString()) {
                if (doc == fMergedDocument) {
                    // the document's toolbars just changed
                    fMergedDocument = null;
                    mergeToolBars(doc);
                    fToolBarContainer.refreshAll();
                }
            }
            else if (e.getPropertyName() == DTClientProperty.OFFER_TOOLBAR_TOGGLES.toString()) {
                // Only the merged document's offer affects the toolbar container; setClient reads
                // it again on the next merge.
                if (doc == fMergedDocument) {
                    // the document's toolbar toggle offer just changed
                    fToolBarContainer.setOfferToggles((Boolean)e.getNewValue());
                }
            }
        }
        else if (source == fGroup) {
            if (e.getPropertyName() == DTGroupProperty.TOOL_BAR.toString()) {
                // Group toolbar changes are shown only while no document is merged; otherwise they
                // wait until the group toolbars are merged again.
                if (fMergedDocument == null) {
                    mergeToolBars(null);
                    fToolBarContainer.refreshAll();
                }
            }
            else if (e.getPropertyName() == DTGroupProperty.PERMIT_USER_TILE.toString()) {
                // Permission changes show or hide the matching arrangement controls in both the
                // toolbar and the combo box.
                fTopToolBar.setTilingEnabled(fGroup.permitUserTile());
            }
            else if (e.getPropertyName() == DTGroupProperty.PERMIT_USER_FLOAT.toString()) {
                fTopToolBar.setFloatingEnabled(fGroup.permitUserFloat());
            }
        }
    }

    /**
     * Runs after pending events, once a burst of deselect and select notices has settled.
     */
    private class DeselectionToolBarUpdater implements Runnable
    {
        DTClient iDeselectedDocument;

        DeselectionToolBarUpdater(DTClient deselectedDocument)
        {
            iDeselectedDocument = deselectedDocument;
        }

        public void run()
        {
            // Nothing is done if another document was merged in the meantime. The group toolbars
            // come back if the most recent document is minimized, or if this frame is selected
            // while the selection manager has no selected client.
            if (iDeselectedDocument == fMergedDocument) {
                // fall back to the group toolbars if the most recent document is
                // minimized or no client is selected any more:
                DTClient mostRecent = getDocumentContainer().getMostRecentlySelected();
                if (mostRecent != null) {
                    if (mostRecent.getLocation().isMinimized()) {
                        mergeToolBars(null);
                    }
                }
                if (isSelected() && fGroup.getDesktop().getSelectionManager().getSelectedClient() == null) {
                    mergeToolBars(null);
                }
            }
        }
    }

    /**
     * Takes the maximized buttons out of their platform corner and hands them to the caller;
     * returnMaximizedButtons puts them back in the same corner.
     */
    DTMaximizedButtonPanel borrowMaximizedButtons()
    {
        if (fMaximizedButtons != null) {
            if (PlatformInfo.isMacintosh()) {
                fToolBarContainer.setLeftCorner(null);
            }
            else {
                fToolBarContainer.setRightCorner(null);
            }
        }
        return fMaximizedButtons;
    }

    void returnMaximizedButtons()
    {
        if (fMaximizedButtons != null) {
            if (PlatformInfo.isMacintosh()) {
                fToolBarContainer.setLeftCorner(fMaximizedButtons);
            }
            else {
                fToolBarContainer.setRightCorner(fMaximizedButtons);
            }
        }
    }

    /**
     * Panel placed at toolbar position 0. It shows the merged document's first toolbar on the left
     * and the arrangement controls on the right.
     */
    class TopToolBar extends MJPanel
    {
        JToolBar fClientToolBar;
        Dimension fSaveClientSize; // we set client toolbars to empty size, so we need to restore
        Border fSaveClientBorder;  // and replace their border, so we must restore
        MJToolBar fArrangementToolBar; // contains tile, split east/west, split north/south, float, maximize
        MJComboBox fArrangementComboBox; // same only shown in combo box
        /**
         * fActions and fToggles use the same indices: 0 tile, 1 split east/west, 2 split
         * north/south, 3 float, 4 maximize. setTilingEnabled and setFloatingEnabled rely on this
         * order.
         */
        Action[] fActions = new Action[5];
        JToggleButton[] fToggles = new JToggleButton[5];
        /**
         * Set while the combo box selection is changed by code, so its action listener does not
         * run the action.
         */
        boolean fIsRespondingToPropertyChange;

        // whether the tiling and floating controls are shown:
        boolean fIsShowingTileControls = true;
        boolean fIsShowingFloatControl = true;

        TopToolBar()
        {
            // use no layout manager - doLayout places the arrangement
            // controls at the right edge and the client toolbar to their left.

            setLayout(null);

            DTDocumentContainer dc = getDocumentContainer();

            fArrangementToolBar = new MJToolBar();
            fArrangementToolBar.setName("ArrangementToolBar");
            fArrangementToolBar.setFloatable(false);
            fArrangementToolBar.setBorder(BorderFactory.createEmptyBorder());

            // The tile toggle also reports plain presses to the tile action through buttonPressed,
            // with the button as argument. Popup triggers and popup precursors are ignored.
            fToggles[0] = fArrangementToolBar.addToggle(dc.getTileAction());
            ((MJToggleButton)fToggles[0]).setFocusTraversable(true);
            fToggles[0].setFocusPainted(false);
            fToggles[0].addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    if ( ! (e.isPopupTrigger() || MJUtilities.isPopupPrecursor(e))) {
                        getDocumentContainer().getTileAction().buttonPressed(
                                                               (Component)e.getSource());
                    }
                }
            });
            fToggles[1] = fArrangementToolBar.addToggle(dc.getSplitEastWestAction());
            fToggles[2] = fArrangementToolBar.addToggle(dc.getSplitNorthSouthAction());
            fToggles[3] = fArrangementToolBar.addToggle(dc.getFloatAction());
            fToggles[4] = fArrangementToolBar.addToggle(dc.getMaximizeAction());

            int n = 0;
            fActions[n++] = dc.getTileAction();
            fActions[n++] = dc.getSplitEastWestAction();
            fActions[n++] = dc.getSplitNorthSouthAction();
            fActions[n++] = dc.getFloatAction();
            fActions[n++] = dc.getMaximizeAction();

            // The combo box holds the same five actions; its action events carry the action that
            // was chosen.
            fArrangementComboBox = new SureFireComboBox(fActions);
            fArrangementComboBox.setName("ArrangementComboBox");
            // The combo box starts on the action that is currently selected; if several report
            // selected, the last one wins.
            for (int i = 0; i < fActions.length; ++i) {
                if (((MJAbstractAction)fActions[i]).isSelected()) {
                    fArrangementComboBox.setSelectedIndex(i);
                }
            }
            fArrangementComboBox.setToolTipText(Desktop.sRes.getString("tooltip.ArrangeDocuments"));
            fArrangementComboBox.setRenderer(new ArrangementIconRenderer());
            fArrangementComboBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The chosen action runs only for events with nonzero modifiers, and never
                    // while the selection is being synced from an action.
                    if (e.getModifiers() != 0 &&
                        ! fIsRespondingToPropertyChange) {
                        Action action = (Action)fArrangementComboBox.getSelectedItem();
                        action.actionPerformed(e);
                    }
                }
            });
            fArrangementComboBox.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    // Enter runs the highlighted action and closes the popup. Escape moves the
                    // selection back to the action that is currently selected, without running it.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        Action action = (Action)fArrangementComboBox.getSelectedItem();
                        action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, ""));
                        fArrangementComboBox.setPopupVisible(false);
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        for (int i = 0; i < fActions.length; ++i) {
                            if (((MJAbstractAction)fActions[i]).isSelected()) {
                                fIsRespondingToPropertyChange = true;
                                fArrangementComboBox.setSelectedItem(fActions[i]);
                                fIsRespondingToPropertyChange = false;
                                break;
                            }
                        }
                    }
                }
            });

            PropertyChangeListener listener = new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent e)
                {
                    // When an action becomes checked, the combo box selection follows it under the
                    // guard flag, so the change does not run the action again.
                    if (e.getPropertyName().equals("checked")) {
                        if (((Boolean)e.getNewValue()).booleanValue()) {
                            fIsRespondingToPropertyChange = true;
                            fArrangementComboBox.setSelectedItem(e.getSource());
                            fIsRespondingToPropertyChange = false;
                        }
                    }
                }
            };
            for (int i = 0; i < fActions.length; ++i) {
                fActions[i].addPropertyChangeListener(listener);
            }

            // Both flags start true, so passing true returns at once, while false hides the
            // matching controls and removes their combo items.
            setTilingEnabled(fGroup.permitUserTile());
            setFloatingEnabled(fGroup.permitUserFloat());

            add(fArrangementToolBar);
            add(fArrangementComboBox);
        }

        /**
         * The early return keeps the combo box free of duplicates. Re-enabling inserts tile and
         * both splits at indices 0 to 2, ahead of float and maximize.
         */
        void setTilingEnabled(boolean doIt)
        {
            if (doIt == fIsShowingTileControls) {
                return;
            }

            fToggles[0].setVisible(doIt);
            fToggles[1].setVisible(doIt);
            fToggles[2].setVisible(doIt);
            if (doIt) {
                fArrangementComboBox.insertItemAt(fActions[0], 0);
                fArrangementComboBox.insertItemAt(fActions[1], 1);
                fArrangementComboBox.insertItemAt(fActions[2], 2);
            }
            else {
                fArrangementComboBox.removeItem(fActions[0]);
                fArrangementComboBox.removeItem(fActions[1]);
                fArrangementComboBox.removeItem(fActions[2]);
            }

            fIsShowingTileControls = doIt;
            updateControlsVisibility();

            revalidate();
            repaint();
        }

        /**
         * Float goes back in just before the last item, maximize. With tiling shown there are four
         * items and it lands at index 3; without tiling only maximize remains, so it lands at 0.
         */
        void setFloatingEnabled(boolean doIt)
        {
            if (doIt == fIsShowingFloatControl) {
                return;
            }

            fToggles[3].setVisible(doIt);
            if (doIt) {
                int last = fArrangementComboBox.getItemCount();
                fArrangementComboBox.insertItemAt(fActions[3], last - 1);
            }
            else {
                fArrangementComboBox.removeItem(fActions[3]);
            }

            fIsShowingFloatControl = doIt;
            updateControlsVisibility();

            revalidate();
            repaint();
        }

        /**
         * Both controls hide when neither tiling nor floating is shown, even though the maximize
         * action remains.
         */
        void updateControlsVisibility()
        {
            boolean isVisible = fIsShowingTileControls || fIsShowingFloatControl;
            fArrangementToolBar.setVisible(isVisible);
            fArrangementComboBox.setVisible(isVisible);
        }

        /**
         * Picks the client's first toolbar, or the group's first when the client has none. The
         * previous toolbar gets its saved size and border back before the new one is added.
         * Nothing changes when the pick equals the current toolbar.
         */
        void setClient(DTClient client)
        {
            JToolBar toolBar = null;

            if (client != null) {
                fToolBarContainer.setOfferToggles(client.offerToolBarToggles());
                JToolBar[] toolBars = client.getToolBars();
                if (toolBars != null && toolBars.length > 0) {
                    toolBar = toolBars[0];
                }
            }

            if (toolBar == null) {
                JToolBar[] toolBars = fGroup.getToolBars();
                // An empty group array leaves toolBar null, so the panel then shows no client
                // toolbar.
                if (toolBars.length > 0) {
                    toolBar = toolBars[0];
                }
            }

            if (toolBar == fClientToolBar) {
                return;
            }

            if (fClientToolBar != null) {
                remove(fClientToolBar);
                if (fSaveClientSize != null) {
                    fClientToolBar.setPreferredSize(fSaveClientSize);
                    fSaveClientSize = null;
                }
                if (fSaveClientBorder != null) {
                    fClientToolBar.setBorder(fSaveClientBorder);
                    fSaveClientBorder = null;
                }
            }

            if (toolBar != null) {
                toolBar.setVisible(true);
                fSaveClientSize = toolBar.getPreferredSize();
                // A toolbar narrower than 20 pixels gets its preferred size reset to null so it is
                // computed again. Its old size is kept for restoring; wider toolbars keep their
                // size, so nothing is saved.
                if (fSaveClientSize.width < 20) { // return non-empty size to avoid vanishing
                    toolBar.setPreferredSize(null);
                }
                else {
                    fSaveClientSize = null;
                }
                // The original border is saved so the next setClient can put it back after the
                // empty border used here.
                fSaveClientBorder = toolBar.getBorder();
                toolBar.setBorder(BorderFactory.createEmptyBorder());
                add(toolBar);
            }

            fClientToolBar = toolBar;
        }

        /**
         * The width counts the client toolbar and the arrangement toolbar, but not the combo box.
         * For a 300x26 client, a 120x24 toolbar and a 40x20 combo, the result is 420x26, with the
         * combo counted as 22 high.
         */
        public Dimension getPreferredSize()
        {
            Dimension cd = fClientToolBar == null ? new Dimension(0, 0) : fClientToolBar.getPreferredSize();
            Dimension dd = fArrangementToolBar.getPreferredSize();
            Dimension dcd = fArrangementComboBox.getPreferredSize();
            return new Dimension(cd.width + dd.width,
                                 Math.max(cd.height,
                                          Math.max(dd.height, dcd.height + 2)));
        }

        public Insets getInsets()
        {
            // create a 2 pixel margin on the right side:

            return new Insets(0, 0, 0, 2);
        }

        /**
         * Controls are hidden by placing them one pixel past the right edge, not by changing their
         * visibility. If the client and arrangement toolbars do not both fit, the narrower combo
         * box is shown instead. For example, a 400-pixel panel leaves 398 after the inset; 300 +
         * 120 exceeds that, so the combo box goes at 358 and the client gets 0 to 358.
         */
        public void doLayout()
        {
            Insets insets = getInsets();

            Dimension cd = fClientToolBar == null ? new Dimension(0, 0) : fClientToolBar.getPreferredSize();
            Dimension dd = fArrangementToolBar.getPreferredSize();

            int rightPos = insets.left;
            int x = rightPos; // start filling from left margin
            int width = getWidth() - insets.right; // position the stuff on right
            int y = insets.top;
            int height = getHeight() - insets.top - insets.bottom;
            int arrangementComboBoxWidth = fArrangementComboBox.getPreferredSize().width;

            if ( !fIsShowingTileControls && !fIsShowingFloatControl) {
                // if neither tile nor float present, move both the toolbar
                // and the combo box out of the way:
                fArrangementToolBar.setBounds(getWidth() + 1,
                                              y,
                                              dd.width,
                                              height);
                fArrangementComboBox.setBounds(getWidth() + 1,
                                               y,
                                               arrangementComboBoxWidth,
                                               height);

            }
            else if (width - x < dd.width + cd.width) {
                // not enough room switch to combo box:  width < x + cd.width + dd.width
                fArrangementComboBox.setBounds(width - arrangementComboBoxWidth,
                                               y + 1,
                                               arrangementComboBoxWidth,
                                               height - 4);
                // put toolbar outside:
                fArrangementToolBar.setBounds(getWidth() + 1,
                                              y,
                                              dd.width,
                                              height);
                width -= arrangementComboBoxWidth;
            }
            else {
                fArrangementToolBar.setBounds(width - dd.width,
                                              y,
                                              dd.width,
                                              height);
                fArrangementComboBox.setBounds(getWidth() + 1,
                                               y,
                                               arrangementComboBoxWidth,
                                               height);
                width -= dd.width;
            }

            if (fClientToolBar != null) {
                // When no width is left, the client toolbar is moved fully to the left of the
                // panel instead of being given a zero or negative width.
                if (x < width) {
                    fClientToolBar.setBounds(x,
                                             y,
                                             width - x,
                                             height);
                }
                else {
                    fClientToolBar.setBounds(-cd.width,
                                             y,
                                             cd.width,
                                             height);
                }
            }
        }

    }

    /**
     * Draws only the action's small icon. Index -1 is the closed combo box display, which always
     * uses the plain list background and leaves the tooltip unchanged.
     */
    private static class ArrangementIconRenderer extends MJPanel implements ListCellRenderer
    {
        Icon fIcon;
        Color fBackground;

        ArrangementIconRenderer()
        {
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            Action action = (Action)value;
            fIcon = (Icon)action.getValue(Action.SMALL_ICON);
            fBackground =  (isSelected && index >= 0) ? list.getSelectionBackground() : list.getBackground();
            if (index >= 0) {
                list.setToolTipText((String)action.getValue(Action.SHORT_DESCRIPTION));
            }
            return this;
        }

        public Dimension getPreferredSize()
        {
            // The cell is 4 pixels wider and 2 pixels taller than the icon; with no icon it has no
            // size and paints nothing.
            return fIcon != null ? new Dimension(fIcon.getIconWidth() + 4, fIcon.getIconHeight() + 2) :
                new Dimension(0, 0);
        }

        public void paintComponent(Graphics g)
        {
            if (fIcon != null) {
                g.setColor(fBackground);
                g.fillRect(0, 0, getWidth(), getHeight());

                // The icon is drawn 1 pixel lower on Macintosh and 1 pixel higher elsewhere.
                fIcon.paintIcon(this, g, 0, PlatformInfo.isMacintosh() ? 1 : -1);
            }
        }
    }

    /**
     * Makes sure that opening and then closing the popup, without cancelling it, produces at least
     * one action event. The pending flag is set when the popup opens and cleared on cancel or by
     * any fired event. If it is still set when the popup closes, one event is fired then.
     */
    private static class SureFireComboBox extends MJComboBox implements PopupMenuListener
    {
        private boolean iActionPending;

        SureFireComboBox(Object[] objects)
        {
            super(objects);
            addPopupMenuListener(this);
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
            iActionPending = true;
        }

        public void popupMenuCanceled(PopupMenuEvent e)
        {
            iActionPending = false;
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            if (iActionPending) {
                fireActionEvent();
            }
        }

        protected void fireActionEvent()
        {
            // Clearing the flag on every fire means a selection that has already fired does not
            // fire a second time when the popup closes.
            iActionPending = false;
            super.fireActionEvent();
        }
    }

}
