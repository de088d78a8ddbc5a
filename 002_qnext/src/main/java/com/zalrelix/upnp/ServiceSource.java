/*
 * Exposes the UpnpService an object wraps, as WanConnectionService does.
 */
package com.zalrelix.upnp;

public interface ServiceSource {
  
  UpnpService getService();
  
}
