package com.mathworks.mwswing.modality;

import com.mathworks.mwswing.WindowUtils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * NOTE:  We really don't want ModalManager itself to carry around any state
 * that it needs to consult.  Thus, ModalStack is used as a repository 
 * for that information.
 */
public class ModalManagerImpl implements ModalManager {
	
	private static ModalManagerImpl fUniqueInstance = new ModalManagerImpl();

	private ModalStack fModalStack = null;

	private boolean fEventFiltering = false;
	private ModalParticipant fLastFocusedParticipant = null;
	private ModalityManagerAWTEventListener fEventListener = 
			new ModalityManagerAWTEventListener();

	/**
	 * Participants are keyed by hashCode. Two participants with equal hash codes share one key,
	 * and the later put replaces the earlier.
	 */
	private Hashtable<Integer, WeakReference<ModalParticipant>> fParticipants =
		new Hashtable<Integer, WeakReference<ModalParticipant>>();
		
	
	private ModalManagerImpl() {
		fModalStack = createModalStack();
	}
	
	public synchronized static ModalManager getInstance() {
		return(fUniqueInstance);
	}
	
	protected ModalStack createModalStack() {
		return(new ModalStackImpl());
	}

	/**
	 * Level zero is the ownerless base level, so more than one level means at least one modal
	 * window exists.
	 */
	private boolean modalExists() {
		return(fModalStack.modalLevels() > 1);
	}

	/**
	 * 
	 * @param window participant that has gained focus
	 */
	public void updateFocus(ModalParticipant window) {
		// Not a modal participant, don't do anything.
		if (!fParticipants.containsKey(new Integer(window.hashCode()))) {
			return;
		}
		
		// We only care about modal window focus if there's actually
		// registered modal windows.  Otherwise don't meddle.
		boolean hasModalWindows = modalExists();
		
		// Focus reaching a window outside the current level is sent back to the last participant
		// that was allowed focus, or else to the top modal owner. fLastFocusedParticipant is left
		// unchanged in that case.
		if (hasModalWindows && !fModalStack.canKeepFocus(window)) {
			Toolkit.getDefaultToolkit().beep();
			
			ModalParticipant lastFocusParticipant = fLastFocusedParticipant;
			ModalParticipant candidate;
			
			// See if last participant is still valid.
			if (fModalStack.canKeepFocus(lastFocusParticipant)) {
				candidate = lastFocusParticipant;
			} else {
				candidate = fModalStack.peek();
			}
			
			if (candidate != null) {
				// This is checked only when assertions are enabled. The instanceof test below
				// covers the other case.
				assert (candidate instanceof Window);

				// Don't know what's currently happening... just calm down and
				// reset focus if we have a valid window.
				if (candidate instanceof Window) {
					Window focusWindow = (Window) candidate;
					
					focusWindow.toFront();
					focusWindow.requestFocusInWindow();
				}
			}
		} else {
			fLastFocusedParticipant = window;
		}        
	}

	/**
	 * Registers a window as a participant in the modality manager.
	 * 
	 * @param participant being added to the modality manager
	 * @param createLevel indicates if window will be modal or not
	 */
	public void addParticipant(ModalParticipant participant, boolean createLevel) {

		fParticipants.put(new Integer(participant.hashCode()), 
				new WeakReference<ModalParticipant>(participant));
		fModalStack.push(participant, createLevel);
	}

	public void removeParticipant(ModalParticipant participant) {
		fParticipants.remove(new Integer(participant.hashCode()));
		fModalStack.pop(participant);
	}

	public void setParticipantModal(ModalParticipant participant, boolean isModal) {
		// Not a modal participant, don't do anything.
		if (!fParticipants.containsKey(new Integer(participant.hashCode()))) {
			return;
		}
		
		if (isModal) {
			fModalStack.modalize(participant);

			if (!fEventFiltering) {
			    // The input filter is installed once. While it is installed, input aimed at
			    // windows outside the current level is consumed.
			    Toolkit.getDefaultToolkit().addAWTEventListener(fEventListener,
				    AWTEvent.MOUSE_EVENT_MASK | 
				    AWTEvent.MOUSE_MOTION_EVENT_MASK |
				    AWTEvent.MOUSE_WHEEL_EVENT_MASK |
				    AWTEvent.KEY_EVENT_MASK);
				fEventFiltering = true;
			}
		} else {
			fModalStack.demodalize(participant);

			// The filter is removed only when the last modal level is gone.
			if (fEventFiltering && !modalExists()) {
			    Toolkit.getDefaultToolkit().removeAWTEventListener(fEventListener);
				fEventFiltering = false;
			}
		}
	}

	public boolean isAcceptingInput(ModalParticipant participant) {
		// Not a modal participant, don't do anything.
		if (!fParticipants.containsKey(new Integer(participant.hashCode()))) {
			return (true);
		}

		return (fModalStack.canKeepFocus(participant));
	}

	public void demodalizeAll() {
		// Each pass relies on setModal(false) removing the top level. At the base level peek
		// returns null, which ends the loop.
		for (ModalParticipant participant = fModalStack.peek(); participant != null; participant = fModalStack.peek()) {
			participant.setModal(false);
		}        
	}

	private class ModalityManagerAWTEventListener implements AWTEventListener {
		public void eventDispatched(AWTEvent event) {
			if (event instanceof InputEvent) {
	            if (!isEventFromFocusableParticipant(event)) {
	                ((InputEvent) event).consume();
	            }
	        }
		}
	}
	
    /**
     * Events from components with no window, or from windows that are not participants, always
     * pass.
     */
    private boolean isEventFromFocusableParticipant(AWTEvent event) {
        boolean keepFocus = true;

	    Object source = event.getSource();    
        
	    if (source instanceof Component) {
	    	Window owner = WindowUtils.getWindowForComponent((Component) source);

	    	if (owner instanceof ModalParticipant) {
	    		keepFocus = fModalStack.canKeepFocus((ModalParticipant) owner);
	    	}
        }
        
        return keepFocus;
    }
}
