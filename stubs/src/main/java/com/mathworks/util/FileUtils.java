// Stand-in for the maker's file library: the per-user preferences folder and plain file tests,
// done with java.io and java.nio.
package com.mathworks.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

/**
 * File helpers: the preferences folder, existence tests, reading a text file and DOS-style
 * wildcard matching.
 */
public final class FileUtils {

    /** Folder under the user's home that holds the preferences files. */
    private static final String PREFERENCES_FOLDER = ".mwswing";

    private FileUtils() { }

    /**
     * Returns the per-user preferences folder, created when missing, with no trailing separator;
     * null when it cannot be created.
     */
    public static String getPreferencesDirectory() {
        File dir = new File(System.getProperty("user.home"), PREFERENCES_FOLDER);
        dir.mkdirs();
        return dir.isDirectory() ? dir.getPath() : null;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean fileExists(File file) {
        return file.exists();
    }

    /**
     * Returns the whole text of the file in the platform encoding.
     *
     * @throws UncheckedIOException if the file cannot be read
     */
    public static String getFileContents(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Whether the file's name matches a DOS-style pattern, where '*' stands for any run of
     * characters and '?' for one character. Case is ignored, as on DOS.
     */
    public static boolean matchesDirStylePattern(File file, String pattern) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*' || c == '?') {
                regex.append(Pattern.quote(literal.toString())).append(c == '*' ? ".*" : ".");
                literal.setLength(0);
            } else {
                literal.append(c);
            }
        }
        regex.append(Pattern.quote(literal.toString()));
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
                .matcher(file.getName()).matches();
    }
}
