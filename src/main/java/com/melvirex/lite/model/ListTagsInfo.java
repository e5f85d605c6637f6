/*
 * Serializable result of a tag-list request, holding the error code, the tag list reference and
 * the request id.
 */
package com.melvirex.lite.model;

import java.util.List;

public final class ListTagsInfo extends PushPayload {

    private int errorCode;
    private List<String> tags;
    private String requestId;

    public ListTagsInfo(int errorCode, List<String> tags, String requestId) {
        this.errorCode = errorCode;
        this.tags = tags;
        this.requestId = requestId;
    }

}
