/*
 * Request holding an oem code, a sessionId, a privateId, a uid and a UserTo user object. Fields
 * are filled by the five-argument constructor or the setters and read by the getters. The UserTo
 * is kept by reference, so changes made to it after it is set show up here. toString appends the
 * user by string concatenation, which calls its toString or prints null.
 */
package qnext.protocol.request;

import qnext.message.Response;
import qnext.core.protocol.message.to.UserTo;

public class SetUserDetailsRequest implements Response {
    private Integer oem;
    private Integer sessionId;
    private Integer privateId;
    private Integer uid;
    private UserTo user;

    public SetUserDetailsRequest() {
        this(null, null, null, null, null);
    }

    /**
     * Parameters run oem, sessionId, privateId, uid, user. The first four are all Integer, so a
     * call with them out of order still compiles.
     */
    public SetUserDetailsRequest(Integer oem,
                                 Integer sessionId,
                                 Integer privateId,
                                 Integer uid,
                                 UserTo user)
    {
        this.oem = oem;
        this.sessionId = sessionId;
        this.privateId = privateId;
        this.uid = uid;
        this.user = user;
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

    public UserTo getUser() {
        return user;
    }

    public void setUser(UserTo user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "SetUserDetailsRequest{" +
                "oem=" + oem +
                ", sessionId=" + sessionId +
                ", privateId=" + privateId +
                ", uid=" + uid +
                ", user=" + user +
                '}';
    }
}
