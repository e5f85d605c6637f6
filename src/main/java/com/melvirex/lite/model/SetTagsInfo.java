/*
 * Carries the outcome of a tag-setting request as a PushPayload: the constructor stores the result
 * code, the succeeded and failed tags and the request id, with no checks.
 */
package com.melvirex.lite.model;

import java.util.List;

/**
 * Both tag lists are stored by reference, not copied, and must be serializable.
 */
public final class SetTagsInfo extends PushPayload {

    private int errorCode;
    private List<String> successTags, failTags;
    private String requestId;

    public SetTagsInfo(int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        this.errorCode = errorCode;
        this.successTags = successTags;
        this.failTags = failTags;
        this.requestId = requestId;
    }

}
