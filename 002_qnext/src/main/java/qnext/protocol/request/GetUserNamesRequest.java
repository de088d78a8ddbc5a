/*
 * Request pairing an oem code with a raw Collection of uids. toString passes that collection to
 * Formatter.describeUidList rather than printing it inline.
 */
package qnext.protocol.request;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

public class GetUserNamesRequest implements Response {
    private Integer oem;
    private Collection uidList;

    public GetUserNamesRequest() {
        this(null, null);
    }

    public GetUserNamesRequest(Integer oem,
                               Collection uidList) {
        this.oem = oem;
        // Stores the reference as passed, so later changes made through the caller's reference
        // show up in this request.
        this.uidList = uidList;
    }

    public Integer getOem() {
        return oem;
    }

    public void setOem(Integer oem) {
        this.oem = oem;
    }

    public Collection getUidList() {
        return uidList;
    }

    public void setUidList(Collection uidList) {
        this.uidList = uidList;
    }

    @Override
    public String toString() {
        return "GetUserNamesRequest{" +
                "oem=" + oem +
                ", uidList=" + Formatter.describeUidList(uidList) +
                '}';
    }
}
