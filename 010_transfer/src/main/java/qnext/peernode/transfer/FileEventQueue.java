/*
 * Tracks a transfer session's FileEvents, newest first, in a synchronized list whose compound
 * steps lock the list itself. Removal can be two-step: removeEvent with fully false marks the
 * event not ready and takes back its counts, and removeFinished later drops it from the list.
 * findEvent looks events up by lower-cased name in the sorted copy; findEventByPeer scans a
 * snapshot in queue order.
 */
package qnext.peernode.transfer;

import com.zalrelix.utility.Toolbox;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import qnext.services.peernode.PeerNodeWrapper;

/**
 * Queue of FileEvent objects, newest first. Every add or remove also adjusts the session's counts,
 * and sortedEvents is a lazily rebuilt sorted copy used only by findEvent.
 */
public class FileEventQueue 
{
	private List events = Collections.synchronizedList(new LinkedList());
	private FileEvent[] sortedEvents = null;
	private TransferSession manager;

	public FileEventQueue(TransferSession m)
	{
		manager = m;
	}
	
	public int size()
	{
		return events.size();
	}
	
	public Object getEvent(int i)
	{
		try {
			// Any failure, such as an index gone after a concurrent removal, gives null instead of
			// an exception.
			return events.get(i);
		} catch (Throwable e) { return null; }
	}
	
	public int indexOf(Object object)
	{
		return events.indexOf(object);
	}
	
	/**
	 * Throws ClassCastException when the object is not a FileEvent. A duplicate, as judged by
	 * contains, is ignored and leaves the counts unchanged.
	 */
	public void addEvent(Object object)
	{
		if (!events.contains(object)) 
		{
			FileEvent e = ((FileEvent) object);
			
			synchronized (events)
			{
				events.add(0, object);
				// Any change to the list drops the sorted copy so that findEvent re-sorts.
				sortedEvents = null;
			}
				
			boolean failed = false;
			boolean completed = false;
			boolean pending = false;
		
			synchronized(e) 
			{
				// Exactly one of failed, pending or completed is counted, and it must follow the
				// same rule removeEvent uses to take the count back.
				if (false == e.isActive()) failed = true; 
				else
				if (e.isProcessing()) pending = true;
				else completed = true;
				
				((FileEvent) object).setReady(true);
			}
			
			// Arguments are the change to the total, then to failed, completed and pending: an
			// inactive event adds (1, 1, 0, 0) whatever its processing state.
			manager.addStats(1, failed?1:0, completed?1:0, pending?1:0);
		}	
	}
	
	/**
	 * Drops events that are no longer ready, meaning those taken out with removeEvent(..., false).
	 * Iterating backwards keeps the remaining indices valid while removing.
	 */
	public void removeFinished()
	{
		synchronized (events)
		{
			for (int i = events.size()-1; i >= 0; i--)
			{
				FileEvent s = (FileEvent)events.get(i);
				if (!s.isReady()) events.remove(i);
			}
		}
	}
	
	/**
	 * The counts are decremented even when the event was never added. With fully false the event
	 * stays listed but not ready until removeFinished.
	 */
	public boolean removeEvent(Object object, boolean fully)
	{

		FileEvent e = ((FileEvent)object);
		
		boolean failed = false;
		boolean completed = false;
		boolean pending = false;
		
		synchronized(e) 
		{
			e.setReady(false);
		
			if (false == e.isActive()) failed = true;
			else
			if (e.isProcessing()) pending = true;
			else completed = true;
		}

		// The state is read again here, so an event whose state changed since it was added has a
		// different count taken back than the one added.
		manager.addStats(-1, failed?-1:0, completed?-1:0, pending?-1:0);

		if (fully)
		{
			synchronized (events) 
			{
				sortedEvents = null;
				// Reports whether the event was listed; its counts were taken back either way.
				return events.remove(object);
			}
		}
		
		return true;
	}
	
	public boolean remove(Object object)
	{
		return removeEvent(object, true);		
	}
	
	public Object[] toArray()
	{
		return events.toArray();
	}
	
	/**
	 * Returns null for a null filename or an empty queue. Candidates must be active, ready, in the
	 * given direction, and match filename and destination path.
	 */
	public FileEvent findEvent(String filename, String destpath, boolean sender)
	{	
		synchronized(events)
		{
			if (sortedEvents == null) 
			{
				Object[] objects = toArray();
				sortedEvents = new FileEvent[objects.length];
				for (int i = 0; i < objects.length; i++) sortedEvents[i] = (FileEvent)objects[i];
			
				// Rebuilt only after an add or full removal clears it; removeFinished leaves it as
				// is, and the ready check below skips the events it took out.
				Arrays.sort(sortedEvents);
			}
			
			String fsaEventKey = null;
			if (null == filename) return null;
			else
			fsaEventKey = filename.toLowerCase();
			int start = 0;
			int end = sortedEvents.length-1;
			int m = (start+end)/ 2;
			int cm = -1;
			// Checked after m is computed because with end at -1 the loop would index out of
			// range.
			if (end < 0) return null;
			// binary search over the events sorted by their comparator key
			while (true)
			{
				String s = sortedEvents[m].getComparator();
				if ((cm = s.compareTo(fsaEventKey)) == 0)
				{		
					break;
				} else
				if (cm > 0)
				{
					end = m;
				} else
				{
					start = m;
				}
				
				int t = m;
				// With keys a,b,c,d,e: for e, m goes 2, 3, then stays at 3 with end 4, which is
				// checked and matches; for aa, end narrows to 1 and m to 0, and the final check of
				// b returns null.
				m = (start+end)/ 2;
				// When the midpoint stops moving, start and end are adjacent. Only end is left
				// unchecked, since start was already compared.
				if (t == m)
				{
					if (sortedEvents[end].getComparator().compareTo(fsaEventKey) == 0) {m = end; break;} else return null;
				}
			}
		
			while (m > 0 && sortedEvents[m-1].getComparator().equals(fsaEventKey)) m--;
		
			while ((m < sortedEvents.length) && sortedEvents[m].getComparator().equals(fsaEventKey))
			{
				 FileEvent fp = sortedEvents[m++];
				// A skipped event does not end the scan; only a different key or the array's end
				// does.
				if (!Toolbox.filenameEquals(filename,fp.getFilename()) || !fp.isActive() || fp.isSender() != sender || !fp.isReady()) continue;
				// A null destpath matches only events that also have no destination path.
				if (null == destpath && null == fp.getDestinationPath()) return fp;
				if (Toolbox.filenameEquals(destpath, fp.getDestinationPath())) return fp;
			}	
		}
		
		return null;
	}
	
	public FileEvent findEventByPeer(final PeerNodeWrapper peerId, String fileName, boolean sendEvent)
	{
		// A snapshot, so concurrent changes do not disturb the loop; the first match in queue
		// order, the newest, is returned.
		Object[] objects = toArray();
		boolean filenameEquals = false;
		for (int i = 0; i < objects.length; i++)
		{
			FileEvent event = (FileEvent)objects[i];
			if (false == event.isActive() || event.isSender() != sendEvent || !event.isReady()) continue;
			if (sendEvent)
			{
				filenameEquals = Toolbox.filenameEquals(fileName, event.getSendPath());
				// Send events are compared by send path only; the peer is not used.
				if (filenameEquals) return event; else continue;
			}
		
			// if it is a send event we match fileName and event.sendPath, else fileName and the destination filename for the peer
			filenameEquals = Toolbox.filenameEquals(fileName, manager.computeDestination(event, peerId));
			if (filenameEquals) return event;
		}
				
		return null;
	}
	
}
