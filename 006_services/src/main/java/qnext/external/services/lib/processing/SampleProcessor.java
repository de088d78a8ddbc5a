package qnext.external.services.lib.processing;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.holder.Message;

/**
 * Runs the queued messages of registered tasks on a set of worker threads.
 */
public class SampleProcessor implements Destroyable
{
  /**
   * Maps each registered task to the collection of its queued messages; only these tasks are
   * scanned for work.
   */
  private final Hashtable activeTasks = new Hashtable();

  /**
   * Tasks found with an empty queue are moved here, keeping their collection, until resumeTask
   * moves them back.
   */
  private final Hashtable idleTasks = new Hashtable();

  private static int defaultThreads = 1;

  private int threadCount;

  private String threadName;

  /**
   * Counts workers not inside run; equals threadCount when none is running, and each worker
   * decrements it on entry and increments it on return.
   */
  private volatile int runningThreads;

  private Thread[] threads;

  /**
   * Non-null means the workers must not run or must return; start sets it to null, and awaitIdle
   * sets a new object.
   */
  private Object startSignal = new Object();

  /**
   * 0 until destroy is first called, then 1 so that later calls return at once.
   */
  private int destroyState = 0;

  public  SampleProcessor ( int _threadCount, String _threadName )
  {
    threadCount     = _threadCount;
    runningThreads  = _threadCount;
    threadName      = _threadName;
  }

  public  SampleProcessor ( int _threadCount )
  {
    this( _threadCount, null );
  }

  public  SampleProcessor ()
  {
    this( defaultThreads, null );
  }

  /**
   * Adds a Task to the execution group and immediately makes it available to a worker.
   */
  public void addTask( Channel task )
  {
    // The message collection is read outside the lock and stored as the task's work list.
    Collection work = task.getMessages();

    synchronized( this )
    {
      task.setDispatcher( this );
      activeTasks.put( task, work );

      // Mark the task as registered.
      ((AbstractChannel)task).setRegistered( true );
    }

    // Wakes any worker waiting in run so it can pick up the new task's messages.
    wakeWaiters();
  }

  /**
   * Removes a Task from the execution group.
   * Blocks until the Task is no longer in use.
   */
  public void removeTask( Channel task )
  {
    synchronized( this )
    {
      // Removing from both maps stops nextWork from handing out any further message of this task.
      activeTasks.remove( task );
      idleTasks.remove( task );
      task.setDispatcher( null );

      // Wait until the component has fulfilled its current assignment.
      while( true == task.isInUse() )
      {
        try {
          this.wait();
        }
        catch ( InterruptedException e ) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Creates the worker threads on first use and starts them.
   * If the workers are already running, idle workers are woken instead.
   */
  public void start()
  {
    // A null signal means start already ran, so only waiting workers need waking.
    if ( null == startSignal )
    {
      // Threads were already created and started . . .
      wakeWaiters();
    }
    else
    {
      // One runnable is shared by all worker threads.
      SampleWorker worker = new SampleWorker();

      synchronized( this )
      {
        // Create a set of execution threads.
        if ( null == threads )
          threads = new Thread[ threadCount ];

        // The array is reused; a thread that was already started is replaced, as it cannot start again.
        for ( int ii = 0; ii < threadCount; ii++ )
        {
          if ( null != threads[ii] && Thread.State.NEW == threads[ii].getState() )
            continue;

          if ( null != threadName )
            threads[ii] = new Thread( worker, threadName + " Thread-" + ii );
          else
            threads[ii] = new Thread( worker );
        }

        // Signal that the threads may run.
        startSignal = null;

        // Start the threads.
        for ( int ii = 0; ii < threadCount; ii++ )
        {
          Thread thread = threads[ii];

          try
          {
            // Restarting a thread that has already run throws IllegalThreadStateException, which
            // is caught here so the remaining threads still start.
            thread.start();
          }
          catch ( IllegalThreadStateException e )
          {
            System.out.println( "exception when try to start SampleProcessor thread #" + ii + " from " + threadCount );
          }
        }
      }
    }
  }

  /**
   * Tells the workers to return and waits until all of them have returned.
   */
  public void awaitIdle()
  {
    // When the workers never started, the signal is already non-null and the loop below returns at
    // once if all workers are counted as stopped.
    if ( null == startSignal )
      // A non-null signal tells the workers to return.
      startSignal = new Object();

    // Wait for all workers to return.
    while ( runningThreads < threadCount )
    {
      // Workers blocked in wait on this object must be woken to see the new signal and return.
      wakeWaiters();

      synchronized( startSignal )
      {
        try {
          startSignal.wait( 100 );
        }
        catch ( InterruptedException e ) {}
      }
    }
  }

  /**
   * Unsynchronized; callers must hold the processor lock or otherwise exclude the workers.
   */
  public void resumeTask( Channel task )
  {
    Object work = idleTasks.remove( task );
    activeTasks.put( task, work );

    // Mark the task as registered.
    ((AbstractChannel)task).setRegistered( true );
  }

  /**
   * Must run under the processor lock, because it changes activeTasks while workers may scan it.
   */
  private void pauseTasks( Collection garbage )
  {
    Iterator iterator = garbage.iterator();
    while ( true == iterator.hasNext() )
    {
      AbstractChannel task = (AbstractChannel)iterator.next();
      Object work = activeTasks.remove( task );
      idleTasks.put( task, work );

      // Mark the task as no longer registered.
      task.setRegistered( false );
    }
  }

  /**
   * Called only with the processor lock held. Returns one message taken off a task's queue, or
   * null when every queue is empty.
   */
  private Assignment nextWork()
  {
    Collection pausing = null;
    Set workList = activeTasks.entrySet();

    Iterator workItems = workList.iterator();
    while ( workItems.hasNext() )
    {
      Map.Entry workItem = (Map.Entry)workItems.next();
      Channel task = (Channel)workItem.getKey();
      Collection currentWork = (Collection)workItem.getValue();

      int waiting = 0;
      Iterator units = currentWork.iterator();
      while ( true == units.hasNext() )
      {
        waiting++;

        // Only the first message is taken; the loop body always returns.
        Message worker = (Message)units.next();

        // remove this active unit from the task list so
        // that it can be processed by only one thread.
        currentWork.remove( worker );

        Assignment unit = new Assignment( task, worker );

        // Move the tasks found with empty queues to the idle tasks.
        if ( null != pausing )
        {
          // Pausing happens here, after iteration of the entry set has ended, so removing entries
          // does not disturb the iterator.
          pauseTasks( pausing );
        }

        return unit;
      }

      // Remember tasks whose queue is empty so that they can be paused.
      if ( 0 == waiting )
      {
        // Create an instance on demand.
        if ( null == pausing )
        {
          // TreeSet requires the tasks to be mutually comparable.
          pausing = new TreeSet();
        }

        pausing.add( task );
      }
    }

    // When no work is found, the empty tasks collected in pausing are not paused.
    return null;
  }

  // represents a chunk of work
  public final class Assignment
  {
    private Channel task;

    private Message worker;

    public Assignment ( Channel _task, Message _worker )
    {
      task  = _task;
      worker = _worker;
    }

    public Channel getTask()
    {
      return this.task;
    }

    public Message getWorker()
    {
      return this.worker;
    }
  }

  class SampleWorker
    implements Runnable
  {
    public void run()
    {
      // Counter updates here and below happen under the processor lock.
      synchronized( SampleProcessor.this )
      {
        --runningThreads;
      }

      Assignment unit = null;

      for ( ; ; )
      {
        if ( null == startSignal )
        {
          Channel task;
          Message worker;

          synchronized( SampleProcessor.this )
          {
            // Get next unit of work, or wait for signal to wake.
            unit = null;
            while ( null == startSignal )
            {
              // Holding the lock between taking a message and acquire keeps removeTask from seeing
              // the task idle in between.
              unit = nextWork();
              if ( null == unit )
              {
                try {
                  SampleProcessor.this.wait();
                }
                catch ( InterruptedException e ) {
                  e.printStackTrace();
                }
              }

              if ( null != unit )
                break;
            }

            // Without a unit the signal was set, so the worker must return; a taken message is still run.
            if ( null == unit )
              break;

            // Reached only with a non-null unit, because the loop exits on a null signal or a
            // found unit.
            task = unit.getTask();
            worker = unit.getWorker();

            // tell the Context that it cannot be garbage collected during this operation
            task.acquire();
          }

          try
          {
            // Do the op.
            task.removeMessage( worker );
          }
          catch ( Exception e )
          {
            DebugLog.log( e );
          }
          catch ( Throwable problem )
          {
            // Errors are logged and the worker continues with the next message.
            DebugLog.log( problem.toString(), LogLevel.ERROR, true );
          }
          finally
          {
            synchronized( SampleProcessor.this )
            {
              // make available for garbage collection.
              task.release();

              // Wake threads waiting for the task to become idle.
              SampleProcessor.this.notifyAll();
            }
          }
        }
        else
          {
            break;
          }
      }

      synchronized( SampleProcessor.this )
      {
        ++runningThreads;
      }

      // The signal may be replaced or cleared concurrently by start or destroy.
      synchronized ( startSignal )
      {
        // Wake the thread waiting in awaitIdle.
        startSignal.notifyAll();
      }
    }
  }

  public static String describeTask( GraphOwner filter, Channel task )
  {
    // Make a brief description.
    StringBuffer result;
    if ( null != filter )
    {
      String className = filter.getDbgName();
      String taskClass = DebugLog.describe( task );
      // Keeps the text after the last '$'; the substring below also drops the final character of
      // the description.
      int position = taskClass.substring(0).lastIndexOf( '$' );
      String shortClass = taskClass.substring( position + 1, taskClass.length() - 1 );

      // When nothing follows the '$', the full description is used instead.
      if ( 0 < shortClass.length() )
        result = new StringBuffer( className + " " + shortClass );
      else
        result = new StringBuffer( className + " " + taskClass );
    }
    else
    {
      result = new StringBuffer( DebugLog.describe( task ) );
    }

    return result.toString();
  }

  synchronized void wakeWaiters()
  {
    notifyAll();
  }

  public void destroy()
  {
    // Check-then-set: only the first caller proceeds; a caller that sees 1 returns.
    if ( destroyState == 0 )
    {
      synchronized ( this )
      {
        if ( destroyState == 0 )
        {
          destroyState = 1;
        }
      }
    }
    else if ( destroyState == 1 )
    {
      return;
    }

    // Stop the workers before the threads are released.
    awaitIdle();

    MemoryUtil.releaseAll( threads );

    threads = null;
    startSignal = null;
  }
}
