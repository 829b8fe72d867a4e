/*
 * Reads characters from a string and turns a backslash, the letter u and four hex digits into the
 * single character they encode, so a backslash, u, then 0041 reads as 'A' (65). Only the
 * single-character read decodes these escapes; the bulk read and skip pass characters through
 * unchanged.
 */
package com.mathworks.mwswing;

import java.io.FilterReader;
import java.io.IOException;
import java.io.StringReader;

// package private
class EscapeHandler
        extends FilterReader
{
    private int backslashParity = 1;

    EscapeHandler(StringReader reader)
    {
        super(reader);
    }

    public int read() throws IOException
    {
        backslashParity = 1;
        int c;

        c = in.read();

        if (c == (int) '\\')
        {
            backslashParity *= -1;
            if (backslashParity == 1) //means we literally interpret this backslash.
            {
                return c;
            } else
            {
                // The mark lets a character other than u be pushed back, so the backslash alone is
                // returned now and that character on the next read.
                in.mark(1);
                if (in.read() == (int) 'u') {
                    StringBuffer hexDigits = new StringBuffer();
                    // End of input inside the four digits gives -1, which as a char is not a hex
                    // digit, so parsing fails with the IOException below.
                    hexDigits.append((char) (in.read()));
                    hexDigits.append((char) (in.read()));
                    hexDigits.append((char) (in.read()));
                    hexDigits.append((char) (in.read()));
                    String hex = hexDigits.toString();
                    try {
                        return (Integer.valueOf(hex, 16).intValue());
                    }
                    catch (NumberFormatException nfe) {
                        throw new IOException("Bad Unicode escape");
                    }
                } else {
                    in.reset();
                    return c;
                }
            }
        } else
        {
            return c;
        }
    }

    /**
     * Copies characters unchanged, with no escape handling. Returns the number copied, or -1 at
     * end of input.
     */
    public int read(char[] chararray, int offset, int len) throws IOException
    {
        int count = 0;
        int c;
        for (int i = offset; i < offset + len; i++) {
            c = in.read();

            if (c == -1) {
                return (count == 0) ? -1 : count;
            } else {
                chararray[i] = (char) c;
                count++;
            }
        }// end for(i)
        return count;
    }

    public long skip(long n) throws IOException
    {
        // Skipping goes through the bulk read, so escapes count as their raw characters; -1 at end
        // of input becomes 0.
        int howManyWeDid = read(new char[(int) n]);
        return ((long) (Math.max(howManyWeDid, 0)));
    }
}
