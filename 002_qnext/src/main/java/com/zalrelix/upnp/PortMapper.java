/*
 * Keeps a table of requested port mappings and mirrors each add or delete onto every registered
 * WAN connection service. A newly registered service has the whole table replayed onto it in table
 * order, so it catches up with earlier requests. Lookups of live mappings ask the services in
 * registration order and stop at the first answer. The handler list is a synchronized list, and
 * the methods that change state also lock the mapper.
 */
package com.zalrelix.upnp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PortMapper {

  private DeviceRegistry registry;
  /**
   * WanConnectionService objects in registration order, which sets the order findMapping queries
   * them.
   */
  private List handlers;
  private PortMappingTable mappingTable;

  protected PortMapper(DeviceRegistry registry) {
    mappingTable = new PortMappingTable();
    handlers = Collections.synchronizedList(new ArrayList());
    this.registry = registry;
  }

  public int getHandlerCount() {
    return handlers.size();
  }

  public int getMappingCount() {
    return mappingTable.getCount();
  }

  public PortMapping getMapping(int index) {
    return mappingTable.getEntry(index);
  }

  public boolean unregisterMapping(int port, boolean isTCP) {
    PortMapping pm = new PortMapping(port, isTCP, false, false, null);
    return mappingTable.removeMapping(pm);
  }

  public PortMappingEntry findMapping(int port, boolean isTCP) {
    PortMappingEntry map = null;
    // Takes an array snapshot because this method is not synchronized, so handlers added or
    // removed meanwhile do not disturb the loop.
    Object[] objs = handlers.toArray();
    
    for (int i = 0; i < objs.length; i++) {
      WanConnectionService service = (WanConnectionService) objs[i];
      map = service.getPortMapping(port, isTCP);
      if (map != null)
        break;
    }

    return map;
  }

  protected synchronized void addHandler(WanConnectionService handler) {
    // A handler already registered is ignored, so the table is never replayed onto it twice.
    if (handlers.contains(handler))
      return;

    // Once any handler is registered, WANPPPConnection handlers are skipped
    if (handlers.size() > 0
        && handler.getService().getServiceType().equals(
            "urn:schemas-upnp-org:service:WANPPPConnection:1"))
      return;

    handlers.add(handler);

    // Replays each table entry, adding those flagged as additions and deleting the rest.
    for (int i = 0; i < mappingTable.getCount(); i++) {
      PortMapping pm = mappingTable.getEntry(i);
      if (pm.isAdd())
        handler.addPortMapping(pm.getPort(), pm.isTcp(), pm.isEnabled(), pm
            .getDescription());
      else
        handler.deletePortMapping(pm.getPort(), pm.isTcp());
    }
  }

  protected synchronized void removeHandler(WanConnectionService handler) {
    if (handlers.contains(handler))
      handlers.remove(handler);
  }
  
  /**
   * Adds a port mapping to the router. If the mapping already exists,
   * it will be replaced with the new values
   */
  public synchronized void addMapping(int port, boolean isTCP, boolean enabled,
      String desc) {
    
    PortMapping pm = new PortMapping(port, isTCP, enabled, true, desc);
    // If the table rejects the entry, no handler is contacted and the failure is only logged.
    if (mappingTable.addMapping(pm)) {
      Console.getStream().println("Adding port mapping: " + port + (isTCP ? " TCP" : " UDP"));
      for (int i = 0; i < handlers.size(); i++) {
        WanConnectionService handler = (WanConnectionService) handlers.get(i);
        handler.addPortMapping(port, isTCP, enabled, desc);
      }
    } else {
      Console.getStream().println("Failure to add port mapping: " + port + (isTCP ? " TCP" : " UDP"));
    }
  }
  
  /**
   * Attempts to remove a port mapping from the router. If a mapping with 
   * matching port and isTcp values does exist in the router but the description
   * is different, the operation will fail
   */
  public synchronized boolean removeMapping(int port, boolean isTCP, String desc) {
    PortMapping pm = new PortMapping(port, isTCP, false, false, null);
    // Succeeds only if the local table holds the entry and a handler reports a live mapping whose
    // description equals desc; a null desc never matches.
    if (mappingTable.findMapping(pm) != null) {
      Console.getStream().println("Removing port mapping: " + port + (isTCP ? " TCP" : " UDP"));
      PortMappingEntry pme = findMapping(port, isTCP);
      if (pme != null && pme.getDescription().equals(desc)) {
        mappingTable.removeMapping(pm);
        for (int i = 0; i < handlers.size(); i++) {
          WanConnectionService handler = (WanConnectionService) handlers.get(i);
          handler.deletePortMapping(port, isTCP);
        }
        return true;      
      }
    }
  
    return false;
  }
  
  public synchronized void deleteMapping(int port, boolean isTCP) {
    // Unlike removeMapping, no description is checked, and every handler is told to delete even
    // when the table held no such entry.
    PortMapping pm = new PortMapping(port, isTCP, false, false, null);
    mappingTable.removeMapping(pm);
    Console.getStream().println("Removing port mapping: " + port + (isTCP ? " TCP" : " UDP"));
    
    for (int i = 0; i < handlers.size(); i++) {
      WanConnectionService handler = (WanConnectionService) handlers.get(i);
      handler.deletePortMapping(port, isTCP);
    }  
  }
  
}
