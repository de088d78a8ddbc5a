/*
 * Keeps a level and a boolean flag for each integer id, behind synchronized methods. setLevel and
 * setFlag create an entry on first use, and reads of a missing id give MIN_LEVEL or false.
 * LEVEL_UNSET is never stored or looked up.
 */
package qnext.peernode.video;

import java.util.HashMap;
import java.util.Iterator;

public final class StateTable {
	public static final int DEFAULT_LEVEL = 75;
	public static final int MIN_LEVEL = 0;
	
	/**
	 * Raw map from autoboxed Integer ids to StateEntry objects.
	 */
	private final HashMap entries = new HashMap();
	
	synchronized void setLevel(int id, int level) {
		if (id == ConferenceConfig.LEVEL_UNSET) {
			return;
		}
		StateEntry entry = (StateEntry)entries.get(id);
		if (entry != null) {
			entry.level = level;
		}else {
			StateEntry newEntry = new StateEntry(level);
			entries.put(id, newEntry);
		}
	}
	
	synchronized int getLevel(int id) {
		if (id != ConferenceConfig.LEVEL_UNSET) {
			StateEntry entry = (StateEntry)entries.get(id);
			if (entry != null) {
				return entry.level;
			}
		}
		return MIN_LEVEL;
	}
	
	synchronized int getEffectiveLevel(int id) {
		if (id != ConferenceConfig.LEVEL_UNSET) {
			StateEntry entry = (StateEntry)entries.get(id);
			if (entry != null) {
				// A set flag masks the stored level without changing it: level 60 with the flag
				// set reports 0, and reports 60 again once the flag is cleared.
				return entry.flag ? MIN_LEVEL : entry.level;
			}
		}
		return MIN_LEVEL;
	}
	
	synchronized void setFlag(int id, boolean flag) {
		if (id == ConferenceConfig.LEVEL_UNSET) {
			return;
		}
		StateEntry entry = (StateEntry)entries.get(id);
		if (entry != null) {
			entry.flag = flag;
		}else {
			// Entries first created by a flag change start at DEFAULT_LEVEL, which is 75.
			StateEntry newEntry = new StateEntry(DEFAULT_LEVEL, flag);
			entries.put(id, newEntry);
		}
	}
	
	synchronized boolean isFlagSet(int id) {
		if (id != ConferenceConfig.LEVEL_UNSET) {
			StateEntry entry = (StateEntry)entries.get(id);
			if (entry != null) {
				return entry.flag;
			}
		}
		return false;
	}
	
	synchronized void removeEntry(int id) {
		entries.remove(Integer.valueOf(id));
	}

	synchronized void clearEntries() {
		entries.clear();
	}
	
	synchronized boolean allFlagsSet() {
		Iterator content = entries.values().iterator();
		while (content.hasNext()) {
			if (!((StateEntry)content.next()).flag) return false;
		}
		// Also reached when there are no entries, so an empty table counts as all flags set.
		return true;
	}
	
	synchronized void setAllFlags(boolean flag) {
		Iterator content = entries.values().iterator();
		while (content.hasNext()) {
			((StateEntry)content.next()).flag = flag;
		}
	}
	
	private class StateEntry {
		int level;
		boolean flag;
		
		StateEntry(int level, boolean flag) {
			this.level = level;
			this.flag = flag;
		}
	
		StateEntry(int level) {
			this.level = level;
			this.flag = false;
		}
	}

}
