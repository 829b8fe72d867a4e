package com.mathworks.mwswing.desk;

import java.awt.Component;

/**
 * A component of a desktop frame that holds occupants at locations: split panes, nesting, border,
 * tiled and floating containers, and the internal frames themselves.
 */
interface DTContainer
{
    /**
     * How far a request to bring an occupant to the front reaches: the whole frame, the
     * occupant's group, or only the nesting container that holds it.
     */
    enum Scope { FRAME, GROUP, NEST }

    /** Adds the occupant at the given location. */
    void add(DTOccupant occupant, DTLocation location);

    /** Removes the occupant. */
    void remove(DTOccupant occupant);

    /** Replaces a child component with another one. */
    void replaceChild(Component oldChild, Component newChild);

    /**
     * Returns the selectable after the given one, or null when there is none at this level. A
     * null current asks for the first one. The flag is handed down unchanged to nested containers.
     */
    DTSelectable getNext(DTSelectable current, boolean flag);

    /** Like getNext, in the other direction. */
    DTSelectable getPrevious(DTSelectable current, boolean flag);

    /** Brings the occupant to the front within the given scope. */
    void toFront(DTOccupant occupant, Scope scope);

    /** Answers true if the occupant can be moved with the keyboard. */
    boolean canMoveWithKeys(DTOccupant occupant);

    /** Starts moving the occupant with the keyboard. */
    void startKeyMove(DTOccupant occupant);

    /** Answers true if the occupant can be resized with the keyboard. */
    boolean canResizeWithKeys(DTOccupant occupant);

    /** Starts resizing the occupant with the keyboard. */
    void startKeyResize(DTOccupant occupant);
}
