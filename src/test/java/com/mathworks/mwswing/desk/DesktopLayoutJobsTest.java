/*
 * Drives the example desktop through its layout jobs as a user would, using buttons, menus, a
 * modal dialog, a mouse drag and arrow keys, and checks the desktop's state and the clients'
 * on-screen bounds after each step. Every Swing read or write goes through edt or on, which run
 * code on the event thread and block until it finishes. waitFor polls a condition there until it
 * holds or fails the test. find walks each window's component tree for the first showing match,
 * click waits for a button and then presses it, and at maps a client's bounds into main-frame
 * coordinates so clients in different containers can be compared.
 */
package com.mathworks.mwswing.desk;

import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.example.DesktopExample;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The layout jobs of the example desktop, done the way a user does them. */
public class DesktopLayoutJobsTest {
    private Desktop fDesk;

    @Before public void open() throws Exception {
        // A fresh temporary home folder for each test, so preferences and saved layouts kept under
        // it start empty.
        System.setProperty("user.home", Files.createTempDirectory("desk").toString());
        MJStartup.init();
        // fDesk is assigned on the event thread; invokeAndWait returns only after that, so the
        // field is set before the wait below reads it.
        edt(() -> fDesk = DesktopExample.createDesktop());
        // The frame may become visible only after later queued events run, so its showing state is
        // polled rather than read once.
        waitFor(() -> fDesk.getMainFrame().isShowing());
    }

    @After public void close() throws Exception {
        edt(() -> fDesk.close(false));
        // find searches Window.getWindows(), so a frame or dialog still showing from this test
        // would be matched by the next one.
        waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(Window::isShowing));
    }

    static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

    /**
     * The FutureTask runs c on the event thread, and get hands back its result, or an exception
     * thrown by c wrapped in an ExecutionException.
     */
    static boolean on(Callable<Boolean> c) throws Exception {
        FutureTask<Boolean> f = new FutureTask<>(c);
        edt(f);
        return f.get();
    }

    /** Waits up to 5 s for the condition, checked on the event thread. */
    static void waitFor(Callable<Boolean> c) throws Exception {
        // At most 100 checks 50 ms apart, about 5 s, and it stops early once the condition is
        // true; the assert checks once more, so a condition that never holds fails the test.
        for (int i = 0; i < 100 && !on(c); i++) Thread.sleep(50);
        assertTrue(on(c));
    }

    /** The first showing component, in any window or under c, of the type that passes p. */
    static <T extends Component> T find(Class<T> type, Predicate<T> p) {
        T t = null;
        // The ternary keeps the first hit, so later windows are still iterated but not searched.
        for (Window w : Window.getWindows()) t = (t == null) ? find(w, type, p) : t;
        return t;
    }

    static <T extends Component> T find(Component c, Class<T> type, Predicate<T> p) {
        // A match returns at once without looking at its children; a component that fails the test
        // still has its children searched.
        if (type.isInstance(c) && c.isShowing() && p.test(type.cast(c))) return type.cast(c);
        T t = null;
        for (Component k : ((Container) c).getComponents()) t = (t == null) ? find(k, type, p) : t;
        return t;
    }

    /** Clicks the showing button with this tool tip, text or name. */
    static void click(String tip) throws Exception {
        // Matches when the tool tip, the text or the name equals tip; null entries in the list are
        // allowed and never equal a non-null tip.
        Predicate<AbstractButton> p = b -> Arrays.asList(b.getToolTipText(), b.getText(), b.getName()).contains(tip);
        waitFor(() -> find(AbstractButton.class, p) != null);
        // The button is looked up again on the event thread, because the tree can change between
        // the wait and the click. doClick runs its action before returning.
        edt(() -> find(AbstractButton.class, p).doClick());
    }

    static JSpinner spinner(String name) { return find(JSpinner.class, s -> name.equals(s.getName())); }

    /** The client's bounds in the main frame, or null when not showing. */
    Rectangle at(String title) {
        Component c = fDesk.getClient(title);
        // Bounds are relative to the parent, so they are converted into main-frame space. A client
        // hidden behind a maximized document gives null.
        return c.isShowing() ? SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), fDesk.getMainFrame()) : null;
    }

    @Test public void mainFrameOpensWithToolsDockedAndTheGroupsDocuments() throws Exception {
        assertTrue(on(() -> fDesk.getMainFrame().getTitle().equals("Example")
                && fDesk.isClientDocked("Files") && fDesk.isClientDocked("Notes")
                && fDesk.isGroupDocked("Editor") && fDesk.getGroupMembers("Editor").length == 2
                && at("Files").x < at("Notes").x && at("Files").x < at("todo.txt").x && at("todo.txt").y < at("Notes").y
                && at("readme.txt") == null // maximized under todo.txt, with its button on the document bar
                && find(fDesk.getGroupContainer("Editor"), AbstractButton.class, b -> "readme.txt".equals(b.getText())) != null));
    }

    @Test public void clientIsUndockedMinimizedMaximizedAndClosedByItsButtons() throws Exception {
        java.util.List<String> events = new ArrayList<>();
        // A one-element array lets the lambda store the docked bounds, which every later restore
        // must match exactly.
        Rectangle[] docked = new Rectangle[1];
        edt(() -> {
            docked[0] = at("Files");
            // Only undock, dock and close are overridden, so minimize and maximize add nothing to
            // events.
            fDesk.addClientListener("Files", new DTClientAdapter() {
                public void clientUndocked(DTClientEvent e) { events.add("undocked"); }
                public void clientDocked(DTClientEvent e) { events.add("docked"); }
                public void clientClosed(DTClientEvent e) { events.add("closed"); }
            });
        });
        click("Undock Files"); // its own frame, which selects it once active
        waitFor(() -> !fDesk.isClientDocked("Files") && fDesk.isClientSelected("Files")
                && find(DTSingleClientFrame.class, f -> f.getTitle().equals("Files") && f.isAncestorOf(fDesk.getClient("Files"))) != null);
        click("Dock Files");
        waitFor(() -> fDesk.isClientDocked("Files") && docked[0].equals(at("Files")) && fDesk.isClientSelected("Files")
                && find(DTSingleClientFrame.class, f -> true) == null);
        click("Minimize Files"); // selected, so it shows unfurled from its button on the left edge
        waitFor(() -> fDesk.isClientMinimized("Files") && fDesk.isClientUnfurled("Files")
                && find(DTEdgeButton.class, b -> true) != null && at("Files") != null && at("Files").x > docked[0].x);
        click("Restore Files");
        waitFor(() -> !fDesk.isClientMinimized("Files") && find(DTEdgeButton.class, b -> true) == null && docked[0].equals(at("Files")));
        click("Maximize Files");
        // Maximized, Files is wider than twice its docked width, and Notes is hidden.
        waitFor(() -> fDesk.isClientMaximized("Files") && at("Files").width > 2 * docked[0].width && at("Notes") == null);
        click("Restore Files");
        waitFor(() -> !fDesk.isClientMaximized("Files") && docked[0].equals(at("Files")) && at("Notes") != null);
        click("Close Files");
        // The order must be exactly undocked, docked, closed; a missed or repeated event fails the
        // comparison.
        waitFor(() -> !fDesk.isClientShowing("Files") && events.equals(Arrays.asList("undocked", "docked", "closed")));
    }

    @Test public void windowMenuListsTheShowingClientsAndSelectsOne() throws Exception {
        // With both tools closed, the Window menu should list the two documents only.
        edt(() -> { fDesk.closeClient("Files"); fDesk.closeClient("Notes"); });
        waitFor(() -> !fDesk.isClientShowing("Files") && !fDesk.isClientShowing("Notes"));
        // doClick on the menu opens its popup, so its items can be read.
        edt(() -> find(DTWindowMenu.class, m -> true).doClick());
        assertTrue(on(() -> { // the documents only, with no separator left after them
            Component[] items = find(DTWindowMenu.class, m -> true).getMenuComponents();
            return items.length == 2 && items[1] instanceof AbstractButton;
        }));
        click("readme.txt");
        waitFor(() -> fDesk.isClientSelected("readme.txt"));
    }

    @Test public void documentsAreShownMaximizedTiledAndFloating() throws Exception {
        assertTrue(on(() -> fDesk.getDocumentArrangement("Editor") == Desktop.MAXIMIZED && at("readme.txt") == null));
        click("Split Left/Right");
        waitFor(() -> fDesk.getDocumentArrangement("Editor") == Desktop.TILED
                && at("readme.txt") != null && at("todo.txt").x < at("readme.txt").x);
        click("Maximize Documents");
        waitFor(() -> fDesk.getDocumentArrangement("Editor") == Desktop.MAXIMIZED && at("readme.txt") == null);
        // invokeLater, not edt: the modal dialog would block the event-thread call, and
        // invokeAndWait would then wait on the test thread until the dialog closed.
        SwingUtilities.invokeLater(() -> find(AbstractButton.class, b -> "Tile Documents".equals(b.getToolTipText())).doClick()); // modal
        waitFor(() -> spinner("RowSpinner") != null);
        // One column and two rows, so after tiling the documents stack vertically with readme.txt
        // on top.
        edt(() -> { spinner("ColumnSpinner").setValue(1); spinner("RowSpinner").setValue(2); });
        click("SelectAllButton");
        click("Tile Selected");
        waitFor(() -> fDesk.getDocumentArrangement("Editor") == Desktop.TILED
                && new Dimension(1, 2).equals(fDesk.getDocumentTiledDimension("Editor"))
                && at("readme.txt") != null && at("readme.txt").y < at("todo.txt").y);
        click("Float Documents");
        waitFor(() -> fDesk.getDocumentArrangement("Editor") == Desktop.FLOATING && at("readme.txt") != null);
        assertTrue(on(() -> { // both cascaded within the pane
            Component pane = find(DTFloatingPane.class, f -> true);
            // The pane's bounds are mapped into main-frame space the same way as in at, so
            // contains compares like with like.
            Rectangle r = SwingUtilities.convertRectangle(pane.getParent(), pane.getBounds(), fDesk.getMainFrame());
            return r.contains(at("readme.txt")) && r.contains(at("todo.txt"));
        }));
    }

    /** The screen point at the fraction (fx, fy) into the component. */
    static Point screen(Component c, double fx, double fy) {
        Point p = c.getLocationOnScreen();
        // The int cast truncates: for a 200-pixel-wide component, fx 0.3 gives 60 pixels right of
        // its left edge.
        p.translate((int) (c.getWidth() * fx), (int) (c.getHeight() * fy));
        return p;
    }

    DTTitleBar titleBar(String title) {
        // The title bar belongs to the internal frame that encloses the client.
        return ((DTInternalFrame) SwingUtilities.getAncestorOfClass(DTInternalFrame.class, fDesk.getClient(title))).getTitleBar();
    }

    @Test public void clientIsMovedByDraggingItsTitleBarAndWithKeys() throws Exception {
        Robot robot = new Robot();
        Point[] p = new Point[2];
        // Grab Notes' title bar 30% across and halfway down, and drop near the bottom of Files,
        // 90% down its height.
        edt(() -> { p[0] = screen(titleBar("Notes"), 0.3, 0.5); p[1] = screen(fDesk.getClient("Files"), 0.5, 0.9); });
        robot.mouseMove(p[0].x, p[0].y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Ten steps 20 ms apart along a straight line; for a move from (100, 50) to (300, 450),
        // step 5 is at (200, 250).
        for (int i = 1; i <= 10; i++, robot.delay(20))
            robot.mouseMove(p[0].x + (p[1].x - p[0].x) * i / 10, p[0].y + (p[1].y - p[0].y) * i / 10);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitFor(() -> at("Notes").x == at("Files").x && at("Notes").y > at("Files").y); // docked below Files
        edt(() -> find(DTDesktopMenu.class, m -> true).doClick()); // Notes, selected by the drag, keeps its items
        // The main frame must be active so the robot's key presses reach it.
        waitFor(() -> fDesk.getMainFrame().isActive());
        click("Move Notes");
        edt(() -> { p[0] = screen(titleBar("Notes"), 0.5, 0.5); p[1] = screen(fDesk.getClient("todo.txt"), 0.5, 0.9); });
        // n right presses, then m down presses, then one Enter when i equals n + m. For dx 130 and
        // dy 205, n is 13 and m is 20: i from 0 to 12 sends right, 13 to 32 sends down, and 33
        // sends Enter.
        for (int i = 0, n = (p[1].x - p[0].x) / 10, m = (p[1].y - p[0].y) / 10; i <= n + m; i++) {
            int key = (i < n) ? KeyEvent.VK_RIGHT : (i < n + m) ? KeyEvent.VK_DOWN : KeyEvent.VK_ENTER;
            robot.keyPress(key);
            robot.keyRelease(key);
        }
        waitFor(() -> fDesk.isClientDocked("Notes") && at("Notes").x == at("todo.txt").x && at("Notes").y > at("todo.txt").y);
    }
}
