/*
 * A JComponent subclass that only defines the "visualMargin" key constant.
 */
package com.mathworks.mwswing;

import javax.swing.JComponent;

public class MJComponent extends JComponent {
    public static final String VISUAL_MARGIN = "visualMargin";
}
