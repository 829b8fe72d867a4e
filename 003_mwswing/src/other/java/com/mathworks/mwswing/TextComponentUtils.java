package com.mathworks.mwswing;

import com.mathworks.util.Log;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Utilities for text components
 *
 */
public class TextComponentUtils
{
    /**
     * An identifier must start with an ASCII letter, so candidates such as "2abc" or "_x" are
     * rejected.
     */
    private static final String MATLAB_IDENTIFIER_REGEXP = "[A-Za-z][A-Za-z0-9_]*";
    
    private TextComponentUtils()
    {
    }

    /**
     * Looks for a MATLAB identifier at the caret
     * <p>
     * Returns the identifier String or null if no identifier is found.
     */
    public static String getIdentifierAtCaret(JTextComponent text)
    {
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null");
        }
        return getIdentifierAt(text, text.getCaretPosition());
    }

    /**
     * Looks for what we expect might be a MATLAB function at the caret 
     * <p>
     * This function returns the MATLAB identifier right where the caret is or the most obvious word
     * before the caret if the whitespace before the caret indicates that the caret is between words.  
     * <p>
     * Returns the identifier String or null if no identifier is found.
     */
    public static String getFunctionAtCaret(JTextComponent text)
    {
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null");
        }
        return getFunctionAt(text, text.getCaretPosition());
    }

    /**
     * Looks for what we expect might be a MATLAB function at or before position `pos`.
     * <p>
     * This function returns the MATLAB identifier right where the position is or the most obvious word
     * before `pos` if the whitespace before `pos` indicates that the position is between words.  
     * <p>
     * Returns the identifier String or null if no identifier is found.
     */
    public static String getFunctionAt(final JTextComponent text, final int pos)
    {
        try {
            String functionName = null;

            // At position 0, or on an identifier character, the identifier at pos is taken
            // directly.
            if ((pos == 0) || (pos < text.getDocument().getLength() && isIdentifierChar(text.getText(pos, 1).charAt(0)))) {
                functionName = getIdentifierAt(text, pos);
            }
            else {
                // Otherwise whitespace and '(' are skipped backwards. For example, in "plot ("
                // with pos 6, the scan stops on 't' at index 3 and getIdentifierAt(4) returns
                // "plot". If only skipped characters precede pos, the result is null.
                for (int i = pos - 1; i >= 0; i--) {
                    char ch = text.getText(i, 1).charAt(0);
                    if (!Character.isWhitespace(ch) && (ch != '(')) {
                        functionName = getIdentifierAt(text, i + 1);
                        break;
                    }
                }
            }

            return functionName;
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }

        return null;
    }

    /**
     * Looks for a MATLAB identifier at or surrounding `pos`
     * <p>
     * Returns the identifier String or null if no identifier is found.
     */
    public static String getIdentifierAt(JTextComponent text, int pos)
    {
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null");
        }
        
        try {
            // The range is widened left and right over letters, digits and '_'. For example, in
            // "foo_bar1" with pos 3 this gives left 0 and right 8.
            int left = pos;
            for (int i = pos - 1; i >= 0; i--) {
                char ch = text.getText(i, 1).charAt(0);
                if (isIdentifierChar(ch)) {
                    left = i;
                }
                else {
                    break;
                }
            }

            int right = pos;
            for (int i = pos; i < text.getDocument().getLength(); i++) {
                char ch = text.getText(i, 1).charAt(0);
                if (isIdentifierChar(ch)) {
                    right = i + 1;
                }
                else {
                    break;
                }
            }

            String identifier = text.getText(left, right - left).trim();
            // isIdentifierChar also accepts non-ASCII letters and leading digits, so the regex
            // decides. An empty range gives null.
            if ((identifier.length() > 0) && (identifier.matches(MATLAB_IDENTIFIER_REGEXP))) {
                return identifier;
            }
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }

        return null;
    }

    private static boolean isIdentifierChar(char ch)
    {
        return Character.isLetterOrDigit(ch) || ch == '_';
    }
}
