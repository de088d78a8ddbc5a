/*
 * Keeps server configs in the order added; both methods lock the list, and toArray returns a
 * snapshot that later adds do not change.
 */
package qnext.external.services.irc.core.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers of the multi-server list, in order.
 */
public class IrcServerConfigList {
	private final List<IrcServerConfig> configs = new ArrayList<IrcServerConfig>();

	public IrcServerConfigList() {
	}

	public synchronized void add(IrcServerConfig config) {
		configs.add(config);
	}

	public synchronized IrcServerConfig[] toArray() {
		return configs.toArray(new IrcServerConfig[configs.size()]);
	}
}
