/*
 * Drives session-level jobs of the example desktop: client selection by clicks and Ctrl+Tab,
 * saving, restoring and deleting a named layout, closing with a veto, merging a client's edit
 * action into the main toolbar, and a client toolbar with its customization. Each test builds a
 * new desktop under a temporary home folder and uses a Robot with a 20 ms auto delay for real
 * mouse and key input. edt runs a callable on the event thread and returns its value. waitFor
 * polls a state, await finds a showing component in any window, and click uses the robot outside
 * dialogs and dispatched mouse events inside them.
 */
package com.mathworks.mwswing.desk;

import static java.awt.event.KeyEvent.VK_CONTROL;
import static java.awt.event.KeyEvent.VK_SHIFT;
import static java.awt.event.KeyEvent.VK_TAB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.example.DesktopExample;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Desktop jobs of a session, driven as a user drives them. */
public class DesktopSessionJobsTest {
    private Desktop d;
    private Robot r;
    private File mine;  // the layout "Mine", in the preferences folder

    @Before public void start() throws Exception {
        File home = Files.createTempDirectory("desk").toFile();
        System.setProperty("user.home", home.getPath());
        // The file the desktop writes when a layout is saved as Mine; the layout test waits for it
        // to appear and later to be removed.
        mine = new File(home, ".mwswing/MineExampleLayout.xml");
        MJStartup.init();
        r = new Robot();
        // The robot pauses 20 ms after each event it generates.
        r.setAutoDelay(20);
        SwingUtilities.invokeAndWait(() -> d = DesktopExample.createDesktop());
    }

    @After public void stop() throws Exception {
        // Each window is disposed, so a dialog or menu left open by a failed test cannot be
        // matched by the next test.
        SwingUtilities.invokeAndWait(() -> { d.close(false); for (Window w : Window.getWindows()) w.dispose(); });
    }

    <T> T edt(Callable<T> c) throws Exception {
        // Exceptions thrown by c reach the caller wrapped in an ExecutionException from get.
        FutureTask<T> task = new FutureTask<>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Waits (up to 10 s) for a state; Robot.waitForIdle takes seconds here. */
    void waitFor(Callable<Boolean> state) throws Exception {
        // At most 100 checks 100 ms apart, about 10 s; the final assert fails the test if the
        // state never holds.
        for (int i = 0; i < 100 && !edt(state); i++) Thread.sleep(100);
        assertTrue(edt(state));
    }

    static <T> T find(Component c, Class<T> k, Predicate<T> p) {
        // The component is tested first; children are searched only while nothing has matched, and
        // non-containers end the recursion.
        T t = k.isInstance(c) && c.isShowing() && p.test(k.cast(c)) ? k.cast(c) : null;
        for (Component x : c instanceof Container ? ((Container) c).getComponents() : new Component[0])
            t = t != null ? t : find(x, k, p);
        return t;
    }

    /** Waits for a showing component in any window, dialogs and menus included. */
    <T> T await(Class<T> k, Predicate<T> p) throws Exception {
        Object[] found = new Object[1];
        // The lambda stores the hit in found so await can return it; the search stops at the first
        // window holding a match.
        waitFor(() -> { for (Window w : Window.getWindows()) if ((found[0] = find(w, k, p)) != null) return true; return false; });
        return k.cast(found[0]);
    }

    /** A real click; a dispatched one in a modal dialog, whose place on the screen may be unknown yet. */
    void click(Component c, int x, int y) throws Exception {
        // In a dialog, the press and release are queued with invokeLater, so the test thread is
        // not held while a modal dialog runs its event loop; x and y are relative to the
        // component.
        if (SwingUtilities.getWindowAncestor(c) instanceof Dialog) {
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_PRESSED
                        ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1)));
        } else {
            Point p = edt(() -> c.getLocationOnScreen());
            r.mouseMove(p.x + x, p.y + y);
            // Moving the pointer alone does not prove the window is placed there; the component
            // reports a mouse position only once the pointer is actually over it.
            waitFor(() -> c.getMousePosition() != null);  // its window is on the screen
            r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        // Both paths return before the click's effects have run, so a short pause lets them start
        // before the next step.
        Thread.sleep(200);
    }

    void click(String... texts) throws Exception {
        // Each text is awaited in turn, so an item that appears only after the previous click,
        // such as Save Layout... under Desktop, is found. The click lands 8 pixels in from the
        // button's corner.
        for (String s : texts) click(await(AbstractButton.class, b -> s.equals(b.getText()) || s.equals(b.getToolTipText())), 8, 8);
    }

    void keys(int... codes) {
        for (int code : codes) r.keyPress(code);
        // Keys are pressed in order and released in reverse, so modifiers stay held: Ctrl, Shift,
        // Tab are pressed, then Tab, Shift, Ctrl released.
        for (int i = codes.length - 1; i >= 0; i--) r.keyRelease(codes[i]);
    }

    void selected(String title) throws Exception {
        waitFor(() -> d.getSelectedClient() != null && title.equals(d.getSelectedClient().getTitle()));
    }

    @Test public void selectionFollowsClicksAndNavigationKeys() throws Exception {
        click(await(DTTitleBar.class, b -> "Files".equals(b.getTitle())), 20, 8);
        selected("Files");
        click(await(JTextArea.class, t -> t.getText().startsWith("Notes")), 20, 8);
        selected("Notes");
        // Ctrl+Tab from Notes selects Files, again selects readme.txt, and Ctrl+Shift+Tab goes
        // back to Files.
        keys(VK_CONTROL, VK_TAB);  // in a text area, which would otherwise move the focus with Ctrl+Tab
        selected("Files");
        keys(VK_CONTROL, VK_TAB);
        selected("readme.txt");
        keys(VK_CONTROL, VK_SHIFT, VK_TAB);
        selected("Files");
    }

    @Test public void layoutIsSavedRestoredAndOrganized() throws Exception {
        click("Desktop", "Save Layout...");
        // The layout name is typed into the text field that serves as the editor of a combo box.
        JTextField name = await(JTextField.class, t -> SwingUtilities.getAncestorOfClass(JComboBox.class, t) != null);
        SwingUtilities.invokeAndWait(() -> name.setText("Mine"));
        click("OK");
        waitFor(() -> mine.isFile());
        click("Close Notes");
        waitFor(() -> !d.isClientShowing("Notes"));
        click("Desktop", "Desktop Layout", "Mine");
        waitFor(() -> d.isClientShowing("Notes"));
        click("Desktop", "Organize Layouts...");
        // The table with one row lists only Mine; clicking the row selects it for Delete.
        click(await(JTable.class, t -> t.getRowCount() == 1), 8, 8);
        click("Delete", "Yes", "Close");
        waitFor(() -> !mine.exists());
    }

    @Test public void closingAsksEveryClientAndAVetoKeepsTheDesktopOpen() throws Exception {
        List<String> asked = new ArrayList<>();
        // A one-element array lets the listener read the veto flag after the test clears it.
        boolean[] veto = { true };
        Frame main = edt(() -> {
            d.addClientListener(new DTClientAdapter() {
                public void clientClosing(DTClientEvent e) {
                    asked.add(d.getTitle(e.getClient()));
                    // Only Notes vetoes, by putting VETO_CLOSE on its own client component.
                    if (veto[0] && asked.get(asked.size() - 1).equals("Notes"))
                        ((JComponent) e.getClient()).putClientProperty(DTClientProperty.VETO_CLOSE, Boolean.TRUE);
                }
            });
            return d.getMainFrame();
        });
        Runnable closeWindow = () -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));  // the X
        SwingUtilities.invokeAndWait(closeWindow);
        // Asking stops at the vetoing client, so the documents after Notes are never asked and the
        // frame stays open.
        assertEquals(List.of("Files", "Notes"), asked);
        assertTrue(main.isShowing());
        // The group's close dialog closes the checked document, the one in front
        asked.clear();
        // Queued with invokeLater, because the close dialog it opens is modal.
        SwingUtilities.invokeLater(() -> d.getGroupCloseSelectAction("Editor").actionPerformed(new ActionEvent(main, 0, null)));
        click("Close Selected");
        waitFor(() -> asked.equals(List.of("todo.txt")));
        assertEquals(List.of("Files", "Notes", "readme.txt"), Arrays.asList(edt(() -> d.getClientTitles())));
        asked.clear();
        veto[0] = false;
        SwingUtilities.invokeAndWait(closeWindow);
        assertEquals(List.of("Files", "Notes", "readme.txt"), asked);
        // Without a veto, every remaining client is asked and the main frame is gone.
        assertFalse(main.isShowing() || d.hasMainFrame());
    }

    @Test public void selectedClientsEditActionsDriveTheMainToolBar() throws Exception {
        Action cut = new AbstractAction("Cut") { public void actionPerformed(ActionEvent e) { } };
        // The Cut action is tagged CUT and its menu is tagged EDIT; both tags are what the main
        // toolbar matches.
        DTMenuMergeTag.CUT.setTag(cut);
        JMenu edit = new JMenu("Edit");
        DTMenuMergeTag.EDIT.setTag(edit);
        edit.add(new MJMenuItem(cut));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(edit);
        // Setting the menu bar as a client property of Notes offers its edit actions to the
        // desktop; null is returned only to satisfy Callable.
        edt(() -> { ((JComponent) d.getClient("Notes")).putClientProperty(DTProperty.MENU_BAR, menuBar); return null; });
        // The main toolbar's Cut button starts with a placeholder action carrying the CUT tag.
        AbstractButton button = await(AbstractButton.class, b -> b.getAction() instanceof DTPlaceHolderAction
                && b.getAction().getValue("DTMenuMergeTag") == DTMenuMergeTag.CUT);
        click(await(DTTitleBar.class, b -> "Notes".equals(b.getTitle())), 20, 8);
        // Selecting Notes puts its Cut action on the button, and selecting Files brings the
        // placeholder back.
        waitFor(() -> button.getAction() == cut);
        click(await(DTTitleBar.class, b -> "Files".equals(b.getTitle())), 20, 8);
        waitFor(() -> button.getAction() instanceof DTPlaceHolderAction);
    }

    @Test public void desktopMenuClientToolBarAndStatusTextShow() throws Exception {
        DTToolSet set = new DTToolSet();
        for (String k : new String[] { "Bold", "Italic" })
            set.add(k, new AbstractAction(k, new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))) { public void actionPerformed(ActionEvent e) { } });
        // The configuration lists both keys, so both tools start visible.
        DTToolBarInfo info = new DTToolBarInfo("NotesBar", "Notes Toolbar", set, new DTToolBarConfiguration(set.getKeys()));
        JToolBar bar = DTToolBarFactory.createToolBar(info, null, null);
        JComponent notes = edt(() -> {
            // The registrant returns no stored configuration, and on update rebuilds the bar from
            // the tool set with the new configuration.
            d.getToolBarRegistry().register("NotesBar", new DTToolBarRegistry.Registrant() {
                public String getToolBarLabel(String key) { return info.getLabel(); }
                public DTToolBarInfo getToolBarInfo(String key) { return info; }
                public DTToolBarConfiguration getToolBarConfiguration(String key) { return null; }
                public void updateToolBars(String key, DTToolBarConfiguration c) { DTToolBarFactory.udpateToolBar(bar, set, c, null); }
            });
            JComponent c = (JComponent) d.getClient("Notes");
            c.putClientProperty(DTProperty.TOOL_BAR, bar);
            d.setStatusText("Ready");
            return c;
        });
        assertEquals("Ready", await(MJStatusBar.class, s -> true).getText());
        // The bar must show in the same client frame as Notes.
        waitFor(() -> bar.isShowing() && SwingUtilities.isDescendingFrom(notes, SwingUtilities.getAncestorOfClass(DTClientFrame.class, bar)));
        // Clicking Notes selects it, so the Desktop menu lists its items.
        click(notes, 20, 8);
        click("Desktop");
        JPopupMenu menu = await(JPopupMenu.class, m -> m.getInvoker() instanceof DTDesktopMenu);
        List<String> items = new ArrayList<>();
        // Any component that is not a menu item, such as a separator, is recorded as "-".
        for (Component c : menu.getComponents()) items.add(c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-");
        assertTrue(items.toString(), items.containsAll(List.of("Undock Notes", "Save Layout...", "Files", "Notes")));
        // A client's toolbar toggles follow the list of tools.
        assertTrue(items.toString(), items.indexOf("Notes Toolbar") > items.indexOf("Notes"));
        click("Desktop");
        waitFor(() -> !menu.isShowing());
        // Queued with invokeLater, so the test thread can go on to find and click in the panel
        // while it is open.
        SwingUtilities.invokeLater(() -> d.showToolBarCustomizationPanel("NotesBar"));
        JTable table = await(JTable.class, t -> "ToolBarItemTable".equals(t.getName()) && t.getRowCount() == 2);
        // The cell's bounds are in table coordinates, and the click lands 5 pixels inside its
        // corner.
        Rectangle italic = edt(() -> table.getCellRect(1, 2, true));
        click(table, italic.x + 5, italic.y + 5);  // unchecks Italic
        click("OK");
        // After OK only Bold remains on the bar.
        waitFor(() -> bar.getComponentCount() == 1);

        // A configuration saved before Underline existed shows it in its default place.
        DTToolSet newer = new DTToolSet();
        for (String k : new String[] { "Bold", "Underline", "Italic" })
            newer.add(k, new AbstractAction(k) { public void actionPerformed(ActionEvent e) { } });
        DTToolBarConfiguration saved = new DTToolBarConfiguration(List.of("Bold", "Italic"));
        // reconcile takes the tool set, the saved configuration and a default one; Underline,
        // absent from the saved list, takes its default place between Bold and Italic.
        DTToolBarConfiguration recalled = DTToolBarFactory.reconcile(newer, saved, new DTToolBarConfiguration(newer.getKeys()));
        assertEquals(List.of("Bold", "Underline", "Italic"), recalled.getVisibleItemKeys());
    }
}
