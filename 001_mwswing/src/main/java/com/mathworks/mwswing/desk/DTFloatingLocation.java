package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.zip.DataFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An undocked location: the bounds of a window of its own (external) or of a frame floating in a
 * document container (internal), with minimized and maximized flags. Position and size may also
 * be given as fractions of the area they are later placed in; initializeLocation and
 * initializeSize turn them into pixels.
 */
class DTFloatingLocation extends DTLocation
{
    private boolean fExternal;
    private boolean fMinimized;
    private boolean fMaximized;
    private int fTab = UNSPECIFIED;
    private float fXRatio = UNSPECIFIED;
    private float fYRatio = UNSPECIFIED;
    private float fWidthRatio = UNSPECIFIED;
    private float fHeightRatio = UNSPECIFIED;
    /** The bounds to return to from the maximized state, or null when not known. */
    private Rectangle fRestoreBounds;

    private static final String EXTERNAL_ATTRIBUTE = "External";
    private static final String TAB_ATTRIBUTE = "Tab";
    private static final String MINIMIZED_ATTRIBUTE = "Minimized";
    private static final String MAXIMIZED_ATTRIBUTE = "Maximized";

    DTFloatingLocation(int x, int y, int tab, int width, int height, boolean external)
    {
        fX = x;
        fY = y;
        fTab = tab;
        fWidth = width;
        fHeight = height;
        fExternal = external;
    }

    /** A location of the given size whose position is still to be chosen. */
    DTFloatingLocation(int width, int height, boolean external)
    {
        this(UNSPECIFIED, UNSPECIFIED, UNSPECIFIED, width, height, external);
    }

    DTFloatingLocation(float xRatio, float yRatio, float widthRatio, float heightRatio, boolean external)
    {
        this(xRatio, yRatio, external);
        fWidthRatio = widthRatio;
        fHeightRatio = heightRatio;
    }

    DTFloatingLocation(float xRatio, float yRatio, boolean external)
    {
        fXRatio = xRatio;
        fYRatio = yRatio;
        fExternal = external;
    }

    DTFloatingLocation(boolean external)
    {
        fExternal = external;
    }

    DTFloatingLocation(DTFloatingLocation location)
    {
        super(location);
        fExternal = location.fExternal;
        fMinimized = location.fMinimized;
        fMaximized = location.fMaximized;
        fTab = location.fTab;
        fXRatio = location.fXRatio;
        fYRatio = location.fYRatio;
        fWidthRatio = location.fWidthRatio;
        fHeightRatio = location.fHeightRatio;
        fRestoreBounds = (location.fRestoreBounds == null) ? null : new Rectangle(location.fRestoreBounds);
    }

    DTFloatingLocation(SimpleElement element) throws DataFormatException
    {
        fX = readInt(element, X_ATTRIBUTE);
        fY = readInt(element, Y_ATTRIBUTE);
        fWidth = readInt(element, WIDTH_ATTRIBUTE);
        fHeight = readInt(element, HEIGHT_ATTRIBUTE);
        fTab = readInt(element, TAB_ATTRIBUTE);
        fExternal = "yes".equals(element.getAttribute(EXTERNAL_ATTRIBUTE));
        fMinimized = "yes".equals(element.getAttribute(MINIMIZED_ATTRIBUTE));
        fMaximized = "yes".equals(element.getAttribute(MAXIMIZED_ATTRIBUTE));
        if (fMaximized)
            fRestoreBounds = getFrameBounds();
    }

    /** A missing or empty attribute reads as UNSPECIFIED. */
    static int readInt(SimpleElement element, String name) throws DataFormatException
    {
        String value = element.getAttribute(name);
        if (value == null || value.length() == 0)
            return UNSPECIFIED;
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            throw new DataFormatException("Invalid " + name + ": " + value);
        }
    }

    @Override
    public boolean isExternal()
    {
        return fExternal;
    }

    @Override
    public boolean isMinimized()
    {
        return fMinimized;
    }

    @Override
    public boolean isMaximized()
    {
        return fMaximized;
    }

    void setMinimized(boolean minimized)
    {
        if (minimized != fMinimized)
        {
            fMinimized = minimized;
            fireChangeEvent(ChangeType.NONE);
        }
    }

    /**
     * Entering the maximized state remembers the current bounds as the restore bounds.
     */
    void setMaximized(boolean maximized)
    {
        if (maximized != fMaximized)
        {
            if (maximized && isSizeInitialized())
                fRestoreBounds = getFrameBounds();
            fMaximized = maximized;
            fireChangeEvent(ChangeType.NONE);
        }
    }

    /**
     * Returns the bounds the location had before it was maximized, or its bounds.
     */
    Rectangle getRestoreBounds()
    {
        return (fMaximized && fRestoreBounds != null) ? new Rectangle(fRestoreBounds) : getFrameBounds();
    }

    boolean isLocationInitialized()
    {
        return fX != UNSPECIFIED || fY != UNSPECIFIED;
    }

    boolean isSizeInitialized()
    {
        return fWidth > 0 && fHeight > 0;
    }

    boolean hasNormalizedLocation()
    {
        return fXRatio >= 0 && fYRatio >= 0;
    }

    boolean hasNormalizedSize()
    {
        return fWidthRatio > 0 && fHeightRatio > 0;
    }

    /** Turns the normalized position into pixels of the given area. */
    void initializeLocation(Dimension area)
    {
        initializeLocation(new Rectangle(area));
    }

    void initializeLocation(Rectangle area)
    {
        setFrameLocation(area.x + Math.round(fXRatio * area.width), area.y + Math.round(fYRatio * area.height));
    }

    /** Turns the normalized size into pixels of the given area. */
    void initializeSize(Dimension area)
    {
        setFrameSize(Math.round(fWidthRatio * area.width), Math.round(fHeightRatio * area.height));
    }

    /** Moves and, if needed, shrinks the bounds so that they lie inside the given area. */
    void ensureVisible(Dimension area)
    {
        ensureVisible(new Rectangle(area));
    }

    void ensureVisible(Rectangle area)
    {
        int width = Math.min(fWidth, area.width);
        int height = Math.min(fHeight, area.height);
        int x = Math.max(area.x, Math.min(fX, area.x + area.width - width));
        int y = Math.max(area.y, Math.min(fY, area.y + area.height - height));
        setFrameBounds(x, y, width, height);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof DTFloatingLocation) || !super.equals(obj))
            return false;
        DTFloatingLocation loc = (DTFloatingLocation)obj;
        return fExternal == loc.fExternal && fMinimized == loc.fMinimized && fMaximized == loc.fMaximized &&
               getFrameBounds().equals(loc.getFrameBounds());
    }

    @Override
    public int hashCode()
    {
        return getFrameBounds().hashCode();
    }

    @Override
    public String toString()
    {
        return (fExternal ? "External " : "Internal ") + getFrameBounds() +
               (fMinimized ? " minimized" : "") + (fMaximized ? " maximized" : "");
    }

    /**
     * A maximized location is written with its restore bounds, so it reopens maximized and
     * restores to them.
     */
    @Override
    Element toXML(Document document)
    {
        Element element = super.toXML(document);
        element.setAttribute(TYPE_ATTRIBUTE, FLOATING_VALUE);
        Rectangle bounds = getRestoreBounds();
        writeInt(element, X_ATTRIBUTE, bounds.x);
        writeInt(element, Y_ATTRIBUTE, bounds.y);
        writeInt(element, WIDTH_ATTRIBUTE, bounds.width);
        writeInt(element, HEIGHT_ATTRIBUTE, bounds.height);
        writeInt(element, TAB_ATTRIBUTE, fTab);
        element.setAttribute(EXTERNAL_ATTRIBUTE, fExternal ? "yes" : "no");
        if (fMinimized)
            element.setAttribute(MINIMIZED_ATTRIBUTE, "yes");
        if (fMaximized)
            element.setAttribute(MAXIMIZED_ATTRIBUTE, "yes");
        return element;
    }

    private static void writeInt(Element element, String name, int value)
    {
        if (value != UNSPECIFIED)
            element.setAttribute(name, Integer.toString(value));
    }
}
