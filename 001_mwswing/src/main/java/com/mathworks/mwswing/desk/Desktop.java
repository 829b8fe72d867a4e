package com.mathworks.mwswing.desk;

import com.mathworks.common.icons.MoveIcon;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Desktop is the manager for a document and tool window user interface. It
 * consists of a main frame and potentially multiple undocked frames. The
 * Desktop framework supports client docking, grouping, minimizing and
 * maximizing.
 */
public class Desktop implements DTWindowActivator
{
	/**
	 * One listener waiting for its target client. A component target, a title target, or neither
	 * (a listener meant for every client) may be set.
	 */
	class ClientListenerData
	{
		DTClientListener		fListener;
		Component fTargetComponent;
		String fTargetTitle;

		@Override
		public boolean equals(
			Object o)
		{
			if (o instanceof ClientListenerData)
			{
				ClientListenerData data = (ClientListenerData) o;
				// Matches only when listener, component and title are each the very same object,
				// null matching only null. A title with equal text held in a different String
				// instance does not match, so a removal has to pass the same title object that was
				// used when the entry was added.
				return	fListener == data.fListener &&
						fTargetComponent == data.fTargetComponent &&
						fTargetTitle == data.fTargetTitle;
			}

			return false;
		}
	}
	
    /**
     * The resource path
     */
	protected static final String RESOURCE_PATH = "com.mathworks.mwswing.desk.resources.RES_Desktop"; //$NON-NLS-1$

	/** Indicates that documents should be maximized */
	public static final int MAXIMIZED = 1;

	/** Indicates that documents should be tiled */
	public static final int TILED = 2;

	/** Indicates that documents should float in separate windows */
	public static final int FLOATING = 3;

	/** Indicates that the document bar should be hidden */
	public static final int HIDE_DOCUMENT_BAR = -1;

	/** Indicates that constraints are to be removed */
	public static final int NONE = 0;

	/** Indicates that constraints apply per frame */
	public static final int PER_FRAME = 1;

	/** Indicates that constraints apply per group */
	public static final int PER_GROUP = 2;

	/**
	 * Policies for saving the layout.
	 */
	public enum LayoutSavePolicy { NEVER, UPON_EXIT, UPON_CHANGE }

	/**
	 * The default resources.
	 */
	@Deprecated
    public static final ResourceBundle sRes = ResourceBundle.getBundle(RESOURCE_PATH);
	private static ResourceBundle sEnglishResources;


	/**
	 * Standard dock icons
	 */
	final static Icon DOCK_ICON = new ImageIcon(Desktop.class.getResource("resources/dock.gif"));
	final static Icon DOCK_ALL_ICON = new ImageIcon(Desktop.class.getResource("resources/dockall.gif"));


	/**
	 * Standard undock icon
	 */
	final static Icon UNDOCK_ICON = new ImageIcon(Desktop.class.getResource("resources/undock.gif"));

	/** Standard close icon */
	final static Icon CLOSE_ICON = new ImageIcon(Desktop.class.getResource("resources/closebox.gif"));

	/** Standard minimize icon */
	final static Icon MINIMIZE_ICON = new ImageIcon(Desktop.class.getResource("resources/minimize.gif"));

	/** Standard maximize icon */
	final static Icon MAXIMIZE_ICON = new ImageIcon(Desktop.class.getResource("resources/maximize.gif"));

	/** Standard restore icon */
	final static Icon RESTORE_ICON = new ImageIcon(Desktop.class.getResource("resources/restore.gif"));

    /** Standard minimize to north icon */
	final static Icon MINIMIZE_TO_NORTH_ICON = new ImageIcon(Desktop.class.getResource("resources/minimizetonorth.gif"));

    /** Standard minimize to south icon */
	final static Icon MINIMIZE_TO_SOUTH_ICON = new ImageIcon(Desktop.class.getResource("resources/minimizetosouth.gif"));

    /** Standard minimize to east icon */
	final static Icon MINIMIZE_TO_EAST_ICON = new ImageIcon(Desktop.class.getResource("resources/minimizetoeast.gif"));

    /** Standard minimize to west icon */
	final static Icon MINIMIZE_TO_WEST_ICON = new ImageIcon(Desktop.class.getResource("resources/minimizetowest.gif"));

	final static Icon RESTORE_TO_DOCKED_ICON = new ImageIcon(Desktop.class.getResource("resources/restoretodocked.gif"));

	/** Standard move icon */
	final static Icon MOVE_ICON = MoveIcon.MOVE.getIcon();

	/** Standard resize icon */
	final static Icon RESIZE_ICON = new ImageIcon(Desktop.class.getResource("resources/resize.gif"));

	// Queued call IDs
	protected static final int ADD_CLIENT = 1;
	/**
	 * Each queued call ID must stay distinct from every other one here, including the return call
	 * IDs that carry the numbering on from 39.
	 */
	protected static final int REMOVE_CLIENT = 2;
	protected static final int SHOW_CLIENT = 3;
	protected static final int HIDE_CLIENT = 4;
	protected static final int CLIENT_TO_FRONT = 5;
	protected static final int SELECT_CLIENT = 6;
	protected static final int DOCK_CLIENT = 7;
	protected static final int MINIMIZE_CLIENT = 8;
	protected static final int MAXIMIZE_CLIENT = 9;
	protected static final int RELOCATE_CLIENT = 10;
	protected static final int CLOSE_CLIENT = 11;
	protected static final int ADD_GROUP = 12;
	protected static final int SHOW_GROUP = 13;
	protected static final int DOCK_GROUP = 14;
	protected static final int MINIMIZE_GROUP = 15;
	protected static final int MAXIMIZE_GROUP = 16;
	protected static final int RELOCATE_GROUP = 17;
	protected static final int CLOSE_GROUP = 18;
	protected static final int REMOVE_GROUP = 19;
	protected static final int GROUP_TO_FRONT = 20;
	protected static final int CLOSE_GROUP_SINGLETONS = 21;
	protected static final int RESTORE_GROUP_SINGLETONS = 22;
	protected static final int ADD_ACTION = 23;
	protected static final int REMOVE_ACTION = 24;
	protected static final int SAVE_LAYOUT = 25;
	protected static final int RESTORE_LAYOUT = 26;
	protected static final int STATUS_TEXT = 27;
	protected static final int SET_CONTAINMENT = 28;
	protected static final int LOCK_SELECTION = 29;
	protected static final int UNLOCK_SELECTION = 30;
	protected static final int ARRANGE_DOCUMENTS = 31;
	protected static final int CASCADE_DOCUMENTS = 32;
	protected static final int MINIMIZE_DOCUMENTS = 33;
	protected static final int SET_COLUMN_WIDTHS = 34;
	protected static final int SET_ROW_HEIGHTS = 35;
	protected static final int SET_COLUMN_SPAN = 36;
	protected static final int SET_ROW_SPAN = 37;
	protected static final int SET_BAR_POSITION = 38;

	// Queued return call IDs
	protected static final int IS_CLIENT_SHOWING = 39;
	/**
	 * Return call IDs continue after the last queued call ID, so no value is shared between the
	 * two sets.
	 */
	protected static final int IS_CLIENT_SELECTED = 40;
	protected static final int IS_CLIENT_DOCKED = 41;
	protected static final int IS_CLIENT_MINIMIZED = 42;
	protected static final int IS_CLIENT_MAXIMIZED = 43;
	protected static final int IS_CLIENT_UNFURLED = 44;
	protected static final int GET_CLIENT_LOCATION = 45;
	protected static final int GET_LAST_UNDOCKED_LOCATION = 46;
	protected static final int GET_SELECTED_CLIENT = 47;
	protected static final int GET_LAST_SELECTED_IN_GROUP = 48;
	protected static final int IS_GROUP_SHOWING = 49;
	protected static final int IS_GROUP_SELECTED = 50;
	protected static final int IS_GROUP_DOCKED = 51;
	protected static final int IS_GROUP_MINIMIZED = 52;
	protected static final int IS_GROUP_MAXIMIZED = 53;
	protected static final int IS_GROUP_UNFURLED = 54;
	protected static final int GET_GROUP_LOCATION = 55;
	protected static final int GET_GROUP_FRAME = 56;
	protected static final int GET_GROUP_CONTAINER = 57;
	protected static final int GET_GROUP_ARRANGEMENT = 58;
	protected static final int GET_GROUP_TILED_DIMENSION = 59;
	protected static final int GET_BAR_POSITION = 60;
	protected static final int GET_DOCUMENT_CONTAINMENT = 61;
	protected static final int IS_CLIENT_HIDDEN = 62;
	protected static final int GET_ANCESTOR = 63;
	protected static final int GET_DESKTOP = 64;
	protected static final int GET_CLIENT_FRAME_INSETS = 65;

	// Layout constants
	protected static final String LAYOUT_TAG = "Layout"; //$NON-NLS-1$
	protected static final String VERSION_TAG = "Version"; //$NON-NLS-1$
	protected static final String MAJOR_ATTRIBUTE = "Major"; //$NON-NLS-1$
	protected static final String MINOR_ATTRIBUTE = "Minor"; //$NON-NLS-1$

	protected static final String ANY_GROUP = "AnyGroup"; //$NON-NLS-1$

	/** Indicates that the column or row will use the nearest edge */
    public static final int NEAREST_EDGE = -1;

	/** Encoding for generated XML resources */
	static final String XML_ENCODING = "utf-8";

	/**
	 * Default dock location for groups.
	 */
	protected static final DTLocation DEFAULT_GROUP_DOCK_LOCATION = DTLocation.create("EN");

	/**
	 * The desktop name.
	 */
	protected String fDTName;

	/**
	 * Clients managed by the desktop.
	 */
	protected final Vector<DTClient> fClients = new Vector<DTClient>();

	/**
	 * Component to client mapping.
	 */
	protected final Map<Component, DTClient> fComponentToClientMap = new Hashtable<Component, DTClient>();

	/**
	 * Groups managed by the desktop.
	 */
	protected final Vector<DTGroup> fGroups = new Vector<DTGroup>();

	/**
	 * The desktop main frame.
	 */
	protected DTMultipleClientFrame fMainFrame;

	/**
	 * All the frames managed by the desktop.
	 */
	protected final List<DTFrame> fFrames = new ArrayList<DTFrame>();

	/**
	 * List of singletons known by the desktop.
	 */
	protected final DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<DTClient>();

	/**
	 * Notifying list of groups.
	 */
	protected final DTNotifyingList<DTGroup> fNotifyingGroups = new DTNotifyingList<DTGroup>();

	/** The client and group selection manager */
	protected final DTSelectionManager fSelectionManager = new DTSelectionManager(this);

	/**
	 * Manages the saving of the desktop layout.
	 */
	protected final DTLayoutSaveManager fLayoutSaveManager = new DTLayoutSaveManager(this);

	/** DTAction manager */
	protected final DTActionManager fActionManager = new DTActionManager(this);

	/** Layout library manager */
	protected DTLayoutLibrary fLayoutLibrary;

	/** Tool bar registry */
	protected final DTToolBarRegistry fToolBarRegistry = new DTToolBarRegistry();

	/**
	 * Client listeners registered before their clients exist.
	 */
	protected final List<ClientListenerData> fPendingClientListeners = Collections.synchronizedList(new ArrayList<ClientListenerData>());

	private DTClient fClientBeingCreated;
	private final Set<DTClient> fFormerClients = new HashSet<DTClient>();
	private final Set<DTGroup> fFormerGroups  = new HashSet<DTGroup>();

	/** Indicates that the main frame is being initialized */
	protected boolean fInitializingMain;

	/** Indicates that there is a layout restoration in progress */
	protected boolean fRestoringLayout;

	/** Indicates that a group is being undocked */
	protected boolean fUndockingGroup;

    /**
     * Indicates that multiple groups are undocking.
     */
    protected boolean fUndockingGroups;

	/** Controls whether the main frame is automatically shown upon creation */
	protected boolean fAutoShowMain = true;

	/**
	 * Indicates that the layout is being cleared.
	 */
	protected boolean fIsClearingLayout;

	/**
	 * Indicates that close is being attempted on the desktop.
	 */
	protected boolean fIsAttemptingClose;

	/**
	 * Indicates that close of the desktop has started.
	 */
	protected boolean fIsClosing;

	/**
	 * The containment state for documents. It is set to tiled by default.
	 */
	protected int fDocumentContainment = TILED;

	// # of unopened frames
	protected int fUnopenedFrameCount;

	// Are the get methods thread safe
	protected boolean fThreadSafeGetMethods;

	// Retain layouts between sessions?
	protected LayoutSavePolicy fLayoutSavePolicy = LayoutSavePolicy.UPON_CHANGE;

	// Instantly unfurl/furl?
	private boolean fUnfurlFurlInstantly;

	/**
	 * Indicates whether UI text and operations should be internationalized and
	 * localized.
	 */
	protected boolean fLocalizeUIElements = true;

	// Untitled name counter
	private int fUntitledClientCount;

	// Layout version being restored
	private int fMajorVersionBeingRestored;
	private int fMinorVersionBeingRestored;

	// Startup time
	protected long fMainStartTime;

    /**
     * Initializes a Desktop object.
     * 
     * @param desktopName name of the desktop
     * @param initializeMainFrame indicator of whether the main frame should be
     *            automatically initialized
     */
    public Desktop(final String desktopName, final boolean initializeMainFrame)
    {
    	fDTName = desktopName;
        // With false, no main frame exists until initMainFrame is called.
        if (initializeMainFrame)
        {
            initMainFrame(true);
        }
    }

    /**
     * Sets up the Desktop framework and displays the main frame.
     * 
     * @param usingSplash Indicates whether the Desktop should show this
     *            application's splash screen.
     */
    public void initMainFrame(boolean usingSplash)
    {
    	initMainFrame(usingSplash, true);
    }

    /**
     * Sets up the Desktop framework and displays the main frame.
     * 
     * @param usingSplash Indicates whether the Desktop should show this
     *            application's splash screen.
     * @param restoreLayout Indicates whether the last layout of client windows
     *            should be restored.
     */
    public void initMainFrame(boolean usingSplash, boolean restoreLayout)
    {
    	initMainFrame(usingSplash, restoreLayout, false);
    }

    /**
     * Sets up the Desktop framework and displays the main frame.
     * 
     * @param usingSplash Indicates whether the Desktop should show this
     *            application's splash screen.
     * @param restoreLayout Indicates whether the last layout of client windows
     *            should be restored.
     * @param iconifyMainFrame If true, the main frame starts iconified.
     */
    public void initMainFrame(final boolean usingSplash,
    						  final boolean restoreLayout,
    						  final boolean iconifyMainFrame)
    {
        // A second call is a no-op, even with different arguments, once a main frame exists.
        if (fMainFrame != null)
        {
            return;
        }

        // Java 5 or later is required
        if (PlatformInfo.getVersion() < 5 && PlatformInfo.getVersion() != 0)
        {
            // The error dialog and the abort hook run later on the EDT, after this method has
            // already returned.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    Object[] messageArgs = {fDTName, System.getProperty("java.version") };

                    MJOptionPane.showMessageDialog(
						null,
						MessageFormat.format(getString("error.IncompatibleJavaVersion"), messageArgs),
						getString("error.ErrorStartingDesktop"),
						JOptionPane.ERROR_MESSAGE);

                    abortMainFrameInit();
                }
            });
            return;
        }

        // Keep track of integrity
        fInitializingMain = true;

        // Show the splash
        if (usingSplash)
        {
            startSplash();
        }

        // Register with the window registry
        getWindowRegistry().addDesktop(this);

        // Clear out any previous layout
        clearLayout();

        // Create the main frame
        fMainFrame = createMainFrame();

        // Track the main frame location for layout saving
        fLayoutSaveManager.setMainFrameLocation(fMainFrame.getLocationToUpdate());

        // Orphan groups are assigned to the main frame
	    for (DTGroup group : fGroups)
	    {
	        if (group.getContainingFrame() == null)
	        {
	            group.setContainingFrame(fMainFrame);
	        }
		}

        // Groups added before the main frame existed are given the main frame as their containing
        // frame before any layout is restored. The default desktop is set up only when restoring
        // was skipped or returned false.
        boolean restoreOK = false;

		// Try to restore the last layout
		if (restoreLayout)
		{
		    restoreOK = restorePreviousLayout();
		}

		// Show default if there was no layout
		if (!restoreOK)
		{
		    setDefaultDesktop();
		}

		// Notify undocked frames that main frame has been created
		for (DTFrame frame : fFrames)
		{
		    // This runs after the layout is restored or defaulted, so it also reaches undocked
		    // frames that this step created.
		    if (!frame.isMainFrame())
		    {
		        frame.mainFrameCreated();
		    }
		}

		// Stop the splash
		if (usingSplash)
		{
		    stopSplash();
		}

		// The frame is iconified before it is shown, so it first appears iconified rather than
		// being shown and then minimized.
		if (iconifyMainFrame)
		{
		    fMainFrame.setState(Frame.ICONIFIED);
		}

		// Show the frames
		if (fAutoShowMain)
		{
		    // Selection management and layout saving are switched on only after the layout is in
		    // place and the frames are shown, and whether or not the main frame is shown here.
		    // fInitializingMain stays true for every step in between.
		    showFrames();
		}

		// Enable selection management
		fSelectionManager.setEnabled(true);

		// Enable layout saving
		fLayoutSaveManager.setSaveEnabled(true);

		// Done with initialization
		fInitializingMain = false;
    }

    /**
     * Called when the main frame initialization is aborted. Does nothing by default.
     */
    protected void abortMainFrameInit()
    {
    }

	/**
	 * Shows the frames for this desktop. Additional frames are shown after the main frame
	 * is shown.
	 */
	protected void showFrames()
	{
		// With only the main frame in fFrames, none of the listeners below is added. On the Mac,
		// undocked frames wait for the first activation of the main frame. Elsewhere they are
		// shown straight after the main frame.
		if (PlatformInfo.isMacintosh() && fFrames.size() > 1)
		{
			// Show the undocked frames once the main frame is activated
			fMainFrame.addWindowListener(new WindowAdapter()
			{
				@Override
                public void windowActivated(WindowEvent evt)
				{
					showUndockedFrames();
					// The listener removes itself, so undocked frames are shown only on the first
					// activation.
					evt.getWindow().removeWindowListener(this);
				}
			});
		}

		// Added before setVisible so that the first windowOpened event is not missed; it removes
		// itself after one use.
		if(fFrames.size()>1 && PlatformInfo.isLinux64())
		{
			// Bring the main frame to the front once it is opened
			fMainFrame.addWindowListener(new WindowAdapter()
			{
				public void windowOpened(WindowEvent evt)
				{
					fMainFrame.toFront();
					evt.getWindow().removeWindowListener(this);
				}
			});
		}
		fMainFrame.setVisible(true);
		if(fFrames.size() > 1 && !PlatformInfo.isMacintosh())
		{
			showUndockedFrames();
		}
	}

	private void showUndockedFrames()
	{
        for (DTFrame frame : fFrames)
        {
            if (!frame.isMainFrame())
            {
                frame.setVisible(true);
            }
        }
        // The main frame is raised last so it ends up in front of the undocked frames just shown.
        fMainFrame.toFront();
	}

	/**
	 * Enables the thread-safety of the get methods to be invoked outside of the EDT.
	 */
	public void enableThreadSafeGetMethods()
	{
		fThreadSafeGetMethods = true;
	}

	/**
	 * Disables the thread-safety of the get methods to be invoked only within the EDT.
	 */
	public void disableThreadSafeGetMethods()
	{
		fThreadSafeGetMethods = false;
	}

	/**
	 * Determines whether this Desktop is applying thread safety to its get methods or not.
	 * @return true if this Desktop is applying thread safety to its get methods
	 */
	public boolean areThreadSafeGetMethodsEnabled()
	{
		return fThreadSafeGetMethods;
	}

	/**
	 * Set whether this Desktop should instantly unfurl or furl a group.
	 * @param unfurlFurlInstantly True if groups should instantly unfurl and furl
	 */
	public void setUnfurlFurlInstantly(boolean unfurlFurlInstantly)
	{
		fUnfurlFurlInstantly = unfurlFurlInstantly;
	}

	/**
	 * Returns true if the desktop should instantly unfurl and furl groups.
	 * @return True if groups should instantly unfurl and furl. The default return value is false.
	 */
	public boolean unfurlFurlInstantly()
	{
		return fUnfurlFurlInstantly;
	}

	/**
	 * Returns this desktop's name. The desktop name was initially set using
	 * the constructor.
	 * 
	 * @return the name of this desktop
	 */
	public String getDesktopName()
	{
		return fDTName;
	}

	/**
	 * Attempts to close the Desktop using a desktop close transaction.
	 */
	public void attemptClose()
	{
        fIsAttemptingClose = true;

		DesktopCloseTransaction transaction = new DesktopCloseTransaction();
		// On the EDT the transaction starts inline; on any other thread it is queued and starts
		// after this method has returned.
		if (SwingUtilities.isEventDispatchThread())
		{
			transaction.start();
		}
		else
		{
			SwingUtilities.invokeLater(transaction);
		}

        fIsAttemptingClose = false;
	}


    public void attemptMainFrameClose() {
        fIsAttemptingClose = true;

        MainFrameCloseTransaction transaction = new MainFrameCloseTransaction();
        // Same threading as attemptClose: inline on the EDT, otherwise queued.
        if(SwingUtilities.isEventDispatchThread()) {
            transaction.start();
        } else {
            SwingUtilities.invokeLater(transaction);
        }

        fIsAttemptingClose = false;

    }

	/**
	 * Returns a close transaction for managing the agreement about whether the
	 * desktop can close. This is the same kind of transaction used by the desktop
	 * attemptClose method.
	 * 
	 * @return a desktop close transaction object
	 */
	public DTCloseTransaction getCloseTransaction()
	{
		// A new transaction is returned on each call; none is shared with attemptClose.
		return new DesktopCloseTransaction();
	}



    /**
     * Adds a component as a client of the Desktop, shown at the default
     * location and selected. May be called off the EDT.
     * 
     * @param component the client's component
     * @param name the client's visible and unique name
     */
	public void addClient(
		Component component,
		String name)
	{
		addClient(component, name, true, null, true);
	}

    /**
     * Adds a component as a client of the Desktop. May be called off the EDT,
     * in which case the add and show operations are queued on the EDT.
     * 
     * @param component the client's component
     * @param name the client's visible and unique name
     * @param show <code>true</code> if the client's GUI should be shown
     * @param location where to show it or <code>null</code> for a default location
     * @param activate <code>true</code> if the client should be given
     *            focus/shown in front
     */
	public void addClient(
		Component component,
		String name,
		boolean show,
		DTLocation location,
		boolean activate)
	{
		addClient(component, name, show, location, activate, null);
	}


    /**
     * Adds a component as a client of the Desktop. May be called off the EDT,
     * in which case the add and show operations are queued on the EDT.
     * 
     * @param component the client's component
     * @param name the client's visible and unique name
     * @param show <code>true</code> if the client's GUI should be shown
     * @param location where to show it or <code>null</code> for a default location
     * @param activate <code>true</code> if the client should be given
     *            focus/shown in front
     * @param listener a client listener to add for that client
     */
	public void addClient(
		Component component,
		String name,
		boolean show,
		DTLocation location,
		boolean activate,
		DTClientListener listener)
	{
		// No component no go
		if (component == null)
		{
			// A null component is rejected before any client lookup or registration.
			throw new IllegalArgumentException();
		}

		// See if the component matches a known client
		boolean add = false;
		// A component that is already a client is not wrapped again; add stays false and the call
		// is reduced to an optional show.
		DTClient client = fComponentToClientMap.get(component);

		// Not found as a component? Singleton?
		if (client == null)
		{
			client = new DTClient(this, component, name);

			// Singleton issue
			if (client.isSingleton())
			{
				// See if there is an existing client
				DTClient found = getDTClient(client.getName(), client.getGroupName());
				if (found != null)
				{
					// Protect against replacing a valid component
					if (	(found.getComponent() == null || found.hasSurrogateComponent()) == false)
					{
						throw new IllegalStateException("Attempting to replace component for " + name);
					}

					// Clear the work client, repoint at catalog client then flip in the component
					client.flush();
					client = found;
					registerClientComponent(client, component);
					client.setComponent(component);
				}
				else
				{
					// Look for a similar client that was removed
					DTClient oldClient = getFormerClient(client.getName(), client.getGroupName());
					// A removed client with the same name and group hands its state to the new
					// client, then leaves the former set so it is reused only once.
					if (oldClient != null)
					{
						// Copy good stuff from old client to client being added
						client.updateFrom(oldClient);
						// fFormerClients is guarded by its own monitor wherever it changes here.
						synchronized(fFormerClients)
						{
							fFormerClients.remove(oldClient);
						}
					}

					// Client not already known
					fClients.add(client);
					add = true;
				}
			}
			else
			{
				// Not a singleton, so just add it
				fClients.add(client);
				add = true;
			}

			// Only a newly created client gets its component registered here; a reused singleton
			// was registered above.
			if (add)
			{
				registerClientComponent(client);
			}
		}

        // If a client listener was passed in, register it with the client.
        // Can be on or off EDT
        if (listener != null)
        {
            // The listener is attached on the caller's thread, before the add or show runs or is
            // queued.
            client.addClientListener(listener);
        }

        if (location != null) {
            location = DTLocation.clone(location);
        }

        // EDT can immediately show the client if it was requested
		if (SwingUtilities.isEventDispatchThread())
		{
			// First add the client
			if (add)
			{
				// On the EDT a new client is added, and optionally shown and activated, in one
				// step before this method returns.
				addClient(client, show, location, activate);
			}
			else
			{
			    // Otherwise just show it
				if (show && !fRestoringLayout)
				{
				    // A client that is already known is not shown while a layout is being
				    // restored. Off the EDT this flag is read at call time, not when the queued
				    // call runs.
				    setClientShowing(client, true, location, activate);
				}
			}
		}
		else
		{
			// If the client needs to be added, put the show and select on the deferred call
			if (add)
			{
				// The order of these arguments (show, location, activate) is what DeferredCall
				// receives for ADD_CLIENT. For SHOW_CLIENT below it is (location, activate).
				// Changing either order means changing how the call is unpacked.
				Object[] args = {show ? Boolean.TRUE : Boolean.FALSE, location, activate ? Boolean.TRUE : Boolean.FALSE};
				SwingUtilities.invokeLater(new DeferredCall(client, ADD_CLIENT, args));
			}
			else
			{
				// Otherwise, just put the show
				if (show && !fRestoringLayout)
				{
					Object[] args = {location, activate ? Boolean.TRUE : Boolean.FALSE};
					SwingUtilities.invokeLater(new DeferredCall(client, SHOW_CLIENT, args));
				}
			}
		}
	}




    /**
     * Removes the client of a component from the Desktop. Does nothing if the
     * component is null or not a known client. May be called off the EDT.
     * 
     * @param component the client's component.
     */
    public void removeClient(Component component)
    {
        // A null or unknown component is ignored.
        if (component == null)
        {
            return;
        }

        // Find the client by looking for the component. Call removeClient for the client
        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return;
        }

        // Can immediately remove if on the EDT
        if (SwingUtilities.isEventDispatchThread())
        {
            // The client is looked up on the caller's thread, but off the EDT its removal is
            // queued.
            removeClient(client);
        }
        else
        {
            SwingUtilities.invokeLater(new DeferredCall(client, REMOVE_CLIENT, null));
        }

    }


    /**
     * Removes the client with the given name in any group. May be called off the EDT.
     * 
     * @param name name of the client
     */
    public void removeClient(String name) {
        removeClient(name, ANY_GROUP);
    }

    /**
     * Removes the client with the given name and group name.  May be called off the EDT.
     * 
     * @param name name of the client
     * @param groupName group name of the client
     */
    public void removeClient(String name, String groupName)
    {
        // Find the client by looking for the name and group name
        DTClient client = getDTClient(name, groupName);
        // An unknown name or group name is ignored without queuing anything.
        if (client == null)
        {
            return;
        }

        // Can immediately remove if on the EDT
        if (SwingUtilities.isEventDispatchThread())
        {
            removeClient(client);
        }
        else
        {
            SwingUtilities.invokeLater(new DeferredCall(client, REMOVE_CLIENT, null));
        }
    }

    /**
     * Adds a client listener to the Component.  May be called off the EDT.
     * @param component the Component to listen
     * @param listener listener to add
     */
    public void addClientListener(Component component, DTClientListener listener)
    {
        if (component == null)
        {
            return;
        }

        // Find the client by looking for the component to see if the client already exists
        DTClient client = fComponentToClientMap.get(component);
        if (client != null)
        {
            client.addClientListener(listener);
        }
        else
        {
            // Client not found, save the info for when it does appear
            addPendingListener(listener, component, null);
        }
    }

    /**
     * Removes a client listener from the Component.  May be called off the EDT.
     * @param component the Component to listen
     * @param listener listener to remove
     */
    public void removeClientListener(Component component, DTClientListener listener)
    {
        if (component == null)
        {
            return;
        }

        // Find the client by looking for the component to see if the client already exists
        DTClient client = fComponentToClientMap.get(component);
        if (client != null)
        {
            client.removeClientListener(listener);
        }
        else
        {
            removePendingListener(listener, component, null);
        }
    }

    /**
     * Adds a client listener for client title.  May be called off the EDT.
     * Also updates clients whose groups match the specified group title. 
     * @param title title of a client or a group
     * @param listener listener to add
     */
    public void addClientListener(String title, DTClientListener listener)
    {
        // Find the client by looking for the name to see if the client already exists
        DTClient client = getDTClient(title);
        if (client != null)
        {
            client.addClientListener(listener);
        }
        else
        {
            // Maybe it is a title of a group?
            DTGroup group = getGroup(title);
            // Reached only when no client has this title, so the group is not checked if a client
            // matches. The current clients of a matching group get the listener now, and the
            // pending entry still records the title.
            if (group != null) {
                // Vector's iterator is not synchronized. Holding the vector's monitor keeps other
                // Vector calls from changing fClients during the loop.
                synchronized (fClients) {
                	for (DTClient c : fClients) {
                		if (c.getGroup() == group) {
                            c.addClientListener(listener);
                		}
                	}
                }
            }

            // Client not found, save the info for when it does appear
            addPendingListener(listener, null, title);
        }
    }

    /**
     * Removes a client listener from the client title.  May be called off the EDT.
     * Also affects all clients with the group title.
     * @param title title of a client or a group
     * @param listener listener to remove
     */
    public void removeClientListener(String title, DTClientListener listener)
    {
        // Find the client by looking for the title
        DTClient client = getDTClient(title);
        // When a client matches the title, the group's clients and the pending entries are left
        // untouched.
        if (client != null) {
            client.removeClientListener(listener);
        } else {
            // Maybe it is a title of a group?
            DTGroup group = getGroup(title);
            if (group != null) {
            	synchronized(fClients) {
            		for (DTClient c : fClients) {
            			if (c.getGroup() == group) {
                            c.removeClientListener(listener);	
            			}
            		}
				}
            }

            // Maybe it was saved as a pending listener, so remove it from there too
            removePendingListener(listener, null, title);
        }
    }

    /**
     * Adds a client listener to all known clients and remembers it for later.  May be called off the EDT.
     * @param listener listener to add
     */
    public void addClientListener(DTClientListener listener)
    {
        // The listener goes to every current client and is also stored as a pending entry with no
        // component and no title.
        synchronized (fClients)
        {
            for (DTClient client : fClients)
            {
                client.addClientListener(listener);
            }
        }

        // The pending entry is added even when there are no clients yet.
        addPendingListener(listener, null, null);
    }

    /**
     * Removes a client listener from all known clients and from the pending listeners.  May be called off the EDT.
     * @param listener listener to remove
     */
    public void removeClientListener(DTClientListener listener)
    {
        synchronized (fClients)
        {
            for (DTClient client : fClients)
            {
                client.removeClientListener(listener);
            }
        }

        removePendingListener(listener, null, null);
    }

}
