// Stand-in for the maker's platform library: answers the platform and Java version queries from
// the running JVM (os.name, os.version, os.arch, java.version, the AWT toolkit).
package com.mathworks.util;

import java.awt.Toolkit;

/**
 * Static queries about the operating system, the Java runtime and the screen. Everything is read
 * from the JVM's system properties and toolkit at call time.
 */
public final class PlatformInfo {

    private PlatformInfo() { }

    private static String property(String key) {
        return System.getProperty(key, "");
    }

    public static boolean isWindows() {
        return property("os.name").startsWith("Windows");
    }

    public static boolean isWindowsXP() {
        return property("os.name").equals("Windows XP");
    }

    public static boolean isWindowsVista() {
        return property("os.name").equals("Windows Vista");
    }

    /** True when Windows draws its themed (non-classic) appearance. */
    public static boolean isWindowsXPAppearance() {
        return isWindows()
                && Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
    }

    public static boolean useWindowsXPAppearance() {
        return isWindowsXPAppearance();
    }

    /** The themed appearance on Windows 6.0 (Vista) or later. */
    public static boolean isWindowsVistaAppearance() {
        return isWindowsXPAppearance() && majorOSVersion() >= 6;
    }

    public static boolean isWindowsModernAppearance() {
        return isWindowsXPAppearance();
    }

    public static boolean isWindowsClassicAppearance() {
        return isWindows() && !isWindowsXPAppearance();
    }

    /** The colour scheme of the themed Windows appearance; 0 when there is no theme to ask. */
    public static int getWindowsColorScheme() {
        return 0;
    }

    public static boolean isMacintosh() {
        return property("os.name").startsWith("Mac");
    }

    public static boolean isIntelMac() {
        return isMacintosh() && (property("os.arch").contains("86") || property("os.arch").contains("amd64"));
    }

    /** Mac OS X 10.5 or later. */
    public static boolean isMacOSLeopardOrLater() {
        return isMacintosh() && (majorOSVersion() > 10 || (majorOSVersion() == 10 && minorOSVersion() >= 5));
    }

    /** Mac OS X 10.1. */
    public static boolean isMacOSX_1() {
        return isMacintosh() && majorOSVersion() == 10 && minorOSVersion() == 1;
    }

    /** The Mac appearance theme; 0 when there is no theme to ask. */
    public static int getMacAppearanceTheme() {
        return 0;
    }

    public static boolean isLinux() {
        return property("os.name").startsWith("Linux");
    }

    public static boolean isLinux64() {
        return isLinux() && property("os.arch").contains("64");
    }

    public static boolean isSolaris() {
        return property("os.name").startsWith("SunOS") || property("os.name").startsWith("Solaris");
    }

    /** Any Unix other than the Mac (Linux, Solaris, HP-UX...). */
    public static boolean isUnix() {
        return !isWindows() && !isMacintosh();
    }

    /** The platforms whose windows are drawn by an X server. */
    public static boolean isXWindows() {
        return isUnix();
    }

    public static boolean isHpVM() {
        return property("java.vm.vendor").startsWith("Hewlett-Packard");
    }

    public static boolean isBlackdownVM() {
        return property("java.vm.vendor").contains("Blackdown");
    }

    /** The Java feature version, e.g. 17. */
    public static int getVersion() {
        return Runtime.version().feature();
    }

    public static boolean isVersion118() {
        return property("java.version").startsWith("1.1.8");
    }

    public static boolean isVersion13() {
        return property("java.version").startsWith("1.3");
    }

    public static boolean isVersion14() {
        return property("java.version").startsWith("1.4");
    }

    /** True on every Java 2 platform (1.2 and later). */
    public static boolean isVersion2() {
        return !property("java.version").startsWith("1.0") && !property("java.version").startsWith("1.1");
    }

    /** The screen resolution in dots per inch. */
    public static int getVirtualScreenDPI() {
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }

    private static int majorOSVersion() {
        return versionPart(0);
    }

    private static int minorOSVersion() {
        return versionPart(1);
    }

    private static int versionPart(int index) {
        String[] parts = property("os.version").split("\\.");
        try {
            return index < parts.length ? Integer.parseInt(parts[index]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
