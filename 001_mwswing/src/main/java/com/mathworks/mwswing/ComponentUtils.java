/*
 * Enables or disables a container and, recursively, everything inside it, so a whole panel can be
 * switched with one call.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

public class ComponentUtils
{
    private ComponentUtils()
    {
    }
    
    public static void setComponentEnabled(final Container parent, final boolean enabled)
    {
        parent.setEnabled(enabled);
        // Swing children recurse into their own children; other AWT components are only toggled
        // themselves.
        for (final Component c : parent.getComponents()) {
            if (c instanceof JComponent) {
                setComponentEnabled((Container) c, enabled);
            } else { 
                c.setEnabled(enabled);
            }
        }
    }

}
