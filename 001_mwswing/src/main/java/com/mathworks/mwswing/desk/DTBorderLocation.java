/*
 * Records a desktop location pinned to one border edge or to the center, using SwingConstants
 * codes, and converts it to and from XML. toXML writes the edge as a word (top, right, bottom,
 * left, center), plus Width and Height when they are positive. The SimpleElement constructor reads
 * those same words back, so the two mappings must change together. setEdge notifies listeners only
 * when the edge actually changes.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;

import java.util.zip.DataFormatException;

import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Edge codes (SwingConstants): 0 CENTER, 1 NORTH, 3 EAST, 5 SOUTH, 7 WEST.
class DTBorderLocation extends DTLocation
{
    /**
     * Holds one of the five edge codes above. Any other value prints as "Undefined Edge" and
     * writes no Edge attribute to XML.
     */
    private int fEdge;

    DTBorderLocation(int edge)
    {
        fEdge = edge;
    }

    DTBorderLocation(DTBorderLocation that)
    {
        super(that);
        fEdge = that.fEdge;
    }

    @Override
    public int getEdge()
    {
        return fEdge;
    }

    void setEdge(int edge)
    {
        // Skipping an equal value means no change event fires when nothing moved.
        if (edge != fEdge)
        {
            fEdge = edge;
            fireChangeEvent();
        }
    }

    @Override
    public boolean isMaximized()
    {
        return fEdge == SwingConstants.CENTER;
    }

    @Override
    public boolean isMinimized()
    {
        // Any code other than CENTER counts as minimized, including an undefined one, so exactly
        // one of isMaximized and isMinimized is true.
        return fEdge != SwingConstants.CENTER;
    }

    @Override
    public String toString()
    {
        String edge;
        switch (fEdge)
        {
            case SwingConstants.NORTH:
                edge = "North";
                break;
            case SwingConstants.EAST:
                edge = "East";
                break;
            case SwingConstants.SOUTH:
                edge = "South";
                break;
            case SwingConstants.WEST:
                edge = "West";
                break;
            case SwingConstants.CENTER:
                // Center returns at once so it reads "Center" rather than "Center Edge"; EAST, for
                // example, yields "East Edge".
                return "Center";
            default:
                edge = "Undefined";
                break;
        }
        return edge + " Edge";
    }

    @Override
    public boolean equals(Object obj)
    {
        // The subclass check and the inherited state must both match before the edges are
        // compared.
        return obj instanceof DTBorderLocation &&
               super.equals(obj) &&
               fEdge == ((DTBorderLocation)obj).fEdge;
    }

    @Override
    public int hashCode()
    {
        // Using only the edge keeps hashCode consistent with equals, since equal locations always
        // share fEdge; locations that differ only in inherited state share a hash.
        return fEdge;
    }

    @Override
    Element toXML(Document doc)
    {
        // Starts from the element built by DTLocation, then adds the border attributes. For EAST
        // with width 200 and height 0, the element gains Type="border", Edge="right" and
        // Width="200", but no Height.
        Element element = super.toXML(doc);
        element.setAttribute("Type", "border");
        String edge;
        switch (fEdge)
        {
            case SwingConstants.NORTH:
                edge = "top";
                break;
            case SwingConstants.EAST:
                edge = "right";
                break;
            case SwingConstants.SOUTH:
                edge = "bottom";
                break;
            case SwingConstants.WEST:
                edge = "left";
                break;
            case SwingConstants.CENTER:
                edge = "center";
                break;
            default:
                // null marks an unknown code, so no Edge attribute is written; reading such an
                // element back then fails in the SimpleElement constructor.
                edge = null;
                break;
        }
        if (edge != null)
        {
            element.setAttribute(EDGE_ATTRIBUTE, edge);
        }
        // Non-positive sizes are not written, so reading the element back leaves the inherited
        // width and height untouched.
        if (fWidth > 0)
        {
            element.setAttribute("Width", Integer.toString(fWidth));
        }
        if (fHeight > 0)
        {
            element.setAttribute("Height", Integer.toString(fHeight));
        }
        return element;
    }

    DTBorderLocation(SimpleElement element) throws DataFormatException
    {
        // The edge is mandatory. Any value other than the five known words, such as "Top" with a
        // capital letter, raises DataFormatException before the sizes are read.
        String edge = element.getAttribute(EDGE_ATTRIBUTE);
        if (NORTH_VALUE.equals(edge))
        {
            fEdge = SwingConstants.NORTH;
        }
        else if (SOUTH_VALUE.equals(edge))
        {
            fEdge = SwingConstants.SOUTH;
        }
        else if (EAST_VALUE.equals(edge))
        {
            fEdge = SwingConstants.EAST;
        }
        else if (WEST_VALUE.equals(edge))
        {
            fEdge = SwingConstants.WEST;
        }
        else if (CENTER_VALUE.equals(edge))
        {
            fEdge = SwingConstants.CENTER;
        }
        else
        {
            throw new DataFormatException("Invalid Edge: " + edge);
        }
        String widthStr = element.getAttribute("Width");
        // A missing or empty Width leaves the inherited width untouched. A non-numeric one such as
        // "wide" is reported as a DataFormatException rather than a NumberFormatException.
        if (widthStr != null && widthStr.length() > 0)
        {
            try
            {
                fWidth = Integer.parseInt(widthStr);
            }
            catch (NumberFormatException exc)
            {
                throw new DataFormatException("Invalid Width: " + widthStr);
            }
        }
        String heightStr = element.getAttribute("Height");
        if (heightStr != null && heightStr.length() > 0)
        {
            try
            {
                fHeight = Integer.parseInt(heightStr);
            }
            catch (NumberFormatException exc)
            {
                throw new DataFormatException("Invalid Height: " + heightStr);
            }
        }
    }

    /**
     * These words are the XML vocabulary that toXML also hard-codes, so both places must stay in
     * step.
     */
    private static final String EDGE_ATTRIBUTE = "Edge";
    private static final String NORTH_VALUE = "top";
    private static final String SOUTH_VALUE = "bottom";
    private static final String EAST_VALUE = "right";
    private static final String WEST_VALUE = "left";
    private static final String CENTER_VALUE = "center";
}
