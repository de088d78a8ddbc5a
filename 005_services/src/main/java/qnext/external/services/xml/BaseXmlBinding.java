/*
 * Keeps up to three data objects, primary, service and client, and moves each between its XML form
 * and the callback that holds the XML. Subclasses supply serialize and deserialize; the load
 * methods read XML from the callback and deserialize it with a spec, and the store methods
 * serialize and write it back. Which pieces are read or written depends both on the callback's
 * type and on which specs the constructor set, and the data fields stay null until loadAll or a
 * setter fills them.
 */
package qnext.external.services.xml;

import java.io.PrintStream;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.base.AbstractConfiguration;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

public abstract class BaseXmlBinding {
	
	private XmlHolder callback;
	
	private XmlBindingSpec serviceSpec;
	private XmlBindingSpec primarySpec;
	private XmlBindingSpec clientSpec;
	
	private Object primaryData;
	private Object serviceData;
	private Object clientData;
	
	protected PrintStream log;
	
	/**
	 * Each public constructor fixes which specs are set: a PeerClient gets primary and client
	 * specs, a DefaultLiveZoneExtension only primary, and the others primary plus service.
	 */
	public BaseXmlBinding(PeerClient callback, XmlBindingSpec primarySpec, XmlBindingSpec clientSpec) {
		this((Object) callback);
		this.primarySpec = primarySpec;
		this.clientSpec = clientSpec;
	}
	
	public BaseXmlBinding(PeerService callback, XmlBindingSpec primarySpec, XmlBindingSpec serviceSpec) {
		this((Object) callback);
		this.primarySpec = primarySpec;
		this.serviceSpec = serviceSpec;
	}
	
	public BaseXmlBinding(PeerConfiguration callback, XmlBindingSpec primarySpec, XmlBindingSpec serviceSpec) {
		this((Object) callback);
		this.primarySpec = primarySpec;
		this.serviceSpec = serviceSpec;
	}
	
	public BaseXmlBinding(CreateWizard callback, XmlBindingSpec primarySpec, XmlBindingSpec serviceSpec) {
		this((Object) callback);
		this.primarySpec = primarySpec;
		this.serviceSpec = serviceSpec;
	}
	
	public BaseXmlBinding(DefaultLiveZoneExtension callback, XmlBindingSpec primarySpec) {
		this((Object) callback);
		this.primarySpec = primarySpec;
	}

	/**
	 * Every callback must implement XmlHolder, or this cast throws ClassCastException during
	 * construction.
	 */
	private BaseXmlBinding(Object callback) {
		this.callback = (XmlHolder) callback;
	}
	
	protected Object getCallback() {
		return callback;
	}
	
	public abstract String serialize(Object data, XmlBindingSpec spec);
	public abstract Object deserialize(String xml, XmlBindingSpec spec);
	
	/**
	 * Primary data is serialized with serviceSpec, not primarySpec; with no serviceSpec, as for a
	 * PeerClient or DefaultLiveZoneExtension, nothing is stored, and the XML is handed back only
	 * to a PeerConfiguration or CreateWizard.
	 */
	protected void storePrimary() {
		if (null == serviceSpec) {
			return;
		}
		String xml = serialize(primaryData, serviceSpec);
		if ((callback instanceof PeerConfiguration) || (callback instanceof CreateWizard)) {
			callback.setPrimaryXml(xml);
		}
	}
	
	protected void loadPrimary() {
		if (null == serviceSpec) {
			return;
		}
		String xml = null;
		// Any other callback leaves xml null, and deserialize still runs on it.
		if ((callback instanceof PeerConfiguration) || (callback instanceof CreateWizard) || (callback instanceof PeerService)) {
			xml = callback.getPrimaryXml();
		}
		primaryData = deserialize(xml, serviceSpec);
	}
	
	public Object getPrimaryData() {
		return primaryData;
	}
	
	public void setPrimaryData(Object data) {
		primaryData = data;
	}
	
	protected void storeClient() {
		if (null == clientSpec) {
			return;
		}
		String xml = serialize(clientData, clientSpec);
		if (callback instanceof PeerClient) {
			callback.setClientXml(xml);
		}
	}
	
	protected void loadClient() {
		if (null == clientSpec) {
			return;
		}
		String xml = null;
		if (callback instanceof PeerClient) {
			xml = callback.getClientXml();
		}
		clientData = deserialize(xml, clientSpec);
	}
	
	public Object getClientData() {
		return clientData;
	}
	
	public void setClientData(Object data) {
		clientData = data;
	}
	
	/**
	 * Service data is paired with primarySpec, the spec every constructor sets.
	 */
	protected void storeService() {
		if (null == primarySpec) {
			return;
		}
		String xml = serialize(serviceData, primarySpec);
		if ((callback instanceof PeerConfiguration) || (callback instanceof CreateWizard) || (callback instanceof DefaultLiveZoneExtension)) {
			callback.setServiceXml(xml);
		}
	}
	
	protected void loadService() {
		if (null == primarySpec) {
			return;
		}
		String xml = null;
		if (
			(callback instanceof PeerClient) 
			|| (callback instanceof PeerConfiguration) 
			|| (callback instanceof CreateWizard) 
			|| (callback instanceof PeerService)
			|| (callback instanceof DefaultLiveZoneExtension)
			) {
			xml = callback.getServiceXml();
		}
		serviceData = deserialize(xml, primarySpec);

	}
	
	public Object getServiceData() {
		return serviceData;
	}
	
	public void setServiceData(Object data) {
		serviceData = data;
	}
	

	/**
	 * A PeerClient loads service then client data, configuration, wizard and service callbacks
	 * load primary then service, and a DefaultLiveZoneExtension loads service only.
	 */
	public void loadAll() {
		if (callback instanceof PeerClient) {
			loadService();
			loadClient();
		}
		else if ((callback instanceof PeerConfiguration) || (callback instanceof CreateWizard) || (callback instanceof PeerService)) {
			loadPrimary();
			loadService();
		}
		else if (callback instanceof DefaultLiveZoneExtension) {
			loadService();
		}
	}
	
	/**
	 * A PeerService callback matches no branch here, so storeAll writes nothing for it.
	 */
	public void storeAll() {
		if (callback instanceof PeerClient) {
			storeClient();
		}
		else if ((callback instanceof PeerConfiguration) || (callback instanceof CreateWizard)) {
			// prepareSave runs before anything is serialized, so the primary and service XML
			// reflect its effects.
			if (callback instanceof AbstractConfiguration) {
				((AbstractConfiguration)callback).prepareSave();
			}
			storePrimary();
			storeService();
		}
		else if (callback instanceof DefaultLiveZoneExtension) {
			storeService();
		}
	}
}
