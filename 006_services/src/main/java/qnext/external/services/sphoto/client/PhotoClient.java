/*
 * Builds and starts the photo viewer's processing graph when the client is enabled, passes channel
 * messages into that graph and tears it all down on destroy. isEnabled runs buildGraph, which
 * opens a per-service remote cache (skipped on the service's client thread) and wraps it in a
 * NodeCache node set. It then registers services with the graph's ServiceLocator and needs
 * connect() to report connected and start() to report running. Inbound messages go from onMessage
 * to the callback stored by ListenerHolder.setValue, and values pushed through ListenerHolder's
 * own listener leave through notifyListener. destroy sets state to 1, finishes on the event
 * dispatch thread and releases graph, node set and cache.
 */
package qnext.external.services.sphoto.client;

import javax.swing.SwingUtilities;

import qnext.external.services.common.base.ClientDescriptor;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.cache.CacheRegistry;
import qnext.external.services.common.cache.LocalCacheManager;
import qnext.external.services.common.data.client.NodeCache;
import qnext.external.services.common.data.interf.ValueListener;
import qnext.external.services.common.data.interf.ValueProvider;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.test.reflect.NodeSetManagerBridge;
import qnext.external.services.common.network.Channel;
import qnext.external.services.common.network.ChannelListener;
import qnext.external.services.common.network.filetransfer.KFileTransferLoader;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.LogConfig;
import qnext.external.services.lib.processing.ServiceLocator;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.KPSClient;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.external.services.sphoto.model.LabelHolder;
import qnext.external.services.sphoto.model.PhotoViewGraph;
import qnext.external.services.sphoto.viewer.PhotoPanel;
import qnext.external.services.sphoto.viewer.ViewerConfig;
import qnext.external.services.sphoto.core.ImageProcLoader;
import qnext.external.services.sphoto.imageroot.ImageRootManager;
import qnext.external.services.sphoto.tile.TileNodeRegistry;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

public class PhotoClient extends KBaseClient implements Destroyable, ChannelListener {
	private static final boolean DEBUG = false;
	
    /**
     * Panel looked up from the locator once the graph connects; null before that and after
     * destroy.
     */
    private PhotoPanel client;
    /**
     * Node set over the cache; registered with NodeSetManagerBridge and, when an ImageRootManager
     * exists, with its cache factory, and removed from both on destroy.
     */
    private NodeSet dataSet;
    private KPSClient photoService;
    /**
     * Set only through ListenerHolder.setValue; onMessage hands every inbound message object to it
     * while state is not 1.
     */
    private ValueListener callback; 
    private PhotoViewGraph builder;
    /**
     * Stays null when buildGraph runs on the service's client thread; destroy releases it only
     * when non-null.
     */
    private LocalCacheManager cache;
    // 0 = alive, 1 = destroying
    private int state = 0;
    /**
     * True between scheduling the deferred destroy and its run on the event dispatch thread, where
     * it lets that second call skip the state checks.
     */
    private boolean destroyPending;
    private ListenerHolder listenerHolder = new ListenerHolder();

    /**
     * obj must be the KPSClient owning this client, or the cast throws ClassCastException; the
     * client then passes itself to setListener as the ChannelListener.
     */
    public PhotoClient(CommonAPI commonApi, BroadcastNode server, Object obj) 	{
        super(commonApi, server);
        photoService = (KPSClient)obj;
        this.setListener(this);
    }

    @Override
    protected boolean isEnabled() {
        // The graph is built before asking the base class, so a failed build disables the client
        // without consulting super.isEnabled.
        if (false == buildGraph()){
            DebugLog.logMessage("Could not build client graph " + getClass().getName());
            return false;
        }
        return super.isEnabled();
    }

    private boolean buildGraph() {    	
        new TileNodeRegistry();

        ImageProcLoader.load();
        
    	int id = photoService.getServiceDescriptor().getLocalID();
    	String photoPrefix = photoService.getConstant().getServiceTag();
    	// The namespace joins the service tag, the mode and the local id: tag "ph", mode "1" and
    	// id 7 give "ph17".
    	String cacheNamespace = photoPrefix + getMode() + id;
    	ImageRootManager imageRootManager = null;
    	// On the service's client thread no cache and no ImageRootManager are created, so
    	// NodeCache receives a null cache.
    	if (false == photoService.isClientThread()) {
            cache = (LocalCacheManager)CacheRegistry.getRemoteCache(commonApi,cacheNamespace);

            // A missing cache is only logged; the build carries on with a null cache.
            if(cache == null){
                String message = "Without cache in " + getClass().getName();
                DebugLog.logMessage(message);
            }

            imageRootManager = new ImageRootManager();
            imageRootManager.attach(cache);
    	}
    	
        dataSet = new NodeCache(cache);
        dataSet.init();
        // When no bridge instance exists, the node set is simply not registered with one.
        NodeSetManagerBridge bridge = NodeSetManagerBridge.getInstance();
        if (null != bridge) {
        	bridge.addNodeSet(dataSet, photoService);
        }
        if (null != imageRootManager) {
        	ImageRootManager.putNodeSetCacheFactory(dataSet, imageRootManager);
        }
        
        if (null != LogConfig.logTarget && DebugLog.isEnabled("LocalizationTrace", true)) {
        	DebugLog.trace("Photo Client: init Skin " + 
        	((SkinLocalePhoto.class != null) ? "OK" : "Failed"));
        }

        try {
            // Failure to construct the graph aborts the build, so isEnabled returns false.
            builder = new PhotoViewGraph(listenerHolder.getClass());            
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }        

        ClientAPI localApi = photoService.getClientAPI();
  
        // Every service is registered before connect() below.
        ServiceLocator locator = builder.getReverseServices();
        locator.addService(photoService);
        locator.addService(photoService.getPanel());
        locator.addService(listenerHolder);
        locator.addService(dataSet);
        locator.addService(localApi.resource);
        locator.addService(localApi.skin);
        locator.addService(localApi);
        locator.addService(this);

        // The file-transfer loader is optional: without it the build continues and only a warning
        // is logged.
        Object fileTransferLoader = KFileTransferLoader.newInstance();
        if (null != fileTransferLoader) {
            KFileTransferLoader.init(fileTransferLoader, commonApi);
            locator.addService(fileTransferLoader);                    
        } else {
            DebugLog.log("PSS: File transfer is not initialized in the viewer!!!", 
                DebugLog.LogLevel.WARNING, false);
        }
        
        // Both configuration objects are cast without a check, so a different type throws
        // ClassCastException out of isEnabled.
        ViewerConfig viewerConfig = (ViewerConfig)photoService.getConfigurationHandle().getClientData();
        locator.addService(viewerConfig);
        
        WatermarkSettings browseConfig = (WatermarkSettings)photoService.getConfigurationHandle().getSecondaryData();
        locator.addService(browseConfig);
        
        // This local State hides the int state field, so the lifecycle flag is untouched; connect
        // must give connected before start is tried, and only running counts as success.
        State state = builder.connect();
        boolean result = State.connected == state;
        if(true == result){
            // The panel is looked up by class, taken from a throwaway PhotoPanel instance.
            client = (PhotoPanel)locator.getService(new PhotoPanel().getClass());
            state = builder.start();        	
            result = State.running == state;
        }        
        return result;
    }

    
    /**
     * Always returns true; messages arriving during destroy, or before any callback is set, are
     * dropped.
     */
    public boolean onMessage(Channel channel,
                             ClientDescriptor fromClient,
                             int msgId,
                             Object msgObj) {
        if(1 != state) {
        	if(null != callback) {
        		callback.onValue(msgObj);
        	}
        }
        return true;
    }

    protected void notifyListener(Object data) {
        // Sends on channel 0 of the inherited sink; values the graph pushes through
        // ListenerHolder's listener leave the client here.
        sink.sendOnChannel(0, data);
    }

    /**
     * Each call adds another LabelHolder carrying cmd to the locator and redraws the cover;
     * builder and client are dereferenced, so this works only after a successful build and before
     * destroy.
     */
    public void postCommand(String cmd){
        ServiceLocator locator = builder.getReverseServices();
        locator.addService(new LabelHolder(cmd));
        client.refreshCover();
    }
    
    /**
     * Links graph and client in two directions: getValue gives out a listener that sends outward
     * via notifyListener, while setValue stores the given listener in callback for inbound
     * messages. getValue never returns what setValue received.
     */
    public class ListenerHolder implements ValueProvider, Destroyable {
        private ValueListener listener = new ValueListener() {
            public void onValue(Object value) {
                notifyListener(value);
            }
        };
        
        public ValueListener getValue() {
            return listener;
        }

        public void setValue(ValueListener listener) {
            callback = listener;
        }

        /**
         * Releases the outbound listener; getValue returns null afterwards.
         */
        public void destroy() {
            MemoryUtil.release(listener);
            listener = null;            
        }
    }

    @Override
    public void destroy(){
    	// The do/while(false) block only gates entry: break falls through to teardown, return
    	// skips it. Off the event dispatch thread the first call sets state 1 and reposts itself,
    	// and the reposted call sees destroyPending and breaks. On the event dispatch thread the
    	// first call tears down at once; later calls find state 1 and return.
    	do {
            if(true == SwingUtilities.isEventDispatchThread() && true == destroyPending) {
                destroyPending = false;
                break;
            }
    		if(0 == state) {
    	        synchronized(this) {    	        	
                    if(0 == state) {
                        state = 1;
                        if(false == SwingUtilities.isEventDispatchThread()) {
                            // finish the teardown on the event dispatch thread
                            destroyPending = true;
                            SwingUtilities.invokeLater(new Runnable() {
                            	public void run() {
                            		destroy();
                            	}
                            });
                            return;
                        }
                    }
                    break;
                }
    		}
    		if(1 == state) {
    			return;
    		}
    	}while(false);
        // The node set is unregistered before it is released below.
        NodeSetManagerBridge nodeSetManager = NodeSetManagerBridge.getInstance();
        if(null != nodeSetManager) {
            nodeSetManager.removeNodeSet(dataSet);
        }

        MemoryUtil.releaseAll(new Object[] {
            builder,
            dataSet,
            listenerHolder
        });

        builder = null;
        listenerHolder = null;
        client = null;
        callback = null;

        // The cache factory entry is keyed by dataSet, so dataSet is cleared only after this
        // block.
        if (null != cache) {
            CacheRegistry.releaseCache(cache);
            ImageRootManager.removeNodeSetCacheFactory(dataSet);
            cache = null;
        }
        dataSet = null;
    }
}
