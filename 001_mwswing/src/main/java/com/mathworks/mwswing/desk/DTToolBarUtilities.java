/*
 * Saves and recalls a toolbar configuration as a UTF-8 XML file in the preferences directory,
 * named from the toolbar key and the desktop name. Saving builds a DOM from the configuration and
 * serializes it. Recalling parses the file and reconciles it with the current tool set and
 * default. Both report failure only indirectly: saving logs the exception, and recalling falls
 * back to the default configuration.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.xml.XMLUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DTToolBarUtilities {
   
   static void saveConfiguration(Desktop desktop, DTToolBarInfo barInfo, DTToolBarConfiguration config) {
      // serialize the configuration to a file
      try {
         // The file is created or overwritten here, so an error while building the XML can leave
         // it empty or partly written.
         File outFile = new File(getSavePath(desktop, barInfo));
         FileOutputStream fout = new FileOutputStream(outFile);

         try {
            // create an empty XML document
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            Document doc = builder.newDocument();

            // construct XML document from the configuration
            doc.appendChild(config.toXML(doc, null));
         
            // serialize the XML document to file
            XMLUtils.serializeXML(doc, new OutputStreamWriter(fout, "utf-8"), "utf-8");
         }
         finally {
            // The stream is closed even when building or writing the XML fails.
            fout.close();
         }
      }
      catch (Exception ex) {
         // Exceptions are logged and swallowed, so the caller gets no sign that saving failed.
         Log.logException(ex);
      }
   }

   static DTToolBarConfiguration recallConfiguration(Desktop desktop, DTToolBarInfo barInfo) {
      // The default is returned when no file exists yet.
      DTToolBarConfiguration config = barInfo.getDefaultConfig();
      File inFile = new File(getSavePath(desktop, barInfo));
      if (inFile.exists()) {
         try {
            FileInputStream fin = new FileInputStream(inFile);
            try {
               BufferedReader reader = new BufferedReader(new InputStreamReader(fin, "utf-8"));
               SimpleDOMParser parser = new SimpleDOMParser();
               SimpleElement root = parser.parse(reader);
               DTToolBarConfiguration recalledConfig = new DTToolBarConfiguration(root);
               // reconcile against tool set to ensure current consistency
               config = DTToolBarFactory.reconcile(barInfo.getToolSet(), recalledConfig, barInfo.getDefaultConfig());
            }
            finally {
               fin.close();
            }
         }
         catch (Exception ex) {
            // assume default result on failure
            config = barInfo.getDefaultConfig();
         }
      }
      return config;
   }

   static String getSavePath(Desktop desktop, DTToolBarInfo barInfo) {
      // For example, key "Main" and desktop name "Dev" give "MainDevToolBar.xml" in the
      // preferences directory.
      return FileUtils.getPreferencesDirectory() 
               + System.getProperty("file.separator") 
               + barInfo.getKey() + desktop.getDesktopName() + "ToolBar.xml";
   }
}
