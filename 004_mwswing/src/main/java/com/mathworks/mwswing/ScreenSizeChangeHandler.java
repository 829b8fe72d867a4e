package com.mathworks.mwswing;

import java.awt.Frame;

import javax.swing.SwingUtilities;

public class ScreenSizeChangeHandler {
    public static void handler() {
        // Hide and re-show every visible frame, deferred to the EDT
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Frames are collected when this runs, not when handler is called.
                Frame[] frames = Frame.getFrames();
                for (final Frame thisFrame : frames) {
                    if (thisFrame.isShowing()) {
                        thisFrame.setVisible(false);
                        // show the frame again in a later iteration of the EDT
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                thisFrame.setVisible(true);
                            }
                        });
                    }
                }
            }
        });
    }
}
