/*
 * Tracks which desktop client is selected by listening to each added client's "Occupant Selected"
 * property changes, and keeps a primary selection apart from a secondary one held by docked
 * singleton clients in a group. Each selection stamps the client with a rising selection order,
 * which the previous-selection lookups scan to find the most recent other client. While enabled, a
 * global AWT mouse listener selects the occupant under a press inside one of this desktop's
 * internal frames and tracks the component under the mouse. It also replays a press on release
 * when that press only closed a popup menu. lock and unlock suspend selectClient, and the last
 * unlock refocuses the selected client.
 */
package com.mathworks.mwswing.desk;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class DTSelectionManager implements PropertyChangeListener, AWTEventListener {

    private Desktop fDesktop;
    private DTClient fSelectedClient;
    private DTClient fSecondarySelection;
    /**
     * Nesting count for lock and unlock; selectClient does nothing while it is above zero.
     */
    private int fLockCount;
    /**
     * Highest selection order handed out so far; add raises it to any larger order a client
     * already has, so new orders stay above existing ones.
     */
    private int fSelectionCount;
    private boolean fIsEnabled;
    /**
     * Set by a press that closed a popup menu; cleared on the next press or on release, where it
     * triggers the replay.
     */
    private boolean fPressDismissedMenu;
    /**
     * Last component the mouse entered; cleared only when the mouse exits that same component.
     */
    private Component fComponentUnderMouse;

    DTSelectionManager(Desktop desktop) {
        fDesktop = desktop;
        setEnabled(true);
    }

    void setEnabled(boolean enabled) {
        // Returning early keeps the listener from being registered twice with the toolkit.
        if (enabled == fIsEnabled)
            return;
        if (enabled)
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
        else
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        fIsEnabled = enabled;
    }

    void add(DTClient client) {
        if (client.getSelectionOrder() > fSelectionCount)
            fSelectionCount = client.getSelectionOrder();
        client.addPropertyListener(this);
    }

    void remove(DTClient client) {
        client.removePropertyListener(this);
        if (client == fSelectedClient)
            fSelectedClient = null;
        if (client == fSecondarySelection)
            fSecondarySelection = null;
    }

    DTClient getSelectedClient() {
        return fSelectedClient;
    }

    /**
     * Scans for the client with the highest selection order other than the primary; order starts
     * at -1 so a client with order 0 can still win. With orders A=5 (selected), B=4 and C=2 it
     * returns B, and it returns null when there is no other client.
     */
    DTClient getPreviousSelected() {
        DTClient previous = null;
        int order = -1;
        for (Object c : fDesktop.getClients()) {
            DTClient next = (DTClient) c;
            if (next != fSelectedClient && next.getSelectionOrder() > order) {
                previous = next;
                order = previous.getSelectionOrder();
            }
        }
        return previous;
    }

    /**
     * Same scan, limited to clients whose location lies in the given frame; clients without a
     * location are skipped.
     */
    DTClient getPreviousSelectedInFrame(DTFrame frame) {
        DTClient previous = null;
        int order = -1;
        for (Object c : fDesktop.getClients()) {
            DTClient next = (DTClient) c;
            if (next != fSelectedClient &&
                    next.getSelectionOrder() > order &&
                    next.getLocation() != null &&
                    next.getLocation().getFrame() == frame) {
                previous = next;
                order = previous.getSelectionOrder();
            }
        }
        return previous;
    }

    DTClient getMostRecentlySelected() {
        return (fSelectedClient != null) ? fSelectedClient : getPreviousSelected();
    }

    /**
     * fSelectedClient is not set here; propertyChange updates it when the client reports the
     * selection.
     */
    void selectClient(DTClient client, boolean requestFocus) {
        if (fLockCount == 0)
            client.setSelected(true, requestFocus);
    }

    void clearSelection() {
        if (fSelectedClient != null) {
            DTClient last = fSelectedClient;
            // The field is cleared before deselecting, so the resulting false event in
            // propertyChange no longer matches the primary.
            fSelectedClient = null;
            last.setSelected(false);
        }
    }

    void lock() {
        ++fLockCount;
    }

    void unlock() {
        // Extra unlock calls at zero are ignored, so the count never goes negative.
        if (fLockCount > 0) {
            --fLockCount;
            if (fLockCount == 0 && fSelectedClient != null)
                fSelectedClient.requestFocus();
        }
    }

    int getNextSelectionOrder() {
        // Pre-increment: a count of 7 returns 8 and leaves the count at 8.
        return ++fSelectionCount;
    }

    Component getComponentUnderMouse() {
        return fComponentUnderMouse;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        DTClient client = (DTClient) evt.getSource();
        if (client == null)
            return;

        String property = evt.getPropertyName();
        if ("Occupant Selected".equals(property)) {
            if ((Boolean) evt.getNewValue()) {
                DTClient selected = (DTClient) evt.getSource();
                // Every true event raises the order, even for the current primary, which then
                // returns early.
                selected.setSelectionOrder(++fSelectionCount);
                if (selected == fSelectedClient)
                    return;
                // A docked singleton in a group becomes the secondary selection and leaves the
                // primary untouched.
                boolean isSecondarySelection = selected.isSingleton() &&
                        selected.getGroup() != null &&
                        selected.getLocation() != null &&
                        selected.getLocation().isDocked();
                DTClient oldPrimary = fSelectedClient;
                DTClient oldSecondary = fSecondarySelection;
                if (isSecondarySelection) {
                    fSecondarySelection = selected;
                } else {
                    fSelectedClient = selected;
                    // A new primary keeps the secondary only when both share a group and that
                    // group is not itself selected.
                    if (fSecondarySelection != null &&
                            (selected.getGroup() != fSecondarySelection.getGroup() ||
                            fSecondarySelection.getGroup().isSelected())) {
                        fSecondarySelection = null;
                    }
                }
                // Old selections are deselected only after both fields are updated, so their false
                // events match neither field.
                if (oldSecondary != null && oldSecondary != fSecondarySelection)
                    oldSecondary.setSelected(false);
                if (oldPrimary != null && oldPrimary != fSelectedClient)
                    oldPrimary.setSelected(false);
            } else {
                // The primary is checked first; a client matching neither field changes nothing.
                if (client == fSelectedClient)
                    fSelectedClient = null;
                else if (client == fSecondarySelection)
                    fSecondarySelection = null;
            }
        }
    }

    private boolean shouldRefireMousePressedEvent(AWTEvent event) {
        MenuSelectionManager manager = MenuSelectionManager.defaultManager();
        MenuElement[] path = manager.getSelectedPath();
        // A press with no open popup menu never needs replaying.
        if (path == null || path.length == 0)
            return false;
        Object componentUnderMouse = event.getSource();
        if (componentUnderMouse == null)
            return false;

        boolean shouldRefire = false;
        // Refires only when the press source lacks the doNotCancelPopup value HidePopupKey, the
        // look and feel consumes the click that closes a popup, and the source is not itself a
        // menu element.
        if ((!(componentUnderMouse instanceof JComponent) ||
                !"HidePopupKey".equals(String.valueOf(((JComponent) componentUnderMouse).getClientProperty("doNotCancelPopup")))) &&
                UIManager.getBoolean("PopupMenu.consumeEventOnClose") &&
                !(componentUnderMouse instanceof MenuElement))
        {
            shouldRefire = true;
        }

        return shouldRefire;
    }

    public void eventDispatched(AWTEvent event) {
        int id = event.getID();
        if (id == MouseEvent.MOUSE_PRESSED) {
            fPressDismissedMenu = false;
            Component component = ((MouseEvent) event).getComponent();
            // Presses on title bars, and those the document bar handles, are left to them.
            if (component instanceof DTTitleBar || DTDocumentBar.wantsToHandle((MouseEvent) event))
                return;
            DTInternalFrame clickTargetFrame = (DTInternalFrame) SwingUtilities.getAncestorOfClass(DTInternalFrame.class, component);
            // Only frames whose occupant belongs to this desktop are handled.
            if (clickTargetFrame != null && clickTargetFrame.getOccupant().getDesktop() == fDesktop) {
                fPressDismissedMenu = shouldRefireMousePressedEvent(event);
                // Select the occupant if it's not already selected.
                DTOccupant occupant = clickTargetFrame.getOccupant();
                if (!occupant.isSelected()) {
                    // When the clicked component cannot take focus, the occupant requests focus
                    // itself so keyboard input still reaches the new selection.
                    boolean requestFocus = component.isFocusable() || component.isFocusTraversable();
                    occupant.setSelected(true, requestFocus);
                    if (!requestFocus)
                        occupant.requestFocus();
                }
            }
        } else if (id == MouseEvent.MOUSE_RELEASED) {
            if (fPressDismissedMenu) {
                fPressDismissedMenu = false;
                Object originalComponent = event.getSource();
                assert originalComponent != null;
                if (originalComponent instanceof Component) {
                    Component component = (Component) originalComponent;
                    MouseEvent ev = (MouseEvent) event;
                    // Rebuilds the press from the release's time, modifiers, point, click count
                    // and popup-trigger flag, and sends it to the same component, so the click
                    // that closed the menu still arrives there.
                    component.dispatchEvent(new MouseEvent(component,
                            MouseEvent.MOUSE_PRESSED,
                            ev.getWhen(),
                            ev.getModifiers(),
                            ev.getPoint().x,
                            ev.getPoint().y,
                            ev.getClickCount(),
                            ev.isPopupTrigger()));
                }
            }
        } else if (id == MouseEvent.MOUSE_ENTERED) {
            fComponentUnderMouse = (Component) event.getSource();
        } else if (id == MouseEvent.MOUSE_EXITED) {
            if (fComponentUnderMouse == event.getSource())
                fComponentUnderMouse = null;
        }
    }

    /**
     * Renumbers the clients 1..n in their existing order, the most recent getting n, and resets
     * the counter to n. For example, orders 40, 12 and 25 become 3, 1 and 2, and fSelectionCount
     * becomes 3.
     */
    void normalizeSelectionOrder(List<DTClient> clients) {
        List<DTClient> list = new ArrayList<DTClient>(clients);
        Collections.sort(list, new OrderComparator());
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            DTClient client = list.get(i);
            client.setSelectionOrder(size - i);
        }
        fSelectionCount = list.size();
    }

    static class OrderComparator implements Comparator<DTClient> {
        public int compare(DTClient c1, DTClient c2) {
            // Sorts by descending selection order.
            return c2.getSelectionOrder() - c1.getSelectionOrder();
        }

        @Override
        public boolean equals(Object obj) {
            // Any two instances are equal, since the comparator holds no state.
            return obj instanceof OrderComparator;
        }
    }
}
