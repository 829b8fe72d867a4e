package com.mathworks.mwswing;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Border helpers.
 */
public class BorderUtils {
    private BorderUtils() {
    }

    /**
     * An etched border without colours of its own draws with shades of the component's background,
     * which vanish on a high-contrast (black) background. In high contrast such a border is
     * replaced by one drawn in the system highlight and shadow colours; any other border is
     * returned as is.
     */
    public static Border correctEtchedIfHighContrast(JComponent component, Border border) {
        if (border instanceof EtchedBorder && MJUtilities.isHighContrast()) {
            EtchedBorder etched = (EtchedBorder) border;
            if (etched.getHighlightColor() == null && etched.getShadowColor() == null) {
                return new EtchedBorder(etched.getEtchType(),
                                        UIManager.getColor("controlLtHighlight"),
                                        UIManager.getColor("controlShadow"));
            }
        }
        return border;
    }
}
