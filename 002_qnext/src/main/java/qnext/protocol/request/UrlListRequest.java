/*
 * Request carrying only an oem code, held in one nullable Integer with a getter, a setter and
 * toString.
 */
package qnext.protocol.request;

import qnext.message.Response;

public class UrlListRequest implements Response {
    private Integer oem;

    public UrlListRequest() {
        // A default instance holds a null oem.
        this(null);
    }

    public UrlListRequest(Integer oem) {
        this.oem = oem;
    }

    public Integer getOem() {
        return oem;
    }

    public void setOem(Integer oem) {
        this.oem = oem;
    }

    @Override
    public String toString() {
        return "UrlListRequest{" +
                "oem=" + oem +
                '}';
    }
}
