/*
 * Layered pane that adds nothing to JLayeredPane but its no-argument constructor.
 */
package com.mathworks.mwswing;

import javax.swing.JLayeredPane;

public class MJLayeredPane extends JLayeredPane {

    public MJLayeredPane() {
    }
}
