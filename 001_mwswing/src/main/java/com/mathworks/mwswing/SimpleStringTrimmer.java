package com.mathworks.mwswing;

import java.awt.FontMetrics;

/**
 * This class is included in JMHTMLRenderer to create (possibly truncated) versions
 * of HTML labels.
 */
public class SimpleStringTrimmer implements StringTrimmer {
	public static final String ELLIPSIS = "...";
	
	public static final int FORWARD = 2;
	public static final int BACKWARD = 1;

	protected int fDirection = BACKWARD;
	/**
	 * For FORWARD, this is how many leading characters are always kept. For BACKWARD, it is the
	 * index where the kept tail begins.
	 */
	protected int fStartIndex = -1; // index from starting direction,
									// -1 means unknown
	protected String fLastFullString;
	protected String fLastShortenedString;
	protected char[] fLastChars;

    /**
     * Creating these instances and the caches written by shortenString are unsynchronized. A
     * shared trimmer must not be used from several threads at once.
     */
    private static SimpleStringTrimmer sEndTrimmer;
    private static SimpleStringTrimmer sBeginningTrimmer;
	/**
	 * Creates an instance that drops characters from the end of the string.
	 */
	public SimpleStringTrimmer() {
	}

	/**
	 * Creates an instance that drops characters from the specified direction
	 * of the string. 
	 * @param direction  BACKWARD means the first part of the string is preserved, FORWARD
	 * 						means the last part of the string is preserved
	 */
	public SimpleStringTrimmer(int direction) {
		fDirection = direction;
	}
	
	/**
	 * Creates an instance that drops characters from the specified direction
	 * of the string, starting the trimming at the specified index.
	 * @param direction BACKWARD means the first part of the string is preserved, FORWARD
	 * 						means the last part of the string is preserved
	 * @param startIndex specifies where to start the trimming
	 */
	public SimpleStringTrimmer(int direction, int startIndex) {
		fDirection = direction;
		fStartIndex = startIndex;
	}
	
	/**
	 * Gets a shared instance of this class that trims from the end 
	 *     ("abcd..." instead of "...xyz").
	 * @return a shared trimmer that trims the string from the end.
	 */
	public static SimpleStringTrimmer getSharedEndTrimmer() {
		if (sEndTrimmer == null) {
		    sEndTrimmer = new SimpleStringTrimmer(BACKWARD);
		}
		return sEndTrimmer;
	}
	
	/**
	 * Gets a shared instance of this class that trims from the beginning.
	 * @return a shared trimmer that trims the string from the beginning.
	 */
	public static SimpleStringTrimmer getSharedBeginningTrimmer() {
		if (sBeginningTrimmer == null) {
		    sBeginningTrimmer = new SimpleStringTrimmer(FORWARD);
		}
		return sBeginningTrimmer;
	}
	
	/**
	 * Gets the desired direction for trimming.
     */
    public int getDirection() {
        return fDirection;
    }

    /**
     * Gets the index at which trimming starts, or -1 if it is unknown.
     */
    public int getStartIndex() {
        return fStartIndex;
    }

    /**
     * Shorten the string so that it's width, when using the provided
     * FontMetrics, will be <= maxWidth.
     *
     * @param str - string to shorten to the maximum width specified
     * @param fontMetrics - font metrics to use for measurement
     * @param maxWidth - maximum desired width of string after shortening
     * @return shortened version of the string to the maximum width desired
     */
    public String shortenString(String str, FontMetrics fontMetrics, int maxWidth) {
    	int fullWidth = fontMetrics.stringWidth(str);
		if (fullWidth <= maxWidth) {
			return str;
		}
		int fullLength = str.length();
		// Compared by identity, not equals, so an equal but distinct string rebuilds the character
		// array.
		if (str != fLastFullString) {
			fLastChars = new char[fullLength];
			str.getChars(0, fullLength, fLastChars, 0);
			fLastShortenedString = null;
		}
		// The text budget excludes "... ". For example, maxWidth 100 with a 12 px ellipsis leaves
		// 88 px.
		int remainingWidth = maxWidth - fontMetrics.stringWidth(ELLIPSIS + " ");
		// compute lengths of front and back segments of the string
		int direction = fDirection;
		int startIndex = fStartIndex;
		int fwdLength = 0;
		int backLength = 0;
		// With no start index, FORWARD trims from index 0 and BACKWARD trims from the last
		// character.
		if (fStartIndex == -1) {
			startIndex = fDirection == FORWARD ? 0 : fullLength - 1;
		} else if (fDirection == FORWARD) {
			fwdLength = fStartIndex;
			int w = fontMetrics.charsWidth(fLastChars, 0, fwdLength);
			// If the fixed leading part alone overflows, the direction flips and that part's width
			// becomes the width to trim.
			if (w > remainingWidth) {
				// OOPS, guess was wrong, start over with backward direction
				direction = BACKWARD;
				fullWidth = w;
				fwdLength = 0;
			} else {
				remainingWidth -= w;
			}
		} else {
			backLength = fullLength - fStartIndex;
			int w = fontMetrics.charsWidth(fLastChars, fStartIndex, backLength);
			if (w > remainingWidth) {
				// OOPS, guess was wrong, start over with forward dir
				direction = FORWARD;
				fullWidth = w;
				backLength = 0;
			} else {
				remainingWidth -= w;
			}
		}
		if (direction == FORWARD) {
    		int newBackLength = fullLength - startIndex;
	    	if (fullWidth > remainingWidth) {
	    		// If the budget is at least half the current width, characters are dropped one at
	    		// a time. Otherwise the kept part grows from zero until it overflows. For a width
	    		// of 300, a budget of 200 drops and a budget of 100 grows.
	    		if (remainingWidth >= fullWidth / 2) {
	    			// try taking more at a time
	    			newBackLength = fullLength - startIndex;
	    			while (fullWidth > remainingWidth && newBackLength > 0) {
	    				startIndex++;
	    				newBackLength--;
	    				fullWidth = fontMetrics.charsWidth(fLastChars, startIndex, newBackLength);
	    			}
	    			
	    		} else {
	    			// take less at a time
	    			newBackLength = 0;
	    			int w = 0;
	    			while (w <= remainingWidth && newBackLength++ < fullLength - startIndex) {
	    				w = fontMetrics.charsWidth(fLastChars, fullLength - newBackLength, newBackLength);
	    			}

	    			// back off one
	    			if (newBackLength > 0) {
	    				// The post-increment loop exits one character past the fit.
	    				newBackLength--;
	    			}
	    		}
	    	}
			
	    	// The cached result is reused only when its length matches the kept parts plus the 3
	    	// ellipsis characters.
	    	if (fLastShortenedString == null || fLastShortenedString.length() != fwdLength + newBackLength + 3) {
		        fLastShortenedString = (fwdLength > 0 ? str.substring(0, fwdLength) : "") + ELLIPSIS + str.substring(fullLength - newBackLength, fullLength);
	    	}
	        return fLastShortenedString;
		} else {
    		int newFwdLength = startIndex + 1;
	    	if (fullWidth > remainingWidth) {
	    		if (remainingWidth >= fullWidth / 2) {
	    			// try taking more at a time
	    			newFwdLength = startIndex + 1;
	    			while (fullWidth > remainingWidth && newFwdLength > 0) {
	    				newFwdLength--;
	    				fullWidth = fontMetrics.charsWidth(fLastChars, 0, newFwdLength);
	    			}
	    			
	    		} else {
	    			// take less at a time
	    			newFwdLength = 0;
	    			int w = 0;
	    			while (w <= remainingWidth && newFwdLength++ < startIndex + 1) {
	    				w = fontMetrics.charsWidth(fLastChars, 0, newFwdLength);
	    			}

	    			// back off one
	    			if (newFwdLength > 0) {
	    				newFwdLength--;
	    			}
	    		}
	    	}
	    	
	    	if (fLastShortenedString == null || fLastShortenedString.length() != newFwdLength + backLength + 3) {
		    	fLastShortenedString = str.substring(0, newFwdLength) + ELLIPSIS;
		        if(backLength > 0) {
		        	fLastShortenedString = fLastShortenedString + str.substring(fullLength - backLength, fullLength);
		        }
	    	}
	       return fLastShortenedString;
		}
    }

}
