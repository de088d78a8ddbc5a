/*
 * Ordered list of port mappings in which port plus protocol is the identity. addMapping replaces
 * an existing entry with the same pair and always returns true, and removeMapping returns false
 * when no entry matches. The list's own lock covers each find-then-change step, so concurrent
 * callers can't insert a duplicate pair.
 */
package com.zalrelix.upnp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PortMappingTable {

  List mappings = Collections.synchronizedList(new ArrayList());

  protected PortMappingTable() {
  }

  protected int getCount() {
    return mappings.size();
  }

  protected PortMapping getEntry(int index) {
    return (PortMapping) mappings.get(index);
  }

  protected PortMapping findMapping(PortMapping pm) {
    synchronized (mappings) {
      for (int i = 0; i < mappings.size(); i++) {
        PortMapping map = (PortMapping) mappings.get(i);
        if (map.getPort() == pm.getPort() && map.isTcp() == pm.isTcp())
          return map;
      }
      return null;
    }
  }

  protected boolean addMapping(PortMapping pm) {
    synchronized (mappings) {      
      PortMapping map = findMapping(pm);
      if (map != null)
        removeMapping(map);
      mappings.add(pm);
    }
    
    return true;
  }

  protected boolean removeMapping(PortMapping pm) {
    synchronized (mappings) {
      PortMapping entry = findMapping(pm);
      if (entry == null)
        return false;
      mappings.remove(entry);
    }
    
    return true;
  }

}
