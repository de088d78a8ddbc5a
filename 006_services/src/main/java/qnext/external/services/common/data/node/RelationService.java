/*
 * Lifecycle component that, when its state machine starts, fetches the NodeSet service from the
 * service locator and creates a root node if that service is a NodeCache. It exposes a
 * DataCommandHandler that forwards subscriptions to the cache, answers matches by asking the cache
 * accessor whether a duid exists, and answers matchesPair by copying an asset from source to
 * target. destroy runs its body once, then releases the handler.
 */
package qnext.external.services.common.data.node;

import java.io.IOException;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.cache.CacheAccessor;
import qnext.external.services.common.cache.LocalCacheManager;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.client.NodeCache;
import qnext.external.services.common.data.listener.DataCommandHandler;
import qnext.external.services.lib.storage.buffer.BufferException;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;

public class RelationService extends LifecycleComponent implements ServiceConstants
{
	/**
	 * Built by constructing a NodeSet when the class loads, so NodeSet needs a no-argument
	 * constructor; the class is the lookup key for the service locator.
	 */
	private static final Class cacheClass = new NodeSet().getClass();
	private int state = 0;
	private NodeSet cache;
	
	private DataCommandHandler representative = new DataCommandHandler()
	{

		@Override
		public void onData(Subscription subscription)
		{			
			cache.updateSubscription(subscription);
		}

		@Override
		public boolean matches(Duid duid)
		{
			CacheAccessor accessor = cache.getCache();
			if(null==accessor)
				return false;
			return accessor.exists(duid);
		}

		@Override
		public boolean matchesPair(Duid source, Duid target)
		{
			//  typecast
			LocalCacheManager accessor = (LocalCacheManager)cache.getCache();
			if(null==accessor)
				return false;
			boolean ret = false;
			try
			{
				// An IOException or BufferException is printed and the method answers false.
				ret = accessor.copyAsset(source,target);
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (BufferException e)
			{
				e.printStackTrace();
			}		
			return ret;
		}
	};
	
	public RelationService()
	{
		super();
		
	}
	
	public NodeSet getCache()
	{
		return cache;
	}
	public DataCommandHandler getInRepresentative()
	{
		return representative;
	}
	

	
	private void initCache() throws DataException
	{
		cache = (NodeSet)getServiceLocator().getService(RelationService.cacheClass);
		// Only a NodeCache gets a root node here.
		if(true==cache instanceof NodeCache)
		{
			cache.createRootNode();
			
		}
	}

	@Override
	protected ExecutionContext createStateMachine()
	{
		return new StateMachine(this)
		{
			// If initCache or the default start state throws, the exception is printed and the
			// current state is returned, so the machine does not advance.
			@Override
			public State getStartState()
			{
				State newState;
				try
				{
					initCache();
					newState = super.getStartState();
				}catch(Exception x)
				{
					x.printStackTrace();
					newState = getState();
				}
				return newState;
			}
		};
	}
	
	@Override
	public void destroy()
	{
		// The first call sets state to 1 and proceeds; a call that finds state already 1 returns.
		if(state==0)
		{
			synchronized(this)
			{
				if(state==0)
				{
					state=1;
				}
			}
		}
		else
		if(state==1)
			return;
		
		super.destroy();
		// The handler is passed wrapped in a one-element array before the field is cleared.
		MemoryUtil.release((Object)new Object[]{representative});
		
		representative=null;
	}
}
