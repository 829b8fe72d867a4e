package com.mathworks.mwswing;

import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JDialog;

/**
 * Factory for creating JDialogs that are transparent or opaque.
 */
public class TransparentWindowFactory
{
    /**
     * Factory with static methods only; it is never instantiated.
     */
    private TransparentWindowFactory() {}

    /** Flag to see if transparency is supported; false unless overridden. */
    private static boolean sTransparencySupported = false;

    /**
     * @return true, only if transparency is supported on the platform.
     */
    public static boolean isTransparencySupported()
    {
        return sTransparencySupported;
    }

    /**
     * @return true only if transparency is supported and if dialog in question is transparent
     */

    public static boolean isTransparent(MJDialog dialog)
    {
        // Uses the platform test of the dialog class, not the flag returned by
        // isTransparencySupported in this factory.
        return (dialog instanceof RobotBasedTransparentDialog) && RobotBasedTransparentDialog.isTransparencySupported();
    }

    /**
     * Overrides whether transparency is reported as supported.
     *
     * @param isTransparencySupported - true if you think transparency is supported.
     */
    private static void overrideIsTransparencySupported(boolean isTransparencySupported)
    {
        sTransparencySupported = isTransparencySupported;
    }

    /**
     * Create a new transparent dialog with the given parent.
     *
     * @param parent the parent dialog
     * @return a new transparent dialog
     */
    public static JDialog createTransparentDialog(Dialog parent, boolean transparent)
    {
        MJDialog dialog = null;
        if (transparent)
        {
            dialog = new RobotBasedTransparentDialog(parent);
        }
        else
        {
            dialog = new MJDialog(parent);
        }

        initWindow(dialog);

        return dialog;
    }

    /**
     * Create a new transparent dialog with the given parent
     *
     * @param parent the parent dialog
     * @param modal
     * @return a new transparent dialog
     */
    public static JDialog createTransparentDialog(Dialog parent, boolean modal, boolean transparent)
    {
        MJDialog dialog = null;
        if (transparent)
        {
            dialog = new RobotBasedTransparentDialog(parent, modal);
        }
        else
        {
            dialog = new MJDialog(parent, modal);
        }
        initWindow(dialog);

        return dialog;
    }

    /**
     * Create a new transparent dialog with the given parent.
     *
     * @param parent the parent frame
     * @return a new transparent dialog
     */
    public static JDialog createTransparentDialog(Frame parent, boolean transparent)
    {
        MJDialog dialog = null;
        if (transparent)
        {
            dialog = new RobotBasedTransparentDialog(parent);
        }
        else
        {
            dialog = new MJDialog(parent);
        }
        initWindow(dialog);

        return dialog;
    }

    /**
     * Create a new transparent dialog with the given parent
     *
     * @param parent the parent frame
     * @param modal
     * @return a new transparent dialog
     */
    public static JDialog createTransparentDialog(Frame parent, boolean modal, boolean transparent)
    {
        MJDialog dialog = null;
        if (transparent)
        {
            dialog = new RobotBasedTransparentDialog(parent, modal);
        }
        else
        {
            dialog = new MJDialog(parent, modal);
        }
        initWindow(dialog);

        return dialog;
    }

    private static void initWindow(JDialog dialog)
    {
        // setUndecorated is only allowed before the dialog becomes displayable, so it is applied
        // right after construction, before any caller can pack or show it.
        dialog.setUndecorated(true);
        // Client property asking the look and feel not to draw a shadow around the window.
        dialog.getRootPane().putClientProperty("Window.shadow", Boolean.FALSE);
    }

    /**
     * A JDialog that simulates transparency by taking a snapshot of the covered screen area when
     * shown, and redrawing it when painting.
     */
    private static final class RobotBasedTransparentDialog extends MJDialog
    {
        private TransparentPanel fContentPane;
        private boolean fTransparent = true;
        private Window fOwner;
        private ComponentListener fComponentListener;
        private WindowFocusListener fWindowFocusListener;

        private static Robot sRobot;

        private RobotBasedTransparentDialog(final Window parent)
        {
            // The owner is the parent's own parent container when that is a Frame; otherwise the
            // dialog has no owner. The given parent is kept only as fOwner for the listeners.
            super(parent.getParent() instanceof Frame ? (Frame) parent.getParent() : null);
            fOwner = parent;
            init();
            setTransparent(true);
        }

        private RobotBasedTransparentDialog(final Window parent, final boolean alwaysOnTop)
        {
            // The second flag is applied with setAlwaysOnTop, so the factory's modal argument
            // controls stacking here, not modality. The no-argument super constructor gives the
            // dialog no owner, so the parent is tied to it only through listeners.
            super();
            setAlwaysOnTop(alwaysOnTop);
            fOwner = parent;
            init();
            setTransparent(true);
        }

        void setTransparent(boolean transparent)
        {
            fTransparent = transparent;
            // Alpha 0 clears the background only on platforms this class reports as supported.
            // Turning transparency off does not restore a background.
            if (fTransparent && isTransparencySupported())
            {
                // Fully transparent background.
                setBackground(new Color(0.0F, 0.0F, 0.0F, 0.0F));
            }
        }

        static boolean isTransparencySupported()
        {
            return PlatformInfo.isIntelMac() || PlatformInfo.isWindows();
        }

        /**
         * The screen capture must happen before super.show(); after that the dialog covers the
         * area and would appear in its own background. The capture uses the dialog bounds, so size
         * and location must be set before showing. The explicit paint afterwards draws the
         * captured image at once.
         */
        public void show()
        {
            // Take a screenshot before showing and painting the dialog.
            // Only done on Windows.
            if (PlatformInfo.isWindows() && fTransparent && fContentPane != null)
            {
                // The snapshot only matters while this panel is still the content pane; if a
                // caller replaced it, nothing would draw the image.
                if (getContentPane() == fContentPane)
                {
                    fContentPane.takeSnapShot();
                }
            }
            super.show();
            paint(getGraphics());
        }

        public void toFront()
        {
            // Making the dialog non-focusable before raising it keeps toFront from taking focus
            // from the owner. The focus listener raises the dialog every time the owner is
            // activated.
            setFocusableWindowState(false);
            super.toFront();
        }

        /**
         * fOwner must be set before this runs; the listeners are attached to it unconditionally.
         */
        void init()
        {
            init("");

            if (PlatformInfo.isWindows())
            {
                try
                {
                    // The robot is static and is replaced each time a dialog is initialised on
                    // Windows. If construction fails, the exception is only logged and sRobot
                    // keeps its previous value; while it is null, takeSnapShot does nothing.
                    sRobot = new Robot();
                }
                catch (AWTException e)
                {
                    Log.logException(e);
                }
                fContentPane = new TransparentPanel();
                setContentPane(fContentPane);
            }
            else if (PlatformInfo.isIntelMac())
            {
                // Keep the window from being dragged by its background.
                getRootPane().putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
            }

            // Hiding or moving the owner disposes this dialog, since the background captured at
            // show time would no longer match the screen behind it.
            fComponentListener = new ComponentAdapter()
            {
                public void componentHidden(ComponentEvent event)
                {
                    fOwner.removeComponentListener(fComponentListener);
                    dispose();
                }

                public void componentMoved(ComponentEvent event)
                {
                    fOwner.removeComponentListener(fComponentListener);
                    dispose();
                }
            };
            fOwner.addComponentListener(fComponentListener);

            fWindowFocusListener = new WindowAdapter()
            {
                public void windowActivated(WindowEvent event)
                {
                    toFront();
                }

                public void windowGainedFocus(WindowEvent event)
                {
                    toFront();
                }
            };
            fOwner.addWindowFocusListener(fWindowFocusListener);
        }

        void deParent()
        {
            cleanup();
        }

        public void dispose()
        {
            cleanup();
            super.dispose();
        }

        /**
         * Can run more than once, for example deParent followed by dispose. The null check on
         * fOwner makes later calls only clear fields. Removing the listeners means the owner no
         * longer refers to this dialog.
         */
        void cleanup()
        {
            if (fOwner != null)
            {
                fOwner.removeComponentListener(fComponentListener);
                fOwner.removeWindowFocusListener(fWindowFocusListener);
            }
            fComponentListener = null;
            fWindowFocusListener = null;
            fOwner = null;
        }

        private class TransparentPanel extends MJPanel
        {
            private TransparentPanel()
            {
                super(new BorderLayout(5, 5));
                setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            }

            protected void paintComponent(Graphics g)
            {
                if (fTransparent)
                {
                    // The captured image is drawn at the panel's own offset within its parent.
                    g.drawImage(fImage, getBounds().x, getBounds().y, null);
                }
                else
                {
                    super.paintComponent(g);
                }
            }

            private BufferedImage fImage;

            private void takeSnapShot()
            {
                if (sRobot == null)
                {
                    return;
                }

                final Rectangle bounds = RobotBasedTransparentDialog.this.getBounds();

                // Robot.createScreenCapture rejects a zero or negative width or height, so such
                // bounds skip the capture and keep any earlier image.
                if (bounds.width > 0 && bounds.height > 0)
                {
                    final Point location = new Point(bounds.x, bounds.y);
                    fImage = sRobot.createScreenCapture(new Rectangle(location.x, location.y, bounds.width, bounds.height));
                }
            }
        }
    }
}
