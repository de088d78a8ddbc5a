/*
 * Plain data holder for one jar entry, with one getter and setter per property and no checks, so
 * any value, null included, is stored as given.
 */
package qnext.core.protocol.message.to;

import java.util.Date;

/**
 * A jar of the current release as the version list names it. All properties start null.
 */
public class JarTo {
    private Integer jarId;
    private String jarName;
    private String jarPath;
    private String jarVersion;
    /**
     * An Integer rather than an int, so an unset size stays null; unboxing it then throws
     * NullPointerException.
     */
    private Integer fileSize;
    /**
     * The Date object itself is stored and returned, so a caller changing it also changes this
     * entry.
     */
    private Date lastUpdate;

    public Integer getJarId() {
        return jarId;
    }

    public void setJarId(Integer jarId) {
        this.jarId = jarId;
    }

    public String getJarName() {
        return jarName;
    }

    public void setJarName(String jarName) {
        this.jarName = jarName;
    }

    public String getJarPath() {
        return jarPath;
    }

    public void setJarPath(String jarPath) {
        this.jarPath = jarPath;
    }

    public String getJarVersion() {
        return jarVersion;
    }

    public void setJarVersion(String jarVersion) {
        this.jarVersion = jarVersion;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
