package com.zalrelix.utility;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

// This class keeps track of all the IPv4 addresses of the network interfaces on a computer.
public class NetworkHosts {
    /**
     * Only Inet4Address values are kept, in the order the interfaces and their addresses are
     * enumerated; localHost() relies on that order.
     */
    private ArrayList addresses = new ArrayList();

    public NetworkHosts() {
        // Any failure while enumerating leaves the list as gathered so far, possibly empty, and
        // localHost() then falls back to InetAddress.getLocalHost().
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) interfaces.nextElement();
                Enumeration ipinfo = intf.getInetAddresses();

                while (ipinfo.hasMoreElements()) {
                    InetAddress addr = (InetAddress) ipinfo.nextElement();

                    if (addr instanceof Inet4Address) {
                        addresses.add(addr);
                    }
                } // end while
            } // end while
        } catch (Exception err) {
            // fail silently
        } // end try
    } // NetworkHosts

    // Returns true if the specified address is a private network address
    // (as assigned by RFC1918).
    private boolean isPrivateAddress(String address) {
        // Check the known private subnet ranges.
        if (address.startsWith("10.") == true) return true;
        // The prefix has no trailing dot, so it matches only the 192.168.x.x range as written.
        if (address.startsWith("192.168") == true) return true;

        int[] quad = ipStringToInts(address);
        if (quad[0] == 172 && quad[1] >= 16 && quad[1] <= 31) {
            return true;
        } else {
            return false;
        }
    } // isPrivateAddress


    // Returns the only address if there is just one; otherwise the first
    // private address, or failing that the first non-loopback address.
    public InetAddress localHost() throws UnknownHostException {
        // With no IPv4 addresses found, the platform's own notion of the local host is returned
        // instead.
        if (addresses.size() == 0)
            return InetAddress.getLocalHost();
        // A single address is returned even if it is the loopback address.
        if (addresses.size() == 1)
            return (InetAddress) addresses.get(0);

        // The machine has multiple addresses.  Check for addresses in
        // private subnet ranges.
        for (int i = 0; i < addresses.size(); i++) {
            // The first private address in enumeration order wins, so the choice can change if
            // interface order changes.
            InetAddress addr = (InetAddress) addresses.get(i);
            if (isPrivateAddress(addr.getHostAddress()))
                return addr;
        }

        // No addresses in the private subnet ranges were found.
        // Return the first non-loopback address.
        for (int i = 0; i < addresses.size(); i++) {
            InetAddress addr = (InetAddress) addresses.get(i);
            // Reached only when no address is private; the loopback address is skipped here.
            if (addr.isLoopbackAddress() == false)
                return addr;
        }

        // All of the addresses are loopback addresses.
        return InetAddress.getLocalHost();
    } // localHost


    // Converts the specified IP address string into an array of integers.
    // Returns null if a part is not a number between 0 and 255.
    public static int[] ipStringToInts(String ipaddr) {
        try {
            // Split the address into its dotted parts.
            StringTokenizer st = new StringTokenizer(ipaddr, ".");
            int[] quad = new int[st.countTokens()];
            int numQuad = 0;

            while (st.hasMoreTokens()) {
                // A non-numeric part throws NumberFormatException, which is caught below and
                // yields null.
                quad[numQuad] = Integer.parseInt(st.nextToken());
                if ((quad[numQuad] < 0) || (quad[numQuad] > 255)) {
                    return null;
                } // end if
                ++numQuad;
            } // end while

            return quad;
        } catch (Exception err) {
            return null;
        } // end try
    } // ipStringToInts


    // Returns true if the specified address is in the specified subnet.
    public static boolean isSubnet(String addr, String subnet, String netmask) {
        // Convert the incoming values into ints for comparison.
        int[] addrNet = ipStringToInts(addr);
        int[] addrSubnet = ipStringToInts(subnet);
        int[] addrMask = ipStringToInts(netmask);
        // Any unparsable argument makes the address count as outside the subnet.
        if (addrNet == null || addrSubnet == null || addrMask == null)
            return false;
        // Differing part counts never match, so each argument must split into the same number of
        // parts.
        if (addrNet.length != addrSubnet.length) return false;
        if (addrNet.length != addrMask.length) return false;

        // Compare the masked parts of the address and the subnet.
        for (int i = 0; i < addrNet.length; i++) {
            if ((addrNet[i] & addrMask[i]) != (addrSubnet[i] & addrMask[i]))
                return false;
        } // end for

        // All masked parts match.
        return true;
    } // isSubnet

} // class NetworkHosts
