/*
 * Keeps the ordered list of desktop layouts, addressed by one combined index in which factory
 * layouts come first and user layouts follow. A factory layout is a name plus a URL added through
 * addFactoryLayout. A user layout is only a name; it maps to a file in the preferences directory
 * named as that name followed by fFilenameEnding, and the constructor fills the list by scanning
 * that directory. getLayoutName and getLayoutURL turn a combined index into a name or URL, and
 * indexOf turns a name back into a combined index. Removing or renaming a user layout also deletes
 * or renames its file.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DTLayoutLibrary {
    /**
     * Created on the first addFactoryLayout call and null until then, which the count methods
     * treat as empty.
     */
    protected List<FactoryLayout> fFactoryLayouts;
    /**
     * Layout names without the filename ending, in insertion order; null until the first
     * addUserLayout.
     */
    protected List<String> fUserLayouts;
    /**
     * Suffix shared by every user layout file: the desktop name followed by "Layout.xml".
     */
    protected String fFilenameEnding;

    /**
     * Name and URL pair for a factory layout; the no-argument constructor serves only for the
     * reusable search key used by indexOf.
     */
    class FactoryLayout {
        String fName;
        URL fURL;

        FactoryLayout(String name, URL url) {
            fName = name;
            fURL = url;
        }

        FactoryLayout() {
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof FactoryLayout)) {
                return false;
            }
            FactoryLayout targetLayout = (FactoryLayout) o;
            // The identity check also covers the case where both names are null.
            if (targetLayout.fName == fName) {
                return true;
            }
            if (fName == null || targetLayout.fName == null) {
                return false;
            }
            // Names compare equal once MJUtilities.exciseAmpersand has been applied to each of
            // them.
            return MJUtilities.exciseAmpersand(fName).equals(MJUtilities.exciseAmpersand(targetLayout.fName));
        }

        @Override
        public int hashCode() {
            return (fName == null) ? 0 : fName.hashCode();
        }
    }

    /**
     * A single shared search key; indexOf overwrites its name on every call instead of allocating
     * a new key.
     */
    private FactoryLayout fTargetLayout = new FactoryLayout();
    DTLayoutLibrary(Desktop desktop) {
        fFilenameEnding = desktop.getDesktopName() + "Layout.xml";
        final int endingLength = fFilenameEnding.length();
        String prefsPath = FileUtils.getPreferencesDirectory();
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // The length test skips a file whose whole name is the ending, which would yield
                // an empty layout name.
                return name.endsWith(fFilenameEnding) && name.length() > endingLength;
            }
        };
        // File.list returns null when the path is not a readable directory, and a missing
        // preferences path is sent to the same error report.
        String[] names = (prefsPath == null) ? null : new File(prefsPath).list(filter);
        if (names == null) {
            desktop.getErrorReportingStream().println(desktop.getString("error.FailureReadingLayouts"));
        } else {
            for (int i = 0; i < names.length; i++) {
                // Strips the ending; if the desktop name were "Desk", the file
                // "WideDeskLayout.xml" would become the layout name "Wide".
                names[i] = names[i].substring(0, names[i].length() - endingLength);
                addUserLayout(names[i]);
            }
        }
    }

    final int layoutCount() {
        return factoryLayoutCount() + userLayoutCount();
    }

    final boolean isFactoryLayout(int index) {
        return index >= 0 && index < factoryLayoutCount();
    }

    /**
     * Example: with 3 factory and 2 user layouts, indexes 3 and 4 are user layouts and index 5 is
     * neither.
     */
    final boolean isUserLayout(int index) {
        int factoryCount = factoryLayoutCount();
        return index >= factoryCount && index - factoryCount < userLayoutCount();
    }

    String getLayoutName(int index) {
        if (index < 0) {
            return null;
        }
        int factoryCount = factoryLayoutCount();
        if (index < factoryCount) {
            return fFactoryLayouts.get(index).fName;
        }
        // The combined index minus the factory count; with 3 factory layouts, index 4 maps to user
        // entry 1.
        int userIndex = index - factoryCount;
        if (userIndex < userLayoutCount()) {
            return fUserLayouts.get(userIndex);
        }
        return null;
    }

    URL getLayoutURL(int index) {
        if (index < 0) {
            return null;
        }
        int factoryCount = factoryLayoutCount();
        if (index < factoryCount) {
            return fFactoryLayouts.get(index).fURL;
        }
        int userIndex = index - factoryCount;
        if (userIndex < userLayoutCount()) {
            // User layouts store no URL, so it is built from the layout's file path on each call
            // and is null if the conversion fails.
            File f = getUserFile(fUserLayouts.get(userIndex));
            try {
                return f.toURL();
            } catch (MalformedURLException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the name matches neither list; a factory match wins over a user layout with
     * the same name.
     */
    int indexOf(String layoutName) {
        int index = -1;
        int factoryLayouts = 0;
        if (fFactoryLayouts != null) {
            fTargetLayout.fName = layoutName;
            index = fFactoryLayouts.indexOf(fTargetLayout);
            factoryLayouts = fFactoryLayouts.size();
        }
        if (index == -1 && fUserLayouts != null) {
            index = fUserLayouts.indexOf(layoutName);
            if (index != -1) {
                // User positions are shifted past the factory block so the result is a combined
                // index.
                index += factoryLayouts;
            }
        }
        return index;
    }

    public void addFactoryLayout(String name, URL url) {
        if (fFactoryLayouts == null) {
            fFactoryLayouts = new ArrayList<FactoryLayout>();
        }
        fFactoryLayouts.add(new FactoryLayout(name, url));
    }

    final int factoryLayoutCount() {
        return fFactoryLayouts == null ? 0 : fFactoryLayouts.size();
    }

    String getFactoryLayoutName(int index) {
        if (index < 0 || index >= factoryLayoutCount()) {
            return null;
        }
        return fFactoryLayouts.get(index).fName;
    }

    URL getFactoryLayoutURL(int index) {
        if (index < 0 || index >= factoryLayoutCount()) {
            return null;
        }
        return fFactoryLayouts.get(index).fURL;
    }

    void addUserLayout(String name) {
        if (fUserLayouts == null) {
            fUserLayouts = new ArrayList<String>();
        }
        int index = fUserLayouts.indexOf(name); // avoid duplicates
        // An entry with the same case-sensitive name is removed first, so re-adding a name moves
        // it to the end of the list.
        if (index != -1) {
            fUserLayouts.remove(index);
        }
        fUserLayouts.add(name);
    }

    /**
     * Drops the name and deletes its file if the file exists; nothing is deleted while no user
     * layout has ever been added.
     */
    void removeUserLayout(String name) {
        if (fUserLayouts != null) {
            fUserLayouts.remove(name);
            File file = getUserFile(name);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    boolean renameUserLayout(int index, String newName) {
        if (fUserLayouts != null) {
            // Here index is a user-list position, not a combined index; the list entry is replaced
            // in place only after the file rename succeeds, so a failed rename leaves both
            // unchanged.
            File oldFile = getUserFile(getUserLayoutName(index));
            File newFile = getUserFile(newName);
            if (oldFile.renameTo(newFile)) {
                fUserLayouts.remove(index);
                fUserLayouts.add(index, newName);
                return true;
            }
        }
        return false;
    }

    final int userLayoutCount() {
        return fUserLayouts == null ? 0 : fUserLayouts.size();
    }

    String getUserLayoutName(int index) {
        return index < 0 || index >= userLayoutCount() ? null : fUserLayouts.get(index);
    }

    /**
     * The match ignores case, unlike indexOf and addUserLayout, so it also finds names that differ
     * only in letter case.
     */
    boolean hasUserLayoutName(String name) {
        if (fUserLayouts == null) {
            return false;
        }
        boolean found = false;
        for (int i = 0, n = fUserLayouts.size(); i < n && !found; i++) {
            String s = fUserLayouts.get(i);
            if (name.equalsIgnoreCase(s)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * The path is rebuilt from the current preferences directory on every call.
     */
    File getUserFile(String name) {
        return new File(FileUtils.getPreferencesDirectory() + System.getProperty("file.separator") + name
            + fFilenameEnding);
    }
}
