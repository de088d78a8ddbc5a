/*
 * Runs the photo service's setup, both as a wizard page and as a properties dialog. A
 * PhotoBrowseGraph communicator is created once and acts as a registry through its reverse
 * services: the skin, the panel, the send-node factory, this object and the stored configuration
 * are all added there. initCache lazily builds the image loader thread, shared cache links,
 * send-node factory and photo syncer, and initConfiguration makes sure the holder has a
 * PhotoBrowseConfig and WatermarkSettings linked together. Because both dereference the
 * communicator, initCommunication has to run first. On save, album changes are synced, and destroy
 * tears everything down on the Swing event thread.
 */
package qnext.external.services.sphoto;

import com.zalrelix.skin.Wizard;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.base.AbstractConfiguration;
import qnext.external.services.common.cache.CacheRegistry;
import qnext.external.services.common.cache.LocalCacheManager;
import qnext.external.services.common.config.ClassRef;
import qnext.external.services.common.config.SettingsStore;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.common.gui.skin.SkinDefaults;
import qnext.external.services.common.gui.wizard.tree.PanelNode;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.LogConfig;
import qnext.external.services.lib.processing.ServiceLocator;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.core.ImageProcLoader;
import qnext.external.services.sphoto.core.PhotoConfig;
import qnext.external.services.sphoto.imageroot.ImageRootManager;
import qnext.external.services.sphoto.album.model.AlbumItem;
import qnext.external.services.sphoto.album.model.ItemStore;
import qnext.external.services.sphoto.tile.ImageRectUniTile;
import qnext.external.services.sphoto.tile.TileNodeRegistry;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.connector.PhotoBrowseConfig;
import qnext.external.services.sphoto.connector.PhotoBrowseGraph;
import qnext.external.services.sphoto.imageloader.ImageLoaderThread;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.external.services.sphoto.album.tree.AlbumView;
import qnext.external.services.sphoto.sync.PhotoSyncer;
import qnext.wizard.newzone.CreateWizard;

/**
 *
 * Configuration for the photo sharing plugin in Wizard mode and Properties dialog mode.
 */
public class KPSConfiguration extends AbstractConfiguration implements SettingsStore {
    /**
     * photo service constants
     */
    private static final PhotoConfig constants;
    static {
        PhotoConfig m;
        try {
            // Any Throwable is printed and constants is left null instead of aborting class
            // loading; initCache later reads constants.getServiceTag().
            m = (PhotoConfig)PhotoConfig.getInstance();
        } catch (Throwable e) {
            e.printStackTrace();
            m = null;
        }
        constants = m;
    }

    /**
     * defined class references for constructors loadings.
     */
    private static Class drmConfigClass;
    private static Class configClass;
    static {
        // These instances exist only to take their Class objects for the ClassRef methods.
        drmConfigClass = (new WatermarkSettings(null)).getClass();
        configClass = (new PhotoBrowseConfig(null)).getClass();
    }

    private SendNodeFactory sendNodeSet;
    private PhotoSyncer photoCache;

    private PhotoBrowseGraph communicator;
    private ImageLoaderThread nodeBuilder;
    /**
     * Holds 0 until destroy starts and 1 afterwards; showWizardConfiguration resets it to 0 so
     * that a reopened wizard can be destroyed again.
     */
    private int destroyState = 0;

    /**
     * Wizard mode
     */
    @Override
    public boolean showWizardConfiguration(Wizard wizard, CreateWizard parent) {
        // The instance is discarded and is built only for what its constructor does, as in
        // initializeConfiguration.
        new TileNodeRegistry();
        SkinDefaults.initialize(api.skin.getSkin());
        destroyState = 0;
        // Communication comes before the cache because initCache registers services with the
        // communicator.
        initCommunication();
        initCache();
        super.showWizardConfiguration(wizard, parent);
        return true;
    }

    @Override
    protected String getTitleProperties() {
        return SkinLocalePhoto.getStringFromApi(api.skin, SkinLocalePhoto.propertiesDlgTitleKey);
    }

    /**
     * account tree creation
     * @param root DefaultMutableTreeNode
     */
    @Override
    protected void createPanelTree(DefaultMutableTreeNode root) {
        // The album panel receives the loader thread from initCache and the communicator from
        // initCommunication. The stored config's GUI settings and its graph (the watermark
        // settings set in initConfiguration) both take the panel as host.
        AlbumView config = new AlbumView(api.skin);
        config.setImageLoaderThread(nodeBuilder);
        config.setBuildGraph(communicator);
        ((PhotoBrowseConfig)storedConfig).getGuiConfiguration().setHost(config);
        ((PhotoBrowseConfig)storedConfig).getGraph().setHost(config);
        config.setConfiguration(storedConfig);
        root.add(new PanelNode(config));
    }

    @Override
    public BaseService getConstant() {
        return PhotoConfig.getInstance();
    }

    @Override
    public void showProperties(JFrame parent) {
        try {
            SkinDefaults.initialize(api.skin.getSkin());
            // This path does not call initCommunication, so initializeConfiguration must already
            // have created the communicator that initCache uses; any Throwable is printed and
            // swallowed.
            initCache();
            super.showProperties(parent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initCache() {
        // Makes initCache run once: if either object already exists, nothing is rebuilt.
        if ((null != sendNodeSet) || (null != photoCache)) {
            return;
        }
        ImageProcLoader.load();
        nodeBuilder = new ImageLoaderThread();
        // A missing cache is only logged. The root manager and send-node factory are still built
        // with it, but PhotoSyncer is created only with a cache, so in that case
        // onSaveConfiguration skips syncing.
        LocalCacheManager cache = (LocalCacheManager)CacheRegistry.getSharedCache(api, constants.getServiceTag());
        if (null == cache) {
            String sourceClass = getClass().getName();
            DebugLog.warning("Without cache in " + sourceClass);
        } 
        (new ImageRootManager()).attach(cache);
        
        sendNodeSet = new SendNodeFactory(cache);
        sendNodeSet.init();
        
        if (null != cache) {
            photoCache = new PhotoSyncer(cache);
        } 
        // The send-node factory and this object, as a SettingsStore, become reachable through the
        // communicator.
        ServiceLocator reverse = communicator.getReverseServices();
        reverse.addService(sendNodeSet);
        reverse.addService(this);
    }

    /**
     * initialization of configuration
     */
    @Override
    protected void initConfiguration() {
        super.initConfiguration();
        // Stored data is reused when present and created only when missing; the new
        // PhotoBrowseConfig gets nodeBuilder as it stands, which initCache sets.
        PhotoBrowseConfig storedConfig = (PhotoBrowseConfig)configHolder.getPrimaryData();
        if (null == storedConfig) {
            storedConfig = new PhotoBrowseConfig(nodeBuilder);
            configHolder.setPrimaryData(storedConfig);
        }
        WatermarkSettings config = (WatermarkSettings)configHolder.getSecondaryData();
        if (null == config) {
            config = new WatermarkSettings(api);
            configHolder.setSecondaryData(config);
        }
        // The watermark settings become the browse config's graph, so getGraph reaches the same
        // object as the holder's secondary slot.
        storedConfig.setGraph(config);
        this.storedConfig = storedConfig;
        // Needs the communicator to already exist.
        communicator.getReverseServices().addService(this.storedConfig);
    }

    /**
     * update store when configuration changed
     */
    @Override
    protected void updateStore() {
        PhotoBrowseConfig storedConfig = (PhotoBrowseConfig)this.storedConfig;
        // Writes the edited config back as primary and its graph as secondary so that both holder
        // slots stay in step, then registers it again.
        configHolder.setPrimaryData(storedConfig);
        configHolder.setSecondaryData(storedConfig.getGraph());

        ServiceLocator reverse = communicator.getReverseServices();
        reverse.addService(storedConfig);
    }

    /**
     * server configuration parameters<br>
     * for generate server object for sharing/request
     */
    @Override
    protected ClassRef getServerConfigParams() {
        return new ClassRef(KPSConfiguration.configClass, "Configuration");
    }

    /**
     * client/server configuration parameters<br>
     * for generate client/server object for sharing/request
     */
    @Override
    protected ClassRef getClientServerConfigParams() {
        return new ClassRef(KPSConfiguration.drmConfigClass, "DRMConfiguration");
    }

    @Override
    public boolean initializeConfiguration(JPanel layoutComponent, String forClient, String forServer) {
        boolean result = false;
        try {
            // The inputs are stored before anything that can throw.
            this.serverData = forServer;
            data = forClient;
            this.layoutComponent = layoutComponent;
            // The trace is written only when a log target exists and the LocalizationTrace channel
            // is enabled.
            if ((null != LogConfig.logTarget) && (true == DebugLog.isEnabled("LocalizationTrace", true))) {
                DebugLog.trace("Photo Config: init Skin " + ((SkinLocalePhoto.class != null) ? "OK" : "Failed"));
            }
            
            new TileNodeRegistry();
            layoutComponent.setOpaque(false);
            // The result of initCommunication becomes this method's result; any Throwable,
            // including one from attachPanel, turns it into false.
            result = initCommunication();
            attachPanel(layoutComponent);
            if (false == result) {
                DebugLog.warning("Could not start communication module.");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public void closeConfiguration() {
        try {
            // Failures in destroy are printed so that the base close still runs.
            destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.closeConfiguration();
    }

    public void destroy() {
        // Cleanup must happen on the Swing event thread; a call from any other thread posts itself
        // there and returns at once.
        if (false == SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    destroy();
                }
            });
            return;
        }

        // The first call moves destroyState from 0 to 1 and goes on; a call made while it is 1
        // returns, so cleanup runs once per open.
        if (0 == destroyState) {
            synchronized (this) {
                if (0 == destroyState) {
                    destroyState = 1;
                }
            }
        } else if (1 == destroyState) {
            return;
        }

        // The communicator is disconnected only outside wizard mode; in both modes the reference
        // is dropped below.
        if (false == wizardMode) {
            communicator.disconnect();
        } 
        
        // free resources as a first step
        MemoryUtil.releaseAll(new Object[] {configHolder, sendNodeSet, storedConfig, workingCopy, photoCache});

        // This must come before sendNodeSet is set to null, because the factory is the only route
        // to the cache being released.
        if (null != sendNodeSet) {
            CacheRegistry.releaseCache(sendNodeSet.getCache());
        }

        configHolder                 = null;
        sendNodeSet                  = null;
        storedConfig                 = null;
        workingCopy                 = null;
        communicator                 = null;
        photoCache                   = null;
        // The loader thread is shut down last, after the objects that use it have been released.
        if (null != nodeBuilder) {
            nodeBuilder.shutdown();
            nodeBuilder = null;
        }
    }

    private void dumpConfiguration() {
        // Writes the stored and working configurations to the debug stream; both must be non-null.
        PrintStream out = DebugLog.openStream();
        String confStr = storedConfig.toString();
        out.print("confStr = ");
        out.println(confStr);
        confStr = workingCopy.toString();
        out.print("confOldStr = ");
        out.println(confStr);
        out.close();
    }

    @Override
    public void onSaveConfiguration() {
        //init variables
        ItemStore imagesStore = new ItemStore("Deleted album items");
        ItemStore keepStore = new ItemStore("Album items to be safe");
        
        PhotoBrowseConfig storedConfig = (PhotoBrowseConfig)this.storedConfig;
        PhotoBrowseConfig workingCopy = (PhotoBrowseConfig)this.workingCopy;

        storedConfig.copyAlbumSelection(workingCopy, imagesStore, keepStore);

        //if user changed drm settings then increment version of every object in album
        if (true == storedConfig.getGraph().isDifferent(workingCopy.getGraph())) {
            keepStore.clearForTuid(ImageRectUniTile.tuid5);

            List list = storedConfig.getAlbum().getAllPhotos();
            imagesStore.addItemsForTuid(ImageRectUniTile.tuid5, list);

            Iterator imageIt = list.iterator();
            while (imageIt.hasNext()) {
                AlbumItem image = (AlbumItem)imageIt.next();
                image.incrementVersion();
            }
            imageIt = null;
            list = null;

            list = storedConfig.getAlbum().getAllSubAlbums();
            imageIt = list.iterator();
            while (imageIt.hasNext()) {
                AlbumItem subalbum = (AlbumItem)imageIt.next();
                subalbum.incrementVersion();
            }
        } 

        //create photos send node
        if (null != photoCache) {
            photoCache.syncPhotos(imagesStore, keepStore);
        }
    }

    private boolean initCommunication() {
        // The communicator is created at most once; later calls return true immediately.
        if (null != communicator) {
            return true;
        } 
        try {
            communicator = new PhotoBrowseGraph();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        ServiceLocator reverse = communicator.getReverseServices();
        reverse.addService(api.skin);
        return true;
    }

    /**
     * attach panel to communicator as a UI manager
     */
    private void attachPanel(JPanel panel) {
        // The panel is registered before connect and start are called.
        ServiceLocator reverse = communicator.getReverseServices();
        reverse.addService(panel);
        communicator.connect();
        communicator.start();
    }
}
