package qnext.external.services.common.data;

import java.io.PrintStream;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.common.service.ConfigurableService;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

/**
 * Base class for service data binding
 *
 * Synchronizes data objects with their serialized form in the holder
 */
public abstract class DataBinder
{
	/**
	 * The holder
	 */
	private DataHolder holder;

	/**
	 * Descriptor for the server level.
	 */
	private TypedName serverDescriptor;

	/**
	 * Descriptor for the client level.
	 */
	private TypedName clientDescriptor;

	/**
	 * Descriptor for the cookie level
	 */
	private TypedName cookieDescriptor;

	/**
	 * Stores the data object for the server level (type must match the key type of descriptor)
	 */
	private Object serverData;

	/**
	 * Stores the data object for the client level (type must match the key type of descriptor)
	 */
	private Object clientData;

	/**
	 * Stores the data object for the cookie level (type must match the key type of
	 * descriptor)
	 */
	private Object cookieData;

	/**
	 * The binder never assigns this field; subclasses must set it before using it.
	 */
	protected PrintStream log;

	/**
	 * Creates the data binder
	 * 
	 * @param holder data holder that we are connected to
	 * @param clientDescriptor descriptor of client data type
	 * @param cookieDescriptor descriptor of cookie data type
	 */
	public DataBinder(PeerClient holder,
			TypedName clientDescriptor,
			TypedName cookieDescriptor)
	{
		this((Object)holder);
		this.clientDescriptor = clientDescriptor;
		this.cookieDescriptor = cookieDescriptor;
	}

	/**
	 * Creates the data binder
	 * 
	 * @param holder data holder that we are connected to
	 * @param clientDescriptor descriptor of client data type
	 * @param serverDescriptor descriptor of server data type
	 */
	public DataBinder(PeerService holder,
			TypedName clientDescriptor,
			TypedName serverDescriptor)
	{
		this((Object)holder);
		this.clientDescriptor = clientDescriptor;
		this.serverDescriptor = serverDescriptor;
	}

	/**
	 * Creates the data binder
	 * 
	 * @param holder data holder that we are connected to
	 * @param clientDescriptor descriptor of client data type
	 * @param serverDescriptor descriptor of server data type
	 */
	public DataBinder(PeerConfiguration holder,
			TypedName clientDescriptor,
			TypedName serverDescriptor)
	{
		this((Object)holder);
		this.clientDescriptor = clientDescriptor;
		this.serverDescriptor = serverDescriptor;
	}

	/**
	 * Creates the data binder
	 * 
	 * @param holder data holder that we are connected to
	 * @param clientDescriptor descriptor of client data type
	 * @param serverDescriptor descriptor of server data type
	 */
	public DataBinder(CreateWizard holder,
			TypedName clientDescriptor,
			TypedName serverDescriptor)
	{
		this((Object)holder);
		this.clientDescriptor = clientDescriptor;
		this.serverDescriptor = serverDescriptor;
	}

	/**
	 * Creates the data binder
	 * 
	 * @param holder data holder that we are connected to
	 * @param clientDescriptor descriptor of client data type
	 */
	public DataBinder(DefaultLiveZoneExtension holder,
			TypedName clientDescriptor)
	{
		this((Object)holder);
		this.clientDescriptor = clientDescriptor;
	}

	/**
	 * Creates the data binder
	 * 
	 * @param holder data holder that we are connected to
	 */
	private DataBinder(Object holder)
	{
		// Every holder type passed in here must also implement DataHolder, or this cast throws
		// ClassCastException at construction.
		this.holder = (DataHolder)holder;
	}

	/**
	 * Returns the holder that we are connected to
	 * 
	 * @return the holder
	 */
	protected Object getHolder()
	{
		return holder;
	}

	/**
	 * Serializes the supplied data
	 * 
	 * @param data to persist
	 * @param descriptor to persist
	 * @return serialized data
	 */
	public abstract String serialize(Object data, TypedName descriptor);

	/**
	 * Creates a data object from its serialized form
	 * 
	 * @param data presisted data
	 * @param descriptor to load
	 * @return the deserialized object
	 */
	public abstract Object deserialize(String data, TypedName descriptor);

	/**
	 * Pushes the serverData into the holder
	 */
	protected void pushServerData()
	{
		if(null == serverDescriptor)
		{
			return;
		}
		String data = serialize(serverData, serverDescriptor);

		// Server data is written back only for configuration and wizard holders; a PeerService can
		// read server data but never writes it.
		if(holder instanceof PeerConfiguration || holder instanceof CreateWizard)
		{
			holder.setServerData(data);
		}

	}

	/**
	 * Pulls the server data out of the holder
	 */
	protected void pullServerData()
	{
		if(null == serverDescriptor)
		{
			return;
		}

		String data = null;
		if(holder instanceof PeerConfiguration || holder instanceof CreateWizard)
		{
			data = holder.getServerData();
		}
		else if(holder instanceof PeerService)
		{
			data = holder.getServerData();
		}

		serverData = deserialize(data, serverDescriptor);
	}

	/**
	 * Gets the server data
	 */
	public Object getServerData()
	{
		return serverData;
	}

	/**
	 * Sets the server data
	 * 
	 * @param serverData the serverData to set
	 */
	public void setServerData(Object serverData)
	{
		this.serverData = serverData;
	}

	/**
	 * Pushes the cookieData in the holder
	 */
	protected void pushCookieData()
	{
		if(null == cookieDescriptor)
		{
			return;
		}
		String data = serialize(cookieData, cookieDescriptor);

		// Only client holders store cookie data.
		if(holder instanceof PeerClient)
		{
			holder.setCookieData(data);
		}
	}

	/**
	 * Pulls the cookie data out of the holder
	 */
	protected void pullCookieData()
	{
		if(null == cookieDescriptor)
		{
			return;
		}

		String data = null;
		if(holder instanceof PeerClient)
		{
			data = holder.getCookieData();
		}

		cookieData = deserialize(data, cookieDescriptor);
	}

	/**
	 * Gets the cookie data
	 * 
	 * @return the cookieData
	 */
	public Object getCookieData()
	{
		return cookieData;
	}

	/**
	 * Sets the cookie data
	 * 
	 * @param cookieData the cookieData to set
	 */
	public void setCookieData(Object cookieData)
	{
		this.cookieData = cookieData;
	}

	/**
	 * Pushes the clientData into the holder
	 */
	protected void pushClientData()
	{
		if(null == clientDescriptor)
		{
			return;
		}
		String data = serialize(clientData, clientDescriptor);

		// PeerClient and PeerService holders only read client data and never write it.
		if(holder instanceof PeerConfiguration
				|| holder instanceof CreateWizard
				|| holder instanceof DefaultLiveZoneExtension)
		{
			holder.setClientServerData(data);
		}

	}

	/**
	 * Pulls the client data out of the holder
	 */
	protected void pullClientData()
	{
		if(null == clientDescriptor)
		{
			return;
		}

		String data = null;
		// For any other holder type, data stays null, so deserialize leaves the client data null.
		if(holder instanceof PeerClient
				|| holder instanceof PeerConfiguration
				|| holder instanceof CreateWizard || holder instanceof PeerService
				|| holder instanceof DefaultLiveZoneExtension)
		{
			data = holder.getClientServerData();
		}
		clientData = deserialize(data, clientDescriptor);
	}

	/**
	 * Gets the client data
	 * 
	 * @return the clientData
	 */
	public Object getClientData()
	{
		return clientData;
	}

	/**
	 * Sets the client data
	 * 
	 * @param clientData the clientData to set
	 */
	public void setClientData(Object clientData)
	{
		this.clientData = clientData;
	}

	/**
	 * Pulls all the data in
	 */
	public void loadAll()
	{
		// The holder type decides which levels load; a level whose descriptor is null is skipped
		// inside each pull method.
		if(holder instanceof PeerClient)
		{
			pullClientData();
			pullCookieData();
		}
		else if(holder instanceof PeerConfiguration
				|| holder instanceof CreateWizard || holder instanceof PeerService)
		{
			pullServerData();
			pullClientData();
		}

		else if(holder instanceof DefaultLiveZoneExtension)
		{
			pullClientData();
		}

	}

	/**
	 * Pushes all the data out
	 */
	public void saveAll()
	{
		if(holder instanceof PeerClient)
		{
			pushCookieData();
		}
		else if(holder instanceof PeerConfiguration
				|| holder instanceof CreateWizard)
		{
			// The save hook runs before serialization so the holder can update its state first.
			if(holder instanceof ConfigurableService)
			{
				((ConfigurableService)holder).onBeforeSave();
			}
			// PeerService holders match no branch, so saveAll does nothing for them.
			pushServerData();
			pushClientData();
		}
		else if(holder instanceof DefaultLiveZoneExtension)
		{
			pushClientData();
		}
	}
}
