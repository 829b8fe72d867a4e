/*
 * Tests key bindings. The tests load actions and contexts from XML, read bindings per context and
 * action, and push them into actions and input maps. They also check that listeners are told when
 * the current set changes, build custom sets, dispatch multi-stroke sequences, and refuse bad
 * data. load fixes a common start: resources read from this class's package with Windows as the
 * current set. Most tests build their own manager from it. The stroke dispatcher and the older
 * registry are shared instances, so those tests undo what they add.
 */
package com.mathworks.mwswing.binding;

import static java.awt.event.KeyEvent.CHAR_UNDEFINED;
import static java.awt.event.KeyEvent.KEY_PRESSED;
import static java.awt.event.KeyEvent.VK_C;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_F;
import static java.awt.event.KeyEvent.VK_G;
import static java.awt.event.KeyEvent.VK_K;
import static java.awt.event.KeyEvent.VK_O;
import static java.awt.event.KeyEvent.VK_P;
import static java.awt.event.KeyEvent.VK_Q;
import static java.awt.event.KeyEvent.VK_R;
import static java.awt.event.KeyEvent.VK_S;
import static java.awt.event.KeyEvent.VK_W;
import static java.awt.event.KeyEvent.VK_X;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.WrapperAction;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.text.MTextAction;
import com.mathworks.mwswing.text.TextContextMenu;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class KeyBindingTest {
    /**
     * Builds Ctrl plus the key code as a pressed key stroke.
     */
    static KeyStroke ctrl(int code) { return KeyStroke.getKeyStroke(code, InputEvent.CTRL_MASK); }
    static final KeyStroke CTRL_C = ctrl(VK_C), ALT_W = KeyStroke.getKeyStroke(VK_W, InputEvent.ALT_MASK);
    /**
     * A two-stroke sequence, Ctrl+X followed by Ctrl+S, used for the save action.
     */
    static final KeyStrokeList SEQ = new KeyStrokeList(ctrl(VK_X), ctrl(VK_S));

    /**
     * Wraps one stroke in the list-of-sequences form that getKeyBindings returns.
     */
    static List<KeyStrokeList> one(KeyStroke s) { return Arrays.asList(new KeyStrokeList(s)); }
    static InputStream res(String name) { return KeyBindingTest.class.getResourceAsStream(name); }
    /**
     * The XML here is ASCII, so the platform's default charset cannot change its bytes.
     */
    static InputStream text(String xml) { return new ByteArrayInputStream(xml.getBytes()); }

    static KeyBindingManager load() throws Exception {
        KeyBindingManager m = new KeyBindingManager();
        m.parseAndRegisterActions(res("Actions.xml"));
        m.parseAndRegisterContexts(res("Context.xml"));
        // Makes Windows current, so accelerators and maps filled later follow that set.
        m.setCurrentKeyBindingSet("Windows");
        return m;
    }

    /**
     * A do-nothing action whose only use is to receive names, mnemonics and accelerators.
     */
    static class Act extends MJAbstractAction {
        Act(String name) { super(name); }
        public void actionPerformed(ActionEvent e) { }
    }

    @Test public void loadsActionsAndContextsAndLooksUpBindings() throws Exception {
        KeyBindingManager m = load();
        Context edit = m.getContext("Edit");
        KeyBindingSet set = m.getCurrentKeyBindingSet();
        assertEquals(one(CTRL_C), set.getKeyBindings(edit, m.getActionData("copy")));
        assertEquals(Arrays.asList(SEQ), set.getKeyBindings(edit, m.getActionData("save")));
        assertEquals(one(ctrl(VK_F)), set.getKeyBindings(edit, m.getActionData("find")));
    }

    @Test public void bindsActionAcceleratorLiveAndClearsIt() throws Exception {
        KeyBindingManager m = load();
        Act a = new Act("x");
        // Binding copy replaces the name "x" with "Copy" and sets mnemonic C and the accelerator
        // Ctrl+C. The MTextAction instead gets the action id and the full two-stroke sequence.
        m.addKeyBindingAndActionInfo("Edit", "copy", a);
        assertEquals("Copy", a.getName());
        assertEquals(Integer.valueOf('C'), a.getValue(Action.MNEMONIC_KEY));
        assertEquals(CTRL_C, a.getAccelerator());
        MTextAction t = new MTextAction("x") { public void actionPerformed(ActionEvent e) { } };
        m.addKeyBindingAndActionInfo("Edit", "save", t);
        assertEquals("save", t.getActionID());
        assertArrayEquals(SEQ.toKeyStrokeArray(), t.getAcceleratorSequence());
        // Switching sets updates the bound action at once, to Alt+W under Emacs. After
        // clearKeyBinding, switching back leaves the action with no accelerator.
        m.setCurrentKeyBindingSet("Emacs");
        assertEquals(ALT_W, a.getAccelerator());
        m.clearKeyBinding(a);
        m.setCurrentKeyBindingSet("Windows");
        assertNull(a.getAccelerator());
    }

    @Test public void fillsInputMapByActionAndTagAndClearsIt() throws Exception {
        KeyBindingManager m = load();
        ExtendedInputMap map = new ExtendedInputMap();
        // The Clip tag adds copy and save but not find. The save sequence is stored under the
        // whole stroke array.
        m.addKeyBindingsWithTag("Edit", "Clip", map);
        assertEquals("copy", map.get(CTRL_C));
        assertEquals("save", map.get(SEQ.toKeyStrokeArray()));
        assertNull(map.get(ctrl(VK_F)));
        m.addKeyBindings("Edit", "find", map);
        assertEquals("find", map.get(ctrl(VK_F)));
        m.clearKeyBindings("Edit", "copy", map);
        assertNull(map.get(CTRL_C));
        // Clearing everything empties the map, sequences included.
        m.clearAllKeyBindings(map);
        assertEquals(0, map.size());
        assertNull(map.get(SEQ.toKeyStrokeArray()));
    }

    @Test public void switchingSetsTellsListenersWhoseBindingsChange() throws Exception {
        KeyBindingManager m = load();
        final List<Object> told = new ArrayList<Object>();
        KeyBindingManagerListener l = new KeyBindingManagerListener() {
            public void keyBindingChanged(String a, String c, List<KeyStrokeList> o, List<KeyStrokeList> n) {
                told.add(Arrays.asList(a, o, n));
            }
        };
        m.addListener("copy", "Edit", l);
        m.addListener("save", "Edit", l);
        // Only calls from the switch below are counted.
        told.clear();
        m.setCurrentKeyBindingSet("Emacs");
        // Only copy's bindings differ between Windows and Emacs, so save's listener is not called.
        assertEquals(Arrays.asList(Arrays.asList("copy", one(CTRL_C), one(ALT_W))), told);
        m.removeListener("copy", "Edit", l);
        m.setCurrentKeyBindingSet("Windows");
        // With copy's listener removed, switching back adds nothing, and the count stays at 1.
        assertEquals(1, told.size());
    }

    @Test public void loadsAndBuildsCustomKeyBindingSets() throws Exception {
        KeyBindingManager m = load();
        m.parseAndRegisterCustomKeyBindingSet("mine", "My Keys", res("Custom.xml"));
        Context edit = m.getContext("Edit");
        ActionData copy = m.getActionData("copy"), save = m.getActionData("save");
        KeyBindingSet mine = m.getKeyBindingSet("mine");
        assertEquals(one(ctrl(VK_K)), mine.getKeyBindings(edit, copy));
        assertEquals(one(ctrl(VK_G)), mine.getKeyBindings(edit, m.getActionData("find")));
        CustomKeyBindingSet c = new CustomKeyBindingSet("code", mine, "Code", false);
        // A binding added to the derived set comes after the inherited sequence. Removing copy's
        // global Ctrl+K empties copy in this set and leaves the parent set mine unchanged.
        c.addCustomKeyBinding(edit, save, ctrl(VK_Q));
        c.removeGlobalBinding(new KeyStrokeList(ctrl(VK_K)), copy);
        m.addCustomKeyBindingSet(c);
        m.setCurrentKeyBindingSet("code");
        assertEquals(Arrays.asList(SEQ, new KeyStrokeList(ctrl(VK_Q))), c.getKeyBindings(edit, save));
        assertEquals(Collections.emptyList(), c.getKeyBindings(edit, copy));
        assertEquals(one(ctrl(VK_K)), mine.getKeyBindings(edit, copy));
        // Removing one inherited global binding keeps the others
        ActionData find = m.getActionData("find");
        // Under Emacs, find is taken to have Ctrl+R and Ctrl+S as global bindings. Removing Ctrl+R
        // leaves only Ctrl+S.
        CustomKeyBindingSet e = new CustomKeyBindingSet("e", m.getKeyBindingSet("Emacs"), "E", false);
        e.removeGlobalBinding(new KeyStrokeList(ctrl(VK_R)), find);
        assertEquals(one(ctrl(VK_S)), e.getActionGlobalKeyBindings(find));
    }

    static KeyEvent press(JComponent c, int code) {
        // Escape carries no modifier, and every other key is pressed with Ctrl held.
        return new KeyEvent(c, KEY_PRESSED, 0, code == VK_ESCAPE ? 0 : InputEvent.CTRL_DOWN_MASK, code, CHAR_UNDEFINED);
    }

    @Test public void dispatchesMultiStrokeSequences() throws Exception {
        KeyBindingManager m = load();
        JPanel p = new JPanel();
        MInputMap map = new MInputMap();
        m.addKeyBindings("Edit", "save", map);
        p.setInputMap(JComponent.WHEN_FOCUSED, map);
        final int[] fired = {0};
        p.getActionMap().put("save", new AbstractAction() {
            public void actionPerformed(ActionEvent e) { fired[0]++; }
        });
        final List<Object> told = new ArrayList<Object>();
        StrokeSequenceListener sl = new StrokeSequenceListener() {
            public void strokeAddedToSequence(KeyStroke s, int n) { told.add(n); }
            public void strokeSequenceEnded() { told.add("end"); }
        };
        // The dispatcher is a single shared instance, so the listener is removed in finally to
        // keep it from hearing later tests.
        KeySequenceDispatcher d = KeySequenceDispatcher.getInstance();
        d.addSequenceListener(sl);
        try {
            // Escape abandons a sequence without firing
            assertTrue(d.dispatchKeyEvent(press(p, VK_X)));
            assertTrue(d.dispatchKeyEvent(press(p, VK_ESCAPE)));
            assertEquals(0, fired[0]);
            assertTrue(d.dispatchKeyEvent(press(p, VK_X)));
            assertTrue(d.dispatchKeyEvent(press(p, VK_S)));
        } finally {
            d.removeSequenceListener(sl);
        }
        assertEquals(1, fired[0]);
        assertEquals(Arrays.asList(1, "end", 1, "end"), told);
    }

    @Test public void showsKeyStrokesAsText() {
        // The look and feel gives the delimiter
        assertTrue(KeyStrokeUtils.translateKeyStrokes(SEQ).matches("Ctrl.X, Ctrl.S"));
        // The ASCII form is fixed: upper-case names joined by "+" and sequences separated by ", ".
        assertEquals("CTRL+X, CTRL+S", KeyStrokeUtils.translateKeyStrokesToAscii(SEQ));
    }

    @Test public void readyMadeActionsAndTextContextMenu() throws Exception {
        AbstractCopyAction copy = new AbstractCopyAction() { public void actionPerformed(ActionEvent e) { } };
        // The child takes Copy's name. Its accelerator can be cleared on its own, and it follows
        // Copy's enabled state, as does the wrapper around it.
        ChildAction child = new ChildAction(copy);
        assertEquals("Copy", child.getName());
        child.setAccelerator(null);
        assertNull(child.getAccelerator());
        WrapperAction w = new WrapperAction(child);
        copy.setEnabled(true);
        assertTrue(child.isEnabled() && w.isEnabled());
        // setWrapperDisable turns the wrapper off even though the action it wraps is enabled.
        w.setWrapperDisable(true);
        assertFalse(w.isEnabled());

        // Swing and the clipboard are used on the event thread only
        SwingUtilities.invokeAndWait(() -> {
            JFrame f = new JFrame();
            JTextField t = new JTextField("abc");
            f.add(t);
            f.pack();
            f.setVisible(true);
            // A read-only field with characters 0..2 selected enables copy but not cut.
            t.setEditable(false);
            t.select(0, 2);
            TextContextMenu menu = TextContextMenu.getSharedInstance();
            menu.show(t, 0, 0);
            // Cut needs an editable field, copy only a selection
            assertFalse(menu.getComponent(0).isEnabled());
            assertTrue(menu.getComponent(1).isEnabled());
            menu.setVisible(false);
            f.dispose();
        });
    }

    @Test public void olderRegistryTellsOfChangesAndReadsAndWritesBindings() throws Exception {
        KeyStroke ctrlO = ctrl(VK_O), ctrlP = ctrl(VK_P);
        Act a = new Act("&Open");
        a.putValue(Action.ACTION_COMMAND_KEY, "legacy-open");
        a.putValue(MJAbstractAction.ACTION_CONTEXT_KEY, "Ctx");
        a.setAccelerator(ctrlO);
        // The action and the input map are both registered under the context Ctx. Loading the new
        // collection should move both from Ctrl+O to Ctrl+P.
        a.registerAccelerator();
        MInputMap map = new MInputMap();
        map.put(ctrlO, "legacy-open");
        map.registerBindings("Ctx", false);
        KeyBindingRegistry.getInstance().setKeyBindings(new KeyBindingCollection(text(
            "<Bindings><Binding><Action>legacy-open</Action><Context>Ctx</Context><Stroke code='VK_P' ctrl='on'/></Binding></Bindings>")));
        assertEquals(ctrlP, a.getAccelerator());
        assertEquals("legacy-open", map.get(ctrlP));
        assertNull(map.get(ctrlO));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The registry's bindings are written out and read back, and the rebinding is expected to
        // survive the round trip.
        KeyBindingRegistry.getInstance().getKeyBindings().write(out);
        List<Object> back = new ArrayList<Object>();
        for (KeyBinding b : new KeyBindingCollection(new ByteArrayInputStream(out.toByteArray())).getAll()) {
            back.add(Arrays.asList(b.fActionKey, b.fContext, b.fStrokeList));
        }
        assertTrue(back.contains(Arrays.asList("legacy-open", "Ctx", Arrays.asList(ctrlP))));
    }

    @Test public void badDataAndUnknownIdsAreRefused() throws Exception {
        KeyBindingManager m = load();
        String[] bad = {"<Action/>", "<Actions resbundle='com/mathworks/mwswing/binding/Res.properties'><Action id='nolabel'/></Actions>",
            "<CustomKeySet derivedfrom='Windows'><Context id='Edit'><Action id='find' follows='Edit'/></Context></CustomKeySet>"};
        // Each bad input must fail with its matching read state. The first two are action files
        // and the third is a custom set whose action uses an unknown attribute.
        String[] states = {"READ_UNKNOWN", "READ_RESOURCE_ERROR", "READ_UNKNOWN"};
        for (int i = 0; i < bad.length; i++) {
            try {
                if (i < 2) m.parseAndRegisterActions(text(bad[i]));
                else m.parseAndRegisterCustomKeyBindingSet("bad", "Bad", text(bad[i]));
                fail(bad[i]);
            } catch (Serializer.ReadWriteException e) {
                assertEquals(states[i], e.getState().name());
            }
        }
        try {
            // The failed custom set was never registered, so selecting it throws and Windows stays
            // current.
            m.setCurrentKeyBindingSet("bad");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Windows", m.getCurrentKeyBindingSet().getID());
        }
    }
}
