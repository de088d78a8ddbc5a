/*
 * Mutable request carrying an oem code, a uid, a sessionId, a privateId and a numProxies value.
 * All five are boxed Integers, so each can be null, and nothing checks that numProxies is
 * positive. Callers either use the full constructor or use the empty one and then the setters.
 */
package qnext.protocol.request;

import qnext.message.Response;

/**
 * Get proxy information.
 */
public class GetProxiesRequest implements Response {
    private Integer oem;
    private Integer uid;
    private Integer sessionId;
    private Integer privateId;
    private Integer numProxies;

    /**
     * Chains to the five-argument constructor with nulls, so a request built this way prints every
     * field as null until it is set.
     */
    public GetProxiesRequest() {
        this(null, null, null, null, null);
    }

    public GetProxiesRequest(Integer oem,
                             Integer uid,
                             Integer sessionId,
                             Integer privateId,
                             Integer numProxies) {
        this.oem = oem;
        this.uid = uid;
        this.sessionId = sessionId;
        this.privateId = privateId;
        this.numProxies = numProxies;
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

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public Integer getPrivateId() {
        return privateId;
    }

    public void setPrivateId(Integer privateId) {
        this.privateId = privateId;
    }

    public Integer getNumProxies() {
        return numProxies;
    }

    public void setNumProxies(Integer numProxies) {
        this.numProxies = numProxies;
    }

    @Override
    public String toString() {
        // All five fields print as bare numbers without quotes, since none is a string.
        return "GetProxiesRequest{" +
                "oem=" + oem +
                ", uid=" + uid +
                ", sessionId=" + sessionId +
                ", privateId=" + privateId +
                ", numProxies=" + numProxies +
                '}';
    }
}
