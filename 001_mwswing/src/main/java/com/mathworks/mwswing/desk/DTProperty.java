package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJStatusBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Named property key with an optional default value. Two instances are equal when their names
 * match.
 */
public class DTProperty
{
    /**
     * Property name.
     */
    private String fName;

    /**
     * Default value, or null.
     */
    private Object fDefaultValue;


    /**
     * Constructor for properties of type String.
     */
    protected DTProperty(String name)
    {
        this(name, null);
    }


    /**
     * Constructor for properties of general type.
     */
    protected DTProperty(String name, Object defaultValue)
    {
        fName = name;
        fDefaultValue = defaultValue;
    }


    /**
     * Must stay above the constants below. Static fields initialize in textual order, and a null
     * list would throw when the first constant adds itself.
     */
    private static  List<DTProperty> sPropertyList = new ArrayList<DTProperty>();


    /**
     * Constructor for properties of type String; adds the property to the given list.
     */
    private DTProperty(List<DTProperty> propertyList, String name)
    {
        this(name);
        propertyList.add(this);
    }


    /**
     * Constructor for properties of general type; adds the property to the given list.
     */
    private DTProperty(List<DTProperty> propertyList, String name, Object defaultValue)
    {
        this(name, defaultValue);
        propertyList.add(this);
    }


    /**
     * Returns property name.
     */
    public String toString()
    {
        return fName;
    }


    /**
     * Returns default value of this property, or null.
     */
    Object getDefaultValue()
    {
        return fDefaultValue;
    }


    /**
     * Compare names.
     */
    public boolean equals(Object other)
    {
        // Equality uses the name only, so properties with the same name but different defaults act
        // as the same key.
        return other instanceof DTProperty && fName.equals(((DTProperty) other).fName);
    }


    /**
     * Must also override hashCode() anytime equals() is overridden.
     */
    public int hashCode()
    {
        // Hashes the name, consistent with equals.
        return fName.hashCode();
    }


    /**
     * Returns immutable list of built-in properties.
     */
    static List<DTProperty> getPropertyList()
    {
        // Returns a read-only view. It holds every constant built with sPropertyList, in
        // declaration order.
        return Collections.unmodifiableList(sPropertyList);
    }


    // PROPERTY CONSTANTS

    // Properties of type String.

    public static final DTProperty TITLE = new DTProperty(sPropertyList, "Title");
    public static final DTProperty NAME = new DTProperty(sPropertyList, "Name");

    // Properties of type Icon.

    public static final DTProperty ICON = new DTProperty(sPropertyList, "Icon");
    public static final DTProperty SMALL_ICON = new DTProperty(sPropertyList, "Small Icon");

    // Properties of type JMenuBar.

    public static final DTProperty MENU_BAR = new DTProperty(sPropertyList, "Menu Bar");

    // Properties of type JToolBar.

    public static final DTProperty TOOL_BAR = new DTProperty(sPropertyList, "Tool Bar");

    // Properties of type MJStatusBar.

    public static final DTProperty STATUS_BAR = new DTProperty(sPropertyList, "Status Bar");

    // Properties of type Boolean.

    public static final DTProperty ON_TOP_WHEN_UNDOCKED = new DTProperty(sPropertyList, "On Top When Undocked", Boolean.FALSE);
    public static final DTProperty PERMIT_USER_CLOSE = new DTProperty(sPropertyList, "Permit User Close", Boolean.TRUE);
    public static final DTProperty PERMIT_USER_UNDOCK = new DTProperty(sPropertyList, "Permit User Undock", Boolean.TRUE);
    public static final DTProperty PERMIT_USER_MINIMIZE = new DTProperty(sPropertyList, "Permit User Minimize", Boolean.TRUE);
    public static final DTProperty PERMIT_USER_MAXIMIZE = new DTProperty(sPropertyList, "Permit User Maximize", Boolean.TRUE);
    public static final DTProperty GUEST = new DTProperty(sPropertyList, "Guest", Boolean.FALSE);
    public static final DTProperty HIDE_TITLE_WHEN_SOLO = new DTProperty(sPropertyList, "Hide Title When Solo", Boolean.FALSE);
    public static final DTProperty ALLOW_FORCED_CLOSE = new DTProperty(sPropertyList, "Allow Foreced Close", Boolean.TRUE);
    /**
     * HEAVYWEIGHT is not added to sPropertyList, so getPropertyList() does not return it.
     */
    public static final DTProperty HEAVYWEIGHT = new DTProperty("Heavyweight", Boolean.FALSE);

    // Properties of enumerated type Bounding.

    public enum Bounding {NONE, PARTIALLY_VISIBLE}

    public static final DTProperty UNDOCKED_BOUNDING = new DTProperty(sPropertyList,"Undocked Bounding", Bounding.PARTIALLY_VISIBLE);


    // SPECIAL SENTINEL VALUES

    public static final MJStatusBar NULL_STATUS_BAR = new MJStatusBar();
    /**
     * getProperty returns null both for an unset property and for one with no value. These
     * distinct instances can be stored and compared by identity to mark "none" explicitly.
     */
    public static final Icon NULL_ICON = new ImageIcon();
}
