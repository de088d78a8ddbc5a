package qnext.external.services.gtc.client.users;

import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.protocol.Packet;
import qnext.external.services.gtc.common.protocol.PacketFactory;
import qnext.external.services.gtc.common.protocol.ValidatedPacket;

/**
 * A factory used by clients to create messages.
 */
final class MessageFactory extends PacketFactory {
	private long userId = -1;

	/**
	 * Sets the user id. It is -1 until set.
	 * 
	 * @param id
	 *            The user id (given by the server)
	 */
	void setUserId(long id) {
		// Packets built before this call still carry -1 in their usid attribute.
		userId = id;
	}

	/** The current user */
	private final ChatUser user;

	MessageFactory(ChatUser user) {
		this.user = user;
	}

	/** Create a response message. Will include the usid tag. */
	private Packet createResponse(ValidatedPacket n) {
		// The response carries two ids: the chat user's own id from the constructor and the
		// server-given id, which is -1 until setUserId has been called.
		return new UserIdPacket(nextId(), System.currentTimeMillis(), user
				.getId(), userId, n);
	}

	/**
	 * Creates an init packet wrapped in a response message.
	 */
	Packet createInitMessage(String action, String[] names, long usid, String info) {
		return createResponse(createInit(action, names, usid, info));
	}

	/**
	 * Creates a simple message packet (like a chat packet). The uid argument
	 * is not used.
	 * 
	 * @param msg
	 *            The message
	 * @param uid
	 *            The user id.
	 * @return The messagepacket
	 */
	Packet createSimpleMessage(String msg, int uid) {
		return createResponse(createMessage(msg));
	}
}
