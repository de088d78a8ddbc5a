/*
 * Told of root device state changes; DeviceRegistry passes true when replacing the device.
 */
package com.zalrelix.upnp;

public interface RootDeviceStateListener {

  public void onStateChanged(RootDevice device, boolean added);

}
