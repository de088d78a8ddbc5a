/*
 * Request pairing an oem code with a raw Collection of search items. toString passes the items to
 * Formatter.describeItems.
 */
package qnext.protocol.request;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

public class SearchUsersRequest implements Response {
    private Integer oem;
    /**
     * Kept by reference, so the getter hands back the caller's own collection.
     */
    private Collection searchItems;

    public SearchUsersRequest() {
        this(null, null);
    }

    public SearchUsersRequest(Integer oem,
                              Collection searchItems) {
        this.oem = oem;
        this.searchItems = searchItems;
    }

    public Integer getOem() {
        return oem;
    }

    public void setOem(Integer oem) {
        this.oem = oem;
    }

    public Collection getSearchItems() {
        return searchItems;
    }

    public void setSearchItems(Collection searchItems) {
        this.searchItems = searchItems;
    }

    @Override
    public String toString() {
        return "SearchUsersRequest{" +
                "oem=" + oem +
                ", searchItems count=" + Formatter.describeItems(searchItems) +
                '}';
    }
}
