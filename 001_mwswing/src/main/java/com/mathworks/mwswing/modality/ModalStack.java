package com.mathworks.mwswing.modality;

/**
 * The stack of modal levels a {@link ModalManager} consults. Only participants of the top
 * level may keep focus.
 */
public interface ModalStack {
	int modalLevels();

	void push(ModalParticipant participant, boolean createLevel);

	void pop(ModalParticipant participant);

	/**
	 * @return the owner of the top level, or null at the base level
	 */
	ModalParticipant peek();

	boolean canKeepFocus(ModalParticipant participant);

	void modalize(ModalParticipant participant);

	void demodalize(ModalParticipant participant);
}
