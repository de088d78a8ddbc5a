package qnext.services.api;

import qnext.client.server.QNextServer;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.user.PeerServiceSession;
import qnext.client.zone.ServiceConnector;
import qnext.client.zone.ZoneExtension;

/**
 * Provides interface to server-side services for client Java programs.
 *
 */
public final class ClientAPI extends CommonAPI
{
    /**
     * The resource API for services running on the client.
     */
    public ResourceAPI resource = new ResourceAPI();
    /**
     * The skin API for services running on the client.
     */
    public SkinAPI skin = null;
    /**
     * zone stays null when the QNextServer constructor is used. getActiveState, the instance-data
     * methods, getParam and isPrimaryService all need the ZoneExtension constructor.
     */
    private ZoneExtension zone = null;

    /**
     * Constructor for use in the general service environment.
     * 
     * @param persistentContext persistent application environment provided to a general service
     */
    public ClientAPI(ZoneExtension persistentContext)    
    {
        zone = persistentContext;
        // Neither constructor sets the inherited server field, so setServer must run before
        // getUDPManager or any BaseAPI method that uses server.
        skin = new SkinAPI(zone.getContext().getServer());
    }

    /**
     * Constructor for use when server object is not readily available.
     * 
     * @param appContext the application context for this service instance
     */
    public ClientAPI(QNextServer appContext)
    {
        skin = new SkinAPI(appContext);
    }

    /**
     * Access to a thread's private data.
     * 
     * @param node the broadcast node whose user object is to be extracted
     * @return the user object associated with node
     */
    public Object getUserObject(BroadcastNode node)
    {
        return (node.getUserObject());
    }

    /**
     * Hand data to the node's connector to create a new thread.
     * 
     * @param node the node whose connector should receive the data
     * @param data the data to pass to the connector
     * @return whether the object was queued successfully
     */
    public boolean createThread(BroadcastNode node, Object data)
    {
        // The node's data parser must be a ServiceConnector; otherwise the cast throws
        // ClassCastException.
        ServiceConnector connector = (ServiceConnector)node.thread.getDataParser();
        return (connector.dispatch(data));
    }

    /**
     * Fetch the active thread ID of the broadcast node that was passed in.
     * 
     * @param node the node to query for its active data
     * @return the active ID of the broadcast node in question
     */
    public int getActiveThreadID(BroadcastNode node)
    {
        return (node.getActiveThreadID());
    }

    /**
     * Fetch the name specified in the active broadcast node.
     * 
     * @param node the node to query for name information
     * @return a string indicating the node's name
     */
    public String getActiveThreadName(BroadcastNode node)
    {
        return (node.getActiveThreadName());
    }

    /**
     * Indicates whether the zone of this service is active.
     * 
     * @return a boolean indicating whether the service is active
     */
    public boolean getActiveState()
    {
        return (zone.isActivated());
    }

    /**
     * Returns a UDPAPI reference for accessing the entities' UDPManager object
     * 
     * @return UDPAPI object
     */
    public UDPAPI getUDPManager()
    {
        return (server.udpManager.udpApi);
    }

    /**
     * Build a unique key for the current service instance.
     *
     * @param descriptor the descriptor of the current service instance
     */
    private String buildInstanceKey(PeerServiceDescriptor descriptor)
    {
        // format: ownerId:groupName:groupUid:serviceName:instanceId
        return ((new StringBuffer())
        .append(zone.getOwnerId()).append(":")
        .append(zone.getUserGroup().getName()).append(":")
        .append(zone.getUserGroup().getUid()).append(":")
        .append(descriptor.getClientName()).append(":")
        .append(descriptor.getLocalID())
        .toString());
    }

    /**
     * Retrieve data stored on behalf of the calling application.
     * 
     * @param descriptor the client node's descriptor
     * @return any data requested or null on failure
     */
    public Object getInstanceData(PeerServiceDescriptor descriptor)
    {
        // The key is built from the zone and descriptor, so each service instance reads only its
        // own entry.
        return (zone.getSession().getSkinAccess().getValue(buildInstanceKey(descriptor)));
    }

    /**
     * Store data locally on behalf of the calling application.
     * 
     * @param descriptor the client node's descriptor
     * @param value the value to store with the associated key
     * @return true if key was not already set
     */
    public boolean setInstanceData(PeerServiceDescriptor descriptor, Object value)
    {
        // Instance data set through this overload is always written to disk immediately.
        return (zone.getSession().getSkinAccess().setValue(buildInstanceKey(descriptor), value, true));
    }

    /**
     * Access to zone-defined parameters
     * 
     * @param key the key
     * @return the parameter or tag associated with the specified key, or null.
     */
    public String getParam(String key)
    {
        return (zone.getOption(key));
    }

    /**
     * Fetch whether a specified service session is the main one for the user accont.
     * 
     * @param descriptor the descriptor of the service of which we need to determine if it's the main one
     * @return a boolean true if the specified service session is the main one
     */
    public boolean isPrimaryService(PeerServiceDescriptor descriptor)
    {
        PeerServiceSession service = zone.getUserGroup()
                .getMainService(zone.getContext().getServer());
        // False when the user group has no main service. Otherwise only the local IDs are
        // compared.
        if (service != null)
            return descriptor.getLocalID() == service.getLocalId();
        else
            return false;
    }
}
