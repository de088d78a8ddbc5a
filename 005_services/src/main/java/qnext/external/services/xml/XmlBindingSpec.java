/*
 * Pairs a bean class with the root element name used to write and check its XML.
 */
package qnext.external.services.xml;

public class XmlBindingSpec {

	private Class type;
	private String rootName;
	
	public XmlBindingSpec(Class type, String rootName) {
		this.type = type;
		this.rootName = rootName;
	}
	
	public Class getType() {
		return type;
	}
	
	public String getRootName() {
		return rootName;
	}
	
}
