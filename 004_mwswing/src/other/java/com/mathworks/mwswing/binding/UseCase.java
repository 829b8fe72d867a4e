/*
 * Builds a fixed set of sample key strokes, actions, three contexts and one custom key binding set
 * in a static initializer, and a constructor that loads them into a new KeyBindingManager. The
 * constructor either registers the static objects directly or parses equivalent XML resources. The
 * static block must keep its order: contexts refer to actions already built, the EML context
 * refers to EDITOR_CONTEXT, and the custom set is built last from both. Each instance owns its own
 * manager, which getKeyBindingManager returns.
 */
package com.mathworks.mwswing.binding;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * This test class creates sample actions, contexts and a custom set that are used
 * for testing the KeyBindingManager.
 */
public final class UseCase {

    // Keystrokes
    public static final KeyStrokeList CTRL_C      = new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));

    public static final KeyStrokeList ALT_W       = new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_MASK));

    /**
     * MENU_SHORTCUT_KEY_MASK is CTRL_MASK when headless and otherwise the toolkit's menu shortcut
     * mask, so the modifier in each SYSCTRL stroke depends on the platform.
     */
    public static final KeyStrokeList SYSCTRL_Q   = new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK));

    /**
     * Both EVAL_CELL and EVAL_SELECTED_CODE get this stroke as an unspecified binding, so two
     * actions share one stroke.
     */
    public static final KeyStrokeList SYSCTRL_ENTER = new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK));

    public static final KeyStrokeList SYSCTRL_E   = new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK));

    public static final KeyStrokeList CTRL_INSERT = new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK));

    public static final KeyStrokeList CTRL_D      = new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));

    public static final KeyStrokeList CTRL_X      = new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));

    public static final KeyStrokeList SYSCTRL_J   = new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK));

    /**
     * These blank finals are each assigned exactly once in the static block below, in the order
     * that block needs.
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
     * Set by the constructor on both of its branches; never reassigned afterwards.
     */
    private KeyBindingManager fManager;

    static {
        // Each ActionData gets its alternate IDs and bindings before initializationFinished is
        // called on it. COPY has per-set defaults: Ctrl+C under WINDOWS and Alt+W under EMACS.
        COPY = new ActionData("Copy", "&Copy", "Edit", "Puts text on the clipboard", null, "CommonIcon.COPY", null, "Copy Preference Label", false);
        COPY.addAlternateID("copy");
        COPY.addDefaultSetBinding(DefaultKeyBindingSet.WINDOWS, CTRL_C);
        COPY.addDefaultSetBinding(DefaultKeyBindingSet.EMACS, ALT_W);
        COPY.initializationFinished();
        
        EXIT_MATLAB = new ActionData("ExitMATLAB", "&Exit MATLAB", "File", "Closes MATLAB", null, null, null, null, false);
        EXIT_MATLAB.addUnspecifiedBinding(SYSCTRL_Q);
        EXIT_MATLAB.initializationFinished();
        
        EVAL_CELL = new ActionData("EvaluateCell", "Evaluate &Cell", "Cell", "Evaluates a block of code", "Evaluate cell", "CommonIcon.CUT", null, null, false);
        EVAL_CELL.addUnspecifiedBinding(SYSCTRL_ENTER);
        EVAL_CELL.initializationFinished();
        
        EVAL_SELECTED_CODE = new ActionData("EvalSelectedCode", "Evaluate &Selected Code", "Text", "Evaluates selected code in Command Window", null, null, null, null, false);
        EVAL_SELECTED_CODE.addUnspecifiedBinding(SYSCTRL_ENTER);
        EVAL_SELECTED_CODE.initializationFinished();
        
        // No default binding
        DEBUG_BLOCK = new ActionData("DebugBlock", "Debug EML &Block", "Debug", "Debugs an Embedded MATLAB block", null, null, null, null, false);
        DEBUG_BLOCK.initializationFinished();
        
        // Unlike the other actions, this one passes true as the last constructor argument. Its two
        // unspecified bindings include SYSCTRL_Q, which EXIT_MATLAB also has.
        BOGUS_ACTION = new ActionData("BogusAction", "Bogus Action", "Edit", "Bogus Action", null, null, null, null, true);
        BOGUS_ACTION.addUnspecifiedBinding(SYSCTRL_J);
        BOGUS_ACTION.addUnspecifiedBinding(SYSCTRL_Q);
        BOGUS_ACTION.initializationFinished();
        
        ContextActionData c;
        // The same list object is cleared and refilled for each context after the previous Context
        // has been constructed from it.
        List<ContextActionData> cList = new LinkedList<ContextActionData>();
        
        c = new ContextActionData(COPY);
        c.initializationFinished();
        cList.add(c);
        
        c = new ContextActionData(EXIT_MATLAB);
        c.setUnspecifiedFollowsContext(Context.NONE);
        c.initializationFinished();
        cList.add(c);
        
        c = new ContextActionData(EVAL_CELL);
        c.initializationFinished();
        cList.add(c);
        
        c = new ContextActionData(BOGUS_ACTION);
        c.initializationFinished();
        cList.add(c);
        EDITOR_CONTEXT = new Context("Editor", "MATLAB Editor", cList);
        
        c = new ContextActionData(COPY);
        // EDITOR_CONTEXT is read here, so the editor block must run first; otherwise this call
        // would get null.
        c.setUnspecifiedFollowsContext(EDITOR_CONTEXT);
        c.initializationFinished();
        cList.clear();
        cList.add(c);
        
        c = new ContextActionData(EVAL_CELL);
        c.setUnspecifiedFollowsContext(Context.NONE);
        // In the EML context, EVAL_CELL adds SYSCTRL_E on top of the SYSCTRL_ENTER it has as an
        // action.
        c.addUnspecifiedBindings(SYSCTRL_E);
        c.initializationFinished();
        cList.add(c);
        
        c = new ContextActionData(DEBUG_BLOCK);
        c.initializationFinished();
        cList.add(c);
        
        c = new ContextActionData(BOGUS_ACTION);
        c.setUnspecifiedFollowsContext(EDITOR_CONTEXT);
        c.initializationFinished();
        cList.add(c);
        EML_CONTEXT = new Context("EMLEditor", "EML Editor", cList);
        
        c = new ContextActionData(COPY);
        // In the command window, COPY uses Ctrl+Insert under WINDOWS and Ctrl+C under EMACS. This
        // reverses the action's WINDOWS default of Ctrl+C.
        c.addKeyBinding(DefaultKeyBindingSet.WINDOWS, CTRL_INSERT);
        c.addKeyBinding(DefaultKeyBindingSet.EMACS, CTRL_C);
        c.initializationFinished();
        cList.clear();
        cList.add(c);
        
        c = new ContextActionData(EXIT_MATLAB);
        c.initializationFinished();
        cList.add(c);
        
        c = new ContextActionData(EVAL_SELECTED_CODE);
        c.initializationFinished();
        cList.add(c);
        COMMAND_WINDOW_CONTEXT = new Context("CommandWindow", "Command Window", cList);
        
        // createCustomSet reads several actions and both editor contexts. Because static finals
        // stay null until assigned, this call must remain the last step.
        CUSTOM_KEY_SET = createCustomSet("ArbitraryID"); // NOT LOCALIZED
    }

    /**
     * Constructor of UseCase.
     *
     * @param resourceClass if null, the actions, contexts and custom set are
     * registered directly. Otherwise they are parsed from XML resources loaded
     * relative to this class.
     * @throws ReadWriteException If errors occurred in parsing the files.
     */
    public UseCase(Class resourceClass) throws ReadWriteException {
        // A null class registers the static objects built above. A non-null class parses the XML
        // files instead.
        if (resourceClass == null) {
            fManager = new KeyBindingManager();
            fManager.addAction(COPY);
            fManager.addAction(EXIT_MATLAB);
            fManager.addAction(EVAL_CELL);
            fManager.addAction(EVAL_SELECTED_CODE);
            fManager.addAction(DEBUG_BLOCK);
            fManager.addAction(BOGUS_ACTION);
            // As in the XML branch, actions are registered before contexts.
            fManager.addContext(EDITOR_CONTEXT);
            fManager.addContext(COMMAND_WINDOW_CONTEXT);
            fManager.addContext(EML_CONTEXT);
            fManager.addCustomKeyBindingSet(CUSTOM_KEY_SET);
        } else {
            fManager = new KeyBindingManager();
            
            // getResourceAsStream resolves each name relative to resourceClass's package and
            // returns null when the resource is absent.
            fManager.parseAndRegisterActions(resourceClass.getResourceAsStream("CommonActions.xml"));
            fManager.parseAndRegisterActions(resourceClass.getResourceAsStream("EMLEditorActions.xml"));
            fManager.parseAndRegisterContexts(resourceClass.getResourceAsStream("EditorContext.xml"));
            fManager.parseAndRegisterContexts(resourceClass.getResourceAsStream("CommandWindowContext.xml"));
            fManager.parseAndRegisterContexts(resourceClass.getResourceAsStream("EMLContext.xml"));
            // The parsed set reuses the ID and name of the static CUSTOM_KEY_SET, so both branches
            // register a set with ID "ArbitraryID".
            fManager.parseAndRegisterCustomKeyBindingSet(CUSTOM_KEY_SET.getID(),
                    CUSTOM_KEY_SET.getName(),
                    resourceClass.getResourceAsStream("CustomWindowsSet.xml"));
        }
    }

    public KeyBindingManager getKeyBindingManager() {
        return fManager;
    }

    /**
     * Each call builds a new set that derives from the WINDOWS set. It gives COPY the global
     * binding Ctrl+X and DEBUG_BLOCK the global binding Ctrl+D. It then sets per-context bindings:
     * EXIT_MATLAB in the editor (true, no strokes), BOGUS_ACTION in the editor (false, Ctrl+T) and
     * EVAL_CELL in EML (true, no strokes).
     */
    public static CustomKeyBindingSet createCustomSet(String ID) {
        CustomKeyBindingSet customSet = new CustomKeyBindingSet(ID, DefaultKeyBindingSet.WINDOWS, "CustomWindowsSet.xml");
        
        customSet.addGlobalBinding(COPY, CTRL_X);
        customSet.addGlobalBinding(DEBUG_BLOCK, CTRL_D);
        
        customSet.setCustomKeyBindings(EDITOR_CONTEXT, EXIT_MATLAB, true, new LinkedList<KeyStrokeList>());
        List<KeyStrokeList> list;
        list = new LinkedList<KeyStrokeList>();
        // KeyEvent.CTRL_MASK is the constant inherited from InputEvent, the same value used for
        // the strokes above.
        list.add(new KeyStrokeList(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK)));
        customSet.setCustomKeyBindings(EDITOR_CONTEXT, BOGUS_ACTION, false, list);
        
        customSet.setCustomKeyBindings(EML_CONTEXT, EVAL_CELL, true, new LinkedList<KeyStrokeList>());
        
        return customSet;
    }
}
