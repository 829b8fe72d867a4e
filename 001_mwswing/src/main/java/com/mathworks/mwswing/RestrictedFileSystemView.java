package com.mathworks.mwswing;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * A FileSystemView that offers only the plain file system roots, ignoring special shell folders
 * that may fail to load.
 */
class RestrictedFileSystemView extends FileSystemView {
    public File createNewFolder(File containingDir) throws IOException {
        return FileSystemView.getFileSystemView().createNewFolder(containingDir);
    }

    public File[] getRoots() {
        return File.listRoots();
    }
}
