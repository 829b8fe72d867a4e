package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/*
 * This is a collection of common util methods for icon manipulation
 */
public class IconUtils {
    private static final Color SELECTION_ALPHA_COLOR;
    
    static {
        Color selectColor = ColorUtils.getSelectionBackgroundColor();
        // Half-transparent (alpha 128 of 255) tint of the selection background. It is read once
        // when the class loads, so a later change to the selection color is not picked up.
        SELECTION_ALPHA_COLOR = new Color(selectColor.getRed(), selectColor.getGreen(), selectColor.getBlue(), 128);
    }
    
    
    /**
     * @param icon The original, regular icon
     * @return The same icon, except a highlighted version of the icon
     */
    public static Icon createSelectedIcon(Icon icon) {
        // icon is an Icon, and not an ImageIcon... return icons
        if (!(icon instanceof ImageIcon)) return icon;

        // only do this on windows and linux
        if (PlatformInfo.isMacintosh()) return icon;

        // BufferedImage throws IllegalArgumentException when either size is zero or negative, so
        // an icon with no size fails here.
        int width = icon.getIconWidth();
        int height = icon.getIconHeight();

        // draw the original icon
        BufferedImage selected = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = (Graphics2D) selected.getGraphics();
        g2D.drawImage(((ImageIcon)icon).getImage(), 0,0,null);

        // colour an alpha-rendered composite over the top of the icon
        g2D.setComposite(AlphaComposite.SrcAtop);
        // With SrcAtop set above, the fill only tints pixels the icon already covers and keeps the
        // icon's alpha, so transparent areas stay clear.
        g2D.setColor(SELECTION_ALPHA_COLOR);
        g2D.fillRect(0, 0, width, height);
        g2D.dispose();

        // return a new image icon.
        return new ImageIcon(selected);
    }
    
    
    /**
     * Create an icon which consists of another icon (base) combined with a 3rd icon (badge)
     * Width and height of the badge can be same or different from the base
     */
    public static Icon createBadgedIcon(ImageIcon baseIcon, ImageIcon badgeIcon,
                                        int xPos, int yPos, int width, int height) {

        if (baseIcon==null) throw new IllegalArgumentException( "'baseIcon' cannot be null" );
        if (badgeIcon==null) throw new IllegalArgumentException( "'badgeIcon' cannot be null" );

        // The canvas takes the base icon's size, so any part of the badge drawn outside it is
        // clipped.
        BufferedImage combined = new BufferedImage(baseIcon.getIconWidth(),
                baseIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = (Graphics2D) combined.getGraphics();
        g2D.drawImage(baseIcon.getImage(), 0, 0, null);
        // The badge is scaled to width x height at (xPos, yPos).
        g2D.drawImage(badgeIcon.getImage(),xPos, yPos, width, height, null);
        return new ImageIcon(combined);
    }

    /**
     * Create an icon which consists of another icon (base) combined with a 3rd icon (badge)
     * The width and height of the badge is equal to the badge's original size
     */
    public static Icon createBadgedIcon(ImageIcon baseIcon, ImageIcon badgeIcon,
                                        int xPos, int yPos) {
        // The badge is drawn unscaled at its own size.
        return createBadgedIcon( baseIcon, badgeIcon, xPos, yPos, badgeIcon.getIconWidth(), badgeIcon.getIconHeight() );
    }


    /**
     * Create an icon of the same shape/transparency as the orig icon, but in a different color...
     * the background is transparent
     */
    public static ImageIcon changeIconColor(ImageIcon origIcon, Color newColor ) {
        ImageIcon newIcon = new ImageIcon();

        // A null origIcon throws NullPointerException here.
        int width = origIcon.getIconWidth();
        int height = origIcon.getIconHeight();
        BufferedImage colorChange = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB );
        Graphics2D g2D = (Graphics2D) colorChange.getGraphics();
        g2D.drawImage( origIcon.getImage(), 0,0,null);
        // SrcIn keeps only the alpha of what was drawn and replaces its color. With an opaque
        // newColor, a pixel at alpha 0.5 becomes newColor at alpha 0.5. An alpha in newColor is
        // multiplied in.
        g2D.setComposite(AlphaComposite.SrcIn);
        g2D.setColor(newColor);
        g2D.fillRect(0, 0, width, height);
        g2D.dispose();

        newIcon.setImage(colorChange);

        return newIcon;
    }


    /**
     * Static methods only.
     */
    private IconUtils() {}
}
