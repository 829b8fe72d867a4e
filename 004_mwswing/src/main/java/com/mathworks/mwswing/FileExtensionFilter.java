package com.mathworks.mwswing;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;

public class FileExtensionFilter extends FileFilter implements FilePatternFilter, Serializable {
    /**
     * Supported extensions.
     *
     * @serial
     */
    protected String[] fExtensions;

    /**
     * Description of the filter, e.g. "M-Files" (without the parentheses) for
     * MATLAB files.
     * If {@link #fAcceptPattern}==true, fDescription is usually formed as "{description} ({pattern(s)})".
     * If {@link #fAcceptPattern}==false, fDescription is usually formed as "{description} (*.{extension(s)})".
     * Description format after combining extension(s) and pattern together (without "..."):
     * <ul>
     * <li>Single extension, e.g. "M-Files (*.m)"</li>
     * <li>Multiple extensions, e.g. "Graphics Files (*.hdf, *.fig)"</li>
     * <li>Single pattern, e.g. "Test-Files (*Test*.m)"</li>
     * <li>Multiple patterns, "Test-Files (*Test*.m, *test*.mat, *tst*.fig)"</li>
     * </ul>
     *
     * @serial
     */
    protected String fDescription;
    /**
     * The file extension used by an internal filter that only allows display of
     * files that match that extension.
     */
    private final String fSimpleFilterExtension;
    /**
     * Both '*' and '.' count as illegal, so a value like "*.m" or "tar.gz" fails this check as it
     * stands. Pattern mode strips the leading "*." before testing.
     */
    private static final String ILLEGAL_EXTENSION_CHARS = "|<>\\^=?/[]\";*.";

    /**
     * The getters below hand these same instances to every caller, so state changed through one
     * caller is seen by all.
     */
    private static final FileExtensionFilter sMFileFilter = new FileExtensionFilter(MJUtilities.intlString("filter.MFiles"), "m", true);
    private static final FileExtensionFilter sMatFileFilter = new FileExtensionFilter(MJUtilities.intlString("filter.Mat"), "mat", true);
    private static final FileExtensionFilter sModelFilter = new FileExtensionFilter(MJUtilities.intlString("filter.Mdl"), "mdl", true);
    private static final FileExtensionFilter sFigFileFilter = new FileExtensionFilter(MJUtilities.intlString("filter.Fig"), "fig", true);
    private static final FileExtensionFilter sRptFileFilter = new FileExtensionFilter(MJUtilities.intlString("filter.Rpt"), "rpt", true);
    private static final FileExtensionFilter sDeploymentProjectFilter = new FileExtensionFilter(MJUtilities.intlString("filter.Prj"), "prj", true);
    private static final FileExtensionFilter sProjectFileFilter = new FileExtensionFilter(MJUtilities.intlString("filter.Mlprj"), "mlprj", true);
    private static final FileExtensionFilter sSimscapeFileFilter = new FileExtensionFilter(MJUtilities.intlString("filter.Simscape"), "ssc", true);
    private static final FileExtensionFilter sRTWFilter = new FileExtensionFilter(MJUtilities.intlString("filter.RTW"), new String[]{
                "rtw",
                "tlc",
                "tmf",
                "c",
                "cpp",
                "h",
                "adb",
                "ads",
                "mk"
            }, true);

    /** Extensions of files associated with product installations, e.g. .m and .mdl files. */
    private static final String[] sProductExtensions = initializeProductExtensions();

    private static String[] initializeProductExtensions() {
        // see if the compiler product exists
        String[] ret = {
            "m",
            "ssc",
            "mdl",
            "rtw",
            "tlc",
            "tmf",
            "fig",
            "rpt",
            "mat"
        };
        try {
            // This only probes whether the class can be loaded. Any Throwable, including linkage
            // errors, leaves the list without "prj".
            Class.forName("com.mathworks.toolbox.compiler.NewAction");
            // otherwise, add compiler file extension
            String[] temp = new String[ret.length + 1];
            System.arraycopy(ret, 0, temp, 0, ret.length);
            temp[ret.length] = "prj";
            ret = temp;
        } // end try
        catch (Throwable classNotFound) {
        } // end catch
        return ret;
    }

    /**
     * Must stay below sProductExtensions. Static fields initialize in text order, so placed above
     * it this filter would be built with a null extension array.
     */
    private static final FileExtensionFilter sMatlabProductsFilter = new FileExtensionFilter(MJUtilities.intlString("filter.MATLAB"), sProductExtensions, false);

    /**
     * This stays false for constructors without an acceptPattern argument. The four-argument array
     * constructor sets it after the chained call, so its argument wins.
     */
    private boolean fAcceptPattern = false;

    public FileExtensionFilter(final String description, String extension, final boolean showExtension) {
        this(description, extension, showExtension, false);
    }

    public FileExtensionFilter(String description, final String extension, final boolean showExtension, final boolean acceptPattern) {
        this.fExtensions = new String[]{extension};
        this.fAcceptPattern = acceptPattern;
        if (this.fAcceptPattern) {
            this.fDescription = description;
            if (showExtension) {
                // In pattern mode the value is shown as given, e.g. "Test-Files (*Test*.m)".
                this.fDescription += " (" + extension + ")";
            }
        } else {
            // Without pattern mode the extension is shown as "*.ext", e.g. "M-Files (*.m)".
            this.fDescription = (showExtension) ? (description + " (*." + extension + ")") : description;
        }

        // Examples: ("m", false) gives ".m" and ("*.m", true) gives ".m". ("*Test*.m", true) fails
        // the "*." prefix test, then fails validation on '*', giving "".
        fSimpleFilterExtension = computeSimpleFilterExtension(extension, acceptPattern);
    }

    public FileExtensionFilter(
            final String description,
            final String[] extensions,
            final boolean showExtension) {

        this.fDescription = description;

        if (showExtension) {
            this.fDescription += " (";

            for (int i = 0; i < extensions.length; i++) {
                this.fDescription += ("*." + extensions[i]);

                if (i < (extensions.length - 1)) {
                    this.fDescription += ", ";
                }
            }
            this.fDescription += ")";
        }

        this.fExtensions = extensions;

        // Filters with several extensions always use "", so the chooser's internal filter lets
        // every file through.
        fSimpleFilterExtension = "";
    }

    public FileExtensionFilter(
            final String description,
            final List<String> extensions,
            final boolean showExtension) {
        this(description, extensions.toArray(new String[extensions.size()]), showExtension);
    }

    public FileExtensionFilter(
            final String description,
            final String[] extensions,
            final boolean showExtension,
            final boolean acceptPattern) {
        // This builds the "*.ext" form of the description first. Pattern mode then discards it and
        // rebuilds from the raw patterns without the "*." prefix.
        this(description, extensions, showExtension);
        this.fAcceptPattern = acceptPattern;

        if (this.fAcceptPattern) {
            this.fDescription = description;
            if (showExtension) {
                this.fDescription += " (";

                for (int i = 0; i < extensions.length; i++) {
                    this.fDescription += (extensions[i]);

                    if (i < (extensions.length - 1)) {
                        this.fDescription += ", ";
                    }
                }
                this.fDescription += ")";
            }
        }
    }

    /**
     * Computes the simple filter extension for the given extension or pattern.
     * A pattern of the form "*.ext" yields ".ext"; an extension containing
     * illegal characters yields "" (all files).
     *
     * @param extension
     * @param acceptPattern
     * @return the extension with a leading '.', or ""
     */
    private static String computeSimpleFilterExtension(String extension, final boolean acceptPattern) {
        String result = "";

        if (acceptPattern && extension.startsWith("*.")) {
            // The "*." prefix puts the first dot at index 1, so this is substring(2). "*.mat"
            // gives "mat", while "*.tar.gz" gives "tar.gz", which still holds a '.' and falls back
            // to "".
            String simpleExtension = extension.substring(extension.indexOf('.') + 1);
            if (isValidExtension(simpleExtension)) {
                result = "." + simpleExtension;
            }

            // If invalid, the default is to show all files.
        } else if (isValidExtension(extension)) {
            result = "." + extension;
        } else {
            // If invalid, the default is to show all files.
            result = "";
        }
        return result;
    }

    private static boolean isValidExtension(final String extension) {
        return (StringUtils.indexOfAny(extension, ILLEGAL_EXTENSION_CHARS) == -1);
    }

    /**
     * Get the filename extension that can be used to set a simple internal
     * filter in the file chooser to absolutely prevent, for example, a .doc
     * file from being selected if the extension is .txt.
     *
     * @return Something like ".txt" (always starting with the '.' even if that
     * wasn't passed in at construction time. Return "" if any file
     * extension is acceptable, even if different files with different
     * extensions show in the dropdown.
     */
    public String getSimpleFilterExtension() {
        // Invariant: the value is either "" or starts with '.'. It is written only by
        // computeSimpleFilterExtension and by the multi-extension constructor.
        assert (fSimpleFilterExtension.equals("") || fSimpleFilterExtension.startsWith("."));
        return fSimpleFilterExtension;
    }

    /**
     * Checks whether a file should be accepted or not depending on its
     * extension.
     *
     * @return Whether or not acceptable.
     */
    @Override
    public boolean accept(
            final File file) {

        // Directories are always accepted so the user can navigate into them whatever their
        // extension.
        if (file.isDirectory()) {
            return true;
        } else {
            boolean accept = false;
            String extension = FileExtensionFilter.getExtension(file);

            if (extension != null) {
                for (String fExtension : this.fExtensions) {
                    // The match is exact and case-sensitive. getExtension lowercases, so only
                    // lowercase entries can match: "Data.MAT" matches "mat" but never "MAT".
                    if (extension.equals(fExtension)) {
                        accept = true;

                        break;
                    }
                }
            }
            return accept;
        }
    }

    @Override
    public String getDescription() {
        return this.fDescription;
    }

    /**
     * Return a list of all the filters. If {@link #fAcceptPattern}=true, The pattern does not contain "*." prefix,
     * e.g. pattern could be ".mexw64". Otherwise, the pattern contains "*." prefix, e.g. "*.mexglnxa64".
     */
    public String[] getPatterns() {
        String[] patterns = new String[this.fExtensions.length];

        // In pattern mode the stored entries are already full patterns and are returned unchanged.
        String prefix = (fAcceptPattern) ? "" : "*.";

        for (int i = 0; i < this.fExtensions.length; i++) {
            patterns[i] = prefix + this.fExtensions[i];
        } // end for
        return patterns;
    } // end getPatterns

    // /////////////////////////////////////////////////////////////////////////////////
    //
    // Utilities
    //
    // /////////////////////////////////////////////////////////////////////////////////
    /** Returns the {@code extension} part of the specified {@code file}. */
    static String getExtension(final File file) {
        String ext = null;
        String s = file.getName();
        int i = s.lastIndexOf('.');

        // i > 0 rejects names whose only dot comes first, such as ".cshrc". The upper bound
        // rejects a trailing dot, such as "notes.". Only the text after the last dot counts, so
        // "a.tar.gz" gives "gz".
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }

        return ext;
    } // end getExtension

    public static FileExtensionFilter getMFileFilter() {
        return sMFileFilter;
    }

    public static FileExtensionFilter getSimscapeFileFilter() {
        return sSimscapeFileFilter;
    }

    public static FileExtensionFilter getProjectFilter() {
        return sProjectFileFilter;
    }

    public static FileExtensionFilter getMatlabProductFilter() {
        return sMatlabProductsFilter;
    }

    public static FileExtensionFilter getModelFilter() {
        return sModelFilter;
    }

    public static FileExtensionFilter getRTWFilter() {
        return sRTWFilter;
    }

    public static FileExtensionFilter getMatFileFilter() {
        return sMatFileFilter;
    }

    public static FileExtensionFilter getFigFileFilter() {
        return sFigFileFilter;
    }

    public static FileExtensionFilter getRptFileFilter() {
        return sRptFileFilter;
    }

    public static FileExtensionFilter getDeploymentProjectFilter() {
        return sDeploymentProjectFilter;
    }
}
