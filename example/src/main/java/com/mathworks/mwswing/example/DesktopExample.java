package com.mathworks.mwswing.example;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTKeyBindings;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.Desktop;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Starts a desktop the way a host application does: two tool clients and a document group
 * holding two documents, shown in the main frame.
 */
public class DesktopExample
{
    private static final String GROUP = "Editor";

    public static void main(String[] args)
    {
        MJStartup.init();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                createDesktop();
            }
        });
    }

    /**
     * Builds and shows the desktop; called on the event thread.
     */
    public static Desktop createDesktop()
    {
        // This host has no application-wide key binding manager, so the desktop's navigation
        // keys (Ctrl+Tab and the like) are read from the desktop's own key files.
        DTKeyBindings.usePrivateManager();

        // The main frame is built and shown before clients are added: without a splash
        // and without restoring the layout saved by an earlier run. Its tools can be
        // minimized to the frame's edges and maximized.
        Desktop desktop = new Desktop("Example", false)
        {
            @Override
            public boolean isDockedMinMaxEnabled()
            {
                return true;
            }
        };
        desktop.initMainFrame(false, false);

        // Tool clients: plain components, docked on the left and at the lower right.
        JList<String> files = new JList<String>(new String[] {"readme.txt", "todo.txt"});
        desktop.addClient(new MJScrollPane(files), "Files",
                          true, DTLocation.create("W"), false);
        desktop.addClient(new MJScrollPane(new JTextArea("Notes go here.")), "Notes",
                          true, DTLocation.create("ES"), false);

        // A document group and its documents.
        desktop.addGroup(GROUP);
        desktop.addClient(createDocument("This is readme.txt."), "readme.txt");
        desktop.addClient(createDocument("1. Try docking and undocking."), "todo.txt");
        return desktop;
    }

    /**
     * A document is a client that allows multiple instances and names its group.
     */
    private static JComponent createDocument(String text)
    {
        JComponent document = new MJScrollPane(new JTextArea(text));
        document.putClientProperty(DTClientProperty.MULTIPLE_INSTANCES, Boolean.TRUE);
        document.putClientProperty(DTClientProperty.GROUP, GROUP);
        return document;
    }
}
