/*
 * Extends the Swing dialog with MATLAB-specific window behavior: a default owner frame, optional
 * size bounds, close-on-Escape, native window events and a special way of showing modal dialogs.
 * Every constructor routes through init, which records the requested title, installs a
 * WindowTracker listener and, for modal dialogs, a MatlabWindowBlocker. addNotify and removeNotify
 * pair up the work tied to the native peer: registry membership, native event hookup, and the
 * blocker's shown and hidden notices. WindowTracker and KeyCatcher share the focus fields, so keys
 * typed into the old focus owner before the dialog opens are forwarded to the chosen focus target.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.window.MJFullWindowRegistry;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.MatlabWindowBlocker;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * @see MJWindow
 */
public class MJDialog extends JDialog implements HWndProvider {

   /**
    * Title as the caller gave it; while fHasUniqueTitle is true, the displayed title is instead
    * the form returned by MJWindow.uniqueTitle.
    */
   private String fTitle;
   /**
    * True when init found that uniqueTitle changed the given title; while true, setTitle stores
    * the new text but leaves the displayed title alone.
    */
   private boolean fHasUniqueTitle;
   /**
    * Native window handle, set in addNotify only on Windows with the native library present;
    * otherwise it stays 0.
    */
   private long fHWnd;
   private MatlabWindowBlocker fBlocker;
   private boolean fActive;
   protected boolean fNativeEventsEnabled;
   /**
    * True between addNotify and removeNotify, so the blocker gets componentHidden only after it
    * has had componentShown.
    */
   private boolean fHasPeer;

   private Component fFocusTarget;
   /**
    * Component that held focus before the dialog; it carries fKeyCatcher until a window event of
    * this dialog clears it.
    */
   private Component fPrevFocusOwner;
   private KeyCatcher fKeyCatcher;

   private Action fEscapeAction;
   /**
    * On Macintosh, the control that lost focus when the dialog was deactivated, given focus back
    * on reactivation; hide and dispose clear it.
    */
   private Component fSaveFocusOwner;

   private ComponentListener fSizeListener;
   private Dimension fMinimumSize;
   private Dimension fMaximumSize;

   /**
    * Shared by all instances, so the root frame icon is set only once.
    */
   private static boolean sDefaultIconSet;

   public MJDialog() {
      this((Frame) null, null);
   }

   /**
    * Construct a non-modal MJDialog. Uses an MJFrame as a parent if none is given.
    */
   public MJDialog(Frame parent) {
      this(parent, null);
   }

   public MJDialog(Frame parent, boolean modal) {
      this(parent, null, modal);
   }

   public MJDialog(Frame parent, String title) {
      // A null Frame owner is replaced by a new MJFrame, so the dialog always has one; Dialog
      // owners are passed through unchanged.
      super(parent != null ? parent : new MJFrame(), MJWindow.uniqueTitle(title));
      init(title);
   }

   /**
    * Construct a MJDialog. Uses an MJFrame as a parent if none is given.
    */
   public MJDialog(Frame parent, String title, boolean modal) {
      super(parent != null ? parent : new MJFrame(), MJWindow.uniqueTitle(title), modal);
      init(title);
   }

   public MJDialog(Dialog parent) {
      this(parent, null);
   }

   public MJDialog(Dialog parent, boolean modal) {
      this(parent, null, modal);
   }

   public MJDialog(Dialog parent, String title) {
      super(parent, MJWindow.uniqueTitle(title));
      init(title);
   }

   public MJDialog(Dialog parent, String title, boolean modal) {
      super(parent, MJWindow.uniqueTitle(title), modal);
      init(title);
   }

   /** This version checks to see if the parent Frame is iconified, and if so, it will center the Dialog
    * on-screen rather than with respect to the parent.
    */
   public void setLocationRelativeTo(Component component) {
      Window window = WindowUtils.getWindowForComponent(component);
      // The iconified test is a bit check on the extended state; for example, a minimized owner
      // frame makes the dialog center on screen instead of near a parent that cannot be seen.
      if (window instanceof Frame && (((Frame) window).getExtendedState() & Frame.ICONIFIED) != 0) {
         super.setLocationRelativeTo(null);
      }
      else {
         super.setLocationRelativeTo(component);
      }
   }

   public void setMinimumSize(Dimension min) {
      fMinimumSize = min;
      updateSizeListener();
   }

   public Dimension getMinimumSize() {
      // Returns only the bound set through setMinimumSize, which is null when none was given.
      return fMinimumSize;
   }

   public void setMaximumSize(Dimension max) {
      fMaximumSize = max;
      updateSizeListener();
   }

   public Dimension getMaximumSize() {
      return fMaximumSize;
   }

   private void updateSizeListener() {
      // The resize listener exists only while at least one bound is set; it is removed once both
      // bounds are null.
      if (fMinimumSize == null && fMaximumSize == null && fSizeListener != null) {
         removeComponentListener(fSizeListener);
         fSizeListener = null;
      }
      else if (fSizeListener == null && (fMinimumSize != null || fMaximumSize != null)) {
         fSizeListener = new ComponentAdapter() {
            public void componentResized(ComponentEvent componentEvent) {
               enforceSizeConstraints();
            }
         };
         addComponentListener(fSizeListener);
         // Bounds are applied at once only when the listener is first added; changing a bound
         // while the listener already exists takes effect at the next resize.
         enforceSizeConstraints();
      }
   }

   private void enforceSizeConstraints() {
      MJUtilities.bound(this, fMinimumSize, fMaximumSize);
   }

   protected void init(String title) {
      fTitle = title;
      // True only when a non-null title differs from its unique form.
      fHasUniqueTitle = title != null && !title.equals(MJWindow.uniqueTitle(title));

      // JOptionPane's shared root frame gets the MATLAB icon the first time any MJDialog is built.
      if (!sDefaultIconSet) {
         // Use the MATLAB icon as the default dialog icon.
         JOptionPane.getRootFrame().setIconImage(MJFrame.getMatlabIcon().getImage());
         sDefaultIconSet = true;
      }

      if (MouseWheelRedirector.isEnabled()) {
         getRootPane().addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
            }
         });
      }

      addWindowListener(new WindowTracker());

      // An MJDialogParent owner is told about this dialog; setTitle and dispose also reach back to
      // it.
      if (getParent() instanceof MJDialogParent) {
         ((MJDialogParent) getParent()).attachDialog(this);
      }

      // Modality is read once here, so the blocker and the sheet property exist only for dialogs
      // that are modal when constructed.
      if (isModal()) {
         fBlocker = new MatlabWindowBlocker();
         getRootPane().putClientProperty("apple.awt.documentModalSheet", Boolean.TRUE);
      }

      setCloseOnEscapeEnabled(true);
   }

   public void setFocusTarget(Component target) {
      fFocusTarget = target;
   }

   /**
    * Moves the catcher from any earlier owner to this one; passing null just detaches it. A single
    * KeyCatcher is reused.
    */
   public void catchPrematureKeyEvents(Component prevFocusOwner) {
      if (fPrevFocusOwner != null) {
         fPrevFocusOwner.removeKeyListener(fKeyCatcher);
      }
      fPrevFocusOwner = prevFocusOwner;
      if (prevFocusOwner == null) {
         return;
      }

      if (fKeyCatcher == null) {
         fKeyCatcher = new KeyCatcher();
      }

      fPrevFocusOwner.addKeyListener(fKeyCatcher);
   }

   public boolean isActive() {
      return fActive;
   }

   public long getHWnd() {
      return fHWnd;
   }

   public String getSpecifiedTitle() {
      return fTitle;
   }

   public void setTitle(String title) {
      fTitle = title;
      // While a unique title is showing, only fTitle changes; addNotify later clears the flag and
      // reapplies fTitle.
      if (!fHasUniqueTitle)
         super.setTitle(title);
      // The cast assumes an MJDialogParent owner is a Frame; the owner's title follows the
      // dialog's.
      if (getParent() instanceof MJDialogParent) {
         ((Frame) getParent()).setTitle(title);
      }
   }

   public void setCloseOnEscapeEnabled(boolean enable) {
      // The Escape action is built and attached once; later calls only toggle its enabled state,
      // so disabling never detaches it.
      if (enable && fEscapeAction == null) {
         fEscapeAction = new MJWindow.EscapeAction();
         ((MJWindow.EscapeAction) fEscapeAction).attachTo(this);
      }
      if (fEscapeAction != null) {
         fEscapeAction.setEnabled(enable);
      }
   }

   public boolean isCloseOnEscapeEnabled() {
      return fEscapeAction != null && fEscapeAction.isEnabled();
   }

   public void addNotify() {
      super.addNotify();
      MJFullWindowRegistry.register(this);

      if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
         // Once the native handle exists the unique title is dropped: the flag is cleared and the
         // requested title reapplied.
         fHWnd = NativeJava.getHWnd(this);
         fHasUniqueTitle = false;
         setTitle(fTitle);
      }

      // Native events are hooked up once per peer; modal dialogs use the dialog-specific hook with
      // the handle, which is 0 off Windows.
      if (!fNativeEventsEnabled) {
         if (isModal()) {
            NativeJava.enableNativeDialogEvents(this, fHWnd);
         }
         else {
            MJWindow.enableNativeEvents(this);
         }
         fNativeEventsEnabled = true;
      }

      fHasPeer = true;

      if (fBlocker != null)
         fBlocker.componentShown(null);

      // While a modal dialog is up on Macintosh, tooltips use lightweight popups; removeNotify
      // turns this back off.
      if (isModal() && PlatformInfo.isMacintosh())
         ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);
   }

   public void removeNotify() {
      // Teardown runs before super.removeNotify, while the peer still exists.
      MJFullWindowRegistry.unregister(this);

      if (fNativeEventsEnabled) {
         MJWindow.disableNativeEvents(this);
         fNativeEventsEnabled = false;
      }

      if (fBlocker != null && fHasPeer)
         fBlocker.componentHidden(null);

      fHasPeer = false;

      super.removeNotify();

      if (isModal() && PlatformInfo.isMacintosh())
         ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
   }

   protected void processEvent(AWTEvent e) {
      // Native events skip AWT dispatch in super and go to MJWindow's shared handler.
      if (e instanceof NativeEvent) {
         MJWindow.processNativeEvent(this, (NativeEvent) e);
      }
      else {
         super.processEvent(e);
      }
   }

   public void show() {
      // On the MATLAB thread a modal show would block that thread, so the show runs on the event
      // queue while this thread keeps processing its pending events.
      if (isModal() && FactoryUtils.isMatlabThread())
         invokeAndWaitWithDispatch(new DoShow());
      else
         super.show();
   }

   /**
    * Runnable for the event queue; fDone is volatile because the MATLAB thread polls it from
    * another thread.
    */
   private class DoShow implements Runnable {
      private volatile boolean fDone = false;

      public boolean isDone() {
         return fDone;
      }

      public void run() {
         try {
            // For a modal dialog this call returns only after the dialog closes; finally marks it
            // done even if it throws, which ends the wait loop.
            MJDialog.super.setVisible(true);
         }
         finally {
            fDone = true;
         }
      }
   }

   public void hide() {
      fSaveFocusOwner = null;
      super.hide();
   }

   public void setNonBlockingVisible(boolean visible) {
      if (visible) {
         // Deferred to the event queue so the caller returns at once even when the dialog is
         // modal; hiding happens immediately.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               setVisible(true);
            }
         });
      }
      else {
         setVisible(false);
      }
   }

   public void dispose() {
      Component parent = getParent();
      // A visible MJDialogParent owner is hidden together with the dialog.
      if (parent instanceof MJDialogParent && parent.isVisible()) {
         parent.setVisible(false);
      }

      fSaveFocusOwner = null;
      super.dispose();
   }

   private class WindowTracker extends WindowAdapter {
      public void windowOpened(WindowEvent e) {
         // Focus goes to the chosen target on first open, after which the key catcher is no longer
         // needed.
         if (fFocusTarget != null)
            fFocusTarget.requestFocus();

         removeKeyCatcher();
      }

      public void windowClosed(WindowEvent e) {
         removeKeyCatcher();
      }

      public void windowActivated(WindowEvent e) {
         fActive = true;

         removeKeyCatcher();

         if (fSaveFocusOwner != null) {
            // Explicitly transfer focus to the owner now that this window
            // is active again, in case the user clicked on a non-component part
            // of the dialog's client area, and thus didn't request focus.
            fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner, FocusEvent.FOCUS_GAINED, true));
            fSaveFocusOwner = null;
         }
      }

      public void windowDeactivated(WindowEvent e) {
         fActive = false;

         removeKeyCatcher();

         // On Macs, take focus away from the active control when the
         // dialog is deactivated, remembering it for reactivation.
         if (PlatformInfo.isMacintosh()) {
            fSaveFocusOwner = getMostRecentFocusOwner();
            // FOCUS_LOST is sent as permanent, while windowActivated later sends FOCUS_GAINED as
            // temporary.
            if (fSaveFocusOwner != null)
               fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner, FocusEvent.FOCUS_LOST, false));
         }
      }

      private void removeKeyCatcher() {
         // Detaches the catcher from the earlier owner, so any of these window events ends key
         // forwarding.
         if (fPrevFocusOwner != null) {
            fPrevFocusOwner.removeKeyListener(fKeyCatcher);
            fPrevFocusOwner = null;
         }
      }
   }

   private class KeyCatcher implements KeyListener {
      public void keyPressed(KeyEvent keyEvent) {
         redispatch(keyEvent);
      }

      public void keyReleased(KeyEvent keyEvent) {
         redispatch(keyEvent);
      }

      public void keyTyped(KeyEvent keyEvent) {
         redispatch(keyEvent);
      }

      private void redispatch(KeyEvent keyEvent) {
         // Forwarding happens only while an earlier owner is recorded; with no focus target set,
         // the keys are consumed and dropped.
         if (fPrevFocusOwner != null) {
            if (fFocusTarget != null)
               fFocusTarget.dispatchEvent(keyEvent);
            keyEvent.consume();
         }
      }
   }

    /*
    * Shows the dialog on the event thread while this thread keeps processing
    * its pending events until the modal dialog has been closed.
    */

   private void invokeAndWaitWithDispatch(final DoShow doShow) {
      assert FactoryUtils.isMatlabThread();

      EventQueue.invokeLater(doShow);

      // Polls every 10 ms, processing the MATLAB thread's pending events while the dialog is open;
      // an interrupt only cuts the current sleep short.
      while (!doShow.isDone()) {
         FactoryUtils.processPendingEvents();
         try {
            Thread.sleep(10);
         }
         catch (InterruptedException e) {
         }
      }
   }
}
