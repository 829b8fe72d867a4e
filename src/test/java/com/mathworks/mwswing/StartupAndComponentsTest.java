/*
 * Tests startup setup and several Swing components, each driven the way a user would drive it. The
 * look and feel is set up once for the whole class. Windows are built and changed only on the
 * event thread through edt. waitFor then polls from the test thread until the effect appears,
 * since showing, sizing and hiding windows happen asynchronously. find searches the component
 * tree. key builds the key presses that are dispatched to components.
 */
package com.mathworks.mwswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.mathworks.mwswing.plaf.PlafUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.metal.MetalLookAndFeel;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartupAndComponentsTest {
    /**
     * Runs once before any test, and every test relies on the theme, icons and popup settings that
     * this call installs.
     */
    @BeforeClass public static void start() { MJStartup.init(); }

    /**
     * invokeAndWait blocks the test thread until r has finished on the event thread, so later
     * assertions see its effects.
     */
    static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

    static void waitFor(BooleanSupplier c) throws Exception {
        // Polls up to 100 times with 50 ms sleeps, about five seconds in all. It then asserts once
        // more, so a condition that never holds fails the test instead of passing silently.
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(c.getAsBoolean());
    }

    /**
     * Depth-first search that returns the first component of the given type. When text is not
     * null, the match must also be a button with exactly that label, which is why the cast to
     * AbstractButton is done only in that case.
     */
    static <T> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return type.cast(k);
            T t = find((Container) k, type, text);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Builds a bare key press with no modifiers, a zero timestamp and an undefined character, so
     * only the key code can match a binding.
     */
    static KeyEvent key(Component c, int code) {
        return new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
    }

    @Test public void startupInstallsLookAndFeelAndHooks() throws Exception {
        assertTrue(PlasticLookAndFeel.getPlasticTheme() instanceof JGoodiesTheme);
        assertTrue(PlafUtils.isPlasticLookAndFeel());
        // The installed expanded-tree icon is checked by its enclosing class, which shows that
        // startup replaced the look and feel's own icon.
        assertEquals(MJStartup.class, UIManager.getIcon("Tree.expandedIcon").getClass().getEnclosingClass());
        assertFalse(JPopupMenu.getDefaultLightWeightPopupEnabled());
        // Switching to Metal and then running the desktop init checks that the desktop init puts
        // Plastic back.
        UIManager.setLookAndFeel(new MetalLookAndFeel());
        MJStartupForDesktop.init();
        assertTrue(PlafUtils.isPlasticLookAndFeel());
        assertNotNull(JOptionPane.getRootFrame().getIconImage());
    }

    /**
     * Size limits are enforced on resize. The frame asks for 100x100 under a 300x200 minimum and
     * ends at 300x200. The dialog asks for 400x400 under a 250x150 maximum and ends at 250x150.
     */
    @Test public void frameAndDialogCloseOnEscapeAndKeepSizeLimits() throws Exception {
        MJFrame f = new MJFrame("F");
        MJDialog d = new MJDialog(f, "D");
        edt(() -> {
            f.setCloseOnEscapeEnabled(true);
            f.setSize(100, 100);
            f.setMinimumSize(new Dimension(300, 200));
            f.setVisible(true);
            d.setMaximumSize(new Dimension(250, 150));
            d.setSize(400, 400);
            d.setVisible(true);
        });
        waitFor(() -> f.getSize().equals(new Dimension(300, 200)) && d.getSize().equals(new Dimension(250, 150)));
        edt(() -> {
            // Escape is dispatched to each root pane directly, and each window is expected to hide
            // in response.
            d.getRootPane().dispatchEvent(key(d.getRootPane(), KeyEvent.VK_ESCAPE));
            f.getRootPane().dispatchEvent(key(f.getRootPane(), KeyEvent.VK_ESCAPE));
        });
        waitFor(() -> !d.isVisible() && !f.isVisible());
        edt(f::dispose);
    }

    /**
     * Opens a modal option dialog through show, and types input into its first text field when
     * input is not null. It then clicks the button labelled with button, and returns the value
     * that show returned, waiting at most 10 seconds for it.
     */
    static <T> T answer(Callable<T> show, String input, String button) throws Exception {
        FutureTask<T> result = new FutureTask<>(show);
        // Posted with invokeLater through a FutureTask because a modal show does not return until
        // the dialog closes. Waiting for it here would block the test thread that has to click the
        // button.
        SwingUtilities.invokeLater(result);
        // A one-element array lets the polling lambda record the dialog, since a lambda can only
        // capture effectively final locals.
        Window[] d = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof MJDialog && w.isShowing() && find(w, MJOptionPane.class, null) != null) d[0] = w;
            return d[0] != null;
        });
        edt(() -> {
            if (input != null) find(d[0], JTextField.class, null).setText(input);
            find(d[0], AbstractButton.class, button).doClick();
        });
        T value = result.get(10, TimeUnit.SECONDS);
        assertFalse(d[0].isShowing());
        return value;
    }

    @Test public void optionPaneReturnsTheAnswer() throws Exception {
        // Clicking No on a confirm dialog returns NO_OPTION.
        assertEquals(JOptionPane.NO_OPTION, (int) answer(() -> MJOptionPane.showConfirmDialog(null, "Sure?"), null, "No"));
        // The input dialog returns the typed text.
        assertEquals("abc", answer(() -> MJOptionPane.showInputDialog("Name?"), "abc", "OK"));
    }

    @Test public void optionDialogMakesTheInitialValueTheDefaultButton() throws Exception {
        Object[] shownDefault = new Object[1];
        // readDefault is posted from inside the show call, before the modal dialog opens. It runs
        // once the dialog's modal loop pumps events, so it sees the dialog's default button while
        // the dialog is showing.
        Runnable readDefault = () -> {
            for (Window w : Window.getWindows())
                if (w instanceof MJDialog && w.isShowing()) shownDefault[0] = ((MJDialog) w).getRootPane().getDefaultButton();
        };
        // No sits at index 1 of the options, so clicking it returns 1.
        assertEquals(1, (int) answer(() -> {
            SwingUtilities.invokeLater(readDefault);
            return MJOptionPane.showOptionDialog(null, "Overwrite?", "T", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, null, new Object[] {"Yes", "No"}, "No");
        }, null, "No"));
        assertEquals("No", ((AbstractButton) shownDefault[0]).getText());
        // A pane given only a message and its type shows the default options
        assertEquals(JOptionPane.DEFAULT_OPTION, new MJOptionPane("Saved", JOptionPane.INFORMATION_MESSAGE).getOptionType());
    }

    @Test public void popupListComboBoxAndMenusPickAndShowItems() throws Exception {
        MJFrame f = new MJFrame();
        MJComboBox combo = new MJComboBox(new Object[]{"a", "b", "c"});
        ScrollablePopupList list = new ScrollablePopupList();
        String[] fired = new String[1];
        for (String s : new String[]{"One", "Two"})
            list.addItem(new AbstractAction(s) { public void actionPerformed(ActionEvent e) { fired[0] = s; } });
        MJMenu menu = new MJMenu("File");
        MJPopupMenu popup = new MJPopupMenu();
        // The ampersand marks the mnemonic letter. The menu item picks it up as VK_O, while the
        // popup menu item is expected to carry no mnemonic (0).
        Action open = new MJAbstractAction("&Open") { public void actionPerformed(ActionEvent e) { } };
        JMenuItem menuItem = menu.add(open), popupItem = popup.add(open);
        assertEquals(KeyEvent.VK_O, menuItem.getMnemonic());
        assertEquals(0, popupItem.getMnemonic());
        edt(() -> {
            f.setJMenuBar(new JMenuBar());
            f.getJMenuBar().add(menu);
            f.add(combo, BorderLayout.NORTH);
            f.setSize(300, 300);
            f.setVisible(true);
            // The popup list is shown at (10, 40) in the frame's content pane, after the frame is
            // visible.
            list.showPopup(f.getContentPane(), 10, 40);
        });
        waitFor(list::isShowing);
        // Selecting index 1 and pressing Enter runs the "Two" action through the list's key
        // handling, and the popup is then expected to close.
        edt(() -> { list.setSelectedIndex(1); list.processKeyEvent(key(list, KeyEvent.VK_ENTER)); });
        assertEquals("Two", fired[0]);
        waitFor(() -> !list.isShowing());

        edt(() -> combo.setPopupVisible(true));
        waitFor(combo::isPopupVisible);
        edt(() -> {
            // Accessible child 0 of the combo's UI is taken to be its BasicComboPopup. A button-1
            // release on its list commits the selected index, which is 2 here, giving "c", and
            // closes the popup.
            JList<?> l = ((BasicComboPopup) combo.getUI().getAccessibleChild(combo, 0)).getList();
            l.setSelectedIndex(2);
            l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals("c", combo.getSelectedItem());
        assertFalse(combo.isPopupVisible());

        edt(() -> menu.setPopupMenuVisible(true));
        waitFor(menuItem::isShowing);
        // The menu's popup is hidden before the context popup is shown, so each popup is checked
        // on its own.
        edt(() -> { menu.setPopupMenuVisible(false); popup.show(f.getContentPane(), 5, 5); });
        waitFor(popupItem::isShowing);
        edt(f::dispose);
    }

    @Test public void domParserReadsElementsAndText() throws Exception {
        SimpleElement root = new SimpleDOMParser().parse(new StringReader(
                "<?xml version=\"1.0\"?>\n<R a=\"1 &amp; 2\">\n <Item>x &lt; y</Item>\n <G><Item/></G>\n</R>"));
        // Entities inside attribute values are decoded, so "1 &amp; 2" reads as "1 & 2".
        assertEquals("1 & 2", root.getAttribute("a"));
        // getChildrenByTagName counts only direct children, which is one Item.
        // getElementsByTagName also reaches the Item nested in G, which makes two.
        assertEquals(1, root.getChildrenByTagName("Item").getLength());
        SimpleNodeList all = root.getElementsByTagName("Item");
        assertEquals(2, all.getLength());
        assertEquals("x < y", root.getChildElements().item(0).getFirstChild().getNodeValue());
        // The self-closed Item has no child node, so getFirstChild is null.
        assertNull(all.item(1).getFirstChild());

        // A tag name may end in a line break, text is decoded once, and a character reference may
        // name a code point above 0xFFFF.
        root = new SimpleDOMParser().parse(new StringReader("<R\nt=\"&#128512;\"><K>a &amp;lt; b</K></R>"));
        // 128512 is 0x1F600, which is above 0xFFFF, so the character comes back as the surrogate
        // pair D83D DE00.
        assertEquals("\uD83D\uDE00", root.getAttribute("t"));
        // The text "&amp;lt;" is decoded once, to "&lt;", and not decoded again to "<".
        assertEquals("a &lt; b", root.getChildElements().item(0).getText());
    }

    @Test public void utilitiesAnswerForRealFontsIconsAndScreens() throws Exception {
        FontMetrics fm = new JLabel().getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
        // The title is shortened to at most 50 pixels in this font. Its start is kept and "..." is
        // appended.
        String end = SimpleStringTrimmer.getSharedEndTrimmer().shortenString("A long window title", fm, 50);
        assertTrue(end, end.startsWith("A") && end.endsWith("...") && fm.stringWidth(end) <= 50);
        // The font-name escape reader tells the end of its input to a block read
        assertEquals(-1, new EscapeHandler(new StringReader("")).read(new char[4], 0, 4));

        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        // Only pixel (1,1) is set, to opaque black. Recolouring to red should turn it into opaque
        // red (0xffff0000).
        img.setRGB(1, 1, 0xff000000);
        BufferedImage out = (BufferedImage) IconUtils.changeIconColor(new ImageIcon(img), Color.red).getImage();
        assertEquals(0xffff0000, out.getRGB(1, 1));

        Rectangle screen = WindowUtils.getScreenBounds();
        JWindow w = new JWindow();
        // The window is placed 500 pixels past the right edge and 500 pixels above the top of the
        // screen bounds. ensureOnScreen has to move it back so that it fits wholly inside.
        w.setBounds(screen.x + screen.width + 500, screen.y - 500, 100, 50);
        WindowUtils.ensureOnScreen(w);
        assertTrue(screen.contains(w.getBounds()));
        w.dispose();
    }
}
