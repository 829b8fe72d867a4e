package com.mathworks.mwswing;

import com.mathworks.util.ArrayUtils;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.NativeMacObjC;
import com.mathworks.util.PlatformInfo;

import foxtrot.Task;
import foxtrot.Worker;
import foxtrot.workers.MultiWorkerThread;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * <p>This class provide an abstraction level for displaying a file dialog.</p>
 * <p>The standard means of showing a file dialog is as follows:
 * <pre>
 * MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform()
 * fc.addChoosableFileFilter(new FileExtensionFilter("MAT-files", "mat"));
 * fc.setMultiSelectionEnabled(true);
 * fc.addChangeListener(myChangeListener);
 * fc.showOpenDialog(frame);
 * </pre>
 * When a native dialog is used, the getSelectedFile(s) methods return null if no file has been
 * selected, so callers should check for a null return value.
 * <p/>
 * When a Swing dialog is used, many methods of MJFileChooserPerPlatform simply pass through to
 * MJFileChooser.
 */
public class MJFileChooserPerPlatform implements NativeDialogLauncher
{
    /**
     * Special pattern indicating acceptance of all files.
     */
    private static final FilePatternFilter ACCEPT_ALL_FILE_FILTER =
            new FileExtensionFilter(MJUtilities.intlString("filechooser.platform.all"), "*", true);

    /* Data members */
    private File fCurrentDirectory;
    private String[] fSelectedFiles;
    private final List<FilePatternFilter> fFileFilters;

    private String fTitle;
    private int fType;
    private int fState;
    private boolean fMultiSelectionEnabled;
    private boolean fFileMustExist;
    private final BidiMap fFileFilterHash;
    /**
     * Volatile because it is written on the event dispatch thread or the native dialog threads and
     * may be read from another thread. It is set once a dialog has closed and is never cleared
     * again.
     */
    private volatile boolean fValidState;
    private int fFilterIndex;
    private boolean fAcceptAllFileFilterUsed;
    private final MJFileChooser fFileChooser;

    // true when a Swing file chooser is used instead of the platform-native dialog
    private final boolean fUseJava;
    private EventListenerList fListenerList;
    private ChangeListener fTemporaryListener;
    private boolean fAllowMacBundles;

    // whether several file chooser dialogs may be open at the same time
    private boolean fAllowConcurrentInstances;

    private static final boolean DEFAULT_USE_SWING_DIALOG;
    private static boolean sUseSwingDialog;

    private static final OpenDialogDelegate DEFAULT_OPEN_DIALOG_DELEGATE;
    private static OpenDialogDelegate sOpenDialogDelegate;

    private static final SaveDialogDelegate DEFAULT_SAVE_DIALOG_DELEGATE;
    private static SaveDialogDelegate sSaveDialogDelegate;

    static {
        // Swing dialogs are the default only on X Windows. Elsewhere the native dialog is used:
        // the Windows dialog on Windows and the Mac dialog on any other platform.
        DEFAULT_USE_SWING_DIALOG = PlatformInfo.isXWindows();
        sUseSwingDialog = DEFAULT_USE_SWING_DIALOG;

        DEFAULT_OPEN_DIALOG_DELEGATE = new OpenDialogDelegateImpl();
        sOpenDialogDelegate = DEFAULT_OPEN_DIALOG_DELEGATE;

        DEFAULT_SAVE_DIALOG_DELEGATE = new SaveDialogDelegateImpl();
        sSaveDialogDelegate = DEFAULT_SAVE_DIALOG_DELEGATE;
    }

    /**
     * Create a new instance of MJFileChooserPerPlatform starting in the directory seed.
     */
    public MJFileChooserPerPlatform()
    {
        this(new File(FactoryUtils.getDirectorySeed()));
    }

    /**
     * Create a new instance of MJFileChooserPerPlatform, using the current Swing dialog setting.
     *
     * @param currentDirectory the directory where any file dialog originates.
     */
    public MJFileChooserPerPlatform(File currentDirectory)
    {
        // Reads the static setting at construction time. A later setUseSwingDialog call does not
        // switch existing instances.
        this(currentDirectory, sUseSwingDialog);
    }

    /**
     * Sets whether the filter extension is included; only used with a Swing dialog.
     *
     * @param includeFilterExtension whether the filter extension is included.
     */
    public void setIncludeFilterExtension(boolean includeFilterExtension)
    {
        // In native mode this setting is ignored.
        if (fUseJava) {
            fFileChooser.setIncludeFilterExtension(includeFilterExtension);
        }
    }

    /**
     * Sets whether hidden files are hidden; only used with a Swing dialog.
     *
     * @param fileHidingEnabled whether hidden files are hidden.
     */
    public void setFileHidingEnabled(boolean fileHidingEnabled)
    {
        // Ignored in native mode, where isFileHidingEnabled always returns false.
        if (null != fFileChooser && fUseJava) {
            fFileChooser.setFileHidingEnabled(fileHidingEnabled);
        }
    }

    /**
     * Returns whether hidden files are hidden; always false with a native dialog.
     *
     * @return whether hidden files are hidden.
     */
    public boolean isFileHidingEnabled()
    {
        boolean hidingEnabled = false;
        if (null != fFileChooser && fUseJava) {
            hidingEnabled = fFileChooser.isFileHidingEnabled();
        }
        return hidingEnabled;
    }

    /**
     * Constructor
     *
     * @param currentDirectory File the current directory at the time this object was created; this
     *                         will be used to determine where any file dialog originates.
     * @param useSwingDialog   boolean true to indicate the use of a Swing file dialog; false to
     *                         indicate the use of a platform-native file dialog.
     */
    public MJFileChooserPerPlatform(final File currentDirectory,
                                    boolean useSwingDialog)
    {
        // The listener list must exist before setAcceptAllFileFilterUsed is called at the end of
        // the constructor.
        fListenerList = new EventListenerList();
        fAllowMacBundles = true;
        fAllowConcurrentInstances = false;

        if (currentDirectory == null) {
            throw new IllegalArgumentException("\'currentDirectory\' cannot be null");
        }

        fUseJava = useSwingDialog;
        fValidState = false;
        fFileFilters = new Vector<FilePatternFilter>();
        fSelectedFiles = ArrayUtils.EmptyObjects.STRING;
        fCurrentDirectory = currentDirectory;

        // Maps each FilePatternFilter to the Swing FileFilter shown for it, so getKey can turn the
        // Swing chooser's filters back into FilePatternFilters.
        fFileFilterHash = new DualHashBidiMap();
        if (fUseJava) {
            // we only need to create this instance if we have to
            fFileChooser = createJavaFileChooser(currentDirectory);

            // we want our custom instance to function as the accept all file filter
            fFileFilterHash.put(getAcceptAllFileFilter(), fFileChooser.getAcceptAllFileFilter());
        } else {
            fFileChooser = null;
        }
        // The field starts as false, so this call always takes effect. It adds the accept-all
        // filter to the Swing chooser or to fFileFilters. It must come after fFileChooser is
        // assigned.
        setAcceptAllFileFilterUsed(true);
    }

    /**
     * The approve hook runs only for open dialogs with fFileMustExist set; save dialogs are always
     * approved. An empty selection keeps the dialog open without a message. The first missing file
     * shows an error and keeps the dialog open.
     */
    private MJFileChooser createJavaFileChooser(final File currentDirectory)
    {
        final MJFileChooser dialogToReturn = new MJFileChooser(currentDirectory);
        dialogToReturn.setApproveListener(new MJFileChooser.ApproveListener() {
            public boolean approveSelection()
            {
                if (fFileMustExist && (fFileChooser.getDialogType() == MJFileChooser.OPEN_DIALOG)) {
                    File[] selected = fFileChooser.getSelectedFiles();
                    // fall back to the single selected file when the selection array is empty
                    if (selected != null && selected.length == 0 &&
                            fFileChooser.getSelectedFile() != null) {
                        selected = new File[] { fFileChooser.getSelectedFile() };
                    }
                    if (selected != null && selected.length > 0) {
                        for (File file : selected) {
                            if (!FileUtils.fileExists(file)) {
                                final Object[] messageArgs = new Object[] { file.getAbsolutePath() };
                                final String message =
                                        MessageFormat.format(MJUtilities
                                                .intlString("mjfilechooser.fileMustExist"),
                                                messageArgs);
                                MJOptionPane.showMessageDialog(
                                        fFileChooser,
                                        message,
                                        fFileChooser.getDialogTitle(),
                                        JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                }
                return true;
            }
        });
        return dialogToReturn;
    }

    /**
     * Create a new instance of MJFileChooserPerPlatform, using the given path.
     *
     * @param directoryPath - the path to the directory to set.
     */
    public MJFileChooserPerPlatform(String directoryPath)
    {
        this(new File(directoryPath));
    }

    /**
     * <p>Determines the title of the file dialog box.  For those operating systems which do not
     * have a way to display a title for the file dialog, it will be used as the heading for the
     * file list.</p>
     *
     * @param title String the string to use as the title for a file dialog (null is allowed).
     */
    public void setDialogTitle(String title)
    {
        if (fUseJava) {
            fFileChooser.setDialogTitle(title);
        } else {
            fTitle = title;
        }
    }

    /**
     * Sets the current directory.
     *
     * @param directory The new directory to be set.
     * @throws IllegalArgumentException if the directory parameter is null
     */
    public void setCurrentDirectory(File directory)
    {
        if (directory == null) {
            throw new IllegalArgumentException("\'dir\' cannot be null");
        }
        // In Swing mode only the chooser's directory changes; fCurrentDirectory is refreshed when
        // a dialog closes.
        if (fUseJava) {
            fFileChooser.setCurrentDirectory(directory);
        } else {
            fCurrentDirectory = directory;
        }
    }

    /**
     * <p>Returns the current directory.</p>
     *
     * @return a File object which represents the current directory.
     */
    public File getCurrentDirectory()
    {
        if (fUseJava) {
            return fFileChooser.getCurrentDirectory();
        } else {
            return fCurrentDirectory;
        }
    }

    /**
     * Adds a file filter.  More than one file filter may be added; users will be presented with a
     * drop-down and will be able to choose which filter to use.
     *
     * @param filter FilePatternFilter a file filter.
     */
    public void addChoosableFileFilter(FilePatternFilter filter)
    {
        if (fUseJava) {
            addFileFilter(getPatternBasedFilter(filter));
        } else {
            // place the new filter before the accept-all filter
            if (fFileFilters.contains(ACCEPT_ALL_FILE_FILTER)) {
                fFileFilters.add(fFileFilters.size() - 1, filter);
            } else {
                fFileFilters.add(filter);
            }
        }
    }

    /**
     * <p>Removes a file filter.</p>
     *
     * @param filter FileFilter The file filter to remove.
     * @return boolean true if the file filter was successfully removed; false if the filter could
     *         not be successfully found and removed.
     */
    public boolean removeChoosableFileFilter(FilePatternFilter filter)
    {
        // A wrapper is created if none exists and is then dropped from the map. Passing the
        // accept-all filter also drops its mapping to the Swing accept-all filter, after which
        // getKey returns null for it.
        if (fUseJava) {
            FileFilter fileFilter = getPatternBasedFilter(filter);
            boolean result = fFileChooser.removeChoosableFileFilter(fileFilter);

            // drop the cached wrapper for this filter
            releasePatternBasedFilter(filter);
            return result;
        } else {
            boolean removed = false;
            if (fFileFilters.contains(filter)) {
                removed = true;
                fFileFilters.remove(filter);
            }
            return removed;
        }
    }

    /**
     * <p>Returns a list of all choosable file filters.</p>
     *
     * @return List&lt;FilePatternFilter&gt;
     */
    public List<FilePatternFilter> getChoosableFileFilterList()
    {
        // A Swing filter without a mapping appears as null. In native mode the internal list
        // itself is returned, so changes made by the caller change the filters offered.
        if (fUseJava) {
            FileFilter[] filters = fFileChooser.getChoosableFileFilters();
            List<FilePatternFilter> returnList = new Vector<FilePatternFilter>();
            for (FileFilter filter : filters) {
                returnList.add((FilePatternFilter) fFileFilterHash.getKey(filter));
            }
            return returnList;
        } else {
            return fFileFilters;
        }
    }

    /**
     * The file filter at the time of a call to either open or save dialog.
     *
     * @return FilePatternFilter, the active filter, or <code>null</code> if there is none.
     */
    public FilePatternFilter getFileFilter()
    {
        FilePatternFilter returnValue = null;
        if (fUseJava) {
            FileFilter currentFilter = fFileChooser.getFileFilter();
            returnValue = (FilePatternFilter) fFileFilterHash.getKey(currentFilter);
        } else {
            // In native mode, an index at or past the end of the list returns null.
            if (fFilterIndex < fFileFilters.size()) {
                returnValue = fFileFilters.get(fFilterIndex);
            }
        }
        return returnValue;
    }

    /**
     * <p>The index of the file filter.</p>
     *
     * @return the index of the active file filter in the list.
     */
    public int getFileFilterIndex()
    {
        return fFilterIndex;
    }

    /**
     * Sets which file filter should be used as the default.  NOTE:  must be a valid index into
     * the list returned by getChoosableFileFilterList.
     *
     * @param filterIndex - the index of the filter to be set as default.
     */
    public void setFileFilterIndex(int filterIndex)
    {
        fFilterIndex = filterIndex;
        if (fUseJava) {
            fFileChooser.setFileFilter(fFileChooser.getChoosableFileFilters()[filterIndex]);
        }
    }

    /**
     * <p>Is the <code>&quot;Accept All&quot;</code> file filter used?</p>
     *
     * @return boolean whether or not a file filter that accepts all is used.
     */
    public boolean isAcceptAllFileFilterUsed()
    {
        return fAcceptAllFileFilterUsed;
    }

    /**
     * <p>Set if a file filter that accepts all is used.</p>
     *
     * @param bool boolean whether or not a file filter that accepts all is used.
     */
    public void setAcceptAllFileFilterUsed(boolean bool)
    {
        // Nothing happens unless the value changes. In native mode the remove-then-add moves the
        // accept-all filter to the end of the list.
        if (fAcceptAllFileFilterUsed != bool) {
            fAcceptAllFileFilterUsed = bool;
            if (fUseJava) {
                assert (fFileChooser != null);
                fFileChooser.removeChoosableFileFilter(fFileChooser.getAcceptAllFileFilter());
                if (bool) {
                    addFileFilter(fFileChooser.getAcceptAllFileFilter());
                }
            } else {
                if (fAcceptAllFileFilterUsed) {
                    removeChoosableFileFilter(ACCEPT_ALL_FILE_FILTER);
                    addChoosableFileFilter(ACCEPT_ALL_FILE_FILTER);
                } else {
                    removeChoosableFileFilter(ACCEPT_ALL_FILE_FILTER);
                }
            }
        }
    }


    /**
     * <p>Adds a filter for choice.</p>
     *
     * @param filter The filter to add.
     */
    private void addFileFilter(FileFilter filter)
    {
        FileFilter[] choosableFilters = fFileChooser.getChoosableFileFilters();
        FileFilter currentFilter = filter; // used when only the accept all filter is present
        for (int i = 0; i != choosableFilters.length; i++) {
            // keep the first filter other than the accept all filter as the current one
            if (!choosableFilters[i].equals(fFileChooser.getAcceptAllFileFilter())) {
                currentFilter = choosableFilters[i];
                break;
            }
        }
        fFileChooser.addChoosableFileFilter(filter);
        fFileChooser.setFileFilter(currentFilter);
    }

    /**
     * <p>Returns the file filter which accepts all files.  This filter doesn't filter out anything
     * not matched by filters previously added.</p>
     *
     * @return FileFilter the built-in FileFilter that accepts all files.
     */
    public static FilePatternFilter getAcceptAllFileFilter()
    {
        return ACCEPT_ALL_FILE_FILTER;
    }

    /**
     * <p>Set the selected file.</p>
     *
     * @param file the name of the selected file.
     */
    public void setSelectedFile(File file)
    {
        if (fUseJava) {
            fFileChooser.setSelectedFile(file);
        } else {
            setSelectedFiles(new File[] { file });
        }
    }

    /**
     * <p>Set the name of multiple selected files.</p>
     *
     * @param files as an array.
     */
    public void setSelectedFiles(File[] files)
    {
        if (fUseJava) {
            fFileChooser.setSelectedFiles(files);
        } else {
            fSelectedFiles = getFilenames(files);
        }
        // Also update the current directory
        if (files.length > 0 && files[0].getParentFile() != null &&
                files[0].getParentFile().exists()) {
            setCurrentDirectory(files[0].getParentFile());
        }
    }

    /**
     * <p>Pops up a "Open File" file chooser dialog.  Note that the text that identifies this
     * dialog is OS-dependent.</p>
     *
     * @param parent        Dialog the parent component of the dialog, can be <code>null</code>; see
     *                      <code>showDialog</code> for details.
     * @param changeListener ChangeListener - A listener that will be notified when the dialog is closed 
     * @throws HeadlessException if <code>GraphicsEnvironment.isHeadless()</code> returns true.
     */
    public void showOpenDialog(final Component parent, ChangeListener changeListener)
            throws HeadlessException
    {
        // The default title is set only while no title is given, so a save title stays in place
        // for a later open dialog on the same instance. The Swing path returns at once and its
        // result arrives through the listener.
        if (fTitle == null) {
            fTitle = MJUtilities.intlString("filechooser.platform.open");
        }
        fTemporaryListener = changeListener;
        if (fUseJava) {
            SwingUtilities.invokeLater(new RunnableJavaOpen(parent));
        } else {
            fType = JFileChooser.OPEN_DIALOG;
            if (PlatformInfo.isWindows()) {
                showWindowsFileDialog(parent);
            } else {
                showMacOpenDialog(parent);
            }
        }
    }

    /**
     * <p>Pops up a "Open File" file chooser dialog.  Note that the text that identifies this dialog
     * is OS-dependent.</p>
     *
     * @param parent        Dialog the parent component of the dialog, can be <code>null</code>; see
     *                      <code>showDialog</code> for details.
     * @throws HeadlessException if <code>GraphicsEnvironment.isHeadless()</code> returns true.
     */
    public void showOpenDialog(final Component parent)
            throws HeadlessException
    {
        getOpenDialogDelegate().showOpenDialog(this, parent);
    }

    public static void restoreOpenDialogDelegate()
    {
        setOpenDialogDelegate(DEFAULT_OPEN_DIALOG_DELEGATE);
    }

    public static boolean isDefaultOpenDialogDelegateApplied()
    {
        return getOpenDialogDelegate() == DEFAULT_OPEN_DIALOG_DELEGATE;
    }

    /**
     * The delegates are static and shared by all instances. Setting a null delegate makes the show
     * calls throw NullPointerException.
     */
    private static OpenDialogDelegate getOpenDialogDelegate()
    {
        return sOpenDialogDelegate;
    }

    public static void setOpenDialogDelegate(final OpenDialogDelegate openDialogDelegate)
    {
        sOpenDialogDelegate = openDialogDelegate;
    }

    private static class OpenDialogDelegateImpl implements OpenDialogDelegate
    {
        public void showOpenDialog(final MJFileChooserPerPlatform fileChooser, final Component parent)
        {
            final Object objectToWaitOn = new Object();
            fileChooser.showOpenDialog(parent, createSynchronousDialogSupportChangeListener(objectToWaitOn));
            createAndStartSynchronousFoxTrotTask(objectToWaitOn, fileChooser.fAllowConcurrentInstances);
        }
    }

    /**
     * <p>Pops up a "Save File" file chooser. Note that the text that identifies this dialog is
     * OS-dependent.</p>
     *
     * @param parent        Dialog the parent component of the dialog, can be <code>null</code>; see
     *                      <code>showDialog</code> for details.
     * @param changeListener ChangeListener - A listener that will be notified when the dialog is closed 
     * @throws HeadlessException if <code>GraphicsEnvironment.isHeadless()</code> returns true.
     */
    public void showSaveDialog(Component parent, ChangeListener changeListener)
            throws HeadlessException
    {
        if (fTitle == null) {
            fTitle = MJUtilities.intlString("filechooser.platform.save");
        }
        fTemporaryListener = changeListener;
        if (fUseJava) {
            SwingUtilities.invokeLater(new RunnableJavaSave(parent));
        } else {
            fType = JFileChooser.SAVE_DIALOG;
            if (PlatformInfo.isWindows()) {
                showWindowsFileDialog(parent);
            } else {
                showMacSaveDialog(parent);
            }
        }
    }

    /**
     * <p>Pops up a "Save File" file chooser. Note that the text that identifies this dialog is
     * OS-dependent.</p>
     *
     * @param parent        Dialog the parent component of the dialog, can be <code>null</code>; see
     *                      <code>showDialog</code> for details.
     * @throws HeadlessException if <code>GraphicsEnvironment.isHeadless()</code> returns true.
     */
    public void showSaveDialog(Component parent)
            throws HeadlessException
    {
        getSaveDialogDelegate().showSaveDialog(this, parent);
    }

    public static void restoreSaveDialogDelegate()
    {
        setSaveDialogDelegate(DEFAULT_SAVE_DIALOG_DELEGATE);
    }

    public static boolean isDefaultSaveDialogDelegateApplied()
    {
        return getSaveDialogDelegate() == DEFAULT_SAVE_DIALOG_DELEGATE;
    }

    private static SaveDialogDelegate getSaveDialogDelegate()
    {
        return sSaveDialogDelegate;
    }

    public static void setSaveDialogDelegate(final SaveDialogDelegate saveDialogDelegate)
    {
        sSaveDialogDelegate = saveDialogDelegate;
    }

    private static class SaveDialogDelegateImpl implements SaveDialogDelegate
    {
        public void showSaveDialog(final MJFileChooserPerPlatform fileChooser, final Component parent)
        {
            final Object objectToWaitOn = new Object();
            fileChooser.showSaveDialog(parent, createSynchronousDialogSupportChangeListener(objectToWaitOn));
            createAndStartSynchronousFoxTrotTask(objectToWaitOn, fileChooser.fAllowConcurrentInstances);
        }
    }

    private static ChangeListener createSynchronousDialogSupportChangeListener(final Object objectToNotify)
    {
        return new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                synchronized (objectToNotify) {
                    objectToNotify.notifyAll();
                }
            }
        };
    }

    /**
     * Blocks the caller through Foxtrot's Worker.post until the change listener created for the
     * same lock calls notifyAll. Worker.post keeps dispatching AWT events while it waits, so the
     * dialog stays responsive. Exceptions are only printed, and then the show call returns.
     */
    private static void createAndStartSynchronousFoxTrotTask(final Object objectToWaitOn, boolean allowConcurrentInstances)
    {
        final Task task = new Task()
        {
            public Object run() throws Exception
            {
                synchronized (objectToWaitOn) {
                    objectToWaitOn.wait();
                }
                return null;
            }
        };
        try {
            // concurrent instances need a worker thread that can run several tasks at once
            if (allowConcurrentInstances) {
                if (!(Worker.getWorkerThread() instanceof MultiWorkerThread)) {
                    Worker.setWorkerThread(new MultiWorkerThread());
                }
            }
            Worker.post(task);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * This method allows several instances of the file chooser dialogs to be open at the same
     * time.
     */
    public void allowConcurrentInstances() {
        fAllowConcurrentInstances = true; 
    }
    
    /**
     * Gets the result of a call of the showDialog methods.  If an exception is thrown no result is
     * available.
     *
     * @return int the result of the dialog box event, either APPROVE_OPTION if ok was pressed or
     *         CANCEL_OPTION if the dialog was cancelled.
     * @throws IllegalStateException if this method is called before a showDialog is called
     */
    public int getState()
    {
        if (!fValidState) {
            throw new IllegalStateException("State cannot be queried before a show*Dialog has " +
                    "been called and completed.");
        }
        return fState;
    }

    /**
     * <p>The text of the title of this dialog; may be <code>null</code>.</p>
     *
     * @return The text of the title of this dialog.
     * @see #setDialogTitle
     */
    public String getDialogTitle()
    {
        if (fUseJava) {
            return fFileChooser.getDialogTitle();
        } else {
            return fTitle;
        }
    }

    /**
     * Sets the result of a call of the showDialog methods.
     *
     * @param state the state to set.
     */
    public void setState(int state)
    {
        if (state != JFileChooser.CANCEL_OPTION && state != JFileChooser.APPROVE_OPTION) {
            throw new IllegalArgumentException("State must be either JFileChooser.CANCEL_OPTION or " +
                    "JFileChooser.APPROVE_OPTION");
        }
        fState = state;
    }

    /**
     * Enable or disable multiple file selections.
     *
     * @param fileSelection - whether multiple selections should be enabled.
     */
    public void setMultiSelectionEnabled(boolean fileSelection)
    {
        if (fUseJava) {
            fFileChooser.setMultiSelectionEnabled(fileSelection);
        } else {
            fMultiSelectionEnabled = fileSelection;
        }
    }

    /**
     * Return whether multiple file selections are enabled.
     *
     * @return true if multiple file selection is allowed.
     */
    public boolean isMultiSelectionEnabled()
    {
        if (fUseJava) {
            return fFileChooser.isMultiSelectionEnabled();
        } else {
            return fMultiSelectionEnabled;
        }
    }

    /**
     * Set whether the file to save/open must exist
     *
     * @param fileMustExist - whether to enforce the files must exist
     */
    public void setFileMustExist(boolean fileMustExist)
    {
        fFileMustExist = fileMustExist;
    }

    /**
     * Check whether the file to save/open must exist
     *
     * @return true if the file is enforced to exist; otherwise false.
     */
    public boolean isFileMustExist()
    {
        return fFileMustExist;
    }

    private class RunnableJavaOpen implements Runnable
    {
        private final Component iComponent;

        RunnableJavaOpen(Component component)
        {
            iComponent = component;
        }

        public void run()
        {
            fFileChooser.setShowOverwriteDialog(false);
            fState = fFileChooser.showOpenDialog(iComponent);
            handleJavaDialogClosed();
        }
    }

    private class RunnableJavaSave implements Runnable
    {
        private final Component iComponent;

        RunnableJavaSave(Component component)
        {
            iComponent = component;
        }

        public void run()
        {
            fFileChooser.setShowOverwriteDialog(true);
            fState = fFileChooser.showSaveDialog(iComponent);
            handleJavaDialogClosed();
        }
    }

    /**
     * Copies the Swing chooser's results into the same fields the native path uses, and then
     * notifies listeners. ERROR_OPTION is mapped to CANCEL_OPTION so getState only returns the two
     * values setState accepts.
     */
    private void handleJavaDialogClosed()
    {
        // an error is reported as a cancellation
        if (fState == JFileChooser.ERROR_OPTION) {
            fState = JFileChooser.CANCEL_OPTION;
        }
        fCurrentDirectory = fFileChooser.getCurrentDirectory();
        fSelectedFiles = getFilenames(fFileChooser.getSelectedFiles());
        // This is -1 when the active filter is not among the choosable ones.
        fFilterIndex = Arrays.asList(fFileChooser.getChoosableFileFilters()).indexOf(
                fFileChooser.getFileFilter());
        dialogClosed();
    }

    private static String[] getFilenames(File[] files)
    {
        String[] names = new String[files.length];
        for (int i = 0; i != files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }

    /**
     * Parses the native Windows result. The text after the last ';' is the filter index. With
     * several files, the part before the first '|' is the directory and each later '|'-separated
     * part is one file name. For example, "C:\dir|a.m|b.m;2" gives directory C:\dir, names a.m and
     * b.m, and filter index 2, while "C:\dir\a.m;0" gives directory C:\dir, name a.m and index 0.
     */
    private void handleWindowsReturnValues(String returnValues)
    {
        if (returnValues == null) {
            // fState is set based on whether returnedPath is non-null.
            // The rest of the pertinent data members are unchanged upon a null return value.
            return;
        }
        returnValues = removeFilterIndex(returnValues);
        int fi = returnValues.indexOf('|');
        if (!returnValues.contains("|")) {
            File f = new File(returnValues);
            fCurrentDirectory = f.getParentFile();
            fSelectedFiles = new String[1];
            fSelectedFiles[0] = f.getName();
        } else {
            fCurrentDirectory = new File(returnValues.substring(0, fi));
            // Collect all other names.
            List<String> nameList = new LinkedList<String>();
            int lastI = fi + 1;
            // A trailing '|' adds no empty name, because the loop stops once lastI reaches the end
            // of the string.
            while (fi != -1 && lastI < returnValues.length()) {
                fi = returnValues.indexOf('|', lastI);
                if (fi != -1) {
                    nameList.add(returnValues.substring(lastI, fi));
                    lastI = fi + 1;
                } else {
                    // just add the final entry
                    nameList.add(returnValues.substring(lastI));
                }
            }
            fSelectedFiles = nameList.toArray(new String[nameList.size()]);

        }
    }

    /**
     * Precondition: the text after the last ';' must parse as an int, or parseInt throws
     * NumberFormatException. The index is stored as a side effect and only the part before the ';'
     * is returned.
     */
    private String removeFilterIndex(String returnedPath)
    {
        int index = returnedPath.lastIndexOf(';');
        assert index != -1 : "filter delimiter ';' not found in " + returnedPath;
        fFilterIndex = Integer.parseInt(returnedPath.substring(index + 1));
        return returnedPath.substring(0, index);
    }

    /**
     * Returns the selected file, resolved against the current working directory.  <b>Note:</b> If
     * a Mac bundle was selected, this returns the current directory.
     *
     * @return the full path of the selected file.
     */
    public File getSelectedFile()
    {
        if (fUseJava) {
            return fFileChooser.getSelectedFile();
        } else {
            // An empty selection returns null, for example before any dialog has approved. Only
            // the first name is used.
            if (fSelectedFiles.length == 0) {
                // Can happen if the user cancels out of the dialog.
                return null;
            }
            if (isMacBundleSelected(fSelectedFiles)) {
                return fCurrentDirectory;
            }
            return new File(fCurrentDirectory, fSelectedFiles[0]);
        }
    }

    /**
     * Returns the selected files, resolved against the current working directory.
     *
     * @return the full paths of the selected files.
     */
    public File[] getSelectedFiles()
    {
        if (fUseJava) {
            return fFileChooser.getSelectedFiles();
        } else {
            if (fSelectedFiles.length == 0) {
                // can happen if the user cancels out of the dialog
                return null;
            }
            if ((isMacBundleSelected(fSelectedFiles))) {
                return new File[] { fCurrentDirectory };
            }
            final File[] selFiles = new File[fSelectedFiles.length];
            for (int i = 0; i != selFiles.length; i++) {
                selFiles[i] = new File(fCurrentDirectory, fSelectedFiles[i]);
            }
            return selFiles;
        }
    }

    /**
     * <p>Set whether or not Mac Bundles are allowed.</p>
     * <p/>
     * <p>The default is true (that Mac bundles are allowed)</p>
     *
     * @param allowMacBundles whether or not Mac Bundles are allowed.
     */
    public void setAllowMacBundles(boolean allowMacBundles)
    {
        fAllowMacBundles = allowMacBundles;
    }

    /**
     * <p>Return whether or not Mac Bundles are allowed.</p>
     *
     * @return whether or not Mac bundles are allowed.
     */
    public boolean isAllowMacBundles()
    {
        return fAllowMacBundles;
    }

    /**
     * <p>Set whether or not you want to use a Swing dialog.</p>
     * <p/>
     * <p>The default is <code>true</code>, on X Windows and <code>false</code> otherwise.</p>
     *
     * @param useSwingDialog whether or not to use a Swing dialog.
     * @see #restoreUseDefaultSwingDialogSetting()
     */
    public static void setUseSwingDialog(boolean useSwingDialog)
    {
        sUseSwingDialog = useSwingDialog;
    }

    /**
     * <p>Restore the default setting for whether a Swing dialog is used.  If
     * <code>setUseSwingDialog</code> has not been invoked, this method will have no effect.</p>
     *
     * @see #setUseSwingDialog
     */
    public static void restoreUseDefaultSwingDialogSetting()
    {
        setUseSwingDialog(DEFAULT_USE_SWING_DIALOG);
    }


    private void showMacOpenDialog(Component parent)
    {
        final NativeMacObjC.FileDialogRequester callback = new MacCallbackClass(parent);
        // The first selected name, or null when there is none, seeds the dialog.
        NativeMacObjC.showNativeMacOpenDialog(fCurrentDirectory, fSelectedFiles.length == 0 ? null : fSelectedFiles[0],
                fTitle, parent, callback, fMultiSelectionEnabled, false);
    }

    private void showMacSaveDialog(Component parent)
    {
        final NativeMacObjC.FileDialogRequester callback = new MacCallbackClass(parent);
        NativeMacObjC.showNativeMacSaveDialog(fCurrentDirectory, fSelectedFiles.length == 0 ? null :
                fSelectedFiles[0], fTitle, parent, callback);
    }

    private class MacCallbackClass implements NativeMacObjC.FileDialogRequester
    {
        private final Component fParent;

        /**
         * the parent is passed to display warnings if running on the Macintosh platform
         *
         * @param parent the parent component
         */
        public MacCallbackClass(Component parent)
        {
            fParent = parent;
        }

        /**
         * A Boolean.FALSE value leads to CANCEL_OPTION and any other value approves. A null flag
         * throws NullPointerException from equals. On cancel, or when a bundle is refused, the
         * previous directory and selection are kept.
         */
        public void callback(File currentDir, String[] names, Boolean approved)
        {
            // a FALSE flag means the dialog was cancelled
            if (approved.equals(Boolean.FALSE)) {
                fState = JFileChooser.CANCEL_OPTION;
            } else {
                // Shows the warning with the bundle's directory name and reports a cancellation.
                if (isMacBundleSelected(names) && !isAllowingMacBundles()) {
                    String message = MessageFormat.format(MJUtilities.
                            intlString("filechooser.openedAppFile"), currentDir.getName());
                    MJOptionPane.showMessageDialog(fParent, message, "",
                            JOptionPane.WARNING_MESSAGE);
                    fState = JFileChooser.CANCEL_OPTION;
                } else {
                    fState = JFileChooser.APPROVE_OPTION;
                    fCurrentDirectory = currentDir;
                    fSelectedFiles = names;
                }
            }
            dialogClosed();
        }
    }

    // a single null name means that a Mac application bundle has been selected
    private static boolean isMacBundleSelected(String[] files)
    {
        return (files.length == 1 && files[0] == null);
    }

    private boolean isAllowingMacBundles()
    {
        return fAllowMacBundles;
    }

    /**
     * A null parent is passed as window handle 0. The native call runs on a separate thread so the
     * caller is not blocked. Directory, selection, filters and title are copied at this point, so
     * later changes do not affect an open dialog.
     */
    private void showWindowsFileDialog(Component parent)
    {
        long hWND = parent == null ? 0L : NativeJava.hWndFromComponent(parent);
        // Call the windows file dialog.
        Thread dispatchThread = new Thread(new RunnableWindowsDispatch(hWND, fType == JFileChooser.OPEN_DIALOG,
                fCurrentDirectory.getAbsolutePath(), fSelectedFiles, createWindowsFilterString(), fTitle,
                fMultiSelectionEnabled, fFileMustExist));
        dispatchThread.start();
    }

    private String createWindowsFilterString()
    {
        StringBuffer returnBuffer = new StringBuffer();
        for (FilePatternFilter filter : fFileFilters) {
            appendEntryForFilter(returnBuffer, filter);
        }
        return returnBuffer.toString();
    }

    /**
     * Writes one entry as description, '!', the patterns separated by ';', and '!'. For example,
     * "Text" with patterns *.txt and *.log becomes "Text!*.txt;*.log!". Entries are concatenated
     * in list order, so the accept-all entry comes last when it is present.
     */
    private static void appendEntryForFilter(StringBuffer stringBuffer, FilePatternFilter filter)
    {
        stringBuffer.append(filter.getDescription());

        String[] patterns = filter.getPatterns();
        stringBuffer.append("!");
        for (int i = 0; i < patterns.length; i++) {
            stringBuffer.append(patterns[i]);
            if (i < patterns.length - 1) {
                stringBuffer.append(";");
            }
        }
        stringBuffer.append("!");
    }

    private class RunnableWindowsDispatch implements Runnable
    {
        private final long iHWND;
        private final boolean iOpen;
        private final String iPath;
        private final String iFile;
        private final String iFilters;
        private final String iTitle;
        private final boolean iMultiSelect;
        private final boolean iFileMustExist;

        /**
         * Contructor
         *
         * @param hWND         the handle to the parent window
         * @param open         true for a open file dialog; false for a save
         * @param path         the path argument
         * @param files        the file argument.  Any files after the first will be neglected 
         * @param filterString the map of filters (if any)
         * @param title        the title of the dialog
         * @param selectMulti  whether single or multiple selection should be enabled
         * @param fileMustExist whether to enforce that the file to save/open must exist
         */
        RunnableWindowsDispatch(long hWND,
                                boolean open,
                                String path,
                                String[] files,
                                String filterString,
                                String title,
                                boolean selectMulti,
                                boolean fileMustExist)
        {
            iHWND = hWND;
            iOpen = open;
            iPath = path;
            // Only the first name is passed to the native dialog. A null or empty array passes
            // null.
            iFile = files == null || files.length == 0 ? null : files[0];
            iFilters = filterString;
            iTitle = title;
            iMultiSelect = selectMulti;
            iFileMustExist = fileMustExist;
        }

        /**
         * The listener is installed before the blocking native call and removed only after the
         * change listeners have run.
         */
        public void run()
        {
            AWTEventListener spuriousMouseEventListener = createWindowsSpuriousMouseEventListener();
            Toolkit.getDefaultToolkit().addAWTEventListener(spuriousMouseEventListener,
                    AWTEvent.MOUSE_MOTION_EVENT_MASK);

            final String returnValue = NativeJava.createWindowsFileDialogMulti(iHWND,
                    iOpen,
                    iPath,
                    iFile,
                    iFilters,
                    iTitle,
                    iMultiSelect,
                    iFileMustExist,
                    null);

            // The selection must be stored before fState and the listeners are updated, so that
            // listeners reading getSelectedFiles see the new result. On a null result the previous
            // selection, directory and filter index are kept.
            handleWindowsReturnValues(returnValue);
            fState = returnValue == null ? JFileChooser.CANCEL_OPTION : JFileChooser.APPROVE_OPTION;
            // This runs on the dispatch thread started in showWindowsFileDialog, not on the event
            // dispatch thread, so change listeners are called from that thread.
            dialogClosed();
            // remove the dummy listener
            Toolkit.getDefaultToolkit().removeAWTEventListener(spuriousMouseEventListener);
        }
    }

    /**
     * <p>Creates a listener for Windows which is added before and removed after showing the file
     * dialog. The listener consumes the mouse drag events dispatched while the file dialog is
     * active.</p>
     *
     * @return an AWTEventListener for sanitizing the events of Windows- file choosing dialogs
     */
    private static AWTEventListener createWindowsSpuriousMouseEventListener()
    {
        return new AWTEventListener()
        {
            // just consume all spuriously posted mouse drag events
            public void eventDispatched(AWTEvent e)
            {
                if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
                    ((InputEvent) e).consume();
                }
            }
        };
    }

    /**
     * <p>Removes the listener from the list.</p>
     *
      * @param listener the listener that should be removed 
     */
    public synchronized void removeChangeListener(ChangeListener listener)
    {
        fListenerList.remove(ChangeListener.class, listener);
    }

    /**
     * <p>Add a listener that will be notified when the dialog has been closed.</p>
     *
      * @param listener the listener that should be added 
     */
    public synchronized void addChangeListener(ChangeListener listener)
    {
        fListenerList.add(ChangeListener.class, listener);
    }

    public void dialogClosed()
    {
        fireChangeEvent();
    }

    /**
     * fValidState is set before any listener runs so getState can be called from inside a
     * listener. Registered listeners run before the one-shot listener, which is cleared after a
     * single call.
     */
    private void fireChangeEvent()
    {
        fValidState = true;
        ChangeEvent event = new ChangeEvent(this);
        ChangeListener[] listeners = fListenerList.getListeners(ChangeListener.class);
        for (ChangeListener l : listeners) {
            l.stateChanged(event);
        }
        if (fTemporaryListener != null) {
            fTemporaryListener.stateChanged(event);
            fTemporaryListener = null;
        }
    }

    /**
     * <p>Get a pattern-based filter using this instance and the key.  If there is not yet an
     * instance available then one will be created.  Otherwise, the one that already exists will be
     * returned.</p>
     *
      * @param key the FilePatternFilter for which we want a PatternBasedFilter wrapper  
     * @return FileFilter a FileFilter for which a PatterBasedFilter was created
     */
    private FileFilter getPatternBasedFilter(FilePatternFilter key)
    {
        FileFilter filter;
        if (fFileFilterHash.containsKey(key)) {
            filter = (FileFilter) fFileFilterHash.get(key);
        } else {
            filter = new PatternBasedFilter(key);
            fFileFilterHash.put(key, filter);
        }
        return filter;
    }

    // this is useful for removing the FileFilter hashed via key
    private void releasePatternBasedFilter(FilePatternFilter key)
    {
        if (fFileFilterHash.containsKey(key)) {
            fFileFilterHash.remove(key);
        }
    }

    /**
     * This {@link FileFilter} just collects all file patterns of a {@link FilePatternFilter} and
     * uses them as filter. Directories are always accepted.
     */
    static class PatternBasedFilter extends FileFilter
    {
        private final FilePatternFilter iOrigFilter;

        /**
         * Constructor
         *
         * @param filter the filter to be wrapped by a PatternBasedFilter
         */
        PatternBasedFilter(FilePatternFilter filter)
        {
            iOrigFilter = filter;
        }

        /**
         * <p>Get the original pattern-based filter wrapped by this instance</p>
         *
         * @return FilePatternFilter
         */
        public FilePatternFilter getOriginalFilter()
        {
            return iOrigFilter;
        }

        /**
         * <p>Return the description of the wrapped filter.</p>
         *
         * @return String The description of this filter.
         */
        @Override
        public String getDescription()
        {
            return iOrigFilter.getDescription();
        }

        /**
         * <p>Whether the given file is accepted by this filter.</p>
         *
         * @return boolean whether or not this file was accepted to the filter criterion.
         */
        @Override
        public boolean accept(File f)
        {
            if (f.isDirectory()) {
                return true;
            } else {
                boolean matches = false;
                for (String pattern : iOrigFilter.getPatterns()) {
                    if (!matches) {
                        matches = FileUtils.matchesDirStylePattern(f, pattern);
                    }
                }
                return matches;
            }
        }
    }

    /**
     * This interface is used to implement the effect of MJFileChooserPerPlatform.showOpenDialog
     */
    public interface OpenDialogDelegate
    {
        /**
         * Show the open dialog
         *
         * @param fileChooserPerPlatform instance of MJFileChooserPerPlatform for which we want to show the dialog
         * @param component the parent component
         */
        void showOpenDialog(MJFileChooserPerPlatform fileChooserPerPlatform,
                            Component component);
    }

    /**
     * This interface is used to implement the effect of MJFileChooserPerPlatform.showSaveDialog
     */
    public interface SaveDialogDelegate
    {
        /**
         * Show the save dialog
         *
         * @param fileChooserPerPlatform instance of MJFileChooserPerPlatform for which we want to show the dialog
         * @param component the parent component
         */
        void showSaveDialog(MJFileChooserPerPlatform fileChooserPerPlatform,
                            Component component);
    }
}
