/*
 * Mirrors one channel's mode string and topic into flags, a key and a limit, and keeps vectors of
 * bans, invites and past topics. refresh caches the channel's mode string and topic, loadModes
 * parses that cached string into the fields, the setters change the fields locally, and applyModes
 * sends a /mode command for each mode whose wanted state differs from the cached string. Channel
 * and ban/invite list callbacks from the connection keep the vectors current. Invite list replies
 * also go through invitesLock, on which getInvites may wait up to a second for invitesListEnd.
 */
package qnext.external.services.irc.qnext;

import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.BansInvitesListListener;
import qnext.external.services.irc.core.ChannelInfo;
import qnext.external.services.irc.core.ChannelListener;
import qnext.external.services.irc.core.IrcSource;

/**
 * A class which contains properties for a channel.
 */
public class IrcChannelSettings extends ConfigListener implements ChannelListener, BansInvitesListListener {
	/**
	 * Read for modes and topic, written to for requests and mode changes, and returned by
	 * getConnection so inherited ConfigListener commands go to this channel.
	 */
	private ChannelInfo connection;
	/**
	 * Space-separated as returned by getModes: the first token holds the mode letters and later
	 * tokens their parameters in letter order, such as "+kl pw 10". It is assigned only in
	 * refresh, so comparisons use the last refreshed state.
	 */
	private String modes;
	private String channelName;
	private String topic;

	/**
	 * Filled from the mode letters by loadModes and sent by applyModes.
	 */
	private boolean topicLocked = false;
	private boolean noExternal = false;
	private boolean inviteOnly = false;
	private boolean moderated = false;
	private boolean keySet = false;
	private boolean limitSet = false;
	private boolean privateChannel = false;
	private boolean secret = false;
	/**
	 * Start empty so applyMode always has a parameter string to append.
	 */
	private String key = "";
	private String limit = "";
	
	// topics stores previously set topics
	private Vector bans, invites, topics;
	
	/**
	 * Separate from the object monitor, so getInvites can wait without holding this object's lock.
	 */
	private final Object invitesLock = new Object();
	private boolean invitesPending = true;

	/**
	 * Creates a settings object for the given channel.
	 */
	public IrcChannelSettings(ChannelInfo connection) {
		this.connection = connection;
		channelName = connection.getName();
		bans = new Vector();
		invites = new Vector();
		topics = new Vector();

		// Registers for channel events so the ban, invite and topic callbacks below reach this
		// object.
		connection.addListener(this);
		connection.addListener(this);
		refresh();
	}

	/** Refreshes modes. */
	public synchronized void refresh() {
		modes = connection.getModes();
		topic = connection.getTopic();

		// Empty topics are skipped and a known topic is not duplicated.
		if (topic.length() > 0 && ! topics.contains(topic)) topics.add(topic);
	}
	
	/**
	 * Not synchronized; the field is assigned only in the constructor.
	 */
	public IrcSource getConnection() {
		return connection;
	}
	
	public synchronized boolean isTopicLocked() {
		return topicLocked;
	}
	
	public synchronized void setTopicLocked(boolean topicLocked) {
		this.topicLocked = topicLocked;
	}

	public synchronized boolean isNoExternal() {
		return noExternal;
	}
	
	public synchronized void setNoExternal(boolean noExternal) {
		this.noExternal = noExternal;
	}
	
	public synchronized boolean isInviteOnly() {
		return inviteOnly;
	}
	
	public synchronized void setInviteOnly(boolean inviteOnly) {
		this.inviteOnly = inviteOnly;
	}
	
	public synchronized boolean isModerated() {
		return moderated;
	}
	
	public synchronized void setModerated(boolean moderated) {
		this.moderated = moderated;
	}
	
	public synchronized boolean isKeySet() {
		return keySet;
	}
	
	public synchronized void setKeySet(boolean keySet) {
		this.keySet = keySet;
	}
	
	public synchronized boolean isLimitSet() {
		return limitSet;
	}
	
	public synchronized void setLimitSet(boolean limitSet) {
		this.limitSet = limitSet;
	}
	
	public synchronized boolean isPrivate() {
		return privateChannel;
	}
	
	public synchronized void setPrivate(boolean privateChannel) {
		this.privateChannel = privateChannel;
	}
	
	public synchronized boolean isSecret() {
		return secret;
	}
	
	public synchronized void setSecret(boolean secret) {
		this.secret = secret;
	}
	
	public synchronized String getKey() {
		return key;
	}
	
	public synchronized void setKey(String key) {
		this.key = key;
	}
	
	public synchronized String getLimit() {
		return limit;
	}
	
	public synchronized void setLimit(String limit) {
		try {
			// "0", "-5", "abc" and null all throw NumberFormatException here and clear the limit;
			// "25" is stored unchanged.
			if (Integer.parseInt(limit) <= 0) throw new NumberFormatException("The parsed int is negative or zero");
		} catch (NumberFormatException e) {
			this.limit = "";
			return;
		}
		
		this.limit = limit;
	}
	
	/**
	 * Gets a Vector of nicknames of those who
	 * are banned.
	 */
	public synchronized Vector getBans() {
		// Returns the field itself, so callers and the callbacks share one vector.
		return bans;
	}
	
	/**
	 * Sets the bans in this settings object.
	 */
	public synchronized void setBans(Vector bans) {
		// Null empties the current vector in place; otherwise the caller's vector becomes the one
		// later callbacks update.
		if (bans == null) this.bans.clear();
		else this.bans = bans;
	}

	/**
	 * Gets a Vector of nicknames of those who are invited
	 * to this channel.
	 */
	public Vector getInvites() {
		synchronized (invitesLock) {
			// While pending is true the current vector is returned at once; otherwise up to 1000
			// ms is spent waiting for invitesListEnd, then the flag is reset.
			if (invitesPending) return invites;

			try {
				invitesLock.wait(1000);
				invitesPending = true;
			} catch (InterruptedException e) {
				DebugLog.log(e, DebugLog.LogLevel.WARNING);
			}
		}

		return invites;
	}

	/**
	 * Sets the invites in this settings object.
	 */
	public synchronized void setInvites(Vector invites) {
		if (invites == null) this.invites.clear();
		else this.invites = invites;
	}
	
	/**
	 * Gets a Vector of old topics, starting from
	 * last to oldest.
	 */
	public synchronized Vector getTopics() {
		return topics;
	}
	
	/**
	 * Sets the topics in this settings object.
	 */
	public synchronized void setTopics(Vector topics) {
		if (topics == null) this.topics.clear();
		else this.topics = topics;
	}
	
	/**
	 * Requests a ban list from the server.
	 */
	public synchronized void requestBanList() {
		// A +b with no parameter asks for the list; each reply arrives through bansListAdd.
		connection.sendString("/mode " + channelName + " +b");
	}

	/**
	 * Requests an invite list from the server.
	 */
	public synchronized void requestInviteList() {
		// Replies arrive through invitesListAdd and end with invitesListEnd.
		connection.sendString("/mode " + channelName + " +I");
	}

	/**
	 * Loads the modes for this channel.
	 */
	public synchronized void loadModes() {
		// Each flag is true only when its letter is in the first token of the cached mode string.
		inviteOnly = hasMode('i');
		moderated = hasMode('m');
		noExternal = hasMode('n');
		secret = hasMode('s');
		privateChannel = hasMode('p');
		topicLocked = hasMode('t');
		limitSet = hasMode('l');
		keySet = hasMode('k');

		if (keySet && limitSet) {
			// Parameters follow letter order: for "+lk 10 pw", 'k' sits after 'l', so keyFirst is
			// false, key becomes "pw" and limit "10".
			boolean keyFirst = (modes.indexOf('k') < modes.indexOf('l'));
			String[] parts = splitModes();
			
			if (keyFirst) {
				key = parts[1];
				limit = parts[2];
			} else {
				key = parts[2];
				limit = parts[1];
			}
		} else if (keySet)
			key = splitModes()[1];
		else if (limitSet)
			limit = splitModes()[1];
	}
	
	/**
	 * Applies the current channel properties to the server.
	 */
	public synchronized void applyModes() {
		applyFlag('i', inviteOnly);
		applyFlag('m', moderated);
		applyFlag('n', noExternal);
		applyFlag('t', topicLocked);
		applyFlag('p', privateChannel);
		applyFlag('s', secret);
		applyMode('k', keySet, key);
		applyMode('l', limitSet, limit);
	}
	
	private void applyFlag(char mode, boolean setting) {
		applyMode(mode, setting, "");
	}
	
	private void applyMode(char mode, boolean setting, String param) {
		int direction = (setting) ? '+' : '-';
		
		// A command goes out only when the wanted state differs from the cached modes; with
		// moderated true and modes "+nt" this sends "/mode #chan +m " with the empty flag
		// parameter.
		if ((setting && ! hasMode(mode)) || (! setting && hasMode(mode)))
			connection.sendString("/mode " + channelName + ' ' + (char) direction + mode + ' ' + param);
	}
	
	private boolean hasMode(char c) {
		// Only the letter token is searched, so a key such as "milk" cannot be read as modes m, i,
		// l or k.
		return -1 != splitModes()[0].indexOf(c);
	}
	
	private String[] splitModes() {
		return modes.split(" ");
	}
	
	public synchronized void nickModeApply(String nick, String mode, String mask, ChannelInfo ci) {
		// Only +b and -b events change the list; other nick modes are ignored.
		if ("+b".equals(mode)) {
			if (false == bans.contains(nick)) bans.add(nick);
		} else if ("-b".equals(mode)) {
			bans.remove(nick);
		}
	}
	
	public synchronized void topicChanged(String topic, String mask, ChannelInfo ci) {
		// Keeps topics newest first without duplicates by moving a known topic to the front.
		if (false == topics.contains(topic)) topics.add(0, topic);
		else {
			// move an already known topic to the front
			topics.remove(topic);
			topics.add(0, topic);
		}
	}
	
	public void messageReceived(String nick, String message, IrcSource connection) {}
	public void noticeReceived(String user, String message, IrcSource connection) {}
	public void action(String nick, String action, IrcSource connection) {}
	public void clear(IrcSource connection) {}
	public void reportReceived(String report, IrcSource connection) {}
	public void nickSet(String[] nicks, String[] modes, ChannelInfo connection) {}
	public void nickJoin(String nick, String mask, ChannelInfo ci) {}
	public void nickQuit(String nick, String mask, ChannelInfo ci) {}
	public void nickPart(String nick, String mask, ChannelInfo ci) {}
	public void nickKick(String nick, String mask, String kickNick, ChannelInfo ci) {}
	public void modeApply(String nick, String mode, ChannelInfo connection) {}
	public void nickChanged(String prevNick, String newNick, ChannelInfo ci) {}
	public void nickWhoisUpdated(String name, String info, ChannelInfo ci) {}
	public void nickInvited(String nick, String mask, ChannelInfo ci) {
		// Records each invited nick once.
		if (false == invites.contains(nick)) invites.add(nick);
	}
	
	public synchronized void bansListAdd(String channel, String mode, ChannelInfo ci) {
		// Stores the first argument, named channel, once per distinct value.
		if (false == bans.contains(channel)) bans.add(channel);
	}
	
	public synchronized void bansListEnd(ChannelInfo ci) {}
	
	public synchronized void invitesListAdd(String mask, String channel, ChannelInfo ci) {
		if (false == invites.contains(mask)) invites.add(mask);
		// Clearing pending makes a later getInvites wait for the end of the list.
		synchronized (invitesLock) { invitesPending = false; }
	}
	
	public synchronized void invitesListEnd(ChannelInfo ci) {
		synchronized (invitesLock) {
			// Restores pending and wakes any getInvites caller waiting on invitesLock.
			invitesPending = true;
			invitesLock.notifyAll();
		}
	}
}
