/*
 * Turns DataHandlerBase slot values into XML and back through XmlBean. serialize has the value
 * write itself under a root element named by the binding. deserialize creates a fresh instance of
 * the binding's class and has it read the root element. Each constructor passes its arguments
 * unchanged to the matching base constructor.
 */
package qnext.external.services.common.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

public class XmlDataHandler extends DataHandlerBase {
    
    public XmlDataHandler(PeerClient handler, TypeBinding thirdBinding, TypeBinding fourthBinding) {
        super(handler, thirdBinding, fourthBinding);
    }

    public XmlDataHandler(PeerService handler, TypeBinding secondBinding, TypeBinding thirdBinding) {
        super(handler, secondBinding, thirdBinding);
    }

    public XmlDataHandler(PeerConfiguration handler, TypeBinding secondBinding, TypeBinding thirdBinding) {
        super(handler, secondBinding, thirdBinding);
    }

    public XmlDataHandler(CreateWizard handler, TypeBinding secondBinding, TypeBinding thirdBinding) {
        super(handler, secondBinding, thirdBinding);
    }

    public XmlDataHandler(DefaultLiveZoneExtension handler, TypeBinding secondBinding) {
        super(handler, secondBinding);
    }

    @Override
    public String serialize(Object object, TypeBinding binding) {
    	// The value must be an XmlBean; a null value fails with a NullPointerException at
    	// writeXml.
    	Element rootElement = XmlUtil.createRootElement(binding.getName());
		XmlBean temp = (XmlBean)object;
		temp.writeXml(rootElement);
		String xml = XmlUtil.toXmlString(rootElement.getOwnerDocument());
		
    	return xml;
    }

    @Override
    public Object deserialize(String xml, TypeBinding binding) {
        Object result = null;
        try {
			// Needs an accessible no-argument constructor; on failure the trace is printed and
			// result stays null.
			result = binding.getType().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Null or empty text gives null rather than an empty instance, so reading a slot that was
        // never set leaves its value null.
        if ((null == xml)||(xml.length()<=0)) {
          return null;
        }

        Document doc = XmlUtil.parseDocument(xml);
        if (doc != null) {
            Element rootElement = doc.getDocumentElement();
            // only fill the new instance when the root element matches the binding
            if (binding.getName().equals(rootElement.getNodeName())) {
            	XmlBean temp = (XmlBean)result;
            	temp.readXml(rootElement);
            }
        }
        // After a failed parse or a root name that does not match, the instance is returned
        // unfilled; for example, root "a" with binding name "b" gives a default-constructed
        // object, not null.
        return result;
    }

}
