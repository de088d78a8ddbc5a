package qnext.external.services.lib.common.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;

/**
 * Returns and caches list of local addresses
 * 
 */
public final class LocalAddresses {

    /** Toggle debugging */
    private static final boolean DEBUG = false;

    /** Instance singleton */
    private static LocalAddresses instance = null;

    
    /** Found addresses */
    private List addresses = null;

    /**
     * Returns singleton instance
     */
    public static final synchronized LocalAddresses getInstance() {
        if (null == instance)
            instance = new LocalAddresses();

        return instance;
    }


    /**
     * Initialization
     */
    private LocalAddresses() {

        // Try to list addresses from interfaces (w/o loopbacks)
        try {
            // Interface enumeration runs first and excludes loopbacks; the host-name lookup is
            // only a fallback when it throws.
            addresses = listInterfaceAddresses(false);
        } catch (IOException e) {
            DebugLog.log(e, LogLevel.WARNING);
        }

        // Try to list addresses from host name
        if (null == addresses) {
            try {
                addresses = listHostAddresses();
            } catch (IOException e) {
                DebugLog.log(e, LogLevel.WARNING);
            }
        }

        // Create empty list to prevent further check invocations
        if (null == addresses)
            addresses = new ArrayList();
    }


    /**
     * Enumerate network interfaces and list IPv4 addresses
     * 
     * @param loopback If <code>true</code> loopback-addresses are included
     * @return List of InetAddress
     */
    private static final List listInterfaceAddresses(final boolean loopback) throws IOException {

        // Enumerate interfaces
        Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
        List addresses = new ArrayList();
        while (interfaces.hasMoreElements()) {
            NetworkInterface current = (NetworkInterface) interfaces.nextElement();

            // Enumerate addresses 
            Enumeration inets = current.getInetAddresses();
            while (inets.hasMoreElements()) {
                InetAddress address = (InetAddress) inets.nextElement();
                // Addresses whose text form contains a colon are IPv6 and are skipped, so only
                // IPv4 addresses are collected.
                if (-1 != address.getHostAddress().indexOf(":")) continue;
                if ((true == loopback) || (false == address.isLoopbackAddress())) {
                    addresses.add(address);
                }
            }
        }

        return addresses;
    }


    /**
     * List addresses known for the local machine
     * 
     * @return List of InetAddress
     */
    private static final List listHostAddresses() throws IOException {
        InetAddress local = InetAddress.getLocalHost();
        // Resolving the host name can return several addresses; loopbacks among them are dropped
        // below.
        InetAddress[] addresses = InetAddress.getAllByName(local.getHostName());
        List filtered = new ArrayList();
        for (int i = 0; i < addresses.length; i++) {
            // Filter loopback addesses
            if (false == addresses[i].isLoopbackAddress()) {
                filtered.add(addresses[i]);
            }
        }
        return filtered;
    }

    
    /**
     * Returns best address for receiving connections
     * 
     * @return Detected address
     */
    public final InetAddress getPreferredAddress() throws UnknownHostException {

        if (addresses.size() <= 0)
            throw new UnknownHostException();

        InetAddress answer = null;
        
        // Get first address that is not site-local
        for (int i = 0; i < addresses.size(); i++) {
            InetAddress current = (InetAddress) addresses.get(i);
            // A public address wins at once; otherwise answer ends as the last site-local entry,
            // so with any entries it is never null.
            if (false == current.isSiteLocalAddress()) {
                answer = current;
                break;
            }
            // Store last valid address as fallback
            answer = current;
        }

        // If no address is selected yet check for local address
        if (null == answer) {
            // Only reached if the list held a null element, since a non-empty list always sets
            // answer above.
            answer = InetAddress.getLocalHost();
        }

        return answer; 
    }
 

    /**
     * Address check, currently disabled
     */
    private static final void checkAddress(InetAddress address) {
    }

}
