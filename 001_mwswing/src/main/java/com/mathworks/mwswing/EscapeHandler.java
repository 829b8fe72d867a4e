package com.mathworks.mwswing;

import java.io.FilterReader;
import java.io.IOException;
import java.io.StringReader;

// package private
class EscapeHandler
        extends FilterReader
{
    private int backslashParity = 1;

    EscapeHandler(StringReader inarg)
    {
        super(inarg);
    }

    public int read() throws IOException
    {
        backslashParity = 1;
        int in1;

        in1 = in.read();

        if (in1 == (int) '\\')
        {
            backslashParity *= -1;
            if (backslashParity == 1) //means we literally interpret this backslash.
            {
                return in1;
            } else
            {
                // The mark lets the character after the backslash be pushed back when it is not
                // 'u', so the next read returns it.
                in.mark(1);
                if ((int) (in.read()) == (int) 'u') {
                    StringBuffer swin = new StringBuffer();
                    swin.append((char) (in.read()));
                    swin.append((char) (in.read()));
                    swin.append((char) (in.read()));
                    swin.append((char) (in.read()));
                    String sin = swin.toString();
                    try {
                        return (Integer.valueOf(sin, 16).intValue());
                    }
                    catch (NumberFormatException nfe) {
                        // Fewer than four hex digits, including running out of input, raise
                        // IOException.
                        throw new IOException("Bad Unicode escape");
                    }
                } else {
                    in.reset();
                    return in1;
                }
            }
        } else
        {
            return in1;
        }
    }

    /**
     * Copies characters unchanged, with no escape handling. Returns the number copied, which is 0
     * at end of input.
     */
    public int read(char[] chararray, int offset, int len) throws IOException
    {
        int numblah = 0;
        int in1;
        for (int X = offset; X < offset + len; X++) {
            in1 = in.read();

            if (in1 == -1) {
                return numblah;
            } else {
                chararray[X] = (char) in1;
                numblah++;
            }
        }// end for(X)
        return numblah;
    }

    public long skip(long n) throws IOException
    {
        // Skipping reads through a temporary buffer of n characters, so n must fit in an int.
        int howManyWeDid = read(new char[(int) n]);
        return ((long) (howManyWeDid));
    }
}
