/*
 * Builds a tree of SimpleElement nodes from XML-like text read from a Reader. parse first skips
 * the "<?" and "<!" constructs before the first element, then reads one tag at a time with
 * readTag. Each start tag becomes an element that gets its attributes and the text that follows
 * it. Open elements are tracked through currentElement and the elements stack, and parsing ends
 * when the outermost element is closed or is self-closing. Lookahead relies on the Reader's mark
 * and reset, so the Reader passed in must support them.
 */
package com.mathworks.mwswing;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

public class SimpleDOMParser {
    /**
     * Defaults for the three length limits, counted in characters; each can be changed per
     * instance through its setter.
     */
    public static final int DEFAULT_TAG_LENGTH_LIMIT = 1000000;
    public static final int DEFAULT_TEXT_LENGTH_LIMIT = 1000000;
    public static final int DEFAULT_CDATA_LENGTH_LIMIT = 1000000;

    /**
     * Held as int so they can be compared directly with values from Reader.read, which returns -1
     * at end of stream.
     */
    private static final int mCDATA_START[] = new int[] { '<', '!', '[', 'C', 'D', 'A', 'T', 'A', '[' };
    private static final int mCDATA_END[] = new int[] { ']', ']', '>' };

    /**
     * Parallel arrays: sEscape[i] is the escape for sSpecialChar[i]. Both readText and unescape
     * rely on that pairing by index, so reordering one array requires reordering the other.
     */
    private static final char sSpecialChar[] = new char[] { '<', '>', '&', '"' };
    private static final String sEscape[] = new String[] { "&lt;", "&gt;", "&amp;", "&quot;" };

    /**
     * Set by each parse call and read by every helper below.
     */
    private Reader reader;
    /**
     * Holds the ancestors of currentElement, with the outermost at the bottom; currentElement
     * itself is not on the stack.
     */
    private Stack elements;
    /**
     * Null until the first start tag that is not self-closing.
     */
    private SimpleElement currentElement;

    private int tagLengthLimit = DEFAULT_TAG_LENGTH_LIMIT;
    private int textLengthLimit = DEFAULT_TEXT_LENGTH_LIMIT;
    private int dataLengthLimit = DEFAULT_CDATA_LENGTH_LIMIT;

    public SimpleDOMParser() {
        elements = new Stack();
        currentElement = null;
    }

    /**
     * No range check is made; a limit of 0 makes every tag fail with the length error.
     */
    public void setTagLengthLimit(int limit) {
        tagLengthLimit = limit;
    }

    public int getTagLengthLimit() {
        return tagLengthLimit;
    }

    /**
     * No range check is made; with 0, any non-empty plain text fails with the length error.
     */
    public void setTextLengthLimit(int limit) {
        textLengthLimit = limit;
    }

    public int getTextLengthLimit() {
        return textLengthLimit;
    }

    public void setCDATALengthLimit(int limit) {
        dataLengthLimit = limit;
    }

    public int getCDATALengthLimit() {
        return dataLengthLimit;
    }

    /**
     * Returns the outermost element. Each pass of the loop handles one tag: comments are skipped,
     * a close tag must name currentElement and returns to its parent, and any other tag is split
     * into a name and attribute text.
     */
    public SimpleElement parse(Reader reader) throws IOException {
        this.reader = reader;

        skipPrologs();

        while (true) {
            String str = readTag().trim();

            // Check for a comment
            if (str.startsWith("<!--")) {
                continue;
            }
            // Check for a close tag
            else if (str.startsWith("</")) {
                // Strips "</" and ">", so "</item >" yields "item".
                String closeTag = str.substring(2, str.length() - 1).trim();

                if (currentElement == null) {
                    throw new IOException("Got close tag '" + closeTag + "' without open tag.");
                }
                else if (!closeTag.equals(currentElement.getTagName())) {
                    throw new IOException("Expected close tag for '" + currentElement.getTagName() + "' but got '" + closeTag + "'.");
                }

                // First element was closed, done parsing
                if (elements.empty()) {
                    return currentElement;
                }

                // Text is read only right after a start tag, so after a close tag the next readTag
                // must find '<', possibly after whitespace.
                currentElement = (SimpleElement) elements.pop();
            }
            else {
                // Get tag name and attributes
                String tagName, attributes;

                // Whitespace separates the tag name from its attributes.
                int spaceIndex = -1;
                // Only the first whitespace character counts, so "<a x='1'>" gives the tag name
                // "a" and the attribute text "x='1'>".
                for (int i = 0; i < str.length() && spaceIndex < 0; i++) {
                    if (Character.isWhitespace(str.charAt(i))) {
                        spaceIndex = i;
                    }
                }
                if (spaceIndex < 0) {
                    // No attributes
                    if (str.endsWith("/>")) {
                        // For "<br/>" the name is "br", and "/>" is left for the attribute loop,
                        // which then marks the element as closed.
                        tagName = str.substring(1, str.length() - 2);
                        attributes = "/>";
                    }
                    else {
                        // "<a>" gives the name "a" and empty attribute text, so the attribute loop
                        // does not run.
                        tagName = str.substring(1, str.length() - 1);
                        attributes = "";
                    }
                }
                else {
                    tagName = str.substring(1, spaceIndex);
                    attributes = str.substring(spaceIndex + 1);
                }

                // Parse attributes
                SimpleElement newElement = new SimpleElement(tagName);

                boolean endElement = false;
                // Each pass consumes one name=value pair. Example: for x="1"> the name is x and
                // the closing quote is at index 2 of "\"1\">", so the value is 1. What remains is
                // ">", which ends the loop on the next pass.
                while (attributes.length() > 0) {
                    String attr = attributes.trim();
                    // A trailing "/>" marks a self-closing element, which gets no text and never
                    // becomes currentElement.
                    if (attr.equals("/>"))
                    {
                        endElement = true;
                        break;
                    }
                    else if (attr.equals(">")) {
                        break;
                    }

                    int equalIndex = attr.indexOf("=");
                    if (equalIndex < 0) {
                        throw new IOException("Invalid attribute for tag '" + tagName + "'.");
                    }

                    String attrName = attr.substring(0, equalIndex).trim();
                    attr = attr.substring(equalIndex + 1).trim();

                    int valueEndIndex = -1;
                    boolean isQuoted = true;

                    if (attr.startsWith("\"")) {
                        valueEndIndex = attr.indexOf('"', 1);
                    }
                    else if (attr.startsWith("'")) {
                        valueEndIndex = attr.indexOf('\'', 1);
                    }
                    else {
                        // An unquoted value ends at the first space, else at the first '>', else
                        // at the first '/'.
                        isQuoted = false;
                        valueEndIndex = attr.indexOf(' ');
                        if (valueEndIndex < 0) {
                            valueEndIndex = attr.indexOf('>');
                            if (valueEndIndex < 0) {
                                valueEndIndex = attr.indexOf('/');
                            }
                        }
                    }

                    // A quote without its closing partner, or an unquoted value with none of those
                    // delimiters, is rejected.
                    if (valueEndIndex < 0) {
                        throw new IOException("Invalid attribute for tag '" + tagName + "'.");
                    }

                    String attrValue;
                    if (isQuoted) {
                        attrValue = attr.substring(1, valueEndIndex);
                    }
                    else {
                        attrValue = attr.substring(0, valueEndIndex);
                    }

                    newElement.setAttribute(attrName, unescape(attrValue));

                    // Skips past the closing quote, or past the delimiter of an unquoted value.
                    attributes = attr.substring(valueEndIndex + 1);
                }

                // Parse text
                if (!endElement) {
                    // Text is whatever lies between this start tag and the next '<'.
                    newElement.setText(readText());
                }

                // Add this element to the current element since it isn't closed yet
                if (currentElement != null) {
                    // A self-closing child is added here as well, but it does not change
                    // currentElement.
                    currentElement.addChildElement(newElement);
                }

                // If the element wasn't terminated then set this as the current one
                if (!endElement) {
                    if (currentElement != null) {
                        // The parent is saved so that the matching close tag can restore it.
                        elements.push(currentElement);
                    }
                    currentElement = newElement;
                }
                // Element terminated somewhere else or we are only tag, return
                else if (currentElement == null) {
                    // A self-closing outermost element ends parsing at once.
                    return newElement;
                }
            }
        }
    }

    /**
     * Reads one character and rewinds. At end of stream it returns -1 without consuming anything.
     */
    private int peek() throws IOException {
        int c;
        reader.mark(1);
        c = reader.read();
        reader.reset();

        return c;
    }

    /**
     * Fills buf with the next buf.length characters, or -1 past end of stream, then rewinds. The
     * mark limit equals buf.length, so the reset stays valid.
     */
    private void peek(int buf[]) throws IOException {
        reader.mark(buf.length);
        for (int i = 0; i < buf.length; i++) {
            buf[i] = reader.read();
        }
        reader.reset();
    }

    private void skipWhitespace() throws IOException {
        while (Character.isWhitespace((char) peek())) {
            reader.read();
        }
    }

    /**
     * Skips one construct opened by "<?" or "<!" through its matching '>'. It recurses for each
     * nested '<', so an inner "<...>" block does not end the outer one early.
     */
    private void skipProlog() throws IOException {
        int c;

        //<? or <!  2 characters to skip
        reader.skip(2);

        // Read until > while handling nested elements
        while (true) {
            c = peek();
            if (c == '>') {
                reader.read();
                return;
            }

            // Check for nested start tag
            else if (c == '<') {
                // The nested call consumes up to and including its own '>' before the outer scan
                // resumes.
                skipProlog();
                continue;
            }
            else if (c == -1) {
                throw new IOException("Encoundered end-of-file while reading prolog");
            }

            reader.read();
        }
    }

    /**
     * Skips any run of "<?" and "<!" constructs before the first element, including "<!--"
     * comments. Afterwards the next character is the '<' of the root start tag.
     */
    private void skipPrologs() throws IOException {
        int c[];

        while (true) {
            skipWhitespace();

            c = new int[2];
            peek(c);

            if (c[0] != '<') {
                // Any character other than '<' after whitespace, including end of stream, fails
                // here.
                throw new IOException("Expected '<' but got '" + (char) c[0] + "'.");
            }

            if (c[1] == '?' || c[1] == '!') {
                skipProlog();
            }
            else {
                break;
            }
        }
    }

    /**
     * Returns the tag text from '<' through '>' inclusive, such as "<a x='1'>". parse relies on
     * both delimiters being present when it slices out names.
     */
    private String readTag() throws IOException {
        skipWhitespace();

        StringBuffer buffer = new StringBuffer();

        int c = peek();
        if (c != '<') {
            throw new IOException("Expected < but got " + (char) c);
        }

        // Read until > or end of file
        c = reader.read();
        // Stops at '>', at end of stream, or once the buffer has grown past tagLengthLimit
        // characters; the checks below tell those cases apart.
        while (c != '>' && c != -1 && buffer.length() <= tagLengthLimit) {
            buffer.append((char) c);
            c = reader.read();
        }

        if (c == -1) {
            throw new IOException("Encoundered end-of-file while reading tag");
        }
        else if (c != '>') {
            throw new IOException("Tag exceeded parser length limit");
        }

        buffer.append((char) c);
        return buffer.toString();
    }

    /**
     * Reads either one CDATA section or plain text up to the next '<'. After a CDATA section the
     * next character must be a tag, or whitespace before one. Plain text is passed through unescape
     * before it is returned, and CDATA is returned as is.
     */
    private String readText() throws IOException {
        StringBuffer buffer = new StringBuffer();

        // Start reading text
        int buf[] = new int[mCDATA_START.length];
        // Looks ahead nine characters without consuming them, so plain text that does not start a
        // CDATA section is still read from its first character.
        peek(buf);

        // Check if text is CDATA
        if (compareIntArrays(buf, mCDATA_START)) {
            // Skip CDATA start tag
            reader.skip(buf.length);

            // Read until CDATA end tag or end of file
            buf = new int[mCDATA_END.length];
            // The end marker is checked before each character is read, so "]]>" is consumed and
            // never added to the buffer.
            while (true) {
                peek(buf);
                if (compareIntArrays(buf, mCDATA_END)) {
                    reader.skip(buf.length);
                    break;
                }

                // Check for max length errors
                if (buffer.length() >= dataLengthLimit) {
                    throw new IOException("CDATA exceeded parser length limit");
                }

                int c = reader.read();
                if (c == -1) {
                    throw new IOException("Encoundered end-of-file while reading CDATA");
                }

                buffer.append((char) c);
            }
        }
        // Read normal text
        else {
            int c;

            // cCount is how many characters of a possible escape have been matched, with 0 meaning
            // none is in progress. escapeIndex is the escape chosen by the character after '&'.
            int cCount = 0;
            int escapeIndex = -1;
            // rawText keeps the characters exactly as read and is what this branch returns after
            // unescape. buffer holds the collapsed form, and the length limit is checked against
            // it, so "&amp;" counts as one character toward textLengthLimit.
            StringBuffer rawText = new StringBuffer();

            // Read until we reach the beginning of a tag
            while (peek() != '<') {
                // Check for max length errors
                if (buffer.length() >= textLengthLimit) {
                    throw new IOException("Text exceeded parser length limit");
                }

                c = reader.read();
                // Reaching end of stream before the next '<' is an error, because an element's
                // text must be followed by a tag.
                if (c == -1) {
                    throw new IOException("Encoundered end-of-file while reading tag");
                }
                buffer.append((char) c);
                rawText.append((char) c);

                // See if we are reading a escape sequence
                if (cCount == 0) {
                    if (c == '&') {
                        cCount = 1;
                        escapeIndex = -1;
                    }
                }
                // Do we know what escape sequence we are reading
                else if (escapeIndex == -1) {
                    // Search for a matching escape sequence
                    for (int i = 0; i < sEscape.length && escapeIndex == -1; i++) {
                        // The escapes are told apart by their second character, which differs for
                        // each of the four.
                        if (sEscape[i].charAt(1) == c) {
                            escapeIndex = i;
                        }
                    }

                    // No matches, this is not an escape sequence
                    if (escapeIndex == -1) {
                        // Any other character after '&', as in "&x", ends the attempt.
                        cCount = 0;
                    }
                    else {
                        cCount++;
                    }
                }
                else if (sEscape[escapeIndex].charAt(cCount) == c)
                {
                    cCount++;

                    // If we've matched the escape sequence then replace it with the original value
                    if (cCount == sEscape[escapeIndex].length()) {
                        // After "&amp;" the buffer ends with those 5 characters and cCount is 5.
                        // They are removed and replaced by a single '&'.
                        int totalLength = buffer.length();
                        buffer.delete(totalLength - cCount, totalLength);
                        buffer.append(sSpecialChar[escapeIndex]);

                        cCount = 0;
                    }
                }
                else {
                    // A mismatch partway through, as in "&lx", abandons the sequence.
                    cCount = 0;
                }
            }
            return unescape(rawText.toString());
        }

        // Return the buffer minus the start and end tag
        return buffer.toString();
    }

    /**
     * Returns true only for arrays of equal length whose elements are equal in order.
     */
    private boolean compareIntArrays(int array1[], int array2[]) {
        if (array1.length != array2.length) {
            return false;
        }

        for (int i = 0; i < array1.length; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Copies str, replacing "&#N;" decimal and "&#xH;" hexadecimal references with their code
     * points, and the escapes in sEscape (matched case-insensitively) with their characters; any
     * other '&' is kept. Example: in "a&amp;b" the first '&' is at 1, so "a" is copied. "&amp;"
     * then matches and adds '&', and end moves to 6. No further '&' is found, so "b" is appended,
     * giving "a&b".
     */
    private static String unescape(String str) {
        int start = 0;
        int end = str.indexOf('&');

        // A string without '&' is returned unchanged.
        if (end == -1)
            return str;

        StringBuffer buffer = new StringBuffer(str.length());
        // A '&' in the last position ends the loop, and the tail copy below keeps it.
        while (end >= 0 && end < str.length() - 1) {
            buffer.append(str.substring(start, end));
            boolean foundMatch = false;

            if (end < str.length() - 1 && str.charAt(end + 1) == '#') {
                // Try handling &#
                // [\d]+
                int nextend = str.indexOf(";", end);
                // A ';' must follow "&#"; the number text lies between them, and "&#;" leaves it
                // empty.
                if (nextend > end + 1) {
                    // Got a valid &#[xhex];
                    String numberStr = str.substring(end + 2, nextend);
                    if (numberStr.length() > 0) {
                        try {
                            // "&#65;" is read as decimal and "&#x41;" as hexadecimal. Both give 'A'.
                            if (numberStr.length() > 1 && numberStr.startsWith("x")) {
                                // [x0-9a-fA-F]+
                                buffer.appendCodePoint(Integer.parseInt(numberStr.substring(1), 16));
                            } else {
                                buffer.appendCodePoint(Integer.parseInt(numberStr));
                            }
                            foundMatch = true;
                            // Resumes after the ';' and skips the named-escape check below.
                            end = nextend + 1;
                            start = end;
                        } catch (IllegalArgumentException e) {
                            // Not a valid number, so the '&' is handled as unrecognized below.
                        }
                    }
                }
            }
            if (!foundMatch) {
                for (int i = 0; i < sEscape.length && !foundMatch; i++) {
                    // Matching ignores case, so "&LT;" also gives '<'.
                    if (str.regionMatches(true, end, sEscape[i], 0, sEscape[i].length())) {
                        buffer.append(sSpecialChar[i]);
                        end += sEscape[i].length();

                        foundMatch = true;
                    }
                }

                if (!foundMatch) {
                    // An unrecognized '&' is copied as is, and scanning resumes right after it.
                    buffer.append('&');
                    end++;
                }

                start = end;
            }

            end = str.indexOf('&', end);
        }

        // Copies whatever follows the last handled reference.
        if (start < str.length()) {
            buffer.append(str.substring(start, str.length()));
        }

        return buffer.toString();
    }

}
