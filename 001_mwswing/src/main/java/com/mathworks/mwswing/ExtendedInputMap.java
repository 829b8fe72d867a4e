package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.InputMapActionListener;
import com.mathworks.mwswing.binding.KeyBindingManagerListener;
import com.mathworks.mwswing.binding.KeyStrokeList;

import java.util.List;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * An InputMap that also holds keystroke sequences and follows the key binding changes of a
 * KeyBindingManager. Single keystrokes live in the InputMap itself; sequences and binding
 * changes are handled by an InputMapActionListener.
 */
public class ExtendedInputMap extends InputMap implements KeyBindingManagerListener {

    private final InputMapActionListener fListener = new InputMapActionListener(this);

    public Object get(KeyStroke[] keyStrokes) {
        return fListener.get(keyStrokes);
    }

    public List<KeyStroke[]> getSequencesStartingWith(KeyStroke keyStroke) {
        return getSequencesStartingWith(keyStroke, null);
    }

    public List<KeyStroke[]> getSequencesStartingWith(KeyStroke keyStroke, List<KeyStroke[]> addTo) {
        return fListener.getSequencesStartingWith(keyStroke, addTo);
    }

    public Object getSequenceMapObject(List<KeyStroke> keyStrokes) {
        return fListener.getSequenceMapObject(keyStrokes);
    }

    public void remove(List<KeyStroke> keyStrokes) {
        fListener.remove(keyStrokes);
    }

    public void clearSequences() {
        fListener.clearSequences();
    }

    public void keyBindingChanged(String actionID, String contextID,
                                  List<KeyStrokeList> oldBindings, List<KeyStrokeList> newBindings) {
        fListener.keyBindingChanged(actionID, contextID, oldBindings, newBindings);
    }
}
