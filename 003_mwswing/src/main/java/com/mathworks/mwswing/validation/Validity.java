package com.mathworks.mwswing.validation;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.DialogIcon;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Enum used to define the possible {@link Validity}s of data input via some input
 * component; used by {@link Validatable}.
 */
public enum Validity
{
    /**
     * INVALID and WARNING have 12x12 icons, drawn as stickers, and tinted red and yellow
     * backgrounds.
     */
    INVALID( DialogIcon.ERROR_12x12.getIcon(), new Color( 255, 200, 200 ) ),
    WARNING( ApplicationIcon.DEMOS_12x12.getIcon(), new Color( 255, 255, 175 ) ),
    /**
     * VALID has no icon. Its color is read from the look and feel once, when the enum is first
     * initialized.
     */
    VALID( null, UIManager.getColor( "TextField.background" ) );

    private ImageIcon fIcon;

    private Color fAssociatedColor;

    Validity( final ImageIcon icon, final Color color )
    {
        this.fIcon = icon;
        this.fAssociatedColor = color;
    }

    public Color getAssociatedColor()
    {
        return this.fAssociatedColor;
    }

    public ImageIcon getIcon()
    {
        return this.fIcon;
    }
}
