/*
 * Keeps the set of connected chat users, each mapped to a random session id (SID), and routes
 * their chat packets. addUser issues a unique SID. announceUser sends the newcomer the user list
 * and tells everyone else, and removeUser or disconnectAll take users out and broadcast the
 * departure. Incoming packets go from receivePacket to handlePacket, which checks the sender's id
 * and SID, parses the message into commands with the HistoryFormatter and dispatches each one to a
 * reply, broadcast, nick change or status answer. Every access to the user map is guarded by one
 * lock object, and packets are handed to the PacketSender after the lock is released, except in
 * disconnectAll.
 */
package qnext.external.services.gtc.chat;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.users.UserIdPacket;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.chat.UserList;
import qnext.external.services.gtc.common.protocol.MessagePacket;
import qnext.external.services.gtc.common.protocol.Packet;
import qnext.external.services.gtc.common.protocol.PacketSender;
import qnext.external.services.gtc.common.protocol.ValidatedPacket;
import qnext.external.services.gtc.format.ChatCommand;
import qnext.external.services.gtc.format.HistoryFormatter;
import qnext.services.api.ServiceAPI;

public final class ChatRoom implements ChatHistory, ChatDirectory {
	
	/**
	 * Key: ChatUser; Value: Session ID (SID)
	 */
	private final Map users = new HashMap();
	
	/**
	 * Draws every candidate SID, always while the lock is held.
	 */
	private SecureRandom random;
	/**
	 * Guards users; every read and write of the map in this class synchronizes on it.
	 */
	private final Object lock;
	
	/** Supported chat protocol version */
	private static final String protocolVersion = "03.00.000.0000";
	
	/**
	 * Number of attempts to generate unique SID 
	 */
	private static final int maxSidAttempts = 1000;
		
	private final ServerChatResources messages;
	private final PacketSender sender;
	private final ChatMessageFactory packetFactory;
	private final HistoryFormatter formatter;
	private final ChatUser owner;

	/**
	 * Falls back to the default SecureRandom when SHA1PRNG is not available, and names the owner
	 * "Owner" when the context gives no client name. The owner is built from the server thread id
	 * and is not put into users.
	 */
	public ChatRoom(PacketSender sender, ServiceAPI context) {
		this.sender = sender;
		this.packetFactory = new ChatMessageFactory();
		this.messages = new SkinChatResources(context);
		this.formatter = new HistoryFormatter(messages, this);
		this.lock = new Object();
		try {
			this.random = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException ex) {
			GtcLog.logWithFlag(GtcLog.CATEGORY_SERVER_PROTO, "Can not get instance for secure random object" +
				" with SHA1PRNG algo! Defaut algorithm will be used", false);
			this.random = new SecureRandom();
		}
		
		final int ownerID = context.getServerThreadID();
		String ownerName = context.getClientName();
		if (null == ownerName) {
			ownerName = "Owner";
		}
		this.owner = new ChatUser(ownerID, ownerName, true);
	}

	public ServerChatResources getMessages() {
		return this.messages;
	}
	
	/**
	 * Only logs; the user map is left as it is.
	 */
	public void destroy() {
		GtcLog.log(GtcLog.CATEGORY_SERVER_PROTO, "destroyHandler");
	}
	
	// Sends the new user the user list and announces the user to everybody
	public void announceUser(ChatUser user, Long sid) {
		final String userList;
		final Packet[] packets;
		synchronized (this.lock) {
			final int nConnectedUsers = this.users.size();
			// Sized for the whisper plus one connect notice per other user, which fits when the
			// new user is already in the map, as after addUser: with 3 entries, the whisper and 2
			// notices fill the 3 slots.
			packets = new Packet[nConnectedUsers];
			final Set connectedUsers = this.users.keySet();
			int pos = 0;
			userList = formatter.formatUserEvent(nConnectedUsers, user, owner);
			// The first packet is a whisper to the new user under its SID, carrying the protocol
			// version, the command list and the formatted user list.
			packets[pos++] = packetFactory.createWhisper(sid.longValue(), user.getId(), protocolVersion, ChatCommand.getCommands(), userList);
			for (Iterator it = connectedUsers.iterator(); it.hasNext();) {
				ChatUser currentUser = (ChatUser)it.next();
				if (false == currentUser.equals(user)) {
					final int currentUserId = currentUser.getId(); 
					// Each user already connected is reported to the newcomer as a connect notice
					// with empty text.
					Packet connectTo = packetFactory.createSystemMessage(currentUserId, currentUser.getName(), 1, "", currentUser.isOwner());
					packets[pos++] = connectTo;
				}
			}
		}
		
		// Sent after the lock is released, so the newcomer gets its list before the broadcast
		// below.
		sender.sendPackets(user, packets);
		
		// Sending all users currently bound to registry about new
        // connected user(user) 
		final String connectMessage = formatter.formatUser(user); 
		final Packet connect = packetFactory.createSystemMessage(user.getId(), user.getName(), 1, connectMessage, user.isOwner());
		// A null target list reaches every user in the map, the newcomer included.
		broadcast(null, new Packet[] {connect});
	}
	

	/**
	 * Formats template 1 without arguments and wraps it in a timed message that carries pos; the
	 * cast relies on the factory returning a ChatMessage.
	 */
	public ChatMessage getMessage(int pos) {
		final String text = formatter.formatTemplate(1, 0, null);
		return (ChatMessage) packetFactory.createTimedMessage(text, 2, pos, true);
	}

	/**
	 * Sends to each connected user, or, when targetUsers is non-null, only to connected users it
	 * contains by equality; targets missing from the map are skipped. Recipients are copied under
	 * the lock so that sending does not hold it.
	 */
	private void broadcast(List targetUsers, Packet[] packets) {
		final List publicList = new ArrayList();  
		synchronized (this.lock) {
			for (Iterator it = this.users.keySet().iterator(); it.hasNext();) {
				ChatUser current = (ChatUser)it.next();
				if (null != targetUsers && false == targetUsers.contains(current)) {
					continue;
				}
				publicList.add(current);
			}
		}
		// Packets are sent outside the lock
		for (int i = 0; i < publicList.size(); i++) {
			ChatUser client = (ChatUser)publicList.get(i);
			sender.sendPackets(client, packets);
		}
	}
	
	
	/**
	 * Echoes the command's raw text to the single user with id toid; used for help output.
	 */
	private void sendTo(int toid, ChatCommand command) {
		String message = command.getRawText();
		Packet packet = packetFactory.createTextMessage(message, toid);
		ChatUser client = getUser(toid);
		sender.sendPackets(client, new Packet[] {packet});
	}
	
	/**
	 * Generates a random session id that is not yet assigned to a connected user.
	 */
	private Long generateSid() throws IllegalStateException {
		long sid = 0;
		int counter = 0;
		synchronized (this.lock) {
			do {
				sid = this.random.nextLong();			
				// The counter is checked after each draw, so at most 1000 candidates are tested:
				// the 1001st draw throws IllegalStateException, which addUser turns into
				// GtcException(4).
				if (++counter > maxSidAttempts) {
					throw new IllegalStateException("Cannot generate sid after : " + maxSidAttempts + " iterations:" + this.users.size());
				}			
			} while (this.users.containsValue(sid));
		}
		return Long.valueOf(sid);
	}
	
	/**
	 * Answers only the sender, with a status packet built from its own incoming packet; used for
	 * the clear command.
	 */
	private void sendResponse(UserIdPacket incoming) {
		Packet response = packetFactory.createStatusMessage(incoming);
		ChatUser client = getUser(incoming.getUidFrom());
		sender.sendPackets(client, new Packet[] {response});
	}
	
	/**
	 * Returns early when the requested name matches the current one by hasName. With no targets,
	 * every other connected user is notified and the map keeps the old key. With targets, the key
	 * is swapped for the renamed ChatUser under the same SID and only that user is notified.
	 */
	private void changeNick(int fromid, ChatCommand command) {
		final ChatUser previousCommonName = getUser(fromid); 
		final String requestedCommonName = command.getText().getText(); 
		// The owner flag carries over to the new name.
		final ChatUser newCommonName = new ChatUser(fromid, requestedCommonName, previousCommonName.isOwner());
		if (previousCommonName.hasName(newCommonName.getName())) {
			return;
		}
		
		final String message = command.getRawText();
		final List targets = command.getTargets();
		final List toNotify = new ArrayList();
		if (null == targets) {
			synchronized (this.lock) {
				for (Iterator it = users.keySet().iterator(); it.hasNext();) {
					ChatUser current = (ChatUser)it.next();
					if (current.getId() != fromid) {
						toNotify.add(current);
					}
				}
			}
		} else {
			synchronized (this.lock) {
				Long sid = (Long)this.users.get(previousCommonName);
				if (null == sid) {
					GtcLog.logWarning(GtcLog.CATEGORY_SERVER_PROTO, "trying to change nick for not connected user: " + previousCommonName, true);
					return;
				}
				// Removed and put again because the key object changes; keeping the same SID lets
				// hasSession still accept the user's packets.
				this.users.remove(previousCommonName);
				this.users.put(newCommonName, sid);
			}
			toNotify.add(newCommonName);
		}
		Packet packet = packetFactory.createSystemMessage(newCommonName.getId(), newCommonName.getName(), 3, message, newCommonName.isOwner());
		broadcast(toNotify, new Packet[] {packet});
	}
	
	/**
	 * Used for UNKNOWN commands: the raw text goes out as a timed message stamped with the
	 * sender's id, to the command's targets or to everyone when targets is null.
	 */
	private void broadcastFormatted(ChatCommand command, UserIdPacket incoming) {
		List targets = command.getTargets();
		String message = command.getRawText();		
		Packet packet = packetFactory.createTimedMessage(message, 4, incoming.getUidFrom(), true);
		broadcast(targets, new Packet[]{packet});		
	}
	
	/**
	 * formatting is true for whisper and me and false for the default branch of handlePacket.
	 */
	private void broadcastToTargets(UserIdPacket incoming, ChatCommand command, boolean formatting) {
		List targets = command.getTargets();
		String message = command.getRawText();		
		Packet packet = packetFactory.createUserMessage(incoming, message, formatting);
		broadcast(targets, new Packet[]{packet});		
	}
	
	/**
	 * Returns the first connected user with this id, or null when none is connected.
	 */
	public final ChatUser getUser(int id) {
		synchronized (this.lock) {
			for (Iterator it = users.keySet().iterator(); it.hasNext();) {
				ChatUser current = (ChatUser)it.next();
				if (current.getId() == id) {
					return current;
				}
			}
		}
		return (ChatUser)null;
	}
	
		/**
		 * Collects all connected users having the given name.
		 */
		public final UserList findChannel(String name) {

			// Stays empty when no connected user has the name.
			final UserList channel = new UserList();

			synchronized (this.lock) {
				for (Iterator i = users.keySet().iterator(); i.hasNext();) {
					ChatUser current = (ChatUser) i.next();
					if (current.hasName(name)) {
						channel.add(current);
					}
				}
			}
			return channel;
		}
	
	/**
	 * Null packets are logged and dropped; all others go to handlePacket.
	 */
	public void receivePacket(int clientId, UserIdPacket incoming) {
		if (null == incoming) {
			GtcLog.logWithFlag(GtcLog.CATEGORY_SERVER_PROTO, "invalid paket is received :", true);
			return;
		}		
		handlePacket(clientId, incoming);
	}
	
	/**
	 * Returns the new SID as a primitive long. A user already in the map raises GtcException(3),
	 * and the SID drawn for it is not stored.
	 */
	public long addUser(ChatUser user) throws GtcException {
		Long sid = null;
		try {
			sid = generateSid(); 
		} catch (IllegalStateException ex) {
			GtcLog.logWarning(GtcLog.CATEGORY_SERVER_PROTO, ex.getMessage(), false);
			throw new GtcException(4);
		}

		synchronized (this.lock) {	
			if (false == this.users.containsKey(user)) {
				users.put(user, sid);
			} else {
				GtcLog.logWarning(GtcLog.CATEGORY_SERVER_PROTO, "try to add connected user " + user, false);
				throw new GtcException(3);
			}
		}

		return sid.longValue();
	}
	
	/**
	 * Returns the removed user's SID, or 0 when the id is not connected; on success every user
	 * still in the map is told of the disconnect.
	 */
	public long removeUser(int id) {
		Long sid = null;
		final ChatUser user = getUser(id);
		synchronized (this.lock) {
			sid = (Long)this.users.get(user);
		}
		if (null != user && null != sid) {
			synchronized (this.lock) {
				this.users.remove(user);
			}		
			final String disconnectMessage = formatter.formatUserInfo(user); 
			final Packet disconnect = packetFactory.createSystemMessage(user.getId(), user.getName(), 2, disconnectMessage, user.isOwner());
			broadcast(null, new Packet[] {disconnect});
		} else {
			GtcLog.logWithFlag(GtcLog.CATEGORY_SERVER_PROTO, "trying to disconnect not connected user: " + user, false);
		}	
		return (null != sid) ? sid.longValue() : 0;			
	}
	
	/**
	 * True only when the id belongs to a connected user whose stored SID equals sid; an id with no
	 * stored SID gives false.
	 */
	public boolean hasSession(int id, long sid) {
		final ChatUser user = getUser(id);
		synchronized (this.lock) {
			return Long.valueOf(sid).equals(this.users.get(user));
		}
	}
	
	/**
	 * Uses the id's absolute value, so ids -7 and 7 both yield guest number 7.
	 */
	public String getName(int id) {
		int posId = Math.abs(id);
		return this.messages.getString("IDS_GTC_USER_GUEST", new Object[]{new Integer(posId)});
	}

	/**
	 * Each departing user's notice goes to everyone still in the map, that user included, while
	 * the lock is held: 3 users mean 3 broadcasts of 3 sends each before the map is cleared.
	 */
	public void disconnectAll() {
		synchronized (lock) {
			for (Iterator it = this.users.keySet().iterator(); it.hasNext();) {
				ChatUser disconnectingUser = (ChatUser)it.next();
				final String disconnectMessage = formatter.formatUserInfo(disconnectingUser); 
				final Packet disconnect = packetFactory.createSystemMessage(disconnectingUser.getId(), disconnectingUser.getName(), 2, disconnectMessage, disconnectingUser.isOwner());
				broadcast(null, new Packet[] {disconnect});				
			}
			this.users.clear();
		}
	}
	
	private void handlePacket(int clientId, UserIdPacket packet) {
		// The uid claimed inside the packet must match the connection's client id, or the packet
		// is dropped.
		if (packet.getUidFrom() != clientId) {
			GtcLog.logWarning(GtcLog.CATEGORY_SERVER_PROTO, "Invalid user sender uids: " + packet.getUidFrom() + "/" + clientId, false);
			return;
		}

		// Packets whose session id is not the one given to their sender are dropped.
		final boolean validUser = hasSession(packet.getUidFrom(), packet.getUserId());
		if (false == validUser) {
			GtcLog.logWarning(GtcLog.CATEGORY_SERVER_PROTO, "UID does not exist in valid user list: " + packet, false);
			return;
		}
				
		// Only MessagePacket payloads are acted on; other content is ignored once the checks pass.
		ValidatedPacket payload = packet.getContent();
		if (payload instanceof MessagePacket) {
			String message = ((MessagePacket)payload).getMessage();
			ChatUser sourceUser = getUser(packet.getUidFrom());
			// One message can parse into several commands, which are handled in order.
			final List commands = formatter.parse(message, sourceUser);
			for (int i = 0; i < commands.size(); i++) {
				ChatCommand cc = (ChatCommand)commands.get(i);
				switch (cc.getType()) {
					case ChatCommand.UNKNOWN:
						broadcastFormatted(cc, packet);
						break;
					case ChatCommand.HELP:
						// Help text goes back to the sender only.
						sendTo(packet.getUidFrom(), cc);
						break;
					case ChatCommand.WHISPER:
					case ChatCommand.ME:
						broadcastToTargets(packet, cc, true);
						break;
					case ChatCommand.NICK:
						changeNick(packet.getUidFrom(), cc);
						break;
					case ChatCommand.CLEAR:
						sendResponse(packet);
						break;
					default:
						broadcastToTargets(packet, cc, false);
						break;
				}
			}			
		}
	}
}
