package qnext.external.services.common.data.queue;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.interf.CancelListener;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.f.a.util.Destroyable;

/**
 * Support class for handling the common idiom of forwarding a 
 * subscription event on to another tree.
 */
public class ForwardingCallback implements CancelListener, Destroyable
{
	/**
	 * Node service to forward subscription events to.
	 */
	protected SendNodeFactory node;
	/**
	 * Queue used to forward subscription events asynchronously.
	 */
	protected SubscriptionQueue owner;
	
	public ForwardingCallback(SubscriptionQueue owner, SendNodeFactory node)
	{
		this.node = node;
		this.owner = owner;
	}
	
	public void onCancel(Message message)
	{
	}

	public void forward(Duid toForward)
	{
		// This callback is passed to the Subscription as the listener for the forwarded id.
		Subscription subscription = new Subscription(toForward, this, false);
		//enqueue the event to be forwarded
		owner.enqueue(node, subscription);
	}

	/**
	 * State flag for tracking purposes.
	 */
	private boolean flagged;
	public boolean isFlagged()
	{
		return flagged;
	}
	/**
	 * The flag propagates up the whole parent chain, one level per call.
	 */
	public void setFlagged(boolean flag)
	{
		this.flagged = flag;
		if(null != parent)
		{
			parent.setFlagged(flag);
		}
	}

	/**
	 * Generic payload for tracking purposes.
	 */
	protected Object payload;
	public Object getPayload()
	{
		return payload;
	}
	/**
	 * The payload is also set on every ancestor, which then shares the same object reference.
	 */
	public void setPayload(Object payload)
	{
		this.payload = payload;
		if(null != parent)
		{
			parent.setPayload(payload);
		}
	}
	
	/**
	 * Link object listener to parent.
	 */
	protected ForwardingCallback parent;
	public ForwardingCallback getParent()
	{
		return parent;
	}
	protected void setParent(ForwardingCallback parent)
	{
		this.parent = parent;
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.f.a.util.Destroyable#destroy()
	 */
	private int destroyState = 0;
	public void destroy()
	{
		if(destroyState == 0)
		{
			synchronized(this)
			{
				if(destroyState == 0)
				{
					destroyState = 1;
				}
			}
		}
		else if(destroyState == 1)
		{
			return;
		}

		// References are dropped, so a later forward call fails on a null owner.
		node = null;
		owner = null;
		payload = null;
		parent = null;
	}
}
