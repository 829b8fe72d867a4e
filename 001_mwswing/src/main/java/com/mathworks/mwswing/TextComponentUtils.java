/*
 * Finds the MATLAB-style identifier around a position in a JTextComponent's document, optionally
 * taking periods between names, as in "a.b.c". getIdentifierAt scans outward from the position one
 * character at a time, and the caret and function variants reduce to it. getFunctionAt first moves
 * back over whitespace and '(' when the position is not on a name character. A
 * BadLocationException is logged and turns into a null result.
 */
package com.mathworks.mwswing;

import com.mathworks.util.Log;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class TextComponentUtils {
    /**
     * Both patterns require an ASCII letter first. A run such as "9ab", or one containing
     * non-ASCII letters that isIdentifierChar accepts, is therefore rejected at the end of
     * getIdentifierAt.
     */
    private static final String MATLAB_IDENTIFIER_REGEXP = "[A-Za-z][A-Za-z0-9_]*";
    private static final String MATLAB_IDENTIFIERS_WITH_PERIODS_REGEXP = "[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*";
    
    private TextComponentUtils() {
        /* ensure non-instantiability */
    }

    public static String getIdentifierAtCaret(JTextComponent text, boolean periodSignificance) {
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null"); //$NON-NLS-1$
        }
        return getIdentifierAt(text, text.getCaretPosition(), periodSignificance);
    }

    public static String getFunctionAtCaret(JTextComponent text, boolean periodSignificance) {
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null"); //$NON-NLS-1$
        }
        return getFunctionAt(text, text.getCaretPosition(), periodSignificance);
    }

    public static String getFunctionAt(JTextComponent text, int position, boolean periodSignificance) {
        try {
            String function = null;
            int brace = -1;
            // Example: in "foo( " with the position at 5, the end of the document, the scan passes
            // ' ' at 4 and '(' at 3 and stops at 'o' at 2. It sets brace to 3, and
            // getIdentifierAt(3) returns "foo". Position 0 always takes the direct branch.
            if (position != 0 && (position >= text.getDocument().getLength()
                    || !isIdentifierChar(text.getText(position, 1).charAt(0)))) {
                for (int i = position - 1; i >=0; i--) {
                    char r = text.getText(i, 1).charAt(0);
                    if (!Character.isWhitespace(r) && r != '(') {
                        brace = i + 1;
                        break;
                    }
                }
                // brace stays -1 when only whitespace and '(' precede the position, and the result
                // is then null.
                if (brace >= 0) {
                    function = getIdentifierAt(text, brace, periodSignificance);
                }
            }
            else {
                function = getIdentifierAt(text, position, periodSignificance);
            }
            return function;
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        return null;
    }
    
    public static String getIdentifierAt(JTextComponent text, int position, boolean periodSignificance) {
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null"); //$NON-NLS-1$
        }
        try {
            int start = position;
            int pend = position;
            // Shared by both scans: a period is accepted only when the previous character was not one
            boolean periodInLastLoop = false;
            // Example with periods significant, "a.b.c" at position 3: the backward scan takes
            // 'b', accepts the period at 1 and reaches 'a', so start is 0. The forward scan
            // accepts the period at 3 and takes 'c', so pend is 5, giving "a.b.c". Without period
            // significance the result is "b".
            for (int i = position - 1; i >= 0; i--) {
                char r = text.getText(i, 1).charAt(0);
                if (r == '.' && periodSignificance && !periodInLastLoop) {
                    periodInLastLoop = true;
                    continue;
                }
                if (isIdentifierChar(r)) {
                    //continue looking
                    start = i;
                    periodInLastLoop = false;
                } else {
                    //stop looking
                    break;
                }
            }
            for (int i = position; i < text.getDocument().getLength(); i++) {
                char r = text.getText(i, 1).charAt(0);
                if (r == '.' && periodSignificance && !periodInLastLoop) {
                    periodInLastLoop = true;
                    continue;
                }
                if (isIdentifierChar(r)) {
                    //continue looking
                    pend = i + 1;
                    periodInLastLoop = false;                
               } else {
                    //stop looking
                    break;
                }
            }
            String strippedLiteral = text.getText(start, pend - start).trim();
            // Trim initial and final periods
            strippedLiteral = strippedLiteral.replaceAll("^\\.", "");
            strippedLiteral = strippedLiteral.replaceAll("\\.$", "");
            return strippedLiteral.length() > 0 && (strippedLiteral.matches(MATLAB_IDENTIFIER_REGEXP) 
                    || (periodSignificance && strippedLiteral.matches(MATLAB_IDENTIFIERS_WITH_PERIODS_REGEXP))) ? strippedLiteral : null;
        } catch (BadLocationException e) {
            Log.logException(e);
            return null;
        }
    }

    private static boolean isIdentifierChar(char r) {
        return (Character.isLetterOrDigit(r) || r == '_');
    }
}
