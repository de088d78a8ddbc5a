/*
 * Implements the binding with XmlBean objects and DOM: serialize writes a bean under a fresh root
 * element named by the spec, and deserialize builds a new instance of the spec's type and fills it
 * from parsed XML.
 */
package qnext.external.services.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

public class XmlBinding extends BaseXmlBinding {
	
	public XmlBinding(PeerClient callback, XmlBindingSpec primarySpec, XmlBindingSpec clientSpec) {
		super(callback, primarySpec, clientSpec);
	}
	
	public XmlBinding(PeerService callback, XmlBindingSpec primarySpec, XmlBindingSpec serviceSpec) {
		super(callback, primarySpec, serviceSpec);
	}
	
	public XmlBinding(PeerConfiguration callback, XmlBindingSpec primarySpec, XmlBindingSpec serviceSpec) {
		super(callback, primarySpec, serviceSpec);
	}
	
	public XmlBinding(CreateWizard callback, XmlBindingSpec primarySpec, XmlBindingSpec serviceSpec) {
		super(callback, primarySpec, serviceSpec);
	}
	
	public XmlBinding(DefaultLiveZoneExtension callback, XmlBindingSpec primarySpec) {
		super(callback, primarySpec);
	}

	@Override
	public String serialize(Object data, XmlBindingSpec spec) {
		// data must be an XmlBean; another type throws ClassCastException.
		Element root = XmlUtil.createRootElement(spec.getRootName());
		XmlBean builder = (XmlBean) data;
		builder.writeXml(root);
		return XmlUtil.toXmlString(root.getOwnerDocument());
	}
	
	@Override
	public Object deserialize(String xml, XmlBindingSpec spec) {
		Object data = null;
		try {
			// A fresh instance is made through the type's no-argument constructor on every call.
			data = spec.getType().newInstance();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Null or empty XML returns null, discarding the new instance; XML that fails to parse, or
		// whose root name differs from the spec's, returns the instance unfilled.
		if ((null != xml) && (xml.length() > 0)) {
			Document doc = XmlUtil.parse(xml);
			if (doc != null) {
				Element root = doc.getDocumentElement();
				String expectedRootName = spec.getRootName();
				String actualRootName = root.getNodeName();
				if (expectedRootName.equals(actualRootName)) {
					XmlBean builder = (XmlBean) data;
					builder.readXml(root);
				}
			}
		}
		else {
			data = null;
		}
		return data;
	}

}
