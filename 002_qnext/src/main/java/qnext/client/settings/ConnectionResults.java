package qnext.client.settings;

import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.QnextPermission;
import com.zalrelix.utility.Toolbox;

public class ConnectionResults implements Cloneable {

    private boolean active = false;
    private boolean authenticate = false;
    private String host = "";
    private int proxyPort = 0;
    private String username = "";
    private String password = "";
    private String ntlmHost = "";
    private String ntlmDomain = "";
    private int proxyType = 0;
    private int upnp = 0;
    /**
     * Default TCP port. setHttpMode switches the port between 443 and this value.
     */
    private int tcpPort = 5235;
    private int udpPort = 5237;
    private boolean monitor = true;
    private int outgoing = 0;
    private String localMask = "255.255.255.0";
    private String externalMask = "255.255.255.255";
    /**
     * connectionMode, standardPorts and automatic are carried along by copy, but saveProxyConfig
     * doesn't write them.
     */
    private int connectionMode = 0;
    private boolean standardPorts = false;
    private boolean automatic = true;
    /**
     * Read only by usesConnectionTest, and there is no getter.
     */
    private int method = 0;
    
    public ConnectionResults() {
    }
    
    public ConnectionResults copy() {
        try {
            // Because the class implements Cloneable, Object.clone copies every field instead of
            // throwing CloneNotSupportedException.
            return (ConnectionResults) this.clone();
        }
        catch (Exception e) {
            return null;
        }
    }
    
    public void setLocalMask(String mask) {
        localMask = mask;
    }
    
    public String getLocalMask() {
        return localMask;
    }
    
    public void setExternalMask(String mask) {
        externalMask = mask;
    }
    
    public String getExternalMask() {
        return this.externalMask;
    }
    
    public void setProxyType(int proxyType) {
        this.proxyType = proxyType;
    }
    
    public int getProxyType() {
        return this.proxyType;
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }
    
    public boolean isActive() {
        return this.active;
    }
    
    public void setAuthenticate(boolean authenticate) {
        this.authenticate = authenticate;
    }
    
    public boolean isAuthenticate() {
        return this.authenticate;
    }
    
    public void setHost(String host) {
        this.host = host;
    }
    
    public String getHost() {
        return this.host;
    }
    
    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }
    
    public int getProxyPort() {
        return this.proxyPort;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }
    
    public String getUsername() {
        return this.username;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public String getPassword() {
        return this.password;
    }
    
    /**
     * Protected, so code in this package such as saveProxyConfig can call it. A refused permission
     * check on the next line propagates to the caller. Failures inside the try return null,
     * including a null password or a refused check inside getInstance or getClientKey.
     */
    protected String getEncodedPassword()  {
        System.getSecurityManager().checkPermission(new QnextPermission("getEncodedPassword"));  
        try { 
            byte pass[] = Toolbox.encryptData(getPassword().getBytes(), 
             ClientSettings.getInstance().getClientKey());
            // The prefix literal must equal ClientSettings.ENCODE_PREFIX, because
            // setEncodedPassword only decrypts values that start with it.
            return "Encode:" + BitStream.encodeHexString(pass);
        }
        catch (Exception e) {
            return null;
        }
    }
    
    public void setNtlmHost(String ntlmHost) {
        this.ntlmHost = ntlmHost;
    }
    
    public String getNtlmHost() {
        return this.ntlmHost;
    }
    
    public void setNtlmDomain(String ntlmDomain) {
        this.ntlmDomain = ntlmDomain;
    }
    
    public String getNtlmDomain() {
        return this.ntlmDomain;
    }
    
    public int getOutgoing() {
        return outgoing;
    }
    
    public void setOutgoing(int v) {
        outgoing = v;
    }
    
    public int getUpnp() {
        return upnp;
    }
    
    public void setUpnp(int v) {
        upnp = v;
    }
    
    public int getTcpPort() {
        return this.tcpPort;
    }
    
    public void setTcpPort(int v) {
        tcpPort = v;
    }
    
    public int getUdpPort() {
        return this.udpPort;
    }
    
    public void setUdpPort(int v) {
        this.udpPort = v;
    }
    
    public boolean isMonitor() {
        return this.monitor;
    }
    
    public void setMonitor(boolean v) {
        this.monitor = v;
    }

    /**
     * HTTP mode: peers are taken on the web port 443 instead of the TCP port.
     */
    public boolean isHttpMode() {
        return this.tcpPort == 443;
    }

    /**
     * True forces port 443. False restores 5235 only when the port is 443 and leaves any other
     * port alone, so 6000 stays 6000. A custom port set before HTTP mode was turned on is not
     * remembered.
     */
    public void setHttpMode(boolean v) {
        if (v) tcpPort = 443;
        else if (tcpPort == 443) tcpPort = 5235;
    }

    public int getConnectionMode() {
        return connectionMode;
    }

    public void setConnectionMode(int v) {
        connectionMode = v;
    }

    public boolean isStandardPorts() {
        return standardPorts;
    }

    public void setStandardPorts(boolean v) {
        standardPorts = v;
    }

    public void setAutomatic(boolean v) {
        automatic = v;
    }

    public boolean isAutomatic() {
        return automatic;
    }

    public void setMethod(int v) {
        method = v;
    }

    /**
     * The connection test runs for the first method (direct connection).
     */
    public boolean usesConnectionTest() {
        return method == 0;
    }
}
