/*
 * Builds one shared set of desktop key bindings on first request and caches it. Unless
 * usePrivateManager was called first, it asks a class looked up by name for its manager through
 * reflection. If that yields nothing, it builds a fresh manager from two bundled XML resources.
 * The chosen manager then fills this class's input map with the bindings for the desktop context
 * and navigation tag.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.util.Log;

import javax.swing.InputMap;

/**
 * This class manages the default key bindings used for DTFrame extensions.
 *
 */
public class DTKeyBindings {

    private static DTKeyBindings sInstance;
    private static boolean sUsePrivateManager;

    /**
     * Keeps the Desktop key bindings off the system's default
     * KeyBindingManager. Must be called before the instance is first created.
     */
    public synchronized static void usePrivateManager() {
        sUsePrivateManager = true;
    }

    /**
     * Returns the Desktop-specific key bindings.
     *
     * @see #getInputMap()
     */
    synchronized static DTKeyBindings getInstance() {
        // Lazy creation under the class lock, so concurrent first callers still get a single
        // instance.
        if (sInstance == null) {
            KeyBindingManager manager = null;
            if (!sUsePrivateManager) {
                // Any reflective failure, such as a missing class or method, is logged and leaves
                // manager null, so the fallback below runs.
                try {
                    manager = (KeyBindingManager)Class.forName("com.mathworks.services.binding.MatlabKeyBindings")
                                                      .getMethod("getManager").invoke(null);
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
            // Also reached when the reflected getManager returns null, not only on exceptions or
            // in private mode.
            if (manager == null) {
                manager = new KeyBindingManager();
                // A parse failure is reported but does not stop creation, so the instance may hold
                // a manager with few or no registered actions and contexts.
                try {
                    manager.parseAndRegisterActions(DTKeyBindings.class.getResourceAsStream("/com/mathworks/mwswing/desk/resources/DesktopActions.xml"));
                    manager.parseAndRegisterContexts(DTKeyBindings.class.getResourceAsStream("/com/mathworks/mwswing/desk/resources/DesktopContext.xml"));
                } catch (Exception e) {
                    e.printStackTrace( System.out );
                    Log.logException( e );
                }
            }
            // Once set, the instance is never rebuilt, so later calls to usePrivateManager have no
            // effect.
            sInstance = new DTKeyBindings(manager);
        }
        return sInstance;
    }

    private final MInputMap fInputMap = new MInputMap();
    private final KeyBindingManager fManager;

    static final String CONTEXT = "MATLABDesktop";
    private static final String INPUT_MAP_TAG = "DesktopNavigationAction";
    static final String SELECT_NEXT_ID = "select-next-client";
    static final String SELECT_PREVIOUS_ID = "select-previous-client";
    static final String SELECT_NEXT_TOOL_ID = "select-next-tool";
    static final String SELECT_PREVIOUS_TOOL_ID = "select-previous-tool";
    static final String SELECT_NEXT_TAB_ID = "select-next-tab";
    static final String SELECT_PREVIOUS_TAB_ID = "select-previous-tab";
    static final String UNDOCK_ID = "undock";
    static final String DOCK_ID = "dock";
    public static final String CLOSE_ITEM_ID = "close-item";

    private DTKeyBindings(KeyBindingManager manager) {
        this.fManager = manager;
        // CONTEXT and INPUT_MAP_TAG pick which of the manager's bindings land in fInputMap; this
        // map is what getInputMap hands out.
        fManager.addKeyBindingsWithTag(CONTEXT, INPUT_MAP_TAG, fInputMap);
    }

    InputMap getInputMap() {
        return fInputMap;
    }

    KeyBindingManager getManager() {
        return fManager;
    }
}
