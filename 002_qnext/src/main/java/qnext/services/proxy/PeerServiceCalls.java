/*
 * Offers static entry points for a PeerService. Cheap getters call the service directly on the
 * caller's thread. Lifecycle and thread notifications instead run on a ProxyCallThread that blocks
 * for a bounded time, so a service that hangs cannot stall the caller forever. When a proxied call
 * times out or throws, the caller gets a fallback value (false or an empty string) and never sees
 * the exception.
 */
package qnext.services.proxy;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerService;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

public class PeerServiceCalls {
    // Timeouts in milliseconds for the proxied calls
    private final static int INIT_TIMEOUT = 1000 * 20;
    /**
     * 20,000 ms, the same bound as INIT_TIMEOUT.
     */
    private final static int CLOSE_TIMEOUT = 1000 * 20;
    private final static int LONG_TIMEOUT = 1000 * 20;
    /**
     * 10,000 ms for the thread notifications and the content-search query.
     */
    private final static int THREAD_TIMEOUT = 1000 * 10;
    private final static int QUERY_TIMEOUT = 1000 * 10;

    public static DefaultMutableTreeNode getServiceNode(PeerService service) {
        // Direct calls have no timeout; any exception from the service reaches the caller.
        return service.getNode();
    }

    public static String getServiceString(PeerService service) {
        return service.toString();
    }

    public static String getServiceName(PeerService service) {
        return service.getName();
    }

    public static String getServiceIdentification(PeerService service) {
        return service.getIdentification();
    }

    public static String getServiceVersion(PeerService service) {
        return service.getVersion();
    }

    public static String getServiceClientIdentification(PeerService service) {
        return service.getClientIdentification();
    }

    public static String getServiceClientVersion(PeerService service) {
        return service.getClientVersion();
    }

    public static String getServiceConfigurationIdentification(
        PeerService service) {
        return service.getConfigurationIdentification();
    }

    public static String getServiceConfigurationVersion(PeerService service) {
        return service.getConfigurationVersion();
    }

    public static Icon getServiceConfigurationIcon(PeerService service) {
        return service.getConfigurationIcon();
    }

    public static void setServiceAPI(PeerService service, ServiceAPI api) {
        service.setAPI(api);
    }

    public static boolean parseServiceData(PeerService service,
        BroadcastNode node, Object data) {
        return service.parseData(node, data);
    }

    /**
     * Gives false if the call times out or throws, and otherwise the service's own answer. For
     * example, a service that needs 25 s passes the 20,000 ms bound, so the caller gets false,
     * while the worker thread keeps running and its late result is discarded.
     */
    public static boolean initializeService(PeerService service,
        String configurationData, String serverData) {
        ProxyCallThread.CallResult res = new ProxyCallThread(service,
                ProxyCallThread.INIT_SERVICE, INIT_TIMEOUT, configurationData,
                serverData).call();

        if (!res.succeeded) {
            return false;
        }

        // Only reached once done is true, and the INIT_SERVICE branch always sets value to a
        // Boolean before setting done, so the cast cannot fail.
        return ((Boolean) res.value).booleanValue();
    }

    public static void closeService(PeerService service) {
        // Blocks for up to 20 s, then returns whether the service finished or not; the result is
        // discarded.
        new ProxyCallThread(service, ProxyCallThread.CLOSE_SERVICE, CLOSE_TIMEOUT).call();
    }

    public static void deleteService(PeerService service) {
        new ProxyCallThread(service, ProxyCallThread.DELETE_SERVICE, CLOSE_TIMEOUT).call();
    }

    public static void serviceThreadAdded(PeerService service,
        BroadcastNode node, int id) {
        // The id is boxed because the worker carries its arguments as Objects; ProxyCallThread
        // unboxes it again.
        new ProxyCallThread(service, ProxyCallThread.THREAD_ADDED,
            THREAD_TIMEOUT, node, new Integer(id)).call();
    }

    public static void serviceThreadRemoved(PeerService service,
        BroadcastNode node, int id) {
        new ProxyCallThread(service, ProxyCallThread.THREAD_REMOVED,
            THREAD_TIMEOUT, node, new Integer(id)).call();
    }

    public static String getServiceContentSearchData(PeerService service) {
        // A null service gives an empty string without starting a worker thread.
        if (service == null) {
            return "";
        }

        ProxyCallThread.CallResult res = new ProxyCallThread(service,
                ProxyCallThread.GET_CONTENT_SEARCH_DATA, QUERY_TIMEOUT).call();

        // A timed-out or failed query also gives an empty string, so callers cannot tell it apart
        // from a service with no search data.
        if (!res.succeeded) {
            return "";
        }

        return (String) res.value;
    }
}
