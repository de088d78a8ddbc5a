/*
 * Stand-in: the JMF control that sets the priority of a processing thread, which the JMF 2.1.1e
 * jar does not hold. Plug-ins that run their own threads may offer it; the conference's stream
 * processor raises its audio thread through it.
 */
package javax.media.control;

import javax.media.Control;

public interface IThreadPriorityControl extends Control
{
	/**
	 * Sets the priority of the thread this control's owner runs on.
	 */
	public void setThreadPriority(int priority);
}
