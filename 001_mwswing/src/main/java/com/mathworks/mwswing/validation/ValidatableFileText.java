package com.mathworks.mwswing.validation;

import java.io.File;

/**
 * A {@link Validatable} implementation for use with {@link ValidatableTextField}s 
 * that require validation of paths.
 */
public class ValidatableFileText implements Validatable {
    /** The most recently validated file or directory. */
    private File fFile = new File("");

    /** What {@link Validity} should be returned when when the specified path is blank? */
    private Validity fValidityWhenBlank;

    /** May an existing path resolve to a directory? */
    private final boolean fShouldDirectoryBeValid;

    /** May an existing path resolve to a file? */
    private final boolean fShouldFileBeValid;


    /**
     * @return true iff an existing path that resolves to a directory is valid.
     */
    public boolean shouldDirectoryBeValid() {
        return fShouldDirectoryBeValid;
    }

    /**
     * @return true iff an existing path that resolves to a file is valid.
     */
    public boolean shouldFileBeValid() {
        return fShouldFileBeValid;
    }

    /**
     * Constructor which takes boolean values that indicate whether
     * existing directories and existing files are accepted.
     * <p/>
     * For example, if <code>shouldDirectoryBeValid==false</code>, then
     * all existing directories will return
     * <code>Validity.INVALID</code>.
     *
     * @param shouldDirectoryBeValid are directories valid?
     * @param shouldFileBeValid      are files valid?
     * @param validityWhenBlank      the Validity associated with an empty specified
     *                               path.
     */
    public ValidatableFileText(boolean shouldDirectoryBeValid,
                               boolean shouldFileBeValid,
                               Validity validityWhenBlank) {
        // validityWhenBlank is stored as given, null included.
        fValidityWhenBlank = validityWhenBlank;
        fShouldDirectoryBeValid = shouldDirectoryBeValid;
        fShouldFileBeValid = shouldFileBeValid;
    }

    /**
     * Validate the given text as a file or directory.
     * <p/>
     * If the specified path exists, and does not violate the
     * boolean requirements as detailed in the constructor
     * {@link #shouldDirectoryBeValid} and {@link #shouldFileBeValid},
     * then <code>Validity.VALID</code> is returned.  Otherwise,
     * the result is <code>Validity.INVALID</code>.
     *
     * @param text the text to be checked for validity
     * @return the determined validity of the text
     */
    public Validity validateText(String text) {
        // The result starts valid and is only downgraded. A null text throws NullPointerException
        // from the File constructor below. The last path checked stays in fFile.
        Validity valid = Validity.VALID;

        // Create the file so that we can check the path
        fFile = new File(text);

        // A missing path is invalid regardless of the flags. An existing path that is neither a
        // file nor a directory passes both checks below and stays valid.
        if (!fFile.exists()) {
            valid = Validity.INVALID;
        } else if (!fShouldDirectoryBeValid && fFile.isDirectory() ||
                !fShouldFileBeValid && fFile.isFile()) {
            valid = Validity.INVALID;
        }

        return valid;
    }

    /**
     * @return the <code>Validity</code> object for the blank state
     */
    public Validity getValidityWhenBlank() {
        return fValidityWhenBlank;
    }
}
