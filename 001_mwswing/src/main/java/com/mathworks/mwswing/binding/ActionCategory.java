package com.mathworks.mwswing.binding;

/**
 * The category an action is listed under in the ActionRegistry. Actions carry it under the key
 * "ActionCategory".
 */
public class ActionCategory {
    private final String fName;

    public ActionCategory(String name) {
        fName = name;
    }

    @Override
    public String toString() {
        return fName;
    }
}
