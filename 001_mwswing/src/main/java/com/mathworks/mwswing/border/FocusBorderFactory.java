package com.mathworks.mwswing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Makes borders that show whether the focus is inside the component they surround.
 */
public class FocusBorderFactory {
    private FocusBorderFactory() {
    }

    /**
     * Returns a one-pixel border that draws a dashed focus rectangle while the component or one of
     * its descendants owns the focus, and nothing otherwise. The border does not watch the focus:
     * the owner of the component repaints it when the focus changes.
     */
    public static Border create() {
        return new FocusBorder();
    }

    private static class FocusBorder extends AbstractBorder {
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, c)) {
                Color focusColor = UIManager.getColor("Focus.color");
                g.setColor(focusColor != null ? focusColor : c.getForeground());
                BasicGraphicsUtils.drawDashedRect(g, x, y, width, height);
            }
        }

        public Insets getBorderInsets(Component c, Insets insets) {
            insets.top = insets.left = insets.bottom = insets.right = 1;
            return insets;
        }
    }
}
