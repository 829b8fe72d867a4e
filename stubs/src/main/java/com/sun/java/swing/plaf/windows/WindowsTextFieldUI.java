// Stand-in for the JDK's Windows look-and-feel class WindowsTextFieldUI, which only
// Windows JDKs hold; the code extends it, so it is needed to compile and to load on other
// platforms.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * The text field delegate of the Windows look and feel; here the Basic one.
 */
public class WindowsTextFieldUI extends BasicTextFieldUI {
}
