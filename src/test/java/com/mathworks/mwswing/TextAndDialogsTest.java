/*
 * Tests text fields, editor panes, validation, undo, dialogs, choosers, modality, the clipboard
 * and transparent dialogs. The helpers handle threading. onEdt runs a block on the event thread
 * and passes its checked exception back to the test thread. later posts work without waiting,
 * which modal dialogs need. await polls the open windows until a showing component of a type
 * appears, and click presses buttons by label. Tests that open modal dialogs start them with later
 * and then drive them from the test thread through await and click.
 */
package com.mathworks.mwswing;

import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.action.AbstractRedoAction;
import com.mathworks.mwswing.action.AbstractUndoAction;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.datatransfer.RTFStringUtils;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.mwswing.dialog.MJGotoDialog;
import com.mathworks.mwswing.modality.ModalManagerImpl;
import com.mathworks.mwswing.text.LinedStyledDocument;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.mwswing.text.TextDragRecognizer;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.mwswing.validation.ValidatableFileText;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validity;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextAndDialogsTest {
    /**
     * Gives each test a fresh folder that JUnit deletes after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Unlike Runnable, a Body may throw checked exceptions such as BadLocationException.
     */
    interface Body { void run() throws Exception; }

    static void onEdt(Body b) throws Exception {
        Exception[] fail = new Exception[1];
        // The exception is caught on the event thread and rethrown on the test thread. Assertion
        // errors are not Exceptions, so they still reach the test through invokeAndWait's
        // wrapping.
        SwingUtilities.invokeAndWait(() -> { try { b.run(); } catch (Exception e) { fail[0] = e; } });
        if (fail[0] != null) throw fail[0];
    }

    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /**
     * Tries up to 100 times and sleeps 50 ms after each miss. If nothing appears it returns null,
     * because casting null succeeds.
     */
    static <T> T await(Class<T> type) throws Exception {
        Object[] hit = new Object[1];
        for (int i = 0; i < 100 && hit[0] == null; i++, Thread.sleep(50))
            onEdt(() -> { for (Window w : Window.getWindows()) if (hit[0] == null) hit[0] = find(w, type); });
        return type.cast(hit[0]);
    }

    static <T> T find(Component c, Class<T> type) {
        // Only showing components match, so hidden or disposed leftovers are skipped.
        if (type.isInstance(c) && c.isShowing()) return type.cast(c);
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) { T t = find(k, type); if (t != null) return t; }
        return null;
    }

    static void click(Class<? extends Component> in, String text) throws Exception {
        Component root = await(in);
        onEdt(() -> click(root, text));
    }

    static void click(Component c, String text) {
        // Clicks every button in the tree whose label equals text, not just the first one.
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
        else if (c instanceof Container) for (Component k : ((Container) c).getComponents()) click(k, text);
    }

    static void focus(Component c) {
        // Calls the focus listeners directly instead of asking for real focus, so the test does
        // not depend on the window gaining OS focus.
        for (FocusListener l : c.getFocusListeners()) l.focusGained(new FocusEvent(c, FocusEvent.FOCUS_GAINED));
    }

    static void press(JComponent c, int key) {
        // Runs the action that the component's WHEN_FOCUSED map binds to the key with no
        // modifiers. It throws a NullPointerException if nothing is bound.
        c.getActionMap().get(c.getInputMap().get(KeyStroke.getKeyStroke(key, 0))).actionPerformed(new ActionEvent(c, 0, null));
    }

    static MouseEvent mouse(Component c, int id, int x, int y, int button) {
        // The down-mask follows the button. The popup-trigger flag is true only for button 3, so a
        // button-3 press can open context menus. The event is returned so callers can check
        // whether it was consumed.
        MouseEvent e = new MouseEvent(c, id, 0, button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK, x, y, 1, button == MouseEvent.BUTTON3, button);
        c.dispatchEvent(e);
        return e;
    }

    static <T> T poll(BlockingQueue<T> q) throws InterruptedException {
        // Waits up to five seconds and returns null on timeout, so an event that never arrives
        // fails the following assertEquals.
        return q.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void textFieldsSelectAllOnKeyboardFocusAndShowTheTextMenu() throws Exception {
        JFrame f = new JFrame();
        JTextField[] fields = {new MJTextField("hello"), new MJFormattedTextField("world")};
        onEdt(() -> {
            f.setLayout(new FlowLayout());
            // select(0, 0) clears any selection first, so the later check shows that gaining focus
            // selected the whole text.
            for (JTextField t : fields) { f.add(t); t.select(0, 0); focus(t); }
            f.pack();
            f.setVisible(true);
        });
        onEdt(() -> {
            for (JTextField t : fields) {
                assertEquals(t.getText(), t.getSelectedText());
                // A right-button press at (2, 2) is expected to open the shared text context menu,
                // which is then hidden before the next field is tested.
                mouse(t, MOUSE_PRESSED, 2, 2, 3);
                JPopupMenu menu = TextContextMenu.getSharedInstance();
                assertTrue(menu.isVisible());
                menu.setVisible(false);
            }
            f.dispose();
        });
    }

    @Test
    public void editorPaneActivatesLinksByKeyAndDragsItsSelection() throws Exception {
        onEdt(() -> {
            MJEditorPane p = new MJEditorPane("text/html", "<html><body>go <a href='http://a.b/x'>here</a> now</body></html>");
            p.setEditable(false);
            p.setSize(400, 100);
            // The handler is attached to the pane. Tab and Enter then move to the single link and
            // fire it, with the pane as the event source.
            new JEditorPaneHyperlinkHandler(p);
            List<HyperlinkEvent> links = new ArrayList<>();
            p.addHyperlinkListener(links::add);
            focus(p);
            // The caret starts at offset 0, so one Tab reaches the first and only link.
            p.select(0, 0);
            press(p, KeyEvent.VK_TAB);
            press(p, KeyEvent.VK_ENTER);
            assertEquals("http://a.b/x", links.get(0).getURL().toString());
            assertSame(p, links.get(0).getSource());

            List<Integer> drags = new ArrayList<>();
            p.select(2, 6);
            new TextDragRecognizer(DragSource.getDefaultDragSource(), p, DnDConstants.ACTION_COPY_OR_MOVE,
                    e -> drags.add(e.getDragAction()), (MouseListener) p.getCaret(), (MouseMotionListener) p.getCaret());
            // The press uses the on-screen rectangle of offset 4, two pixels below its top, so it
            // lands inside the selection 2..6.
            Rectangle r = p.modelToView2D(4).getBounds();
            // Pressing inside the selection is expected to keep it, so the selection start stays
            // at 2 instead of the caret moving.
            mouse(p, MOUSE_PRESSED, r.x, r.y + 2, 1);
            assertEquals(2, p.getSelectionStart());
            // Dragging 30 pixels with no modifier starts a drag, reported with a MOVE action.
            mouse(p, MOUSE_DRAGGED, r.x + 30, r.y + 2, 1);
            assertEquals(Arrays.asList(DnDConstants.ACTION_MOVE), drags);
        });
    }

    @Test
    public void formattedFieldKeepsTypedBlanksInPlace() throws Exception {
        onEdt(() -> {
            MJFormattedTextField t = new MJFormattedTextField();
            for (char c : "a b".toCharArray())
                t.processKeyEvent(new KeyEvent(t, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            assertEquals("a b", t.getText());
        });
    }

    @Test
    public void validatedFieldFollowsTypingAndBlankness() throws Exception {
        File file = tmp.newFile("v.txt");
        BlockingQueue<Validity> heard = new LinkedBlockingQueue<>();
        ValidatableTextField f = new ValidatableTextField(new ValidatableFileText(false, true, Validity.WARNING));
        f.addValidationListener((o, n) -> heard.add(n));
        // The path of an existing temporary file validates as VALID.
        onEdt(() -> f.getDocument().insertString(0, file.getPath(), null));
        assertEquals(Validity.VALID, poll(heard));
        // Appending "x" names a file that does not exist, so the field is expected to become
        // INVALID.
        onEdt(() -> f.getDocument().insertString(f.getText().length(), "x", null));
        assertEquals(Validity.INVALID, poll(heard));
        onEdt(() -> {
            // A folder path is also expected to be INVALID, and this is checked on the field
            // itself. Clearing the text then makes WARNING the next validity the listener hears.
            f.setText(tmp.getRoot().getPath());
            assertEquals(Validity.INVALID, f.getValidity());
            f.setText("");
        });
        assertEquals(Validity.WARNING, poll(heard));
    }

    @Test
    public void undoRedoFollowTheCleanMarker() throws Exception {
        onEdt(() -> {
            MUndoManager m = new MUndoManager();
            PlainDocument d = new PlainDocument();
            d.addUndoableEditListener(m);
            // The undo and redo actions only forward to the manager. The listener below keeps
            // their enabled states in step with it.
            AbstractUndoAction undo = new AbstractUndoAction() { public void actionPerformed(ActionEvent e) { m.undo(); } };
            AbstractRedoAction redo = new AbstractRedoAction() { public void actionPerformed(ActionEvent e) { m.redo(); } };
            List<Boolean> dirty = new ArrayList<>();
            m.addUndoManagerListener(new UndoManagerListener() {
                public void undoabilityChanged(boolean b) { undo.setEnabled(b); }
                public void redoabilityChanged(boolean b) { redo.setEnabled(b); }
                public void dirtyStateChanged(boolean b) { dirty.add(b); }
            });
            // Trace of dirty. Inserting a makes it true. The marker makes it false. Inserting b
            // makes it true. Undoing b returns to the marker, so false. Undoing a makes it true.
            // Redoing a makes it false again.
            d.insertString(0, "a", null);
            m.setCleanMarker();
            d.insertString(1, "b", null);
            undo.actionPerformed(null);
            assertFalse(m.isDirty());
            assertTrue(redo.isEnabled());
            undo.actionPerformed(null);
            assertEquals(0, d.getLength());
            assertFalse(undo.isEnabled());
            redo.actionPerformed(null);
            assertEquals(Arrays.asList(true, false, true, false, true, false), dirty);
        });
    }

    @Test
    public void linedDocumentKeepsLinesThroughInsertRemoveAndUndo() throws Exception {
        LinedStyledDocument d = new LinedStyledDocument();
        UndoManager um = new UndoManager();
        d.addUndoableEditListener(um);
        d.insertString(0, "one\ntwo\nthree", null);
        d.insertString(4, "x\ny\n", null);
        assertEquals(5, d.getLineCount());
        assertEquals(3, d.lineFromOffset(9));
        assertEquals(4, d.lineFromOffset(100));
        d.remove(2, 5);
        assertEquals("two", d.getLineText(1));
        assertEquals(3, d.getLineCount());
        um.undo();
        um.undo();
        assertEquals("two", d.getLineText(3));
        assertEquals(5, d.getLineEnd(1));
        um.redo();
        um.redo();
        assertEquals("three", d.getLineText(2));
    }

    @Test
    public void gotoDialogReturnsTheLineAndRefusesBadEntries() throws Exception {
        JFrame f = new JFrame();
        BlockingQueue<Integer> line = new LinkedBlockingQueue<>();
        // The dialog is built with later because getLineNumber returns only once the modal dialog
        // closes. The answer is handed back through the queue.
        later(() -> line.add(new MJGotoDialog(f, 7).getLineNumber()));
        JTextField t = find(await(MJGotoDialog.class), JTextField.class);
        onEdt(() -> t.setText("12a"));
        // The action event is posted with later because the invalid entry "12a" opens a modal
        // error box that would block.
        later(t::postActionEvent);
        assertEquals(MJUtilities.intlString("labelError1"), await(JOptionPane.class).getMessage());
        // Dismissing the error box leaves the goto dialog open for another entry.
        click(JOptionPane.class, UIManager.getString("OptionPane.okButtonText"));
        assertTrue(t.isShowing());
        onEdt(() -> t.setText("42"));
        click(MJGotoDialog.class, MJUtilities.intlString("labelOK"));
        assertEquals(42, (int) poll(line));
    }

    @Test
    public void choosersPickAFolderAndOpenAndSaveFilteredFilesAskingBeforeOverwrite() throws Exception {
        File dir = tmp.newFolder("d");
        File m = new File(dir, "a.m");
        m.createNewFile();
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        // The chosen folder's path comes back as the action command of the callback event.
        later(() -> MJFolderChooser.browseForFolder(null, "t", e -> got.add(e.getActionCommand()), tmp.getRoot()));
        MJFileChooser fc = await(MJFileChooser.class);
        onEdt(() -> { fc.setSelectedFile(dir); fc.approveSelection(); });
        assertEquals(dir.getAbsolutePath(), poll(got));

        MJFileChooserPerPlatform pp = new MJFileChooserPerPlatform(dir);
        pp.addChoosableFileFilter(FileExtensionFilterUtils.getCodeGenFileFilter());
        pp.addChoosableFileFilter(FileExtensionFilterUtils.getMatlabFileFilter());
        // Each state change of the chooser is queued, so the open and save results can be polled
        // in order.
        pp.addChangeListener(e -> got.add(pp.getState()));
        later(() -> pp.showOpenDialog(null));
        MJFileChooser open = await(MJFileChooser.class);
        onEdt(() -> {
            assertTrue(open.getFileFilter().accept(new File("x.vhd")));
            // Index 2 is expected to be the MATLAB filter, which the assertSame below confirms. It
            // accepts a.m but not b.txt.
            open.setFileFilter(open.getChoosableFileFilters()[2]);
            assertTrue(open.getFileFilter().accept(m));
            assertFalse(open.getFileFilter().accept(new File("b.txt")));
            open.setSelectedFile(m);
            open.approveSelection();
        });
        assertEquals(JFileChooser.APPROVE_OPTION, poll(got));
        assertEquals(m, pp.getSelectedFile());
        assertSame(FileExtensionFilterUtils.getMatlabFileFilter(), pp.getFileFilter());

        later(() -> pp.showSaveDialog(null));
        MJFileChooser save = await(MJFileChooser.class);
        // Picking an existing file for saving asks whether to overwrite, with the file's path at
        // the start of the message. No keeps the chooser open for another try, and Yes completes
        // the save.
        for (String answer : new String[] {MJOptionPane.NO_STRING, MJOptionPane.YES_STRING}) {
            // Approving is posted with later because it opens the modal overwrite question.
            later(() -> { save.setSelectedFile(m); save.approveSelection(); });
            assertTrue(((String) await(JOptionPane.class).getMessage()).startsWith(m.getAbsolutePath()));
            click(JOptionPane.class, answer);
        }
        assertEquals(JFileChooser.APPROVE_OPTION, poll(got));
    }

    @Test
    public void modalFrameBlocksTheOthersUntilItCloses() throws Exception {
        onEdt(() -> {
            MJFrame a = new MJFrame("a");
            MJFrame b = new MJFrame("b");
            a.setVisible(true);
            b.setVisible(true);
            // Making b modal disables a. Presses on a and on its content are consumed, while
            // presses on b pass through.
            b.setModal(true);
            assertFalse(a.isEnabled());
            assertFalse(ModalManagerImpl.getInstance().isAcceptingInput(a));
            assertTrue(mouse(a.getContentPane(), MOUSE_PRESSED, 1, 1, 1).isConsumed());
            assertTrue(mouse(a, MOUSE_PRESSED, 1, 1, 1).isConsumed());
            assertFalse(mouse(b, MOUSE_PRESSED, 1, 1, 1).isConsumed());
            // Disposing b ends its modality, and a accepts input again.
            b.dispose();
            assertTrue(a.isEnabled());
            assertFalse(mouse(a.getContentPane(), MOUSE_PRESSED, 1, 1, 1).isConsumed());
            a.dispose();
        });
    }

    @Test
    public void textIsCopiedAndPastedAndThePasteActionFollowsTheClipboard() throws Exception {
        onEdt(() -> {
            JTextField target = new JTextField();
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            AbstractPasteAction paste = new AbstractPasteAction(true) {
                public void actionPerformed(ActionEvent e) { target.replaceSelection(TransferableText.getString(cb.getContents(null))); }
            };
            cb.setContents(new TransferableText("hi {x}"), null);
            paste.actionPerformed(null);
            assertEquals("hi {x}", target.getText());
            // A null flavor list disables paste. A list that includes stringFlavor enables it
            // again, even when it does not come first.
            paste.clipboardContentTypeChanged(null);
            assertFalse(paste.isEnabled());
            paste.clipboardContentTypeChanged(new DataFlavor[] {DataFlavor.imageFlavor, DataFlavor.stringFlavor});
            assertTrue(paste.isEnabled());

            // The null entry is skipped. The combined transferable gives the text from the
            // plain-text part and an RTF stream from the RTF part.
            Transferable both = MJTransferable.getCombinedTransferable(new Transferable[] {
                    RTFStringUtils.getTransferable("{\\rtf1 x}"), null, new TransferableText("x")});
            assertEquals("x", TransferableText.getString(both));
            assertTrue(both.getTransferData(MJDataFlavor.RTF_FLAVOR) instanceof InputStream);
        });
    }

    @Test
    public void transparentDialogGoesWhenItsOwnerMoves() throws Exception {
        MJFrame owner = new MJFrame("o");
        JDialog d = TransparentWindowFactory.createTransparentDialog(owner, true);
        onEdt(() -> {
            owner.setVisible(true);
            assertTrue(d.isUndecorated());
            d.setSize(50, 50);
            d.setVisible(true);
            owner.setLocation(60, 60);
        });
        // Polls up to 50 times at 100 ms intervals for the dialog to be disposed after its owner
        // moves.
        for (int i = 0; i < 50 && d.isDisplayable(); i++) Thread.sleep(100);
        assertFalse(d.isDisplayable());
        onEdt(owner::dispose);
    }
}
