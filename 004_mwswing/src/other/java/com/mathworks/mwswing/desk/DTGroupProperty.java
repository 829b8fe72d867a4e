package com.mathworks.mwswing.desk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DTGroupProperty extends DTProperty {

    private DTGroupProperty(String name) {
        this(name, null);
    }

    /**
     * Every instance adds itself to sGroupPropertyList. That list must therefore be initialized
     * before the constants below; if its declaration moved under them, it would still be null
     * while they are constructed.
     */
    private DTGroupProperty(String name, Object defaultValue) {
        super(name, defaultValue);
        sGroupPropertyList.add(this);
    }

    //
    // List of group-specific properties.
    //
    private static List<DTProperty> sGroupPropertyList = new ArrayList<DTProperty>(DTProperty.getPropertyList());
    /**
     * The list starts as a copy of DTProperty's list taken at class initialization, then gains
     * each group constant in declaration order. Callers get a read-only view of it.
     */
    static List<DTProperty> getGroupPropertyList() {
        return Collections.unmodifiableList(sGroupPropertyList);
    }

    //
    // Group-specific properties.
    //
    public static final DTGroupProperty DROP_LISTENER = new DTGroupProperty("Drop Listener");

    public static final DTGroupProperty NEW_ACTION = new DTGroupProperty("New Action");

    public static final DTGroupProperty ALLOW_TOOLBAR_REARRANGEMENT = new DTGroupProperty(
        "Allow Toolbar Rearrangement", Boolean.FALSE);

    public static final DTGroupProperty APPEND_DOCUMENT_TITLE = new DTGroupProperty(
        "AppendDocumentTitle", Boolean.TRUE);

    /**
     * When the setting is ALWAYS, then even a DTFrame will reappear when it
     * loses its last client.
     */
    public static final Integer ALWAYS = 1;
    /**
     * When the setting is IF_WAS_EMPTY, then a DTFrame will reappear when it
     * loses its last client. But a FloatingDocumentGroup will not if it has
     * never had any clients.
     */
    public static final Integer IF_WAS_EMPTY = 2;
    /**
     * When the setting is NEVER, neither a DTFrame nor a FloatingDocumentGroup
     * will reappear when it loses its last client, unless explicitly raised.
     */
    public static final Integer NEVER = 3;

    /**
     * Sets a flag to determine the termination behavior of the group.
     */
    public static final DTGroupProperty EMPTY_REOPEN_POLICY = new DTGroupProperty(
        "Empty Reopen Policy", IF_WAS_EMPTY);

    /**
     * Controls if the standard tool bar action to tile will enable or not.
     */
    public static final DTGroupProperty PERMIT_USER_TILE = new DTGroupProperty("Permit User Tile",
        Boolean.TRUE);

    /**
     * Controls if the standard tool bar action to undock will enable or not.
     */
    public static final DTGroupProperty PERMIT_USER_FLOAT = new DTGroupProperty("Permit User Float",
        Boolean.TRUE);
}
