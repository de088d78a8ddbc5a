/*
 * Represents one discovered UPnP root. The constructor loads the description from the location
 * URL, reads the optional URLBase and then builds the Device tree, whose services resolve their
 * URLs back through resolveUrl. It also remembers the local address the device was found on and
 * holds state listeners that DeviceRegistry notifies when the device is replaced.
 */
package com.zalrelix.upnp;

import com.zalrelix.utility.DocumentWrapper;
import com.zalrelix.utility.URLReader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class RootDevice {
  
  /**
   * Null when URLBase is absent or blank; resolveUrl then passes null to URLReader.
   */
  private URL baseURL;
  private URL location;
  private InetAddress localAddress;
  private Device rootDevice; 

  private DeviceRegistry registry;
  
  protected List listeners = Collections.synchronizedList(new ArrayList());
  
  protected RootDevice(DeviceRegistry registry, InetAddress local, URL location)
  throws MalformedURLException, IOException {
    this.registry = registry;
    this.localAddress = local;
    this.location = location;
    
    DocumentWrapper wrapper = new DocumentWrapper(location);

    Node baseURLNode = wrapper.getChild("URLBase");
    if (baseURLNode != null) {
      String value = wrapper.getValue(baseURLNode).trim();
      if (value.length() > 0)
        baseURL = new URL(value);
    }

    Console.getStream().println(
        "\tRelative URL for root - " + (baseURL == null ? "Not specified" : baseURL.toString()));
    
    // Must run after baseURL and location are set, because building each service resolves its URLs
    // through this object.
    this.rootDevice = new Device(wrapper, this, wrapper.getChild("Device"), "\t");
  }
  
  protected String resolveUrl(String val) {
    String url = baseURL == null ? null : baseURL.toString();
    return URLReader.getAbsoluteURL(location.toString(), url, val);
  }
  
  protected DeviceRegistry getRegistry() {
    return registry;
  }
  
  protected InetAddress getLocalAddress() {
    return localAddress;
  }
  
  protected URL getLocation() {
    return location;
  }
  
  protected void notifyListeners(boolean isInvalid) {
    // The list lock is held for the whole loop, so other threads can't add or remove listeners
    // mid-notification.
    synchronized(listeners) {
      for (int i = 0; i < listeners.size(); i++)
        ((RootDeviceStateListener) listeners.get(i)).onStateChanged(this, isInvalid);
    }
  }
  
  protected Device getDevice() {
    return rootDevice;
  }
  
  protected void addListener(RootDeviceStateListener listener) {
    listeners.add(listener);
  }
  
  protected void removeListener(RootDeviceStateListener listener) {
    listeners.remove(listener);
  }
  
}
