package com.mathworks.mwswing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A convenience implementation of FileFilter that
 * filters out all files based on any of set of extensions except for
 * directories.
 *
 * @see JFileChooser
 */
public class FileExtensionFilter extends FileFilter implements FilePatternFilter {
    /**
     * Entries are compared by exact equality with the lower-cased text from getExtension, so only
     * lower-case entries can ever match; an entry such as "M" never accepts a file.
     */
    protected String[] fExtensions;
    protected String fDescription;

    /**
     * Shared single-extension filters; with showPattern true their descriptions take the "desc
     * (*.m)" form.
     */
    private static final FileExtensionFilter sMFileFilter
            = new FileExtensionFilter(MJUtilities.intlString("filter.MFiles"), "m", true);
    private static final FileExtensionFilter sMatFileFilter
            = new FileExtensionFilter(MJUtilities.intlString("filter.Mat"), "mat", true);
    private static final FileExtensionFilter sModelFilter
            = new FileExtensionFilter(MJUtilities.intlString("filter.Mdl"), "mdl", true);
    private static final FileExtensionFilter sFigFileFilter
            = new FileExtensionFilter(MJUtilities.intlString("filter.Fig"), "fig", true);
    private static final FileExtensionFilter sRptFileFilter
            = new FileExtensionFilter(MJUtilities.intlString("filter.Rpt"), "rpt", true);
    private static final FileExtensionFilter sDeploymentProjectFilter
            = new FileExtensionFilter(MJUtilities.intlString("filter.Prj"), "prj", true);
    private static final FileExtensionFilter sProjectFileFilter =
            new FileExtensionFilter(MJUtilities.intlString("filter.Mlprj"), "mlprj", true);
    private static final FileExtensionFilter sRTWFilter =
            new FileExtensionFilter(MJUtilities.intlString("filter.RTW"),
                                    new String[]{"rtw", "tlc", "tmf", "c", "cpp", "h","adb","ads"}, false);

    /**
     * Static fields initialize in textual order, so this must stay above sMatlabProductsFilter;
     * below it, that filter would hold a null array and accept would throw on the first file that
     * is not a directory.
     */
    private static final String[] sProductExtensions = initializeProductExtensions();

    private boolean fAcceptPattern = false;

    /**
     * Returns the eight base extensions, plus "prj" as a ninth entry when the compiler class can
     * be loaded.
     */
    private static String[] initializeProductExtensions() {
        String[] extensions = {"m", "mdl", "rtw", "tlc", "tmf", "fig", "rpt", "mat"};
        try {
            // Used only to test whether the class is present; the result is discarded. Any
            // Throwable, including linkage errors, leaves the list at eight entries.
            Class.forName("com.mathworks.toolbox.compiler.NewAction");

            String[] extensionsPlusPrj = new String[extensions.length + 1];
            System.arraycopy(extensions, 0, extensionsPlusPrj, 0, extensions.length);
            extensionsPlusPrj[extensions.length] = "prj";
            extensions = extensionsPlusPrj;
        } catch (Throwable e) {
            // do not add prj extension
        }

        return extensions;
    }

    private static final FileExtensionFilter sMatlabProductsFilter
            = new FileExtensionFilter(MJUtilities.intlString("filter.MATLAB"),
            sProductExtensions, false);

    /**
     * If <code>showPattern</code> is true, appends " (*.'pattern')" to the description.
     */
    public FileExtensionFilter(String description, String pattern, boolean showPattern) {
        this.fDescription = description;
        if (showPattern) {
            this.fDescription = this.fDescription + " (*." + pattern + ")";
        }
        // Even when acceptPattern is set later, the pattern is still matched in accept as a plain
        // extension against the text after the last dot.
        this.fExtensions = new String[1];
        this.fExtensions[0] = pattern;
    }

    /**
     * Creates a file filter and, if <code>acceptPattern</code> is true, makes the
     * filter use value of <code>pattern</code> to decide whether or not
     * a <code>File</code> will be accepted.
     */
    public FileExtensionFilter(String description, String pattern, boolean showPattern,
                               boolean acceptPattern) {
        this(description, pattern, showPattern);

        this.fAcceptPattern = acceptPattern;

        if (this.fAcceptPattern) {
            // Rebuilds from the raw description, discarding the "*." form built by the delegated
            // constructor, so "desc (*.x)" becomes "desc (x)".
            this.fDescription = description;

            if (showPattern) {
                this.fDescription = this.fDescription + " (" + pattern + ")";
            }
        }
    }

    /**
     * If <code>showPatterns</code> is true, appends " (*.'pattern[i]', *.'pattern[i+1]',
     * ...)" to the description, but doesn't change the filtering logic.
     */
    public FileExtensionFilter(String description, String[] patterns, boolean showPatterns) {
        // Example: patterns {"c", "h"} give "desc (*.c, *.h)"; an empty array gives "desc ()".
        this.fDescription = description;
        if (showPatterns) {
            this.fDescription = this.fDescription + " (";
            for (int i = 0; i < patterns.length; i++) {
                this.fDescription = this.fDescription + "*." + patterns[i];
                if (i < patterns.length - 1) {
                    this.fDescription = this.fDescription + ", ";
                }
            }
            this.fDescription = this.fDescription + ")";
        }

        // The caller's array is kept, not copied, so later changes to it change what this filter
        // accepts.
        this.fExtensions = patterns;
    }

    /**
     * Creates a file filter and, if <code>acceptPattern</code> is true, makes the
     * filter use values of <code>patterns</code> to decide whether or not
     * a <code>File</code> will be accepted.
     */
    public FileExtensionFilter(String description, String[] patterns, boolean showPatterns,
                               boolean acceptPatterns) {
        this(description, patterns, showPatterns);

        this.fAcceptPattern = acceptPatterns;
        if (this.fAcceptPattern) {
            // As in the single-pattern form: {"a", "b"} gives "desc (a, b)" with no "*." prefix.
            this.fDescription = description;

            if (showPatterns) {
                this.fDescription = this.fDescription + " (";
                for (int i = 0; i < patterns.length; i++) {
                    this.fDescription = this.fDescription + "" + patterns[i];
                    if (i < patterns.length - 1) {
                        this.fDescription = this.fDescription + ", ";
                    }
                }
                this.fDescription = this.fDescription + ")";
            }
        }
    }

    /**
     * Return true if this file should be shown in the directory pane,
     * false if it shouldn't.
     *
     * @see #getExtension
     */
    public boolean accept(File f) {
        // Directories always pass, whatever the extensions, so the chooser can still navigate.
        if (f.isDirectory()) {
            return true;
        }
        String extension = getExtension(f);
        if (extension != null) {
            for (int i = 0; i < this.fExtensions.length; i++) {
                if (extension.equals(fExtensions[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the extension description.
     *
     * @see FileFilter
     */
    public String getDescription() {
        return this.fDescription;
    }

    /**
     * Return the patterns associated with the file filter
     */
    public String[] getPatterns() {
        String[] patterns = new String[this.fExtensions.length];
        // With acceptPattern the entries are returned as stored; otherwise "m" becomes "*.m".
        String pattern = fAcceptPattern ? "" : "*.";

        for (int i = 0; i < this.fExtensions.length; i++) {
            patterns[i] = pattern + (this.fExtensions[i]);
        }
        return patterns;
    }

    /**
     * Return the lower-cased extension portion of the file's name, or null
     * if there is none.
     *
     * @see FileFilter#accept
     */
    static String getExtension(File f) {
        String filename = f.getName();
        int i = filename.lastIndexOf('.');
        // A dot at index 0 (".m") or at the end ("a.") gives null, so such names are rejected.
        // "Foo.M" gives "m"; "a.tar.gz" gives "gz".
        if (i > 0 && i < filename.length() - 1) {
            return filename.substring(i + 1).toLowerCase();
        }
        return null;
    }

    /**
     * @return an M-file filter
     */
    public static FileExtensionFilter getMFileFilter() {
        return sMFileFilter;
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
