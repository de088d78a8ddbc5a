/*
 * Client side of the group chat service, linking broadcast traffic to a chat handler and a panel.
 * Per node, newClientObject creates a PeerClient2 proxy, and initializeClient later finds that
 * proxy by node and sets it as the handler's packet sender. The proxy deserializes incoming data
 * into packets and passes chat messages to the handler. The panel is built afterwards on the
 * layout thread, then registered as the handler's listener. The handler and panel fields are
 * shared between the outer class, the inner proxy and the scheduled tasks. saveConfiguration reads
 * the panel's properties, and closeClient disposes of the panel.
 */
package qnext.external.services.gtc;

import java.util.Enumeration;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.base.AbstractServiceClient;
import qnext.external.services.base.ThreadHandler;
import qnext.external.services.core.broadcast.Broadcaster;
import qnext.external.services.core.broadcast.BroadcastFilter;
import qnext.external.services.base.ThreadState;
import qnext.external.services.gtc.chat.ChatMessage;
import qnext.external.services.gtc.client.gui.properties.KGTCProperties;
import qnext.external.services.gtc.client.gui.GroupChatPanel;
import qnext.external.services.gtc.client.users.ClientHandler;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.protocol.KGTCSerializable;
import qnext.external.services.gtc.common.protocol.Packet;
import qnext.external.services.gtc.common.protocol.PacketList;
import qnext.external.services.gtc.common.protocol.PacketSender;
import qnext.external.services.gtc.common.protocol.PacketSerializer;
import qnext.external.services.skin.ComponentLayouts;
import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.xml.XmlBindingSpec;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * Qnext client part of the service.
 */
public final class KGTCClient extends AbstractServiceClient 
{
	// ================================= Static Fields ===========================================

	private static final boolean ENABLED = true;

	/**
	 * Names the cookie that stores the client's KGTCProperties between sessions.
	 */
	private static final String COOKIE_NAME = "GTCCookie";

	// ================================= Fields ==================================================

	/** Client part of application logic. */
	private ClientHandler messageReceiver;

	/** Link to GUI client part. */
	private GroupChatPanel clientPanel = null;

	// ================================= Public Methods ==========================================

	/** {@inheritDoc} */
	@Override
	public ServiceInfo getConstant() {
		return GtcModule.getInstance();
	}

	/** {@inheritDoc} */
	@Override
	protected XmlBindingSpec getClientServerConfigParams() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	protected XmlBindingSpec getCookieConfigParams() {
		// Binds KGTCProperties to the cookie, so getClientData in initializeClient can be cast to
		// KGTCProperties.
		return new XmlBindingSpec( KGTCProperties.class, COOKIE_NAME );
	}

	/** {@inheritDoc} */
	public ThreadHandler newClientObject( CommonAPI api, BroadcastNode listener, Object clientInitData ) {
		logEvent( "newClientObject" );
		return new PeerClient2( api, listener );
	}

	/** {@inheritDoc} */
	@Override
	public boolean initializeClient( final BroadcastNode listener, final JPanel panel,
			final PeerServiceDescriptor descriptor ) {
		// The handler below is created whatever this returns; only the panel depends on it.
		boolean initialized = super.initializeClient( listener, panel, descriptor ); // Save references.
		KGTCProperties loadedProperties = (KGTCProperties) configManager.getClientData();
		// When nothing was loaded, default properties are used, so the panel always gets a
		// non-null config.
		final KGTCProperties config = null == loadedProperties ? new KGTCProperties() : loadedProperties;

		/* Local chat user. */
		ChatUser user = new ChatUser( api.getClientThreadID(), api.getClientName(), isLocalThread() );

		messageReceiver = new ClientHandler( user );
		// Requires that newClientObject already registered a PeerClient2 for this node; any other
		// handler type makes this cast throw.
		PeerClient2 sender = (PeerClient2) userManager.findClientObjectByNode( listener );
		messageReceiver.setPacketSender( sender );
		if ( initialized ) {
			// The panel is created later, so clientPanel stays null until this task runs;
			// saveConfiguration and closeClient check for that.
			ComponentLayouts.runLater( new Runnable() {
				public void run() {
					try {
						boolean isServiceStarted = api.isPrimaryService( descriptor );
						clientPanel = new GroupChatPanel( api.skin, api, panel, isServiceStarted, messageReceiver,
								user, config );
						messageReceiver.setListener( clientPanel );
					}
					catch ( Throwable th ) {
						// A failed build is only logged, which leaves clientPanel null and the
						// handler without a listener.
						GtcLog.logThrowable( GtcLog.CATEGORY_CLIENT, th );
					}
				}
			} );
		}
		return initialized;
	}

	/** Stores the properties of the client panel, if any, then saves the configuration. */
	@Override
	protected void saveConfiguration() {
		if ( null != clientPanel ) {
			KGTCProperties properties = clientPanel.getProperties();
			configManager.setClientData( properties );
		}
		super.saveConfiguration();
	}

	/** Closes the client and disposes the client panel on the layout thread. */
	@Override
	public void closeClient() {
		// A failure in the base close is logged rather than thrown, so panel disposal is still
		// scheduled.
		try {
			super.closeClient();
		}
		catch ( Exception exAll ) {
			GtcLog.logThrowable( GtcLog.CATEGORY_CLIENT, exAll );
		}
		logEvent( "closeClient" );
		ComponentLayouts.runLater( new Runnable() {
			public void run() {
				if ( null != clientPanel ) {
					logEvent( "destroyLayout" );
					GroupChatPanel scrap = clientPanel;
					// The field is cleared before reloadSkin, so a second scheduled close finds
					// null and does nothing.
					clientPanel = null;
					scrap.reloadSkin();
				}
			}
		} );
	}

	/** Log object pair. */
	private final void logEvent( String event ) {
		// The hash code tags each line, so events from the same client instance can be matched in
		// the log.
		GtcLog.log( GtcLog.CATEGORY_CLIENT, event + " this=" + hashCode() );
	}

	// ================================= Inner Classes ===========================================

	/** Client side peer proxy. */
	private class PeerClient2 extends ThreadHandler implements BroadcastFilter,
			PacketSender {

		/** {@inheritDoc} */
		protected PeerClient2( CommonAPI api, BroadcastNode listener ) {
			super( api, listener );
			setFilter( this );
			logEvent( "KGTCPeerClient ctor" );
		}

		/** {@inheritDoc} */
		public boolean allowBroadcast( Broadcaster source, ThreadState state, int channel, Object data ) {
			// Every broadcast is consumed here; returning true marks it as handled by this
			// listener.
			logEvent( "receiveObject " );
			unpackAndDispatch( state.getThreadId(), (KGTCSerializable) data );
			return true; // processed by listener
		}

		/** {@inheritDoc} */
		public void sendPackets( ChatUser user, Packet[] packets ) {
			// The packets are wrapped in one list, serialized into a single object and broadcast
			// in one call.
			KGTCSerializable data = PacketSerializer.serialize( new PacketList( packets, 0 ) );
			getBroadcaster().broadcast( data );
		}

		/**
		 * Only ChatMessage packets reach the handler; others are just logged. Before
		 * initializeClient runs, messageReceiver is null, so messages arriving then are dropped
		 * with a warning.
		 */
		private void dispatchPacket( int id, Packet packet ) {
			if ( packet instanceof ChatMessage ) {
				if ( messageReceiver != null ) {
					messageReceiver.dispatch( id, (ChatMessage) packet );
				}
				else {
					GtcLog.logWarning( GtcLog.CATEGORY_CLIENT, "message receiver is not created yet ", false );
				}
			}
			else {
				GtcLog.logWithFlag( GtcLog.CATEGORY_CLIENT, "packet is not send from server :" + packet, true );
			}
		}

		private void unpackAndDispatch( int id, KGTCSerializable data ) {
			// Packets are dispatched in list order, each tagged with the id of the sending thread.
			for ( Enumeration e = PacketSerializer.deserialize( data ).elements(); e.hasMoreElements(); ) {
				dispatchPacket( id, (Packet) e.nextElement() );
			}
		}
	}
}
