package com.mathworks.mwswing.modality;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds participants only weakly, so members vanish once collected. size counts cleared
 * references, while iteration and toArray skip them, so size can exceed the number iterated.
 */
public class ModalLevel implements Collection<ModalParticipant> {
	// The window that owns this level if any.  There will be one level, namely
	// the initial one, with no owner.
	private WeakReference<ModalParticipant> fModalOwner = null;
	
	// All modal participants at this level.
	private Vector<WeakReference<ModalParticipant>> fParticipants = 
		new Vector<WeakReference<ModalParticipant>>();
	
	public ModalLevel(ModalParticipant modalOwner) {
		if (modalOwner != null) {
			fModalOwner = new WeakReference<ModalParticipant>(modalOwner);
			// The owner is also an ordinary member of its own level.
			add(modalOwner);
		}
	}
	
	public ModalParticipant getOwner() {
		return (fModalOwner == null ? null : fModalOwner.get());
	}

	public boolean add(ModalParticipant o) {
		// Duplicates are kept, and this always returns true.
		return (fParticipants.add(new WeakReference<ModalParticipant>(o)));
	}

	public boolean addAll(Collection<? extends ModalParticipant> c) {
		boolean retValue = false;
		
		for (ModalParticipant p: c) {
			retValue |= fParticipants.add(new WeakReference<ModalParticipant>(p));
		}
		
		return (retValue);
	}

	public void clear() {
		fModalOwner = null;
		fParticipants.clear();
	}

	public boolean contains(Object o) {
		return ((o instanceof ModalParticipant) &&
				(findReference((ModalParticipant) o) != null));
	}

	public boolean containsAll(Collection<?> c) {
		for (Object o: c) {
			if (!(o instanceof ModalParticipant) || findReference((ModalParticipant) o) == null) {
				return (false);
			}
		}
		
		return (true);
	}
	
	/**
	 * The method just needs to be implemented.  Note that equivalent ModalLevels
	 * may not appear `equal'.  Thus, do not use ModalLevel objects as keys in
	 * key-value collections.
	 * 
	 * @param o object being compared
	 * @return true if equal
	 */
	public boolean equals(Object o) {
		// Equality is identity, unlike the content-based hashCode.
		return (this == o);
	}

	/**
	 * The hashcode of a level will be the hashcode of its container of 
	 * participants.  This means that every change to a participants will
	 * cause the hashcode of a level to change.
	 * 
	 * @return a hashcode
	 */
	public int hashCode() {
		return (fParticipants.hashCode());
	}

	public boolean isEmpty() {
		return(fParticipants.isEmpty());
	}

	/**
	 * Iterates over a snapshot, so removing through the returned iterator does not change the
	 * level.
	 */
	public Iterator<ModalParticipant> iterator() {
		Vector<ModalParticipant> participants = new Vector<ModalParticipant>();
		
		for (WeakReference<ModalParticipant> p: fParticipants) {
			ModalParticipant participant = p.get();
			
			if (participant != null) {
				participants.add(participant);
			}
		}

		return (participants.iterator());
	}

	public boolean remove(Object o) {
		return ((o instanceof ModalParticipant) &&
				fParticipants.remove(findReference((ModalParticipant) o)));
	}

	public boolean removeAll(Collection<?> c) {
		boolean retValue = false;
		
		for (Object o: c) {
			if (o instanceof ModalParticipant) {
				retValue |= fParticipants.remove(findReference((ModalParticipant) o));
			}
		}
		
		return (retValue);
	}

	public boolean retainAll(Collection<?> c) {
		Vector<WeakReference<ModalParticipant>> retained = new Vector<WeakReference<ModalParticipant>>();
		
		for (Object o: c) {
			if (o instanceof ModalParticipant) {
				// Participants not found here add null to the retained list, which matches no
				// stored reference.
				retained.add(findReference((ModalParticipant) o));
			}
		}
		
		return (fParticipants.retainAll(retained));
	}

	public int size() {
		return (fParticipants.size());
	}

	public Object[] toArray() {
		Vector<ModalParticipant> participants = new Vector<ModalParticipant>();
		
		for (WeakReference<ModalParticipant> p: fParticipants) {
			ModalParticipant participant = p.get();
			
			if (participant != null) {
				participants.add(participant);
			}
		}
		
		return (participants.toArray());
	}

	public <T> T[] toArray(T[] array) {
		Vector<ModalParticipant> participants = new Vector<ModalParticipant>();
		
		for (WeakReference<ModalParticipant> p: fParticipants) {
			ModalParticipant participant = p.get();
			
			if (participant != null) {
				participants.add(participant);
			}
		}
		
		return (participants.toArray(array));
	}

	public void setEnabled(boolean isEnabled) {
		for (WeakReference<ModalParticipant> p: fParticipants) {
			ModalParticipant participant = p.get();
			
			if (participant != null) {
				participant.setEnabled(isEnabled);
			}
		}
	}
 
	/**
	 * Drops cleared references while scanning up to the match. Only the first matching entry is
	 * returned, so a duplicated participant needs one remove per copy. Removal goes through the
	 * iterator so the scan is not disturbed.
	 */
	private WeakReference<ModalParticipant> findReference(ModalParticipant o) {
		for (Iterator<WeakReference<ModalParticipant>> it = fParticipants.iterator(); it.hasNext(); ) {
			WeakReference<ModalParticipant> p = it.next();
			
			if (p.get() == null) {
				it.remove();
			} else if (p.get() == o) {
				return (p);
			}
		}
		
		return (null);
	}
}
