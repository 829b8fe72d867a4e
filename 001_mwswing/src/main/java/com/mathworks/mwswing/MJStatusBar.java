/*
 * Paints one line of status text in the label font and colour of the current look and feel. The
 * preferred size is worked out from the text width and the font's line height plus the border
 * insets, unless a preferred size was set. Setting the text only stores it and repaints.
 */
package com.mathworks.mwswing;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Bar that shows one line of status text. It keeps the height of a line while it has no text.
 */
public class MJStatusBar extends JComponent {

    private String fText;

    public MJStatusBar() {
        // The 1-pixel top and bottom and 4-pixel side insets feed both the preferred size and
        // where the text is drawn.
        setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
        updateUI();
    }

    @Override
    public void updateUI() {
        // Reading the label font and colour here makes the bar follow labels when the look and
        // feel changes, since Swing calls updateUI then.
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }

    public void setText(String text) {
        fText = text;
        repaint();
    }

    public String getText() {
        return fText;
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        FontMetrics fm = getFontMetrics(getFont());
        Insets insets = getInsets();
        // For example, text 30 pixels wide in a font 16 pixels high gives 30+4+4 by 16+1+1, that
        // is 38 by 18; null text gives 8 by 18.
        int width = fText == null ? 0 : fm.stringWidth(fText);
        return new Dimension(width + insets.left + insets.right, fm.getHeight() + insets.top + insets.bottom);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (fText != null) {
            Insets insets = getInsets();
            g.setColor(getForeground());
            g.setFont(getFont());
            // The baseline sits one ascent below the top inset, so the tops of the letters line up
            // with the inset.
            g.drawString(fText, insets.left, insets.top + g.getFontMetrics().getAscent());
        }
    }
}
