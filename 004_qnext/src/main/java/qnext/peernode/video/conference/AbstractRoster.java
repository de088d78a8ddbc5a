package qnext.peernode.video.conference;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;

import qnext.peernode.video.MediaPlayerWrapper;
import qnext.peernode.video.ConferenceConfig;
import qnext.peernode.video.log.AvcLog;
import qnext.services.api.PeerMenuAPI;

/**
 * Base class to realize structure that handle conference data
 */
abstract class AbstractRoster implements RosterListener, RosterNotifier {

	/**
	 * Delay in milliseconds before a conference entry is removed.
	 */
	private static final int ENTRY_REMOVE_DELAY_MS = 5000;

	/**
	 * Raw list of RosterListener, guarded by synchronizing on the list itself.
	 */
	private final List listeners =
			new LinkedList(); // holds RosterListener

	/**
	 * Size of entries collection
	 */
	protected final int maxEntries;

	/**
	 * Panel to display the list.
	 */
	protected final InstancePanel panel;

	protected final PeerMenuAPI api;
		
	protected final ConferenceWindow callback;
	protected boolean removable;
	
	/**
	 * contains the row entries
	 */
	final List entries = new LinkedList(); // holds RosterEntry objects

	/**
	 * Constructor
	 * 
	 * @param maxEntries
	 * @param panel
	 * @param virtualEnvironment
	 * @param callback
	 * @param removable
	 */
	@SuppressWarnings("hiding")
	protected AbstractRoster(
			final int maxEntries,
			final InstancePanel panel,
			final PeerMenuAPI virtualEnvironment,
			final ConferenceWindow callback,
			boolean removable) {

		this.maxEntries = maxEntries;
		this.panel = panel;
		this.api = virtualEnvironment;
		this.callback = callback;
		this.removable = removable;
	}

	/**
	 * layoutComponents
	 */
	public void layoutComponents() {
		
	}

	/**
	 * Clears all UI components
	 * 
	 * @param full
	 */
	public void reset(final boolean full) {

		// Clear entries:
		clearEntries();

		if (full) {

			// Clear registered listeners:
			listeners.clear();
		}
	}
	
	public void setRemovable(boolean removable) {
		
		this.removable = removable;
	}

	/**
	 * Clears roster entries
	 */
	void clearEntries() {

		// Clean up entries:
		synchronized (entries) {

			for (final Iterator i = entries.iterator(); i.hasNext(); /**/) {

				// Call release:
				((RosterEntry) i.next()).release();
			}
			entries.clear();
		}
		// The window title depends on the entries, so it is refreshed after any removal.
		callback.updateTitle();
	}

	/**
	 * Get the number of rows currently stored
	 * 
	 * @return number of rows
	 */
	public int getEntryCount() {

		return this.entries.size();
	}

	/**
	 * Get max number of rows allowed
	 * 
	 * @return max number
	 */
	public int getMaxEntries() {

		return maxEntries;
	}

	/**
	 * Add row listener
	 * 
	 * @param listener
	 *            listener
	 */
	public void addListener(final RosterListener listener) {

		synchronized (listeners) {

			if (listeners.contains(listener)) {

				AvcLog.logWithStackTrace(12,
						"Listener already exists: " + listener);
			} else {

				listeners.add(listener);
			}
		}
	}

	/**
	 * Remove row listener
	 * 
	 * @param listener
	 *            listener
	 */
	public void removeListener(final RosterListener listener) {

		synchronized (listeners) {

			if (!listeners.remove(listener)) {

				AvcLog.logWithStackTrace(12,
						"Cannot find listener for remove: " + listener);
			}
		}
	}

	/**
	 * Get conference entries
	 * 
	 * @return entries collection
	 */
	protected final List getEntries() {

		return entries;
	}

	/**
	 * Get entry by index
	 * 
	 * @param i
	 *            index
	 * @return Roster entry found or null.
	 */
	public final RosterEntry getEntry(final int i) {

		RosterEntry result = null;
		try {

		    synchronized (entries) {

                // An out-of-range index is logged and returns null rather than throwing.
                result = (RosterEntry) entries.get(i);
		    }
		} catch (IndexOutOfBoundsException ex) {
		    
		    AvcLog.logMessage(12, "Trying to get nonexistent entry");
		}
		return result;
	}

	/**
	 * Get index of entry
	 * 
	 * @param entry
	 *            entry
	 * @return index of the entry, or -1 if not found.
	 */
	public final int indexOfEntry(final RosterEntry entry) {

		final int result;
		synchronized (entries) {

			result = entries.indexOf(entry);
		}
		return result;
	}

	/**
	 * Find entry by participant Id
	 * 
	 * @param personId
	 * @return Roster entry found or null.
	 */
	public final RosterEntry findEntry(final int personId) {

		// Find entry:
		RosterEntry entry;
		synchronized (entries) {

			for (final Iterator i = entries.iterator(); i.hasNext(); /**/) {

				entry = (RosterEntry) i.next();
				if ((null != entry)
						&& (entry.getEntry().getId() == personId)) {

					return entry;
				}
			}
		}

		return null;
	}

	/**
	 * Add roster entry
	 * 
	 * @param entry
	 */
	protected void addEntry(final RosterEntry entry) {

		synchronized (entries) {

			// tryAddEntry may evict stale entries, or an existing entry with the same id. It runs
			// under the entries lock, which is reentrant, so its removals nest safely.
			if(tryAddEntry(entry.getEntry())) {
				
				entries.add(entry);
			}
			else {

				// Unable to add entry, entries collection is full.
				AvcLog.logMessage(12,
						"Cannot add entry: " + entry);
			}
		}
	}

	/**
	 * Remove roster entry
	 * 
	 * @param entry
	 */
	protected void removeEntry(final RosterEntry entry) {

		synchronized (entries) {

			entries.remove(entry);
			entry.release();
		}
		callback.updateTitle();
	}

	/**
	 * Schedule delayed removal of the participant's entry.
	 * 
	 * @param personId
	 */
	public void scheduleRemoval(final int personId) {

		// Each call restarts the countdown. cancelRemoval drops any pending timer, so only the
		// newest timer can remove the entry. For example, a second call at 3000 ms defers
		// removal until 8000 ms.
		final RosterEntry entry = findEntry(personId);
		if (null != entry) {
			
			entry.cancelRemoval();
						
			final Timer timer = new Timer(ENTRY_REMOVE_DELAY_MS,
					new ActionListener() {

				public void actionPerformed(final ActionEvent event) {

					removeEntry(entry);
				}
			});
			// One-shot: it fires once after ENTRY_REMOVE_DELAY_MS and runs on the Swing event
			// thread.
			timer.setRepeats(false);
			timer.start();
			
			entry.setStatusTimer(timer);
		}
		else {
			
			AvcLog.logMessage(12, "Cannot find entry for removing: " + personId);
		}
	}

	/**
	 * See if entries collection size allows adding new entry. If not, remove
	 * entries that are not in an active mode.
	 * 
	 * @param entry
	 *            Entry to widen up the possibility to add.
	 * @return true, if adding possible, false otherwise.
	 */
	public boolean tryAddEntry(final ListEntry entry) {
		
		// At capacity, only entries in modes 5, 6 or 9 survive the purge.
		if(getEntryCount() >= maxEntries) {			

			// Trying to remove inactive ones:
			removeStaleEntries();
		}

		final RosterEntry colliding = findEntry(entry.getId());
		// With no id collision, adding succeeds only if the roster is still below maxEntries.
		if(null == colliding) {
			
			// No entry for passed parameter, the only way to
			// see if add is possible is to look at collection size:
			return getEntryCount() < maxEntries;
		}
		else {
			
			// Modes 5, 6 and 9 are treated as active. Any other mode lets the new entry replace
			// the existing one with the same id.
			switch(colliding.getEntry().getMode()) {
			
			case 6:
			case 5:
			case 9:
				
				// An entry in an active mode is never replaced:
				return false;
			}
			// Colliding entry is not active: remove it:
			removeEntry(colliding);
			return true;
		}
	}

	/**
	 * Remove entries that are not in an active mode to satisfy max entries
	 * size requirements.
	 */
	private void removeStaleEntries() {

		synchronized (entries) {
			
			// Iterates over a snapshot because removeEntry changes the live list during the loop.
			final RosterEntry[] entriesToCheck =
					new RosterEntry[getEntryCount()];
			entries.toArray(entriesToCheck);
			
			ListEntry listEntry;
			for(int i = 0; i < entriesToCheck.length; ++i) {
				
				if(null != entriesToCheck[i]) {
					
					listEntry = entriesToCheck[i].getEntry();
					switch(listEntry.getMode()) {
					
					case 6:
					case 5:
					case 9:
						break;
						default:
							removeEntry(entriesToCheck[i]);
							break;
					}
				}
			}
		}
	}

	/**
	 * getSelectedId
	 */
	public abstract int getSelectedId();

	/**
	 * Add or update the entry of a participant.
	 */
	public abstract void addParticipant(int id, String name);

    /**
     * 
     * @param isVisible
     */
	protected void onPanelVisibilityChanged(final boolean isVisible) {
		
	}

	/**
	 * Get the list of names other than of this user
	 * 
	 * @return pretty-printed string of active participants to the conference.
	 */
	public String getOtherNamesText() {
		
		// Example: with A, B and C the result is "A, B <and> C", where <and> is the skin's
		// IDS_TITLE_CONF_AND string. With no other participants the result is an empty string.
		synchronized (entries) {
		    final int entryCount = entries.size();
		    final Vector names = new Vector(entryCount);
	
		    for(int i = 0; i < entryCount; ++i) {
		        
		        final RosterEntry entry = (RosterEntry) entries.get(i);
		        if((null != entry)
		                && (entry.getEntry().getId() !=
		                api.getClientThreadID())) {
	
		            names.add(entry.getEntry().getName());
		        }
		    }
	
		    final int namesCount = names.size();
		    if (namesCount == 1) {
		        
		        return (String) names.get(0);
		    }
		    else {
		    
		        final StringBuilder sb = new StringBuilder();
		        for(int i = 0; i < namesCount; ++i) {
		            
		            // The last name is preceded by the localized "and"; the name before it gets no
		            // comma.
		            if(i == namesCount - 1) {
		
		                final Skin skin = api.skin.getSkin();
		                sb.append(' ').append(
		                        skin.findStringTableEntry("IDS_TITLE_CONF_AND")).
		                        append(' ').append((String) names.get(i));
		            }
		            else {
		            	
		                if(i < namesCount - 2) {
		                    
		                    sb.append((String) names.get(i)).append(',').append(' ');
		                }
		                else {
		
		                    sb.append((String) names.get(i));
		                }
		            }
		        }
		        return sb.toString();
		    }
		}
	}

	/**
	 * Apply muted flag changes upon roster update
	 * 
	 * @param config
	 */
	public void applyRosterUpdate(final ConferenceConfig config) {

	    // Unlike the other accessors, this loop does not lock entries, so concurrent changes can
	    // cause an index error.
	    for (int i = 0; i < entries.size(); i++) {

		final RosterEntry entry = (RosterEntry) entries.get(i);
		entry.setMuted(config.isFlagSet(entry.getEntry().getId()));
	    }
	}

	/**
	 * getLocation
	 * 
	 * @param id
	 * @param point
	 * @return Location
	 */
	public abstract Point getLocation(final int id, Point point);

	/**
	 * getPreferredSize
	 * 
	 * @return Size which is preferred
	 */
	public abstract Dimension getPreferredSize();

	/**
	 * Set mute for participant.
	 * 
	 * @param id
	 * @param muted
	 */
	@SuppressWarnings("hiding")
	public void setParticipantMuted(final int id, final boolean muted) {

		final RosterEntry entry = findEntry(id);
		if(null != entry) {
			
			entry.setMuted(muted);
		}
	}

	/**
	 * setVolume
	 * 
	 * @param id
	 * @param volume
	 */
	@SuppressWarnings("hiding")
	public void setVolume(final int id, final int volume) {

		final RosterEntry entry = findEntry(id);
		if(null != entry) {
			
			entry.setVolume(volume);
		}
	}

	/**
	 * setParticipantMode
	 * 
	 * @param id
	 * @param mode
	 */
	@SuppressWarnings("hiding")
	public void setParticipantMode(final int id, final int mode) {

		final RosterEntry entry = findEntry(id);
		if(null != entry) {
			
			entry.setMode(mode);
		}
	}

	/**
	 * setLabel
	 * 
	 * @param id
	 * @param label
	 */
	@SuppressWarnings("hiding")
	public void setLabel(final int id, final String label) {

		final RosterEntry entry = findEntry(id);
		if(null != entry) {
			
			entry.setComment(label);
		}
	}

	/**
	 * moveLocalVideo
	 * 
	 * @param corner
	 */
	public void moveLocalVideo(final int corner) {

	}

	/**
	 * cancelRemoval
	 * 
	 * @param id
	 */
	@SuppressWarnings("hiding")
	public void cancelRemoval(final int id) {

		final RosterEntry entry = findEntry(id);
		if(null != entry) {
			
			entry.cancelRemoval();
		}
	}

	/**
	 * handleEvent
	 * 
	 * @param par
	 * @return true if event handled, false otherwise.
	 */
	public boolean handleEvent(
			final MediaPlayerWrapper par) {
	    
	    // The base roster handles no media events; subclasses can override this.
	    return false;
	}

	/**
	 * Call fireRemoveRequested method of listeners
	 * 
	 * @param id
	 */
	@SuppressWarnings("hiding")
	public void fireRemoveRequested(final int id) {

		// Listeners are called while the lock is held, so a listener that adds or removes
		// listeners on another thread would block until the loop finishes.
		synchronized (listeners) {

			for (int i = 0; i < listeners.size(); ++i) {

				((RosterListener) listeners.get(i)).fireRemoveRequested(id);
			}
		}
	}

	/**
	 * Call fireMuteToggled method of listeners
	 * 
	 * @param id
	 */
	@SuppressWarnings("hiding")
	public void fireMuteToggled(final int id) {

		synchronized (listeners) {

			for (int i = 0; i < listeners.size(); ++i) {

				((RosterListener) listeners.get(i)).fireMuteToggled(id);
			}
		}
	}

	/**
	 * Call fireLevelChanged method of listeners
	 * 
	 * @param id
	 * @param level
	 */
	@SuppressWarnings("hiding")
	public void fireLevelChanged(final int id, final int level) {

		synchronized (listeners) {

			for (int i = 0; i < listeners.size(); ++i) {

				((RosterListener) listeners.get(i)).fireLevelChanged(id,
						level);
			}
		}
	}
	
	/**
	 * Call fireCommentChanged method of listeners
	 * 
	 * @param id
	 * @param comment
	 */
	@SuppressWarnings("hiding")
	public void fireCommentChanged(final int id, final String comment) {

		synchronized (listeners) {

			for (int i = 0; i < listeners.size(); ++i) {

				((RosterListener) listeners.get(i)).
						fireCommentChanged(id, comment);
			}
		}
	}
	
	/**
	 * Call fireLocalVideoMoved method of listeners
	 * 
	 * @param id
	 * @param mode
	 */
	@SuppressWarnings("hiding")
	public void fireLocalVideoMoved(final int id, final boolean mode) {

		synchronized (listeners) {

			for (int i = 0; i < listeners.size(); ++i) {

				((RosterListener) listeners.get(i)).
						fireLocalVideoMoved(id, mode);
			}
		}
	}
}
