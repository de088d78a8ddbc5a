/*
 * Mutable request carrying oem, uid, sessionId and privateId, plus a login name, a password and a
 * webmail service string. Every field is set by the seven-argument constructor or one at a time
 * through the setters. No method checks that the values are present or consistent. toString prints
 * all of them but passes the password to Formatter.describeLength instead of embedding it.
 */
package qnext.protocol.request;

import qnext.message.Response;
import qnext.message.util.Formatter;

public class GetWebmailContactsRequest implements Response {
    private Integer oem;
    private Integer uid;
    private Integer sessionId;
    private Integer privateId;
    private String loginName;
    /**
     * Holds the password as plain text for the object's lifetime; only toString handles it
     * differently from the other fields.
     */
    private String password;
    private String webmailService;

    /**
     * Forwards seven nulls, one per parameter in order, so changing the constructor's parameters
     * means updating this call too.
     */
    public GetWebmailContactsRequest() {
        this(null, null, null, null, null, null, null);
    }

    public GetWebmailContactsRequest(Integer oem,
                                     Integer uid,
                                     Integer sessionId,
                                     Integer privateId,
                                     String loginName,
                                     String password,
                                     String webmailService) {
        this.oem = oem;
        this.uid = uid;
        this.sessionId = sessionId;
        this.privateId = privateId;
        this.loginName = loginName;
        this.password = password;
        this.webmailService = webmailService;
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

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getWebmailService() {
        return webmailService;
    }

    public void setWebmailService(String webmailService) {
        this.webmailService = webmailService;
    }

    @Override
    public String toString() {
        return "GetWebmailContactsRequest{" +
                "oem=" + oem +
                ", uid=" + uid +
                ", sessionId=" + sessionId +
                ", privateId=" + privateId +
                ", loginName='" + loginName + '\'' +
                ", password='" + Formatter.describeLength(password) + '\'' +
                ", webmailService='" + webmailService + '\'' +
                '}';
    }
}
