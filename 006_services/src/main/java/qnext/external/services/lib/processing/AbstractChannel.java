/*
 * Queues messages for a channel and, when a dispatcher is attached, appends under the dispatcher's
 * lock, asks it to resume this channel if the channel is not registered, then wakes its waiters.
 * The queue keeps at most maxMessages entries by dropping the oldest. Ids from a static counter
 * order channels by creation in compareTo. acquire and release keep a use count, and destroy
 * detaches dispatcher and owner once.
 */
package qnext.external.services.lib.processing;

import java.util.Collection;
import java.util.LinkedList;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.holder.Message;

public abstract class AbstractChannel implements Channel, Comparable, Destroyable
{
  /**
   * Messages in arrival order; getMessages returns this list itself, so callers that change it
   * change the queue.
   */
  private LinkedList messages = new LinkedList();  
  
  private static int idCounter = 0;
  private int id;
  private SampleProcessor dispatcher;
  private boolean registered = false;
  private int useCount;
  private int maxMessages;
  private GraphOwner owner;

  public void setDispatcher(SampleProcessor proc)
  {
      this.dispatcher = proc;
  }

  public AbstractChannel()
  {
      this(null);
  }

  public AbstractChannel(GraphOwner owner)
  {
      // Ids count up across every channel constructed, so the third channel created gets id 2.
      this.id = idCounter++;
      this.maxMessages = Integer.MAX_VALUE;
      this.owner = owner;
  }

  public GraphOwner getOwner()
  {
      return owner;
  }

  public void setMaxMessages(int theMaxMessages)
  {
      maxMessages = theMaxMessages;
  }

  public int getMaxMessages()
  {
      return maxMessages;
  }

  /**
   * Drops the oldest message once the queue grows past the limit: with maxMessages 3 and a fourth
   * message added, the first is removed. Only one message is removed per add, so a lowered limit
   * trims the queue one message per send.
   */
  private final void addMessage(Message npio_i)
  {
      messages.addLast(npio_i);

      if (maxMessages < messages.size())
      {
          messages.removeFirst();
      }
  }

  public void send(Message npio)
  {
      // With a dispatcher, the append and the resume and wake calls all happen while holding the
      // dispatcher's lock.
      if (null != dispatcher)
      {
          synchronized(dispatcher)
          {
              addMessage(npio);
              // The field is read again here because destroy() can set it to null.
              if (null != dispatcher)
              {
                  // resumeTask is called only while the channel is not marked registered;
                  // setRegistered changes that flag.
                  if (false == registered)
                  {
                      dispatcher.resumeTask(this);
                  }
                  dispatcher.wakeWaiters();
              }
          }
      }
      else
      {
          // Without a dispatcher the message is only queued.
          addMessage(npio);
      }
  }

  /**
   * @return the queued messages
   */
  public Collection getMessages()
  {
      return messages;
  }

  public int compareTo(Object object)
  {
      AbstractChannel atom = (AbstractChannel) object;
      // Negative, zero or positive as this channel was created before, together with, or after the
      // other.
      return id - atom.id;
  }

  public boolean isRegistered()
  {
      return registered;
  }

  public void setRegistered(boolean registered)
  {
      this.registered = registered;
  }

  public void acquire()
  {
      useCount++;
  }

  public void release()
  {
      useCount--;
  }

  /**
   * True only while acquire calls outnumber release calls.
   */
  public boolean isInUse()
  {
      return 0 < useCount;
  }

  private int destroyState = 0;
  /**
   * The first call moves destroyState from 0 to 1 and clears dispatcher and owner; later calls see
   * 1 and return at once.
   */
  public void destroy()
  {
      if (destroyState == 0)
      {
          synchronized (this)
          {
              if (destroyState == 0)
              {
                  destroyState = 1;
              }
          }
      }
      else if (destroyState == 1)
      {
          return;
      }
      dispatcher = null;
      owner = null;
  }
}
