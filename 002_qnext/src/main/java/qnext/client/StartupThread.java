/*
 * Runs client startup on its own thread. Service start and IP chain setup run in parallel on two
 * worker threads. Once both report ready, run shows the welcome page, connects and schedules the
 * session update. A worker's failure only marks startup as failed; the worker still reports ready,
 * so the sequence continues.
 */
package qnext.client;

import qnext.client.live.JavaHTTPWrapper;
import qnext.client.server.QNextServer;

/**
 * Runs the client startup sequence in its own thread.
 */
public class StartupThread extends Thread
{
	private QNextServer context = null;
	
	public StartupThread (QNextServer ctx)
	{
		super();
		setName ("Qnext startup thread");
		
		context = ctx;
	}
	
	public synchronized void run()
	{	
		// initialize the server and the IP chain in parallel
		ServerInitThread serverInitThread = new ServerInitThread();
		serverInitThread.start();
		
		IpInitThread ipInitThread = new IpInitThread();
		ipInitThread.start();
		
		// need to wait for threads
		while (!serverInitThread.ready || !ipInitThread.ready) {
		    // run holds this object's monitor while it tests both flags, and wait releases that
		    // monitor. Each worker sets its flag before notifyWaiters takes the same monitor, so a
		    // worker that finishes between the test and the wait is not missed.
		    try {
		        wait();
		    } catch (InterruptedException e) {
		    }
		}

		// show the welcome page
		JavaHTTPWrapper wrapper = context.getJavaHttpWrapper();
		wrapper.setParams("?uid=" + context.getUserAccounts().getCurrentSessionId());
		wrapper.setURL(context, context.urlSettings.getUrlOrDefault("URLWL"), context.skin.findStringTableEntry("http.live.welcome.url"),
		(context.skin.findStringTableEntry("http.live.welcome.name")),true);
		
		// initial connection attempt
		context.connectToRedirect();
		context.connectAllNodes (true, 1, false);
		
		context.getUserAccounts().getSelectedSession().scheduleUpdate();
	}
	
	private synchronized void notifyWaiters() {
	    notifyAll();
	}

	
    private class IpInitThread extends Thread {
        private boolean ready = false;
        
        private IpInitThread() {
            setName ("Initialize user IP worker thread");
        }
        
        public void run() {
            // A zero result from refreshPulse counts as a failure.
            if ( context.getPluginController().refreshPulse(false) == 0){
                System.err.println("Critical error in primary IP chain initialization");
                context.qnextApp.setStartupFailed(true);
            }
            
            ready = true;
            notifyWaiters();
        }
    }

    private class ServerInitThread extends Thread {
        private boolean ready = false;
        
        private ServerInitThread() {
            setName ("Qnext initialize server worker thread");
        }
        
        public void run() {
            if ( context.startServices() == false){
                context.qnextApp.setStartupFailed(true);
            }
            
            ready = true;
            notifyWaiters();
        }
    }
}
