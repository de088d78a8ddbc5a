package qnext.external.services.file.common;

/**
 * Thread extension that enables pause/resume functionality.
 */
public abstract class PausableThread extends Thread
{
    protected boolean running;
    private boolean paused;
    /**
     * Monitor used only for pause waits, separate from the monitor that terminate notifies.
     */
    private Object lock = new Object();


    public PausableThread()
    {
        running = false;
    }


    /**
     * Clear the running flag, resume the receiver and wake up waiters on it.
     */
    public void terminate()
    {
        // Cleared before resuming so a paused loop wakes up and sees that it should stop.
        running = false;
        resumeThread();

        // Wakes one thread waiting on this object's own monitor, which the pause wait never uses.
        synchronized ( this )
        {
            notify();
        }
    }


    /**
     * Suspend the receiver.
     */
    public void pauseThread()
    {
        // Only sets the flag; the thread stops only when it next calls waitIdle or waitFor.
        paused = true;
    }


    /**
     * Wait until resumed, if paused.
     */
    protected void waitIdle()
    {
        // A timeout of zero makes Object.wait block until notified.
        waitFor( 0 );
    }


    /**
     * Wait for the designated time or notification, if paused.
     */
    protected void waitFor( long time )
    {
        // The flag is tested again under the lock, so a resume after the first test is not lost.
        if ( paused )
        {
            synchronized ( lock )
            {
                try
                {
                    if ( paused ) lock.wait( time );
                }
                catch ( InterruptedException e )
                {
                    // Interruption is swallowed and the method returns as if resumed.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Clear the paused flag and notify the sync object
     */
    public synchronized void resumeThread()
    {
        paused = false;

        synchronized ( lock )
        {
            lock.notify();
        }
    }
}
