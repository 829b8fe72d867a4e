package com.mathworks.mwswing.binding;

/**
 * Package-private interface for common set of retrievals from KeyBindingManager
 */
interface KeyBindingManagerRegistry {
    /**
     * KeyBindingManager implements these lookups by throwing IllegalStateException for unknown IDs
     * rather than returning null.
     */
    public ActionData getActionData(String aActionID);
    public Context getContext(String aContextID);
    public KeyBindingSet getKeyBindingSet(String aBindingset);
    public DefaultKeyBindingSet getDefaultKeyBindingSet(String aBindingset);
}
