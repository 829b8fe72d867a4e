package com.mathworks.mwswing.desk;

import com.mathworks.common.icons.MoveIcon;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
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
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Desktop is the manager for a document and tool window user interface. It
 * consists of a main frame and potentially multiple undocked frames. The
 * Desktop framework supports client docking, grouping, minimizing and
 * maximizing.
 * <p>
 * The <code>Desktop</code> class manages dockable clients, their groups
 * and the frames that hold them, and saves and restores their layout.
 * <p>
 * A class for managing groups of Components, which can be contained in undocked Frames or a
 * Frame in the main Desktop Frame.
 * Features include: moving clients between frames, arranging docked clients in the main Frame,
 * saving and restoring layouts, and managing groups of clients.
 *
 * @see     DTClient
 * @see     DTGroup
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

    /** When the desktop saves its layout automatically. */
    public enum LayoutSavePolicy {
        NEVER,
        UPON_EXIT,
        UPON_CHANGE
    }

	/**
	 * The default resources.
	 */
	@Deprecated
    public static final ResourceBundle sRes = ResourceBundle.getBundle(RESOURCE_PATH);
    /**
     * Static and shared by all Desktop instances. Once loaded it is never reloaded.
     */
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
     * Shared by all desktops, so it must not be changed. getDefaultGroupDockLocation hands out
     * copies.
     */
    protected static final DTLocation DEFAULT_GROUP_DOCK_LOCATION = DTLocation.create("EN");

	/**
	 * The desktop name.
	 */
	protected String fDTName;

    /**
     * Vector synchronizes single calls only. Any loop that reads size() and then get(i) must hold
     * the fClients lock, or a concurrent add or remove can shift indexes mid-loop.
     */
    protected final Vector<DTClient> fClients = new Vector<DTClient>();

    /**
     * Hashtable rejects null keys, so get(null) would throw a NullPointerException. That is why
     * every Component entry point returns early on a null component before looking it up.
     */
    protected final Map<Component, DTClient> fComponentToClientMap = new Hashtable<Component, DTClient>(); // accessed by both update thread and main thread

	/**
	 * Groups managed by the desktop.
	 */
	protected final Vector<DTGroup> fGroups = new Vector<DTGroup>();

    /** The desktop's main frame, or <code>null</code>. */
    protected DTMultipleClientFrame fMainFrame;

	/**
	 * All the frames managed by the desktop.
	 */
	protected final List<DTFrame> fFrames = new ArrayList<DTFrame>();

    /**
     * Readers lock on the list itself, so the size and the elements they read come from one
     * consistent snapshot.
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

    // Created on first use.
    protected DTLayoutLibrary fLayoutLibrary;

	/** Tool bar registry */
	protected final DTToolBarRegistry fToolBarRegistry = new DTToolBarRegistry();

    /**
     * The list is synchronized for single calls only. Compound steps must lock the list itself, as
     * removePendingListener does.
     */
	protected final List<ClientListenerData> fPendingClientListeners = Collections.synchronizedList(new ArrayList<ClientListenerData>());

    /**
     * Consulted only while fRestoringLayout is false, and only by setClientDocked,
     * setClientMinimized, setClientMaximized and setClientLocation in their Component forms.
     */
    private DTClient fClientBeingCreated;       // client still being created; used as a fallback
                                                // when a component has no mapped client yet
    /** Used to preserve state for clients who are no longer members of the Desktop (on restoration). */
    private final Set<DTClient> fFormerClients = new HashSet<DTClient>();
    /** Used to preserve state for groups who are no longer members of the Desktop (on restoration). */
    private final Set<DTGroup> fFormerGroups = new HashSet<DTGroup>();

	/** Indicates that the main frame is being initialized */
	protected boolean fInitializingMain;

	/** Indicates that there is a layout restoration in progress */
	protected boolean fRestoringLayout;

    /**
     * Set only while setGroupDocked undocks a group.
     */
	protected boolean fUndockingGroup;

    /**
     * Indicates that multiple groups are undocking.
     */
    protected boolean fUndockingGroups;

	/** Controls whether the main frame is automatically shown upon creation */
	protected boolean fAutoShowMain = true;

    /** True when clearing the main frame layout, such as on restore. */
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
     * The containment starts at 2, so getDocumentContainer returns no shared container until it is
     * set to 1.
     */
	protected int fDocumentContainment = TILED;

    /** This counter is used to track the number of frame recoveries pending
     * so that we can delay the initial setShowing of clients until
     * we recover the layout for all frames.
     */
    protected int fUnopenedFrameCount;

    /**
     * When true, queries made off the event dispatch thread are run there through a DeferredCall
     * and read back from its fReturn. When false, every query reads the client on the calling
     * thread.
     */
    protected boolean fThreadSafeGetMethods;

    /**
     * Saving happens automatically on layout changes unless another policy is set.
     */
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

    /* Version numbers of the layout currently being restored, -1 when not valid. */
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

    /*
     * Facade over the desktop's clients. Each public call resolves a Component or a title/group to a
     * DTClient. On the event dispatch thread it acts at once. On any other thread it posts a
     * DeferredCall with invokeLater and returns before the change is applied, so an immediate query
     * from that thread can still see the old state.
     */

    // DeferredStaticCall: run a static call in the event queue, and use
    // the SynchronousInvokeUtility to wait until it's complete.
    protected static class DeferredStaticCall implements Runnable
    {
        /**
         * Only GET_ANCESTOR and GET_DESKTOP are recognized. These codes must stay in step with the
         * values passed by getClientComponentAncestor and getContainingDesktop.
         */
        int fType;
        Object[] fArgs;
        /**
         * Set on the event thread and read by the caller only after queueSynchronousEvent returns.
         * The result therefore relies on that call waiting for run() to finish.
         */
        Object fReturn;
        
        public DeferredStaticCall(int type, Object[] args)
        {
            fType = type;
            fArgs = args;
        }
        
        public DeferredStaticCall(int type, Object arg)
        {
            fType = type;
            fArgs = new Object[] { arg };
        }

        public void run()
        {
            switch (fType)
            {

            case GET_ANCESTOR:
            {
                fReturn = getClientComponentAncestor((Component)fArgs[0]);
                break;
            }
            
            case GET_DESKTOP:
            {
                fReturn = getContainingDesktop((Component)fArgs[0]);
                break;
            }
            
            // An unknown code only logs a message and leaves fReturn null, so the caller sees the
            // same result as "no enclosing frame".
            default:
                System.out.println("Unrecognized Desktop.DeferredStaticCall code");
                break;
            }
        }
    }

    
    /**
     * Returns the component of the client whose DTClientFrame encloses comp, or null if comp is
     * not inside such a frame. Off the event thread the caller blocks while the lookup runs there.
     */
    public static Component getClientComponentAncestor (
        Component comp)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            DTClientFrame frame = (DTClientFrame)SwingUtilities.getAncestorOfClass(DTClientFrame.class, comp);
            return (frame == null) ? null : frame.getClient().getComponent();
        }
        else 
        {
            // run() calls this same method on the event thread, where the first branch is taken,
            // so the hop happens at most once.
            DeferredStaticCall deferredCall = new DeferredStaticCall(GET_ANCESTOR, comp);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(deferredCall));
            return (Component)deferredCall.fReturn;
        }
    }
    
    /**
     * Same pattern as getClientComponentAncestor, but returns the Desktop of the enclosing client
     * frame, or null.
     */
    public static Desktop getContainingDesktop (
        Component comp)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            DTClientFrame frame = (DTClientFrame)SwingUtilities.getAncestorOfClass(DTClientFrame.class, comp);
            return (frame == null) ? null : frame.getClient().getDesktop();
        }
        else 
        {
            DeferredStaticCall deferredCall = new DeferredStaticCall(GET_DESKTOP, comp);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(deferredCall));
            return (Desktop)deferredCall.fReturn; 
        }
    }
    
    public Component getClient(String title)
    {
        DTClient client = getDTClient(title);
        // A client that reports a surrogate component yields null, exactly as an unknown title
        // does.
        return (client == null || client.hasSurrogateComponent()) ? null : client.getComponent();
    }

    public Component getClient(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return (client == null || client.hasSurrogateComponent()) ? null : client.getComponent();
    }

    /**
     * Returns the first match in fClients order. A null componentName never matches, because
     * equals(null) is false.
     */
    public Component getClientByName(String componentName)
    {
        synchronized (fClients)
        {
            for (DTClient client : fClients)
            {
                Component component = client.getComponent();
                if (component != null)
                {
                    String name = component.getName();
                    if (name != null && name.equals(componentName))
                    {
                        return component;
                    }
                }
            }
        }
        return null;
    }

    public String[] getClientTitles()
    {
        synchronized (fClients)
        {
            int count = fClients.size();
            String[] titles = new String[count];
            for (int i = 0; i < count; i++)
            {
                titles[i] = fClients.get(i).getTitle();
            }
            return titles;
        }
    }

    public String[] getClientShortTitles()
    {
        synchronized (fClients)
        {
            int count = fClients.size();
            String[] titles = new String[count];
            for (int i = 0; i < count; i++)
            {
                titles[i] = fClients.get(i).getShortTitle();
            }
            return titles;
        }
    }

    public String[] getSingletonTitles()
    {
        synchronized (fSingletons)
        {
            int count = fSingletons.size();
            String[] titles = new String[count];
            for (int i = 0; i < count; i++)
            {
                titles[i] = fSingletons.get(i).getTitle();
            }
            return titles;
        }
    }

    public String[] getSingletonShortTitles()
    {
        synchronized (fSingletons)
        {
            int count = fSingletons.size();
            String[] titles = new String[count];
            for (int i = 0; i < count; i++)
            {
                titles[i] = fSingletons.get(i).getShortTitle();
            }
            return titles;
        }
    }

    /**
     * Groups are compared by identity. A null groupName selects the clients whose getGroup() is
     * null, and so does any name for which getGroup returns null.
     */
    public Component[] getGroupMembers(String groupName)
    {
    	Component[] result;
    	
        synchronized (fClients)
        {
        	DTGroup desiredGroup = (groupName == null) ? null : getGroup(groupName);
            int nClients = fClients.size();
            List<Component> componentList = new ArrayList<Component>(nClients);
            
            // iterate over all components, looking for the specified group
            for (int i = 0; i < nClients; i++)
            {
                DTClient client = fClients.get(i);
                Component comp = client.getComponent();
                if (comp != null &&
                    !client.hasSurrogateComponent() &&
                    desiredGroup == client.getGroup())
                {
                    componentList.add(comp);
                }
            }

    	    // The array is built while the lock is still held, so it reflects a single state of
    	    // fClients and later changes do not affect it.
    	    result = componentList.toArray(new Component[componentList.size()]);
        }

        return result;
    }

    public boolean isSingleton(String title)
    {
        DTClient client = getDTClient(title);
        return (client != null && client.isSingleton());
    }

    public boolean isDocument(String title)
    {
        DTClient client = getDTClient(title);
        return (client != null && !client.isSingleton());
    }

    public void showClient(
        Component component,
        DTLocation location,
        boolean newRowOrColumn)
    {
        // During layout restoration the request is dropped silently.
        if (fRestoringLayout)
        {
            return;
        }
        else 
        {
	        showClientHelper(component, location, newRowOrColumn, false);
        }
    }

    /**
     * Like showClient, but shows the client without giving it the focus.
     */
    public void showClientHidden(
        Component component,
        DTLocation location,
        boolean newRowOrColumn)
    {
        // With assertions disabled, a call made during restoration still goes ahead, unlike
        // showClient, which returns.
        assert !fRestoringLayout;

        showClientHelper(component, location, newRowOrColumn, true);
    }

    
    /**
     * Looks the client up through the component map only, with no fallback to fClientBeingCreated.
     * A component whose client is still being created is therefore ignored here.
     */
    private void showClientHelper(
        Component component,
        DTLocation location,
        boolean newRowOrColumn,
        boolean doNotFocus)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return;
        }

        // clone location rectangle and insertion point location, if extant,
        // so that original objects won't be changed by this method.
        final DTLocation locationClone = (location == null) ? null : DTLocation.clone(location);

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientShowing(client, true, locationClone, newRowOrColumn, doNotFocus);
        }
        else
        {
            // The order must match what DeferredCall expects for code SHOW_CLIENT: location,
            // newRowOrColumn, doNotFocus, with the flags boxed as Boolean.
            Object[] args = new Object[] { locationClone, newRowOrColumn ? Boolean.TRUE : Boolean.FALSE, doNotFocus ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         SHOW_CLIENT, args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }
    
    public void showClient(String title)
    {
        showClient(title, "AnyGroup");
    }

    public void showClient(String title, String groupName)
    {
        // Defaults to no explicit location and newRowOrColumn true.
        showClient(title, groupName, null, true);
    }

    public void showClient(
        String title,
        String groupName,
        DTLocation location,
        boolean newRowOrColumn)
    {
        if (fRestoringLayout)
        {
            return;
        }

        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            // The location is passed uncloned, so the caller's DTLocation is the one used. Off the
            // event thread it is read later, when the deferred call runs.
            setClientShowing(client, true, location, newRowOrColumn);
        }
        else
        {
            // newRowOrColumn is autoboxed to a Boolean here.
            Object[] args = new Object[] { location, newRowOrColumn };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         SHOW_CLIENT, args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public boolean isClientShowing(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientShowing(client);
    }

    public boolean isClientHidden(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientHidden(client);
    }

    public boolean isClientShowing(String title)
    {
        // The single-title queries use getDTClient(title), whereas the single-title setters pass
        // "AnyGroup" to the two-argument form. The two lookups are separate calls.
        DTClient client = getDTClient(title);
        return isClientShowing(client);
    }

    public boolean isClientShowing(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientShowing(client);
    }

    public void toFront(Component component)
    {
        if (component == null)
        {
            return;
        }

    	DTClient client = fComponentToClientMap.get(component);
    	if (client == null)
    	{
    		return;
    	}

        if (SwingUtilities.isEventDispatchThread())
        {
            // Scope.FRAME is used here. toFrontOfGroup uses GROUP and toFrontDontFurl uses NEST,
            // and otherwise these methods are identical.
            toFront(client, DTContainer.Scope.FRAME);
        }
        else
        {
            Object[] args = new Object[] { DTContainer.Scope.FRAME };
            DeferredCall deferredCall = new DeferredCall(client, CLIENT_TO_FRONT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void toFront(String title)
    {
        toFront(title, "AnyGroup");
    }

    public void toFront(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }
        
        if (SwingUtilities.isEventDispatchThread())
        {
            toFront(client, DTContainer.Scope.FRAME);
        }
        else
        {
            Object[] args = new Object[] { DTContainer.Scope.FRAME };
            DeferredCall deferredCall = new DeferredCall(client, CLIENT_TO_FRONT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void toFrontOfGroup(Component component)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            toFront(client, DTContainer.Scope.GROUP);
        }
        else
        {
            Object[] args = new Object[] { DTContainer.Scope.GROUP };
            DeferredCall deferredCall = new DeferredCall(client, CLIENT_TO_FRONT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void toFrontDontFurl(Component component)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            toFront(client, DTContainer.Scope.NEST);
        }
        else
        {
            Object[] args = new Object[] { DTContainer.Scope.NEST };
            DeferredCall deferredCall = new DeferredCall(client, CLIENT_TO_FRONT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void toFrontDontFurl(String title)
    {
        toFrontDontFurl(title, "AnyGroup");
    }

    public void toFrontDontFurl(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }
        
        if (SwingUtilities.isEventDispatchThread())
        {
            toFront(client, DTContainer.Scope.NEST);
        }
        else
        {
            Object[] args = new Object[] { DTContainer.Scope.NEST };
            DeferredCall deferredCall = new DeferredCall(client, CLIENT_TO_FRONT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientSelected(
        Component component,
        boolean selected)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientSelected(client, selected);
        }
        else
        {
            // The deferred form of code SELECT_CLIENT carries the selected flag boxed as a Boolean.
            Object[] args = new Object[] { selected ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         SELECT_CLIENT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientSelected(
        String title,
        boolean selected)
    {
        setClientSelected(title, "AnyGroup", selected);
    }

    public void setClientSelected(
        String title,
        String groupName,
        boolean selected)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientSelected(client, selected);
        }
        else
        {
            Object[] args = new Object[] { selected ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         SELECT_CLIENT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public boolean isClientSelected(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientSelected(client);
    }

    public boolean isClientSelected(String title)
    {
        DTClient client = getDTClient(title);
        return isClientSelected(client);
    }

    public boolean isClientSelected(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientSelected(client);
    }

    public void setClientDocked(Component component, boolean docked)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        
        // fall back to the client that is still being created
        if (client == null && !fRestoringLayout)
        {
            client = fClientBeingCreated;
        }
        
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientDocked(client, docked);
        }
        else
        {
            Object[] args = new Object[] { docked ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         DOCK_CLIENT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientDocked(
        String title,
        boolean docked)
    {
        setClientDocked(title, "AnyGroup", docked);
    }

    public void setClientDocked(
        String title,
        String groupName,
        boolean docked)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientDocked(client, docked);
        }
        else
        {
            Object[] args = new Object[] { docked ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         DOCK_CLIENT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public boolean isClientDocked(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientDocked(client);
    }

    public boolean isClientDocked(String title)
    {
        DTClient client = getDTClient(title);
        return isClientDocked(client);
    }

    public boolean isClientDocked(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientDocked(client);
    }

    public void setClientMinimized(Component component, boolean minimized)
    {
        // -1 is the default insertion point, passed through unchanged.
        setClientMinimized(component, minimized, -1);
    }

    public void setClientMinimized(Component component, boolean minimized, int insertionPoint)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        
        // fall back to the client that is still being created
        if (client == null && !fRestoringLayout)
        {
            client = fClientBeingCreated;
        }
        
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientMinimized(client, minimized, insertionPoint);
        }
        else
        {
            // insertionPoint is autoboxed to an Integer. The deferred form of code MINIMIZE_CLIENT
            // expects a Boolean followed by an Integer.
            Object[] args = new Object[] { minimized ? Boolean.TRUE : Boolean.FALSE,
                    insertionPoint };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         MINIMIZE_CLIENT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientMinimized(
        String title,
        boolean minimized)
    {
        setClientMinimized(title, "AnyGroup", minimized);
    }

    public void setClientMinimized(
        String title,
        String groupName,
        boolean minimized)
    {
        setClientMinimized(title, groupName, minimized, -1);
    }

    public void setClientMinimized(
        String title,
        String groupName,
        boolean minimized,
        int insertionPoint)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientMinimized(client, minimized, insertionPoint);
        }
        else
        {
            Object[] args = new Object[] { minimized ? Boolean.TRUE : Boolean.FALSE,
                    insertionPoint };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         MINIMIZE_CLIENT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public boolean isClientMinimized(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientMinimized(client);
    }

    public boolean isClientMinimized(String title)
    {
        DTClient client = getDTClient(title);
        return isClientMinimized(client);
    }

    public boolean isClientMinimized(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientMinimized(client);
    }

    public void setClientMaximized(Component component, boolean maximized)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        
        // fall back to the client that is still being created
        if (client == null && !fRestoringLayout)
        {
            client = fClientBeingCreated;
        }
        
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientMaximized(client, maximized);
        }
        else
        {
            Object[] args = new Object[] { maximized ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         MAXIMIZE_CLIENT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientMaximized(
        String title,
        boolean maximized)
    {
        setClientMaximized(title, "AnyGroup", maximized);
    }

    public void setClientMaximized(
        String title,
        String groupName,
        boolean maximized)
    {
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientMaximized(client, maximized);
        }
        else
        {
            Object[] args = new Object[] { maximized ? Boolean.TRUE : Boolean.FALSE };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         MAXIMIZE_CLIENT,
                                                         args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public boolean isClientMaximized(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientMaximized(client);
    }

    public boolean isClientMaximized(String title)
    {
        DTClient client = getDTClient(title);
        return isClientMaximized(client);
    }

    public boolean isClientMaximized(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientMaximized(client);
    }

    public boolean isClientUnfurled(Component component)
    {
        if (component == null)
        {
            return false;
        }

        DTClient client = fComponentToClientMap.get(component);
        return isClientUnfurled(client);
    }

    public boolean isClientUnfurled(String title)
    {
        DTClient client = getDTClient(title);
        return isClientUnfurled(client);
    }

    public boolean isClientUnfurled(String title, String groupName)
    {
        DTClient client = getDTClient(title, groupName);
        return isClientUnfurled(client);
    }

    public boolean hasClient(Component component)
    {
        // Checks the component map only, so a component whose client is still being created
        // reports false here.
        return (component != null && fComponentToClientMap.get(component) != null);
    }

    public boolean hasClient(String title)
    {
        return (getDTClient(title) != null);
    }

    public boolean hasClient(String title, String groupName)
    {
        return (getDTClient(title, groupName) != null);
    }

    public boolean hadClient(String title)
    {
        // Looks among former clients, not current ones, so a title that is still open may give a
        // different answer here than hasClient does.
        return (getFormerClient(title, "AnyGroup") != null);
    }

    public boolean hadClient(String title, String groupName)
    {
        return (getFormerClient(title, groupName) != null);
    }

    public Component getSelected()
    {
        DTClient curClient = getSelectedClient();
        return (curClient == null) ? null : curClient.getComponent();
    }

    /**
     * Returns null unless the globally selected client belongs to the named group, compared by
     * identity.
     */
    public Component getSelectedInGroup(String groupName)
    {
        Component selectedComponent = null;

        DTClient selectedClient = getSelectedClient();
        if (selectedClient != null)
        {
            DTGroup desiredGroup = getGroup(groupName);
            if (selectedClient.getGroup() == desiredGroup) selectedComponent = selectedClient.getComponent();
        }

        return selectedComponent;
    }

    public Component getLastDocumentSelectedInGroup(String groupName)
    {
        DTGroup group = getGroup(groupName);
        // An unknown group yields null before any thread hop is made.
        if (group == null) return null;

        DTClient fmrClient;
        // The synchronous hop happens only when both conditions hold. Otherwise
        // getMostRecentlySelected runs on the calling thread, whichever thread that is.
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods)
        {
            // This DeferredCall targets the group rather than a client, and code
            // GET_LAST_SELECTED_IN_GROUP takes no arguments.
            DeferredCall deferredCall = new DeferredCall(group,
                                                         GET_LAST_SELECTED_IN_GROUP,
                                                         null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(
                                                                                                                deferredCall));
            fmrClient = (DTClient) deferredCall.fReturn;
        }
        else
        {
            fmrClient = group.getMostRecentlySelected(true);
        }

        return (fmrClient == null) ? null : fmrClient.getComponent();
    }

    public void lockSelection()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            fSelectionManager.lock();
        }
        else
        {
            // No target object is given, since this call acts on the desktop's selection manager.
            DeferredCall deferredCall = new DeferredCall(LOCK_SELECTION,
                                                         null);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void unlockSelection()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            fSelectionManager.unlock();
        }
        else
        {
            DeferredCall deferredCall = new DeferredCall(UNLOCK_SELECTION,
                                                         null);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    /**
     * Returns null if comp is null or unmapped, or if the client has no current location.
     */
    public DTFrame getContainingFrame(Component comp)
    {
        if (comp == null) return null;

        DTClient client = fComponentToClientMap.get(comp);
        if (client == null) return null;

        DTLocation location = getClientLocation(client);
        return (location == null) ? null : location.getFrame();
    }

    
    public String getTitle(Component comp)
    {
        if (comp == null) return null;

        DTClient client = fComponentToClientMap.get(comp);
        return (client == null) ? null : client.getTitle();
    }

    public String getShortTitle(Component comp)
    {
        if (comp == null) return null;

        DTClient client = fComponentToClientMap.get(comp);
        return (client == null) ? null : client.getShortTitle();
    }

    /**
     * Set the location of an already-open client.
     */
    public void setClientLocation(Component component, DTLocation requestedLocation)
    {
        if (component == null)
        {
            return;
        }

        // The same fallback rule as setClientDocked applies: fClientBeingCreated is used only
        // outside layout restoration.
        DTClient client = fComponentToClientMap.get(component);
        
        // fall back to the client that is still being created
        if (client == null && !fRestoringLayout)
        {
            client = fClientBeingCreated;
        }
        
        if (client == null)
        {
            return;
        }
        
        // clone location rectangle and insertion point location, if extant,
        // so that original object won't be changed by this method.
        final DTLocation locationClone = (requestedLocation == null) ? null
                : DTLocation.clone(requestedLocation);

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientLocation(client, locationClone);
        }
        else
        {
            // The deferred form of code RELOCATE_CLIENT takes one argument: the cloned location,
            // which may be null.
            Object[] args = new Object[] { locationClone };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         RELOCATE_CLIENT, args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    public void setClientLocation(String title, DTLocation requestedLocation)
    {
        setClientLocation(title, "AnyGroup", requestedLocation);
    }

    public void setClientLocation(
        String title,
        String groupName,
        DTLocation requestedLocation)
    {
        // The title form has no fallback to fClientBeingCreated. An unknown title is ignored.
        DTClient client = getDTClient(title, groupName);
        if (client == null)
        {
            return;
        }

        // clone location rectangle and insertion point location, if extant,
        // so that original object won't be changed by this method.
        final DTLocation locationClone = (requestedLocation == null) ? null
                : DTLocation.clone(requestedLocation);

        if (SwingUtilities.isEventDispatchThread())
        {
            setClientLocation(client, locationClone);
        }
        else
        {
            Object[] args = new Object[] { locationClone };
            DeferredCall deferredCall = new DeferredCall(client,
                                                         RELOCATE_CLIENT, args);
            SwingUtilities.invokeLater(deferredCall);
        }
    }

    /*
     * Finds clients by their content component or by name and group, and finds groups by name. Each
     * public operation runs directly on the event dispatch thread and is otherwise deferred to it.
     */

    public DTLocation getClientLocation(Component content) {
        // The map is a Hashtable, and Hashtable.get throws on a null key, so null content has to
        // be turned away before the lookup.
        if (content == null) return null;
        DTClient client = fComponentToClientMap.get(content);
        if (client == null) return null;
        DTLocation result = getClientLocation(client);
        if (result != null) {
            // The clone is what gets its frame and container cleared below, so the client's own
            // location keeps both.
            result = DTLocation.clone(result);

            // Just hand back specifications of the location; do not leak
            // enclosing frame and container of the client.
            result.setFrame(null);
            result.setContainer(null);
        }
        return result;
    }

    public DTLocation getLastUndockedLocation(Component content) {
        if (content == null) return null;
        DTClient client = fComponentToClientMap.get(content);
        if (client == null) return null;

        // Off the event dispatch thread, and only when fThreadSafeGetMethods is set, the read is
        // posted as a synchronous event and this thread takes the answer from call.fReturn once
        // the event has run. With the flag clear, the getter runs directly on the calling thread.
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(client,
                                                 GET_LAST_UNDOCKED_LOCATION,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            // The cast result is null whenever the deferred call stored null.
            return (DTLocation) call.fReturn;
        }
        else
            return client.getLastUndockedLocation();
    }

    /* Returns the insets of the internal frame that shows the given content,
       including the height of its title bar when the title bar is visible. */
    public Insets getInternalFrameInsets(Component content) {
        if (content == null) return null;
        DTClient client = fComponentToClientMap.get(content);

        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(client,
                                                 GET_CLIENT_FRAME_INSETS,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Insets) call.fReturn;
        }
        else
            return getInternalFrameInsets(client);
    }

    /**
     * This returns null when the content has no client or the client has no internal frame. The
     * public overload relies on that, because it passes on a client that may be null from an
     * unknown component.
     */
    private Insets getInternalFrameInsets(DTClient client) {
        if (client == null) return null;
        DTInternalFrame internalFrame = client.getInternalFrame();
        if (internalFrame == null) return null;

        Insets result = internalFrame.getInsets();
        if (internalFrame.isTitleBarVisible()) {
            DTTitleBar titleBar = internalFrame.getTitleBar();
            assert titleBar != null;
            // The title bar height is folded into the top inset only while the bar is visible. For
            // example, a frame top inset of 4 with a 20 pixel title bar gives a top of 24.
            result.top += titleBar.getHeight();
        }
        return result;
    }

    public void hideClient(Component content) {
        if (content == null) return;
        DTClient client = fComponentToClientMap.get(content);
        if (client == null)
            return;

        // Off the event dispatch thread the hide is only queued with invokeLater, so this method
        // can return before the client is hidden. The same holds for every setter below that posts
        // a DeferredCall.
        if (SwingUtilities.isEventDispatchThread())
            setClientShowing(client, false, null, false);
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                                                        HIDE_CLIENT,
                                                        null));
    }

    public void hideClient(String name) {
        // Looking up by name alone searches under "AnyGroup".
        hideClient(name, "AnyGroup");
    }

    public void hideClient(String name, String group) {
        DTClient client = getDTClient(name, group);
        if (client == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            setClientShowing(client, false, null, false);
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                                                        HIDE_CLIENT,
                                                        null));
    }

    public void closeClient(Component content) {
        if (content == null) return;
        DTClient client = fComponentToClientMap.get(content);
        if (client == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            client.attemptClose();
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                                                        CLOSE_CLIENT,
                                                        null));
    }


    public void closeClient(String name) {
        // Closing by name alone also searches under "AnyGroup".
        closeClient(name, "AnyGroup");
    }

    public void closeClient(String name, String group) {
        DTClient client = getDTClient(name, group);
        if (client == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            client.attemptClose();
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                                                        CLOSE_CLIENT,
                                                        null));
    }

    public String getGroup(Component content) {
        if (content == null) return null;
        DTClient client = fComponentToClientMap.get(content);
        return (client == null) ? null : client.getGroupName();
    }

    public String getClientGroup(String name) {
        DTClient client = getDTClient(name);
        return (client == null) ? null : client.getGroupName();
    }

    public String[] getGroupTitles() {
        // The lock is held for the whole loop so the size and the elements read come from one
        // consistent state of the Vector. With no groups the result is an empty array.
        synchronized (fGroups) {
            int count = fGroups.size();
            String[] result = new String[count];
            for (int i = 0; i < count; i++) {
                DTGroup group = fGroups.get(i);
                result[i] = group.getTitle();
            }
            return result;
        }
    }

    public boolean hasGroup(String name) {
        return (getGroup(name) != null);
    }

    public boolean hadGroup(String name) {
        // hadGroup asks about former groups, while hasGroup asks about current ones.
        return (getFormerGroup(name) != null);
    }

    public void addGroup(DTGroupPropertyProvider provider) {
        String name = (String) provider.getGroupProperty(DTGroupProperty.NAME);
        // With no NAME property the group is keyed by its TITLE instead.
        if (name == null)
            name = (String) provider.getGroupProperty(DTGroupProperty.TITLE);
        DTGroup group = getGroup(name);

        // An existing group with this name gets the new provider rather than a second group of the
        // same name.
        if (group == null) {
            DTGroup replacement = new DTGroup(this, provider, fMainFrame);
            addGroup(replacement);
        }
        else {
            group.setPropertyProvider(provider);
        }
    }

    public void showGroup(String name, boolean docked) {
        DTGroup group = getGroup(name);
        // Showing a group it does not know yet creates that group first, so the request is never
        // dropped. Setting docked, minimized, maximized or location, and adding a listener, work
        // the same way.
        if (group == null)
            group = addGroup(name);

        if (SwingUtilities.isEventDispatchThread())
            setGroupShowing(group, true, null, docked);
        else {
            // Booleans are boxed explicitly because the deferred call carries its arguments as an
            // Object array.
            Object[] args = new Object[] { (docked ? Boolean.TRUE :
                                                     Boolean.FALSE) };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        SHOW_GROUP,
                                                        args));
        }
    }

    public void closeGroup(String name) {
        // By default the layout is not kept and the close is forced.
        closeGroup(name, false, true);
    }

    public void closeGroup(String name, boolean keepLayout, boolean forceClose) {
        DTGroup group = getGroup(name);
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread()) {
            closeGroup(group, keepLayout, forceClose);
        }
        else {
            Object[] args = new Object[] { (keepLayout ? Boolean.TRUE :
                                                         Boolean.FALSE),
                                           (forceClose ? Boolean.TRUE :
                                                         Boolean.FALSE) };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        CLOSE_GROUP,
                                                        args));
        }
    }

    public void removeGroup(String name) {
        // By default removal does not first make sure the group is closed.
        removeGroup(name, false);
    }

    public void removeGroup(String name, boolean ensureClosed) {
        DTGroup group = getGroup(name);
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread()) {
            removeGroup(group, ensureClosed);
        }
        else {
            Object[] args = new Object[] { (ensureClosed ? Boolean.TRUE :
                                                           Boolean.FALSE) };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        REMOVE_GROUP,
                                                        args));
        }
    }

    public boolean isGroupShowing(String name) {
        DTGroup group = getGroup(name);
        if (group == null) return false;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 IS_GROUP_SHOWING,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            // The result is unboxed, so the deferred call has to store a Boolean.
            return (Boolean) call.fReturn;
        }
        else
            return (group.getLocation() != null);
    }

    public void groupToFront(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            toFront(group, DTContainer.Scope.FRAME);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        GROUP_TO_FRONT,
                                                        null));
    }

    public void setGroupDocked(String name, boolean docked) {
        DTGroup group = getGroup(name);
        if (group == null)
            group = addGroup(name);

        if (SwingUtilities.isEventDispatchThread())
            setGroupDocked(group, docked);
        else {
            Object[] args = new Object[] { docked ? Boolean.TRUE : Boolean.FALSE };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        DOCK_GROUP,
                                                        args));
        }
    }

    public boolean isGroupDocked(String name) {
        DTGroup group = getGroup(name);
        // An unknown group reports docked. The other state queries report false for an unknown
        // group.
        if (group == null) return true;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 IS_GROUP_DOCKED,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Boolean) call.fReturn;
        }
        else
            return isGroupDocked(group);
    }

    public void setGroupMinimized(String name, boolean minimized) {
        // -1 is passed as the location when the caller gives none.
        setGroupMinimized(name, minimized, -1);
    }

    public void setGroupMinimized(String name, boolean minimized,
                                  int location) {
        DTGroup group = getGroup(name);
        if (group == null)
            group = addGroup(name);

        if (SwingUtilities.isEventDispatchThread())
            setGroupMinimized(group, minimized, location);
        else {
            Object[] args = new Object[] { minimized ? Boolean.TRUE : Boolean.FALSE, location };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        MINIMIZE_GROUP,
                                                        args));
        }
    }

    public boolean isGroupMinimized(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return false;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 IS_GROUP_MINIMIZED,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Boolean) call.fReturn;
        }
        else
            return isGroupMinimized(group);
    }

    public void setGroupMaximized(String name, boolean maximized) {
        DTGroup group = getGroup(name);
        if (group == null)
            group = addGroup(name);

        if (SwingUtilities.isEventDispatchThread())
            setGroupMaximized(group, maximized);
        else {
            Object[] args = new Object[] { maximized ? Boolean.TRUE :
                                                       Boolean.FALSE };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        MAXIMIZE_GROUP,
                                                        args));
        }
    }

    public boolean isGroupMaximized(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return false;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 IS_GROUP_MAXIMIZED,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Boolean) call.fReturn;
        }
        else
            return isGroupMaximized(group);
    }

    public boolean isGroupUnfurled(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return false;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 IS_GROUP_UNFURLED,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Boolean) call.fReturn;
        }
        else
            return isGroupUnfurled(group);
    }

    public String getSelectedGroup() {
        synchronized (fGroups) {
            // Returns the name of the first selected group in list order, or null when none is
            // selected.
            for (DTGroup group : fGroups) {
                if (group.isSelected())
                    return group.getName();
            }
            return null;
        }
    }

    public boolean isGroupSelected(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return false;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 IS_GROUP_SELECTED,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Boolean) call.fReturn;
        }
        else
            return group.isSelected();
    }

    public void setGroupLocation(String name, DTLocation location) {
        DTGroup group = getGroup(name);
        if (group == null)
            group = addGroup(name);

        // Clone the location to ensure that the caller can't alter it while
        // we're putting it to use.
        if (location != null)
            location = DTLocation.clone(location);

        if (SwingUtilities.isEventDispatchThread())
            setGroupLocation(group, location);
        else {
            Object[] args = new Object[] { location };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        RELOCATE_GROUP,
                                                        args));
        }
    }

    public DTLocation getGroupLocation(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return null;

        DTLocation result;
        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 GET_GROUP_LOCATION,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            result = (DTLocation) call.fReturn;
        }
        else {
            result = group.getLocation();
        }

        // Just hand back specifications of the location; do not leak
        // enclosing frame and container of the group.
        if (result != null) {
            // Only the returned copy loses its frame and container. The group's own location is
            // left as it is.
            result = DTLocation.clone(result);
            result.setFrame(null);
            result.setContainer(null);
        }
        return result;
    }

    public void closeGroupSingletons(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            group.closeSingletons();
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        CLOSE_GROUP_SINGLETONS,
                                                        null));
    }

    public void restoreGroupSingletons(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            group.restoreSingletons();
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        RESTORE_GROUP_SINGLETONS,
                                                        null));
    }

    public void addGroupListener(String name, DTGroupListener listener) {
        DTGroup group = getGroup(name);
        if (group == null)
            group = addGroup(name);

        group.addListener(listener);
    }

    public void removeGroupListener(String name, DTGroupListener listener) {
        DTGroup group = getGroup(name);
        // Removing a listener never creates a group, unlike adding one.
        if (group != null)
            group.removeListener(listener);
    }

    public DTFrame getFrameContainingGroup(String name) {
        DTGroup group = getGroup(name);
        // A group without a location is not showing and has no frame, so null comes back without
        // going to the event thread.
        if (group == null || group.getLocation() == null)
            return null;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 GET_GROUP_FRAME,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (DTFrame) call.fReturn;
        }
        else
            return group.getContainingFrame();
    }

    public Container getGroupContainer(String name) {
        DTGroup group = getGroup(name);
        if (group == null || group.getLocation() == null)
            return null;

        DTDocumentContainer container;
        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 GET_GROUP_CONTAINER,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            container = (DTDocumentContainer) call.fReturn;
        }
        else
            container = group.hasDocumentContainer()
                ? getDocumentContainer(group)
                : null;

        return container;
    }

    public Insets getGroupContainerInsets(String name) {
        DTGroup group = getGroup(name);
        if (group == null || group.getLocation() == null)
            return null;

        DTDocumentContainer container;
        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            // This posts the same deferred request as getGroupContainer. The bar insets are then
            // read from the returned container on the calling thread.
            DeferredCall call = new DeferredCall(group,
                                                 GET_GROUP_CONTAINER,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            container = (DTDocumentContainer) call.fReturn;
        }
        else
            container = group.hasDocumentContainer()
                ? getDocumentContainer(group)
                : null;

        return (container != null)
            ? container.getBarInsets()
            : null;
    }

    public Action getGroupCloseSelectAction(String name) {
        DTGroup group = getGroup(name);
        if (group == null || group.getLocation() == null)
            return null;

        return getGroupCloseSelectAction(group);
    }

    protected Action getGroupCloseSelectAction(DTGroup group) {
        // Returns null when the group has no document container.
        return group.hasDocumentContainer()
            ? getDocumentContainer(group).getCloseSelectAction()
            : null;
    }

    public DropTarget getGroupDropTarget(String name) {
        DTGroup group = getGroup(name);
        if (group == null || group.getLocation() == null)
            return null;

        // Unlike getGroupContainer, this checks neither the thread nor hasDocumentContainer first.
        DTDocumentContainer container = getDocumentContainer(group);
        return (container != null)
                ? container.getDropTarget()
                : null;
    }

    public int getDocumentArrangement(String name) {
        DTGroup group = getGroup(name);
        if (group == null)
            return 1;

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 GET_GROUP_ARRANGEMENT,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            // The result is unboxed, so the deferred call has to store an Integer.
            return (Integer) call.fReturn;
        }
        else
            return getDocumentArrangement(group);
    }

    public Dimension getDocumentTiledDimension(String name) {
        DTGroup group = getGroup(name);
        // An unknown group reports a 1 by 1 tiling. A new Dimension is built for each call.
        if (group == null)
            return new Dimension(1, 1);

        if (!SwingUtilities.isEventDispatchThread() &&
            fThreadSafeGetMethods) {
            DeferredCall call = new DeferredCall(group,
                                                 GET_GROUP_TILED_DIMENSION,
                                                 null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            return (Dimension) call.fReturn;
        }
        else
            return getDocumentTiledDimension(group);
    }

    public void setDocumentArrangement(String name, int arrangement,
                                       Dimension dimension) {
        DTGroup group = null;
        // A null name leaves group null, and that null is passed on to the group overload or the
        // queued call instead of being rejected. A name that is not known yet creates the group.
        if (name != null) {
            group = getGroup(name);
            if (group == null)
                group = addGroup(name);
        }

        if (SwingUtilities.isEventDispatchThread())
            setDocumentArrangement(group, arrangement, dimension);
        else {
            // The int arrangement is autoboxed into the argument array.
            Object[] args = new Object[] { arrangement, dimension };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        ARRANGE_DOCUMENTS,
                                                        args));
        }
    }

    public void cascadeDockedDocuments(String name) {
        DTGroup group = null;
        if (name != null)
            group = getGroup(name);

        // Unlike the setters, cascading skips a null or unknown name and creates no group.
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            cascadeDockedDocuments(group);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        CASCADE_DOCUMENTS,
                                                        null));
    }

    public void minimizedDockedDocuments(String name) {
        DTGroup group = null;
        if (name != null)
            group = getGroup(name);

        // Minimizing skips a null or unknown name in the same way and creates no group.
        if (group == null)
            return;

        if (SwingUtilities.isEventDispatchThread())
            minimizeDockedDocuments(group);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        MINIMIZE_DOCUMENTS,
                                                        null));
    }

    public void setDocumentColumnWidths(String name, float[] widths) {
        DTGroup group = null;
        if (name != null) {
            group = getGroup(name);
            if (group == null)
                group = addGroup(name);
        }

        if (SwingUtilities.isEventDispatchThread())
            setDocumentColumnWidths(group, widths);
        else {
            // The array is not copied here. Changes the caller makes before the queued call runs
            // will be seen by it.
            Object[] args = new Object[] { widths };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        SET_COLUMN_WIDTHS,
                                                        args));
        }
    }

    public void setDocumentRowHeights(String name, float[] heights) {
        DTGroup group = null;
        if (name != null) {
            group = getGroup(name);
            if (group == null)
                group = addGroup(name);
        }

        if (SwingUtilities.isEventDispatchThread())
            setDocumentRowHeights(group, heights);
        else {
            // The array is not copied here either, so later changes by the caller reach the queued
            // call.
            Object[] args = new Object[] { heights };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        SET_ROW_HEIGHTS,
                                                        args));
        }
    }

    public void setDocumentColumnSpan(String name, int row,
                                      int column, int span) {
        DTGroup group = null;
        if (name != null) {
            group = getGroup(name);
            if (group == null)
                group = addGroup(name);
        }

        if (SwingUtilities.isEventDispatchThread())
            setDocumentColumnSpan(group, row, column, span);
        else {
            Object[] args = new Object[] { row, column, span };
            SwingUtilities.invokeLater(new DeferredCall(group,
                                                        SET_COLUMN_SPAN,
                                                        args));
        }
    }





//#####################################################################
// PUBLIC METHODS THAT WORK ON ANY THREAD


  //#===================================================================
  //# Groups and Document Areas


  /**
   * Sets the relative row span of a group in an existing document
   * container or future one.
   *
   * @param groupname  the name of a group (see
   *                   {@link DTGroup#getName DTGroup.getName})
   * @param column     the column
   * @param row        the row
   * @param span       the span
   */
  public void setDocumentRowSpan(String groupname,
                                 int column,
                                 int row,
                                 int span)
  {
     // A missing named group is created, so the setting applies to that group once it is shown. A
     // null name passes a null group on.
     DTGroup group = null;
     if (groupname != null) {
        group = getGroup(groupname);
        if (group == null) {
           group = addGroup(groupname);
        }
     }

     if (SwingUtilities.isEventDispatchThread()) {
        setDocumentRowSpan(group, column, row, span);
     }
     else {
        // The values are boxed and replayed later on the event dispatch thread, so this method
        // returns before they take effect.
        Object[] args = {Integer.valueOf(column),
                         Integer.valueOf(row),
                         Integer.valueOf(span)};
        SwingUtilities.invokeLater(new DeferredCall(group,
                                       SET_ROW_SPAN, args));
     }
  }


  /**
   * Returns the position of the tab bar in a document container.
   *
   * @param   groupname  the name of a group (see
   *                     {@link DTGroup#getName DTGroup.getName})
   * @return  the position of the tab bar, or 1 if the group does not exist
   */
  public int getDocumentBarPosition(String groupname) {
     DTGroup group = getGroup(groupname);
     if (group == null) {
        // An unknown group returns 1 and, unlike the setters, no group is created.
        return 1;
     }
     else if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
        // The caller is blocked until the event dispatch thread has run the call and stored its
        // result in fReturn. This happens only when thread-safe getters are enabled. Otherwise the
        // value is read directly from this thread.
        DeferredCall call = new DeferredCall(group,
                                GET_BAR_POSITION, null);
        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
        return ((Integer) call.fReturn).intValue();
     }
     else {
        return getDocumentBarPosition(group);
     }
  }


  /**
   * Sets the position of the tab bar in a document container of an
   * existing or future group.
   *
   * @param groupname  the name of a group (see
   *                   {@link DTGroup#getName DTGroup.getName})
   * @param barPos     the position of the tab bar
   */
  public void setDocumentBarPosition(String groupname, int barPos) {
     DTGroup group = null;
     if (groupname != null) {
        group = getGroup(groupname);
        if (group == null) {
           group = addGroup(groupname);
        }
     }
     if (SwingUtilities.isEventDispatchThread()) {
        setDocumentBarPosition(group, barPos);
     }
     else {
        Object[] args = {Integer.valueOf(barPos)};
        SwingUtilities.invokeLater(new DeferredCall(group,
                                       SET_BAR_POSITION, args));
     }
  }








  //#===================================================================
  //# Action Management


  /**
   * Adds an action to the desktop's action manager.
   *
   * @param action  the new action to add; <code>null</code> is ignored
   */
    public void addAction(Action action) {
        // A null action returns before the thread check, so null is never queued.
        if (action == null) {
            return;
        }

        if (SwingUtilities.isEventDispatchThread()) {
            fActionManager.addAction(action);
        } else {
            Object[] args = {action};
            SwingUtilities.invokeLater(new DeferredCall(ADD_ACTION, args));
        }
    }


    /**
     * Removes an action from this desktop's list of actions.
     *
     * @param action  the existing action to remove
     */
    public void removeAction(Action action) {
        if (action == null) {
            return;
        }

        if (SwingUtilities.isEventDispatchThread()) {
            fActionManager.removeAction(action);
        } else {
            Object[] args = {action};
            SwingUtilities.invokeLater(new DeferredCall(REMOVE_ACTION, args));
        }
    }








    //#===================================================================
    //# Saving and Restoring Layout


    /**
    * Saves the current desktop layout. Off the event dispatch thread the
    * save is deferred to that thread.
    *
    * @param name  the name given the saved layout. If <code>null</code>,
    *              the layout is saved to the init file.
    * @return      <code>false</code> if saving failed; otherwise
    *              <code>true</code>
    */
    public boolean saveLayout(String name) {
        if (SwingUtilities.isEventDispatchThread()) {

            DTLayoutLibrary library = getLayoutLibrary();
            try {
                // A null name writes to the init file. The layout writer then gets
                // rebuildFrames false, saveReopenables true and saveGuests true. A named layout
                // gets the reverse of all three.
                final boolean currentLayout = (name == null);
                File layoutFile = (currentLayout) ? getInitFile(true)
                                                  : library.getUserFile(name);
                FileOutputStream fos = new FileOutputStream(layoutFile);
                try {
                    saveLayout(fos, !currentLayout, currentLayout, currentLayout);
                    fos.flush();
                }
                finally {
                    fos.close();
                }
            }
            catch (Exception e) {
                getErrorReportingStream().println(getString("error.FailureDuringSave"));

                // The stack trace is written to a log file in the temp directory only while the
                // desktop is closing. At other times only the localized message goes to the error
                // stream.
                if (fIsClosing) {
                    // Write the stack trace to a log file in the temp directory.
                    PrintStream errPrintStream = null;
                    try {
                        String errLogFile = DTUtilities.getTempDirectory() +
                                            "MATLABDesktopSaveError.log";
                        FileOutputStream fos = new FileOutputStream(errLogFile);
                        errPrintStream = new PrintStream(fos);
                        e.printStackTrace(errPrintStream);
                    }
                    catch (Exception ex) {
                        // noop
                    }
                    finally {
                        if (errPrintStream != null) {
                            errPrintStream.flush();
                            errPrintStream.close();
                        }
                    }
                }
                // The name is added to the layout library only after the file was written without
                // an exception.
                return false; // return early so we don't add a broken layout
            }

            if (name != null) {
                library.addUserLayout(name);
            }
        }
        else {
            Object[] args = {name};
            // Off the event dispatch thread the save only runs later, so true is returned even if
            // that save fails.
            SwingUtilities.invokeLater(new DeferredCall(SAVE_LAYOUT, args));
        }
        return true;
    }


    /**
     * Attempts to restore the layout from the previous session, clearing
     * the layout on failure.
     *
     * @return <code>true</code> if the layout was successfully restored
     */
    public boolean restorePreviousLayout() {
        boolean success = false;
        File layoutFile = getInitFile(false);
        // A null init file returns false without clearing the layout. A missing file is silent,
        // but any failure to restore clears the layout.
        if (layoutFile != null) {
            try {
                FileInputStream fis = new FileInputStream(layoutFile);
                try {
                    success = restoreLayout(fis);
                }
                finally {
                    fis.close();
                }
            }
            catch (FileNotFoundException e) {
                // no saved layout
            }
            catch (IOException e) {
                getErrorReportingStream().println(
                    getString("error.ReadingConfigFile"));
                getErrorReportingStream().println(
                    getString("error.UsingDefaultConfig"));
            }
            if (!success) {
                clearLayout();
            }
        }

        // Frames are made visible only after a successful restore and only when there is no main
        // frame.
        if (success && fMainFrame == null) {
            // Show the frames when there is no main frame.
            List<DTFrame> frames = fFrames;
            for (DTFrame frame : frames) {
                frame.setVisible(true);
            }
        }
        
        return success;
    }


     /**
     * Restores the named layout.
     *
     * @param name  name of the layout to restore
     */
    public void restoreLayout(String name) {
        if (SwingUtilities.isEventDispatchThread()) {
                DTLayoutLibrary library = getLayoutLibrary();
            restoreLayout(library.indexOf(name));
        }
        else {
            Object[] args = {name};
            SwingUtilities.invokeLater(new DeferredCall(RESTORE_LAYOUT, args));
        }
    }


     /**
     * Restores the indexed layout.
     *
     * @param index  index of the layout to restore (see
     *               {@link com.mathworks.mwswing.desk.DTLayoutLibrary DTLayoutLibrary})
     */
    protected void restoreLayout(int index) {
        if (SwingUtilities.isEventDispatchThread()) {
                DTLayoutLibrary library = getLayoutLibrary();
            URL layoutURL = library.getLayoutURL(index);
            if (layoutURL == null) {
                return; // not found
            }
            try {
                InputStream is = layoutURL.openStream();
                try {
                    restoreLayout(is);
                }
                finally {
                    is.close();
                }
            }
            catch (FileNotFoundException e) {
                getErrorReportingStream().println(
                    getString("error.CantFindLayout") + " " + layoutURL.toString());
            }
            catch (IOException e) {
                getErrorReportingStream().println(
                    getString("error.ReadingConfigFile"));
            }
        }
        else {
            Object[] args = {Integer.valueOf(index)};
            SwingUtilities.invokeLater(new DeferredCall(RESTORE_LAYOUT, args));
        }
    }







    //#===================================================================
    //# Standard Main Frame Methods


  /**
   * Determines whether the desktop has a main frame.
   *
   * @return <code>true</code> if a main frame exists
   *
   * @see #getMainFrame
   */
  public boolean hasMainFrame() {
     return (fMainFrame != null);
  }


  /**
   * Gets the desktop's main frame, if it exists.
   *
   * @return the desktop's main frame, or <code>null</code>
   */
  public DTFrame getMainFrame() {
     return fMainFrame;
  }








  //#===================================================================
  //# Containment Style


  /**
   * Determines whether this desktop can ever have a main frame.
   *
   * @return <code>true</code> if this desktop can have a main frame
   */
  public boolean canHaveMainFrame() {
     return true;
  }


  /**
   * Determines whether the desktop must have a main frame when it's open.
   * By default, this property is the same as <code>canHaveMainFrame</code>.
   *
   * @return <code>true</code> if this desktop must have a main frame open
   */
  protected boolean mustHaveMainFrame() {
     return canHaveMainFrame();
  }


  /**
   * Gets how the desktop contains its documents.
   *
   * @return the document containment style
   */
  public int getDocumentContainment() {
      if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
         // The cast selects the DTGroup constructor, because a bare null would be ambiguous.
         DeferredCall call = new DeferredCall((DTGroup)null, GET_DOCUMENT_CONTAINMENT, null);
         SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
         return ((Integer) call.fReturn).intValue();
     }
     else {
        return fDocumentContainment;
     }
  }


  /**
   * Sets how the desktop contains its documents. Clients shown in the
   * main frame are moved out and shown again afterwards.
   *
   * @param containment  the document containment style
   */
    public void setDocumentContainment(int containment) {

        if (SwingUtilities.isEventDispatchThread()) {
            if (fDocumentContainment != containment) {
                // The clients to move are the non-singleton clients currently located in the main
                // frame. All other slots in toRestore are set to null and skipped when reshowing.
                DTClient[] toRestore = null;
                if (fMainFrame != null) {
                    // Move clients out of the main frame
                    toRestore = new DTClient[fClients.size()];
                    fClients.toArray(toRestore);
                    for (int i = 0; i < toRestore.length; ++i) {
                        if (!toRestore[i].isSingleton() &&
                            toRestore[i].getLocation() != null &&
                            toRestore[i].getLocation().getFrame() == fMainFrame) {
                            setClientShowing(toRestore[i], false, null, false);
                        }
                        else {
                            toRestore[i] = null;
                        }
                    }

                    // Remove the groups from the frame
                    for (DTGroup group : fGroups) {
                        if (fMainFrame.contains(group)) {
                            fMainFrame.removeGroup(group);
                        }
                    }

                    if (fMainFrame.contains(fMainFrame.getSharedDocuments())) {
                        fMainFrame.removeDocuments(fMainFrame.getSharedDocuments());
                    }
                }
                fDocumentContainment = containment;

                // toRestore is non-null here only because fMainFrame was non-null when it was
                // filled above.
                if (fMainFrame != null) {
                    // Now move clients back to main frame.
                    fRestoringLayout = true;
                    for (DTClient restore : toRestore) {
                        if (restore != null) {
                            setClientShowing(restore, true,
                                             DTLocation.createMaximized(false), false);
                        }
                    }
                    fRestoringLayout = false;
                    fMainFrame.endRestore();
                }
            }
        } else {
            Object[] args = {containment};
            SwingUtilities.invokeLater(new DeferredCall(SET_CONTAINMENT, args));
        }
    }




  //#===================================================================
  //# Docking Options


  /**
   * Whether the desktop supports docked min/max buttons.
   *
   * @return <code>true</code>
   * @see #isDockedMinMaxEnabled()
   */
  public static boolean isDockedMinMaxSupported() {
     return true;
  }


  /**
   * Whether this desktop instance uses docked min/max buttons.
   *
   * @return <code>false</code> unless overridden
   * @see #isDockedMinMaxSupported()
   */
  public boolean isDockedMinMaxEnabled() {
     return false;
  }


  /**
   * Whether the desktop's multiple-client frames (docks) accommodate
   * heavyweight clients.
   *
   * @return <code>true</code>
   */
  public boolean accommodateHeavyweightClients() {
     return true;
  }


  /**
   * A coding convenience method.
   *
   * @return the value of isDockedMinMaxSupported() && isDockedMinMaxEnabled()
   */
  final boolean isDockedMinMaxSupportedAndEnabled() {
     // Returns false unless a subclass enables docked min/max buttons.
     return (isDockedMinMaxSupported() && isDockedMinMaxEnabled());
  }








  //#===================================================================
  //# Layout Save Policy


  /**
   * Indicates if a desktop automatically saves the layout. By default, the
   * layout is saved upon a change.
   *
   * @see #setLayoutSavePolicy(LayoutSavePolicy)
   */
  public LayoutSavePolicy getLayoutSavePolicy() {
     return fLayoutSavePolicy;
  }


  /**
   * Sets the behavior for saving a desktop layout.
   *
   * @param savepolicy  the new save policy
   */
  public void setLayoutSavePolicy(LayoutSavePolicy savepolicy) {
     fLayoutSavePolicy = savepolicy;
  }


  /**
   * Whether drag&drop hints are enabled (default is <code>true</code>).
   */
  public static boolean dragAndDropHintsEnabled() {
     return true;
  }


    //#===================================================================
    //# Miscellaneous


    /**
    * Sets the main frame's status bar text
    *
    * @param text the new text to display in the status bar
    */
    public void setStatusText(String text) {
        setStatusText(text, false);
    }


    /**
    * Sets the main frame's status bar text
    *
    * @param text          the new text to display in the status bar
    * @param keepVisible   if <code>true</code>, does not allow the text to
    *                      fade
    */
    public void setStatusText(final String text, final boolean keepVisible) {
        // Nothing happens when there is no main frame at the time of the call, even off the event
        // dispatch thread.
        if (fMainFrame != null) {
           if (SwingUtilities.isEventDispatchThread()) {
               fMainFrame.setStatusText(text, keepVisible);
             }
             else {
                Object[] args = new Object[3];
                args[0] = text;
                args[1] = keepVisible ? Boolean.TRUE : Boolean.FALSE;
               SwingUtilities.invokeLater(new DeferredCall(
                      STATUS_TEXT, args));
         }
      }
    }


    /**
    * Gets the major version number of the desktop, used when
    * conditionally restoring a layout.
    *
    * @return the major version number for this instance of a desktop
    *         (currently <code>getDocumentContainment() + 1</code>)
    */
    public final int getMajorVersion() {
        // The major version follows the containment style, so with the default containment of 2
        // the layout is written as major version 3.
        return getDocumentContainment() + 1;
    }


    /**
    * Gets the minor version number of the desktop, used when
    * conditionally restoring a layout.
    *
    * @return  0
    */
    public int getMinorVersion() {
        return 0;
    }


    /**
    * Determines whether the saved layout can be safely restored into
    * this desktop.
    *
    * @param  major  the major version number retrieved from the
    *         layout to be restored
    * @param  minor  the minor version number retrieved from the
    *         layout to be restored
    * @return        <code>true</code> if neither number is greater than
    *         this desktop's version numbers
    * @see            #getMajorVersion
    * @see            #getMinorVersion
    */
    protected boolean canRestoreLayout(int major, int minor) {
        // A layout whose major or minor number is higher than this desktop's is refused. For
        // example, a layout saved as major 3 cannot be restored into a desktop whose containment
        // is 1, which is major 2. Any minor number above 0 is also refused.
        return (major <= getMajorVersion()) && (minor <= getMinorVersion());
    }


    /**
     * Indicates whether this desktop owns the window registry. By default,
     * this property returns <code>false</code>.
     *
     * @return whether desktop owns the window registry
     */
    protected boolean ownsWindowRegistry() {
        return false;
    }








   //#===================================================================
   //# DTWindowActivator Implementation


    /**
     * Activates this desktop by bringing its main frame to the front. This
     * method does nothing if the desktop lacks a main frame.
     */
    public void activate() {
        if (hasMainFrame()) {
            getMainFrame().toFront();
        }
    }


    /**
     * Gets the short title used in a window menu. By default, this
     * property is <code>getDesktopName()</code>.
     *
     * @return  the short title
     */
    public String getShortTitle() {
        return getDesktopName();
    }


    /**
     * Gets the base name of the desktop according to the DTWindowActivator
     * interface.
     *
     * @return <code>Desktop</code> unless overridden by a subclass
     */
    public String getGroupName() {
        return "Desktop";                    // do not localize, non-user-visible
    }








    //#===================================================================
    //# Reconfiguring the desktop


    /**
     * Asks the desktop's showing clients whether the desktop may close,
     * without closing it.
     *
     * @return   <code>true</code> if no client vetoed closing;
     *           <code>false</code> otherwise or if waiting was stopped
     */
    public boolean canClose() {
        fIsAttemptingClose = true;

        // close() is overridden to do nothing, so a finished transaction only reports a veto and
        // never closes the desktop.
        DesktopCloseTransaction transaction = new DesktopCloseTransaction() {
            protected void close() {
                // only ask, do not close
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            transaction.start();
        } else {
            SwingUtilities.invokeLater(transaction);
            // Wait for the transaction to complete and process events in the meantime.
            while (!transaction.isDone()) {
                if (FactoryUtils.processPendingEvents()) {
                    // Return without continuing.
                    fIsAttemptingClose = false;
                    return false;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.logException(e);
                }
            }
        }
        fIsAttemptingClose = false;

        // True means no client vetoed the close.
        return (!transaction.wasVetoed());
    }

    /**
     * Closes the desktop. The layout is saved when the layout save policy
     * is not <code>NEVER</code> and the desktop has a main frame or cannot
     * have one.
     *
     * @see #close(boolean)
     */
    public void close() {
        // The layout is saved only if the policy allows it and there is a main frame or this
        // desktop can never have one. For example, a desktop whose main frame was already closed
        // does not save its layout here.
        close((getLayoutSavePolicy() != LayoutSavePolicy.NEVER) &&
              (hasMainFrame() || !canHaveMainFrame()));
    }


  /**
   * Closes all showing clients and disposes all frames. Off the event
   * dispatch thread the call is queued synchronously on that thread.
   *
   * @param saveLayout  whether to save this desktop's current layout
   *                    when closing
   */
    public void close(boolean saveLayout) {
        fIsClosing = true;
        // Off the event dispatch thread the whole close is replayed on that thread, and this
        // caller waits for it. fIsClosing is set before the hand-off.
        if (!SwingUtilities.isEventDispatchThread()) {
           SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(new DeferredCloser(saveLayout)));
           return;
        }


    // Automatic saving is turned off first, so removing guests and closing clients below cannot
    // start a save of a half-torn-down layout.
    fLayoutSaveManager.setSaveEnabled(false);
    if (saveLayout) {

      // 1. Remove guest clients and groups.
         DTClient[] singletons = new DTClient[fSingletons.size()];
         fSingletons.toArray(singletons);
         for (DTClient singleton : singletons) {
            if (singleton.isGuest()) {
               removeClient(singleton);
            }
            else if (singleton.isShowing() &&
               !singleton.isAutoReopenEnabled()) {
               singleton.close();
            }
         }
         DTGroup[] groups = new DTGroup[fGroups.size()];
         fGroups.toArray(groups);
         for (DTGroup group : groups) {
            if (group.isGuest()) {
               removeGroup(group, true);
            }
         }
         
         // 2. Save the layout.
         saveLayout((String) null);
    }


    // Dispose all the frames.
      DTFrame[] list = new DTFrame[fFrames.size()];
      fFrames.toArray(list);
      for (DTFrame frame : list) {
         if (frame instanceof DTMultipleClientFrame) {
             ((DTMultipleClientFrame) frame).beginClear();
         }
         frame.dispose();
      }


    // 3. Close up each singleton's window.
    for (DTClient singleton : fSingletons) {
       if (singleton.isShowing()) {
           singleton.close();
       }
    }


      // When this desktop owns the window registry, all registered windows are closed. Otherwise
      // only non-singleton clients are closed, because the singletons were handled above.
      if (ownsWindowRegistry()) {
          // Close all registered windows.
          getWindowRegistry().closeAll();
      } else {
          // 4. Close up each client's window.
          if (fClients.size() > 0) {
              DTClient[] clients = new DTClient[fClients.size()];
              fClients.toArray(clients);
              for (DTClient client : clients) {
                  if (!client.isSingleton()) {
                      client.close();
                  }
              }
          }
      }

    // 5. Make sure all the groups and document areas got cleared.
    for (DTGroup group : fGroups) {
       if (group.isShowing()) {
          setGroupShowing(group, false, null, false);
       }
    }
    fSelectionManager.setEnabled(false);

    // The main frame reference is dropped only after all frames, clients and groups are gone.
    clearMainFrame();

    // unregister from the window registry
      getWindowRegistry().removeDesktop(this);

    // fIsClosing is reset only on the event dispatch thread path, after the registry has dropped
    // this desktop.
    fIsClosing = false;
  }


  // Clears the internal pointer to the main frame.
  private void clearMainFrame() {
    // With no main frame there is nothing to detach.
    if (fMainFrame == null) {
        return;
    }

    // applies only to groups that claim to belong to our main frame
    for (DTGroup group : fGroups) {
       if (group.getContainingFrame() == fMainFrame) {
           group.setContainingFrame(null);
       }
    }
    fMainFrame = null;
  }


    /**
     * Carries the save flag so that close(boolean) can be re-entered on the event dispatch thread.
     */
    private class DeferredCloser implements Runnable {
        boolean fSaveLayout;
        DeferredCloser(boolean saveLayout) {
            fSaveLayout = saveLayout;
        }

        public void run() {
            close(fSaveLayout);
        }
    }


  /**
   * Used to queue up methods while closing the Desktop.
   */
  protected class DesktopCloseTransaction extends DTCloseTransaction
                                          implements Runnable {
     public DesktopCloseTransaction() {
        super(null);
     }

     /**
      * Collects the closers of the desktop's showing clients and starts
      * closing them in order.
      */
     public void start() {
        //# 0. Fire location events of located groups and empty the
        //#    document containers
        for (DTGroup group : fGroups) {
           if (group.getLocation() != null) {
              group.fireGroupEvent(new DTGroupEvent(
                 group.getTitle(), DTEvent.CLOSING));
           }
           if (group.hasDocumentContainer()) {
              DTDocumentContainer container = group.getDocumentContainer();
              container.saveShowingAndEmpty();
           }
        }

        // Closers from the window registry.
        // These are only utilized if we own the window registry
        Collection<DTCloser> nonSingletons = null;

        // clientCount only sizes the closer list. When the registry is owned it is the singleton
        // count plus the registered closers that remain.
        int clientCount = fClients.size();
        if (ownsWindowRegistry()) {
            nonSingletons = getWindowRegistry().getClosers();

            // Closers of type DTShutdownExcludedCloser are removed from the collection, so they
            // are never asked during shutdown.
            for (Iterator<DTCloser> itr = nonSingletons.iterator();
                 itr.hasNext();) {
                DTCloser closer = itr.next();
                if (closer instanceof DTShutdownExcludedCloser) {
                    itr.remove();
                }
            }

            // the sum of the number of singletons + nonSingletons.
            clientCount = fSingletons.size() + nonSingletons.size();
        }


        fClosers = new ArrayList<DTCloser>(clientCount);

        //# 1. Add each showing singleton.
        for (DTClient client : fSingletons) {
           if (client.isShowing()) {
              fClosers.add(client);
           }
        }

      //# 2. Add the registered closers or the non-singleton clients.
        if (ownsWindowRegistry()) {
            fClosers.addAll(nonSingletons);
        } else if (fClients.size() > 0) {
            for (DTClient client : fClients) {
                if (!client.isSingleton()) {
                    fClosers.add(client);
                }
            }
        }

        //# Start closing each window in order.
        super.start();
     }


     /**
      * Runs when the transaction completes, and closes the whole desktop using the save rule of
      * close().
      */
     protected void close() {
        Desktop.this.close();
     }


     public void run() {
        start();
     }
  }













  //#===================================================================
  //# Close Main Frame


  /**
   * Closes and disposes the desktop's main frame. When invoked, it
   * does nothing if the main frame does not exist.
   */
  public void closeMainFrame() {
     if (!hasMainFrame()) {
        return;
     }
    // The main frame's existence was checked above, so only the save policy decides whether the
    // layout is saved.
    closeMainFrame((getLayoutSavePolicy() != LayoutSavePolicy.NEVER));
  }


  /**
   * Closes the clients docked in the main frame and disposes the main
   * frame.
   *
   * @param saveLayout  whether to save the current layout when closing the
   *                    frame
   */
  public void closeMainFrame(boolean saveLayout) {
     // With no main frame this returns before fIsClosing is set.
     if (fMainFrame == null) return ;
    fIsClosing = true;
    if (!SwingUtilities.isEventDispatchThread()) {
       SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(new DeferredMainFrameCloser(saveLayout)));
       return;
    }

    // First, disable automatic saving and save the layout, if requested.
    fLayoutSaveManager.setSaveEnabled(false);
    // The layout is saved before any docked client is closed, so the saved layout still holds
    // them.
    if (saveLayout) {
      saveLayout(null);
    }

    // 1. Close each singleton docked in the main frame.
    for (DTClient singleton : fSingletons) {
       DTLocation location = singleton.getLocation();
       if (location != null && location.isDocked() &&
           location.getFrame() == fMainFrame) {
           singleton.close();
       }
    }

      // 2. Close each client docked in the main frame.
      if (fClients.size() > 0) {
         // The clients are copied to an array because closing a client may change fClients.
         DTClient[] clients = new DTClient[fClients.size()];
         fClients.toArray(clients);
         for (DTClient client : clients) {
             DTLocation location = client.getLocation();
             if (location != null && location.isDocked() &&
                 location.getFrame() == fMainFrame) {
                 client.close();
             }
         }
      }


     // 3. Dispose of the main frame.
     fMainFrame.dispose();

      // 4. Tell the other frames that the main frame has disappeared.
     clearMainFrame();
    for (DTFrame frame : fFrames) {
        if (!frame.isMainFrame()) {
            frame.mainFrameDestroyed();
       }
    }
     getWindowRegistry().removeDesktop(this);

    fIsClosing = false;

  }


    /**
     * Carries the save flag so that closeMainFrame(boolean) can be re-entered on the event
     * dispatch thread.
     */
    private class DeferredMainFrameCloser implements Runnable {
        boolean fSaveLayout;
        DeferredMainFrameCloser(boolean saveLayout) {
            fSaveLayout = saveLayout;
        }

        public void run() {
            closeMainFrame(fSaveLayout);
        }
    }


  /**
   * Used to queue up methods while closing the Desktop's main frame.
   */
  protected class MainFrameCloseTransaction extends DTCloseTransaction
                                            implements Runnable {
     public MainFrameCloseTransaction() {
        super(null);
     }


      /**
       * Collects the clients docked in the main frame and starts closing
       * them.
       */
      public void start() {
      // 0. Empty the document containers of docked groups.
      for (DTGroup group : fGroups) {
          // The document containers of all docked groups are emptied, whichever frame holds them.
          if (group.getLocation() != null &&
              group.getLocation().isDocked()) {
             group.getDocumentContainer().saveShowingAndEmpty();
         }
      }

      //# Build list of closers
        fClosers = new ArrayList<DTCloser>();
      //# 1. Each singleton docked in the main frame.
      for (DTClient singleton : fSingletons) {
         DTLocation location = singleton.getLocation();
         if (location != null && location.isDocked() &&
             location.getFrame() == fMainFrame) {
               fClosers.add(singleton);
            }
      }

      //# 2. Each non-singleton client docked in the main frame.
        for (DTClient client : fClients) {
          DTLocation location = client.getLocation();
          if (!client.isSingleton() && location != null &&
               location.isDocked() &&
               location.getFrame() == fMainFrame) {
                fClosers.add(client);
            }
         }

        //# Start closing
        super.start();
   }

  /**
   * Runs when the transaction completes, and closes the main frame using the policy-based save
   * rule.
   */
  protected void close() {
     closeMainFrame();
  }


     public void run() {
        start();
  }
}








    //# Restore

    /**
     * Sizes the main frame to three quarters of the screen and centers it.
     */
    protected void setDefaultDesktop() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Three quarters of each screen dimension, centered. For example, a 1920x1080 screen gives
        // a 1440x810 frame at (240, 135). This method needs a main frame.
        Dimension frameSize = new Dimension((3 * screenSize.width) >> 2, (3 * screenSize.height) / 4);
        fMainFrame.setBounds((screenSize.width - frameSize.width) >> 1,
                             (screenSize.height - frameSize.height) >> 1,
                             frameSize.width, frameSize.height);
    }


    /**
     * Gets the desktop's default location for docking groups. By default,
     * this method returns a copy of <code>DTLocation.create("EN")</code>.
     *
     * @return the desktop's default location for docking groups
     */
    protected DTLocation getDefaultGroupDockLocation() {
        // A copy is returned so that callers cannot change the shared static location.
        return DTLocation.clone(DEFAULT_GROUP_DOCK_LOCATION);
    }


    /**
     * Hides the showing singleton clients of the layout, marking those
     * that do not permit closing upon layout as pending.
     */
    protected void clearLayout() {

        // The flag and the beginClear/endClear pair bracket the whole hiding pass.
        fIsClearingLayout = true;

        if (fMainFrame != null) {
            fMainFrame.beginClear();
        }

        for (DTClient singleton : fClients) {
            // During main initialization every showing singleton is hidden. Otherwise only showing
            // singletons without a group are hidden.
            if (singleton.isSingleton() && singleton.isShowing() &&
                (fInitializingMain || singleton.getGroup() == null)) {
                setClientShowing(singleton, false, null, false);
                // A singleton that may not be closed by a layout change is marked show-pending
                // after it is hidden.
                if (!singleton.permitCloseUponLayout()) {
                    singleton.setShowPending();
                }
            }
        }
        if (fMainFrame != null) {
            fMainFrame.endClear();
        }
        fIsClearingLayout = false;
    }



    /**
     * Writes the layout to a stream as XML.
     *
     * @param out              the output stream to which the layout will be written
     * @param rebuildFrames    passed on to the layout writer
     * @param saveReopenables  passed on to the layout writer
     * @param saveGuests       passed on to the layout writer
     */
    protected void saveLayout(OutputStream out, boolean rebuildFrames, boolean saveReopenables, boolean saveGuests) throws IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            // The document root is Layout. Its first child is Version, with Major and Minor
            // attributes that canRestoreLayout checks.
            Element layout = doc.createElement("Layout");
            doc.appendChild(layout);
            Element version = doc.createElement("Version");
            version.setAttribute("Major", Integer.toString(getMajorVersion()));
            version.setAttribute("Minor", Integer.toString(getMinorVersion()));
            layout.appendChild(version);
            saveLayout(doc, layout, rebuildFrames, saveReopenables, saveGuests);
            // The output is written as UTF-8, and the same name is given to the serializer.
            XMLUtils.serializeXML(doc, new OutputStreamWriter(out, "utf-8"), "utf-8");
        }
        catch (ParserConfigurationException e) {
            Log.logException(e);
        }
        catch (TransformerConfigurationException e) {
            Log.logException(e);
        }
        // Other failures are rethrown as an IOException.
        catch (Exception e) {
            // The original exception is passed on only as its message, without its stack trace.
            throw new IOException(e.getMessage());
        }
    }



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

        // Undocked frames save their state into their groups before the groups are written below.
        for (DTFrame frame : fFrames)
        {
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
            versionElement = versionList.item(0);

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
            SimpleElement frameElement = frameNodes.item(0);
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
            SimpleElement groupElement = groupNodes.item(i);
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
            SimpleElement clientElement = clientNodes.item(i);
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
            SimpleElement groupElement = groupNodes.item(i);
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
            SimpleElement clientElement = clientNodes.item(i);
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


    @SuppressWarnings("unused")
    protected DTGroup getGroup(String groupTitle) {
        synchronized(fGroups) {
            // A group matches on either its name or its title, and the name is checked first.
            for(DTGroup group : fGroups) {
                String name = group.getName();
                if(name != null && name.equals(groupTitle)) {
                    return group;
                }

                String title = group.getTitle();
                if(title != null && title.equals(groupTitle)) {
                    return group;
                }
            }
        }
        return null;
    }

    private DTGroup getFormerGroup(final String name) {
        synchronized(fFormerGroups) {
            // A null name never matches. Former groups are compared by title.
            if(name == null) {
                return null;
            }

            for(DTGroup group : fFormerGroups) {
                String title = group.getTitle();
                if(name.equals(title)) {
                    return group;
                }
            }
        }
        return null;
    }

    protected DTMultipleClientFrame createMainFrame() {
        return new DTMultipleClientFrame(this, fDTName, null, null, true);
    }

    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        return new DTMultipleClientFrame(this, group.getTitle(), group.getIcon(), group, false);
    }

    protected DTSingleClientFrame createUndockedFrame(DTClient client) {
        Component component = client.getComponent();
        // A component that is a DTClientBase supplies its own frame.
        if(component instanceof DTClientBase) {
            return ((DTClientBase)component).createFrame(this, client.getTitle());
        }
        return new DTSingleClientFrame(this, client.getTitle());
    }

    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new DTMenuBar(this, frame, client, group);
    }

    @Deprecated
    protected DTToolBar createToolBar(DTFrame frame) {
        return new DTToolBar(this, frame);
    }

    protected DTMainToolBarSupplier createMainToolBarSupplier() {
        return null;
    }

    @SuppressWarnings("unused")
    public void showToolBarCustomizationPanel(final String toolBarKey) {
        // When called off the event thread, the dialog is re-posted to it and this call returns at
        // once.
        if(!SwingUtilities.isEventDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    showToolBarCustomizationPanel(toolBarKey);
                }
            });
            return;
        }

        DTToolBarCustomizationPanel toolBarPanel = new DTToolBarCustomizationPanel(fToolBarRegistry, this);
        toolBarPanel.selectToolBar(toolBarKey);
        // OK applies the changes; any other outcome, including closing the dialog, discards them.
        if(MJOptionPane.showOptionDialog(fMainFrame, toolBarPanel, "Customize Toolbar", MJOptionPane.OK_CANCEL_OPTION, -1, null, null, null) == MJOptionPane.OK_OPTION) {
            toolBarPanel.applyModifications();
        } else {
            toolBarPanel.discardModifications();
        }
    }

    public DTGroup addGroup(String title) {
        if(title == null || title.length() == 0) {
            throw new IllegalArgumentException("Empty group titles are not permitted");
        }

        DTGroup group;
        synchronized(fGroups) {
            // The lookup and the creation happen under the same lock, so concurrent calls with one
            // title yield a single group.
            group = getGroup(title);
            if(group == null) {
                group = new DTGroup(this, title, fMainFrame);
                addGroup(group);
            }
        }
        return group;
    }

    @SuppressWarnings("unused")
    protected void addGroup(DTGroup group) {
        // A guest group removed earlier can be reused once. The new group takes over its state,
        // and the former entry is dropped.
        DTGroup formerGroup = getFormerGroup(group.getName());
        if(formerGroup != null) {
            group.updateFrom(formerGroup);
            synchronized(fFormerGroups) {
                fFormerGroups.remove(formerGroup);
            }
        }

        fGroups.add(group);
        // fGroups is updated at once, so getGroup finds the new group immediately. The notifying
        // list and the layout manager are updated only on the event thread, and are deferred when
        // called from elsewhere.
        if(SwingUtilities.isEventDispatchThread()) {
            fNotifyingGroups.add(group);
            fLayoutSaveManager.addGroup(group);
        } else {
            SwingUtilities.invokeLater(new DeferredCall(group, ADD_GROUP, null));
        }
    }

    protected void removeGroup(DTGroup group) {
        List singletons = group.getSingletons();
        // The singletons are copied into an array first, because removeClient calls group.remove
        // and would change the list while it is being walked.
        DTClient[] fireClients = new DTClient[singletons.size()];
        singletons.toArray(fireClients);
        DTClient[] dtClientArray = fireClients;
        int n = fireClients.length;
        for(int i = 0; i < n; ++i) {
            DTClient client = dtClientArray[i];
            removeClient(client);
        }

        fNotifyingGroups.remove(group);
        fLayoutSaveManager.removeGroup(group);
        fGroups.remove(group);

        // Only guest groups are remembered for reuse by a later group with the same name.
        if(group.isGuest()) {
            synchronized(fFormerGroups) {
                fFormerGroups.add(group);
            }
        }

        DTGroupBase groupBase = group.getGroupBase();
        if(groupBase != null) {
            groupBase.setParentDesktop(null);
        }
    }

    protected void addClient(DTClient client, boolean doShow, DTLocation loc, boolean doSelect) {
        if(!fClients.contains(client)) {
            fClients.add(client);
            registerClientComponent(client);
        }

        fSelectionManager.add(client);

        fLayoutSaveManager.addClient(client);

        String groupName = client.getGroupName();
        // A client joins a group when it names one, when it is not a singleton, or when it is
        // placed in the document container.
        if(groupName != null || !client.isSingleton() || (loc != null && loc.isInDocumentContainer())) {
            DTGroup group = getGroup(groupName);
            if(group == null) {
                if(client.getGroupPropertyProvider() != null) {
                    addGroup(client.getGroupPropertyProvider());
                } else {
                    addGroup(groupName);
                }
                // The group is looked up again by name, since addGroup(DTGroup) returns nothing.
                group = getGroup(groupName);
            }
            group.add(client);
        }

        if(client.isSingleton()) {
            if(client.getGroup() != null) {
            	client.setSingletonIndex(fSingletons.size());
                fSingletons.add(client);
            } else {
                int index;
                // Grouped singletons stay together at the end of the list, so an ungrouped
                // singleton goes in just before that trailing run. For example, with [A(no group),
                // B(group), C(group)], adding ungrouped D stops the loop at index 1 and gives [A,
                // D, B, C].
                for(index = fSingletons.size(); index > 0 && fSingletons.get(index-1).getGroup() != null; --index) {
                }
                client.setSingletonIndex(index);
                fSingletons.add(index, client);
            }
        }

        // Iterating a synchronized list needs its lock held. Entries with no target go to every
        // client and stay pending. Entries naming the client's group title also stay, so every
        // later client of that group gets them. Entries naming this client's title or component
        // are applied once and then dropped.
        synchronized(fPendingClientListeners) {
            for(Iterator<ClientListenerData> iter = fPendingClientListeners.iterator(); iter.hasNext();) {
                ClientListenerData listenerData = iter.next();
                if(listenerData.fTargetComponent == null && listenerData.fTargetTitle == null) {
                    client.addClientListener(listenerData.fListener);
                } else if(listenerData.fTargetTitle != null && listenerData.fTargetTitle.equals(groupName)) {
                    client.addClientListener(listenerData.fListener);
                } else if((listenerData.fTargetTitle != null && listenerData.fTargetTitle.equals(client.getTitle())) || (listenerData.fTargetComponent != null && listenerData.fTargetComponent == client.getComponent())) {
                    iter.remove();
                    client.addClientListener(listenerData.fListener);
                }
            }
        }

        // A client that is not shown remembers loc, so a later show uses it.
        if(doShow) {
            setClientShowing(client, true, loc, doSelect);
        } else if(loc != null) {
            client.setLastLocation(loc);
        }
    }

    @SuppressWarnings("unused")
    protected void removeClient(DTClient client) {
        fSelectionManager.remove(client);
        fLayoutSaveManager.removeClient(client);

        // The client is hidden while it is still registered, so its frame or on-top window lets go
        // of it before the maps are cleared.
        if(client.getLocation() != null) {
            setClientShowing(client, false, null, false);
        }

        fClients.remove(client);
        Component component = client.getComponent();
        if(component != null) {
            fComponentToClientMap.remove(component);

            if(component instanceof DTClientBase) {
                ((DTClientBase)component).setParentDesktop(null);
            }
        }

        if(client.isSingleton()) {
            // Every singleton after the removed one moves down one place, so their stored indexes
            // are renumbered to match their new positions.
            int index = fSingletons.indexOf(client);
            fSingletons.remove(client);

            for(; index < fSingletons.size(); ++index) {
                DTClient c = fSingletons.get(index);
                c.setSingletonIndex(index);
            }

            // Only guest singletons are kept for later reuse.
            if(client.isGuest()) {
                synchronized(fFormerClients) {
                    fFormerClients.add(client);
                }
            }
        }

        DTGroup group = client.getGroup();
        if(group != null) {
            group.remove(client);
        }

        // The client is flushed last, after every desktop reference to it is gone.
        client.flush();
    }

    protected void setClientShowing(DTClient client, boolean showing, DTLocation location, boolean select) {
        setClientShowing(client, showing, location, select, false);
    }
    
    /**
     * Shows or hides a client.
     *
     * @param client   client to set showing state.
     * @param showing  true to show client, false to hide it.
     * @param location location that should be used for showing client -
     *                 default if null.
     */
    protected void setClientShowing(DTClient client, boolean showing, DTLocation location, boolean select,
            boolean hidden) {
        if(showing) {
            if(!hasMainFrame() && mustHaveMainFrame()) {
                return;
            }

            // For components that should be created lazily on a per-use basis
            if(client.getComponent() == null) {
                // For a lazily created component, a null result means the client cannot be shown.
                // It is then removed entirely, and the check below returns.
                Component newComponent = createClientComponent(client);

                if(newComponent == null) {
                    removeClient(client);
                } else if(client.getComponent() != newComponent) {
                    client.setComponent(newComponent);
                    registerClientComponent(client);
                    if(client.getGroup() != null && client.getGroupPropertyProvider() != null) {
                        client.getGroup().setPropertyProvider(client.getGroupPropertyProvider());
                    }

                    // Only title- or component-targeted entries are matched here, because these
                    // can now match the newly created component. Matched entries are consumed, as
                    // in addClient.
                    synchronized(fPendingClientListeners) {
                        for(Iterator<ClientListenerData> iter = fPendingClientListeners.iterator(); iter.hasNext();) {
                            ClientListenerData listenerData = iter.next();
                            if((listenerData.fTargetTitle != null && listenerData.fTargetTitle.equals(client.getTitle())) || (listenerData.fTargetComponent != null && listenerData.fTargetComponent == client.getComponent())) {
                                iter.remove();
                                client.addClientListener(listenerData.fListener);
                            }
                        }
                    }
                }
            }

            if(client.getComponent() == null) {
                return;
            }

            // A client that is already visible is only reselected. Focus is not requested while a
            // layout is being restored.
            if(client.getLocation() != null && !client.isHidden()) {
                //client is already showing
                if(select) {
                    client.setSelected(true, false);
                    if(!fRestoringLayout) {
                        client.requestFocus();
                    }
                }
                return;
            }

            // Non-dockable clients always float, even when a docked location was asked for.
            if(!client.isDockable() && (location == null || location.isDocked())) {
                //if task is not dockable ensure that it will be floating
                location = new DTFloatingLocation(true);
            }

            DTFrame frame = null;
            Window onTop = null;

            DTGroup group = client.getGroup();
            if(group != null) {
                //task is in a group
                if(location == null) {
                    // A maximized docked state is not reapplied; the nested location is used
                    // instead.
                    location = client.getLastLocation();
                    if(location != null && location.isDocked() && location.isMaximized()) {
                        location = client.getLastNestedLocation();
                    }
                }
                // With no location known, shouldDock decides between docked and floating.
                if(!(location != null ? location.isDocked() : shouldDock(client))) {
                    //task is floating
                    if(location == null) {
                        //find a floating task to clone
                        List<DTClient> docs = group.getUndockedDocuments();
                        if(docs.size() > 0) {
                            // This takes the selected undocked document's location, or the last
                            // one in the list if none is selected.
                            for(DTClient c : docs) {
                                location = c.getLocation();
                                if(c.isSelected()) {
                                    break;
                                }
                            }
                        } else {
                            location = group.getLastDocumentLocation();
                            // A docked last-document location cannot serve a floating show.
                            if(location != null && location.isDocked()) {
                                location = null;
                            }
                        }
                        if(location != null) {
                            // The location is cloned so the new window does not share it with
                            // another client. Minimized is cleared so the window opens normally.
                            location = DTLocation.clone(location);
                            if(location.isMinimized()) {
                                ((DTFloatingLocation)location).setMinimized(false);
                            }
                        }

                        if(group.getDocumentCount() > 0 && location instanceof DTFloatingLocation)  {
                            // The copied frame position is not reused once the group already holds
                            // documents.
                            location.setFrameLocation(-1, -1);
                        }
                    }

                    if(client.isSingleton()) {
                        // A floating singleton first shows its group. If that already placed the
                        // client, there is nothing more to do.
                        if(group.getLocation() == null) {
                            setGroupShowing(group, true, null, false);
                        }
                        if(client.getLocation() != null) {
                            return;
                        }
                    }

                    if(client.isSingleton() && client.onTopWhenUndocked()) {
                        onTop = new DTOnTopWindow(this, group.getContainingFrame(), client, location);
                    } else {
                        frame = createUndockedFrame(client);
                    }
                } else {
                    frame = group.getContainingFrame();
                    if(frame == null) {
                        // The group frame is created on demand. Creating it may already place the
                        // client.
                        frame = createUndockedFrame(group);
                        group.setContainingFrame(frame);
                        if(client.getLocation() != null) {
                            return;
                        }
                    }
                }
            } else {
                //task is singleton
                if(location == null) {
                    location = client.getLastLocation();
                    if(location != null && location.isDocked() && location.isMaximized()) {
                        location = client.getLastNestedLocation();
                    }
                }

                //deiconify task if it is still iconized and has been called to show
                //but not because the layout has changed
                if(location != null && location == client.getLastUndockedLocation() &&
                   location.isMinimized() && !fRestoringLayout) {
                    ((DTFloatingLocation)location).setMinimized(false);
                }

                // Docked or unplaced clients go to the main frame when there is one. Without a
                // main frame they get an undocked frame.
                if(fMainFrame != null && (location == null || location.isDocked())) {
                    frame = fMainFrame;
                } else if(client.isSingleton() && client.onTopWhenUndocked()) {
                    onTop = new DTOnTopWindow(this, fMainFrame, client, location);
                } else {
                    frame = createUndockedFrame(client);
                }
            }

            // An on-top window handles its own display, so no frame is involved.
            if(onTop != null) {
                if(select) {
                    client.setSelected(true, !fRestoringLayout);
                    if(!fRestoringLayout) {
                        client.requestFocus();
                    }
                }
                onTop.setVisible(true);
                return;
            }

            if(frame == null) {
                return;
            }

            // On a first floating show with no selection requested, the frame opens without taking
            // focus. The listener makes it focusable again once it is open, and brings back the
            // frame that was active before.
            if(!fRestoringLayout && frame != fMainFrame && !frame.isVisible() && !select && !client.isSelected() &&
               (client.getLastLocation() == null || !client.getLastLocation().isDocked())) {
                // if this is the first time the task has been shown, we disable the frame.
                // then when it's already up we enable it. This will cause it to come up
                // without focus
                frame.setFocusableWindowState(false);

                DTFrame frameToReactivate = null;
                // This finds the first frame in fFrames that is currently active, or null if none
                // is.
                for(int i = 0, size = fFrames.size(); i < size && frameToReactivate == null; ++i) {
                    frameToReactivate = fFrames.get(i);
                    if(!frameToReactivate.isActive()) {
                        frameToReactivate = null;
                    }
                }
                final DTFrame frameToReactivate1 = frameToReactivate;

                // add a window listener which will enable focus and restore the active frame
                frame.addWindowListener(new WindowAdapter() {
                    public void windowOpened(WindowEvent e) {
                        if (frameToReactivate1 != null) {
                            frameToReactivate1.toFront();
                        }

                        e.getWindow().setFocusableWindowState(true);
                        // The listener removes itself, so the focus handling runs only on the
                        // first open.
                        e.getWindow().removeWindowListener(this);
                    }
                });
            }
            if(hidden) {
                frame.addClientHidden(client, location);
            } else {
                frame.addClient(client, location);
            }

            if(select && !hidden) {
                // Focus transfer is asked for only outside a layout restore, and only when the
                // component sits inside a DTTabbedPane.
                client.setSelected(true,
                        !fRestoringLayout && SwingUtilities.getAncestorOfClass(DTTabbedPane.class, client.getComponent()) != null);
                if(!fRestoringLayout) {
                    client.requestFocus();
                }
            }

            // A group frame that is still opening is not made visible from here.
            if(!hidden && !fRestoringLayout && !frame.isVisible() && (group == null || frame != group.getContainingFrame() || !group.isOpening())) {
                frame.setVisible(true);

                // If the frame did not become visible, a non-singleton client is marked not
                // visible in the window registry.
                if(!frame.isVisible() && !client.isSingleton()) {
                    getWindowRegistry().setVisible(client, false);
                }
            }
        } else  if(client.getLocation() != null){
            Window onTop = null;
            // Only floating clients can live in an on-top window.
            if(!client.getLocation().isDocked()) {
                onTop = SwingUtilities.windowForComponent(client.getInternalFrame());
            }
            if(onTop instanceof DTOnTopWindow) {
                //the task is in its own on-top window, so dispose that window
                onTop.dispose();
            } else {
                //remove the task from its frame
                DTFrame frame = client.getLocation().getFrame();
                if(frame != null) {
                    frame.removeClient(client);
                }
            }
        }
    }

    /**
     * The order of preference is the client's own last location, then the most recently selected
     * showing client of the same group, then the group's containment rules. Singletons and
     * ungrouped clients dock by default.
     */
    protected boolean shouldDock(DTClient client) {
        if(client.getLastLocation() != null)
            return client.getLastLocation().isDocked();

        DTGroup group = client.getGroup();
        if(group != null && !client.isSingleton()) {
            DTClient c = fSelectionManager.getMostRecentlySelected();
            if(c != null && c.getGroup() == group && c.getLocation() != null) {
                return c.getLocation().isDocked();
            }
            
            return (getDocumentContainment() == 2 && group.getLocation() != null)
                || (getDocumentContainment() == 1 && group.hasDockedDocuments())
                || (group.getDocumentCount() == 1 && (group.getLastDocumentLocation() == null ||
                    group.getLastDocumentLocation().isDocked()));
        }
        return true;
    }

    void toFront(DTClient client, DTContainer.Scope scope) {
        DTLocation loc = client.getLocation();
        if(loc != null) {
            DTFrame frame = loc.getFrame();
            if(frame instanceof DTMultipleClientFrame) {
            	// Selection stays locked while the frame reorders. It is unlocked through
            	// invokeLater, so it is released only after events already queued on the event
            	// thread have run.
            	fSelectionManager.lock();
                ((DTMultipleClientFrame)frame).moveToFront(client, scope);
                SwingUtilities.invokeLater(new DeferredRunnable(3) {
					@Override
					public void doTask() {
						fSelectionManager.unlock();
					}
                });
                
            }
        }
    }

    protected void showClientWithoutActivatingFrame(DTClient client) {
        if(!client.isShowing()) {
            setClientShowing(client, true, null, false);
        }
        DTFrame frame = client.getLocation().getFrame();
        // An inactive multi-client frame gets the client merged in without selecting it, so that
        // frame is not activated.
        if(frame instanceof DTMultipleClientFrame && !frame.isActive()) {
            client.prepareToShow();
            ((DTMultipleClientFrame)frame).mergeClient(client);
        } else {
            client.setSelected(true, false);
            client.requestFocus();
        }
    }


    void setClientSelected(DTClient client, boolean value) {
        if(client.getLocation() != null) {
            client.setSelected(value);
        }
    }

    void setClientDocked(DTClient client, boolean value) {
        DTLocation loc = client.getLocation();
        // A client that is not showing only records which location the next show will use.
        if(loc == null) {
            if(value) {
                client.setLastLocation(client.getLastDockedLocation());
            } else {
                DTLocation floatingLocation = client.getLastUndockedLocation();
                if(floatingLocation == null) {
                    floatingLocation = DTLocation.createExternal();
                }
                client.setLastLocation(floatingLocation);
            }
            return;
        } else if(value) {
            //move client to document window
            if(loc.isDocked()) {
                return;
            }

            client.saveFocus();

            DTGroup group = client.getGroup();
            if(group != null && group.getContainingFrame() == null) {
                group.setContainingFrame(fMainFrame);
            }

            // Listeners may dock or move the client themselves in response to this event, so the
            // location is read again before any move is done here.
            client.fireClientEvent(new DTClientEvent(client.getComponent(), DTEvent.DOCKING));

            loc = client.getLocation();
            if(loc != null && loc.isDocked()) {
                return;
            }

            // A dock change is done as hide followed by show at the new location.
            setClientShowing(client, false, null, false);
            loc = client.getLastDockedLocation();
            if(loc == null) {
                if(client.isSingleton()) {
                    loc = new DTNestedLocation();
                } else {
                    loc = new DTFloatingLocation(false);
                }
            } else if(loc.isMaximized()) {   // for undock/dock preserve docked normal states
                loc = client.getLastNestedLocation();
            }
            setClientShowing(client, true, loc, false);

        } else {
            //client moves from doc container to floating window
            if(!loc.isDocked()) {
                return;
            }

            client.saveFocus();

            client.fireClientEvent(new DTClientEvent(client.getComponent(), DTEvent.UNDOCKING));

            // Listeners may remove the client in response to this event. In that case there is
            // nothing left to move.
            if(!fClients.contains(client)) {
                //client has been removed in response to undock event
                return;
            }

            loc = client.getLocation();
            if(loc != null && !loc.isDocked()) {
                return;
            }

            setClientShowing(client, false, null, false);

            loc = client.getLastUndockedLocation();
            if(loc == null) {
                loc = new DTFloatingLocation(true);
            }
            setClientShowing(client, true, loc, false);
        }
    }

    void setClientMinimized(DTClient client, boolean flag, int edge) {
        if(client.isSingleton()) {
            setOccupantMinimized(client, flag, edge);
        }
    }

    void setClientMaximized(DTClient client, boolean flag) {
        if(client.isSingleton()) {
            setOccupantMaximized(client, flag);
        }
    }
    
    protected boolean isClientShowing(DTClient client) {
        if(client == null) {
            return false;
        }
        // Off the event thread, when thread-safe getters are enabled, the query runs synchronously
        // on the event thread and its result is read from fReturn.
        if(!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferredCall = new DeferredCall(client, IS_CLIENT_SHOWING, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(deferredCall));
            return ((Boolean)deferredCall.fReturn).booleanValue();
        }
        return client.isShowing();
    }
    

    /*
     * Coordinates clients and groups across the main frame and undocked frames. Query methods follow
     * one threading rule set by fThreadSafeGetMethods.
     */

    /**
     * Queries whether a client is currently not visible within the desktop.
     *
     * @param pClient
     *            An invisible client.
     * @return Whether pClient is currently invisible.
     */
    protected boolean isClientHidden(DTClient pClient) {
        // A null client is neither hidden nor selected.
        boolean sResult;
        if (pClient == null) {
            sResult = false;
        } else {
            // The direct read is used on the event dispatch thread, and on any thread when
            // thread-safe gets are off.
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                sResult = pClient.isHidden();
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              IS_CLIENT_HIDDEN,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                // This depends on queueSynchronousEvent returning only after the deferred call has
                // run. fReturn must then hold a Boolean, because it is unboxed here.
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Queries whether a client is currently selected within the desktop.
     * 
     * @param pClient
     *            A selected client.
     */
    protected boolean isClientSelected(DTClient pClient) {
        boolean sResult;
        if (pClient == null) {
            sResult = false;
        } else {
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                sResult = pClient.isSelected();
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              IS_CLIENT_SELECTED,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Queries whether a client is currently docked within the desktop.
     * 
     * @param pClient
     *            A docked client.
     */
    protected boolean isClientDocked(DTClient pClient) {
        boolean sResult;
        if (pClient == null) {
            sResult = true;
        } else {
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                // A client with no current location reports its last location. A client with no
                // location at all counts as docked.
                DTLocation sLocation = pClient.getLocation();
                if (sLocation == null) {
                    sLocation = pClient.getLastLocation();
                }
                sResult = ((sLocation == null) || sLocation.isDocked());
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              IS_CLIENT_DOCKED,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Queries whether a client is currently minimized within the desktop.
     * 
     * @param pClient
     *            A minimized client.
     */
    protected boolean isClientMinimized(DTClient pClient) {
        boolean sResult;
        if (pClient == null) {
            sResult = true;
        } else {
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                DTLocation sLocation = pClient.getLocation();
                if (sLocation == null) {
                    sLocation = pClient.getLastLocation();
                }
                // The last-location fallback applies here as well, but a client with no location
                // is not minimized.
                sResult = ((sLocation != null) && sLocation.isMinimized());
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              IS_CLIENT_MINIMIZED,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Queries whether a client is currently maximized within the desktop.
     * 
     * @param pClient
     *            A maximized client.
     */
    protected boolean isClientMaximized(DTClient pClient) {
        boolean sResult;
        if (pClient == null) {
            sResult = true;
        } else {
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                DTLocation sLocation = pClient.getLocation();
                if (sLocation == null) {
                    sLocation = pClient.getLastLocation();
                }
                sResult = ((sLocation != null) && sLocation.isMaximized());
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              IS_CLIENT_MAXIMIZED,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Queries whether a client is currently unfurled within the desktop.
     * 
     * @param pClient
     *            An unfurled client.
     */
    protected boolean isClientUnfurled(DTClient pClient) {
        boolean sResult;
        if (pClient == null) {
            sResult = true;
        } else {
            if (SwingUtilities.isEventDispatchThread()
                || (! fThreadSafeGetMethods)) {
                DTLocation sLocation = pClient.getLocation();
                // Only the current location counts. The client must be the unfurled occupant of a
                // DTBorderContainer.
                sResult = (sLocation != null
                           && (sLocation.getContainer()
                               instanceof DTBorderContainer)
                           && (((DTBorderContainer)sLocation.getContainer()).getUnfurledOccupant() ==
                               pClient));
            } else {
                DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                              IS_CLIENT_UNFURLED,
                                                              null);
                SynchronousInvokeUtility.queueSynchronousEvent
                    (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
                sResult = ((Boolean)sDeferredCall.fReturn).booleanValue();
            }
        }
        return sResult;
    }

    /**
     * Sets a client's location within the desktop.
     * 
     * @param pClient
     *            A visible client.
     * @param pLocation
     *            The client's new location, or null.
     */
    void setClientLocation(DTClient pClient, DTLocation pLocation) {
        // The current location is read before the null check so each branch can compare old and
        // new locations.
        final DTLocation sOldLocation = pClient.getLocation();
        // A null location is ignored and the client stays where it is.
        if (pLocation == null) {
            return;
        } else if (sOldLocation == null) {
            // new client
            pClient.setLastLocation(pLocation);
        } else if ((! sOldLocation.isDocked()) && (! pLocation.isDocked())) {
            // resize undocked client dynamically
            sOldLocation.getFrame().setBounds(pLocation.getFrameBounds());
        } else if (sOldLocation.isDocked()
                   && sOldLocation instanceof DTFloatingLocation
                   && pLocation.isDocked()
                   && pLocation instanceof DTFloatingLocation) {
            // A move between two docked floating locations stays inside the client's
            // DTFloatingPane. If the internal frame has no such ancestor, nothing happens.
            final DTFloatingPane sFloatPane
                = (DTFloatingPane)SwingUtilities.getAncestorOfClass(
                    DTFloatingPane.class, pClient.getInternalFrame());
            if (sFloatPane != null) {
                DTLocation sLocation = pLocation;
                if (pLocation.isMinimized() || pLocation.isMaximized()) {
                    final DTFloatingLocation sFloatLocation
                        = (DTFloatingLocation)pLocation;
                    // A minimized or maximized target that has neither a position nor a size,
                    // initialized or normalized, is replaced by a clone of the old location. Only
                    // the two flags are copied over, so the client keeps its current place and
                    // size.
                    if (! sFloatLocation.isLocationInitialized()
                        && ! sFloatLocation.hasNormalizedLocation()
                        && ! sFloatLocation.isSizeInitialized()
                        && ! sFloatLocation.hasNormalizedSize()) {
                        final DTFloatingLocation sClonedLocation
                            = (DTFloatingLocation)DTLocation.clone(
                                sOldLocation);
                        sClonedLocation.setMinimized(pLocation.isMinimized());
                        sClonedLocation.setMaximized(pLocation.isMaximized());
                        sLocation = sClonedLocation;
                    }
                }
                sFloatPane.setLocation(pClient, sLocation);
                sFloatPane.revalidate();
                sFloatPane.repaint();
            }
        } else {
            if (sOldLocation.isDocked() && (! pLocation.isDocked())) {
                // announce the undocking; listeners may move or remove the client
                pClient.fireClientEvent(
                    new DTClientEvent(pClient.getComponent(), DTEvent.UNDOCKING));
                // Listeners to the undock event may remove the client from the desktop. Once the
                // client is gone, nothing more is done.
                if (! fClients.contains(pClient)) {
                    return;
                }
                // The location is read again because listeners may have undocked the client
                // already. If so, the client is only resized to the requested bounds and is not
                // hidden and reshown.
                final DTLocation sControlOldLocation = pClient.getLocation();
                if (sControlOldLocation != null
                    && (! sControlOldLocation.isDocked())) {
                    // resize client dynamically
                    final Rectangle sOldControlBounds
                        = sControlOldLocation.getFrameBounds();
                    final Rectangle sNewControlBounds
                        = pLocation.getFrameBounds();
                    // setBounds is called only when at least one coordinate differs.
                    if (sOldControlBounds.x != sNewControlBounds.x
                        || sOldControlBounds.y != sNewControlBounds.y
                        || sOldControlBounds.width != sNewControlBounds.width
                        || sOldControlBounds.height !=
                               sNewControlBounds.height) {
                        sControlOldLocation.getFrame().setBounds(
                            sNewControlBounds);
                    }
                    return;
                }
            }

            // hide old client
            setClientShowing(pClient, false, null, false);

            // show new client
            setClientShowing(pClient, true, pLocation, false);
        }
    }

    /**
     * Queries the location of a client relative to the desktop.
     * 
     * @param pClient
     *            A visible client.
     * @return The client's location, or null if pClient has none.
     */
    DTLocation getClientLocation(DTClient pClient) {
        // Same threading rule as the other queries, written with the test inverted. The direct
        // path does not check pClient for null.
        DTLocation sResult;
        if (! SwingUtilities.isEventDispatchThread()
            && fThreadSafeGetMethods) {
            DeferredCall sDeferredCall = new DeferredCall(pClient,
                                                          GET_CLIENT_LOCATION,
                                                          null);
            SynchronousInvokeUtility.queueSynchronousEvent
                (new SynchronousInvokeUtility.SynchronousEventAdapter(sDeferredCall));
            sResult = (DTLocation)sDeferredCall.fReturn;
        } else {
            sResult = pClient.getLocation();
        }
        return sResult;
    }

    /**
     * Sets a group's visibility.
     * 
     * @param pGroup
     *            A group.
     * @param pShowing
     *            Whether pGroup should be made visible.
     * @param pLocation
     *            An optional location at which pGroup should be made visible.
     *            Ignored if pShowing is false.
     * @param pSelect
     *            Whether to select this group.
     */
    void setGroupShowing(DTGroup pGroup, boolean pShowing,
                         DTLocation pLocation, boolean pSelect) {
        if (pShowing) {
            // Showing does nothing when a main frame is required but missing.
            if (hasMainFrame() || ! mustHaveMainFrame()) {
                final DTLocation sOldLocation = pGroup.getLocation();
                // A group that already has a location is only selected and is not moved.
                if (sOldLocation != null) {
                    // old group
                    if (pSelect) {
                        pGroup.setSelected(true);
                    }
                } else if ((pLocation != null && pLocation.isDocked())
                    || (pLocation == null && fMainFrame != null
                        && pGroup.getContainingFrame() == fMainFrame)) {
                    // move to docked location
                    if (pLocation == null) {
                        pLocation = pGroup.getLastDockedLocation();
                        // A maximized last docked location is replaced by the last nested location
                        // before the group is added to the main frame.
                        if (pLocation != null && pLocation.isMaximized()) {
                            pLocation = pGroup.getLastNestedLocation();
                        }
                    }
                    fMainFrame.addGroup(pGroup, pLocation);
                    if (pSelect) {
                        pGroup.setSelected(true);
                    }
                } else {
                    // move to undocked location
                    final DTFrame sFrame = createUndockedFrame(pGroup);
                    // Each undocked show creates a new frame. Bounds are applied only when a
                    // location was given.
                    pGroup.setContainingFrame(sFrame);
                    if (pLocation != null) {
                        sFrame.setBounds(pLocation.getFrameBounds());
                    }
                    sFrame.setVisible(true);
                }
            }
        } else {
            // The cast requires the containing frame to be a DTMultipleClientFrame.
            final DTMultipleClientFrame sFrame
                = (DTMultipleClientFrame)pGroup.getContainingFrame();
            if (sFrame != null) {
                // An undocked frame is disposed and detached. The main frame only removes the
                // group, and only when the group has a document container. In both cases the
                // location is cleared at the end.
                if (sFrame != fMainFrame) {
                    sFrame.dispose();
                    pGroup.setContainingFrame(null);
                } else if (pGroup.hasDocumentContainer()) {
                    // remove group
                    sFrame.removeGroup(pGroup);
                }
                pGroup.setLocation(null);
            }
        }
    }

    /**
     * Moves a group to the front of its z-order.
     * 
     * @param pGroup
     *            A group.
     * @param pScope
     *            The scope within which pGroup is moved to the front.
     */
    void toFront(DTGroup pGroup, DTContainer.Scope pScope) {
        DTLocation sLocation = pGroup.getLocation();
        if (sLocation != null) {
            DTFrame sFrame = sLocation.getFrame();
            if (sFrame instanceof DTMultipleClientFrame) {
                // Selection changes are locked during the move. The unlock is posted with
                // invokeLater, so it runs only after the events already queued on the event
                // dispatch thread.
                fSelectionManager.lock();
                ((DTMultipleClientFrame)sFrame).moveToFront(pGroup, pScope);
                SwingUtilities.invokeLater(new DeferredRunnable(3) {
                    @Override
                    public void doTask() {
                        fSelectionManager.unlock();
                    }
                });
            }
        }
    }

    /**
     * Acts only on a committed close. A transaction that is not committed leaves the group showing
     * and open.
     */
    class GroupCloseDoneListener implements DTCloseTransaction.DoneListener {
        private DTGroup fGroup;
        private boolean fRemove;

        GroupCloseDoneListener(DTGroup pGroup) {
            fGroup = pGroup;
        }

        GroupCloseDoneListener(DTGroup pGroup, boolean pRemove) {
            fGroup = pGroup;
            fRemove = pRemove;
        }

        public void closeTransactionDone(boolean pCommitted) {
            if (pCommitted) {
                setGroupShowing(fGroup, false, null, false);
                fGroup.setClosed();
                if (fRemove) {
                    removeGroup(fGroup);
                }
            }
        }
    }

    /**
     * Closes a group.
     * 
     * @param pGroup
     *            A group.
     * @param pDocked
     *            Whether to close only pGroup's docked documents or all of
     *            pGroup's documents.
     * @param pIncludeSharedDocuments
     *            Passed to the docked close transaction; also whether to
     *            announce the closing and close pGroup once the transaction
     *            is committed.
     */
    void closeGroup(DTGroup pGroup, boolean pDocked,
                    boolean pIncludeSharedDocuments) {
        // make close transaction
        DTCloseTransaction sTransaction = pDocked
            ? pGroup.getCloseDockedTransaction(pIncludeSharedDocuments)
            : pGroup.getCloseAllTransaction();

        // start closing
        if (pIncludeSharedDocuments) {
            // The event and the done listener are attached only when shared documents are
            // included. Otherwise the documents close but the group itself is not closed.
            DTGroupEvent sEvent = new DTGroupEvent(pGroup.getTitle(), DTEvent.CLOSING);
            pGroup.fireGroupEvent(sEvent);
            sTransaction.setDoneListener(new GroupCloseDoneListener(pGroup));
        }
        sTransaction.start();
    }

    /**
     * Removes a group.
     * 
     * @param pGroup
     *            A group.
     * @param pImmediate
     *            Whether to close pGroup's clients and remove pGroup at once
     *            instead of after the close transaction is committed.
     */
    void removeGroup(DTGroup pGroup, boolean pImmediate) {
        // make all client transaction
        DTCloseTransaction sTransaction = pGroup.getCloseAllTransaction();

        // The immediate path closes directly and removes the group without waiting for a commit.
        // The deferred path removes the group only if the transaction commits.
        if (pImmediate) {
            sTransaction.close();
            removeGroup(pGroup);
        } else {
            // group is removed after committing transaction
            sTransaction.setDoneListener(new GroupCloseDoneListener(pGroup,
                                                                    true));
            sTransaction.start();
        }
    }

    /**
     * Moves a group's visibility between dockedness states within the desktop.
     * Does nothing if the desktop has no main frame.
     * 
     * @param pGroup
     *            A group currently visible in or out of the desktop's main
     *            frame.
     * @param pDocked
     *            Whether pGroup should be made docked or undocked.
     */
    void setGroupDocked(DTGroup pGroup, boolean pDocked) {
        // Without a main frame there is nowhere to dock, so nothing changes.
        if (fMainFrame == null) {
            return;
        }

        // prepare for move between main frame and undocked frame
        final DTLocation sOldLocation = pGroup.getLocation();
        // With no current location, the old frame is the group's containing frame. The cast
        // requires that frame to be a DTMultipleClientFrame.
        final DTMultipleClientFrame sOldFrame
            = (DTMultipleClientFrame)(sOldLocation == null
                                      ? pGroup.getContainingFrame()
                                      : sOldLocation.getFrame());
        // Only two cases fall through to the move: an undocked group being docked, and a docked
        // group being undocked. Every other combination returns early.
        if (pDocked) {
            if (sOldLocation != null && (! sOldLocation.isDocked())) {
                // undocked group moves into main frame
            } else {
                // do not move group already in main frame
                pGroup.setContainingFrame(fMainFrame);
                return;
            }
        } else if (sOldLocation == null) {
            // A hidden group being undocked only loses its containing frame. The next
            // setGroupShowing then sees no main frame and takes the undocked path.
            pGroup.setContainingFrame(null);
            return;
        } else {
            if (sOldLocation.isDocked()) {
                // docked group moves out of main frame
            } else {
                // do not move group already out of main frame
                return;
            }
        }

        // mark undocking in progress
        fUndockingGroup |= (! pDocked);

        // start document display change
        pGroup.fireGroupEvent(new DTGroupEvent(pGroup.getTitle(),
                                               pDocked ? DTEvent.DOCKING : DTEvent.UNDOCKING));

        // remember selected client
        DTClient sSelectedDocument = fSelectionManager.getSelectedClient();
        // The selected client is remembered only if it belongs to this group and sits in the frame
        // being left. It is deselected for the move and reselected near the end.
        if (sSelectedDocument != null
            && sSelectedDocument.getGroup() == pGroup
            && sSelectedDocument.getLocation().getFrame() == sOldFrame) {
            sSelectedDocument.saveFocus();
            sSelectedDocument.setSelected(false);
        } else {
            sSelectedDocument = null;
        }

        // collect visible singletons
        final List sSingletons = pGroup.getSingletons();
        // The list is allocated only when singletons exist. The loop adds to it only in that case,
        // so it is never null where it is used.
        List sMovingSingletons = (sSingletons.size() > 0
                                  ? new ArrayList()
                                  : null);
        for (Iterator sFrameClients = sSingletons.iterator();
             sFrameClients.hasNext(); ) {
            DTClient sFrameClient = (DTClient)sFrameClients.next();
            // Only visible, undocked singletons whose window is a DTOnTopWindow are hidden here.
            // Other singletons are not touched by the move.
            if (sFrameClient.getLocation() != null
                && (! sFrameClient.getLocation().isDocked())
                && SwingUtilities.windowForComponent(
                    sFrameClient.getInternalFrame()) instanceof DTOnTopWindow) {
                // hide floating singleton during the move
                sMovingSingletons.add(sFrameClient);
                setClientShowing(sFrameClient, false, null, false);
            }
        }

        // remember document container position
        final Point sMainPosition = new Point();
        // Screen position of the document container before the move. The same point is read again
        // after the move, and the difference shifts the hidden singletons. Example: before
        // (100,200) and after (400,250) give a delta of (300,50), so a singleton last at frame
        // (500,300) is reshown at (800,350) with its old width and height.
        SwingUtilities.convertPointToScreen(sMainPosition,
                                            getDocumentContainer(pGroup));
        // In containment 2 the group moves whole from one frame to the other. Otherwise its docked
        // documents are hidden, the group is moved, and each document is reshown at its last
        // docked location.
        if (getDocumentContainment() == 2) {
            // move group between frames
            sOldFrame.removeGroup(pGroup);
            final DTMultipleClientFrame sNewFrame
                = (pDocked ? fMainFrame : createUndockedFrame(pGroup));
            pGroup.setContainingFrame(sNewFrame);
            if (pDocked) {
                DTLocation sLocation = pGroup.getLastDockedLocation();
                if (sLocation != null && sLocation.isMaximized()) {
                    sLocation = pGroup.getLastNestedLocation();
                }
                sNewFrame.addGroup(pGroup, sLocation);
            }
        } else {
            // save old shared document state
            Object sSharedDocumentState = null;
            // -1 and -2 mean "not captured". The shared container's arrangement and bar position
            // are carried over only when these values were replaced.
            int s_oldArrangement = -1;
            int sOldBarPosition = -2;

            // remember docked state
            DTDocumentContainer sSharedDocs
                = fMainFrame.getSharedDocumentContainer();
            // When docking and the main frame's shared container already holds documents, no state
            // is restored and the group's documents join that container. Otherwise the group's own
            // container state, or its saved state, rebuilds the shared documents.
            if (pDocked) { // undocked -> docked
                // keep shared document group state
                if (sSharedDocs != null && (! sSharedDocs.isEmpty())) {
                    // no group state to save: shared document group is retained
                } else {
                    sSharedDocumentState = pGroup.hasDocumentContainer() //
                        ? pGroup.getDocumentContainer().getState() //
                        : pGroup.savedDocumentState();
                }
            } else if (sSharedDocs != null) { // docked -> undocked
                // save document state
                if (! fUndockingGroups
                    && (pGroup.getDockedDocuments().size()
                        == sSharedDocs.getDocumentCount())) {
                    // take over shared document view
                    pGroup.saveDocumentState(sSharedDocs.getState());
                    // This branch applies when the group owns every shared document and no
                    // multi-group undock is running. The group takes over the shared view's state,
                    // and its own container is dropped so that state is used.
                    pGroup.disposeDocumentContainer();
                } else {
                    if (pGroup.hasDocumentContainer()
                        || pGroup.savedDocumentState() != null) {
                        // group state will be retained
                    } else {
                        sOldBarPosition = sSharedDocs.getBarPosition();
                        // Arrangement FLOATING is kept and any other arrangement becomes MAXIMIZED.
                        // These values are captured only if the group has neither a container nor
                        // a saved state.
                        s_oldArrangement
                            = (sSharedDocs.getArrangement() == FLOATING
                               ? FLOATING
                               : MAXIMIZED);
                    }
                }
            }

            // get current docked documents
            final DTClient[] sMovingDocuments
                = new DTClient[pGroup.getDockedDocuments().size()];
            // This snapshot fixes which documents are hidden here, reshown after the move and
            // scanned for the selection.
            pGroup.getDockedDocuments().toArray(sMovingDocuments);
            for (int sDocIdx = 0; sDocIdx < sMovingDocuments.length; sDocIdx++) {
                setClientShowing(sMovingDocuments[sDocIdx], false, null, false);
            }

            // move group
            pGroup.setContainingFrame(pDocked ? fMainFrame : createUndockedFrame(pGroup));
            // The containing frame is set before the group is removed from the old frame.
            if (pDocked) {
                // remove group from old frame
                sOldFrame.removeGroup(pGroup);

                // restore shared document group
                if (sSharedDocumentState != null) {
                    // recreate shared documents from saved group state
                    fMainFrame.createSharedDocuments(sSharedDocumentState);
                } else {
                    // reuse or create shared documents
                    sSharedDocs = fMainFrame.createSharedDocuments().getDocumentContainer();
                    if (sOldBarPosition != -2) {
                        sSharedDocs.setBarPosition(sOldBarPosition);
                    }
                }
                // add shared documents to main frame if missing
                if (! fMainFrame.contains(fMainFrame.getSharedDocuments())) {
                    fMainFrame.addDocuments(fMainFrame.getSharedDocuments(),
                                            null);
                }
            } else {
                // carry over shared document layout
                if (s_oldArrangement != -1) {
                    pGroup.getDocumentContainer().setArrangement(
                        s_oldArrangement, null);
                }
                if (sOldBarPosition != -2) {
                    pGroup.getDocumentContainer().setBarPosition(
                        sOldBarPosition);
                }
            }

            // setup display of new docked documents
            for (int sDocIdx = 0; sDocIdx < sMovingDocuments.length; sDocIdx++) {
                setClientShowing(sMovingDocuments[sDocIdx], true,
                                 sMovingDocuments[sDocIdx].getLastDockedLocation(),
                                 false);
            }

            // restore selected client
            DTClient sToSelect = null;
            // Picks the non-singleton document with the highest selection order, so selection
            // orders 2, 5 and 3 pick the one with 5. Starting at -1 lets order 0 qualify.
            // Singletons are never picked.
            int sToSelectOrder = -1;
            for (int sDocIdx = 0; sDocIdx < sMovingDocuments.length; sDocIdx++) {
                if (! sMovingDocuments[sDocIdx].isSingleton()
                    && sMovingDocuments[sDocIdx].getSelectionOrder()
                        > sToSelectOrder) {
                    sToSelect = sMovingDocuments[sDocIdx];
                    sToSelectOrder = sMovingDocuments[sDocIdx].getSelectionOrder();
                }
            }
            if (sToSelect != null) {
                toFront(sToSelect, DTContainer.Scope.FRAME);
                sToSelect.setSelected(true);
            }

            // clean up shared arrangement if empty
            if (! pDocked) {
                // After an undock in containment 1, an empty shared container left in arrangement
                // TILED is reset to arrangement MAXIMIZED.
                if (getDocumentContainment() == 1
                    && sSharedDocs != null
                    && sSharedDocs.getDocumentCount() == 0
                    && sSharedDocs.getArrangement() == TILED) {
                    sSharedDocs.setArrangement(MAXIMIZED, null);
                }
            }
        }

        // finish document display change
        if (sSelectedDocument != null) {
            sSelectedDocument.setSelected(true);
        }
        pGroup.setSelected(true);
        // When docking, the old undocked frame is disposed only after all of its content has moved
        // out.
        if (pDocked) {
            sOldFrame.dispose();
        } else {
            pGroup.getContainingFrame().setVisible(true);
            // fUndockingGroup is raised with |= before the group event, and only when undocking.
            // It is cleared only here, after the new undocked frame is shown, so docking leaves it
            // unchanged.
            fUndockingGroup = false;
        }

        // move singletons with main frame
        final Point sNewMainPosition = new Point();
        SwingUtilities.convertPointToScreen(sNewMainPosition,
                                            getDocumentContainer(pGroup));
        final int sDeltaX = sNewMainPosition.x - sMainPosition.x;
        final int sDeltaY = sNewMainPosition.y - sMainPosition.y;
        if (sMovingSingletons != null && sMovingSingletons.size() > 0) {
            for (Iterator sFrameClients = sMovingSingletons.iterator();
                 sFrameClients.hasNext(); ) {
                DTClient sFrameClient = (DTClient)sFrameClients.next();
                DTFloatingLocation sOldSingletonLocation
                    = sFrameClient.getLastUndockedLocation();
                // A singleton with no last undocked location is reshown with a null location
                // instead of an offset one.
                setClientShowing(sFrameClient, true,
                                 sOldSingletonLocation == null //
                                     ? null : //
                                     DTLocation.createExternal(
                                         sOldSingletonLocation.getFrameX()
                                             + sDeltaX, //
                                         sOldSingletonLocation.getFrameY()
                                             + sDeltaY, //
                                         sOldSingletonLocation.getFrameWidth(), //
                                         sOldSingletonLocation.getFrameHeight()),
                                 false);
            }
        }
    }

    /**
     * Queries whether a group is currently docked within the desktop.
     * 
     * @param pGroup
     *            A docked group.
     * @return Whether pGroup is currently docked.
     */
    protected boolean isGroupDocked(DTGroup pGroup) {
        boolean sResult;
        DTLocation sLocation = pGroup.getLocation();
        if (sLocation != null) {
            sResult = sLocation.isDocked();
        } else {
            // A hidden group counts as docked when its containing frame is the main frame.
            sResult = (pGroup.getContainingFrame() == fMainFrame);
        }
        return sResult;
    }

    /**
     * Sets a group's minimization state within the desktop.
     * 
     * @param pGroup
     *            A visible group.
     * @param pMinimized
     *            Whether pGroup should be made minimized or unminimized.
     * @param pEdge
     *            Passed on to the occupant minimization.
     */
    protected void setGroupMinimized(DTGroup pGroup, boolean pMinimized,
                                     int pEdge) {
        setOccupantMinimized(pGroup, pMinimized, pEdge);
        // On-top singletons are hidden while the group is minimized and shown again when it is
        // unminimized.
        pGroup.setOnTopSingletonsVisible(! pMinimized);
    }

    /**
     * Sets a group's maximization state within the desktop.
     * 
     * @param pGroup
     *            A visible group.
     * @param pMaximized
     *            Whether pGroup should be made maximized or unmaximized.
     */
    protected void setGroupMaximized(DTGroup pGroup, boolean pMaximized) {
        setOccupantMaximized(pGroup, pMaximized);
    }

    /**
     * Queries whether a group is currently minimized within the desktop.
     * 
     * @param pGroup
     *            A minimized group.
     */
    protected boolean isGroupMinimized(DTGroup pGroup) {
        // A hidden group reports its last location.
        DTLocation sLocation = pGroup.getLocation();
        if (sLocation == null) {
            sLocation = pGroup.getLastLocation();
        }
        return sLocation != null && sLocation.isMinimized();
    }

    /**
     * Queries whether a group is currently maximized within the desktop.
     * 
     * @param pGroup
     *            A maximized group.
     */
    protected boolean isGroupMaximized(DTGroup pGroup) {
        DTLocation sLocation = pGroup.getLocation();
        if (sLocation == null) {
            sLocation = pGroup.getLastLocation();
        }
        return sLocation != null && sLocation.isMaximized();
    }

    /**
     * Queries whether a group is currently unfurled within the desktop.
     * 
     * @param pGroup
     *            An unfurled group.
     */
    protected boolean isGroupUnfurled(DTGroup pGroup) {
        // Only the current location counts for unfurling.
        DTLocation sLocation = pGroup.getLocation();
        return sLocation != null && (sLocation.getContainer()
            instanceof DTBorderContainer) && (((DTBorderContainer)sLocation.getContainer()).getUnfurledOccupant() == pGroup);
    }

    /**
     * Sets a group's location within the desktop.
     * 
     * @param pGroup
     *            A visible group.
     * @param pLocation
     *            The group's new location.
     */
    void setGroupLocation(DTGroup pGroup, DTLocation pLocation) {
        final DTLocation sOldLocation = pGroup.getLocation();
        // A null location is ignored.
        if (pLocation == null) {
            return;
        } else if (sOldLocation == null) {
            // new group
            if (! pLocation.isDocked()) {
                // A new undocked group only loses its frame and records the location. It is not
                // shown here.
                pGroup.setContainingFrame(null);
                pGroup.setLastUndockedLocation(pLocation);
            } else if (pLocation instanceof DTNestedLocation
                || pLocation instanceof DTBorderLocation) {
                // force docked frame
                pGroup.setContainingFrame(fMainFrame);
                // A new group at a docked location is bound to the main frame only for nested or
                // border locations. Any other docked location is ignored.
                pGroup.setLastDockedLocation(pLocation);
            }
        } else if (sOldLocation.isDocked()) {
            if (! pLocation.isDocked()) {
                // The target is recorded before undocking so the move has it available.
                pGroup.setLastUndockedLocation(pLocation);
                setGroupDocked(pGroup, false);
            } else if (pLocation instanceof DTNestedLocation
                || pLocation instanceof DTBorderLocation) {
                // move from docked location to docked location
                setGroupShowing(pGroup, false, null, false);
                // The group is hidden before it is reshown, so it leaves its old docked place
                // first.
                setGroupShowing(pGroup, true, pLocation, false);
            }
        } else if (! pLocation.isDocked()) {
            // resize group dynamically
            DTFrame sOldFrame = sOldLocation.getFrame();
            if (sOldFrame != null) {
                sOldFrame.setBounds(pLocation.getFrameBounds());
            }
        } else if (pLocation instanceof DTNestedLocation
            || pLocation instanceof DTBorderLocation) {
            // The target is recorded first because containment 2 docks the group at its last
            // docked location.
            pGroup.setLastDockedLocation(pLocation);
            setGroupDocked(pGroup, true);
        }
    }

    /**
     * Queries a document group's arrangement within the desktop.
     *
     * @param pGroup
     *            A document group.
     * @return The group's arrangement.
     */
    protected int getDocumentArrangement(DTGroup pGroup) {
        // With no document container the default arrangement is 1.
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        return sDocuments == null
               ? 1 //
               : sDocuments.getArrangement();
    }

    /**
     * Queries a document group's tiled dimension size such as in the Tiled or
     * Grid document arrangement.
     *
     * @param pGroup a document group
     * @return dimension group's tiled or grid dimension
     */
    protected Dimension getDocumentTiledDimension(DTGroup pGroup) {
        final DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        // Arrangement MAXIMIZED and a missing container both report a 1 by 1 dimension.
        return sDocuments == null || sDocuments.getArrangement() == MAXIMIZED
               ? new Dimension(1, 1) //
               : sDocuments.getTiledDimension();
    }

    /**
     * Queries a document group's bar position within the desktop.
     *
     * @param pGroup
     *            A document group.
     */
    protected int getDocumentBarPosition(DTGroup pGroup) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        // With no document container the default bar position is SwingConstants.SOUTH.
        return (sDocuments == null
                ? SwingConstants.SOUTH
                : sDocuments.getBarPosition());
    }

    /**
     * Sets a document group's arrangement within the desktop.
     *
     * @param pGroup
     *            A document group.
     * @param pArrangement
     *            The group's new arrangement.
     * @param pDimension
     *            An optional dimension size.
     */
    protected void setDocumentArrangement(DTGroup pGroup, int pArrangement,
                                          Dimension pDimension) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        // The setters do nothing for a group without a document container.
        if (sDocuments != null) {
            sDocuments.setArrangement(pArrangement, pDimension);
        }
    }

    /**
     * Cascades a document group's arrangement within the desktop.
     * 
     * @param pGroup
     *            A document group.
     */
    protected void cascadeDockedDocuments(DTGroup pGroup) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.cascadeDocuments();
        }
    }

    /**
     * Minimizes a document group's arrangement within the desktop.
     * 
     * @param pGroup
     *            A document group.
     */
    protected void minimizeDockedDocuments(DTGroup pGroup) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.minimizeDocuments();
        }
    }

    /**
     * Sets a document group's column widths within the desktop.
     * 
     * @param pGroup
     *            A document group.
     * @param pWidths
     *            The group's new column widths.
     */
    protected void setDocumentColumnWidths(DTGroup pGroup, float[] pWidths) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.setColumnWidths(pWidths);
        }
    }

    /**
     * Sets a document group's row heights within the desktop.
     * 
     * @param pGroup
     *            A document group.
     * @param pHeights
     *            The group's new row heights.
     */
    protected void setDocumentRowHeights(DTGroup pGroup, float[] pHeights) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.setRowHeights(pHeights);
        }
    }

    /**
     * Sets a document group's column span within the desktop.
     * 
     * @param pGroup
     *            A document group.
     */
    protected void setDocumentColumnSpan(DTGroup pGroup, int pRow,
                                         int pColumn, int pSpan) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.setColumnSpan(pRow, pColumn, pSpan);
        }
    }

    /**
     * Sets a document group's row span within the desktop.
     * 
     * @param pGroup
     *            A document group.
     */
    protected void setDocumentRowSpan(DTGroup pGroup, int pColumn, int pRow,
                                      int pSpan) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.setRowSpan(pColumn, pRow, pSpan);
        }
    }

    /**
     * Sets a document group's bar position within the desktop.
     *
     * @param pGroup
     *            A document group.
     * @param pBarPosition
     *            The group's bar position.
     */
    protected void setDocumentBarPosition(DTGroup pGroup, int pBarPosition) {
        DTDocumentContainer sDocuments = getDocumentContainer(pGroup);
        if (sDocuments != null) {
            sDocuments.setBarPosition(pBarPosition);
        }
    }


    /**
     * Set this occupant in a minimized or restored state.
     * @param occupant The occupant to perform the minimize or restore.
     * @param minimize If true then perform the minimize operation, else it is a restore.
     * @param edge The edge to minimize to, or -1 to choose one from the occupant's
     *             current or last location.
     */
    void setOccupantMinimized(DTOccupant occupant, boolean minimize, int edge)
    {
        // The check comes before the minimizing or restoring flag is set, so an unsupported
        // platform throws without leaving the occupant flagged.
        if ( !isDockedMinMaxSupported() )
        {
            throw new UnsupportedOperationException("Docked Minimize is not supported on this platform");
        }

        // Flag the minimizing or restoring so that location changes will not impact the 
        // MinMax state.
        if ( minimize )
        {
            // The flag stays set while the location changes below, so those changes do not alter
            // the minimize or maximize state. It is cleared at the end.
            occupant.setMinimizing(true);
        }
        else
        {
            occupant.setRestoring(true);
        }

        DTLocation location = occupant.getLocation();
        if ( location == null )
        {
            // Not visible, so alter the last location.
            DTLocation last = occupant.getLastLocation();
            if ( minimize )
            {
                if ( edge == -1 )
                {
                    // No hint on the edge so find the edge to use.
                    DTNestedLocation tempNested = occupant.getLastNestedLocation();
                    // The edge comes first from an existing minimized last location, then from the
                    // first direction of the last nested location.
                    if ( last != null && last.isMinimized() )
                    {
                        edge = last.getEdge();
                    }
                    else if ( tempNested != null )
                    {
                        edge = tempNested.getDirection(0);
                    }

                    // If the edge is still unknown or unsuitable then use the default edge.
                    if ( edge == 2 || edge == -1 )
                    {
                        edge = SwingConstants.WEST;
                    }
                }

                // Set the minimized state.
                if ( last == null )
                {
                    // The occupant is not showing, so only the remembered location changes.
                    // Nothing moves now.
                    occupant.setLastLocation(new DTBorderLocation(edge));
                }
                else if ( !last.isDocked() )
                {
                    // Minimize occurs in-place for floating locations.
                    ((DTFloatingLocation) last).setMinimized(true);
                }
                else if ( !last.isMinimized() || last.getEdge() != edge )
                {
                    // Replace with a new minimized entry.
                    occupant.setLastLocation(new DTBorderLocation(edge));
                }
            }
            else
            {
                if ( last != null )
                {
                    if ( !last.isDocked() )
                    {
                        // Restore occurs in-place for floating locations.
                        ((DTFloatingLocation) last).setMinimized(false);
                    }
                    else if ( last.isMinimized() )
                    {
                        // The last nested location may be null, which leaves the occupant with no
                        // last location.
                        occupant.setLastLocation(occupant.getLastNestedLocation());
                    }
                }
            }
        }
        else if ( !location.isDocked() )
        {
            // Not docked, alter the frame state.
            DTFrame frame = location.getFrame();
            if ( frame != null )
            {
                int extended = frame.getState();
                // Frame.getState reports only NORMAL or ICONIFIED, so an equality test is enough.
                boolean minimized = extended == Frame.ICONIFIED;
                if ( minimize && !minimized )
                {
                    // Iconify the window if it is not iconified.
                    frame.setState(Frame.ICONIFIED);
                }
                else if ( !minimize && minimized )
                {
                    frame.setState(Frame.NORMAL);
                }
            }
        }
        else
        {
            // Docked, so compute the new location.
            DTLocation newLocation = null;
            if ( minimize )
            {
                // Assure the edge is known.
                if ( edge == -1 )
                {
                    // The edge is chosen in the same order as for a hidden occupant: the current
                    // minimized edge first, then the first nested direction.
                    if ( location.isMinimized() )
                    {
                        edge = location.getEdge();
                    }
                    else if ( location instanceof DTNestedLocation )
                    {
                        edge = ((DTNestedLocation) location).getDirection(0);
                    }

                    if ( edge == 2 || edge == -1 )
                    {
                        edge = SwingConstants.WEST;
                    }
                }

                // Only need to proceed with this logic if not already minimized to this 
                // particular edge.
                if ( !location.isMinimized() || location.getEdge() != edge )
                {
                    // If the occupant is already minimized to this edge, newLocation stays null
                    // and nothing is relocated.
                    newLocation = new DTBorderLocation(edge);
                }
            }
            else if ( location.isMinimized() )
            {
                // If there is a previous location for this occupant then restore from 
                // it.
                newLocation = occupant.getLastNestedLocation();
                if ( newLocation == null )
                {
                    // With no remembered nested location, the fallback is a one-step nested path
                    // toward the edge it was minimized on. For example, minimized at edge e gives
                    // new int[] { e }.
                    newLocation = new DTNestedLocation(new int[] { location.getEdge() });
                }
            }

            // Move to the new location if not null.
            if ( newLocation != null )
            {
                relocateDockedOccupant(occupant, newLocation);
            }
        }

        // No longer minimizing or restoring.
        if ( minimize )
        {
            // Clearing matches the flag set at the start: minimizing when minimize is true,
            // restoring otherwise.
            occupant.setMinimizing(false);
        }
        else
        {
            occupant.setRestoring(false);
        }
    }

    /**
     * Set this occupant in a maximized or restored state.
     * @param occupant The occupant to perform the maximize or restore.
     * @param maximize If true then perform the maximize operation, else it is a 
     *            restore.
     */
    void setOccupantMaximized(DTOccupant occupant, boolean maximize)
    {
        if ( !isDockedMinMaxSupported() )
        {
            throw new UnsupportedOperationException("Docked Maximize is not supported on this platform");
        }

        // Flag the maximizing or restoring so that location changes will not impact
        // the MinMax state.
        if ( maximize )
        {
            occupant.setMaximizing(true);
        }
        else
        {
            occupant.setRestoring(true);
        }

        DTLocation location = occupant.getLocation();
        if ( location == null )
        {
            // Not visible, so alter the last location.
            DTLocation last = occupant.getLastLocation();
            if ( maximize )
            {
                if ( last == null )
                {
                    // A docked maximize is always recorded as border location 0, the same value
                    // used when showing.
                    occupant.setLastLocation(new DTBorderLocation(0));
                }
                else if ( !last.isDocked() )
                {
                    // Maximize occurs in-place for floating locations.
                    ((DTFloatingLocation) last).setMaximized(true);
                }
                else
                {
                    // Replace with a new maximized entry.
                    if ( !last.isMaximized() )
                    {
                        occupant.setLastLocation(new DTBorderLocation(0));
                    }
                }
            }
            else
            {
                if ( last != null )
                {
                    if ( !last.isDocked() )
                    {
                        // Unmaximize occurs in-place for floating locations.
                        ((DTFloatingLocation) last).setMaximized(false);
                    }
                    else if ( last.isMaximized() )
                    {
                        occupant.setLastLocation(occupant.getLastNestedLocation());
                    }
                }
            }
        }
        else if ( !location.isDocked() )
        {
            // Not docked, alter the frame state.
            DTFrame frame = location.getFrame();
            if ( frame != null )
            {
                int extended = frame.getExtendedState();
                // A state of -1 never counts as maximized. Both maximize bits must be set:
                // MAXIMIZED_BOTH (6) or ICONIFIED|MAXIMIZED_BOTH (7) count, but MAXIMIZED_HORIZ
                // alone (2) does not, so a frame maximized one way gets fully maximized.
                boolean maximized = extended != -1 && (extended & ((Frame.MAXIMIZED_HORIZ) | (Frame.MAXIMIZED_VERT))) == (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT);
                if ( maximize && !maximized )
                {
                    // Maximize the window if it is not maximized.
                    frame.setExtendedState(Frame.MAXIMIZED_BOTH);
                }
                else if ( !maximize && maximized )
                {
                    frame.setExtendedState(Frame.NORMAL);
                }
            }
        }
        else
        {
            // Docked, so compute the new location.
            DTLocation newLocation = null;
            if ( maximize )
            {
                // Unlike minimize, maximize always relocates, even when the occupant is already
                // maximized.
                newLocation = new DTBorderLocation(0);
            }
            else if ( location.isMaximized() )
            {
                // If there is a previous location for this occupant then restore from 
                // it.
                newLocation = occupant.getLastNestedLocation();
                if ( newLocation == null )
                {
                    // With no remembered nested location, an empty nested location is used as the
                    // fallback.
                    newLocation = new DTNestedLocation();
                }
            }

            // Move to the new location if not null.
            if ( newLocation != null )
            {
                relocateDockedOccupant(occupant, newLocation);
            }
        }

        // No longer maximizing or restoring.
        if ( maximize )
        {
            occupant.setMaximizing(false);
        }
        else
        {
            occupant.setRestoring(false);
        }
    }

    /**
     * Move this occupant to the new location by hiding it and showing it again there.
     * Occupants that are neither clients nor groups are left alone.
     * @param occupant The occupant.
     * @param newLocation Where to move the occupant.
     */
    private void relocateDockedOccupant(DTOccupant occupant, DTLocation newLocation)
    {
        // The occupant is hidden first and then shown, so it is never shown in two places. Other
        // occupant types are left where they are.
        if ( occupant instanceof DTClient )
        {
            // Remove the client and add back at the new location.
            DTClient client = (DTClient) occupant;
            setClientShowing(client, false, null, false);

            // Add the client to the workspace.
            setClientShowing(client, true, newLocation, false);
        }
        else if ( occupant instanceof DTGroup )
        {
            // Remove the group and add back at the new location.
            DTGroup group = (DTGroup) occupant;
            setGroupShowing(group, false, null, false);

            // Add the group to the workspace.
            setGroupShowing(group, true, newLocation, false);
        }
    }

    /**
     * Convenience method to get the container for the documents of a group. With no
     * group, the main frame's shared document container is returned when documents
     * are shared.
     * 
     * @param group the group to which the document belongs, or <code>null</code>.
     * @return the <code>DTDocumentContainer</code>, or <code>null</code> if there is none.
     */
    private DTDocumentContainer getDocumentContainer(DTGroup group)
    {
        DTDocumentContainer result = null;
        if ( group == null )
        {
            // A group-less document has a container only when the containment is 1 and the main
            // frame exists. Otherwise this returns null.
            if ( getDocumentContainment() == 1 && fMainFrame != null )
            {
                result = fMainFrame.getSharedDocumentContainer();
            }
        }
        else
        {
            result = group.getDocumentContainer();
        }
        return result;
    }

    void addFrame(DTFrame frame)
    {
        fFrames.add(frame);
        fActionManager.addActionsToFrame(frame);

        // Only frames added while a layout is being restored are counted.
        if ( fRestoringLayout )
        {
            fUnopenedFrameCount++;
            // The listener removes itself on the first open, so each frame decrements the count
            // exactly once. A frame that never opens stays counted.
            frame.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowOpened(WindowEvent evt)
                {
                    fUnopenedFrameCount--;

                    Window window = evt.getWindow();
                    window.removeWindowListener(this);
                }
            });
        }
    }

    void removeFrame(DTFrame frame)
    {
        // The unopened-frame count is not adjusted here.
        fFrames.remove(frame);
        fActionManager.removeActionsFromFrame(frame);
    }

    /**
     * Returns a read-only list of the Desktop's active DTFrames
     */
    List<DTFrame> getFrames()
    {
        // This is a read-only view, not a copy, so later adds and removes show through it.
        return Collections.unmodifiableList(fFrames);
    }

    /**
     * Determines if any of the Desktop's frames are waiting for a client
     * to close
     */
    boolean isAnyFrameClosing()
    {
        for ( DTFrame frame : fFrames )
        {
            if ( frame.isClosing() )
            {
                return true;
            }
        }
        // With no frames, nothing is closing.
        return false;
    }

    DTSelectionManager getSelectionManager()
    {
        return fSelectionManager;
    }

    protected DTClient getSelectedClient()
    {
        // Off the event dispatch thread, and only with fThreadSafeGetMethods on, the query is
        // wrapped as DeferredCall code GET_SELECTED_CLIENT. That code calls this method again on the
        // event dispatch thread, where the direct branch below runs, so there is no recursion.
        if ( !SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods )
        {
            // Query the selection synchronously on the event dispatch thread.
            DeferredCall call = new DeferredCall((DTClient) null, GET_SELECTED_CLIENT, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(call));
            // The result is read right after queuing, so this relies on the queued call having
            // completed by the time the queue call returns. A call that has not run leaves fReturn
            // null.
            return (DTClient) call.fReturn;
        }
        return fSelectionManager.getSelectedClient();
    }

    public DTWindowRegistry getWindowRegistry()
    {
        return DTWindowRegistry.getInstance();
    }

    public DTToolBarRegistry getToolBarRegistry()
    {
        return fToolBarRegistry;
    }

    protected DTLayoutLibrary getLayoutLibrary()
    {
        // The library is created on the first call and then reused.
        if ( fLayoutLibrary == null )
        {
            fLayoutLibrary = new DTLayoutLibrary(this);
        }
        return fLayoutLibrary;
    }

    DTNotifyingList<DTClient> getSingletons()
    {
        return fSingletons;
    }

    List<DTClient> getClients()
    {
        return Collections.unmodifiableList(fClients);
    }

    List<DTGroup> getGroups()
    {
        return Collections.unmodifiableList(fGroups);
    }

    DTNotifyingList<DTGroup> getNotifyingGroups()
    {
        return fNotifyingGroups;
    }

    private void addPendingListener(DTClientListener listener, Component targetComponent, String targetTitle)
    {
        ClientListenerData data = new ClientListenerData();
        data.fListener = listener;
        data.fTargetComponent = targetComponent;
        data.fTargetTitle = targetTitle;
        fPendingClientListeners.add(data);
    }

    private void removePendingListener(DTClientListener listener, Component targetComponent, String targetTitle)
    {
        // The lookup key is a fresh object matched through equals. Only the first equal entry is
        // removed, so a listener added twice needs two removals.
        ClientListenerData data = new ClientListenerData();
        data.fListener = listener;
        data.fTargetComponent = targetComponent;
        data.fTargetTitle = targetTitle;
        // Holding the list's own lock makes indexOf and remove one step. Without it, another
        // thread could shift the entries between the two calls and the wrong entry would be
        // removed.
        synchronized ( fPendingClientListeners )
        {
            int index = fPendingClientListeners.indexOf(data);
            if ( index >= 0 )
            {
                fPendingClientListeners.remove(index);
            }
        }
    }

    /*
     * Runs a Desktop operation or query identified by a numeric code.
     */
    protected class DeferredCall implements Runnable
    {
        int fType;

        DTClient fClient;

        DTGroup fGroup;

        Object[] fArgs;

        Object fReturn;

        /**
         * This constructor sets neither a client nor a group, so it suits only codes that use
         * neither.
         */
        public DeferredCall(int type, Object[] args)
        {
            fType = type;
            fArgs = args;
        }

        public DeferredCall(DTClient client, int type, Object[] args)
        {
            fClient = client;
            fType = type;
            fArgs = args;
        }

        public DeferredCall(DTGroup group, int type, Object[] args)
        {
            fGroup = group;
            fType = type;
            fArgs = args;
        }

        @Override
        public void run()
        {
            // Make sure the client hasn't been flushed.
            if ( fClient != null && fClient.hasBeenFlushed() )
            {
                // Return default value for the call.
                if ( fType == IS_CLIENT_SHOWING || fType == IS_CLIENT_DOCKED || fType == IS_CLIENT_SELECTED )
                {
                    // Only queries IS_CLIENT_SHOWING, IS_CLIENT_SELECTED and IS_CLIENT_DOCKED get a
                    // default of FALSE for a flushed client. Every other code leaves fReturn null,
                    // and no operation runs.
                    fReturn = Boolean.FALSE;
                }
                return;
            }

            // Each case casts fArgs by position with no checks. A wrong type throws
            // ClassCastException, and too few arguments throws ArrayIndexOutOfBoundsException.
            // Codes that use fClient or fGroup need the constructor that sets it.
            switch ( fType )
            {
            // Client operations.
            case ADD_CLIENT:
                addClient(fClient, ((Boolean) fArgs[0]).booleanValue(), (DTLocation) fArgs[1], ((Boolean) fArgs[2]).booleanValue());
                break;
            case REMOVE_CLIENT:
                removeClient(fClient);
                break;
            case SHOW_CLIENT:
                // Only argument arrays of length 2 or 3 are handled. Any other length does
                // nothing.
                if ( fArgs.length == 2 )
                {
                    setClientShowing(fClient, true, (DTLocation) fArgs[0], ((Boolean) fArgs[1]).booleanValue(), false);
                }
                else if ( fArgs.length == 3 )
                {
                    setClientShowing(fClient, true, (DTLocation) fArgs[0], ((Boolean) fArgs[1]).booleanValue(), ((Boolean) fArgs[2]).booleanValue());
                }
                break;
            case HIDE_CLIENT:
                setClientShowing(fClient, false, null, false);
                break;
            case CLIENT_TO_FRONT:
                toFront(fClient, (DTContainer.Scope) fArgs[0]);
                break;
            case SELECT_CLIENT:
                setClientSelected(fClient, ((Boolean) fArgs[0]).booleanValue());
                break;
            case DOCK_CLIENT:
                setClientDocked(fClient, ((Boolean) fArgs[0]).booleanValue());
                break;
            case MINIMIZE_CLIENT:
                setClientMinimized(fClient, ((Boolean) fArgs[0]).booleanValue(), ((Integer) fArgs[1]).intValue());
                break;
            case MAXIMIZE_CLIENT:
                setClientMaximized(fClient, ((Boolean) fArgs[0]).booleanValue());
                break;
            case RELOCATE_CLIENT:
                setClientLocation(fClient, (DTLocation) fArgs[0]);
                break;
            case CLOSE_CLIENT:
                fClient.attemptClose();
                break;

            // Group operations.
            case ADD_GROUP:
                fNotifyingGroups.add(fGroup);
                fLayoutSaveManager.addGroup(fGroup);
                break;
            case SHOW_GROUP:
                setGroupShowing(fGroup, true, null, ((Boolean) fArgs[0]).booleanValue());
                break;
            case DOCK_GROUP:
                setGroupDocked(fGroup, ((Boolean) fArgs[0]).booleanValue());
                break;
            case MINIMIZE_GROUP:
                setGroupMinimized(fGroup, ((Boolean) fArgs[0]).booleanValue(), ((Integer) fArgs[1]).intValue());
                break;
            case MAXIMIZE_GROUP:
                setGroupMaximized(fGroup, ((Boolean) fArgs[0]).booleanValue());
                break;
            case RELOCATE_GROUP:
                setGroupLocation(fGroup, (DTLocation) fArgs[0]);
                break;
            case CLOSE_GROUP:
                closeGroup(fGroup, ((Boolean) fArgs[0]).booleanValue(), ((Boolean) fArgs[1]).booleanValue());
                break;
            case REMOVE_GROUP:
                removeGroup(fGroup, ((Boolean) fArgs[0]).booleanValue());
                break;
            case GROUP_TO_FRONT:
                toFront(fGroup, DTContainer.Scope.FRAME);
                break;
            case CLOSE_GROUP_SINGLETONS:
                fGroup.closeSingletons();
                break;
            case RESTORE_GROUP_SINGLETONS:
                fGroup.restoreSingletons();
                break;

            // Miscellaneous operations.
            case ADD_ACTION:
                fActionManager.addAction((Action) fArgs[0]);
                break;
            case REMOVE_ACTION:
                fActionManager.removeAction((Action) fArgs[0]);
                break;
            case SAVE_LAYOUT:
                saveLayout((String) fArgs[0]);
                break;

            case RESTORE_LAYOUT:
                // Only a String or an Integer argument restores a layout. Any other type does
                // nothing.
                if ( fArgs[0] instanceof String )
                {
                    restoreLayout((String) fArgs[0]);
                }
                else if ( fArgs[0] instanceof Integer )
                {
                    restoreLayout(((Integer) fArgs[0]).intValue());
                }
                break;

            case STATUS_TEXT:
                setStatusText((String) fArgs[0], ((Boolean) fArgs[1]).booleanValue());
                break;
            case SET_CONTAINMENT:
                setDocumentContainment((Integer) fArgs[0]);
                break;
            case LOCK_SELECTION:
                lockSelection();
                break;
            case UNLOCK_SELECTION:
                unlockSelection();
                break;
            case ARRANGE_DOCUMENTS:
                setDocumentArrangement(fGroup, ((Integer) fArgs[0]).intValue(), (Dimension) fArgs[1]);
                break;
            case CASCADE_DOCUMENTS:
                cascadeDockedDocuments(fGroup);
                break;
            case MINIMIZE_DOCUMENTS:
                minimizeDockedDocuments(fGroup);
                break;
            case SET_COLUMN_WIDTHS:
                setDocumentColumnWidths(fGroup, (float[]) fArgs[0]);
                break;
            case SET_ROW_HEIGHTS:
                setDocumentRowHeights(fGroup, (float[]) fArgs[0]);
                break;
            case SET_COLUMN_SPAN:
                setDocumentColumnSpan(fGroup, ((Integer) fArgs[0]).intValue(), ((Integer) fArgs[1]).intValue(), ((Integer) fArgs[2]).intValue());
                break;
            case SET_ROW_SPAN:
                setDocumentRowSpan(fGroup, ((Integer) fArgs[0]).intValue(), ((Integer) fArgs[1]).intValue(), ((Integer) fArgs[2]).intValue());
                break;
            case SET_BAR_POSITION:
                setDocumentBarPosition(fGroup, ((Integer) fArgs[0]).intValue());
                break;

                // Queries.
            case IS_CLIENT_SHOWING:
                fReturn = isClientShowing(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case IS_CLIENT_SELECTED:
                fReturn = fClient.isSelected() ? Boolean.TRUE : Boolean.FALSE;
                break;
            case IS_CLIENT_DOCKED:
                fReturn = isClientDocked(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case IS_CLIENT_MINIMIZED:
                fReturn = isClientMinimized(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case IS_CLIENT_MAXIMIZED:
                fReturn = isClientMaximized(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case IS_CLIENT_UNFURLED:
                fReturn = isClientUnfurled(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case GET_CLIENT_LOCATION:
                fReturn = getClientLocation(fClient);
                break;
            case GET_LAST_UNDOCKED_LOCATION:
                fReturn = fClient.getLastUndockedLocation();
                break;
            case GET_SELECTED_CLIENT:
                // This runs on the event dispatch thread, so getSelectedClient takes its direct
                // path.
                fReturn = getSelectedClient();
                break;
            case GET_LAST_SELECTED_IN_GROUP:
                fReturn = fGroup.getMostRecentlySelected(true);
                break;
            case IS_GROUP_SHOWING:
                fReturn = (fGroup.getLocation() != null) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case IS_GROUP_SELECTED:
                fReturn = fGroup.isSelected() ? Boolean.TRUE : Boolean.FALSE;
                break;
            case IS_GROUP_DOCKED:
                fReturn = isGroupDocked(fGroup) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case IS_GROUP_MINIMIZED:
                fReturn = isGroupMinimized(fGroup) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case IS_GROUP_MAXIMIZED:
                fReturn = isGroupMaximized(fGroup) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case IS_GROUP_UNFURLED:
                fReturn = isGroupUnfurled(fGroup) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case GET_GROUP_LOCATION:
                fReturn = fGroup.getLocation();
                break;
            case GET_GROUP_FRAME:
                fReturn = fGroup.getContainingFrame();
                break;
            case GET_GROUP_CONTAINER:
                fReturn = getDocumentContainer(fGroup);
                break;
            case GET_GROUP_ARRANGEMENT:
                fReturn = Integer.valueOf(getDocumentArrangement(fGroup));
                break;
            case GET_GROUP_TILED_DIMENSION:
                fReturn = getDocumentTiledDimension(fGroup);
                break;
            case GET_BAR_POSITION:
                fReturn = Integer.valueOf(getDocumentBarPosition(fGroup));
                break;
            case GET_DOCUMENT_CONTAINMENT:
                fReturn = Integer.valueOf(fDocumentContainment);
                break;
            case IS_CLIENT_HIDDEN:
                fReturn = isClientHidden(fClient) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case GET_CLIENT_FRAME_INSETS:
                fReturn = getInternalFrameInsets(fClient);
                break;

            // Unknown codes are only reported, and fReturn stays null. Codes GET_ANCESTOR and
            // GET_DESKTOP belong to DeferredStaticCall and land here.
            default:
                getErrorReportingStream().println("Unrecognized Desktop.DeferredCall code");
                break;
            }
        }
    }

}
