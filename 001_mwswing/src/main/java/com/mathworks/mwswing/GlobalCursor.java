/*
 * Puts one cursor over a whole window until it is cleared, and can also swallow mouse input aimed
 * at that window. The public set, setWait and clear calls re-post themselves to the event dispatch
 * thread when called from elsewhere. A static table maps each window to one GlobalCursor that
 * holds everything needed to undo it, and each new set cleans up the previous entry first.
 * Construction takes one of two routes. It covers the root pane with a transparent glass pane that
 * carries the cursor, or it sets the cursor on components directly and records their old cursors
 * for restoring. With blocking on, a toolkit-wide mouse listener consumes events aimed at the
 * window, but not those aimed at the live components.
 */
package com.mathworks.mwswing;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class GlobalCursor
{
  public static void set( Window window, Cursor cursor )
  {
    set( window, cursor, false, null );
  }
  
  public static void setWait( Window window )
  {
    set( window, Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ), true, null );
  }
  
  public static void setWait( Window window, List<? extends Component> liveComponents )
  {
    set( window, Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ), true, liveComponents );
  }
  
  /**
   * Reads the table without switching threads, so right after a set or clear from another thread
   * it can still return the earlier cursor. It returns null when no cursor is set.
   */
  public static Cursor get( Window window )
  {
    if ( window == null )
    {
      throw new IllegalArgumentException( );
    }
    
    GlobalCursor info = sWindowToCursorMap.get( window );
    
    return info == null ? null : info.fCursor;
  }
  
  /**
   * Removing the entry and then calling cleanup restores cursors, the listener and the glass pane.
   * It does nothing when no cursor was set for the window.
   */
  public static void clear( final Window window )
  {
    if ( window == null )
    {
      throw new IllegalArgumentException( );
    }
    
    if ( !EventQueue.isDispatchThread( ) )
    {
      EventQueue.invokeLater( new Runnable( )
      {
        public void run( )
        {
          clear( window );
        }
      } );
      return;
    }
    
    GlobalCursor oldInfo = sWindowToCursorMap.remove( window );
    if ( oldInfo != null )
    {
      oldInfo.cleanup( );
    }
  }
  
  /*****************
   * Private implementation
   *****************/
  
  private final Window fWindow;
  
  private final Cursor fCursor;
  
  private final List<? extends Component> fLiveComponents;
  
  private boolean fHasHeavyweight;
  
  private Component fSavedGlassPane;
  
  private boolean fGlassWasVisible;
  
  private AWTEventListener fMouseBlocker;
  
  private List<Component> fModifiedComponents;
  
  private List<Cursor> fSavedCursors;
  
  /**
   * Written only on the event thread, but get reads it from any thread, so it uses a synchronized
   * Hashtable.
   */
  private static Hashtable<Window, GlobalCursor> sWindowToCursorMap = new Hashtable<Window, GlobalCursor>( );
  
  // Run on Event thread only.
  private static void set( final Window window,
                           final Cursor cursor,
                           final boolean blockMouse,
                           final List<? extends Component> liveComponents )
  {
    if ( window == null )
    {
      throw new IllegalArgumentException( );
    }
    
    if ( !EventQueue.isDispatchThread( ) )
    {
      EventQueue.invokeLater( new Runnable( )
      {
        public void run( )
        {
          set( window, cursor, blockMouse, liveComponents );
        }
      } );
      return;
    }
    
    // The old state is undone before the new instance saves cursors. Otherwise the new one would
    // record the old global cursor as "previous" and restore it later.
    GlobalCursor oldInfo = sWindowToCursorMap.remove( window );
    if ( oldInfo != null )
    {
      oldInfo.cleanup( );
    }
    // A null cursor just clears, because the old entry is already removed.
    if ( cursor != null )
    {
      GlobalCursor newInfo = new GlobalCursor( window, cursor, blockMouse, liveComponents );
      sWindowToCursorMap.put( window, newInfo );
    }
    
    if ( cursor == Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) )
    {
      window.invalidate( );
      window.validate( );
    }
  }
  
  // Run on Event thread only.
  private GlobalCursor( Window window,
                        Cursor cursor,
                        boolean blockMouse,
                        List<? extends Component> liveComponents )
  {
    fWindow = window;
    
    fCursor = cursor;
    
    fLiveComponents = liveComponents;
    
    // This is computed once. useGlass, which depends on it, therefore gives the same answer in
    // cleanup as it did here, so the glass pane is restored only when it was replaced.
    fHasHeavyweight = hasAnyHeavyweights( window );
    
    final boolean useGlass = useGlass( );
    
    if ( useGlass )
    {
      Component rootPane = ( (RootPaneContainer) window ).getRootPane( );
      recursivelySetCursors( rootPane, false );
    }
    else
    {
      recursivelySetCursors( window, false );
    }
    
    if ( useGlass )
    {
      // The existing glass pane and its visibility are kept so cleanup can put both back.
      fSavedGlassPane = ( (RootPaneContainer) window ).getGlassPane( );
      fGlassWasVisible = fSavedGlassPane != null && fSavedGlassPane.isVisible( );
      GlassPane blockingGlassPane = new GlassPane( cursor );
      setGlassPane( window, blockingGlassPane );
      blockingGlassPane.setVisible( true );
    }
    
    if ( blockMouse )
    {
      fMouseBlocker = new MouseBlocker( );
      // Registered toolkit-wide for mouse and mouse-motion events, and removed again in cleanup.
      Toolkit.getDefaultToolkit( ).addAWTEventListener( fMouseBlocker,
                                                        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK );
    }
  }
  
  // Run on Event thread only.
  private void cleanup( )
  {
    restoreCursors( );
    if ( fMouseBlocker != null )
    {
      Toolkit.getDefaultToolkit( ).removeAWTEventListener( fMouseBlocker );
    }
    if ( useGlass( ) )
    {
      setGlassPane( fWindow, fSavedGlassPane );
      fSavedGlassPane.setVisible( fGlassWasVisible );
    }
  }
  
  // Run on Event thread only.
  private void recursivelySetCursors( Component starting, boolean hw )
  {
    // Children are handled before their parent. A child listed as live is skipped along with its
    // whole subtree, so it keeps its own cursor. The heavyweight flag is passed down, so every
    // descendant of a heavyweight also gets the cursor.
    boolean startingHW = !starting.isLightweight( );
    
    if ( starting instanceof Container )
    {
      Container container = (Container) starting;
      for ( int i = 0; i < container.getComponentCount( ); i++ )
      {
        Component child = container.getComponent( i );
        if ( fLiveComponents == null || !fLiveComponents.contains( child ) )
        {
          recursivelySetCursors( child, startingHW || hw );
        }
      }
    }
    
    // Lightweights under the glass pane, or without their own cursor, need no change
    boolean setStarting = startingHW || hw || ( !useGlass( ) && starting.isCursorSet( ) );
    if ( setStarting )
    {
      if ( fModifiedComponents == null )
      {
        fModifiedComponents = new ArrayList<Component>( );
        fSavedCursors = new ArrayList<Cursor>( );
      }
      fModifiedComponents.add( starting );
      // null is saved when the cursor was only inherited, so restoring calls setCursor(null) and
      // the component goes back to inheriting instead of keeping a fixed copy.
      fSavedCursors.add( starting.isCursorSet( ) ? starting.getCursor( ) : null );
      starting.setCursor( fCursor );
    }
  }
  
  // Run on Event thread only.
  private void restoreCursors( )
  {
    if ( fModifiedComponents != null )
    {
      for ( int i = 0; i < fModifiedComponents.size( ); i++ )
      {
        fModifiedComponents.get( i ).setCursor( fSavedCursors.get( i ) );
      }
    }
  }
  
  // Run on Event thread only.
  private static boolean supportsGlass( Window window )
  {
    return window instanceof RootPaneContainer;
  }
  
  // Run on Event thread only.
  private static boolean hasAnyHeavyweights( Component comp )
  {
    // The window itself is skipped, since a window is never lightweight and would otherwise make
    // every window count as having heavyweights.
    if ( !( comp instanceof Window ) && !comp.isLightweight( ) )
    {
      return true;
    }
    
    if ( comp instanceof Container )
    {
      Container container = (Container) comp;
      for ( int i = 0; i < container.getComponentCount( ); i++ )
      {
        Component child = container.getComponent( i );
        if ( hasAnyHeavyweights( child ) )
        {
          return true;
        }
      }
    }
    
    return false;
  }
  
  // Run on Event thread only.
  private boolean useGlass( )
  {
    // For example, a frame that holds only Swing components and has no live list uses the glass
    // pane. The same frame with a heavyweight child, or with a live list, gets per-component
    // cursors instead.
    return !fHasHeavyweight && supportsGlass( fWindow ) && fLiveComponents == null;
  }
  
  // Run on Event thread only.
  private static void setGlassPane( Window window, Component glass )
  {
    ( (RootPaneContainer) window ).setGlassPane( glass );
  }
  
  // Run on Event thread only.
  private class GlassPane extends MJComponent
  {
    GlassPane( Cursor cursor )
    {
      // Not opaque, so the window's contents still paint through the pane while it shows the
      // cursor.
      setOpaque( false );
      setCursor( cursor );
    }
  }
  
  // Run on Event thread only.
  class MouseBlocker implements AWTEventListener
  {
    public void eventDispatched( AWTEvent event )
    {
      if ( event instanceof MouseEvent )
      {
        MouseEvent mouseEvent = (MouseEvent) event;
        Component source = mouseEvent.getComponent( );
        // Also true when the source is the window itself. Events for other windows pass through
        // untouched.
        if ( SwingUtilities.isDescendingFrom( source, fWindow ) )
        {
          // Targeted at one of the windows we are blocking
          if ( fLiveComponents != null )
          {
            for ( Component live : fLiveComponents )
            {
              if ( source == live || SwingUtilities.isDescendingFrom( source, live ) )
              {
                // Targeted at one of the live components or a descendant so let it through
                return;
              }
            }
          }
          // Really block the mouse
          mouseEvent.consume( );
        }
      }
    }
  }
}
