package com.mathworks.mwswing.dialog;

import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.NativeDialogLauncher;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.NativeMacObjC;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.EventListener;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * This class is a wrapper around the native folder browsing dialogs from
 * Windows and Macintosh, with a fall back to a Java-based implementation on
 * other platforms.
 */
public class MJFolderChooser implements NativeDialogLauncher
{
    private final EventListenerList fListeners;
    private final Component fComponent;
    private File fDirectory;
    private String fSelectedFolder;

    private final String fTitle;
    private boolean fUseJava = false;

    public static synchronized void browseForFolder(final Component component,
                                                    String initialTitle,
                                                    final ActionListener actionListener)
    {
        browseForFolder(component, initialTitle, actionListener, null);
    }

    /**
     * The class lock covers only setup and launch. With the default delegate on Windows the dialog
     * can still be open after this returns.
     */
    public static synchronized void browseForFolder(final Component component,
                                                    String initialTitle,
                                                    final ActionListener actionListener,
                                                    final File initialDir)
    {
        // Outside Windows the given title is replaced by the localized default.
        if (!PlatformInfo.isWindows()) {
            initialTitle = MJUtilities.intlString("dialog.MJFolderChooser.Title");
        }

        // Listener and directory are set before browse because the result can be delivered on
        // another thread as soon as the dialog closes.
        final MJFolderChooser browser = new MJFolderChooser(component, initialTitle);
        browser.addActionListener(actionListener);
        browser.setInitialDirectory(initialDir);
        browser.browse();
    }

    /**
     * @param component - the parent component
     * @param title - the dialog title
     */
    public MJFolderChooser(Component component, String title)
    {
        fComponent = component;
        fTitle = title;
        fListeners = new EventListenerList();
    }

    /**
     * Setting this to true forces the JFileChooser path on Windows and the Mac too. It is read
     * only when browse runs.
     */
    public void setUseJavaDialogs(boolean bUseJava)
    {
        fUseJava = bUseJava;
    }

    /**
     * This sets the starting directory for the chooser dialog
     *
     * @param initialDirectory the initial directory
     */
    public void setInitialDirectory(File initialDirectory)
    {
        fDirectory = initialDirectory;
    }

    public File getInitialDirectory()
    {
        return fDirectory;
    }

    public String getDialogTitle()
    {
        return fTitle;
    }

    private String getSelectedFolder()
    {
        return fSelectedFolder;
    }

    public void setSelectedFolder(String folder)
    {
        fSelectedFolder = folder;
    }

    /**
     * Add an action listener to the folder browser. The action listener has its
     * {@link java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)}
     * method called when a folder has been selected. The selected folder is
     * the action command of the event.
     *
     * @param l the listener
     */
    public void addActionListener(ActionListener l)
    {
        fListeners.add(ActionListener.class, l);
    }

    /**
     * Remove an action listener.
     *
     * @param l the listener
     */
    public void removeActionListener(ActionListener l)
    {
        fListeners.remove(ActionListener.class, l);
    }

    /**
     * Delegates and native callbacks store the result with setSelectedFolder first and then call
     * this to notify listeners.
     */
    public void dialogClosed()
    {
        dialogClosed(getSelectedFolder());
    }

    private void dialogClosed(final String selectedFolder)
    {
        final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, selectedFolder);
        // A null folder means the user cancelled, so cancellation listeners get an event whose
        // action command is null.
        if (selectedFolder != null)
            fireActionPerformed(event);
        else
            fireDialogCancelled(event);
    }

    private void fireActionPerformed(final ActionEvent event)
    {
        // Listeners always run later on the event dispatch thread, even when the dialog closed on
        // a worker thread or in a native callback.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                Object[] listeners = fListeners.getListenerList();
                // The listener list stores class/listener pairs in alternating slots, so the loop
                // steps by two from the last pair and notifies the most recently added listener
                // first.
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == ActionListener.class)
                        ((ActionListener) listeners[i + 1]).actionPerformed(event);
                }
            }
        });
    }

    /**
     * Add a CancellationListener.
     *
     * @param l the CancellationListener
     *
     * @see com.mathworks.mwswing.dialog.MJFolderChooser.CancellationListener
     * @see #removeCancellationListener
     */
    public void addCancellationListener(final CancellationListener l)
    {
        fListeners.add(CancellationListener.class, l);
    }

    /**
     * Remove a CancellationListener.
     *
     * @param l the CancellationListener
     *
     * @see #addCancellationListener
     */
    public void removeCancellationListener(CancellationListener l)
    {
        fListeners.remove(CancellationListener.class, l);
    }

    private void fireDialogCancelled(final ActionEvent event)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                Object[] listeners = fListeners.getListenerList();
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == CancellationListener.class)
                        ((CancellationListener) listeners[i + 1]).dialogCancelled(event);
                }
            }
        });
    }

    public void browse()
    {
        getBrowseDialogDelegate().browse(this);
    }

    public static void restoreBrowseDialogDelegate()
    {
        setBrowseDialogDelegate(DEFAULT_BROWSE_DIALOG_DELEGATE);
    }

    public static boolean isDefaultBrowseDialogDelegateApplied()
    {
        return getBrowseDialogDelegate() == DEFAULT_BROWSE_DIALOG_DELEGATE;
    }

    private static BrowseDialogDelegate getBrowseDialogDelegate()
    {
        return sBrowseDialogDelegate;
    }

    /**
     * This replaces the dialog launcher for every instance until restoreBrowseDialogDelegate is
     * called.
     */
    public static void setBrowseDialogDelegate(final BrowseDialogDelegate delegate)
    {
        sBrowseDialogDelegate = delegate;
    }

    /**
     * This constant must stay declared above sBrowseDialogDelegate, because static fields
     * initialize in textual order and the delegate would otherwise start as null.
     */
    private static final BrowseDialogDelegate DEFAULT_BROWSE_DIALOG_DELEGATE = new BrowseDialogDelegateImpl();
    private static BrowseDialogDelegate sBrowseDialogDelegate = DEFAULT_BROWSE_DIALOG_DELEGATE;

    private static class BrowseDialogDelegateImpl implements BrowseDialogDelegate {
        public void browse(final MJFolderChooser browser) {
            if (PlatformInfo.isWindows() & !browser.fUseJava) {
                // The native Windows dialog runs on its own thread, so browse returns before the
                // user chooses and the result arrives only through the listeners.
                new Thread(browser.createWindowsFolderBrowserRunnable()).start();
            } else if (PlatformInfo.isMacintosh() & !browser.fUseJava) {
                browser.macFolderBrowse();
            } else {
                browser.javaFolderBrowse();
            }
        }
    }

    public void browseAsynchronously()
    {
        // On Unix the browse is deferred to the event thread. Elsewhere it starts on the calling
        // thread.
        if (PlatformInfo.isUnix()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    browse();
                }
            });
        } else {
            browse();
        }
    }

    /**
     * Use NativeJava to browse to a folder for Native Windows systems. A
     * Component is needed in order to create a window handle. If the value of
     * the component is null then a null hWnd is used.
     */
    private class WindowsFolderBrowser implements Runnable {
        public void run() {
            // without a component, 0 is passed as the parent window handle
            long hwnd = (fComponent == null) ? 0 : NativeJava.hWndFromComponent(fComponent);
            setSelectedFolder(NativeJava.windowsBrowseForFolder(hwnd, fTitle, fDirectory));
            dialogClosed();
        }
    }

    private Runnable createWindowsFolderBrowserRunnable() {
        return new WindowsFolderBrowser();
    }

    /**
     * Use the JFC JFileChooser dialog to get the user to navigate to a folder
     */
    private void javaFolderBrowse()
    {
        // With no initial directory the chooser opens at the directory seed.
        final String folder = fDirectory != null ? fDirectory.getAbsolutePath() : FactoryUtils.getDirectorySeed();
        final MJFileChooser chooser = new MJFileChooser(folder);
        chooser.setDialogTitle(fTitle);
        chooser.setFileHidingEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        String OKButtonText = null;

        // Except on the Mac, use a custom dialog with a localized OK button text
        if (!PlatformInfo.isMacintosh()) {
            // A custom dialog type lets the approve button use the localized text. On the Mac the
            // text stays null, so the chooser keeps its default button label.
            chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
            OKButtonText = MJUtilities.intlString("dialog.MJFolderChooser.OK");
        }

        if (chooser.showDialog(fComponent, OKButtonText) == MJFileChooser.APPROVE_OPTION)
            setSelectedFolder(chooser.getSelectedFile().getAbsolutePath());
        else
            setSelectedFolder(null);

        dialogClosed();
    }

    /**
     * Use NativeMacObjC to get the user to navigate to a folder on the mac
     */
    private void macFolderBrowse()
    {
        // The Mac dialog always shows the localized default title, not fTitle. With no initial
        // directory it starts in the directory seed.
        NativeMacObjC.showNativeMacOpenDialog(fDirectory != null ? fDirectory : new File(FactoryUtils.getDirectorySeed()), null,
                                              MJUtilities.intlString("dialog.MJFolderChooser.Title"),
                                              fComponent, new MacCallback(), false, true);
    }

    /**
     * method to satisfy the callback necessary for the FileDialogRequester
     */
    public class MacCallback implements NativeMacObjC.FileDialogRequester
    {
        public void callback(File selectedFile, String[] list, Boolean isUserOKd)
        {
            // Only Boolean.TRUE counts as approval. Any other value is reported as a cancellation.
            if (isUserOKd.equals(Boolean.TRUE))
                setSelectedFolder(selectedFile.getAbsolutePath());
            else
                setSelectedFolder(null);

            MJFolderChooser.this.dialogClosed();
        }
    }

    public static interface BrowseDialogDelegate {
        void browse(MJFolderChooser browser);
    }

    /**
     * Listener notified when the folder dialog is cancelled.
     */
    public interface CancellationListener extends EventListener
    {
        /**
         * Invoked when the dialog gets cancelled.
         */
        public void dialogCancelled(ActionEvent ae);
    }
}
