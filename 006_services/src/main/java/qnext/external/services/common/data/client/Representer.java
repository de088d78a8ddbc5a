package qnext.external.services.common.data.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.interf.CancelListener;
import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.listener.DataCommandHandler;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.ProcessorCache;
import qnext.external.services.lib.processing.SampleProcessor;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;
import qnext.external.services.lib.holder.Message;

/**
 * Base for components that subscribe Duids under a sub-tree root through a DataCommandHandler and
 * get the resulting updates on a processor acquired at start. Every subscribe or unsubscribe goes
 * through updateDuidSubscription2, which keeps subscribedDuids and pendingDuids in step;
 * NotificationListener clears a Duid from pendingDuids when its update arrives and hands the
 * message to handleUpdate. The start state must run before setSubTreeRoot, since registering the
 * listener needs taskHandle, and a subscription manager must be set before any subscription.
 * Stopping removes the listener, releases the processor and unsubscribes everything still
 * subscribed.
 */
public abstract class Representer extends LifecycleComponent {

	private static final String representerName = "Representer";

	private NotificationListener listener;

	protected SampleProcessor taskHandle;

	/**
	 * Duid.ZERO means unset; updateDuidSubscription2 throws while it is unset.
	 */
	private Duid subTreeRoot = Duid.ZERO;

	private DataCommandHandler subscriptionManager;

	protected final Set subscribedDuids = Collections.synchronizedSet(new TreeSet());
	/**
	 * Duids subscribed but whose update has not yet been handled.
	 */
	protected final Set pendingDuids = Collections.synchronizedSet(new TreeSet());


	/**
	 * Idempotent: the listener is created and added to the processor at most once.
	 */
	protected void registerListener() {
		if (null != listener) {
			return;
		}
		listener = new NotificationListener(this);
		taskHandle.addTask(listener);
	}


	protected void subscribe() {
		updateDuidSubscription2(subTreeRoot, true);
	}

	protected void unsubscribe() {
		updateDuidSubscription2(subTreeRoot, false);
	}


	protected void setSubTreeRoot(Duid subTreeRoot) {
		// The root can be set once: setting the same value again is harmless, a different value is
		// reported on standard output and the old root is kept.
		if (false == Duid.ZERO.equals(this.subTreeRoot) && false == subTreeRoot.equals(this.subTreeRoot)) {
			System.out.println("Error in " + this.getClass().getName() + ":setSubTreeRootDuid: subTreeRootDuid is initialized already.");
		} else {
			this.subTreeRoot = subTreeRoot;		
			registerListener();
		}
	}

	protected Duid getSubTreeRoot() {
		return subTreeRoot;
	}


	public abstract void setOutUpdateRepresentation(Marked channel);

	public abstract JobListener getInSelectRepresentation();

	public void setSubscriptionManager( DataCommandHandler setter) {
		subscriptionManager = setter;
	}

	protected DataCommandHandler getSubscriptionManager( ) {
		return subscriptionManager;
	}


	protected abstract void handleUpdate(Message msg);



	protected class LifecycleHandler extends  StateMachine {

		public LifecycleHandler(BaseComponent owner) {
			super( owner );
		}

		@Override
		public State getStartState() {
			ProcessorCache pc = getRootFilter().getBuildGraph().getProcessors();
			// Acquires the processor under a fixed name, and getStopState releases it under the
			// same name.
			taskHandle = pc.acquire( 1, representerName );
			taskHandle.start();
			return super.getStartState();
		}

		@Override
		public State getStopState() {
			if( null != listener ) {
				taskHandle.removeTask( listener );
			}
			getRootFilter().getBuildGraph().getProcessors().release( representerName );
			// Works on a copy of subscribedDuids, since each unsubscribe removes from it.
			subscribeCollection(subscribedDuids, false);
			return super.getStopState();
		}

	}


	@Override
	protected ExecutionContext createStateMachine() {
		return new LifecycleHandler(this);
	}


	/**
	 * Null or empty input does nothing. For the class's own sets a TreeSet copy is iterated,
	 * because updateDuidSubscription2 modifies those sets and iterating them directly would fail
	 * with ConcurrentModificationException.
	 */
	protected void subscribeCollection( final Collection col, final boolean flag ) {
		if(( null == col ) || ( 0 == col.size() )) {
			return;
		}
		Collection test = col;
		// the own sets are copied, as each update changes them
		if( ( col == subscribedDuids ) || ( col == pendingDuids ) ) {
			test = new TreeSet();
			test.addAll( col );
		}
		synchronized( test ) {
			for (final Iterator it = test.iterator(); it.hasNext();) {
				final Duid tmp = (Duid) it.next();
				updateDuidSubscription2(tmp, flag);
			}
		}
	}

	protected void updateDuidSubscription2( final Duid duid, final boolean isActive ) {
		if ( subTreeRoot.equals( Duid.ZERO ) ) {
			throw new NullPointerException("Representer::updateDuidSubscription( Duid.UNDEFINED )");
		}
		final Subscription sub = new Subscription(duid, listener, isActive);
		// The sets are updated before the manager is called, so they reflect the change even when
		// onData fails; such failures are only printed.
		if( true == isActive ) {
			subscribedDuids.add(duid);
			pendingDuids.add(duid);
		} else {
			subscribedDuids.remove(duid);
			pendingDuids.remove(duid);
		}
		try {
			getSubscriptionManager().onData( sub );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private class NotificationListener extends AbstractChannel implements CancelListener {

		public NotificationListener(LifecycleComponent base) {
			super(base);
		}

		/**
		 * The payload must be a TreeNode2; other payloads raise ClassCastException.
		 */
		public void removeMessage(Message msg) {
			TreeNode2 object = (TreeNode2) msg.getPayload();
			pendingDuids.remove(object.getDuid());
			handleUpdate(msg);
		}
		
		
		
		/**
		 * Cancelled messages are forwarded downstream unchanged.
		 */
		public void onCancel(Message m ) {
			send(m);
		}
	}


	/**
	 * 0 until destroy first runs, then 1, after which further destroy calls return immediately.
	 */
	private int destroyState4 = 0;
	@Override
	public void destroy() {
		if ( destroyState4 == 0 ) {
			synchronized( this ) {
				if ( destroyState4 == 0 ) {
					destroyState4 = 1;
				}
			}
		} else if ( destroyState4 == 1 ) {
			return;
		}
		super.destroy();
		subscribedDuids.clear();
		pendingDuids.clear();
		// Cleared after destroy, so the subscription methods must not be used afterwards.
		subTreeRoot = null;
		subscriptionManager = null;
	}





}
