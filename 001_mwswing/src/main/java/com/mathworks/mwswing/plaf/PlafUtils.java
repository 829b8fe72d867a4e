package com.mathworks.mwswing.plaf;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.mathworks.mwswing.MJStartup;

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
     * Installs the look and feel this platform uses, as MJStartup does: Plastic 3D with the
     * JGoodiesTheme on X Windows, the system look and feel elsewhere.
     */
    public static void setLookAndFeel() {
        MJStartup.setLookAndFeel();
    }
}
