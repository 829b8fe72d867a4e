package com.mathworks.mwswing.binding;

import javax.swing.KeyStroke;

/**
 * Told by the KeySequenceDispatcher of each stroke of a multi-stroke key sequence as it is typed,
 * and of the end of the sequence.
 */
public interface StrokeSequenceListener {
    /**
     * Called when a stroke has been added to the sequence in progress.
     *
     * @param stroke the stroke just typed
     * @param count the number of strokes in the sequence so far, counting from 1
     */
    public void strokeAddedToSequence(KeyStroke stroke, int count);

    /**
     * Called when the sequence ends, because a binding fired or the sequence was abandoned.
     */
    public void strokeSequenceEnded();
}
