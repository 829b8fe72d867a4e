// Stand-in for the maker's localisation library: reads the JVM's default locale.
package com.mathworks.util;

import java.util.Locale;

/**
 * Queries about the language of the default locale.
 */
public final class LanguageUtils {

    private LanguageUtils() { }

    public static boolean isJapanese() {
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    }
}
