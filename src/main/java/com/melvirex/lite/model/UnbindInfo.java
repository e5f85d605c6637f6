/*
 * Serializable result of an unbind request: the error code and the request id only.
 */
package com.melvirex.lite.model;

public final class UnbindInfo extends PushPayload {

    private int errorCode;
    private String requestId;

    public UnbindInfo(int errorCode, String requestId) {
        this.errorCode = errorCode;
        this.requestId = requestId;
    }

}
