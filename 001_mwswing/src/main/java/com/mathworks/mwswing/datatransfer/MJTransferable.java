package com.mathworks.mwswing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * MJTransferable is a representation of an object that can be transferred in a <b>D</b>rag<b>A</b>nd<b>D</b>rop
 * operation or through cut/copy/paste operations.
 *
 * MJTransferables contain two important aspects: data and data type. The data is often simply a reference to some
 * data store so that the original data can be accessed as needed. The data type (represented by a
 * {@link MJDataFlavor}) indicates the format of the data so the information can be understood when the transfer is
 * complete.
 *
 */
public class MJTransferable implements Transferable {
	/**
	 * Held by reference and not copied; getTransferData hands back this same object.
	 */
	protected Object fData       = null;
	protected DataFlavor fDataFlavor = null;
    
    /**
     * Zero-length template for List.toArray, so the list allocates a Transferable[] of the right
     * size.
     */
    private static final java.awt.datatransfer.Transferable[] EMPTY_TRANSFERABLE = new Transferable[]{};

    public MJTransferable(Object data, DataFlavor dataFlavor) {

        fData       = data;
        fDataFlavor = dataFlavor;
    }
    
    /**
     * Creates a Transferable from multiple source Transferables.  When this Transferable
     * is asked for data, it queries each source Transferable that supports the requested flavor.
     * When there are collisions in common data flavors, the data of the lowest index Transferable
     * in the source array that supports the flavor is returned.
     *
     * @param sources - the source Transferable data to be merged into a Transferable.  If any Transferables in sources are null references, they will be ignored.
     */
    public static Transferable getCombinedTransferable(Transferable[] sources) {
        return new CompoundTransferable(sources);
    }

    /// TRANSFERABLE IMPLEMENTATION METHODS ///

    /**
     * Implementation of interface's TRANSFERABLE.getTransferData(...) method.
     *
     * @return the data - should the passed in data flavor match up.
     */
    public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {

        // A null dataFlavor argument throws NullPointerException at this call.
        if (dataFlavor.match(fDataFlavor))
            return fData;

        throw new UnsupportedFlavorException(dataFlavor);
    }

    /**
     * Implementation of interface's TRANSFERABLE.isDataFlavorSupported(...) method.
     *
     * @return true is the passed in flavor matches the flavor passed into the constructor one (fDataFlavor)
     *               false otherwise
     */
    public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
        return dataFlavor.match(fDataFlavor);
    }

    /**
     * Implementation of interface's TRANSFERABLE.getTransferDataFlavors() iethod.
     *
     * @return An array of the supported DataFlavors.
     */
    public DataFlavor[] getTransferDataFlavors() {
        // Always exactly one entry, the flavor given to the constructor, even if that was null.
        DataFlavor[] dataFlavors = new DataFlavor[1];
        dataFlavors[0] = fDataFlavor;

        return dataFlavors;
    }

    /**
     * Merges several sources into one Transferable. Its flavor list is the concatenation of the
     * sources' lists, and lookups fall back across sources.
     */
    private static class CompoundTransferable implements Transferable {
        private Transferable[] fTransferable = null;

        /**
         * Internal constructor used in getCombinedTransferable(...) method.
         * Take an array of sources and cull those that have null references and
         * save them into fTransferable.
         */
        private CompoundTransferable(Transferable[] sources) {
            // Null sources, and a null array, are dropped once here, so the loops below never
            // check for null. With no usable source, nothing is supported and getTransferData
            // always throws.
            List tempList = new ArrayList();

            if (sources != null) {
                for (int i=0;i!=sources.length;i++) {
                    if (sources[i] != null) {
                        tempList.add(sources[i]);
                    }
                }
            }

            // The typed template makes toArray return a Transferable[], so this cast succeeds.
            fTransferable = (Transferable[])tempList.toArray(EMPTY_TRANSFERABLE);
        }

      
        public Object getTransferData(DataFlavor transferDataFlavor) throws UnsupportedFlavorException, IOException {
            Object result = null;
            // A separate flag is needed because null is valid transfer data, so a null result
            // cannot mean "unsupported".
            boolean handled = false;
            //Reverse iterate through all Transferables cached; the last one queried (lowest index)
            //supplies the data for common flavors
            for (int i=fTransferable.length - 1;i >= 0;i--) {
                // Every supporting source is asked for data, not just the one that wins. An
                // exception from any of them aborts the whole call.
                if (fTransferable[i].isDataFlavorSupported(transferDataFlavor)) {
                    result = fTransferable[i].getTransferData(transferDataFlavor);
                    handled = true;
                }
            }
            if (!handled) {
                throw new UnsupportedFlavorException(transferDataFlavor);
            }
            return result;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            boolean listensToFlavor = false;
            for (int i=0;i < fTransferable.length;i++) {
                // |= does not short-circuit, so every source is queried even after a match.
                listensToFlavor |= fTransferable[i].isDataFlavorSupported(flavor);
            }

            return listensToFlavor;
        }

        public DataFlavor[] getTransferDataFlavors() {
            //Get the array of supported DataFlavors from each Transferable source.
            //Consolidate the list, possibly including duplicates.
            List tempListFlavors = new ArrayList();
            for (int i=0;i < fTransferable.length;i++) {
                // Flavors are gathered in source order and duplicates are kept. For example,
                // sources offering {A, B} and {B} give [A, B, B].
                DataFlavor[] tempFlavorArray = fTransferable[i].getTransferDataFlavors();
                int currentFlavorArrayLength = tempFlavorArray.length;

                for (int j=0;j < currentFlavorArrayLength;j++) {
                    tempListFlavors.add(tempFlavorArray[j]);
                }
            }

            Object[] tempObjectArray = tempListFlavors.toArray();
            // Copied element by element into a typed array, because the plain toArray() returns
            // Object[].
            DataFlavor[] flavorsTransferable = new DataFlavor[tempObjectArray.length];
            for (int i=0;i < tempObjectArray.length; i++) {
                flavorsTransferable[i] = (DataFlavor)tempObjectArray[i];
            }

            return flavorsTransferable;
        }
    }
}
