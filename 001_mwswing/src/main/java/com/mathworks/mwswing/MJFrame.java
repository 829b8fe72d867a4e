package com.mathworks.mwswing;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.mwswing.modality.ModalManager;
import com.mathworks.mwswing.modality.ModalManagerImpl;
import com.mathworks.mwswing.modality.ModalParticipant;
import com.mathworks.mwswing.window.MJFullWindowRegistry;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.Log;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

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
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComponentInputMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Frame supporting MathWorks look, feel, and native functionality.
 *
 */
public class MJFrame extends JFrame implements HWndProvider, ModalParticipant {
   private boolean fActive = false;
   protected boolean fNativeEventsEnabled;
   private String fTitle;
   private boolean fHasUniqueTitle;
   private long hWnd;
   private Action fEscapeAction;
   protected boolean fDragResizeInProgress;
   protected boolean fLayoutPending;
   private Image fPendingSmallIcon;
   private Image fIconImage;
   private Image fSmallIconImage;
   private boolean fIconsWereRemoved;
   private Component fSaveFocusOwner;
   private ComponentListener fSizeListener;
   private Dimension fMinimumSize;
   private Dimension fMaximumSize;
   private boolean fModal = false;
   private ModalManager fModalManager;

   private static ImageIcon sMatlabIcon = null;
   private static ImageIcon sSmallMatlabIcon = null;

   private static Insets sCachedInsets = null;
   private static boolean sCachedInsetsCalculated = false;
   private static Insets sCachedNoresizeInsets = null;
   private static boolean sCachedNoresizeInsetsCalculated = false;

   protected static final int MAXIMIZE_HORIZONTAL = Frame.MAXIMIZED_HORIZ;
   protected static final int MAXIMIZE_VERTICAL = Frame.MAXIMIZED_VERT;
   protected static final int MAXIMIZE_BOTH = MAXIMIZE_HORIZONTAL | MAXIMIZE_VERTICAL;

   /**
    * Constructs a frame with no title.
    */
   public MJFrame() {
      this((String) null);
   }

   /**
    * Constructs a frame with the specified title.
    *
    * @param title
    *            the title of the frame, or {@code null} if unspecified.
    */
   public MJFrame(String title) {
      super(MJWindow.uniqueTitle(title));
      fTitle = title;
      // The comparison is by reference. It is true only when uniqueTitle returned a different
      // String object, and then setTitle stops passing titles to the frame.
      fHasUniqueTitle = title != MJWindow.uniqueTitle(title);
      init();
   }

   /**
    * Constructs a frame with a specified {@code GraphicsConfiguration} and
    * {@code null} title.
    *
    * @param gc
    *            the {@code GraphicsConfiguration} of the target screen device.
    *            If {@code gc} is {@code null}, the system default
    *            {@code GraphicsConfiguration} is assumed.
    */
   public MJFrame(GraphicsConfiguration gc) {
      this(null, gc);
   }

   /**
    * Constructs a frame with the specified title and a specified
    * {@code GraphicsConfiguration}.
    *
    * @param title
    *            the title of the frame, or {@code null} if unspecified.
    * @param gc
    *            the {@code GraphicsConfiguration} of the target screen device.
    *            If {@code gc} is {@code null}, the system default
    *            {@code GraphicsConfiguration} is assumed.
    */
   public MJFrame(String title, GraphicsConfiguration gc) {
      super(MJWindow.uniqueTitle(title), gc);
      fTitle = title;
      fHasUniqueTitle = title != MJWindow.uniqueTitle(title);
      init();
   }

   /**
    * Sets the minimum size of this window.
    * 
    * @param newLimit
    *            the minimum size limit for this window.
    */
   public void setMinimumSize(Dimension newLimit) {
      fMinimumSize = newLimit;
      updateSizeListener();
   }

   /**
    * Gets the minimum size of this window.
    * 
    * @return the minimum size limit for this window.
    */
   @Override
   public Dimension getMinimumSize() {
      // Returns null until setMinimumSize is called; the Swing-computed size is not used.
      return fMinimumSize;
   }

   /**
    * Sets the maximum size of this window.
    * 
    * @param newLimit
    *            maximum size limit for this window.
    */
   public void setMaximumSize(Dimension newLimit) {
      fMaximumSize = newLimit;
      updateSizeListener();
   }

   /**
    * Gets the maximum size of this window.
    * 
    * @return the maximum size limit for this window.
    */
   @Override
   public Dimension getMaximumSize() {
      return fMaximumSize;
   }

   /**
    * Sets or removes the component listener that enforces the size constraints
    * on this window.
    *
    * MJFrame can either have no size listener or exactly one sizeListener.
    * 
    */
   private void updateSizeListener() {
      // A listener exists exactly when at least one limit is non-null. Changing a limit while a
      // listener already exists takes effect only at the next resize.
      if (fMinimumSize == null && fMaximumSize == null && fSizeListener != null) {
         removeComponentListener(fSizeListener);
         fSizeListener = null;
      }
      else if (fSizeListener == null && (fMinimumSize != null || fMaximumSize != null)) {
         fSizeListener = new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
               enforceSizeConstraints();
            }
         };
         addComponentListener(fSizeListener);
         // Applies the limits at once when the listener is first installed.
         enforceSizeConstraints();
      }
   }

   /**
    * Forces this window's size to be between the maximum and minimum size.
    * Called by the component resize listener.
    * 
    */
   private void enforceSizeConstraints() {
      MJUtilities.bound(this, fMinimumSize, fMaximumSize);
   }

   /**
    * Initializes the MJFrame.
    * 
    */
   protected void init() {
      if (!PlatformInfo.isMacintosh()) {
         setMatlabIcon();
      }
      addWindowListener(new WindowTracker());
      MJFullWindowRegistry.register(this);
      if (MouseWheelRedirector.isEnabled()) {
         // Registering any wheel listener makes the root pane the target of wheel events inside
         // the frame that no inner component handles.
         getRootPane().addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
               // do nothing
            }
         });
      }
      if (PlatformInfo.isMacintosh()) {
         new MinimizeAction().attachTo(this);
      }
      // Called from the constructor, so an overriding getModalManager runs before the subclass's
      // own fields are initialized.
      fModalManager = getModalManager();
      fModalManager.addParticipant(this, false);
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
   }

   /**
    * Gets the default Matlab icon.
    * 
    * @return the default Matlab icon.
    */
   public static ImageIcon getMatlabIcon() {
      if (sMatlabIcon == null) {
         if (PlatformInfo.isWindows()) {
            // Computed once and shared by all frames. Version 7 and later use ApplicationIcon,
            // older versions use the GIF resources.
            sMatlabIcon = PlatformInfo.getVersion() >= 7 ?
                  ApplicationIcon.MATLAB_32x32.getIcon() :
                  new ImageIcon(MJFrame.class.getResource("resources/matlabicon.gif"));
         }
         else {
            sMatlabIcon = PlatformInfo.getVersion() >= 7 ?
                  ApplicationIcon.MATLAB_48x48.getIcon() :
                  new ImageIcon(MJFrame.class.getResource("resources/matlabicon48.gif"));
         }
      }
      return sMatlabIcon;
   }

   /**
    * Gets the default small (for tiny icons) Matlab icon.
    * 
    * @return the default small Matlab icon.
    */
   public static ImageIcon getSmallMatlabIcon() {
      if (sSmallMatlabIcon == null) {
         sSmallMatlabIcon = PlatformInfo.getVersion() >= 7 ?
               ApplicationIcon.MATLAB.getIcon() :
               new ImageIcon(MJFrame.class.getResource("resources/matlabicon16.gif"));
      }
      return sSmallMatlabIcon;
   }

   /**
    * Sets both the frame and small (for tiny icons) icon format images in this
    * frame to the default Matlab icons.
    * 
    */
   private void setMatlabIcon() {
      setIconImage(getMatlabIcon().getImage());
      setSmallIconImage(getSmallMatlabIcon().getImage());
   }

   /**
    * Gets whether this frame is active or not.
    *
    * @return {@code true} if frame is active; {@code false} otherwise.
    */
   public boolean isFrameActive() {
      return fActive;
   }

   private boolean fUseToFront = true;

   protected void useToFront(boolean b) {
      fUseToFront = b;
   }

   private boolean isThisProcessInForeground() {
      // Treated as foreground whenever the native check is unavailable.
      boolean result = true;
      if (NativeJava.nativeLibraryExists() && (PlatformInfo.isWindows())) {
         result = NativeJava.isThisProcessInForeground(getHWnd());
      }
      return result;
   }

   private void removeIcons() {
      // Only the small icon is cleared here. restoreIcons puts both images back on the next show.
      _setSmallIconImage(null);
      fIconsWereRemoved = true;
   }

   private void restoreIcons() {
      if (fIconsWereRemoved) {
         super.setIconImage(fIconImage);
         _setSmallIconImage(fSmallIconImage);
         fIconsWereRemoved = false;
      }
   }

   public void hide() {
      super.hide();
      removeIcons();
      // fModal is kept, so the next show makes the frame modal again.
      if (fModal) {
         fModalManager.setParticipantModal(this, false);
      }
   }

   public void show() {
      restoreIcons();

      boolean windows = NativeJava.nativeLibraryExists() && (PlatformInfo.isWindows());

      try {
         super.show();

         // Raised only with the native library on Windows, when the frame is not minimized, and
         // either toFront is allowed or the process is already in the foreground.
         if (windows && (getState() != Frame.ICONIFIED) && (fUseToFront || isThisProcessInForeground())) {
            toFront();
         }
      }
      catch (Throwable t) {
         throw t;
      }

      if (fModal) {
         fModalManager.setParticipantModal(this, true);
      }
   }

   /**
    * Makes this frame visible or invisible.
    */
   public void setVisible(boolean visible) {
      if (!visible) {
         // Drops the saved focus owner, so a later activation does not refocus a component from
         // before the hide.
         fSaveFocusOwner = null;
      }

      // On the Blackdown VM, hiding the frame may change its state; restore it.
      if (!visible && PlatformInfo.isBlackdownVM() && !PlatformInfo.isVersion118()) {

         int oldState = getState();
         super.setVisible(visible);
         if (getState() != oldState) {
            setState(oldState);
         }
      }
      else {
         super.setVisible(visible);
      }
   }

   public static MJFrame getFrame(Component component) {
      Component root = SwingUtilities.getRoot(component);
      return (root instanceof MJFrame ? (MJFrame) root : null);
   }

   public long getHWnd() {
      return hWnd;
   }

   /**
    * Gets the title that was specified when this frame was created.
    * <p>
    * The result will generally differ from {@code getTitle()} if the
    * {@code title} property is not set or if the frame title is not unique.
    *
    * @return the title specified when this frame was created, {@code null} if
    *         unspecified.
    */
   public String getSpecifiedTitle() {
      return fTitle;
   }

   /**
    * Sets the title of this frame.
    *
    * @param title
    *           The title of the frame.
    * @see  #getSpecifiedTitle()
    */
   public void setTitle(String title) {
      // fTitle always holds the latest title for getSpecifiedTitle. The visible title changes only
      // when no unique title is in use.
      fTitle = title;
      if (!fHasUniqueTitle) {
         super.setTitle(title);
      }
   }

   /**
    * Sets whether pressing the escape key closes this frame.
    *
    * @param closeOnEscape
    *           {@code true} to make escape close the frame; {@code false}
    *           otherwise.
    */
   public void setCloseOnEscapeEnabled(boolean closeOnEscape) {
      if (closeOnEscape && (fEscapeAction == null)) {
         fEscapeAction = new MJWindow.EscapeAction();
         ((MJWindow.EscapeAction) fEscapeAction).attachTo(this);
      }

      if (fEscapeAction != null) {
         fEscapeAction.setEnabled(closeOnEscape);
      }
   }

   /**
    * Gets whether pressing the escape key closes this frame.
    *
    * @return {@code true} if escape key closes frame; {@code false} otherwise.
    */
   public boolean isCloseOnEscapeEnabled() {
      return (fEscapeAction != null) && fEscapeAction.isEnabled();
   }

   /**
    * Signals to app that drag resize is in progress and pending updates
    * may be deferred until the operation completes.
    */
   protected void beginDragResize() {
      fDragResizeInProgress = true;
   }

   /**
    * Signals to app that drag resize is completed and pending updates
    * are performed immediately.
    */
   protected void endDragResize() {
      fDragResizeInProgress = false;
      if (fLayoutPending) {
         doLayout();
      }
   }

   /**
    * Invokes layout immediately or defers until drag resize operation is
    * completed.
    */
   public void doLayout() {
      // During a drag resize without dynamic layout, the layout is only marked pending for
      // endDragResize.
      if (!fDragResizeInProgress || isDynamicLayoutActive()) {
         super.doLayout();
      }
      else {
         fLayoutPending = true;
      }
   }

   protected boolean isDynamicLayoutActive() {
      return Toolkit.getDefaultToolkit().isDynamicLayoutActive();
   }


   // value returned by the last native small icon update, passed back on the next one
   private int fPreviousSmallIcon = 0;

   private void updateNativeIcon(Image image) {
      fPreviousSmallIcon = NativeJava.setSmallIconImage(this, image, fPreviousSmallIcon);
   }

   public void addNotify() {
      // A NullPointerException on the first attempt gets exactly one retry. A second failure
      // propagates.
      try {
         super.addNotify();
      }
      catch (NullPointerException npe) {
         // try again once
         super.addNotify();
      }
      if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
         hWnd = NativeJava.getHWnd(this);

         // Once the native handle exists, the flag is cleared and the specified title replaces the
         // unique one. From then on setTitle always reaches the frame.
         fHasUniqueTitle = false; // force update
         setTitle(fTitle);
         // A small icon set while hWnd was 0 is held in fPendingSmallIcon and applied here.
         if (fPendingSmallIcon != null) {

            updateNativeIcon(fPendingSmallIcon);
            fPendingSmallIcon = null;
         }
      }
      // dispose clears this flag, so a frame realized again re-enables native events.
      if (!fNativeEventsEnabled) {
         MJWindow.enableNativeEvents(this);
         fNativeEventsEnabled = true;
      }
   }

   public void dispose() {
      // Remove this window from the set of registered windows
      MJFullWindowRegistry.unregister(this);

      fSaveFocusOwner = null;

      // Off the event thread on version 2, super.dispose is posted to the event thread. The
      // cleanup below runs at once, before that deferred call.
      if (SwingUtilities.isEventDispatchThread() || (!PlatformInfo.isVersion2())) {
         superDispose();
      }
      else {
         // From the main thread the frame is hidden right away, so it vanishes without waiting for
         // the posted dispose.
         if (isVisible() && Thread.currentThread().getName().equals("main")) // NOI18N
         {
            setVisible(false);
         }
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               superDispose();
            }
         });
      }

      if (fNativeEventsEnabled) {
         MJWindow.disableNativeEvents(this);
         fNativeEventsEnabled = false;
      }
      // With hWnd 0, later small-icon changes become pending.
      hWnd = 0;
      assert fModalManager != null;
      fModalManager.removeParticipant(this);
      disableEvents(AWTEvent.WINDOW_EVENT_MASK);
   }

   private void superDispose() {
      removeIcons();
      super.dispose();
   }

   protected void processEvent(AWTEvent e) {
      if (e instanceof NativeEvent) {
         MJWindow.processNativeEvent(this, (NativeEvent) e);
      }
      else {
         super.processEvent(e);
      }
   }

   public void toFront() {
      if (!PlatformInfo.isMacintosh()) {
         // unminimize if minimized
         if (isMinimized()) {
            setMinimized(false);
         }
      }
      super.toFront();
   }

   public boolean isMinimized() {
      return getState() == Frame.ICONIFIED;
   }

   public void setMinimized(boolean minimized) {
      setState(minimized ? Frame.ICONIFIED : Frame.NORMAL);
   }

   public boolean isMaximized() {
      // Both bits are required; a frame maximized only horizontally reports false.
      return (getExtendedState() & MAXIMIZE_BOTH) == MAXIMIZE_BOTH;
   }

   public void setMaximized(boolean maximized) {
      // false sets NORMAL, which also clears ICONIFIED.
      setExtendedState(maximized ? MAXIMIZE_BOTH : Frame.NORMAL);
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

   public void setRestoredLocation(Point pt) {
      NativeJava.setRestoredLocation(this, pt);
   }

   public void setRestoredLocation(int x, int y) {
      NativeJava.setRestoredLocation(this, x, y);
   }

   /**
    * Sets the image to be displayed as the small icon in the small form for the title bar.
    * Pass null to specify no small icon.
    * @param icon   the small icon image to be displayed in the title bar
    */
   private void _setSmallIconImage(Image icon) {
      // hWnd is assigned only on Windows with the native library, so on other platforms the small
      // icon always stays pending. It is also 0 again after dispose.
      if (hWnd == 0) {
         fPendingSmallIcon = icon;
      }
      else {
         updateNativeIcon(icon);
      }
   }

   /**
    * Sets the image to be displayed as the small icon in the small form for the title bar.
    * Pass null to specify no icon.
    * @param icon   the small icon image to be displayed in the title bar
    */
   public void setSmallIconImage(Image icon) {
      fSmallIconImage = icon;
      // On version 7 and later both images go through setIconImages. The native small-icon path is
      // used only when that fails or on older versions.
      if (!setIconImages()) {
         _setSmallIconImage(icon);
      }
   }

   /**
    * Sets the image to be displayed as the icon for this window.
    * @param icon   the icon image to be displayed
    */
   public void setIconImage(Image icon) {
      fIconImage = icon;
      if (!setIconImages()) {
         // Drops a pending default small icon once a custom large icon is set, so the default
         // small icon is not applied natively later.
         if (icon != MJFrame.getMatlabIcon().getImage() &&
               (fPendingSmallIcon == MJFrame.getSmallMatlabIcon().getImage())) {
            fPendingSmallIcon = null;
         }
         fSmallIconImage = null;
         super.setIconImage(icon);
      }
   }

   /**
    * Sets the collection of large and small images to be used as the icon
    * for this window.
    * 
    * @return {@code true} if successfully set the icons otherwise {@code false}.
    */
   @SuppressWarnings("unchecked")
   private boolean setIconImages() {
      boolean result = false;

      if (PlatformInfo.getVersion() >= 7) {
         // Large image first, then small. Null images are skipped, so the list may be empty.
         List<Image> list = new ArrayList<Image>();

         if (fIconImage != null) {
            list.add(fIconImage);
         }

         if (fSmallIconImage != null) {
            list.add(fSmallIconImage);
         }

         try {
            // Looked up by reflection. Any failure is logged and returns false, so the caller
            // falls back.
            Method setIconImagesMethod = getClass().getMethod("setIconImages", new Class<?>[] {List.class});
            setIconImagesMethod.invoke(this, list);
            result = true;
         }
         catch (Exception e) {
            Log.logException(e);
         }
      }

      return result;
   }

   /**
    * Caches the insets of this frame, once for resizable and once for
    * non-resizable frames.
    */
   private void calculateMargins() {
      // Caches once per process for each resizable kind. A maximized frame is skipped so its
      // insets are not cached. Null insets leave the cache unset for a later open.
      if ((isMaximized()) || (isResizable() && sCachedInsetsCalculated)
            || (!isResizable() && sCachedNoresizeInsetsCalculated)) {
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
      catch (Exception ex) {}
   }

   /**
    * Null until a visible, non-maximized frame of that kind has opened.
    */
   public static Insets getCachedInsets(boolean resizable) {
      if (resizable) {
         return sCachedInsets;
      }
      else {
         return sCachedNoresizeInsets;
      }
   }


   class MinimizeAction extends AbstractAction {
      final static String MINIMIZE_ACTION = "minimize-window";

      /**
       * Associates this action with the specified frame.
       */
      void attachTo(JFrame frame) {
         attachTo(frame.getRootPane());
      }

      /**
       * Associates this action with the specified root pane.
       */
      private void attachTo(JRootPane root) {
         InputMap map = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

         InputMap componentMap = new ComponentInputMap(root);
         componentMap.setParent(map);
         // The new map keeps the existing bindings as its parent and adds the menu shortcut
         // modifier plus M.
         componentMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, MJAbstractAction.MENU_SHORTCUT_KEY_MASK), MINIMIZE_ACTION);

         root.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, componentMap);

         root.getActionMap().put(MINIMIZE_ACTION, this);
         setEnabled(true);
      }

      public void actionPerformed(ActionEvent e) {
         setExtendedState(Frame.ICONIFIED);
      }
   }



   // Filter and handle window events
   private class WindowTracker extends WindowAdapter
   {
      public void windowActivated(WindowEvent e)
      {
         fActive = true;
         // Set only by a deactivation on Mac below version 6. The saved owner gets a temporary
         // FOCUS_GAINED once, then is cleared.
         if (fSaveFocusOwner != null) {
            fSaveFocusOwner.dispatchEvent(new FocusEvent(
                  fSaveFocusOwner, FocusEvent.FOCUS_GAINED, true));
            fSaveFocusOwner = null;
         }
      }

      public void windowDeactivated(WindowEvent e)
      {
         fActive = false;

         MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
         // Closes an open menu-bar menu on deactivation; popup menus are left open.
         if (path != null && path.length >= 1 && !(path[0] instanceof JPopupMenu))
         {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            if (e.getOppositeWindow() != null && PlatformInfo.isWindows())
            {
               (e.getOppositeWindow()).toFront();
            }
         }

         if (PlatformInfo.isMacintosh() && PlatformInfo.getVersion()<6)
         {
             fSaveFocusOwner = getMostRecentFocusOwner();
             if (fSaveFocusOwner != null) {
                fSaveFocusOwner.dispatchEvent(new FocusEvent(
                      fSaveFocusOwner, FocusEvent.FOCUS_LOST, false));
             }
         }
      }

      public void windowOpened(WindowEvent e)
      {
         if (isVisible())
            calculateMargins();
      }

      public void windowClosing(WindowEvent e)
      {
         MenuSelectionManager.defaultManager().clearSelectedPath();
      }

      public void windowIconified(WindowEvent e)
      {
         if (PlatformInfo.isWindows())
         {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            // A popup's window is disposed only when it has an owner.
            if (path != null && path.length >= 1 && path[0] instanceof JPopupMenu)
            {
               Window popupWin = SwingUtilities.windowForComponent(((JPopupMenu)path[0]).getComponent());
               if (popupWin != null && popupWin.getOwner() != null)
               {
                  popupWin.dispose();
               }
            }
         }
      }

      public void windowDeiconified(WindowEvent e)
      {
         if (PlatformInfo.isMacintosh() && isVisible())
         {
             // Calls super.toFront directly, skipping the minimized check in the override.
             superToFront();
         }

         if (PlatformInfo.isWindows())
         {
            if (isActive())
            {
               rootPane.revalidate();
               rootPane.repaint();
            }
         }    
      }
   }

   private void superToFront()
   {
      super.toFront();
   }

   public boolean isModal() {
      return fModal;
   }

   public void setModal(boolean modal) {
      // Returns early when unchanged. The manager is told only while the frame is visible, since
      // show and hide update it otherwise.
      if (fModal == modal) {
         return;
      }
      fModal = modal;
      if (isVisible()) {
         fModalManager.setParticipantModal(this, modal);
      }

      if (fModal) {
         // Make sure we get the keyboard input
         requestFocusInWindow();
         toFront();
      }
   }

   protected ModalManager getModalManager() {
      return ModalManagerImpl.getInstance();
   }

   protected void processWindowEvent(WindowEvent event) {
      switch (event.getID()) {
         case WindowEvent.WINDOW_CLOSING: {
            // Don't allow this window to be closed if disabled by modals
            if (fModalManager.isAcceptingInput(this)) {
               super.processWindowEvent(event);
            }

            break;
         }

         case WindowEvent.WINDOW_ACTIVATED: {
            super.processWindowEvent(event);
            // Focus is updated after super, so the window listeners run first.
            fModalManager.updateFocus(this);
            break;
         }

         default: {
            super.processWindowEvent(event);
            break;
         }
      }
   }
}
