package com.mathworks.mwswing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Implements a transferable object so that text items can be dragged and
 * dropped and can be cut and pasted.
 */
public class TransferableText implements Transferable {
    private String fText;

    /**
     * Plain ASCII text flavor, delivered as a NUL-terminated byte stream.
     **/
    private static DataFlavor sPlatformTextFlavor = new DataFlavor("text/plain; charset=ascii", "ASCII text"); // NOI18N

    /**
     * isDataFlavorSupported reads indices 0 and 1, so this order and length must stay in step with
     * it.
     */
    private static DataFlavor[] sSupportedFlavors = { 
        DataFlavor.stringFlavor, 
        sPlatformTextFlavor,
    };

    /**
     * Construct from any String object.
     * @param text the desired text.
     */
    public TransferableText(String text) {
        fText = text;
    }

    /**
     * Returns an array of DataFlavor objects for the types of transferable data supported.
     */
    public DataFlavor[] getTransferDataFlavors() {
        // Returns the shared static array, not a copy, so a caller's changes are seen by every
        // instance.
        return sSupportedFlavors;
    }

    /**
     * Returns true if the argument DataFlavor is one of this class's supported flavors.
     * @param flavor the flavor of the data that the caller implies support.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // A null flavor throws NullPointerException here.
        return flavor.equals(sSupportedFlavors[0]) || flavor.equals(sSupportedFlavors[1]);
    }

    /**
     * Convert the contained object to the specified type and return the result.
     * @param flavor specifies the type of data that the caller wants.
     * @returns an Object (String, InputStream) that corresponds to the
     * caller's flavor request.
     * @throw UnsupportedFlavorException if <b>flavor</b> is not supported.
     * @throw IOException if data should have been available but another error occurred. 
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return fText;
        } else if (flavor.equals(sPlatformTextFlavor)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(bos, "US-ASCII"); // NOI18N
            writer.write(fText);
            // The stream ends with a NUL character, which getString strips.
            writer.write('\0');
            // Flushing before toByteArray moves the writer's buffered characters into bos.
            writer.flush();
            byte[] b = bos.toByteArray();
            writer.close();
            return new ByteArrayInputStream(b, 0, b.length);
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * Tells whether this Transferable contains a type of data we can decode into a
     * string.
     * @param transferable is the Transferable that will be tested for the ability to
     * yield a string.
     */
    public static boolean canGetString(Transferable transferable) {
        return transferable.isDataFlavorSupported(DataFlavor.stringFlavor)
            || transferable.isDataFlavorSupported(sPlatformTextFlavor);
    }

    /**
     * Returns the data that this transferable represents as a string, null
     * if the data cannot be converted to a string.
     * @param transferable is the Transferable that contains a string (to be retrieved)
     */    
    public static String getString(Transferable transferable) {
    	String data = null;
    	
        try {
            if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                data = (String) transferable.getTransferData(DataFlavor.stringFlavor);
            } else if (transferable.isDataFlavorSupported(sPlatformTextFlavor)) {
            	Object inData = transferable.getTransferData(sPlatformTextFlavor);
                DataFlavor[] flavs = transferable.getTransferDataFlavors();
                
                // Character set used to decode the data
                String charset = "ascii"; // NOI18N
                for (int i = 0; i < flavs.length && charset == null; ++i) {
                    if (flavs[i].equals(sPlatformTextFlavor)) {
                        charset = flavs[i].getParameter("charset"); // NOI18N
                    }
                }

                if (inData instanceof InputStream) {
                    InputStream in = (InputStream) inData;
                    // Sized by available(). For the ByteArrayInputStream built by getTransferData,
                    // this is the whole content.
                    byte[] bin = new byte[in.available()];
                    in.read(bin);
                    int do_not_copy_the_terminating_nul = bin.length;
                    // Strips every trailing NUL, not just one.
                    while (do_not_copy_the_terminating_nul > 0 && bin[do_not_copy_the_terminating_nul - 1] == 0) {
                        --do_not_copy_the_terminating_nul;
                    }
                    
                    try {
                        data = new String(bin, 0, do_not_copy_the_terminating_nul, charset);
                    }  catch (UnsupportedEncodingException e) {
                        data = new String(bin, 0, do_not_copy_the_terminating_nul);
                    }
                }
            }
        } catch (UnsupportedFlavorException e) {
        	// A transfer failure gives null rather than an exception.
        	data = null;
        } catch (IOException e) {
        	data = null;
        }
        
        return data;
    }
}
