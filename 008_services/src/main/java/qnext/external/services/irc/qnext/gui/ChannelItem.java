/*
 * Channel window that keeps a sorted copy of the channel's nicks and mirrors each change into the
 * nick-list panel once that panel exists. The nick callbacks update the list under the window's
 * lock, and each callback prints a line only when its show setting is on. Because the panel is
 * built later, in createComponents, nicks collected before then are replayed into it under the
 * same lock. The context-menu cut, paste and print hooks are reused for favourites, rejoining and
 * channel management.
 */
package qnext.external.services.irc.qnext.gui;

import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceSplitter;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.irc.core.ChannelInfo;
import qnext.external.services.irc.core.ChannelListener;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.qnext.gui.qnext.templates.TemplateFactory.SourceTemplate;
import qnext.external.services.irc.qnext.resources.ModeFlags;

/**
 * The window of a channel: its text and input line, the nick list beside them (a NickListPanel
 * that reads its list, settings and nicks from the window) and the topic. Joins, parts, quits, kicks and nick,
 * mode and topic changes are shown when the "showchannel..." settings ask for them, and kept in
 * the nick list.
 */
public final class ChannelItem extends AbstractSourcePanel implements ChannelListener {

	/**
	 * The split between the text and the nick list; set once the window's template is built.
	 */
	InstanceSplitter splitPane;

	/**
	 * Gives the nick list its list component, the template's list.
	 */
	final ListFactory listFactory = new ListFactory();

	/**
	 * Null until createComponents runs; every list change checks it, so nicks that arrive earlier
	 * are only kept in nicks.
	 */
	private NickListPanel nickList;

	/**
	 * The nicks in the order the list shows them: by prefix rank, then by name.
	 */
	private final List<NickEntry> nicks = new ArrayList<NickEntry>();

	ChannelItem(IrcSettings settings, ChannelInfo channel) {
		super(settings, channel);
		setTitleText(channel.getName(), new String[] { channel.getName() });
	}

	@Override
	protected String getSourceType() {
		return SourceTemplate.Channel;
	}

	@Override
	protected int getTitleMessageId() {
		return ModeFlags.CHANNEL_TITLE;
	}

	@Override
	protected void createComponents() {
		super.createComponents();
		splitPane = view.getSplitter();
		// Locks on this, the same monitor the synchronized listener methods use, so a join cannot
		// slip in while the panel is being filled.
		synchronized (this) {
			nickList = new NickListPanel(this);
			// The window is built after the channel is joined: the nicks that came before go in
			// first.
			for (int i = 0; i < nicks.size(); i++)
				nickList.addNick(nicks.get(i), i);
		}
	}

	/**
	 * The width the nick list keeps beside the text.
	 */
	int getUserListWidth() {
		return settings.getInt("splitternickswidth");
	}

	@Override
	void dispose() {
		// The panel may never have been built if the window is disposed before createComponents.
		if (null != nickList)
			nickList.destroy();
		super.dispose();
	}

	private ChannelInfo getChannel() {
		return (ChannelInfo) connection;
	}

	/* ChannelListener */

	public synchronized void nickSet(String[] names, String[] prefixes, ChannelInfo channel) {
		// Replaces the whole list: the kept nicks and the panel are both cleared before the names
		// are added again in sorted order.
		nicks.clear();
		if (null != nickList)
			nickList.clearNicks();
		for (int i = 0; i < names.length; i++) {
			// A missing or short prefixes array gives the remaining nicks an empty prefix; three
			// names with one prefix leave the last two without one.
			addNick(new NickEntry(names[i], null != prefixes && i < prefixes.length ? prefixes[i] : ""));
		}
	}

	public synchronized void nickJoin(String nick, String hostmask, ChannelInfo channel) {
		addNick(new NickEntry(nick, ""));
		// Your own join is always announced with the server name, whatever showchannelnickjoin
		// says; the nick comparison ignores case.
		if (nick.equalsIgnoreCase(channel.getConnection().getNick()))
			printLine(formatMessage(ModeFlags.youJoined, channel.getName(), channel.getConnection().getServerName()));
		else if (settings.getBoolean("showchannelnickjoin"))
			printLine(formatMessage(ModeFlags.nickJoined, nick, channel.getName()));
	}

	public synchronized void nickPart(String nick, String message, ChannelInfo channel) {
		// The nick leaves the list even when the part line is hidden.
		removeNick(nick);
		if (settings.getBoolean("showchannelnickpart"))
			printLine(withReason(formatMessage(ModeFlags.nickPart, nick, channel.getName()), message));
	}

	public synchronized void nickQuit(String nick, String message, ChannelInfo channel) {
		removeNick(nick);
		if (settings.getBoolean("showchannelnickquit"))
			printLine(withReason(formatMessage(ModeFlags.nickQuit, nick), message));
	}

	public synchronized void nickKick(String nick, String by, String reason, ChannelInfo channel) {
		removeNick(nick);
		if (settings.getBoolean("showchannelnickkick"))
			printLine(withReason(formatMessage(ModeFlags.nickKicked, nick, by), reason));
	}

	public synchronized void nickChanged(String oldNick, String newNick, ChannelInfo channel) {
		// The new nick keeps the old prefix and is put back at its sorted place, which may change:
		// renaming bob to Al under the same prefix moves it ahead.
		NickEntry old = removeNick(oldNick);
		addNick(new NickEntry(newNick, null == old ? "" : old.prefix));
		if (settings.getBoolean("showchannelnickchanged"))
			printLine(formatMessage(ModeFlags.nickChanged, oldNick, newNick));
	}

	public void nickWhoisUpdated(String nick, String info, ChannelInfo channel) {
	}

	public void nickInvited(String nick, String by, ChannelInfo channel) {
		printLine(formatMessage(ModeFlags.invitedToChannel, channel.getName(), by));
	}

	public void topicChanged(String topic, String by, ChannelInfo channel) {
		setTopicText(topic);
		if (settings.getBoolean("showchanneltopicchanged")) {
			if (null == by || by.length() == 0)
				printLine(formatMessage(ModeFlags.topicChanged, topic));
			else
				printLine(formatMessage(ModeFlags.topicChangedBy, by, topic));
		}
	}

	public void modeApply(String mode, String by, ChannelInfo channel) {
		if (settings.getBoolean("showchannelmodeapply")) {
			if (null == by || by.length() == 0)
				printLine(formatMessage(ModeFlags.modeApplied, mode));
			else
				printLine(formatMessage(ModeFlags.modeAppliedBy, by, mode));
		}
	}

	/**
	 * A nick's mode changed: its prefix follows the channel's view of the nick.
	 */
	public synchronized void nickModeApply(String target, String mode, String by, ChannelInfo channel) {
		// Only a nick already listed is added back, now with the prefix the channel reports; an
		// unknown target stays absent.
		NickEntry old = removeNick(target);
		if (null != old)
			addNick(new NickEntry(target, channel.getPrefix(target)));
		if (settings.getBoolean("showchannelnickmodeapply"))
			printLine(formatMessage(ModeFlags.nickModeApplied, by, target, mode));
	}

	private static String withReason(String line, String reason) {
		return null == reason || reason.length() == 0 ? line : line + " (" + reason + ")";
	}

	private void addNick(NickEntry entry) {
		int index = 0;
		// Scans to the first entry that is not smaller, so a new entry goes before any equal ones;
		// the panel gets the same index so both stay aligned.
		while (index < nicks.size() && nicks.get(index).compareTo(entry) < 0)
			index++;
		nicks.add(index, entry);
		if (null != nickList)
			nickList.addNick(entry, index);
	}

	private NickEntry removeNick(String nick) {
		for (int i = 0; i < nicks.size(); i++) {
			// Matching ignores case; the panel row is removed before the list entry so both use
			// the same index.
			if (nicks.get(i).nick.equalsIgnoreCase(nick)) {
				if (null != nickList)
					nickList.removeNick(i);
				return nicks.remove(i);
			}
		}
		return null;
	}

	/* Commands of the context menu that concern a channel */

	/**
	 * Adds the channel to the favourites.
	 */
	@Override
	public void cut() {
		// Sends the name, the topic and the server host as one addToFavorites event.
		eventDispatcher.postEvent("addToFavorites", getChannel().getName(),
				getChannel().getTopic(), getChannel().getConnection().getHost());
	}

	/**
	 * Joins the channel again.
	 */
	@Override
	public void paste() {
		String command = "/join " + getChannel().getName();
		// On the IRC event thread the join is sent at once; from any other thread it is handed
		// over through invokeLater naming sendString.
		if (IrcCommands.isEventThread())
			connection.sendString(command);
		else
			IrcCommands.invokeLater(connection, "sendString", new Object[] { command });
	}

	/**
	 * Opens the channel management.
	 */
	@Override
	public void print() {
		eventDispatcher.postEvent("showChannelManagement", this);
	}

	/**
	 * The list component of the window's template.
	 */
	final class ListFactory {
		InstanceList createNickList() {
			return view.getList();
		}
	}

	/**
	 * A nick of the channel with its mode prefix ("@", "+" or none).
	 */
	static final class NickEntry implements Comparable<NickEntry> {
		private static final String RANKS = "~&@%+";

		final String nick;
		final String prefix;
		/**
		 * The nick's color key; empty for the scheme's default color.
		 */
		final String colorKey = "";

		NickEntry(String nick, String prefix) {
			this.nick = nick;
			this.prefix = null == prefix ? "" : prefix;
		}

		String getPrefix() {
			return prefix;
		}

		private int rank() {
			// Rank is the prefix's position in RANKS, so @ (2) sorts before + (4); no prefix or an
			// unknown one gets 5, after all known ranks.
			int rank = prefix.length() == 0 ? -1 : RANKS.indexOf(prefix.charAt(0));
			return rank < 0 ? RANKS.length() : rank;
		}

		public int compareTo(NickEntry other) {
			int byRank = rank() - other.rank();
			// Ties in rank fall back to case-insensitive name order, so @bob comes before @Carl
			// but after ~zed.
			return 0 != byRank ? byRank : nick.compareToIgnoreCase(other.nick);
		}

		@Override
		public String toString() {
			return prefix + nick;
		}
	}
}
