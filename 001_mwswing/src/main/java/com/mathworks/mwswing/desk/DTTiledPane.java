package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJTiledPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class is a MJTilePane with various extensions needed to support
 * its use in the desktop framework. In particular it maintains
 * consistency between clients and their documents, provides
 * contributions to menus, and has customized drag and keyboard support.
 */
class DTTiledPane extends MJTiledPane
    implements DTContainer, MJTiledPane.GridListener, ItemListener, DTMenuContributor, DTDropTarget {

    /**
     * Create a DTTiledPane with no grid specified
     * @param desktopDocumentContainer a DTDocumentContainer
     */
    DTTiledPane(DTDocumentContainer desktopDocumentContainer) {
        init(desktopDocumentContainer);
    }

    /**
     * Create a DTTiledPane with a grid size
     * specified
     * @param desktopDocumentContainer a DTDocumentContainer
     * @param gridSize the size of the grid
     */
    DTTiledPane(DTDocumentContainer desktopDocumentContainer, Dimension gridSize) {
        super(gridSize);
        init(desktopDocumentContainer);
    }

    /**
     * Create a DTTiledPane with an initial state from a workspace
     * @param desktopDocumentContainer a DTDocumentContainer
     * @param state a workspace
     */
    DTTiledPane(DTDocumentContainer desktopDocumentContainer, Object state) {
        init(desktopDocumentContainer);
        if (state != null) {
            restoreState(state);
        }
    }

    /**
     * Do common initialization
     */
    private void init(DTDocumentContainer desktopDocumentContainer) {
        setName("DesktopTiledPane");
        setOpaque(true);
        fDocumentContainer = desktopDocumentContainer;

        addContainerListener(fLocationUpdater);
        addItemListener(this);
        addGridListener(this);
    }

    /**
     * Add an occupant to a tile
     * @see DTContainer#add(DTOccupant,DTLocation)
     */
    public void add(DTOccupant occupant, DTLocation location) {
        // Only DTClient occupants are supported; with assertions disabled, any other occupant
        // fails at the cast below with a ClassCastException.
        assert(occupant instanceof DTClient);
        DTClient client = (DTClient)occupant;

        // If no location described yet, or if location described is outside
        // the grid (for example because the user has clicked on
        // View->Show All Tiles in response to the client asking to become 
        // visible), choose a tile location and update the location
        if (location == null ||
            !(location instanceof DTTiledLocation) ||
            location.getTile() >= getTileCount()) {
            // A tiled location holding -1 passes this test (-1 is below the tile count) and keeps
            // -1, so such a client is not placed here and is only cached by the early return
            // below.
            int targetTile = chooseTileForNew(client);
            location = DTLocation.create(targetTile);
        }
        location.setContainer(fDocumentContainer);
        location.setFrame(fDocumentContainer.getFrame());
        client.setLocation(location);
        // Register location updater to catch movement or sizing from
        // this point on
        client.getInternalFrame().addComponentListener(fLocationUpdater);
        // if tile still invalid (i.e. -1) then must go into cache...
        int tileToShow = location.getTile();
        // A client whose tile is -1 gets no maximize listener and no frame in the pane; its
        // location and listener are still set, so it can be placed later.
        if( tileToShow == -1 ) {
            return;
        }
        client.getInternalFrame().setMaximizeListener(fDocumentContainer.getMaximizeListener());
        add(client.getInternalFrame(), tileToShow);
        if (client.getInternalFrame().isSelected()) {
            // Update the selected tile
            setSelectedTile(tileToShow);
        }
    }

    /**
     * Remove an occupant
     * @see DTContainer#remove(DTOccupant)
     */
    public void remove(DTOccupant occupant) {
        assert(occupant instanceof DTClient);
        DTClient client = (DTClient)occupant;

        // Read before the frame is removed, so the steps below act on the selection state from
        // before removal.
        boolean wasSelected = client.isSelected();
        // Detached before removal so that moves or resizes during removal are not written into the
        // departing client's location.
        client.getInternalFrame().removeComponentListener(fLocationUpdater);
        remove(client.getInternalFrame());
        client.getInternalFrame().setMaximizeListener(null);

        // If the document was in a tile, try to select something else there
        DTClient replacement = null;
        // The departing client's location still names its old tile, which tells us which tile to
        // refill; fillVacatedTile excludes this client from the search.
        int tile = client.getLocation().getTile();
        if (tile != -1) {
            replacement = fillVacatedTile(tile, client);
        }
        // Update selection when visible
        if (wasSelected) {
            if (replacement != null) {
                replacement.setSelected(true);
            } else if (tile != -1) {
                // Preserve focus for the document container so that focus
                // traversal will continue to work
                requestFocus();
            }
        }
        // fillVacatedTile adds the replacement frame directly, bypassing add(DTOccupant,
        // DTLocation), so the maximize listener is attached here instead.
        if (replacement != null) {
            // We want to get a component listener and we haven't yet. Instead of
            // complicating matters, handle the fact that this new memeber probably
            // has different layout characteristics than the one formerly occupying
            // the tile
            replacement.getInternalFrame().setMaximizeListener(fDocumentContainer.getMaximizeListener());
            revalidate();
            repaint();
        }
    }

    /**
     * Return the next sibling of a given selectable object
     * @see DTContainer#getNext(DTSelectable,boolean)
     */
    public DTSelectable getNext(DTSelectable current, boolean neighborsOnly) {
        // If the current object is not a client or has a location other than
        // in the tile pane, just return the first document. Otherwise, get
        // the document in the next meaningfully available tile
        if (!(current instanceof DTClient)) {
            // Start tile -1 makes the search begin at tile 0, which gives the first occupied tile.
            return getNextByTile(-1);
        }
        DTLocation loc = ((DTClient)current).getLocation();
        if (!(loc instanceof DTTiledLocation)) {
            return getNextByTile(-1);
        }
        // Without neighborsOnly there is no tile-order sibling, so null is returned.
        if (neighborsOnly) {
            int startTile = loc.getTile();
            return getNextByTile(startTile);
        } else {
            return null;
        }
    }

    /**
     * Return the previous sibling of a given selectable object
     * @see DTContainer#getPrevious(DTSelectable,boolean)
     */
    public DTSelectable getPrevious(DTSelectable current, boolean neighborsOnly) {
        // If the current object is not a client or has a location other than
        // in the tile pane, just return the last document. Otherwise, get
        // the document in the previous meaningfully available tile
        if (!(current instanceof DTClient)) {
            // Starting at the tile count makes the search begin at the last tile, which gives the
            // last occupied tile.
            return getPreviousByTile(getTileCount());
        }
        DTLocation loc = ((DTClient)current).getLocation();
        if (!(loc instanceof DTTiledLocation)) {
            return getPreviousByTile(getTileCount());
        }
        if (neighborsOnly) {
            int startTile = loc.getTile();
            return getPreviousByTile(startTile);
        } else {
            return null;
        }
    }

    /**
     * @see DTContainer#replaceChild(Component,Component)
     */
    public void replaceChild(Component oldChild, Component newChild) {
        // Not applicable to tiled container
    }

    /**
     * Bring the given occupant into view
     * @see DTContainer#toFront(DTOccupant,DTContainer.Scope)
     */
    public void toFront(DTOccupant occupant, DTContainer.Scope scope) {
        assert(occupant instanceof DTClient);
        DTClient clientToShow = (DTClient)occupant;
        // Get current tile and display occupant there.
        // If current tile is invalid then find first empty tile
        // (creating new tile if necessary).
        int toTile = clientToShow.getLocation().getTile();
        // An uncached tile is chosen first, so the GROUP check below tests the tile the client
        // would actually go to.
        if (toTile == -1) {
            toTile = chooseTileForSelected(clientToShow);
        }
        // If the show scope is group, and the tile is occupied by a different group, don't do it:
        if( scope == DTContainer.Scope.GROUP ) {
            // With GROUP scope a client never displaces an occupant from a different group; the
            // call returns with nothing shown.
            DTClient current = getClientInTile( toTile );
            if( current != null && current.getGroup() != clientToShow.getGroup() ) {
                return;
            }
        }
        moveIntoTile(clientToShow, toTile);
    }

    // Keyboard manipulation

    /**
     * Return whether we support moving with keys
     * @see DTContainer#canMoveWithKeys(DTOccupant)
     */
    public boolean canMoveWithKeys(DTOccupant occupant) {
        return true;
    }

    /**
     * Start key-initiated move
     * @see DTContainer#startKeyMove(DTOccupant)
     */
    public void startKeyMove(DTOccupant occupant) {
        DTKeyControlledMover mover = new KeyControlledMover();
        mover.activate(occupant);
        // Starting one pixel past the drag detector threshold means the drag is recognized at
        // once, with no real mouse motion.
        mover.startDrag(DTDragDetector.DEFAULT_THRESHOLD.width + 1, 0);
        // Know when we're done...
        SwingUtilities.invokeLater(new DeferredRunnable(5) {
            public void doTask() {
                // The mover is captured here, so it must stay effectively final.
                mover.startDrag(1, 0);
            }
        });
    }

    /**
     * Return whether we support resizing with keys
     * @see DTContainer#canResizeWithKeys(DTOccupant)
     */
    public boolean canResizeWithKeys(DTOccupant occupant) {
        return true;
    }

    /**
     * Start key-initiated resize
     * @see DTContainer#startKeyResize(DTOccupant)
     */
    public void startKeyResize(DTOccupant occupant) {
        new KeyControlledResizer().activate(occupant, this);
    }

    /**
     * The key-initiated mover is unchanged except for tile adjustment
     */
    private class KeyControlledMover extends DTKeyControlledMover {
        /**
         * Keys move between tiles: each step returns the screen center of the neighboring tile, or
         * the old point when there is none, which leaves the frame where it is.
         */
        protected Point getNextPoint(Point old, int direction) {
            Point tilePoint = new Point(old);
            SwingUtilities.convertPointFromScreen(tilePoint, DTTiledPane.this);
            int origTile = getTileAt(tilePoint);
            if (origTile == -1) {
                // Startup condition
                return super.getNextPoint(old, direction);
            }
            int nextTile = origTile;
            // No wrapping at any edge:
            Rectangle extent = fTileCellRect[origTile];
            switch (direction) {
                case SwingConstants.NORTH -> {
                    if (extent.y > 0) {
                        nextTile = fTileInCell[extent.y - 1][extent.x];
                    }
                }
                case SwingConstants.WEST -> {
                    if (extent.x > 0) {
                        nextTile = fTileInCell[extent.y][extent.x - 1];
                    }
                }
                case SwingConstants.SOUTH -> {
                    // The cell just past the tile's bottom edge. For example, a tile at y=1 with
                    // height 2 in a 4-row grid moves SOUTH to the tile in row 3, column extent.x.
                    if (extent.y + extent.height < fGridSize.height) {
                        nextTile = fTileInCell[extent.y + extent.height][extent.x];
                    }
                }
                case SwingConstants.EAST -> {
                    if (extent.x + extent.width < fGridSize.width) {
                        nextTile = fTileInCell[extent.y][extent.x + extent.width];
                    }
                }
            }
            if (nextTile == origTile) {
                return old;
            }
            Rectangle nextBounds = getTilePixelRect(nextTile);
            Point nextPoint = new Point(nextBounds.x + nextBounds.width / 2, nextBounds.y + nextBounds.height / 2);
            SwingUtilities.convertPointToScreen(nextPoint, DTTiledPane.this);
            return nextPoint;
        }
    }

    /**
     * The key-initiated resizer is unchanged except as it interfaces with the
     * grid to get booundary and target points.
     */
    private class KeyControlledResizer extends DTKeyControlledResizer {
        /**
         * Picks a tile boundary to use as the resize handle. Corners are tried first, bottom-right
         * before the others, then edge midpoints; a tile covering the whole grid gets null.
         */
        protected Point getDragStartPoint() {
            Point start = null;
            // Units indicated below in parentheses refer to what plays the starting corner
            // Bottom right (i.e. top left)
            int tile = getTileContaining(fInvoker);
            Rectangle extent = fTileCellRect[tile];
            int extentRight = extent.x + extent.width;
            int extentBottom = extent.y + extent.height;
            if (extentRight < fGridSize.width && extentBottom < fGridSize.height) {
                // fColumnLeft[extentRight] and fRowTop[extentBottom] are the pixel edges of the
                // column and row just beyond the tile, so this is the corner shared with the next
                // tiles.
                start = new Point(fColumnLeft[extentRight], fRowTop[extentBottom]);
            }
            // Top left (i.e. bottom right)
            else if (extent.x > 0 && extent.y > 0) {
                start = new Point(fColumnLeft[extent.x], fRowTop[extent.y]);
            }
            // Top right (i.e. bottom left)
            else if (extentRight < fGridSize.width && extent.y > 0) {
                start = new Point(fColumnLeft[extentRight], fRowTop[extent.y]);
            }
            // Bottom left (i.e. top right)
            else if (extent.x > 0 && extentBottom < fGridSize.height) {
                start = new Point(fColumnLeft[extent.x], fRowTop[extentBottom]);
            }
            // Point in middle of tile (only happens with total extents)
            else {
                // Only reached when the tile spans the full width or the full height, so no
                // interior corner exists.
                Rectangle bounds = getTilePixelRect(tile);
                // East edge (i.e. West edge)
                if (extentRight < fGridSize.width) {
                    // A quarter of the way down the edge, away from the grid corners.
                    start = new Point(fColumnLeft[extentRight], bounds.y + bounds.height / 4);
                }
                // West edge (i.e. East edge)
                else if (extent.x > 0) {
                    start = new Point(fColumnLeft[extent.x], bounds.y + bounds.height / 4);
                }
                // South edge (i.e. North edge)
                else if (extentBottom < fGridSize.height) {
                    start = new Point(bounds.x + bounds.width / 4, fRowTop[extentBottom]);
                }
                // North edge (i.e. South edge)
                else if (extent.y > 0) {
                    start = new Point(bounds.x + bounds.width / 4, fRowTop[extent.y]);
                }
            }
            if (start != null) {
                // Moves the point back by half the cell spacing into the gap between tiles. For
                // example, with a spacing of 6 the point shifts 3 pixels left and 3 up.
                start.translate(-fCellSpacing / 2, -fCellSpacing / 2);
                SwingUtilities.convertPointToScreen(start, DTTiledPane.this);
            }
            return start;
        }
    }

    /**
     * Return the tile in which we will place a given occupant.
     *
     * @param occupant an occupant
     * @return int a tile number
     */
    int chooseTileForNew(DTClient occupant) {
        // If an occupant is being dropped on a tile, go there
        int theTile = -1;
        // The drop tile is consumed here, so it only affects the first placement after a drop.
        if (fDropTile != -1) {
            theTile = fDropTile;
            fDropTile = -1;
        }
        // If the client hasn't been positioned or the
        // document's tile is (temporarily) invalid, try the selected tile
        int selTile = getSelectedTile();
        // The selected tile is preferred only when it is empty; an occupied selected tile is used
        // only by the fallback further down.
        if (theTile == -1) {
            if (selTile != -1 && isTileEmpty(selTile)) {
                theTile = selTile;
            }
        }
        // Fall back to the first empty tile, if any
        if (theTile == -1) {
            theTile = getFirstEmptyTile();
        }
        if (theTile == -1) {
            // All cells are occupied. If there are docked documents, try to co-locate.
            // First see if the active tile is good
            DTGroup group = occupant.getGroup();
            // With every tile full, a client whose group has docked documents tries to share a
            // tile with its own group: first the selected tile, then the lowest-numbered tile
            // holding a group member.
            if (group.getDockedDocuments().size() > 0) {
                if (selTile != -1) {
                    DTClient activeOccupant = getClientInTile(selTile);
                    if (activeOccupant != null && activeOccupant.getGroup() == occupant.getGroup()) {
                        theTile = selTile;
                    }
                }
                // Then go to the first one of the group
                if (theTile == -1) {
                    for (int i = 0; theTile == -1 && i < getTileCount(); i++) {
                        DTClient candidate = getClientInTile(i);
                        if (candidate != null && candidate.getGroup() == group) {
                            theTile = i;
                        }
                    }
                }
            }
        }
        // Fall back to the selected tile, if any
        if (theTile == -1) {
            // Occupied or not, the selected tile is used before falling back to tile 0, so the
            // result is never -1.
            theTile = getSelectedTile();
        }
        // Finally just accept the first tile
        if (theTile == -1) {
            theTile = 0;
        }
        return theTile;
    }

    /**
     * Choose the tile in which a selected occupant should be shown.
     *
     * @param occupant an occupant
     * @return int a tile number
     */
    int chooseTileForSelected(DTClient occupant) {
        // Preference order is the client's own tile, the selected tile, the first empty tile, the
        // first tile holding the same group, and finally tile 0.
        int theTile = occupant.getLocation().getTile();
        // If the occupant's tile (it better be; why was this selected?), then use that
        if (theTile == -1) {
            // Fall back to the selected tile, if any
            theTile = getSelectedTile();
        }
        // Fall back to the first empty tile, if any
        if (theTile == -1) {
            theTile = getFirstEmptyTile();
        }
        // If still nothing then look for a client in the same group
        for (int i = 0; theTile == -1 && i < getTileCount(); i++) {
            DTClient candidate = getClientInTile(i);
            if (candidate != null && candidate.getGroup() == occupant.getGroup()) {
                theTile = i;
            }
        }
        // If still nothing then accept the first tile
        if (theTile == -1) {
            theTile = 0;
        }
        return theTile;
    }

    /**
     * Get the currently selected client, if any
     *
     * @return an occupant
     */
    DTClient getClientInSelectedTile() {
        int tile = getSelectedTile();
        if (tile == -1) {
            return null;
        }
        return getClientInTile(tile);
    }

    /**
     * Get the most recently-selected occupant of a tile.
     *
     * @param tile a tile number
     * @param exclude a client to exclude from consideration
     * @return an occupant
     */
    DTClient getMostRecentOccupant(int tile, DTClient exclude) {
        List clientList = fDocumentContainer.getDocuments();
        // Find the most recent document in this tile, if any
        DTClient mostRecentSelected = null;
        // Only selection orders of 0 or more can win. Ties keep the earlier document in the list,
        // since the comparison is strict.
        int maxOrder = -1;
        for (int i = 0, size = clientList.size(); i < size; i++) {
            DTClient candidate = (DTClient)clientList.get(i);
            if (candidate == exclude) {
                continue;
            }
            DTTiledLocation loc = (DTTiledLocation)candidate.getLocation();
            if (loc == null) {
                continue;
            }
            int curTile = loc.getTile();
            if (curTile != tile) {
                continue;
            }
            int candidateOrder = candidate.getSelectionOrder();
            if (candidateOrder > maxOrder) {
                mostRecentSelected = candidate;
                maxOrder = candidateOrder;
            }
        }
        return mostRecentSelected;
    }

    /**
     * Return the occupant for a given tile
     *
     * @param tile a tile number
     * @return the occupant in tile
     */
    DTClient getClientInTile(int tile) {
        // Returns null for an empty tile, and also for a tile whose component is not a
        // DTClientFrame.
        Component child = getComponentInTile(tile);
        if (child instanceof DTClientFrame) {
            return ((DTClientFrame)child).getClient();
        } else {
            return null;
        }
    }

    /**
     * Get the next client in allowable tiles.
     *
     * @param startTile a tile number
     * @return an occupant
     */
    private DTClient getNextByTile(int startTile) {
        // No wrap; go in increasing tile order
        DTClient nextDocument = null;
        int fromTile = startTile + 1;
        // Empty tiles are skipped. For example, a start tile of 2 in a 5-tile pane checks tiles 3
        // and 4, and returns null if both are empty.
        while (nextDocument == null && fromTile < getTileCount()) {
            nextDocument = getClientInTile(fromTile++);
        }
        return nextDocument;
    }

    /**
     * Get the previous client in allowable tiles.
     *
     * @param startTile a tile number
     * @return an occupant
     */
    private DTClient getPreviousByTile(int startTile) {
        // No wrap; go in decreasing tile order
        DTClient prevDocument = null;
        int fromTile = startTile - 1;
        while (prevDocument == null && fromTile >= 0) {
            prevDocument = getClientInTile(fromTile--);
        }
        return prevDocument;
    }

    // Move an occupant into the given tile, removing previous occupant
    private void moveIntoTile(DTClient occupant, int requestedTile) {
        DTClientFrame curOccupant = (DTClientFrame)getComponentInTile(requestedTile);
        // The client is already in the requested tile, so nothing changes.
        if (curOccupant == occupant.getInternalFrame()) {
            return;
        }
        // Remove occupant from where it was (if anywhere)
        int prevTile = getTileContaining(occupant.getInternalFrame());
        // The client is already in a tile: its frame moves, and its old tile is refilled with
        // another client when one is available.
        if (prevTile != -1) {
            remove(prevTile);
            add(occupant.getInternalFrame(), requestedTile);
            ((DTTiledLocation)occupant.getLocation()).setTile(requestedTile);
            // Replacement or empty...
            DTClient replacement = fillVacatedTile(prevTile, occupant);
            if (replacement != null) {
                replacement.getInternalFrame().setMaximizeListener(fDocumentContainer.getMaximizeListener());
            }
            occupant.locationChanged();
        }
        // Push previous occupant out of tile
        else {
            // The client was cached. The displaced occupant is removed and deselected, and the
            // client is placed through add(DTOccupant, DTLocation) so that it gets both listeners.
            if (curOccupant != null) {
                remove(curOccupant);
                curOccupant.setSelected(false);
            }
            add(occupant, DTLocation.create(requestedTile));
        }
        // Refresh
        revalidate();
        repaint();
    }

    // Find a candidate client for a vacated tile and return it
    private DTClient fillVacatedTile(int vacatedTile, DTClient old) {
        // Search order: the most recent other occupant of this tile, then a docked document of the
        // same group with no tile, then any untiled client of another group located in this
        // container.
        DTClient replacement = getMostRecentOccupant(vacatedTile, old);
        // If nothing, look for most recent docked document in group
        if (replacement == null && old.getGroup() != null) {
            List docked = old.getGroup().getDockedDocuments();
            for (int i = 0, docSize = docked.size(); i < docSize && replacement == null; i++) {
                DTClient curClient = (DTClient)docked.get(i);
                if (curClient != old && curClient.getLocation().getTile() == -1) {
                    replacement = curClient;
                }
            }
        }
        // If still nothing, look at other groups too
        if (replacement == null) {
            Iterator groupIter = fDocumentContainer.getGroupIterator();
            while (groupIter.hasNext() && replacement == null) {
                DTGroup group = (DTGroup)groupIter.next();
                if (group == old.getGroup()) {
                    continue;
                }
                Iterator clientIter = group.getClientIterator();
                while (clientIter.hasNext() && replacement == null) {
                    DTClient curClient = (DTClient)clientIter.next();
                    DTLocation loc = curClient.getLocation();
                    if (!loc.isIn(fDocumentContainer)) {
                        continue;
                    }
                    if (loc.getTile() == -1) {
                        replacement = curClient;
                    }
                }
            }
        }
        // Fill vacancy with replacement, if any
        if (replacement != null) {
            // The frame is added directly, without the maximize listener or the location updater;
            // callers attach the maximize listener themselves.
            add(replacement.getInternalFrame(), vacatedTile);
            ((DTTiledLocation)replacement.getLocation()).setTile(vacatedTile);
            replacement.locationChanged();
        }
        return replacement;
    }

    public void paint(Graphics g) {
        // The pane is opaque, so the whole area is filled first; the gaps between tiles and any
        // empty tiles would otherwise be left unpainted.
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paint(g);
    }

    /**
     * Override layout to make sure that the locations used in maximization are up to date
     */
    public void doLayout() {
        // Component events reach the location updater later through the event queue, so bounds are
        // copied here to keep locations current right after layout.
        super.doLayout();
        for (int i = 0; i < getComponentCount(); i++) {
            Component cur = getComponent(i);
            DTLocation loc = getLocationFromComponent(cur);
            if (loc != null) {
                loc.setFrameBounds(cur.getX(), cur.getY(), cur.getWidth(), cur.getHeight());
            }
        }
    }

    // Updater for the frame locations of occupants. We go through all our occupants and
    // make their locations are up to date.
    private static class LocationUpdater extends ComponentAdapter implements ContainerListener {
        /**
         * One shared instance listens both to the pane, for frames being added, and to each client
         * frame, for moves and resizes.
         */
        public void componentMoved(ComponentEvent e) {
            DTLocation loc = getLocationFromComponent(e.getComponent());
            if (loc != null) {
                loc.setFrameLocation(e.getComponent().getX(), e.getComponent().getY());
            }
        }

        public void componentResized(ComponentEvent e) {
            DTLocation loc = getLocationFromComponent(e.getComponent());
            if (loc != null) {
                loc.setFrameSize(e.getComponent().getWidth(), e.getComponent().getHeight());
            }
        }

        public void componentAdded(ContainerEvent e) {
            DTLocation loc = getLocationFromComponent(e.getChild());
            if (loc != null) {
                loc.setFrameBounds(e.getChild().getX(), e.getChild().getY(), e.getChild().getWidth(),
                                    e.getChild().getHeight());
            }
        }

        /**
         * Removal leaves the location's last frame bounds as they are.
         */
        public void componentRemoved(ContainerEvent e) {}
    }

    // Get the location part of the client for a given client component, assuming it
    // is in a tile; otherwise return null
    private static DTLocation getLocationFromComponent(Component comp) {
        // Only client frames whose location is tiled with a real tile (not -1) are tracked.
        if (!(comp instanceof DTClientFrame)) {
            return null;
        }
        DTClient client = ((DTClientFrame)comp).getClient();
        DTLocation loc = client.getLocation();
        if (!(loc instanceof DTTiledLocation) || loc.getTile() == -1) {
            return null;
        }
        return loc;
    }

    public void gridSizeChanged(MJTiledPane source, Dimension oldSize, Dimension newSize) {
        // Nothing to do yet
    }

    /**
     * mergedTile is the tile index that was merged away; the source parameter is the pane itself.
     */
    public void tilesMerged(MJTiledPane source, int target, int mergedTile) {
        // Sometimes tile merges just make no sense. When we have just one tile, the user might
        // try to highlight multiple tiles and merge them. But what
        // can you merge [1] with, if not [1]? And the most sensible response is "nothing"
        // So if we have one tile, don't do a thing:
        if (getTileCount() == 1) {
            return;
        }
        // The merge source component is already gone. So its client, if any, has no home
        List clients = fDocumentContainer.getDocuments();
        // Clients of the merged-away tile are reassigned to the target tile, since its component
        // is already gone.
        for (int i = 0, size = clients.size(); i < size; i++) {
            DTClient curClient = (DTClient)clients.get(i);
            if (!(curClient.getLocation() instanceof DTTiledLocation)) {
                continue;
            }
            DTTiledLocation loc = (DTTiledLocation)curClient.getLocation();
            if (loc.getTile() == mergedTile) {
                loc.setTile(target);
                curClient.locationChanged();
            }
        }
        // Update any other tiles that didn't move but were moved by the merge
        updateLocations();
    }

    public void tileSplit(MJTiledPane source, int target, int newTile) {
        // Watch out for splits that create inconsistencies
        updateLocations();
    }

    private void updateLocations() {
        // A private copy, so iter.remove below never alters the container's document list.
        List clients = new LinkedList(fDocumentContainer.getDocuments());
        int tileCount = getTileCount();
        for (int i = 0; i < tileCount; i++) {
            DTClient curClient = getClientInTile(i);
            if (curClient == null ||
                !(curClient.getLocation() instanceof DTTiledLocation)) {
                continue;
            }
            int curTile = ((DTTiledLocation)curClient.getLocation()).getTile();
            // The occupant of tile i still names an old number. Every client naming that number
            // moves to i together; for example, after a split, if tile 3's occupant says 2, all
            // clients saying 2 become 3. Fixed clients are dropped from the copy so they are not
            // renumbered twice.
            if (curTile != i) {
                // Try to find and fix all others claiming this tile
                for (Iterator iter = clients.iterator(); iter.hasNext();) {
                    DTClient curOlderClient = (DTClient)iter.next();
                    DTTiledLocation loc = (DTTiledLocation)curOlderClient.getLocation();
                    if (loc.getTile() == curTile) {
                        loc.setTile(i);
                        curOlderClient.locationChanged();
                        iter.remove();
                    }
                }
            }
        }
        // Also remove from tiles those that no longer fit
        for (int i = 0, size = clients.size(); i < size; i++) {
            DTClient curOlderClient = (DTClient)clients.get(i);
            if (!(curOlderClient.getLocation() instanceof DTTiledLocation)) {
                continue;
            }
            DTTiledLocation loc = (DTTiledLocation)curOlderClient.getLocation();
            // Clients whose tile no longer exists go back to -1, the cached state.
            if (loc.getTile() >= getTileCount()) {
                loc.setTile(-1);
                curOlderClient.locationChanged();
            }
        }
    }

    // Selection of an occupant due to tile change or row manipulation
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // The item is the selected tile index.
            int thisTile = (Integer)e.getItem();
            // Selecting an empty tile clears the desktop selection rather than keeping the
            // previous selection.
            if (isTileEmpty(thisTile)) {
                fDocumentContainer.getFrame().getDesktop().getSelectionManager().clearSelection();
            } else {
                DTInternalFrame newFrame = (DTInternalFrame)getComponentInTile(thisTile);
                newFrame.setSelected(true);
            }
        }
    }

    // Contributions to menu
    public void contributeToMenu(JPopupMenu popup, MouseEvent e) {
        Point eventPoint = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), this);
        // Records the element under the mouse in fElementData before the split actions are added.
        getElementAt(eventPoint, 0, fElementData);
        // Adds a separator only when other items already exist, so the menu never starts with one.
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }
        popup.add(getSplitNorthSouthAction());
        popup.add(getSplitEastWestAction());
        popup.addPopupMenuListener(fPopupListener);
    }

    // DTDropTarget support
    public DTLocation getDropLocation(Object o, int x, int y, DTLocation prevLocation) {
        // Outside every tile this gives -1, which getDropHint shows as the hint to leave.
        int dropTile = getTileAt(x, y);
        // A tiled previous location is updated in place and returned; any other kind is replaced
        // with a new tiled location.
        if (prevLocation instanceof DTTiledLocation) {
            ((DTTiledLocation)prevLocation).setTile(dropTile);
        } else {
            prevLocation = new DTTiledLocation(dropTile);
        }
        return prevLocation;
    }

    public String getDropHint(Object o, DTLocation location) {
        DTClient client = (DTClient)o;
        if ((location instanceof DTTiledLocation) && location.getTile() == -1) {
            return DTDragUtilities.getToLeaveHint(client);
        } else {
            return DTDragUtilities.getToOutlineHint(client);
        }
    }

    public void drawDropOutline(DTLocation location) {
        int dropTile = location.getTile();
        if (dropTile == -1) {
            return;
        }
        Rectangle targetRect = getTilePixelRect(dropTile);
        DTDragUtilities.drawOutline(this, targetRect);
    }

    public void drop(Object o, DTLocation location) {
        final DTClient client = (DTClient)o;
        final int tile = location.getTile();
        // A drop outside every tile does nothing here.
        if (tile != -1) {
            client.saveFocus();
            // Have the tile pane participate in the focus traversal:
            requestFocusInWindow();
            // Defer processing of the drop -- otherwise the drop never finishes and
            // we get starved out of events
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    moveIntoTile(client, tile);
                    // And since we deferred and focus is all messed up, do a deferred
                    // setting of requested focus
                    client.requestFocusLater();
                }
            });
        }
    }

    /**
     * Records the tile under the drop point before the normal drop runs, so that chooseTileForNew
     * places the dropped client there.
     */
    class LocalDropTarget extends DropTarget {
        /**
         * Call the (default) superclass drop operation on a supporting component
         */
        public void drop(DropTargetDropEvent e) {
            if (e == null) {
                return;
            }
            // First act as if we are the drop target
            Component src = e.getDropTargetContext().getComponent();
            Point p = e.getLocation();
            if (src != DTTiledPane.this) {
                // The drop point is in the coordinates of the drop context component, so it is
                // converted when that component is not this pane.
                p = SwingUtilities.convertPoint(src, p, DTTiledPane.this);
            }
            if (p != null) {
                fDropTile = getTileAt(p);
            }
            // Continue default implementation as usual
            super.drop(e);
        }
    }

    void addDropTargetListener(DropTargetListener dtl) throws TooManyListenersException {
        // Created lazily and only once. DropTarget holds a single listener, so adding a second one
        // without removing the first throws TooManyListenersException.
        if (fDropTarget == null) {
            fDropTarget = new LocalDropTarget();
            fDropTarget.setComponent(this);
        }
        fDropTarget.addDropTargetListener(dtl);
    }

    void removeDropTargetListener(DropTargetListener dtl) {
        if (fDropTarget != null) {
            fDropTarget.removeDropTargetListener(dtl);
        }
    }

    private DTDocumentContainer fDocumentContainer;
    private DropTarget fDropTarget;
    // Target of drop, recalculated for every drop
    private int fDropTile = -1;
    // Location updater used for maintaining up-to-date locations for all occupants
    private DTTiledPane.LocationUpdater fLocationUpdater = new DTTiledPane.LocationUpdater();
}
