package qnext.external.services.gtc;

import java.util.Enumeration;

import qnext.external.services.core.broadcast.BroadcastFilter;
import qnext.external.services.core.broadcast.Broadcaster;
import qnext.external.services.base.AbstractServerService;
import qnext.external.services.base.ThreadHandler;
import qnext.external.services.base.ThreadState;
import qnext.external.services.gtc.chat.ChatRoom;
import qnext.external.services.gtc.client.users.UserIdPacket;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.protocol.KGTCSerializable;
import qnext.external.services.gtc.common.protocol.Packet;
import qnext.external.services.gtc.common.protocol.PacketList;
import qnext.external.services.gtc.common.protocol.PacketSender;
import qnext.external.services.gtc.common.protocol.PacketSerializer;
import qnext.external.services.http.RequestHandler;
import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.xml.XmlBindingSpec;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * Server part of the GTC service.
 */
public final class KGTCService extends AbstractServerService implements PacketSender 
{
	// ================================= Static Fields ===========================================

	private static final boolean ENABLED = true;

	// ================================= Fields ==================================================

	/** Link to the chat room. */
	private ChatRoom chatRoom = null;

	// ================================= Public Methods ==========================================

	/** {@inheritDoc} */
	@Override
	public ServiceInfo getConstant() {
		return GtcModule.getInstance();
	}

	/** {@inheritDoc} */
	@Override
	public void closeService() {
		// The HTTP server is disposed before peers are disconnected; both may be absent if
		// initialization did not complete.
		if ( null != httpServer ) {
			( (WebGtcHandler) httpServer ).dispose();
		}
		if ( null != chatRoom ) {
			chatRoom.disconnectAll();
		}
		logEvent( "closeService" );
	}

	/** {@inheritDoc} */
	@Override
	public boolean initializeService( String localDataDir, String resourceFile ) {
		boolean success = super.initializeService( localDataDir, resourceFile );
		// The chat room is created even when the base initialization fails, so later calls find a
		// handler.
		chatRoom = new ChatRoom( this, api );
		logEvent( "initializeService" );
		return success;
	}

	/** {@inheritDoc} */
	@Override
	protected XmlBindingSpec getClientServerConfigParams() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	protected XmlBindingSpec getServerConfigParams() {
		return null;
	}

	/**
	 * Informs the protocol handler about the session of a newly added peer.
	 * 
	 * @param listener listener
	 * @param peerSessionId net entity session
	 */
	@Override
	public void threadAdded( BroadcastNode listener, int peerSessionId ) {
		super.threadAdded( listener, peerSessionId );
		PeerServer peer = (PeerServer) handler.findClientObjectByNode( listener );
		try {
			// Peers registered before the chat room exists are only logged, not bound to a
			// session.
			if ( null != chatRoom ) {
				if ( null != peer ) {
					logEvent( "threadAdded : " + peer );
					ChatUser u1 = peer.getSession();
					long usid = peer.getSessionId();
					chatRoom.announceUser( u1, Long.valueOf( usid ) );
				}
			}
			else {
				GtcLog.logWarning( GtcLog.CATEGORY_SERVICE, "protocol handler is not initialized", true );
			}
		}
		catch ( Exception exAll ) {
			GtcLog.logThrowable( GtcLog.CATEGORY_SERVICE, exAll );
		}
	}

	/** {@inheritDoc} */
	public ThreadHandler newClientObject( CommonAPI api, BroadcastNode listener, Object clientInitData ) {
		return new PeerServer( api, listener );
	}

	/**
	 * Called to create GTC-specific server.
	 * @see WebGtcHandler
	 */
	@Override
	protected RequestHandler createHTTPServer() {
		// The chat room must already exist here; a null chatRoom would throw at this call.
		return new WebGtcHandler( chatRoom, chatRoom.getMessages() );
	}

	/**
	 * Send packets to a client refereed by the ChatUser session object.
	 * @param session Chat session
	 * @param packets packets for sending
	 */
	public void sendPackets( ChatUser session, Packet[] packets ) {
		// Web sessions go through the HTTP server; all other sessions are sent as a serialized
		// packet list to their peer proxy.
		if ( session.isWeb() ) {
			( (PacketSender) httpServer ).sendPackets( session, packets );
		}
		else {
			/* It is Java client -send it via socket connection. */
			PeerServer peer = (PeerServer) handler.findClientObject( session.getId() );
			if ( null != peer ) {
				peer.sendToPeer( PacketSerializer.serialize( new PacketList( packets, 0 ) ) );
			}
			else {
				// For a peer that is no longer registered, the user is removed from the chat room
				// and the packets are dropped with a warning.
				chatRoom.removeUser( session.getId() );
				GtcLog.logWarning( GtcLog.CATEGORY_SERVICE, "tring to send data to unexisting peer", true );
			}
		}
	}

	// ================================= Private Methods ==========================================

	/** Handle packet internally. */
	private void forwardPacket( int peerObjectId, Packet p ) {
		if ( null != chatRoom ) {
			// Only UserIdPacket instances reach here, so the cast holds for packets sent by
			// dispatchPackets.
			chatRoom.receivePacket( peerObjectId, (UserIdPacket) p );
		}
		else {
			GtcLog.logWarning( GtcLog.CATEGORY_SERVICE,
					"handler is not initialized packet will be sckiped " + p, true );
		}
	}

	/** Log object pair. */
	private final void logEvent( String event ) {
		GtcLog.log( GtcLog.CATEGORY_SERVICE, event + " this=" + hashCode() );
	}

	// ================================= Inner Classes ===========================================

	/** Server side peer proxy. */
	private class PeerServer extends ThreadHandler implements BroadcastFilter {

		/** Chat room session of this peer. */
		private final ChatUser session;

		ChatUser getSession() {
			return session;
		}

		/** User session ID (USID). */
		private final long sessionId;

		long getSessionId() {
			return sessionId;
		}

		/** {@inheritDoc} */
		protected PeerServer( CommonAPI api, BroadcastNode listener ) {
			super( api, listener );
			this.setFilter( this );
			String threadLabel = getLabel();
			int threadId = getThreadId();
			boolean isLocalUser = isMainThread();
			session = new ChatUser( threadId, threadLabel, isLocalUser );
			try {
				// A failed id lookup is logged and rethrown unchecked, so no peer proxy exists
				// without a session id.
				sessionId = chatRoom.addUser( session );
				logEvent( "KGTCPeerServer  : " + sessionId );
			}
			catch ( GtcException ex ) {
				GtcLog.logThrowable( GtcLog.CATEGORY_SERVICE, ex );
				throw new IllegalStateException( ex );
			}
		}

		/** Sends data to the peer on channel 0 when the store holds one connection, else on channel 1. */
		public void sendToPeer( Object sendData ) {
			// The connection count selects the channel: one connection sends on channel 0, any
			// other count on channel 1.
			int channel = 1 == store.getConnectionCount() ? 0 : 1;
			broadcaster.broadcastOnChannel( channel, sendData );
		}

		/** {@inheritDoc} */
		@Override
		public void release() {
			int id = getThreadId();
			long usid = 0;
			try {
				// Release removes the user and logs the returned session id; failures are logged so
				// release never throws.
				usid = chatRoom.removeUser( id );
				logEvent( "destroy userid=" + id + " usid=" + usid );
			}
			catch ( Exception exAll ) {
				GtcLog.logThrowable( GtcLog.CATEGORY_SERVICE, exAll );
			}
		}

		private void dispatchPackets( int threadId, KGTCSerializable data ) {
			for ( Enumeration e = PacketSerializer.deserialize( data ).elements(); e.hasMoreElements(); ) {
				Packet p = (Packet) e.nextElement();
				// The server accepts only user-id packets from clients; anything else is logged
				// and skipped.
				if ( p instanceof UserIdPacket ) {
					forwardPacket( threadId, p );
				}
				else {
					GtcLog.logWithFlag( GtcLog.CATEGORY_SERVICE, "packet is not send from client :" + p, true );
				}
			}
		}

		/** {@inheritDoc} */
		public boolean allowBroadcast( Broadcaster source, ThreadState unregister, int channel, Object data ) {
			dispatchPackets( unregister.getThreadId(), (KGTCSerializable) data );
			return true; // processed by listener
		}
	}

}
