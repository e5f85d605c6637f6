/*
 * Three public int fields, all 0 from the empty constructor; the other constructor sets type, key
 * and value in that order.
 */
package com.fenlatra.lite.net.response.model;

/**
 * One mission value sent with a login reply: the mission type, its value and its status, kept
 * per user in the mission store.
 */
public class UserExtraInfo implements java.io.Serializable {
    public int type;
    public int key;
    public int value;

    public UserExtraInfo() {
    }

    public UserExtraInfo(int type, int key, int value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }
}
