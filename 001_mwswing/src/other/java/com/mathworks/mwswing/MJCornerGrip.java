/*
 * Provides a draggable corner component that resizes its enclosing window or internal frame, with
 * platform-specific painting. The static block maps UI_CLASS_ID to one nested UI class, so
 * updateUI, through UIManager.getUI, creates that delegate via its static createUI. BasicUI holds
 * the mouse handling for every delegate and paints nothing at zero preferred size; WindowsUI,
 * WindowsXPUI and MacUI add a preferred size and a paint routine. During a drag, the listener
 * turns mouse movement in screen coordinates into width and height changes of the target, and
 * tells an MJFrame target when resizing starts and stops.
 */
package com.mathworks.mwswing;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

public class MJCornerGrip extends JComponent {

   // Drawing constants.
   private static final int WINDOWS_WIDTH = 12;
   private static final int WINDOWS_HEIGHT = 16;

   private static final int MAC_HEIGHT = 16;
   private static final int MAC_WIDTH = 16;

   private static final String UI_CLASS_ID = "CornerGripUI";
   private static final Color MAC_BOX_COLOR = new Color(0xD9, 0xD9, 0xD9);
   private static final Color MAC_STRIPE_COLOR = new Color(0x7D, 0x7D, 0x7D);
   private static final Color XP_PATCH_COLOR = new Color(184, 180, 163);

   // Components that need to be resized to respond to the dragging of this
   // CornerGrip. Defaults to the Window or InternalFrame that this CornerGrip
   // is contained by.
   private Component fComponentToResize;
   /**
    * True from mouse press to mouse release, set by the mouse listener.
    */
   private boolean fIsBeingDragged;

   /**
    * Messages posted to an MJFrame's native window at the start and end of a drag, only on Windows
    * with the native library present.
    */
   private static final int WM_ENTERSIZEMOVE = 0x0231;
   private static final int WM_EXITSIZEMOVE = 0x0232;

   static {
      // Runs once at class load, before any constructor calls updateUI, so the lookup key is
      // registered; the value is a nested class name that UIManager resolves.
      UIDefaults manager = UIManager.getDefaults();
      if (PlatformInfo.isWindows()) {
         if (PlatformInfo.isWindowsModernAppearance()) {
            manager.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$WindowsXPUI");
         }
         else {
            manager.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$WindowsUI");
         }
      }
      else if (PlatformInfo.isMacintosh()) {
         manager.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$MacUI");
      }
      else {
         manager.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$BasicUI");
      }
   }

   /**
    * Creates an always-visible corner grip; the invisible basic UI is replaced by the Windows UI.
    * @return The corner grip
    */
   public static MJCornerGrip createAlwaysVisibleCornerGrip() {
      MJCornerGrip grip = new MJCornerGrip();
      // Exact class test: only the invisible BasicUI is swapped, and any platform subclass is
      // kept.
      if (grip.getUI().getClass().equals(BasicUI.class)) {
         grip.setUI(new WindowsUI());
      }
      return grip;
   }

   public MJCornerGrip() {
      updateUI();
   }

   private ComponentUI getUI() {
      return (ComponentUI) ui;
   }

   public void setComponentToResize(Component component) {
      fComponentToResize = component;
   }

   public Component getComponentToResize() {
      if (fComponentToResize != null) {
         return fComponentToResize;
      }

      Component c = getParent();
      // Walks up to the nearest Window or JInternalFrame ancestor; returns null when there is
      // none, for example before the grip is added to a container.
      while (c != null && !(c instanceof Window || c instanceof JInternalFrame))
         c = c.getParent();
      return c;
   }

   public boolean isBeingDragged() {
      return fIsBeingDragged;
   }

   public void updateUI() {
      setUI(UIManager.getUI(this));
   }

   public String getUIClassID() {
      return UI_CLASS_ID;
   }

   static public class BasicUI extends ComponentUI {

      /**
       * One listener per delegate instance holds the drag state.
       */
      protected MouseInputListener fMouseListener = new CornerMouseListener();

      public static ComponentUI createUI(JComponent c) {
         return new BasicUI();
      }

      public void installUI(JComponent c) {
         c.addMouseListener(fMouseListener);
         c.addMouseMotionListener(fMouseListener);
      }

      public void uninstallUI(JComponent c) {
         c.removeMouseListener(fMouseListener);
         c.removeMouseMotionListener(fMouseListener);
      }

      public Dimension getPreferredSize(JComponent c) {
         // Zero size keeps the grip invisible on platforms that use this delegate.
         return new Dimension(0, 0);
      }

      int getCursorType(JComponent c, Point point) {
         // Resize cursor only over the grip itself; mouseDragged uses the current cursor to tell a
         // drag of the grip from other movement.
         if (c.contains(point))
            return Cursor.SE_RESIZE_CURSOR;
         else
            return Cursor.DEFAULT_CURSOR;
      }

      class CornerMouseListener extends MouseInputAdapter {

         int fCurrentCursor = Cursor.DEFAULT_CURSOR;
         Point fLastPoint;
         Component fResizeComponent;
         boolean fChangedBounds;

         public void mousePressed(MouseEvent e) {
            // The start point is kept in screen coordinates because the grip moves with the window
            // it resizes, so local coordinates would drift.
            fLastPoint = e.getPoint();
            MJCornerGrip grip = (MJCornerGrip) e.getSource();
            SwingUtilities.convertPointToScreen(fLastPoint, grip);
            fResizeComponent = grip.getComponentToResize();
            // The outer class's private field is reachable because nested classes share its
            // private access.
            grip.fIsBeingDragged = true;
            // Only an MJFrame target gets the begin and end notices; other targets are just
            // resized.
            if (fResizeComponent instanceof MJFrame) {
               MJFrame frame = (MJFrame) fResizeComponent;
               frame.beginDragResize();
               if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
                  NativeJava.winPostMessage(frame.getHWnd(), WM_ENTERSIZEMOVE, 0, 0);
               }
            }
         }

         public void mouseReleased(MouseEvent e) {
            ((MJCornerGrip) e.getSource()).fIsBeingDragged = false;
            if (fResizeComponent instanceof MJFrame) {
               MJFrame frame = (MJFrame) fResizeComponent;
               frame.endDragResize();
               if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
                  NativeJava.winPostMessage(frame.getHWnd(), WM_EXITSIZEMOVE, 0, 0);
               }
            }
            // If we've resized the component, have it lay itself out again.
            if (fChangedBounds) {
               // After any size change the target is laid out and repainted once more; on the
               // native resize path this is its only relayout.
               fResizeComponent.invalidate();
               fResizeComponent.validate();
               fResizeComponent.repaint();
               fChangedBounds = false;
            }
            // Clearing the target ends the drag; mouseDragged and mouseExited both test it.
            fResizeComponent = null;
            fLastPoint = null;
         }

         public void mouseExited(MouseEvent e) {
            // During a drag the resize cursor stays even when the pointer leaves the grip.
            if (fResizeComponent == null && fCurrentCursor != Cursor.DEFAULT_CURSOR) {
               MJCornerGrip grip = (MJCornerGrip) e.getSource();
               grip.setCursor(Cursor.getDefaultCursor());
               fCurrentCursor = Cursor.DEFAULT_CURSOR;
            }
         }

         public void mouseMoved(MouseEvent e) {
            MJCornerGrip grip = (MJCornerGrip) e.getSource();
            int cursor = getCursorType(grip, e.getPoint());
            if (cursor != fCurrentCursor) {
               fCurrentCursor = cursor;
               grip.setCursor(Cursor.getPredefinedCursor(cursor));
            }
         }

         public void mouseDragged(MouseEvent e) {
            // Drags that did not start over the grip, or that have no target, are ignored.
            if (fCurrentCursor == Cursor.DEFAULT_CURSOR || fResizeComponent == null)
               return;

            MJCornerGrip grip = (MJCornerGrip) e.getSource();
            // Without a start point, the first drag event only records one.
            if (fLastPoint == null) {
               fLastPoint = e.getPoint();
               SwingUtilities.convertPointToScreen(fLastPoint, grip);
               return;
            }
            Point p = e.getPoint();
            SwingUtilities.convertPointToScreen(p, grip);

            int currentWidth = fResizeComponent.getWidth();
            int currentHeight = fResizeComponent.getHeight();
            // Size changes by the screen delta; for example, last point (500, 400), now (510,
            // 395), and a 300x200 target becomes 310x195.
            int newWidth = currentWidth + (p.x - fLastPoint.x);
            int newHeight = currentHeight + (p.y - fLastPoint.y);

            // On Windows with the native library, a window is resized natively at its current x
            // and y; otherwise Swing sets the size and lays it out at once.
            if (fResizeComponent instanceof Window && NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
               NativeJava.setBounds((Window) fResizeComponent, fResizeComponent.getX(),
                       fResizeComponent.getY(), newWidth, newHeight);
            }
            else {
               fResizeComponent.setSize(newWidth, newHeight);
               fResizeComponent.invalidate();
               fResizeComponent.validate();
            }
            fChangedBounds = true;
            // The next delta is measured from this point, so successive steps add up without
            // drift.
            fLastPoint = p;
         }
      }
   }

   static public class WindowsUI extends BasicUI {

      public static ComponentUI createUI(JComponent c) {
         return new WindowsUI();
      }

      public Dimension getPreferredSize(JComponent c) {
         return new Dimension(WINDOWS_WIDTH, WINDOWS_HEIGHT);
      }

      public void paint(Graphics g, JComponent c) {
         Color saveColor = g.getColor();

         Color highlightColor = UIManager.getColor("controlLtHighlight");
         Color shadowColor = UIManager.getColor("controlShadow");

         int w = c.getWidth();
         int h = c.getHeight();
         // Lines run from the bottom edge to the right edge; for example, w=12 and h=16 give the
         // first line (0,15)-(11,4).
         int tx = w - WINDOWS_WIDTH;
         int ty = h - 1;
         int rx = w - 1;
         int ry = h - WINDOWS_WIDTH;

         // Paint lines.
         for (int i = 0; i < 3; i++) {
            // Each pass draws one highlight line and two shadow lines, each shifted one pixel,
            // then skips one; three passes give nine lines at a 4-pixel pitch, the last pass
            // starting at (8,15)-(11,12) for a 12x16 grip.
            g.setColor(highlightColor);
            g.drawLine(tx++, ty, rx, ry++);

            g.setColor(shadowColor);
            g.drawLine(tx++, ty, rx, ry++);
            g.drawLine(tx++, ty, rx, ry++);

            tx++;
            ry++;
         }

         g.setColor(saveColor);
      }
   }

   static public class WindowsXPUI extends BasicUI {

      public static ComponentUI createUI(JComponent c) {
         return new WindowsXPUI();
      }

      public Dimension getPreferredSize(JComponent c) {
         return new Dimension(WINDOWS_WIDTH, WINDOWS_HEIGHT);
      }

      public void paint(Graphics g, JComponent c) {
         Color saveColor = g.getColor();
         int w = c.getWidth();
         int h = c.getHeight();

         // Draw the triangle of dots in one color, then offset in another color.
         g.setColor(Color.white);
         // White is drawn first, then the patch color shifted up-left by one pixel, so white shows
         // as a highlight at the lower right; translating back restores the origin.
         paintPatches(g, w, h);
         g.translate(-1, -1);
         g.setColor(XP_PATCH_COLOR);
         paintPatches(g, w, h);
         g.translate(1, 1);

         // Restore the original graphics color.
         g.setColor(saveColor);
      }

      private void paintPatches(Graphics g, int w, int h) {
         int y3 = h - 3;  // 3 is 1px x,y origin shift, + 2px patch height.
         // Row i holds 3 - i patches 4 pixels apart, with rows moving up by 4; for a 12x16 grip
         // the rows are y=13 at x=9,5,1, then y=9 at x=9,5, then y=5 at x=9.
         for (int i = 0; i < 3; i++) {
            int x3 = w - 3;  // 3 is 1px x,y origin shift, + 2px patch width.
            for (int j = i; j < 3; j++) {
               g.fillRect(x3, y3, 2, 2);
               x3 -= 4;
            }
            y3 -= 4;
         }
      }
   }

   static public class MacUI extends BasicUI {

      public static ComponentUI createUI(JComponent c) {
         return new MacUI();
      }

      public Dimension getPreferredSize(JComponent c) {
         return new Dimension(MAC_WIDTH, MAC_HEIGHT);
      }

      public void paint(Graphics g, JComponent c) {
         Color saveColor = g.getColor();

         int w = c.getWidth();
         int h = c.getHeight();

         g.setColor(MAC_STRIPE_COLOR);

         // Enable anti-aliasing in graphics object (if available).
         Graphics2D g2 = (Graphics2D) g;
         // The cast assumes a Graphics2D; the hint is saved so it can be restored after drawing.
         java.lang.Object saveAA = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

         // Draw the three diagonal grip lines.
         int x1 = w - 11;
         int y1 = h - 2;
         int x2 = w - 2;
         int y2 = h - 11;
         // Each line starts 4 pixels further right and ends 4 lower, so the lines shorten; for a
         // 16x16 grip they are (5,14)-(14,5), (9,14)-(14,9) and (13,14)-(14,13).
         for (int i = 0; i < 3; i++) {
            g.drawLine(x1, y1, x2, y2);
            x1 += 4;
            y2 += 4;
         }

         // Restore graphics to previous anti-aliasing state.
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, saveAA);

         g.setColor(saveColor);
      }
   }
}
