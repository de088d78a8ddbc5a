/*
 * Parses the file with the JDK DOM parser and copies each element it finds into the ClientSettings
 * singleton. A setting is left unchanged when its element is absent. child and text look only at
 * direct children and accept a null parent, so a missing section such as static or ntlm makes
 * every lookup below it return null instead of throwing.
 */
package qnext.client.settings;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads proxy.xml, as ClientSettings.saveProxyConfig writes it, into the client settings.
 */
class ProxyConfigReader
{
	/**
	 * Returns false when the file is missing or unreadable; the settings keep their values then.
	 */
	public boolean read(String fileName)
	{
		File file = new File(fileName);
		if (!file.exists()) return false;
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			Element root = doc.getDocumentElement();
			ClientSettings settings = ClientSettings.getInstance();
			Element connection = child(root, "connection");
			if (connection != null)
			{
				// Boolean.valueOf gives true only for "true" in any letter case; any other text,
				// such as "yes", sets false.
				String value = text(connection, "configure");
				if (value != null) settings.setConfigure(Boolean.valueOf(value).booleanValue());
				value = text(connection, "upnp");
				// Non-numeric text makes parseInt throw. The catch then returns false, but
				// settings already applied above keep their new values.
				if (value != null) settings.setUpnp(Integer.parseInt(value));
				// For <static><port><tcp>5000</tcp></port></static> the TCP port becomes 5000.
				// Without <static>, port is null and both lookups below return null.
				Element port = child(child(connection, "static"), "port");
				value = text(port, "tcp");
				if (value != null) settings.setTcpPort(Integer.parseInt(value));
				value = text(port, "udp");
				if (value != null) settings.setUdpPort(Integer.parseInt(value));
				value = text(child(connection, "http"), "monitor");
				if (value != null) settings.setMonitor(Boolean.valueOf(value).booleanValue());
				value = text(connection, "outgoing");
				if (value != null) settings.setOutgoing(Integer.parseInt(value));
			}
			// No null check is needed here, since text on a null element returns null and no mask
			// setting changes.
			Element mask = child(root, "mask");
			String value = text(mask, "local");
			if (value != null) settings.setLocalMask(value);
			value = text(mask, "external");
			if (value != null) settings.setExternalMask(value);
			Element proxy = child(root, "proxy");
			if (proxy != null)
			{
				value = text(proxy, "type");
				if (value != null) settings.setProxyType(Integer.parseInt(value));
				value = text(proxy, "active");
				if (value != null) settings.setActive(Boolean.valueOf(value).booleanValue());
				value = text(proxy, "host");
				if (value != null) settings.setHost(value);
				value = text(proxy, "port");
				if (value != null) settings.setProxyPort(Integer.parseInt(value));
				value = text(proxy, "authenticate");
				if (value != null) settings.setAuthenticate(Boolean.valueOf(value).booleanValue());
				value = text(proxy, "username");
				if (value != null) settings.setUsername(value);
				value = text(proxy, "password");
				// The element's text is passed on unchanged to the encoded-password setter.
				if (value != null) settings.setEncodedPassword(value);
				Element ntlm = child(proxy, "ntlm");
				value = text(ntlm, "host");
				if (value != null) settings.setNtlmHost(value);
				value = text(ntlm, "domain");
				if (value != null) settings.setNtlmDomain(value);
			}
			return true;
		}
		catch (Exception e)
		{
			System.err.println("Unable to read " + fileName + ": " + e);
			return false;
		}
	}

	private static Element child(Element parent, String name)
	{
		if (parent == null) return null;
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			// Returns the first direct child element with this exact name. Deeper elements of the
			// same name are not found, and later siblings with the name are ignored.
			if (node instanceof Element && node.getNodeName().equals(name)) return (Element)node;
		}
		return null;
	}

	private static String text(Element parent, String name)
	{
		Element element = child(parent, name);
		// getTextContent joins the text of all descendants before trimming. An empty element
		// therefore still calls its setter, and parseInt then throws on it.
		return element == null ? null : element.getTextContent().trim();
	}
}
