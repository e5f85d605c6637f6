/*
 * Plain holder for the three push ids, set through the constructor or setters and read back
 * unchanged; nothing here checks or derives a value.
 */
package com.fenlatra.lite.storage;

/**
 * The push binding of this install: app id, user id and channel id.
 */
public class PushInfo {
    private String appId;
    private String userId;
    private String channelId;

    public PushInfo() {
    }

    /**
     * All three values are stored as given, null included; the no-argument constructor leaves them
     * null.
     */
    public PushInfo(String appId, String userId, String channelId) {
        this.appId = appId;
        this.userId = userId;
        this.channelId = channelId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }


}
