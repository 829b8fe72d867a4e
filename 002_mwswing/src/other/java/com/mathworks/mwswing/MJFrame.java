package com.mathworks.mwswing;

import com.mathworks.mwswing.window.MJFullWindowRegistry;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * MJFrame integrates gui elements specific to Matlab into JFrame.
 * Those include:
 *	  - settings for large/small icon
 *	  - restored size/location
 *	  - isActive flag
 */

public class MJFrame extends JFrame implements HWndProvider {
  private boolean fActive = false;
  protected boolean fNativeEventsEnabled;

  private String fTitle;
  private boolean fHasUniqueTitle;
  /**
   * Stays 0 except on Windows with the native library loaded, between addNotify and dispose.
   */
  private long hWnd;
  /**
   * Deadline in milliseconds, set 300 ms ahead by the Mac branch of toFront.
   */
  private long fToFrontTime;
  private Action fEscapeAction;
  protected boolean fDragResizeInProgress;
  protected boolean fLayoutPending;
  /**
   * Small icon waiting for a native handle; applied in addNotify once hWnd is known.
   */
  private Image fPendingSmallIcon;
  // fIconImage holds the large icon
  private Image fIconImage;
  // fSmallIconImage holds the small icon
  private Image fSmallIconImage;

  private Component fSaveFocusOwner;
  private static ImageIcon sMatlabIcon = null;
  private static ImageIcon sSmallMatlabIcon = null;
  private static Insets sCachedInsets = null;
  private static boolean sCachedInsetsCalculated = false;

  private static Insets sCachedNoresizeInsets = null;
  private static boolean sCachedNoresizeInsetsCalculated = false;

  protected static final int MAXIMIZE_HORIZONTAL = Frame.MAXIMIZED_HORIZ;
  protected static final int MAXIMIZE_VERTICAL = Frame.MAXIMIZED_VERT;
  protected static final int MAXIMIZE_BOTH = Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT;
  private boolean fUseToFront = true;
  /**
   * Value returned by the previous native small-icon call, passed back on the next one; starts at
   * 0.
   */
  private int fPreviousSmallIcon = 0;

  public MJFrame() {
    this((String)null);
  }

  public MJFrame(String title) {
    super(MJWindow.uniqueTitle(title));
    fTitle = title;
    // Keep track of whether we had to adjust the title.
    fHasUniqueTitle = title != MJWindow.uniqueTitle(title);
    init();
  }

    /**
     * Creates a <code>Frame</code> in the specified <code>GraphicsConfiguration</code> of
     * a screen device and a blank title.
     * @param gc the <code>GraphicsConfiguration</code> that is used for the <code>Frame</code>.
     */
    public MJFrame(final GraphicsConfiguration gc) {
        this(null, gc);
    }

    /**
     * Creates a new, initially invisible <code>Frame</code> with the specified title and
     * the specified <code>GraphicsConfiguration</code> of a screen device.
     * @param title the title to be displayed in the frame's border.
     * @param gc the <code>GraphicsConfiguration</code> that is used for the <code>Frame</code>.
     */
    public MJFrame(final String title, final GraphicsConfiguration gc) {
        super(MJWindow.uniqueTitle(title), gc);
        fTitle = title;
        // Keep track of whether we had to adjust the title.
        fHasUniqueTitle = title != MJWindow.uniqueTitle(title);
        init();
    }

  protected void init() {
      // Set Matlab icons.
      if (!PlatformInfo.isMacintosh()) {
          setMatlabIcon();
      }

      addWindowListener(new WindowTracker());
      // register component in the full window registry
      MJFullWindowRegistry.register(this);

      // While mouse wheel events are being redirected, install a listener
      // on the root pane that does nothing with them.
      if (MouseWheelRedirector.isEnabled()){
	      getRootPane().addMouseWheelListener(new MouseWheelListener(){
	    	  public void mouseWheelMoved(MouseWheelEvent e){}
	      });
      }

      // On the Mac, minimize the frame on the menu shortcut + M
      if (PlatformInfo.isMacintosh()){
          addKeyListener(new KeyEventHandler());
      }
  }

    /**
     * Loaded once and cached in a static. Windows uses matlabicon.gif and other platforms use
     * matlabicon48.gif.
     */
    public static ImageIcon getMatlabIcon() {
        if (sMatlabIcon == null) {
            String res;
            if (PlatformInfo.isWindows()) {
                res = "resources/matlabicon.gif";
            }
            else {
                res = "resources/matlabicon48.gif";
            }
            // The class is looked up once and kept in frameClass. If it is missing, a
            // NoClassDefFoundError is thrown.
            sMatlabIcon = new ImageIcon(
                    (frameClass == null ? (frameClass = loadClass("com.mathworks.mwswing.MJFrame")) : frameClass).getResource(res));
        }
        return sMatlabIcon;
    }

    public static ImageIcon getSmallMatlabIcon() {
        if (sSmallMatlabIcon == null) {
            sSmallMatlabIcon = new ImageIcon(
                    (frameClass == null ? (frameClass = loadClass("com.mathworks.mwswing.MJFrame")) : frameClass).getResource("resources/matlabicon16.gif"));
        }
        return sSmallMatlabIcon;
    }

    private void setMatlabIcon() {
        setIconImage(getMatlabIcon().getImage());
        setSmallIconImage(getSmallMatlabIcon().getImage());
    }

    public boolean isFrameActive() {
        return fActive;
    }

    protected void useToFront(final boolean aUseToFront) {
       fUseToFront = aUseToFront;
    }

    private boolean isThisProcessInForeground(){
        boolean returnVal = true;
        // Without the native library, or off Windows, the process is always treated as being in
        // the foreground.
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
            returnVal = NativeJava.isThisProcessInForeground(getHWnd());
        }
        return returnVal;
    }

    private void removeIcons() {
        // Only the small icon is cleared; fIconImage and fSmallIconImage keep both images for
        // restoreIcons.
        _setSmallIconImage(null);
    }

    private void restoreIcons() {
        super.setIconImage(fIconImage);
        _setSmallIconImage(fSmallIconImage);
    }

    public void hide() {
        super.hide();
        removeIcons();
    }

    public void show() {
        restoreIcons();
        // toFront runs only on Windows with the native library, only when the frame is not
        // iconified, and only when useToFront is on or the process already has the foreground.
        // With useToFront(false), the frame does not take the foreground from another process.
        boolean checkIfInForeground = NativeJava.nativeLibraryExists() && PlatformInfo.isWindows();
        super.show();
        if (checkIfInForeground && getState() != Frame.ICONIFIED &&
                (fUseToFront || isThisProcessInForeground())){
            toFront();
        }
        MJUtilities.macActivateIgnoringOtherApps();
    }

    public void setVisible(boolean visible) {
        if (!visible) {
            // Hiding drops the saved focus owner, so the next activation does not replay focus
            // into a hidden frame.
            fSaveFocusOwner = null;
        }
        
        if (!visible && (PlatformInfo.isBlackdownVM() && !PlatformInfo.isVersion118())) {
            // Restore the window state if hiding changed it
            int state = getState();
            super.setVisible(visible);
            if (getState() != state) {
                setState(state);
            }
        } else {
            super.setVisible(visible);
        }
    }

    // return this frame's parent frame
    public static MJFrame getFrame(final Component component) {
        final Component root = SwingUtilities.getRoot(component);
        return root instanceof MJFrame ? (MJFrame) root : null;
    }

    // Returns the native handle on Windows, 0 on other platforms
    // or if the native library has not loaded
    public long getHWnd() {
        return hWnd;
    }

    public String getSpecifiedTitle() {
        return fTitle;
    }

    /**
     * While fHasUniqueTitle is set, the displayed title stays the adjusted one and only fTitle
     * changes. addNotify clears the flag on Windows with the native library.
     */
    public void setTitle(final String newTitle) {
        fTitle = newTitle;
        if (!fHasUniqueTitle) {
            super.setTitle(newTitle);
        }
    }

    public void setCloseOnEscapeEnabled(final boolean closeOnEscape) {
        // The escape action is created on the first enable. Disabling later only clears its
        // enabled flag and leaves it attached.
        if (closeOnEscape && fEscapeAction == null) {
            fEscapeAction = new MJWindow.EscapeAction();
            ((MJWindow.EscapeAction)fEscapeAction).attachTo(this);
        }
        if (fEscapeAction != null) {
            fEscapeAction.setEnabled(closeOnEscape);
        }
    }

    public boolean isCloseOnEscapeEnabled() {
        return fEscapeAction != null && fEscapeAction.isEnabled();
    }

    // While a drag resize is in progress, doLayout() is deferred
    // unless dynamic layout is active.
    protected void beginDragResize() {
        fDragResizeInProgress = true;
    }

    // Ends the drag resize and performs any deferred layout.
    protected void endDragResize() {
        fDragResizeInProgress = false;
        if (fLayoutPending) {
            doLayout();
        }
    }

    public void doLayout() {
        // When dynamic layout is active, the frame lays out during the drag as usual. Otherwise
        // layout waits for endDragResize.
        if (fDragResizeInProgress && !isDynamicLayoutActive()) {
            fLayoutPending = true;
        } else {
            super.doLayout();
        }
    }

    protected boolean isDynamicLayoutActive() {
        return Toolkit.getDefaultToolkit().isDynamicLayoutActive();
    }

    private void updateNativeIcon(Image icon) {
        fPreviousSmallIcon = NativeJava.setSmallIconImage(this, icon, fPreviousSmallIcon);
    }
  
    public void addNotify() {
        // The native handle exists only after the peer is created, so this must follow
        // super.addNotify. The flag stops a repeated addNotify from enabling native events twice.
        super.addNotify();
        if(NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
            hWnd = NativeJava.getHWnd(this);
            // Set the title again as the HWND wasn't available when setting the initial title.
            fHasUniqueTitle = false;
            setTitle(fTitle);
            if (fPendingSmallIcon != null) {
                updateNativeIcon(fPendingSmallIcon);
                fPendingSmallIcon = null;
            }
        }
        if (!fNativeEventsEnabled){
            MJWindow.enableNativeEvents(this);
            fNativeEventsEnabled = true;
        }
    }

    public void dispose() {
        MJFullWindowRegistry.unregister(this);
        // Clear the saved focus owner if we are being disposed.
        fSaveFocusOwner = null;
        
        if(fNativeEventsEnabled) {
            MJWindow.disableNativeEvents(this);
            fNativeEventsEnabled = false;
        }
        // With hWnd back at 0, later small-icon calls are stored as pending and are never sent to
        // the old handle.
        hWnd = 0;
        // Off the event dispatch thread on version-2 platforms, disposal is deferred with
        // invokeLater. A visible frame disposed from the thread named "main" is hidden at once so
        // it does not stay on screen until then.
        if (SwingUtilities.isEventDispatchThread() ||
            !PlatformInfo.isVersion2()) {
            superDispose();
        }
        else {
            // Make sure the disposal of this frame happens in the event dispatch thread.
            if (isVisible() && Thread.currentThread().getName().equals("main")) {
                // Hide the frame right away
                setVisible(false);
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    superDispose();
                }
            });
        }
    }

    private void superDispose() {
        removeIcons();
        super.dispose();
    }

    protected void processEvent(AWTEvent event) {
        // Native events go to MJWindow and never reach the superclass.
        if ((Object) event instanceof NativeEvent) {
            MJWindow.processNativeEvent(this, (NativeEvent) (Object) event);
        }
        else {
            super.processEvent(event);
        }
    }

    private class WindowTracker extends WindowAdapter {
        public void windowActivated(WindowEvent e) {
            // When the window is activated - that's when this component will become
            // active.
            fActive = true;
            // Replays the temporary FOCUS_GAINED that pairs with the FOCUS_LOST sent on Mac
            // deactivation. Each saved owner is replayed only once.
            if (fSaveFocusOwner != null) {
                fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner, FocusEvent.FOCUS_GAINED, true));
                fSaveFocusOwner = null;
            }
        }
        public void windowDeactivated(WindowEvent e) {
            fActive = false;
            MenuElement selectedPath[] = MenuSelectionManager.defaultManager().getSelectedPath();
            // Only a menu-bar selection, that is a path not rooted at a popup, is cleared on
            // deactivation; open popup menus are left alone.
            if ((selectedPath != null) &&
                (selectedPath.length >= 1) &&
                !(selectedPath[0] instanceof JPopupMenu)) {
                MenuSelectionManager.defaultManager().clearSelectedPath();
                // Bring the window receiving activation to the front.
                if (e.getOppositeWindow() != null && PlatformInfo.isWindows()){
                    e.getOppositeWindow().toFront();
                }
            }
            // Defer a pending toFront() request to a queue event
            if (System.currentTimeMillis() < fToFrontTime) {
                QueueEvent.postQueueEvent(new ToFrontQueueEvent());
            }

            if (PlatformInfo.isMacintosh()) {
                fSaveFocusOwner = getMostRecentFocusOwner();
                if (fSaveFocusOwner != null) {
                    fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner, FocusEvent.FOCUS_LOST, false));
                }
            }
        }
      public void windowOpened(WindowEvent e) {
        if (MJFrame.this.isVisible()) {
          //Force re-calculation of margins once the window is opened.
          calculateMargins();
        }
      }
      public void windowClosing(WindowEvent e) {
        // Clear currently selected menu (if any)
        MenuSelectionManager.defaultManager().clearSelectedPath();
      }
      public void windowIconified(WindowEvent e) {
          if (PlatformInfo.isWindows()){
              // If the window is iconified then hide any popup menus.
              MenuElement selectedPath[] = MenuSelectionManager.defaultManager().getSelectedPath();
              if ((selectedPath != null) &&
                      (selectedPath.length >= 1) &&
                      (selectedPath[0] instanceof JPopupMenu)) {
                  // Only popups that have an owner window are disposed.
                  Window popup = SwingUtilities.windowForComponent(((JPopupMenu)selectedPath[0]).getComponent());
                  // only dispose popup windows that have an owner
                  if (popup != null && popup.getOwner() != null){
                      popup.dispose();
                  }
              }
          }
      }
      public void windowDeiconified(WindowEvent e) {
          if (PlatformInfo.isMacintosh() && isVisible()) {
                superToFront();
                MJUtilities.macActivateIgnoringOtherApps();
          }
          if (PlatformInfo.isWindows() && isActive()){
              // Mark frame for revalidation and repaint
              rootPane.revalidate();
              rootPane.repaint();
          }
      }
    };

    private class ToFrontQueueEvent extends com.mathworks.util.QueueEvent {
        public void dispatch() {
            superToFront();
            MJUtilities.macActivateIgnoringOtherApps();
        }
    };

    public void toFront() {
        if (!PlatformInfo.isMacintosh()) {
            if (isMinimized()) {
                setMinimized(false);
            }
            super.toFront();
        } else if (isMinimized()) {
            // On the Mac, a minimized frame is restored by changing its state.
            setState(Frame.NORMAL);
        } else {
            // On the Mac, a visible frame is raised by posting a synthetic WINDOW_DEICONIFIED
            // event. WindowTracker.windowDeiconified then calls superToFront and activates the
            // application.
            fToFrontTime = System.currentTimeMillis() + 300;
            WindowEvent evt = new WindowEvent( this, WindowEvent.WINDOW_DEICONIFIED );
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent( evt );
        }
    }

    private void superToFront() { 
        super.toFront();
    };

    public boolean isMinimized() {
        return getState() == Frame.ICONIFIED;
    }
    
    public void setMinimized(final boolean minimized) {
        setState(minimized ? Frame.ICONIFIED : Frame.NORMAL);
    }

    public boolean isMaximized() {
        // Both bits must be set; a frame maximized in one direction only reports false.
        return ((getExtendedState() & MJFrame.MAXIMIZE_BOTH) == MJFrame.MAXIMIZE_BOTH) ? true : false;
    }

    public void setMaximized(boolean maximize) {
        // Passing false sets NORMAL, which also clears an iconified state.
        setExtendedState(maximize ? MJFrame.MAXIMIZE_BOTH : Frame.NORMAL);
    }

    public Dimension getRestoredSize() {
        return NativeJava.getRestoredSize(this);
    }

    public void setRestoredSize(Dimension size) {
        NativeJava.setRestoredSize(this, size);
    }

    public void setRestoredSize(int width, int height) {
        NativeJava.setRestoredSize(this, width, height);
    }

    public Point getRestoredLocation() {
        return NativeJava.getRestoredLocation(this);
    }

    public void setRestoredLocation(Point location) {
        NativeJava.setRestoredLocation(this, location);
    }

    public void setRestoredLocation(int x, int y) {
        NativeJava.setRestoredLocation(this, x, y);
    }

    public void setBounds(int x, int y, int width, int height) {
        // On the Mac, set slightly larger bounds first so the real bounds are applied.
        if (PlatformInfo.isMacintosh()) {
            super.setBounds(x, y, width + 1, height + 1);
        }
        super.setBounds(x, y, width, height);
    }

    private void _setSmallIconImage(Image icon) {
        // hWnd is 0 until a native handle is obtained, so on other platforms the icon only ever
        // stays pending.
        if (hWnd == 0) {
            // save pending icon to set on native window when addNotify() is called
            fPendingSmallIcon = icon;
        }
        else {
            updateNativeIcon(icon);
        }
    }

    public void setSmallIconImage(Image icon) {
        // we preserve the small image
        fSmallIconImage = icon;
        _setSmallIconImage(icon);
    }

    public void setIconImage(Image icon) {
        // Drop the pending default small icon when a different large icon is set.
        if (icon != getMatlabIcon().getImage() && fPendingSmallIcon == getSmallMatlabIcon().getImage()) {
            fPendingSmallIcon = null;
        }
        fSmallIconImage = null;
        fIconImage = icon;
        super.setIconImage(icon);
    }

    private void calculateMargins() {
        // Insets are cached in statics shared by all frames, one set for resizable and one for
        // non-resizable frames. The first non-null result from a non-maximized frame is kept. If
        // an exception is thrown, nothing is cached and a later frame tries again.
        if (isMaximized() || (isResizable() && sCachedInsetsCalculated) || (!isResizable() && sCachedNoresizeInsetsCalculated)) {
            return;
        }
        try {
            Insets insets = getInsets();
            if (insets != null) {
                if (isResizable()) {
                    sCachedInsetsCalculated = true;
                    sCachedInsets = insets;
                }
                else {
                    sCachedNoresizeInsetsCalculated = true;
                    sCachedNoresizeInsets = insets;
                }
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Returns null until a frame of that kind has opened while visible and not maximized.
     */
    public static Insets getCachedInsets(boolean resizable) {
        return resizable ? sCachedInsets : sCachedNoresizeInsets;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class frameClass;
    class KeyEventHandler extends KeyAdapter{
        public void keyPressed(KeyEvent e){
            // Only the lowercase key char 'm' matches, so a shortcut producing 'M' does not
            // minimize.
            if (PlatformInfo.isMacintosh() && ((e.getModifiers() & MJAbstractAction.MENU_SHORTCUT_KEY_MASK) != 0) && e.getKeyChar() == 'm'){
                setState(Frame.ICONIFIED);
            }
        }
    }
}
