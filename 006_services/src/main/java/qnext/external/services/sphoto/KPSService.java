/*
 * Photo-sharing server that holds the shared album configuration (PhotoBrowseConfig as primary,
 * WatermarkSettings as secondary) and builds the objects that send album data. initializeService
 * loads image processing, the shared cache and a root manager named after the server thread, then
 * drops any node set and restarts the thumbnail preprocessor. getSendNodeSet builds an
 * ImageJobHandler and a SendNodeFactory under lock, and freeResources tears them down only when no
 * client, activity or active preprocessor remains, destroying them on a background thread.
 * ItemResolver maps item keys to album or photo types, and createHTTPServer serves the album with
 * downloads forbidden whenever watermarking is enabled.
 */
package qnext.external.services.sphoto;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.base.AbstractServerService;
import qnext.external.services.common.base.ClientFactory;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.cache.CacheRegistry;
import qnext.external.services.common.cache.LocalCacheManager;
import qnext.external.services.common.config.ClassRef;
import qnext.external.services.common.config.SettingsStore;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.TuidResolver;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.common.data.test.reflect.NodeSetManagerBridge;
import qnext.external.services.common.http.HttpHandler;
import qnext.external.services.common.message.MessageDispatcher;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.core.ImageProcLoader;
import qnext.external.services.sphoto.core.PhotoConfig;
import qnext.external.services.sphoto.imageroot.ImageRootManager;
import qnext.external.services.sphoto.tile.AlbumNode;
import qnext.external.services.sphoto.tile.ImageRectUniTile;
import qnext.external.services.sphoto.tile.TileNodeRegistry;
import qnext.external.services.sphoto.handler.KPSHttpHandler;
import qnext.external.services.sphoto.transfer2.PhotoTransferClient;
import qnext.external.services.sphoto.connector.ImageJobHandler;
import qnext.external.services.sphoto.connector.PhotoBrowseConfig;
import qnext.external.services.sphoto.connector.SearchSettings;
import qnext.external.services.sphoto.connector.ThumbnailDataSender;
import qnext.external.services.sphoto.connector.ZoneSearchCache;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.imageloader.ImageLoaderThread;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * Server side of the photo sharing service.
 *
 */
public class KPSService extends AbstractServerService implements ClientFactory, SettingsStore {
    static {
        // Runs once at class load, before any instance exists.
        MemoryUtil.registerShortKeys();
    }

    /**
     * defined class references for constructors loadings.
     */
    private static Class drmConfigClass;
    private static Class configClass;
    static {
        // These instances exist only to take their Class objects; note that this uses the
        // no-argument WatermarkSettings constructor.
        drmConfigClass = (new WatermarkSettings()).getClass();
        configClass = (new PhotoBrowseConfig(null)).getClass();
    }

    @Override
    public BaseService getConstant() {
        return PhotoConfig.getInstance();
    }

    @Override
    public String getContentSearchData() {
        // With no stored album the result is null; a failing layout build is printed and also
        // gives null, and each call uses fresh SearchSettings.
        PhotoBrowseConfig config = getSharerConfiguration();
        if (null == config) {
            return null;
        }
        final Album album = config.getAlbum();
        final SearchSettings settings = new SearchSettings();
        final String searchId = config.getZoneSearchId();
        ZoneSearchCache search = new ZoneSearchCache(album, settings, searchId, api);
        String result;
        try {
            result = search.getLayout();
        } catch (Throwable e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public boolean initializeService(String myData, String DRMData) {
        // The base result is ignored, and this method returns false only when a Throwable is
        // caught below.
        super.initializeService(myData, DRMData);
        boolean result = true;
        try {
            ImageProcLoader.load();
            // Fills missing watermark settings so that getDRMConfiguration and createHTTPServer
            // have an object to read.
            if (null == configuration.getSecondaryData()) {
                configuration.setSecondaryData(new WatermarkSettings());
            }
            new TileNodeRegistry();
            /**
             * local cache manager
             */
            this.cache = (LocalCacheManager)CacheRegistry.getSharedCache(api, getConstant().getServiceTag());
            // A missing cache is only reported, and setup continues with null.
            if (null == cache) {
                String sourceClass = getClass().getName();
                System.out.println("Without cache in " + sourceClass);
            }

            int threadId = api.getServerThreadID();
            // This holds only when the service is initialized again: the previous ImageRootManager
            // still exists, and each photo's asset is moved out of its root before the manager is
            // replaced.
            if ((null != cacheFactory) && (null != getSharerConfiguration())) {
                // The photos cached under this service's root keep the old settings' resolution.
                Iterator i = getSharerConfiguration().getAlbum().getAllPhotos().iterator();
                while (i.hasNext()) {
                    cache.moveAsset(cacheFactory.getRootProvider(), ((Photo)i.next()).getDuid());
                }
            }
            this.cacheFactory = new ImageRootManager();
            // The root is named after the server thread ID, so thread 42 gives root name "42".
            cacheFactory.setRootName(String.valueOf(threadId));
            cacheFactory.attach(cache);
            duidListener = new ItemResolver();
            // A saved zone layout initializes this service again with the reloaded settings: the
            // node set (its connection renders with the DRM settings) and the web handler made
            // from the old ones are dropped, so they are made anew from these.
            stopPreprocess();
            doFreeResources();
            httpServer = null;
            initPreprocess();
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    protected void initPreprocess() {
        // Stopping any running preprocessor first keeps at most one of them registered with
        // ThumbnailDataSender; with no stored album nothing is started.
        stopPreprocess();
        final PhotoBrowseConfig config = getSharerConfiguration();
        if (null == config) {
            return;
        }
        Album album = config.getAlbum();
        // Only the direct sub-albums (getSubAlbums, not getAllSubAlbums) supply keys for analysis.
        Collection dir = new LinkedList();
        Iterator i = album.getSubAlbums().iterator();
        while (i.hasNext()) {
            Album ii = (Album)i.next();
            dir.add(ii.getData().getDuid());
        }
        // Both the api and the preprocessor are registered statically; stopPreprocess and
        // closeService remove them again.
        ThumbnailDataSender.addApi(api);
        preprocessor = new ThumbnailDataSender(this);
        preprocessor.setRecordName(config.getZoneSearchId());
        Collection directoriesForFilling = dir;
        preprocessor.beginAnalysis(directoriesForFilling);
        preprocessor.start();
        ThumbnailDataSender.addPreprocess(preprocessor);
    }

    public ImageJobHandler getStaticConnection() {
        return staticConnection;
    }

    protected void stopPreprocess() {
        // Does nothing when no preprocessor runs; otherwise stops it, unregisters it and clears
        // the field.
        if (null == this.preprocessor) {
            return;
        }
        this.preprocessor.stop();
        ThumbnailDataSender.removePreprocess(preprocessor);
        this.preprocessor = null;
    }

    @Override
    public void closeService() {
        try {
            stopPreprocess();
            // staticConnection is read under lock because initNodeSet and doFreeResources change
            // it there.
            synchronized (lock) {
                if (null != staticConnection) {
                    staticConnection.destroy();
                }
            }
            this.clientManager.destroy();
            CacheRegistry.releaseCache(cache);
            ThumbnailDataSender.removeApi(api);
            if (null != nodeSetBuilder) {
                nodeSetBuilder.shutdown();
                nodeSetBuilder = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // finally makes sure the base close runs even after a failure above.
            super.closeService();
        }
    }

    /**
     * Frees resources when a client thread is removed.
     * @param node BroadcastNode
     * @param threadID int
     */
    @Override
    public void threadRemoved(final BroadcastNode node, final int threadID) {
        super.threadRemoved(node, threadID);
        try {
            // Each departing client thread triggers an attempt to free the node set, and
            // freeResources decides whether it is idle enough.
            freeResources();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void initNodeSet() {
        synchronized (lock) {
            // While sendNodeSet exists the method returns; otherwise the loader thread, handler
            // and factory are built together under lock.
            if (null != sendNodeSet) {
                return;
            }
            nodeSetBuilder = new ImageLoaderThread();
            Album workAlbum;
            PhotoBrowseConfig myConfig = getSharerConfiguration();
            // Without a stored config, an empty album keyed as the root node stands in.
            if (null == myConfig) {
                workAlbum = new Album();
                workAlbum.setDescriptor(RootNode.rootNodeKey);
            } else {
                workAlbum = myConfig.getAlbum();
            }
            // The handler takes the watermark settings current at build time, so new settings take
            // effect only after doFreeResources and a rebuild.
            staticConnection = new ImageJobHandler(nodeSetBuilder, workAlbum, getDRMConfiguration());

            sendNodeSet = new SendNodeFactory(cache);
            sendNodeSet.init();
            // The handler listens to the factory, and item keys resolve through ItemResolver.
            sendNodeSet.setListener(staticConnection);
            sendNodeSet.getDuidParentNodeRelation().setResolver(duidListener);

            /**
             * registration in root manager factory of send node factory
             */
            ImageRootManager.putNodeSetCacheFactory(sendNodeSet, cacheFactory);
            // When no bridge instance exists, registration is skipped.
            NodeSetManagerBridge bridge = NodeSetManagerBridge.getInstance();
            if (null != bridge) {
                bridge.addNodeSet(sendNodeSet, this);
            }
        }
    }

    public void freeResources() {
        synchronized (lock) {
            // Frees only when every condition holds: node set built, no clients, service idle and
            // preprocessor not active; otherwise everything is kept.
            if ((null == sendNodeSet) || (staticConnection == null)) {
                return;
            } else if (0 != clientManager.getClientCount()) {
                return;
            } else if (false == isIdle()) {
                return;
            } else if ((null != preprocessor) && (true == preprocessor.isActive())) {
                return;
            }
            doFreeResources();
        }
    }

    public void doFreeResources() {
        synchronized (lock) {
            // Unlike freeResources this checks nothing; initializeService calls it to drop objects
            // built from the old settings.
            NodeSetManagerBridge bridge = NodeSetManagerBridge.getInstance();
            if (null != bridge) {
                bridge.removeNodeSet(sendNodeSet);
            }

            // The fields are captured and then cleared under lock, so a later initNodeSet can
            // build new objects while the old ones are destroyed outside the lock on a separate
            // thread. The factory leaves ImageRootManager only after both objects are destroyed.
            final Object[] toDestroy = {staticConnection, sendNodeSet};
            final SendNodeFactory factoryToRemove = sendNodeSet;
            staticConnection = null;
            sendNodeSet      = null;
            if (null != nodeSetBuilder) {
                nodeSetBuilder.shutdown();
                nodeSetBuilder = null;
            }

            (new Thread("PS: Free resources thread") {
                @Override
                public void run() {
                    for (int i = 0; i < toDestroy.length; i++) {
                        // Each non-null entry is cast to Destroyable.
                        if (null != toDestroy[i]) {
                            ((Destroyable)toDestroy[i]).destroy();
                        }
                    }
                    if (null != factoryToRemove) {
                        ImageRootManager.removeNodeSetCacheFactory(factoryToRemove);
                    }
                }
            }).start();
        }
    }

    public WatermarkSettings getDRMConfiguration() {
        // Casts the holder's secondary slot, which initializeService fills when it is empty.
        return (WatermarkSettings)configuration.getSecondaryData();
    }

    public PhotoBrowseConfig getSharerConfiguration() {
        // Null when no album configuration has been stored.
        return (PhotoBrowseConfig)configuration.getPrimaryData();
    }

    public SendNodeFactory getSendNodeSet() {
        // The node set is built on the first call; later calls return the same one until it is
        // freed.
        initNodeSet();
        return sendNodeSet;
    }

    public KBaseClient newClientObject(CommonAPI api,
                                       BroadcastNode node,
                                       Object configuration) {
        // A construction failure is printed and null is returned.
        PhotoTransferClient client = null;
        try {
            client = new PhotoTransferClient(api, node, configuration);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return client;
    }

    @Override
    protected ClassRef getServerConfigParams() {
        return new ClassRef(KPSService.configClass, "Configuration");
    }

    @Override
    protected ClassRef getClientServerConfigParams() {
        return new ClassRef(KPSService.drmConfigClass, "DRMConfiguration");
    }

    /**
     * Formation of synchronizable data
     * @return Synchronizable formation
     */
    public synchronized MessageDispatcher getSynchronizableManager() {
        // Created once, lazily, from the client thread ID; the method is synchronized so
        // concurrent callers get the same dispatcher.
        if (null == synchronizableManager) {
            synchronizableManager = new MessageDispatcher(api.getClientThreadID());
        }
        return synchronizableManager;
    }

    @Override
    protected HttpHandler createHTTPServer() {
        KPSHttpHandler server = new KPSHttpHandler(this, getZoneName());
        // Assumes the DRM configuration exists, so the HTTP server must be created after
        // initialization. A service no album was made for yet (from the zone wizard or the layout
        // editor) has no stored configuration: its page serves an empty album, as initNodeSet does.
        PhotoBrowseConfig config = getSharerConfiguration();
        server.setAlbumStore(null == config ? new Album() : config.getAlbum());
        // Downloads are forbidden whenever watermarking is enabled.
        server.setDownloadForbidden(getDRMConfiguration().isEnabled());
        server.setUidDirectory(api.getAccountPath());
        return server;
    }

    @Override
    public int doGetSupportLevel() {
        return 1;
    }

    /**
     * Set by initNodeSet and cleared by doFreeResources, both under lock.
     */
    private ImageJobHandler staticConnection;
    private SendNodeFactory sendNodeSet;
    /**
     * Guards staticConnection, sendNodeSet and nodeSetBuilder.
     */
    private Object lock = new Object();
    private LocalCacheManager cache;
    /**
     * Replaced on each initializeService; the old one is used to move photos out of its root
     * first.
     */
    private ImageRootManager cacheFactory;
    private ThumbnailDataSender preprocessor;
    private ItemResolver duidListener;
    private ImageLoaderThread nodeSetBuilder;
    private MessageDispatcher synchronizableManager;

    private class ItemResolver implements TuidResolver {
        /**
         * Methods that after receiving the descriptor of the current object returned
         * TUID type of this descriptor.
         * @param key Duid descriptor object
         * @return the type of the item, or null if no item has this key
         */
        public Tuid resolveTuid(Duid key) {
            // Sub-albums are searched before photos, so a key matching a sub-album returns tuid2
            // even if a photo had the same key. Each call scans the whole album, and with no
            // stored config the result is null.
            PhotoBrowseConfig config = getSharerConfiguration();
            if (null == config) {
                return null;
            }
            Album album = config.getAlbum();
            Iterator i = album.getAllSubAlbums().iterator();
            while (i.hasNext()) {
                Album ii = (Album)i.next();
                if (true == ii.getDuid().equals(key)) {
                    return AlbumNode.tuid2;
                }
            }

            i = album.getAllPhotos().iterator();
            while (i.hasNext()) {
                Photo ii = (Photo)i.next();
                if (true == ii.getDuid().equals(key)) {
                    return ImageRectUniTile.tuid5;
                }
            }
            return null;
        }

        /**
         * Returns the name of the image with the given key, or null if there is none.
         */
        public String resolveName(Duid key) {
            // Unlike resolveTuid this needs a stored configuration; it searches photos only, so
            // sub-album keys give null.
            Album images = getSharerConfiguration().getAlbum();
            Iterator it = images.getAllPhotos().iterator();
            while (it.hasNext()) {
                Photo img = (Photo)it.next();
                if (true == img.getDuid().equals(key)) {
                    return img.getName();
                }
            }
            return null;
        }
    }

    private static final boolean isEnabled = true;
}
