/*
 * Callback for a DCC chat's stages, each call naming the chat it concerns.
 */
package qnext.external.services.irc.core.dcc;

/**
 * Receives the course of a DCC chat: waiting for the other side, started, finished.
 */
public interface DCCChatListener {
	public void waitingIncoming(DccChat chat);

	public void started(DccChat chat);

	public void finished(DccChat chat);
}
