/*
 * Keeps LocalOptions entries for external contacts in a synchronized list that can be exported
 * with getProxyObject and reloaded with add(Object) as a serialized byte array. Entries are
 * identified by protocol, account name and user name, and find walks the list under its lock to
 * match all three. The two typed add methods check with find first, so neither adds a second entry
 * for the same contact.
 */
package qnext.peernode.message.external;

import com.zalrelix.utility.Toolbox;
import qnext.peernode.message.handler.HandlerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is a list of local options for external contacts.
 */
public class LocalOptionList {
	private List entries = Collections.synchronizedList(new ArrayList());
	
	public LocalOptionList() {
	}
	
	public Object getProxyObject() {
		return Toolbox.objectToBytes(entries.toArray());
	}
	
	/**
	 * Non-byte-array input is ignored, only LocalOptions elements are kept, and no duplicate check
	 * is made here.
	 */
	public void add(Object proxy) {
		Object[] lo = null;
		if (proxy instanceof byte[]) {
			lo = (Object[])HandlerFactory.deserialize((byte[])proxy);
		}
		
		if (lo != null) {
			for (int ii = 0; ii < lo.length; ii++) {
				if (lo[ii] instanceof LocalOptions) {
					entries.add(lo[ii]);
				}
			}
		}
	}
	
	protected void clear() {
		entries.clear();
	}
	
	protected LocalOptions find(int protocol, String accountName, String userName) {
		synchronized(entries) {
			for (int ii = 0; ii < size(); ii++) {
				LocalOptions lo = get(ii);
				if (lo.protocol == protocol) {
					if (lo.acctName.equals(accountName)) {
						if (lo.userName.equals(userName)) {
							return lo;
						}
					}
				}
			}
			
			return null;
		}
	}
	
	protected LocalOptions add(int protocol, String accountName, String userName) {
		LocalOptions lo = find(protocol, accountName, userName);
		if (lo == null) {
			// New contacts start with log on and time display off.
			lo = new LocalOptions(protocol, accountName, userName, true, false);
			entries.add(lo);
		}
		return lo;
	}
	
	/**
	 * Returns false and keeps the existing entry when one with the same protocol, account and user
	 * is already present.
	 */
	protected boolean add(LocalOptions newLo) {
		LocalOptions lo = find(newLo.protocol, newLo.acctName, newLo.userName);
		if (lo == null) {
			entries.add(newLo);
			return true;
		} else {
			return false;
		}
	}
	
	// Remove entry from the list.
	protected void remove(LocalOptions lo) {
		entries.remove(lo);
	}
	
	// Remove entry from the list.
	protected void remove(int index) {
		entries.remove(index);
	}
	
	protected LocalOptions get(int index) { 
		// An out-of-range index returns null without any report.
		try {
			return (LocalOptions)entries.get(index); 
		} catch (Exception ex) {
		}
		
		return null;
	}
	
	protected int size() { return entries.size(); }
	
	protected Object[] toArray() { return entries.toArray(); }
}
