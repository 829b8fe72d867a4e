package com.mathworks.mwswing.binding;

/**
 * Implemented by objects that are identified by the string returned from getID.
 */
interface UniqueID {
    /**
     * Returns the unique ID of this object.
     *
     * @return The unique ID of this object.
     */
    public String getID();

    /**
     * Returns a string representation of this object.
     *
     * @return A string representation of this object.
     */
    public String toString();
}
