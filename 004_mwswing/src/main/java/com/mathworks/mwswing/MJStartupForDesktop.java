/*
 * Runs one-time Swing setup for a desktop session when the class loads. It sets the JOptionPane
 * root frame icon, enables mouse wheel redirection on Windows and installs the look and feel
 * through PlafUtils. If a system property asks for it, it also adds a listener that reports later
 * look-and-feel changes.
 */
package com.mathworks.mwswing;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.PlatformInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Global static initialization for a MATLAB Java Swing session
 */

public class MJStartupForDesktop {
    /**
     * Read once at class load; only the exact string "true" turns the warning on.
     */
    private static final boolean WARN_ABOUT_LOOK_AND_FEEL_CHANGE = "true".equals(System.getProperty("mathworks.WarnAboutLookAndFeelChange"));
    private static boolean sInitialized = false;

    // Perform static initialization on class load 
    static {
        init();
    }

    private MJStartupForDesktop () {}
    
    static void init() {
        // init is package-visible and may be called again after the static block; this guard makes
        // repeat calls do nothing.
        if (sInitialized) {
            return;
        }

        // Set the default icon
        JOptionPane.getRootFrame().setIconImage(ApplicationIcon.MATLAB_32x32.getIcon().getImage());

        if (PlatformInfo.isWindows()) {
            MouseWheelRedirector.setEnabled(true);
        }

        // Set up the Swing look and feel
        PlafUtils.setLookAndFeel(); 

        // Added after the look and feel is installed, so only changes made afterwards are
        // reported.
        warnAboutLookAndFeelChanging();
    
        // Set only after every step returns; if a step throws, a later call runs the whole setup
        // again.
        sInitialized = true;
    }

    private static void warnAboutLookAndFeelChanging() {
        if (WARN_ABOUT_LOOK_AND_FEEL_CHANGE) {
            UIManager.addPropertyChangeListener(new PropertyChangeListener(){
                public void propertyChange(PropertyChangeEvent event) {
                    if ("lookAndFeel".equals(event.getPropertyName())) {
                        // The exception is only printed to show who made the change and is never
                        // thrown, so the change still takes effect.
                        new RuntimeException("The Swing Look and Feel should not be changed").printStackTrace();
                    }
                }
            });
        }
    }

}
