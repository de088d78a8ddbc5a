/*
 * Request carrying oem, uid, sessionId, privateId and a raw Collection of user values. All fields
 * start null under the no-argument constructor and are set by the setters or the five-argument
 * constructor. Nothing copies or validates the collection. toString passes the values to
 * Formatter.describeUserValues instead of printing them directly.
 */
package qnext.protocol.request;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

public class SetUserValuesRequest implements Response {
    private Integer oem;
    private Integer uid;
    private Integer sessionId;
    private Integer privateId;
    /**
     * Untyped Collection kept by reference; whoever fills it decides the element type.
     */
    private Collection userValues;

    public SetUserValuesRequest() {
        this(null, null, null, null, null);
    }

    /**
     * Parameters run oem, uid, sessionId, privateId, userValues. The first four are all Integer,
     * so a call with them out of order compiles and stores the wrong ids.
     */
    public SetUserValuesRequest(Integer oem,
                                Integer uid,
                                Integer sessionId,
                                Integer privateId,
                                Collection userValues) {
        this.oem = oem;
        this.uid = uid;
        this.sessionId = sessionId;
        this.privateId = privateId;
        this.userValues = userValues;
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

    public Collection getUserValues() {
        return userValues;
    }

    public void setUserValues(Collection userValues) {
        this.userValues = userValues;
    }

    @Override
    public String toString() {
        return "SetUserValuesRequest{" +
                "oem=" + oem +
                ", uid=" + uid +
                ", sessionId=" + sessionId +
                ", privateId=" + privateId +
                ", userValues=" + Formatter.describeUserValues(userValues) +
                '}';
    }
}
