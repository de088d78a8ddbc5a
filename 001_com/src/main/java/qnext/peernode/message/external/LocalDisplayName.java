package qnext.peernode.message.external;

import java.io.Serializable;

/**
 * Serializable record identified by protocol, account name and screen name, carrying a display
 * name and display group; LocalDisplayList finds entries by the first three fields.
 */
public class LocalDisplayName implements Serializable {
	// Serializable state
	protected int protocol = 0;
	protected String acctName = "";
	protected String userName = "";
	protected String displayName = "";
	protected String displayGroup = "";
	
	public LocalDisplayName(int protocol, String accountName, String screenName, String displayName, String displayGroup) {
		this.protocol = protocol;
		this.acctName = accountName;
		this.userName = screenName;
		this.displayName = displayName;
		this.displayGroup = displayGroup;
	}
}
