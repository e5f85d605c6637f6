/*
 * Serializable pair of a pushed message and its custom content, with no getters.
 */
package com.melvirex.lite.model;

public final class MessageInfo extends PushPayload {

    private String message;
    private String customContent;

    public MessageInfo(String message, String customContent) {
        this.message = message;
        this.customContent = customContent;
    }

}
