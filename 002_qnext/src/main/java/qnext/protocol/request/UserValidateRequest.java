/*
 * Request pairing an oem code with a raw Collection of users. The collection is stored by
 * reference, and toString passes it to Formatter.describeUserList.
 */
package qnext.protocol.request;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

public class UserValidateRequest implements Response {
    private Integer oem;
    private Collection users;

    public UserValidateRequest() {
        // Forwards two nulls, so both fields start null.
        this(null, null);
    }

    public UserValidateRequest(Integer oem,
                               Collection users) {
        this.oem = oem;
        this.users = users;
    }

    public Integer getOem() {
        return oem;
    }

    public void setOem(Integer oem) {
        this.oem = oem;
    }

    /**
     * Returns the stored collection itself, not a copy, so changes made through it affect this
     * request.
     */
    public Collection getUsers() {
        return users;
    }

    public void setUsers(Collection users) {
        this.users = users;
    }

    @Override
    public String toString() {
        return "UserValidateRequest{" +
                "oem=" + oem +
                ", users=" + Formatter.describeUserList(users) +
                '}';
    }
}
