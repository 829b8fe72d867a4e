package com.mathworks.mwswing;

import com.mathworks.util.FileUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.UIManager;

/**
 * Static helpers for font names, styles and fitting text to a width. Not instantiable.
 */
public final class FontUtils
{
  private FontUtils()
  {
  }
  
  /** Cache the properly translated list of fonts */
  private static String[] sFontListFull = null;
  
  /**
   * Logical Java font names. Each platform name table and encoding table below is indexed in this
   * same order, so all must keep five entries in step.
   */
  private static final String[] FONT_NAMES = new String[] { "dialog", "dialoginput", "serif", "sansserif", "monospaced" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
  
  /*--------------------------------------------------------
   * OS-specific pure Java font names, in the order of FONT_NAMES.
   *--------------------------------------------------------*/
  private static final String[] FONT_NAMES_GLNX = new String[] { "lucida", "lucidatypewriter", "lucidabright", "lucida", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      "lucidatypewriter" }; //$NON-NLS-1$
  private static final String[] FONT_NAMES_HPUX = new String[] { "helvetica", "courier", "times", "helvetica", "courier" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
  private static final String[] FONT_NAMES_SOL2 = new String[] { "helvetica", "courier", "times", "helvetica", "courier" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
  private static final String[] FONT_NAMES_MAC = new String[] { "helvetica", "courier", "times", "helvetica", "courier" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
  private static final String[] FONT_NAMES_WIN_ENGLISH = new String[] { "Arial", "Courier New", "Times New Roman", "Arial", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      "Courier New" }; //$NON-NLS-1$
  private static final String[] FONT_NAMES_WIN_JAPANESE = new String[] { "Arial", "Courier New", "Times New Roman", "Arial", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      "\uFF2D\uFF33 \u30B4\u30B7\u30C3\u30AF" }; //$NON-NLS-1$
  private static final String[] FONT_ENCODINGS_ENGLISH = new String[] { "ANSI_CHARSET", "ANSI_CHARSET", "ANSI_CHARSET", "ANSI_CHARSET", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      "ANSI_CHARSET" }; //$NON-NLS-1$
  private static final String[] FONT_ENCODINGS_JAPANESE = new String[] { "ANSI_CHARSET", "ANSI_CHARSET", "ANSI_CHARSET", "ANSI_CHARSET", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      "SHIFTJIS_CHARSET" }; //$NON-NLS-1$
  
  /**
   * Identity of the font used as a reference for other fonts' sizes.
   */
  private static final int REFERENCE_FONT_INDEX = 0;
  
  /*--------------------------------------------------------
   * Actual OS-specific Java font names used to represent pure Java fonts
   *--------------------------------------------------------*/
  private static String[] sDefaultFontNames = null;
  
  /*--------------------------------------------------------
   * Actual OS-specific Java font encodings used to represent pure Java fonts.
   *--------------------------------------------------------*/
  private static String[] sDefaultFontEncodings = null;
  
  /**
   * Optional preferences file listing font family names, one per line, to leave out of
   * getFontList.
   */
  private static final File SKIP_FONTS_FILE = new File( FileUtils.getPreferencesDirectory( ), "badfonts.txt" ); //$NON-NLS-1$

  /**
   * Queried once at class load, so fonts installed later are not seen by getFontList or
   * validateFont.
   */
  private static final Collection<String> sFonts = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
  
  public static Font getSystemUIFont()
  {
    return getProportionalFont(UIManager.getFont("ToolBar.font")); //$NON-NLS-1$
  }
  
  public static Font getDefaultReadingFont()
  {
      return getProportionalFont(new Font("SansSerif", Font.PLAIN, 13)); //$NON-NLS-1$
  }
  
  /**
   * The argument is used only on the final branch: Japanese Windows gets "MS UI Gothic" in the
   * menu font's style, and X Windows always gets SansSerif plain 13. Otherwise only name, style
   * and size are copied.
   */
  private static Font getProportionalFont(final Font font)
  {
    final Font result;
    
    if (PlatformInfo.isWindows() && LanguageUtils.isJapanese())
    {
      final Font menuFont = UIManager.getFont("Menu.font"); //$NON-NLS-1$
      // A size 11 menu font yields 12; any other size is kept.
      final int size = menuFont.getSize() == 11 ? 12 : menuFont.getSize();
      result = new Font("MS UI Gothic", menuFont.getStyle(), size); //$NON-NLS-1$
    }
    else if (PlatformInfo.isXWindows())
    {
      result = new Font("SansSerif", Font.PLAIN, 13); //$NON-NLS-1$
    }
    else
    {
      result = new Font(font.getName(), font.getStyle(), font.getSize());
    }
    
    assert result != null;
    
    return result;
  }
  
  /**
   * Listed in style-constant order, PLAIN 0, BOLD 1, ITALIC 2, bold italic 3, so a style value can
   * index this list.
   */
  public static List<String> getFontStyles() {
    return Arrays.asList(
        MJUtilities.intlString( "font.style.plain" ), //$NON-NLS-1$
        MJUtilities.intlString( "font.style.bold" ), //$NON-NLS-1$
        MJUtilities.intlString( "font.style.italic" ), //$NON-NLS-1$
        MJUtilities.intlString( "font.style.bolditalic" ) //$NON-NLS-1$
        );
  }
  
  /**
   * Converts the style of a Java Font to a string using internationalization method
   */
  public static String styleToString( Font font )
  {
    if ( font == null )
    {
      throw new IllegalArgumentException( "'font' cannot be null" ); //$NON-NLS-1$
    }

    // Convert style
    String styleString;
    // Every other style, in practice BOLD|ITALIC (3), maps to bold italic.
    if ( font.getStyle( ) == Font.PLAIN )
    {
      styleString = MJUtilities.intlString( "font.style.plain" ); //$NON-NLS-1$
    }
    else if ( font.getStyle( ) == Font.ITALIC )
    {
      styleString = MJUtilities.intlString( "font.style.italic" ); //$NON-NLS-1$
    }
    else if ( font.getStyle( ) == Font.BOLD )
    {
      styleString = MJUtilities.intlString( "font.style.bold" ); //$NON-NLS-1$
    }
    else
    {
      styleString = MJUtilities.intlString( "font.style.bolditalic" ); //$NON-NLS-1$
    }

    return styleString;
  }

  /**
   * Inverse of styleToString. A null or unrecognised string yields PLAIN.
   */
  public static int stringToStyle( String fontStyle )
  {
    // Convert style
    int style;
    if ( MJUtilities.intlString( "font.style.italic" ).equals( fontStyle ) ) //$NON-NLS-1$
    {
      style = Font.ITALIC;
    }
    else if ( MJUtilities.intlString( "font.style.bold" ).equals( fontStyle ) ) //$NON-NLS-1$
    {
      style = Font.BOLD;
    }
    else if ( MJUtilities.intlString( "font.style.bolditalic" ).equals( fontStyle ) ) //$NON-NLS-1$
    {
      // The flags do not overlap, so the sum 3 equals BOLD | ITALIC.
      style = Font.BOLD + Font.ITALIC;
    }
    else
    {
      style = Font.PLAIN; // 0
    }
    return style;
  }

  /**
   * Return a list of true font names after applying our demotion/exclusion logic
   */
  public static String[] getFontList()
  {
    // Only do the expensive calculations once.
    if ( sFontListFull == null )
    {
      // read the skipfonts file
      List skipFonts = Collections.emptyList();
      // A read failure is logged and the skip list stays empty, so every font is then considered.
      try
      {
        if (SKIP_FONTS_FILE.exists())
        {
          skipFonts = org.apache.commons.io.FileUtils.readLines(SKIP_FONTS_FILE);
        }
      }
      catch(IOException e)
      {
        Log.logException( e );
      }
      
      // exclude fonts present in skip file
      ArrayList fontList = new ArrayList( sFonts.size() );
      for(String name : sFonts)
      {
        // Blank and skipped names are dropped. The size-10 font exists only to test glyphs.
        if ( name != null && !name.equals("") && !skipFonts.contains(name) )
        {
          Font testFont = new Font( name, Font.PLAIN, 10 );
          if ( validateFont( testFont ) )
          {
            fontList.add( name );
          }
        }
      }

      // Create the real array
      sFontListFull = (String[])fontList.toArray( new String[fontList.size()]);
    }

    // The same cached array is returned each call, so a caller changing it changes what later
    // callers see.
    return sFontListFull; // Cheap operation
  }

  public static String getOSFontName( String fontName )
  {
    String osFontName = translatePureJavaToOS( fontName );
    if ( osFontName != null )
    {
      return escapesToUnicode( osFontName );
    }
    return fontName;
  }

  /**
   * Null off Windows. A name that is not a logical font gets the encoding of "dialog", at index 0.
   */
  public static String getOSFontEncoding( String fontName )
  {
    if ( !PlatformInfo.isWindows() )
    {
      return null;
    }
    
    if ( sDefaultFontNames == null )
    {
      initFontValues();
    }
    
    for ( int loop = 0; loop < FONT_NAMES.length; loop++ )
    {
      if ( fontName.equalsIgnoreCase( FONT_NAMES[loop] ) )
      {
        return sDefaultFontEncodings[loop];
      }
    }
    return sDefaultFontEncodings[REFERENCE_FONT_INDEX];
  }

  /**
   * Case-insensitive match, so "Serif" maps to the third entry of the platform table. A
   * non-logical name gives null, and getOSFontName then returns it unchanged.
   */
  private static String translatePureJavaToOS( String pjName )
  {
    if ( sDefaultFontNames == null )
    {
      initFontValues();
    }
    for ( int loop = 0; loop < FONT_NAMES.length; loop++ )
    {
      if ( pjName.equalsIgnoreCase( FONT_NAMES[loop] ) )
      {
        return sDefaultFontNames[loop];
      }
    }

    return null;

  }

  /**
   * Initialize the set of font names used in translation of pure Java font names
   */
  private static void initFontValues( )
  {
    // The platform checks are not exclusive, so a later match overwrites an earlier one. Encodings
    // are set only on Windows, which is why getOSFontEncoding returns early elsewhere.
    if ( PlatformInfo.isWindows() )
    {
      if ( LanguageUtils.isJapanese( ) )
      {
        sDefaultFontNames = FONT_NAMES_WIN_JAPANESE;
        sDefaultFontEncodings = FONT_ENCODINGS_JAPANESE;
      }
      else
      {
        sDefaultFontNames = FONT_NAMES_WIN_ENGLISH;
        sDefaultFontEncodings = FONT_ENCODINGS_ENGLISH;
      }
    }
    if ( PlatformInfo.isLinux() )
    {
      sDefaultFontNames = FONT_NAMES_GLNX;
    }
    if ( PlatformInfo.isSolaris() )
    {
      sDefaultFontNames = FONT_NAMES_SOL2;
    }     
    if ( PlatformInfo.isHpVM() )
    {
      sDefaultFontNames = FONT_NAMES_HPUX;
    }     
    if ( PlatformInfo.isMacintosh() )
    {
      sDefaultFontNames = FONT_NAMES_MAC;
    }
    if(sDefaultFontNames == null)
    {
      sDefaultFontNames = FONT_NAMES_SOL2;
    }
  }

  /** Translates font name escapes into unicode.
  */
  private static String escapesToUnicode( String fontName )
  {
    StringBuffer unicodeName = new StringBuffer(64);

    // A null name falls back to the OS name for "dialog".
    if ( fontName == null )
    {
      fontName = translatePureJavaToOS( FONT_NAMES[REFERENCE_FONT_INDEX] );
    }
    // Characters are copied one at a time. An IOException stops reading and keeps what was read so
    // far.
    EscapeHandler reader = new EscapeHandler( new StringReader( fontName ) );

    try
    {
      for ( int c = reader.read(); c != -1; c = reader.read() )
      {
        unicodeName.append( (char)c );
      }
    }
    catch ( IOException ignore )
    {
    }
    return unicodeName.toString( );
  } 

  
  /**
   * Check that the font is available and can display the characters we use to refer to the font.
   * 
   * @param font
   *          Font to validate.
   * @return true if the font is usable.
   */
  public static boolean validateFont( Font font )
  {
    // The name must exactly match an installed family, and basic Latin letters and digits must
    // have glyphs.
    return sFonts.contains(font.getName()) &&
      font.canDisplay( 'a' ) &&
      font.canDisplay( 'z' ) &&
      font.canDisplay( 'A' ) &&
      font.canDisplay( 'Z' ) &&
      font.canDisplay( '0' ) &&
      font.canDisplay( '1' );
  }
  
  /**
   * Truncate the string down to fit inside the given width when rendered in the specified font.
   * 
   * @param str
   *          String to be possibly truncated for fitting.
   * @param fontMetrics
   *          Font to be used for measuring the length.
   * @param maxWidth
   *          Maximum width allowed.
   * @return String truncated to fit, including the '...'.
   */
  public static String shortenString( String str, FontMetrics fontMetrics, int maxWidth )
  {
    // Decide if we'd need truncation even to make the check
    if ( fontMetrics.stringWidth( str ) <= maxWidth )
    {
      return str;
    }

    // Do the truncation
    int fullCount = str.length( );
    char[] cs = new char[fullCount];
    str.getChars( 0, fullCount, cs, 0 );
    // Room for "... " is reserved. With maxWidth 100 and "... " 16 wide, trailing characters are
    // dropped until the prefix is at most 84 wide, possibly down to an empty prefix and bare
    // "...".
    final int fitCount = FontUtils.getFitCount( cs, fontMetrics, maxWidth );
    return str.substring( 0, fitCount ) + "..."; //$NON-NLS-1$
  }

  /**
   * Return how many of the matched elements will fit inside the given width when rendered in the specified font.
   * 
   * @param all
   *          Full list of elements ordered for possible truncation.
   * @param fontMetrics
   *          Font to be used for measuring the length.
   * @param maxWidth
   *          Maximum width allowed.
   * @return Number of elements remaining.
   */
  public static int getFitCount( char[] all, FontMetrics fontMetrics, int maxWidth )
  {
    // A bit of optimization first
    int fullWidth = fontMetrics.charsWidth( all, 0, all.length );
    if ( fullWidth <= maxWidth )
    {
      return all.length;
    }

    // The more difficult case when the list must be truncated
    int minTotal = maxWidth - fontMetrics.stringWidth( "... " ); //$NON-NLS-1$
    int count = all.length;
    // Stops at count 0, so an all-too-wide input returns 0 instead of going negative.
    for ( int total = fullWidth; total > minTotal && count > 0; total = fontMetrics.charsWidth( all, 0, --count ) )

    {
      // Go until we drop below the allowed total width
      // This code may be optimized incrementally but doing it all at once
      // is unlikely to help and would pose complexity problems
    }

    return count;
  }
}
