package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * This class defines the toolbar at the top of the desktop window.
 */
public class DTToolBar extends MJPanel {

    // References to the desktop and the frame.
    protected Desktop       fDesktop;
    protected DTFrame       fFrame;
    
    // The active client.
    protected DTClient		fClient;
    
    // The active document container.
    protected DTDocumentContainer fDocumentContainer;
    
    // The toolbar on the left in the IDE.
    protected MJToolBar     fWestBox;
    
    // The toolbar on the right in the IDE.
    protected MJToolBar     fEastBox;
    
    // The cut button.
    protected MJButton      fCutButton;
    
    // The copy button.
    protected MJButton      fCopyButton;
    
    // The paste button.
    protected MJButton      fPasteButton;
    
    // The undo button.
    protected MJButton      fUndoButton;
    
    // The redo button.
    protected MJButton      fRedoButton;
    
	/**
	 * Construct an instance of this class.
	 */
    public DTToolBar(Desktop desktop, DTFrame frame) {
        // Both boxes must exist before populate() runs. Because populate is overridable and called
        // from this constructor, a subclass override runs before that subclass's field
        // initializers.
        setName("DesktopToolBar");
        fDesktop = desktop;
        fFrame = frame;
        setLayout(new BorderLayout());
        
        // Instantiate the boxes that go into this.
        fWestBox = new MJToolBar();
		fWestBox.setFloatable(false);
        fWestBox.setBorder(BorderFactory.createEmptyBorder());

        fEastBox = new MJToolBar();
		fEastBox.setFloatable(false);
        fEastBox.setBorder(BorderFactory.createEmptyBorder());

        // Build the content in the boxes.
        populate();

        // Add the boxes to this object.
        add(fWestBox, BorderLayout.WEST);
        add(fEastBox, BorderLayout.EAST);
    }
    
    //
    // Populate the tool bar.
    //
    protected void populate() {
        
        //
        // Place-holder actions for cut, copy, paste, redo, undo.
        //
        fCutButton = addTo(fWestBox, DTPlaceHolderAction.getCutPlaceHolder(fDesktop));
        fCopyButton = addTo(fWestBox, DTPlaceHolderAction.getCopyPlaceHolder(fDesktop));
        fPasteButton = addTo(fWestBox, DTPlaceHolderAction.getPastePlaceHolder(fDesktop));
        fUndoButton = addTo(fWestBox, DTPlaceHolderAction.getUndoPlaceHolder(fDesktop));
        fRedoButton = addTo(fWestBox, DTPlaceHolderAction.getRedoPlaceHolder(fDesktop));
    }
    
    /**
     * The cast throws ClassCastException if the toolbar returns a button that is not an MJButton.
     */
    protected MJButton addTo(MJToolBar toolBar, Action action) {
        return (MJButton) toolBar.add(action);
    }
    
    protected MJToggleButton addToggleTo(MJToolBar toolBar, Action action) {
        return (MJToggleButton) toolBar.addToggle(action);
    }
    
    protected void addSeparatorTo(MJToolBar toolBar) {
        toolBar.addSeparator();
    }
    
    /**
     * An Action argument selects the other addTo overload. This one returns nothing.
     */
    protected void addTo(MJToolBar bar, Component component) {
        bar.add(component);
    }
    
	    
    /**
     * Associate a client with this object.  This object will attempt to
     * consolidate the menubar from the client with the tool bar items.
     */
    protected void setClient(DTClient client) {
        // On a client change, every edit button first goes back to its placeholder action, so no
        // action from the previous client survives. Then the new client's edit menu replaces
        // whatever it provides. Setting the same client again changes nothing, and a null client
        // leaves the placeholders.
        if (client != fClient) {
            if (fCutButton != null)
                fCutButton.setAction(DTPlaceHolderAction.getCutPlaceHolder(fDesktop));
            if (fCopyButton != null)
                fCopyButton.setAction(DTPlaceHolderAction.getCopyPlaceHolder(fDesktop));
            if (fPasteButton != null)
                fPasteButton.setAction(DTPlaceHolderAction.getPastePlaceHolder(fDesktop));
            if (fUndoButton != null)
                fUndoButton.setAction(DTPlaceHolderAction.getUndoPlaceHolder(fDesktop));
            if (fRedoButton != null)
                fRedoButton.setAction(DTPlaceHolderAction.getRedoPlaceHolder(fDesktop));
            if (client != null) {
            	JMenuBar menuBar = client.getMenuBar();
            	if (menuBar != null) 
            		merge(menuBar);
            }
        }
        fClient = client;
    }
    
    // Return the client, or null if there isn't one.
    DTClient getClient() {
        return fClient;
    }
    
    /**
     * Has no effect in this class.
     */
    void setDocumentContainer(DTDocumentContainer documentContainer) {}
    
    // Rather than merge items, go through the items in the menubar and when you find one in the edit menu
    // that is a type we know about, then change the action of the corresponding toolbar button.
    protected void merge(JMenuBar menuBar) {
        for (int i=0; i<menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            if (DTMenuMergeTag.getTag(menu) == DTMenuMergeTag.EDIT) {
                for (int j=0; j<menu.getItemCount(); j++) {
                    JMenuItem menuItem = menu.getItem(j);
                    if (menuItem instanceof MJMenuItem) {
                        Action action = menuItem.getAction();
                        DTMenuMergeTag tag = DTMenuMergeTag.getTag(menuItem);
                        JButton button = null;
                        if (tag != null) {
                            if (tag == DTMenuMergeTag.CUT)
                                button = fCutButton;
                            else if (tag == DTMenuMergeTag.COPY)
                                button = fCopyButton;
                            else if (tag == DTMenuMergeTag.PASTE)
                                button = fPasteButton;
                            else if (tag == DTMenuMergeTag.UNDO)
                                button = fUndoButton;
                            else if (tag == DTMenuMergeTag.REDO)
                                button = fRedoButton;
                        }
                        if (button != null) {
                        	button.setAction(action);
                        	// This clears the text that setAction copies from the action's name,
                        	// so the button stays icon-only.
                        	button.setText(null);
                        }
                    }
                }
            }
        }
    }
    
    
    // Detach the actions from the edit buttons.
    protected void dispose() {
        // The buttons stay in the toolbar with no action. The null checks cover subclasses whose
        // populate does not create them.
        if (fCutButton != null)
            fCutButton.setAction(null);
        if (fCopyButton != null)
            fCopyButton.setAction(null);
        if (fPasteButton != null)
            fPasteButton.setAction(null);
        if (fUndoButton != null)
            fUndoButton.setAction(null);
        if (fRedoButton != null)
            fRedoButton.setAction(null);
    }
}
