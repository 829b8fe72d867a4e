/*
 * Wraps two icons, one light and one dark, and paints whichever contrasts with the look-and-feel
 * "control" color: the light one on a dark background, the dark one otherwise. Icons can be given
 * directly, or as URLs that are loaded into ImageIcons on first use and then kept in the icon
 * fields. Size queries prefer the dark icon's dimensions, so both variants are meant to share one
 * size.
 */
package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class ContrastingIcon implements Icon
{
    private Icon fLightIcon;
    private Icon fDarkIcon;
    private URL fLightIconURL;
    private URL fDarkIconURL;
        
    public ContrastingIcon(Icon lightIcon, Icon darkIcon)
    {
        fLightIcon = lightIcon;
        fDarkIcon = darkIcon;
    }
    
    public ContrastingIcon(URL lightIconURL, URL darkIconURL)
    {
        fLightIconURL = lightIconURL;
        fDarkIconURL = darkIconURL;
    }
    
    public int getIconWidth()
    {
        Icon reference = getReferenceIcon();
        // Reports zero when no icon could be obtained at all.
        return reference == null ? 0 : reference.getIconWidth();
    }

    public int getIconHeight()
    {
        Icon reference = getReferenceIcon();
        return reference == null ? 0 : reference.getIconHeight();
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        getContrastingIcon().paintIcon(c, g, x, y);
    }

    protected Icon getLightIcon()
    {
        // Loaded once; later calls reuse the cached ImageIcon.
        if (fLightIcon == null && fLightIconURL != null) {
            fLightIcon = new ImageIcon(fLightIconURL);
        }
        return fLightIcon;
    }

    protected Icon getDarkIcon()
    {
        if (fDarkIcon == null && fDarkIconURL != null) {
            fDarkIcon = new ImageIcon(fDarkIconURL);
        }
        return fDarkIcon;
    }
    
    protected Color getBackground()
    {
        return UIManager.getColor("control"); //$NON-NLS-1$
    }
    
    protected Icon getContrastingIcon()
    {
        return ColorUtils.isDark(getBackground()) ? getLightIcon() : getDarkIcon();
    }
    
    /**
     * Reads the fields directly, so with the URL constructor nothing is loaded yet, and the icon
     * that would be painted now is loaded and measured instead.
     */
    private Icon getReferenceIcon()
    {
        if (fDarkIcon != null) {
            return fDarkIcon;
        } else if (fLightIcon != null) {
            return fLightIcon;
        } else {
            return getContrastingIcon();
        }
    }
}
