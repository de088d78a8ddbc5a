/*
 * Plain data holder for a proxy entry, with one getter and setter per property and no validation.
 */
package qnext.core.protocol.message.to;

/**
 * A proxy a user can be reached through: its addresses and port. All properties start null.
 */
public class ProxyTo {
    private Integer uid;
    /**
     * The two address fields are independent; nothing here compares or checks them.
     */
    private String detectedIp;
    private String reportedIp;
    /**
     * An Integer, so null marks an unset port; unboxing a null throws NullPointerException.
     */
    private Integer port;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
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

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
