/*
 * Plain record of an upgrade check result, with bean accessors and three read-only aliases over
 * the same fields.
 */
package com.fenlatra.lite.storage;

/**
 * The newest app version the upgrade check found for one package.
 */
public class UpgradeInfo {
    private String packageName;
    private String version;
    private String description;
    private String url;
    /**
     * Read back through both getLastCheckTime and getCheckTime.
     */
    private long lastCheckTime;

    public UpgradeInfo() {
    }

    /**
     * Stores all five values as given. The four strings sit side by side, so the argument order
     * must match the fields.
     */
    public UpgradeInfo(String packageName, String version, String description, String url, long lastCheckTime) {
        this.packageName = packageName;
        this.version = version;
        this.description = description;
        this.url = url;
        this.lastCheckTime = lastCheckTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    /**
     * getMessage reads description, getDownloadUrl reads url and getCheckTime reads lastCheckTime.
     * These values are written only through the plain setters or the constructor.
     */
    public String getMessage() {
        return description;
    }

    public String getDownloadUrl() {
        return url;
    }

    public long getCheckTime() {
        return lastCheckTime;
    }
}
