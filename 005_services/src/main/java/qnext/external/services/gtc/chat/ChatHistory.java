package qnext.external.services.gtc.chat;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.gtc.client.users.UserIdPacket;
import qnext.external.services.gtc.common.chat.ChatUser;

/**
 * Per-client chat state keyed by client id.
 */
public interface ChatHistory {

	void receivePacket(int clientId, UserIdPacket idPacket);

	/**
	 * Throws GtcException when the user cannot be resolved.
	 */
	long addUser(ChatUser user) throws GtcException;

	long removeUser(int clientId);

	String getName(int clientId);

	void announceUser(ChatUser user, Long value);

	ChatMessage getMessage(int clientId);

	/**
	 * Whether sid is the session id given to the connected user with this id.
	 */
	boolean hasSession(int clientId, long sid);

}
