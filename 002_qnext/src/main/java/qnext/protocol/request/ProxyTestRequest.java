/*
 * Mutable request with an oem code, a uid, a detected IP string, a port and a free-text message.
 * The no-argument constructor fills all five with nulls, and values are read and replaced through
 * plain getters and setters. toString writes every field directly and quotes the two string
 * fields.
 */
package qnext.protocol.request;

import qnext.message.Response;

public class ProxyTestRequest implements Response {
    private Integer oem;
    private Integer uid;
    private String detectedIp;
    /**
     * Boxed Integer: null is allowed and no port range is enforced.
     */
    private Integer port;
    private String message;

    public ProxyTestRequest() {
        this(null, null, null, null, null);
    }

    /**
     * detectedIp comes before port here; their types differ, so swapping those two arguments fails
     * to compile.
     */
    public ProxyTestRequest(Integer oem,
                            Integer uid,
                            String detectedIp,
                            Integer port,
                            String message) {
        this.oem = oem;
        this.uid = uid;
        this.detectedIp = detectedIp;
        this.port = port;
        this.message = message;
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

    public String getDetectedIp() {
        return detectedIp;
    }

    public void setDetectedIp(String detectedIp) {
        this.detectedIp = detectedIp;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // The message is printed exactly as stored, so its full text appears in the output.
        return "ProxyTestRequest{" +
                "oem=" + oem +
                ", uid=" + uid +
                ", detectedIp='" + detectedIp + '\'' +
                ", port=" + port +
                ", message='" + message + '\'' +
                '}';
    }
}
