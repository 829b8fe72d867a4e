package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyEventDispatcher;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * <p>Dispatches KeyEvents to interested listeners.</p>
 *
 */
public class KeySequenceDispatcher implements KeyEventDispatcher {

    /**
     * Compared by identity in the match loop, so a binding's wildcard slot must hold this very
     * instance. The modifiers are CTRL_MASK (2) plus ALT_MASK (8).
     */
    public static final KeyStroke NUMBER_WILDCARD_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_NUMBER_SIGN, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
    private static KeySequenceDispatcher sInstance = null;

    /**
     * Set after every press this dispatcher consumes, so the matching KEY_TYPED and KEY_RELEASED
     * events are swallowed as well.
     */
    private boolean fConsumeTilNextPress;
    private boolean fSequenceInProgress;
    private int fSequenceCount;

    private List fWindowLevelBindings;
    private List fLiveBindings;
    private Component fComponent;
    private List fSequenceListeners;

    private FocusListener fFocusLossListener = new FocusLossListener();
    /**
     * Capacity 10 caps the digits of a repeat count; dispatchKeyEvent ends the sequence rather
     * than let the buffer grow past it.
     */
    private StringBuffer fRepeatBuffer = new StringBuffer(10);

    // By default, VK_ESCAPE can terminate a sequence, but can be overridden
    private int fTerminationKeyCode = KeyEvent.VK_ESCAPE;

    /**
     * A first stroke must carry at least one of these modifiers; Shift alone or no modifier never
     * starts a sequence.
     */
    private static final int FIRST_STROKE_MASK = KeyEvent.CTRL_MASK
        | KeyEvent.META_MASK | KeyEvent.ALT_MASK | KeyEvent.ALT_GRAPH_MASK;


    /**
     * Return the singleton dispatch object.
     *
     * @return The singleton object.
     */
    public synchronized static KeySequenceDispatcher getInstance() {
        // Lazily created once; synchronized so two callers cannot each build an instance.
        if (sInstance == null) {
            sInstance = new KeySequenceDispatcher();
        }
        return sInstance;
    }

    /**
     * Set private constructor to avoid direct instantiation.
     */
    private KeySequenceDispatcher() {
    }

    /**
     * Add a listener that will be notified as a sequence of key strokes is entered.
     *
     * @param listener The listener to be added.
     */
    public synchronized void addSequenceListener(StrokeSequenceListener listener) {
        // The list is created on first add; a listener already present is not added twice.
        if (fSequenceListeners == null) {
            fSequenceListeners = new ArrayList(2);
        } else if (fSequenceListeners.contains(listener)) {
            return;
        }
        fSequenceListeners.add(listener);
    }

    /**
     * Remove a listener from notification.
     *
     * @param listener The listener to be removed.
     */
    public synchronized void removeSequenceListener(StrokeSequenceListener listener) {
        // Removing before any add, or removing an absent listener, does nothing.
        if (fSequenceListeners != null) {
            fSequenceListeners.remove(listener);
        }
    }

    /**
     * Set the key code that is sufficient to terminate a sequence of strokes.
     *
     * @param keyCode One of the VK_ values from KeyEvent
     */
    public void setTerminationKeyCode(int keyCode) {
        // Checked before the numeric and binding checks, so whatever key is set here always ends a
        // sequence, even a digit.
        fTerminationKeyCode = keyCode;
    }

    /**
     * Get the key code that is sufficient to terminate a sequence of strokes.
     *
     * @return One of the VK_ values from KeyEvent
     */
    public int getTerminationKeyCode() {
        return fTerminationKeyCode;
    }

    /**
     * <p>Dispatches key events. It will be needed if current sequence of
     * events could match any key binding sequence.</p>
     *
     * @param e The key event to examine
     * @return true if the event is consumed by this dispatcher
     */
    public boolean dispatchKeyEvent(final KeyEvent e) {
        // Once a press has been consumed, everything up to the next press is eaten too, so the
        // focused component never sees the typed character of a sequence stroke.
        if (fConsumeTilNextPress) {
            if (e.getID() != KeyEvent.KEY_PRESSED) {
                return true;
            } else {
                fConsumeTilNextPress = false;
            }
        }

        if (e.getID() == KeyEvent.KEY_PRESSED) {
            if (fSequenceInProgress) {
                fConsumeTilNextPress = true;
                int code = e.getKeyCode();

                // Handle the special case of the termination key code
                if (code == fTerminationKeyCode) {
                    endStrokeSequence();
                } else if (!MJUtilities.isModifierOnly(code)) {
                    boolean isNumeric = code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9;
                    if (isNumeric) {
                        // A full buffer means 10 digits were already typed; one more ends the
                        // sequence instead of growing the count.
                        if (fRepeatBuffer.length() == fRepeatBuffer.capacity()) {
                            endStrokeSequence();
                        } else {
                            fRepeatBuffer.append(KeyEvent.getKeyText(code));
                        }
                    }

                    KeyStroke newStroke = KeyStroke.getKeyStroke(code, e.getModifiers());

                    ListIterator iter = fLiveBindings.listIterator();
                    while (iter.hasNext()) {
                        BindingData binding = (BindingData)iter.next();

                        if (binding.fRepeatInProgress) {
                            // If already in the midst of a repeat, any non-numeric stroke
                            // terminates things before checking to see if we've reached
                            // the end of a sequence
                            if (isNumeric) {
                                continue;
                            }
                            // Worked example for strokes {Ctrl+X, wildcard, K}: after Ctrl+X, 3, 5
                            // the count is 3 and the buffer holds "35", so index = 3 - 2 + 1 = 2,
                            // which points at K.
                            int index = fSequenceCount - fRepeatBuffer.length() + 1;
                            if (!binding.fStrokes[index].equals(newStroke)) {
                                iter.remove();
                                continue;
                            }

                            // The binding fires on the first stroke after the digits, without
                            // checking that stroke is the binding's last.
                            int repeatCount = getRepeats();
                            endStrokeSequence();
                            fireAction(e.getSource(), binding, repeatCount);
                            // Firing ends the sequence and clears the live list, so iteration must
                            // stop here.
                            break; // Terminate processing for this event
                        }

                        if (!binding.fStrokes[fSequenceCount].equals(newStroke)) {
                            // See if this stroke is the numeric repeat wildcard stroke
                            if (binding.fStrokes[fSequenceCount] == NUMBER_WILDCARD_STROKE
                                && isNumeric) {
                                // The binding stays live; later digits skip it until a non-digit
                                // arrives.
                                binding.fRepeatInProgress = true;
                            } else {
                                iter.remove();
                            }
                        } else if (binding.fStrokes.length == fSequenceCount +1) {
                            int repeatCount = getRepeats();
                            endStrokeSequence();
                            fireAction(e.getSource(), binding, repeatCount);
                            break; // Terminate processing for this event
                        }
                    }

                    // False here means a binding already fired and ended the sequence.
                    if (fSequenceInProgress) {
                        if (fLiveBindings.size() > 0) {
                            fSequenceCount += 1;
                            if (fSequenceListeners != null) {
                                synchronized (this) {
                                    int count = fSequenceListeners.size();
                                    for (int x = 0; x < count; x += 1) {
                                        StrokeSequenceListener listener =
                                            (StrokeSequenceListener)fSequenceListeners.get(x);
                                        listener.strokeAddedToSequence(newStroke, fSequenceCount);
                                    }
                                }
                            }
                        } else {
                            // Every live binding was removed by this stroke, so nothing can
                            // complete.
                            endStrokeSequence();
                            // There was a sequence in progress, but the stroke pressed
                            // doesn't match any remaining key bindings
                            MJUtilities.beep();
                        }
                    }
                }
                // Every press during a sequence is consumed, including the termination key and
                // modifier-only presses.
                return true;
            } else {
                // See if this is the first key in any stroke sequence
                Component comp = e.getComponent();
                // Menu bindings are cached per focus owner and rebuilt when it changes; the focus
                // listener clears the cache when focus leaves.
                if (comp != fComponent) {
                    // The component living as the last focus owner has changed
                    fWindowLevelBindings = null;
                    fComponent = comp;
                    fComponent.addFocusListener(fFocusLossListener);
                }

                int modifiers = e.getModifiers();
                // Tested before the menu scan, so plain typing never walks the menu bar.
                if ((modifiers & FIRST_STROKE_MASK) == 0) {
                    return false;
                }

                if (fWindowLevelBindings == null) {
                    fWindowLevelBindings = new ArrayList();
                    // A null window, or one that is neither JFrame nor JDialog, leaves the list
                    // empty.
                    getWindowBindings(SwingUtilities.windowForComponent(comp), fWindowLevelBindings);
                }

                int code = e.getKeyCode();
                if (MJUtilities.isModifierOnly(code)) {
                    return false;
                }

                KeyStroke newStroke = KeyStroke.getKeyStroke(code, modifiers);

                if (fLiveBindings == null) {
                    fLiveBindings = new LinkedList();
                }

                // Look for possible matches with the key strokes bound in this event's owner
                if (comp instanceof JComponent) {
                    JComponent jComp = (JComponent)comp;

                    // The focused component's own map is searched first, then every ancestor's
                    // map, starting with comp itself, up to the first parent that is not a
                    // JComponent.
                    InputMap map = jComp.getInputMap(JComponent.WHEN_FOCUSED);
                    if (map instanceof ExtendedInputMap) {
                        getBindingsFromInputMap(
                            (ExtendedInputMap)map, jComp, newStroke, fLiveBindings);
                    }

                    // Get the bindings from the hierarchy of focused parents in between
                    // the window containing comp and the owner of the binding
                    while (jComp != null) {
                        map = jComp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                        if (map instanceof ExtendedInputMap) {
                            getBindingsFromInputMap(
                                (ExtendedInputMap)map, jComp, newStroke, fLiveBindings);
                        }

                        Container parent = jComp.getParent();
                        jComp = (parent instanceof JComponent) ? (JComponent)parent : null;
                    }
                }

                // Now look for possible matches with the key strokes bound from the menu
                int count = fWindowLevelBindings.size();
                for (int x = 0; x < count; x += 1) {
                    BindingData binding = (BindingData)fWindowLevelBindings.get(x);
                    if (newStroke.equals(binding.fStrokes[0])) {
                        // Window bindings are reused across sequences, so a flag left over from an
                        // earlier repeat must be cleared.
                        binding.fRepeatInProgress = false;
                        fLiveBindings.add(binding);
                    }
                }

                // If there are any live bindings, then we've begun an actionable key sequence
                if (fLiveBindings.size() > 0) {
                    // At this point, we know we do not have an uncompleted gesture -- but do we have
                    // completed sequences or solely partial sequences?
                    fSequenceInProgress = true;
                    // Also swallows the typed and released events of this first stroke.
                    fConsumeTilNextPress = true;
                    fSequenceCount = 1;
                    if (fSequenceListeners != null) {
                        synchronized (this) {
                            int listenCount = fSequenceListeners.size();
                            for (int x = 0; x < listenCount; x += 1) {
                                StrokeSequenceListener listener =
                                    (StrokeSequenceListener)fSequenceListeners.get(x);
                                listener.strokeAddedToSequence(newStroke, fSequenceCount);
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void getWindowBindings(Window window, List bindings) {
        JMenuBar menuBar = null;
        if (window instanceof JFrame) {
            menuBar = ((JFrame)window).getJMenuBar();
        } else if (window instanceof JDialog) {
            menuBar = ((JDialog)window).getJMenuBar();
        }

        if (menuBar != null) {
            getBindingsFromMenu(menuBar, bindings);
        }
    }

    /**
     * Only the three MJ item types are treated as leaves and are not descended; every other
     * element is searched recursively. An item contributes only when its action is an
     * MJAbstractAction with a non-null accelerator sequence.
     */
    private void getBindingsFromMenu(MenuElement element, List bindings) {
        if (element instanceof MJMenuItem
                || element instanceof MJRadioButtonMenuItem
                || element instanceof MJCheckBoxMenuItem) {

            Action action = ((JMenuItem)element).getAction();
            if (action instanceof MJAbstractAction) {
                KeyStroke[] strokes = ((MJAbstractAction)action).getAcceleratorSequence();
                if (strokes != null) {
                    bindings.add(new BindingData(strokes, action));
                }
            }
        } else {
            MenuElement[] elems = element.getSubElements();
            if (elems != null) {
                for (int x = 0; x < elems.length; x += 1) {
                    getBindingsFromMenu(elems[x], bindings);
                }
            }
        }
    }

    private void getBindingsFromInputMap(ExtendedInputMap inputMap, JComponent component,
                                         KeyStroke firstStroke, List bindings) {
        // Each match is a stroke array; it is kept only when the map also yields an action key for
        // it.
        List matches = inputMap.getSequencesStartingWith(firstStroke);
        if (matches.size() > 0) {
            int count = matches.size();
            for (int x = 0; x < count; x += 1) {
                KeyStroke[] strokes = (KeyStroke[])matches.get(x);
                Object actionKey = inputMap.get(strokes);
                if (actionKey != null) {
                    bindings.add(new BindingData(strokes, actionKey, component));
                }
            }
        }
    }

    /**
     * Listeners hear that the sequence ended both when a binding fires and when the sequence is
     * abandoned.
     */
    private void endStrokeSequence() {
        fSequenceInProgress = false;
        fSequenceCount = 0;
        fLiveBindings.clear();

        if (fRepeatBuffer.length() > 0) {
            fRepeatBuffer.delete(0, fRepeatBuffer.length());
        }

        if (fSequenceListeners != null) {
            synchronized (this) {
                int count = fSequenceListeners.size();
                for (int x = 0; x < count; x += 1) {
                    StrokeSequenceListener listener =
                        (StrokeSequenceListener)fSequenceListeners.get(x);
                    listener.strokeSequenceEnded();
                }
            }
        }
    }

    /**
     * Digits typed "1", "2" give 12; no digits gives 0.
     */
    private int getRepeats() {
        if (fRepeatBuffer.length() > 0) {
            return (int)Math.min(Long.parseLong(fRepeatBuffer.toString()), Integer.MAX_VALUE);
        }
        return 0;
    }

    private void fireAction(Object source, BindingData binding, int repeatCount) {
        // Use the Action given when the binding was built; otherwise look it up
        // in the owner's ActionMap by its action key
        Action action = binding.fAction;
        // Stays null for menu actions; set only when an input-map binding's key is a String.
        String actionCommand = null;
        if (action == null) {
            ActionMap map = binding.fOwner.getActionMap();
            if (map != null) {
                action = map.get(binding.fActionKey);
            }
            if (binding.fActionKey instanceof String) {
                actionCommand = (String)binding.fActionKey;
            }
        }

        // A missing or disabled action is skipped silently, and the sequence is already over by
        // then.
        if (action != null && action.isEnabled()) {
            // The repeat count travels in the event's id slot.
            ActionEvent event = new ActionEvent(source, repeatCount, actionCommand);
            action.actionPerformed(event);
        }
    }

    /**
     * Convenience wrapper class for holding needed action information.
     */
    class BindingData {
        KeyStroke[] fStrokes;
        Action fAction;
        Object fActionKey;
        JComponent fOwner;
        boolean fRepeatInProgress;

        BindingData(KeyStroke[] strokes, Action action) {
            fStrokes = strokes;
            fAction = action;
        }

        BindingData(KeyStroke[] strokes, Object actionKey, JComponent owner) {
            fStrokes = strokes;
            fActionKey = actionKey;
            fOwner = owner;
        }
    }

    /**
     * Class for handling the possibility of a focus change during a key gesture.
     */
    class FocusLossListener extends FocusAdapter {
        @Override
        public void focusLost(FocusEvent event) {
            // Any focus loss, temporary or not, terminates the sequence
            if (fSequenceInProgress) {
                endStrokeSequence();
            }

            if (fComponent != null) {
                fComponent.removeFocusListener(this);
            }

            fWindowLevelBindings = null;
            fComponent = null;
        }
    }
}
