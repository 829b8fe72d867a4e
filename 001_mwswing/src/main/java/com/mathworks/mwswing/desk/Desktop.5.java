package com.mathworks.mwswing.desk;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.zip.DataFormatException;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class for managing groups of Components, which can be contained in undocked Frames or a
 * Frame in the main Desktop Frame.
 * Features include: moving clients between frames, arranging docked clients in the main Frame,
 * saving and restoring layouts, and managing groups of clients.
 *
 */
public class Desktop implements DTWindowActivator
{
    /** Vector of DTClients */
    protected final Vector<DTClient> fClients = new Vector<DTClient>();
    /**
     * Filled by registerClientComponent to look up the client that owns a component.
     */
    protected final Map<Component, DTClient> fComponentToClientMap = new Hashtable<Component, DTClient>();

    /** Vector of DTGroups. */
    protected final Vector<DTGroup> fGroups = new Vector<DTGroup>();

    /** The single instance of the main frame. */
    protected DTMultipleClientFrame fMainFrame;

    /** List of all DTFrames */
    protected final List<DTFrame> fFrames = new ArrayList<DTFrame>();

    /** List of all singleton DTClients */
    protected final DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<DTClient>();

    protected final DTSelectionManager fSelectionManager = new DTSelectionManager(this);

    /** Set to the client currently being created. */
    private DTClient fClientBeingCreated;

    /** Used to preserve state for clients who are no longer members of the Desktop (on restoration). */
    private final Set<DTClient> fFormerClients = new HashSet<DTClient>();

    /** Used to preserve state for groups who are no longer members of the Desktop (on restoration). */
    private final Set<DTGroup> fFormerGroups = new HashSet<DTGroup>();

    /** True while restoring primary layout information. */
    protected boolean fInitializingMain;

    /** True while restoring the layout file. */
    protected boolean fRestoringLayout;

    protected boolean fUndockingGroup;
    protected boolean fUndockingGroups;
    protected boolean fIsClearingLayout;
    protected boolean fIsAttemptingClose;
    protected boolean fIsClosing;

    /** This counter is used to track the number of frame recoveries pending
     * so that we can delay the initial setShowing of clients until
     * we recover the layout for all frames.
     */
    protected int fUnopenedFrameCount;

    protected boolean fLocalizeUIElements = true;
    private int fUntitledClientCount;
    protected String fDTName;
    /**
     * Static and shared by all Desktop instances. Once loaded it is never reloaded.
     */
    private static ResourceBundle sEnglishResources;


    // ------------------------------------
    // Layout Management
    // ------------------------------------

    protected void saveLayout(Document doc, Element result, boolean rebuildFrames, boolean saveReopenables, boolean saveGuests)
    {
        // The main frame state is written before groups and clients. restoreLayout reads the first
        // direct-child Frame as the main frame state.
        if (fMainFrame != null)
        {
            result.appendChild(DTMultipleClientFrame.stateToXML(fMainFrame.getRecoverableState(rebuildFrames), doc));
        }

        DTFrame frame;
        // Undocked frames save their state into their groups before the groups are written below.
        for (DTFrame aFFrame : fFrames)
        {
            frame = aFFrame;
            if (!frame.isMainFrame())
            {
                // Save the state of undocked frames.
                frame.saveState();
            }
        }

        // Working copy of the groups. Groups already written through the shared document container
        // are removed from it, so the next loop skips them.
        List<DTGroup> groups = new ArrayList<DTGroup>(fGroups);
        for  (DTGroup group : fGroups)
        {
            result.appendChild(group.toXML(doc, saveGuests));
        }

        if (saveGuests)
        {
            for  (DTGroup group : fFormerGroups)
            {
                result.appendChild(group.toXML(doc, saveGuests));
            }
        }

        // Runs before fClients is copied, so the copy and every later save step use the normalized
        // order.
        fSelectionManager.normalizeSelectionOrder(fClients);
        List<DTClient> savedClients = new ArrayList<DTClient>(fClients);
        DTClient client;
        // Singletons are written first and removed from savedClients, so the reopenable pass below
        // never writes them a second time.
        Iterator<DTClient> iter = fSingletons.iterator();
        while (iter.hasNext())
        {
            client =  iter.next();
            // Hidden singletons are saved only when saveGuests is true.
            if (client.isShowing() || saveGuests)
            {
                result.appendChild(client.toXML(doc, saveGuests));
            }
            savedClients.remove(client);
        }

        if (saveGuests)
        {
            for  (DTClient aClient : fFormerClients)
            {
                result.appendChild(aClient.toXML(doc, saveGuests));
            }
        }

        if (saveReopenables)
        {
            iter = savedClients.iterator();
            while (iter.hasNext())
            {
                client =  iter.next();
                // Keeps only clients that can reopen. When saving guests, auto-reopen must also be
                // enabled.
                if ((!saveGuests || client.isAutoReopenEnabled()) && client.canReopen())
                {
                    continue;
                }
                iter.remove();
            }

            // We put the group clients in the order denoted by the shared document container.
            if ((fMainFrame != null) && fMainFrame.contains(fMainFrame.getSharedDocuments()))
            {
                Iterator<DTGroup> giter = fMainFrame.getSharedDocumentContainer().getGroupIterator();
                DTGroup group;
                while (giter.hasNext())
                {
                    group = giter.next();
                    Iterator<DTClient> citer = group.getClientIterator();
                    DTClient next;
                    while (citer.hasNext())
                    {
                        next = citer.next();
                        if (savedClients.contains(next))
                        {
                            result.appendChild(next.toXML(doc));
                            savedClients.remove(next);
                        }
                    }
                    groups.remove(group);
                }
            }

            // Now put the other clients in the appropriate order.
            for (DTGroup group : groups)
            {
                Iterator<DTClient> clientIter = group.getClientIterator();
                DTClient next;
                while (clientIter.hasNext())
                {
                    next = clientIter.next();
                    // savedClients is the record of what is still unwritten. A client in several
                    // group iterators is written once, and whatever is left is written last.
                    if (savedClients.contains(next))
                    {
                        result.appendChild(next.toXML(doc));
                        savedClients.remove(next);
                    }
                }
            }

            // Handle those left over.
            for  (DTClient aClient : savedClients)
            {
                result.appendChild(aClient.toXML(doc));
            }
        }
    }

    /**
     * @return true when the layout was restored
     */
    protected boolean restoreLayout(InputStream stream) throws IOException
    {
        // Never set to false. The method either returns true or throws.
        boolean result = true;
        fRestoringLayout = true;

        try
        {
            DTClient[] toClose = null;
            int closeCount = 0;
            // Outside main initialization the current layout is cleared first. The singletons
            // showing beforehand are recorded so that any the new layout does not show again can
            // be closed afterwards.
            if (!isInitializingMain())
            {
                // Save list of showing singletons.
                DTClient client;
                // Sized for every singleton. Only the first closeCount entries are filled, one per
                // showing singleton.
                toClose = new DTClient[fSingletons.size()];
                Iterator<DTClient> iter = fSingletons.iterator();
                while (iter.hasNext())
                {
                    client =  iter.next();
                    if (client.isShowing())
                    {
                        toClose[closeCount++] = client;
                    }
                }

                // Unmaximize a showing, docked, maximized group before clearing the layout.
                DTGroup group;
                Iterator<DTGroup> giter = fGroups.iterator();
                while (giter.hasNext())
                {
                    group =  giter.next();
                    if (group.isShowing() && isGroupDocked(group) && isGroupMaximized(group))
                    {
                        setGroupMaximized(group, false);
                        // Only the first showing, docked, maximized group is unmaximized.
                        break;
                    }
                }

                clearLayout();
            }

            SimpleElement root = parseLayout(stream);

            // Ensure that file format is OK.
            SimpleNodeList versionList = root.getChildrenByTagName("Version");
            if (versionList.getLength() < 1)
            {
                throw new DataFormatException("Missing Version tag");
            }
            SimpleElement versionElement;
            versionElement =  (SimpleElement)versionList.item(0);

            // Get version numbers.
            String versionString;
            // The version fields stay -1 when the attribute does not parse. A missing attribute
            // also ends in a NumberFormatException, which becomes a DataFormatException.
            fMajorVersionBeingRestored = -1;
            versionString = versionElement.getAttribute("Major");
            try
            {
                fMajorVersionBeingRestored = Integer.parseInt(versionString);
            }
            catch (NumberFormatException ex)
            {
                throw new DataFormatException("Invalid Major: " + versionString);
            }

            fMinorVersionBeingRestored = -1;
            versionString = versionElement.getAttribute("Minor");
            try
            {
                fMinorVersionBeingRestored = Integer.parseInt(versionString);
            }
            catch (NumberFormatException ex)
            {
                throw new DataFormatException("Invalid Minor: " + versionString);
            }

            if (!canRestoreLayout(fMajorVersionBeingRestored, fMinorVersionBeingRestored))
            {
                throw new DataFormatException(getString("error.ObsoleteConfigFile"));
            }

            restoreLayout(root);

            if (!isInitializingMain())
            {
                // Close any singleton clients that are now hidden.
                for (int i = 0; i < closeCount; i++)
                {
                    // Deselecting first keeps a closed client from remaining the selected one.
                    if (!toClose[i].isShowing())
                    {
                        // Release the selection before closing.
                        if (toClose[i].isSelected())
                        {
                            toClose[i].setSelected(false);
                        }
                        toClose[i].close();
                    }
                }

                // We ensure that the currently selected client is actually showing.
                DTClient selected = fSelectionManager.getSelectedClient();
                if (selected != null && selected.getComponent() != null && !selected.getComponent().isShowing())
                {
                    selected.setSelected(false);
                }

                // Ensure that there is something selected.
                if (fSelectionManager.getSelectedClient() == null)
                {
                    // Selects the first singleton, in list order, that is flagged showing and
                    // whose component is really on screen.
                    int size = fSingletons.size();
                    for (int i=0; i<size; i++)
                    {
                        DTClient client =  fSingletons.get(i);
                        if (client.isShowing() && client.getComponent().isShowing())
                        {
                            client.setSelected(true);
                            break;
                        }
                    }
                }
            }
        }
        catch (DataFormatException ex)
        {
            // Only DataFormatException is reported to the error stream. It is rethrown as an
            // IOException carrying the message only. IOExceptions from parsing pass through
            // unreported.
            PrintStream err = getErrorReportingStream();
            err.println(getString("error.ConfigFileFormat"));
            err.println(ex.getMessage());
            throw new IOException(ex.getMessage());
        }
        finally
        {
            // Cleared even when parsing or restoring throws.
            fRestoringLayout = false;
        }

        return result;
    }

    protected SimpleElement parseLayout(InputStream stream) throws IOException
    {
        // The layout file is always decoded as UTF-8, whatever the platform default is.
        BufferedReader reader  = new BufferedReader(new InputStreamReader(stream, "utf-8"));
        SimpleDOMParser parser = new SimpleDOMParser();

        try
        {
            return parser.parse(reader);
        }
        catch (IOException exception)
        {
            // Only the message is kept. The original exception is not chained as the cause.
            throw new IOException("Problem parsing Desktop restore xml: " + exception.getMessage());
        }
    }


    /**
     * Restores the desktop layout from the parsed element.
     * Clients and groups are implicitly added if they do not already exist.
     */
    protected void restoreLayout(SimpleElement parent) throws DataFormatException
    {
        // Snapshot of the frames that existed before the restore. It is used at the end to tell
        // frames created by this restore apart from older ones.
        List<DTFrame> fOldFrameList = new ArrayList<DTFrame>(fFrames);

        // Retrieve the optional frame state information.
        Object mainFrameState = null;
        SimpleNodeList frameNodes = parent.getChildrenByTagName("Frame");
        if (frameNodes.getLength() > 0)
        {
            SimpleElement frameElement = (SimpleElement) frameNodes.item(0);
            // Only the first Frame element is considered, and only when it is a direct child of
            // the root. A Frame found deeper in the tree is not treated as main frame state.
            if (frameElement.getParentNode() == parent)
            {
                mainFrameState = DTMultipleClientFrame.stateFromXML(frameElement);
            }
        }


        // Restore the groups first, collecting those that need to be docked or undocked.
        List<DTGroup> dockedGroups = new ArrayList<DTGroup>();
        List<DTGroup> undockedGroups = new ArrayList<DTGroup>();
        SimpleNodeList groupNodes = parent.getChildrenByTagName("Group");
        int groupCount = groupNodes.getLength();
        for (int i = 0; i < groupCount; i++)
        {
            SimpleElement groupElement =  (SimpleElement)groupNodes.item(i);
            DTGroup stagingGroup =  new DTGroup(this, groupElement);
            DTGroup group;
            boolean savedOrRestoredShowing;

            // During main initialization, guest groups are kept in fFormerGroups for later saving
            // and are not added to the desktop.
            if (fInitializingMain && stagingGroup.isGuest())
            {
                // Was formerly in desktop, so save state.
                fFormerGroups.add(stagingGroup);
                continue;
            }

            // For convenience, we query ahead of time.
            boolean isDocked = (stagingGroup.getContainingFrame() == fMainFrame && fMainFrame != null);
            boolean currentlyShowing = false, formerlyShowing = false;
            savedOrRestoredShowing = stagingGroup.wasShowing();
            // Existing groups are matched through DTGroup equality, so the staging group built
            // from XML can find the live one.
            int index = fGroups.indexOf(stagingGroup);

            if (index == -1)
            {
                // Add groups that didn't exist previously.
                group = stagingGroup;
                addGroup(group);
            }
            else
            {
                // Update groups that already exist.
                group = fGroups.get(index);
                formerlyShowing = (group.getContainingFrame() == fMainFrame && fMainFrame != null);
                currentlyShowing = group.isShowing() || (formerlyShowing && group.wasShowing());
                // An existing group takes the saved state only during main initialization, when
                // the saved layout shows it, or when it is showing now.
                if (fInitializingMain || savedOrRestoredShowing || currentlyShowing)
                {
                    group.updateFrom(stagingGroup);
                }
            }

            if (!savedOrRestoredShowing)
            {
                if (currentlyShowing && !formerlyShowing)
                {
                    // The group was hidden in the saved layout, so drop its saved frame and singleton state.
                    group.saveFrameState(null);
                    group.clearSavedSingletonState();
                }
            }
            else if (!formerlyShowing && currentlyShowing && isDocked)
            {
                // Document containment 2 is per desktop.
                if (getDocumentContainment() == 2)
                {
                    // Dispose the old frame and move the group into the main frame.
                    group.getContainingFrame().dispose();
                    group.setContainingFrame(fMainFrame);
                }
                else
                {
                    // Docked later via setGroupDocked.
                    dockedGroups.add(group);
                }
            }
            else if (formerlyShowing && currentlyShowing && !isDocked)
            {
                if (getDocumentContainment() == 2)
                {
                    group.setContainingFrame(createUndockedFrame(group));
                }
                else
                {
                    // Undocked later via setGroupDocked.
                    undockedGroups.add(group);
                }
            }
            else if (!currentlyShowing && !isDocked && !fInitializingMain &&
                    getDocumentContainment() == 2)
            {
                // Construct a new empty frame for the group.
                group.setContainingFrame(createUndockedFrame(group));
            }
        }


        // Now proceed to restore the clients.
        SimpleNodeList clientNodes =  parent.getChildrenByTagName("Client");
        int clientCount = clientNodes.getLength();
        DTClient dtClient;
        for (int i = 0; i < clientCount; i++)
        {
            SimpleElement clientElement =  (SimpleElement)clientNodes.item(i);
            dtClient = new DTClient(this, clientElement);
            DTClient client = null;

            // We are looking for existing clients.
            if (dtClient.isSingleton())
            {
                // Singletons are matched first by name within their group, then by component class
                // in the same group. Non-singletons are matched only by equality with an existing
                // client.
                client = getDTClient(dtClient.getName(), dtClient.getGroupName());
                if (client == null)
                {
                    client = findClientOfClass(dtClient.getComponentClassName(), dtClient.getGroupName());
                }
            }
            else
            {
                int index = fClients.indexOf(dtClient);
                if (index != -1)
                {
                    client = fClients.get(index);
                }
            }

            // Guest singletons with no live match during main initialization go to fFormerClients,
            // so their state survives a later save with saveGuests. Every other unmatched client
            // is added.
            if (client == null)
            {
                // Check to see if we are an ex-DTClient.
                if (fInitializingMain && dtClient.isSingleton() && dtClient.isGuest())
                {
                    // We have been deleted from the desktop, hence we should keep
                    // state information for when/if we reappear.
                    fFormerClients.add(dtClient);
                }
                else
                {
                    // Add ourselves to the client list.
                    addClient(dtClient, false, null, false);
                }
            }
            else
            {
                client.updateFrom(dtClient);
            }
        }


        // Using saved frame state, position and size the main frame if it is present.
        if (fMainFrame != null && mainFrameState != null)
        {
            fMainFrame.restoreState(mainFrameState);
        }

        // With global document containment (1), dock or undock the groups collected above.
        if (getDocumentContainment() == 1)
        {
            // Docking runs only after the main frame's saved position and size have been applied
            // above. Groups to dock are handled before groups to undock.
            Iterator<DTGroup> iter = dockedGroups.iterator();
            while (iter.hasNext())
            {
                setGroupDocked(iter.next(), true);
            }
            iter = undockedGroups.iterator();
            while (iter.hasNext())
            {
                setGroupDocked(iter.next(), false);
            }
        }


        // Restore the appearance of each undocked group frame.
        for (DTGroup group : fGroups)
        {
            // Every containing frame other than the main frame is cast to DTMultipleClientFrame.
            DTFrame frame = group.getContainingFrame();
            if (frame != null && frame != fMainFrame)
            {
                ((DTMultipleClientFrame)frame).restoreState(group.savedFrameState());
            }
        }

        // Restore the singleton clients of groups whose singletons were showing.
        for (DTGroup group : fGroups)
        {
            if (group.singletonsWereShowing() && group.getLocation() != null)
            {
                group.restoreSingletons();
            }
        }


        // Show clients that are pending show, and non-singleton clients without a component.
        int size = fClients.size();
        // Walks fClients by index, not by iterator, because showing a client may remove it from
        // the list. The index only advances when the size did not shrink, so the element that
        // moved into slot i is looked at next instead of being skipped.
        for (int i = 0; i < size;)
        {
            DTClient client = fClients.get(i);
            // Shows clients flagged as pending show, and non-singletons that have no component
            // yet. During main initialization, singletons that belong to a group are left out
            // here.
            if ((client.showPending() || (!client.isSingleton() && client.getComponent() == null))
                    && (!fInitializingMain || !client.isSingleton() || client.getGroup() == null))
            {
                setClientShowing(client, true, client.getLastLocation(), false);
            }
            // Only a drop in size is detected. If showing a client both removes one client and
            // adds another, the size stays the same and i moves on.
            if (fClients.size() < size)
            {
                // A client was removed while showing.
                size = fClients.size();
            }
            else
            {
                i++;
            }
        }


        // Last of all, we show the recovered frames...
        boolean hasShown = false;
        // endRestore runs on every multiple-client frame, including the main frame, even during
        // main initialization when no frame is shown.
        for (DTFrame frame: fFrames)
        {
            // Finish restoring multiple-client frames.
            if (frame instanceof DTMultipleClientFrame)
            {
                ((DTMultipleClientFrame)frame).endRestore();
            }

            // Show hidden frames, except single-client frames that existed before the restore
            // and do not hold a singleton client.
            if (!fInitializingMain && !frame.isVisible() && (!(frame instanceof DTSingleClientFrame) ||
                    !fOldFrameList.contains(frame) || ((DTSingleClientFrame)frame).getClient() != null &&
                    ((DTSingleClientFrame)frame).getClient().isSingleton()))
            {
                // Set only when a frame was actually made visible, so the main frame is brought to
                // the front only if something new may be covering it.
                hasShown = true;
                frame.setVisible(true);
            }
        }

        if (hasShown && fMainFrame != null)
        {
            // Bring the main frame back in front of the newly shown frames.
            fMainFrame.toFront();
        }
    }


    /**
     * Restores any new groups that are present in the file.
     */
    protected void addGroups(SimpleElement parent)
    {
        DTGroup group;
        SimpleNodeList groupNodes = parent.getChildrenByTagName("Group");
        int groupCount = groupNodes.getLength();
        for (int i = 0; i < groupCount; i++)
        {
            SimpleElement groupElement =  (SimpleElement)groupNodes.item(i);
            try
            {
                // A malformed Group element is logged and skipped, and the remaining elements are
                // still processed.
                group = new DTGroup(this, groupElement);
                if (fGroups.indexOf(group) == -1)
                {
                    // Add groups that didn't exist previously.
                    addGroup(group);
                }
            }
            catch (DataFormatException ex)
            {
                Log.logException(ex);
            }
        }
    }


    /**
     * Restores singletons that are present in the file and not present in desktop,
     * creating them if necessary.
     */
    protected void addSingletons(SimpleElement parent)
    {
        DTClient client, dtClient;
        SimpleNodeList clientNodes =  parent.getChildrenByTagName("Client");
        int clientCount = clientNodes.getLength();
        for (int i = 0; i < clientCount; i++)
        {
            SimpleElement clientElement =  (SimpleElement)clientNodes.item(i);
            try
            {
                dtClient = new DTClient(this, clientElement);

                // Only singletons are added here. Non-singleton Client elements are parsed and
                // then ignored.
                if (dtClient.isSingleton())
                {
                    client = getDTClient(dtClient.getName(), dtClient.getGroupName());
                    if (client == null)
                    {
                        client = findClientOfClass(dtClient.getComponentClassName(), dtClient.getGroupName());
                    }

                    if (client == null)
                    {
                        // Add singletons that didn't exist previously.
                        addClient(dtClient, false, null, false);
                    }
                }
            }
            catch (DataFormatException ex)
            {
                Log.logException(ex);
            }
        }
    }

    protected boolean isRestoringLayout()
    {
        // Restoration counts as ongoing while any frame recovery is still pending, even after
        // restoreLayout has returned.
        return fRestoringLayout || fUnopenedFrameCount > 0;
    }

    /* Version numbers of the layout currently being restored, -1 when not valid. */
    private int fMajorVersionBeingRestored;
    private int fMinorVersionBeingRestored;

    protected int getMajorVersionBeingRestored()
    {
        return fMajorVersionBeingRestored;
    }

    protected int getMinorVersionBeingRestored()
    {
        return fMinorVersionBeingRestored;
    }

    boolean isUndockingGroup()
    {
        return fUndockingGroup;
    }

    boolean isClearingLayout()
    {
        return fIsClearingLayout;
    }

    public boolean isAttemptingClose()
    {
        return fIsAttemptingClose;
    }

    public boolean isClosing()
    {
        return fIsClosing;
    }


    // ------------------------------------
    // DTClientLibrary
    // ------------------------------------

    /**
     * True while the main layout is being restored.
     */
    boolean isInitializingMain()
    {
        return fInitializingMain;
    }

    void setUndockingGroups(boolean undocking)
    {
        fUndockingGroups = undocking;
    }

    boolean groupSelectionEnabled()
    {
        // True unless groups are being undocked while the shared document container holds a number
        // of groups other than one.
        return !fUndockingGroups || fMainFrame == null || fMainFrame.getSharedDocumentContainer() == null ||
                fMainFrame.getSharedDocumentContainer().getGroupCount() == 1;
    }

    int updateUntitledClientCount()
    {
        // Pre-increment, so the first call returns 1.
        return ++fUntitledClientCount;
    }


    // ------------------------------------
    // Reporting and Resources
    // ------------------------------------

    /**
     * SUBCLASS CAN OVERRIDE: Get the PrintStream to which error messages should be sent.
     * @return  the stream to which error messages should be sent. By default, this is System.out.
     */
    protected PrintStream getErrorReportingStream()
    {
        return System.out;
    }

    /**
     * Returns a string from the resources that corresponds to the key provided.
     * @param key - the key for the string in question.
     * @return - the desired string.
     */
    public String getString(String key)
    {
        return getResourceBundle().getString(key);
    }

    public static String getString(Desktop desktop, String key)
    {
        // With no desktop, the default-locale bundle is used, whatever setLocalizeUIElements was
        // given.
        if (desktop != null)
        {
            return desktop.getString(key);
        }

        return ResourceBundle.getBundle("com.mathworks.mwswing.desk.resources.RES_Desktop").getString(key);
    }

    static String getString(Component component, String key)
    {
        return getString(getDesktop(component), key);
    }

    static Desktop getDesktop(Component component)
    {
        // Off the event dispatch thread no desktop is returned, so getString(Component, String)
        // falls back to the default bundle.
        if (!SwingUtilities.isEventDispatchThread())
        {
            return null;
        }

        // Only a component inside a DTFrame window yields a desktop. Otherwise the result is null.
        Window w = SwingUtilities.windowForComponent(component);
        if (w instanceof DTFrame)
        {
            return ((DTFrame)w).getDesktop();
        }

        return null;
    }

    /**
     * SUBCLASS CAN OVERRIDE: Returns the ResourceBundle for obtaining various strings.
     * @return the ResourceBundle for obtaining various strings.
     */
    protected ResourceBundle getResourceBundle()
    {
        // Tried only when localization is off, nothing is cached yet, and the platform version is
        // 7 or higher. The result is cached in a static field shared by all desktops. Any failure
        // is swallowed and leaves it null, so the attempt repeats on later calls.
        if (!fLocalizeUIElements && sEnglishResources == null && PlatformInfo.getVersion() >= 7)
        {
            try
            {
                Class<?> bCls = Class.forName("java.util.ResourceBundle");
                Class<?> cCls = Class.forName("java.util.ResourceBundle$Control");
                // The no-fallback control with the properties format keeps the default locale's
                // bundle out of the lookup for Locale.ENGLISH.
                Object ctrl = cCls.getMethod("getNoFallbackControl", List.class).invoke(null, Collections.singletonList("java.properties"));
                sEnglishResources =  (ResourceBundle)bCls.getMethod("getBundle", String.class, Locale.class, cCls).invoke(null, "com.mathworks.mwswing.desk.resources.RES_Desktop", Locale.ENGLISH, ctrl);
            }
            catch (Exception ignored) { }
        }

        // Falls back to the default-locale bundle when localization is on or the English bundle
        // could not be loaded.
        if (fLocalizeUIElements || sEnglishResources == null)
        {
            return(ResourceBundle.getBundle("com.mathworks.mwswing.desk.resources.RES_Desktop"));
        }
        else
        {
            return(sEnglishResources);
        }
    }

    /**
     * Calling this method with parameter false ensures that no Strings with localized Desktop UI elements are
     * returned.
     */
    public void setLocalizeUIElements(boolean localize)
    {
        fLocalizeUIElements = localize;
    }

    /**
     * The file where the desktop layout is stored.
     * Returns null if create is false and the file does not exist.
     */
    protected File getInitFile(boolean create)
    {
        String fileName;  // extension will be .xml
        String fileNameMain;
        // Adds "Desktop" unless the name already contains "desktop" in any case. For example,
        // "Command" gives "CommandDesktop.xml" and "MyDesktop" stays "MyDesktop.xml". fDTName must
        // not be null.
        if ( fDTName.toLowerCase().lastIndexOf("desktop") == -1)
        {
            fileNameMain = fDTName + "Desktop";
        }
        else
        {
            fileNameMain = fDTName;
        }

        fileName = System.getProperty("file.separator") + fileNameMain + ".xml";

        File file =  new File(FileUtils.getPreferencesDirectory() + fileName);
        // With create true, the File is returned even when no such file exists on disk.
        if (!create && !file.exists())
        {
            file =  null;
        }
        return file;
    }

    protected void startSplash()
    {
    }

    protected void stopSplash()
    {
    }

    // ------------------------------------
    // Client Management
    // ------------------------------------

    /**
     * Returns a DTClient of the specified component class name, or null.
     * @param className the name of the component class of interest
     * @return the first client of the specified class, or null
     */
    protected DTClient findClientOfClass(String className)
    {
        DTClient result = null;

        int size = fClients.size();
        for (int i = 0; i < size; i++)
        {
            DTClient client = fClients.get(i);
            if (className.equals(client.getComponentClassName()))
            {
                result = client;
                break;
            }
        }

        return result;
    }

    /**
     * Returns a DTClient of the specified component class name and group name, or null.
     * @param className the name of the component class of interest
     * @param groupName the name of the group of interest
     * @return the first client of the specified class, or null
     */
    protected DTClient findClientOfClass(String className, String groupName)
    {
        DTClient result = null;

        int size = fClients.size();
        for (int i = 0; i < size; i++)
        {
            DTClient client = fClients.get(i);
            // Group names match when they are equal or both null. className must not be null.
            if (className.equals(client.getComponentClassName()) && (groupName == client.getGroupName() ||
                    (groupName != null && groupName.equals(client.getGroupName()))))
            {
                result = client;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the DTClient that matches the specified client name, or null.
     * All clients regardless of group membership will be searched.
     * The name can match the name, long title, or short title of the client.
     * @param name the name of the client
     * @return the client with matching name, or null
     */
    protected DTClient getDTClient(String name)
    {
        return getDTClient(name, "AnyGroup");
    }

    /**
     * Returns the DTClient that matches the specified client name in the specified group, or null.
     * The name can match the name, long title, or short title of the client.
     * @param name the name of the client
     * @param groupName DTClients whose group name does not match this will be ignored
     * @return the client with matching name, or null
     */
    protected DTClient getDTClient(String name, String groupName)
    {
        DTClient result = null;

        // Holds the Vector's lock so other synchronized operations on fClients cannot interleave
        // with the iteration.
        synchronized(fClients)
        {
            Iterator<DTClient> iter = fClients.iterator();
            DTClient client;
            while (iter.hasNext())
            {
                client =  iter.next();
                if (clientMatches(client, name, groupName))
                {
                    result = client;
                    break;
                }
            }
        }

        return result;
    }

    // Looks for a matching client among the former clients.
    private DTClient getFormerClient(String name, String groupName)
    {
        DTClient result = null;

        synchronized(fFormerClients)
        {
            Iterator<DTClient> iter = fFormerClients.iterator();
            DTClient client;
            while (iter.hasNext())
            {
                client =  iter.next();
                if (clientMatches(client, name, groupName))
                {
                    result = client;
                    break;
                }
            }
        }

        return result;
    }

    /*
     * Returns the singleton that matches the specified name, or null.
     * Singletons of all groups will be searched.
     * The name can match the name, short title, or long title of the client.
     */
    protected DTClient getSingleton(String name)
    {
        return getSingleton(name, "AnyGroup");
    }

    /*
     * Returns the singleton that matches the specified name and group name, or null.
     * The name can match the name, short title, or long title of the singleton DTClient.
     */
    protected DTClient getSingleton(String name, String groupName)
    {
        DTClient result = null;

        // fSingletons is iterated without a lock, unlike fClients in getDTClient.
        Iterator<DTClient> iter = fSingletons.iterator();
        DTClient client;
        while (iter.hasNext())
        {
            client =  iter.next();
            if (clientMatches(client, name, groupName))
            {
                result = client;
                break;
            }
        }

        return result;
    }

    private boolean clientMatches(DTClient client, String name, String groupName)
    {
        boolean result;
        // Reference comparison. The "AnyGroup" literal passed by getDTClient and getSingleton
        // turns off the group check. An equal string built at run time does not.
        if (groupName == "AnyGroup")
        {
            result = true;
        }
        else
        {
            result = client.getGroup() == getGroup(groupName);
        }
        if (result)
        {
            String clientName = client.getName();
            String clientTitle = client.getTitle();
            String clientShortTitle = client.getShortTitle();

            // A match on the name, the title, or the short title is enough. The short title is
            // checked only when it is not the same object as the title.
            result = (((clientName != null) && (clientName == name|| clientName.equals(name))) ||
                       ((clientTitle != null) && clientTitle.equals(name)) ||
                       (clientShortTitle != clientTitle && clientShortTitle.equals(name)));
        }

        return result;
    }

    /**
     * SUBCLASS CAN OVERRIDE: Returns a component that satisfies the specification of the given client.
     * The client is recorded as the client being created while its component is made.
     * @param client the specifications for the Component
     */
    protected Component createClientComponent(DTClient client)
    {
        Component component = null;

        // Marks the client whose component is being made, for the length of createComponent only.
        fClientBeingCreated = client;
        component = client.createComponent();
        fClientBeingCreated = null;

        return component;
    }

    void registerClientComponent(DTClient client)
    {
        registerClientComponent(client, client.getComponent());
    }

    protected void registerClientComponent(DTClient client, Component component)
    {
        // A null component is not registered. A DTClientBase component also gets this desktop as
        // its parent.
        if (component != null)
        {
            fComponentToClientMap.put(component, client);
            if (component instanceof DTClientBase)
            {
                ((DTClientBase)component).setParentDesktop(this);
            }
        }
    }
}
