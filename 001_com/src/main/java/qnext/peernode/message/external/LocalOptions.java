package qnext.peernode.message.external;

import java.io.Serializable;

/**
 * Class LocalOptions is a serializable entry that stores the local options for
 * an external contact.
 */
public class LocalOptions implements Serializable {
	// Serializable state
	protected int protocol = 0;
	/**
	 * These fields form the lookup key used by LocalOptionList.find.
	 */
	protected String acctName = "";
	protected String userName = "";
	protected boolean log = true;
	protected boolean timeDisplay = false;
	
	public LocalOptions(int protocol, String accountName, String screenName, boolean log, boolean timeDisplay) {
		this.protocol = protocol;
		this.acctName = accountName;
		this.userName = screenName;
		this.log = log;
		this.timeDisplay = timeDisplay;
	}
}
