/*
 * Receives every root device the registry stores, including ones stored earlier.
 */
package com.zalrelix.upnp;

public interface DeviceListener {
  
  public void onDeviceAvailable(RootDevice device);
  
}
