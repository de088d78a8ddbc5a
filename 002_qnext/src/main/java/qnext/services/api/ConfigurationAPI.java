package qnext.services.api;

import qnext.client.layout.ServiceConfiguration;
import qnext.client.server.QNextServer;

/**
 * Provides an interchange interface for passing service properties to server
 * objects.
 */
public final class ConfigurationAPI extends BaseAPI
{
    /**
     * The resources used by this configuration object.
     */
    public ResourceAPI resource = new ResourceAPI();
    /**
     * Access to skins used by this configuration object.
     */
    public SkinAPI skin = null;
    /**
     * configuration stays null when the QNextServer constructor is used; setData and setServerData
     * then do nothing.
     */
    private ServiceConfiguration configuration = null;

    /**
     * Constructor for a specific service configuration.
     * 
     * @param config the service configuration context
     */
    public ConfigurationAPI(ServiceConfiguration config)
    {
        configuration = config;
        // The server is set before SkinAPI is built, because SkinAPI receives the server field;
        // reversing these steps would pass null.
        super.setServer(config.getSession());
        skin = new SkinAPI(server);
    }

    /**
     * Constructor for a configuration of unknown service instance.
     * 
     * @param appContext the application context for this configuration object
     */
    public ConfigurationAPI(QNextServer appContext)
    {
        super.setServer(appContext);
        skin = new SkinAPI(server);
    }

    /**
     * Set data to be sent to a newly-started instance of the service.
     * 
     * @param data the data to be sent to a newly-started instance of the service
     */
    public void setData(String data)
    {
        if (configuration != null)
        {
            // A null value is stored as an empty string, so the descriptor never receives null
            // from here.
            if (data == null)
                data = "";
            configuration.getDescriptor().setData(data);
        }
    }

    /**
     * Set the server data for the initiating service.
     * 
     * @param data the server data
     */
    public void setServerData(String data)
    {
        if (configuration != null)
        {
            // A null value is stored as an empty string, so the descriptor never receives null
            // from here.
            if (data == null)
                data = "";
            configuration.getDescriptor().setServerData(data);
        }
    }
}
