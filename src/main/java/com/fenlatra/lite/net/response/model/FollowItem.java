/*
 * Same shape as HintItem: a BookInfo.Hint under BookInfo.getInstance(), whose one-argument
 * constructor sets the inherited value.
 */
package com.fenlatra.lite.net.response.model;

import com.fenlatra.lite.response.BookInfo;

/**
 * One search hint of the shelf page.
 */
public class FollowItem extends BookInfo.Hint {
    public FollowItem() {
        BookInfo.getInstance().super();
    }

    public FollowItem(String value) {
        BookInfo.getInstance().super();
        this.value = value;
    }
}
