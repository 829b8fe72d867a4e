package com.mathworks.mwswing;

import com.mathworks.common.icons.DialogIcon;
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
import java.util.Arrays;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Extends JOptionPane so that the dialogs it creates are its own MJDialog instances.
 */
public class MJOptionPane extends JOptionPane {
    /**
     * String constants for common button labels.
     */
    public static final String YES_STRING = getButtonString("dialog.MJOptionPane.Yes");
    /**
     * These labels are resolved once, at class load, so later platform or locale checks do not
     * change them.
     */
    public static final String NO_STRING = getButtonString("dialog.MJOptionPane.No");
    public static final String CANCEL_STRING = getButtonString("dialog.MJOptionPane.Cancel");
    public static final String SAVE_STRING = getButtonString("dialog.MJOptionPane.Save");
    public static final String DONT_SAVE_STRING = getButtonString("dialog.MJOptionPane.DontSave");

    /**
     * Created lazily by the first addHotKey call and then reused for every later hot key of this
     * pane.
     */
    private InputMap fHotKeyInputMap;
    private static final Set FORWARD_ARROW_KEYS;
    private static final Set BACKWARD_ARROW_KEYS;

    static {
        // Replaces the look-and-feel option pane icons once, when the class loads, so every option
        // pane in the process uses these 32x32 icons.
        UIManager.put("OptionPane.informationIcon", DialogIcon.INFO_32x32.getIcon());
        UIManager.put("OptionPane.questionIcon", DialogIcon.QUESTION_32x32.getIcon());
        UIManager.put("OptionPane.warningIcon", DialogIcon.WARNING_32x32.getIcon());
        UIManager.put("OptionPane.errorIcon", DialogIcon.ERROR_32x32.getIcon());

        // Only on Japanese locales, the global default Cancel button text is overridden for all
        // option panes.
        if (LanguageUtils.isJapanese()) {
            UIManager.getDefaults().put("OptionPane.cancelButtonText", "\u30ad\u30e3\u30f3\u30bb\u30eb");
        }

        // Arrow keys that may also act as focus traversal keys
        FORWARD_ARROW_KEYS = new HashSet();
        BACKWARD_ARROW_KEYS = new HashSet();
        FORWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_RIGHT, 0));
        FORWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_DOWN, 0));
        BACKWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_LEFT, 0));
        BACKWARD_ARROW_KEYS.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_UP, 0));
    }

    /**
     * On the Macintosh the mnemonic marker is stripped, so these labels carry no mnemonic there.
     */
    private static String getButtonString(String intl) {
        final String string = MJUtilities.intlString(intl);
        // On Mac, remove mnemonic chars from buttons
        return PlatformInfo.isMacintosh() ? MJUtilities.exciseAmpersand(string) : string;
    }

    /**
     * Constructs a JOptionPane
     */
    public MJOptionPane() {
        super();
    }

    /**
     * Constructs a JOptionPane to display a message.
     *
     * @param message the <code>Object</code> to display
     */
    public MJOptionPane(Object message) {
        super(message);
    }

    /**
     * Constructs a JOptionPane to display a message with the specified message type.
     *
     * @param message the Object to display
     * @param messageType the type of message to be displayed: ERROR_MESSAGE,
     * INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE; or PLAIN_MESSAGE
     */
    public MJOptionPane(Object message, int messageType) {
        // This form shows the default options, as JOptionPane's own does.
        this(message, messageType, JOptionPane.DEFAULT_OPTION);
    }

    /**
     * Constructs a JOptionPane to display a message with the specified message type and options.
     *
     * @param message the Object to display
     * @param messageType the type of message to be displayed: ERROR_MESSAGE,
     *                    INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE;
     *                    or PLAIN_MESSAGE
     * @param optionType the options to display in the pane: DEFAULT_OPTION, YES_NO_OPTION,
     *                   YES_NO_CANCEL_OPTION, OK_CANCEL_OPTION
     */
    public MJOptionPane(Object message, int messageType, int optionType) {
        this(message, messageType, optionType, null);
    }

    /**
     * Constructs a JOptionPane to display a message with the specified message type, options
     * and icon.
     *
     * @param message the Object to display
     * @param messageType the type of message to be displayed:
     *                    ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
     *                    QUESTION_MESSAGE; or PLAIN_MESSAGE
     * @param optionType the options to display in the pane:
     *                   DEFAULT_OPTION, YES_NO_OPTION, YES_NO_CANCEL_OPTION,
     *                   OK_CANCEL_OPTION
     * @param icon the Icon image to display
     */
    public MJOptionPane(Object message, int messageType, int optionType, Icon icon) {
        this(message, messageType, optionType, icon, null);
    }

    /**
     * Constructs a JOptionPane to display a message with the specified message type, options,
     * icon, and custom string buttons.
     *
     * @param message the Object to display
     * @param messageType the type of message to be displayed:
     *                    ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
     *                    QUESTION_MESSAGE, or PLAIN_MESSAGE
     * @param optionType the options to display in the pane:
     *                   DEFAULT_OPTION, YES_NO_OPTION, YES_NO_CANCEL_OPTION,
     *                   OK_CANCEL_OPTION
     * @param icon the Icon image to display
     * @param options an array of Strings for buttons in the button row
     */
    public MJOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options) {
        this(message, messageType, optionType, icon, options, null);
    }

    /**
     * Constructs a JOptionPane to display a message with the specified message type, options,
     * icon, and custom string buttons where the initially-selected option is specified.
     *
     * @param message the Object to display
     * @param messageType the type of message to be displayed:
     *                    ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
     *                    QUESTION_MESSAGE; or PLAIN_MESSAGE
     * @param optionType the options to display in the pane:
     *                   DEFAULT_OPTION, YES_NO_OPTION, YES_NO_CANCEL_OPTION,
     *                   OK_CANCEL_OPTION
     * @param icon the Icon image to display
     * @param options an array of Strings for the buttons
     * @param initialValue the value that should be selected initially
     */
    public MJOptionPane(Object message, int messageType, int optionType,
        Icon icon, Object[] options, Object initialValue)
    {
        super(message, messageType, optionType, icon, options, initialValue);
        configureButtons(options);
    }


    public void updateUI() {
        // The UI update runs between exempt and reinstate, and the two calls must stay paired.
        BareSwingDetector.exempt();
        super.updateUI();
        BareSwingDetector.reinstate();
    }

    /**
     * Creates and returns a new <code>JDialog</code> wrapping <code>this</code>
     * centered on the <code>parentComponent</code> in the <code>parentComponent</code>'s frame.
     * The title of the dialog is <code>title</code>.
     */
    public JDialog createDialog(Component parentComponent, String title) {
        // getWindowForComponent only returns a Frame or a Dialog, so the cast in the else branch
        // holds.
        final Window window = getWindowForComponent(parentComponent);
        final MJDialog dialog;
        if (window instanceof Frame) {
            // The dialog is modal, so show() in the static helpers blocks until it is hidden.
            dialog = new MJDialog((Frame)window, title, true);
        } else {
            dialog = new MJDialog((Dialog)window, title, true);
        }

        final Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);

        // Packing comes first so the size check below works on the preferred size. For example, a
        // pack of 1400x900 on a 1280x1024 screen becomes 1280x900.
        dialog.pack();

        // Keep the packed dialog within the screen size.
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        boolean resized = false;
        final Dimension size = dialog.getSize();
        if (size.width > screenSize.width) {
            size.width = screenSize.width;
            resized = true;
        }
        if (size.height > screenSize.height) {
            size.height = screenSize.height;
            resized = true;
        }
        if (resized) {
            dialog.setSize(size);
        }

        dialog.setLocationRelativeTo(parentComponent);
        
        // Added before any window listener below; it removes its own focus listener on
        // windowClosed, which dispose() triggers.
        setupFocusListenerForArrowHandling(dialog);

        dialog.addWindowListener(new WindowAdapter() {
            // Guards against running selectInitialValue again on later activations, such as after
            // switching back from another window.
            boolean gotFocus = false;
            public void windowClosing(WindowEvent we) {
                /* Instead of directly setting the value to JOptionPane.CLOSED_OPTION,
                 * we set it to null (which will be converted to CLOSED_OPTION
                 * by getValue()).
                 */
                setValue(null);
            }
            public void windowActivated(WindowEvent we) {
                if(!gotFocus) {
                    /* Request focus for the components of the option pane
                     * on the first activation of the dialog.
                     */
                    selectInitialValue();
                    gotFocus = true;
                }
            }
        });
        // Any change of value or inputValue closes the visible dialog. This is how buttons, hot
        // keys and the close box end the modal show().
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (dialog.isVisible() &&
                    event.getSource() == MJOptionPane.this &&
                        (event.getPropertyName().equals("value") ||
                         event.getPropertyName().equals("inputValue"))) {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            }
        });
        return dialog;
    }

    // Make arrows work as focus traversal keys when the focus owner does not use them
    private void setupFocusListenerForArrowHandling(final JDialog dialog) {
        // Reacts to every focus owner change in the application while the dialog exists, not only
        // to changes inside this dialog.
        PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                checkFocusTraversalKeys(event.getNewValue(), dialog);
            }
        };
        final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        focusManager.addPropertyChangeListener("focusOwner", listener);
        // Take this listener away when dialog closes - KeyboardFocusManager holds strong references
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                // Without this removal the focus manager would keep the listener, and through it
                // the dialog, reachable after close.
                focusManager.removePropertyChangeListener("focusOwner", listener);
                dialog.removeWindowListener(this);
            }
        });
    }

    /**
     * A new owner that is null or not a JComponent leaves the dialog's current traversal keys
     * unchanged.
     */
    private static void checkFocusTraversalKeys(Object newValue, JDialog dialog) {
        if (!(newValue instanceof JComponent)) {
            return;
        }
        JComponent newOwner = (JComponent)newValue;
        // Bindings of the component itself and of its ancestors both count, so an arrow used by an
        // enclosing list also blocks traversal.
        InputMap inputMap = MJUtilities.createCompositeInputMap(newOwner.getInputMap(),
                newOwner.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));

        // If the new focus owner binds any arrow key, arrows must not traverse focus;
        // otherwise they can be used as traversal keys.
        Set curForwardTraversalKeys = dialog.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        Set curBackwardTraversalKeys = dialog.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
        // The sets returned by getFocusTraversalKeys are unmodifiable, so the change is made on
        // copies and then set back.
        Set newForwardTraversalKeys = new HashSet(curForwardTraversalKeys);
        Set newBackwardTraversalKeys = new HashSet(curBackwardTraversalKeys);
        // Only arrows without modifiers are checked. A binding for a shifted arrow does not stop
        // plain arrows from traversing.
        if (inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0)) == null &&
                inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0)) == null &&
                inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0)) == null &&
                inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0)) == null) {
            newForwardTraversalKeys.addAll(FORWARD_ARROW_KEYS);
            newBackwardTraversalKeys.addAll(BACKWARD_ARROW_KEYS);
        } else {
            newForwardTraversalKeys.removeAll(FORWARD_ARROW_KEYS);
            newBackwardTraversalKeys.removeAll(BACKWARD_ARROW_KEYS);
        }
        dialog.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardTraversalKeys);
        dialog.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackwardTraversalKeys);
    }


    /** Shows a question-message dialog requesting input from the user. */
    public static String showInputDialog(Object message) {
        return showInputDialog(null, message);
    }

    /** Shows a question-message dialog requesting
      * input from the user parented to <code>parentComponent</code>.
      */
    public static String showInputDialog(Component parentComponent,
                                         Object message) {
        return showInputDialog(parentComponent, message,
            MJUtilities.intlString("dialog.MJOptionPane.InputTitle"), QUESTION_MESSAGE);
    }

    /**
     * Shows a dialog requesting input from the user parented to <code>parentComponent</code>
     * with the dialog having the title <code>title</code> and message type <code>messageType</code>
     */
    public static String showInputDialog(Component parentComponent,
                                         Object message,
                                         String title,
                                         int messageType)
    {
        return (String)showInputDialog(parentComponent, message, title,
                                       messageType, null, null, null);
    }

    /**
     * Prompts the user for input in a blocking dialog where the initial selection,
     * possible selections, and all other options can be specified. The user will
     * able to choose from <code>selectionValues</code>, where <code>null</code> implies
     * the user can input anything
     *
     * @param parentComponent  the parent <code>Component</code> for the dialog
     * @param message  the <code>Object</code> to display
     * @param title    the <code>String</code> to display in the dialog title bar
     * @param messageType the type of message that is to be displayed: ERROR_MESSAGE,
     *        INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE, PLAIN_MESSAGE
     * @param icon     the <code>Icon</code> image to display
     * @param selectionValues an array of <code>Objects</code> that gives the
     *        possible selections
     * @param initialSelectionValue the value used to initialize the input field
     * @return user's input, or <code>null</code> meaning the user canceled the input
     */
    public static Object showInputDialog(Component parentComponent,
                                         Object message,
                                         String title,
                                         int messageType,
                                         Icon icon,
                                         Object[] selectionValues,
                                         Object initialSelectionValue)
    {
        // Construction runs inside the exemption. reinstate() is called before show(), so the
        // blocking display is outside it.
        BareSwingDetector.exempt();

        final MJOptionPane pane = new MJOptionPane(message, messageType,
                                           OK_CANCEL_OPTION, icon, null,
                                           null);

        pane.setWantsInput(true);
        pane.setSelectionValues(selectionValues);
        pane.setInitialSelectionValue(initialSelectionValue);
        // With no parent, orientation comes from the shared root frame, matching where
        // getWindowForComponent parents the dialog.
        pane.setComponentOrientation((parentComponent == null ?
                                      getRootFrame() : parentComponent).getComponentOrientation());

        final JDialog dialog = pane.createDialog(parentComponent, title);

        // Focus is set now and again on first activation, so the initial selection holds whichever
        // happens first.
        pane.selectInitialValue();

        BareSwingDetector.reinstate();

        dialog.show();
        dialog.dispose();

        Object value = pane.getInputValue();

        // UNINITIALIZED_VALUE means the dialog closed without an input value being set, as with
        // Cancel or the close box. It is reported as null.
        if (value == JOptionPane.UNINITIALIZED_VALUE) {
            return null;
        }
        return value;
    }


    /**
     * Brings up an information-message dialog.
     *
     * @param parentComponent determines the <code>Frame</code>
     *                       in which the dialog is displayed; if <code>null</code>,
     *                       or if the <code>parentComponent</code> has no
     *                       <code>Frame</code>, a default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     */
    public static void showMessageDialog(Component parentComponent,
                                         Object message) {
        showMessageDialog(parentComponent, message,
            MJUtilities.intlString("dialog.MJOptionPane.MessageTitle"), INFORMATION_MESSAGE);
    }


    /**
     * Brings up a dialog that displays a message using a default
     * icon determined by the <code>messageType</code> parameter.
     *
     * @param parentComponent determines the <code>Frame</code> in
     *                       which the dialog is displayed; if <code>null</code>,
     * 				or if the <code>parentComponent</code> has no
     *				<code>Frame</code>, a
     *                       default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param messageType the type of message to be displayed:
     *		ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
     *		QUESTION_MESSAGE, or PLAIN_MESSAGE
     */
    public static void showMessageDialog(Component parentComponent,
                                         Object message, String title, int messageType)
    {
        showMessageDialog(parentComponent, message, title, messageType, null);
    }


    /**
     * Brings up a dialog displaying a message, specifying all parameters.
     *
     * @param parentComponent determines the <code>Frame</code> in which the
     *			dialog is displayed;  if <code>null</code>, or if the
     *			<code>parentComponent</code> has no <code>Frame</code>, a
     *			default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param messageType the type of message to be displayed:
     *		ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
     *		QUESTION_MESSAGE, or PLAIN_MESSAGE
     * @param icon      an icon to display in the dialog that helps the user
     *                  identify the kind of message that is being displayed
     */
    public static void showMessageDialog(Component parentComponent,
                                         Object message, String title, int messageType,
                                         Icon icon) {
        showOptionDialog(parentComponent, message, title,
                         DEFAULT_OPTION, messageType, icon, null, null);
    }


    /**
     * Brings up a confirmation dialog with the options Yes, No and Cancel.
     *
     * @param parentComponent determines the <code>Frame</code> in which
     *			the dialog is displayed; if <code>null</code>,
     * 			or if the <code>parentComponent</code> has no
     *			<code>Frame</code>, a default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     */
    public static int showConfirmDialog(Component parentComponent,
                                        Object message) {
        return showConfirmDialog(parentComponent, message,
            MJUtilities.intlString("dialog.MJOptionPane.ConfirmTitle"), YES_NO_CANCEL_OPTION);
    }


    /**
     * Brings up a dialog where the number of choices is determined
     * by the <code>optionType</code> parameter.
     *
     * @param parentComponent determines the <code>Frame</code> in which the
     *			dialog is displayed; if <code>null</code>,
     * 			or if the <code>parentComponent</code> has no
     *			<code>Frame</code>, a
     *                 		default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param optionType an int designating the options available on the dialog:
     *                   DEFAULT_OPTION, YES_NO_OPTION, YES_NO_CANCEL_OPTION,
     *                   or OK_CANCEL_OPTION
     */
    public static int showConfirmDialog(Component parentComponent,
                                        Object message, String title, int optionType) {
        return showConfirmDialog(parentComponent, message, title, optionType,
                                 QUESTION_MESSAGE);
    }

    /**
     * Brings up a dialog where the number of choices is determined
     * by the <code>optionType</code> parameter, where the
     * <code>messageType</code>
     * parameter determines the icon to display.
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon from the Look and Feel.
     *
     * @param parentComponent determines the <code>Frame</code>
     *                       in which the dialog is displayed; if <code>null</code>,
     *			or if the <code>parentComponent</code> has no
     *			<code>Frame</code>, a
     *                       default <code>Frame</code> is used
     * @param message   the object to display
     * @param title     the title string for the dialog
     * @param optionType an integer designating the options
     *                   available on the dialog: <code>YES_NO_OPTION</code>,
     *                   or <code>YES_NO_CANCEL_OPTION</code>
     * @param messageType an integer designating the kind of message this is,
     *                    primarily used to determine the icon from the pluggable
     *                    Look and Feel: <code>ERROR_MESSAGE</code>,
     *                    <code>INFORMATION_MESSAGE</code>, <code>WARNING_MESSAGE</code>,
     *                    <code>QUESTION_MESSAGE</code>, or <code>PLAIN_MESSAGE</code>
     * @return an int designating the option selected by the user
     */
    public static int showConfirmDialog(Component parentComponent,
                                        Object message, String title, int optionType, int messageType)
    {
        return showConfirmDialog(parentComponent, message, title, optionType,
                                 messageType, null);
    }

    /**
     * Brings up a dialog with a specified icon, where the number of
     * choices is determined by the <code>optionType</code> parameter.
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon from the look and feel.
     *
     * @param parentComponent determines the <code>Frame</code> in
     *			which the dialog is displayed; if <code>null</code>,
     * 			or if the <code>parentComponent</code> has no
     *			<code>Frame</code>, a
     *                  		default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param optionType an int designating the options available on the dialog:
     *                   YES_NO_OPTION, or YES_NO_CANCEL_OPTION
     * @param messageType an int designating the kind of message this is,
     *                    primarily used to determine the icon from the pluggable
     *			Look and Feel: ERROR_MESSAGE,
     *                    INFORMATION_MESSAGE, WARNING_MESSAGE,
     *			QUESTION_MESSAGE, or PLAIN_MESSAGE
     * @param icon the icon to display in the dialog
     */
    public static int showConfirmDialog(Component parentComponent,
                                        Object message, String title, int optionType,
                                        int messageType, Icon icon) {
        return showOptionDialog(parentComponent, message, title, optionType,
                                messageType, icon, null, null);
    }


    /**
     * Shows a dialog with a custom message and custom button selections.
     *
     * @param parentComponent Determines the Frame in which the
     *                        dialog is displayed; if null, or if the
     *                        parentComponent has no Frame, a default
     *                        Frame is used
     * @param message         The object to display
     * @param title           The title string for the dialog
     * @param optionType      An integer designating the options available
     *                        in the dialog: DEFAULT_OPTION, YES_NO_OPTION,
     *                        YES_NO_CANCEL_OPTION, or OK_CANCEL_OPTION
     * @param icon            The icon to display in the dialog
     * @param messageType     An integer designating the kind of message this is,
     *                        primarily used to determine the icon from the pluggable
     *                        Look and Feel: ERROR_MESSAGE, INFORMATION_MESSAGE,
     *                        WARNING_MESSAGE, QUESTION_MESSAGE, or PLAIN_MESSAGE
     * @param options         Specifies the caption of each button, where
     *                        (for example) index 0 corresponds to the leftmost in the line
     * @param initialValue    The default value that's initially selected
     * @return A value to indicate which option the user selected
     */
    public static int showOptionDialog(Component parentComponent,
                                       Object message, String title, int optionType, int messageType,
                                       Icon icon, Object[] options, Object initialValue) {

        BareSwingDetector.exempt();

        // On the Macintosh the caller's array is rewritten in place. This keeps options[i] equal
        // to the values the buttons report, so the index search below still matches.
        if (options != null && PlatformInfo.isMacintosh()) {
            for (int i = 0; i != options.length; i++) {
                if (options[i] instanceof String) {
                    options[i] = MJUtilities.exciseAmpersand((String)options[i]);
                }
            }
        }


        // Pass buttons to the pane instead of the plain option objects
        final Object[] buttons = configureButtons( options );
        // An initial value found among the options is replaced by its button. One that is not
        // found is passed on unchanged.
        final Object initialLookup = (options != null && PlatformInfo.isMacintosh() && initialValue instanceof String)
                ? MJUtilities.exciseAmpersand((String)initialValue) : initialValue;
        final int initialIndex = options == null ? -1 : Arrays.asList(options).indexOf(initialLookup);
        final Object initialButton = initialIndex == -1 ? initialValue : buttons[initialIndex];
        final MJOptionPane pane = new MJOptionPane(message, messageType, optionType, icon, buttons, initialButton);

        // Without this, clicks on the configured buttons do nothing, because ButtonAction ignores
        // them until it has a pane.
        pane.setParentOptionPane(buttons);
        pane.setInitialValue(initialButton);
        pane.setComponentOrientation((parentComponent == null ? getRootFrame() : parentComponent).getComponentOrientation());

        // Hot keys are added only after this call. addHotKey needs the pane to already sit inside
        // a JDialog and otherwise does nothing.
        final JDialog dialog = pane.createDialog(parentComponent, title);

        // Single-letter hot keys are skipped for a Component message because it may need those
        // keys itself. An EnhancedKeyHandling message can opt back in.
        boolean allowHotKeys = !(message instanceof Component);

        // A component message may still allow mnemonic handling through EnhancedKeyHandling
        if(!allowHotKeys && message instanceof MJOptionPane.EnhancedKeyHandling) {
            allowHotKeys = ((MJOptionPane.EnhancedKeyHandling) message).allowMnemonicHandling();
        }

        if (allowHotKeys) {
            pane.addDefaultHotKeys(options);
        }

        pane.selectInitialValue();

        BareSwingDetector.reinstate();

        dialog.show();
        dialog.dispose();

        Object selectedValue = pane.getValue();

        // Null comes from the windowClosing handler, which sets the value to null when the close
        // box is used.
        if (selectedValue == null) {
            return CLOSED_OPTION;
        }
        // With the built-in option types, buttons and hot keys report Integer option codes, which
        // are returned as they are.
        if (options == null) {
            if (selectedValue instanceof Integer) {
                return (Integer)selectedValue;
            }
            return CLOSED_OPTION;
        }
        int counter = 0;
        // Returns the index of the first option equal to the reported value. For example, options
        // {"Save","Cancel"} with "Cancel" chosen gives 1.
        for (int maxCounter = options.length; counter < maxCounter; counter++) {
            if (options[counter].equals(selectedValue)) {
                return counter;
            }
        }
        return CLOSED_OPTION;
    }

    /**
     * Walks up the parents to the first Frame or Dialog. A null parent, or no such ancestor, falls
     * back to getRootFrame().
     */
    static Window getWindowForComponent(Component parentComponent)
    {
        if (parentComponent == null) {
                return getRootFrame();
        }
        if (parentComponent instanceof Frame || parentComponent instanceof Dialog) {
                return (Window)parentComponent;
        }
        return getWindowForComponent(parentComponent.getParent());
    }

    // Package-private for use elsewhere in Swing package.
    static Object[] configureButtons( Object[] options ) 
    {
        // Null options give null buttons, and the pane then shows the buttons for its option type.
        Object[] buttons = null;
        if (options != null) {
            buttons = new Object[options.length];
            for (int counter = 0; counter < options.length; counter++) {
                if ((options[counter] instanceof String) ||
                    (options[counter] instanceof Option)) 
                {
                    String text = options[counter] instanceof Option ?
                        ((Option)options[counter]).getText() : (String)options[counter];
                    // The action's value is the original String or Option object, not the button.
                    // The chosen value therefore equals the entry in the caller's array.
                    MJButton button = new MJButton(new ButtonAction(text, options[counter]));
                    // Clears any tooltip so the button shows none.
                    button.setToolTipText(null);
                    buttons[counter] = button;
                } else {
                    buttons[counter] = options[counter];
                }
            }
        }
        return buttons;
    }

    /**
     * Links only JButtons whose action is a ButtonAction. Other buttons passed in by callers keep
     * their own behaviour.
     */
    private void setParentOptionPane(Object[] buttons) {
        if (buttons != null) {
            for(int counter = 0;counter != buttons.length;counter++) {
                if((buttons[counter] instanceof JButton) &&
                   (((JButton)buttons[counter]).getAction() instanceof ButtonAction)) { 
                   ((ButtonAction)((JButton)buttons[counter]).getAction()).setOptionPane( this );
                }
            }
        }
    }

    /**
     * Does nothing unless this pane is already inside a JDialog, so call it after createDialog.
     */
    public void addHotKey(char c, Object value) {
        final Window w = SwingUtilities.windowForComponent(this);
        if (w instanceof JDialog) {
            JRootPane pane = ((JDialog)w).getRootPane();

            if (fHotKeyInputMap == null) {
                // Chain a hot key map in front of the root pane's existing map
                InputMap parent = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
                fHotKeyInputMap = new ComponentInputMap(pane);

                fHotKeyInputMap.setParent(parent);
                pane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, fHotKeyInputMap);
            }
            HotKeyAction action = new HotKeyAction(value);
            // Both cases are bound to the same action. For example, 'y' and 'Y' both select the
            // value passed with 'Y'.
            fHotKeyInputMap.put(KeyStroke.getKeyStroke(Character.toLowerCase(c)), action);
            fHotKeyInputMap.put(KeyStroke.getKeyStroke(Character.toUpperCase(c)), action);
            // The action object is its own action map key, so every hot key gets a distinct entry.
            pane.getActionMap().put(action, action);
        }
    }

    private void addDefaultHotKeys(Object[] options) {
        // No hot keys are added on the Macintosh, matching the mnemonic stripping done for that
        // platform.
        if (!PlatformInfo.isMacintosh()) {
            if (options == null) {
                // Used default option types, support these by default - if people want other
                // mnemonics, they can add them to button labels and we will pick them up
                switch (getOptionType()) {
                    case JOptionPane.YES_NO_OPTION:
                        addHotKey('Y', new Integer(JOptionPane.YES_OPTION));
                        addHotKey('N', new Integer(JOptionPane.NO_OPTION));
                        break;

                    case JOptionPane.YES_NO_CANCEL_OPTION:
                        addHotKey('Y', new Integer(JOptionPane.YES_OPTION));
                        addHotKey('N', new Integer(JOptionPane.NO_OPTION));
                        addHotKey('C', new Integer(JOptionPane.CANCEL_OPTION));
                        break;

                    case JOptionPane.OK_CANCEL_OPTION:
                        addHotKey('O', new Integer(JOptionPane.OK_OPTION));
                        addHotKey('C', new Integer(JOptionPane.CANCEL_OPTION));
                        break;

                    // DEFAULT_OPTION and any other option type get only 'O' for OK.
                    default:
                        addHotKey('O', new Integer(JOptionPane.OK_OPTION));
                        break;
                }
            } else {
                // As we go, check if any mnemonics, and if so, add an action to the input map that
                // will result in the proper option being chosen if the mnemonic is pressed
                for(int counter = 0;counter != options.length;counter++) {
                    // Each entry is checked on its own. Entries with no mnemonic add nothing,
                    // except a Cancel label.
                    addHotKey(options[counter]);
                }
            }
        }
    }

    private void addHotKey(Object option) {
        if (option instanceof String) {
            String s = (String)option;
            // -1 means the label has no mnemonic marker.
            final int index = MJUtilities.indexOfMnemonic(s);
	    if (index != -1) {
                addHotKey(((String)option).charAt(index), option);
            } else if (s.equals(CANCEL_STRING)) {
                // Cancel without a mnemonic still gets 'C'
                addHotKey('C', option);
            }
        } else if (option instanceof AbstractButton) {
            int m = ((AbstractButton)option).getMnemonic();
            // Zero is the Swing value for no mnemonic.
            if (m != -1 && m != 0) {
                addHotKey((char)m, option);
            }
        }
    }

    /**
     * Setting the value makes the pane's property listener hide and dispose the dialog.
     */
    class HotKeyAction extends AbstractAction {
        Object fValue;

        HotKeyAction(Object value) {
            fValue = value;
        }

        public void actionPerformed(ActionEvent e) {
            setValue(fValue);
        }
    }

    /**
     * Static so a button can be built before any pane exists. The pane is attached later by
     * setParentOptionPane.
     */
    static class ButtonAction extends MJAbstractAction {

        Object fValue;
        MJOptionPane fOptionPane;

        ButtonAction(String name, Object value) {
            super(name);
            fValue = value;
        }

        void setOptionPane( MJOptionPane optionPane ) {
            fOptionPane = optionPane;
        }

        public void actionPerformed(ActionEvent e) {
            // Before setOptionPane is called, a click does nothing.
            if(fOptionPane != null) fOptionPane.setValue(fValue);
        }
    }

    /** Use this interface as option objects passed into a showOptionDialog to be able to
      * customize the text for the buttons.
      */
    public interface Option {
        String getText();
    }

    /**
     * Interface that an MJOptionPane message object can implement to tell sub classes of MJOptionPane how to interact
     * with them should the user of the option pane need to override the basic behaviour of certain UI elements.
     */
    public interface EnhancedKeyHandling {
        boolean allowMnemonicHandling();

        boolean allowArrowKeyTraversal();
    }
}
