/*
 * Two public String fields, both null until set; the class is Serializable.
 */
package com.fenlatra.lite.net.response.data;

/**
 * One related search: the text shown and the value it searches for.
 */
public class RelateEntry implements java.io.Serializable {
    public String text;
    public String data;

    public RelateEntry() {
    }
}
