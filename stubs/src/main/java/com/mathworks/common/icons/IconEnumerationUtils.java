// Stand-in for the maker's icon library: looks icons up by name and loads icon resources. The
// maker's artwork is not available, so the enumerations give blank placeholder images.
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

/**
 * Finds icons of the icon enumerations by name, e.g. "CommonIcon.COPY".
 */
public final class IconEnumerationUtils {

    /** Size of an icon whose name does not give one. */
    private static final int DEFAULT_SIZE = 16;

    /** A size at the end of a constant name, e.g. DEMOS_12x12. */
    private static final Pattern SIZE_SUFFIX = Pattern.compile("_(\\d+)x(\\d+)$");

    private IconEnumerationUtils() { }

    /** Loads the image resource dir + name from the class path; null when there is none. */
    public static ImageIcon getIcon(String resourceDir, String name) {
        URL url = IconEnumerationUtils.class.getResource(resourceDir + name);
        return url == null ? null : new ImageIcon(url);
    }

    /** The icon named "Enumeration.CONSTANT" in this package; null for an unknown name. */
    public static ImageIcon findCommonIcon(String name) {
        return findIcon("com.mathworks.common.icons", name);
    }

    /**
     * The icon named "Enumeration.CONSTANT", where Enumeration is an IconContainer enumeration in
     * the given package; null for an unknown name.
     */
    public static ImageIcon findIcon(String packageName, String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        try {
            Class<?> type = Class.forName(packageName + "." + name.substring(0, dot));
            if (type.isEnum() && IconContainer.class.isAssignableFrom(type)) {
                for (Object constant : type.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(name.substring(dot + 1))) {
                        return ((IconContainer) constant).getIcon();
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // not an icon enumeration: unknown name
        }
        return null;
    }

    /** A transparent icon of the size at the end of the constant name (16x16 when none). */
    static ImageIcon createBlankIcon(String constantName) {
        Matcher size = SIZE_SUFFIX.matcher(constantName);
        boolean sized = size.find();
        int width = sized ? Integer.parseInt(size.group(1)) : DEFAULT_SIZE;
        int height = sized ? Integer.parseInt(size.group(2)) : DEFAULT_SIZE;
        return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }
}
