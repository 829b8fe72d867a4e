package com.mathworks.mwswing.binding;

import java.util.HashMap;
import java.util.Map;

/**
 * The older registry of actions: it records the category and the long description of each
 * registered action key.
 */
public final class ActionRegistry {
    private static ActionRegistry sInstance;

    private final Map<Object, ActionCategory> fCategories = new HashMap<Object, ActionCategory>();
    private final Map<Object, String> fTips = new HashMap<Object, String>();

    private ActionRegistry() {
    }

    public static synchronized ActionRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new ActionRegistry();
        }
        return sInstance;
    }

    /**
     * Records an action.
     *
     * @param actionKey the action key
     * @param category the category, or null
     * @param tip the long description, or null
     */
    public synchronized void register(Object actionKey, ActionCategory category, String tip) {
        fCategories.put(actionKey, category);
        fTips.put(actionKey, tip);
    }
}
