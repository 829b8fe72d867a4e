package com.mathworks.mwswing.modality;

/**
 * Keeps track of the participants and decides which of them may take input.
 */
public interface ModalManager {
	/**
	 * @param participant the window to register
	 * @param createLevel true if the participant opens a modal level of its own
	 */
	void addParticipant(ModalParticipant participant, boolean createLevel);

	void removeParticipant(ModalParticipant participant);

	void setParticipantModal(ModalParticipant participant, boolean isModal);

	boolean isAcceptingInput(ModalParticipant participant);

	void updateFocus(ModalParticipant participant);
}
