package com.mathworks.mwswing.dialog;

import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.NativeMacObjC;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.EventListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * <strong>MJFolderChooser</strong> provides a folder chooser dialog that
 * can be set to use either the platform's native folder chooser or
 * Java's model-based dialog.
 */
public class MJFolderChooser
{
    private final Component          fComponent;
    private final String             fMessage;
    private final EventListenerList  fListeners;
    private File                     fDirectory;
    private boolean                  fUseJava = false;
    
    /**
     * Prompts the user for a folder location.
     * 
     * @param component GUI component over which the dialog should be displayed
     * @param message appeared next to the folder chooser text box
     * @param listener Registered to receive ActionEvents when the user has
     * chosen a folder
     */
    public synchronized static void browseForFolder(
            final Component component, final String message,
            final ActionListener listener)
    {
        browseForFolder(component, message, listener, null);
    }
    
    /**
     * Prompts the user for a folder location.
     * 
     * @param component GUI component over which the dialog should be displayed
     * @param message Appeared next to the folder chooser text box
     * @param listener Registered to receive ActionEvents when the user has
     * chosen a folder
     * @param initialDirectory Name of the initial folder
     */
    public synchronized static void browseForFolder(final Component component,
        String message, final ActionListener listener, 
        final File initialDirectory)
    {
        // Outside Windows the standard title replaces the given message
        if (!PlatformInfo.isWindows())
        {
            message = MJUtilities.intlString("dialog.MJFolderChooser.Title");
        }           
        
        // The listener and initial directory must be set before browse, because browse and the
        // Windows worker thread read them.
        final MJFolderChooser chooser
                = new MJFolderChooser(component, message);
        chooser.addActionListener(listener);
        chooser.setInitialDirectory(initialDirectory);
        chooser.browse();
    }
    
    /**
     * CTOR
     * 
     * @param component GUI component over which the dialog should be displayed
     * @param message appeared next to the folder chooser text box
     */
    public MJFolderChooser(final Component component, final String message)
    {
        fComponent = component;
        fMessage = message;
        fListeners = new EventListenerList();
    }
    
    /**
     * Determines whether or not to use Java's MJFileChooser rather than the
     * native folder chooser.
     * @param useJava true to use Java's folder chooser
     */
    public void setUseJavaDialogs(boolean useJava)
    {
        fUseJava = useJava;
    }
    
    /**
     * Set the initial directory for the folder chooser.
     * 
     * @param directory new initial directory
     */
    public void setInitialDirectory(final File directory)
    {
        fDirectory = directory;
    }
    
    /**
     * Get the initial directory for the folder chooser.
     * 
     * @return initial directory 
     */
    public File getInitialDirectory()
    {
        return fDirectory;
    }
    
    /**
     * Interface to listen for a dialog cancellation.
     */
    public interface CancellationListener extends EventListener
    {
        /**
         * Notification that the dialog has been cancelled.
         * 
         * @param event Event describing that the dialog was cancelled
         */
        void dialogCancelled(final ActionEvent event);
    }
    
    /**
     * Registers a listener to receive ActionEvents when the user has
     * chosen a folder.
     * 
     * @param listener registered to listent for ActionEvents
     */
    public void addActionListener(final ActionListener listener)
    {
        fListeners.add(ActionListener.class, listener);
    }
    
    /**
     * Removes a listener from receiving ActionEvents after the user has
     * chosen a folder.
     * 
     * @param listener registered to listent for ActionEvents
     */
    public void removeActionListener(final ActionListener listener)
    {
        fListeners.remove(ActionListener.class, listener);
    }
    
    /**
     * Registers a listener for cancellation of the dialog.
     * @param listener notified if the user cancels the dialog
     */
    public void addCancellationListener(final CancellationListener listener)
    {
        fListeners.add(CancellationListener.class, listener);
    }
    
    /**
     * Removes a cancellation listener.
     * @param listener no longer notified if the user cancels the dialog
     */
    public void removeCancellationListener(
            final CancellationListener listener)
    {
        fListeners.remove(CancellationListener.class, listener);
    }
    
    /**
     * A null folder means the user cancelled, and cancellation listeners get an event whose
     * command is null. Otherwise the chosen path is the action command. ACTION_FIRST has the same
     * value as ACTION_PERFORMED.
     */
    private void dialogClosed(final String folder)
    {
        final ActionEvent e = 
            new ActionEvent(this, ActionEvent.ACTION_FIRST, folder);

        if (folder != null)
        {
            fireActionPerformed(e);
        }
        else
        {
            fireDialogCancelled(e);
        }            
    }
    
    private void fireActionPerformed(final ActionEvent e)
    {
        // Listeners always run later on the event dispatch thread, even when the result arrives on
        // the Windows worker thread or through the Mac callback. The list is read when the
        // runnable runs, so a listener removed before then is not notified.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                final Object[] listeners = fListeners.getListenerList();
    
                // getListenerList holds class and listener in alternating slots. Stepping back two
                // at a time from the last pair notifies the most recently added listener first.
                for (int i = listeners.length - 2; i >= 0; i -= 2)
                {
                    if (listeners[i] == ActionListener.class)
                    {
                        ((ActionListener)listeners[i + 1]).actionPerformed(e);
                    }
                }    
            }
        });
    }
    
    private void fireDialogCancelled(final ActionEvent e)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                final Object[] listeners = fListeners.getListenerList();
    
                for (int i = listeners.length - 2; i >= 0; i -= 2)
                {
                    if (listeners[i] == CancellationListener.class)
                    {
                        ((CancellationListener)listeners[i + 1]).dialogCancelled(e);
                    }
                }    
            }
        });
    }
    
    /**
     * Open the folder browser dialog.
     */    
    public void browse()
    {
        // Setting useJava forces the Java chooser on every platform. Platforms other than Windows
        // and the Mac always use it.
        if (PlatformInfo.isWindows() & !fUseJava)
        {
            // The native Windows dialog runs on its own thread, so browse returns before a folder
            // is chosen. The result reaches callers only through the listeners.
            new Thread(new WindowsFolderBrowser()).start();     
        }
        else if (PlatformInfo.isMacintosh() & !fUseJava)
        {
            macFolderBrowse();
        }
        else
        {
            javaFolderBrowse();
        }
    }
    
	private class WindowsFolderBrowser implements Runnable
	{
		public void run()
		{
			// When no component is given, 0 is passed in place of a parent window handle. A null
			// fDirectory is passed through to the native call.
			final String chosenFolder = NativeJava.windowsBrowseForFolder(
				fComponent == null ? 0 : NativeJava.hWndFromComponent(fComponent),
				fMessage, fDirectory);
			
			if (null != chosenFolder)
			{
				dialogClosed(chosenFolder);
			}
			else
			{
				dialogClosed(null);
			}
		}
	}
    
    private void javaFolderBrowse()
    {
        // With no initial directory, the chooser starts at the factory directory seed.
        final MJFileChooser javaFolderChooser =
            new MJFileChooser(fDirectory != null ? fDirectory.getAbsolutePath() : FactoryUtils.getDirectorySeed());
        javaFolderChooser.setDialogTitle(fMessage);
        // Hidden folders stay visible so they can be chosen.
        javaFolderChooser.setFileHidingEnabled(false);
        javaFolderChooser.setFileSelectionMode(MJFileChooser.DIRECTORIES_ONLY);
        
        String title = null;
        
        // Outside the Mac the approve button gets the localized OK label. On the Mac the null text
        // leaves the chooser's default button text.
        if (!PlatformInfo.isMacintosh())
        {
            javaFolderChooser.setDialogType(MJFileChooser.CUSTOM_DIALOG);
            title = MJUtilities.intlString("dialog.MJFolderChooser.OK");
        }

        // Any result other than approval, including closing the dialog, is reported as a
        // cancellation.
        if (javaFolderChooser.showDialog(fComponent, title) == 
            MJFileChooser.APPROVE_OPTION)
        {
            dialogClosed(javaFolderChooser.getSelectedFile().getAbsolutePath());
        }
        else
        {
            dialogClosed(null);
        }
    }
    
    private void macFolderBrowse()
    {
        // The Mac dialog always shows the standard localized title and never fMessage. A null
        // directory falls back to the factory directory seed.
        NativeMacObjC.showNativeMacOpenDialog(    
            fDirectory != null ? fDirectory : new File(FactoryUtils.getDirectorySeed()), null, 
            MJUtilities.intlString("dialog.MJFolderChooser.Title"), 
            fComponent, new MacCallback(), false, true);
    }
    
    /**
     * Receives the result of the native Mac dialog and turns it into a selection or a
     * cancellation.
     */
    public class MacCallback implements NativeMacObjC.FileDialogRequester 
    {
       public void callback(File file, String[] tags, Boolean success)
       {   
            // success must not be null. file is only read when success is true.
            if (success.equals(Boolean.TRUE))
            {
                dialogClosed(file.getAbsolutePath());
            }
            else
            {
                dialogClosed(null);
            }
        }
    }
}
