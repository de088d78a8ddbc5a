/*
 * Discovery callbacks keyed by description URL and local interface address; DeviceRegistry
 * implements them.
 */
package com.zalrelix.upnp;

import java.net.InetAddress;
import java.net.URL;

public interface RootDeviceEvents {

  public void onRootDeviceAdded(InetAddress localAddress, URL location);

  public void onRootDeviceRemoved(InetAddress localAddress, URL location);

  public void onRootDeviceError(URL location);

}
