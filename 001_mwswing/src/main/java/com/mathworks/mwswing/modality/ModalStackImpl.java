package com.mathworks.mwswing.modality;

import java.util.Stack;

/**
 * Index zero is the ownerless base level. Only members of fCurrentLevel can keep focus.
 */
class ModalStackImpl implements ModalStack {
	// Stack of modal levels that we traverse up and down.
	private Stack<ModalLevel> fLevelStack = new Stack<ModalLevel>();
	
	private ModalLevel fCurrentLevel = null;
	
	public ModalStackImpl() {
		// The base level ensures fCurrentLevel is never null.
		addNewLevel(null);
	}
	
	public int modalLevels() {
		return (fLevelStack.size());
	}

	public void push(ModalParticipant participant, boolean createLevel) {
		if (createLevel) {
			assert (fCurrentLevel != null);
			
			addNewLevel(participant);
		} else {
			fCurrentLevel.add(participant);
		}
	}

	public void pop(ModalParticipant participant) {
		ModalLevel level = null;
		int numLevels = fLevelStack.size();
		int index;
		
		// Levels are searched from the bottom, and the first one containing the participant wins.
		for (index = 0; index < numLevels; ++index) {
			ModalLevel l = fLevelStack.elementAt(index);

			if (l.contains(participant)) {
				level = l;
				break;
			}
		}
		
		if (level != null) {
			// An owner leaving removes its whole level, and the remaining members move down one
			// level.
			if (participant == level.getOwner()) {
				assert (index > 0);

				level.remove(participant);
				removeLevel(index);
			} else {
				level.remove(participant);
			}
		}
	}

	public ModalParticipant peek() {
		return (fCurrentLevel.getOwner());
	}

	public boolean canKeepFocus(ModalParticipant participant) {
		return (fCurrentLevel.contains(participant));
	}

	public void modalize(ModalParticipant participant) {
		// If we are currently modal, we can just ignore this guy.
		if (isCurrentlyModal(participant)) {
			return;
		}

		// Get the level it was at and kick him out of it.
		ModalLevel participantLevel = getParticipantLevel(participant);

		// A participant found in no level is not made modal.
		if (participantLevel != null) {
			participantLevel.remove(participant);

			// Now create the new level for him because he is modal and his children
			// can't be.
			addNewLevel(participant);
		}
	}

	public void demodalize(ModalParticipant participant) {
		boolean found = false;
		int numLevels = fLevelStack.size();
		int index;
		
		for (index = 0; index < numLevels; ++index) {
			ModalLevel l = fLevelStack.elementAt(index);

			if (l.getOwner() == participant) {
				found = true;
				
				break;
			}
		}
		
		if (found) {
			// The index better not be zero -- this was the non-modal guy and
			// it can't be not-modal.
			assert (index > 0);
			
			removeLevel(index);
		}
	}
	
	/**
	 * The previous current level is disabled before the new one becomes current and is enabled.
	 */
	private void addNewLevel(ModalParticipant participant) {
		// We're about to make the current level useless, so kick the participants out.
		if (fCurrentLevel != null) {
			fCurrentLevel.setEnabled(false);
		}

		// Allocate and push the new level.
		fCurrentLevel = new ModalLevel(participant);
		fLevelStack.push(fCurrentLevel);
		
		// Make it happen.
		fCurrentLevel.setEnabled(true);
	}
	
	private void removeLevel(int indexGoner) {
		assert (indexGoner > 0);
		
		// The level at this index is going to be goner.  The level below it will inherit
		// the level's participants.
		ModalLevel goner = fLevelStack.elementAt(indexGoner);
		ModalLevel beneficiary = fLevelStack.elementAt(indexGoner - 1);
		
		// In demodalize the owner is still a member here, so it moves down as an ordinary
		// participant.
		beneficiary.addAll(goner);
		
		// Remove the level.
		fLevelStack.remove(goner);
		
		// If the removed level is the current level, then the new current level is
		// now the level at the next index down in the stack.
		if (fCurrentLevel == goner) {
			fCurrentLevel = beneficiary;
			fCurrentLevel.setEnabled(true);
		}        
	}
	
	private boolean isCurrentlyModal(ModalParticipant participant) {
		boolean isCurrentlyModal = false;
		
		for (ModalLevel level: fLevelStack) {
			if (participant == level.getOwner()) {
				isCurrentlyModal = true;
				
				break;
			}
		}
		
		return (isCurrentlyModal);
	}
	
	private ModalLevel getParticipantLevel(ModalParticipant participant) {
		ModalLevel level = null;
		
		// Find the first level, from the bottom of the stack, that contains
		// the participant.
		for (ModalLevel l: fLevelStack) {
			if (l.contains(participant)) {
				level = l;
				
				break;
			}
		}
		
		return (level);
	}
}
