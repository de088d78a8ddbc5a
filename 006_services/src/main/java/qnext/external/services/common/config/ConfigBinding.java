/*
 * Moves configuration beans between a host object and its text slots: the host is cast to
 * SettingsStore, and a subclass supplies serialize and deserialize. Each data field has its own
 * ClassRef: primaryData is converted with secondarySpec, secondaryData with primarySpec and
 * clientData with clientSpec. A null ClassRef turns that field's load and save into no-ops.
 * loadAll and saveAll pick which fields to move from the runtime type of the store, so callers set
 * data through the setters before saveAll and read it through the getters after loadAll.
 */
package qnext.external.services.common.config;

import java.io.PrintStream;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.common.base.AbstractConfiguration;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

/** 
 * Binds configuration data to a PeerClient, PeerService, PeerConfiguration,
 * CreateWizard or DefaultLiveZoneExtension store.
 * External user of this class provides class definitions describing the
 * data that is stored in, or retrieved from the store. Which of the data
 * is loaded and saved depends on the kind of the store.
 *                                                                     
 * The conversion from the data to store must be the same from and to the store       
 */
public abstract class ConfigBinding {
	private SettingsStore store;
	
	private ClassRef secondarySpec,primarySpec, clientSpec;
	
	private Object primaryData, secondaryData, clientData;
	
	protected PrintStream log ;
	
	/**
	 * For a PeerClient the second ClassRef becomes clientSpec and secondarySpec stays null, so
	 * loadConfig and storeConfig return at once for this store.
	 */
	public ConfigBinding(PeerClient store, ClassRef primarySpec, ClassRef clientSpec)
	{
		this(store);
		this.primarySpec = primarySpec;
		this.clientSpec = clientSpec;
	}

	public ConfigBinding(PeerService store, ClassRef primarySpec, ClassRef secondarySpec)
	{
		this(store);
		this.primarySpec = primarySpec;
		this.secondarySpec = secondarySpec;
	}
	
	public ConfigBinding(PeerConfiguration store, ClassRef primarySpec, ClassRef secondarySpec)
	{
		this(store);
		this.primarySpec = primarySpec;
		this.secondarySpec = secondarySpec;
	}
	
	public ConfigBinding(CreateWizard store, ClassRef primarySpec, ClassRef secondarySpec)
	{
		this(store);
		this.primarySpec = primarySpec;
		this.secondarySpec = secondarySpec;
	}
	
	/**
	 * With only primarySpec set, the config and client paths return early; only secondaryData,
	 * which is converted with primarySpec, is moved.
	 */
	public ConfigBinding(DefaultLiveZoneExtension store, ClassRef primarySpec)
	{
		this(store);
		this.primarySpec = primarySpec;
	}
	
	/**
	 * Private constructor; the given store is used through the SettingsStore interface.
	 */
	private ConfigBinding(Object store)
	{
		// Every public constructor ends here; the store must implement SettingsStore or this cast
		// throws ClassCastException, so a binding always has the four text slots available.
		this.store = (SettingsStore)store;
	}
	
	/**
	 * Get the storage element
	 * @return object
	 */
	protected Object getStore()
	{
		return store;
	}
	
	/**
	 * Serialize the data into an xml string
	 * 
	 * @param data the data bean to be serialized
	 * @param ref the reference to the class
	 * @return an xml string 
	 */
	abstract public String serialize (Object data, ClassRef ref);
	
	/**
	 * Deserialize the bean from the xm string
	 * 
	 * @param xml this is the string to be deserialized
	 * @param ref the class reference
	 * @return an xml object 
	 */
	abstract public Object deserialize (String xml, ClassRef ref);
	
	/**
	 * Stores the  configuration
	 */
	protected void storeConfig()
	{
		// A null spec means this binding carries no such data, so nothing is serialized or
		// written.
		if (null == secondarySpec) return;
		String cfgStr = serialize(primaryData, secondarySpec);
		// For any other store type the text is built but then dropped, and the store keeps its old
		// value.
		if ((store instanceof PeerConfiguration)||(store instanceof CreateWizard))
			store.setConfigXml(cfgStr);
	}
	
	/**
	 * Load the configuration
	 */
	protected void loadConfig()
	{
		if (null == secondarySpec) return;
		String cfgXml = null;
		
		// For other store kinds cfgXml stays null and deserialize decides what null means;
		// XmlConfigurator returns null for it, so primaryData is then cleared.
		if ((store instanceof PeerConfiguration)||(store instanceof CreateWizard)||(store instanceof PeerService))
			cfgXml = store.getServerUrl();
		
		primaryData = deserialize(cfgXml, secondarySpec);
	}
	
	/**
	 * @see #loadConfig()
	 * @return data
	 */
	public Object getPrimaryData()
	{
		return primaryData;
	}

	public void setPrimaryData(Object data)
	{
		this.primaryData = data;
	}
	
	/**
	 * Saves the client generated data
	 */
	protected void saveClientData()
	{
		if (null == clientSpec) return;
		String name = serialize(clientData, clientSpec);
		
		// Only a PeerClient takes the client text, which is kept in its display name slot.
		if (store instanceof PeerClient)
			store.setDisplayName(name);
	}
	
	/**
	 * Load the cleint data
	 */
	protected void loadClientData()
	{
		if (null == clientSpec) return;
		String name = null;
		
		if (store instanceof PeerClient)
			name = store.getDisplayName();
		
		clientData = deserialize(name, clientSpec);
	}
	
	/**
	 * @see #loadClientData()
	 * @return cfg
	 */
	public Object getClientData()
	{
		return clientData;
	}

	public void setClientData(Object cfg)
	{
		this.clientData = cfg;
	}

	/**
	 * Saves the secondary data
	 */
	protected void saveSecondaryConfig()
	{
		// Example: a binding built for a PeerService keeps primarySpec, yet saving leaves its
		// slots untouched because PeerService is not listed below.
		if (null == primarySpec) return;
		String providerName = serialize(secondaryData, primarySpec);
		if ((store instanceof PeerConfiguration) || (store instanceof CreateWizard) || (store instanceof DefaultLiveZoneExtension))
			store.setServerUrl(providerName);
	}
	
	/**
	 *  Load the service configuration
	 */
	protected void loadSecondaryConfig()
	{
		if (null == primarySpec) return;
		String cfgStr = null;
		
		// Every store kind the constructors accept is listed, so secondaryData is read whenever
		// primarySpec is set.
		if ((store instanceof PeerClient) || (store instanceof PeerConfiguration) 
				|| (store instanceof CreateWizard) || (store instanceof PeerService)
				|| (store instanceof DefaultLiveZoneExtension))
			cfgStr = store.getConfigXml();
		
		secondaryData = deserialize(cfgStr, primarySpec);
	}
	
	/**
	 *  Retrieves secondary data
	 * @return the data
	 */
	public Object getSecondaryData()
	{
		return secondaryData;
	}
	
	/**
	 * Sets secondary data
	 * @param data
	 */
	public void setSecondaryData(Object data)
	{
		this.secondaryData = data;
	}
	
	/**
	 * Performs the entire load from the store
	 */
	public void loadAll()
	{
		// A store that matches none of these branches is left unread, and all data fields keep
		// their current values.
		if (store instanceof PeerClient) 
		{
			loadSecondaryConfig();
			loadClientData();
		}
		else if ((store instanceof PeerConfiguration) || (store instanceof CreateWizard) || (store instanceof PeerService))
		{
			loadConfig();
			loadSecondaryConfig();
		}
		else if (store instanceof DefaultLiveZoneExtension)
		{
			loadSecondaryConfig();
		}
	}
	
	/**
	 * Stores the entire data
	 */
	public void saveAll()
	{
		// A store that is only a PeerService matches no branch here, so saveAll writes nothing for
		// it.
		if (store instanceof PeerClient) 
		{
			saveClientData();
			
		} 
		else if ((store instanceof PeerConfiguration) || (store instanceof CreateWizard))
		{
			//forces the save configuration and then stores the config
			if (store instanceof AbstractConfiguration)
				((AbstractConfiguration)store).onSaveConfiguration();
			
			storeConfig();
			saveSecondaryConfig();
		}
		else if (store instanceof DefaultLiveZoneExtension)
			saveSecondaryConfig();
	}
}
