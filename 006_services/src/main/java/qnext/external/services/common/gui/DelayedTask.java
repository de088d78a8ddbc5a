package qnext.external.services.common.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import qnext.external.services.debuglog.DebugLog;

public class DelayedTask
{
  /**
   * Milliseconds of quiet after the last request before the task runs.
   */
  public static final int  DEFAULT_DELAY       = 30;
  public static final int  DEFAULT_MAX_PENDING = 500;

  private int              pendingCount;        // The number of requests made since the last flush.
  private long             lastRequestTime;     // The timestamp of the last request.

  private Runnable         task;                // The task to flush when the need arises.
  private boolean          scheduled;

  private int delayMillis= DEFAULT_DELAY;       // The amount of time to wait after the last request before running the task.
  private int maxPending = DEFAULT_MAX_PENDING;	// The maximum number of requests to hold.

  private ActionListener timerAction= new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      flushRunnable.run();
    }
  };

  private Runnable flushRunnable= new Runnable()
  {
    public void run()
    {
      synchronized (DelayedTask.this)
      {
        // Below the pending limit the run waits until delayMillis have passed since the last
        // request; a burst of requests keeps pushing the run back. At the limit it runs at once.
        // Example: a request 10 ms ago with a 30 ms delay reschedules the run 20 ms later.
        if (pendingCount < maxPending)
        {
          int dt= (int)(System.currentTimeMillis()-lastRequestTime);
          if (dt < delayMillis)
          {
            dt= delayMillis-dt;
            // A one-shot Timer fires on the event thread, so the task always runs there.
            Timer timer= new Timer(dt,timerAction);
            timer.setRepeats(false);
            timer.start();
            return;
          }
        }
        
        // The task's failures are caught so that the counters below are always reset.
        try
        {
          task.run();
        }
        catch (Exception e)
        {
          // Exceptions from the task are logged and otherwise ignored.
          DebugLog.logException(e);
        }
        catch (Throwable e)
        {
          DebugLog.log(e.toString(),DebugLog.LogLevel.ERROR, true);
        }
        // Resetting inside the lock lets the next request schedule a fresh flush.
        pendingCount= 0;
        scheduled = false;
      }
    }
  };

  /**
   * Create an task which will execute the given Runnable sometime later.
   */
  public DelayedTask()
  {
  }

  /**
   * Create an task which will execute the given Runnable sometime later.
   * 
   * @param Runnable The task to excuted.
   */
  public DelayedTask(Runnable task)
  {
    this.task= task;
  }

  /**
   * Set the task to run in the Swing event thread.
   * 
   * @param Runnable The task to execute.
   */
  public void setTask(Runnable task)
  {
    this.task= task;
  }

  /**
   * Set the maximum number of request to hold before flushing.
   * @param maxPendingRequests Maximum number of request to hold. Defaults to 500
   */
  public void setMaxPending(int maxPendingRequests)
  {
    maxPending= maxPendingRequests;
  }

  /**
   * Set the delay for waiting between requests and processing the task.
   *  
   * @param waitPeriodInMillis The amount of time to wait after the last request before running the task.  Defaults to 30 milliseconds.
   */
  public void setDelay(int waitPeriodInMillis)
  {
    this.delayMillis= waitPeriodInMillis;
  }

  /**
   * Request the task be run.  The actual run happens at a later time on the
   * Swing event thread with intermediate requests collapsed into one call.
   */
  public synchronized void request()
  {
    pendingCount++;
    lastRequestTime= System.currentTimeMillis();
    // Only the first request in a batch posts a flush; later ones just bump the count and the
    // timestamp.
    if (false == scheduled)
    {
      scheduled= true;
      SwingUtilities.invokeLater(flushRunnable);
    }
  }

}
