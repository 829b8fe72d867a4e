/*
 * Scroll pane offering only JScrollPane's constructor that takes a view component.
 */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.JScrollPane;

public class MJScrollPane extends JScrollPane {

    public MJScrollPane(Component view) {
        super(view);
    }
}
