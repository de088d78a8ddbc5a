/*
 * Bridges the client graph and the byte channel. Incoming values reach ResponseReceiver, where
 * byte arrays are decoded with the node cache into messages and dispatchReceived routes each one
 * by type. Node lists and batches go to the receiver, child messages to the packet sink, status
 * payloads to the synchronize processor, and value messages to the commandable. Outgoing item
 * updates, commands, status updates and level requests are wrapped in messages and enqueued on a
 * BatchingSender that writes to dataSink. The node cache is fetched at start, and the batcher
 * exists only once the running state is reached, so sends before then have no batcher.
 */
package qnext.external.services.common.data.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.VersionedDuid;
import qnext.external.services.common.data.command.DataCommand;
import qnext.external.services.common.data.interf.ArrayListener;
import qnext.external.services.common.data.interf.ByteResponseListener;
import qnext.external.services.common.data.interf.FilterListener;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.TreeItemListener;
import qnext.external.services.common.data.interf.ValueListener;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.messaging.BatchMessage;
import qnext.external.services.common.data.messaging.ChildMessage;
import qnext.external.services.common.data.messaging.NodeListMessage;
import qnext.external.services.common.data.messaging.PingMessage;
import qnext.external.services.common.data.messaging.StatusMessage;
import qnext.external.services.common.data.messaging.TargetMessage;
import qnext.external.services.common.data.messaging.ValueMessage;
import qnext.external.services.common.network.BatchSender;
import qnext.external.services.common.message.AsyncSink;
import qnext.external.services.common.message.MessageListener;
import qnext.external.services.common.message.Value;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.GraphOwner;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

public class RequestResponseHandler extends LifecycleComponent implements Destroyable {
  public static final String MEASURE_TAG = "MeasureRequestResponse";
  /**
   * Read once at class load; it also decides whether pendingTicks is allocated and whether the
   * static block sets up measuring.
   */
  public static final boolean MEASURE_ENABLED = DebugLog.isEnabled(MEASURE_TAG, false);
	private static final String SEPARATOR = ", ";
	/**
	 * Present only when measuring, so each use is guarded by MEASURE_ENABLED.
	 */
	private HashMap pendingTicks = MEASURE_ENABLED ? new HashMap() : null;
	private NodeCache nodeCache;
	protected ResponseReceiver responseListener = new ResponseReceiver(this);
	private BatchingSender batcher;
	private AsyncSink synchronizeProcessor;
	private static final Class nodeCacheClass = new NodeCache(null).getClass();
  private static final boolean DEBUG_ENABLED = false;

  static {
    // When measuring, a NativeCpuMeasure is constructed and the tag's log is routed to its own
    // file.
    if (true == MEASURE_ENABLED) {
      new NativeCpuMeasure();
      DebugLog.enableFile(MEASURE_TAG, "./services/KDbg_"+MEASURE_TAG+".log", 0);
    }
  }
	
	public void setSynchronizeProcessor(AsyncSink sink) {
		synchronizeProcessor = sink;
	}
	
	public MessageListener getSynchronizeProcessor() {
		return synchronizeProcessor;
	}
	
	public NodeCache getNodeCache() {
		return nodeCache;
	}
	
	public ValueListener getResponseListener() {
		return responseListener;
	}
	
	protected void dispatchReceived(Object object) {
	  // Non-message objects are logged and dropped.
	  if (false == object instanceof qnext.external.services.common.data.messaging.Message) {
			DebugLog.warn("It is received an objcet that is NOT a packet "+ object);
			return;
		}
		if (object instanceof NodeListMessage) {
			NodeListMessage listMessage = (NodeListMessage)object;
			TreeNode2 [] nodes = listMessage.getNodes();
	    // One log line per node: its Duid, the tick removed from pendingTicks, and the current
	    // tick.
	    if (true == MEASURE_ENABLED) {
	      long ticks = NativeCpuMeasure.currentTicksMillis();
	      for (int i = 0; i < nodes.length; i++) {
	        Duid duid = nodes[i].getDuid();
	        Long tick0 = (Long)pendingTicks.remove(duid);
	        DebugLog.log(MEASURE_TAG, duid	+ SEPARATOR	+	tick0	+ SEPARATOR
	            + ticks);
	      }
	    }
			receiver.onGroups(nodes);
		}
		else if (object instanceof BatchMessage) {
			BatchMessage batch = (BatchMessage)object;
			Duid [] nodes = batch.getMembers();
			// Runs onItems under the NodeCache monitor, which NodeCache's synchronized methods
			// also use, so it cannot interleave with them.
			synchronized (nodeCache) {
				receiver.onItems(nodes);
			}
		}
		else if (object instanceof ChildMessage) {
	    ChildMessage childMessage = (ChildMessage)object;
			packetSink.onFilter(childMessage);
		}
		else if (object instanceof StatusMessage) {
			StatusMessage statusMessage = (StatusMessage)object;
			Value packetData = statusMessage.getPayload();
			// Reads the field once so the null check and the call use the same reference.
			MessageListener synchroPasser = synchronizeProcessor;
			if (null != synchroPasser) {
				synchroPasser.onMessage(packetData);
			}
			else {
				DebugLog.log("KSynchronizeAction not handled - no synchronizeProcessor set.", DebugLog.LogLevel.WARNING, false);
			}
		}	else if (object instanceof ValueMessage) {
			ValueMessage response = (ValueMessage)object;
			commandable.handle(response.getHeader(), response.getValue());
		}
	}
	
	protected ValueListener dataSink;
	
	public void setDataSink(ValueListener dataSink) {
		this.dataSink = dataSink;
	}
	
	protected TreeItemListener dataSender = new TreeItemListener() {
		@Override
		public void onItem(TreeItem update) {
			PingMessage message = new PingMessage();
			message.setHeader(update);
			batcher.enqueue(message);
		}
	};
	public TreeItemListener getDataSender() {
		return dataSender;
	}
	
	private IDataCommandable commandable;
	/**
	 * getCommandable hands out this outgoing dispatcher, whereas setCommandable sets the separate
	 * object that receives incoming ValueMessages.
	 */
	private CommandDispatcher commandDispatcher = new CommandDispatcher(); 
	public void setCommandable(IDataCommandable designer) {
		commandable = designer;
	}
	
	public IDataCommandable getCommandable() {
		return commandDispatcher;
	}
	
	private class CommandDispatcher implements IDataCommandable {
		@Override
		public void handle(TreeItem item, DataCommand command) {
			ValueMessage message = new ValueMessage();
			message.setHeader(item);
			message.setValue(command);
			batcher.enqueue(message);
		}
		
	}
	
	private SynchronizeDispatcher synchronizeDispatcher = new SynchronizeDispatcher(); 
	public SynchronizeDispatcher getSynchronizeDispatcher() {
		return synchronizeDispatcher;
	}
	
	private class SynchronizeDispatcher implements MessageListener {
		@Override
		public void onMessage(Value update) {
			StatusMessage message = new StatusMessage();
			message.setPayload(update);
			batcher.enqueue(message);
		}
	}
	
	/**
	 * Keeps TargetMessages in its own list under the inherited lock and passes every other message
	 * to the base sender. Before each batch it coalesces that list and sends it as one batch.
	 */
	public static class BatchingSender extends BatchSender {
		private LinkedList pendingMessages;

		public BatchingSender(boolean scavenge) {
			super(scavenge);
		}
		
		@Override
		public void enqueue(qnext.external.services.common.data.messaging.Message message) {
			if (message instanceof TargetMessage) {
				synchronized (lock) {
					if (null == pendingMessages) {
						pendingMessages = new LinkedList();
					}
					TargetMessage target = (TargetMessage)message;
					pendingMessages.add(target);
					notifyWaiters();
				}
			}
			else {
				super.enqueue(message);
			}
		}
		
		@Override
		protected void onBeforeBatch() {
			LinkedList toBeSent = null;
			// The list is swapped out under the lock and sent after the lock is released, so
			// enqueue can start a fresh list meanwhile.
			synchronized (lock) {
				if ((null != pendingMessages) && (0 < pendingMessages.size())) {
					coalescePending();
					toBeSent = pendingMessages;
					pendingMessages = null;
				}
			}
			if (null != toBeSent) {
				sendBatch(toBeSent);
			}
		}
		
		private static final int MAX_PENDING = 200;
		@Override
		protected boolean shouldWait() {
			// Returns true while fewer than 200 target messages are pending, including none; at
			// 200 it returns false.
			return ((null == pendingMessages) || (pendingMessages.size() < MAX_PENDING));
		}

		// Drops each pair of level 1 and level 2 requests aimed at the same target.
		protected void coalescePending() {
			boolean modified;
			do {
				modified = (RequestResponseHandler.DEBUG_ENABLED ? false : false);
				int counter = 0;
				Iterator mainIterator = pendingMessages.iterator();
				while (!modified && mainIterator.hasNext()) {
					TargetMessage main = (TargetMessage)mainIterator.next();
					VersionedDuid targetId = main.getConfig();
					int nextIndex = counter + 1;
					ListIterator innerIterator = pendingMessages.listIterator(nextIndex);
					while (!modified && innerIterator.hasNext()) {
						TargetMessage target = (TargetMessage)innerIterator.next();
						if (targetId.equals(target.getConfig())) {
							boolean toBeRemoved = ((1 == main.getLevel()) && (2 == target.getLevel()));
							toBeRemoved = toBeRemoved || ((2 == main.getLevel()) && (1 == target.getLevel()));
							if (toBeRemoved) {
								modified = (RequestResponseHandler.DEBUG_ENABLED ? true : true);
								// The inner element sits at a higher index than counter, so
								// removing it first leaves counter pointing at the outer element.
								pendingMessages.remove(innerIterator.previousIndex());
								pendingMessages.remove(counter);
							}
						}
					}
					++counter;
				}
			} while (modified);
		}
	}
	
	protected FilterListener packetSink;
	public void setPacketSink(FilterListener packetSink) {
		this.packetSink = packetSink;
	}
	
	protected ArrayListener receiver;
	public void setReceiver(ArrayListener listener) {
		this.receiver = listener;
	}
	
	protected ByteResponseListener requestSender = new ByteResponseListener() {
		public void onByteResponse(byte level, VersionedDuid config) {
			// Level requests become TargetMessages, so they go through the coalescing list rather
			// than straight to the base queue.
			TargetMessage message = new TargetMessage(level, config);
			batcher.enqueue(message);
		}
	};
	public ByteResponseListener getRequestSender() {
		return requestSender;
	}

	// Set once destruction has started, so later calls return early.
	private int destroyState = 0;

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
		// The listeners are released and the sinks nulled only after super.destroy.
		MemoryUtil.release((Object) new Object[] { responseListener, dataSender, requestSender });
		dataSink = null;
		packetSink = null;
		responseListener = null;
		dataSender = null;
		requestSender = null;
		synchronizeProcessor = null;
	}

  @Override
  protected ExecutionContext createStateMachine() {
    return new StateMachine(this) {
      @Override
      public State getStartState() {
      	// Fetched on start because decoding incoming bytes and the batch lock both need the cache.
      	Object nodeCacheObject = RequestResponseHandler.this.getServiceLocator().getService(nodeCacheClass);
				nodeCache = (NodeCache)nodeCacheObject;
        // The batcher is built only when the running state is reached, with whatever dataSink is
        // set at that moment.
        addListener(State.running, new Listener() {
					public void run() {
						batcher = new BatchingSender(true);
						batcher.setSink(dataSink);
						batcher.start();
					}
        });
        return super.getStartState();
      }
      
      @Override
      public State getStopState() {
      	// Assumes the running state created the batcher.
      	batcher.shutdown();
        return super.getStopState();
      }
    };
  }
  
  protected class ResponseReceiver extends AbstractChannel 
  	implements ValueListener {
  	public ResponseReceiver(GraphOwner parent) {
  		super(parent);
  	}

		/**
		 * Each decoded packet is dispatched under its own try, so a failing packet is logged and
		 * the rest still run; a non-byte payload is dispatched directly without that catch.
		 */
		public void removeMessage(Message message)	{
			Object mail = message.getPayload();
			if (mail instanceof byte [])	{
				byte [] packetData = (byte [])mail;
				Iterator iterator = qnext.external.services.common.data.messaging.Message.decodeList(packetData, nodeCache).iterator();
				while (iterator.hasNext()) {
					qnext.external.services.common.data.messaging.Message packet = (qnext.external.services.common.data.messaging.Message)iterator.next();
					try {
						dispatchReceived(packet);
					} catch (Exception e) {
						DebugLog.logException(e);
          } catch (Throwable t) {
            DebugLog.log(t.toString(), DebugLog.LogLevel.ERROR, true);
          }
				}
			}
			else {
				dispatchReceived(mail);
			}
		}

		public void onValue(Object update) {
			// Wraps the raw value so it follows the same path as any other message.
			Message message = new Message(update);
			removeMessage(message);
		}
  }
}
