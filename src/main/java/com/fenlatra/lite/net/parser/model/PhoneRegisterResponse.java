/*
 * Carries two public fields that are filled after construction; the outer instance for the inner
 * ParseResult comes from BookInfo.getInstance().
 */
package com.fenlatra.lite.net.parser.model;

import com.fenlatra.lite.response.BookInfo;

/**
 * Reply to a phone registration or binding as the account pages read it: a result code (1 means
 * done) and the message to show.
 */
public class PhoneRegisterResponse extends BookInfo.ParseResult {
    public int resultCode;
    public String resultMessage;

    public PhoneRegisterResponse() {
        BookInfo.getInstance().super();
    }
}
