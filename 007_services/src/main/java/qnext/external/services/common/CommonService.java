package qnext.external.services.common;

import com.zalrelix.skin.Skin;

import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * This class represents Common service and contains Common specific tools.
 */
public final class CommonService extends ServiceBase
{
    /**
     * The one and only instance of this service
     */
    private static CommonService INSTANCE;

    /**
     * Get a singleton instance of this Service
     */
    public synchronized static CommonService getInstance()
    {
        // The method is synchronized, so only one instance is ever created.
        if ( INSTANCE == null )
        {
            INSTANCE = new CommonService();
        }
        return INSTANCE;
    }

    /**
     * The constructor is made private to prevent external instantiation.
     */
    private CommonService()
    {
    }


    /**
     * The common service has an empty jar base name.
     *
     * @return the jar base name
     */
    @Override
    public String getJarBaseName()
    {
        // With an empty base name, the default display, jar and location names would be empty, so
        // the directory and display names are set separately.
        return "";
    }

    /**
     * Returns the service code of the common service.
     */
    @Override
    public String getServiceCode()
    {
        return "PLCOMMON";
    }

    /**
     * Returns the directory name of the common service.
     */
    @Override
    public String getDirName()
    {
        return "common";
    }

    @Override
    public String getDisplayName()
    {
        return "Common";
    }

    /**
     * Logs a warning and does nothing when no skin API can be obtained.
     */
    public final void initSkin(final BaseAPI api)
    {
        final SkinAPI skinApi = SkinUtils.getSkinAPI(api);
        if (null != skinApi)
            initSkin(skinApi);
        else DebugLog.log("Skin API is not initialized properly!",
                DebugLog.LogLevel.WARNING, true);
    }

    public final void initSkin(final SkinAPI skinApi)
    {
        try
        {
            final Skin skin = skinApi.getSkin();
            if (null != skin)
            {
                final String frameName = getServiceCode();
                // The skin extension is loaded only once, identified by the frame named after the
                // service code.
                if (false == skin.frameExists(frameName))
                {
                    final String path = getPackagePath();
                    // Resolves to qnext/external/services/common/PLCOMMON.xml.
                    final String name = path + "/" + frameName + ".xml";
                    // A null result means the extension failed to load; this is logged, not
                    // thrown.
                    if (null == skinApi.loadSkinExtension(this, name, path))
                    {
                        DebugLog.log("Unable to load common skinApi extension: " +
                                name, DebugLog.LogLevel.WARNING, true);
                    }
                }
            }
            else DebugLog.log("Skin is not initialized properly",
                    DebugLog.LogLevel.WARNING, true);
        }
        catch (RuntimeException thx)
        {
            DebugLog.logError(thx, DebugLog.LogLevel.ERROR);
        }
    }
}
