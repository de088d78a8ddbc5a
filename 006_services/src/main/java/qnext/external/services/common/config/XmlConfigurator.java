/*
 * Binds a store to XmlBean data: serialize builds a DOM document whose root is named by the
 * ClassRef, lets the bean write into it, and prints it as text. deserialize creates a fresh
 * instance of the ClassRef type, parses the text and, when the root name matches, lets the bean
 * read itself. Beans must implement XmlBean, and the referenced class needs an accessible
 * no-argument constructor.
 */
package qnext.external.services.common.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

public class XmlConfigurator extends ConfigBinding
{
	public XmlConfigurator (PeerClient store, ClassRef primarySpec, ClassRef secondarySpec)
	{
		super(store, primarySpec, secondarySpec);
	}
	
	public XmlConfigurator (PeerService store, ClassRef primarySpec, ClassRef secondarySpec)
	{
		super(store, primarySpec, secondarySpec);
	}
	
	public XmlConfigurator (PeerConfiguration store, ClassRef primarySpec, ClassRef secondarySpec)
	{
		super(store, primarySpec, secondarySpec);
	}
	
	public XmlConfigurator (CreateWizard store, ClassRef primarySpec, ClassRef secondarySpec)
	{
		super(store, primarySpec, secondarySpec);
	}
	
	public XmlConfigurator (DefaultLiveZoneExtension store, ClassRef primarySpec)
	{
		super(store, primarySpec);
	}

	/**
	 * Convert a bean into an xml String
	 */
	@Override
	public String serialize (Object bean, ClassRef ref)
	{
		// create a document with a root element named after the class ref:
		Element e = XmlUtil.createDocument(ref.getName());
		// let the bean write its fields into the xml-tree:
		((XmlBean) bean).writeXml(e);
		// convert document into a string:
		return XmlUtil.toXmlString(e.getOwnerDocument());
	}

	/**
	 * De-serialize an xml string into an xml bean
	 * 
	 * @param xml the xml text to be de-serialized
	 * @param ref the reference to the class definition
	 * @return the xmlbean corresponding to the class ref
	 */
	@Override
	public Object deserialize (String xml, ClassRef ref)
	{
		// create a new instance of the referenced class:
		Object cfg = null;
		try
		{
			// The instance is created before the text is checked, so for null or empty xml it is
			// dropped and null is returned.
			cfg = ref.getType().newInstance();
		}
		catch (Exception iae)
		{
			iae.printStackTrace();
		}

		// read from xml into the bean:
		if (null != xml && xml.length() > 0)
		{
			Document d = XmlUtil.parseString(xml);
			// If parsing yields no document, or the root differs, e.g. ref name "settings" with
			// root "other", the caller gets an unpopulated default instance rather than null.
			if (d != null)
			{
				Element e = d.getDocumentElement();
				//validate the nodeName
				if (ref.getName().equals(e.getNodeName()))
				{
					// read the object from the xml:
					((XmlBean) cfg).readXml(e);
				}//if
			}//if
			return cfg;
		}//if
		else
			return null;
	}

}
