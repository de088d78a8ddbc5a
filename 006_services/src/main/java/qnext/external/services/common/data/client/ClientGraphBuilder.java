/*
 * Connects a client data graph once the component reaches its connected state. It inserts a
 * RequestResponseHandler between the forward ValueProvider service and that provider's former
 * listener, and cross-wires the handler with a SubscriptionHub. It then initializes a
 * RelationService and builds a FilterConnector over the registered representer classes. The
 * resulting GraphFilter is the DynamicFilter through which components join or leave the graph.
 * Representer classes must be added before the connect state, because setupFilter copies the list
 * only at that point.
 */
package qnext.external.services.common.data.client;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.data.FilterConnector;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.ValueListener;
import qnext.external.services.common.data.interf.ValueProvider;
import qnext.external.services.common.data.node.RelationService;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.Lifecycle;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

public class ClientGraphBuilder extends BuildGraph {
  private Class representerClass;
  private FilterConnector representerGraph;
  private GraphFilter filter;
  /**
   * Filled in insertion order; the constructor adds up to three classes, and setupFilter copies
   * them into an array in that same order.
   */
  private Collection representerClasses = new LinkedList();
  /**
   * Class key used to look up the NodeCache in the forward services; a throwaway instance with a
   * null accessor is built only to obtain it.
   */
  private static final Class nodeCacheClass = new NodeCache(null).getClass();
  // Set once destruction has started, so later calls return early.
  private int destroyState = 0;
  public ClientGraphBuilder(Class representerClass) {
    this.representerClass = representerClass;
    addRepresenterClass(new ChildListRepresentation().getClass());
    addRepresenterClass(new PropertyRepresentation().getClass());
    // Any Throwable from building this representation is logged, and the two classes already added
    // stay registered.
    try {
      addRepresenterClass(new FileTransferRepresentation().getClass());
    } catch (Throwable fault) {
      DebugLog.logException(fault);
    }
  }
  
  /**
   * Takes effect only if called before the connect state, since setupFilter reads the collection
   * once; duplicates are kept.
   */
  public void addRepresenterClass(Class add) {
    representerClasses.add(add);
  }
  
  @Override
  protected ExecutionContext createStateMachine() {
    return new GraphStart(this);
  }
  
  protected class GraphStart extends GraphContext {
    public GraphStart(BaseComponent parent) {super(parent);}
    
    @Override
    public State getConnectState() {
      // The graph is built only when the superclass reports State.connected; any other state is
      // returned unchanged and nothing is wired.
      State permitted = super.getConnectState();
      if (State.connected == permitted) {
      	ValueProvider connector =
          (ValueProvider) ClientGraphBuilder.this.getForwardServices().getService(representerClass);
        RelationService tree = new RelationService();
        // Order matters: the tree gets its build graph first, the handler and hub are wired next,
        // and only then is the tree initialized and used as the FilterConnector owner in
        // setupFilter.
        tree.setBuildGraph(ClientGraphBuilder.this);
        buildClientGraph(connector);
        tree.init();
        setupFilter(tree);
      }
      return permitted;
    }
  }
  
  /**
   * Passed to the hub's notificator as setNotifyChildren, so a subclass returning false turns
   * child notification off.
   */
  public boolean isRepresenterEnabled() {
    return true;
  }

  protected RequestResponseHandler createRequestResponse()  {
    return new RequestResponseHandler();
  }
  
  private void buildClientGraph(ValueProvider tree) {
    RequestResponseHandler requestResponse= createRequestResponse();
    requestResponse.setBuildGraph(this);
    SubscriptionHub subscriptions =
    	new SubscriptionHub();
    subscriptions.setBuildGraph(this);
    
    
    // Splices the handler in: the provider's old listener becomes the handler's data sink, which
    // RequestResponseHandler uses as the batch sender's sink once running. The provider now
    // delivers to the handler's response listener.
    ValueListener inKey = requestResponse.getResponseListener();
    ValueListener outRoot = tree.getValue();
    tree.setValue(inKey);
    requestResponse.setDataSink(outRoot);

    // Incoming child messages and node arrays flow from the handler to the hub, while the hub's
    // requests and item updates go out through the handler's senders.
    requestResponse.setPacketSink(subscriptions.getListener());
    requestResponse.setReceiver(subscriptions.getNotificatorInterface());
    
    subscriptions.setSender(requestResponse.getRequestSender());
    subscriptions.setUpdater(requestResponse.getDataSender());
    subscriptions.getNotificator()
				.setNotifyChildren(isRepresenterEnabled());
    
    // The commandable registered here is the handler's outgoing dispatcher, so commands issued by
    // reverse-service users are batched toward the data sink.
    IDataCommandable dataDesigner = requestResponse.getCommandable();
    getReverseServices().addService(dataDesigner);
    getReverseServices().addService(requestResponse.getSynchronizeDispatcher());
    // The hub's notificator becomes the NodeCache's item-removed handler.
    NodeCache nodeCache = (NodeCache) getForwardServices().getService(nodeCacheClass);
    nodeCache.setHandler(subscriptions.getNotificator());
    
    // Both components are initialized only after all their sinks and senders are set.
    requestResponse.init();		
    subscriptions.init();
  }
  
  private void setupFilter(RelationService tree) {
		// With no classes it only warns and returns, leaving filter null, so getDynamicFilter then
		// returns null.
		if ((null == representerClasses) || (0 == representerClasses.size())) {
      DebugLog.warn("Can't find any of Representer "
          + "subclasses. Can't build client graph");
      return;
    }
    Class [] inClasses = new Class[representerClasses.size()];
    Iterator classIterator = representerClasses.iterator();
    int counter = 0;
    while (classIterator.hasNext()) {
      inClasses[counter] = (Class)classIterator.next();
      ++counter;
    }
    representerGraph = new FilterConnector();
    representerGraph.registerFilterClasses(inClasses);
    // The tree's "getInRepresentative" accessor, given by name, is where the connector's
    // registered filters attach.
    representerGraph.setOwner(tree, "getInRepresentative");
    
    filter = new GraphFilter();
    // Hook for subclasses, called only after both the connector and the filter exist.
    onGraphBuilt();
  }
  
  @Override
  public DynamicFilter getDynamicFilter() {
		return filter;
	}
	
  protected void onGraphBuilt() {}
  
  @Override
  public void destroy() {
    if (destroyState == 0) {
      synchronized (this) {
        if (destroyState == 0) {
          destroyState = 1;
        }
      }
    } else if (destroyState == 1) {
      return;
    }
    super.destroy();
    // The filter and connector are released and nulled only after the superclass has been
    // destroyed.
    MemoryUtil.releaseAll(new Object [] {filter, representerGraph});
    filter = null;
    representerGraph = null;
  }
  
  class GraphFilter implements DynamicFilter, Destroyable {
    /**
     * Both checks must pass, and the || short-circuit means connectInputFilter is not tried when
     * there is no compatible output. A Lifecycle candidate is initialized only after it has been
     * connected.
     */
    public boolean accepts(Object candidate) {
    	if ((false == representerGraph.hasCompatibleOutput(candidate))
					|| (false == representerGraph.connectInputFilter(candidate))) {
    		return false;
    	}
    	if (candidate instanceof Lifecycle) {
    		Lifecycle component = (Lifecycle)candidate;
    		component.init();
    	}
    	return true;
    }

    /**
     * Registers the candidate's accessor names; DataTask, for example, passes
     * "getInUpdateOriginal" and "setOutSelectOriginal" before calling accepts.
     */
    public void annotate(Object candidate, String ingot, String outgot) {
			representerGraph.registerAccessors(candidate, ingot, outgot);
		}
    
    /**
     * Returns exactly the connector's removeFilter result.
     */
    public boolean rejects(Object candidate) {
			if (false == representerGraph.removeFilter(candidate)) {
				return false;
			}
			return true;
		}

		public void destroy() {
    }
  }
}
