/*
 * Turns each callback that a connection's plugin receives into one short text line, so a test can
 * wait for an expected event. Every callback formats its arguments and passes them to add(). add()
 * stores the line both in a blocking queue, which await() consumes, and in a full history, which
 * is only used for the failure message. sourceAdded() registers the recorder on each new source,
 * so that source's channel, status, query and channel-list events arrive here as well.
 */
package qnext.external.services.irc.core;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import qnext.external.services.irc.core.plugin.IrcPlugin;

/**
 * A plugin of the tests that listens to every source it is told of and writes down, as short
 * lines, what its connection does.
 */
class Recorder extends IrcPlugin implements ChannelListener, StatusListener, QueryListener, ChanListListener {
	/**
	 * await() takes events out of this queue for good. Two awaits for the same text therefore need
	 * that event to occur twice.
	 */
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * Keeps every event ever added, even those await() has consumed. add() guards it with its own
	 * monitor.
	 */
	private final List<String> seen = new ArrayList<String>();

	Recorder(IrcConnection connection) {
		super(connection);
	}

	/**
	 * Waits for an event that starts with the text, passing over the others; fails after ten
	 * seconds.
	 */
	String await(String start) throws InterruptedException {
		// One deadline covers all the polls, so passing over events that do not match never
		// extends the ten seconds. For example, an unmatched event after 3 s leaves about 7 s for
		// the next poll.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			String event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			// poll() returns null only when the remaining time runs out with no event.
			if (event == null) {
				break;
			}
			if (event.startsWith(start)) {
				return event;
			}
		}
		// fail() throws an AssertionError, so the return below is never reached.
		fail("no \"" + start + "\" among " + seen);
		return null;
	}

	/**
	 * The line goes into the history before the queue, so any event that await() can take is
	 * already listed if a later wait fails.
	 */
	private void add(String event) {
		synchronized (seen) {
			seen.add(event);
		}
		events.add(event);
	}

	@Override
	public void connectionEstablished(IrcConnection c) {
		add("established " + c.getNick());
	}

	@Override
	public void connectionLost(IrcConnection c) {
		add("lost");
	}

	@Override
	public void sourceAdded(IrcSource source, Boolean visible) {
		// This registration is what makes the channel, status, query and list methods below get
		// called for this source.
		source.addListener(this);
		add("opened " + source.getSourceName() + ' ' + source.getName());
	}

	@Override
	public void sourceRemoved(IrcSource source) {
		source.removeListener(this);
		add("closed " + source.getSourceName() + ' ' + source.getName());
	}

	public void messageReceived(String nick, String text, IrcSource source) {
		add("message " + source.getName() + ' ' + nick + ' ' + text);
	}

	public void noticeReceived(String nick, String text, IrcSource source) {
		add("notice " + nick + ' ' + text);
	}

	public void action(String nick, String text, IrcSource source) {
		add("action " + source.getName() + ' ' + nick + ' ' + text);
	}

	public void reportReceived(String text, IrcSource source) {
		add("report " + text);
	}

	/**
	 * Clearing a source is deliberately not recorded.
	 */
	public void clear(IrcSource source) {
	}

	public void nickJoin(String nick, String hostmask, ChannelInfo channel) {
		add("join " + channel.getName() + ' ' + nick);
	}

	public void nickPart(String nick, String message, ChannelInfo channel) {
		add("part " + channel.getName() + ' ' + nick);
	}

	public void nickQuit(String nick, String message, ChannelInfo channel) {
		add("quit " + channel.getName() + ' ' + nick);
	}

	public void nickKick(String nick, String by, String reason, ChannelInfo channel) {
		add("kick " + channel.getName() + ' ' + nick + " by " + by);
	}

	public void nickChanged(String oldNick, String newNick, ChannelInfo channel) {
		add("nick " + channel.getName() + ' ' + oldNick + ' ' + newNick);
	}

	public void nickWhoisUpdated(String nick, String info, ChannelInfo channel) {
	}

	public void nickInvited(String nick, String by, ChannelInfo channel) {
	}

	public void nickSet(String[] nicks, String[] prefixes, ChannelInfo channel) {
		StringBuilder list = new StringBuilder("names " + channel.getName());
		for (int i = 0; i < nicks.length; i++) {
			list.append(' ').append(prefixes[i]).append(nicks[i]);
		}
		add(list.toString());
	}

	public void topicChanged(String topic, String by, ChannelInfo channel) {
		add("topic " + channel.getName() + ' ' + topic);
	}

	public void modeApply(String mode, String by, ChannelInfo channel) {
		add("mode " + channel.getName() + ' ' + mode + " by " + by);
	}

	public void nickModeApply(String target, String mode, String by, ChannelInfo channel) {
		add("nickmode " + channel.getName() + ' ' + mode + ' ' + target + " by " + by);
	}

	/**
	 * This and the other nickChanged overloads differ by their last parameter. A status source
	 * yields "own nick", a query yields "query renamed", and a channel yields "nick".
	 */
	public void nickChanged(String newNick, StatusSource status) {
		add("own nick " + newNick);
	}

	public void modeChanged(String mode, StatusSource status) {
		add("own mode " + mode);
	}

	public void invited(String nick, String channel, StatusSource status) {
		add("invited " + channel + " by " + nick);
	}

	public void nickChanged(String oldNick, QuerySource query) {
		add("query renamed " + oldNick + ' ' + query.getName());
	}

	public void whoisChanged(String whois, QuerySource query) {
		add("whois " + query.getName() + ' ' + whois);
	}

	public void channelBegin(ChannelListSource list) {
		add("list begin");
	}

	public void channelAdded(ChannelEntry channel, ChannelListSource list) {
		add("list " + channel.name + ' ' + channel.count);
	}

	public void channelEnd(ChannelListSource list) {
		add("list end");
	}
}
