// Stand-in for the maker's utility library: keeps the mutable-then-immutable state for an
// InitializeBeforeAccess object.
package com.mathworks.util;

/**
 * Tracks whether initialization has finished and refuses writes after it and reads before it.
 */
public class InitializationHelper implements InitializeBeforeAccess {
    private volatile boolean fFinished = false;

    public void initializationFinished() {
        fFinished = true;
    }

    public void checkMutable() throws IllegalStateException {
        if (fFinished) {
            throw new IllegalStateException("Initialization has finished; the object can no longer be changed.");
        }
    }

    public void checkImmutable() throws IllegalStateException {
        if (!fFinished) {
            throw new IllegalStateException("Initialization has not finished; the object cannot be read yet.");
        }
    }
}
