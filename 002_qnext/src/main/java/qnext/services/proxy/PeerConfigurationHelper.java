package qnext.services.proxy;

import com.zalrelix.utility.Toolbox;

import java.awt.Insets;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerConfiguration;
import qnext.services.api.ConfigurationAPI;

/**
 * This class provides helper functions to marshall PeerConfiguration invocations
 * onto the specific thread that a configuration is required to run on.
 */
public class PeerConfigurationHelper
{
    /**
     * Timeouts are in milliseconds: start uses 20000 (20 seconds) and run uses 10000 (10 seconds).
     */
    private static final int INIT_TIMEOUT_MS = 20000;
    private static final int SHUTDOWN_TIMEOUT_MS = 20000;
    private static final int SHORT_TIMEOUT_MS = 10000;

    // Simple properties

    // getNode
    public static DefaultMutableTreeNode getConfigurationNode(PeerConfiguration config)
    {
        return config.getNode();
    }
    // toString
    public static String getConfigurationText(PeerConfiguration config)
    {
        return config.toString();
    }
    // getName
    public static String getConfigurationName(PeerConfiguration config)
    {
        return config.getName();
    }
    // getIdentification
    public static String getConfigurationIdentification(PeerConfiguration config)
    {
        return config.getIdentification();
    }
    // getVersion
    public static String getConfigurationVersion(PeerConfiguration config)
    {
        return config.getVersion();
    }
    // setAPI
    public static void setConfigurationAPI(PeerConfiguration config, ConfigurationAPI api)
    {
        config.setAPI(api);
    }
    // getAPI
    public static ConfigurationAPI getConfigurationAPI(PeerConfiguration config)
    {
        return config.getAPI();
    }
    // getFixedSize
    public static Point getConfigurationFixedSize(PeerConfiguration config)
    {
        return config.getFixedSize();
    }
    // getDefaultLocation
    public static Insets getConfigurationDefaultLocation(PeerConfiguration config)
    {
        return config.getDefaultLocation();
    }
    // requiresComponent
    public static boolean configurationRequiresComponent(PeerConfiguration config)
    {
        return config.requiresComponent();
    }
    // isExclusive
    public static boolean isConfigurationExclusive(PeerConfiguration config)
    {
        return config.isExclusive();
    }
    // isMainService
    public static boolean isConfigurationMainService(PeerConfiguration config)
    {
        return config.isMainService();
    }
    // isSupportingService
    public static boolean isConfigurationSupportingService(PeerConfiguration config)
    {
        return config.isSupportingService();
    }
    // hasProperties
    public static boolean hasConfigurationProperties(PeerConfiguration config)
    {
        return config.hasProperties();
    }
    // showProperties
    public static void showConfigurationProperties(final PeerConfiguration config,
            final JFrame parent)
    {
        // Any Exception or Error thrown by showProperties is printed here and never propagates to
        // the caller.
        Toolbox.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    // A null configuration is tolerated: nothing is shown and no exception is
                    // raised.
                    if(config != null)
                        config.showProperties(parent);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                catch(Error e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    // Complex properties

    // initializeConfiguration
    public static boolean initializeConfiguration(final PeerConfiguration config,
            final JPanel layoutComponent, final String data, final String serverData)
    {
        // A null configuration returns false, and it is checked before
        // anything is run.
        if(config == null)
            return false;
        final boolean[] initialized = { false };
        Toolbox.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    // A failure here is caught and printed inside the runnable, and makes the
                    // value returned below false.
                    config.initializeConfiguration(layoutComponent, data, serverData);
                    initialized[0] = true;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                catch(Error e)
                {
                    e.printStackTrace();
                }
            }
        });
        // True means a configuration was given and initializeConfiguration
        // completed without throwing.
        return initialized[0];
    }
    /**
     * Request a configuration to start up.  Note the configuration may perform this
     * operation asynchronously.
     * 
     * @param config the configuration to start
     */
    public static void startConfiguration(PeerConfiguration config)
    {
        ProxyCallThread caller = new ProxyCallThread(config,
                202, INIT_TIMEOUT_MS);
        // Uses startCall(false) rather than call(), matching the note that start may be
        // asynchronous; nothing is reported back.
        caller.startCall(false);
    }
    /**
     * Request a configuration to run and wait for it to return.
     * 
     * @param config the configuration to run
     */
    public static void runConfiguration(PeerConfiguration config)
    {
        ProxyCallThread caller = new ProxyCallThread(config, 201,
                SHORT_TIMEOUT_MS);
        // call() is used, but its result is ignored, so a failed run is not reported to the
        // caller.
        caller.call();
    }
}
