/*
 * Routes values to listeners stored per Integer id. Every access to the map happens under the
 * instance lock, but onMessage calls run outside it. sendTo reads one listener under the lock, and
 * broadcast copies its recipients first, so a listener can add or remove listeners while it
 * handles a message.
 */
package qnext.external.services.common.message;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class MessageDispatcher
{
  private Map handlers = new HashMap();
  private final Integer selfId;




  public MessageDispatcher(Integer selfId)
  {
    this.selfId = selfId;
  }




  /**
   * Like putListener, this replaces any listener already under the id.
   */
  public synchronized void addListener(Integer id, MessageListener listener)
  {
    handlers.put(id, listener);
  }




  public synchronized void putListener(Integer id, MessageListener listener)
  {
    handlers.put(id, listener);
  }




  /**
   * Removes the listener under the id, unless another one has replaced it there.
   */
  public synchronized void removeListener(Integer id, MessageListener listener)
  {
    if (handlers.get(id) == listener)
    {
      handlers.remove(id);
    }
  }




  public void sendTo(Integer id, Value val)
  {
    MessageListener listener;

    synchronized (this)
    {
      listener = (MessageListener) handlers.get(id);
    }

    if (listener != null)
    {
      listener.onMessage(val);
    }
  }




  public void broadcast(Value val)
  {
    // Record listeners to update
    Collection listeners = new LinkedList();

    synchronized (this)
    {
      Iterator it = handlers.entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry entry = (Map.Entry) it.next();
        // Skips only the entry under selfId: with listeners 1, 2 and 3 and selfId 2, listeners 1
        // and 3 receive the value, in HashMap order.
        if (!selfId.equals(entry.getKey()))
        {
          MessageListener listener = (MessageListener) entry.getValue();
          listeners.add(listener);
        }
      }
    }

    // Send messages
    for (Iterator it = listeners.iterator(); it.hasNext();)
    {
      MessageListener listener = (MessageListener) it.next();
      listener.onMessage(val);
    }
  }
}
