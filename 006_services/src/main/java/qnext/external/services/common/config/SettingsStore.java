/*
 * Four text slots a host exposes so ConfigBinding can read and write serialized settings.
 */
package qnext.external.services.common.config;

public interface SettingsStore {
	void setServerUrl(String serverUrl);
	String getConfigXml();

	void setConfigXml(String configXml);
	String getServerUrl();
	
	// PeerClient
	void setDisplayName(String xml);
	String getDisplayName();
	
}//SettingsStore
