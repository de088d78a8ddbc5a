/*
 * Mutable request carrying oem, uid, sessionId, privateId, a raw Collection of uids and two IP
 * strings, one detected and one reported. The seven-argument constructor sets every field in that
 * order, and the no-argument constructor forwards seven nulls. The uid collection is held by
 * reference. toString passes it to Formatter.describeUidList, the same helper GetUserNamesRequest
 * uses, and prints both IP strings in quotes.
 */
package qnext.protocol.request;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

public class UserRedirectRequest implements Response {
    private Integer oem;
    private Integer uid;
    private Integer sessionId;
    private Integer privateId;
    /**
     * A collection separate from the single uid field; both travel in the same request, and
     * toString prints them under different labels.
     */
    private Collection uidList;
    private String detectedIp;
    private String reportedIp;

    public UserRedirectRequest() {
        this(null, null, null, null, null, null, null);
    }

    /**
     * detectedIp comes before reportedIp here, the reverse of CreateAccountRequest, where
     * reportedIp comes first. Both are Strings, so a swap compiles without error.
     */
    public UserRedirectRequest(Integer oem,
                               Integer uid,
                               Integer sessionId,
                               Integer privateId,
                               Collection uidList,
                               String detectedIp,
                               String reportedIp) {
        this.oem = oem;
        this.uid = uid;
        this.sessionId = sessionId;
        this.privateId = privateId;
        this.uidList = uidList;
        this.detectedIp = detectedIp;
        this.reportedIp = reportedIp;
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

    public Collection getUidList() {
        return uidList;
    }

    public void setUidList(Collection uidList) {
        this.uidList = uidList;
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

    @Override
    public String toString() {
        return "UserRedirectRequest{" +
                "oem=" + oem +
                ", uid=" + uid +
                ", sessionId=" + sessionId +
                ", privateId=" + privateId +
                ", uidList=" + Formatter.describeUidList(uidList) +
                ", detectedIp='" + detectedIp + '\'' +
                ", reportedIp='" + reportedIp + '\'' +
                '}';
    }
}
