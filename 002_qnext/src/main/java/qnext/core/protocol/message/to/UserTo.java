/*
 * Plain data holder for one user: strings, wrapper numbers and flags, a creation date and a
 * collection of proxies. Each property has a getter and setter that store and return the value as
 * given, with no validation or copying, so any field can be null or hold any text.
 */
package qnext.core.protocol.message.to;

import java.util.Collection;
import java.util.Date;

/**
 * A user as the directory server sends and takes it; UserMapper in the XML codec maps each property to its attribute. All properties start null.
 */
public class UserTo {
    /**
     * An Integer, so a user without an id yet stays null. Compare ids with equals, since == on
     * Integer compares references outside the small cached range.
     */
    private Integer userId;
    private String login;
    /**
     * This and roleId are numeric ids of other records; nothing here checks that they exist.
     */
    private Integer groupId;
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private Integer roleId;
    private String department;
    private String title;
    private String mobile;
    private String fax;
    private String address;
    private String city;
    private String zip;
    private String country;
    /**
     * Locale and timezone are free strings with no format check here.
     */
    private String locale;
    private String timezone;
    /**
     * Free text; no fixed set of status values is enforced here.
     */
    private String status;
    /**
     * Held as given in a plain field; this class does no hashing or encoding.
     */
    private String password;
    private String token;
    private String nickname;
    /**
     * These flags have three states, null when unset, true or false; unboxing a null throws
     * NullPointerException.
     */
    private Boolean active;
    private Boolean locked;
    /**
     * The Date object itself is stored and returned, so a caller changing it changes this user's
     * date.
     */
    private Date createdDate;
    /**
     * A raw Collection, so its element type is not checked. The same collection object is stored
     * and returned, so a caller's changes show here.
     */
    private Collection proxies;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Collection getProxies() {
        // Null until setProxies is called, so callers must check before iterating.
        return proxies;
    }

    public void setProxies(Collection proxies) {
        this.proxies = proxies;
    }
}
