package com.mathworks.mwswing;

import java.awt.AWTKeyStroke;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * This class implements support for navigating between the hyperlinks in a
 * JEditorPane (i.e. between the &lt;a&gt; tags within an HTML document). You just add
 * this class to your JEditorPane.
 * <br>This class only supports focusable, non-editable JEditorPane with an HTMLEditorKit.
 */

public final class JEditorPaneHyperlinkHandler {
    /**
     * Set by the key dispatcher when a traversal key is about to move focus into the pane. It is
     * read in focusGained and cleared on every focusLost. fNavigationKs is always set together
     * with FORWARD or BACKWARD.
     */
    private FocusState fFocusState = FocusState.IGNORE;
    private KeyStroke fNavigationKs = null;
    private final JEditorPane fComp;
    /**
     * True while a link action moves the selection, so the caret listener does not collapse the
     * highlight that action creates.
     */
    private boolean fNavigating = false;
    private KeyboardFocusManager fFocusManager;
    private KeyEventDispatcher fDispatcher = null;
    private ArrayList<KeyStroke> fKeyStrokes;
    private HierarchyListener fHierarchyListener;
    private CaretListener fCaretListener;
    private FocusListener fFocusListener;

    private enum FocusState {
        FORWARD, BACKWARD, IGNORE
    }

    /**
     * Add hyperlink navigation capability to a JEditorPane
     *
     * @param comp the JEditorPane which will support hyperlink navigation
     */
    public JEditorPaneHyperlinkHandler(JEditorPane comp) {
        fComp = comp;
        fFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Class navigateLinkActionClass;
        Constructor constructor;
        Object nextLinkAction;
        Object previousLinkAction;

        if (fComp == null) {
            throw new IllegalArgumentException("comp cannot be null");
        }

        if (fComp.isEditable()) {
            throw new IllegalArgumentException("JEditorPaneHyperlinkHandler does not support editable JEditorPanes");
        }

        if (!(fComp.getEditorKit() instanceof HTMLEditorKit)) {
            throw new IllegalArgumentException("JEditorPaneHyperlinkHandler only supports JEditorPanes with an HTMLEditorKit");
        }

        if (!fComp.isFocusable()) {
            throw new IllegalArgumentException("JEditorPaneHyperlinkHandler only supports focusable JEditorPanes");
        }

        //instantiation of the non-standard JEditorPane actions (next link, previous link) using reflection

        try {
            // Any failure here, such as the class being absent or not accessible, is caught below.
            // The constructor then returns before any key binding or listener is added.
            navigateLinkActionClass = Class.forName("javax.swing.text.html.HTMLEditorKit$NavigateLinkAction");
            constructor = navigateLinkActionClass.getConstructor(String.class);
            constructor.setAccessible(true);

            nextLinkAction = constructor.newInstance("next-link-action");
            fComp.getActionMap().put("next-link-action", (Action) nextLinkAction);

            previousLinkAction = constructor.newInstance("previous-link-action");
            fComp.getActionMap().put("previous-link-action", (Action) previousLinkAction);

        } catch (Exception e) {
            //JEditorPaneHyperlinkHandler will rely on the default navigation link handling in this case
            return;
        }

        // The pane must belong to the enclosing focus cycle. The dispatcher and the navigate
        // methods ask that cycle's policy which component comes before or after it.
        fComp.setFocusCycleRoot(false);
        final Set forwardTraversalKeys = fFocusManager.getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        final Set backwardTraversalKeys = fFocusManager.getDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
        fKeyStrokes = new ArrayList<KeyStroke>();


        //register a KeyStroke for each key used for forward traversal on this Component, this is needed to block these default behavior
        for (final Object keyStroke : forwardTraversalKeys) {
            final KeyStroke ks = KeyStroke.getKeyStroke(((AWTKeyStroke) keyStroke).getKeyCode(), ((AWTKeyStroke) keyStroke).getModifiers());
            fComp.getInputMap().put(ks, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    navigateToNextLink(ks, e);
                }
            });

            // Kept so the binding can be removed once the pane stops being displayable.
            fKeyStrokes.add(ks);
        }

        //register a KeyStroke for each key used for backward traversal on this Component, this is needed to block these default behavior
        for (final Object keyStroke : backwardTraversalKeys) {
            final KeyStroke ks = KeyStroke.getKeyStroke(((AWTKeyStroke) keyStroke).getKeyCode(), ((AWTKeyStroke) keyStroke).getModifiers());
            fComp.getInputMap().put(ks, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    navigateToPreviousLink(ks, e);
                }
            });

            fKeyStrokes.add(ks);
        }

        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        fComp.getInputMap().put(enter, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                activateHyperlink(e);
            }
        });
        fKeyStrokes.add(enter);

        //prevents that more than one highlight appears at the same time

        fCaretListener = new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                // Only selection changes made outside link navigation reset highlights.
                if (!fNavigating) {
                    resetHighlights(e);
                }
            }
        };
        fComp.addCaretListener(fCaretListener);

        //this component will dispatch the keys events used for focus traversal at the same time other components in the KeyboardFocusManager context also will receive them
        if (fComp.isShowing()) {
            // Installed only while showing. The hierarchy listener installs or removes it as
            // showing status changes later.
            installKeyEventDispatcher(forwardTraversalKeys, backwardTraversalKeys);
        }

        //sets the navigation state when this component receives the focus
        fFocusListener = new FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent e) {
                // While the pane has focus, traversal keys reach it as key events instead of
                // moving focus. They are re-enabled only just before a navigate method
                // re-dispatches the key to leave the pane.
                fComp.setFocusTraversalKeysEnabled(false);
                //this allows the user to return to this component focusing the first hyperlink
                if (fFocusState.equals(FocusState.FORWARD)) {
                    navigateToFirstLink(fNavigationKs, null);
                } //this allows the user to return to this component focusing the last hyperlink
                else if (fFocusState.equals(FocusState.BACKWARD)) {
                    navigateToLastLink(fNavigationKs, null);
                }
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                // Clearing the state on every loss means focus gained later by other means, such
                // as a mouse click, does not jump to a link.
                fFocusState = FocusState.IGNORE;
                fNavigationKs = null;
                //don't reset the highlights on temporary focus loss
                if (!e.isTemporary()) {
                    resetHighlights(null);
                }
            }
        };
        fComp.addFocusListener(fFocusListener);


        //this component removes and restores the key event dispatcher in case it lose the showing status, when this component loses the displayability status, will be necessary to create a new JEditorPaneHyperlinkHandler
        fHierarchyListener = new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // Installing and removing can repeat safely because both check fDispatcher.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                    if (fComp.isShowing()) {
                        installKeyEventDispatcher(forwardTraversalKeys, backwardTraversalKeys);
                    } else {
                        deinstallKeyEventDispatcher();
                    }
                }
                if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0 && !fComp.isDisplayable()) {
                    deinstallKeyEventDispatcher();
                    for (KeyStroke stroke : fKeyStrokes) {
                        fComp.getInputMap().remove(stroke);
                    }

                    fComp.removeCaretListener(fCaretListener);
                    fComp.removeFocusListener(fFocusListener);
                    // After this the handler no longer reacts to the pane.
                    fComp.removeHierarchyListener(fHierarchyListener);
                }
            }
        };
        fComp.addHierarchyListener(fHierarchyListener);
    }

    private void navigateToFirstLink(KeyStroke ks, ActionEvent e) {
        // With the caret at offset 0, the next-link action selects the first link in the document.
        fComp.select(0, 0);
        navigateToNextLink(ks, e);
    }

    private void installKeyEventDispatcher(final Set<AWTKeyStroke> forwardKeys, final Set<AWTKeyStroke> backwardKeys) {
        if (fDispatcher == null) {
            fDispatcher = new KeyEventDispatcher() {
                //inspect key pressed events ahead traversing focus among the components in the current focus cycle, if the focus is about to leave the hyperlink handling component then the event is stored in the variables fFocusState and fNavigationKs.
                public boolean dispatchKeyEvent(KeyEvent e) {
                    // This always returns false, so no event is consumed here. It only records the
                    // direction and key used to enter the pane.
                    if (e.getID() != KeyEvent.KEY_PRESSED) {
                        return false;
                    }
                    java.awt.Container focusCycleRoot = fFocusManager.getCurrentFocusCycleRoot();
                    java.awt.Component focusedComp = fFocusManager.getFocusOwner();
                    KeyStroke ks = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers());

                    // Both the pane and the current focus owner must have the current cycle root
                    // as their focus cycle root.
                    if (focusCycleRoot != null && focusedComp != null && fComp.isFocusCycleRoot(focusCycleRoot) && focusedComp.isFocusCycleRoot(focusCycleRoot)) {
                        FocusTraversalPolicy ftp = focusCycleRoot.getFocusTraversalPolicy();
                        if (ftp != null) {
                            // The pane is next after the focus owner and the key is a forward
                            // traversal key, so focus is entering the pane forward.
                            if (fComp.equals(ftp.getComponentAfter(focusCycleRoot, focusedComp))) {
                                if (forwardKeys.contains(ks)) {
                                    fFocusState = FocusState.FORWARD;
                                    fNavigationKs = ks;
                                    return false;
                                }
                            }
                            //the focusedComp is about to leave this component and move backwards to the current focus cycle
                            if (fComp.equals(ftp.getComponentBefore(focusCycleRoot, focusedComp))) {
                                if (backwardKeys.contains(ks)) {
                                    fFocusState = FocusState.BACKWARD;
                                    fNavigationKs = ks;
                                    return false;
                                }
                            }
                        }
                    }
                    return false;
                }
            };
            fFocusManager.addKeyEventDispatcher(fDispatcher);
        }
    }

    private void deinstallKeyEventDispatcher() {
        if (fDispatcher != null) {
            fFocusManager.removeKeyEventDispatcher(fDispatcher);
            fDispatcher = null;
        }
    }

    private void navigateToNextLink(KeyStroke ks, ActionEvent e) {
        resetHighlights(null);
        fNavigating = true;
        // If the selection is unchanged after the action, there was no further link.
        int oldStart = fComp.getSelectionStart();
        int oldEnd = fComp.getSelectionEnd();

        Action nextLinkAction = fComp.getActionMap().get("next-link-action");
        if (nextLinkAction != null) {
            nextLinkAction.actionPerformed(e);
        }

        fNavigating = false;

        //when last link is selected, the next link action actually do not move the selection
        if (oldStart == fComp.getSelectionStart() && oldEnd == fComp.getSelectionEnd()) {
            java.awt.Container focusCycleRoot = fFocusManager.getCurrentFocusCycleRoot();
            FocusTraversalPolicy ftp = focusCycleRoot.getFocusTraversalPolicy();
            // When the pane comes after itself in the cycle, navigation wraps to the first link
            // instead of leaving, and only if the document has any <a> element.
            if (ftp != null && fComp.equals(ftp.getComponentAfter(focusCycleRoot, fComp))) {
                if (((HTMLDocument) fComp.getDocument()).getIterator(HTML.Tag.A).isValid()) {
                    navigateToFirstLink(ks, e);
                }
            } else {
                // The caret is put at the end, traversal keys are enabled, and the same key is
                // re-dispatched so normal traversal moves focus out. ks must be non-null on this
                // path.
                int length = fComp.getDocument().getLength();
                fComp.select(length, length);
                //temporary enable the focus traversal to allow any component to receive the focus event
                fComp.setFocusTraversalKeysEnabled(true);
                fFocusManager.dispatchEvent(new KeyEvent(fComp, KeyEvent.KEY_PRESSED, new java.util.Date().getTime(), ks.getModifiers(), ks.getKeyCode(), ks.getKeyChar()));
            }
        }
    }

    private void navigateToLastLink(KeyStroke ks, ActionEvent e) {
        int length = fComp.getDocument().getLength();
        fComp.select(length, length);
        navigateToPreviousLink(ks, e);
    }

    private void navigateToPreviousLink(KeyStroke ks, ActionEvent e) {
        resetHighlights(null);
        fNavigating = true;

        int oldStart = fComp.getSelectionStart();
        int oldEnd = fComp.getSelectionEnd();

        HTMLDocument doc = (HTMLDocument) fComp.getDocument();
        boolean beforeFirstLink = false;

        HTMLDocument.Iterator i = doc.getIterator(HTML.Tag.A);
        if (i.isValid()) {
            // With the caret before the first link's start, the previous-link action is skipped.
            // The unchanged selection then leads to wrapping or leaving below.
            if (oldStart < i.getStartOffset()) {
                beforeFirstLink = true;
            }
        }

        Action previousLinkAction = fComp.getActionMap().get("previous-link-action");
        if (!beforeFirstLink && previousLinkAction != null) {
            previousLinkAction.actionPerformed(e);
        }

        fNavigating = false;

        //when first link is selected, the previous link action actually do not move the selection
        if (oldStart == fComp.getSelectionStart() && oldEnd == fComp.getSelectionEnd()) {
            java.awt.Container focusCycleRoot = fFocusManager.getCurrentFocusCycleRoot();
            FocusTraversalPolicy ftp = focusCycleRoot.getFocusTraversalPolicy();
            // Mirror of forward navigation: the pane before itself wraps to the last link.
            // Otherwise the caret goes to offset 0 and the key is re-dispatched to leave backward.
            if (ftp != null && fComp.equals(ftp.getComponentBefore(focusCycleRoot, fComp))) {
                if (doc.getIterator(HTML.Tag.A).isValid()) {
                    navigateToLastLink(ks, e);
                }
            } else {
                fComp.select(0, 0);
                fComp.setFocusTraversalKeysEnabled(true);
                fFocusManager.dispatchEvent(new KeyEvent(fComp, KeyEvent.KEY_PRESSED, new java.util.Date().getTime(), ks.getModifiers(), ks.getKeyCode(), ks.getKeyChar()));
            }
        }
    }

    private void activateHyperlink(ActionEvent e) {
        boolean quit = false;
        HTMLDocument doc = (HTMLDocument) fComp.getDocument();
        HTMLDocument.Iterator i = doc.getIterator(HTML.Tag.A);
        // A link is activated only when the selection starts exactly at an <a> element's start
        // offset. The first match ends the loop, even if it has no href.
        int pos = fComp.getSelectionStart();

        while (i.isValid() && !quit) {
            AttributeSet a = i.getAttributes();
            if (pos == i.getStartOffset()) {
                Object href;
                if ((href = a.getAttribute(HTML.Attribute.HREF)) != null) {
                    URL url = null;
                    String description = null;
                    try {
                        // An href that is not an absolute URL leaves url null and passes the raw
                        // href text as the description.
                        url = new URL(href.toString());
                    } catch (MalformedURLException ex) {
                        description = href.toString();
                    }
                    // The event source is the pane.
                    fComp.fireHyperlinkUpdate(new HyperlinkEvent(fComp, HyperlinkEvent.EventType.ACTIVATED, url, description));
                }
                quit = true;
            }
            i.next();
        }
    }

    private void resetHighlights(CaretEvent ce) {
        for (Highlighter.Highlight hlt : fComp.getHighlighter().getHighlights()) {
            try {
                //highlights touching both the caret dot and mark are kept, all others are collapsed
                if (ce == null || (hlt.getStartOffset() != ce.getDot() && hlt.getEndOffset() != ce.getDot()) || (hlt.getStartOffset() != ce.getMark() && hlt.getEndOffset() != ce.getMark())) {
                    // Highlights are collapsed to zero length at offset 1, not removed.
                    fComp.getHighlighter().changeHighlight(hlt, 1, 1);
                }
            } catch (BadLocationException ex) {
                //should never be reached
            }
        }
    }
}
