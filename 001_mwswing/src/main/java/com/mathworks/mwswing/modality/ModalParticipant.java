package com.mathworks.mwswing.modality;

/**
 * A window that takes part in application modality. While another participant is modal,
 * the manager disables it.
 */
public interface ModalParticipant {
	void setModal(boolean isModal);

	void setEnabled(boolean isEnabled);
}
