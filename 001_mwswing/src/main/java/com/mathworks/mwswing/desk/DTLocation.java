/*
 * Describes where a desktop client or group sits: the frame and container it belongs to, plus
 * frame bounds in which UNSPECIFIED (-1) marks an unset coordinate or size. The static factories
 * and clone pick a concrete subtype (nested, floating, tiled or border), and fromXML picks one
 * from the Type attribute of a Location element. Setters for the bounds notify change listeners,
 * which are held through weak references and pruned once cleared. transferListeners moves the
 * whole set when one location object replaces another.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DataFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DTLocation {
    protected DTFrame fFrame;
    protected DTContainer fContainer;

    /**
     * All four bounds start as UNSPECIFIED until they are set.
     */
    protected int fX = UNSPECIFIED;
    protected int fY = UNSPECIFIED;
    protected int fWidth = UNSPECIFIED;
    protected int fHeight = UNSPECIFIED;

    /**
     * Weak references, so being registered here does not keep a listener alive; null until the
     * first addChangeListener.
     */
    private List<WeakReference<Listener>> fListeners;

    public static final int UNSPECIFIED = -1;

    static final String LOCATION_TAG = "Location";
    protected static final String TYPE_ATTRIBUTE = "Type";
    protected static final String TILED_VALUE = "tiled";
    protected static final String NESTED_VALUE = "nested";
    protected static final String FLOATING_VALUE = "floating";
    protected static final String BORDER_VALUE = "border";
    protected static final String X_ATTRIBUTE = "X";
    protected static final String Y_ATTRIBUTE = "Y";
    protected static final String WIDTH_ATTRIBUTE = "Width";
    protected static final String HEIGHT_ATTRIBUTE = "Height";

    /**
     * Called after the bounds have already been updated.
     */
    interface Listener {
        void locationChanged(DTLocation location, ChangeType changeType);
    }

    enum ChangeType {
        MOVE,
        RESIZE,
        NONE
    }

    protected DTLocation() {
    }

    /**
     * Copies frame, container and bounds but not listeners, so a copy starts with none.
     */
    protected DTLocation(DTLocation location) {
        fFrame = location.fFrame;
        fContainer = location.fContainer;
        fX = location.fX;
        fY = location.fY;
        fWidth = location.fWidth;
        fHeight = location.fHeight;
    }

    protected DTLocation(DTFrame frame, DTContainer container) {
        fFrame = frame;
        fContainer = container;
    }

    void setFrame(DTFrame frame) {
        fFrame = frame;
    }

    DTFrame getFrame() {
        return fFrame;
    }

    void setContainer(DTContainer container) {
        fContainer = container;
    }

    DTContainer getContainer() {
        return fContainer;
    }

    // Adds the specified change listener to this location.
    void addChangeListener(Listener listener) {
        if (fListeners == null) {
            fListeners = new ArrayList<WeakReference<Listener>>();
        }
        // The identity check keeps the same listener from being registered twice.
        if (findListener(listener) == -1) {
            fListeners.add(new WeakReference<Listener>(listener));
        }
    }

    // Removes the specified change listener from this location.
    void removeChangeListener(Listener listener) {
        int i = findListener(listener);
        if (i != -1) {
            fListeners.remove(i);
        }
    }

    /**
     * Afterwards fromLocation has no listeners; if toLocation had none it takes over the same list
     * object, otherwise the references are appended without a duplicate check.
     */
    static void transferListeners(DTLocation fromLocation, DTLocation toLocation) {
        if (toLocation.fListeners == null) {
            toLocation.fListeners = fromLocation.fListeners;
        } else if (fromLocation.fListeners != null) {
            toLocation.fListeners.addAll(fromLocation.fListeners);
        }
        fromLocation.fListeners = null;
    }

    public static DTLocation create(String path) {
        return new DTNestedLocation(path);
    }

    public static DTLocation createExternal(int x, int y, int width, int height) {
        // Width and height are given and tab is left UNSPECIFIED; the final true marks the
        // location external, while the createInternal variants pass false.
        return new DTFloatingLocation(x, y, UNSPECIFIED, width, height, true);
    }

    public static DTLocation createExternal(int x, int y) {
        return new DTFloatingLocation(x, y, UNSPECIFIED, UNSPECIFIED, UNSPECIFIED, true);
    }

    public static DTLocation createExternal(float xRatio, float yRatio, float widthRatio, float heightRatio) {
        return new DTFloatingLocation(xRatio, yRatio, widthRatio, heightRatio, true);
    }

    public static DTLocation createExternal(float xRatio, float yRatio) {
        return new DTFloatingLocation(xRatio, yRatio, true);
    }

    public static DTLocation createExternal() {
        return new DTFloatingLocation(true);
    }

    public static DTLocation createInternal(int x, int y, int tab, int width, int height) {
        return new DTFloatingLocation(x, y, tab, width, height, false);
    }

    public static DTLocation createInternal(int x, int y) {
        return new DTFloatingLocation(x, y, UNSPECIFIED, UNSPECIFIED, UNSPECIFIED, false);
    }

    public static DTLocation createInternal(float xRatio, float yRatio, float widthRatio, float heightRatio) {
        return new DTFloatingLocation(xRatio, yRatio, widthRatio, heightRatio, false);
    }

    public static DTLocation createInternal(float xRatio, float yRatio) {
        return new DTFloatingLocation(xRatio, yRatio, false);
    }

    public static DTLocation createMaximized(boolean external) {
        DTFloatingLocation location = new DTFloatingLocation(external);
        location.setMaximized(true);
        return location;
    }

    public static DTLocation createMinimized(boolean external) {
        DTFloatingLocation location = new DTFloatingLocation(external);
        location.setMinimized(true);
        return location;
    }

    public static DTLocation create(int tile) {
        return new DTTiledLocation(tile);
    }

    public static DTLocation createAtEdge(int edge) {
        return new DTBorderLocation(edge);
    }

    // Returns a copy of the given location
    public static DTLocation clone(DTLocation location) {
        // Dispatches on runtime type; any other DTLocation type yields null.
        if (location instanceof DTNestedLocation) {
            return new DTNestedLocation((DTNestedLocation) location);
        } else if (location instanceof DTFloatingLocation) {
            return new DTFloatingLocation((DTFloatingLocation) location);
        } else if (location instanceof DTTiledLocation) {
            return new DTTiledLocation((DTTiledLocation) location);
        } else if (location instanceof DTBorderLocation) {
            return new DTBorderLocation((DTBorderLocation) location);
        } else {
            return null;
        }
    }

    /**
     * Base defaults: no tile, no edge, an empty path, not tabbed, not external, not maximized, not
     * minimized.
     */
    public int getTile() {
        return UNSPECIFIED;
    }

    public int getEdge() {
        return UNSPECIFIED;
    }

    public String getPath() {
        return "";
    }

    public boolean isTabbed() {
        return false;
    }

    /**
     * Returns the frame location.
     */
    public Point getFrameLocation() {
        // Unset fields come back as -1 in the returned Point, Dimension or Rectangle.
        return new Point(fX, fY);
    }

    public Dimension getFrameSize() {
        return new Dimension(fWidth, fHeight);
    }

    public Rectangle getFrameBounds() {
        return new Rectangle(fX, fY, fWidth, fHeight);
    }

    public int getFrameX() {
        return fX;
    }

    public int getFrameY() {
        return fY;
    }

    public int getFrameWidth() {
        return fWidth;
    }

    public int getFrameHeight() {
        return fHeight;
    }

    public boolean isExternal() {
        return false;
    }

    public boolean isMaximized() {
        return false;
    }

    public boolean isMinimized() {
        return false;
    }

    /**
     * Compares container identity, not equality.
     */
    public boolean isIn(DTContainer container) {
        return fContainer == container;
    }

    public boolean isDocked() {
        // True for every location except a floating one that is external.
        return !(this instanceof DTFloatingLocation) || !((DTFloatingLocation) this).isExternal();
    }

    public boolean isInDocumentContainer() {
        // True only for tiled locations and for floating locations that are not external.
        return this instanceof DTTiledLocation
            || this instanceof DTFloatingLocation && !((DTFloatingLocation) this).isExternal();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DTLocation) {
            DTLocation loc = (DTLocation) obj;
            // Only frame and container identity count; bounds and subtype are ignored, so two
            // locations in the same container at different positions are equal.
            return fFrame == loc.fFrame && fContainer == loc.fContainer;
        }

        return false;
    }

    /**
     * Sets the frame location.
     */
    void setFrameLocation(int x, int y) {
        // Fires a MOVE event only when a coordinate actually changes.
        if (x != fX || y != fY) {
            fX = x;
            fY = y;
            fireChangeEvent();
        }
    }

    void setFrameLocation(Point location) {
        setFrameLocation(location.x, location.y);
    }

    void setFrameSize(int width, int height) {
        // Fires RESIZE only when the size actually changes.
        if (width != fWidth || height != fHeight) {
            fWidth = width;
            fHeight = height;
            fireChangeEvent(ChangeType.RESIZE);
        }
    }

    void setFrameSize(Dimension size) {
        setFrameSize(size.width, size.height);
    }

    void setFrameBounds(int x, int y, int width, int height) {
        ChangeType changeType = ChangeType.NONE;
        // MOVE wins when both change: going from (0,0,100,100) to (10,0,200,100) sets all four
        // fields and fires a single MOVE event.
        if (x != fX || y != fY) {
            changeType = ChangeType.MOVE;
        } else if (width != fWidth || height != fHeight) {
            changeType = ChangeType.RESIZE;
        }
        if (changeType != ChangeType.NONE) {
            fX = x;
            fY = y;
            fWidth = width;
            fHeight = height;
            fireChangeEvent(changeType);
        }
    }

    void setFrameBounds(Rectangle bounds) {
        setFrameBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Compares each referent by identity; cleared references never match.
     */
    private int findListener(Listener listener) {
        if (fListeners == null) {
            return -1;
        }
        for (int i = 0; i < fListeners.size(); i++) {
            if (listener == fListeners.get(i).get()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The no-argument form reports a MOVE.
     */
    void fireChangeEvent() {
        fireChangeEvent(ChangeType.MOVE);
    }

    void fireChangeEvent(ChangeType changeType) {
        if (fListeners != null && fListeners.size() > 0) {
            // Removing through the iterator prunes collected listeners in the same pass that
            // notifies the remaining ones.
            for (Iterator<WeakReference<Listener>> iter = fListeners.iterator(); iter.hasNext();) {
                Listener listener = iter.next().get();
                if (listener == null) {
                    iter.remove();
                } else {
                    listener.locationChanged(this, changeType);
                }
            }
        }
    }

    /**
     * The base writes only an empty Location element, without the Type attribute that fromXML
     * reads.
     */
    Element toXML(Document document) {
        return document.createElement(LOCATION_TAG);
    }

    static DTLocation fromXML(SimpleElement elem) throws DataFormatException {
        // Callers must pass a Location element; with assertions disabled the tag is not checked.
        assert LOCATION_TAG.equals(elem.getTagName());
        String type = elem.getAttribute(TYPE_ATTRIBUTE);
        // The type match ignores case, so "Tiled" and "TILED" both select DTTiledLocation; a
        // missing or unknown type throws DataFormatException.
        if (TILED_VALUE.equalsIgnoreCase(type)) {
            return new DTTiledLocation(elem);
        } else if (NESTED_VALUE.equalsIgnoreCase(type)) {
            return new DTNestedLocation(elem);
        } else if (FLOATING_VALUE.equalsIgnoreCase(type)) {
            return new DTFloatingLocation(elem);
        } else if (BORDER_VALUE.equalsIgnoreCase(type)) {
            return new DTBorderLocation(elem);
        } else {
            throw new DataFormatException("Unrecognized Type: " + type);
        }
    }
}
