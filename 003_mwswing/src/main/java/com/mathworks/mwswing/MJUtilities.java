package com.mathworks.mwswing;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.utils.Lm;
import com.mathworks.util.FileUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class MJUtilities {
   private static final int FONT_LIST_FULL = 1;
   private static final int FONT_LIST_NATIVE = 2;
   private static boolean sBeepEnabled = true;
   private static ResourceBundle sRes =
   	ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_mwswing");
   private static boolean sThreadingChecksEnabled = false;
   private static int sThreadWarningCount;
   private static boolean sThreadSafetyWarningStackTraceSuppressed = false;

   // Carbon framework library used with the JDirect linkage
   final static String JDirect_MacOSX = "/System/Library/Frameworks/Carbon.framework/Versions/A/Carbon";

   private static native short GetCurrentProcess( byte[] processSerialNumber );

   private static native short _SetFrontProcessWithOptions( byte[] processSerialNumber, int windowListIgnoreOption );

   private static native short SetFrontProcessWithOptions( byte[] processSerialNumber, int unused );

   static Object sJDirectLinkage = JDirect3Link(MJUtilities.class);

   private static Object JDirect3Link(Class clazz) {
      Object linker = null;
      // Returns null on every other platform and whenever the linker cannot be built.
      // macActivateIgnoringOtherApps uses that null to choose the Cocoa path instead.
      if (PlatformInfo.isMacintosh() && PlatformInfo.isVersion13()) {
         try {
             Class[] paramTypes = new Class[]{Class.class, Boolean.TYPE};
             Object[] values = new Object[]{clazz, Boolean.valueOf(true)};
             linker = Class.forName("com.apple.mrj.jdirect.Linker").getConstructor(paramTypes).newInstance(values);
         } catch (Throwable noLinkerClass) {}
      }
      return linker;
   }

   private static boolean sDoRegisterJIDE = true;
   public static void initJIDE() {
       // The flag is cleared before the extension is installed, so a repeat call does nothing.
       if(sDoRegisterJIDE)  {
           // register JIDE
           Lm.verifyLicense("Example Company", "Example Product",
                   "LICENSE_KEY_PLACEHOLDER");
           sDoRegisterJIDE = false;
           LookAndFeelFactory.installJideExtension(0);
       }
   }

   /**
    * Returns whether stack traces per thread safety warning should be suppressed.
    * When threading checks are enabled (using setThreadingChecksEnabled) all
    * violations of the UI thread will result in a stack trace on the
    * console.  This can be a lot of verbose dialog when trying to track
    * down one warning.  If stack trace printing is suppressed, each
    * warning will print just one terse line.
    *
    * @return  Whether stack traces per thread safety warning should be suppressed.
    */
   public static boolean threadSafetyWarningStackTraceSuppressed() {
       return sThreadSafetyWarningStackTraceSuppressed;
   }

   /**
    * Set whether stack traces per thread safety warning should be suppressed.
    * When threading checks are enabled (using setThreadingChecksEnabled) all
    * violations of the UI thread will result in a stack trace on the
    * console.  This can be a lot of verbose dialog when trying to track
    * down one warning.  If stack trace printing is suppressed, each
    * warning will print just one terse line.
    *
    * @param  suppressed  Whether stack traces per thread safety warning should be suppressed.
    */
   public static void setThreadSafetyWarningStackTraceSuppressed(boolean suppressed) {
       sThreadSafetyWarningStackTraceSuppressed = suppressed;
   }

   /**
    * Returns whether threading checks for UI methods are in effect.
    *
    * @return  True if threading checks are in effect.
    */
   public static boolean threadingChecksEnabled() {
      return sThreadingChecksEnabled;
   }

   /**
    * Sets whether threading checks for UI methods should be in effect.
    * Turning on thread checking will get you a stack trace any time the code
    * detects an unsafe UI threading operation.
    *
    * @param  enabled True if threading checks are desired.
    */
   public static void setThreadingChecksEnabled(boolean enabled) {
      sThreadingChecksEnabled = enabled;
   }

   /**
    * Asserts that the caller is on the event thread.  If called from the event thread, this method
    * simply returns.  If called from a non-event thread while threading checks are in effect, this
    * will print a stack trace to the console.  Nothing is printed if threading checks are not in
    * effect, and only the warning message line is printed if thread safety warning stack traces are
    * suppressed (please see setThreadingChecksEnabled() and
    * setThreadSafetyWarningStackTraceSuppressed() for details).
    */
   public static void assertIsEventThread() {
      // The warning count grows only while checks are enabled and the caller is off the event
      // thread.
      if (sThreadingChecksEnabled && !SwingUtilities.isEventDispatchThread()) {
      	synchronized (MJUtilities.class) {
      	   sThreadWarningCount++;
      	}
        ThreadSafetyWarning warning = new ThreadSafetyWarning();
        // Suppression prints only the one-line message instead of the full trace.
        if (sThreadSafetyWarningStackTraceSuppressed) {
        	System.out.println(warning.getMessage());
        } else {
        	warning.printStackTrace(System.out);
        }
      }
   }
   
   public static int getThreadWarningCount() {
   	return sThreadWarningCount;
   }

   public static String intlString(String key) { return sRes.getString(key); }
   
   public static String exciseAmpersand(String label) {
      // The mnemonic hint text is removed only on the Mac, since that look shows no mnemonics.
      return exciseMnemonic(label, PlatformInfo.isMacintosh());
   }
   
   public static String exciseMnemonic(String label) {
   	return exciseMnemonic(label, true);
   }
   
   private static String exciseMnemonic(String label, boolean removeText) {
      if (label != null) {
         boolean found = false;
         // Only the first '&' followed by a non-whitespace character is removed. A trailing '&' or
         // "& " is left alone.
         int marker = label.indexOf('&');
         char mnChar = '\0';
         while (marker >= 0 && marker < label.length()-1) {
            mnChar = label.charAt(marker+1);
            if (Character.isWhitespace(mnChar)) {
               marker = label.indexOf('&', (marker+1));
            } else {
               label = label.substring(0, marker) + label.substring(marker+1);
               found = true;
               break;
            }
         }

         if(found &&  removeText) {
            // Also strips a trailing "(X)" hint for the found mnemonic. "File(&F)" becomes
            // "File(F)" and then "File".
            label = removeMnemonicText(label, mnChar);
         }
      }
      return label;
   }
   
   public static char findMnemonic(String text) {
      char mnemonic = '\0';
      if (text != null) {
         if (PlatformInfo.isMacintosh()) {
            // Return the default value - no mnemonics in the Mac look
         }
         else {
            int marker = text.indexOf('&');
            while (marker >= 0 && marker < text.length()-1) {
               char mnemonicChar = text.charAt(marker+1);
               if (Character.isWhitespace(mnemonicChar)) {
                  marker = text.indexOf('&', (marker+1));
               } else {
                  mnemonic = mnemonicChar;
                  break;
               }
            }
         }
      }
      return mnemonic;
   }

   public static int indexOfMnemonic(String text) {
      int i = -1;
      if (text != null) {
         if (PlatformInfo.isMacintosh()) {
            // Return the default value - no mnemonics in the Mac look
         }
         else {
            int marker = text.indexOf('&');
            while (marker >= 0 && marker < text.length()-1) {
               char mnemonicChar = text.charAt(marker+1);
               if (Character.isWhitespace(mnemonicChar)) {
                  marker = text.indexOf('&', (marker+1));
               } else {
                  // Returns the index of the character after '&', not of '&' itself.
                  return marker+1;
               }
            }
         }
      }
      return i;
   }

   public static void setMnemonicFromText(AbstractButton button, String text) {
      int index = indexOfMnemonic(text);

      if(index == -1) {
         button.setMnemonic('\0');
      }
      else {
         button.setMnemonic(text.charAt(index));
         // After the '&' is removed the character moves left by one. In "Save &As", index 6 is
         // shown at 5.
         button.setDisplayedMnemonicIndex(index - 1);
      }
   }

   public static void setMnemonicFromText(JLabel label, String text) {
      int index = indexOfMnemonic(text);

      if(index == -1) {
         label.setDisplayedMnemonic('\0');
      }
      else {
         label.setDisplayedMnemonic(text.charAt(index));
         label.setDisplayedMnemonicIndex(index - 1);
      }
   }
   
   /*
    * Strips a trailing "(X)" mnemonic hint, optionally followed by "...",
    * from the label when X is the given mnemonic.
    */
   public static String removeMnemonicText(String label, int mnemonic) {
      String updatedLabel = label;
      // ")..." is accepted so that labels ending in an ellipsis keep it after the hint is removed.
      if(label != null && label.length() >= 3 && (label.endsWith(")") || label.endsWith(")...")) )  {
         int index = label.lastIndexOf(")");
         int openParen = label.lastIndexOf("(");
         // Matches only a single character between the parentheses, compared case-sensitively with
         // the mnemonic. "Print(P)..." becomes "Print...".
         if((openParen == index - 2) && (label.charAt(index - 1) == mnemonic)) {
            updatedLabel = label.substring(0, openParen) + label.substring(index + 1);
         }
      }
      return updatedLabel;
   }

   public static int getFitCount(char[] chars, FontMetrics font, int wdt) {
      int charsWidth = font.charsWidth(chars, 0, chars.length);
      // Text that already fits is returned whole, with no room reserved for an ellipsis.
      if (charsWidth <= wdt) {
         return chars.length;
      }
      // Reserves room for the "... " suffix. Example: the text is 120 wide, wdt is 100 and "... "
      // is 12, so characters are dropped until the width is 88 or less. The result can be 0.
      int adjustedWidth = wdt - font.stringWidth("... ");
      int fitCount = chars.length;
      while ((charsWidth > adjustedWidth) && (fitCount > 0)) {
         fitCount--;
         charsWidth = font.charsWidth(chars, 0, fitCount);
     }
     return fitCount;
   }

   public static String shortenString(String label, FontMetrics font, int width) {
      if (font.stringWidth(label) <= width) {
         return label;
      }
      else {
         int length = label.length();
         char[] working = new char[length];
         label.getChars(0, length, working, 0);
         // Appends "..." after as many characters as getFitCount allows.
         return label.substring(0, getFitCount(working, font, width)) + "...";
      }
   }

   public static Action findAction(JTextComponent component, String name) {
      Action[] actions = component.getActions();
      Action action = null;
      for (int i = 0; i < actions.length; i++) {
         String actionName = (String)actions[i].getValue(Action.NAME);
         if (actionName.equals(name)) {
            action = actions[i];
            break;
         }
      }
      return action;
   }

   static void updateInputMap(JTextComponent component) {
      InputMap map = component.getInputMap();
      // Uses the platform's menu shortcut modifier, for example Command on the Mac and Control
      // elsewhere.
      int menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
      
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, menuShortcutMask);
      // Existing bindings are kept; only unbound cut, copy, paste and select-all shortcuts are
      // added.
      if (map.get(keyStroke) == null) {
         map.put(keyStroke, DefaultEditorKit.cutAction);
      }
      
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, menuShortcutMask);
      if (map.get(keyStroke) == null) {
         map.put(keyStroke, DefaultEditorKit.copyAction);
      }
      
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, menuShortcutMask);
      if (map.get(keyStroke) == null) {
         map.put(keyStroke, DefaultEditorKit.pasteAction);
      }
      
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, menuShortcutMask);
      if (map.get(keyStroke) == null) {
         map.put(keyStroke, DefaultEditorKit.selectAllAction);
      }
   }

   public static void dispose(AbstractButton b) {
      // Buttons without an action are left untouched. Mac menu items get a placeholder action
      // rather than none.
      if (b.getAction() != null) {
	  	if (PlatformInfo.isMacintosh() && (b instanceof JMenuItem)) {
	  		// On the Mac, menu items get a placeholder action instead of none.
	  		b.setAction(new DisposedButtonAction());
	  	} else {
	  		b.setAction(null);
	  	}
      }
   }

   public static void setOptionFont(JButton button) {
      Font f = UIManager.getFont("OptionPane.buttonFont");
      if (f != null) {
         button.setFont(f);
      }
   }

   /**
    * Returns true on Windows when the event involves the right mouse button.
    */
   public static boolean isPopupPrecursor(MouseEvent event) {	  
      return PlatformInfo.isWindows() && SwingUtilities.isRightMouseButton(event);
   }
   
   static boolean isMacintoshPopupTrigger(MouseEvent event) {
	      // && binds tighter than ||. A right button triggers on every platform; control plus left
	      // button triggers only on the Mac.
	      return PlatformInfo.isMacintosh() && SwingUtilities.isLeftMouseButton(event) && event.isControlDown()
	    		  || SwingUtilities.isRightMouseButton(event);
   }

   public static boolean isPopupSuccesor(MouseEvent e) {
      return PlatformInfo.isXWindows() && SwingUtilities.isRightMouseButton(e);
   }

	/**
	 * Private event data is copied only on X Windows and only when the native library is present.
	 */
	private static boolean sCopyPrivateDuringMouseEventConversion = NativeJava.nativeLibraryExists() && PlatformInfo.isXWindows();

	public static MouseEvent convertMouseEvent(Component source, MouseEvent sourceEvent,
			Component destination) {
		MouseEvent meOut = SwingUtilities.convertMouseEvent(source, sourceEvent, destination);

		if (sCopyPrivateDuringMouseEventConversion) {
			// Post-process the resulting event 
			try {
				NativeJava.copyPrivateEventData(sourceEvent,meOut);
			} catch (Throwable no_copy_private_data) {
				// After the first failure, copying is turned off for the rest of the session, and
				// later events are converted without native data.
				sCopyPrivateDuringMouseEventConversion = false;
			}
		}
		return meOut;
	}

   public static int getCheckBoxIndent() {
      // Width of the check icon plus both margins and the gap to the text. This is the indent that
      // lines text up with a checkbox label.
      return UIManager.getIcon("CheckBox.icon").getIconWidth() +
             UIManager.getInsets("CheckBox.margin").left +
             UIManager.getInsets("CheckBox.margin").right +
             UIManager.getInt("CheckBox.textIconGap");
   }

   public static Rectangle getScreenBounds() {
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      Rectangle bounds = new Rectangle(0,0,d.width, d.height);
      GraphicsEnvironment ge =
         GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice gd = ge.getDefaultScreenDevice();
      if (gd != null) {
         GraphicsConfiguration gc = gd.getDefaultConfiguration();
         if (gc != null) {
            // The configuration bounds replace the toolkit screen size, and the taskbar and
            // menu-bar insets are then removed.
            bounds = gc.getBounds();
            applyScreenInsets(bounds, gc);
         }
      }  
      return bounds;
   }

   private static final String DISABLE_VIRTUAL_BOUNDS =
    	"matlab.desktop.disableVirtualScreenBounds";

   public static Rectangle getVirtualScreenBounds() {
      // When the system property is "true", only the default screen is used, with insets removed.
      if (Boolean.valueOf(System.getProperty(DISABLE_VIRTUAL_BOUNDS)).booleanValue()) {
         return getScreenBounds();
      }
      GraphicsEnvironment ge = 
         GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] gds = ge.getScreenDevices();
      if (gds.length == 1) {
         return getScreenBounds();
      }
      // With several screens, all configuration bounds are unioned, without subtracting insets.
      Rectangle bounds = new Rectangle();
      for (int i = 0; i < gds.length; i++) {
         GraphicsConfiguration[] gcs = gds[i].getConfigurations();
         for (int j = 0; j < gcs.length; j++) {
            bounds = bounds.union(gcs[j].getBounds());
         }
      }
      return bounds;
   }

   public static boolean hasMultipleMonitors(){
      return (GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length > 1) ;
   }
   
   public static Point getPopupLocation(Component invoker, 
                                        Dimension popupSize, Point pt) {
      // pt is converted to screen coordinates in place, and the same object is returned.
      SwingUtilities.convertPointToScreen(pt, invoker);

      GraphicsEnvironment ge =
         GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] gds = ge.getScreenDevices();
      
      for (int i = 0; i < gds.length; i++) {
         if (gds[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
            GraphicsConfiguration gc = 
               gds[i].getDefaultConfiguration();
            Rectangle bounds = gc.getBounds();
            if (bounds.contains(pt)) {
               bounds = gc.getBounds();
               applyScreenInsets(bounds, gc);
               ensureOnScreen(bounds, pt, popupSize, 0);
               return pt; //ensure popup is on the correct monitor
            }
         }
      }
      // A point that lies on no raster screen is returned unclamped.
      return pt;
   }

   private static void applyScreenInsets(Rectangle bounds, GraphicsConfiguration gc) {
       // Changes bounds in place. The caller's rectangle is shrunk by the screen insets.
       Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
       bounds.x += insets.left;
       bounds.y += insets.top;
       bounds.width -= (insets.left + insets.right);
       bounds.height -= (insets.top + insets.bottom);
   }

   public static Point ensureOnScreen(Point pt, Dimension sz, int gap) {
      Rectangle r = getVirtualScreenBounds();
      return ensureOnScreen(r, pt, sz, gap);
   }

   public static Point ensureOnScreen(Rectangle r, Point pt, Dimension sz, int gap) {
      // The right and bottom edges are clamped before the left and top. A size larger than the
      // area therefore ends up pinned to the left or top gap. Example: r=(0,0,1000,800), pt.x=950,
      // width 200, gap 5 gives limit 995, and x becomes 795.
      int wdt = pt.x + sz.width;
      int limit = r.x + r.width - gap;
      if (wdt > limit) {
         pt.x = limit - sz.width;
      }
      if (pt.x < r.x + gap) {
         pt.x = r.x + gap;
      }
      int hgt = pt.y + sz.height;
      limit = r.y + r.height - gap;
      if (hgt > limit) {
         pt.y = limit - sz.height;
      }
      if (pt.y < r.y + gap) {
         pt.y = r.y + gap;
      }
      return pt;
   }

   public static Point ensureTitleOnScreen(Point pt, Dimension sz,
                                           Dimension minTitle) {
      Rectangle r = getVirtualScreenBounds();
      return ensureTitleInBounds(r, pt, sz, minTitle);
   }

   public static Point ensureTitleInBounds(Rectangle bounds,
                                           Point pt, 
                                           Dimension sz,
                                           Dimension minTitle) {
      Dimension mt = minTitle;
      if (mt == null) {
         // Default strip when none is given: 50 wide by 30 high.
         mt = new Dimension(50,30);
      }

      // Only a fixed strip of mt size must stay visible, not the whole window. Each axis is
      // skipped when the bounds are smaller than that strip.
      if (bounds.width >= mt.width) {
         int limit = bounds.x + bounds.width;
         if (pt.x + mt.width > limit) {
            pt.x = limit - mt.width;
         }
         else if (pt.x + sz.width < bounds.x + mt.width) {
            pt.x = bounds.x + mt.width - sz.width;
         }
      }

      if (bounds.height >= mt.height) {
         if (pt.y + mt.height > bounds.y + bounds.height) {
            pt.y = bounds.y + bounds.height - mt.height;
         }
         else if (pt.y < bounds.y) {
            pt.y = bounds.y;
         }
      }
      return pt;
   }

   public static int getDoubleClickInterval() {
      Object ask = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
      // Falls back to 500 ms when the desktop property is missing or not an Integer.
      return (ask instanceof Integer) ? ((Integer) ask).intValue() : 500;
   }

   /** @return the caret blink rate reported by the native layer.
    */
   public static int getCaretBlinkRate() {
	   return NativeJava.getCaretBlinkRate();
   }

   public static boolean isModifierOnly(int keyCode) {
      return (keyCode == KeyEvent.VK_CONTROL || 
         keyCode == KeyEvent.VK_ALT || 
         keyCode == KeyEvent.VK_META || 
         keyCode == KeyEvent.VK_SHIFT);
   }

   public static void beep() {
      if (sBeepEnabled) {
         Toolkit.getDefaultToolkit().beep();
      }
   }

   /**
    * Set if the default beep on a number of functions is enabled or not.
    */
   public static void setBeepEnabled(boolean val) {
      sBeepEnabled = val;
   }

	public static void macActivateIgnoringOtherApps() {
		if (PlatformInfo.isMacintosh()) {
			// Both paths swallow every failure, so activation is best effort and never throws.
			if (sJDirectLinkage == null) {
				// No JDirect linkage: go through the Cocoa Java bridge
				try {
					Class c = Class.forName("com.apple.cocoa.application.NSApplication");
					if (c != null) {
						java.lang.reflect.Method sharedApp = c.getMethod("sharedApplication", null);
						if (sharedApp != null) {
							Object o = sharedApp.invoke(null, null);
							java.lang.reflect.Method activate = o.getClass().getMethod(
									"activateIgnoringOtherApps", new Class[] { boolean.class });
							activate.invoke(o, new Object[] { new Boolean(true) });
						}
					}
				} catch (Exception e) {
				}
			} else {
				try {
					// Buffer for the process serial number filled in by GetCurrentProcess.
					byte[] psn = new byte[8];
					GetCurrentProcess(psn);
					if (PlatformInfo.isMacOSX_1()) {
						_SetFrontProcessWithOptions(psn, 0);
					} else {
						SetFrontProcessWithOptions(psn, 1);
					}
				} catch (Throwable e) {
				}

			}
		}

	}
   
	/**
	 * Used to print a stack trace that indicates which UI methods are
	 * being called from non-UI threads.
	 */
	static class ThreadSafetyWarning extends Throwable {
		public ThreadSafetyWarning() {
			super(CheckThreadViolationRepaintManager.createViolationMessage());
		}
	}
	
   public static void addFirstMouseListener(Component component, MouseListener listener) {
      MouseListener[] listeners = component.getMouseListeners();
      // Removes every existing listener and re-adds it after the new one, so the new listener is
      // registered first. The relative order of the old ones is kept.
      for (int i = listeners.length-1; i >= 0; i--) {
         component.removeMouseListener(listeners[i]);
      }
      component.addMouseListener(listener);
      for (int i = 0; i < listeners.length; i++) {
         component.addMouseListener(listeners[i]);
      }
   }
   
   public static void addFirstMouseMotionListener(Component component, MouseMotionListener listener) {
      MouseMotionListener[] listeners = component.getMouseMotionListeners();
      // Same re-registration as addFirstMouseListener, applied to motion listeners.
      for (int i = listeners.length-1; i >= 0; i--) {
         component.removeMouseMotionListener(listeners[i]);
      }
      component.addMouseMotionListener(listener);
      for (int i = 0; i < listeners.length; i++) {
         component.addMouseMotionListener(listeners[i]);
      }
   }
   
   /**
    * Use this method to invoke a context menu. 
    * @param toInvokeOn The component the synthesized mouse events are dispatched to; the
    * location is taken from its caret or visible area.
    * @param source The component that was the source of the event.
    * @param timeStamp The time the user hit the right button or accepted the menu options.
    */
	public static void triggerContextMenu(Component toInvokeOn, Component source, long timeStamp) {
		if (PlatformInfo.isWindows()) {
			// Get the mouse x and y.
			Point caretPosition = null;
			if (toInvokeOn instanceof JTextComponent) {
				JTextComponent jText = ((JTextComponent) toInvokeOn);
				try {
					Rectangle r = jText.modelToView(jText.getCaretPosition());
					caretPosition = r.getLocation();
				} catch (BadLocationException e) {
					// An invalid caret position falls back to the top-left of the visible area.
					caretPosition = jText.getVisibleRect().getLocation();
				}
			} else  if (toInvokeOn instanceof JComponent){
				caretPosition = ((JComponent) toInvokeOn).getVisibleRect().getLocation();
			} else {
				// Components that are not JComponents get the origin as the location.
				caretPosition = new Point();
			}
	
			int modifiersEx = 8;
			MMouseEvent rightPress = new MMouseEvent(source, MouseEvent.MOUSE_PRESSED, timeStamp, modifiersEx,
					 caretPosition.x, caretPosition.y, 1, false, true);
			// Timestamps are spaced 10 apart so that press, release and click stay in order.
			MMouseEvent rightRelease = new MMouseEvent(source, MouseEvent.MOUSE_RELEASED, timeStamp+10, modifiersEx,
					caretPosition.x, caretPosition.y, 1, true, true);
			MMouseEvent rightClick = new MMouseEvent(source, MouseEvent.MOUSE_CLICKED, timeStamp+20, modifiersEx,
					caretPosition.x, caretPosition.y, 1, false, true);

			toInvokeOn.dispatchEvent(rightPress);
			toInvokeOn.dispatchEvent(rightRelease);
			toInvokeOn.dispatchEvent(rightClick);
		} else {
			// Any platform other than Windows is rejected at once, and no events are sent.
			throw new IllegalStateException("The invokeContextMenu method should only be used on Microsoft Windows platforms.");
		}
	}
	
	/**
	 * Execute the given Runnable on the event thread. If the current thread is the event thread, run the Runnable
	 * immediately. If the current thread is not the event thread, schedule the Runnable for later execution on the
	 * event thread.
	 *
	 * @param argRunnable Runnable to be executed
	 */
	public static void runOnEventDispatchThread(final Runnable argRunnable) {
		// On the event thread the runnable runs synchronously, before this method returns.
		if (SwingUtilities.isEventDispatchThread()) {
			argRunnable.run();
		} else {
			SwingUtilities.invokeLater(argRunnable);
		}
	}

	/**
	 * Execute the given ParameterRunnable on the event thread. If the current thread is the event thread, run the
	 * ParameterRunnable immediately. If the current thread is not the event thread, schedule the ParameterRunnable for
	 * later execution on the event thread.
	 *
	 * @param argRunnable Runnable containing the method to be executed
	 * @param argParameter Optional parameter to pass to the Runnable. Can be null
	 */
	public static <T> void runOnEventDispatchThread(final ParameterRunnable<T> argRunnable, final T argParameter) {
		// Wrap the ParameterRunnable and parameter in a Runnable so that it can be passed to runOnEventDispatchThread
		runOnEventDispatchThread(new Runnable() {
			public void run() {
				argRunnable.run(argParameter);
			}
		});
	}

	private static class Invoker {
		/**
		 * Building an Invoker only schedules the call. Exceptions from the method are printed, not
		 * passed to the caller.
		 */
		public Invoker( final Method method, final Object object, final Object[] methodArgs) {
			Runnable invoke = new Runnable() {
				public void run() {
					try {
						method.invoke(object, methodArgs);
					} catch (Exception e) {
						System.out
								.println("Exception while dispatching java method:");
						e.printStackTrace();
					}
				}
			};
			SwingUtilities.invokeLater(invoke);
		}
	}

	public static void invokeLater(Object server, Method method, Object[] methodArgs) {
		// Schedules the call on the event dispatch thread and returns immediately.
		new Invoker(method, server, methodArgs);
	}
	
	public static String[] getFontList() {
		return getFontList(FONT_LIST_FULL);
	}

	public static String[] getNativeFontList() {
		return getFontList(FONT_LIST_NATIVE);
	}

	/**
	 * This method checks to see if the font array contains at least one instance of the given font.
	 * If so, it tries to draw a character from the font. This catches the condition where Java will
	 * parse a font list and will give you a 0 height and 0 width font not one filled with rectangles
	 * when calling getFont().
	 * @param f the font to check for
	 * @return if font exists and was drawable  
	 */
	public static boolean validateFont(Font f) {
		MJPanel p = new MJPanel();
		String desFont = f.getName();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fontList = ge.getAvailableFontFamilyNames();
		
		for (int i=0;i<fontList.length;i++) {
			// Both the family name, compared ignoring case, and non-zero metrics for 'n' are
			// required.
			if (fontList[i].equalsIgnoreCase(desFont)) {
				if (p.getFontMetrics(f).charWidth('n')!=0 && p.getFontMetrics(f).getHeight()!=0)
					return true;
			}
		}
		return false;
	}
	
	private static String[] getFontList(int fontFlag) {
		if (sFontListFull == null) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			String[] fontList = ge.getAvailableFontFamilyNames();
			ArrayList names = new ArrayList(fontList.length);
			MJPanel p = new MJPanel();

			// Keep only the fonts that are drawable.
			for (int i=0;i<fontList.length;i++) {
				String current = fontList[i];
				if (current!=null && !current.equals("")) {
					Font curFont = new Font(current, Font.PLAIN, 10);
					// Families whose metrics report zero width or height for 'n' are left out as
					// undrawable.
					if (p.getFontMetrics(curFont).charWidth('n')!=0 && p.getFontMetrics(curFont).getHeight()!=0)
						names.add(current);
				}
			}
			sFontListFull = (String[]) names.toArray(new String[names.size()]);
		}
		
		// The full list is built once and cached. The native list is derived from it on first
		// request and cached too.
		if (fontFlag == FONT_LIST_FULL) {
			return sFontListFull;
		} else {
			if(sFontListNativeOnly == null) {
				ArrayList names = new ArrayList(sFontListFull.length);
				for (int i=0;i<sFontListFull.length;i++) {
					String current = sFontListFull[i];
					// The native list excludes the five logical Java font names.
					if(!FONT_NAMES[0].equalsIgnoreCase(current) && !FONT_NAMES[1].equalsIgnoreCase(current)
							&& !FONT_NAMES[2].equalsIgnoreCase(current) && !FONT_NAMES[3].equalsIgnoreCase(current) 
							&& !FONT_NAMES[4].equalsIgnoreCase(current))
						names.add(current);
				}
				
				sFontListNativeOnly = (String[]) names.toArray(new String[names.size()]);
			}
			return sFontListNativeOnly;
		}
	}
	
	private static String[] sFontListFull = null;
	private static String[] sFontListNativeOnly = null;
	
	/**
	 * All the name and encoding tables are parallel to this one. Index i in each refers to the
	 * same logical font, so every table needs five entries in this order.
	 */
	private static final String[] FONT_NAMES = new String[] {"dialog",         "dialoginput",         "serif",         "sansserif",    "monospaced"};

   private static final String[] FONT_NAMES_GLNX       = new String[] {"lucida",         "lucidatypewriter",    "lucidabright",  "lucida",       "lucidatypewriter"};
   private static final String[] FONT_NAMES_HPUX       = new String[] {"helvetica",      "courier",             "times",         "helvetica",    "courier"         };
   private static final String[] FONT_NAMES_SOL2       = new String[] {"helvetica",      "courier",             "times",         "helvetica",    "courier"         };

   private static final String[] FONT_NAMES_MAC        = new String[] {"helvetica",      "courier",             "times",         "helvetica",    "courier"         };
   private static final String[] FONT_NAMES_WIN_ENGLISH = new String[] {"Arial",         "Courier New",         "Times New Roman", "Arial",      "Courier New"         };
   private static final String[] FONT_NAMES_WIN_JAPANESE = new String[] {"Arial",        "Courier New",         "Times New Roman", "Arial",      "\uFF2D\uFF33 \u30B4\u30B7\u30C3\u30AF" };

   private static final String[] FONT_ENCODINGS_ENGLISH = new String[] {"ANSI_CHARSET",     "ANSI_CHARSET",         "ANSI_CHARSET",   "ANSI_CHARSET", "ANSI_CHARSET"     };
   private static final String[] FONT_ENCODINGS_JAPANESE = new String[] {"ANSI_CHARSET",    "ANSI_CHARSET",         "ANSI_CHARSET",   "ANSI_CHARSET", "SHIFTJIS_CHARSET" };

   private static final int REFERENCE_FONT_INDEX = 0;

   private static String[] sDefaultFontNames     = null;
	private static String[] sDefaultFontEncodings = null;

   public static String getOSFontName(String javaFontName) {
		String ans = translatePureJavaToOS(javaFontName);

		// Unknown font names are returned unchanged.
		if (ans != null)
			return escapesToUnicode(ans);
		else
			return javaFontName;
   }

	public static String getOSFontEncoding(String javaFontName) {
		// Encodings exist only on Windows; every other platform gets null.
		if (! PlatformInfo.isWindows())
			return null;

		if (sDefaultFontNames == null)
			initFontValues();

		for (int i=0; i < FONT_NAMES.length; i++) {
			if (javaFontName.equalsIgnoreCase(FONT_NAMES[i])) {
				return sDefaultFontEncodings[i];
			}
		}

		// default value
		return sDefaultFontEncodings[ REFERENCE_FONT_INDEX ];
   }

   private static String translatePureJavaToOS(String pureJavaFontName) {
		// assume that sDefaultFontNames gets calculated

		// find the index in the translation tables for the font 'name'
		// return the 'index' font name

		if (sDefaultFontNames == null)
			initFontValues();

		for(int i = 0; i < FONT_NAMES.length; i++) {
			if(pureJavaFontName.equalsIgnoreCase(FONT_NAMES[i])) {

				// answer with non-unicode escaped string. Unicode will be done later.

				return sDefaultFontNames[i];
			}
		}

      return null;
   }

	private static void initFontValues() {
		if (PlatformInfo.isWindows()) {
			if (LanguageUtils.isJapanese()) {
				sDefaultFontNames     = FONT_NAMES_WIN_JAPANESE;
				sDefaultFontEncodings = FONT_ENCODINGS_JAPANESE;
			}
			else {
				sDefaultFontNames     = FONT_NAMES_WIN_ENGLISH;
				sDefaultFontEncodings = FONT_ENCODINGS_ENGLISH;
			}
		}
		// These checks run after the Windows branch, and a later match overrides an earlier one.
		// Only Windows sets encodings.
		if (PlatformInfo.isLinux())
			sDefaultFontNames = FONT_NAMES_GLNX;
		if (PlatformInfo.isSolaris())
			sDefaultFontNames = FONT_NAMES_SOL2;
		if (PlatformInfo.isHpVM())
			sDefaultFontNames = FONT_NAMES_HPUX;
		if (PlatformInfo.isMacintosh())
			sDefaultFontNames = FONT_NAMES_MAC;

		// supply default

		if (sDefaultFontNames == null)
			sDefaultFontNames = FONT_NAMES_SOL2;
	}


   /**inputs a string which may contain the escape string of Unicode,  changes
    * those escape strings to real Unicode literal.
    */
   private static String escapesToUnicode(String in)
   {
      StringBuffer out = new StringBuffer(64);
      if(in == null)
         in = translatePureJavaToOS(FONT_NAMES[ REFERENCE_FONT_INDEX ]);
      EscapeHandler h = new EscapeHandler( new StringReader(in));
      try
      {
      for(int i = h.read(); i != -1; i = h.read())
      {
         out.append((char)i);
      }
      }
      catch (IOException e){}
      return out.toString();
   }

   /**
    * Returns the NSWindow instance whose title matches the given Frame,
    * or null if none is found. Macintosh only.
    */
   private static Method sNSWindow_title = null;
   private static Method sNSApplication_windows = null;
   private static Object sSharedApplicationObject = null;
   private static Method sNSArray_objectEnumerator = null;
   public static Object getNSWindowFromFrame(Frame frame) {
      Object window = null;
	  
	  // Throws off the Mac, even for a null frame.
	  if (!PlatformInfo.isMacintosh())
		 throw new IllegalStateException("The getNSWindowFromFrame method should only be used on Macintosh OS X.");

	  if (frame == null) {
		 return null;
	  }
      String title = frame.getTitle();
      Object[] noArgs = new Object[0];
      if (sNSArray_objectEnumerator == null) {
        Class[] argsType = new Class[0];
        try {
           Class c = Class.forName("com.apple.cocoa.application.NSApplication");
           sSharedApplicationObject = c.getDeclaredMethod("sharedApplication", argsType).invoke(null, noArgs);
           sNSApplication_windows = c.getDeclaredMethod("windows", argsType);
           Class windowsClass = Class.forName("com.apple.cocoa.application.NSWindow");
           sNSWindow_title = windowsClass.getDeclaredMethod("title", argsType);
           Class arrayClass = Class.forName("com.apple.cocoa.foundation.NSArray");
           sNSArray_objectEnumerator = arrayClass.getDeclaredMethod("objectEnumerator", argsType);
        } catch (Exception e) {
                /* ignore */
        }
      }
      if (sNSArray_objectEnumerator != null) {
        try {
           Object array = sNSApplication_windows.invoke(sSharedApplicationObject, noArgs);
           Enumeration enumeration = (Enumeration)sNSArray_objectEnumerator.invoke(array, noArgs);
           
           while (enumeration.hasMoreElements()) {
              Object current = enumeration.nextElement();
              String currentTitle = (String)sNSWindow_title.invoke(current, noArgs);
              // The first window with an equal title wins, so frames with duplicate titles map to
              // the same window. A frame with a null title never matches.
              if (currentTitle.equals(title)) {
                  window = current;
                  break;
              }
           }
        } catch (Exception e) {
        }
      }
      return window;
   }

   private static boolean sAssistiveTechChecked = false;
   private static boolean sAssistiveTechAvailable = false;
   public static boolean isAssistiveTechAvailable() {
	   // The answer is computed once and cached. Later edits to accessibility.properties are not
	   // seen.
	   if (!sAssistiveTechChecked) {
		   if (!PlatformInfo.isWindows()) {
			   sAssistiveTechAvailable = false;
		   } else {
			   // Load the configured assistive technology class and check
			   // whether it implements Runnable.
			   String java_home = System.getProperty("java.home");
			   File file = new File(new File(java_home, "lib"), "accessibility.properties");
			   if (file.exists()) {
				   String textToStrip = "\nassistive_technologies=";
				   String textToStrip2 = "\rassistive_technologies=";
				   String textToStrip3 = "assistive_technologies=";
				   String contents = FileUtils.getFileContents(file.getAbsolutePath());
				   String possibleClassName = null;
				   
				   if (contents.indexOf(textToStrip3)==0)
					   possibleClassName = contents.substring(0+textToStrip3.length());
				   else {
				   		int where = contents.indexOf(textToStrip);
				   		int where2 = contents.indexOf(textToStrip2);
				   		if (where!=-1) {
				   			possibleClassName = contents.substring(where+textToStrip.length());
				   		} 
				   		if(where2!=-1){
				   			possibleClassName = contents.substring(where2+textToStrip2.length());
				   		}
				   }
				   
				   if (possibleClassName!=null) {
					   int npos = possibleClassName.indexOf("\n");
					   int rpos = possibleClassName.indexOf("\r");
					   
					   int realPos = possibleClassName.length();
					   if (npos!=-1)
						   realPos = npos;
					   if (rpos!=-1)
						   realPos = (realPos < rpos ? realPos : rpos);

					   possibleClassName = possibleClassName.substring(0,realPos).trim();
					   try {
						   Class possibleClass = Class.forName(possibleClassName);
						   // getInterfaces lists only interfaces the class declares itself. A
						   // class that gets Runnable only from a superclass therefore counts as
						   // unavailable.
						   Class[] interfaces = possibleClass.getInterfaces();
						   boolean runnableFound = false;
						   for (int i=0;i<interfaces.length;i++) {
							   runnableFound = runnableFound || interfaces[i].equals(Runnable.class);
						   }
						   sAssistiveTechAvailable = runnableFound;
					   } catch (Exception e) {
						   // ignore
					   }
				   } 
			   }
		   }
		   sAssistiveTechChecked = true;
	   }
	   return sAssistiveTechAvailable;
   }

   public static Color getSecondarySelectionForeground(Component component) {
      return ColorUtils.getUnfocusedSelectionForegroundColor(component);
   }

   public static Color getSecondarySelectionBackground(Component component) {
      return ColorUtils.getUnfocusedSelectionBackgroundColor(component);
   }

   public static boolean isHighContrast() {
      boolean highContrast = false;
      if (PlatformInfo.isWindows() && !PlatformInfo.useWindowsXPAppearance()) {
         Color foreground = (Color) UIManager.get("Button.foreground");
         Color background = (Color) UIManager.get("Button.background");
         // && binds tighter than ||. Either black on white, or any black background, counts as
         // high contrast.
         highContrast = Color.black.equals(foreground) && Color.white.equals(background)
               || Color.black.equals(background);
      }
      return highContrast;
   }

   public static void setGlobalWaitCursor(Window window) {
      GlobalCursor.setWait(window);
   }

   public static void setGlobalCursor(Window window, Cursor cursor) {
      GlobalCursor.set(window, cursor);
   }

   public static Cursor getGlobalCursor(Window window) {
      return GlobalCursor.get(window);
   }

   public static void clearGlobalCursor(Window window) {
      GlobalCursor.clear(window);
   }

   // Resizes the component so that its size lies within the given minimum and maximum, if any.
   static void bound(Component component, Dimension minSize, Dimension maxSize) {
      int width = component.getSize().width;
      int height = component.getSize().height;
      if (minSize != null) {
         width = Math.max(width, minSize.width);
         height = Math.max(height, minSize.height);
      }
      if (maxSize != null) {
         width = Math.min(width, maxSize.width);
         height = Math.min(height, maxSize.height);
      }
      // The minimum is applied before the maximum, so the maximum wins when the two conflict. With
      // min 300 and max 200, the result is 200.
      if (height != component.getSize().height || width != component.getSize().width) {
         component.setSize(width, height);
      }
   }

   static void handleMouseReleased(MouseEvent event, int index, ListSelectionModel model) {
      // Control on an unselected row falls through to the shift or single-selection branches.
      if (event.isControlDown() && model.isSelectedIndex(index)) {
         model.removeSelectionInterval(index, index);
      } else if (event.isShiftDown()) {
         // Shift moves only the lead and leaves the anchor where it was.
         model.setLeadSelectionIndex(index);
      } else {
         model.setSelectionInterval(index, index);
      }
   }

   /**
    * Builds a single input map holding the bindings of the given maps and their parents.
    * Bindings found later override earlier ones.
    */
   public static InputMap createCompositeInputMap(InputMap... maps) {
      InputMap composite = new InputMap();
      for (int i = 0; i < maps.length; i++) {
         // Each map is walked from itself up through its parents, and later puts replace earlier
         // bindings for the same keystroke.
         for (InputMap current = maps[i]; current != null; current = current.getParent()) {
            // InputMap.keys returns null for a map with no bindings of its own, while its parents
            // may still have some.
            if (current.keys() != null) {
               for (KeyStroke stroke : current.keys()) {
                  Object actionKey = maps[i].get(stroke);
                  if (actionKey != null) {
                     composite.put(stroke, actionKey);
                  }
               }
            }
         }
      }
      return composite;
   }
}
