/*
 * Result holder the parser fills for a mission reply: a status, one Info with three ints, and a
 * list of Item lines with text and URL.
 */
package com.fenlatra.lite.response;

import java.util.ArrayList;

/**
 * Reply to a mission request (action 13401) as the mission popup reads it: status, the mission
 * state and the reward items to show. The parser builds {@link BookInfo.StatResult}, which is
 * one of these.
 */
public class MissionResponse extends BookInfo.ParseResult {
    public int status;
    public Info info;
    public ArrayList<Item> items;

    public MissionResponse() {
        // BookInfo.ParseResult is an inner class, so its constructor needs an enclosing BookInfo,
        // which BookInfo.getInstance() supplies here.
        BookInfo.getInstance().super();
    }

    /** State of the mission: its code, its stored value and its stored status. */
    public static class Info implements java.io.Serializable {
        public int code;
        public int state;
        public int detail;
    }

    /** One reward line: the text to show and the page that receives it. */
    public static class Item implements java.io.Serializable {
        public String content;
        public String url;
    }
}
