/*
 * Request holding an oem code and an OS information string. Both default to null and are reached
 * through getters and setters.
 */
package qnext.protocol.request;

import qnext.message.Response;

public class VersionListRequest implements Response {
    private Integer oem;
    private String osInfo;  // OS info reported by client

    /**
     * Unlike its sibling requests, this constructor does not chain to the full one; both fields
     * still start null because Java gives fields default values.
     */
    public VersionListRequest() {
    }

    public VersionListRequest(Integer oem, String osInfo) {
        this.oem = oem;
        this.osInfo = osInfo;
    }

    public Integer getOem() {
        return oem;
    }

    public void setOem(Integer oem) {
        this.oem = oem;
    }

    @Override
    public String toString() {
        return "VersionListRequest{" +
                "oem=" + oem +
                "osInfo=" + osInfo +
                '}';
    }

    public String getOsInfo() {
        return osInfo;
    }

    public void setOsInfo(String osInfo) {
        this.osInfo = osInfo;
    }
}
