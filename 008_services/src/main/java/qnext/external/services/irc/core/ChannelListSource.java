/*
 * Carries a server's LIST replies to its listeners: begin, add and end each walk the listeners and
 * call the matching ChanListListener method. A runtime failure in one listener is reported and the
 * others still get the call. The listing flag ties the three calls together, so add opens a list
 * by itself when no begin came first, and end closes it.
 */
package qnext.external.services.irc.core;

/**
 * The channel list of a server, as LIST gives it.
 */
public class ChannelListSource extends IrcSource {
	private boolean listing;

	ChannelListSource(IrcConnection connection) {
		super(connection);
	}

	@Override
	public String getName() {
		return connection.getHost();
	}

	@Override
	public String getSourceName() {
		return "ChanList";
	}

	/**
	 * Whether a list is coming in (between its start and its end).
	 */
	boolean isListing() {
		return listing;
	}

	void begin() {
		listing = true;
		for (SourceListener l : getListeners()) {
			if (l instanceof ChanListListener) {
				try {
					((ChanListListener) l).channelBegin(this);
				}
				catch (RuntimeException e) {
					IrcCommands.report(e);
				}
			}
		}
	}

	void add(ChannelEntry entry) {
		// An entry that arrives without an earlier begin sends channelBegin first, so listeners of
		// this source see a begin before any entry.
		if (!listing) {
			begin();
		}
		for (SourceListener l : getListeners()) {
			if (l instanceof ChanListListener) {
				try {
					((ChanListListener) l).channelAdded(entry, this);
				}
				catch (RuntimeException e) {
					IrcCommands.report(e);
				}
			}
		}
	}

	void end() {
		listing = false;
		for (SourceListener l : getListeners()) {
			if (l instanceof ChanListListener) {
				try {
					((ChanListListener) l).channelEnd(this);
				}
				catch (RuntimeException e) {
					IrcCommands.report(e);
				}
			}
		}
	}
}
