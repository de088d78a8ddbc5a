/*
 * Plain data holder for one keyed value of a user, with one getter and setter per property.
 */
package qnext.core.protocol.message.to;

/**
 * One stored value of a user: its key and its bytes. All properties start null.
 */
public class UserValueTo {
    /**
     * Integer ids stay null until set; compare them with equals, not ==.
     */
    private Integer masterUserId;
    private Integer userValueId;
    private String dataKey;
    /**
     * The array itself is stored and returned, not copied, so a write into it by any holder
     * changes this value.
     */
    private byte[] dataValue;

    public Integer getMasterUserId() {
        return masterUserId;
    }

    public void setMasterUserId(Integer masterUserId) {
        this.masterUserId = masterUserId;
    }

    public Integer getUserValueId() {
        return userValueId;
    }

    public void setUserValueId(Integer userValueId) {
        this.userValueId = userValueId;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public byte[] getDataValue() {
        return dataValue;
    }

    public void setDataValue(byte[] dataValue) {
        this.dataValue = dataValue;
    }
}
