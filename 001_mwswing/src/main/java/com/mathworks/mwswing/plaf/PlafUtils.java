package com.mathworks.mwswing.plaf;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.mathworks.mwswing.JGoodiesTheme;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Look-and-feel queries and setup.
 */
public class PlafUtils {
    private PlafUtils() {
    }

    /**
     * True for the Windows look and feel, classic or not.
     */
    public static boolean isWindowsLookAndFeel() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && "Windows".equals(laf.getID());
    }

    /**
     * True for the JGoodies Plastic look and feels, Plastic 3D included.
     */
    public static boolean isPlasticLookAndFeel() {
        return UIManager.getLookAndFeel() instanceof PlasticLookAndFeel;
    }

    /**
     * Installs the look and feel this platform uses: Plastic 3D with the JGoodiesTheme on X
     * Windows, the system look and feel elsewhere. A failure is logged and leaves the current
     * look and feel in place.
     */
    public static void setLookAndFeel() {
        try {
            if (PlatformInfo.isXWindows()) {
                Options.setUseNarrowButtons(false);
                // The theme must be set before the look and feel is installed to take effect.
                PlasticLookAndFeel.setPlasticTheme(new JGoodiesTheme());
                UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
            } else {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }
}
