/*
 * Job listener that also handles command messages, with three token constants.
 */
package qnext.external.services.common.data.listener;

import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.lib.holder.Message;

public interface CommandSet extends JobListener
{
	/**
	 * Identity token used by the constants of this interface.
	 */
	public static class Token
	{
	}

	/**
	 * Each slot is a distinct Token instance, so slots compare only by identity.
	 */
	public static final Token SLOT_ONE = new Token();
	public static final Token SLOT_TWO = new Token();
	public static final Token SLOT_THREE = new Token();
	
	public void onCommand(Message message);
}
