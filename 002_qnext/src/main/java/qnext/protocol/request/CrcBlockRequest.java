/*
 * Mutable holder for an Integer oem and two jar strings, each reached through a getter and setter
 * pair. No method here checks or changes a value.
 */
package qnext.protocol.request;

import qnext.message.Response;

public class CrcBlockRequest implements Response {
    private Integer oem;
    private String jarName;
    private String jarVersion;

    /**
     * Delegates to the three-argument constructor with nulls, so every field of a default instance
     * is null until the setters fill it.
     */
    public CrcBlockRequest() {
        this(null, null, null);
    }

    public CrcBlockRequest(Integer oem,
			   String jarName,
			   String jarVersion) {
        this.oem = oem;
        this.jarName = jarName;
        this.jarVersion = jarVersion;
    }

    public Integer getOem() {
        return oem;
    }

    public void setOem(Integer oem) {
        this.oem = oem;
    }

    public String getJarName() {
        return jarName;
    }

    public void setJarName(String jarName) {
        this.jarName = jarName;
    }

    public String getJarVersion() {
        return jarVersion;
    }

    public void setJarVersion(String jarVersion) {
        this.jarVersion = jarVersion;
    }


    @Override
    public String toString() {
        // Quotes the two jar strings; a null field is written as the text null rather than
        // throwing.
        return "CrcBlockRequest{" +
                "oem=" + oem +
		", jarName='" + jarName + '\'' +
                ", jarVersion='" + jarVersion + '\'' +
		'}';
    }
}
