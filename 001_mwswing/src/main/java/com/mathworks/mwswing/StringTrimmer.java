package com.mathworks.mwswing;

import java.awt.FontMetrics;

/**
 * Shortens a string so that it fits a given width, for titles and labels that may be too long.
 */
public interface StringTrimmer {
    /**
     * Returns the string itself when it fits, or else a shortened form whose width, measured with
     * the font metrics, is at most maxWidth.
     */
    String shortenString(String str, FontMetrics fontMetrics, int maxWidth);
}
