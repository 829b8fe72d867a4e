package com.mathworks.mwswing;

import com.jgoodies.looks.LookUtils;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ComponentInputMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang.ArrayUtils;

public class MJOptionPane extends JOptionPane
{
    /**
     * On the Mac these labels carry no mnemonic ampersand.
     */
    public static final String YES_STRING = getButtonString("dialog.MJOptionPane.Yes");
    public static final String NO_STRING = getButtonString("dialog.MJOptionPane.No");
    public static final String CANCEL_STRING = getButtonString("dialog.MJOptionPane.Cancel");
    public static final String SAVE_STRING = getButtonString("dialog.MJOptionPane.Save");
    public static final String DONT_SAVE_STRING = getButtonString("dialog.MJOptionPane.DontSave");

    public static final String DEFAULT_DIALOG_NAME = "MJOptionPaneDialog";

    /**
     * Created on the first hot key and shared by all later ones.
     */
    private InputMap fHotKeyInputMap;

    static {
        // Use the 32x32 dialog icons
        UIManager.put("OptionPane.informationIcon", DialogIcon.INFO_32x32.getIcon());
        UIManager.put("OptionPane.questionIcon", DialogIcon.QUESTION_32x32.getIcon());
        UIManager.put("OptionPane.warningIcon", DialogIcon.WARNING_32x32.getIcon());
        UIManager.put("OptionPane.errorIcon", DialogIcon.ERROR_32x32.getIcon());

        // Use the Japanese cancel text in Japanese
        if (LanguageUtils.isJapanese()) {
            UIManager.getDefaults().put("OptionPane.cancelButtonText", "\u30AD\u30E3\u30F3\u30BB\u30EB");
        }

        // Set the minimum button width in the Plastic look and feel (75 pixels at low resolution, else 100)
        if (PlafUtils.isPlasticLookAndFeel()) {
            UIManager.put("OptionPane.buttonMinimumWidth", LookUtils.IS_LOW_RESOLUTION ? 75 : 100);
        }

    }

    private static String getButtonString(final String key)
    {
        // On the Mac, strip the mnemonic ampersand
        String s = MJUtilities.intlString(key);
        if (PlatformInfo.isMacintosh()) {
            s = MJUtilities.exciseAmpersand(s);
        }
        return s;
    }

    public MJOptionPane()
    {
    }

    public MJOptionPane(final Object message)
    {
        super(message);
    }

    public MJOptionPane(final Object message, final int messageType)
    {
        // This constructor shows the default options.
        this(message, messageType, DEFAULT_OPTION);
    }

    public MJOptionPane(final Object message, final int messageType, final int optionType)
    {
        this(message, messageType, optionType, null);
    }

    public MJOptionPane(final Object message, final int messageType, final int optionType,
            final Icon icon)
    {
        this(message, messageType, optionType, icon, null);
    }

    public MJOptionPane(final Object message, final int messageType, final int optionType,
            final Icon icon, final Object [] options)
    {
        this(message, messageType, optionType, icon, options, null);
    }

    public MJOptionPane(final Object message, final int messageType, final int optionType,
            final Icon icon, final Object [] options, final Object initialValue)
    {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    public void updateUI()
    {
        BareSwingDetector.exempt();
        super.updateUI();
        BareSwingDetector.reinstate();
    }

    /**
     * Creates and returns a new modal MJDialog with the given title containing the option
     * pane, limited to the screen size and positioned relative to the parent.
     */
    public JDialog createDialog(final Component parent, final String title) {
        final Window window = getWindowForComponent(parent);
        final MJDialog dialog;
        // getWindowForComponent returns only a Frame or a Dialog, so one of these casts always
        // applies.
        if (window instanceof Frame) {
            dialog = new MJDialog((Frame)window, title, true);
        } else {
            dialog = new MJDialog((Dialog)window, title, true);
        }
        // Set component name so that the dialog can be identified
        dialog.setName(DEFAULT_DIALOG_NAME);
        final Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);
        dialog.pack();

        final Dimension maxBounds = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension size = dialog.getSize();
        boolean sizeChanged = false;
        // Clamps each side to the screen. A packed 2000 x 900 dialog on a 1920 x 1080 screen
        // becomes 1920 x 900, and it is positioned after clamping.
        if (size.width > maxBounds.width) {
            size.width = maxBounds.width;
            sizeChanged = true;
        }
        if (size.height > maxBounds.height) {
            size.height = maxBounds.height;
            sizeChanged = true;
        }
        if (sizeChanged) {
            dialog.setSize(size);
        }

        dialog.setLocationRelativeTo(parent);

        setupFocusListenerForArrowHandling(dialog);

        // Hook into windowing system to select initial button when dialog
        // becomes active.
        dialog.addWindowListener(new WindowAdapter() {
            private boolean iGotFocus = false;
            public void windowClosing(final WindowEvent we) {
                // Setting null fires VALUE_PROPERTY. The listener below then hides and disposes
                // the dialog, and showOptionDialog reports CLOSED_OPTION.
                setValue(null);
            }
            public void windowActivated(final WindowEvent we) {
                // Runs only on the first activation, so coming back from another window keeps the
                // current focus.
                if (!iGotFocus) {
                    selectInitialValue();
                    iGotFocus = true;
                }
            }
        });

        // Hook into the options pane to force closure of dialog
        this.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                // Only a value change from this pane while the dialog is showing closes it. Values
                // set before showing leave the dialog intact.
                if (dialog.isVisible() && e.getSource() == MJOptionPane.this &&
                        (e.getPropertyName().equals(VALUE_PROPERTY) ||
                        e.getPropertyName().equals(INPUT_VALUE_PROPERTY))) {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            }
        });
        
        return dialog;
    }

    /**
     * Add to the dialog a property listener that listens for changes to the current focusOwner.
     * Need it so that we can handle the init/remove of the arrow keys to the focus traversal
     * keySet if the current focus owner has mapped the arrow keySet.
     */
    private void setupFocusListenerForArrowHandling(final JDialog dialog) {

        // Hook into the focus system so that component specific stuff can be handled.
        final PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                final Object newValue = e.getNewValue();
                checkFocusTraversalKeys(newValue, dialog);
            }
        };
        final KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The listener sits on the global focus manager, so it must be removed when the dialog
        // closes. Otherwise it keeps the dialog reachable.
        keyboardFocusManager.addPropertyChangeListener("focusOwner", listener);

        // Remove the changeListener when the dialog goes away
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(final WindowEvent windowEvent) {
                // windowClosed follows dispose. This window listener also removes itself.
                keyboardFocusManager.removePropertyChangeListener("focusOwner", listener);
                dialog.removeWindowListener(this);
            }
        });
    }

    /**
     * RIGHT and DOWN move focus forward, LEFT and UP move it backward, unless the focus owner
     * binds an arrow itself.
     */
    private static final Set<AWTKeyStroke> FORWARD_ARROW_KEYS;
    private static final Set<AWTKeyStroke> BACKWARD_ARROW_KEYS;

    static {
        FORWARD_ARROW_KEYS = new HashSet<AWTKeyStroke>();
        BACKWARD_ARROW_KEYS = new HashSet<AWTKeyStroke>();

        FORWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_RIGHT, 0));
        FORWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_DOWN, 0));

        BACKWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_LEFT, 0));
        BACKWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_UP, 0));
    }

    // If focusOwner is a JComponent, deal with the focusTraversal arrowKeySet
    private static void checkFocusTraversalKeys(final Object newValue, final JDialog dialog) {
        if (newValue instanceof JComponent) {
            final JComponent jComponent = (JComponent)newValue;

            // An arrow bound in either the focused map or the ancestor map counts.
            final InputMap compositeInputMap = MJUtilities.createCompositeInputMap(jComponent.getInputMap(
                    JComponent.WHEN_FOCUSED), jComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));

            final Set forwardKeys = dialog.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
            final Set reverseKeys = dialog.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);

            // Copies are needed because getFocusTraversalKeys returns an unmodifiable set.
            final Set newForwardKeys = new HashSet(forwardKeys);
            final Set newReverseKeys = new HashSet(reverseKeys);

            // Check whether this component has ArrowKeys mapped
            final boolean maskedUp = compositeInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0)) != null;
            final boolean maskedDown = compositeInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0)) != null;
            final boolean maskedLeft = compositeInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0)) != null;
            final boolean maskedRight = compositeInputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0)) != null;

            // If the component has arrowKeys mapped, don't let them be used for traversal
            final boolean maskArrows = (maskedUp || maskedDown || maskedLeft || maskedRight);

            if (!maskArrows) {
                // Add in the arrow keys if the current focus component has no keyMap for them
                newForwardKeys.addAll(FORWARD_ARROW_KEYS);
                newReverseKeys.addAll(BACKWARD_ARROW_KEYS);
            } else {
                // If the component uses the arrow keys, remove them from the traversalKeys.
                newForwardKeys.removeAll(FORWARD_ARROW_KEYS);
                newReverseKeys.removeAll(BACKWARD_ARROW_KEYS);
            }

            // The forward and backward arrow sets share no key, which setFocusTraversalKeys
            // requires.
            dialog.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);
            dialog.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newReverseKeys);
        }
    }

    /**
     * Shows an input dialog.
     *
     * @param message The message.
     * @return The user's choice.
     */
    public static String showInputDialog(final Object message)
    {
        return showInputDialog(null, message);
    }

    /**
     * Shows an input dialog.
     *
     * @param parentComponent The parent component.
     * @param message The message.
     * @return The user's choice.
     */
    public static String showInputDialog(final Component parentComponent, final Object message)
    {
        return showInputDialog(parentComponent, message,
                MJUtilities.intlString("dialog.MJOptionPane.InputTitle"), QUESTION_MESSAGE);
    }

    /**
     * Shows an input dialog.
     *
     * @param parentComponent The parent component.
     * @param message The message.
     * @param title The dialog's title.
     * @param messageType Message type.  This must be one of
     *        <code>ERROR_MESSAGE</code>, <code>INFORMATION_MESSAGE</code>,
     *        <code>WARNING_MESSAGE</code>, <code>QUESTION_MESSAGE</code>
     *        or <code>PLAIN_MESSAGE</code>.
     * @return The user's choice.
     */
    public static String showInputDialog(final Component parentComponent, final Object message,
            final String title, final int messageType)
    {
        return (String)showInputDialog(parentComponent, message, title, messageType, null, null, null);
    }

    /**
     * Shows an input dialog.
     *
     * @param parentComponent The parent component.
     * @param message The message.
     * @param title The dialog's title.
     * @param messageType Message type.  This must be one of
     *        <code>ERROR_MESSAGE</code>, <code>INFORMATION_MESSAGE</code>,
     *        <code>WARNING_MESSAGE</code>, <code>QUESTION_MESSAGE</code>
     *        or <code>PLAIN_MESSAGE</code>.
     * @param icon Icon.
     * @param selectionValues Array of selection values.
     * @param initialSelectionValue Initial selection value.
     * @return The user's choice.
     */
    public static Object showInputDialog(final Component parentComponent, final Object message,
            final String title, final int messageType, final Icon icon, final Object[] selectionValues,
            final Object initialSelectionValue)
    {
        // The exemption covers building the pane and dialog only, not the blocking setVisible.
        BareSwingDetector.exempt();

        final MJOptionPane pane = new MJOptionPane(message, messageType, OK_CANCEL_OPTION, icon, null, null);

        pane.setWantsInput(true);
        pane.setSelectionValues(selectionValues);
        pane.setInitialSelectionValue(initialSelectionValue);
        // Follows the orientation of the parent, or of the root frame when there is no parent.
        pane.setComponentOrientation(
                (parentComponent == null ? getRootFrame() : parentComponent).getComponentOrientation());

        final JDialog dialog = pane.createDialog(parentComponent, title);
        // The window listener in createDialog repeats this on first activation.
        pane.selectInitialValue();

        BareSwingDetector.reinstate();

        dialog.setVisible(true);
        dialog.dispose();

        final Object value = pane.getInputValue();

        // The input value stays UNINITIALIZED_VALUE unless the user confirms, so cancel or close
        // returns null.
        if (value == UNINITIALIZED_VALUE) {
            return null;
        }

        return value;
    }

    /**
     * Shows a message dialog.
     *
     * @param parentComponent The parent component.
     * @param message The message.
     */
    public static void showMessageDialog(final Component parentComponent, final Object message)
    {
        showMessageDialog(parentComponent, message,
                MJUtilities.intlString("dialog.MJOptionPane.MessageTitle"), INFORMATION_MESSAGE);
    }

    /**
     * Shows a message dialog.
     *
     * @param parentComponent The parent component.
     * @param message The message.
     * @param title The dialog's title.
     * @param messageType Message type.  This must be one of
     *        <code>ERROR_MESSAGE</code>, <code>INFORMATION_MESSAGE</code>,
     *        <code>WARNING_MESSAGE</code>, <code>QUESTION_MESSAGE</code>
     *        or <code>PLAIN_MESSAGE</code>.
     */
    public static void showMessageDialog(final Component parentComponent, final Object message,
            final String title, final int messageType)
    {
        showMessageDialog(parentComponent, message, title, messageType, null);
    }

    /**
     * Shows a message dialog.
     *
     * @param parentComponent The parent component.
     * @param message The message.
     * @param title The dialog's title.
     * @param messageType Message type.  This must be one of
     *        <code>ERROR_MESSAGE</code>, <code>INFORMATION_MESSAGE</code>,
     *        <code>WARNING_MESSAGE</code>, <code>QUESTION_MESSAGE</code>
     *        or <code>PLAIN_MESSAGE</code>.
     * @param icon Icon.
     */
    public static void showMessageDialog(final Component parentComponent, final Object message,
            final String title, final int messageType, final Icon icon)
    {
        showOptionDialog(parentComponent, message, title, DEFAULT_OPTION, messageType, icon, null, null);
    }

    /**
     * Shows a confirmation dialog.
     *
     * @param parentComponent The parent component.
     * @param message The message.
     * @return The user's choice.
     */
    public static int showConfirmDialog(final Component parentComponent, final Object message)
    {
        return showConfirmDialog(parentComponent, message,
                MJUtilities.intlString("dialog.MJOptionPane.ConfirmTitle"), YES_NO_CANCEL_OPTION);
    }

    /**
     * Shows a confirmation dialog.
     *
     * @param parentComponent The parent component.
     * @param message The message.
     * @param title The dialog's title.
     * @param optionType Option type.  This must be one of
     *        <code>DEFAULT_OPTION</code>, <code>OK_CANCEL_OPTION</code>,
     *        <code>YES_NO_CANCEL_OPTION</code>, <code>YES_NO_OPTION</code>
     *        or <code>CANCEL_OPTION</code>.
     * @return The user's choice.
     */
    public static int showConfirmDialog(final Component parentComponent, final Object message,
            final String title, final int optionType)
    {
        return showConfirmDialog(parentComponent, message, title, optionType, QUESTION_MESSAGE);
    }

    /**
     * Shows a confirmation dialog.
     *
     * @param parentComponent The parent component.
     * @param message The message.
     * @param title The dialog's title.
     * @param optionType Option type.  This must be one of
     *        <code>DEFAULT_OPTION</code>, <code>OK_CANCEL_OPTION</code>,
     *        <code>YES_NO_CANCEL_OPTION</code>, <code>YES_NO_OPTION</code>
     *        or <code>CANCEL_OPTION</code>.
     * @param messageType Message type.  This must be one of
     *        <code>ERROR_MESSAGE</code>, <code>INFORMATION_MESSAGE</code>,
     *        <code>WARNING_MESSAGE</code>, <code>QUESTION_MESSAGE</code>
     *        or <code>PLAIN_MESSAGE</code>.
     * @return The user's choice.
     */
    public static int showConfirmDialog(final Component parentComponent, final Object message,
            final String title, final int optionType, final int messageType)
    {
        return showConfirmDialog(parentComponent, message, title, optionType, messageType, null);
    }

    /**
     * Shows a confirmation dialog.
     *
     * @param parentComponent The parent component.
     * @param message The message.
     * @param title The dialog's title.
     * @param optionType Option type.  This must be one of
     *        <code>DEFAULT_OPTION</code>, <code>OK_CANCEL_OPTION</code>,
     *        <code>YES_NO_CANCEL_OPTION</code>, <code>YES_NO_OPTION</code>
     *        or <code>CANCEL_OPTION</code>.
     * @param messageType Message type.  This must be one of
     *        <code>ERROR_MESSAGE</code>, <code>INFORMATION_MESSAGE</code>,
     *        <code>WARNING_MESSAGE</code>, <code>QUESTION_MESSAGE</code>
     *        or <code>PLAIN_MESSAGE</code>.
     * @param icon Icon.
     * @return The user's choice.
     */
    public static int showConfirmDialog(final Component parentComponent, final Object message,
            final String title, final int optionType, final int messageType, final Icon icon)
    {
        return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, null, null);
    }

    /**
     * Shows an options dialog.
     *
     * @param parentComponent The parent component.
     * @param message The message.
     * @param title The dialog's title.
     * @param optionType Option type.  This must be one of
     *        <code>DEFAULT_OPTION</code>, <code>OK_CANCEL_OPTION</code>,
     *        <code>YES_NO_CANCEL_OPTION</code>, <code>YES_NO_OPTION</code>
     *        or <code>CANCEL_OPTION</code>.
     * @param messageType Message type.  This must be one of
     *        <code>ERROR_MESSAGE</code>, <code>INFORMATION_MESSAGE</code>,
     *        <code>WARNING_MESSAGE</code>, <code>QUESTION_MESSAGE</code>
     *        or <code>PLAIN_MESSAGE</code>.
     * @param icon Icon.
     * @param options Options.
     * @param initialValue Initial value.
     * @return The user's choice.
     */
    public static int showOptionDialog(final Component parentComponent, final Object message,
            final String title, final int optionType, final int messageType, final Icon icon,
            final Object[] options, final Object initialValue)
    {
        BareSwingDetector.exempt();

        // On Macintosh strip the & characters
        if (options != null && PlatformInfo.isMacintosh()) {
            // The caller's array is edited in place, so the lookups below see the text without
            // ampersands.
            for (int i = 0; i != options.length; i++) {
                // exciseAmpersand removes the Ampersand from String options
                if (options[i] instanceof String) {
                    options[i] = MJUtilities.exciseAmpersand((String)options[i]);
                }
            }
        }

        // First, collect the buttons and set the minimum button width
        final Object[] buttons = configureButtons(options);

        // Now we can set the initial value.
        final Object initialLookup = (options != null && PlatformInfo.isMacintosh() && initialValue instanceof String)
                ? MJUtilities.exciseAmpersand((String)initialValue) : initialValue;
        final int initialIndex = options == null ? -1 : ArrayUtils.indexOf(options, initialLookup);
        // An initial value found among the options is replaced by its generated button. One that
        // is not found is passed on unchanged.
        final Object initialButton = initialIndex == -1 ? initialValue : buttons[initialIndex];

        final MJOptionPane pane = new MJOptionPane(message, messageType, optionType, icon, buttons, initialButton);
        // The ButtonActions were created before the pane existed. Until this link is set, clicking
        // them does nothing.
        pane.setParentOptionPane(buttons);
        pane.setInitialValue(initialButton);
        pane.setComponentOrientation(
                (parentComponent == null ? getRootFrame() : parentComponent).getComponentOrientation());

        // The dialog must exist before hot keys are added, because addHotKey looks up the pane's
        // window.
        final JDialog dialog = pane.createDialog(parentComponent, title);

        // If the message is a component then don't add default hot keys, unless it
        // allows mnemonic handling. The component may make use of key handling.
        boolean addDefaultHotKeys;
        // A plain, non-component message always gets the default hot keys.
        if (!(message instanceof Component)) {
            addDefaultHotKeys = true;
        } else if (message instanceof EnhancedKeyHandling) {
            addDefaultHotKeys = ((EnhancedKeyHandling)message).allowMnemonicHandling();
        } else {
            addDefaultHotKeys = false;
        }

        if (addDefaultHotKeys) {
            pane.addDefaultHotKeys(options);
        }

        pane.selectInitialValue();

        // The exemption ends before the modal dialog is shown. setVisible blocks until the value
        // changes or the window closes.
        BareSwingDetector.reinstate();

        dialog.setVisible(true);
        dialog.dispose();

        final Object value = pane.getValue();

        if (value == null) {
            // Null means the window was closed, because windowClosing in createDialog sets it.
            return CLOSED_OPTION;
        }
        if (options == null) {
            // With no options, the value is an Integer such as YES_OPTION, coming from the
            // look-and-feel buttons or the default hot keys.
            return (value instanceof Integer ? (Integer)value : CLOSED_OPTION);
        }

        // ButtonAction and the hot keys set the original option object as the value, so indexOf
        // finds it. For options {"Save", "Cancel"}, choosing Cancel returns 1. A value not in
        // options gives CLOSED_OPTION.
        final int result = ArrayUtils.indexOf(options, value);

        return (result == -1 ? CLOSED_OPTION : result);
    }

    /**
     * Walks up the parents to the first Frame or Dialog. A null component, or a chain holding
     * neither, gives the root frame.
     */
    static Window getWindowForComponent(final Component e) {
        if (e == null) {
            return getRootFrame();
        } else if (!(e instanceof Frame) && !(e instanceof Dialog)) {
            return getWindowForComponent(e.getParent());
        }
        return (Window)e;
    }

    /**
     * Convert options into buttons if necessary.
     *
     * @param options Options.
     * @return Array of buttons.
     */
    private static Object[] configureButtons(final Object[] options) {
        // Null options give null buttons, so the pane uses the buttons of its option type.
        Object[] buttons = null;
        if (options != null) {
            buttons = new Object[options.length];
            for (int i = 0; i < options.length; i++) {
                // If option is a string, create the button for the user.
                // Activating the button sets the option as the pane's value.
                if (options[i] instanceof String || options[i] instanceof Option) {
                    final String text = 
                        (options[i] instanceof Option) ? ((Option) options[i]).getText() : (String)options[i];
                    // An Option supplies only the label. The value stays the Option object itself.
                    final MJButton button = new MJButton(new ButtonAction(text, options[i]));
                    // Enforce the minimum button width of the look and feel
                    final int minimumWidth = UIManager.getInt("OptionPane.buttonMinimumWidth");
                    // UIManager.getInt gives 0 for an unset key, so no button is widened then.
                    // With a 75-pixel minimum, a 60-pixel button becomes 75 wide at its own
                    // height.
                    if (minimumWidth > button.getPreferredSize().width) {
                        button.setPreferredSize(new Dimension(minimumWidth, button.getPreferredSize().height));
                    }
                    // Clear tool tip text, we don't need "Click this button to select this option".
                    button.setToolTipText(null);
                    buttons[i] = button;
                } else {
                    // Other options are used as they are.
                    buttons[i] = options[i];
                }
            }
        }
        return buttons;
    }

    /**
     * Sets the parentOptionPane property of any JButton that performs an
     * MJOptionPane.ButtonAction on actionPerformed.
     *
     * @param options The list of new buttons being displayed in the pane.
     */
    private void setParentOptionPane(final Object [] options)
    {
        if (options != null) {
            for (int i = 0; i != options.length; i++) {
                if (options[i] instanceof JButton && ((AbstractButton)options[i]).getAction() instanceof ButtonAction) {
                    ((ButtonAction)((AbstractButton)options[i]).getAction()).setOptionPane(this);
                }
            }
        }
    }

    private void addHotKey(final char keyPress, final Object value) {
        final Window parentWindow = SwingUtilities.windowForComponent(this);
        // A pane not yet in a window with a root pane gets no hot key.
        if (parentWindow instanceof RootPaneContainer) {
            final JRootPane rootPane = ((RootPaneContainer)parentWindow).getRootPane();

            if (fHotKeyInputMap == null) {
                // This is the first hotkey to be added.  Create the
                // input map and hook it up.
                final InputMap existingMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
                // WHEN_IN_FOCUSED_WINDOW needs a ComponentInputMap bound to the root pane.
                // Chaining the existing map as parent keeps the window's earlier bindings.
                fHotKeyInputMap = new ComponentInputMap(rootPane);
                fHotKeyInputMap.setParent(existingMap);
                rootPane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, fHotKeyInputMap);
            }

            final HotKeyAction action = new HotKeyAction(value);
            // A typed-character keystroke is case sensitive, so both cases are bound to the same
            // action.
            fHotKeyInputMap.put(KeyStroke.getKeyStroke(Character.toLowerCase(keyPress)), action);
            fHotKeyInputMap.put(KeyStroke.getKeyStroke(Character.toUpperCase(keyPress)), action);
            rootPane.getActionMap().put(action, action);
        }
    }

    private void addDefaultHotKeys(final Object [] options)
    {
        // If we're using the default option set, then force hot keys for
        // these cases. Hot keys are not added on the Macintosh.
        if (!PlatformInfo.isMacintosh()) {
            if (options == null) {
                switch (getOptionType()) {
                    default:
                        // YES_OPTION equals OK_OPTION, so the O key answers as OK here and under
                        // OK_CANCEL_OPTION.
                        addHotKey('O', YES_OPTION);
                        break;
                    case YES_NO_OPTION:
                        addHotKey('Y', YES_OPTION);
                        addHotKey('N', NO_OPTION);
                        break;
                    case YES_NO_CANCEL_OPTION:
                        addHotKey('Y', YES_OPTION);
                        addHotKey('N', NO_OPTION);
                        addHotKey('C', CANCEL_OPTION);
                        break;
                    case OK_CANCEL_OPTION:
                        addHotKey('O', YES_OPTION);
                        addHotKey('C', CANCEL_OPTION);
                }
            } else {
                // Only String and AbstractButton options get a hot key. An Option or any other
                // object gets none.
                for (int i = 0; i != options.length; i++) {
                    addHotKey(options[i]);
                }
            }
        }
    }

    private void addHotKey(final Object option)
    {
        if (option instanceof String) {
            final String s = (String)option;
            // First check if we can find the mnemonic symbol
            final int index = MJUtilities.indexOfMnemonic(s);
            if (index != -1) {
                // The value is the unedited option string, which matches the caller's array in
                // showOptionDialog.
                addHotKey(((CharSequence)option).charAt(index), option);
            } else if (s.equals(CANCEL_STRING)) {
                // Catch Cancel buttons
                addHotKey('C', option);
            }
        } else if (option instanceof AbstractButton) {
            final int keyCode = ((AbstractButton)option).getMnemonic(); 
            // A mnemonic of 0 means the button has none.
            if (keyCode != -1 && keyCode != 0) {
                addHotKey((char)keyCode, option);
            }
        }
    }

    //
    // Inner classes
    //

    private class HotKeyAction extends AbstractAction
    {
        private final Object fValue;

        HotKeyAction(final Object value)
        {
            fValue = value;
        }

        public void actionPerformed(final ActionEvent ae)
        {
            // Setting the value fires VALUE_PROPERTY, which closes the dialog built in
            // createDialog.
            setValue(fValue);
        }
    }

    /**
     * Static so that configureButtons can create it before any pane exists.
     */
    private static class ButtonAction extends MJAbstractAction
    {
        private final Object fValue;
        private MJOptionPane fOptionPane;

        private ButtonAction(final String label, final Object value)
        {
            super(label);
            fValue = value;
        }

        void setOptionPane(final MJOptionPane optionPane)
        {
            fOptionPane = optionPane;
        }

        public void actionPerformed(final ActionEvent ae)
        {
            // Does nothing until setParentOptionPane links the pane.
            if (fOptionPane != null) {
                fOptionPane.setValue(fValue);
            }
        }
    }

    /**
     * Supplies its own button label. showOptionDialog still returns the index of this object in
     * the options array.
     */
    public static interface Option
    {
        String getText();
    }

    /**
     * Interface used to provide additional enhancements to add key handling to components being inserted into the
     * option pane via the message parameter.
     */
    public static interface EnhancedKeyHandling
    {
        /**
         * If <code>true</code> is returned then the standard mnemonic handling will be applied to the option pane.
         */
        boolean allowMnemonicHandling();

        /**
         * If <code>true</code> is returned then the arrow key presses will activate component key handling
         * (rather than activating component focus traversal).
         */
        boolean allowArrowKeyTraversal();
    }
}
