/*
 * Mutable request holding an oem code, a sessionId, a privateId and a uid, all boxed Integers that
 * may be null. Unlike most requests in this package, the constructor takes sessionId and privateId
 * before uid, so positional arguments must follow that order.
 */
package qnext.protocol.request;

import qnext.message.Response;

public class LogoutAccountRequest implements Response {
    private Integer oem;
    private Integer sessionId;
    private Integer privateId;
    private Integer uid;

    public LogoutAccountRequest() {
        this(null, null, null, null);
    }

    /**
     * The order is oem, sessionId, privateId, uid. Passing uid second would store it as the
     * session id without error, since all four share one type.
     */
    public LogoutAccountRequest(Integer oem,
                                Integer sessionId,
                                Integer privateId,
                                Integer uid) {
        this.oem = oem;
        this.sessionId = sessionId;
        this.privateId = privateId;
        this.uid = uid;
    }

    public Integer getOem() {
        return oem;
    }

    public void setOem(Integer oem) {
        this.oem = oem;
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

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "LogoutAccountRequest{" +
                "oem=" + oem +
                ", sessionId=" + sessionId +
                ", privateId=" + privateId +
                ", uid=" + uid +
                '}';
    }
}
