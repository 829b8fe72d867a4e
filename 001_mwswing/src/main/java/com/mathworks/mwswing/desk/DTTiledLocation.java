/*
 * Stores a tiled location as one tile index on top of DTLocation's base state, where -1 means
 * minimized. setTile notifies listeners only on a real change, toXML writes Type "tiled" plus a
 * Tile attribute, and the SimpleElement constructor reads that attribute back.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;

import java.util.zip.DataFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DTTiledLocation extends DTLocation
{
    DTTiledLocation(int tile)
    {
        fTile = tile;
    }

    DTTiledLocation(DTTiledLocation location)
    {
        super(location);
        fTile = location.fTile;
    }

    /**
     * The equality check skips fireChangeEvent when the same tile is set again, so repeated
     * assignments send no events.
     */
    void setTile(int tile)
    {
        if (tile != fTile)
        {
            fTile = tile;
            fireChangeEvent();
        }
    }

    //======================================================================
    //== Implementation of DTLocation Interface
    //======================================================================

    public int getTile()
    {
        return fTile;
    }

    public boolean isMinimized()
    {
        // A tile of -1 means no tiled location.
        return (fTile == -1);
    }

    public String toString()
    {
        return TILE_ATTRIBUTE + " " + fTile;
    }

    public boolean equals(Object obj)
    {
        return ((obj instanceof DTTiledLocation) &&
                super.equals(obj) &&
                (fTile == ((DTTiledLocation)obj).fTile));
    }

    /**
     * Hashing only fTile fits equals, since objects that compare equal always share the same tile.
     */
    public int hashCode()
    {
        return fTile;
    }

    Element toXML(Document xml)
    {
        Element elt = super.toXML(xml);
        elt.setAttribute("Type", "tiled");
        elt.setAttribute(TILE_ATTRIBUTE, Integer.toString(fTile));
        return elt;
    }

    DTTiledLocation(SimpleElement elt) throws DataFormatException
    {
        String tileString = elt.getAttribute(TILE_ATTRIBUTE);
        try
        {
            // Non-numeric text such as "abc" raises NumberFormatException, which is rethrown as
            // DataFormatException naming the bad text.
            fTile = Integer.parseInt(tileString);
        }
        catch (NumberFormatException e)
        {
            throw new DataFormatException("Invalid Tile: " + tileString);
        }
    }

    private int fTile;

    private static final String TILE_ATTRIBUTE = "Tile";
}
