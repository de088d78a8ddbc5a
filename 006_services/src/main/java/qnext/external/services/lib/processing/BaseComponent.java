/*
 * Base for graph nodes: it holds the build graph the node joins, exposes that graph's forward
 * services as the service locator, and adds or removes itself from the graph on register and
 * unregister. Debug names take a number from one counter shared by every instance.
 */
package qnext.external.services.lib.processing;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.debuglog.DebugLog;

public class BaseComponent implements Destroyable, GraphOwner
{
  private static final IdGenerator idGenerator = new IdGenerator();
  private BuildGraph buildGraph;
  private DynamicFilter dynamicFilter;

  public String getDbgName()
  {
      // Each call draws a new number, so two calls on one object give different names, such as
      // ...#0 and then ...#1.
      return DebugLog.getShortName(getClass().getName()) + "#" + nextId();
  }

  private static long nextId()
  {
      return idGenerator.next();
  }

  public void setBuildGraph(BuildGraph buildGraph)
  {
      this.buildGraph = buildGraph;
  }

  public BuildGraph getBuildGraph()
  {
      return buildGraph;
  }
  
  public final ServiceLocator getServiceLocator()
  {
      // Throws NullPointerException when no build graph is set, as before setBuildGraph or after
      // destroy().
      return buildGraph.getForwardServices();
  }

  protected boolean register()
  {
      // Returns false and does nothing when no graph is set.
      boolean rc = null != buildGraph;
      if (true == rc)
      {
          buildGraph.addNode(this);
      }
      return rc;
  }

  protected boolean unregister()
  {
      boolean rc = null != buildGraph;
      if (true == rc)
      {
          buildGraph.removeNode(this);
      }
      return rc;
  }

  public void destroy()
  {
      buildGraph = null;
      dynamicFilter = null;
  }

  public DynamicFilter getDynamicFilter()
  {
      return dynamicFilter;
  }

  public void setDynamicFilter(DynamicFilter dynamicFilter)
  {
      this.dynamicFilter = dynamicFilter;
  }

  private static class IdGenerator
  {
      private long counter = 0;

      private long next()
      {
          long nextId;

          // The lock gives concurrent callers distinct numbers.
          synchronized (this)
          {
              nextId = counter++;
          }
          return nextId;
      }
  }
}
