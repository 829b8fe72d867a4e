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

/**
 * @see MJWindow
 * @see MJFrame
 */
public class MJDialog extends JDialog implements HWndProvider
{

    /** Title (as specified to the ctor) of our dialog */
    private String fTitle;

    /**
     * True while the native title differs from the one given to the constructor. addNotify clears
     * it on Windows once the handle is known.
     */
    private boolean fHasUniqueTitle;

    /** Handle of native window; only valid in Windows */
    private long hWnd;

    /** Blocking support when MJDialog is modal */
    private MatlabWindowBlocker fBlocker;

    /** Whether dialog window is currently active */
    private boolean fActive;

    /** Enables/disables native event handling */
    protected boolean fNativeEventsEnabled;

    /** Whether dialog has an associated peer */
    private boolean fHasPeer;

    /**
     * Component to receive focus when the dialog is opened.
     */
    private Component fFocusTarget;

    /** Component whose premature key events are redirected to the focus target */
    private Component fPrevFocusOwner;

    /** Catcher that redirects premature key events to the focus target */
    private KeyCatcher fKeyCatcher;

    /** Support for escape-to-close */
    private Action fEscapeAction;

    /** Component to receive focus at end of window activation */
    private Component fSaveFocusOwner;

    /**
     * Listener implementing size constraints.
     */
    private ComponentListener fSizeListener;

    /**
     * The minimum size of this dialog, or {@code null}.
     */
    private Dimension fMinimumSize;

    /**
     * The maximum size of this dialog, or {@code null}.
     */
    private Dimension fMaximumSize;

    /**
     * Whether the default JOptionPane icon has been set. One-time only.
     */
    private static boolean sDefaultIconSet;

    /**
     * Creates a modeless MJDialog that is not visible.
     */
    public MJDialog()
    {
        this((Frame)null, null);
    }

    /**
     * Creates a modeless MJDialog that is not visible.
     */
    public MJDialog(Frame owner)
    {
        this(owner, null);
    }

    /**
     * Creates a (possibly) modal MJDialog that is not visible.
     */
    public MJDialog(Frame owner, boolean modal)
    {
        this(owner, null, modal);
    }

    /**
     * Creates a modeless MJDialog that is not visible.
     */
    public MJDialog(Frame owner, String title)
    {
        // A null Frame owner is replaced by a fresh MJFrame, so Frame-owned dialogs always have a
        // parent. Dialog-owned constructors pass null through.
        super((owner == null) ? new MJFrame() : owner, MJWindow.uniqueTitle(title));
        fTitle = title;
        // This is a reference comparison: it is true only when uniqueTitle returned a different
        // object than it was given.
        fHasUniqueTitle = (title != MJWindow.uniqueTitle(title));
        init();
    }

    /**
     * Creates a (possibly) modal MJDialog that is not visible.
     */
    public MJDialog(Frame owner, String title, boolean modal)
    {
        super((owner == null) ? new MJFrame() : owner, MJWindow.uniqueTitle(title), modal);
        fTitle = title;
        fHasUniqueTitle = (title != MJWindow.uniqueTitle(title));
        init();
    }

    /**
     * Creates a modeless MJDialog that is not visible.
     */
    public MJDialog(Dialog owner)
    {
        this(owner, null);
    }

    /**
     * Creates a (possibly) modal MJDialog that is not visible.
     */
    public MJDialog(Dialog owner, boolean modal)
    {
        this(owner, null, modal);
    }

    /**
     * Creates a modeless MJDialog that is not visible.
     */
    public MJDialog(Dialog owner, String title)
    {
        super(owner, MJWindow.uniqueTitle(title));
        fTitle = title;
        fHasUniqueTitle = (title != MJWindow.uniqueTitle(title));
        init();
    }

    /**
     * Creates a (possibly) modal MJDialog that is not visible.
     */
    public MJDialog(Dialog owner, String title, boolean modal)
    {
        super(owner, MJWindow.uniqueTitle(title), modal);
        fTitle = title;
        fHasUniqueTitle = (title != MJWindow.uniqueTitle(title));
        init();
    }

    @Override
    public void setMinimumSize(Dimension minimumSize)
    {
        // The inherited minimum size is never set, so getMinimumSize returns null until a value is
        // given here.
        fMinimumSize = minimumSize;
        updateSizeListener();
    }

    @Override
    public Dimension getMinimumSize()
    {
        return fMinimumSize;
    }

    @Override
    public void setMaximumSize(Dimension maximumSize)
    {
        fMaximumSize = maximumSize;
        updateSizeListener();
    }

    @Override
    public Dimension getMaximumSize()
    {
        return fMaximumSize;
    }

    /**
     * Adds or removes a listener that enforces size constraints.
     */
    private void updateSizeListener()
    {
        // The listener is dropped only when both bounds are null. Otherwise a single listener
        // stays in place and reads the current fields on every resize.
        if (fMinimumSize == null && fMaximumSize == null && fSizeListener != null)
        {
            removeComponentListener(fSizeListener);
            fSizeListener = null;
        }
        else if (fSizeListener == null && (fMinimumSize != null || fMaximumSize != null))
        {
            fSizeListener = new ComponentAdapter()
            {
                @Override
                public void componentResized(ComponentEvent e)
                {
                    enforceSizeConstraints();
                }
            };

            addComponentListener(fSizeListener);
            // Applied at once so the current size complies without waiting for the next resize.
            enforceSizeConstraints();
        }
    }

    private void enforceSizeConstraints()
    {
        MJUtilities.bound(this, fMinimumSize, fMaximumSize);
    }

    protected void init()
    {
        // A static one-time flag, so only the first dialog sets the shared JOptionPane root frame
        // icon.
        if (!sDefaultIconSet)
        {
            JOptionPane.getRootFrame().setIconImage(MJFrame.getMatlabIcon().getImage());
            sDefaultIconSet = true;
        }

        if (MouseWheelRedirector.isEnabled())
        {
            // The empty listener still turns on wheel events for the root pane, which changes
            // where unhandled wheel events are delivered.
            getRootPane().addMouseWheelListener(new MouseWheelListener()
            {
                public void mouseWheelMoved(MouseWheelEvent e)
                {
                    // Intentionally blank
                }
            });
        }

        addWindowListener(new WindowTracker());

        if (getParent() instanceof MJDialogParent)
        {
            ((MJDialogParent)getParent()).attachDialog(this);
        }

        // Decided once, at construction. A later change of modality creates or drops no blocker.
        if (isModal())
        {
            // Modal dialogs block MATLAB windows while shown
            fBlocker = new MatlabWindowBlocker();
        }

        // Enable escape-to-close by default; clients must disable explicitly
        setCloseOnEscapeEnabled(true);
    }

    /**
     * Registers the component to receive focus when the dialog is opened.
     */
    public void setFocusTarget(Component component)
    {
        fFocusTarget = component;
    }

    /**
     * Redirects key events arriving at the given component to the focus target until the dialog is opened,
     * activated, deactivated or closed.
     */
    public void catchPrematureKeyEvents(Component previousOwner)
    {
        // An earlier owner loses the catcher first, so only the newest owner (or none, for null)
        // is caught.
        if (fPrevFocusOwner != null)
        {
            fPrevFocusOwner.removeKeyListener(fKeyCatcher);
        }
        fPrevFocusOwner = previousOwner;

        if (previousOwner == null)
        {
            return;
        }

        if (fKeyCatcher == null)
        {
            // One catcher is shared by all calls; it reads fPrevFocusOwner and fFocusTarget when
            // each event arrives.
            fKeyCatcher = new KeyCatcher();
        }

        fPrevFocusOwner.addKeyListener(fKeyCatcher);
    }

    /**
     * Returns whether the dialog window is currently active
     */
    public boolean isActive()
    {
        return fActive;
    }

    /**
     * Returns Windows handle for this dialog.
     */
    public long getHWnd()
    {
        return hWnd;
    }

    /**
     * Returns the title associated with our constructor rather than uniquified for JNI.
     */
    public String getSpecifiedTitle()
    {
        return fTitle;
    }

    /**
     * Changes the title of this dialog. The displayed title is only changed once the unique title is no longer
     * needed.
     *
     * @see MJDialog#getHWnd
     */
    public void setTitle(String title)
    {
        fTitle = title;

        // Until the native handle is known, the unique title stays on screen and only fTitle
        // changes.
        if (!fHasUniqueTitle)
        {
            super.setTitle(title);
        }

        // The parent is updated even while the dialog's own displayed title is held back.
        if (getParent() instanceof MJDialogParent)
        {
            ((MJDialogParent)getParent()).setTitle(title);
        }
    }

    /**
     * Adjusts the state of dialog escape-to-close behavior; by default escape-to-close is enabled.
     *
     * @see MJWindow#setCloseOnEscapeEnabled
     */
    public void setCloseOnEscapeEnabled(boolean enableEscape)
    {
        if (enableEscape && fEscapeAction == null)
        {
            // Created lazily and never dropped; disabling only turns the existing action off.
            fEscapeAction = new MJWindow.EscapeAction();
            ((MJWindow.EscapeAction)fEscapeAction).attachTo(this);
        }

        if (fEscapeAction != null)
        {
            fEscapeAction.setEnabled(enableEscape);
        }
    }

    /**
     * Returns whether dialog escape-to-close behavior is enabled.
     *
     * @see MJWindow#isCloseOnEscapeEnabled
     */
    public boolean isCloseOnEscapeEnabled()
    {
        return (fEscapeAction != null && fEscapeAction.isEnabled());
    }

    @Override
    public void addNotify()
    {
        super.addNotify();

        MJFullWindowRegistry.register(this);

        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
        {
            // Before this point the unique title is shown; clearing the flag first lets setTitle
            // display the specified title.
            hWnd = NativeJava.getHWnd(this);

            // Now that the window handle is available, display the specified title
            fHasUniqueTitle = false;
            this.setTitle(fTitle);
        }

        if (!fNativeEventsEnabled)
        {
            if (isModal())
            {
                // On platforms without a native handle, hWnd is still 0 here.
                NativeJava.enableNativeDialogEvents(this, hWnd);
            }
            else
            {
                MJWindow.enableNativeEvents(this);
            }
            fNativeEventsEnabled = true;
        }

        fHasPeer = true;

        if (fBlocker != null)
        {
            // Blocking starts when the peer exists, not at show time; removeNotify ends it.
            fBlocker.componentShown(null);
        }
    }

    @Override
    public void removeNotify()
    {
        // Remove this dialog from the registry of open windows
        MJFullWindowRegistry.unregister(this);

        if (fNativeEventsEnabled)
        {
            // Disable native windows event processing
            MJWindow.disableNativeEvents(this);
            fNativeEventsEnabled = false;
        }

        // fHasPeer keeps componentHidden paired with a prior componentShown.
        if (fBlocker != null && fHasPeer)
        {
            fBlocker.componentHidden(null);
        }

        fHasPeer = false;

        super.removeNotify();
    }

    @Override
    protected void processEvent(AWTEvent e)
    {
        if ((Object)e instanceof NativeEvent)
        {
            MJWindow.processNativeEvent(this, (NativeEvent)(Object)e);
        }
        else
        {
            super.processEvent(e);
        }
    }

    /**
     * Makes the dialog visible. A modal dialog shown from the MATLAB thread is shown on the event queue while
     * the MATLAB thread keeps processing pending events.
     */
    @Override
    public void show()
    {
        if (isModal() && FactoryUtils.isMatlabThread())
        {
            // A modal show on the MATLAB thread would stall it, so the show runs on the event
            // queue while this thread keeps pumping MATLAB events.
            invokeAndWaitWithDispatch(new DoShow());
        }
        else
        {
            superShow();
        }
    }

    /**
     * Invokes the JDialog show() implementation.
     */
    protected void superShow()
    {
        try
        {
            super.show();
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Shows the dialog and records when the show call has returned.
     */
    private class DoShow implements NotifyRunnable
    {
        private volatile boolean fDone = false;

        public boolean isDone()
        {
            return fDone;
        }

        public void run()
        {
            try
            {
                superShow();
            }
            finally
            {
                // Set in finally so the waiting loop ends even if the show throws.
                fDone = true;
            }
        }
    }

    /**
     * Hides the dialog and removes it from the screen.
     */
    @Override
    public void hide()
    {
        // Cleared so a later activation does not hand focus back to a component from before the
        // dialog was hidden.
        fSaveFocusOwner = null;
        superHide();
    }

    /**
     * Invokes JDialog hide() implementation.
     */
    protected void superHide()
    {
        super.hide();
    }

    /**
     * Makes the dialog visible if {@code visible} is {@code true} or hides the dialog if {@code visible} is
     * {@code false}.
     *
     * If the dialog is made visible, this call will execute the <CODE>setVisible(boolean)</CODE> operation later
     * on the event thread, simulating a 'show nonblocking'.
     */
    public void setNonBlockingVisible(boolean visible)
    {
        if (visible)
        {
            // Only showing is deferred; the caller returns before a modal dialog starts blocking
            // the event thread. Hiding happens immediately.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    MJDialog.this.setVisible(true);
                }
            });
        }
        else
        {
            setVisible(false);
        }
    }

    @Override
    public void dispose()
    {
        superDispose();
    }

    protected void superDispose()
    {
        // Make sure a visible MJDialogParent is hidden too.
        if (getParent() instanceof MJDialogParent)
        {
            // Only a visible MJDialogParent is hidden; the parent is not disposed.
            if (getParent().isVisible())
            {
                getParent().setVisible(false);
            }
        }
        fSaveFocusOwner = null;
        super.dispose();
    }

    /**
     * Maintains information about window open/activated/closed state.
     */
    private class WindowTracker extends WindowAdapter
    {
        @Override
        public void windowOpened(WindowEvent e)
        {
            if (fFocusTarget != null)
            {
                fFocusTarget.requestFocus();
            }

            // Redirection ends at the first of open, close, activation or deactivation.
            removeKeyCatcher();
        }

        @Override
        public void windowClosed(WindowEvent e)
        {
            removeKeyCatcher();
        }

        @Override
        public void windowActivated(WindowEvent e)
        {
            fActive = true;
            removeKeyCatcher();

            // Restore focus to the component saved on deactivation
            if (fSaveFocusOwner != null)
            {
                // The focus event is dispatched straight to the component, bypassing the focus
                // manager. It is marked temporary, so the focus listener in MJComboBox does not
                // select all.
                fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner, FocusEvent.FOCUS_GAINED, true));
                // Used once; cleared so the next activation does not repeat the restore.
                fSaveFocusOwner = null;
            }
        }

        @Override
        public void windowDeactivated(WindowEvent e)
        {
            fActive = false;

            removeKeyCatcher();

            // On MacOS, remove focus on deactivation and restore it on activation
            if (PlatformInfo.isMacintosh())
            {
                // Only on Mac OS is focus saved here; windowActivated restores it.
                fSaveFocusOwner = getMostRecentFocusOwner();

                if (fSaveFocusOwner != null)
                {
                    // The event is marked permanent (temporary false).
                    fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner, FocusEvent.FOCUS_LOST, false));
                }
            }
        }

        /**
         * Cleans up the intermediate key listener.
         */
        private void removeKeyCatcher()
        {
            if (fPrevFocusOwner != null)
            {
                fPrevFocusOwner.removeKeyListener(fKeyCatcher);
                fPrevFocusOwner = null;
            }
        }
    }

    /**
     * Implements the key listener for catching and redirecting premature typed input.
     */
    private class KeyCatcher implements KeyListener
    {

        /**
         * Sends the event to the focus target.
         */
        public void keyPressed(KeyEvent e)
        {
            redispatch(e);
        }

        /**
         * Sends the event to the focus target.
         */
        public void keyReleased(KeyEvent e)
        {
            redispatch(e);
        }

        /**
         * Sends the event to the focus target.
         */
        public void keyTyped(KeyEvent e)
        {
            redispatch(e);
        }

        /**
         * Passes the event to the designated target component of dialog. Any event that is handled will be consumed so
         * that it won't propagate to the previous focus owner.
         */
        private void redispatch(KeyEvent e)
        {
            if (fPrevFocusOwner != null)
            {
                if (fFocusTarget != null)
                {
                    fFocusTarget.dispatchEvent(e);
                }
                // Keys are consumed while redirection is active even when no focus target is set,
                // so they are dropped rather than reaching the previous owner.
                e.consume();
            }
        }
    }

    /**
     * Invokes the runnable on the event queue and waits for it to complete while processing pending MATLAB events.
     * This method should only be invoked if the current thread is the MATLAB thread.
     *
     * @param runnable A runnable making a possibly modal call to show the dialog
     */
    private void invokeAndWaitWithDispatch(NotifyRunnable runnable)
    {
        assert (FactoryUtils.isMatlabThread());

        // The runnable must set isDone when it finishes; otherwise this loop never ends.
        EventQueue.invokeLater(runnable);
        while (!runnable.isDone())
        {
            // MATLAB events keep running while the dialog is up; completion is polled every 10 ms.
            FactoryUtils.processPendingEvents();
            try
            {
                // An interrupt does not end the wait; catching it clears the thread's interrupt
                // status.
                Thread.sleep(10);
            }
            catch (InterruptedException ex)
            {
                // Keep waiting
            }
        }
    }

    /**
     * Adds tracking method to Runnable.
     */
    private interface NotifyRunnable extends Runnable
    {
        boolean isDone();
    }

}
