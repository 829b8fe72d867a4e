/*
 * Wraps one desktop client in an internal frame. The constructor passes the client to add, which
 * stores it, installs its toolbars and component in the content pane, and subscribes the frame to
 * the client's property changes. Later changes arrive through propertyChange, which refreshes the
 * title text or reinstalls the toolbars. borrowToolBars lends the toolbars out and returnToolBars
 * takes them back; toolbar property changes are ignored in between. Singleton clients get minimize
 * and maximize title actions, while non-singleton clients get neither but, on Windows, a Ctrl+F4
 * close binding, and may share toolbar state with their group.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * The default internal frame for MDI clients.
 */
class DTClientFrame extends DTInternalFrame {

    /**
     * Set by add; every other method assumes it is non-null, so add must run before anything reads
     * it.
     */
    private DTClient fClient;
    /**
     * True between borrowToolBars and returnToolBars, and suppresses toolbar reinstalls while the
     * bars are lent out.
     */
    private boolean fToolBarHasBeenBorrowed;

    DTClientFrame(DTClient client) {
        setName(client.getComponentName() + "InternalFrame");

        fToolBarContainer.setOfferToggles(client.offerToolBarToggles());
        // Only grouped non-singleton clients take the rearrangement rule from their group; other
        // clients keep the container's default.
        if (!client.isSingleton() && client.getGroup() != null)
            fToolBarContainer.setAllowRearrangement(client.getGroup().allowToolBarRearrangement());

        // Going through add stores fClient, which setKeyBindings reads just after.
        add(client, null);

        // Must be called after this object and the client have been fully initialized.
        setKeyBindings();

        setBorderType(!client.isSingleton());
        setBorderVisible(true);
    }

	private void setKeyBindings() {
		if (!PlatformInfo.isWindows() || fClient.isSingleton())
			return;

		// The input map is created once and shared by every frame. Each frame's own action map
		// supplies its client's close action for the same key, so Ctrl+F4 closes the client of the
		// focused frame.
		if (sInputMap == null) {
			sInputMap = new MInputMap();
			sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
					InputEvent.CTRL_MASK), CLOSE_ACTION);
		}
		setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, sInputMap);
		getActionMap().put(CLOSE_ACTION, fClient.getCloseAction());
	}

    //------------------------------------------------------------------------
    // DTContainer and DTLayout interface
    //------------------------------------------------------------------------

    /**
     * Inherited from DTContainer.
     *
     * @return the occupant for this frame
     */
    @Override
    public DTOccupant getOccupant() {
        return fClient;
    }


    /**
     * Override provided by DTContainer.
     *
     * @return the top most client in this frame
     */
    @Override
    DTClient getTopClient() {
        return fClient;
    }


    /**
     * Returns the client shown in this frame.
     *
     * @return the client occupant for this frame
     */
    DTClient getClient() {
        return fClient;
    }

    //------------------------------------------------------------------------
    // Container Interface
    //------------------------------------------------------------------------

    public void add(DTOccupant o, DTLocation location) {
        assert o instanceof DTClient;
        fClient = (DTClient) o;
        addToolBars();
        if (fClient.getComponent() != null)
            fContentPane.add(fClient.getComponent(), BorderLayout.CENTER);
        fClient.addPropertyListener(this);
    }

    public void remove(DTOccupant o) {
        assert o instanceof DTClient;
        o.removePropertyListener(this);
        // removeAll clears every child of the content pane, not only the client component.
        fContentPane.removeAll();
    }

    public void replaceChild(Component child, Component replacement) {
    }

    /**
     * Client frames can have only one child.
     * @param client the currently selected item
     * @return <code>null</code> if <code>client</code> is this frame's client, otherwise <code>fClient</code>
     */
    public DTSelectable getNext(DTSelectable client, boolean mustMatchScope) {
        // With a single child, the next item is the client unless the client is already the
        // current one, in which case null ends the cycle.
        return (client == fClient) ? null : fClient;
    }

    /**
     * Client frames can have only one child.
     * @param client the currently selected item
     * @return <code>null</code> if <code>client</code> is this frame's client, otherwise <code>fClient</code>
     */
    public DTSelectable getPrevious(DTSelectable client, boolean mustMatchScope) {
        // Previous is the same as next, because with one child both directions reach the same
        // item.
        return getNext(client, mustMatchScope);
    }

    public void toFront(DTOccupant occupant, DTContainer.Scope scope) {
    }

    void updateClientComponent() {

        setName(fClient.getComponentName() + "InternalFrame");
        int count = fContentPane.getComponentCount();
        // Walking from the highest index down keeps the unvisited indices valid while removing.
        // Only the toolbar container survives, and the client's current component is then added
        // back in the center.
        for (int i = count - 1; i >= 0; i--) {
            Component c = fContentPane.getComponent(i);
            if (c != fToolBarContainer)
                fContentPane.remove(c);
        }
        fContentPane.add(fClient.getComponent(), BorderLayout.CENTER);
        addToolBars();
        if (fTitleBar != null) {
            fTitleBar.setTitle(fClient.getTitle());
        }
        revalidate();
        repaint();
    }

    @Override
    protected DTTitleBar createTitleBar() {
        Action undockAction = getTitleBarUndockAction();
        Action closeAction = getTitleBarCloseAction();
        Action minimizeAction = getTitleBarMinimizeAction();
        Action maximizeAction = getTitleBarMaximizeAction();
        // The two flags are the client's singleton state and whether it is a singleton that also
        // has a group.
        return new DTTitleBar(undockAction, minimizeAction, maximizeAction, closeAction,
                              fClient.isSingleton(), fClient.isSingleton() && fClient.getGroup() != null);
    }

    @Override
    protected void configureTitleBar(DTTitleBar titleBar) {
        super.configureTitleBar(titleBar);
        titleBar.setTitle(fClient.getTitle());
        titleBar.setShortTitle(fClient.getShortTitle());
        titleBar.setTrimmer(fClient.getTitleTrimmer());
    }

  @Override
  protected Action getTitleBarMinimizeAction() {
    // Non-singleton clients get a null minimize action, and the maximize override below does the
    // same.
    return fClient.isSingleton() ? super.getTitleBarMinimizeAction() : null;
  }

  @Override
  protected Action getTitleBarMaximizeAction() {
    return fClient.isSingleton() ? super.getTitleBarMaximizeAction() : null;
  }

  void borrowToolBars() {
        // Remove the toolbars from this frame the first time they are borrowed.
        if (hasToolBar() && !fToolBarHasBeenBorrowed) {
            removeToolBars();
        }
        // The flag is set even when there were no toolbars, so returnToolBars will still install
        // whatever toolbars the client offers by then.
        fToolBarHasBeenBorrowed = true;
    }

    void returnToolBars() {
        // Returning without an earlier borrow does nothing, so repeated calls have no effect.
        if (fToolBarHasBeenBorrowed) {
            addToolBars();
            fToolBarHasBeenBorrowed = false;
        }
    }

    private void addToolBars() {
        if (hasToolBar()) {
            // Removing first makes repeated calls replace the toolbars rather than duplicate them.
            removeToolBars();
        }

        JToolBar bars[] = fClient.getToolBars();
        String keys[] = fClient.getToolBarKeys();
        String labels[] = fClient.getToolBarLabels();
        // The keys and labels arrays are indexed in step with bars, so each must be at least as
        // long as bars.
        for (int i = 0; i < bars.length; i++) {
            addToolBar(bars[i], keys[i], labels[i]);
        }

        Object state;
        DTGroup group = fClient.getGroup();
        // A singleton or ungrouped client restores its own saved state, while a grouped
        // non-singleton restores the state shared by its group.
        if (fClient.isSingleton() || group == null) {
            state = fClient.getToolBarState();
        } else {
            state = group.getToolBarState();
        }
        if (state != null) {
            fToolBarContainer.restoreState(state);
        }

        // Clear the client's saved toolbar state once toolbars are installed.
        if (fClient.isSingleton() && fToolBarContainer.getToolBarCount() > 0) {
            fClient.clearToolBarState();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        DTClient client = (DTClient)evt.getSource();
        assert client == fClient;
        // Title-related updates take effect only once a title bar exists.
        if (DTClientProperty.TITLE.toString().equals(evt.getPropertyName())) {
            if (fTitleBar != null)
                fTitleBar.setTitle((String)evt.getNewValue());
        } else if (DTClientProperty.SHORT_TITLE.toString().equals(evt.getPropertyName())) {
            if (fTitleBar != null)
                fTitleBar.setShortTitle((String)evt.getNewValue());
        } else if (DTClientProperty.TITLE_TRIMMER.toString().equals(evt.getPropertyName())) {
            if (fTitleBar != null)
                fTitleBar.setTrimmer((StringTrimmer)evt.getNewValue());
        } else if (DTClientProperty.TOOL_BAR.toString().equals(evt.getPropertyName())) {
            // While the bars are lent out, a new toolbar set is not installed here; returnToolBars
            // reads the client's current bars when they come back.
            if (fToolBarHasBeenBorrowed)
                return;
            addToolBars();
            revalidate();
            repaint();
        } else if (DTClientProperty.OFFER_TOOLBAR_TOGGLES.toString().equals(evt.getPropertyName())) {
            fToolBarContainer.setOfferToggles((Boolean) evt.getNewValue());
        }
    }

    //------------------------------------------------------------------------
    // Class variables
    //------------------------------------------------------------------------
    private static MInputMap sInputMap;
    private static final String CLOSE_ACTION = "close-document";

}
