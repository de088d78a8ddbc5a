/*
 * Request holding oem, uid, sessionId, privateId and a raw Collection proxyList. Fields are set by
 * the five-argument constructor or the setters. The list is kept by reference, not copied, so it
 * reflects later changes made through any shared reference. toString passes the list to
 * Formatter.describeProxyUsers.
 */
package qnext.protocol.request;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

public class ProxySetRequest implements Response {
    private Integer oem;
    private Integer uid;
    private Integer sessionId;
    private Integer privateId;
    /**
     * Untyped Collection: this class does not check element types, so Formatter.describeProxyUsers
     * receives whatever was stored, null included.
     */
    private Collection proxyList;

    public ProxySetRequest() {
        this(null, null, null, null, null);
    }

    /**
     * Parameters run oem, uid, sessionId, privateId, proxyList, which differs from the order of
     * the accessor methods below.
     */
    public ProxySetRequest(Integer oem,
                           Integer uid,
                           Integer sessionId,
                           Integer privateId,
                           Collection proxyList) {
        this.oem = oem;
        this.uid = uid;
        this.sessionId = sessionId;
        this.privateId = privateId;
        this.proxyList = proxyList;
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

    public Integer getPrivateId() {
        return privateId;
    }

    public void setPrivateId(Integer privateId) {
        this.privateId = privateId;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public Collection getProxyList() {
        return proxyList;
    }

    public void setProxyList(Collection proxyList) {
        this.proxyList = proxyList;
    }

    @Override
    public String toString() {
        return "ProxySetRequest{" +
                "oem=" + oem +
                ", uid=" + uid +
                ", sessionId=" + sessionId +
                ", privateId=" + privateId +
                ", proxyList=" + Formatter.describeProxyUsers(proxyList) +
                '}';
    }
}
