/*
 * Toggle button shown for a panel hidden at one edge of a container, which sizes and paints itself
 * and turns its text sideways on the east and west edges. When sideways, getText and getIcon
 * return null, so standard label painting and sizing see neither, while getPreferredSize and paint
 * read the superclass values and lay out or draw them in rotated space. lock and unlock bracket a
 * period in which action events are dropped, and unlock restores the selection held when lock was
 * first called.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.StringTrimmer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * <b>INTENDED FOR INTERNAL USE ONLY</b>
 * <p>
 * DTEdgeButton instances represent the button elements in the group of controls exposed when an internal frame
 * is hidden at one of its edges.  These buttons are "toggle buttons" used to provide the appearance of selection
 * when the group is popped up.
 */
class DTEdgeButton extends MJToggleButton {

    /**
     * Holds a SwingConstants edge; WEST or EAST makes the button sideways.
     */
    private int fEdge;
    private boolean fIsLocked;
    /**
     * Captured by the first lock call and reapplied by unlock.
     */
    private boolean fWasSelectedUponLock;

    private static final Insets NORMAL_MARGIN = new Insets(2, 8, 2, 8);
    private static final Insets SIDEWAYS_MARGIN = new Insets(2, 8, 2, 8);

    private static final Color ROLLOVER_COLOR = new Color(243, 184, 76);

    private static final StringTrimmer sTrimmer = new SimpleStringTrimmer();

    /**
     * Constructor
     */
    DTEdgeButton(int nEdge, Action action) {
        super(action);
        fEdge = nEdge;
        setFocusable(false);
        setFocusTraversable(false);
        setMargin(isSideways() ? SIDEWAYS_MARGIN : NORMAL_MARGIN);
    }

    // Set the edge at which this container resides.
    void setEdge(int nEdge) {
        // Moving between a horizontal and a sideways edge swaps preferred width and height, so a
        // relayout is needed; an unchanged edge skips it.
        if (fEdge != nEdge) {
            fEdge = nEdge;
            setMargin(isSideways() ? SIDEWAYS_MARGIN : NORMAL_MARGIN);
            revalidate();
            repaint();
        }
    }

    // Lock the button in order to override the user interface response
    void lock() {
        // A repeated lock keeps the selection captured by the first call.
        if (fIsLocked) {
            return;
        }
        else {
            fWasSelectedUponLock = isSelected();
            fIsLocked = true;
        }
    }

    // Unlock the button so that we reflect the user interface
    void unlock() {
        if (!fIsLocked) {
            return;
        }
        else {
            setSelected(fWasSelectedUponLock);
            fIsLocked = false;
        }
    }

    // Request our "optimal" geometry
    public Dimension getPreferredSize() {
        boolean inHiContrastMode = MJUtilities.isHighContrast();
        // Horizontal buttons in high contrast are painted by the superclass, so they also use its
        // sizing.
        if (inHiContrastMode && !isSideways()) {
            return super.getPreferredSize();
        }

        FontMetrics fm = getFontMetrics(getFont());

        // Reads the superclass text because this class's getText returns null when sideways.
        char[] buttonTextChars = super.getText().toCharArray();
        int iconWidth = 0;
        int buttonTextWidth  = fm.charsWidth(buttonTextChars, 0, buttonTextChars.length);
        int iconHeight = 0;
        int buttonTextHeight = fm.getHeight();

        Insets insets = inHiContrastMode ? getInsets() : getMargin();

        Icon icon = super.getIcon();
        if (icon != null) {
            iconWidth = icon.getIconWidth() + getIconTextGap();
            iconHeight = icon.getIconHeight();
            buttonTextHeight = Math.max(buttonTextHeight, iconHeight);
        }

        // For example, text 60 wide and 16 high with the 2,8,2,8 margin and no icon gives 76 by 20
        // horizontally, or 20 by 76 when sideways.
        int textHeight = buttonTextHeight + (insets.top + insets.bottom);
        int textWidth = iconWidth + buttonTextWidth + (insets.left + insets.right);

        if (isSideways()) {
            return new Dimension(textHeight, textWidth);
        }
        else {
            return new Dimension(textWidth, textHeight);
        }

    }

    // Request our "minimum" geometry
    public Dimension getMinimumSize() {
        // Minimum and maximum both equal the preferred size, so layouts keep the button at a fixed
        // size.
        return getPreferredSize();
    }

    // Request our "maximum" geometry
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    // Sideways buttons paint their own text and icon, so none is reported for them.
    public String getText() { return isSideways() ? null : super.getText(); }
    public Icon getIcon()   { return isSideways() ? null : super.getIcon(); }

    public void setDisplayedMnemonicIndex(int index) { /* should not display mnemonic */ }
    public String getToolTipText() { return null; }

    // Paint the button in current state
    public void paint(Graphics g) {

        Graphics2D g2d = (Graphics2D)g;
        ButtonModel model = getModel();
        boolean inHiContrastMode = MJUtilities.isHighContrast();
        if (inHiContrastMode) {
            super.paint(g);
        } else {
            Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());
            Color bkgrndColor = model.isRollover() ? ROLLOVER_COLOR : UIManager.getColor("control");
            DTUtilities.Axis axis = isSideways() ? DTUtilities.Axis.X_AXIS : DTUtilities.Axis.Y_AXIS;
            DTUtilities.Curvature curvature =
                    ((model.isPressed() || model.isSelected()) ? DTUtilities.Curvature.CONCAVE : DTUtilities.Curvature.CONVEX);
            DTUtilities.drawGradientBackground(g2d, r, bkgrndColor, axis, curvature);
            DTUtilities.drawEnds(g, r, axis);
        }
        
        // Sideways buttons draw their own text even in high contrast, since the superclass
        // painting saw null text and no icon.
        if (isSideways() || !inHiContrastMode) {
            g2d.setFont(getFont());
            if (model.isRollover() || model.isSelected() || inHiContrastMode) {
                g2d.setColor(getForeground());
            } else {
                // Buttons that are neither hovered nor selected draw their text in a darkened
                // inactive colour.
                g2d.setColor(UIManager.getColor("textInactiveText").darker().darker());
            }
            Insets insets = inHiContrastMode ? getInsets() : getMargin();
            FontMetrics fm = g2d.getFontMetrics();

            AffineTransform at = g2d.getTransform();
            // WEST moves the origin to the bottom and turns a quarter counter-clockwise so text
            // reads bottom to top; EAST moves it to the right and turns clockwise so text reads
            // top to bottom. Later coordinates are in this rotated space.
            if (fEdge == SwingConstants.WEST) {
                g2d.translate(0, getHeight());
                g2d.rotate(-Math.PI / 2);
            }
            else if (fEdge == SwingConstants.EAST) {
                g2d.translate(getWidth(), 0);
                g2d.rotate(Math.PI / 2);
            }

            int x = insets.left;

            Icon icon = super.getIcon();
            if (icon != null) {
                icon.paintIcon(this, g2d, x, insets.top);
                x += icon.getIconWidth() + getIconTextGap();
            }

            RenderingHints saveHints = null;
            RenderingHints hints = GraphicsUtils.getAntialiasingRenderingHints();
            if (hints != null) {
                saveHints = g2d.getRenderingHints();
                g2d.addRenderingHints(hints);
            }

            // The length available along the text axis is the height when sideways; the trimmer
            // shortens the text to fit it.
            int width = (isSideways() ? getHeight() : getWidth()) - x - insets.right;
            String text = sTrimmer.shortenString(super.getText(), fm, width);
            // Baseline placed below the top inset by the ascent plus leading.
            int y = insets.top + fm.getAscent() + fm.getLeading();
            g2d.drawChars(text.toCharArray(), 0, text.length(), x, y);

            // Restores the transform and hints so later painting with this Graphics is neither
            // rotated nor left with the changed hints.
            g2d.setTransform(at);
            if (saveHints != null) {
                g2d.setRenderingHints(saveHints);
            }
        }
    }

    // Fire the Action Event unless in "locked" mode
    protected void fireActionPerformed(ActionEvent e) {
        // While locked, clicks can still change the visual state but trigger no action listeners.
        if (!fIsLocked) {
            super.fireActionPerformed(e);
        }
    }

    // True if the container sits on the east or west edge
    private boolean isSideways() {
        return ((fEdge == SwingConstants.WEST) || (fEdge == SwingConstants.EAST));
    }

}
