/*
 * Keeps a registry of ModalParticipant objects and a ModalStack of them, and blocks input to
 * participants the stack says cannot keep focus. addParticipant and removeParticipant update the
 * registry and the stack together. setParticipantModal modalizes or demodalizes a participant.
 * While a modal level exists, it keeps a global AWT listener that consumes key and mouse events
 * coming from windows of blocked participants. updateFocus beeps when a blocked participant tries
 * to take focus and brings an allowed window to the front. One shared instance is created when the
 * class loads.
 */
package com.mathworks.mwswing.modality;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

public class ModalManagerImpl implements ModalManager
{

    private static ModalManagerImpl fUniqueInstance = new ModalManagerImpl();
    private ModalStack fModalStack = null;
    private boolean fEventFiltering = false;
    private ModalParticipant fLastFocusedParticipant = null;
    private ModalityManagerAWTEventListener fEventListener =
        new ModalityManagerAWTEventListener();
    private Hashtable<Integer, ModalParticipant> fParticipants =
        new Hashtable<Integer, ModalParticipant>();

    private ModalManagerImpl()
    {
      fModalStack = createModalStack();
    }

    public static synchronized ModalManager getInstance()
    {
      return fUniqueInstance;
    }

    protected ModalStack createModalStack()
    {
      return new ModalStackImpl();
    }

    /**
     * A modal level is counted only when the stack holds more than one level.
     */
    private boolean modalExists()
    { return (fModalStack.modalLevels() > 1); }

    public void updateFocus( ModalParticipant participant )
    {
      // Participants not in the registry are ignored, and fLastFocusedParticipant stays unchanged.
      if( fParticipants.containsValue( participant ) )
      {
        boolean focusUpdated = false;

        if( modalExists() )
        {
          if( !fModalStack.canKeepFocus( participant ) ) // is this participant blocked by a modal level?
          {
            Toolkit.getDefaultToolkit().beep();

            // attempt to retrieve focus
            ModalParticipant highestAvailParticipant = fLastFocusedParticipant;
            // The last focused participant may be null or may be blocked too, so the top of the
            // stack is used instead.
            if( !fModalStack.canKeepFocus( highestAvailParticipant ) )
            {
              // nope, so fall back to the top of the modal stack
              highestAvailParticipant = fModalStack.peek();
            }
            if( highestAvailParticipant != null )
            {
              assert highestAvailParticipant instanceof Window;
              if( highestAvailParticipant instanceof Window )
              {
                Window win = (Window)(highestAvailParticipant);
                win.toFront();
                win.requestFocusInWindow();
              }
            }

            // Skipping the assignment below means fLastFocusedParticipant keeps pointing at the
            // participant that was allowed focus.
            focusUpdated = true; // didn't actually, but there's still no point in going further
          }
        }
        if( !focusUpdated )
        {
          fLastFocusedParticipant = participant;
        }
      }
    }

    public void addParticipant( ModalParticipant p, boolean modal )
    {
      // The registry is keyed by hash code, so a participant with the same hash code as another
      // replaces that entry, though both are pushed on the stack.
      fParticipants.put( new Integer( p.hashCode() ), p );
      fModalStack.push( p, modal );
    }

    public void removeParticipant( ModalParticipant p )
    {
      fParticipants.remove( new Integer( p.hashCode() ) );
      fModalStack.pop( p );
    }

    public void setParticipantModal( ModalParticipant p, boolean modal )
    {
      if( fParticipants.containsValue( p ) )
      {
        if( modal )
        {
          fModalStack.modalize( p );
          // The flag makes sure the listener is registered only once, so each event is filtered a
          // single time.
          if( !fEventFiltering ) // turn on if off
          {
            Toolkit.getDefaultToolkit().
                addAWTEventListener( fEventListener, (AWTEvent.KEY_EVENT_MASK |
                AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK |
                AWTEvent.MOUSE_WHEEL_EVENT_MASK) );
            fEventFiltering = true;
          }
        }
        else
        {
          fModalStack.demodalize(p);
          // The listener is removed only when demodalizing leaves no modal level on the stack.
          if( fEventFiltering && !modalExists() )
          {
            // turn off if on and last modal level
            Toolkit.getDefaultToolkit().removeAWTEventListener(fEventListener);
            fEventFiltering = false;
          }
        }
      }
    }

    public boolean isAcceptingInput( ModalParticipant participant )
    {
      boolean isAccepting = true;
      if( fParticipants.containsValue( participant ) ) // unknown participants always accept input
      {
        isAccepting = fModalStack.canKeepFocus( participant );
      }
      return( isAccepting );
    }

    public void demodalizeAll()
    {
      ModalParticipant p = fModalStack.peek();
      // The stack is peeked again after each setModal(false) call, so the loop ends only when peek
      // returns null.
      while( p != null )
      {
        p.setModal( false );
        p = fModalStack.peek();
      }
    }

    private class ModalityManagerAWTEventListener implements AWTEventListener
    {
        public void eventDispatched( AWTEvent e )
        {
          if( e instanceof InputEvent )
          {
            // A consumed input event is marked as used, which keeps the blocked window's
            // components from acting on it.
            if( !isEventFromFocusableParticipant( e ) )
            {
              ((InputEvent) e).consume();
            }
          }
        }
    }

    // determine whether this event came from a "focusable" participant
    private boolean isEventFromFocusableParticipant( AWTEvent e )
    {
      boolean isFromFocusableParticipant = true;

      Object src = e.getSource();
      if( src instanceof Component )
      {
        Component c = (Component)(src);
        // The event's window is either the source itself or its nearest window ancestor.
        Window associatedWindow = (c instanceof Window) ? (Window)c : SwingUtilities.getWindowAncestor( c );

        if( associatedWindow instanceof ModalParticipant )
        {
          // if window's participant can't get focus, then its not from "focusable" participant
          isFromFocusableParticipant =
              fModalStack.canKeepFocus( (ModalParticipant)associatedWindow );
        }
      }

      // Events whose source is not a Component, or whose window is not a participant, are treated
      // as focusable and pass through.
      return( isFromFocusableParticipant );
    }
}
