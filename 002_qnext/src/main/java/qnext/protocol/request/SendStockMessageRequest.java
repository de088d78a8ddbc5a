/*
 * Mutable request carrying oem, uid, sessionId, privateId, a triggerKey string, a raw Collection
 * of recipients, a raw HashMap subMap and three Boolean override flags. Each field is set by the
 * ten-argument constructor or by its setter and read back by its getter, with no checks. The
 * collection and map are stored and returned as the same references the caller passed. Unlike most
 * requests here, toString relies on the collection's and map's own toString methods instead of a
 * Formatter helper.
 */
package qnext.protocol.request;

import java.util.Collection;
import java.util.HashMap;

import qnext.message.Response;

public class SendStockMessageRequest implements Response {
    private Integer oem;
    private Integer uid;
    private Integer sessionId;
    private Integer privateId;
    private String triggerKey;
    private Collection recipients;
    /**
     * Declared as a concrete HashMap rather than Map, so callers must pass a HashMap or a subclass
     * of it.
     */
    private HashMap subMap;
    /**
     * Each override flag is a boxed Boolean that can be true, false or null. Code that reads one
     * must handle null before unboxing, or it throws NullPointerException.
     */
    private Boolean overrideFromName;
    private Boolean overrideFromEmail;
    private Boolean overrideReplyTo;

    public SendStockMessageRequest() {
        this(null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Parameters run oem, uid, sessionId, privateId, triggerKey, recipients, subMap, then the
     * three flags. The flags share one type, so swapping two of them still compiles.
     */
    public SendStockMessageRequest(Integer oem,
                                   Integer uid,
                                   Integer sessionId,
                                   Integer privateId,
                                   String triggerKey,
                                   Collection recipients,
                                   HashMap subMap,
                                   Boolean overrideFromName,
                                   Boolean overrideFromEmail,
                                   Boolean overrideReplyTo) {
        this.oem = oem;
        this.uid = uid;
        this.sessionId = sessionId;
        this.privateId = privateId;
        this.triggerKey = triggerKey;
        this.recipients = recipients;
        this.subMap = subMap;
        this.overrideFromName = overrideFromName;
        this.overrideFromEmail = overrideFromEmail;
        this.overrideReplyTo = overrideReplyTo;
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

    public String getTriggerKey() {
        return triggerKey;
    }

    public void setTriggerKey(String triggerKey) {
        this.triggerKey = triggerKey;
    }

    public Collection getRecipients() {
        return recipients;
    }

    public void setRecipients(Collection recipients) {
        this.recipients = recipients;
    }

    public HashMap getSubMap() {
        return subMap;
    }

    public void setSubMap(HashMap subMap) {
        this.subMap = subMap;
    }

    public Boolean getOverrideFromName() {
        return overrideFromName;
    }

    public void setOverrideFromName(Boolean overrideFromName) {
        this.overrideFromName = overrideFromName;
    }

    public Boolean getOverrideFromEmail() {
        return overrideFromEmail;
    }

    public void setOverrideFromEmail(Boolean overrideFromEmail) {
        this.overrideFromEmail = overrideFromEmail;
    }

    public Boolean getOverrideReplyTo() {
        return overrideReplyTo;
    }

    public void setOverrideReplyTo(Boolean overrideReplyTo) {
        this.overrideReplyTo = overrideReplyTo;
    }

    @Override
    public String toString() {
        return "SendStockMessageRequest{" +
                "oem=" + oem +
                ", uid=" + uid +
                ", sessionId=" + sessionId +
                ", privateId=" + privateId +
                ", triggerKey='" + triggerKey + '\'' +
                ", recipients=" + recipients +
                ", subMap=" + subMap +
                ", overrideFromName=" + overrideFromName +
                ", overrideFromEmail=" + overrideFromEmail +
                ", overrideReplyTo=" + overrideReplyTo +
                '}';
    }
}
