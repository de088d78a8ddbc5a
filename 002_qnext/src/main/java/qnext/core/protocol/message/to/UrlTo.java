/*
 * Plain data holder for one URL entry, with one getter and setter per property, storing values as
 * given.
 */
package qnext.core.protocol.message.to;

/**
 * One entry of the URL list: a code and the address it stands for. All properties start null.
 */
public class UrlTo {
    /**
     * Integer ids: compare them with equals, since == compares references outside the small cached
     * range.
     */
    private Integer id;
    private String code;
    private String destination;
    /**
     * Free text, not checked or parsed here.
     */
    private String description;
    private Integer oemId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getOemId() {
        return oemId;
    }

    public void setOemId(Integer oemId) {
        this.oemId = oemId;
    }
}
