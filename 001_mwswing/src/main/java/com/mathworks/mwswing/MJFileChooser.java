package com.mathworks.mwswing;

import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsFileChooserUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Standard file chooser.
 * <p>
 * See <code>setUseAWTFileDialog()</code> for an important caveat in the operating
 * of this class.
 */
public class MJFileChooser extends JFileChooser {

    private boolean fShowOverwriteDialog = false;
    private ApproveListener fApproveListener = null;

    static {
        // This is a UIManager default for the whole process, so every JFileChooser created after
        // this class loads gets this UI, not only MJFileChooser.
        if (PlatformInfo.isWindows()) {
            UIManager.put("FileChooserUI", FixedWindowsFileChooserUI.class.getName());
        }
    }

    /**
     * Creates a new JFileChooser pointing to the user's home directory.
     */
    public MJFileChooser() { super(); }

    /**
     * @see JFileChooser#JFileChooser(String)
     */
    public MJFileChooser(String currentDirectoryPath) { super(currentDirectoryPath); }

    /**
     * @see JFileChooser#JFileChooser(File)
     */
    public MJFileChooser(File currentDirectory) { super(currentDirectory); }

    /**
     * @see JFileChooser#JFileChooser(FileSystemView)
     */
    public MJFileChooser(FileSystemView fsv) { super(fsv); }

    /**
     * @see JFileChooser#JFileChooser(File, FileSystemView)
     */
    public MJFileChooser(File currentDirectory, FileSystemView fsv) { super(currentDirectory, fsv); }

    /**
     * @see JFileChooser#JFileChooser(String, FileSystemView)
     */
    public MJFileChooser(String currentDirectoryPath, FileSystemView fsv) { super(currentDirectoryPath, fsv); }

    /**
     * A FileChooser UI delegate for Windows that falls back to a restricted
     * FileSystemView if installing the components fails.
     */
    public static class FixedWindowsFileChooserUI extends WindowsFileChooserUI {
        /**
         * UIManager builds the delegate by calling this static factory on the class registered
         * above.
         */
        public static ComponentUI createUI( JComponent c ) {
            return new FixedWindowsFileChooserUI( (JFileChooser) c );
        }

        FixedWindowsFileChooserUI( JFileChooser filechooser ) {
            super(filechooser);
        }

        @Override
        public void installComponents( JFileChooser filechooser )
        {
            // A second failure after switching to the restricted view is not caught and propagates
            // to the caller.
            try {
                super.installComponents( filechooser );
            } catch (Exception x) {
                // problem creating some of the file system elements,
                // use a restricted FileSystemView, where erroneous
                // special directories is ignored
                filechooser.setFileSystemView( new RestrictedFileSystemView() );
                super.installComponents( filechooser );
            }
        }
    }

    /**
     * Replaces the usual Java L&F dialog for selecting files
     * with a native AWT FileDialog.
     *
     * WARNING:  Do NOT set this flag permanently!
     */
    private static boolean sUseAWTDialog = false;

    /**
     * Set the file choosing engine to the native AWT FileDialog,
     * instead of the default Java-only dialog. This will stay
     * set for all file choosers until reset.  Do NOT set this
     * flag permanently.
     *
     * @param useAWT true if the FileDialog should be used.
     */
    public static void setUseAWTFileDialog(boolean useAWT) {
        sUseAWTDialog = useAWT;
    }

    /**
     * Runs the file chooser dialog.  Uses AWT FileDialog if the static
     * flag this class is set.  Otherwise, uses the default Java dialog.
     *
     * @param parent  Component or null.
     * @param approveButtonText String naming the "OK" button.  Disregarded by the AWT dialog.
     * @return int either JFileChooser.CANCEL_OPTION or JFileChooser.APPROVE_OPTION
     */
    public int showDialog(Component parent, String approveButtonText)
            throws HeadlessException {
        // The flag is static, so it switches every chooser instance at once.
        if (! sUseAWTDialog) {
            return super.showDialog(parent, approveButtonText);
        }
        
        // FileDialog needs an owning Frame; when the parent has none, a new MJFrame is created to
        // own it.
        MJFrame ownerFrame = null;
        if( parent == null || MJFrame.getFrame( parent ) == null ) {
            ownerFrame = new MJFrame();
            parent = ownerFrame;
        }
        FileDialog fd = new FileDialog(MJFrame.getFrame( parent ),
                                       getUI().getDialogTitle(this),
                                       this.getDialogType() == JFileChooser.SAVE_DIALOG
                                          ? FileDialog.SAVE : FileDialog.LOAD);
        // Modal, so show() blocks until the dialog closes and its file and directory can be read
        // afterwards.
        fd.setModal(true);
        if (getCurrentDirectory() != null) {
            fd.setDirectory(getCurrentDirectory().getAbsolutePath());
        }
        if (getSelectedFile() != null) {
            fd.setFile(getSelectedFile().getName());
        }
        fd.show();
        if (ownerFrame != null) {
            ownerFrame.dispose();
        }
        // A null file or directory means the user cancelled; the chooser state is left unchanged.
        if (fd.getFile() == null || fd.getDirectory() == null) {
            return JFileChooser.CANCEL_OPTION;
        }
        setCurrentDirectory(new File(fd.getDirectory()));
        setSelectedFile(new File(fd.getDirectory(), fd.getFile()));
        return JFileChooser.APPROVE_OPTION;

    }

    /**
     * Creates a new dialog with using a MJDialog instead of JDialog.
     * Copy of JFileChooser.createDialog() except with MJDialog.
     */
    protected JDialog createDialog(Component parent) throws HeadlessException {
        // Obtain the frame that should be the parent of the dialog
        Frame frame = null;
        if (parent instanceof Frame) {
            frame = (Frame)parent;
        }
        else {
            frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
        }

        // Create a new modal dialog containing this instance of JFileChooser.
        // If the title hasn't been set explicitly, get a suitable title from
        // the UI class of the chooser.
        String title = getUI().getDialogTitle(this);
        // The accessible description is set to the same title the dialog shows.
        getAccessibleContext().setAccessibleDescription(title);
        JDialog dialog = new MJDialog(frame, title, true);
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);

        if (JDialog.isDefaultLookAndFeelDecorated()) {
            boolean supportsWindowDecorations =
                    UIManager.getLookAndFeel().getSupportsWindowDecorations();
            if (supportsWindowDecorations) {
                dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
            }
        }
        // Packed before positioning, so the final size is known when it is placed relative to the
        // parent.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);

        return dialog;
    }

    /** flag for showing overwrite dialog */
    public void setShowOverwriteDialog(boolean showOverwriteDialog) {
        this.fShowOverwriteDialog = showOverwriteDialog;
    }

    /** set an approve listener (null removes it) */
    public void setApproveListener(ApproveListener listener) {
        this.fApproveListener = listener;
    }

    /** override approveSelection to cope with overwrite dialogs, other approve listeners */
    public void approveSelection() {
        // removes surrounding quotes from single selected file
        if(!isMultiSelectionEnabled() || getSelectedFiles().length == 1) {
            File f = getSelectedFile();
            if(f != null) {
                String filename = f.getName();
                // Strips one pair of quotes only when the first character is a quote and the next
                // quote is the last character. "\"data.mat\"" becomes "data.mat", while "\"a\"b\""
                // is left alone. A bare "\"\"" becomes an empty name.
                if(filename.length() >= 2 && filename.indexOf("\"") == 0 &&
                   filename.indexOf("\"", 1) == filename.length()-1) {
                    filename = filename.substring(1, filename.length()-1);
                }
                // The file is rebuilt in the same parent directory even when no quotes were
                // removed.
                setSelectedFile(new File(f.getParent(), filename));
            }
        }

        // The listener's veto runs before the overwrite prompt. Returning here skips
        // super.approveSelection(), so the chooser stays open.
        if (fApproveListener != null && !fApproveListener.approveSelection()) {
            return;
        }

        if (fShowOverwriteDialog) {
            File f = getSelectedFile();

            if (f != null) {
                String path = f.getAbsolutePath();
                // The file's own existence is passed as the answer to use when the filter
                // extension does not apply.
                if (doesFileCombinedWithFilterExist(path, f.exists())) {
                    String title = getDialogTitle();
                    Object[] params = {path};
                    // No is the default button, so an accidental Enter does not overwrite the
                    // file.
                    int button = MJOptionPane.showOptionDialog(this,
                                     MessageFormat.format(MJUtilities.intlString("mjfilechooser.overwriteFile"), params),
                                     title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                     new Object[] {MJOptionPane.YES_STRING, MJOptionPane.NO_STRING},
                                     MJOptionPane.NO_STRING);

                    if (button != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
            }
        }

        super.approveSelection();
    }

    /**
     * This listener allows clients to perform some action when the Approve button is pressed.
     *
     * This could be used to perform custom preprocessing of user input before processing it
     */
    public interface ApproveListener {
        /**
         * @return true if user input should be processed normally, false otherwise
         */
        boolean approveSelection();
    }

    /** flag to includefileExtensionFilter appended to file */
    private boolean fIncludeFilterExtension = false;

    /**
     * Sets whether the current filter's extension is appended to the file name.
     */
    public void setIncludeFilterExtension(boolean includeFilterExtension) {
        fIncludeFilterExtension = includeFilterExtension;
    }

    /**
     * change the file name when the user selects a new filter
     */
    private class FilterChangedListener implements PropertyChangeListener {
        /**
         * @see PropertyChangeListener#propertyChange
         */
        public void propertyChange(PropertyChangeEvent pce) {
            // Reacts only to the filter-change property; all other chooser property changes are
            // ignored.
            if (pce.getPropertyName().equals("fileFilterChanged")) {
                updateSelectedFileName();
            }
        }

        /**
         * add the new filter extension to the file name
         */
        private void updateSelectedFileName() {
            String fileName = getFileName();

            assert fileName != null : "expected at least an empty string";

            /* not appropriate if one of the special chars are used, nor for hidden files on unix which simply start with '.' */
            if ((fileName.indexOf("?") != -1) || (fileName.indexOf("*") != -1) || (fileName.indexOf(".") == 0)) {
                return;
            }

            // Only the last extension is replaced. With a ".xls" filter, "report.txt" and "report"
            // both become "report.xls", and "a.b.c" becomes "a.b.xls". When the filter yields "",
            // "report.txt" becomes "report".
            String filenameWithoutExtension = (fileName.indexOf(".") == -1) ? fileName : fileName.substring(0, fileName.lastIndexOf("."));

            fileName = filenameWithoutExtension + getCurrentFilterExtension();

            setFileName(fileName);
        }

    }

    /** returns the file name currently shown in the chooser UI */
    private String getFileName() {
        String fileName = "";
        // On Mac, each method named getFileName on the Aqua UI class is invoked reflectively. Any
        // failure is logged and "" is returned.
        if (PlatformInfo.isMacintosh()) {
            try {
                Class clazz = Class.forName("apple.laf.AquaFileChooserUI");
                Method methods[] = clazz.getDeclaredMethods();
                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].getName().equals("getFileName")) {
                            Object result = methods[i].invoke(getUI());
                            fileName = (String) result;
                    }
                }
            } catch (Exception ex) {
                Log.logException(ex);
            }
        } else {
            // Outside Mac, the installed UI must be a BasicFileChooserUI or this cast throws.
            BasicFileChooserUI basicUI = (BasicFileChooserUI) getUI();
            fileName = basicUI.getFileName();
        }
        return fileName;
    }

    /** sets the file name shown in the chooser UI */
    private void setFileName(String fileName) {
        if (PlatformInfo.isMacintosh()) {
            // uses reflection to reach the Aqua UI's setFileName without a compile-time dependency
            try {
                Class clazz = Class.forName("apple.laf.AquaFileChooserUI");
                Method methods[] = clazz.getDeclaredMethods();
                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].getName().equals("setFileName")) {
                            Object[] args = {fileName};
                            methods[i].invoke(getUI(), args);
                    }
                }
            } catch (Exception ex) {
                Log.logException(ex);
            }
        } else {
            BasicFileChooserUI basicUI = (BasicFileChooserUI) getUI();
            basicUI.setFileName(fileName);
        }
    }

    /** return the simple filter extension (e.g.".xls") of the currently used filter, returns empty string if not applicable */
    private String getCurrentFilterExtension() {

        FileExtensionFilter currentFilter = null;
        // A PatternBasedFilter is unwrapped so the extension of the FileExtensionFilter it wraps
        // is still found.
        if (getFileFilter() instanceof FileExtensionFilter) {
            currentFilter = (FileExtensionFilter) getFileFilter();
        } else if (getFileFilter() instanceof MJFileChooserPerPlatform.PatternBasedFilter) {
            MJFileChooserPerPlatform.PatternBasedFilter mjfilter = (MJFileChooserPerPlatform.PatternBasedFilter) getFileFilter();
            if (mjfilter.getOriginalFilter() instanceof FileExtensionFilter) {
                currentFilter = (FileExtensionFilter) mjfilter.getOriginalFilter();
            }
        }
        return currentFilter == null ? "" : currentFilter.getSimpleFilterExtension();
    }

    /**
     * @return whether fileName + ext exists when fileName has no extension and the
     * filter extension is included, otherwise <code>fileExists</code>
     */
    private boolean doesFileCombinedWithFilterExist(String fileName, boolean fileExists) {
        if (fIncludeFilterExtension) {
            boolean fileNameExtensionExists = fileName.indexOf(".") != -1;

            // Only a path with no dot gets the filter extension appended and checked. With ".xls",
            // "/tmp/out" checks "/tmp/out.xls".
            if (!fileNameExtensionExists) {
                String fullFileName = fileName + getCurrentFilterExtension();
                fileExists = FileUtils.fileExists(fullFileName);
            }
        }

        return fileExists;
    }

    private FilterChangedListener fPropChangeListener;

    /**
     * adds a FilterChangeListener if the fIncludeFilterExtension property is true
     */
    public void addNotify() {
        super.addNotify();
        // The flag must be set before the chooser is added to a container; setting it later has no
        // effect until the next addNotify.
        if (fIncludeFilterExtension) {
            fPropChangeListener = new MJFileChooser.FilterChangedListener();
            addPropertyChangeListener(fPropChangeListener);
        }
    }

    /**
     * removes the FilterChangeListener
     */
    public void removeNotify() {
        super.removeNotify();
        if (fPropChangeListener != null) {
            removePropertyChangeListener(fPropChangeListener);
        }
    }

    /**
     * Exempts the UI update from bare swing usage detection, e.g. when a new L&F is set.
     */
    public void updateUI() {
        // Bare-Swing detection is suspended only around the superclass UI update and turned back
        // on immediately after.
        BareSwingDetector.exempt();
        super.updateUI();
        BareSwingDetector.reinstate();
    }
}
