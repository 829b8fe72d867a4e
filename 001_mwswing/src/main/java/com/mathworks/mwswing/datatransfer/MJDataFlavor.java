package com.mathworks.mwswing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * MJDataFlavor is a class that represents the type of data that is stored on a Transferable object.
 */
public class MJDataFlavor extends DataFlavor {

    /**
     * RTF_FLAVOR flavor allows for the general transfer of rich text format data during a drag &
     * drop or cut/copy/paste operation.
     */
    public static final DataFlavor RTF_FLAVOR = new DataFlavor("text/rtf", "Rich Formatted Text");

    /**
     * Decode a transferable holding data in the javaFileListFlavor.
     * This is a convenience method, simply wrapping a cast so you dont have to.
     *
     * @param transferable - the transferable from a drop on a component
     * @return the transferred File[]
     * @throws java.awt.datatransfer.UnsupportedFlavorException
     *                              - if the requested data flavor is not supported.
     * @throws java.io.IOException  - if the data can no longer be accessed.
     * @throws IllegalArgumentException - If the transferable does not hold correct data
     */
    public static File[] decodeJavaFileListFlavor(Transferable transferable) throws UnsupportedFlavorException, IOException,
                                                                                   IllegalArgumentException {

        // Only a ClassCastException is turned into IllegalArgumentException here;
        // UnsupportedFlavorException and IOException from the transferable pass through to the
        // caller unchanged.
        List list = null;
        try {
            list = (List)transferable.getTransferData(javaFileListFlavor);
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("Data of flavor DataFlavor.javaFileListFlavor is not a List, as required by the javaFileListFlavor contract.");
        }

        try {

            Iterator  l = list.iterator();
            // The array is sized from the list before filling it, so an empty list gives an empty
            // File[].
            File[]     files = new File[list.size()];

            int index  = 0;
            while (l.hasNext()) {
                // A ClassCastException here means some element is not a File, which the second
                // catch reports separately from a non-List result.
                files[index] = (File)l.next();
                index++;
            }
            return files;
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("List in flavor DataFlavor.javaFileListFlavor does not contain Files, as required by the javaFileListFlavor contract.");
        }
    }

    /**
     * Encode array of files into a transferable wrapping the javaFileListFlavor.
     * This is a convenience method.
     *
     * @param files - the files to encode
     * @return the File[] tranferable
     */
    public static Transferable encodeJavaFileListFlavor(File[] files) {
        // Arrays.asList returns a view backed by the array and does not copy it, so later writes
        // into files show up in the transferred list.
        return new MJTransferable(Arrays.asList(files), javaFileListFlavor);
    }

    /**
     *  Creates a DataFlavor for the specified mimeType, with the given human name. The method returns null if
     *  the mimeType string is invalid.
     *
     *  @see java.awt.datatransfer.DataFlavor
     *
     * @param mimeType is the "type/subtype" mime type.
     * @param humanName is the human readable name of the text type.
     * @return A DataFlavor supporting the specified text type, or null on failure.
     */
    protected static DataFlavor createConstant(String mimeType, String humanName) {
        DataFlavor dataFlavor = null;

        try {
            // The DataFlavor constructor throws for a MIME string it cannot parse. Any exception
            // becomes a null return, so callers must check for null.
            dataFlavor = new DataFlavor(mimeType, humanName);
        } catch (Exception cme) {
            dataFlavor = null;
        }

        return dataFlavor;
    }
}
