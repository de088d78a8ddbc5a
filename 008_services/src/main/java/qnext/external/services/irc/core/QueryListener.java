/*
 * Callback for query changes; nickChanged gets the old nick while the query already holds the new
 * one.
 */
package qnext.external.services.irc.core;

/**
 * Receives the changes of a query: the other nick's new nick and whois text.
 */
public interface QueryListener extends SourceListener {
	public void nickChanged(String oldNick, QuerySource query);

	public void whoisChanged(String whois, QuerySource query);
}
