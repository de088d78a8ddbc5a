package qnext.client.pending;

import java.util.ArrayList;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;

/** 
  * This is the class that manages the pending events 

  */
public final class PendingManager
{
	// Delay before the pending events are triggered
	protected static final int TRIGGER_DELAY_MS = 4000;

	// Number of days to keep pending events
	protected static final int MAX_AGE_DAYS = 7;

	// The maximum number of milliseconds to persist pending events
	protected static final int MAX_AGE_MILLIS = MAX_AGE_DAYS * 1440 * 60000;

	/**
	 * Guarded by this object's lock; getProxyObject reads it without the lock.
	 */
	protected ArrayList events = new ArrayList();

	private QNextServer server = null;
	private boolean dirty = false;

	// One trigger at a time, so the events one trigger sent are removed before the next looks
	private final Object triggerLock = new Object();

	public void setServer(QNextServer s)
	{
		// Save a reference to the server
		server = s;
		// Starting clean means only changes after setup trigger a save.
		dirty = false;

		// Start the event saving thread
		(new MaintenanceThread()).start();
	}

	/** 
	 * Return a proxy object for the store function 
	 */
	public Object getProxyObject()
	{ 
		return events.toArray();
	} 

	/** 
	 * Adds an array of pending events 
	 */
	public synchronized void add(Object[] pi)
	{
		if (pi != null)
		{
			for (int loop = 0; loop < pi.length; loop++)
				events.add(pi[loop]);
		} 
	} 

	/**
	 * Return the array of pending events for the given uid
	 */
	protected synchronized PendingEvent[] getEventsFor(int uid)
	{
		long now = System.currentTimeMillis();

		try
		{
			// Remove any pending events that are too old 
			for (int i=events.size()-1; i>=0; i--)
			{
				PendingEvent pe = (PendingEvent) events.get(i);
				if (now - pe.getTime() > MAX_AGE_MILLIS)
					remove(pe);
			}

			// Counts first so the result array is sized exactly; both passes run under the same
			// lock, so the count cannot change between them.
			int size = 0;

			// Iterate over the currently pending events
			for (int i=0; i<events.size(); i++)
			{
				PendingEvent pe = (PendingEvent) events.get(i);
				if (pe.getUID() == uid)
					size++;
			} 

			// Allocate a new array for the given uid
			PendingEvent[] pevents = new PendingEvent[size];

			// Iterate over the collected events and find the matching events
			int index = 0;
			for (int i=0; i<events.size(); i++)
			{
				PendingEvent pe = (PendingEvent) events.get(i);
				if (pe.getUID() == uid)
					pevents[index++] = pe;
			} 

			return pevents;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 

		// If all else fails, return an empty array of pending events

		return new PendingEvent[0];
	} 

	/**
	 * Send any pending events to the target
	 */ 
	public void process(int uid)
	{
		// Defer the event processing
		(new EventTrigger(uid)).start();
	}

	// This class handles the deferred event trigger.
	private class EventTrigger extends Thread
	{
		private int uid = 0;

		public EventTrigger(int uid)
		{
			super("Pending Events Trigger: " + uid);
			this.uid = uid;

			// Daemon so a pending trigger does not keep the JVM alive.
			setDaemon(true);
		} 

		public synchronized void run()
		{
			try
			{
				// Wait 4 seconds before triggering the events
				wait(TRIGGER_DELAY_MS);
			} 
			catch (InterruptedException e) { }

			// Runs even if the wait was interrupted, so the events may fire before the full 4
			// seconds.
			synchronized (triggerLock)
			{
				triggerEvents(uid);
			}
		}
	}

	// Send any pending events to the target from local cache
	private void triggerEvents(int uid)
	{
		PendingEvent[] pevents = getEventsFor(uid);

		if (pevents.length > 0)
			System.out.println(pevents.length + " events found for : " + uid);

		// Process the events found
		for (int i=0; i<pevents.length; i++)
		{
			try
			{
				// Get the clienttreenode associated with the uid
				ClientTreeNode ctn = server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(uid);

				// A uid missing from the client tree is treated as permanently undeliverable and
				// its event dropped.
				if (ctn == null)
				{
					// The target node isnt found in clienttree, assume an event can never be sent to it
					remove(pevents[i]);

					System.out.println("Pending node not found");
				} 
				else if (ctn.isOnline() == false)
				{
					// User is not online right now, there is no need to send the event
					//  (Keep it persisted)
					System.out.println("Pending user not online");
				} 
				else
				{
					// Get a reference to the owner's menu node
					PeerNodeMenu menu = server.findMenuByName(pevents[i].getOwner());

					// See if the owner's menu node exists
					if (menu != null)
					{
						long age = System.currentTimeMillis() - pevents[i].getTime();

						System.out.println("Sending event to " + uid + " at " + menu.getName());
						System.out.println("Age of event is "+age+" ms");

						// Let the peernodemenu take care of sending the event
						if (menu.processPendingEvent(pevents[i], age))
							remove(pevents[i]);
					}
					else
					{
						System.out.println("No event owner found for menu node");
						// Event owner not found 
						//  Permanently remove event 
						remove(pevents[i]);
					}
				}
			}
			catch (Exception e)
			{
				// One failing event is logged and does not stop the rest of the loop.
				e.printStackTrace();
			}
		} 
	} 

	/** 
	 * Removes a single pending event 
	 */
	public synchronized void remove(PendingEvent pe)
	{
		events.remove(pe);
		dirty = true;
	} 

	/**
	 * Removes pending events for the given uid
	 */
	public synchronized void remove(int uid)
	{
		// getEventsFor also purges expired events as a side effect.
		PendingEvent[] pevents = getEventsFor(uid);

		// Remove the events associated with this target
		for (int i=0; i<pevents.length; i++)
		{
			try
			{
				remove(pevents[i]);
			}
			catch (Exception e) { }
		} 
	} 

	/** 
	 * Adds the specified object to the pending events structure 
	 */
	public synchronized void add(String owner, int uid, Object data)
	{
		events.add(new PendingEvent(owner, uid, data));

		// Flag the pendingmanager as being dirty
		dirty = true;
	} 

	// Saves the events
	private synchronized void saveEvents()
	{
		// Save the data file
		server.getSkinAccess().saveDataFile();

		// Remove the dirty flag
		dirty = false;
	}

	// Maintenance thread
	private class MaintenanceThread extends Thread
	{
		public MaintenanceThread()
		{
			// Reads server.utilityThreads, so this is only safe after server has been assigned, as
			// setServer does.
			super(server.utilityThreads, "Pending Events Manager");

			setDaemon(true);
		}

		public synchronized void run()
		{
			while (true)
			{
				try
				{
					// Wakes every 2 minutes, so at most about two minutes of changes are unsaved;
					// dirty is read without the lock.
					wait(2 * 60 * 1000);
				}
				catch (InterruptedException e)
				{
				}

				// Save any modified events to disk
				if (dirty)
					saveEvents();
			}
		}
	} 
}
