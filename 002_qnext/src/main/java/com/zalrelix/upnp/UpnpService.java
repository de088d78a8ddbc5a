/*
 * Models one service entry of a device. The constructor reads its type, resolves the SCPD and
 * control URLs through the owning Device, and immediately loads the SCPD into lists of actions and
 * state variables. invokeAction later sends a SOAP request to the control URL over a raw socket,
 * with sendRequest reading the reply headers itself, and returns the body as a parsed document.
 * createHandler turns the two WAN connection service types into a WanConnectionService.
 */
package com.zalrelix.upnp;

import com.zalrelix.utility.DocumentWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpnpService {

  private static final String CONTENT_LENGTH_PREFIX = "content-length:";
  /**
   * Socket read timeout of 12 seconds; it bounds each read, not the connect call.
   */
  private static final int TIMEOUT_MS = 12000;

  private Device device;
  private String serviceType;
  private String scpdUrl;
  private String controlUrl;

  private List actions = new ArrayList();
  private List stateVariables = new ArrayList();
  /**
   * Set before the SCPD fetch starts, so a failed fetch is not retried; any failure is swallowed
   * and the lists keep whatever parsing reached.
   */
  private boolean loaded = false;

  protected UpnpService(DocumentWrapper wrapper, Device device, Node node,
      String indent) {
    this.device = device;

    serviceType = wrapper.getValue(wrapper.getChild(node, "ServiceType")).trim();
    scpdUrl = resolveUrl(wrapper.getValue(wrapper.getChild(node, "SCPDURL")));
    controlUrl = resolveUrl(wrapper.getValue(wrapper.getChild(node, "controlURL")));

    Console.getStream().println(indent + "Service Added\n" + indent + "\tType: "
        + serviceType + "\n" + indent + "\tDescription URL: " + scpdUrl + "\n"
        + indent + "\tControl URL: " + controlUrl);

    loadDescription();

    for (int i = 0; i < actions.size(); i++) {
      Console.getStream().println(
          indent + "\t\tAction (" + i + ")  - "
              + ((ServiceAction) actions.get(i)).getName());
    }
    for (int i = 0; i < stateVariables.size(); i++) {
      Console.getStream().println(
          indent + "\t\tVariable (" + i + ")  - "
              + ((StateVariable) stateVariables.get(i)).getName());
    }
  }

  protected String resolveUrl(String val) {
    return device.resolveUrl(val);
  }

  protected Device getDevice() {
    return device;
  }

  protected String getServiceType() {
    return serviceType;
  }

  protected ServiceAction[] getActions() {
    if (!loaded)
      loadDescription();

    ServiceAction[] value = new ServiceAction[actions.size()];
    actions.toArray(value);
    return value;
  }

  /**
   * Case-insensitive name match; returns null when the service has no such action, including after
   * a failed SCPD load.
   */
  protected ServiceAction getAction(String name) {
    ServiceAction[] actions = getActions();
    for (int i = 0; i < actions.length; i++) {
      if (actions[i].getName().equalsIgnoreCase(name))
        return actions[i];
    }

    return null;
  }

  protected StateVariable[] getStateVariables() {
    if (!loaded)
      loadDescription();

    StateVariable[] value = new StateVariable[stateVariables.size()];
    stateVariables.toArray(value);
    return value;
  }

  protected StateVariable getStateVariable(String name) {
    StateVariable[] stateVariables = getStateVariables();
    for (int i = 0; i < stateVariables.length; i++) {
      if (stateVariables[i].getName().equalsIgnoreCase(name))
        return stateVariables[i];
    }

    return null;
  }

  private URL getScpdURL() throws MalformedURLException {
    return toAbsoluteURL(scpdUrl);
  }

  private URL getControlURL() throws MalformedURLException {
    return toAbsoluteURL(controlUrl);
  }

  private URL toAbsoluteURL(String url) throws MalformedURLException {
    URL value;

    if (url.toLowerCase().startsWith("http"))
      value = new URL(url);
    else {
      URL val = device.getRootDevice().getLocation();
      value = new URL(val.getProtocol() + "://"
          + val.getHost()
          + (val.getPort() == -1 ? "" : (":" + val.getPort()))
          + (url.startsWith("/") ? "" : "/") + url);
    }

    return value;
  }

  private void parseActions(DocumentWrapper wrapper, Node parent) {
    NodeList list = parent.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      Node action = list.item(i);
      if (wrapper.isElement(action))
        actions.add(new ServiceAction(wrapper, this, action));
    }
  }

  private void parseStateVariables(DocumentWrapper wrapper, Node parent) {
    NodeList list = parent.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      Node stateVar = list.item(i);
      if (wrapper.isElement(stateVar))
        stateVariables.add(new StateVariable(wrapper, this, stateVar));
    }
  }

  private synchronized void loadDescription() {
    try {
      loaded = true;

      DocumentWrapper wrapper = new DocumentWrapper(getScpdURL());
      parseActions(wrapper, wrapper.getChild("ActionList"));
      parseStateVariables(wrapper, wrapper.getChild("ServiceStateTable"));
    } catch (Throwable t) {
    }
  }

  protected ServiceSource createHandler() {
    // Only the WANIPConnection and WANPPPConnection types get a handler, matched
    // case-insensitively; every other service returns null.
    if (getServiceType().equalsIgnoreCase("urn:schemas-upnp-org:service:WANIPConnection:1"))
      return new WanConnectionService(this);
    else if (getServiceType().equalsIgnoreCase("urn:schemas-upnp-org:service:WANPPPConnection:1"))
      return new WanConnectionService(this);

    return null;
  }

  protected DocumentWrapper invokeAction(String action, String request)
      throws MalformedURLException, IOException {

    BufferedReader reader = null;
    HttpResponse response;
    StringBuffer buf = new StringBuffer(2048);

    URL url = getControlURL();

    try {
      response = sendRequest(url, action, request);
      reader = new BufferedReader(new InputStreamReader(response.stream));

      // The body is read up to the header's Content-Length; a reply without that header gives 0,
      // so the body is empty.
      int remaining = response.contentLength;
      if (remaining < 0)
        throw new IOException("Invalid content length: " + remaining);

      // Chunks are at most 2048 characters, so 5000 remaining reads as 2048, 2048 and 904; an
      // early end of stream stops the loop with what was read.
      char[] dataBuf = new char[Math.min(remaining, buf.capacity())];
      while (remaining > 0) {
        int count = reader.read(dataBuf, 0, Math.min(remaining, dataBuf.length));
        if (count < 0)
          break;
        buf.append(dataBuf, 0, count);
        remaining -= count;
      }
    } finally {
      // Closing the reader also closes the socket's input stream, and with it the socket that
      // sendRequest left open.
      if (reader != null)
        reader.close();
    }

    // The status is checked only after the body is drained and the socket closed, so even a failed
    // call releases the connection.
    if (!response.ok) {
      throw new IOException("HTTP request failed: " + response.statusLine);
    }

    return new DocumentWrapper(buf.toString(), DocumentWrapper.declaredEncoding(buf.toString()));
  }

  private HttpResponse sendRequest(URL url, String soapAction,
      String request) throws IOException {

    Socket s = new Socket();
    InetSocketAddress addr;

    String statusLine = null;
    String line = "";
    String s1 = "";
    int len = 0;
    byte[] b = new byte[1];

    try {
      int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
      addr = new InetSocketAddress(url.getHost(), port);
      s.setSoTimeout(TIMEOUT_MS);
      s.connect(addr);

      PrintWriter writer = new PrintWriter(new OutputStreamWriter(s
          .getOutputStream(), "UTF8"));
      String path = url.toString();

      try {
        path = path.substring(path.indexOf("/", path.indexOf("://") + 3));
      } catch (Throwable t) {
        t.printStackTrace();
      }

      writer.print("POST " + path + " HTTP/1.1" + "\r\n");
      writer.print("Content-Type: text/xml; charset=\"utf-8\"\r\n");
      writer.print("SOAPAction: \"" + soapAction + "\"" + "\r\n");
      writer.print("User-Agent: Hollowpine (UPnP/1.0)\r\n");
      writer.print("Host: " + url.getHost() + "\r\n");
      // The length is counted in UTF-8 bytes to match the writer's encoding, not in characters.
      writer.print("Content-Length: " + request.getBytes("UTF8").length
          + "\r\n");
      writer.print("Connection: Keep-Alive\r\n");
      writer.print("Pragma: no-cache\r\n\r\n");
      writer.print(request + "\r\n" + "\r\n");
      writer.flush();

      // Read the response headers byte by byte, noting the Content-Length
      InputStream in = s.getInputStream();
      // One byte per read lets the header scan stop exactly at the blank line and leaves the body
      // unread in the stream for invokeAction. Zero bytes are dropped, and a Content-Length that
      // fails to parse keeps the earlier value, 0 by default.
      while (true) {
        if (in.read(b) >= 0) {
          if (b[0] != 0) {
            s1 += (char) b[0];
            line += (char) b[0];
            if (line.endsWith("\r\n")) {
              if (line.toLowerCase().startsWith(CONTENT_LENGTH_PREFIX)) {
                String tmp = line.substring(CONTENT_LENGTH_PREFIX.length())
                    .trim();
                try {
                  len = Integer.parseInt(tmp);
                } catch (Throwable t) {
                }
              }

              line = "";
            }
          } else {
            continue;
          }
        } else {
          // An end of stream before the blank line means the headers were cut off; the catch below
          // closes the socket.
          throw new IOException("Premature end of input stream");
        }

        if (s1.endsWith("\r\n\r\n")) {
          statusLine = s1.substring(0, s1.indexOf("\r\n")).trim();
          // Success is any status line containing 200, so HTTP/1.1 200 OK gives true and HTTP/1.1
          // 500 Internal Server Error gives false. The socket stays open and now belongs to the
          // returned stream.
          return new HttpResponse(in, statusLine.indexOf("200") >= 0,
              statusLine, len);
        }
      }
    } catch (IOException e) {
      // Any IOException, including a read timeout, closes the socket before it is rethrown.
      try {
        s.close();
      } catch (Throwable t) {
      }
      throw e;
    }
  }

  /**
   * Ties the open socket stream, positioned at the body, to the parsed status line and length.
   */
  private class HttpResponse {
    private InputStream stream;
    private boolean ok;
    private String statusLine;
    private int contentLength;

    public HttpResponse(InputStream stream, boolean ok, String statusLine,
        int contentLength) {
      this.stream = stream;
      this.ok = ok;
      this.statusLine = statusLine;
      this.contentLength = contentLength;
    }
  }

}
