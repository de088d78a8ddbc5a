/*
 * Reentrant lock that one thread owns at a time and that stays held across separate method calls.
 * waitForLock lets the owner re-enter by raising holdCount. Other threads wait in 400 ms steps
 * until the owner is null; interrupts are ignored and waiting continues. Each waitForLock needs a
 * matching releaseLock from the same thread, and releases from other threads are ignored.
 */
package com.zalrelix.utility;

/**
 * Simple reentrant lock that stays held across method calls.
**/


public class LockObject 
{
    private Thread owner = null;
    private int  holdCount = 0;
  
    public synchronized boolean isLocked()
    {
        return (owner != null);
    }  
    public synchronized void waitForLock()
    {
        if (owner == Thread.currentThread())
        {
            holdCount++;
            return;
        } 

        while (owner != null)
        {
            try
            {
                wait(400);
            }
            catch(InterruptedException ie) {}
        }
        owner = Thread.currentThread();
        holdCount++;
    }
    public synchronized void releaseLock()
    { 
        // Held by the calling thread?
        if (owner != Thread.currentThread()) 
            return;

        holdCount--;
        // Only the last matching release frees the lock and wakes the waiting threads.
        if (holdCount == 0)
        {
            owner = null;
            notifyAll();
        }
    }
}
