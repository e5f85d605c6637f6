/*
 * Adds no fields: it uses resultCode and resultMessage from PhoneRegisterResponse, so code can
 * read both replies alike.
 */
package com.fenlatra.lite.net.parser.model;

/**
 * Reply to binding a phone (action 10111) or setting a password (10112): a result code (1 means
 * done) and the message to show. The parser builds {@link com.fenlatra.lite.response.BookInfo.MessageResult},
 * which is one of these.
 */
public class BindPhoneResponse extends PhoneRegisterResponse {
    public BindPhoneResponse() {
    }
}
