package qnext.client.user;

public class HostAddress {
    // Does not check the port range!
    private String host;
    private int port;

    private String address;

    /**
     * Parse the given address string in the format host-port.
     * Values are assigned to the members of the class.
     */
    public HostAddress(String addr) {
        address = addr;

        // Expects "host-port", for example "example.org-5000" gives host example.org and port
        // 5000.
        int portStart = addr.indexOf("-");
        // A missing or leading dash is only reported; the substring below then throws and is
        // caught.
        if (portStart <= 0)
            System.err.println("Error in IP format: " + addr);

        try {
            host = addr.substring(0, portStart);
            // On failure host or port remain null or 0; toString then shows those defaults.
            port = Integer.parseInt(addr.substring(portStart + 1));
        } catch (Throwable e) {
            System.err.println("Error in IP format: " + addr);
            e.printStackTrace();
        }
    }

    public String getAddress() {
        return address;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String toString() {
        return host + ":" + port;
    }
}
