/*
 * Three public final fields, each set once in the constructor; count is stored as passed, without
 * any check.
 */
package qnext.external.services.irc.core;

/**
 * One channel of a channel list: its name, topic and number of users.
 */
public class ChannelEntry {
	public final String name;
	public final String topic;
	public final int count;

	public ChannelEntry(String name, String topic, int count) {
		this.name = name;
		this.topic = topic;
		this.count = count;
	}
}
