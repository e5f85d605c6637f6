/*
 * Holds a notification's index and candidate messages, and derives two ids from it: the
 * notification id (index plus 1000) and the request code (index plus 2000).
 */
package com.fenlatra.lite.notify;

public final class NotifyInfo {
    private int index;
    private String[] messages;

    public NotifyInfo(int index, String[] messages) {
        this.index = index;
        this.messages = messages;
    }

    public final int getNotificationId() {
        return index + 1000;
    }

    public final int getRequestCode() {
        return index + 2000;
    }

    public final String[] getMessages() {
        return this.messages;
    }
}
