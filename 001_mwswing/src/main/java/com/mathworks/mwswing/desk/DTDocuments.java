/*
 * Shows one document container, shared by the groups docked in a multiple-client frame, inside a
 * lazily built internal frame that passes adding, removing, replacing, navigation and
 * bring-to-front calls on to that container. The frame places this occupant like a group, and the
 * actions move it by removing it from the frame and adding it at a new location. Docking and
 * undocking are applied to each group in the container through the desktop. Selection and focus go
 * to the document the container reports as selected most recently.
 */
package com.mathworks.mwswing.desk;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * The documents a frame shares among its docked groups, when the desktop contains documents per
 * frame: one document container, shown in an internal frame of its own that the frame places like
 * a group.
 */
class DTDocuments extends DTOccupant
{
    private final DTMultipleClientFrame fFrame;
    private final DTDocumentContainer fDocumentContainer;
    private boolean fIsSelected;

    /** Creates the shared documents of the frame, arranged as in a state taken by getState, if given. */
    DTDocuments(Desktop desktop, DTMultipleClientFrame frame, Object state)
    {
        super(desktop);
        fFrame = frame;
        fTitle = desktop.getString("title.Documents");
        fName = fTitle;
        // The container gets no group, so the drag code lets documents of any group drop into it;
        // the given state, possibly null, sets up its arrangement.
        fDocumentContainer = new DTDocumentContainer(desktop, null, state);
        fDocumentContainer.setFrame(frame);
    }

    DTDocumentContainer getDocumentContainer()
    {
        return fDocumentContainer;
    }

    DTInternalFrame getInternalFrame()
    {
        // Built on first use, so the container is placed in a content pane only when the frame is
        // first shown or queried.
        if (fInternalFrame == null)
            fInternalFrame = new DocumentsFrame();
        return fInternalFrame;
    }

    public boolean isSelected()
    {
        return fIsSelected;
    }

    /** Selecting the documents selects the one selected last. */
    void setSelected(boolean selected, boolean wantFocus)
    {
        // Deselecting only clears the flag and the frame's highlight; the documents keep their own
        // selection, and selecting with no remembered document selects just the frame.
        fIsSelected = selected;
        getInternalFrame().setSelected(selected);
        DTClient document = fDocumentContainer.getMostRecentlySelected();
        if (selected && document != null)
            document.setSelected(true, wantFocus);
    }

    void requestFocus()
    {
        // With no document selected yet, the request is dropped rather than falling back to the
        // internal frame.
        DTClient document = fDocumentContainer.getMostRecentlySelected();
        if (document != null)
            document.requestFocus();
    }

    /** The documents' groups, each undocked or docked. */
    private void setDocked(boolean docked)
    {
        // Each group is docked or undocked through the desktop in turn, so an empty container
        // changes nothing.
        for (Iterator<DTGroup> groups = fDocumentContainer.getGroupIterator(); groups.hasNext();)
            fDesktop.setGroupDocked(groups.next(), docked);
    }

    /** Moves the documents to another place in the frame. */
    private void relocate(DTLocation location)
    {
        // Removing first lets the frame add the same occupant again at the new location instead of
        // holding it twice.
        fFrame.removeDocuments(this);
        fFrame.addDocuments(this, location);
    }

    protected OccupantAction createCloseAction()
    {
        return new CloseAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                // The documents are copied into a closer list so that one transaction handles all
                // of them together.
                List<DTCloser> closers = new ArrayList<DTCloser>(fDocumentContainer.getDocuments());
                new DTCloseTransaction(closers).start();
            }
        };
    }

    protected OccupantAction createDockAction()
    {
        return new DockAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                setDocked(true);
            }
        };
    }

    protected OccupantAction createUndockAction()
    {
        return new UndockAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                setDocked(false);
            }
        };
    }

    protected OccupantAction createMinimizeAction()
    {
        return new MinimizeAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                // When already minimized, the documents go back to their last nested location;
                // otherwise they move to a border location on the edge in iEdge.
                boolean minimized = fLocation != null && fLocation.isMinimized();
                relocate(minimized ? getLastNestedLocation() : new DTBorderLocation(iEdge));
            }
        };
    }

    protected OccupantAction createMaximizeAction()
    {
        return new MaximizeAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                boolean maximized = fLocation != null && fLocation.isMaximized();
                // The same toggle as minimizing, but maximizing uses the CENTER border location.
                relocate(maximized ? getLastNestedLocation() : new DTBorderLocation(SwingConstants.CENTER));
            }
        };
    }

    protected OccupantAction createSelectAction()
    {
        return new SelectAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                DTDocuments.this.setSelected(true, true);
            }
        };
    }

    protected OccupantAction createToggleAction()
    {
        return new ToggleAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Showing again uses the last docked location, so a hide followed by a show puts
                // the documents back where they were.
                if (isShowing())
                    fFrame.removeDocuments(DTDocuments.this);
                else
                    fFrame.addDocuments(DTDocuments.this, getLastDockedLocation());
            }
        };
    }

    /** The internal frame showing the shared document container. */
    private class DocumentsFrame extends DTInternalFrame
    {
        DocumentsFrame()
        {
            setName("DocumentsFrame");
            // The container fills the content pane, so the frame's size is the container's size.
            fContentPane.add(fDocumentContainer, BorderLayout.CENTER);
            setBorderType(false);
            setBorderVisible(true);
        }

        public DTOccupant getOccupant()
        {
            return DTDocuments.this;
        }

        DTClient getTopClient()
        {
            // The frame's top client is the container's top document, which may be null when it is
            // empty.
            return fDocumentContainer.getTopDocument();
        }

        protected void configureTitleBar(DTTitleBar bar)
        {
            super.configureTitleBar(bar);
            // Both the full and the short title show the documents' title.
            bar.setTitle(getTitle());
            bar.setShortTitle(getTitle());
        }

        public void add(DTOccupant occupant, DTLocation location)
        {
            // This and the following overrides send the calls straight to the shared container, so
            // the frame has no children of its own to track.
            fDocumentContainer.add(occupant, location);
        }

        public void remove(DTOccupant occupant)
        {
            fDocumentContainer.remove(occupant);
        }

        public void replaceChild(Component oldChild, Component newChild)
        {
            fDocumentContainer.replaceChild(oldChild, newChild);
        }

        public DTSelectable getNext(DTSelectable current, boolean flag)
        {
            return fDocumentContainer.getNext(current, flag);
        }

        public DTSelectable getPrevious(DTSelectable current, boolean flag)
        {
            return fDocumentContainer.getPrevious(current, flag);
        }

        public void toFront(DTOccupant occupant, DTContainer.Scope scope)
        {
            fDocumentContainer.toFront(occupant, scope);
        }
    }
}
