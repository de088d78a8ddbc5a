/*
 * Carries ten values: an oem code, a uid, a password, a port, two connect-level strings, detected
 * and reported IPs, OS text and a raw Collection of user value keys. The class only stores these
 * values. It is filled either at once by the ten-argument constructor or field by field through
 * the setters, and read back by the getters. toString gives a one-line summary that routes the
 * password and the key collection through Formatter helpers.
 */
package qnext.protocol.request;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

public class LoginAccountRequest implements Response {
    private Integer oem;
    private Integer uid;
    private String password;
    /**
     * Boxed Integer, so the port can be null; this class makes no range check against 0 to 65535.
     */
    private Integer port;
    private String connectLevelIn;
    private String connectLevelOut;
    private String detectedIp;
    private String reportedIp;
    private String osText;
    /**
     * Stored by reference, and the getter returns that same collection, so a caller that changes
     * it changes this request.
     */
    private Collection userValueKeys;

    public LoginAccountRequest() {
        // Passes ten nulls, one per constructor parameter, so every field starts null.
        this(null, null, null, null, null, null, null, null, null, null);
    }

    public LoginAccountRequest(Integer oem,
                               Integer uid,
                               String password,
                               Integer port,
                               String connectLevelIn,
                               String connectLevelOut,
                               String detectedIp,
                               String reportedIp,
                               String osText,
                               Collection userValueKeys) {
        this.oem = oem;
        this.uid = uid;
        this.password = password;
        this.port = port;
        this.connectLevelIn = connectLevelIn;
        this.connectLevelOut = connectLevelOut;
        this.detectedIp = detectedIp;
        this.reportedIp = reportedIp;
        this.osText = osText;
        this.userValueKeys = userValueKeys;
    }

    public Integer getOem() {
        return oem;
    }

    public void setOem(Integer oem) {
        this.oem = oem;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getConnectLevelIn() {
        return connectLevelIn;
    }

    public void setConnectLevelIn(String connectLevelIn) {
        this.connectLevelIn = connectLevelIn;
    }

    public String getConnectLevelOut() {
        return connectLevelOut;
    }

    public void setConnectLevelOut(String connectLevelOut) {
        this.connectLevelOut = connectLevelOut;
    }

    public String getDetectedIp() {
        return detectedIp;
    }

    public void setDetectedIp(String detectedIp) {
        this.detectedIp = detectedIp;
    }

    public String getReportedIp() {
        return reportedIp;
    }

    public void setReportedIp(String reportedIp) {
        this.reportedIp = reportedIp;
    }

    public String getOsText() {
        return osText;
    }

    public void setOsText(String osText) {
        this.osText = osText;
    }

    public Collection getUserValueKeys() {
        return userValueKeys;
    }

    public void setUserValueKeys(Collection userValueKeys) {
        this.userValueKeys = userValueKeys;
    }

    @Override
    public String toString() {
        return "LoginAccountRequest{" +
                "oem=" + oem +
                ", uid=" + uid +
                ", password='" + Formatter.describeLength(password) + '\'' +
                ", port=" + port +
                ", connect_level_in='" + connectLevelIn + '\'' +
                ", connect_level_out='" + connectLevelOut + '\'' +
                ", detectedIp='" + detectedIp + '\'' +
                ", reportedIp='" + reportedIp + '\'' +
                ", osText='" + osText + '\'' +
                ", userValueKeys=" + Formatter.describeContacts(userValueKeys) +
                '}';
    }
}
