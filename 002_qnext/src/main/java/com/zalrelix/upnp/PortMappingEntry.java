/*
 * Adds the router-reported internal host to the mapping value; an entry is always marked as an
 * add.
 */
package com.zalrelix.upnp;

/**
 * A port mapping as a router reports it, with the host it forwards to.
 */
public class PortMappingEntry extends PortMapping {

  private String internalHost;

  public PortMappingEntry(int port, boolean isTCP, String internalHost, String description, boolean enabled) {
    super(port, isTCP, enabled, true, description);
    // A null host is stored as the empty string, so getInternalHost never returns null.
    this.internalHost = (internalHost == null) ? "" : internalHost;
  }

  public String getInternalHost() {
    return internalHost;
  }
}
