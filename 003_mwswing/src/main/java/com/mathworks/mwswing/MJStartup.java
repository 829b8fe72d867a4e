/*
 * Sets up process-wide Swing state once per JVM: the static block and the constructor both call
 * init, and a flag makes every later call return at once. init sets system and toolkit options,
 * can install a thread-checking repaint manager, chooses and tunes the look and feel, registers
 * global event hooks, and makes popups and tooltips heavyweight. setLookAndFeel uses the Plastic
 * 3D look on X Windows and the system look elsewhere. On Windows it then rewrites UIManager
 * defaults for fonts, caret blink rate, colours, tree icons and borders. The nested classes are
 * listeners and UI delegates that keep those defaults current after system changes, or that draw
 * tree icons for dark backgrounds.
 */
package com.mathworks.mwswing;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsTableHeaderUI;
import com.sun.java.swing.plaf.windows.WindowsTreeUI;

import java.awt.AWTError;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.PaintEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.PopupFactory;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.PopupMenuUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

public class MJStartup {
    /**
     * Set to true before any other work, so a nested or repeated call returns at once, even if the
     * first call later throws.
     */
    private static boolean sInitialized = false;
    /**
     * Read once when the class loads, and true only for the exact lower-case string "true"; every
     * CheckThreadViolationRepaintManager created here is given this value.
     */
    private static final boolean sCheckWhenNotVisible = "true".equals(System.getProperty("mathworks.WarnIfNotVisible"));
    /**
     * drawRect with SIZE - 1 outlines pixels x to x + 8, nine in all, and HALF_SIZE 4 is the
     * centre row and column of that box.
     */
    private static final int SIZE = 9;
    private static final int HALF_SIZE = 4;

    static {
        // Runs init as soon as the class loads, so any reference to MJStartup is enough to
        // configure Swing.
        MJStartup.init();
    }

    public MJStartup() {
        // Once the static block has run, this call returns at once on the flag.
        init();
    }

    public static void init() {

        if ( sInitialized ) return;
        sInitialized = true;

        // Assistive technologies and mouse wheel redirection are set up only on Windows.
        if (PlatformInfo.isWindows()) {
            loadAssistiveTechnologies();
            MouseWheelRedirector.setEnabled(true);
        }

        System.setProperty("sun.awt.noerasebackground", "true");
        
        // Turns off relayout during interactive window resizing on every platform except the Mac.
        if ( !PlatformInfo.isMacintosh() )
            Toolkit.getDefaultToolkit().setDynamicLayout(false);

        String prop = System.getProperty("mathworks.WarnIfWrongThread");
        // Only a property that is present changes the setting: "true" in any case turns the checks
        // on, any other value turns them off, and an absent property leaves the current setting.
        if (prop != null) {
            MJUtilities.setThreadingChecksEnabled(prop.equalsIgnoreCase("true"));
        }
        // Comes after the property check so the repaint manager matches the final setting.
        if (MJUtilities.threadingChecksEnabled()) {
            RepaintManager.setCurrentManager(new CheckThreadViolationRepaintManager(sCheckWhenNotVisible));
        }

        // The look and feel must be installed first, because the popup created later by
        // doKeyHelperWorkaround reads the installed UI delegate.
        MJStartup.setLookAndFeel();
        MJStartup.doKeyHelperWorkaround();
        MJStartup.doDisplayModeLeakWorkaround();

        BareSwingDetector.init();

        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new MKeyEventDispatcher());

        // From here on, new popup menus default to heavyweight windows.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        // Have ToolTipManager use heavyweight windows
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        // Set dismiss delay to 10 seconds regardless of platform
        ToolTipManager.sharedInstance().setDismissDelay(10000);
    }

    public static void setLookAndFeel() {
        // Any failure to install the look and feel is printed and swallowed, so the rest of the
        // method still runs on whatever look is current.
        try {
            if (PlatformInfo.isXWindows()) {
                setUnixLookAndFeel();
            } else {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        } catch (UnsupportedLookAndFeelException e) {
            System.out.println("Platform specific Look & Feel not supported.");
        } catch (IllegalAccessException iae) {
            System.out.println("Platform Specific Look & Feel could not be accessed.");
        } catch (ClassNotFoundException cnfe) {
            System.out.println("Platform Specific Look & Feel could not be found.");
        } catch (InstantiationException ie) {
            System.out.println("Platform Specific Look & Feel could not be instantiated.");
        }

        if (PlatformInfo.isMacintosh()) {
            MacAppearanceUtils.initialize();

            // The screen menu bar property has a different name and value depending on the
            // PlatformInfo version check.
            if ( PlatformInfo.isVersion13() )
                System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            else {
                System.setProperty("apple.laf.useScreenMenuBar", "false");
                System.setProperty("apple.awt.showGrowBox", "true");
            }
        }

        if (PlatformInfo.isWindows()) {
            // One blink rate is written under six text component keys, so every text component
            // type blinks at the same rate.
            Integer blinkRate = MJUtilities.getCaretBlinkRate();
            UIManager.put("TextField.caretBlinkRate", blinkRate);
            UIManager.put("FormattedTextField.caretBlinkRate", blinkRate);
            UIManager.put("PasswordField.caretBlinkRate", blinkRate);
            UIManager.put("TextArea.caretBlinkRate", blinkRate);
            UIManager.put("TextPane.caretBlinkRate", blinkRate);
            UIManager.put("EditorPane.caretBlinkRate", blinkRate);

            if (PlatformInfo.isVersion14()) {
                doPopupWorkaround();
            }
            if (PlatformInfo.isVersion13()) {
                // Replace the 1.3 menu font with SansSerif, using 11 point instead of 12
                FontUIResource menuFont = (FontUIResource) UIManager.get("Menu.font");
                int size = menuFont.getSize();
                // For example, a 12-point menu font becomes 11-point SansSerif, and any other size
                // is kept.
                if (size == 12) size--;
                FontUIResource font = new FontUIResource("SansSerif", menuFont.getStyle(), size);
                UIManager.put("Menu.font", font);
                UIManager.put("MenuItem.font", font);
                UIManager.put("CheckBoxMenuItem.font", font);
                UIManager.put("RadioButtonMenuItem.font", font);
            }
            
            // Runs after the menu font change above. In the Japanese case it reads Menu.font
            // again, so a 12-point font cut to 11 goes back up to 12 in MS UI Gothic.
            correctWindowsFonts();
            
            // The color listeners and tree icons are set after the look and feel, so they
            // overwrite its defaults.
            trackSystemColors();
            updateTreeIcons();
            if (PlatformInfo.useWindowsXPAppearance()) correctXPMenuBorders();
            if (MJUtilities.isHighContrast()) {
                // In high contrast, table scroll panes get a 1-pixel line in the windowBorder
                // colour.
                UIManager.put("Table.scrollPaneBorder", BorderFactory.createLineBorder((Color)UIManager.get("windowBorder"), 1));
            }
            if (PlatformInfo.isWindowsVistaAppearance()) {
                // UIManager finds the delegate by this class name and calls its static createUI
                // method.
                UIManager.put("TableHeaderUI", CorrectedWindowsVistaTableHeaderUI.class.getName());
            }
        }
    }

    /**
     * Header height comes from font metrics instead of the Vista default: a font height of 15
     * gives 15 + 9 = 24 pixels, and the width from the superclass is kept.
     */
    public static class CorrectedWindowsVistaTableHeaderUI extends WindowsTableHeaderUI {
        // Extra height added to the font height of a Vista table header
        private static final int WINDOWS_VISTA_HEADER_GAP = 9;

        public static ComponentUI createUI(JComponent c) {
            // Called by UIManager for each header component, so each one gets its own delegate.
            return new CorrectedWindowsVistaTableHeaderUI();
        }

        public Dimension getPreferredSize(JComponent c) {
            Dimension size = super.getPreferredSize(c);
            FontMetrics metrics = c.getFontMetrics(c.getFont());
            size.height = metrics.getHeight() + WINDOWS_VISTA_HEADER_GAP;
            return size;
        }
    }

    /**
     * Chooses a single font and writes it under twenty component keys. In the Japanese case it
     * first builds an MS UI Gothic menu font (11 point becomes 12, other sizes stay) and uses that
     * same font for the components; otherwise the OptionPane font is copied.
     */
    private static void correctWindowsFonts() {
        FontUIResource font;

        if (LanguageUtils.isJapanese()) {
            // Use MS UI Gothic for menus
            FontUIResource menuFont = (FontUIResource) UIManager.get("Menu.font");
            int size = (menuFont.getSize() == 11) ? 12 : menuFont.getSize();  // Use 12 instead of 11 point
            font = new FontUIResource("MS UI Gothic", menuFont.getStyle(), size);
            UIManager.put("Menu.font", font);
            UIManager.put("MenuItem.font", font);
            UIManager.put("CheckBoxMenuItem.font", font);
            UIManager.put("RadioButtonMenuItem.font", font);
        } else {
            // use the font from OptionPane
            font = (FontUIResource) UIManager.getFont("OptionPane.font");
        }

        UIManager.getDefaults().put("Button.font", font);
        UIManager.getDefaults().put("CheckBox.font", font);
        UIManager.getDefaults().put("ComboBox.font", font);
        UIManager.getDefaults().put("EditorPane.font", font);
        UIManager.getDefaults().put("FormattedTextField.font", font);
        UIManager.getDefaults().put("Label.font", font);
        UIManager.getDefaults().put("List.font", font);
        UIManager.getDefaults().put("Panel.font", font);
        UIManager.getDefaults().put("ProgressBar.font", font);
        UIManager.getDefaults().put("RadioButton.font", font);
        UIManager.getDefaults().put("ScrollPane.font", font);
        UIManager.getDefaults().put("TabbedPane.font", font);
        UIManager.getDefaults().put("Table.font", font);
        UIManager.getDefaults().put("TableHeader.font", font);
        UIManager.getDefaults().put("TextField.font", font);
        UIManager.getDefaults().put("TextPane.font", font);
        UIManager.getDefaults().put("TitledBorder.font", font);
        UIManager.getDefaults().put("ToggleButton.font", font);
        UIManager.getDefaults().put("Tree.font", font);
        UIManager.getDefaults().put("Viewport.font", font);
    }
    
    /**
     * The theme is set before the look and feel is installed, so the Plastic defaults are built
     * from it. The theme class is loaded by name, and its reflection exceptions go to
     * setLookAndFeel, where they are printed.
     */
    private static void setUnixLookAndFeel() throws ClassNotFoundException, InstantiationException,
        IllegalAccessException, UnsupportedLookAndFeelException {
        Options.setUseNarrowButtons(false);
        Plastic3DLookAndFeel.setPlasticTheme((PlasticTheme)Class.forName("com.mathworks.mwswing.JGoodiesTheme").newInstance());
        UIManager.setLookAndFeel("com.jgoodies.looks.plastic.Plastic3DLookAndFeel");

        // Menu accelerators are shown joined with "+", for example Ctrl+S.
        UIManager.put("MenuItem.acceleratorDelimiter", "+");

        UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

        // The tree icon change is applied here too, so the X Windows look gets the same
        // contrast-aware icons as Windows.
        MJStartup.updateTreeIcons();
    }

    private static void correctXPMenuBorders() {
        // The border is 1 pixel of controlShadow colour plus 2 pixels of empty padding, so 3
        // pixels on each side.
        UIManager.put("PopupMenu.border", BorderFactory.createCompoundBorder(
                                                  BorderFactory.createMatteBorder(1,1,1,1,UIManager.getColor("controlShadow")),
                                                  BorderFactory.createEmptyBorder(2,2,2,2)));
    }

    private static void loadAssistiveTechnologies() {
        // Reads accessibility.properties from the working directory and instantiates
        // the classes listed under the assistive_technologies key.
        final Properties accessibilityProperties = new Properties();

        // If the file is missing or cannot be read, the error is ignored and the properties stay
        // empty, so no classes are loaded.
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                try {
                    File file = new File("accessibility.properties");
                    FileInputStream propstream = new FileInputStream(file);
                    try {
                        accessibilityProperties.load(propstream);
                    } finally {
                        propstream.close();
                    }
                } catch (Exception e) {
                    // ignored
                }

                // Try loading a default property for the "javax.accessibility.screen_magnifier_present" key
                if (System.getProperty("javax.accessibility.screen_magnifier_present") == null) {
                    String magnifier = accessibilityProperties.getProperty("screen_magnifier_present", null);
                    if (magnifier != null) {
                        System.setProperty("javax.accessibility.screen_magnifier_present", magnifier);
                    }
                }
                return null;
            }
        });

        // Any listed class that fails to load or construct raises an AWTError, which ends init
        // partway through. The flag is already set, so a later init does not try again.
        String classnames = accessibilityProperties.getProperty("assistive_technologies", null);
        ClassLoader systemLoader = ClassLoader.getSystemClassLoader();
        if (classnames != null) {
            // Splits on spaces and commas and skips empty tokens, so "a.B, c.D" yields a.B and
            // c.D.
            StringTokenizer parser = new StringTokenizer(classnames, " ,");
            while (parser.hasMoreTokens()) {
                String className = parser.nextToken();
                try {
                    Class cls;
                    // If there is no system class loader, Class.forName is used instead.
                    if (systemLoader != null) {
                        cls = systemLoader.loadClass(className);
                    } else {
                        cls = Class.forName(className);
                    }
                    // The new instance is thrown away; only its construction matters.
                    cls.newInstance();
                }
                catch (ClassNotFoundException e) {
                    throw new AWTError("Assistive Technology not found: "
                                       + className);
                }
                catch (InstantiationException e) {
                    throw new AWTError("Could not instantiate Assistive" +
                                       " Technology: " + className);
                }
                catch (IllegalAccessException e) {
                    throw new AWTError("Could not access Assistive Technology: " +
                                       className);
                }
                catch (Exception e) {
                    throw new AWTError("Error trying to install Assistive" +
                                       " Technology: " + className + " " + e);
                }
            }
        }
    }

    private static void doPopupWorkaround() {
        // Replaces the shared PopupFactory with a new plain instance. This runs only on Windows
        // when PlatformInfo reports version 1.4.
        PopupFactory.setSharedInstance(new PopupFactory());
    }

    // Disables the menuKeyboardHelper feature by setting the private static field
    // in BasicPopupMenuUI through reflection, from an anonymous JPopupMenu
    // subclass once its UI is installed.
    private static void doKeyHelperWorkaround() {

        // Deferred to the event dispatch thread, after the look and feel is installed. Building
        // the JPopupMenu triggers setUI, which does the reflection.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new JPopupMenu() {
                    public void setUI(PopupMenuUI ui) {
                        super.setUI(ui);
                        if (ui instanceof BasicPopupMenuUI) {
                            try {
                                Class basicPopupUI = Class.forName("javax.swing.plaf.basic.BasicPopupMenuUI");
                                Field menuKeyboardHelperInstalled = basicPopupUI.getDeclaredField("menuKeyboardHelperInstalled");
                                menuKeyboardHelperInstalled.setAccessible(true);
                                // The field is static, so null is passed as the target. Any
                                // reflection failure is ignored, and the helper setting then stays
                                // unchanged.
                                menuKeyboardHelperInstalled.setBoolean(null, true);
                            } catch (Exception f) {}
                        }
                    }
                };
            }
        });
    }

    // Periodically resets the RepaintManager on paint events of windows
    private static void doDisplayModeLeakWorkaround() {
        // The listener is added only when both conditions hold: Windows, and
        // PlatformInfo.getVersion() at most 6.
        if (PlatformInfo.isWindows() && (PlatformInfo.getVersion() <= 6)) {
            Toolkit.getDefaultToolkit().addAWTEventListener(new PaintListener(), AWTEvent.PAINT_EVENT_MASK);
        }
    }

    /**
     * iLastUpdateTime starts at 0, so the first window paint event always resets the manager.
     * After that it resets at most once per 10 seconds: with the last reset at now - 12000 it
     * resets, at now - 5000 it does not.
     */
    private static class PaintListener implements AWTEventListener {
        private long iLastUpdateTime;

        public void eventDispatched(AWTEvent event) {
            if ((event.getSource() instanceof Window) && (event.getID() == PaintEvent.PAINT)) {
                final long now = System.currentTimeMillis();
                final int interval = 10000;
                if (now - iLastUpdateTime > interval) {
                    // Passing null drops the current manager, and Swing creates a new default one
                    // the next time it is needed. When checks are on, a new checking manager
                    // replaces it.
                    RepaintManager.setCurrentManager(null);

                    iLastUpdateTime = now;
                    if (MJUtilities.threadingChecksEnabled()) {
                        RepaintManager.setCurrentManager(new CheckThreadViolationRepaintManager(sCheckWhenNotVisible));
                    }
                }
            }
        }
    }

    private static void updateTreeIcons() {
        // Used on both the Windows and X Windows paths.
        UIManager.put("Tree.expandedIcon", new ContrastingExpandedIcon());
        UIManager.put("Tree.collapsedIcon", new ContrastingCollapsedIcon());
    }

    private static void trackSystemColors() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // One tracker handles all four Windows desktop color properties and branches on the
        // property name.
        SystemColorTracker colorTracker = new SystemColorTracker();
        toolkit.addPropertyChangeListener("win.3d.backgroundColor", colorTracker);
        toolkit.addPropertyChangeListener("win.3d.highlightColor", colorTracker);
        toolkit.addPropertyChangeListener("win.3d.lightColor", colorTracker);
        toolkit.addPropertyChangeListener("win.3d.shadowColor", colorTracker);
    }

    private static class SystemColorTracker implements PropertyChangeListener {
        /**
         * Each branch copies the current SystemColor into UIDefaults only when its RGB value
         * differs from the stored one. Comparing getRGB ignores different Color objects that hold
         * the same value.
         */
        public void propertyChange(PropertyChangeEvent event) {
            String property = event.getPropertyName();
            // A change to the 3D background updates three keys: control, textText and
            // textInactiveText.
            if (property.equals("win.3d.backgroundColor")) {
                Color actualControl = UIManager.getColor("control");
                UIDefaults defaults = UIManager.getDefaults();
                Color control = SystemColor.control;
                if (actualControl.getRGB() != control.getRGB()) {
                    defaults.put("control", control);
                }

                Color actualText = UIManager.getColor("textText");
                Color text = SystemColor.textText;
                if (actualText.getRGB() != text.getRGB()) {
                    defaults.put("textText", text);
                }

                Color actualInactiveText = UIManager.getColor("textInactiveText");
                Color inactiveText = SystemColor.textInactiveText;
                if (actualInactiveText.getRGB() != inactiveText.getRGB()) {
                    defaults.put("textInactiveText", inactiveText);
                }
            } else if (property.equals("win.3d.highlightColor")) {
                Color actual = UIManager.getColor("controlLtHighlight");
                UIDefaults defaults = UIManager.getDefaults();
                Color value = SystemColor.controlLtHighlight;
                if (actual.getRGB() != value.getRGB()) {
                    defaults.put("controlLtHighlight", value);
                }
            } else if (property.equals("win.3d.lightColor")) {
                Color actual = UIManager.getColor("controlHighlight");
                UIDefaults defaults = UIManager.getDefaults();
                Color value = SystemColor.controlHighlight;
                if (actual.getRGB() != value.getRGB()) {
                    defaults.put("controlHighlight", value);
                }
            } else if (property.equals("win.3d.shadowColor")) {
                Color actual = UIManager.getColor("controlShadow");
                UIDefaults defaults = UIManager.getDefaults();
                Color value = SystemColor.controlShadow;
                if (actual.getRGB() != value.getRGB()) {
                    defaults.put("controlShadow", value);
                }

                actual = UIManager.getColor("controlDkShadow");
                value = SystemColor.controlDkShadow;
                if (actual.getRGB() != value.getRGB()) {
                    defaults.put("controlDkShadow", value);
                }
            }
        }
    }

    private static class ContrastingExpandedIcon extends WindowsTreeUI.ExpandedIcon {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The Windows icon is used on the modern appearance or on a light background.
            // Otherwise a box is filled with the background colour, outlined in gray, and given a
            // white minus sign.
            if (PlatformInfo.isWindowsModernAppearance() || !ColorUtils.isDark(c.getBackground())) {
                super.paintIcon(c, g, x, y);
            } else {
                g.setColor(c.getBackground());
                g.fillRect(x, y, SIZE - 1, SIZE - 1);

                g.setColor(Color.gray);
                g.drawRect(x, y, SIZE - 1, SIZE - 1);

                g.setColor(Color.white);
                // The minus runs from column x + 2 to x + 6 on row y + 4, centred in the
                // nine-pixel box.
                g.drawLine(x + 2, y + HALF_SIZE, x + SIZE - 3, y + HALF_SIZE);
            }
        }
    }

    private static class ContrastingCollapsedIcon extends WindowsTreeUI.CollapsedIcon {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (PlatformInfo.isWindowsModernAppearance() || !ColorUtils.isDark(c.getBackground())) {
                super.paintIcon(c, g, x, y);
            } else {
                g.setColor(c.getBackground());
                g.fillRect(x, y, SIZE - 1, SIZE - 1);

                g.setColor(Color.gray);
                g.drawRect(x, y, SIZE - 1, SIZE - 1);

                g.setColor(Color.white);
                g.drawLine(x + 2, y + HALF_SIZE, x + SIZE - 3, y + HALF_SIZE);
                // A vertical stroke from row y + 2 to y + 6 on column x + 4 crosses the minus to
                // make a plus.
                g.drawLine(x + HALF_SIZE, y + 2, x + HALF_SIZE, y + SIZE - 3);
            }
        }
    }
}
