/*
 * Mirrors one channel's state from server events, which the connection feeds in through
 * package-private methods, and passes each change on to listeners. The nick map, mode map and
 * pending NAMES list are guarded by this object's monitor, and topic is volatile. Most changes
 * update state inside a synchronized block, then notify outside it, with each listener in its own
 * try block. A failing listener is reported through IrcCommands.report, and the rest still run.
 * Prefixes, parameterised modes and list modes follow the rules of connection.support().
 */
package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A channel: its topic, its modes and its nick list with each nick's prefixes.
 */
public class ChannelInfo extends IrcSource {
	private final String name;
	/**
	 * Starts empty and is replaced whole by setTopic; being volatile lets getTopic read it without
	 * the lock.
	 */
	private volatile String topic = "";
	/** Nicks by lower-case nick; the value is { nick, prefixes }. */
	private final Map<String, String[]> members = new LinkedHashMap<String, String[]>();
	/** Channel modes set, in the order set, with their parameter or null. */
	private final Map<Character, String> modes = new LinkedHashMap<Character, String>();
	/**
	 * Holds the NAMES words collected from 353 replies until the closing 366; null when no
	 * collection is in progress.
	 */
	private List<String> names;
	/**
	 * True between selfJoined and selfGone; it decides whether text is sent and whether leave
	 * parts or closes.
	 */
	private boolean joined;

	ChannelInfo(IrcConnection connection, String name) {
		super(connection);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSourceName() {
		return "Channel";
	}

	public String getTopic() {
		return topic;
	}

	/**
	 * The mode letters set, followed by the parameters of those that have one, in the same order:
	 * for example "ntkl secret 20".
	 */
	public synchronized String getModes() {
		// Letters are taken in the order the modes were set, and each non-null parameter is
		// appended with a leading space; with no modes the result is "".
		StringBuilder letters = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Map.Entry<Character, String> mode : modes.entrySet()) {
			letters.append(mode.getKey().charValue());
			if (mode.getValue() != null) {
				values.append(' ').append(mode.getValue());
			}
		}
		return letters.append(values).toString();
	}

	/**
	 * Whether the nick is in the channel with operator rank or higher.
	 */
	public synchronized boolean isOperator(String nick) {
		// Lookups use the lower-cased nick, so case does not matter; ServerSupport judges the rank
		// from the stored prefix string.
		String[] member = members.get(nick.toLowerCase());
		return member != null && connection.support().isOperator(member[1]);
	}

	/**
	 * The mode prefixes of a nick in the channel ("@", "+", ...); empty for none or an unknown nick.
	 */
	public synchronized String getPrefix(String nick) {
		String[] member = members.get(nick.toLowerCase());
		return member == null || member[1] == null ? "" : member[1];
	}

	synchronized boolean hasNick(String nick) {
		return members.containsKey(nick.toLowerCase());
	}

	/**
	 * Map keys are lower-cased nicks, so nicks differing only in case count once.
	 */
	synchronized int countNicks() {
		return members.size();
	}

	boolean isJoined() {
		return joined;
	}

	@Override
	protected void sendText(String text) {
		// When not joined, the connection's INTERPRETOR_NOT_ON_CHANNEL text is reported to this
		// source and nothing is sent.
		if (joined) {
			connection.say(this, name, text, false);
		}
		else {
			report(connection.text(IrcCoreIds.INTERPRETOR_NOT_ON_CHANNEL));
		}
	}

	@Override
	protected void sendAction(String text) {
		if (joined) {
			// The same as sendText, except that the last argument to say is true.
			connection.say(this, name, text, true);
		}
		else {
			report(connection.text(IrcCoreIds.INTERPRETOR_NOT_ON_CHANNEL));
		}
	}

	/**
	 * Parts the channel; a channel not joined (after a disconnection or a kick) is closed.
	 */
	@Override
	public void leave() {
		// Only a joined channel on a live connection sends PART. Otherwise there is nothing to
		// part on the server, so the source is closed at once.
		if (joined && connection.isConnected()) {
			connection.sendLine("PART " + name);
		}
		else {
			connection.closeSource(this);
		}
	}

	/* Changes, as the connection reads them from the server. */

	synchronized void selfJoined() {
		// Clears nicks and modes, so the NAMES and 324 replies after a join rebuild them from
		// scratch; a half-collected NAMES list is dropped too.
		joined = true;
		members.clear();
		modes.clear();
		names = null;
	}

	synchronized void selfGone() {
		// Unlike selfJoined, keeps the modes, so getModes still shows the last known ones after
		// leaving.
		joined = false;
		members.clear();
		names = null;
	}

	void join(String nick, String mask) {
		synchronized (this) {
			// A joining nick starts with no prefixes; a second join under the same nick replaces
			// the entry and loses its prefixes.
			members.put(nick.toLowerCase(), new String[] { nick, "" });
		}
		// Listeners are copied into a new list and notified outside the lock, so a listener may
		// call back into this channel.
		for (ChannelListener l : channelListeners()) {
			try {
				l.nickJoin(nick, mask, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	void part(String nick, String message) {
		synchronized (this) {
			// Removing an unknown nick does nothing, but listeners are notified anyway; quit and
			// kick below do the same.
			members.remove(nick.toLowerCase());
		}
		for (ChannelListener l : channelListeners()) {
			try {
				l.nickPart(nick, message, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	void quit(String nick, String message) {
		synchronized (this) {
			members.remove(nick.toLowerCase());
		}
		for (ChannelListener l : channelListeners()) {
			try {
				l.nickQuit(nick, message, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	void kick(String nick, String by, String reason) {
		synchronized (this) {
			members.remove(nick.toLowerCase());
		}
		for (ChannelListener l : channelListeners()) {
			try {
				l.nickKick(nick, by, reason, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	void rename(String oldNick, String newNick) {
		synchronized (this) {
			// For an unknown old nick, nothing changes and no listener is told, unlike part or
			// kick. Otherwise the prefixes carry over to the new key. A change of case only, such
			// as Bob to bob, removes and reinserts the entry, moving it to the end of the map's
			// order.
			String[] member = members.remove(oldNick.toLowerCase());
			if (member == null) {
				return;
			}
			members.put(newNick.toLowerCase(), new String[] { newNick, member[1] });
		}
		for (ChannelListener l : channelListeners()) {
			try {
				l.nickChanged(oldNick, newNick, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	void setTopic(String text, String by) {
		// Written without the lock; the volatile field makes the new text visible to getTopic at
		// once.
		topic = text;
		for (ChannelListener l : channelListeners()) {
			try {
				l.topicChanged(text, by, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	void whoisUpdated(String nick, String info) {
		// Only notifies; nothing is stored here, and the same holds for invited.
		for (ChannelListener l : channelListeners()) {
			try {
				l.nickWhoisUpdated(nick, info, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	void invited(String nick, String by) {
		for (ChannelListener l : channelListeners()) {
			try {
				l.nickInvited(nick, by, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	/**
	 * Collects one NAMES reply (353): nicks with their prefixes, such as "@alice" or "+bob".
	 */
	synchronized void addNames(String text) {
		// Starts a collection on the first 353, and later 353 lines append to the same list until
		// endNames.
		if (names == null) {
			names = new ArrayList<String>();
		}
		// Words keep their prefix characters; endNames strips them.
		String[] words = TextUtil.tokenize(text);
		for (int i = 0; i < words.length; i++) {
			names.add(words[i]);
		}
	}

	/**
	 * Ends the NAMES replies (366): the nick list becomes the nicks collected.
	 */
	void endNames() {
		String[] nicks;
		String[] prefixes;
		synchronized (this) {
			// A 366 with no 353 before it leaves the nick list as it is and notifies no one.
			if (names == null) {
				return;
			}
			ServerSupport support = connection.support();
			// The reply replaces the whole list, so nicks missing from it disappear.
			members.clear();
			for (String word : names) {
				int start = 0;
				// Strips leading prefix characters but always leaves at least one character. When
				// '@' and '+' are prefixes, "@+alice" gives start 2 and nick "alice", while a lone
				// "@" stays the nick "@".
				while (start < word.length() - 1 && support.isPrefix(word.charAt(start))) {
					start++;
				}
				String nick = word.substring(start);
				String prefix = "";
				for (int i = 0; i < start; i++) {
					// Prefixes are passed to addPrefix one at a time rather than copied, so
					// ServerSupport decides how they are stored.
					prefix = support.addPrefix(prefix, word.charAt(i));
				}
				// When the reply holds the same nick twice, in any case, the later entry wins.
				members.put(nick.toLowerCase(), new String[] { nick, prefix });
			}
			names = null;
			// The arrays are built inside the lock, so listeners get a consistent snapshot in map
			// order.
			nicks = new String[members.size()];
			prefixes = new String[members.size()];
			int i = 0;
			for (String[] member : members.values()) {
				nicks[i] = member[0];
				prefixes[i] = member[1];
				i++;
			}
		}
		for (ChannelListener l : channelListeners()) {
			try {
				l.nickSet(nicks, prefixes, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	/**
	 * Sets the whole mode of the channel from RPL_CHANNELMODEIS (324): "+ntk" "secret".
	 */
	synchronized void setModes(String[] change, int from) {
		// Replaces the whole mode set: a mode missing from the reply is removed. Signs are
		// skipped, and every letter counts as set.
		modes.clear();
		ServerSupport support = connection.support();
		// A missing mode word yields no modes. For ["+ntk", "secret"] from 0, n and t get null,
		// and k takes "secret" if support says k takes a parameter when set.
		String letters = from < change.length ? change[from] : "";
		int arg = from + 1;
		for (int i = 0; i < letters.length(); i++) {
			char c = letters.charAt(i);
			if (c == '+' || c == '-') {
				continue;
			}
			String value = null;
			// When parameters run out, the mode is still recorded, with null.
			if (support.takesParameter(c, true) && arg < change.length) {
				value = change[arg++];
			}
			modes.put(Character.valueOf(c), value);
		}
	}

	/**
	 * Applies a MODE change ("+o-v" "alice" "bob") made by a nick.
	 */
	void applyModes(String[] change, int from, String by) {
		ServerSupport support = connection.support();
		String letters = from < change.length ? change[from] : "";
		int arg = from + 1;
		// The sign is + until a sign character appears, so "o" alone sets.
		boolean set = true;
		for (int i = 0; i < letters.length(); i++) {
			char c = letters.charAt(i);
			if (c == '+' || c == '-') {
				set = (c == '+');
				continue;
			}
			String value = null;
			// takesParameter is asked with the current sign, so a mode may take a parameter when
			// set but not when unset.
			if (support.takesParameter(c, set) && arg < change.length) {
				value = change[arg++];
			}
			// Example: for ["+o-v", "alice", "bob"], +o consumes "alice" and -v consumes "bob",
			// giving nick-mode events "+o" for alice and "-v" for bob when o and v are prefix
			// modes.
			String mode = (set ? "+" : "-") + c;
			char prefix = support.prefixOf(c);
			// A prefix mode with a target changes that nick's prefixes, a list mode is only
			// reported, and any other mode updates the channel's mode map. A prefix mode whose
			// parameter ran out falls through: unless it is also a list mode, it is stored as a
			// channel mode.
			if (prefix != 0 && value != null) {
				changePrefix(value, prefix, set);
				fireNickMode(value, mode, by);
			}
			else if (support.listModes.indexOf(c) >= 0) {
				if (value != null) {
					fireNickMode(value, mode, by);
				}
			}
			else {
				// Only this branch touches the mode map. Unsetting removes the letter whatever its
				// parameter was.
				synchronized (this) {
					if (set) {
						modes.put(Character.valueOf(c), value);
					}
					else {
						modes.remove(Character.valueOf(c));
					}
				}
				// Listeners get text such as "+k secret" or "-t".
				fireMode(value == null ? mode : mode + ' ' + value, by);
			}
		}
	}

	/**
	 * Nicks not in the channel are ignored.
	 */
	private synchronized void changePrefix(String nick, char prefix, boolean set) {
		String[] member = members.get(nick.toLowerCase());
		if (member == null) {
			return;
		}
		if (set) {
			member[1] = connection.support().addPrefix(member[1], prefix);
		}
		else {
			// Removes every occurrence of that prefix character from the nick's prefix string.
			member[1] = member[1].replace(String.valueOf(prefix), "");
		}
	}

	private void fireNickMode(String target, String mode, String by) {
		for (ChannelListener l : channelListeners()) {
			try {
				l.nickModeApply(target, mode, by, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	private void fireMode(String mode, String by) {
		for (ChannelListener l : channelListeners()) {
			try {
				l.modeApply(mode, by, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	void banListAdd(String mask, String by) {
		// List entries are only passed on to listeners; this object never stores them.
		for (BansInvitesListListener l : listListeners()) {
			try {
				l.bansListAdd(mask, by, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	void banListEnd() {
		for (BansInvitesListListener l : listListeners()) {
			try {
				l.bansListEnd(this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	void inviteListAdd(String mask, String by) {
		for (BansInvitesListListener l : listListeners()) {
			try {
				l.invitesListAdd(mask, by, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	void inviteListEnd() {
		for (BansInvitesListListener l : listListeners()) {
			try {
				l.invitesListEnd(this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	/**
	 * Messages, notices and actions go to the inherited fire methods and change no channel state.
	 */
	void message(String nick, String text) {
		fireMessage(nick, text);
	}

	void notice(String nick, String text) {
		fireNotice(nick, text);
	}

	void action(String nick, String text) {
		fireAction(nick, text);
	}

	/**
	 * Builds a fresh filtered copy on each call, so a listener added or removed during a
	 * notification only affects the next one.
	 */
	private List<ChannelListener> channelListeners() {
		List<ChannelListener> result = new ArrayList<ChannelListener>();
		for (Iterator<SourceListener> i = getListeners().iterator(); i.hasNext();) {
			SourceListener l = i.next();
			if (l instanceof ChannelListener) {
				result.add((ChannelListener) l);
			}
		}
		return result;
	}

	/**
	 * Filters the same way for list listeners; a listener implementing both interfaces appears in
	 * both lists.
	 */
	private List<BansInvitesListListener> listListeners() {
		List<BansInvitesListListener> result = new ArrayList<BansInvitesListListener>();
		for (Iterator<SourceListener> i = getListeners().iterator(); i.hasNext();) {
			SourceListener l = i.next();
			if (l instanceof BansInvitesListListener) {
				result.add((BansInvitesListListener) l);
			}
		}
		return result;
	}
}
