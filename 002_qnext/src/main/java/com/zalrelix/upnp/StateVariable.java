/*
 * Keeps the name read from a state variable's SCPD node together with the service that declared
 * it.
 */
package com.zalrelix.upnp;

import com.zalrelix.utility.DocumentWrapper;

import org.w3c.dom.Node;

/**
 * A state variable declared in a service description (SCPD).
 */
public class StateVariable {

  private UpnpService service;
  private String name;

  protected StateVariable(DocumentWrapper wrapper, UpnpService service, Node node) {
    this.service = service;
    Node nameNode = wrapper.getChild(node, "name");
    // A missing name child gives the empty string; otherwise the text is trimmed of surrounding
    // whitespace.
    name = (nameNode == null) ? "" : wrapper.getValue(nameNode).trim();
  }

  protected String getName() {
    return name;
  }

  protected UpnpService getService() {
    return service;
  }
}
