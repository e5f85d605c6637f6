/*
 * Serializable holder for a clicked notification's title, description and custom content. Only the
 * custom content has a getter.
 */
package com.melvirex.lite.model;

public final class ClickInfo extends PushPayload {

    private String title;
    private String description;
    private String customContent;

    /**
     * All three values are stored as given, null included.
     */
    public ClickInfo(String title, String description, String customContent) {
        this.title = title;
        this.description = description;
        this.customContent = customContent;
    }

    public final String getCustomContent() {
        return customContent;
    }

}
