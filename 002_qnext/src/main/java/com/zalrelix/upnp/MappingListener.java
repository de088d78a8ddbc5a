/*
 * Declares the single callback through which UPnP events arrive as an integer code.
 */
package com.zalrelix.upnp;

/**
 * Told by Console about UPnP events; code 0 means a router's connection service is ready to take
 * port mappings.
 */
public interface MappingListener {

  public void onNotify(int code);

}
