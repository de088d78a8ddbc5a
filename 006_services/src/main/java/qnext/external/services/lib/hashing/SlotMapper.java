/*
 * Contract for mapping objects to numbered, comparable slots, with cleanup through Destroyable.
 */
package qnext.external.services.lib.hashing;

import qnext.external.services.lib.f.a.util.Destroyable;

public interface SlotMapper extends Destroyable {

	public interface Slot extends Comparable {

		public boolean equals(Object other);
		public int hashCode();
		public int compareTo(Object other);
	}


	/**
	 * Largest slot number the mapper can hand out.
	 */
	public long getMaxValue();
	public Slot slotFor(Object object);
}
