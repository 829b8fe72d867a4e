package com.mathworks.mwswing.datatransfer;

import com.mathworks.mwswing.MJUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
* Utility methods for translating Java AttribtuedCharacterIterator objects into RTF blocks.
*
*/

public class RTFStringUtils {
    /**
     * Get a java.awt.Transferable from an RTF formated string.
     * If the RTF string passed in is malformed, the resulting formatting on a drop
     * from this Transferable to a drop target is undefined.
     *
     * @param rtfString - An RTF formatted String
     */
    public static Transferable getTransferable(String rtfString) {
        // getBytes uses the platform default charset. A "text/rtf" flavor with no class parameter
        // has InputStream as its representation, which this stream matches. The stream is consumed
        // by its first reader.
        return new MJTransferable(new ByteArrayInputStream(rtfString.getBytes()), MJDataFlavor.RTF_FLAVOR);
    }

    /**
     * Takes an array of AttributedCharacterIterators and translate them into an RTF string.
     * Occurances of '{', '}' and '\' in the character strings are escaped so they don't mess
     * up the iterpolation of the RTF format.
     *
     * @param chars AttributedCharacterIterator
     * @return The RTF string.
     */
    public static String convertCharsToRTF(AttributedCharacterIterator[] chars) {
        // Covers everything from column 0 of the first row to the end index of the last iterator.
        // An empty array throws ArrayIndexOutOfBoundsException.
        return convertCharsToRTF(chars, 0, chars[chars.length-1].getEndIndex(), chars.length);
    }

    /**
     * Takes an array of AttributedCharacterIterators and translate them into an RTF string.
     * Occurances of '{', '}' and '\' in the character strings are escaped so they don't mess
     * up the iterpolation of the RTF format.
     *
     * @param chars - AttributedCharacterIterator
     * @return The RTF string.
     */
    public static String convertCharsToRTF(AttributedCharacterIterator[] chars, int startCol, int endCol, int numLines) {
        // There are two passes: the first collects distinct fonts and colors for the RTF tables,
        // and the second writes the text that refers to them.
        char c;
        int charIndex = 0;

        //Color and Font are valid attributtes for the text style
        Set colors = new HashSet();
        Set fonts = new HashSet();

        // Only checked when assertions are enabled.
        assert numLines <= chars.length;

        //Sets of the used attributes
        for (int row = 0; row < numLines;row++){
            c = chars[row].first();
            while(c != CharacterIterator.DONE) {
                charIndex = chars[row].getIndex();
                int runLength = chars[row].getRunLimit()-charIndex;

                // Forces at least one step, so the loop always advances past the current
                // character.
                if (runLength < 1 ) {
                    runLength = 1;
                }

                // Sets keep each equal color or font only once, so each gets a single table entry.
                colors.add(chars[row].getAttribute(TextAttribute.FOREGROUND));
                fonts.add(chars[row].getAttribute(TextAttribute.FONT));

                for (int k = 0; k != runLength;k++){
                    c = chars[row].next();
                }
            }
        }

        StringBuffer rtfString = new StringBuffer("{\\rtf1\\ansi{\\fonttbl");

        //Write the fonts for the table
        Iterator iFont = fonts.iterator();
        String curTag;
        int fontCount = 0;
        Map fontMap = new HashMap();
        while (iFont.hasNext()) {
            Font curFont = (Font) iFont.next();
            curTag = "";
            // The font tag depends on the default locale's language, so the output differs between
            // Japanese and other locales.
            if (Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage()))
                curTag += "\\fnil\\fcharset128 ";
            else
                curTag += " ";
            curTag += MJUtilities.getOSFontName(curFont.getName());
            // Font numbers start at \f0 and follow HashSet iteration order, which is unspecified.
            // fontMap keeps the text references consistent with the table.
            String tag = "\\f" + (fontCount++);
            rtfString.append("{" + tag + curTag +";}");
            fontMap.put(curFont, tag);
        }

        //Write the color table
        rtfString.append("}{\\colortbl;");
        Iterator iColor = colors.iterator();
        // The table starts with an empty entry (";"), so real colors start at \cf1.
        int colorCount = 1; // 1 based
        Map colorMap = new HashMap();
        while (iColor.hasNext()) {
            Color curColor = (Color) iColor.next();
            String tag = "\\cf" + (colorCount++);
            rtfString.append("\\red" + curColor.getRed() +
                             "\\green" + curColor.getGreen() +
                             "\\blue" + curColor.getBlue() + ";");
            colorMap.put(curColor, tag);
        }

        rtfString.append("}");

        //Write the text
        for (int row=0;row<numLines;row++){
            c = chars[row].first();
            rtfString.append("\\pard\\plain ");
            int col=0;
            while(c != CharacterIterator.DONE) {
                rtfString.append("{");

                charIndex = chars[row].getIndex();
                int runLength = chars[row].getRunLimit()-charIndex;

                if (runLength < 1) {
                    runLength = 1;
                }

                Color color =  (Color) chars[row].getAttribute(TextAttribute.FOREGROUND);
                Font font = (Font) chars[row].getAttribute(TextAttribute.FONT);

                // RTF \fs is in half-points, so a 12 point font is written as \fs24.
                rtfString.append("\\fs" + (font.getSize() * 2) + " ");

                if (font.isBold())
                    rtfString.append("\\b");
                if (font.isItalic())
                    rtfString.append("\\i");

                // The same font and color objects as the first pass are looked up, so each run
                // gets the tags assigned in the tables.
                rtfString.append(fontMap.get(font));
                rtfString.append(colorMap.get(color));
                rtfString.append(" ");

                // startCol trims only the first row and endCol only the last; a single row uses
                // both. For example, with 3 rows, startCol 4 and endCol 2, the output is row 0
                // from column 4, all of row 1, then columns 0 and 1 of row 2. The run's brace
                // group is still written when all its characters are skipped.
                for (int k = 0; k != runLength;k++){
                    if (row == 0){
                        if (row == numLines-1) {
                            if  (col >= startCol && col < endCol )
                                addChar(rtfString, c);
                        } else {
                            if  (col >= startCol)
                                addChar(rtfString, c);
                        }
                    } else if (row == numLines-1) {
                        if  (col < endCol)
                            addChar(rtfString, c);
                    }else{
                        addChar(rtfString, c);
                    }
                    c = chars[row].next();
                    col++;
                }

                rtfString.append("}");
            }

            // Each row becomes its own RTF paragraph.
            rtfString.append("\\par ");
        }

        rtfString.append("}");
        return rtfString.toString();
    }

    /**
     * Escape occurances of '{', '}' and '\'.  The escape '\' is the one provided for doing this by RTF
     *
     * @param stringBuffer
     * @param c Character being added to the string
     */
    private static void addChar(StringBuffer stringBuffer, char c) {

        // characters outside ASCII are written as signed 16-bit unicode control words with a '?' fallback
        if (c > 127) {
            stringBuffer.append("\\u" + (short) c + "?");
            return;
        }

        // if we have a bracket character add escape
        // or escape character add escape
        if (c == '{' || c == '}' || c == '\\') {
            // RTF treats these three characters as control syntax, so a backslash before each one
            // makes it literal text.
            stringBuffer.append("\\");
        }

        stringBuffer.append(c);
    }
}
