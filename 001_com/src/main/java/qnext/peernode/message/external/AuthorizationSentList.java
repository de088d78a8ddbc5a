package qnext.peernode.message.external;

import com.zalrelix.utility.Toolbox;
import qnext.peernode.message.handler.HandlerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List of authorization requests sent by a client.
 */
public class AuthorizationSentList {
	/**
	 * Internal list
	 */
	private List sentList = Collections.synchronizedList(new ArrayList());

	/**
	 * Reference to the instance that owns this list
	 */
	private ExternalClient client;

	/**
	 * Serialize the list for storage
	 * 
	 * @return The serialized list
	 */
	public Object serialize() {
		// The list is stored as an array snapshot, and load expects that same Object[] shape back.
		return Toolbox.objectToBytes(sentList.toArray());
	}

	/**
	 * Load the list from storage
	 * 
	 * @param data
	 *            The serialized list to load from
	 */
	public void load(byte data[]) {
		// Null data gives an empty load. Entries are added to what is already there, and anything
		// other than an exact AuthorizationSent is dropped, subclasses included.
		Object members[] = (Object[]) HandlerFactory
				.deserialize(data);
		if (members != null)
			for (int loop = 0; loop < members.length; loop++) {
				// A null element in the array would throw here.
				if (members[loop].getClass() == AuthorizationSent.class) {
					AuthorizationSent member = (AuthorizationSent) members[loop];
					sentList.add(member);
				}
			}
	}

	/**
	 * Assign the owning client
	 */
	protected void setClient(ExternalClient client) {
		this.client = client;
	}

	/**
	 * Clear the list
	 */
	protected void clear() {
		sentList.clear();
	}

	/**
	 * Find an active AuthorizationSent by user
	 */
	protected AuthorizationSent findByUser(String user) {
		// The lock is held across the whole scan, so size and get stay consistent against other
		// synchronized-list operations.
		synchronized (sentList) {
			for (int loop = 0; loop < size(); loop++) {
				AuthorizationSent otherSent = get(loop);
				if (otherSent.getUser().equals(user) && otherSent.isActive())
					return otherSent;
			}

			return null;
		}
	}

	/**
	 * Get the index of an instance in the list
	 * 
	 * @param sent
	 *            The instance to lookup
	 * @return The index
	 */
	protected int indexOf(AuthorizationSent sent) {
		return sentList.indexOf(sent);
	}

	/**
	 * Add a sent question
	 */
	protected boolean add(AuthorizationSent sent) {
		if (sent == null)
			return false;
		// At most one active request per user is kept. Inactive entries for that user do not block
		// a new one.
		if (findByUser(sent.getUser()) != null)
			return false;
		// The newest entries go first. Only add marks the instance data dirty. Remove, removeAt,
		// clear and load do not.
		sentList.add(0, sent);
		if (client != null)
			client.getManager()
					.getPeerMenu()
					.markInstanceDataDirty();
		return true;
	}

	/**
	 * Remove a select instance from our list
	 * 
	 * @param sent
	 *            The instance to remove
	 */
	protected void remove(AuthorizationSent sent) {
		sentList.remove(sent);
	}

	/**
	 * Remove the instance at an index from our list
	 * 
	 * @param idx
	 *            The index to remove
	 */
	protected void removeAt(int idx) {
		sentList.remove(idx);
	}

	/**
	 * Get the AuthorizationSent instance at an index
	 * 
	 * @param idx
	 *            The index to retrieve
	 * @return The instance
	 */
	protected AuthorizationSent get(int idx) {
		// An out-of-range index returns null instead of throwing.
		try {
			return (AuthorizationSent) sentList.get(idx);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the size of our list
	 * 
	 * @return The size
	 */
	protected int size() {
		return sentList.size();
	}

	/**
	 * Convert the list to an array of objects
	 * 
	 * @return The objects that we have
	 */
	protected Object[] toArray() {
		return sentList.toArray();
	}
}
