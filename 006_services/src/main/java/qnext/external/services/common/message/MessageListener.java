/*
 * Callback for message values, implemented by sinks and called by dispatchers and senders.
 */
package qnext.external.services.common.message;

public interface MessageListener
{
  public void onMessage(Value val);
}
