/*
 * Runs a lifecycle component whose state machine fans each step out to a group of child nodes and
 * folds their results into one State. The first init that reaches initialized creates the
 * NodeGroup. Connect, start, stop, halt and disconnect then return the expected state only if
 * every child reached it, and undefined otherwise. Init, connect and start visit children in
 * insertion order; stop, halt and disconnect visit them last-added first. The graph also owns a
 * ServiceRegistry with forward and reverse locators and a lazily made ProcessorCache.
 */
package qnext.external.services.lib.processing;

import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

/**
 * Provides services for a group of components organized as a node graph.
 */
public abstract class BuildGraph extends LifecycleComponent
{
  /**
   * Created by the first init that reaches initialized and dropped by the state machine's destroy;
   * addNode, removeNode and every step getter dereference it, so they need init to have run first.
   */
  private NodeGroup nodes;

  private ServiceRegistry services = new ServiceRegistry();

  /**
   * Stays null until getProcessors is first called.
   */
  private ProcessorCache processors;

  /**
   * Supplies a GraphContext so the base lifecycle runs each step through the child nodes.
   */
  @Override
  protected ExecutionContext createStateMachine()
  {
    return new GraphContext( this );
  }

  /**
   * Every step getter is synchronized on the context; init keeps the base result unless it is
   * initialized, and every other step only asks the node group.
   */
  protected class GraphContext extends StateMachine
  {
    public GraphContext( BaseComponent RootFilter )
    {
      super( RootFilter );
    }

    @Override
    public synchronized State getInitState()
    {
      State nodeStates = super.getInitState();

      // Make a list of children on first init call.
      if ( State.initialized == nodeStates )
      {
        // A freshly made group has no node list yet, so combineInitStates returns initialized
        // here.
        if ( null == nodes )
        {
          nodes = new NodeGroup();
          nodeStates = nodes.combineInitStates();
        }
        else
        {
          // A repeat init only prints a stack trace; nothing is thrown and the existing group and
          // its nodes are kept.
          new IllegalStateException( "Multiple call of init method"  ).printStackTrace();
        }
      }

      return nodeStates;
    }

    @Override
    public synchronized State getConnectState()
    {
      return nodes.combineConnectStates();
    }

    @Override
    public synchronized State getStartState()
    {
      return nodes.combineStartStates();
    }

    @Override
    public synchronized State getStopState()
    {
      return nodes.combineStopStates();
    }

    @Override
    public synchronized State getHaltState()
    {
      return nodes.combineHaltStates();
    }

    @Override
    public synchronized State getDisconnectState()
    {
      return nodes.combineDisconnectStates();
    }

    @Override
    public void destroy()
    {
      // Destroy all the children.
      MemoryUtil.release( nodes );
      // Dropping the reference means a later init sees null and builds a fresh, empty group.
      nodes = null;
    }
  }

  public void addNode( GraphOwner node )
  {
    // The Vector accepts duplicates, so adding a node twice makes it receive each step twice.
    nodes.add( node );
  }

  public boolean removeNode( GraphOwner node )
  {
    // Returns false and logs a warning when the node was never added.
    return nodes.remove( node );
  }

  public ProcessorCache getProcessors()
  {
    // Made on first request and then returned to every later caller.
    if ( null == processors )
    {
      processors = new ProcessorCache();
    }

    return processors;
  }

  public ServiceLocator getForwardServices()
  {
    // The forward locator reads the list the reverse locator writes, and the reverse locator reads
    // the list the forward one writes.
    return services.getForwardAccessor();
  }

  public ServiceLocator getReverseServices()
  {
    return services.getReverseAccessor();
  }

  /**
   * Every method locks on the group, so adds, removes and lifecycle sweeps never interleave.
   */
  public class NodeGroup implements Destroyable
  {
    /**
     * Null until the first add and null again after the last remove or destroy, so each reader
     * checks it first.
     */
    private Vector nodeList;

    public void add( GraphOwner node )
    {
      synchronized( this )
      {
        if ( null == nodeList )
        {
          nodeList = new Vector();
        }

        nodeList.add( node );
      }
    }

    public boolean remove( GraphOwner node )
    {
      synchronized( this )
      {
        boolean removed;

        // This is a no-op if the node list has not been initialized.
        if ( null == nodeList )
        {
          removed = false;
        }
        else
        {
          removed = nodeList.remove( node );
        }

        // Clean up the nodes when the last one is removed.
        if ( true == removed )
        {
          // Removing the last node drops the list, e.g. add A, add B, remove A, remove B leaves it
          // null.
          if ( 0 == nodeList.size() )
          {
            clearNodes();
          }
        }
        else
        {
          DebugLog.log( node.getDbgName() + " has not been registered.", LogLevel.WARN, true );
        }

        return removed;
      }
    }

    private void clearNodes()
    {
      if ( null != nodeList )
      {
        nodeList.clear();
        nodeList = null;
      }
    }

    /**
     * 0 means not yet destroyed; the first destroy sets 1 and goes on, and later calls return at
     * once.
     */
    private int destroyState = 0;

    public void destroy()
    {
      if ( destroyState == 0 )
      {
        synchronized ( this )
        {
          if ( destroyState == 0 )
          {
            destroyState = 1;
          }
        }
      }
      else if ( destroyState == 1 )
      {
        return;
      }

      synchronized( this )
      {
        if ( null != nodeList )
        {
          // Children are destroyed last-added first, the reverse of how they were added.
          for ( int ii = nodeList.size() - 1; 0 <= ii; --ii )
          {
            // Each node must be a LifecycleComponent or this cast throws ClassCastException.
            LifecycleComponent node = (LifecycleComponent)nodeList.get( ii );
            node.destroy();
          }

          clearNodes();
        }
      }
    }

    public State combineInitStates()
    {
      synchronized( this )
      {
        // Every child is still called after a miss, e.g. children answering initialized,
        // undefined, initialized give undefined.
        State nodeStates = State.initialized;
        if ( null != nodeList )
        {
          Iterator recursion = nodeList.iterator();
          while ( true == recursion.hasNext() )
          {
            LifecycleComponent node = (LifecycleComponent)recursion.next();

            State currentState = node.init();
            if ( State.initialized != currentState )
            {
              nodeStates = State.undefined;
            }
          }
        }

        return nodeStates;
      }
    }

    public State combineConnectStates()
    {
      synchronized( this )
      {
        State nodeStates = State.connected;
        if ( null != nodeList )
        {
          Iterator recursion = nodeList.iterator();
          while ( true == recursion.hasNext() )
          {
            LifecycleComponent node = (LifecycleComponent)recursion.next();

            State currentState = node.connect();
            if ( State.connected != currentState )
            {
              nodeStates = State.undefined;
            }
          }
        }

        return nodeStates;
      }
    }

    public State combineStopStates()
    {
      synchronized( this )
      {
        State nodeStates = State.stopped;
        if ( null != nodeList )
        {
          for ( int ii = nodeList.size() - 1; 0 <= ii; --ii )
          {
            LifecycleComponent node = (LifecycleComponent)nodeList.get( ii );
            State nodeState = node.getStateMachine().getState();

            // Only halted or running nodes are stopped.
            if ( State.halted  == nodeState ||  State.running == nodeState )
            {
              State currentState = node.stop();

              if ( State.stopped != currentState )
              {
                nodeStates = State.undefined;
              }
            }
          }
        }

        return nodeStates;
      }
    }

    public State combineStartStates()
    {
      synchronized( this )
      {
        State nodeStates = State.running;
        if ( null != nodeList )
        {
          Iterator recursion = nodeList.iterator();
          while ( true == recursion.hasNext() )
          {
            LifecycleComponent node = (LifecycleComponent)recursion.next();

            State currentState = node.start();
            if ( State.running != currentState )
            {
              nodeStates = State.undefined;
            }
          }
        }

        return nodeStates;
      }
    }

    public State combineHaltStates()
    {
      synchronized( this )
      {
        State nodeStates = State.halted;
        if ( null != nodeList )
        {
          for ( int ii = nodeList.size() - 1; 0 <= ii; --ii )
          {
            LifecycleComponent node = (LifecycleComponent)nodeList.get( ii );

            State currentState = node.halt();
            if ( State.halted != currentState )
            {
              nodeStates = State.undefined;
            }
          }
        }

        return nodeStates;
      }
    }

    public State combineDisconnectStates()
    {
      synchronized( this )
      {
        State nodeStates = State.disconnected;
        if ( null != nodeList )
        {
          for ( int ii = nodeList.size() - 1; 0 <= ii; --ii )
          {
            LifecycleComponent node = (LifecycleComponent)nodeList.get( ii );

            State currentState = node.getStateMachine().getState();

            // Nodes that are already disconnected are skipped and leave the result at
            // disconnected.
            if ( State.disconnected != currentState )
            {       
              State nodeState = node.disconnect();
              if ( State.disconnected != nodeState )
              {
                nodeStates = State.undefined;
              }
            }
          }
        }
  
        return nodeStates;
      }
    }
  }

  @Override
  public void destroy()
  {
    // Uses the same once-only guard as NodeGroup; the base destroy runs before the service
    // registry is released.
    if ( destroyState == 0 )
    {
      synchronized ( this )
      {
        if ( destroyState == 0 )
        {
          destroyState = 1;
        }
      }
    }
    else if ( destroyState == 1 )
    {
      return;
    }

    super.destroy();

    // Release the service registry.
    MemoryUtil.release( services );

    services = null;
  }

  /**
   * Kept apart from the NodeGroup flag of the same name.
   */
  private int destroyState = 0;
}
