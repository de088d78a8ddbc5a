/*
 * Runs one call on a client, service or configuration in a worker thread, while the caller waits a
 * bounded time. The constructor records which of the three targets it has, the numeric method id
 * and up to three arguments. run() dispatches on the id and stores any return value. startCall
 * starts the thread, waits for a notify or the timeout, then reads done and result into a
 * CallResult. A call that times out leaves the worker running; anything it finishes afterwards is
 * not seen by the caller.
 */
package qnext.services.proxy;

import javax.swing.JPanel;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.user.PeerServiceDescriptor;
import qnext.services.api.BroadcastNode;

public class ProxyCallThread extends Thread {
    /**
     * The ids form three ranges: client calls 0 to 8, service calls 100 to 105 and configuration
     * calls 200 to 202. run() chooses a case by the number alone, so a new id must not reuse an
     * existing value.
     */
    public final static int INIT_CLIENT = 0;
    public final static int CLOSE_CLIENT = INIT_CLIENT + 1;
    public final static int INIT_SEARCH_CRITERIA = CLOSE_CLIENT + 1;
    public final static int THREAD_INITIALIZED = INIT_SEARCH_CRITERIA + 1;
    public final static int THREAD_CLOSING = THREAD_INITIALIZED + 1;
    public final static int THREAD_FAILED = THREAD_CLOSING + 1;
    public final static int ZONE_ACTIVATE = THREAD_FAILED + 1;
    public final static int ATTACHING_CLIENT = ZONE_ACTIVATE + 1;
    public final static int DETACHING_CLIENT = ATTACHING_CLIENT + 1;

    // Services
    public final static int INIT_SERVICE = 100;
    public final static int CLOSE_SERVICE = INIT_SERVICE + 1;
    public final static int THREAD_ADDED = CLOSE_SERVICE + 1;
    public final static int THREAD_REMOVED = THREAD_ADDED + 1;
    public final static int GET_CONTENT_SEARCH_DATA = THREAD_REMOVED + 1;
    public final static int DELETE_SERVICE = GET_CONTENT_SEARCH_DATA + 1;

    // Configurations
    public final static int INIT_CONFIGURATION = 200;
    public final static int SAVE_CONFIGURATION = INIT_CONFIGURATION + 1;
    public final static int CLOSE_CONFIGURATION = SAVE_CONFIGURATION + 1;

    /**
     * The arguments are kept untyped; each case in run() casts them to the types its target method
     * expects.
     */
    private int methodId;
    private long timeout;
    private Object arg1;
    private Object arg2;
    private Object arg3;
    private Object result = null;
    /**
     * Set to true only by the worker, and only after the target method returns normally; an
     * exception or an unknown id leaves it false.
     */
    private boolean done = false;
    private PeerClient clientTarget = null;
    private PeerService serviceTarget = null;
    private PeerConfiguration configurationTarget = null;
    /**
     * Static, so setLongTimeout changes the wait for every later call in the process, not only for
     * one instance.
     */
    private static boolean useLongTimeout = false;

    /**
     * The targets are tested in the order client, service, configuration, and only the first match
     * is stored. If the method id belongs to a different kind of target, run() finds a null field,
     * the NullPointerException is caught, and the call reports failure.
     */
    public ProxyCallThread(Object target, int methodId, long timeout,
        Object arg1, Object arg2, Object arg3) {
        if (target instanceof PeerClient) {
            clientTarget = (PeerClient) target;
        } else if (target instanceof PeerService) {
            serviceTarget = (PeerService) target;
        } else if (target instanceof PeerConfiguration) {
            configurationTarget = (PeerConfiguration) target;
        }

        this.methodId = methodId;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.timeout = timeout;

        // The method id appears in the thread name, so a stuck worker can be told apart in a
        // thread dump.
        setName("Proxy call worker thread: " + methodId);
    }

    public ProxyCallThread(Object target, int methodId, long timeout, Object arg1,
        Object arg2) {
        this(target, methodId, timeout, arg1, arg2, null);
    }

    public ProxyCallThread(Object target, int methodId, long timeout, Object arg1) {
        this(target, methodId, timeout, arg1, null, null);
    }

    public ProxyCallThread(Object target, int methodId, long timeout) {
        this(target, methodId, timeout, null, null, null);
    }

    public static void setLongTimeout(boolean setting) {
        useLongTimeout = setting;
    }

    public static class CallResult {
        public boolean succeeded;
        public Object value;

        public CallResult(boolean succeeded, Object value) {
            this.succeeded = succeeded;
            this.value = value;
        }
    }

    /**
     * The method is synchronized, so this thread holds the monitor from start() until wait()
     * releases it. The worker's notifyAll also needs the monitor, so it cannot run before the
     * caller is waiting, and the notification is not lost. When wait is false, the thread is
     * started and null is returned at once, with no failure logging.
     */
    public synchronized CallResult startCall(boolean wait) {
        start();

        if (!wait) {
            return null;
        }

        try {
            // With the long-timeout setting the wait is 1000 * 60 * 60 = 3,600,000 ms, one hour;
            // otherwise it is the constructor's timeout. A timeout of 0 would mean waiting until
            // notified. An interrupt ends the wait early, and the done check then decides the
            // result.
            wait(useLongTimeout ? (1000 * 60 * 60) : timeout);
        } catch (InterruptedException e) {
        }

        // done is still false after a timeout, an interrupt or a failure inside the call, and each
        // of these is logged with the target's name and the method id.
        if (!done) {
            if (clientTarget != null) {
                System.err.println("Proxy client call failure:\n" +
                    "\tclient = " + clientTarget.getName() + "\n" +
                    "\tmethod id = " + methodId);
            } else if (serviceTarget != null) {
                System.err.println("Proxy service call failure:\n" +
                    "\tservic ge = " + serviceTarget.getName() + "\n" +
                    "\tmethod id = " + methodId);
            } else if (configurationTarget != null) {
                System.err.println("Proxy config call failure:\n" +
                    "\tconfig = " + configurationTarget.getName() + "\n" +
                    "\tmethod id = " + methodId);
            }
        }

        // Takes the values as they are now; if the worker finishes later, this CallResult is not
        // updated.
        return new CallResult(done, result);
    }

    public CallResult call() {
        return startCall(true);
    }

    /**
     * Each case sets result (if it has one) and then done, and both happen only when the target
     * method returns without throwing.
     */
    public void run() {
        try {
            switch (methodId) {
            case INIT_CLIENT: {
                boolean res = clientTarget.initializeClient((BroadcastNode) arg1,
                        (JPanel) arg2, (PeerServiceDescriptor) arg3);
                result = new Boolean(res);
                done = true;
            }

            break;

            case CLOSE_CLIENT: {
                clientTarget.closeClient();
                done = true;
            }

            break;

            case INIT_SEARCH_CRITERIA: {
                clientTarget.initializeSearchCriteria();
                done = true;
            }

            break;

            case THREAD_INITIALIZED: {
                clientTarget.threadInitialized((BroadcastNode) arg1, arg2);
                done = true;
            }

            break;

            case THREAD_CLOSING: {
                clientTarget.threadClosing(arg1);
                done = true;
            }

            break;

            case THREAD_FAILED: {
                clientTarget.threadFailed(arg1);
                done = true;
            }

            break;

            case ZONE_ACTIVATE: {
                clientTarget.zoneActivate(((Boolean) arg1).booleanValue());
                done = true;
            }

            break;

            case ATTACHING_CLIENT: {
                clientTarget.attachingPeerClient((PeerClient) arg1);
                done = true;
            }

            break;

            case DETACHING_CLIENT: {
                clientTarget.detachingPeerClient((PeerClient) arg1);
                done = true;
            }

            break;

            case INIT_SERVICE: {
                boolean res = serviceTarget.initializeService((String) arg1,
                        (String) arg2);
                result = new Boolean(res);
                done = true;
            }

            break;

            case CLOSE_SERVICE: {
                serviceTarget.closeService();
                done = true;
            }

            break;

            case DELETE_SERVICE: {
                serviceTarget.deleteService();
                done = true;
            }

            break;

            case THREAD_ADDED: {
                // The Integer argument is unboxed to match the int id parameter.
                serviceTarget.threadAdded((BroadcastNode) arg1, (Integer) arg2);
                done = true;
            }

            break;

            case THREAD_REMOVED: {
                serviceTarget.threadRemoved((BroadcastNode) arg1, (Integer) arg2);
                done = true;
            }

            break;

            case GET_CONTENT_SEARCH_DATA: {
                result = serviceTarget.getContentSearchData();
                done = true;
            }

            break;

            case INIT_CONFIGURATION: {
                boolean res = configurationTarget.initializeConfiguration((JPanel) arg1,
                        (String) arg2, (String) arg3);
                result = new Boolean(res);
                done = true;
            }

            break;

            case SAVE_CONFIGURATION: {
                configurationTarget.saveConfiguration();
                done = true;
            }

            break;

            case CLOSE_CONFIGURATION: {
                configurationTarget.closeConfiguration();
                done = true;
            }

            break;

            default: {
                // Unknown method id: nothing is called
            }

            break;
            }
        } catch (Throwable t) {
            // Any Throwable from the target is printed and swallowed, so the notify below still
            // runs and the caller is released without waiting out the full timeout.
            t.printStackTrace();
        }

        // The monitor is taken on the thread object, the same one startCall waits on; calling
        // notifyAll without holding it would throw IllegalMonitorStateException.
        synchronized (ProxyCallThread.this) {
            ProxyCallThread.this.notifyAll();
        }
    }
}
