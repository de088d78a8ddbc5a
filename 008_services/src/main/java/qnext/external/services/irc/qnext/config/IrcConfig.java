/*
 * A lazily created singleton that gives the IRC service its names, dialog sizes and file locations
 * for the BaseService framework. getSkinSize picks a base size from the size limit and refines it
 * from the skin only for location id 1. The path getters combine fixed constants declared at the
 * end of the class.
 */
package qnext.external.services.irc.qnext.config;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Insets;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.debuglog.DebugLog;

/**
 * Irc Configuration access.
 */
public final class IrcConfig extends BaseService {

    /**
     * Bundle name passed to ComponentLayout when sizing from the skin.
     */
    private static final String PROPERTIES_BUNDLE = "Irc.Config.Properties";

    public static final String WIDTH_KEY = "Irc.Config.PropertiesTreeDlg.width";
    public static final String HEIGHT_KEY = "Irc.Config.PropertiesTreeDlg.height";
    public static final String WIDTH_MIN_KEY = "Irc.Config.PropertiesTreeDlg.width.min";
    public static final String HEIGHT_MIN_KEY = "Irc.Config.PropertiesTreeDlg.height.min";
    public static final String WIDTH_MAX_KEY = "Irc.Config.PropertiesTreeDlg.width.max";
    public static final String HEIGHT_MAX_KEY = "Irc.Config.PropertiesTreeDlg.height.max";
    public static final String TREE_WIDTH_KEY = "Irc.Config.PropertiesTreeDlg.Tree.width";

    
    private static final Dimension SMALL_SIZE = new Dimension(520, 390);
    /**
     * Medium is the same object as small, so size limits 0 and 1 both start from 520 by 390.
     */
    private static final Dimension MEDIUM_SIZE = SMALL_SIZE;
    private static final Dimension LARGE_SIZE = new Dimension(2000, 2000);
    
    public static final Dimension DIALOG_SIZE = new Dimension(580, 420);
    public static final Dimension SMALL_DIALOG_SIZE = new Dimension(500, 280);
    public static final Dimension MAX_SIZE = LARGE_SIZE;
    
    public static final int DEFAULT_SPLIT = 140;
    public static final int ZERO_OFFSET = 0;
    
    //~--- fields -------------------------------------------------------------
    
    // Loaded Configuration
    private static IrcConfig instance;

    private IrcConfig() {
    } // Prevent instance creation

    //~--- get methods --------------------------------------------------------
    
    /**
     * Returns the configuration object.
     * 
     * @return Config object for Irc's config.
     */
    public static synchronized IrcConfig getInstance() {
        // Synchronized, so concurrent first calls still create only one instance.
        if (null == instance) {
            instance = new IrcConfig();
        }

        return instance;
    }

    @Override
    public String getSubName() {
        return "irc";
    }

    @Override
    public String getServiceTag() {
        return "PLIRC";
    }

    @Override
    public String getLocationBase() {
        return "IRC";
    }
    
    @Override
    public Dimension getSkinSize(Skin skin, int skinId, int sizeLimit) {
        Dimension dlgSize;

        // 2 selects 2000 by 2000; 1 and every other value, including 0 or negatives, fall back to
        // 520 by 390.
        if (sizeLimit == 2) {
            dlgSize = LARGE_SIZE;
        } else if (sizeLimit == 1) {
            dlgSize = MEDIUM_SIZE;
        } else {
            dlgSize = SMALL_SIZE;
        }

        if (skinId == 1) {
            dlgSize = ComponentLayout.findDimensionFor(
                skin, PROPERTIES_BUNDLE, sizeLimit, dlgSize);
        } else {
            // Any other location id is logged as an error, and the base size is returned
            // unchanged.
            DebugLog.log(
                "Invalid location id: " + skinId, DebugLog.LogLevel.ERROR, true);
        }

        return dlgSize;
    }

    //~--- get methods --------------------------------------------------------

    @Override
    public String getDisplayName() {
        return "Irc";
    }

    public Dimension getSmallSize() {
        // Returns a new Dimension on each call, so a caller that changes it affects no one else.
        return new Dimension(260, 200);
    }

    @Override
    public Insets getInsets() {
        // Insets take top, left, bottom, right: 40 at the top, none at the left, and 100 at the
        // bottom and right.
        return new Insets(40, ZERO_OFFSET, 100, 100);
    }

    public String getJarPath() {
        // Gives services/irc.jar.
        return "services/" + getSubName() + ".jar";
    }

    public String getServersPath() {
        // Gives qnext/external/services/irc/irc_servers.xml; the constants are compile-time
        // strings, so declaring them below their use is fine.
        return BASE_PATH + SERVERS_FILE_NAME;
    }

    public String getServersFileName() {
        return SERVERS_FILE_NAME;
    }

    public String getConfigFileName() {
        return CONFIG_FILE_NAME;
    }

    @Override
    protected int getFlags() {
        return 8;
    }

    private static final String BASE_PATH = "qnext/external/services/irc/";
    private static final String SERVERS_FILE_NAME = "irc_servers.xml";
    private static final String CONFIG_FILE_NAME = "irc_config.xml";
    
}
