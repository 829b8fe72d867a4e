package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.KeySequenceDispatcher;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** 
 * MKeyEventDispatcher is the default global key event dispatcher for the entire
 * application. It watches for the application wide key bindings and for
 * processing the specialized international key customizations.
 */

public class MKeyEventDispatcher implements KeyEventDispatcher  {

    /**
     * Everything not handled earlier in dispatchKeyEvent is passed on to this shared sequence
     * dispatcher.
     */
    private final KeySequenceDispatcher fSequenceDispatcher = 
                            KeySequenceDispatcher.getInstance();

    // key char and text component saved from a key press for re-dispatch on the following key typed event
    private static char sSavedKeyChar = ' ';
    /**
     * These fields are static, so a key press saved through one dispatcher instance is
     * re-dispatched by whichever instance sees the next key typed event. A space char means that
     * nothing is saved.
     */
    private static Component sSavedComponent;

    // root pane that received the last key press (Linux only)
    private Component fPressedComponent;

    /**
     * Dispatches a KeyEvent, processing application global key bindings where
     * necessary.
     */
    
    public boolean dispatchKeyEvent(KeyEvent e) {
        int key = e.getKeyCode();
        // These are the old-style modifier masks, which is why they are tested against CTRL_MASK
        // and SHIFT_MASK below.
        int modifiers = e.getModifiers();
        Component comp = e.getComponent();
        
        // Swallow single alt keys in components that have no root pane.
        if (key == KeyEvent.VK_ALT && comp != null && SwingUtilities.getRootPane(comp) == null)
            return true;
        
        // If a key char was saved on a previous key press, re-dispatch the key typed
        // event with the saved char and then reset it (set it to ' ').
        if (sSavedKeyChar != ' ') {
            if (comp instanceof JTextComponent && PlatformInfo.isWindows() && 
                e.getID() == KeyEvent.KEY_TYPED) {
                
                    // The saved char is cleared before the component check, so a key typed event
                    // that reaches a different component simply drops it.
                    KeyEvent tempEvent = new KeyEvent(comp, e.getID(), e.getWhen(), 
                        e.getModifiers(), e.getKeyCode(), sSavedKeyChar);
                    sSavedKeyChar = ' ';
                    Component temp = sSavedComponent; sSavedComponent = null;
                    if (temp == comp) {
                        KeyboardFocusManager kfm = KeyboardFocusManager.
                            getCurrentKeyboardFocusManager();
                        // This re-enters dispatchKeyEvent with a KEY_TYPED event. Because the
                        // saved char is already reset, the nested call does not replay it again.
                        kfm.dispatchKeyEvent(tempEvent);
                        // The original event is swallowed only when it carries a space. Otherwise
                        // both the saved char and the original char are delivered.
                        if (e.getKeyChar() == ' ')
                            return true;
                    }
            }
        }
        
        // Record the root pane that got the key press and swallow key typed
        // events that arrive at a different component.
        if (PlatformInfo.isLinux()) {
            // Only a press on a JRootPane is recorded. A key typed event that arrives at a
            // different component is swallowed and the record is kept; every other non-press event
            // clears it.
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                Component source = e.getComponent();
                if (source instanceof JRootPane) {
                    fPressedComponent = e.getComponent();
                }
            }
            else {
                if (e.getID() == KeyEvent.KEY_TYPED && fPressedComponent != null
                        && fPressedComponent != e.getComponent()) {
                    return true;
                }
                fPressedComponent = null;
            }
        }
        
        // Ctrl chords whose key is not itself a modifier are offered to each component from the
        // source up through its parents.
        if((modifiers & KeyEvent.CTRL_MASK) != 0 && !MJUtilities.isModifierOnly(key)){
            Component c = comp;
            
            while(c != null){
                if (c instanceof JTextComponent && PlatformInfo.isWindows()) {
                    // save the key char to re-dispatch it with the following key typed event
                    if (e.getID() == KeyEvent.KEY_PRESSED) {
                        // Only a dead-diaeresis press, or with Alt a brace-left press, is saved.
                        // Any other Ctrl press in a text component resets the saved char to a
                        // space.
                        sSavedKeyChar = key == KeyEvent.VK_DEAD_DIAERESIS ? e.getKeyChar() : ' ';
                        if (sSavedKeyChar != ' ') {
                            sSavedComponent = c;
                        } else if (e.isAltDown()) {
                            sSavedKeyChar = key == KeyEvent.VK_BRACELEFT ? e.getKeyChar() : ' ';
                            if (sSavedKeyChar != ' ') {
                                sSavedComponent = c;
                            }
                        }
                    }
                }
                // A ControlKeyOverride that wants the key and has an enabled action bound for it
                // consumes the press, typed and released events, but runs the action only on the
                // press. Without a binding, the search moves on to the parent.
                if(c instanceof ControlKeyOverride && c instanceof JComponent){
                    KeyStroke ks = KeyStroke.getKeyStroke(key, modifiers);
                    ControlKeyOverride cko = (ControlKeyOverride)c;
                    if (cko.wantKey(ks, comp)) {
                        Object inputObj = ((JComponent)c).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(ks);
                        if (inputObj == null) {
                            c = c.getParent();
                            continue;
                        }
                        
                        Action a = ((JComponent)c).getActionMap().get(inputObj);
                        if(a != null && a.isEnabled()){
                            int ID = e.getID();
                            if (ID == KeyEvent.KEY_PRESSED) {
                                // The action event reuses the key event's ID, and the input-map
                                // key serves as the command string.
                                ActionEvent ae = new ActionEvent(c, ID, inputObj.toString());
                                a.actionPerformed(ae);
                            }
                            return true;
                        }
                    }
                }
                
                c = c.getParent();
            }
        }

        if(PlatformInfo.isWindows()){
            // Shift+F10 shows the context menu on key pressed
            if(key == KeyEvent.VK_F10 && (modifiers & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK){
                if(e.getID() == KeyEvent.KEY_PRESSED && comp != null){
                    MJUtilities.triggerContextMenu(comp, e.getComponent(), e.getWhen());
                }
                // Every event for this key is consumed, not just the one that opens the menu, so
                // none of them reaches the sequence dispatcher.
                e.consume();
                return true;
            } else if (key == KeyEvent.VK_CONTEXT_MENU){ // "Windows Menu" key, shows the context menu on key released
                if (e.getID() == KeyEvent.KEY_RELEASED && comp != null) {
                    MJUtilities.triggerContextMenu(comp, e.getComponent(), e.getWhen());
                }
                e.consume();
                return true;
            }
        }

        return fSequenceDispatcher.dispatchKeyEvent(e);
    }

}
