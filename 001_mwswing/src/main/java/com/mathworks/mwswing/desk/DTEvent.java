package com.mathworks.mwswing.desk;

/**
 * The superclass from which all desktop events inherit.
 */
public class DTEvent {

    // IDs for known desktop events
    public static final int ACTIVATING     = 1;
    public static final int ACTIVATED      = 2;
    public static final int DEACTIVATED    = 3;
    public static final int DOCKING        = 4;
    public static final int DOCKED         = 5;
    public static final int UNDOCKING      = 6;
    public static final int UNDOCKED       = 7;
    public static final int RELOCATED      = 8;
    public static final int RESIZED        = 9;
    public static final int OPENED        = 10;
    public static final int CLOSING       = 11;
    public static final int CLOSED        = 12;

    // The data for the object

    protected int fType;

    /**
     * Class constructor
     * @param   nType   the type of the event
     */
    public DTEvent(int nType) {
        // Any int is accepted; nothing checks that nType is one of the IDs 1 to 12 above.
        fType = nType;
    }

    /**
     * Query function to what type of event this represents
     * @return  one of the predefined constants for desktop events
     */
    public final int getType() {
        return fType;
    }

}
