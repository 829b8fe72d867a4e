package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;

import java.util.zip.DataFormatException;

import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A docked location in the nested split layout of a frame. The path is a series of directions,
 * each choosing one side of a split: the first splits the whole nesting area, the next splits the
 * side chosen before, and so on. An empty path fills the whole area. As a string, the path is
 * written with the letters N, E, S and W; as numbers, with SwingConstants NORTH, EAST, SOUTH and
 * WEST.
 */
class DTNestedLocation extends DTLocation
{
    private int[] fPath;

    private static final String PATH_ATTRIBUTE = "Path";
    private static final String LETTERS = "NESW";
    private static final int[] DIRECTIONS =
        { SwingConstants.NORTH, SwingConstants.EAST, SwingConstants.SOUTH, SwingConstants.WEST };

    DTNestedLocation()
    {
        fPath = new int[0];
    }

    /**
     * Letters other than N, E, S and W (in either case) are skipped.
     */
    DTNestedLocation(String path)
    {
        fPath = parsePath(path);
    }

    DTNestedLocation(int[] path)
    {
        fPath = path.clone();
    }

    DTNestedLocation(DTNestedLocation location)
    {
        super(location);
        fPath = location.fPath.clone();
    }

    DTNestedLocation(SimpleElement element) throws DataFormatException
    {
        fPath = parsePath(element.getAttribute(PATH_ATTRIBUTE));
        fWidth = DTFloatingLocation.readInt(element, WIDTH_ATTRIBUTE);
        fHeight = DTFloatingLocation.readInt(element, HEIGHT_ATTRIBUTE);
    }

    private static int[] parsePath(String path)
    {
        int[] directions = new int[path == null ? 0 : path.length()];
        int count = 0;
        for (int i = 0; i < directions.length; i++)
        {
            int index = LETTERS.indexOf(Character.toUpperCase(path.charAt(i)));
            if (index != -1)
                directions[count++] = DIRECTIONS[index];
        }
        int[] result = new int[count];
        System.arraycopy(directions, 0, result, 0, count);
        return result;
    }

    /** Returns the direction of the given step, or UNSPECIFIED past the end of the path. */
    int getDirection(int step)
    {
        return (step >= 0 && step < fPath.length) ? fPath[step] : UNSPECIFIED;
    }

    int getPathLength()
    {
        return fPath.length;
    }

    @Override
    public String getPath()
    {
        StringBuilder path = new StringBuilder(fPath.length);
        for (int direction : fPath)
        {
            for (int i = 0; i < DIRECTIONS.length; i++)
            {
                if (DIRECTIONS[i] == direction)
                    path.append(LETTERS.charAt(i));
            }
        }
        return path.toString();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof DTNestedLocation && super.equals(obj) &&
               getPath().equals(((DTNestedLocation)obj).getPath());
    }

    @Override
    public int hashCode()
    {
        return getPath().hashCode();
    }

    @Override
    public String toString()
    {
        return "Nested " + getPath();
    }

    @Override
    Element toXML(Document document)
    {
        Element element = super.toXML(document);
        element.setAttribute(TYPE_ATTRIBUTE, NESTED_VALUE);
        element.setAttribute(PATH_ATTRIBUTE, getPath());
        if (fWidth > 0)
            element.setAttribute(WIDTH_ATTRIBUTE, Integer.toString(fWidth));
        if (fHeight > 0)
            element.setAttribute(HEIGHT_ATTRIBUTE, Integer.toString(fHeight));
        return element;
    }
}
