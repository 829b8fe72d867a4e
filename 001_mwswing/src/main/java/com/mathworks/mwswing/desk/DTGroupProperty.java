/*
 * Declares the properties that only desktop groups use, plus the integer codes for the
 * empty-reopen policy. Each constant adds itself to a static list that starts as a copy of
 * DTProperty's list, so the list holds the base properties followed by these in declaration order.
 */
package com.mathworks.mwswing.desk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DTGroupProperty extends DTProperty
{
    private DTGroupProperty( String propName )
    {
        this(propName, null);
    }

    private DTGroupProperty( String propName, Object defaultValue )
    {
        super(propName, defaultValue);

        // The list must exist before any constant is built, so its declaration has to stay above
        // the constants; if it moved below them, this call would fail with a NullPointerException.
        sGroupPropertyList.add(this);
    }

    private static List<DTProperty> sGroupPropertyList = new ArrayList<DTProperty>(DTProperty.getPropertyList());
    static List<DTProperty> getGroupPropertyList()
    {
        // Callers get a read-only view, so the registry can only grow through new constants.
        return Collections.unmodifiableList(sGroupPropertyList);
    }

    public static final DTGroupProperty DROP_LISTENER = new DTGroupProperty("Drop Listener");
    public static final DTGroupProperty ALLOW_TOOLBAR_REARRANGEMENT = new DTGroupProperty("Allow Toolbar Rearrangement", Boolean.FALSE);
    
    public static final Integer ALWAYS       = 1; // reopen if empty
    public static final Integer IF_WAS_EMPTY = 2; // reopen if previously empty
    public static final Integer NEVER        = 3; // never reopen if empty

    /**
     * IF_WAS_EMPTY is the declared default, which applies when neither reopen setter in
     * DTGroupBase has been called with true.
     */
    public static final DTGroupProperty EMPTY_REOPEN_POLICY = new DTGroupProperty("Empty Reopen Policy", IF_WAS_EMPTY);
    public static final DTGroupProperty PERMIT_USER_TILE = new DTGroupProperty("Permit User Tile", Boolean.TRUE);
    public static final DTGroupProperty PERMIT_USER_FLOAT = new DTGroupProperty("Permit User Float", Boolean.TRUE);
}
