/*
 * Immutable pair of a name and a value; only the constructor sets them, and there are getters
 * only.
 */
package com.zalrelix.upnp;

/**
 * A named value passed to or returned from a UPnP action.
 */
public class Argument {

  private String name;
  private String value;

  public Argument(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
