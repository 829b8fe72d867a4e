// Stand-in for the JDK's Windows look-and-feel class WindowsTableHeaderUI, which only
// Windows JDKs hold; the code extends it, so it is needed to compile and to load on other
// platforms.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTableHeaderUI;

/**
 * The table header delegate of the Windows look and feel; here the Basic one.
 */
public class WindowsTableHeaderUI extends BasicTableHeaderUI {
}
