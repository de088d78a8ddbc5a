/*
 * Holds LocalDisplayName entries in a synchronized list. It can round-trip them as a serialized
 * byte array: getProxyObject writes the array with Toolbox.objectToBytes, and add(Object) reads
 * one back with HandlerFactory.deserialize. Lookups match on protocol, account name and user name
 * together.
 */
package qnext.peernode.message.external;

import com.zalrelix.utility.Toolbox;
import qnext.peernode.message.handler.HandlerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class encapsulates the display name entries.
 */
public class LocalDisplayList {
	/**
	 * Synchronized so single calls are atomic; find also locks it to keep its loop consistent.
	 */
	private List entries = Collections.synchronizedList(new ArrayList());
	
	public LocalDisplayList() {
	}
	
	public Object getProxyObject() {
		return Toolbox.objectToBytes(entries.toArray());
	}
	
	private String describe(LocalDisplayName ldn) {
		return "Account: " + ldn.acctName +
			", User: " + ldn.userName +
			", Display: " + ldn.displayName +
			", Group: " + ldn.displayGroup;
	}
		
	public void add(Object proxy) {
		Object[] lldn = null;
		// Anything other than a byte array is ignored, and elements that are not LocalDisplayName
		// are dropped. Existing entries are not checked, so loading the same bytes twice
		// duplicates them.
		if (proxy instanceof byte[]) {
			lldn = (Object[])HandlerFactory.deserialize((byte[])proxy);
		}
		
		if (lldn != null) {
			for (int ii = 0; ii < lldn.length; ii++) {
				if (lldn[ii] instanceof LocalDisplayName) {
					entries.add(lldn[ii]);
				}
			}
		}
	}
	
	protected void clear() {
		entries.clear();
	}
	
	protected LocalDisplayName find(int protocol, String accountName, String screenName) {
		// Holding the list lock keeps size() and get() in step while the loop runs.
		synchronized(entries) {
			for (int ii = 0; ii < size(); ii++) {
				LocalDisplayName ldn = get(ii);
				if (ldn.protocol == protocol) {
					if (ldn.acctName.equals(accountName)) {
						if (ldn.userName.equals(screenName)) {
							return ldn;
						}
					}
				}
			}
			
			return null;
		}
	}
	
	protected LocalDisplayName add(int protocol, String accountName, String screenName) {
		LocalDisplayName ldn = find(protocol, accountName, screenName);
		if (ldn == null) {
			// A new entry starts with an empty display name and group.
			ldn = new LocalDisplayName(protocol, accountName, screenName, "", "");
			entries.add(ldn);
		}
		return ldn;
	}
	
	// Remove entry from the list.
	protected void remove(LocalDisplayName ldn) {
		entries.remove(ldn);
	}
	
	// Remove entry from the list.
	protected void remove(int index) {
		entries.remove(index);
	}
	
	/**
	 * An out-of-range index prints a stack trace and returns null instead of throwing.
	 */
	protected LocalDisplayName get(int index) { 
		try {
			return (LocalDisplayName)entries.get(index); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	protected int size() { return entries.size(); }
	
	protected Object[] toArray() { return entries.toArray(); }
}
