package com.mathworks.mwswing.binding;

/**
 * Common parent type of the ActionData and Context classes.
 */
abstract class AbstractNamedUniqueID implements UniqueID {
    /**
     * The unique ID.
     */
    private final String fID;

    /**
     * The user-visible name.
     */
    private final String fName;

    /**
     * Constructor from a unique ID and a user-visible name.
     *
     * @param id
     *                The unique ID of this object.
     * @param name
     *                The user-visible name of this object.
     */
    public AbstractNamedUniqueID(String id, String name) {
        // Neither value is checked for null here. ActionData and Context base equals and hashCode
        // on the ID alone, so equal objects may still differ in name.
        fID = id;
        fName = name;
    }

    /**
     * Return the unique ID associated with this object.
     *
     * @return The unique ID associated with this object.
     */
    public String getID() {
        return fID;
    }

    /**
     * Return the user-visible name associated with this object.
     *
     * @return The user-visible name associated with this object.
     */
    public String getName() {
        return fName;
    }

    /**
     * toString.
     *
     * @return toString.
     */
    @Override
    public String toString() {
        return "AbstractNamedUniqueID object with unique ID '" + getID() + "' and user-visible name '" + getName() + "'.";
    }
}
