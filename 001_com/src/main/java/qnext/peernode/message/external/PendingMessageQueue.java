package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Holds pending messages for one client and flashes the client's protocol icon while any are
 * waiting.
 */
public class PendingMessageQueue
{
	/**
	 * List containing the pending messages.
	 */
	private List messages;
	
	/**
	 * Store the client the messages are associated with.
	 */
	private ExternalClient client;
	
	/**
	 * True if the queue has been stopped, false if not.
	 */
	private boolean stopped;
	
	/**
	 * Store in icon to flash.
	 */
	private ImageIcon flashIcon;
	
	/**
	 * True if the icon is currently shown, false if not.
	 */
	private boolean iconShown;
	
    /**
     * Define the flash interval in ms.
     */
    private final static int FLASH_INTERVAL_MS = 750;

	/**
	 * Build a new message queue.
	 */
	public PendingMessageQueue(ExternalClient client)
	{
		// Synchronized list, as the flash thread reads its size while other threads add and
		// remove.
		messages = Collections.synchronizedList(new ArrayList());
		this.client = client;
		stopped = false;
		flashIcon = null;
		iconShown = false;
	}
	
	/**
	 * Return the currently active messages in a list
	 *
	 * @return A list containing the messages.
	 */
	public Object getActiveMessages()
	{
		// Entries with a null payload are left out of the result.
		ArrayList list = new ArrayList();
		
		for(int i=0 ; i < messages.size(); i++)
		{
			Object payload = ((ExternalEntry)messages.get(i)).getPayload();
			if(payload != null)
				list.add(payload);
		}
		return list.toArray();
	}
	
	/**
	 * Build an external entry object from the payload provided.
	 *
	 * @param payload The payload used to build the object from.
	 */
	private ExternalEntry toPendingMessage(Object payload)
	{
		// Every payload is read as an authorization message; a null result is dropped by
		// addMessages.
		return AuthorizeMessage.fromPayload(client,payload);
	}
	
	/**
	 * Add the messages provided to this messaged store.
	 *
	 * @param s The array containing the payloads to add.
	 */
	public void addMessages(Object[] s)
	{
		if(s != null)
		{
			for(int i=0 ; i < s.length ; i++)
			{
				ExternalEntry msg = toPendingMessage(s[i]);
				if(msg != null)
					add(msg);
			}
		}
	}
	
	/**
	 * Return how many messages are in the queue.
	 *
	 * @return The message count.
	 */
	protected int size()
	{
		return messages.size();
	}
	
	/**
	 * Add a new message to the queue.
	 *
	 * @param entry The message to add.
	 */
	protected void add(ExternalEntry entry)
	{
		synchronized(messages)
		{
		    messages.add(entry);
		
		    // A flash thread starts only when the queue goes from empty to one entry; the running
		    // thread ends once the queue is empty, and the next add starts a new one.
		    if(size() == 1 && !stopped)
                new IconFlashThread().start();
		}
	}
	
	/**
	 * Return an entry at the index specified.
	 *
	 * @param i The index of the object.
	 * @return The pending message.
	 */
	protected ExternalEntry get(int i)
	{
		// An index out of range gives null instead of an exception.
		try
		{
			return (ExternalEntry) messages.get(i);
		}
		catch(Exception e)
		{
		}
		
		return null;
	}
	
	/**
	 * Remove the message specified.
	 *
	 * @param entry The specifed message.
	 */
	protected void remove(ExternalEntry entry)
	{
		messages.remove(entry);
	}
	
	/**
	 * Clear all the messages in the queue.
	 */
	protected void clear()
	{
		messages.clear();
	}
	
	/**
	 * Remove all the messages that exactly match the class provided.
	 *
	 * @param c The class to remove messages from.
	 */
	protected void removeByClass(Class c)
	{
	    synchronized(messages)
	    {
		    // Works on a copy so entries can be removed during the loop; the class must match
		    // exactly, so subclasses stay.
		    Object[] o = messages.toArray();
		    for(int i = 0;i < o.length;i++)
		    {
		    	if(o[i].getClass().equals(c))
		    		remove((ExternalEntry)o[i]);
		    }
		}
	}
	
	/**
	 * Stop the message queue if it is running.
	 */
	protected void stop()
	{
		// Once stopped, the flash loop ends and add never starts a new thread; nothing here clears
		// this flag.
		stopped = true;
	}
	
	/**
	 * This thread flashes the icon for the sever while messages are pending.
	 */
	private class IconFlashThread extends Thread
	{
		/**
		 * Build a thread for the appropriate server.
		 */
		public IconFlashThread()
		{
			super(client.getManager().getThreadGroup(),"Protocol Server Icon Flash");
		}
		
		/**
		 * Run the thread until the queue size is zero.
		 *
		 * @see java.lang.Runnable#run()
		 */
		public synchronized void run()
		{
			InstanceToolIcon icon;
			
			if(flashIcon == null)
				flashIcon = Skin.findImage("Protocol.Authorization.Message");
			
			icon = client.getManager().getIcon(client.getProtocol());
			
			// Stops when the queue empties or the queue is stopped; the check comes about every
			// 750 ms.
			while(size() > 0 && !stopped)
			{
				// flash the icon appropriately
				if(client.getConnectionState() == 0 || iconShown)
				{
					if(!iconShown)
						icon.setIcon(flashIcon);
					else
						icon.setIcon(client.getIcon());
					
					iconShown = !iconShown;
				}
				
				// wait before switching again
				try
				{
					// wait is used as a timed sleep; run holds the thread's own lock, which wait
					// releases.
					wait(FLASH_INTERVAL_MS);
				} catch(Exception e) { }
			}
			
			// Put back the client's normal icon if the loop ended with the flash icon showing.
			if(iconShown)
				icon.setIcon(client.getIcon());
		}
	}
}
