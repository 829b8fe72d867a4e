// Stand-in for the maker's XML library: writes a DOM document with the JDK's identity Transformer.
package com.mathworks.xml;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML output helpers.
 */
public final class XMLUtils {

    private XMLUtils() { }

    /**
     * Writes the document as XML, declaring the given encoding, and flushes the writer. The writer
     * is left open. The writer must itself encode in the same encoding.
     */
    public static void serializeXML(Document document, Writer writer, String encoding)
            throws TransformerException, IOException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        writer.flush();
    }
}
