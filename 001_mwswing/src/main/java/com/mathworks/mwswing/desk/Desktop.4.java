package com.mathworks.mwswing.desk;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.Log;
import com.mathworks.xml.XMLUtils;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>Desktop</code> class manages dockable clients, their groups
 * and the frames that hold them, and saves and restores their layout.
 *
 * @see     DTClient
 * @see     DTGroup
 */
public class Desktop implements DTWindowActivator {

    /** All the clients managed by this desktop */
    protected final Vector<DTClient> fClients = new Vector<DTClient>();

    /** All the dockable groups */
    protected final Vector<DTGroup> fGroups = new Vector<DTGroup>();

    /** The desktop's main frame, or <code>null</code>. */
    protected DTMultipleClientFrame fMainFrame;

    /** The desktop's frames. */
    protected final List<DTFrame> fFrames = new ArrayList<DTFrame>();

    /** All the desktop's singletons. */
    protected final DTNotifyingList<DTClient> fSingletons =
        new DTNotifyingList<DTClient>();

    /** Keeps track of selection within the desktop. */
    protected final DTSelectionManager fSelectionManager =
        new DTSelectionManager(this);

    /** Used to save the current layout automatically. */
    protected final DTLayoutSaveManager fLayoutSaveManager =
        new DTLayoutSaveManager(this);

    // Internal manager
    protected final DTActionManager fActionManager = new DTActionManager(this);

    /** True if initialization is occurring */
    protected boolean fInitializingMain;

    /** True if restoring the layout in the middle of using the desktop. */
    protected boolean fRestoringLayout;

    /** True when clearing the main frame layout, such as on restore. */
    protected boolean fIsClearingLayout;

    /** True while canClose() is running. */
    protected boolean fIsAttemptingClose;

    /** True when the desktop is actually in the process of closing. */
    protected boolean fIsClosing;

    /** How the desktop contains its documents */
    protected int fDocumentContainment = 2;

    // Enables thread safety for certain get methods.
    protected boolean fThreadSafeGetMethods;

    /**
     * Saving happens automatically on layout changes unless another policy is set.
     */
    protected LayoutSavePolicy fLayoutSavePolicy = LayoutSavePolicy.UPON_CHANGE;

    /** When the desktop saves its layout automatically. */
    public enum LayoutSavePolicy {
        NEVER,
        UPON_EXIT,
        UPON_CHANGE
    }

    /**
     * Shared by all desktops, so it must not be changed. getDefaultGroupDockLocation hands out
     * copies.
     */
    protected static final DTLocation DEFAULT_GROUP_DOCK_LOCATION = DTLocation.create("EN");




//#####################################################################
// PUBLIC METHODS THAT WORK ON ANY THREAD


  //#===================================================================
  //# Groups and Document Areas


  /**
   * Sets the relative row span of a group in an existing document
   * container or future one.
   *
   * @param groupname  the name of a group (see
   *                   {@link DTGroup#getName DTGroup.getName})
   * @param rowNumber  the tab row number
   * @param maxWidth   the maximum width
   * @param minWidth   the minimum width
   */
  public void setDocumentRowSpan(String groupname,
                                 int rowNumber,
                                 int maxWidth,
                                 int minWidth)
  {
     // A missing named group is created, so the setting applies to that group once it is shown. A
     // null name passes a null group on.
     DTGroup group = null;
     if (groupname != null) {
        group = getGroup(groupname);
        if (group == null) {
           group = addGroup(groupname);
        }
     }

     if (SwingUtilities.isEventDispatchThread()) {
        setDocumentRowSpan(group, rowNumber, maxWidth, minWidth);
     }
     else {
        // The values are boxed and replayed later on the event dispatch thread, so this method
        // returns before they take effect.
        Object[] args = {Integer.valueOf(rowNumber),
                         Integer.valueOf(maxWidth),
                         Integer.valueOf(minWidth)};
        SwingUtilities.invokeLater(new DeferredCall(group,
                                       37, args));
     }
  }


  /**
   * Returns the position of the tab bar in a document container.
   *
   * @param   groupname  the name of a group (see
   *                     {@link DTGroup#getName DTGroup.getName})
   * @return  the position of the tab bar, or 1 if the group does not exist
   */
  public int getDocumentBarPosition(String groupname) {
     DTGroup group = getGroup(groupname);
     if (group == null) {
        // An unknown group returns 1 and, unlike the setters, no group is created.
        return 1;
     }
     else if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
        // The caller is blocked until the event dispatch thread has run the call and stored its
        // result in fReturn. This happens only when thread-safe getters are enabled. Otherwise the
        // value is read directly from this thread.
        DeferredCall call = new DeferredCall(group,
                                60, null);
        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
        return ((Integer) call.fReturn).intValue();
     }
     else {
        return getDocumentBarPosition(group);
     }
  }


  /**
   * Sets the position of the tab bar in a document container of an
   * existing or future group.
   *
   * @param groupname  the name of a group (see
   *                   {@link DTGroup#getName DTGroup.getName})
   * @param barPos     the position of the tab bar
   */
  public void setDocumentBarPosition(String groupname, int barPos) {
     DTGroup group = null;
     if (groupname != null) {
        group = getGroup(groupname);
        if (group == null) {
           group = addGroup(groupname);
        }
     }
     if (SwingUtilities.isEventDispatchThread()) {
        setDocumentBarPosition(group, barPos);
     }
     else {
        Object[] args = {Integer.valueOf(barPos)};
        SwingUtilities.invokeLater(new DeferredCall(group,
                                       38, args));
     }
  }








  //#===================================================================
  //# Action Management


  /**
   * Adds an action to the desktop's action manager.
   *
   * @param action  the new action to add; <code>null</code> is ignored
   */
    public void addAction(Action action) {
        // A null action returns before the thread check, so null is never queued.
        if (action == null) {
            return;
        }

        if (SwingUtilities.isEventDispatchThread()) {
            fActionManager.addAction(action);
        } else {
            Object[] args = {action};
            SwingUtilities.invokeLater(new DeferredCall(23, args));
        }
    }


    /**
     * Removes an action from this desktop's list of actions.
     *
     * @param action  the existing action to remove
     */
    public void removeAction(Action action) {
        if (action == null) {
            return;
        }

        if (SwingUtilities.isEventDispatchThread()) {
            fActionManager.removeAction(action);
        } else {
            Object[] args = {action};
            SwingUtilities.invokeLater(new DeferredCall(24, args));
        }
    }








    //#===================================================================
    //# Saving and Restoring Layout


    /**
    * Saves the current desktop layout. Off the event dispatch thread the
    * save is deferred to that thread.
    *
    * @param name  the name given the saved layout. If <code>null</code>,
    *              the layout is saved to the init file.
    * @return      <code>false</code> if saving failed; otherwise
    *              <code>true</code>
    */
    public boolean saveLayout(String name) {
        if (SwingUtilities.isEventDispatchThread()) {

            DTLayoutLibrary library = getLayoutLibrary();
            try {
                // A null name writes to the init file. The layout writer then gets saving false,
                // initFile true and removeGuests true. A named layout gets the reverse of all
                // three.
                final boolean currentLayout = (name == null);
                File layoutFile = (currentLayout) ? getInitFile(true)
                                                  : library.getUserFile(name);
                FileOutputStream fos = new FileOutputStream(layoutFile);
                saveLayout(fos, !currentLayout, currentLayout, currentLayout);
                fos.flush();
                fos.close();
            }
            catch (Exception e) {
                getErrorReportingStream().println(getString("error.FailureDuringSave"));

                // The stack trace is written to a log file in the temp directory only while the
                // desktop is closing. At other times only the localized message goes to the error
                // stream.
                if (fIsClosing) {
                    // Write the stack trace to a log file in the temp directory.
                    PrintStream errPrintStream = null;
                    try {
                        String errLogFile = DTUtilities.getTempDirectory() +
                                            "MATLABDesktopSaveError.log";
                        FileOutputStream fos = new FileOutputStream(errLogFile);
                        errPrintStream = new PrintStream(fos);
                        e.printStackTrace(errPrintStream);
                    }
                    catch (Exception ex) {
                        // noop
                    }
                    finally {
                        if (errPrintStream != null) {
                            errPrintStream.flush();
                            errPrintStream.close();
                        }
                    }
                }
                // The name is added to the layout library only after the file was written without
                // an exception.
                return false; // return early so we don't add a broken layout
            }

            if (name != null) {
                library.addUserLayout(name);
            }
        }
        else {
            Object[] args = {name};
            // Off the event dispatch thread the save only runs later, so true is returned even if
            // that save fails.
            SwingUtilities.invokeLater(new DeferredCall(25, args));
        }
        return true;
    }


    /**
     * Attempts to restore the layout from the previous session, clearing
     * the layout on failure.
     *
     * @return <code>true</code> if the layout was successfully restored
     */
    public boolean restorePreviousLayout() {
        boolean success = false;
        File layoutFile = getInitFile(false);
        // A null init file returns false without clearing the layout. A missing file is silent,
        // but any failure to restore clears the layout.
        if (layoutFile != null) {
            try {
                FileInputStream fis = new FileInputStream(layoutFile);
                success = restoreLayout(fis);
                fis.close();
            }
            catch (FileNotFoundException e) {
                // no saved layout
            }
            catch (IOException e) {
                getErrorReportingStream().println(
                    getString("error.ReadingConfigFile"));
                getErrorReportingStream().println(
                    getString("error.UsingDefaultConfig"));
            }
            if (!success) {
                clearLayout();
            }
        }

        // Frames are made visible only after a successful restore and only when there is no main
        // frame.
        if (success && fMainFrame == null) {
            // Show the frames when there is no main frame.
            List<DTFrame> frames = fFrames;
            for (DTFrame frame : frames) {
                frame.setVisible(true);
            }
        }
        
        return success;
    }


     /**
     * Restores the named layout.
     *
     * @param name  name of the layout to restore
     */
    public void restoreLayout(String name) {
        if (SwingUtilities.isEventDispatchThread()) {
                DTLayoutLibrary library = getLayoutLibrary();
            restoreLayout(library.indexOf(name));
        }
        else {
            Object[] args = {name};
            SwingUtilities.invokeLater(new DeferredCall(26, args));
        }
    }


     /**
     * Restores the indexed layout.
     *
     * @param index  index of the layout to restore (see
     *               {@link com.mathworks.mwswing.desk.DTLayoutLibrary DTLayoutLibrary})
     */
    protected void restoreLayout(int index) {
        if (SwingUtilities.isEventDispatchThread()) {
                DTLayoutLibrary library = getLayoutLibrary();
            URL layoutURL = library.getLayoutURL(index);
            if (layoutURL == null) {
                return; // not found
            }
            try {
                InputStream is = layoutURL.openStream();
                restoreLayout(is);
                is.close();
            }
            catch (FileNotFoundException e) {
                getErrorReportingStream().println(
                    getString("error.CantFindLayout") + " " + layoutURL.toString());
            }
            catch (IOException e) {
                getErrorReportingStream().println(
                    getString("error.ReadingConfigFile"));
            }
        }
        else {
            Object[] args = {Integer.valueOf(index)};
            SwingUtilities.invokeLater(new DeferredCall(26, args));
        }
    }







    //#===================================================================
    //# Standard Main Frame Methods


  /**
   * Determines whether the desktop has a main frame.
   *
   * @return <code>true</code> if a main frame exists
   *
   * @see #getMainFrame
   */
  public boolean hasMainFrame() {
     return (fMainFrame != null);
  }


  /**
   * Gets the desktop's main frame, if it exists.
   *
   * @return the desktop's main frame, or <code>null</code>
   */
  public DTFrame getMainFrame() {
     return fMainFrame;
  }








  //#===================================================================
  //# Containment Style


  /**
   * Determines whether this desktop can ever have a main frame.
   *
   * @return <code>true</code> if this desktop can have a main frame
   */
  public boolean canHaveMainFrame() {
     return true;
  }


  /**
   * Determines whether the desktop must have a main frame when it's open.
   * By default, this property is the same as <code>canHaveMainFrame</code>.
   *
   * @return <code>true</code> if this desktop must have a main frame open
   */
  protected boolean mustHaveMainFrame() {
     return canHaveMainFrame();
  }


  /**
   * Gets how the desktop contains its documents.
   *
   * @return the document containment style
   */
  public int getDocumentContainment() {
      if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
         // The cast selects the DTGroup constructor, because a bare null would be ambiguous.
         DeferredCall call = new DeferredCall((DTGroup)null, 61, null);
         SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
         return ((Integer) call.fReturn).intValue();
     }
     else {
        return fDocumentContainment;
     }
  }


  /**
   * Sets how the desktop contains its documents. Clients shown in the
   * main frame are moved out and shown again afterwards.
   *
   * @param containment  the document containment style
   */
    public void setDocumentContainment(int containment) {

        if (SwingUtilities.isEventDispatchThread()) {
            if (fDocumentContainment != containment) {
                // The clients to move are the non-singleton clients currently located in the main
                // frame. All other slots in toRestore are set to null and skipped when reshowing.
                DTClient[] toRestore = null;
                if (fMainFrame != null) {
                    // Move clients out of the main frame
                    toRestore = new DTClient[fClients.size()];
                    fClients.toArray(toRestore);
                    for (int i = 0; i < toRestore.length; ++i) {
                        if (!toRestore[i].isSingleton() &&
                            toRestore[i].getLocation() != null &&
                            toRestore[i].getLocation().getFrame() == fMainFrame) {
                            setClientShowing(toRestore[i], false, null, false);
                        }
                        else {
                            toRestore[i] = null;
                        }
                    }

                    // Remove the groups from the frame
                    for (DTGroup group : fGroups) {
                        if (fMainFrame.contains(group)) {
                            fMainFrame.removeGroup(group);
                        }
                    }

                    if (fMainFrame.contains(fMainFrame.getSharedDocuments())) {
                        fMainFrame.removeDocuments(fMainFrame.getSharedDocuments());
                    }
                }
                fDocumentContainment = containment;

                // toRestore is non-null here only because fMainFrame was non-null when it was
                // filled above.
                if (fMainFrame != null) {
                    // Now move clients back to main frame.
                    fRestoringLayout = true;
                    for (DTClient restore : toRestore) {
                        if (restore != null) {
                            setClientShowing(restore, true,
                                             DTLocation.createMaximized(false), false);
                        }
                    }
                    fRestoringLayout = false;
                    fMainFrame.endRestore();
                }
            }
        } else {
            Object[] args = {containment};
            SwingUtilities.invokeLater(new DeferredCall(28, args));
        }
    }




  //#===================================================================
  //# Docking Options


  /**
   * Whether the desktop supports docked min/max buttons.
   *
   * @return <code>true</code>
   * @see #isDockedMinMaxEnabled()
   */
  public static boolean isDockedMinMaxSupported() {
     return true;
  }


  /**
   * Whether this desktop instance uses docked min/max buttons.
   *
   * @return <code>false</code> unless overridden
   * @see #isDockedMinMaxSupported()
   */
  public boolean isDockedMinMaxEnabled() {
     return false;
  }


  /**
   * Whether the desktop's multiple-client frames (docks) accommodate
   * heavyweight clients.
   *
   * @return <code>true</code>
   */
  public boolean accommodateHeavyweightClients() {
     return true;
  }


  /**
   * A coding convenience method.
   *
   * @return the value of isDockedMinMaxSupported() && isDockedMinMaxEnabled()
   */
  final boolean isDockedMinMaxSupportedAndEnabled() {
     // Returns false unless a subclass enables docked min/max buttons.
     return (isDockedMinMaxSupported() && isDockedMinMaxEnabled());
  }








  //#===================================================================
  //# Layout Save Policy


  /**
   * Indicates if a desktop automatically saves the layout. By default, the
   * layout is saved upon a change.
   *
   * @see #setLayoutSavePolicy(LayoutSavePolicy)
   */
  public LayoutSavePolicy getLayoutSavePolicy() {
     return fLayoutSavePolicy;
  }


  /**
   * Sets the behavior for saving a desktop layout.
   *
   * @param savepolicy  the new save policy
   */
  public void setLayoutSavePolicy(LayoutSavePolicy savepolicy) {
     fLayoutSavePolicy = savepolicy;
  }


  /**
   * Whether drag&drop hints are enabled (default is <code>true</code>).
   */
  public static boolean dragAndDropHintsEnabled() {
     return true;
  }


    //#===================================================================
    //# Miscellaneous


    /**
    * Sets the main frame's status bar text
    *
    * @param text the new text to display in the status bar
    */
    public void setStatusText(String text) {
        setStatusText(text, false);
    }


    /**
    * Sets the main frame's status bar text
    *
    * @param text          the new text to display in the status bar
    * @param keepVisible   if <code>true</code>, does not allow the text to
    *                      fade
    */
    public void setStatusText(final String text, final boolean keepVisible) {
        // Nothing happens when there is no main frame at the time of the call, even off the event
        // dispatch thread.
        if (fMainFrame != null) {
           if (SwingUtilities.isEventDispatchThread()) {
               fMainFrame.setStatusText(text, keepVisible);
             }
             else {
                Object[] args = new Object[3];
                args[0] = text;
               SwingUtilities.invokeLater(new DeferredCall(
                      27, args));
         }
      }
    }


    /**
    * Gets the major version number of the desktop, used when
    * conditionally restoring a layout.
    *
    * @return the major version number for this instance of a desktop
    *         (currently <code>getDocumentContainment() + 1</code>)
    */
    public final int getMajorVersion() {
        // The major version follows the containment style, so with the default containment of 2
        // the layout is written as major version 3.
        return getDocumentContainment() + 1;
    }


    /**
    * Gets the minor version number of the desktop, used when
    * conditionally restoring a layout.
    *
    * @return  0
    */
    public int getMinorVersion() {
        return 0;
    }


    /**
    * Determines whether the saved layout can be safely restored into
    * this desktop.
    *
    * @param  major  the major version number retrieved from the
    *         layout to be restored
    * @param  minor  the minor version number retrieved from the
    *         layout to be restored
    * @return        <code>true</code> if neither number is greater than
    *         this desktop's version numbers
    * @see            #getMajorVersion
    * @see            #getMinorVersion
    */
    protected boolean canRestoreLayout(int major, int minor) {
        // A layout whose major or minor number is higher than this desktop's is refused. For
        // example, a layout saved as major 3 cannot be restored into a desktop whose containment
        // is 1, which is major 2. Any minor number above 0 is also refused.
        return (major <= getMajorVersion()) && (minor <= getMinorVersion());
    }


    /**
     * Indicates whether this desktop owns the window registry. By default,
     * this property returns <code>false</code>.
     *
     * @return whether desktop owns the window registry
     */
    protected boolean ownsWindowRegistry() {
        return false;
    }








   //#===================================================================
   //# DTWindowActivator Implementation


    /**
     * Activates this desktop by bringing its main frame to the front. This
     * method does nothing if the desktop lacks a main frame.
     */
    public void activate() {
        if (hasMainFrame()) {
            getMainFrame().toFront();
        }
    }


    /**
     * Gets the short title used in a window menu. By default, this
     * property is <code>getDesktopName()</code>.
     *
     * @return  the short title
     */
    public String getShortTitle() {
        return getDesktopName();
    }


    /**
     * Gets the base name of the desktop according to the DTWindowActivator
     * interface.
     *
     * @return <code>Desktop</code> unless overridden by a subclass
     */
    public String getGroupName() {
        return "Desktop";                    // do not localize, non-user-visible
    }








    //#===================================================================
    //# Reconfiguring the desktop


    /**
     * Asks the desktop's showing clients whether the desktop may close,
     * without closing it.
     *
     * @return   <code>true</code> if no client vetoed closing;
     *           <code>false</code> otherwise or if waiting was stopped
     */
    public boolean canClose() {
        fIsAttemptingClose = true;

        // close() is overridden to do nothing, so a finished transaction only reports a veto and
        // never closes the desktop.
        DesktopCloseTransaction transaction = new DesktopCloseTransaction() {
            protected void close() {
                // only ask, do not close
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            transaction.start();
        } else {
            SwingUtilities.invokeLater(transaction);
            // Wait for the transaction to complete and process events in the meantime.
            while (!transaction.isDone()) {
                if (FactoryUtils.processPendingEvents()) {
                    // Return without continuing.
                    return false;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.logException(e);
                }
            }
        }
        fIsAttemptingClose = false;

        // True means no client vetoed the close.
        return (!transaction.wasVetoed());
    }

    /**
     * Closes the desktop. The layout is saved when the layout save policy
     * is not <code>NEVER</code> and the desktop has a main frame or cannot
     * have one.
     *
     * @see #close(boolean)
     */
    public void close() {
        // The layout is saved only if the policy allows it and there is a main frame or this
        // desktop can never have one. For example, a desktop whose main frame was already closed
        // does not save its layout here.
        close((getLayoutSavePolicy() != LayoutSavePolicy.NEVER) &&
              (hasMainFrame() || !canHaveMainFrame()));
    }


  /**
   * Closes all showing clients and disposes all frames. Off the event
   * dispatch thread the call is queued synchronously on that thread.
   *
   * @param saveLayout  whether to save this desktop's current layout
   *                    when closing
   */
    public void close(boolean saveLayout) {
        fIsClosing = true;
        // Off the event dispatch thread the whole close is replayed on that thread, and this
        // caller waits for it. fIsClosing is set before the hand-off.
        if (!SwingUtilities.isEventDispatchThread()) {
           SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(new DeferredCloser(saveLayout)));
           return;
        }


    // Automatic saving is turned off first, so removing guests and closing clients below cannot
    // start a save of a half-torn-down layout.
    fLayoutSaveManager.setSaveEnabled(false);
    if (saveLayout) {

      // 1. Remove guest clients and groups.
         DTClient[] singletons = new DTClient[fSingletons.size()];
         fSingletons.toArray(singletons);
         for (DTClient singleton : singletons) {
            if (singleton.isGuest()) {
               removeClient(singleton);
            }
            else if (singleton.isShowing() &&
               !singleton.isAutoReopenEnabled()) {
               singleton.close();
            }
         }
         DTGroup[] groups = new DTGroup[fGroups.size()];
         fGroups.toArray(groups);
         for (DTGroup group : groups) {
            if (group.isGuest()) {
               removeGroup(group, true);
            }
         }
         
         // 2. Save the layout.
         saveLayout((String) null);
    }


    // Dispose all the frames.
      DTFrame[] list = new DTFrame[fFrames.size()];
      fFrames.toArray(list);
      for (DTFrame frame : list) {
         if (frame instanceof DTMultipleClientFrame) {
             ((DTMultipleClientFrame) frame).beginClear();
         }
         frame.dispose();
      }


    // 3. Close up each singleton's window.
    for (DTClient singleton : fSingletons) {
       if (singleton.isShowing()) {
           singleton.close();
       }
    }


      // When this desktop owns the window registry, all registered windows are closed. Otherwise
      // only non-singleton clients are closed, because the singletons were handled above.
      if (ownsWindowRegistry()) {
          // Close all registered windows.
          getWindowRegistry().closeAll();
      } else {
          // 4. Close up each client's window.
          if (fClients.size() > 0) {
              DTClient[] clients = new DTClient[fClients.size()];
              fClients.toArray(clients);
              for (DTClient client : clients) {
                  if (!client.isSingleton()) {
                      client.close();
                  }
              }
          }
      }

    // 5. Make sure all the groups and document areas got cleared.
    for (DTGroup group : fGroups) {
       if (group.isShowing()) {
          setGroupShowing(group, false, null, false);
       }
    }
    fSelectionManager.setEnabled(false);

    // The main frame reference is dropped only after all frames, clients and groups are gone.
    clearMainFrame();

    // unregister from the window registry
      getWindowRegistry().removeDesktop(this);

    // fIsClosing is reset only on the event dispatch thread path, after the registry has dropped
    // this desktop.
    fIsClosing = false;
  }


  // Clears the internal pointer to the main frame.
  private void clearMainFrame() {
    // With no main frame there is nothing to detach.
    if (fMainFrame == null) {
        return;
    }

    // applies only to groups that claim to belong to our main frame
    for (DTGroup group : fGroups) {
       if (group.getContainingFrame() == fMainFrame) {
           group.setContainingFrame(null);
       }
    }
    fMainFrame = null;
  }


    /**
     * Carries the save flag so that close(boolean) can be re-entered on the event dispatch thread.
     */
    private class DeferredCloser implements Runnable {
        boolean fSaveLayout;
        DeferredCloser(boolean saveLayout) {
            fSaveLayout = saveLayout;
        }

        public void run() {
            close(fSaveLayout);
        }
    }


  /**
   * Used to queue up methods while closing the Desktop.
   */
  protected class DesktopCloseTransaction extends DTCloseTransaction
                                          implements Runnable {
     public DesktopCloseTransaction() {
        super(null);
     }

     /**
      * Collects the closers of the desktop's showing clients and starts
      * closing them in order.
      */
     public void start() {
        //# 0. Fire location events of located groups and empty the
        //#    document containers
        for (DTGroup group : fGroups) {
           if (group.getLocation() != null) {
              group.fireGroupEvent(new DTGroupEvent(
                 group.getTitle(), 11));
           }
           if (group.hasDocumentContainer()) {
              DTDocumentContainer container = group.getDocumentContainer();
              container.saveShowingAndEmpty();
           }
        }

        // Closers from the window registry.
        // These are only utilized if we own the window registry
        Collection<DTCloser> nonSingletons = null;

        // clientCount only sizes the closer list. When the registry is owned it is the singleton
        // count plus the registered closers that remain.
        int clientCount = fClients.size();
        if (ownsWindowRegistry()) {
            nonSingletons = getWindowRegistry().getClosers();

            // Closers of type DTShutdownExcludedCloser are removed from the collection, so they
            // are never asked during shutdown.
            for (Iterator<DTCloser> itr = nonSingletons.iterator();
                 itr.hasNext();) {
                DTCloser closer = itr.next();
                if (closer instanceof DTShutdownExcludedCloser) {
                    itr.remove();
                }
            }

            // the sum of the number of singletons + nonSingletons.
            clientCount = fSingletons.size() + nonSingletons.size();
        }


        fClosers = new ArrayList<DTCloser>(clientCount);

        //# 1. Add each showing singleton.
        for (DTClient client : fSingletons) {
           if (client.isShowing()) {
              fClosers.add(client);
           }
        }

      //# 2. Add the registered closers or the non-singleton clients.
        if (ownsWindowRegistry()) {
            fClosers.addAll(nonSingletons);
        } else if (fClients.size() > 0) {
            for (DTClient client : fClients) {
                if (!client.isSingleton()) {
                    fClosers.add(client);
                }
            }
        }

        //# Start closing each window in order.
        super.start();
     }


     /**
      * Runs when the transaction completes, and closes the whole desktop using the save rule of
      * close().
      */
     protected void close() {
        Desktop.this.close();
     }


     public void run() {
        start();
     }
  }













  //#===================================================================
  //# Close Main Frame


  /**
   * Closes and disposes the desktop's main frame. When invoked, it
   * does nothing if the main frame does not exist.
   */
  public void closeMainFrame() {
     if (!hasMainFrame()) {
        return;
     }
    // The main frame's existence was checked above, so only the save policy decides whether the
    // layout is saved.
    closeMainFrame((getLayoutSavePolicy() != LayoutSavePolicy.NEVER));
  }


  /**
   * Closes the clients docked in the main frame and disposes the main
   * frame.
   *
   * @param saveLayout  whether to save the current layout when closing the
   *                    frame
   */
  public void closeMainFrame(boolean saveLayout) {
     // With no main frame this returns before fIsClosing is set.
     if (fMainFrame == null) return ;
    fIsClosing = true;
    if (!SwingUtilities.isEventDispatchThread()) {
       SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(new DeferredMainFrameCloser(saveLayout)));
       return;
    }

    // First, disable automatic saving and save the layout, if requested.
    fLayoutSaveManager.setSaveEnabled(false);
    // The layout is saved before any docked client is closed, so the saved layout still holds
    // them.
    if (saveLayout) {
      saveLayout(null);
    }

    // 1. Close each singleton docked in the main frame.
    for (DTClient singleton : fSingletons) {
       DTLocation location = singleton.getLocation();
       if (location != null && location.isDocked() &&
           location.getFrame() == fMainFrame) {
           singleton.close();
       }
    }

      // 2. Close each client docked in the main frame.
      if (fClients.size() > 0) {
         // The clients are copied to an array because closing a client may change fClients.
         DTClient[] clients = new DTClient[fClients.size()];
         fClients.toArray(clients);
         for (DTClient client : clients) {
             DTLocation location = client.getLocation();
             if (location != null && location.isDocked() &&
                 location.getFrame() == fMainFrame) {
                 client.close();
             }
         }
      }


     // 3. Dispose of the main frame.
     fMainFrame.dispose();

      // 4. Tell the other frames that the main frame has disappeared.
     clearMainFrame();
    for (DTFrame frame : fFrames) {
        if (!frame.isMainFrame()) {
            frame.mainFrameDestroyed();
       }
    }
     getWindowRegistry().removeDesktop(this);

    fIsClosing = false;

  }


    /**
     * Carries the save flag so that closeMainFrame(boolean) can be re-entered on the event
     * dispatch thread.
     */
    private class DeferredMainFrameCloser implements Runnable {
        boolean fSaveLayout;
        DeferredMainFrameCloser(boolean saveLayout) {
            fSaveLayout = saveLayout;
        }

        public void run() {
            closeMainFrame(fSaveLayout);
        }
    }


  /**
   * Used to queue up methods while closing the Desktop's main frame.
   */
  protected class MainFrameCloseTransaction extends DTCloseTransaction
                                            implements Runnable {
     public MainFrameCloseTransaction() {
        super(null);
     }


      /**
       * Collects the clients docked in the main frame and starts closing
       * them.
       */
      public void start() {
      // 0. Empty the document containers of docked groups.
      for (DTGroup group : fGroups) {
          // The document containers of all docked groups are emptied, whichever frame holds them.
          if (group.getLocation() != null &&
              group.getLocation().isDocked()) {
             group.getDocumentContainer().saveShowingAndEmpty();
         }
      }

      //# Build list of closers
        fClosers = new ArrayList<DTCloser>();
      //# 1. Each singleton docked in the main frame.
      for (DTClient singleton : fSingletons) {
         DTLocation location = singleton.getLocation();
         if (location != null && location.isDocked() &&
             location.getFrame() == fMainFrame) {
               fClosers.add(singleton);
            }
      }

      //# 2. Each non-singleton client docked in the main frame.
        for (DTClient client : fClients) {
          DTLocation location = client.getLocation();
          if (!client.isSingleton() && location != null &&
               location.isDocked() &&
               location.getFrame() == fMainFrame) {
                fClosers.add(client);
            }
         }

        //# Start closing
        super.start();
   }

  /**
   * Runs when the transaction completes, and closes the main frame using the policy-based save
   * rule.
   */
  protected void close() {
     closeMainFrame();
  }


     public void run() {
        start();
  }
}








    //# Restore

    /**
     * Sizes the main frame to three quarters of the screen and centers it.
     */
    protected void setDefaultDesktop() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Three quarters of each screen dimension, centered. For example, a 1920x1080 screen gives
        // a 1440x810 frame at (240, 135). This method needs a main frame.
        Dimension frameSize = new Dimension((3 * screenSize.width) >> 2, (3 * screenSize.height) / 4);
        fMainFrame.setBounds((screenSize.width - frameSize.width) >> 1,
                             (screenSize.height - frameSize.height) >> 1,
                             frameSize.width, frameSize.height);
    }


    /**
     * Gets the desktop's default location for docking groups. By default,
     * this method returns a copy of <code>DTLocation.create("EN")</code>.
     *
     * @return the desktop's default location for docking groups
     */
    protected DTLocation getDefaultGroupDockLocation() {
        // A copy is returned so that callers cannot change the shared static location.
        return DTLocation.clone(DEFAULT_GROUP_DOCK_LOCATION);
    }


    /**
     * Hides the showing singleton clients of the layout, marking those
     * that do not permit closing upon layout as pending.
     */
    protected void clearLayout() {

        // The flag and the beginClear/endClear pair bracket the whole hiding pass.
        fIsClearingLayout = true;

        if (fMainFrame != null) {
            fMainFrame.beginClear();
        }

        for (DTClient singleton : fClients) {
            // During main initialization every showing singleton is hidden. Otherwise only showing
            // singletons without a group are hidden.
            if (singleton.isSingleton() && singleton.isShowing() &&
                (fInitializingMain || singleton.getGroup() == null)) {
                setClientShowing(singleton, false, null, false);
                // A singleton that may not be closed by a layout change is marked show-pending
                // after it is hidden.
                if (!singleton.permitCloseUponLayout()) {
                    singleton.setShowPending();
                }
            }
        }
        if (fMainFrame != null) {
            fMainFrame.endClear();
        }
        fIsClearingLayout = false;
    }



    /**
     * Writes the layout to a stream as XML.
     *
     * @param out           the output stream to which the layout will be written
     * @param saving        passed on to the layout writer
     * @param initFile      passed on to the layout writer
     * @param removeGuests  passed on to the layout writer
     */
    protected void saveLayout(OutputStream out, boolean saving, boolean initFile, boolean removeGuests) throws IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            // The document root is Layout. Its first child is Version, with Major and Minor
            // attributes that canRestoreLayout checks.
            Element layout = doc.createElement("Layout");
            doc.appendChild(layout);
            Element version = doc.createElement("Version");
            version.setAttribute("Major", Integer.toString(getMajorVersion()));
            version.setAttribute("Minor", Integer.toString(getMinorVersion()));
            layout.appendChild(version);
            saveLayout(doc, layout, saving, initFile, removeGuests);
            // The output is written as UTF-8, and the same name is given to the serializer.
            XMLUtils.serializeXML(doc, new OutputStreamWriter(out, "utf-8"), "utf-8");
        }
        catch (ParserConfigurationException e) {
            Log.logException(e);
        }
        catch (TransformerConfigurationException e) {
            Log.logException(e);
        }
        // Other failures are rethrown as an IOException.
        catch (Exception e) {
            // The original exception is passed on only as its message, without its stack trace.
            throw new IOException(e.getMessage());
        }
    }
}
