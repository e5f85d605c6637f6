/*
 * Carries the outcome of a push bind as a PushPayload: the one constructor stores the result code
 * and the four ids exactly as passed, with no checks, so null ids stay null.
 */
package com.melvirex.lite.model;

/**
 * Holds the result of a push bind: result code, app id, user id, channel id and request id.
 */
public final class BindInfo extends PushPayload {

    private int errorCode;
    private String appId;
    private String userId;
    private String channelId;
    private String requestId;

    public BindInfo(int errorCode, String appId, String userId, String channelId, String requestId) {
        this.errorCode = errorCode;
        this.appId = appId;
        this.userId = userId;
        this.channelId = channelId;
        this.requestId = requestId;
    }

}
