/*
 * Hands each message to deliver on a task queued with Toolbox.invokeLater, so onMessage returns
 * before delivery runs.
 */
package qnext.external.services.common.message;

import com.zalrelix.utility.Toolbox;

public abstract class AsyncSink implements MessageListener
{
  public final void onMessage(final Value val)
  {
    Runnable mtask = new Runnable() { public void run() { deliver(val); } };
    Toolbox.invokeLater(mtask);
  }




  protected abstract void deliver(Value val);
}
