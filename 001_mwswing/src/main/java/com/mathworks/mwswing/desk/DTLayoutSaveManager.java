/*
 * Saves the desktop layout automatically, shortly after the user changes it. The manager
 * subscribes to client, group, main-frame location and document-arrangement events, and each
 * relevant event calls initiateSave. initiateSave starts or restarts a single one-shot Swing
 * timer, so a burst of changes produces one save SAVE_DELAY milliseconds after the last one.
 * Saving happens only while setSaveEnabled has enabled it and the desktop's save policy is
 * UPON_CHANGE; this is checked both when a save is scheduled and when the timer fires. The first
 * save made by a manager moves the existing layout file aside as a ".prev" backup.
 */
package com.mathworks.mwswing.desk;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;

class DTLayoutSaveManager {
    private Desktop fDesktop;
    private DTClientListener fClientListener;
    private DTGroupListener fGroupListener;
    private DTLocation.Listener fLocationListener;
    private DTDocumentContainer.ArrangementListener fArrangementListener;
    /**
     * Starts false, so no save is scheduled until setSaveEnabled(true) is called.
     */
    private boolean fIsSaveEnabled;
    private Timer fSaveTimer;
    /**
     * Set after the first save so that the backup of the earlier file is made only once.
     */
    private boolean fHasSaved;

    /**
     * Debounce delay in milliseconds.
     */
    private static final int SAVE_DELAY = 500;

    DTLayoutSaveManager(Desktop desktop) {
        fDesktop = desktop;
        fClientListener = new LocalClientListener();
        fGroupListener = new LocalGroupListener();
        fArrangementListener = new LocalArrangementListener();
        fLocationListener = new LocalLocationListener();
        fSaveTimer = new Timer(SAVE_DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Checked again when the timer fires, because the save policy may have changed
                // during the delay.
                if (shouldSave()) {
                    performSave();
                }
            }
        });
        // One-shot; otherwise the timer would keep firing every SAVE_DELAY milliseconds.
        fSaveTimer.setRepeats(false);
    }

    void setSaveEnabled(boolean enabled) {
        if (fIsSaveEnabled != enabled) {
            fIsSaveEnabled = enabled;
            if (enabled) {
                // Enabling schedules a save straight away, so the current layout is written soon
                // after.
                initiateSave();
            } else {
                if (fSaveTimer.isRunning()) {
                    // Disabling cancels any save still pending.
                    fSaveTimer.stop();
                }
            }
        }
    }

    void addClient(DTClient client) {
        client.addClientListener(fClientListener);
    }

    void removeClient(DTClient client) {
        client.removeClientListener(fClientListener);
    }

    void addGroup(DTGroup group) {
        group.addListener(fGroupListener);
    }

    void removeGroup(DTGroup group) {
        group.removeListener(fGroupListener);
    }

    void setMainFrameLocation(DTLocation location) {
        location.addChangeListener(fLocationListener);
    }

    void initiateSave() {
        if (shouldSave()) {
            if (fSaveTimer.isRunning()) {
                // restart moves the deadline back: events at 0 ms and 300 ms give a single save at
                // about 800 ms.
                fSaveTimer.restart();
            } else {
                fSaveTimer.start();
            }
        }
    }

    private boolean shouldSave() {
        return fIsSaveEnabled && fDesktop.getLayoutSavePolicy() == Desktop.LayoutSavePolicy.UPON_CHANGE;
    }

    private void performSave() {
        if (!fHasSaved) {
            // When getInitFile(false) returns null, no backup is made, but the flag is still set
            // and the save still goes ahead.
            File file = fDesktop.getInitFile(false);
            if (file != null) {
                String newName = file.getPath() + ".prev";
                File newFile = new File(newName);
                // An older backup is deleted first, because File.renameTo may fail on some
                // platforms when the target already exists.
                if (newFile.exists()) {
                    newFile.delete();
                }
                file.renameTo(newFile);
            }
            fHasSaved = true;
        }
        fDesktop.saveLayout(null);
    }

    private class LocalClientListener extends DTClientAdapter {
        @Override
        public void clientDocked(DTClientEvent e) {
            initiateSave();
        }

        @Override
        public void clientUndocking(DTClientEvent e) {
            initiateSave();
        }

        @Override
        public void clientRelocated(DTClientEvent e) {
            initiateSave();
        }

        @Override
        public void clientResized(DTClientEvent e) {
            initiateSave();
        }

        @Override
        public void clientOpened(DTClientEvent e) {
            initiateSave();
        }

        @Override
        public void clientClosed(DTClientEvent e) {
            initiateSave();
        }

        @Override
        public void clientActivated(DTClientEvent e) {
            // Activation counts as a layout change only for a docked client.
            if (fDesktop.isClientDocked(e.getClient())) {
                initiateSave();
            }
        }
    }

    private class LocalGroupListener extends DTGroupAdapter {
        @Override
        public void groupDocked(DTGroupEvent e) {
            initiateSave();
        }

        @Override
        public void groupUndocked(DTGroupEvent e) {
            initiateSave();
        }

        @Override
        public void groupRelocated(DTGroupEvent e) {
            initiateSave();
        }

        @Override
        public void groupResized(DTGroupEvent e) {
            initiateSave();
        }

        @Override
        public void groupClosed(DTGroupEvent e) {
            // The group is looked up by its title, and its document container stops reporting
            // arrangement changes to this manager.
            DTGroup group = fDesktop.getGroup(e.getGroupTitle());
            if (group != null && group.hasDocumentContainer()) {
                group.getDocumentContainer().removeArrangementListener(fArrangementListener);
            }
            initiateSave();
        }

        @Override
        public void groupOpened(DTGroupEvent e) {
            DTGroup group = fDesktop.getGroup(e.getGroupTitle());
            // Only a group that has a document container gets the arrangement listener, which is
            // paired with the removal in groupClosed.
            if (group != null && group.hasDocumentContainer()) {
                group.getDocumentContainer().addArrangementListener(fArrangementListener);
            }
            initiateSave();
        }

        @Override
        public void groupActivated(DTGroupEvent e) {
            DTGroup group = fDesktop.getGroup(e.getGroupTitle());
            // Activation counts as a layout change only for a group that exists and is docked.
            if (group != null && fDesktop.isGroupDocked(group)) {
                initiateSave();
            }
        }
    }

    private class LocalLocationListener implements DTLocation.Listener {
        public void locationChanged(DTLocation location, DTLocation.ChangeType changeType) {
            initiateSave();
        }
    }

    private class LocalArrangementListener implements DTDocumentContainer.ArrangementListener {
        public void arrangementChanged(DTDocumentContainer container, int operation, int index) {
            initiateSave();
        }
    }
}
