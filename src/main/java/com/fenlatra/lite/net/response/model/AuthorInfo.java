/*
 * Public Serializable fields. Nothing ties count to the size of works, and works stays null until
 * filled.
 */
package com.fenlatra.lite.net.response.model;

import com.fenlatra.lite.response.BookInfo;

import java.util.ArrayList;

/**
 * The author a search matched: name, page, how many works and the works listed.
 */
public class AuthorInfo implements java.io.Serializable {
    public String name;
    public String url;
    public int count;
    public ArrayList<BookInfo> works;

    public AuthorInfo() {
    }
}
