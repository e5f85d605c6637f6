/*
 * Adds nothing to BookInfo.ParseResult; because ParseResult is an inner class, the constructor
 * must supply a BookInfo outer instance.
 */
package com.fenlatra.lite.net.parser.model;

import com.fenlatra.lite.response.BookInfo;

/**
 * Reply to a login as the phone-registration page reads it: whether it succeeded and its message.
 * Every {@link com.fenlatra.lite.net.response.model.LoginResult} is one of these.
 */
public class LoginResponse extends BookInfo.ParseResult {
    public LoginResponse() {
        BookInfo.getInstance().super();
    }
}
