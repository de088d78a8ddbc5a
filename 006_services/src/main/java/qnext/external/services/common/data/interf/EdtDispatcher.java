package qnext.external.services.common.data.interf;

import javax.swing.SwingUtilities;

/**
 * Method dispatcher for handling object events.
 * 
 * This ensures execution in the edt.
 */
public abstract class EdtDispatcher implements ObjectListener
{
	/* (non-Javadoc)
	 * @see qnext.external.services.common.data.interf.ObjectListener#onObject(java.lang.Object)
	 */
	final public void onObject(final Object object)
	{
		//only invoke later if not in edt
		if(false == SwingUtilities.isEventDispatchThread())
		{
			//execute processing in edt
			SwingUtilities.invokeLater
			(
				new Runnable()
				{
					/* (non-Javadoc)
					 * @see java.lang.Runnable#run()
					 */
					public void run()
					{
						// The object is captured as final, so the same reference reaches handle
						// after the hop.
						EdtDispatcher.this.handle(object);
					}
				}
			);
		}
		//otherwise just do the work directly
		else
		{
			// Already on the EDT, so handle runs synchronously before onObject returns.
			handle(object);
		}
	}
	
	/**
	 * Subclass handle implementation of this method
	 */
	public abstract void handle(Object object);
}
