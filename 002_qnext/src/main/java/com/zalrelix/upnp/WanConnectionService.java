/*
 * Wraps a WAN connection service and turns port-mapping requests into invocations of its
 * AddPortMapping, DeletePortMapping, GetSpecificPortMappingEntry and GetGenericPortMappingEntry
 * actions. Each method looks its action up by name first, so a service without that action simply
 * reports failure. Errors during an invocation become a false, null or shortened result instead of
 * an exception.
 */
package com.zalrelix.upnp;

import java.util.ArrayList;
import java.util.List;

public class WanConnectionService implements ServiceSource {
  
  private UpnpService service;
  
  protected WanConnectionService(UpnpService service) {
    this.service = service;
  }
  
  public UpnpService getService() {
    return service;
  }
  
  protected boolean addPortMapping(int port, boolean isTCP, 
      boolean enabled, String description) {
    try {
      ServiceAction action = service.getAction("AddPortMapping");
      if (action == null)
        return false;
  
      ActionInvocation pm = action.newInvocation();
      // Maps the same external and internal port to the local address the root device was found
      // on, for any remote host.
      pm.addArgument(new Argument("NewRemoteHost", ""));
      pm.addArgument(new Argument("NewExternalPort", port + ""));
      pm.addArgument(new Argument("NewProtocol", isTCP ? "TCP" : "UDP"));
      pm.addArgument(new Argument("NewInternalPort", port + ""));
      pm.addArgument(new Argument("NewInternalClient", service.getDevice().
          getRootDevice().getLocalAddress().getHostAddress()));
      pm.addArgument(new Argument("NewEnabled", enabled ? "1" : "0"));
      pm.addArgument(new Argument("NewPortMappingDescription", description));
      pm.addArgument(new Argument("NewLeaseDuration", "0"));
      // Any reply from execute counts as success; only a missing action or a thrown error gives
      // false.
      pm.execute();
      return true;
    } catch (Throwable t) {
      return false;
    }
  }
  
  protected boolean deletePortMapping(int port, boolean isTCP) {
    try {
      ServiceAction action = service.getAction("DeletePortMapping");
      if (action == null)
        return false;

      ActionInvocation del = action.newInvocation();
      del.addArgument(new Argument("NewRemoteHost", ""));
      del.addArgument(new Argument("NewExternalPort", port + ""));
      del.addArgument(new Argument("NewProtocol", isTCP ? "TCP" : "UDP"));
      del.execute();
    } catch (Throwable t) {
      return false;
    }
    
    return true;
  }
  
  protected PortMappingEntry getPortMapping(int port, boolean isTCP) {
    try {
      ServiceAction action = service.getAction("GetSpecificPortMappingEntry");
      if (action == null)
        return null;
  
      ActionInvocation get = action.newInvocation();
      get.addArgument(new Argument("NewRemoteHost", ""));
      get.addArgument(new Argument("NewExternalPort", port + ""));
      get.addArgument(new Argument("NewProtocol", isTCP ? "TCP" : "UDP"));
      Argument[] args = get.execute();

      // These defaults apply when the reply omits an argument: no client, an empty description,
      // and enabled.
      String clientIP = null;
      String description = "";
      int enabled = 1;

      for (int i = 0; i < args.length; i++) {
        Argument arg = args[i];
        String name = arg.getName();
        if (name != null) {
          if (name.equalsIgnoreCase("NewInternalClient"))
            clientIP = arg.getValue();
          else if (name.equalsIgnoreCase("NewPortMappingDescription"))
            description = arg.getValue();
          else if (name.equalsIgnoreCase("NewEnabled"))
            enabled = Integer.parseInt(arg.getValue());
        }
      }
  
      // Enabled only when NewEnabled parses to exactly 1; a non-numeric value throws, and the
      // whole lookup returns null.
      return new PortMappingEntry(port, isTCP, clientIP, description, enabled == 1);
    } catch (Throwable t) {
      return null;
    }
  }
  
  protected PortMappingEntry[] getGenericPortMappings() {
    ServiceAction action = service.getAction("GetGenericPortMappingEntry");
    if (action == null)
      return new PortMappingEntry[0];

    List mappings = new ArrayList();    
    PortMappingEntry last = null;
    // Walks entry indices from 0 up to a cap of 512, collecting each reply; the first error ends
    // the walk with what was collected.
    for (int index = 0; index < 512; index++) {
      try {
        ActionInvocation get = action.newInvocation();
        get.addArgument(new Argument("NewPortMappingIndex", index + ""));
        Argument[] args = get.execute();
        
        // Arguments missing from a reply keep these defaults, so an entry without NewExternalPort
        // or NewProtocol is recorded as port 0 UDP.
        int port = 0;
        boolean isTCP = false;
        String clientIP = null;
        String description = "";
        int enabled = 1;
        
        for (int i = 0; i < args.length; i++) {
          Argument arg = args[i];
          String name = arg.getName();
          if (name != null) {
            if (name.equalsIgnoreCase("NewExternalPort"))
              port = Integer.parseInt(arg.getValue());
            else if (name.equalsIgnoreCase("NewProtocol"))
              isTCP = arg.getValue().equalsIgnoreCase("TCP");
            else if (name.equalsIgnoreCase("NewInternalClient"))
              clientIP = arg.getValue();
            else if (name.equalsIgnoreCase("NewPortMappingDescription"))
              description = arg.getValue();
            else if (name.equalsIgnoreCase("NewEnabled"))
              enabled = Integer.parseInt(arg.getValue());
          }
        }
  
        // A reply repeating the previous port and protocol stops the walk, so indices 2 and 3 both
        // returning 8080 TCP leave 3 entries.
        if (last != null && last.getPort() == port && last.isTcp() == isTCP)
          break;                
        
        last = new PortMappingEntry(port, isTCP, clientIP, description, enabled == 1);
        mappings.add(last);
      } catch (Throwable t) {
        break;
      }
    }
    
    PortMappingEntry[] entries = new PortMappingEntry[mappings.size()];
    mappings.toArray(entries);
    return entries;
  }
  
}
