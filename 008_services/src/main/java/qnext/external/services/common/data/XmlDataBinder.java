/*
 * Binds service data to XML strings. serialize writes the bean into a root element named by the
 * descriptor and renders the whole document. deserialize creates an instance of the descriptor's
 * type and, when the text is non-empty, reads the bean from it. Both directions cast the data to
 * XmlBean. The constructors pass their arguments straight to the matching DataBinder overloads.
 */
package qnext.external.services.common.data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

public class XmlDataBinder extends DataBinder	
{

	public XmlDataBinder(PeerClient configuration, TypedName clientData, TypedName cookieData)
	{
		super(configuration, clientData, cookieData);
	}

	public XmlDataBinder(PeerService configuration, TypedName clientData, TypedName serverData)
	{
		super(configuration, clientData, serverData);
	}

	public XmlDataBinder(PeerConfiguration configuration, TypedName clientData, TypedName serverData)
	{
		super(configuration, clientData, serverData);
	}

	public XmlDataBinder(CreateWizard configuration, TypedName clientData, TypedName serverData)
	{
		super(configuration, clientData, serverData);
	}

	public XmlDataBinder(DefaultLiveZoneExtension configuration, TypedName clientData)
	{
		super(configuration, clientData);
	}

	public String serialize(Object data, TypedName descriptor)
	{
		Element baseElement = XmlUtil.createRootElement(descriptor.getName());
		// Null data still produces the root element, just with no content.
		if(null != data)
		{
			((XmlBean)data).writeXml(baseElement);
		}
		return XmlUtil.toXmlString(baseElement.getOwnerDocument());		
	}

	public Object deserialize(String xmlData, TypedName descriptor)
	{
		Object data = null;
		
		// NOTE: creates a new instance; returns null only for empty data
		try
		{
			// This needs an accessible no-argument constructor. If creation fails, the stack trace
			// is printed and data stays null.
			data = descriptor.getType().newInstance();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		if(null != xmlData && xmlData.length() > 0)
		{
			// parse XML string
			Document document = XmlUtil.parse(xmlData);
			if(null != document)
			{
				Element baseNode = document.getDocumentElement();
				// A mismatched root name is not treated as an error: the fresh instance is
				// returned in its default state.
				if(descriptor.getName().equals(baseNode.getNodeName()))
				{
					((XmlBean)data).readXml(baseNode);
				}
			}
			return data;
		}
		
		// Null or empty text returns null, even though an instance was already created above.
		return null;
	}
}
