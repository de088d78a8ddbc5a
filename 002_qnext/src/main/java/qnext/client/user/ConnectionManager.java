package qnext.client.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.QNextServer;

/**
 * Holds the user-account sessions for a server. Index 0 is created by the constructor, so the list
 * is never empty at construction.
 */
public class ConnectionManager
{
	private List sessions = Collections.synchronizedList(new ArrayList());

	private int selectedIndex = 0;
	private int activeIndex = 0;
	private int currentSessionId = 0;
	private QNextServer server = null;

	/**
	 *  Class constructor.
	 *
	 *  @param  which  The server associated with the client.
	 */
	public ConnectionManager(QNextServer which)
	{
		server = which;
		UserAccount node = new UserAccount(this);
		sessions.add(node);
	}

	/**
	 *  Gets the server associated with the client.
	 *
	 *  @return    The server associated with the client.
	 */
	public QNextServer getServer()
	{
		return server;
	}

	/**
	 *  Determines whether multiple sessions are active.
	 *
	 *  @return    True if multiple sessions are active, false otherwise.
	 */
	public boolean hasMultipleSessions()
	{
		return (getSessionCount() > 1);
	}

	/**
	 *  Determines whether a session is currently selected.
	 *
	 *  @return    True if a session is selected, false otherwise.
	 */
	public boolean hasSelection()
	{
		// Index 0 counts as no selection, so the session built by the constructor is never
		// reported as selected.
		return (selectedIndex > 0);
	}

	/**
	 *  Gets the index of the active session.
	 *
	 *  @return    The index of the active session.
	 */
	public int getActiveIndex()
	{
		return activeIndex;
	}

	/**
	 *  Sets the index of the active session.
	 *
	 *  @param	active    The active index of the session.
	 */
	public void setActiveIndex(int active)
	{
		activeIndex = active;
	}

	/**
	 *  Gets the uid of the default account: the active value read from the configuration is an
	 *  account uid, the one set at logon is a session index.
	 *
	 *  @return    The default account's uid, or 0 if there is none.
	 */
	public int getDefaultUid()
	{
		if (activeIndex == 0) return 0;
		if (findSessionById(activeIndex) != null) return activeIndex;
		if (activeIndex > 0 && activeIndex < getSessionCount()) return getSession(activeIndex).getUid();
		return 0;
	}

	/**
	 *  Adds a user client to the manager.
	 *
	 *  @param	node  The client to add.
	 *  @return       The handle of the session.
	 */
	public int addSession(UserAccount node)
	{
		sessions.add(node);
		// The handle is the list index; removing an earlier session shifts later handles.
		return sessions.size() - 1;
	}

	/**
	 *  Removes a user client from the manager (if registered with manager).
	 *
	 *  @param	client  The client to remove.
	 *  @return         True of succeeded, false otherwise.
	 */
	public boolean removeSession(UserAccount client)
	{
		synchronized (sessions)
		{
			int index = sessions.indexOf(client);
			if (index < 0) return false;
			sessions.remove(index);
			if (index < selectedIndex) selectedIndex--;
			else if (index == selectedIndex) selectedIndex = 0;
			return true;
		}
	}

	/**
	 *  Gets the number of clients attached to this service. 
	 *
	 *  @return    The number of clients attached to this service. 
	 */
	public int getSessionCount()
	{
		return sessions.size();
	}

	public void refreshSessions()
	{
		// Locks the list for the whole loop so size checks and get calls stay consistent with
		// concurrent changes.
		synchronized (sessions)
		{
			for (int i = 0; i < sessions.size(); i++)
			{
				getSession(i).initBounds();
			}
		}
	}
	
	/**
	 *  Finds a user account by guid.
	 *
	 *  @param  id  The guid to lookup.
	 *  @return     The user account represented by the guid.
	 */
	public UserAccount findSessionById(int id)
	{
		synchronized (sessions)
		{
			for (int i = 0; i < sessions.size(); i++)
			{
				if (getSession(i).getUid() == id)
				{
					return getSession(i);
				}
			}
		}
		return null;
	}

	/**
	 *  Gets the i-th user client, if any.
	 *
	 *	@param	i  The i-th index to lookup.
	 *  @return    User client, if any.
	 */
	public UserAccount getSession(int i)
	{
		return (UserAccount)sessions.get(i);
	}

	/**
	 *  Gets the selected user client.
	 *
	 *  @return    User client, if any.
	 */
	public UserAccount getSelectedSession()
	{
		// No bounds check: relies on removeSession keeping selectedIndex within the list.
		return (UserAccount)sessions.get(selectedIndex);
	}

	/**
	 *  Gets the current user client's session Id.
	 *
	 *  @return  The user client's session Id.
	 */
	public int getCurrentSessionId()
	{
		return currentSessionId;
	}

	/**
	 *  Gets the index of a session.
	 *
	 *  @param  browser  The session to lookup.
	 *  @return          The index of a session.
	 */
	public int indexOfSession(UserAccount browser)
	{
		return sessions.indexOf(browser);
	}

	/**
	 *  Selects the session at an index.
	 *
	 *  @param  index  The index to use.
	 *  @return        True of succeeded, false otherwise.
	 */
	public boolean selectSession(int index)
	{
		if (index >= 0 && index < sessions.size())
		{
			selectedIndex = index;
			// The uid is cached at selection time and is not updated if the session's uid changes
			// later.
			currentSessionId = ((UserAccount)sessions.get(selectedIndex)).getUid();
			getSelectedSession().registerEventHandler();
            return true;
		}
		return false;
	}
}
