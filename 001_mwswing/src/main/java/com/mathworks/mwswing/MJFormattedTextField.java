package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Format;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * This class is a JFormattedTextField that can perform a few more functions
 * than the standard JTextField.
 *
 */
public class MJFormattedTextField extends JFormattedTextField
{
    protected ContextMenuListener fContextListener;
    private DocumentListener fDocumentSafetyListener;
    private SelectAllOnFocusListener fSelectAllOnFocusListener;
    private boolean fEnterTriggersDefaultButton;

    /**
     * Create a <code>MJFormattedTextField</code> with no
     * formatter or value.
     */
    public MJFormattedTextField()
    {
        super();
        initialize();
    }

    /**
     * Create a <code>MJFormattedTextField</code> with a
     * specified value. The default
     * formatter is obtained from <code>getDefaultFormatter</code>, and is
     * then used to format the specified value.
     * The following example shows how to specify the initial value:
     * <pre>
     *         Date value = ...;
     *          // Set initial value
     *         JFormattedTextField intField = new JFormattedTextField(value);
     * </pre>
     *
     * @param value  a <code>Object</code> specifying the value, the default
     *         formatter is then obtained from <code>getDefaultFormatter()</code>.
     */
    public MJFormattedTextField(Object value)
    {
        super(value);
        initialize();
    }

    /**
     * Create a <code>MJFormattedTextField</code> with the specified Format.
     * @param format a <code>Format</code> used to format and parse values for
     *         display and editing
     */
    public MJFormattedTextField(Format format)
    {
        super(format);
        initialize();
    }

    /**
     * Create a <code>MJFormattedTextField</code> with the specified formatter.
     * @param formatter The AbstractFormatter to use for formatting and
     *                  parsing between the String and Object data models.
     */
    public MJFormattedTextField(AbstractFormatter formatter)
    {
        super(formatter);
        initialize();
    }

    /**
     * Create a <code>MJFormattedTextField</code> with the given format
     * factory.
     * @param factory factory used to create all the
     *        <code>AbstractFormatter</code>s
     */
    public MJFormattedTextField(AbstractFormatterFactory factory)
    {
        super(factory);
        initialize();
    }

    /**
     * Create a <code>MJFormattedTextField</code> with the given format
     * factory and currentValue.
     * @param factory factory used to create all the
     *        <code>AbstractFormatter</code>s
     * @param currentValue the initial value to use
     */
    public MJFormattedTextField(AbstractFormatterFactory factory,
                                Object currentValue)
    {
        super(factory, currentValue);
        initialize();
    }

    /**
     * Bind the enter key to the default button when the focus is active
     * on this text field
     */
    public void enableEnterTriggersDefaultButton()
    {
        // initialize already calls this; further calls do nothing, so only one listener is added.
        if (fEnterTriggersDefaultButton)
        {
            return;
        }
        fEnterTriggersDefaultButton = true;
        addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                // Walks outward from the parent and clicks the default button of the first
                // JRootPane that has one. A root pane without a default button does not stop the
                // search, so an outer root pane's button may fire.
                if (e.getKeyChar() == '\n')
                {
                    Container p = MJFormattedTextField.this.getParent();
                    while(p != null)
                    {
                        if (p instanceof JRootPane)
                        {
                            JButton btn = ((JRootPane)p).getDefaultButton();
                            if (btn != null)
                            {
                                btn.doClick();
                                return;
                            }
                        }
                        p = p.getParent();
                    }

                }
            }
        });

    }

    /**
     * Sets up the listener that will select all text in the
     * field when it gains focus
     */
    private void initialize()
    {
        // need to do this because updateUI mightn't have been called
        // before the listener tries to install
        MJUtilities.updateInputMap(this);
        addContextMenu(TextContextMenu.getSharedInstance());
        addSafetyListeners();
        addFocusSelectionListener();
        if(!PlatformInfo.isMacintosh())
        {
            addFocusListener(MJTextField.sAppearanceFocusDispatcher);
        }
        enableEnterTriggersDefaultButton();
    }

    /**
     * Turn off/on select all on focus.
     *
     * @param b Set <code>SelectAllOnFocusListener</code> on or off
     */
    public void setSelectAllOnFocus(boolean b)
    {
        fSelectAllOnFocusListener.setEnabled(b);
    }

    private void addFocusSelectionListener()
    {
        // Enabling mouse events makes processMouseEvent run even when no mouse listener is
        // registered, so the select-all listener sees every mouse event.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        fSelectAllOnFocusListener = new SelectAllOnFocusListener(this);
    }

    /**
     * The select-all listener sees the event before the standard handling and the registered mouse
     * listeners.
     */
    protected void processMouseEvent(MouseEvent e)
    {
        fSelectAllOnFocusListener.processMouseEvent(e);
        super.processMouseEvent(e);
    }

    /**
     * Set the JPopupMenu for this text field
     * @param menu <code>JPopupMenu</code> to show when mouse right is pressed.
     */
    public void addContextMenu(JPopupMenu menu)
    {
        // An existing listener gets the new menu, or is removed when menu is null, so at most one
        // listener is ever registered. With no listener and a null menu nothing happens.
        if (fContextListener != null)
        {
            // TextField already inited, use setMenu
            if(menu == null)
            {
                removeContextMenu();
            }
            else
            {
                fContextListener.setMenu(menu);
            }
        }
        else if(menu != null)
        {
            fContextListener = new ContextMenuListener(menu);
            addMouseListener(fContextListener);
        }
    }

    public void removeContextMenu()
    {
        if (fContextListener != null)
        {
            removeMouseListener(fContextListener);
            fContextListener = null;
        }
    }

    protected class ContextMenuListener extends MouseAdapter
    {
        JPopupMenu fMenu;

        public ContextMenuListener(JPopupMenu menu)
        {
            fMenu = menu;
        }

        public void setMenu(JPopupMenu menu)
        {
            fMenu = menu;
        }

        public void mousePressed(MouseEvent e)
        {
            // The popup trigger is tested on both press and release because platforms differ on
            // which one reports it.
            if (e.isPopupTrigger())
                showPopupMenu(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
                showPopupMenu(e);
            // Clamps the caret to the end of the text without trailing blanks. For example, with
            // "12  " (length 4, trimmed 2), a click at 4 moves the caret to 2. Leading blanks do not
            // shorten the limit: with " 12", caret 3 stays 3. A selection is left alone.
            int end = getTrimmedTextEnd();
            if (getCaretPosition() > end && getSelectedText() == null)
                setCaretPosition(end);
        }

        private void showPopupMenu(MouseEvent e)
        {
            // Focus is requested before the menu opens, so the field is the focus owner while the
            // menu is up.
            MJFormattedTextField.this.requestFocus();
            fMenu.show(MJFormattedTextField.this, e.getX(), e.getY());
        }
    }

    private void addSafetyListeners()
    {
        // The property listener is added only when threading checks are on.
        if(MJUtilities.threadingChecksEnabled())
        {
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    public void setDocument(Document doc)
    {
        // The listener is moved before super.setDocument, while getDocument() still returns the
        // old document.
        if(fDocumentSafetyListener != null)
        {
            getDocument().removeDocumentListener(fDocumentSafetyListener);
            doc.addDocumentListener(fDocumentSafetyListener);
        }
        super.setDocument(doc);
    }

    /**
     * The end of the text without its trailing blanks; leading blanks do not shorten it.
     */
    private int getTrimmedTextEnd()
    {
        String text = getText();
        String trimmed = text.trim();
        return text.indexOf(trimmed) + trimmed.length();
    }

    protected void processKeyEvent(KeyEvent e)
    {
        super.processKeyEvent(e);
        // Keep the caret within the trimmed text when navigating; when "delete" leaves the field empty, move it to the start.
        if (e.getKeyChar() != KeyEvent.VK_DELETE)
        {
            // Runs after super, so it sees the text with the key already applied. It is skipped
            // while text is selected, so an extended selection is not cut short.
            int end = getTrimmedTextEnd();
            if (e.isActionKey() && getCaretPosition() > end && getSelectedText() == null)
                setCaretPosition(end);
        }
        else if (e.getKeyChar() == KeyEvent.VK_DELETE && getText().trim().equals(""))
            setCaretPosition(0);
  }
}
