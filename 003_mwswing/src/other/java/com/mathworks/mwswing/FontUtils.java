package com.mathworks.mwswing;

import java.awt.Font;
import java.util.Arrays;
import java.util.List;

/**
 * Static utility methods for use with java.awt Font objects.
 */
public final class FontUtils {
  // prevent the construction of this class
  private FontUtils() {
  }

  /**
   * Order is plain, bold, italic, bold-italic. A new fixed-size list is built on every call.
   */
  public static List<String> getFontStyles() {
    return Arrays.asList(new String[] {MJUtilities.intlString("font.style.plain"),
                                       MJUtilities.intlString("font.style.bold"),
                                       MJUtilities.intlString("font.style.italic"),
                                       MJUtilities.intlString("font.style.bolditalic")});
  }

  public static String styleToString(Font font) {
    if (font == null) {
      throw new IllegalArgumentException("'font' cannot be null");
    }
    String style;
    // Font styles are bit flags; any value other than PLAIN, ITALIC or BOLD alone, that is BOLD |
    // ITALIC (3), gets the bold-italic string.
    if (font.getStyle() == Font.PLAIN) {
      style = MJUtilities.intlString("font.style.plain");
    } else if (font.getStyle() == Font.ITALIC) {
      style = MJUtilities.intlString("font.style.italic");
    } else if (font.getStyle() == Font.BOLD) {
      style = MJUtilities.intlString("font.style.bold");
    } else {
      style = MJUtilities.intlString("font.style.bolditalic");
    }
    return style;
  }

  public static int stringToStyle(String styleString) {
    /*
     * Important: If this method is modified to accept additional strings in the
     *            future, don't forget to update getFontStyles() to return the
     *            values of those strings.
     */
    int style;
    // Matching is on the localized strings, so only strings from getFontStyles or styleToString
    // round-trip. Unknown strings and null become PLAIN.
    if (MJUtilities.intlString("font.style.italic").equals(styleString)) {
      style = Font.ITALIC;
    } else if (MJUtilities.intlString("font.style.bold").equals(styleString)) {
      style = Font.BOLD;
    } else if (MJUtilities.intlString("font.style.bolditalic").equals(styleString)) {
      style = Font.BOLD | Font.ITALIC;
    } else {
      style = Font.PLAIN;
    }
    return style;
  }
}
