/*
 * Server side of the file-sharing service. initializeService creates a ServerPool on the registry
 * and API and loads a KFSConfigStorage from the current snapshot, or from the default one when
 * there is no current snapshot. It hands the storage's container to the pool and starts it. Each
 * client connection gets a ServerHandler bound to that one pool, which also supplies storage
 * status for search and storage access for the web handler. When the debug alias flag is on, pools
 * are also kept in a static map keyed by zone name so the static executeCmd can reach them;
 * closeService removes the entry before disposing the registry and stopping the pool.
 */
package qnext.external.services.file;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.BaseService;
import qnext.external.services.common.http.HttpHandler;
import qnext.external.services.common.client.BaseServer;
import qnext.external.services.common.client.ServiceNode;
import qnext.external.services.common.xml.TypeBinding;
import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.config.ConfigContainer;
import qnext.external.services.file.configurator.KFSConfigStorage;
import qnext.external.services.file.http.FileWebHandler;
import qnext.external.services.file.operation.ServerPool;
import qnext.external.services.file.server.ServerHandler;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public class FileShareService extends BaseServer {

	/**
	 * Created on each initializeService call and used only there to build the storage.
	 */
	private	ConfigStorageFactory	storageFactory;
	private	KFSConfigStorage	config;
	private	ServerPool	serverPool;
	
	/**
	 * Read once when the class loads; it decides whether pools are registered by zone at all.
	 */
	private static final boolean	debugMode2 = DebugFlags.debugAlias;
	// Server pools registered by zone name, used by executeCmd
	private static Map	serversByZone = null;
	
	public FileShareService() {
		if (DebugFlags.serviceTrace) {
			traceService( "Construct" );
		}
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
	protected TypeBinding getServerConfigParams() {
		return null;
	}

	@Override
	public boolean initializeService( String strDefaultConfig, String strCurrentConfig ) {
		DebugFlags.touch();
		
		super.initializeService( strDefaultConfig, strCurrentConfig );

		serverPool = new ServerPool( registry, api );
		
		if( debugMode2 ) {
			// The map is created by the first service to initialize with the flag on and is shared
			// by all instances; the synchronized wrapper serializes puts, gets and removes from
			// different services.
			if( null == serversByZone ) {
				serversByZone = Collections.synchronizedMap( new HashMap() );
			}
			
			int nIdentifyer = registry.getThreadID();
			String strZoneName = api.getZoneName();

			if( null != DebugFlags.debugPath ) {
				DebugLog.trace( DebugFlags.debugPath, "+++ Add service with id="+ nIdentifyer + "; name:" + strZoneName );
			}
			
			// A later service with the same zone name replaces the earlier entry.
			serversByZone.put( strZoneName, serverPool );
		}
		
		storageFactory = new ConfigStorageFactory();
		// The current snapshot takes priority over the default; if both are null, config stays
		// null and the pool starts without initStorage being called.
		if( null == strCurrentConfig ) {
			if( null != strDefaultConfig ) {
				config = storageFactory.createStorage( strDefaultConfig );
			}
		}
		else {
			config = storageFactory.createStorage( strCurrentConfig );
		}
		
		ConfigContainer container = null;
		if( null != config ) {
			container = config.getContainer();
			serverPool.initStorage( container );
		}
		
		// The pool is started whether or not storage was loaded, and the method returns true in
		// every case.
		serverPool.start();

		return true;
	}

	@Override
	public void closeService() {
		try {
			if( debugMode2 ) {
				int nIdentifyer = registry.getThreadID();
				String strZoneName = api.getZoneName();
	
				if( null != DebugFlags.debugPath ) {
					DebugLog.trace( DebugFlags.debugPath, "--- Remove service with id="+ nIdentifyer + "; name:" + strZoneName );
				}
	
				serversByZone.remove( strZoneName );
			}
			
			// The registry is disposed before the pool is terminated and destroyed; a
			// RuntimeException in this block is logged and rethrown, so super.closeService is
			// skipped.
			CollectionUtil.dispose( registry );
			serverPool.terminate();
			serverPool.destroy();
			
			if (DebugFlags.serviceTrace) {
				traceService( "closeService" );
			}
		}
		catch( RuntimeException e ) {
			DebugLog.logException( e, DebugLog.LogLevel.SEVERE );
			throw e;
		}
		
		super.closeService();
	}
	
	@Override
	protected void initConfiguration() {
		// Intentionally empty
	}
	
	@Override
	public String getContentSearchData() {
		String strStatus = serverPool.getStorageStatus();

		if (DebugFlags.searchDataTrace) {
			traceService( "getContentSearchData" );
		}

		return strStatus;
	}

	public ServiceNode newClientObject( CommonAPI api, BroadcastNode handler, Object serializedData ) {
		/** Sanity check here */
		if( null == serverPool ) {
			throw new NullPointerException( "Server pool is not initialized" );
		}
		
		ServiceNode imp = new ServerHandler( api, handler, serverPool );
		// The shared pool is registered as a receiver on each handler, so every client feeds the
		// same pool.
		imp.addReceiver( serverPool );
		return imp;
	}
	
	/** 
	 * Sends a command to the server pool registered for the given zone.
	 * 
	 * @param strZoneName
	 * @param nCommandId
	 * @param param
	 */
	public static final void executeCmd( String strZoneName, int nCommandId, Object param) {
		// Nothing happens unless the debug alias flag is on; any Throwable, like an unknown zone,
		// is logged and never propagated.
		if( debugMode2 && DebugFlags.debugAlias ) {
			try {
				ServerPool pool = (ServerPool)serversByZone.get( strZoneName );
				if( null != pool ) {
					pool.convert( nCommandId, param );
				}
				else {
					DebugLog.log( "Cannot find server for zone:" + strZoneName, DebugLog.LogLevel.ERROR, false );
				}
			}
			catch( Throwable e ) {
				DebugLog.logException( e, DebugLog.LogLevel.ERROR );
			}
		}
	}
	
	@Override
	/** Create dedicated service's web Handler here */
	protected HttpHandler createHTTPServer() {
		// The web handler shares the pool's storage access and is bound to this service's zone
		// name.
		return new FileWebHandler( serverPool.getStorageAccess(), getZoneName() );
	}
}
