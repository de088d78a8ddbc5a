/*
 * Stores the service, primary and client XML strings that a binding loads and saves.
 */
package qnext.external.services.xml;

public interface XmlHolder {
	public void setServiceXml(String serviceXml);
	public String getServiceXml();
	public void setPrimaryXml(String primaryXml);
	public String getPrimaryXml();
	public void setClientXml(String clientXml);
	public String getClientXml();
}
