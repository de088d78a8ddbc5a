/*
 * Builds ChatMessage packets for system notices, whispers, user text, help text, clear-status and
 * error text, each wrapping a payload from a PacketFactory create method. Every builder goes
 * through buildMessage, which takes a fresh id from nextId() and stamps the server time from
 * System.currentTimeMillis(). Messages tied to a user take their time and int slot from the
 * UserIdPacket (getTimePacket, getUidFrom); the others use the current clock and an int the caller
 * supplies.
 */
package qnext.external.services.gtc.chat;

import qnext.external.services.gtc.client.users.UserIdPacket;
import qnext.external.services.gtc.common.protocol.Packet;
import qnext.external.services.gtc.common.protocol.PacketFactory;
import qnext.external.services.gtc.common.protocol.ValidatedPacket;

class ChatMessageFactory extends PacketFactory {
	
	Packet createSystemMessage(int id, String param1, int fontMask, String color, boolean htmlText) {
		ValidatedPacket payload =
				createNotify(id, param1, fontMask, color, htmlText);
		return buildMessage(payload, System.currentTimeMillis(), id, false);
	}

	Packet createWhisper(long timeStamp, int fontMask, String color, String[] usersTo, String message) {
		ValidatedPacket payload = createInit(color, usersTo, timeStamp, message);
		return buildMessage(payload, System.currentTimeMillis(), fontMask, true);
	}

	Packet createUserMessage(UserIdPacket user, String message, boolean htmlText) {
		ValidatedPacket payload = createMessage(message);
		return buildMessage(payload, user.getTimePacket(), user.getUidFrom(), htmlText);
	}

	/**
	 * The fourth argument becomes ChatMessage's privateFlag, so createWhisper, which passes true,
	 * yields private messages, while createUserMessage, createTargetedMessage and
	 * createTimedMessage pass their htmlText value there.
	 */
	private Packet buildMessage(ValidatedPacket payload, long time, int timeStamp, boolean htmlText) {
		return new ChatMessage(nextId(), time, System.currentTimeMillis(), timeStamp, htmlText, payload);
	}

	public Packet createTextMessage(String message, int fontMask) {
		ValidatedPacket payload = createHelp(message);
		return buildMessage(payload, System.currentTimeMillis(), fontMask, false);
	}

	public Packet createStatusMessage(UserIdPacket user) {
		return buildMessage(createClear(), user.getTimePacket(), user.getUidFrom(), false);
	}

	public Packet createTargetedMessage(UserIdPacket user, String message, int fontMask, boolean htmlText) {
		return buildMessage(createError(message, fontMask), user.getTimePacket(), user.getUidFrom(), htmlText);
	}

	public Packet createTimedMessage(String message, int fontMask, int timeStamp, boolean htmlText) {
		return buildMessage(createError(message, fontMask), System.currentTimeMillis(), timeStamp, htmlText);
	}
	
}
