/*
 * Mutable carrier for account-creation data: an oem code, a user name, a password and two IP
 * strings, one reported and one detected. Values enter through either constructor or the setters
 * and leave through the getters. toString is the only method with logic, and it keeps the raw
 * password out of its output.
 */
package qnext.protocol.request;

import qnext.message.Response;
import qnext.message.util.Formatter;

public class CreateAccountRequest implements Response {
    private Integer oem;
    private String userName;
    private String password;
    private String reportedIp;
    private String detectedIp;

    /**
     * Passes five nulls on, so each field, the password included, is null until it is set.
     */
    public CreateAccountRequest() {
        this(null, null, null, null, null);
    }

    public CreateAccountRequest(Integer oem,
                                String userName,
                                String password,
                                String reportedIp,
                                String detectedIp) {
        this.oem = oem;
        this.userName = userName;
        // The password is kept exactly as given; nothing in this class trims or masks the stored
        // value.
        this.password = password;
        this.reportedIp = reportedIp;
        this.detectedIp = detectedIp;
    }

    public Integer getOem() {
        return oem;
    }

    public void setOem(Integer oem) {
        this.oem = oem;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReportedIp() {
        return reportedIp;
    }

    public void setReportedIp(String reportedIp) {
        this.reportedIp = reportedIp;
    }

    public String getDetectedIp() {
        return detectedIp;
    }

    public void setDetectedIp(String detectedIp) {
        this.detectedIp = detectedIp;
    }

    @Override
    public String toString() {
        return "CreateAccountRequest{" +
                "oem=" + oem +
                ", userName='" + userName + '\'' +
                ", password='" + Formatter.describeLength(password) + '\'' +
                ", reportedIp='" + reportedIp + '\'' +
                ", detectedIp='" + detectedIp + '\'' +
                '}';
    }
}
