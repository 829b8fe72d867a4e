/*
 * Wraps another ButtonUI so that a button whose "selectionState" client property is MIXED gets an
 * extra mark over its check box icon. Sizing, accessibility, hit-testing and install calls go
 * straight to the delegate. paint lets the delegate draw first, then works out the icon bounds
 * with SwingUtilities.layoutCompoundLabel and overlays a platform-specific mark: a filled square
 * for the Windows XP or Vista appearances, an image on Mac, or a translucent white wash elsewhere.
 * The layout rectangles are static, so every instance shares them.
 */
package com.mathworks.mwswing.checkboxtree;

import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicRadioButtonUI;

/**
 * Wraps a delegate ButtonUI and paints a mixed-state indicator over the check box icon
 * when the component's selection state is mixed.
 */
class TriStateButtonUI extends ButtonUI {
    /**
     * 60% opaque white, used with SrcAtop to lighten the icon pixels already painted.
     */
    private static final Color ALPHA_SHADOW = new Color(1.0f, 1.0f, 1.0f, 0.60f);
    private static final Color WINDOWS_XP_CHECK_COLOR = new Color(116, 194, 116);
    /**
     * GradientPaint points are in user space, so these gradients sit at fixed coordinates rather
     * than following the icon location.
     */
    private static final Paint WINDOWS_VISTA_CHECK_PAINT_OUTER = new GradientPaint(6, 4, new Color(41, 98, 141), 12, 12, new Color(25, 59, 85));
    private static final Paint WINDOWS_VISTA_CHECK_PAINT_INNER = new GradientPaint(7, 5, new Color(127, 200, 228), 11, 11, new Color(37, 89, 140));

    /**
     * Paints nothing but reserves a 20x20 area for layout when the delegate offers no default
     * icon.
     */
    private static final Icon MAC_EMPTY_ICON = new Icon() {
        public void paintIcon(Component c, Graphics g, int x, int y) {
        }

        public int getIconWidth() {
            return 20;
        }

        public int getIconHeight() {
            return 20;
        }
    };

    /**
     * Loaded only on Mac and null elsewhere; paint uses it only in its Mac branch.
     */
    private static final Icon MAC_MIXED_ICON = PlatformInfo.isMacintosh()
        ? new ImageIcon(TriStateButtonUI.class.getResource("/com/mathworks/mwswing/checkboxtree/resources/mac_mixed_checkbox.png"))
        : null;

    /**
     * Scratch objects reused by getIconLocation on each paint instead of allocating new ones.
     */
    private static final Dimension size = new Dimension();
    private static final Rectangle viewRect = new Rectangle();
    private static final Rectangle iconRect = new Rectangle();
    private static final Rectangle textRect = new Rectangle();

    private final ButtonUI fDelegate;

    public TriStateButtonUI(ButtonUI delegate) {
        // A null delegate is rejected at once, since every method forwards to it.
        if (delegate == null) {
            throw new IllegalArgumentException("'delegate' cannot be null");
        }
        fDelegate = delegate;
    }

    @Override
    public boolean contains(JComponent c, int x, int y) {
        return fDelegate.contains(c, x, y);
    }

    @Override
    public Accessible getAccessibleChild(JComponent c, int i) {
        return fDelegate.getAccessibleChild(c, i);
    }

    @Override
    public int getAccessibleChildrenCount(JComponent c) {
        return fDelegate.getAccessibleChildrenCount(c);
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        return fDelegate.getMaximumSize(c);
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        return fDelegate.getMinimumSize(c);
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return fDelegate.getPreferredSize(c);
    }

    @Override
    public void installUI(JComponent c) {
        fDelegate.installUI(c);
    }

    @Override
    public void uninstallUI(JComponent c) {
        fDelegate.uninstallUI(c);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Fills the background itself and then calls this class's paint, not the delegate's
        // update, so the mixed overlay is drawn as well.
        if (c.isOpaque()) {
            g.setColor(c.getBackground());
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }
        paint(g, c);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2 = (Graphics2D) g;

        // The delegate paints first so the overlay lands on top of its check box.
        fDelegate.paint(g, c);

        // Any other value, or no property at all, leaves only the delegate's painting.
        final SelectionState selectionState = (SelectionState) c.getClientProperty("selectionState");
        if (selectionState == SelectionState.MIXED) {
            final Rectangle iconLocation = getIconLocation(g, c);

            if (PlatformInfo.isWindowsXPAppearance()) {
                g.setColor(WINDOWS_XP_CHECK_COLOR);
                // Insets of 3 px give a 7x7 square. In the Vista branch, a 9x9 outer fill at inset
                // 2 and a 7x7 inner fill at inset 3 leave a 1 px dark border; with the icon at (0,
                // 2) the outer square covers x 2 to 10.
                g.fillRect(iconLocation.x + 3, iconLocation.y + 3, 7, 7);
            } else if (PlatformInfo.isWindowsVistaAppearance()) {
                g2.setPaint(WINDOWS_VISTA_CHECK_PAINT_OUTER);
                g.fillRect(iconLocation.x + 2, iconLocation.y + 2, 9, 9);
                g2.setPaint(WINDOWS_VISTA_CHECK_PAINT_INNER);
                g.fillRect(iconLocation.x + 3, iconLocation.y + 3, 7, 7);
            } else if (PlatformInfo.isMacintosh()) {
                // Drawn one pixel lower than the computed icon position.
                MAC_MIXED_ICON.paintIcon(c, g, iconLocation.x, iconLocation.y+1);
            } else {
                // "Gray-out" the icon area.
                g2.setComposite(AlphaComposite.SrcAtop);
                g2.setColor(ALPHA_SHADOW);
                // With SrcAtop the white only lands where the delegate already painted, so
                // transparent parts of the icon area stay transparent.
                g2.fillRect(iconLocation.x, iconLocation.y, iconLocation.width, iconLocation.height);
            }
        }
    }

    /**
     * Repeats the label layout to find where the icon sits. viewRect is the button minus its
     * insets: a 100x20 button with 2 px insets all round gives (2, 2, 96, 16).
     */
    private Rectangle getIconLocation(Graphics g, JComponent c) {
        final AbstractButton b = (AbstractButton) c;

        g.setFont(c.getFont());
        final FontMetrics fm = g.getFontMetrics();

        final Insets insets = c.getInsets();

        b.getSize(size);
        viewRect.x = insets.left;
        viewRect.y = insets.top;
        viewRect.width = size.width - (insets.right + viewRect.x);
        viewRect.height = size.height - (insets.bottom + viewRect.y);

        // Zeroed before layout because layoutCompoundLabel writes into these shared rectangles.
        iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;
        textRect.x = textRect.y = textRect.width = textRect.height = 0;

        // Delegates without a default icon fall back to an empty icon of fixed size.
        final Icon defaultIcon =
            (fDelegate instanceof BasicRadioButtonUI) ? ((BasicRadioButtonUI)fDelegate).getDefaultIcon() : MAC_EMPTY_ICON;

        // The button's own icon takes priority over the delegate's default.
        Icon icon = b.getIcon();

        // With no text, the icon-text gap is 0, so it does not shift the icon.
        SwingUtilities.layoutCompoundLabel(c,
                fm,
                b.getText(),
                icon != null ? icon : defaultIcon,
                b.getVerticalAlignment(),
                b.getHorizontalAlignment(),
                b.getVerticalTextPosition(),
                b.getHorizontalTextPosition(),
                viewRect,
                iconRect,
                textRect,
                b.getText() == null ? 0 : b.getIconTextGap());

        // Returns the shared iconRect itself, so its values hold only until the next call.
        return iconRect;
    }
}
