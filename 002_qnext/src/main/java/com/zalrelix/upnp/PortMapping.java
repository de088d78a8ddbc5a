/*
 * Value holder for one requested port mapping; every field is set once in the constructor and only
 * read afterwards, so an instance never changes.
 */
package com.zalrelix.upnp;

/**
 * A port mapping the program asks the routers for: isAdd tells whether it is to be added or
 * deleted. A mapping is identified by its port and protocol.
 */
public class PortMapping {

  private int port;
  private boolean tcp;
  private boolean enabled;
  private boolean add;
  private String description;

  public PortMapping(int port, boolean isTCP, boolean enabled, boolean isAdd, String description) {
    this.port = port;
    this.tcp = isTCP;
    this.enabled = enabled;
    this.add = isAdd;
    // A null description is stored as the empty string, so getDescription never returns null.
    this.description = (description == null) ? "" : description;
  }

  public int getPort() {
    return port;
  }

  public boolean isTcp() {
    return tcp;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isAdd() {
    return add;
  }

  public String getDescription() {
    return description;
  }
}
