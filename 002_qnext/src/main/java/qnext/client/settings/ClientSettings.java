/*
 * Holds the client's single set of network and proxy settings and acts as the JVM-wide default
 * Authenticator, answering credential requests from the stored user name and password. All values
 * live in one ConnectionResults object, and callers receive it only as copies. apply replaces that
 * object and writes it to proxy.xml, while load hands proxy.xml to a ProxyConfigReader; both drop
 * the cached Proxy so getProxy rebuilds it from current values. The password is written to disk
 * encrypted with a key built from the local network range, locale and OS user name, and
 * setEncodedPassword turns that form back into plain text. The instance, the password and the key
 * are each guarded by a permission check against the installed security manager.
 */
package qnext.client.settings;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.QnextPermission;
import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.Locale;

import qnext.client.server.QNextServer;

public final class ClientSettings extends Authenticator {
        
    public static final int PROXY_HTTP = 0;    
    public static final int PROXY_SOCKS = 1;

    public static final int AUTH_NONE = 0;  
    public static final int AUTH_BASIC = 1;    
    public static final int AUTH_NTLM = 2;
    public static final int AUTH_DIGEST = 3;
    
    /**
     * Marks a password value as hex-encoded ciphertext rather than plain text.
     * ConnectionResults.getEncodedPassword writes the same literal, so the two must stay equal.
     */
    protected static final String ENCODE_PREFIX = "Encode:";    
    /**
     * These are the live settings, changed in place by the setters below. apply replaces the whole
     * object, and getResultsCopy hands out only clones.
     */
    private ConnectionResults results = new ConnectionResults();
    /**
     * Built lazily by getProxy. Null means either not built yet or no active proxy, and load and
     * apply reset it to null.
     */
    private Proxy proxy = null;
    /**
     * This flag is kept outside ConnectionResults, so copies and apply don't carry it.
     * saveProxyConfig writes this instance's value whatever results it is given.
     */
    private boolean configure = true;
    private boolean proxyLoaded = false;
    
    /**
     * Created eagerly when the class initializes, so the default authenticator is installed as
     * soon as the class is first used, before any getInstance permission check runs.
     */
    private static ClientSettings instance = new ClientSettings();
    
    private ClientSettings() {
        // Registers this object JVM-wide. From here on the JDK calls getPasswordAuthentication
        // whenever a proxy or server demands credentials.
        setDefault(this);
    }
    
    public static ClientSettings getInstance() {  
        // The installed security manager throws SecurityException if the caller lacks this
        // permission. The password, encoded-password and key accessors follow the same pattern,
        // each with its own permission name.
        System.getSecurityManager().checkPermission(new QnextPermission("getInstance")); 
        return instance;
    }
    
    public ConnectionResults getResultsCopy() {
        // Returns a field-by-field clone. Edits to it don't reach the live settings until it is
        // passed back through apply.
        return results.copy();
    }
    
    public PasswordAuthentication getPasswordAuthentication() { 
        System.getSecurityManager().checkPermission(new QnextPermission("getPasswordAuthentication"));
        // Every request gets the same stored credentials, whatever host or scheme asked.
        // getPassword adds its own permission check on top of the one above.
        return new PasswordAuthentication(getUsername(), getPassword().toCharArray());
    }
    
    public boolean isProxyLoaded() {
        return proxyLoaded;
    }
    
    public boolean isConfigure() {
        return configure;
    }
    
    public void setConfigure(boolean configure) {
        this.configure = configure;
    }
    
    public void setLocalMask(String mask) {
        results.setLocalMask(mask);
    }
    
    public String getLocalMask() {
        return results.getLocalMask();
    }
    
    public void setExternalMask(String mask) {
        results.setExternalMask(mask);
    }
    
    public String getExternalMask() {
        return results.getExternalMask();
    }
    
    public void setProxyType(int proxyType) {
        results.setProxyType(proxyType);
    }
    
    public int getProxyType() {
        return results.getProxyType();
    }
    
    public void setActive(boolean active) {
        results.setActive(active);
    }
    
    public boolean isActive() {
        return results.isActive();
    }
    
    public void setAuthenticate(boolean authenticate) {
        results.setAuthenticate(authenticate);
    }
    
    public boolean isAuthenticate() {
        return results.isAuthenticate();
    }
    
    public void setHost(String host) {
        results.setHost(host);
    }
    
    public String getHost() {
        return results.getHost();
    }
    
    public void setProxyPort(int proxyPort) {
        results.setProxyPort(proxyPort);
    }
    
    public int getProxyPort() {
        return results.getProxyPort();
    }
    
    public void setUsername(String username) {
        results.setUsername(username);
    }
    
    public String getUsername() {
        return results.getUsername();
    }
    
    public void setPassword(String password) {  
        System.getSecurityManager().checkPermission(new QnextPermission("setPassword"));
        results.setPassword(password);
    }
    
    public String getPassword() { 
        System.getSecurityManager().checkPermission(new QnextPermission("getPassword"));
        return results.getPassword();
    }
    
    public void setEncodedPassword(String password) {
        System.getSecurityManager().checkPermission(new QnextPermission("setEncodedPassword")); 
        try {
            // Values written by saveProxyConfig carry the prefix followed by hex ciphertext.
            // Anything without the prefix is taken as plain text.
            if (password.startsWith(ENCODE_PREFIX)) {
                // The key comes from getClientKey, which is rebuilt each time from the current
                // address, mask, locale and user name. A value saved under other conditions is
                // therefore decrypted with a different key. Any exception, including one from a
                // null argument, leaves the stored password unchanged.
                byte pass[] = Toolbox.decryptData(BitStream.decodeHexString(
                   password.substring(ENCODE_PREFIX.length())), getClientKey());
                // new String uses the platform default charset, which matches the default-charset
                // getBytes in getEncodedPassword.
                setPassword(new String(pass));
            }
            else
                setPassword(password);
        }
        catch (Exception e) {}
    }
    
    public void setNtlmHost(String ntlmHost) {
        results.setNtlmHost(ntlmHost);
    }
    
    public String getNtlmHost() {
        return results.getNtlmHost();
    }
    
    public void setNtlmDomain(String ntlmDomain) {
        results.setNtlmDomain(ntlmDomain);
    }
    
    public String getNtlmDomain() {
        return results.getNtlmDomain();
    }
   
    /**
     * Maps the stored integer codes to JDK proxy types. Any code other than PROXY_SOCKS, for
     * example 7, gives HTTP.
     */
    public static Proxy.Type proxyTypeFor(int qnType) {
        switch(qnType){
            case ClientSettings.PROXY_HTTP:
                return Proxy.Type.HTTP;
            case ClientSettings.PROXY_SOCKS:
                return Proxy.Type.SOCKS;
            default:
                return Proxy.Type.HTTP;
        }
    }
   
    public Proxy getProxy() {
        try {
            // The proxy is built once and then cached. Later setHost or setProxyPort calls don't
            // alter it until load or apply clears it. While the proxy is inactive nothing is
            // cached and null is returned.
            if (proxy == null && isActive()) {
                // A port outside 0..65535 or a null host makes InetSocketAddress throw, and the
                // catch below turns that into null.
                InetSocketAddress pAddr = new InetSocketAddress(getHost(), getProxyPort());
                proxy = new Proxy(proxyTypeFor(results.getProxyType()), pAddr);
            }
            return proxy;
        } catch (Throwable e) {
            // Any failure is treated as no proxy.
            return null;
        }
    }
    
    public int getOutgoing() {
        return results.getOutgoing();
    }
    
    public void setOutgoing(int v) {
        results.setOutgoing(v);
    }
    
    public int getUpnp() {
        return results.getUpnp();
    }
    
    public void setUpnp(int v) { 
        results.setUpnp(v);
    }
    
    public int getTcpPort() {
        return results.getTcpPort();
    }
    
    public void setTcpPort(int v) {
        results.setTcpPort(v);
    }
    
    public int getUdpPort() {
        return results.getUdpPort();
    }
    
    public void setUdpPort(int v) {
        results.setUdpPort(v);
    }
    
    public boolean isMonitor() {
        return results.isMonitor();
    }
    
    public void setMonitor(boolean v) {
        results.setMonitor(v);
    }
    
    /**
     * Reads proxy.xml from the base folder again; the proxy is rebuilt from it when next asked for.
     */
    public void load() {
        try {
            // The reader's boolean result becomes proxyLoaded, and a thrown exception counts as
            // not loaded.
            proxyLoaded = (new ProxyConfigReader().read(
                qnext.client.JarUtil.getBasePath(ClientSettings.class) + "proxy.xml"));
        }
        catch (Exception e) {
            proxyLoaded = false;
        }
        // Cleared in every case, so the next getProxy call builds from whatever values are
        // current.
        proxy = null;
    }

    /**
     * Takes the given connection results (none: keeps the current ones) and writes them to
     * proxy.xml.
     */
    public void apply(QNextServer owner, ConnectionResults newResults) {
        // Copies so that the caller's object stays detached from the live settings. With null, the
        // current results are kept and saved again.
        if (newResults != null) results = newResults.copy();
        proxy = null;
        // Passing null makes saveProxyConfig write the results just installed.
        saveProxyConfig(owner, null);
    }

    protected void loadProxyConfig(QNextServer owner) {
        try {
            // Unlike load, this reads from the owner's base directory. It ignores failures without
            // resetting proxyLoaded and leaves the cached proxy in place.
            proxyLoaded = (new ProxyConfigReader().read(owner.getBaseDir() + "proxy.xml")); 
        }
        catch (Throwable e) {}
    }
    
    public void saveProxyConfig(QNextServer owner, ConnectionResults saveResults) {
        OutputStreamWriter out = null;
        // Null means the live settings. Passing another object writes it without installing it.
        if (saveResults == null) saveResults = results;
        try {
            File file = new File(owner.getBaseDir() + "proxy.xml");
            // FileOutputStream truncates any existing file, so an exception midway leaves a
            // partial proxy.xml. All write errors are swallowed.
            out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            
            owner.writeConfigLine(out, 0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            owner.writeConfigLine(out, 0, "");
            owner.writeConfigLine(out, 0, "<qnext>");
            owner.writeConfigLine(out, 1, "<connection>");
            
            //=== Configure ===/
            owner.writeConfigLine(out, 2, "<configure>" + isConfigure() + "</configure>");
            
            //=== UPNP ===//
            
            owner.writeConfigLine(out, 2, "<upnp>" + saveResults.getUpnp() + "</upnp>");

            //=== Port details ==/
                          
            owner.writeConfigLine(out, 2, "<static>");
            owner.writeConfigLine(out, 3, "<port>");
            owner.writeConfigLine(out, 4, "<tcp>" + saveResults.getTcpPort() + "</tcp>");
            owner.writeConfigLine(out, 4, "<udp>" + saveResults.getUdpPort() + "</udp>");
            owner.writeConfigLine(out, 3, "</port>");
            owner.writeConfigLine(out, 2, "</static>");
            
            //=== Http details ===/
            
            owner.writeConfigLine(out, 2, "<http>");
            owner.writeConfigLine(out, 3, "<monitor>" + saveResults.isMonitor() + "</monitor>");
            owner.writeConfigLine(out, 2, "</http>");
            
            owner.writeConfigLine(out, 2, "<outgoing>" + saveResults.getOutgoing() + "</outgoing>");
            
            owner.writeConfigLine(out, 1, "</connection>");
            owner.writeConfigLine(out, 0, "");
            
            owner.writeConfigLine(out, 1, "<mask>");
            owner.writeConfigLine(out, 2, "<local>" + saveResults.getLocalMask() + "</local>");
            owner.writeConfigLine(out, 2, "<external>" + saveResults.getExternalMask() + "</external>");
            owner.writeConfigLine(out, 1, "</mask>");
            owner.writeConfigLine(out, 0, "");
            
            //=== Proxy ===/

            owner.writeConfigLine(out, 1, "<proxy>");
            owner.writeConfigLine(out, 2, "<type>" + saveResults.getProxyType() + "</type>");
            owner.writeConfigLine(out, 2, "<active>" + saveResults.isActive() +"</active>");
            // Free-text values such as host and user name are XML-escaped. Numbers and booleans
            // are written as they are.
            owner.writeConfigLine(out, 2, "<host>" + Utility.xmlEncode(saveResults.getHost()) + "</host>");
            owner.writeConfigLine(out, 2, "<port>" + saveResults.getProxyPort() + "</port>");
            owner.writeConfigLine(out, 2, "<authenticate>" + saveResults.isAuthenticate() + "</authenticate>");
            owner.writeConfigLine(out, 2, "<username>" + Utility.xmlEncode(saveResults.getUsername()) + "</username>");
            // No escaping is needed because the value is the prefix plus hex digits. If encoding
            // returned null, the text null is written.
            owner.writeConfigLine(out, 2, "<password>" + saveResults.getEncodedPassword() + "</password>");
            owner.writeConfigLine(out, 2, "<ntlm>");
            owner.writeConfigLine(out, 3, "<host>" + Utility.xmlEncode(saveResults.getNtlmHost()) + "</host>");
            owner.writeConfigLine(out, 3, "<domain>" + Utility.xmlEncode(saveResults.getNtlmDomain()) + "</domain>");
            owner.writeConfigLine(out, 2, "</ntlm>");
            owner.writeConfigLine(out, 1, "</proxy>");
            
            owner.writeConfigLine(out, 0, "</qnext>");
            owner.writeConfigLine(out, 0, "");
        }
        catch (Exception e) { /* Not able to write */ }
        finally {
            // Closing flushes the writer. It happens in finally so the file handle is released
            // even after a write error.
            if (out != null)
                try { 
                    out.close();
                }
                catch (Exception e) { /* Not able to close */ }
        }
    }
    
    /**
     * Builds a 24-byte key from the network range, locale and user name the client runs under. The
     * same inputs always give the same key.
     */
    public byte[] getClientKey() throws Exception {
        System.getSecurityManager().checkPermission(new QnextPermission("getClientKey"));
        // Get a unique key prefix based upon network range you are on
        String hostAddress = QNextServer.networkHosts.localHost().getHostAddress();
        String netMask = getInstance().getLocalMask();

        // mask must have at least as many parts as address, or indexing mask[i] throws, and that
        // exception reaches the caller.
        int address[] = QNextServer.networkHosts.ipStringToInts(hostAddress);
        int mask[] = QNextServer.networkHosts.ipStringToInts(netMask);
        String hostClass = "";
        for (int i = 0; i < address.length; i++) {
            hostClass = hostClass  + Integer.toString(address[i] &
            mask[i]);
            if (i < address.length - 1) hostClass = hostClass + ".";
        }
        String pref =  hostClass + ":" +  Locale.getDefault().toString() + ":"; 
        String userName = "anon";
        try {
            // If the property is unset, the concatenation below turns the null into the text null.
            userName = System.getProperty("user.name");
        } catch (Exception ignore) {}
        String buildKey = pref + userName;
        while (buildKey.length() < 24){
            buildKey = buildKey + buildKey;
        } 
        
        // Use the first 24 bytes as the key
        byte[] key = buildKey.getBytes("utf-8");
        byte[] encryptionKey = new byte[24];
        // At least 24 characters means at least 24 UTF-8 bytes, so the copy can't run past the
        // end. A multi-byte character that straddles byte 24 is simply cut.
        System.arraycopy(key, 0, encryptionKey, 0, 24);  
        return encryptionKey;
    }
}
