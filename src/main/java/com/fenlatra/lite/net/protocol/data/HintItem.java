/*
 * A BookInfo.Hint bound to the BookInfo.getInstance() outer object; the one-argument constructor
 * fills the inherited value field.
 */
package com.fenlatra.lite.net.protocol.data;

import com.fenlatra.lite.response.BookInfo;

/**
 * One search hint of the discover page.
 */
public class HintItem extends BookInfo.Hint {
    public HintItem() {
        BookInfo.getInstance().super();
    }

    public HintItem(String value) {
        BookInfo.getInstance().super();
        this.value = value;
    }
}
