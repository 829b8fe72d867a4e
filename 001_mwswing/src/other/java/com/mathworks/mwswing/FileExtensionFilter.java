package com.mathworks.mwswing;

import java.io.File;
import java.io.Serializable;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that matches on the lower-cased text after the last dot. Directories always
 * pass, otherwise the chooser would hide folders and the user could not navigate.
 */
public class FileExtensionFilter extends FileFilter implements FilePatternFilter, Serializable
{
  
  protected String[] fExtensions;
  protected String fDescription;
  private final String fSimpleFilterExtension;
  
  private static final FileExtensionFilter sMFileFilter = new FileExtensionFilter(
                                                             MJUtilities.intlString( "filter.MFiles" ), "m", true ); //$NON-NLS-1$ //$NON-NLS-2$
  private static final FileExtensionFilter sMatFileFilter = new FileExtensionFilter(
                                                               MJUtilities.intlString( "filter.Mat" ), "mat", true ); //$NON-NLS-1$ //$NON-NLS-2$
  
  private static final FileExtensionFilter sModelFilter = new FileExtensionFilter(
                                                             MJUtilities.intlString( "filter.Mdl" ), "mdl", true ); //$NON-NLS-1$ //$NON-NLS-2$
  
  private static final FileExtensionFilter sFigFileFilter = new FileExtensionFilter(
                                                               MJUtilities.intlString( "filter.Fig" ), "fig", true ); //$NON-NLS-1$ //$NON-NLS-2$
  
  private static final FileExtensionFilter sRptFileFilter = new FileExtensionFilter(
                                                               MJUtilities.intlString( "filter.Rpt" ), "rpt", true ); //$NON-NLS-1$ //$NON-NLS-2$
  
  private static final FileExtensionFilter sDeploymentProjectFilter = new FileExtensionFilter(
                                                                         MJUtilities.intlString( "filter.Prj" ), "prj", true ); //$NON-NLS-1$ //$NON-NLS-2$
  
  private static final FileExtensionFilter sProjectFileFilter = new FileExtensionFilter(
                                                                   MJUtilities.intlString( "filter.Mlprj" ), "mlprj", true ); //$NON-NLS-1$ //$NON-NLS-2$
  
  private static final FileExtensionFilter sSimscapeFileFilter = new FileExtensionFilter(
                                                                    MJUtilities.intlString( "filter.Simscape" ), "ssc", true ); //$NON-NLS-1$ //$NON-NLS-2$
  
  private static final FileExtensionFilter sRTWFilter = new FileExtensionFilter(
                                                           MJUtilities.intlString( "filter.RTW" ), //$NON-NLS-1$
                                                           new String[] { "rtw", "tlc", "tmf", "c", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                                         "cpp", "h", "adb", "ads" }, false ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
  
  /**
   * Must stay above sMatlabProductsFilter. Static fields initialize in textual order, so moving
   * this below would hand that filter null.
   */
  private static final String[] sProductExtensions = initializeProductExtensions();
  
  private static String[] initializeProductExtensions()
  {
    String[] extensions = new String[] { "m",
                                        "ssc",
                                        "mdl",
                                        "rtw",
                                        "tlc",
                                        "tmf",
                                        "fig",
                                        "rpt",
                                        "mat" };
    try
    {
      // "prj" is added only when this class can be loaded. Any Throwable, including a linkage
      // error, leaves the base list of nine unchanged. When it loads, nine entries become ten,
      // with "prj" last.
      Class.forName( "com.mathworks.toolbox.compiler.NewAction" ); //$NON-NLS-1$
      final String[] tmp = new String[extensions.length + 1];
      System.arraycopy( extensions, 0, tmp, 0, extensions.length );
      tmp[extensions.length] = "prj";
      extensions = tmp;
    }
    catch ( Throwable fbce )
    {
    }
    return extensions;
  }
  
  private static final FileExtensionFilter sMatlabProductsFilter = new FileExtensionFilter(
                                                                      MJUtilities.intlString( "filter.MATLAB" ), sProductExtensions, false ); //$NON-NLS-1$
  
  private boolean fAcceptPattern = false;
  
  /**
   * Single-extension filter. Pass the extension without a dot: "m" with displayAllExtensions gives
   * "desc (*.m)".
   */
  public FileExtensionFilter(
    String description,
    String extension,
    boolean displayAllExtensions
  )
  {
    fDescription = description;
    
    if ( displayAllExtensions )
    {
      fDescription += " (*." + extension + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    fExtensions = new String[] { extension };
    
    // If this is used as a simple filter, fSimpleFilterExtension is the extension of the file to be selected by the filter, starting with a
    // "."
    // For wildcard patterns, fSimpleFilterExtension will be an empty string ""
    
    if ( extension.indexOf( '*' ) != -1 ||
         extension.indexOf( '?' ) != -1 )
    {
      fSimpleFilterExtension = ""; //$NON-NLS-1$
    }
    else
    {
      // "m" becomes ".m", but an extension that already contains a dot is kept as given.
      if ( extension.indexOf( '.' ) == -1 )
      {
        fSimpleFilterExtension = "." + extension; //$NON-NLS-1$
      }
      else
      {
        fSimpleFilterExtension = extension;
      }
    }
  }
  
  /**
   * With acceptPattern the extension is shown and returned by getPatterns as is, without a "*."
   * prefix. The simple filter extension is still computed by the delegated constructor.
   */
  public FileExtensionFilter(
    String description,
    String extension,
    boolean displayAllExtensions,
    boolean acceptPattern
  )
  {
    this( description, extension, displayAllExtensions );
    
    fAcceptPattern = acceptPattern;
    
    if ( fAcceptPattern )
    {
      // Discards the "(*.ext)" suffix appended by the delegated constructor and rebuilds it from
      // the raw text, e.g. "desc (*.txt)" rather than "desc (*.*.txt)".
      fDescription = description;
      
      if ( displayAllExtensions )
      {
        fDescription += " (" + extension + ")"; //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
  }
  
  /**
   * {"c", "h"} with displayAllExtensions gives "desc (*.c, *.h)". The array is stored without
   * copying, so later changes by the caller change what is accepted.
   */
  public FileExtensionFilter(
    String description,
    String[] extensions,
    boolean displayAllExtensions
  )
  {
    fDescription = description;
    
    if ( displayAllExtensions )
    {
      fDescription += " ("; //$NON-NLS-1$
      
      for ( int loop = 0; loop < extensions.length; loop++ )
      {
        fDescription += "*." + extensions[loop]; //$NON-NLS-1$
        
        if ( loop < extensions.length - 1 )
        {
          fDescription += ", "; //$NON-NLS-1$
        }
      }
      
      fDescription += ")"; //$NON-NLS-1$
    }
    
    fExtensions = extensions;
    fSimpleFilterExtension = ""; // A multi-extension filter can't be used as a simple filter //$NON-NLS-1$
  }
  
  public FileExtensionFilter(
    String description,
    String[] extensions,
    boolean displayAllExtensions,
    boolean acceptPattern
  )
  {
    // Patterns are listed raw: {"*.c", "a?.h"} gives "desc (*.c, a?.h)".
    this( description, extensions, displayAllExtensions );
    
    fAcceptPattern = acceptPattern;
    
    if ( fAcceptPattern )
    {
      fDescription = description;
      
      if ( displayAllExtensions )
      {
        fDescription += " ("; //$NON-NLS-1$
        
        for ( int loop = 0; loop < extensions.length; loop++ )
        {
          fDescription += "" + extensions[loop]; //$NON-NLS-1$
          
          if ( loop < extensions.length - 1 )
          {
            fDescription += ", "; //$NON-NLS-1$
          }
        }
        
        fDescription += ")"; //$NON-NLS-1$
      }
    }
  }
  
  /**
   * If this is used as a simple filter, the method returns the extension of the file to be selected by the filter. The extension is returned
   * with a "." in front (e.g., ".m").
   * 
   * For more advanced filters, such as ones named "simulink(.mdl,.mat)", the method returns an empty string "".
   */
  public String getSimpleFilterExtension()
  {
    // Every constructor sets either "" or a value starting with ".".
    assert fSimpleFilterExtension.equals( "" ) || //$NON-NLS-1$
           fSimpleFilterExtension.startsWith( "." ); //$NON-NLS-1$
    return fSimpleFilterExtension;
  }
  
  //-----------------------------------------------------------------------
  // FilePatternFilter
  //-----------------------------------------------------------------------
  
  public boolean accept( File file )
  {
    if ( file.isDirectory() )
    {
      return true;
    }
    
    // The file's extension is lower-cased before an exact match, so entries in fExtensions must be
    // lower case to ever match.
    String extension = getExtension( file );
    
    if ( extension != null )
    {
      for ( int i = 0; i < fExtensions.length; i++ )
      {
        if ( extension.equals( fExtensions[i] ) )
        {
          return true;
        }
      }
    }
    
    return false;
  }
  
  public String getDescription()
  {
    return fDescription;
  }
  
  /**
   * Without acceptPattern each extension becomes a glob, e.g. "m" gives "*.m". With it, entries
   * are returned unchanged.
   */
  public String[] getPatterns()
  {
    String[] retVal = new String[fExtensions.length];
    String prepend = fAcceptPattern ? "" : "*."; //$NON-NLS-1$ //$NON-NLS-2$
    
    for ( int i = 0; i < fExtensions.length; i++ )
    {
      retVal[i] = prepend + fExtensions[i];
    }
    
    return retVal;
  }
  
  /**
   * "a.M" gives "m", "a.tar.gz" gives "gz", while ".bashrc" (dot at index 0) and "a." give null.
   */
  static String getExtension( File file )
  {
    String name = file.getName();
    int i = name.lastIndexOf( '.' );
    
    // if there is no '.' or it is the last char then there is no extension at all
    if ( i > 0 && i < name.length() - 1 )
    {
      return name.substring( i + 1 ).toLowerCase();
    }
    else
    {
      return null;
    }
  }
  
  //-----------------------------------------------------------------------
  // Default filters
  //-----------------------------------------------------------------------
  
  public static FileExtensionFilter getMFileFilter()
  {
    return sMFileFilter;
  }
  
  public static FileExtensionFilter getSimscapeFileFilter()
  {
    return sSimscapeFileFilter;
  }
  
  public static FileExtensionFilter getProjectFilter()
  {
    return sProjectFileFilter;
  }
  
  /**
   * @return A file extension filter that pattern matches for all MATLAB related file extensions. The {@link #accept(File)} method of this
   *         filter will return true for all MATLAB related files.
   * @see FileExtensionFilter
   */
  public static FileExtensionFilter getMatlabProductFilter()
  {
    return sMatlabProductsFilter;
  }
  
  public static FileExtensionFilter getModelFilter()
  {
    return sModelFilter;
  }
  
  public static FileExtensionFilter getRTWFilter()
  {
    return sRTWFilter;
  }
  
  public static FileExtensionFilter getMatFileFilter()
  {
    return sMatFileFilter;
  }
  
  public static FileExtensionFilter getFigFileFilter()
  {
    return sFigFileFilter;
  }
  
  public static FileExtensionFilter getRptFileFilter()
  {
    return sRptFileFilter;
  }
  
  public static FileExtensionFilter getDeploymentProjectFilter()
  {
    return sDeploymentProjectFilter;
  }
}
