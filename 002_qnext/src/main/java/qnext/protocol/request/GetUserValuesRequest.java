/*
 * Request holding an oem code, a uid, a sessionId, a privateId and a raw Collection of value keys.
 * The key collection is stored and returned by reference and is never copied. toString passes the
 * keys to Formatter.describeContacts instead of printing them directly.
 */
package qnext.protocol.request;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

public class GetUserValuesRequest implements Response {
    private Integer oem;
    private Integer uid;
    private Integer sessionId;
    private Integer privateId;

    /**
     * Raw, untyped Collection: this class does not enforce an element type, so whatever the caller
     * puts in is carried along.
     */
    private Collection valueKeys;

    public GetUserValuesRequest() {
        this(null, null, null, null, null);
    }

    public GetUserValuesRequest(Integer oem,
                                Integer uid,
                                Integer sessionId,
                                Integer privateId,
                                Collection valueKeys) {
        this.oem = oem;
        this.uid = uid;
        this.sessionId = sessionId;
        this.privateId = privateId;
        this.valueKeys = valueKeys;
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

    public Collection getValueKeys() {
        return valueKeys;
    }

    public void setValueKeys(Collection valueKeys) {
        this.valueKeys = valueKeys;
    }

    @Override
    public String toString() {
        return "GetUserValuesRequest{" +
                "oem=" + oem +
                ", uid=" + uid +
                ", sessionId=" + sessionId +
                ", privateId=" + privateId +
                ", valueKeys=" + Formatter.describeContacts(valueKeys) +
                '}';
    }
}
