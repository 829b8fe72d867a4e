package com.mathworks.mwswing;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JLayeredPane;
import javax.swing.JRootPane;

/**
 * Reports bare Swing components: plain javax.swing components, such as a JButton, used where this
 * package has an MJ counterpart (MJButton). They are caught as they are added to a container, and
 * each is reported once on standard error with a stack trace. The check is on only when the system
 * property mathworks.WarnIfBareSwing is "true" (in any case) when init runs.
 * <p>
 * MJ classes call exempt() and reinstate(), always paired, around Swing code that builds such
 * components itself (a UI delegate, a JMenu's popup). Every component added inside that span, and
 * every container it is added to, stays exempt. The parts a root pane makes for itself are exempt
 * too.
 */
public class BareSwingDetector {
    private static int sExemptDepth = 0;
    private static boolean sInitialized = false;
    private static final Map<Component, Boolean> sExempt = new WeakHashMap<Component, Boolean>();
    private static final Map<Class<?>, Boolean> sBareClasses = new HashMap<Class<?>, Boolean>();

    private BareSwingDetector() {
    }

    /**
     * Starts the check if the property asks for it. Later calls do nothing.
     */
    public static synchronized void init() {
        if (sInitialized) return;
        sInitialized = true;
        if ("true".equalsIgnoreCase(System.getProperty("mathworks.WarnIfBareSwing"))) {
            Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                public void eventDispatched(AWTEvent event) {
                    if (event.getID() == ContainerEvent.COMPONENT_ADDED) {
                        componentAdded((ContainerEvent) event);
                    }
                }
            }, AWTEvent.CONTAINER_EVENT_MASK);
        }
    }

    public static synchronized void exempt() {
        sExemptDepth++;
    }

    public static synchronized void reinstate() {
        sExemptDepth--;
    }

    private static synchronized void componentAdded(ContainerEvent event) {
        Component child = event.getChild();
        Container parent = event.getContainer();
        if (sExemptDepth > 0) {
            sExempt.put(child, Boolean.TRUE);
            sExempt.put(parent, Boolean.TRUE);
        } else if (!sExempt.containsKey(child) && !(parent instanceof JRootPane)
                   && !(parent instanceof JLayeredPane) && isBare(child.getClass())) {
            sExempt.put(child, Boolean.TRUE);
            new Throwable("Bare Swing component " + child.getClass().getName() + " used instead of "
                          + mjClassName(child.getClass().getName())).printStackTrace();
        }
    }

    /**
     * "javax.swing.JButton" gives "com.mathworks.mwswing.MJButton".
     */
    private static String mjClassName(String swingClassName) {
        return BareSwingDetector.class.getPackage().getName() + ".MJ" + swingClassName.substring(13);
    }

    /**
     * True for a javax.swing class named Jxxx for which an MJxxx class exists in this package.
     */
    private static boolean isBare(Class<?> cls) {
        Boolean bare = sBareClasses.get(cls);
        if (bare == null) {
            bare = Boolean.FALSE;
            String name = cls.getName();
            if (name.startsWith("javax.swing.J") && name.indexOf('$') < 0) {
                try {
                    Class.forName(mjClassName(name), false, BareSwingDetector.class.getClassLoader());
                    bare = Boolean.TRUE;
                } catch (ClassNotFoundException e) {
                    // no MJ counterpart
                }
            }
            sBareClasses.put(cls, bare);
        }
        return bare.booleanValue();
    }
}
