// Stand-in for the JDK's Windows look-and-feel class WindowsFileChooserUI, which only
// Windows JDKs hold; the code extends it, so it is needed to compile and to load on other
// platforms.
package com.sun.java.swing.plaf.windows;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * The file chooser delegate of the Windows look and feel; here the Basic one.
 */
public class WindowsFileChooserUI extends BasicFileChooserUI {

    public WindowsFileChooserUI(JFileChooser fileChooser) {
        super(fileChooser);
    }
}
