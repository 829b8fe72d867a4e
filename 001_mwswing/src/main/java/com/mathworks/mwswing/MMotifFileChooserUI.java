package com.mathworks.mwswing;

import com.sun.java.swing.plaf.motif.MotifFileChooserUI;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.plaf.ComponentUI;

/**
 * A Motif L&F FileChooserUI whose directory and file lists use models that
 * fire a full contents change whenever entries are added or removed.
 *
 * @see com.sun.java.swing.plaf.motif.MotifFileChooserUI
 */
public class MMotifFileChooserUI extends MotifFileChooserUI {

    /**
     * Lists get their replacement models while super builds them through the overridden factory
     * methods.
     */
    public MMotifFileChooserUI(JFileChooser filechooser) {
        super(filechooser);
    }

    public static ComponentUI createUI(JComponent c) {
        return new MMotifFileChooserUI((JFileChooser) c);
    }

    /**
     * Creates the directory list scrollpane and installs the custom
     * directory list model.
     */
    @Override
    protected JScrollPane createDirectoryList() {
        JScrollPane scrollpane = super.createDirectoryList();
        // Replaces the model that super installed, after the list exists, so this list shows the
        // full-change model.
        directoryList.setModel(new MMotifDirectoryListModel());
        return scrollpane;
    }

    /**
     * Creates the file list scrollpane and installs the custom
     * file list model.
     */
    @Override
    protected JScrollPane createFilesList() {
        JScrollPane scrollpane = super.createFilesList();
        fileList.setModel(new MMotifFileListModel());
        return scrollpane;
    }

    /**
     * Revalidates the file cache of the directory model.
     */
    @Override
    public void rescanCurrentDirectory(JFileChooser fc) {
        // Only revalidates the cache of the existing model; no new model is created.
        getModel().validateFileCache();
    }

    protected class MMotifDirectoryListModel extends MotifFileChooserUI.MotifDirectoryListModel {

        protected MMotifDirectoryListModel() {
            // The superclass is an inner class, so it must be bound to this UI instance
            // explicitly.
            MMotifFileChooserUI.this.super();
        }

        /**
         * Any insertion is reported as a full contents change, so listeners refresh the whole list
         * instead of one interval.
         */
        public void intervalAdded(ListDataEvent e) {
            fireContentsChanged();
        }

        public void intervalRemoved(ListDataEvent e) {
            fireContentsChanged();
        }
    }

    protected class MMotifFileListModel extends MotifFileChooserUI.MotifFileListModel {

        protected MMotifFileListModel() {
            MMotifFileChooserUI.this.super();
        }

        /**
         * Same full-change rule as the directory model: adds and removes refresh the whole file
         * list.
         */
        public void intervalAdded(ListDataEvent e) {
            fireContentsChanged();
        }

        public void intervalRemoved(ListDataEvent e) {
            fireContentsChanged();
        }
    }
}
