/*
 * Lazily created singleton that gives the CachedService base the photo service's fixed tag, names,
 * directory and window sizes. getSkinSize picks a default dimension from the size id. For location
 * id 1 it passes that default to the skin lookup in the config file. Any other location logs an
 * error and returns the default. The page store is built on first request and released by destroy,
 * and both steps use the instance's lock.
 */
package qnext.external.services.sphoto.core;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;

import qnext.external.services.common.CachedService;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.MemoryUtil;

public class PhotoConfig extends CachedService {
    private static final String CONFIG_FILE = "PhotoShare.Config.Properties";

    public static final Dimension DEFAULT_SIZE = new Dimension(570,425);
    public static final Dimension SMALL_SIZE2 = new Dimension(560,390);

    public static final Dimension MAX_SIZE = new Dimension(2048,2048);

    public static final String IMAGE_EXTENSION2 = "jpg";
    /**
     * Created once per instance by the base class and handed out unchanged by getContext.
     */
    private final CachedService.CacheContext helper = createContext();

    private static PhotoConfig instance2;
    private Tuid.TuidFactory resources;

    private PhotoConfig() {}

    /**
     * The class-level lock makes concurrent first callers share a single instance.
     */
    public static synchronized CachedService getInstance() {
        if( null == instance2 ) {
            instance2 = new PhotoConfig();
        }
        return instance2;
    }

    @Override
    public String getServiceTag() {
        return "PLPHT";
    }

    @Override
    public String getLocationBase() {
        return "Photo";
    }

    @Override
    public String getDisplayName() {
        return "Photos";
    }

    @Override
    public String getLocationName(int id) {
        // Only id 6 gets a suffix appended to the Photo base; every other id is named by the base
        // class.
        if( id == 6 ) {
            return appendLocationSuffix("Photo", id);
        } else {
            return super.getLocationName(id);
        }
    }

    @Override
    public Dimension getSkinSize(Skin skin, int locId, int sizeId) {
        Dimension defaultSize;
        // Size id 2 maps to 2048x2048, 1 maps to 560x390 and any other value maps to 570x425. For
        // example, sizeId 5 yields 570x425.
        if( sizeId == 2 ) defaultSize = MAX_SIZE; else
        if( sizeId == 1 ) defaultSize = SMALL_SIZE2; else
            defaultSize = DEFAULT_SIZE;
        if( locId == 1 ) {
            return SkinUtils.findDimensionFromDefault(skin,
                    CONFIG_FILE,
                    sizeId,
                    defaultSize);
        } else {
            DebugLog.log("Invalid location id: " + locId, DebugLog.LogLevel.ERROR, true);
            return defaultSize;
        }
    }

    @Override
    public String getSubName() {
        return "photo";
    }

    @Override
    public String getDirectoryName() {
        return "sphoto";
    }

    @Override
    public CachedService.CacheContext getContext() {
        return helper;
    }

    @Override
    public Tuid.TuidFactory getPageStore() {
        // Locking on this matches destroy, so a store is never built while it is being released.
        // After destroy, the next call builds a fresh store.
        synchronized( this ) {
            if( null == resources ) {
                Tuid.TuidFactory pageStore = createPageStore();
                resources = pageStore;
            }
        }
        return resources;
    }

    @Override
    public void destroy() {
        synchronized( this ) {
            // The release and the clearing of the field happen under one lock, so getPageStore
            // recreates the store on demand.
            MemoryUtil.release(resources);
            resources = null;
        }
    }

    @Override
    public boolean isSkinRequired() {
        return true;
    }

    @Override
    public Dimension getPreferredSize() {
        return DEFAULT_SIZE;
    }
}
