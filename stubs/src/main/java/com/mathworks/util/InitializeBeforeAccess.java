// Stand-in for the maker's utility library: objects that are built up first and then only read.
package com.mathworks.util;

/**
 * An object that is mutable until initializationFinished() is called and may only be read after.
 */
public interface InitializeBeforeAccess {

    /** Ends the mutable phase. */
    void initializationFinished();

    /** @throws IllegalStateException if initialization has finished */
    void checkMutable() throws IllegalStateException;

    /** @throws IllegalStateException if initialization has not finished */
    void checkImmutable() throws IllegalStateException;
}
