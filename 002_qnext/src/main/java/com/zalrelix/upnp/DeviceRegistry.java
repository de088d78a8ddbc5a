/*
 * Keeps one root device per host, as reported by an SsdpSearcher, and announces each stored device
 * to the registered DeviceListeners. A repeat report with the same location and local address is
 * ignored. Any other report for that host replaces the stored device, after its state listeners
 * are told it is invalid.
 */
package com.zalrelix.upnp;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceRegistry implements RootDeviceEvents {
  
  private SsdpSearcher searcher;
  /**
   * Keyed by the host of the description URL, so two roots on one host replace each other.
   */
  private Map rootDevices = Collections.synchronizedMap(new HashMap());
  private List deviceListeners = Collections.synchronizedList(new ArrayList());
  
  protected DeviceRegistry() {    
    searcher = new SsdpSearcher();
    searcher.setListener(this);
    searcher.start();
  }
  
  public void onRootDeviceAdded(InetAddress localAddress, URL location) {
    RootDevice original = (RootDevice) rootDevices.get(location.getHost());
    if (original != null) {
      if (original.getLocation().equals(location) && original.getLocalAddress().equals(localAddress))
        return;
      
      rootDevices.remove(location.getHost());
      RootDevice old = original;
      old.notifyListeners(true);
    }
    
    try {
      Console.getStream().println("UPnP - Adding Root Device\n\tLocation: " + location + "\n" + 
          "\tLocal = " + localAddress.toString());

      RootDevice rootDevice = new RootDevice(this, localAddress, location);            
      rootDevices.put(location.getHost(), rootDevice);
      
      ArrayList tempDeviceListeners;
      // Listeners are called on a copy taken under the list's lock, so a listener may register or
      // unregister during its callback without disturbing the loop.
      synchronized (deviceListeners) {
        tempDeviceListeners = new ArrayList(deviceListeners);
      }
      for (int i = 0; i < tempDeviceListeners.size(); i++)
        ((DeviceListener) tempDeviceListeners.get(i)).onDeviceAvailable(rootDevice);        
    } catch (Throwable t) {
      // A failed construction lands here before put, so the host is left with no stored device
      // because the replaced one was already removed.
      Console.getStream().println("ERROR: UPnP - Unable to process root at " + location);
    }
  }
  
  public void onRootDeviceRemoved(InetAddress localAddress, URL location) {
  }
  
  public void onRootDeviceError(URL location) {
  }
  
  protected void addDeviceListener(DeviceListener listener) {
    // Existing devices are copied before the listener is added and then replayed to it, so it also
    // sees devices discovered earlier.
    ArrayList tempRootDevices = new ArrayList(rootDevices.values());
    deviceListeners.add(listener);
    
    for (int i = 0; i < tempRootDevices.size(); i++)
      listener.onDeviceAvailable((RootDevice) tempRootDevices.get(i));      
  }
  
  protected void removeDeviceListener(DeviceListener listener) {
    deviceListeners.remove(listener);
  }
  
}
