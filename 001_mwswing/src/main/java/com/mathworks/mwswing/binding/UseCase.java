/*
 * Builds a fixed fixture of key binding data for tests and wraps a KeyBindingManager loaded either
 * from that fixture or from XML resources. A static block creates the shared actions, then the
 * per-context entries, then three contexts, and finally a custom key binding set. Each ActionData
 * and ContextActionData receives its bindings before initializationFinished is called. The
 * constructor registers these objects with a new manager, or parses the equivalent XML files when
 * given a resource class, and getKeyBindingManager hands that manager to the test.
 */
package com.mathworks.mwswing.binding;

import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.KeyStroke;

public final class UseCase {

    /**
     * Shared fixture objects, assigned once in the static block; the contexts and the custom set
     * below refer to these same action instances.
     */
    public static final ActionData COPY;
    public static final ActionData EXIT_MATLAB;
    public static final ActionData EVAL_CELL;
    public static final ActionData EVAL_SELECTED_CODE;
    public static final ActionData DEBUG_BLOCK;
    public static final ActionData BOGUS_ACTION;
    public static final Context EDITOR_CONTEXT;
    public static final Context EML_CONTEXT;
    public static final Context COMMAND_WINDOW_CONTEXT;
    public static final CustomKeyBindingSet CUSTOM_KEY_SET;

    /**
     * CTRL_ constants use the fixed Ctrl mask, while SYSCTRL_ constants use
     * KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK.
     */
    public static final KeyStrokeList CTRL_C =
        new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));

    public static final KeyStrokeList ALT_W =
        new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_MASK));

    public static final KeyStrokeList SYSCTRL_Q =
        new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK));

    /**
     * Used by both EVAL_CELL and EVAL_SELECTED_CODE; in this fixture they share no context, since
     * EVAL_CELL appears in Editor and EMLEditor and EVAL_SELECTED_CODE only in CommandWindow.
     */
    public static final KeyStrokeList SYSCTRL_ENTER =
        new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK));

    public static final KeyStrokeList SYSCTRL_E =
        new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK));

    public static final KeyStrokeList CTRL_INSERT =
        new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK));

    public static final KeyStrokeList CTRL_D =
        new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK));

    public static final KeyStrokeList CTRL_X =
        new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));

    public static final KeyStrokeList SYSCTRL_J =
        new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK));

    static {
        // COPY is the one action with bindings tied to particular default sets: Ctrl+C under
        // WINDOWS and Alt+W under EMACS.
        COPY = new ActionData("Copy", "&Copy", "Edit", "Puts text on the clipboard", null, "CommonIcon.COPY");
        COPY.addDefaultSetBinding(DefaultKeyBindingSet.WINDOWS, CTRL_C);
        COPY.addDefaultSetBinding(DefaultKeyBindingSet.EMACS, ALT_W);
        COPY.initializationFinished();

        EXIT_MATLAB = new ActionData("ExitMATLAB", "&Exit MATLAB", "File", "Closes MATLAB");
        // Unlike COPY, this binding is added through addUnspecifiedBinding rather than for a named
        // default set.
        EXIT_MATLAB.addUnspecifiedBinding(SYSCTRL_Q);
        EXIT_MATLAB.initializationFinished();

        EVAL_CELL = new ActionData("EvaluateCell",
                                   "Evaluate &Cell", 
                                   "Cell",
                                   "Evaluates a block of code", 
                                   "Evaluate cell", 
                                   "CommonIcon.CUT");
        EVAL_CELL.addUnspecifiedBinding(SYSCTRL_ENTER);
        EVAL_CELL.initializationFinished();
        
        EVAL_SELECTED_CODE = new ActionData("EvalSelectedCode",
                                            "Evaluate &Selected Code", 
                                            "Text",
                                            "Evaluates selected code in Command Window");
        EVAL_SELECTED_CODE.addUnspecifiedBinding(SYSCTRL_ENTER);
        EVAL_SELECTED_CODE.initializationFinished();

        // DEBUG_BLOCK gets no binding here; in the fixture its only key is Ctrl+D, added as a
        // global binding of CUSTOM_KEY_SET.
        DEBUG_BLOCK = new ActionData("DebugBlock", "Debug EML &Block", "Debug", "Debugs an Embedded MATLAB block");
        DEBUG_BLOCK.initializationFinished();
        
        BOGUS_ACTION = new ActionData("BogusAction", "Bogus Action", "Edit", "Bogus Action");
        // BOGUS_ACTION is registered with the manager but added to no context in this fixture.
        BOGUS_ACTION.addUnspecifiedBinding(SYSCTRL_J);
        BOGUS_ACTION.initializationFinished();

        // Each context receives its own ContextActionData wrapper around a shared action, and each
        // wrapper is finished before it is added to the list.
        ContextActionData copyContext = new ContextActionData(COPY);
        copyContext.initializationFinished();

        List list = new LinkedList();
        list.add(copyContext);

        ContextActionData exitContext = new ContextActionData(EXIT_MATLAB);
        exitContext.setUnspecifiedFollowsContext(Context.NONE);
        exitContext.initializationFinished();
        list.add(exitContext);

        ContextActionData evalCellContext = new ContextActionData(EVAL_CELL);
        evalCellContext.initializationFinished();
        list.add(evalCellContext);

        // Editor holds COPY, EXIT_MATLAB and EVAL_CELL.
        EDITOR_CONTEXT = new Context("Editor", "MATLAB Editor", list);

        ContextActionData copyContext2 = new ContextActionData(COPY);
        // This refers to EDITOR_CONTEXT, so the Editor context must be built before this entry.
        copyContext2.setUnspecifiedFollowsContext(EDITOR_CONTEXT);
        copyContext2.initializationFinished();

        // The same list object is cleared and refilled before it is passed to the next Context.
        list.clear();
        list.add(copyContext2);

        ContextActionData evalCellContext2 = new ContextActionData(EVAL_CELL);
        evalCellContext2.setUnspecifiedFollowsContext(Context.NONE);
        // In EMLEditor, EVAL_CELL gains SYSCTRL_E in addition to its own SYSCTRL_ENTER binding.
        evalCellContext2.addUnspecifiedBindings(SYSCTRL_E);
        evalCellContext2.initializationFinished();
        list.add(evalCellContext2);

        ContextActionData evalDebugBlock = new ContextActionData(DEBUG_BLOCK);
        evalDebugBlock.initializationFinished();
        list.add(evalDebugBlock);

        EML_CONTEXT = new Context("EMLEditor", "Embedded MATLAB Editor", list);

        ContextActionData copyContext3 = new ContextActionData(COPY);
        // In CommandWindow, COPY gets its own keys: Ctrl+Insert under WINDOWS and Ctrl+C under
        // EMACS, where Ctrl+C is COPY's WINDOWS default elsewhere.
        copyContext3.addKeyBinding(DefaultKeyBindingSet.WINDOWS, CTRL_INSERT);
        copyContext3.addKeyBinding(DefaultKeyBindingSet.EMACS, CTRL_C);
        copyContext3.initializationFinished();

        list.clear();
        list.add(copyContext3);

        ContextActionData exitContext2 = new ContextActionData(EXIT_MATLAB);
        exitContext2.initializationFinished();
        list.add(exitContext2);

        ContextActionData evalSelectedCode = new ContextActionData(EVAL_SELECTED_CODE);
        evalSelectedCode.initializationFinished();
        list.add(evalSelectedCode);

        COMMAND_WINDOW_CONTEXT = new Context("CommandWindow", "Command Window", list);

        // Based on the WINDOWS default set and named after the same XML file that the
        // constructor's resource branch reads.
        CUSTOM_KEY_SET =
            new CustomKeyBindingSet("ArbitraryID", DefaultKeyBindingSet.WINDOWS, "CustomWindowsSet.xml", false);
        // Global overrides in this set: COPY on Ctrl+X and DEBUG_BLOCK on Ctrl+D.
        CUSTOM_KEY_SET.addGlobalBinding(COPY, CTRL_X);
        CUSTOM_KEY_SET.addGlobalBinding(DEBUG_BLOCK, CTRL_D);
        // Custom bindings for EXIT_MATLAB in Editor and for EVAL_CELL in EMLEditor, each passed
        // true and null.
        CUSTOM_KEY_SET.setCustomKeyBindings(EDITOR_CONTEXT, EXIT_MATLAB, true, null);
        CUSTOM_KEY_SET.setCustomKeyBindings(EML_CONTEXT, EVAL_CELL, true, null);
    }

    /**
     * Assigned in both constructor branches and returned by getKeyBindingManager.
     */
    private KeyBindingManager fManager;

    /**
     * Constructs this use case for testing.  If the resourceClass is <code>null</code>
     * then the standard actions and contexts are used.  Otherwise, the
     * configuration files in XML are used. 
     * @param resourceClass the class whose resources are the XML files used for testing
     * @throws Serializer.ReadWriteException if the XML files cannot be read
     */
    public UseCase (Class resourceClass) throws Serializer.ReadWriteException {
        // A null resourceClass builds the manager from the static fixture. Otherwise every definition is
        // read from XML.
        if (resourceClass == null) {
            // Actions are registered first, then the contexts that refer to them, and the custom
            // set last.
            fManager = new KeyBindingManager();
            fManager.addAction(COPY);
            fManager.addAction(EXIT_MATLAB);
            fManager.addAction(EVAL_CELL);
            fManager.addAction(EVAL_SELECTED_CODE);
            fManager.addAction(DEBUG_BLOCK);
            fManager.addAction(BOGUS_ACTION);
            fManager.addContext(EDITOR_CONTEXT);
            fManager.addContext(COMMAND_WINDOW_CONTEXT);
            fManager.addContext(EML_CONTEXT);
            fManager.addCustomKeyBindingSet(CUSTOM_KEY_SET);
        } else {
            fManager = new KeyBindingManager();
            // getResourceAsStream resolves each name relative to resourceClass's package, and gives null
            // when the resource is absent.
            fManager.parseAndRegisterActions(resourceClass.getResourceAsStream("CommonActions.xml"));
            fManager.parseAndRegisterActions(resourceClass.getResourceAsStream("EMLEditorActions.xml"));
            fManager.parseAndRegisterContexts(resourceClass.getResourceAsStream("EditorContext.xml"));
            fManager.parseAndRegisterContexts(resourceClass.getResourceAsStream("CommandWindowContext.xml"));
            fManager.parseAndRegisterContexts(resourceClass.getResourceAsStream("EMLContext.xml"));
            // Only the custom set's bindings come from the XML; its ID and name are still taken
            // from the static CUSTOM_KEY_SET.
            fManager.parseAndRegisterCustomKeyBindingSet(CUSTOM_KEY_SET.getID(),
                                                         CUSTOM_KEY_SET.getName(),
                                                         resourceClass.getResourceAsStream("CustomWindowsSet.xml"));
        }
    }

    /**
     * Returns the manager created in the constructor, the same instance on every call.
     */
    public KeyBindingManager getKeyBindingManager() {
        return fManager;
    }
}
