/*
 * Client side of the file-sharing service. initializeClient records the parent panel. When the
 * framework later asks for a client object, newClientObject builds a settings store, a ClientPool
 * worker and a FileClientService, registers itself as an ObjectReceiver of that service and starts
 * the worker. Broadcast packets that reach receiveObject go onto the worker's queue, while
 * parseData passes incoming data to the registry and refreshes the GUI for one particular result.
 * A keyword from the API's search parameter is forwarded to the client handler only after
 * initialization has succeeded, and closeClient disposes the settings, registry and worker before
 * the base class shuts down.
 */
package qnext.external.services.file;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.BaseService;
import qnext.external.services.common.broadcast.Broadcaster;
import qnext.external.services.common.broadcast.ObjectReceiver;
import qnext.external.services.common.client.AbstractClient;
import qnext.external.services.common.client.ServiceNode;
import qnext.external.services.common.client.ThreadIdentity;
import qnext.external.services.common.xml.TypeBinding;
import qnext.external.services.file.client.ClientPool;
import qnext.external.services.file.client.FileClientService;
import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.SettingsStore;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

public class FileShareClient extends AbstractClient implements ObjectReceiver {

	/**
	 * Set by initializeClient and stored by newClientObject as the parent component, so
	 * initializeClient must run first for this entry to be non-null.
	 */
	private JPanel		m_panelParent;
	private FileClientService	clientService;
	private SettingsStore	clientParams;
	private ClientPool	m_clientWorker;
	
	/**
	 * Holds the result of the base initializeClient; initializeSearchCriteria starts a search only
	 * when it is true.
	 */
	private boolean	m_bServiceInitialized = false;
    
	/**
	 * Every packet is queued on the worker and reported as received; m_clientWorker exists only
	 * once newClientObject has run.
	 */
	public boolean receiveObject( Broadcaster broadcast, ThreadIdentity client, int broadcastType, Object packet ) {
		if (DebugFlags.clientTrace) {
			traceMessage( "receiveObject" );		
		}
		m_clientWorker.enqueue( packet );
		return true;
	}
    
	@Override
	public boolean initializeClient( BroadcastNode api, JPanel panelComponent, PeerServiceDescriptor descriptor ) {
		DebugFlags.touch();
		
		m_panelParent = panelComponent;
		
		m_bServiceInitialized = super.initializeClient( api, panelComponent, descriptor);
		return m_bServiceInitialized;
	}

	@Override
	public boolean parseData( BroadcastNode handler, Object dataBlock) {
		try {
			// Only a registry result of 2 refreshes the GUI of the client registered for this
			// handler; any exception is logged, and the method still returns true.
			int iResult = registry.parseData( handler, dataBlock );
			if( 2 == iResult ) {
				((FileClientService)registry.getClientFor( handler )).getGui().refresh();
			}
		}
		catch( Exception e ) {
			DebugLog.logException( e, DebugLog.LogLevel.ERROR );
		}
		
		return true;
	}

	@Override
	public void closeClient() {
		if (DebugFlags.clientTrace) {
			traceMessage( "closeClient" );		
		}
		
		// Settings and registry are disposed before the worker is destroyed, and all of this
		// happens before the base class closes.
		CollectionUtil.dispose(this.clientParams);
		CollectionUtil.dispose(registry);
		m_clientWorker.destroy();
		super.closeClient();
	}
	
	@Override
	public void initializeSearchCriteria() {
		if (DebugFlags.clientTrace) {
			traceMessage( "initializeSearchCriteria" );		
		}
		
		if( m_bServiceInitialized ) {
			// A null or empty keyword starts no search.
			String strKeyword = api.getParam( "search" );
			if( null != strKeyword && strKeyword.length() > 0  ) {
				if (DebugFlags.searchTrace) {
					DebugLog.trace(DebugFlags.logPath, "initializeSearchCriteria " + strKeyword );
				}
				
				if (DebugFlags.searchTrace) {
					DebugLog.trace( DebugFlags.logPath, "initializeSearchCriteria start search with keyword" + strKeyword);
				}
				
				startSearch( strKeyword );
			}
		}
		else {
			DebugLog.warn( "Client API not initialized when performing search!" );
		}
	}
	
	private void startSearch( String keyword ) {
		// The keyword is passed to the client handler together with command code 4000.
		clientService.getGui().getClientHandler().convert( 4000, keyword );
	}
	
	public ServiceNode newClientObject( CommonAPI publicApi, BroadcastNode handler, Object serializedSample ) {
		// Each call builds a fresh settings store that replaces the previous one, so closeClient
		// disposes only the most recent store.
		clientParams = new SettingsStore();
		clientParams.put( SettingsStore.PARENT_COMPONENT, m_panelParent );
		clientParams.put( SettingsStore.SERVICE_CLASS, getClass() );
		clientParams.put( SettingsStore.OWNER, this );
		
		// The skin entry is recorded only when the API is a ClientAPI.
		if( publicApi instanceof ClientAPI ) {
			ClientAPI api = (ClientAPI)publicApi;
			clientParams.put( SettingsStore.SKIN, api.skin );
		}
		
		// The worker shares the registry and is given to the service before it starts, so it is
		// already running when the service is returned.
		m_clientWorker = new ClientPool( registry );
		clientService = new FileClientService( (ClientAPI)publicApi, handler, m_clientWorker, clientParams, descriptor );
		clientService.addReceiver(this);
		m_clientWorker.start();
		return clientService;
	}
	
	@Override
	public BaseService getConstant() {
		return FileShareModule.getInstance();
	}

	@Override
	protected TypeBinding getClientServerConfigParams() {
		return null;
	}

	@Override
	protected TypeBinding getCookieConfigParams() {
		return null;
	}
}
