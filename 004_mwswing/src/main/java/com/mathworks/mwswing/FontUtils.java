package com.mathworks.mwswing;

import com.mathworks.util.FileUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FilterReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public final class FontUtils {
    private FontUtils() {
    }

    private static String[] sFontListFull = null;
    /**
     * These are parallel arrays. Index i here maps to index i in each platform name and encoding
     * array, so all must keep five entries in this order: dialog, dialoginput, serif, sansserif,
     * monospaced.
     */
    private static final String[] FONT_NAMES = {
        "dialog",
        "dialoginput",
        "serif",
        "sansserif",
        "monospaced"
    };
    private static final String[] FONT_NAMES_GLNX = {
        "lucida",
        "lucidatypewriter",
        "lucidabright",
        "lucida",
        "lucidatypewriter"
    };
    private static final String[] FONT_NAMES_SOL2 = {
        "helvetica",
        "courier",
        "times",
        "helvetica",
        "courier"
    };
    private static final String[] FONT_NAMES_MAC = {
        "helvetica",
        "courier",
        "times",
        "helvetica",
        "courier"
    };
    private static final String[] FONT_NAMES_HPUX = {
        "helvetica",
        "courier",
        "times",
        "helvetica",
        "courier"
    };
    private static final String[] FONT_NAMES_WIN_ENGLISH = {
        "Arial",
        "Courier New",
        "Times New Roman",
        "Arial",
        "Courier New"
    };
    private static final String[] FONT_NAMES_WIN_JAPANESE = {
        "Arial",
        "Courier New",
        "Times New Roman",
        "Arial",
        "ＭＳ ゴシック"
    };

    private static final String[] FONT_ENCODINGS_ENGLISH = {
        "ANSI_CHARSET",
        "ANSI_CHARSET",
        "ANSI_CHARSET",
        "ANSI_CHARSET",
        "ANSI_CHARSET"
    };

    private static final String[] FONT_ENCODINGS_JAPANESE = {
        "ANSI_CHARSET",
        "ANSI_CHARSET",
        "ANSI_CHARSET",
        "ANSI_CHARSET",
        "SHIFTJIS_CHARSET"
    };

    private static String[] sDefaultFontNames = null;
    private static String[] sDefaultFontEncodings = null;
    private static final File SKIP_FONTS_FILE = new File(FileUtils.getPreferencesDirectory(), "badfonts.txt");
    /**
     * This is read once when the class loads, so fonts installed afterwards are never seen by
     * getFontList or validateFont.
     */
    private static final Collection<String> sFonts = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());

    public static Font getSystemUIFont() {
        final FontUIResource resFont;
        if (PlatformInfo.isMacintosh()) {
            resFont = (FontUIResource)UIManager.getFont("ToolBar.font");
        } else if (PlatformInfo.isXWindows()) {
            resFont = (FontUIResource)UIManager.getFont("OptionPane.font");
        } else {
            // This is reached on every platform that is neither Mac nor X Windows. The callee
            // throws IllegalStateException unless running on Windows.
            resFont = getWindowsSystemFontUIResource();
        }
        return getProportionalFont(resFont);
    }

    /**
     * Get a proportional no-serif font considered suitable for reading text.
     *
     * @return font No-serif font considered suitable for reading text.
     */
    public static Font getDefaultReadingFont() {
        final FontUIResource resFont;
        if (PlatformInfo.isWindows() && LanguageUtils.isJapanese()) {
            resFont = getWindowsJapaneseDefaultFont();
        } else {
            resFont = new FontUIResource("SansSerif", Font.PLAIN, 13);
        }
        return getProportionalFont(resFont);
    }

    private static Font getProportionalFont(final FontUIResource resFont) {
        final Font result;
        if (PlatformInfo.isXWindows()) {
            // On X Windows the passed font is ignored and a fixed 13-point SansSerif is used.
            result = new Font("SansSerif", Font.PLAIN, 13);
        } else if (PlatformInfo.isMacintosh()) {
            // Constructing a new Font, rather than deriving one, is what drops the UIResource type
            // here.
            result = new Font(resFont.getName(), resFont.getStyle(), resFont.getSize());
        } else {
            // deriveFont yields a plain Font rather than a FontUIResource. Swing look-and-feel
            // updates replace only fonts that are null or UIResource instances, so a plain Font
            // stays on components across a look-and-feel change. The assert below holds every
            // branch to this.
            result = resFont.deriveFont(resFont.getStyle());
        }
        assert (result != null) && !(result instanceof FontUIResource) :
                "Resultant font should not be null and should not be a FontUIResource: " + result;
        return result;
    }

    public static FontUIResource getWindowsSystemFontUIResource() {
        if (!PlatformInfo.isWindows()) {
            throw new IllegalStateException("This method should only be called on Windows");
        }
        final FontUIResource font;
        if (LanguageUtils.isJapanese()) {
            font = getWindowsJapaneseDefaultFont();
        } else {
            font = (FontUIResource)UIManager.getFont("OptionPane.font");
        }
        assert (font != null) : "Font should never be null";
        return font;
    }

    private static FontUIResource getWindowsJapaneseDefaultFont() {
        assert PlatformInfo.isWindows() : "Should only be invoked on Windows";
        assert LanguageUtils.isJapanese() : "Should only be invoked in Japanese";

        // for japanese, need to use MS UI Gothic; an 11 point menu font becomes 12 points
        Font def = UIManager.getFont("Menu.font");
        // Only exactly 11 points is bumped: 11 becomes 12, while 10 stays 10 and 13 stays 13.
        int size = def.getSize() == 11 ? 12 : def.getSize();
        return new FontUIResource("MS UI Gothic", def.getStyle(), size);
    }

    public static List<String> getFontStyles() {
        return Arrays.asList(new String[]{
                    MJUtilities.intlString("font.style.plain"),
                    MJUtilities.intlString("font.style.bold"),
                    MJUtilities.intlString("font.style.italic"),
                    MJUtilities.intlString("font.style.bolditalic")
                });
    }

    /**
     * Converts a font's integer style to a localized style String.
     *
     * @param font
     * @return String value of <code>font</code>'s style
     * @throws IllegalArgumentException Case: font is null
     */
    public static String styleToString(final Font font) {
        String style;

        if (font == null) {
            throw new IllegalArgumentException("'font' cannot be null");
        }

        if (font.getStyle() == Font.PLAIN) {
            style = MJUtilities.intlString("font.style.plain");
        } else if (font.getStyle() == Font.ITALIC) {
            style = MJUtilities.intlString("font.style.italic");
        } else if (font.getStyle() == Font.BOLD) {
            style = MJUtilities.intlString("font.style.bold");
        } else {
            // Any style other than the three single values, including BOLD|ITALIC, maps to
            // bold-italic.
            style = MJUtilities.intlString("font.style.bolditalic");
        } // end if-else

        return style;
    } // end styleToString

    /**
     * Converts a String style to an integer from Font class. This is inverse of
     * <code>styleToString(Font)</code>.
     *
     * @param style String representation of a font style
     * @return integer representation of the given String style
     * @see #styleToString(Font font)
     */
    public static int stringToStyle(
            final String style) {

        int result;

        // Comparing from the localized constant keeps a null style from throwing. Null and
        // unrecognized strings both fall through to PLAIN.
        if (MJUtilities.intlString("font.style.italic").equals(style)) {
            result = Font.ITALIC;
        } else if (MJUtilities.intlString("font.style.bold").equals(style)) {
            result = Font.BOLD;
        } else if (MJUtilities.intlString("font.style.bolditalic").equals(style)) {
            result = Font.BOLD | Font.ITALIC;
        } else {
            result = Font.PLAIN;

        } // end if-else
        return result;

    } // end stringToStyle

    /**
     * Return an unmodifiable list of locally-installed font family names,
     * excluding fonts listed in the bad-fonts file and fonts that fail
     * {@link #validateFont(Font)}.
     *
     * @return list of fonts installed locally
     */
    public static List<String> getFontNames(

    ) {
        // The wrapper is read-only, but it wraps the cached array. getFontList returns that same
        // array, so a caller writing into it changes what every later call returns.
        return Collections.unmodifiableList(Arrays.asList(getFontList()));

    } // end getFontNames

    /**
     * Return array of locally-installed font family names, excluding fonts
     * listed in the bad-fonts file and fonts that fail
     * {@link #validateFont(Font)}. The array is computed once and cached.
     *
     * @return list of fonts installed locally
     */
    public static synchronized String[] getFontList(

    ) {

        /* If we haven't previously generated and saved an array of local
         * fonts, create one. Otherwise, just return the one we already have. */
        if (sFontListFull == null) {
            // Each line of the skip file must be an exact family name. A missing file means
            // nothing is skipped, and a read failure is logged and also means nothing is skipped.
            List skipFonts = Collections.emptyList();
            try {
                if (SKIP_FONTS_FILE.exists()) {
                    skipFonts = org.apache.commons.io.FileUtils.readLines(SKIP_FONTS_FILE);
                }
            } catch (IOException ex) {
                Log.logException(ex);
            }

            List<String> validFonts = new ArrayList<String>(sFonts.size());

            /* Iterate over the list and skip any invalid fonts. If the font
             * is valid, add it to the pre-constructed array list. */
            for (String font : sFonts) {
                // The size does not matter here. The font exists only so validateFont can check
                // its family name and glyph coverage.
                if (((font != null) && !font.isEmpty() && !skipFonts.contains(font) && validateFont(new Font(font, Font.PLAIN, 10)))) {
                    validFonts.add(font);
                } // end if
            } // end for

            // The list is built once under the class lock. Later edits to the skip file are not
            // picked up after this point.
            sFontListFull = validFonts.toArray(new String[validFonts.size()]);
        } // end if

        return sFontListFull;

    } // end getFontList

    /**
     * Maps a logical Java font name to the platform font name.
     *
     * @param name logical font name
     * @return the platform font name, or <code>name</code> if there is no mapping
     */
    public static String getOSFontName(final String name) {

        String result = translatePureJavaToOS(name);
        if (result != null) {
            // perform unicode substitution
            result = escapesToUnicode(result);
        } else {
            // the lookup failed, so return the same name requested
            result = name;
        }

        return result;
    }

    /**
     * @param fontName name of the font to lookup the encoding for; if it is
     * not a logical font name then the default font encoding for
     * the current platform is returned
     * @return String encoding (e.g. "ANSI_CHARSET") for the named font, or
     * null when not running on Windows
     */
    public static synchronized String getOSFontEncoding(String fontName) {
        String encoding = null;

        // This returns before fontName is used, so null is tolerated only off Windows. On Windows
        // a null fontName throws NullPointerException.
        if (!PlatformInfo.isWindows()) {
            return encoding;
        }

        // creates arrays
        if (sDefaultFontNames == null) {
            initFontValues();
        }

        // search for name in FONT_NAMES
        for (int i = 0; i < FONT_NAMES.length; i++) {
            if (fontName.equalsIgnoreCase(FONT_NAMES[i])) {
                encoding = sDefaultFontEncodings[i];
                break;
            }
        }
        // fall back to the encoding of the first (dialog) font
        if (encoding == null) {
            encoding = sDefaultFontEncodings[0];
        }

        return encoding;
    }

    private static synchronized String translatePureJavaToOS(final String fontName) {
        String result = null;

        // creates arrays
        if (sDefaultFontNames == null) {
            initFontValues();
        }

        // search for name in FONT_NAMES
        for (int i = 0; i < FONT_NAMES.length; i++) {
            if (fontName.equalsIgnoreCase(FONT_NAMES[i])) {
                result = sDefaultFontNames[i];
                break;
            }
        }
        return result;
    }

    /**
     * Call this in any font operation that needs to access the platform-specific
     * font arrays to avoid potential NullPointerExceptions.
     */
    private static synchronized void initFontValues() {
        // set platform specific font names
        if (PlatformInfo.isWindows()) {
            if (LanguageUtils.isJapanese()) {
                sDefaultFontNames = FONT_NAMES_WIN_JAPANESE;
                sDefaultFontEncodings = FONT_ENCODINGS_JAPANESE;
            } else {
                sDefaultFontNames = FONT_NAMES_WIN_ENGLISH;
                sDefaultFontEncodings = FONT_ENCODINGS_ENGLISH;
            }
        }
        // These checks are not exclusive: if several report true, the last match wins. Only the
        // Windows branch sets encodings. getOSFontEncoding returns before reading them on other
        // platforms.
        if (PlatformInfo.isLinux()) {
            sDefaultFontNames = FONT_NAMES_GLNX;
        }
        if (PlatformInfo.isSolaris()) {
            sDefaultFontNames = FONT_NAMES_SOL2;
        }
        if (PlatformInfo.isHpVM()) {
            sDefaultFontNames = FONT_NAMES_HPUX;
        }
        if (PlatformInfo.isMacintosh()) {
            sDefaultFontNames = FONT_NAMES_MAC;
        }
        // A platform that none of the checks recognize gets the helvetica/courier/times set.
        if (sDefaultFontNames == null) {
            sDefaultFontNames = FONT_NAMES_SOL2;
        }
    }

    /**
     * Replace literal backslash-u escapes (a backslash, 'u' and four hex
     * digits) in the string with their unicode equivalents.
     *
     * @param value string to map escape strings in
     * @return string possibly containing unicode characters
     */
    private static String escapesToUnicode(String value) {
        StringBuilder sb = new StringBuilder(64);
        int c;
        if (value == null) {
            value = translatePureJavaToOS(FONT_NAMES[0]);
        }
        EscapeHandler reader = new EscapeHandler(new StringReader(value));
        try {
            c = reader.read();
            while (c != -1) {
                sb.append((char)c);
                c = reader.read();
            }
        } catch (IOException ioe) {
        }
        return sb.toString();
    }

    /** Inner class utilized in escapesToUnicode(). */
    private static class EscapeHandler extends FilterReader {
        /**
         * constructor
         * @param in reader to get data from
         */
        EscapeHandler(StringReader in) {
            super(in);
        }
        /**
         * read one character from the stream
         * @return character value
         * @throws IOException
         */
        @Override
        public int read() throws IOException {
            int i = 0, c = in.read();
            // holds the hex-string
            StringBuilder hexString = new StringBuilder();

            if (c == '\\') { // escape character?
                // set mark in case "u" is not next character
                in.mark(1);
                c = in.read();
                if (c == 'u') { // unicode escape?
                    // convert next four chars to hex value
                    for (i = 0; i < 4; i++) { // get four characters
                        // Exactly four characters are consumed. Past the end of input, read()
                        // returns -1, which casts to a non-hex char, so a short escape fails
                        // parsing. escapesToUnicode swallows that IOException and returns only
                        // what it had built so far.
                        char hexChar = (char)in.read();
                        hexString.append(hexChar);
                    }
                    try {
                        // For example, the hex digits "00e9" give 233, the code of 'é'.
                        c = Integer.valueOf(hexString.toString(), 16);
                    } catch (NumberFormatException e) {
                        throw new IOException("Bad Unicode escape");
                    }
                } else {
                    // have to reset because we found something other than a 'u' after
                    // the escape; return the escape character itself
                    in.reset();
                    c = '\\';
                }
            }
            return c;
        }
        /**
         * read a block of data
         * @param cbuf buffer to place data
         * @param off offset
         * @param len read length
         * @return actual data length read, or -1 at end of input
         * @throws IOException
         */
        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            // This copies raw characters with no escape translation. Only the single-character
            // read() converts escapes, and escapesToUnicode uses only that.
            int ret = 0;
            for (int i = off; i < off + len; i++) {
                int character = this.in.read();
                // did we run out of characters to give?
                if (character == -1) {
                    return (ret == 0) ? -1 : ret;
                }
                cbuf[i] = (char)character;
                ret++;
            }
            return ret;
        }
        /**
         * skip a number of characters
         * @param n number of characters
         * @return actual number of characters skipped
         * @throws IOException
         */
        @Override
        public long skip(long n) throws IOException {
            // just read the required number of characters and drop them
            char[] cbuf = new char[(int)n];
            // Reader.read(char[]) delegates to the overridden block read, so skipping also
            // bypasses escape handling. n is cast to int, so the skip count must fit in an int.
            return Math.max(this.read(cbuf), 0);
        }
    }

    /**
     * Checks to make sure a font rendering is okay. The font must be one of the
     * available font families and must be able to display the characters
     * 'a', 'z', 'A', 'Z', '0' and '1'.
     *
     * @param candidate
     * @return true if <code>candidate</code> renders okay, false if it has
     * rendering problems.
     */
    public static boolean validateFont(
            final Font candidate) {

        // Test the most common characters for rendering issues and return the resultant state
        return sFonts.contains(candidate.getName()) && candidate.canDisplay('a') && candidate.canDisplay('z')
                && candidate.canDisplay('A') && candidate.canDisplay('Z') && candidate.canDisplay('0')
                && candidate.canDisplay('1');

    } // end validateFont

    /**
     * Given an item string, shorten it to fit in the specified width using the
     * indicated metrics. If it does not fit, it is truncated and an ellipsis is
     * appended.
     *
     * @param item
     * @param metrics
     * @param maxWidth
     * @return shortened string
     * @see #getFitCount(char[], FontMetrics, int)
     */
    public static String shortenString(
            final String item,
            final FontMetrics metrics,
            final int maxWidth) {

        // A string that already fits is returned unchanged, with no ellipsis.
        final int stringWidth = metrics.stringWidth(item);
        String shorterItem;

        // Can the item string be used directly without any truncation?
        if (stringWidth <= maxWidth) {
            shorterItem = item;
        } else {
            // See what fits, then truncate a bit so that the ellipses will
            // fit in.
            int length = item.length();
            char[] itemChars = new char[length];

            item.getChars(0, length, itemChars, 0);
            // A fit count of 0 yields just "...". getFitCount measures these same characters, so
            // the cut index always lies within the string.
            shorterItem = item.substring(0, getFitCount(itemChars, metrics, maxWidth));

            shorterItem += "...";
        } // end if-else
        return shorterItem;

    } // end shortenString

    /**
     * Determine how much of an array of characters fits in an indicated width
     * given the supplied font metrics.
     *
     * @param chars
     * @param metrics
     * @param maxWidth
     * @return number of {@code chars} that will fit in {@code maxWidth}.
     */
    public static int getFitCount(
            final char[] chars,
            final FontMetrics metrics,
            final int maxWidth) {

        int length = chars.length;
        int fitCount = length;
        int charsWidth = metrics.charsWidth(chars, 0, length);

        // Is there anything to do?
        if (charsWidth > maxWidth) {
            // Room is reserved for "... " with a trailing space, slightly more than the "..." that
            // shortenString appends. For example, maxWidth 100 and an ellipsis width of 16 give a
            // target of 84.
            int targetWidth = maxWidth - metrics.stringWidth("... ");

            // Continue stripping 1 character at a time until the string
            // fits with room left for an ellipsis.
            for (; (charsWidth > targetWidth && fitCount > 0); ) {
                // Characters are stripped from the end one at a time, remeasuring each prefix. The
                // loop stops at 0, so when maxWidth is narrower than the ellipsis the count
                // becomes 0.
                fitCount--;
                charsWidth = metrics.charsWidth(chars, 0, fitCount);
            } // end for
        } // end if

        return fitCount;

    } // end getFitCount
} // end class FontUtils
