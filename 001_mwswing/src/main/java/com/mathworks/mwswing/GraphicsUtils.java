/*
 * Returns the desktop's font antialiasing hints from the toolkit property, or null if the toolkit
 * does not supply it.
 */
package com.mathworks.mwswing;

import java.awt.RenderingHints;
import java.awt.Toolkit;

public class GraphicsUtils
{
  private GraphicsUtils()
  {
  }
  
  public static RenderingHints getAntialiasingRenderingHints()
  {
    return (RenderingHints)Toolkit.getDefaultToolkit().getDesktopProperty( "awt.font.desktophints" ); //$NON-NLS-1$
  }
}
