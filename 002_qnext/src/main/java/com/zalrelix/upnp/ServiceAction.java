/*
 * One action of a service, holding the name read from the action element and its owning service;
 * newInvocation starts an ActionInvocation bound to it.
 */
package com.zalrelix.upnp;

import com.zalrelix.utility.DocumentWrapper;

import org.w3c.dom.Node;

public class ServiceAction {

  private UpnpService service;
  private String name;

  protected ServiceAction(DocumentWrapper wrapper, UpnpService service,
      Node node) {
    this.service = service;
    name = wrapper.getValue(wrapper.getChild(node, "name")).trim();
  }

  protected String getName() {
    return name;
  }

  protected UpnpService getService() {
    return service;
  }

  protected ActionInvocation newInvocation() {
    return new ActionInvocation(this);
  }
}
