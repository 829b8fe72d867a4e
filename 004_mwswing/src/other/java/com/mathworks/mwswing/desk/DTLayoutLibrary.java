package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A class which manages a collection of layouts. All layouts contain a display
 * name, such as where the layout appears in a popup menu. A layout additionally
 * may also have a "reference name", which is used when the layout is referred
 * to by action. A layout can be one of two types: factory or user.
 * <p>
 * Factory layouts are all added manually: they have a distinct display name
 * and reference name, as well as a URL from which the layout is obtained. <br>
 * User layouts are added based on filenames found in a predetermined directory.
 * All the user layouts use their filenames as their display names.
 */
public class DTLayoutLibrary {

    /**
     * Overall layout indexes list factory layouts first, then user layouts. For example, with 2
     * factory and 3 user layouts, index 3 is user layout 1 and index 5 is out of range. Both lists
     * stay null until their first add.
     */
    protected List<FactoryLayout> fFactoryLayouts;
    protected List<String> fUserLayouts;

    /**
     * Desktop name plus "Layout.xml". A user layout named N is stored as the file N followed by
     * this ending, in the preferences directory.
     */
    protected String fFilenameEnding;

    class FactoryLayout { 
        String fDisplayName;
        String fReferenceName;
        URL fURL; 

        FactoryLayout(String displayName, String referenceName, URL url) { 
            this.fDisplayName = displayName;
            this.fReferenceName = referenceName; 
            this.fURL = url; 
        } 

        FactoryLayout () { 
        }

        /**
         * Two layouts match when their display names are equal after exciseAmpersand; indexOf
         * relies on this.
         */
        @Override
        public boolean equals(Object object) { 
            if (!(object instanceof FactoryLayout)) {
                return false; 
            }
            FactoryLayout other = (FactoryLayout) object; 

            if (other.fDisplayName == fDisplayName) {
                return true; 
            }

            if (fDisplayName == null || other.fDisplayName == null) {
                return false; 
            }

            return MJUtilities.exciseAmpersand(fDisplayName).equals(
                MJUtilities.exciseAmpersand(other.fDisplayName)); 
        }

        @Override
        public int hashCode() { 
            return (fDisplayName == null) ? 0 : fDisplayName.hashCode(); 
        }
    }

    /**
     * Shared search probe for indexOf; each call overwrites its display name.
     */
    private FactoryLayout fTargetLayout = new FactoryLayout(); 

    DTLayoutLibrary(Desktop fDesktop) {
        final String[] descriptions = null;

        String layoutDescription = "Layout";

        // For example, desktop name "Desk" gives "DeskLayout.xml", and the file "MyDeskLayout.xml"
        // then becomes user layout "My".
        fFilenameEnding = fDesktop.getDesktopName() + layoutDescription + ".xml";

        final int endingLength = fFilenameEnding.length();

        final String preferencesDirectory = FileUtils.getPreferencesDirectory();

        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // The name must be longer than the ending, so a file named exactly the ending,
                // which would give an empty layout name, is skipped.
                return (name.endsWith(fFilenameEnding) && (name.length() > endingLength));
            }
        };

        // dirEntries is null when there is no preferences directory or the listing fails. The
        // error is then reported, no user layouts are loaded and fUserLayouts stays null.
        String[] dirEntries = (preferencesDirectory == null) ? descriptions : new File(preferencesDirectory).list(filter);
        
        if (dirEntries == null) {
            fDesktop.getErrorReportingStream().println(fDesktop.getString("error.FailureReadingLayouts"));
        } else {
            for (int i = 0; i < dirEntries.length; i++) {
                dirEntries[i] = dirEntries[i].substring(0, dirEntries[i].length() - endingLength);
                addUserLayout(dirEntries[i]);
            }
        }
    }

    /**
     * @return The number of layouts, both factory and user.
     */
    final int layoutCount() {
        return factoryLayoutCount() + userLayoutCount();
    }

    /**
     * @return whether the layout indexed by the parameter is a factory layout.
     */
    final boolean isFactoryLayout(int index) {
        return index >= 0 && index < factoryLayoutCount();
    }

    /**
     * @return whether the layout indexed by the parameter is a user layout.
     */
    final boolean isUserLayout(int index) {
        // A negative index fails the first test, since factoryLayoutCount is never negative.
        int userIndex = index - factoryLayoutCount();
        return index >= factoryLayoutCount() && userIndex < userLayoutCount();
    }

    /**
     * @param index The overall index of the given layout
     * @return The layout's display name, or null if the layout does not exist
     */
    String getLayoutDisplayName(int index) {
        if (index < 0) {
            return null;
        }

        final int factories = factoryLayoutCount();
        if (index < factories) {
            return fFactoryLayouts.get(index).fDisplayName;
        }

        int userIndex = index - factories;
        if (userIndex < userLayoutCount()) {
            return fUserLayouts.get(userIndex);
        }

        return null;
    }

    /**
     * @param index The overall index of the given layout
     * @return The layout's reference name, or null if the layout does not exist
     */
    String getLayoutReferenceName(int index) {
        if (index < 0) {
            return null;
        }

        final int factories = factoryLayoutCount();
        if (index < factories) {
            return fFactoryLayouts.get(index).fReferenceName;
        }

        int userIndex = index - factories;
        if (userIndex < userLayoutCount()) {
            return fUserLayouts.get(userIndex);
        }

        return null;
    }

    /**
     * @param index The overall index of the given layout
     * @return The layout's URL, or null if the layout does not exist
     */
    URL getLayoutURL(int index) {
        if (index < 0) {
            return null;
        }

        final int factories = factoryLayoutCount();
        if (index < factories) {
            return fFactoryLayouts.get(index).fURL;
        }

        // A user layout is returned as a URL to its preferences file, or null if that conversion
        // fails.
        URL url = null;

        int userIndex = index - factories;
        if (userIndex < userLayoutCount()) {
            File file = getUserFile(fUserLayouts.get(userIndex));
            try {
                url = file.toURL();
            } catch (MalformedURLException ignored) {}
        }

        return url;
    }

    /**
     * @return the first index of a layout matching the given displayName
     *         parameter, or -1 if a layout is not found.
     */
    int indexOf(String displayName) {
        int index = -1;
        int factoryCount = 0;

        if (fFactoryLayouts != null) {
            fTargetLayout.fDisplayName = displayName; 
            index = fFactoryLayouts.indexOf(fTargetLayout);
            factoryCount = fFactoryLayouts.size();
        }

        // A factory match wins over a user layout with the same name, and user names must match
        // exactly.
        if (index == -1 && fUserLayouts != null) {
            index = fUserLayouts.indexOf(displayName);
            if (index != -1) {
                index += factoryCount;
            }
        }

        return index;
    }

    /**
     * Adds a new factory layout to the factory group.
     */
    public void addFactoryLayout(String displayName, String refName, URL layout) {
        if (fFactoryLayouts == null) {
            fFactoryLayouts = new ArrayList<FactoryLayout>();
        }
        fFactoryLayouts.add(new FactoryLayout(displayName, refName, layout));
    }

    /**
     * Adds a new factory layout to the factory group.
     */
    public void addFactoryLayout(String displayName, URL layout) {
        addFactoryLayout(displayName, displayName, layout);
    }

    final int factoryLayoutCount() {
        return (fFactoryLayouts == null) ? 0 : fFactoryLayouts.size();
    }

    String getFactoryLayoutDisplayName(int index) {
        if (index >= 0 && index < factoryLayoutCount()) {
            return fFactoryLayouts.get(index).fDisplayName;
        } else {
            return null;
        }
    }

    String getFactoryLayoutReferenceName(int index) {
        if (index >= 0 && index < factoryLayoutCount()) {
            return fFactoryLayouts.get(index).fReferenceName;
        } else {
            return null;
        }
    }

    URL getFactoryLayoutURL(int index) {
        if (index >= 0 && index < factoryLayoutCount()) {
            return fFactoryLayouts.get(index).fURL;
        } else {
            return null;
        }
    }

    /**
     * A name already present is moved to the end rather than added twice.
     */
    void addUserLayout(String name) {
        if (fUserLayouts == null) {
            fUserLayouts = new ArrayList<String>();
        }
        int index = fUserLayouts.indexOf(name);
        if (index != -1) {
            fUserLayouts.remove(index);
        }
        fUserLayouts.add(name);
    }

    /**
     * Also deletes the layout's file. Does nothing while no user layout has been added.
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
        if (fUserLayouts == null) {
            return false;
        }

        File oldFile = getUserFile(getUserLayoutName(index));
        File newFile = getUserFile(newName);
        
        // The list changes only after the file rename succeeds, and the new name keeps the old
        // position.
        if (!oldFile.renameTo(newFile)) {
            return false;
        }

        fUserLayouts.remove(index);
        fUserLayouts.add(index, newName);
        
        return true;
    }

    final int userLayoutCount() {
        return (fUserLayouts == null) ? 0 : fUserLayouts.size();
    }

    String getUserLayoutName(int index) {
        return (index >= 0 && index < userLayoutCount()) ? fUserLayouts.get(index) : null;
    }

    /**
     * @return true if the given layout name is contained in the collection of
     *         names.
     */
    boolean hasUserLayoutName(String layoutName) {
        // Unlike indexOf and addUserLayout, this match ignores case. layoutName must not be null.
        if (fUserLayouts == null) {
            return false;
        }

        boolean found = false;
        for (int i = 0, maxLength = fUserLayouts.size(); i < maxLength && !found; i++) {
            found = layoutName.equalsIgnoreCase(fUserLayouts.get(i));
        }

        return found;
    }

    File getUserFile(String name) {
        // Reads the preferences directory on each call rather than reusing the one read at
        // construction.
        return new File(FileUtils.getPreferencesDirectory() + System.getProperty("file.separator") + name + fFilenameEnding);
    }
}
